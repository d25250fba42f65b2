/*
 * Covers SignIn's routing, its exit confirmation, and PoweredSignIn's proceed button. On a first
 * run SignIn shows a welcome, asks for permissions, stores the device id and starts itself again.
 * Once welcomed, it routes by the stored phone and passcode and by the server's answer: to the PIN
 * screen, PoweredSignIn or DeviceChange, or it stays on its sign-up and recovery buttons. Each
 * test sets RealmUtils and ANDROID_ID first, then waits for the resulting screen or toast. started
 * consumes one started intent per call, so drainStarted or a null check keeps later checks lined
 * up.
 */
package tormetra.apps.demoapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ui.MainActivity;
import tormetra.apps.demoapp.utility.RealmUtils;

/** SignIn's first run and device check, its exit confirmation, and PoweredSignIn. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AuthTestBase {

    @Test
    public void firstRunWelcomesAsksPermissionsAndRoutesRegisteredDevice() {
        device(SEED_DEVICE);
        // Started as Android starts the app: App.onCreate, then the manifest's launcher activity.
        assertTrue(app instanceof App);
        // The launch intent comes from the manifest, so this checks that SignIn is the launcher
        // activity, and opening SignIn with that intent repeats a real start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SignIn.class.getName(), launch.getComponent().getClassName());
        SignIn first = open(SignIn.class, launch);
        // On a first run SignIn shows a welcome dialog. Its action button dismisses the dialog,
        // and the permission request follows.
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.bt_action).performClick();
        assertFalse(welcome.isShowing());

        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // The grant is applied to the shadow before the callback, so a permission check made
        // inside onRequestPermissionsResult sees the permissions as granted.
        grant();
        first.onRequestPermissionsResult(shadowOf(first).getLastRequestedPermission().requestCode, asked,
                new int[asked.length]); // all PERMISSION_GRANTED (0)
        // The granted callback stores ANDROID_ID as the unique device id.
        assertEquals(SEED_DEVICE, RealmUtils.getDeviceUniqueId());

        // The restarted SignIn checks the device: registered, no passcode yet.
        open(SignIn.class, started(SignIn.class));
        // The seed device is registered with no passcode yet, so the restarted SignIn goes to
        // PoweredSignIn and stores the seed phone.
        started(PoweredSignIn.class);
        assertEquals(SEED_PHONE, RealmUtils.getPhoneNumber());
    }

    @Test
    public void deviceCheckRoutesByWhatTheServerKnows() {
        RealmUtils.setWelcomed(true);
        grant();

        // A stored phone the server does not know: the device check runs and finds this registered device.
        device(SEED_DEVICE);
        RealmUtils.setPassCode(true);
        RealmUtils.setPhoneNumber("254700000001");
        open(SignIn.class);
        started(CustomPinActivity.class);
        // The device check replaced the stored phone the server did not know with the phone
        // registered on this device.
        assertEquals(SEED_PHONE, RealmUtils.getPhoneNumber());

        // A stored phone the server knows goes to the PIN screen without a device check.
        device("0000000000000099");
        // The stored phone is now the seed phone from the step above, so this unknown device id
        // does not stop the PIN screen.
        open(SignIn.class);
        started(CustomPinActivity.class);

        // Without READ_PHONE_STATE the device id is sent empty: the server asks to verify the details.
        drainStarted();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        device(SEED_DEVICE);
        RealmUtils.setPassCode(false);
        // A null phone and no passcode make SignIn run the device check again.
        RealmUtils.setPhoneNumber(null);
        open(SignIn.class);
        started(DeviceChange.class);
        waitToast("Seems your details changed. Kindly verify your details ");

        // An unknown device is welcomed; from there the user signs up or recovers an account.
        grant();
        device("0f0f0f0f0f0f0f0f");
        RealmUtils.setPhoneNumber("");
        SignIn signIn = open(SignIn.class);
        // An unknown device gets the welcome toast and starts no screen; SignIn waits for the user
        // to choose.
        waitToast(app.getString(R.string.welcome_to_app));
        assertNull(shadowOf(app).getNextStartedActivity());
        // sign07 opens sign-up (MainActivity) and sign09 opens recovery (ForgotActivity).
        signIn.findViewById(R.id.sign07).performClick();
        started(MainActivity.class);
        signIn.findViewById(R.id.sign09).performClick();
        started(ForgotActivity.class);
    }

    @Test
    public void exitFlagClosesWithoutRouting() {
        RealmUtils.setWelcomed(true);
        RealmUtils.setPassCode(true);
        RealmUtils.setPhoneNumber("");
        // With the EXIT extra, SignIn finishes itself and starts nothing, even though a passcode
        // is set.
        SignIn signIn = open(SignIn.class, new Intent(app, SignIn.class).putExtra("EXIT", true));
        assertTrue(signIn.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingDuringAccountLookupRoutesOnReturn() {
        RealmUtils.setWelcomed(true);
        RealmUtils.setPassCode(true);
        RealmUtils.setPhoneNumber(SEED_PHONE);
        ActivityController<SignIn> signIn = Robolectric.buildActivity(SignIn.class);
        // setup itself runs inside leaveAndReturn, so the lookup SignIn sends while being created
        // gets its reply only after the stop and restart.
        leaveAndReturn(signIn, signIn::setup);
        started(CustomPinActivity.class);
    }

    @Test
    public void backAsksBeforeExit() {
        SignIn signIn = open(SignIn.class);
        signIn.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(signIn.isFinishing());

        signIn.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The neutral button is the one that confirms the exit.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void proceedStoresPhoneAndNameAndOpensPinScreen() {
        // Only permissions and ids are set; PoweredSignIn is opened directly without the welcome
        // flag.
        signedInDevice(SEED_DEVICE);
        PoweredSignIn powered = open(PoweredSignIn.class);
        powered.findViewById(R.id.proceed).performClick();
        started(CustomPinActivity.class);
        // The full name can be stored after the PIN screen has started, so it is waited for on its
        // own. "Jane Wanjiru" is the seed account's name.
        waitFor(() -> "Jane Wanjiru".equals(RealmUtils.getFullName()));
        assertEquals(SEED_PHONE, RealmUtils.getPhoneNumber());
    }

    @Test
    public void proceedWithoutPhoneStatePermissionOpensPinScreen() {
        signedInDevice(SEED_DEVICE);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PoweredSignIn powered = open(PoweredSignIn.class);
        powered.findViewById(R.id.proceed).performClick();
        // The permission is asked for (a started intent with no screen) and the check goes on.
        Intent[] next = new Intent[1];
        // Started intents with no component, such as the permission request, are consumed and
        // skipped until one names a screen.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(CustomPinActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void proceedOpensPinForPendingAccountAndRefusesUnknownDevice() throws IOException {
        // An account registered earlier on this device and still awaiting approval ("success-0").
        String pending = "0a0a0a0a0a0a0a0a";
        post("register", "mpesano", "254700222333", "fname", "Tom", "lname", "Otieno", "pin", "4321",
                "idno", "22223333", "deviceid", pending, "uniqueid", pending);
        // This phone now has the pending account's device id.
        signedInDevice(pending);
        PoweredSignIn powered = open(PoweredSignIn.class);
        powered.findViewById(R.id.proceed).performClick();
        started(CustomPinActivity.class);
        // The pending account's phone is stored even though the account still awaits approval.
        waitFor(() -> "254700222333".equals(RealmUtils.getPhoneNumber()));

        // Switched to an id with no account, proceed shows the two toasts in turn and starts
        // nothing. The phone stored before stays as it was.
        signedInDevice("0b0b0b0b0b0b0b0b");
        powered.findViewById(R.id.proceed).performClick();
        waitToast("Could not verify your details");
        waitToast("No account is registered on this device");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("254700222333", RealmUtils.getPhoneNumber());

        // The register button opens sign-up.
        powered.findViewById(R.id.register).performClick();
        started(MainActivity.class);
    }

    /** This phone's ids as SignIn's device check leaves them. */
    private void signedInDevice(String id) {
        grant();
        device(id);
        RealmUtils.setDeviceId(id);
        RealmUtils.setDeviceUniqueId(id);
    }
}
