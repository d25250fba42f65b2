package tormetra.apps.demoapp.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ServerTestBase;

/** Small helpers shared by the sign-in, PIN and recovery tests. */
abstract class AuthTestBase extends ServerTestBase {

    final Application app = RuntimeEnvironment.getApplication();

    /** Sets this phone's ANDROID_ID. */
    void device(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The permissions SignIn asks for, as granted by the user. */
    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts a screen as Android would. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /**
     * The user sends a request from the screen, leaves it (e.g. with the home button) before the reply
     * and comes back to it. The server answers under its own lock, so holding that lock keeps the
     * reply back until then.
     */
    void leaveAndReturn(ActivityController<?> screen, Runnable request) {
        synchronized (server) {
            request.run();
            screen.pause().stop().restart().start().resume();
        }
    }

    /** Waits for the next screen the app starts and checks which it is. */
    Intent started(Class<?> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Forgets the screens started so far. */
    void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    static void waitToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Types a PIN on the PIN screen's keypad. */
    static void typePin(Activity pinScreen, String pin) {
        int[] keys = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2, R.id.pin_code_button_3,
                R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7,
                R.id.pin_code_button_8, R.id.pin_code_button_9};
        for (char c : pin.toCharArray()) pinScreen.findViewById(keys[c - '0']).performClick();
    }
}
