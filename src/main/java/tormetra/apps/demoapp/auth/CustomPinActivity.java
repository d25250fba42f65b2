/*
 * Handles the PIN entry screen of the lollipin lock flow by checking the PIN against the server
 * rather than only locally. verifyPIN posts the PIN with device and phone details to
 * CONFIRM_PIN_URL. A "success" reply stores the PIN as the lock's passcode and goes through
 * onPinSuccess to Home; any other reply calls the base class's onPinCodeError. The verifying flag
 * admits one check at a time. The forgot-PIN path writes routing keys into the "counterone"
 * preferences, opens ResetPin and sends a separate reset-SMS request.
 */
package tormetra.apps.demoapp.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.ui.Home;
import tormetra.apps.demoapp.utility.RealmUtils;
import tormetra.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import tormetra.github.omadahealth.lollipin.lib.managers.LockManager;

public class CustomPinActivity extends AppLockActivity {

    public static final int ENTER_PIN = 1001;
    /**
     * True from the moment a check is sent until either listener runs. While it is set, further
     * verifyPIN calls are ignored, so a double submit sends one request.
     */
    private boolean verifying;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences=getSharedPreferences("counterone", Context.MODE_PRIVATE);

    }

    @Override
    public void showForgotDialog() {
        // These three keys are the same ones DeviceChange writes before opening ResetPin, written
        // here with this screen's own values.
        sharedPreferences.edit().putString("fromwhere", "resetpin").apply();
        sharedPreferences.edit().putString("towhere", "ResetPin").apply();
        sharedPreferences.edit().putString("resetfrompage", "ShoppingOffer").apply();
        // finish only marks the activity to close, so the lines after it still run: ResetPin is
        // started and the SMS request is queued.
        finish();

        Intent resetPin = new Intent(this, ResetPin.class);
        resetPin.putExtra(ResetPin.HOME, true);
        startActivity(resetPin);
        SendSms();
    }

    @Override
    public void verifyPIN(final String pin) {
        if (!verifying){
            verifying = true;
            // The dialog cannot be cancelled by the user and stays up until a listener calls
            // dismissDialog.
            showDialog();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PIN_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The flag is cleared before the branch so that a wrong PIN can be retried at
                    // once.
                    verifying = false;
                    if (response.equalsIgnoreCase("success")) {
                        // Only a server-approved PIN becomes the lock's local passcode, and
                        // verification-only mode is turned off afterwards.
                        LockManager.getInstance().getAppLock().setPasscode(pin);
                        RealmUtils.setPassCode(true);
                        LockManager.getInstance().getAppLock().setOnlyVerification(false);
                        dismissDialog();
                        // The attempt count passed is always 1 here, and onPinSuccess does not use
                        // it.
                        onPinSuccess(1);

                    } else {
                        dismissDialog();
                        onPinCodeError();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure clears only the flag and the dialog. No PIN error is
                    // shown, and the user can enter the PIN again.
                    verifying = false;
                    dismissDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pin", pin);
                    params.put("deviceid", RealmUtils.getDeviceId());
                    params.put("uniqid", RealmUtils.getDeviceUniqueId());
                    params.put("phone", RealmUtils.getPhoneNumber());
                    return params;
                }
            };
            // Adding the request to the Queue
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.getCache().clear();
            // Disabling Cache
            stringRequest.setShouldCache(false);
            // The request gets a 50000 ms initial timeout, with Volley's default retry count and
            // backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onPinSuccess(int attempts) {
        // The session is marked logged in before leaving. Home starts as the root of a cleared
        // task, so back does not return to the PIN screen.
        RealmUtils.setLoggedIn(true);
        RealmUtils.setPassCode(true);
        finish();
        Intent main = new Intent(CustomPinActivity.this,Home.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
    }

    @Override
    public void onPinFailure(int attempts) {

    }
    /**
     * Posts uniqid and phone to SEND_RESET_PIN_URL. Only a reply other than "success" is shown, as
     * the raw reply text.
     */
    private void SendSms() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equalsIgnoreCase("success")) {
                    App.showToast(getApplicationContext(), response);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A response with a body gets the request-failed toast. Otherwise a connectivity
                // toast is shown and the error's class name is logged.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    App.failed(CustomPinActivity.this, false);
                    System.out.println("Error getting info --->" + networkResponse.data.toString());
                } else {
                    App.showToast(CustomPinActivity.this, "Kindly check if you have internet access.");
                    String errorMessage = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        System.out.println("Error getting info --->" + errorMessage);
                    }
                }
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("phone", RealmUtils.getPhoneNumber());
                return params;

            }
        };
        // Adding the request to the Queue
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(CustomPinActivity.this);
        requestQueue.getCache().clear();
        // Disabling Cache
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Creates a fresh dialog on every call and keeps only the latest one in pDialog.
     */
    public void showDialog(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog(){
        // Does nothing if no dialog was shown or it is already closed, so both listeners can call
        // it without checking.
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
