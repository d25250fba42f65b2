package tormetra.apps.demoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tormetra.apps.demoapp.auth.CustomPinActivity;
import tormetra.apps.demoapp.auth.ResetPin;
import tormetra.apps.demoapp.auth.SignIn;
import tormetra.apps.demoapp.ui.BorrowLoan;
import tormetra.apps.demoapp.utility.LoanUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

/** The server's rules, met through the app's own requests: devices, PINs, reset codes and loans. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void typePin(Activity pinScreen, String pin) {
        int[] keys = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2, R.id.pin_code_button_3,
                R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7,
                R.id.pin_code_button_8, R.id.pin_code_button_9};
        for (char c : pin.toCharArray()) pinScreen.findViewById(keys[c - '0']).performClick();
    }

    @Test
    public void deviceAndResetCodeRules() {
        // An unknown device: SignIn's device check is answered with a code, so only the welcome shows.
        RealmUtils.setWelcomed(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0badc0de0badc0de");
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        waitForToast(app.getString(R.string.welcome_to_app));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // The right PIN typed on that device is refused: the account is not registered on it.
        RealmUtils.setPhoneNumber(SEED_PHONE);
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class).setup().get();
        typePin(pin, "1234");
        View error = pin.findViewById(R.id.pin_code_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertFalse(RealmUtils.isPassCodeSet());

        // On the registered device, Forgot has a code sent; ResetPin with another code gets the server's refusal.
        RealmUtils.setDeviceId(SEED_DEVICE);
        RealmUtils.setDeviceUniqueId(SEED_DEVICE);
        pin.findViewById(R.id.pin_code_forgot).performClick();
        Intent toReset = shadowOf(pin).getNextStartedActivity();
        waitFor(() -> resetCodeSentTo(SEED_PHONE) != null);
        String wrong = String.format("%04d", (Integer.parseInt(resetCodeSentTo(SEED_PHONE)) + 1) % 10000);
        ResetPin reset = Robolectric.buildActivity(ResetPin.class, toReset).setup().get();
        ((EditText) reset.findViewById(R.id.code)).setText(wrong);
        ((EditText) reset.findViewById(R.id.pn)).setText("5678");
        ((EditText) reset.findViewById(R.id.pnc)).setText("5678");
        reset.findViewById(R.id.floatingActionButton).performClick();
        waitForToast("Invalid reset code");
        assertFalse(reset.isFinishing());
        assertFalse(RealmUtils.isPassCodeSet());
    }

    /** Opens BorrowLoan's PIN confirmation and confirms with pin. */
    private static void borrowWithPin(BorrowLoan borrow, String pin) {
        borrow.findViewById(R.id.BorrowBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.PinConfirmDE)).setText(pin);
        confirm.findViewById(R.id.PinConfirmProceed).performClick();
    }

    /** Waits for BorrowLoan's "Request failed" alert, checks its text and closes it. */
    private static void waitForRefusal() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Your loan application was not successful, kindly try again later.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
    }

    @Test
    public void loanRules() {
        RealmUtils.setPhoneNumber(SEED_PHONE);
        RealmUtils.setDeviceId(SEED_DEVICE);
        RealmUtils.setDeviceUniqueId(SEED_DEVICE);
        BorrowLoan borrow = Robolectric.buildActivity(BorrowLoan.class,
                new Intent(app, BorrowLoan.class)).setup().get();
        TextView limit = borrow.findViewById(R.id.tv_limit);
        EditText amount = borrow.findViewById(R.id.loanAmt);
        waitFor(() -> "5000".equals(limit.getText().toString()));

        // A wrong PIN is refused by CONFIRM_PIN_URL.
        borrowWithPin(borrow, "0000");
        waitForToast("Kindly check the pin you entered.");

        // The screen caps the amount at the limit it shows; with a stale, larger limit on screen the
        // server still refuses an amount over the account's limit of 5000.
        limit.setText("9000");
        amount.setText("6000");
        borrowWithPin(borrow, "1234");
        waitForRefusal();

        // Within the limit the loan is granted (so the refusal above recorded none) ...
        amount.setText("3000");
        borrowWithPin(borrow, "1234");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // ... and a second one is refused, both by BORROW_URL and by the existing-loans check.
        borrowWithPin(borrow, "1234");
        waitForRefusal();
        new LoanUtils(borrow).checkLoans("normal");
        waitForToast("You have an existing unpaid loan of 3360. Kindly repay it first.");
    }
}
