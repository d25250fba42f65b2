/*
 * Keeps the PIN lock's behaviour flags as plain fields and stores its passcode as a lowercase hex
 * SHA-256 digest in the private "app_lock" preferences file. The constructor is package-private,
 * so only classes in this package can create one, as LockManager does. AppLockActivity reads
 * shouldShowForgot directly.
 */
package tormetra.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PIN lock's settings. The passcode is kept on the device as a SHA-256 hash in its own preferences
 * file; the flags say how the PIN screen behaves.
 */
public class AppLock {

    private static final String PREFERENCES = "app_lock";
    private static final String PASSCODE = "passcode";

    private final SharedPreferences preferences;
    boolean shouldShowForgot;
    boolean fingerprintAuthEnabled;
    boolean onlyVerification;

    AppLock(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setShouldShowForgot(boolean shouldShowForgot) {
        this.shouldShowForgot = shouldShowForgot;
    }

    public void setFingerprintAuthEnabled(boolean fingerprintAuthEnabled) {
        this.fingerprintAuthEnabled = fingerprintAuthEnabled;
    }

    public void setOnlyVerification(boolean onlyVerification) {
        this.onlyVerification = onlyVerification;
    }

    public void setPasscode(String passcode) {
        // apply() queues the write, so the hash is saved asynchronously. A null passcode throws in
        // hash before anything is written.
        preferences.edit().putString(PASSCODE, hash(passcode)).apply();
    }

    private static String hash(String passcode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passcode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, negative bytes included: for example, -1
            // becomes "ff" and 10 becomes "0a". The result is therefore always 64 characters long.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
