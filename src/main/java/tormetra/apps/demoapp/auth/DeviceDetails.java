/*
 * Builds a readable device name from the Build manufacturer and model, capitalizing the start of
 * each word.
 */
package tormetra.apps.demoapp.auth;

import android.os.Build;
import android.text.TextUtils;

public class DeviceDetails {

    public DeviceDetails() {
    }


    public static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The prefix test is case-sensitive. "Google" with model "Pixel 5" gives "Google Pixel 5",
        // while model "Google Pixel" gives just "Google Pixel". The model is capitalized only when
        // it already contains the manufacturer.
        if (model.startsWith(manufacturer)) {

            return capitalize(model);
        } else {

            return capitalize(manufacturer) + " " + model;
        }

    }

    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String s) {

        if (TextUtils.isEmpty(s)) {
            return s;
        }
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : s.toCharArray()) {
            // Non-letters leave the flag set, so "1abc def" becomes "1Abc Def".
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static void main(String[] args) {

    }
}
