package tormetra.apps.demoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tormetra.apps.demoapp.auth.SignIn;

/** The app starts as Android starts it: App.onCreate, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    @Test
    public void launcherOpensSignInWithItsWelcome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tormetra.apps.demoapp");
        assertEquals(SignIn.class.getName(), launch.getComponent().getClassName());

        SignIn signIn = Robolectric.buildActivity(SignIn.class, launch).setup().get();
        Button signUp = signIn.findViewById(R.id.sign07);
        assertEquals("Sign Up", signUp.getText().toString());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertNotNull(welcome.findViewById(R.id.bt_action));
        assertTrue(welcome.isShowing());
    }
}
