/*
 * Holds the server address, login values and endpoint URLs as static constants.
 */
package tormetra.apps.demoapp.api;

public class Api {
    public static final String BASE_USERNAME="superadmin";
    public static final String BASE_PASSWORD="YOUR_API_PASSWORD";
    public static final String BASE_TOKEN_URL = "http://203.0.113.10:8000/api/token/";
    public static final String BASE_URL="http://203.0.113.10:8000/api/customers/";
    public static final String BASE_CLIENT = "4";
    public static boolean test = true;
    /**
     * Each URL is BASE_URL plus a fixed path, computed once when the class loads, so changing test
     * afterwards does not change these strings.
     */
    public static String LOGIN_URL = BASE_URL+(test ? "Login" : "Login");
    public static String REGISTER_STEP_ONE_URL = BASE_URL +(test ? "Add/Step1" : "Add/Step1");
    public static String REGISTER_STEP_TWO_URL = BASE_URL  +(test ? "Add/Step2" : "Add/Step2");
    public static String DEVICE_CHECK_URL = BASE_URL + (test ? "CheckDevice/" : "CheckDevice/");
    public static String MEMBERS_URL = BASE_URL + (test ? "new/members.php" : "new/members.php");



}
