/*
 * Covers moving an account to this phone. ForgotActivity looks up a phone number and starts
 * DeviceChange, which checks the account details with the server and returns to SignIn when they
 * match. DeviceChange's forgotten-PIN button leads through ResetPin and back. Each test first uses
 * signedInDevice to make this phone a welcomed device under NEW_PHONE's id. Fields are set with
 * type and read with text, details fills DeviceChange's form, and server replies are awaited with
 * started or waitToast.
 */
package tormetra.apps.demoapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.utility.RealmUtils;

/** Account recovery on another phone: ForgotActivity and DeviceChange. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest extends AuthTestBase {

    /**
     * This phone's id in every test here, different from the device ids the accounts below are
     * registered with.
     */
    private static final String NEW_PHONE = "0c0c0c0c0c0c0c0c";

    @Test
    public void registeredPhoneMovesItsAccountToThisDevice() throws IOException {
        // An account made as the wizard makes it (REGISTER_URL sends no email) on an old phone.
        post("register", "mpesano", "254700222333", "fname", "Tom", "lname", "Otieno", "pin", "4321",
                "idno", "22223333", "deviceid", "0d0d0d0d0d0d0d0d", "uniqueid", "0d0d0d0d0d0d0d0d");
        // Only this new phone's ids are stored; no phone number is stored locally.
        signedInDevice(NEW_PHONE);
        ForgotActivity forgot = open(ForgotActivity.class);
        // The number is typed without the 254 prefix, and DeviceChange shows it as "254700222333",
        // so the lookup returns the full number.
        type(forgot, R.id.phone, "700222333");
        forgot.findViewById(R.id.phoneButton).performClick();
        DeviceChange change = open(DeviceChange.class, started(DeviceChange.class));
        assertEquals("254700222333", text(change, R.id.dvmpesano));

        // These match what the register call stored: PIN 4321, Tom Otieno, ID 22223333. That call
        // sent no email, and the account still moves.
        details(change, "4321", "Otieno", "Tom", "22223333", "tom@example.com");
        change.findViewById(R.id.btn_validate).performClick();
        // A match restarts SignIn, whose device check now finds the account on this phone, goes on
        // to PoweredSignIn and stores the phone.
        open(SignIn.class, started(SignIn.class));
        started(PoweredSignIn.class);
        assertEquals("254700222333", RealmUtils.getPhoneNumber());
    }

    @Test
    public void recoveryChecksFieldsAndWhatTheServerHolds() {
        signedInDevice(NEW_PHONE);
        ForgotActivity forgot = open(ForgotActivity.class);
        // With the phone field empty, the check fails on the phone before any request is sent, so
        // the toast shows at once and needs no wait.
        forgot.findViewById(R.id.phoneButton).performClick();
        assertEquals("Enter Phone Number", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.phone, "799999999");
        forgot.findViewById(R.id.phoneButton).performClick();
        // An unknown number brings the server's refusal toast. ForgotActivity then starts itself
        // again and finishes the old screen.
        waitToast("Sorry but the phone number you entered does not exist in our system");
        started(ForgotActivity.class);
        assertTrue(forgot.isFinishing());

        DeviceChange change = open(DeviceChange.class);
        // Empty fields, and then a missing phone and ID for the forgotten-PIN button, are caught
        // locally, so both toasts are read at once.
        change.findViewById(R.id.btn_validate).performClick();
        assertEquals("Kindly fill all fields", ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.btn_forgotten_pin).performClick();
        assertEquals("Kindly enter your Phone Number and ID Number first!!.", ShadowToast.getTextOfLatestToast());

        // The seed phone with wrong details is refused by the server from both buttons. Once only
        // the ID number is corrected below, the forgotten-PIN check passes.
        type(change, R.id.dvmpesano, SEED_PHONE);
        details(change, "0000", "Wanjiru", "Jane", "11112222", "jane@example.com");
        change.findViewById(R.id.btn_validate).performClick();
        waitToast("The details you entered do not match our records");
        change.findViewById(R.id.btn_forgotten_pin).performClick();
        waitToast("The ID number does not match our records.");

        // The right ID number gets a reset code; the new PIN leads back here.
        type(change, R.id.edtdvidnum, "12345678");
        change.findViewById(R.id.btn_forgotten_pin).performClick();
        ResetPin reset = open(ResetPin.class, started(ResetPin.class));
        // DeviceChange records itself in the counterone preferences as the page to return to,
        // which is why the reset below ends on DeviceChange.
        assertEquals("DeviceChange", app.getSharedPreferences("counterone", Context.MODE_PRIVATE)
                .getString("resetfrompage", ""));
        // The code the server sent to the seed phone, with a new matching PIN entered twice.
        type(reset, R.id.code, resetCodeSentTo(SEED_PHONE));
        type(reset, R.id.pn, "2468");
        type(reset, R.id.pnc, "2468");
        reset.findViewById(R.id.floatingActionButton).performClick();
        started(DeviceChange.class);
    }

    @Test
    public void leavingMidRequestCarriesOnOnReturn() {
        signedInDevice(NEW_PHONE);
        // Both controllers are kept so that leaveAndReturn can stop and restart each screen while
        // its server reply is held back.
        ActivityController<ForgotActivity> forgot = Robolectric.buildActivity(ForgotActivity.class).setup();
        type(forgot.get(), R.id.phone, "712345678");
        leaveAndReturn(forgot, () -> forgot.get().findViewById(R.id.phoneButton).performClick());
        // The lookup succeeded after the return, since DeviceChange is started with the intent
        // built from it.
        ActivityController<DeviceChange> change = Robolectric.buildActivity(DeviceChange.class,
                started(DeviceChange.class)).setup();

        // Details that pass the server's check, so validation after the return ends on SignIn.
        details(change.get(), "1234", "Wanjiru", "Jane", "12345678", "jane@example.com");
        leaveAndReturn(change, () -> change.get().findViewById(R.id.btn_validate).performClick());
        started(SignIn.class);
    }

    /** This phone's ids as SignIn's device check leaves them. */
    private void signedInDevice(String id) {
        // Unlike the same-named helper in SignInTest, this one also marks the welcome as already
        // shown.
        grant();
        device(id);
        RealmUtils.setWelcomed(true);
        RealmUtils.setDeviceId(id);
        RealmUtils.setDeviceUniqueId(id);
    }

    /** The account details DeviceChange asks for. */
    private static void details(DeviceChange change, String pin, String surname, String fname, String idno, String email) {
        type(change, R.id.edtdvpin, pin);
        type(change, R.id.edtdvsurname, surname);
        type(change, R.id.edtdvfname, fname);
        type(change, R.id.edtdvidnum, idno);
        type(change, R.id.edtdvemail, email);
        // The last field always gets "Nairobi", whatever account is being filled.
        type(change, R.id.edtdvmjibu, "Nairobi");
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
