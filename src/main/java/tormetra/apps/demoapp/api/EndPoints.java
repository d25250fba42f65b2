/*
 * Holds the server's endpoint URLs in static fields that stay null until checkStatus() runs.
 * checkStatus() reads the server_url string through App.app and appends one fixed path per field.
 * Every field therefore has to be read after that call, and calling it again rebuilds all of them
 * from the resource.
 */
package tormetra.apps.demoapp.api;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;

/**
 * The loan server's URLs. checkStatus() builds them from the server_url setting, so every request
 * goes to the server that the setting names.
 */
public class EndPoints {
    /**
     * Used as a bare prefix with no separator added, so the resource must end with a slash: a base
     * of host/api/ gives host/api/borrow, while host/api would give host/apiborrow.
     */
    public static String BASE_URL;
    public static String ACCOUNT_URL, DEVICE_CHECK_URL, CONFIRM_PIN_URL, SEND_RESET_PIN_URL, SEND_RESET_PIN_URL_DEVICE,
            UPDATE_PIN_URL, CONFIRM_PHONE_URL, VERIFY_DETAILS_URL, VALIDATE_ACCOUNT_URL, UPDATE_PREFRENCES_URL,
            SEND_OTP_URL, CHECK_EXISTING_LOANS_URL, CHECK_PREQUALIF_URL, CHECK_PREQUALIF_TEXT_URL,
            CHECK_AMOUNT_URL, BORROW_URL, BILLS_IMAGES_URL, IMAGES_URL, TERMS_LINK, PRIVACY_LINK, FAQ_LINK,
            SHARE_LINK, SHORT_TERMS, WEBSITE_URL, PROF_UPDATE_URL, STEP_ONE, REGISTER_URL,
            LOAN_STATEMENT_URL, SCHEDULE_URL, SHARES_URL, MESSAGES_URL, SEND_MESSAGE_URL;

    /**
     * App.app must already be set here, since the base comes from its resources. Before the first
     * call, every field below is null.
     */
    public static void checkStatus() {
        BASE_URL = App.app.getString(R.string.server_url);
        ACCOUNT_URL = BASE_URL + "account/";
        DEVICE_CHECK_URL = BASE_URL + "check_device";
        CONFIRM_PIN_URL = BASE_URL + "confirm_pin";
        SEND_RESET_PIN_URL = BASE_URL + "send_reset_pin";
        SEND_RESET_PIN_URL_DEVICE = BASE_URL + "send_reset_pin_device";
        UPDATE_PIN_URL = BASE_URL + "update_pin";
        CONFIRM_PHONE_URL = BASE_URL + "confirm_phone";
        VERIFY_DETAILS_URL = BASE_URL + "verify_details";
        VALIDATE_ACCOUNT_URL = BASE_URL + "validate_account";
        UPDATE_PREFRENCES_URL = BASE_URL + "update_preferences";
        SEND_OTP_URL = BASE_URL + "send_otp";
        CHECK_EXISTING_LOANS_URL = BASE_URL + "check_existing_loans";
        CHECK_PREQUALIF_URL = BASE_URL + "prequalify";
        CHECK_PREQUALIF_TEXT_URL = BASE_URL + "prequalify_text";
        CHECK_AMOUNT_URL = BASE_URL + "check_amount";
        BORROW_URL = BASE_URL + "borrow";
        BILLS_IMAGES_URL = BASE_URL + "bills";
        IMAGES_URL = BASE_URL + "images";
        TERMS_LINK = BASE_URL + "terms_link";
        PRIVACY_LINK = BASE_URL + "privacy_link";
        FAQ_LINK = BASE_URL + "faq_link";
        SHARE_LINK = BASE_URL + "share_link";
        // These two sit under pages/, while every other endpoint is directly under the base.
        SHORT_TERMS = BASE_URL + "pages/short_terms";
        WEBSITE_URL = BASE_URL + "pages/website";
        PROF_UPDATE_URL = BASE_URL + "update_profile";
        STEP_ONE = BASE_URL + "register_step_one";
        REGISTER_URL = BASE_URL + "register";
        LOAN_STATEMENT_URL = BASE_URL + "loan_statement";
        SCHEDULE_URL = BASE_URL + "schedule";
        SHARES_URL = BASE_URL + "shares";
        MESSAGES_URL = BASE_URL + "messages";
        SEND_MESSAGE_URL = BASE_URL + "send_message";
    }
}
