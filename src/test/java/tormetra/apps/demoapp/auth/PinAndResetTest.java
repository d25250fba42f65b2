/*
 * Drives the PIN screen and ResetPin against the test server inherited from ServerTestBase. The
 * @Before gives the phone the seed account's ids, so each screen opens as it would on a registered
 * phone. Tests type on the keypad with typePin, or fill ResetPin's three fields and press its
 * button with fill. Server answers do not arrive within the click, so each test waits for the
 * resulting screen, toast or state through started, waitToast or waitFor.
 */
package tormetra.apps.demoapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ui.BorrowLoan;
import tormetra.apps.demoapp.ui.Home;
import tormetra.apps.demoapp.utility.RealmUtils;

/** The PIN screen (CustomPinActivity) and ResetPin. */
@RunWith(RobolectricTestRunner.class)
public class PinAndResetTest extends AuthTestBase {

    /** The registered phone as SignIn's device check leaves it. */
    @Before
    public void registeredPhone() {
        // The same seed id goes into ANDROID_ID and into both stored device ids.
        device(SEED_DEVICE);
        RealmUtils.setWelcomed(true);
        RealmUtils.setPhoneNumber(SEED_PHONE);
        RealmUtils.setDeviceId(SEED_DEVICE);
        RealmUtils.setDeviceUniqueId(SEED_DEVICE);
    }

    @Test
    public void rightPinOpensHome() {
        // "1234" is the PIN the server holds for the seed account. The reset test below shows it
        // being refused once the PIN has been changed.
        CustomPinActivity pin = open(CustomPinActivity.class);
        typePin(pin, "1234");
        started(Home.class);
        assertTrue(pin.isFinishing());
        // A right PIN also marks the passcode as set and leaves the user logged in.
        assertTrue(RealmUtils.isPassCodeSet());
        assertFalse(RealmUtils.loggedOut());
    }

    @Test
    public void wrongPinShowsErrorAndLeavesAnotherTry() {
        CustomPinActivity pin = open(CustomPinActivity.class);
        typePin(pin, "9999");
        View error = pin.findViewById(R.id.pin_code_error);
        // The error appears only once the server has refused the PIN, so the test waits for it.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // All four dots are empty again after the refusal, so the keypad is cleared for the next
        // try.
        assertEquals("○ ○ ○ ○", ((TextView) pin.findViewById(R.id.pin_code_dots)).getText().toString());
        assertFalse(pin.isFinishing());
        assertFalse(RealmUtils.isPassCodeSet());
        // A wrong PIN starts no screen and does not finish this one.
        assertNull(shadowOf(app).getNextStartedActivity());

        typePin(pin, "1234");
        started(Home.class);
    }

    @Test
    public void forgottenPinIsResetWithTheCodeSent() {
        CustomPinActivity pin = open(CustomPinActivity.class);
        View forgot = pin.findViewById(R.id.pin_code_forgot);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        // The test opens ResetPin with the very intent the forgot link started, so any extras on
        // that intent take effect. The code reaches the seed phone asynchronously, so it is waited
        // for.
        ResetPin reset = open(ResetPin.class, started(ResetPin.class));
        waitFor(() -> resetCodeSentTo(SEED_PHONE) != null);

        // The code is read again with resetCodeSentTo, not kept from the wait.
        fill(reset, resetCodeSentTo(SEED_PHONE), "5678", "5678");
        started(Home.class);
        assertTrue(RealmUtils.isPassCodeSet());

        // The server now takes the new PIN and refuses the old one.
        pin = open(CustomPinActivity.class);
        // The old PIN "1234" now brings the error, and "5678" opens Home, so the reset changed the
        // PIN the server checks.
        typePin(pin, "1234");
        View error = pin.findViewById(R.id.pin_code_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        typePin(pin, "5678");
        started(Home.class);
    }

    @Test
    public void resetPinChecksFieldsInOrderAndGoesBackToItsPage() throws IOException {
        ResetPin reset = open(ResetPin.class);
        // Each call to fill presses the button. The toast names the first failing field, checked
        // in this order: code, PIN, confirmation, match.
        fill(reset, "", "", "");
        assertEquals("Enter the code sent to your phone", ShadowToast.getTextOfLatestToast());
        fill(reset, "1111", "", "");
        assertEquals("Enter your PIN", ShadowToast.getTextOfLatestToast());
        fill(reset, "1111", "5678", "");
        assertEquals("Enter your Confirmation PIN", ShadowToast.getTextOfLatestToast());
        fill(reset, "1111", "5678", "5679");
        assertEquals("PIN does not match!!", ShadowToast.getTextOfLatestToast());
        // "1111" was never sent by the server, so this request reaches the server, which refuses
        // it. The screen stays open and no passcode is set.
        fill(reset, "1111", "5678", "5678");
        waitToast("Invalid reset code");
        assertFalse(reset.isFinishing());
        assertFalse(RealmUtils.isPassCodeSet());

        // Started from the loan screen, the reset returns there; the HOME extra sends it home instead.
        app.getSharedPreferences("counterone", Context.MODE_PRIVATE).edit().putString("resetfrompage", "BorrowLoan").commit();
        // With "resetfrompage" set to "BorrowLoan" in the counterone preferences, a valid code
        // from sendCode returns to BorrowLoan and finishes ResetPin.
        fill(reset, sendCode(), "5678", "5678");
        started(BorrowLoan.class);
        assertTrue(reset.isFinishing());

        // A fresh ResetPin with the HOME extra goes to Home, even though resetfrompage still names
        // BorrowLoan.
        reset = open(ResetPin.class, new Intent(app, ResetPin.class).putExtra(ResetPin.HOME, true));
        fill(reset, sendCode(), "4321", "4321");
        started(Home.class);
    }

    @Test
    public void resetLeftMidRequestFinishesOnReturn() throws IOException {
        // The controller is kept so that leaveAndReturn can pause, stop and restart the screen.
        ActivityController<ResetPin> reset = Robolectric.buildActivity(ResetPin.class).setup();
        // The code is fetched before leaving, so only the reset request itself is held back.
        String code = sendCode();
        leaveAndReturn(reset, () -> fill(reset.get(), code, "5678", "5678"));
        // The reply is released only after the screen has resumed, and it still leads to Home and
        // sets the passcode.
        started(Home.class);
        assertTrue(RealmUtils.isPassCodeSet());
    }

    /** A reset code the server sends to the registered phone. */
    private String sendCode() throws IOException {
        // The server answers "success" to send_reset_pin for the seed device and phone. The code
        // it sent is then read back, and a null code fails the test.
        assertEquals("success", post("send_reset_pin", "uniqid", SEED_DEVICE, "phone", SEED_PHONE));
        String code = resetCodeSentTo(SEED_PHONE);
        assertNotNull(code);
        return code;
    }

    private static void fill(ResetPin reset, String code, String pin, String confirm) {
        ((EditText) reset.findViewById(R.id.code)).setText(code);
        ((EditText) reset.findViewById(R.id.pn)).setText(pin);
        ((EditText) reset.findViewById(R.id.pnc)).setText(confirm);
        // The floating action button submits the form. Every call sets all three fields first, so
        // earlier values, including empty ones, are always replaced.
        reset.findViewById(R.id.floatingActionButton).performClick();
    }
}
