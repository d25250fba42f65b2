/*
 * Lets a user move an account to this device by re-entering registration details, or request a PIN
 * reset for the device. validate checks that the form fields are filled, then posts them with the
 * ANDROID_ID and a readable device name to VERIFY_DETAILS_URL, and returns to SignIn on "success".
 * forgottenpin checks the phone, the ID and the stored device id, and copies them into fields.
 * SendSms then posts those fields to SEND_RESET_PIN_URL_DEVICE and opens ResetPin on "success".
 * Both requests go through the queue built in onCreate and are tagged with TAG, so onDestroy can
 * cancel them before stopping the queue.
 */
package tormetra.apps.demoapp.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

public class DeviceChange extends AppCompatActivity {
    /**
     * The queue belongs to this screen alone. It is started in onCreate and stopped in onDestroy,
     * so requests can only run between the two.
     */
    RequestQueue requestQueue;
    /**
     * Holds the most recent request of either kind; each new validate or SendSms call replaces it.
     */
    StringRequest stringRequest;
    /**
     * Shared by loadId and getDeviceUniqueId. Each overwrites it when the read succeeds and
     * returns the previous value when the read throws; that value is null before any successful
     * read.
     */
    String device_unique_id;
    private static final String TAG = "DeviceChange";
    TextInputEditText MPESANO, LOGPIN, SURNAME, FNAME, IDNUM, EMAIL, QSNSEC, QSNANSWER;
    Cache cache;
    Network network;
    DeviceDetails dvd;
    SharedPreferences sharedPreferences;
    TelephonyManager telmgr;
    /**
     * Dmpesanumm, Didno and DevID are filled by forgottenpin and read by SendSms's getParams, so
     * they must be set before SendSms runs. Later edits to the form have no effect until
     * forgottenpin runs again.
     */
    String Dmpesanumm="";
    String Didno="";
    String DevID="";
    String DEVNAmE="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any step throws, the rest of setup is skipped and the exception is only logged, so
        // the views after the failing step stay unset.
        try {
            setContentView(R.layout.activity_device_change);
            // This screen's own queue: 1 MB disk cache, started here. onDestroy cancels requests
            // tagged with TAG and stops it.
            cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            // Set up the network to use HttpURLConnection as the HTTP client.
            network = new BasicNetwork(new HurlStack());
            // Instantiate the RequestQueue with the cache and network.
            requestQueue = new RequestQueue(cache, network);
            // Start the queue
            requestQueue.start();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            sharedPreferences=getSharedPreferences("counterone", Context.MODE_PRIVATE);
            MPESANO = findViewById(R.id.dvmpesano);

            // The phone field is prefilled from the recovery phone that ForgotActivity stores once
            // the server confirms the number.
            MPESANO.setText(RealmUtils.getRecoveryPhone());
            LOGPIN = findViewById(R.id.edtdvpin);
            SURNAME = findViewById(R.id.edtdvsurname);
            FNAME = findViewById(R.id.edtdvfname);
            IDNUM = findViewById(R.id.edtdvidnum);
            EMAIL = findViewById(R.id.edtdvemail);

            QSNSEC =  findViewById(R.id.edtdvmswali);
            // Shows the stored recovery question. Its text is not read anywhere else in this
            // screen.
            QSNSEC.setText(RealmUtils.getRecoveryQuestion());
            QSNANSWER =  findViewById(R.id.edtdvmjibu);
        }catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }


    }
    @Override
    public boolean onSupportNavigateUp() {
        // Hands off to onBackPressed, which always leaves for SignIn.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * super is never called: back always opens SignIn with NEW_TASK and CLEAR_TOP and then
     * finishes this screen.
     */
    public void onBackPressed() {
        Intent main = new Intent(DeviceChange.this, SignIn.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }

    public void validate(View view) {

        String mpesano = MPESANO.getText().toString();
        String logpin = LOGPIN.getText().toString();
        String sname = SURNAME.getText().toString();
        String fname = FNAME.getText().toString();
        String idno = IDNUM.getText().toString();
        String email = EMAIL.getText().toString();
        String question = "question";
        String ans = QSNANSWER.getText().toString();
        // Every field except the question must be non-empty. Values are not trimmed, so a field
        // holding only spaces counts as filled. Example: if all fields are filled but email is
        // empty, only the "Kindly fill all fields" toast appears and no request is sent.
        if (!mpesano.equalsIgnoreCase("") && !logpin.equalsIgnoreCase("") && !sname.equalsIgnoreCase("") && !fname.equalsIgnoreCase("") &&
                !idno.equalsIgnoreCase("") && !email.equalsIgnoreCase("") && !ans.equalsIgnoreCase("")) {

            showDialog();
            stringRequest = new StringRequest(Request.Method.POST, EndPoints.VERIFY_DETAILS_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    dismissDialog();

                    // The raw reply is toasted before any branch runs, so a non-success reply is
                    // followed by a second toast below.
                    App.showToast(DeviceChange.this, response);
                    if (response != null) {

                        if (response.equalsIgnoreCase("success")) {
                            // Success returns to SignIn with CLEAR_TOP; this screen is not
                            // finished here.
                            Intent main = new Intent(DeviceChange.this, SignIn.class);
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(main);

                        } else if (response.contains(getString(R.string.pdoexception))) {
                            // A reply that contains the pdoexception string is replaced by the
                            // generic oops message instead of the server text.
                            App.showToast(DeviceChange.this, getString(R.string.oops));
                        } else {
                            App.showToast(DeviceChange.this, response);
                        }
                    } else {

                        Toast.makeText(DeviceChange.this, "Can't reach the server", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        // The error is reported through App.postError before the toast for the
                        // user is chosen.
                        App.postError(error);
                    // A response with a body gets the request-failed toast. Otherwise a connectivity
                    // toast is shown and the error's class name is logged.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        App.failed(DeviceChange.this, false);
                        System.out.println("Error getting info --->" + networkResponse.data.toString());
                    } else {
                        App.showToast(DeviceChange.this, "Kindly check if you have internet access.");
                        String errorMessage = error.getClass().getSimpleName();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            System.out.println("Error getting info --->" + errorMessage);
                        }
                    }
                }

            }) {

                // Volley calls this when it builds the POST body, so the device id and name are
                // read at send time. The form values were captured earlier, in validate's final
                // locals.
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", mpesano);
                    params.put("email", email);
                    // qsn is the fixed text "question", not the contents of QSNSEC.
                    params.put("qsn", question);
                    params.put("ans", ans);
                    params.put("idno", idno);
                    params.put("pin", logpin);
                    params.put("sname", sname);
                    params.put("fname", fname);

                    ActivityCompat.checkSelfPermission(DeviceChange.this, Manifest.permission.READ_PHONE_STATE);

                    // Fetching device details
                    dvd = new DeviceDetails();
                    // A name derived from Build values by DeviceDetails; for example, manufacturer
                    // "samsung" with model "SM-G960F" gives "Samsung SM-G960F".
                    DEVNAmE = DeviceDetails.getDeviceName();
                    // deviceid and uniqid both come from Settings.Secure.ANDROID_ID, through
                    // loadId and getDeviceUniqueId, so they carry the same value when both reads
                    // succeed.
                    params.put("deviceid", loadId());
                    params.put("uniqid", getDeviceUniqueId(DeviceChange.this));
                    params.put("wifi", "02:00:00:00:00");
                    params.put("devicename", DEVNAmE);
                    return params;
                }
            };
            // The tag lets onDestroy cancel this request. Cancelled requests never reach either
            // listener.
            stringRequest.setTag(TAG);
            // Adding the request to the Queue
            requestQueue.getCache().clear();
            // Disabling Cache
            stringRequest.setShouldCache(false);
            // Uses the same 50000 ms initial timeout and Volley default retries as the other
            // requests in these screens.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);


        } else {

            App.showToast(DeviceChange.this, "Kindly fill all fields");
        }
    }
    /**
     * Reads ANDROID_ID into device_unique_id; if the read throws, the catch falls through and the
     * method returns the field's prior value.
     */
    private String loadId() {try {
        device_unique_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return device_unique_id;
    }catch (Exception ex) {
        Log.e(TAG, "Error:" + ex.getMessage());
    }
        return device_unique_id;
    }
    public String getDeviceUniqueId(Activity activity) {
        try {
            device_unique_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

            Log.e(TAG, "Error:" + e.getMessage());
        }
        return device_unique_id;
    }
    public void showDialog() {
        // Uses the shared dialog helper in AppUtils; dismissDialog closes the dialog through the
        // same helper.
        AppUtils.showDialog(this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }
    @Override
    protected void onDestroy() {
        // Requests still pending when the screen is destroyed are dropped, so their listeners
        // never run.
        super.onDestroy();
        // requestQueue is null when setContentView failed in onCreate before the queue was built.
        if (requestQueue != null) {
            // Both kinds of request on this queue carry TAG, so cancelAll drops every request this
            // screen has sent.
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void forgottenpin(View view)
    {

        // These values are trimmed, unlike those in validate, so a field of spaces counts as empty
        // here.
        Dmpesanumm = MPESANO.getText().toString().trim();

        Didno = IDNUM.getText().toString().trim();
        // The device id comes from RealmUtils storage, not from the live ANDROID_ID that validate
        // sends.
        DevID=RealmUtils.getDeviceId();




        // Each missing value produces the same toast, even when only the stored device id is
        // absent. The SMS request is sent only when all three values are present.
        if (Dmpesanumm.length() < 0 || Dmpesanumm.equalsIgnoreCase("")) {
            App.showToast(DeviceChange.this, "Kindly enter your Phone Number and ID Number first!!.");
        } else
        if (Didno.length() < 0 || Didno.equalsIgnoreCase("")) {
            App.showToast(DeviceChange.this, "Kindly enter your Phone Number and ID Number first!!.");
        }else
        if (DevID.length() < 0 || DevID.equalsIgnoreCase("")) {
            App.showToast(DeviceChange.this, "Kindly enter your Phone Number and ID Number first!!.");
        }
        else {
            SendSms();
        }



    }
    private void SendSms() {
        // The dialog stays up until one of the listeners dismisses it.
        showDialog();
        stringRequest = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL_DEVICE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    if (!response.equalsIgnoreCase("success")) {
                        if (response.contains(getString(R.string.pdoexception))) {
                            App.showToast(DeviceChange.this, getString(R.string.oops));
                        }else {
                            App.showToast(DeviceChange.this, response);
                        }
                    } else {
                        // These routing keys are written before ResetPin starts; CustomPinActivity
                        // writes the same keys with its own values.
                        sharedPreferences.edit().putString("fromwhere", "devicechange").apply();
                        sharedPreferences.edit().putString("towhere", "ResetPin").apply();
                        sharedPreferences.edit().putString("resetfrompage", "DeviceChange").apply();
                        Intent main = new Intent(DeviceChange.this, ResetPin.class);
                        startActivity(main);
                    }
                } else {

                    Toast.makeText(DeviceChange.this, "Can't reach the server", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                App.postError(error);
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    App.failed(DeviceChange.this, false);
                    System.out.println("Error getting info --->" + networkResponse.data.toString());
                } else {
                    App.showToast(DeviceChange.this, "Kindly check if you have internet access.");
                    String errorMessage = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        System.out.println("Error getting info --->" + errorMessage);
                    }
                }
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Reads the fields set by forgottenpin, not the current contents of the form.
                params.put("deviceid", DevID);
                params.put("phone", Dmpesanumm);
                params.put("idno", Didno);

                return params;

            }
        };
        stringRequest.setTag(TAG);
        // Adding the request to the Queue
        requestQueue.getCache().clear();
        // Disabling Cache
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }



}
