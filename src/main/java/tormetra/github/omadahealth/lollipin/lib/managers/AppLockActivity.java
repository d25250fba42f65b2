/*
 * Drives a 4-digit PIN keypad: each digit press goes through onClick into setPinCode, which keeps
 * pinCode and the dot row in step, and the fourth digit triggers verifyPIN. Subclasses answer a
 * wrong PIN through onPinCodeError, which resets the entry and reports the running attempts count,
 * and they implement the success, failure and forgot callbacks. The forgot button's visibility
 * comes from the AppLock held by LockManager when the screen is created.
 */
package tormetra.github.omadahealth.lollipin.lib.managers;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tormetra.apps.demoapp.R;

/**
 * The PIN entry screen: a keypad that fills a 4-digit PIN and hands it to verifyPIN, and a forgot
 * button when the lock allows it. Subclasses decide what success, failure and "forgot" do.
 */
public abstract class AppLockActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int PIN_LENGTH = 4;

    /**
     * The array index is the digit each button enters, so KEYS[7] must stay the 7 button.
     */
    private static final int[] KEYS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    protected String pinCode = "";
    protected int attempts = 0;
    private TextView dotsView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        dotsView = findViewById(R.id.pin_code_dots);
        errorView = findViewById(R.id.pin_code_error);
        for (int key : KEYS) findViewById(key).setOnClickListener(this);
        findViewById(R.id.pin_code_button_clear).setOnClickListener(this);
        View forgot = findViewById(R.id.pin_code_forgot);
        AppLock appLock = LockManager.getInstance().getAppLock();
        // The button is hidden when no lock has been enabled yet, since getAppLock can return
        // null.
        forgot.setVisibility(appLock != null && appLock.shouldShowForgot ? View.VISIBLE : View.GONE);
        forgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pin_code_forgot) {
            showForgotDialog();
        } else if (id == R.id.pin_code_button_clear) {
            if (!pinCode.isEmpty()) setPinCode(pinCode.substring(0, pinCode.length() - 1));
        } else if (pinCode.length() < PIN_LENGTH) {
            for (int digit = 0; digit < KEYS.length; digit++) {
                // Appends the index as text: for example, pinCode "12" plus button 5 gives "125".
                if (KEYS[digit] == id) setPinCode(pinCode + digit);
            }
            if (pinCode.length() == PIN_LENGTH) verifyPIN(pinCode);
        }
    }

    private void setPinCode(String pin) {
        pinCode = pin;
        StringBuilder dots = new StringBuilder();
        // Entered digits show as filled dots and the rest as hollow ones: for example, "12" shows
        // "● ● ○ ○".
        for (int i = 0; i < PIN_LENGTH; i++) dots.append(i < pin.length() ? "\u25CF " : "\u25CB ");
        dotsView.setText(dots.toString().trim());
    }

    /**
     * Checks a complete PIN.
     */
    public abstract void verifyPIN(String pin);

    /**
     * A wrong PIN: clears the entry for another try, counts the attempt and tells the subclass.
     */
    protected void onPinCodeError() {
        attempts++;
        setPinCode("");
        errorView.setVisibility(View.VISIBLE);
        onPinFailure(attempts);
    }

    public abstract void showForgotDialog();

    public abstract void onPinSuccess(int attempts);

    public abstract void onPinFailure(int attempts);
}
