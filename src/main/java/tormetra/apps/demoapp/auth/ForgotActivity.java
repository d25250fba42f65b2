/*
 * Checks that a phone number is registered before recovery on a new device begins. onClick joins
 * the selected country code and the typed number and posts the result to CONFIRM_PHONE_URL. On
 * "success" it stores the number as the recovery phone and opens DeviceChange, which prefills its
 * phone field from that value. Any other reply shows a not-found toast and restarts this screen
 * with an empty form. Requests go through a queue owned by this activity and are tagged with TAG,
 * so onDestroy can cancel them.
 */
package tormetra.apps.demoapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

public class ForgotActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ForgotActivity";

    Toolbar toolbar;
    com.rilixtech.widget.countrycodepicker.CountryCodePicker codePicker;
    EditText phone;
/**
 * phoneNum is read later by getParams and by the success branch, so a second tap before the reply
 * replaces the value that both of them use.
 */
String phonenumber,phoneNum;
    Button phoneButton;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    Cache cache;
    Network network;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_forgot);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            codePicker = (CountryCodePicker) findViewById(R.id.CountryCodePicker);


            phone = (EditText) findViewById(R.id.phone);

            phoneButton = (Button) findViewById(R.id.phoneButton);

            // This screen's own queue: 1 MB disk cache, started here. onDestroy cancels requests
            // tagged with TAG and stops it.
            cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            // Set up the network to use HttpURLConnection as the HTTP client.
            network = new BasicNetwork(new HurlStack());
            // Instantiate the RequestQueue with the cache and network.
            requestQueue = new RequestQueue(cache, network);
            // Start the queue
            requestQueue.start();
            // The listener is attached only after the queue is built, so when setup fails earlier
            // the button never reaches onClick.
            phoneButton.setOnClickListener(this);
        }catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to SignIn in a new or cleared task and finishes this screen; super
        // is not called.
        Intent main = new Intent(ForgotActivity.this, SignIn.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }

    public void showDialog(){
        AppUtils.showDialog(this);
    }

    public void dismissDialog(){
        AppUtils.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Only phoneButton is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.phoneButton) {
            phonenumber = phone.getText().toString().trim();
            if (phonenumber.isEmpty()) {
                Toast.makeText(ForgotActivity.this, "Enter Phone Number", Toast.LENGTH_SHORT).show();
            } else {
                // No separator or plus sign is added. Code "1" with number "5550100" gives
                // "15550100", and a leading zero typed by the user is kept.
                phoneNum = codePicker.getSelectedCountryCode() + phonenumber;

                Log.e(TAG, "PHONE NUMBER=" + phoneNum);
                showDialog();
                stringRequest = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PHONE_URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        Log.e("onResponse->", response);
                        if (response != null) {
                            if (response.equalsIgnoreCase("success")) {
                                // Stored before DeviceChange starts, because DeviceChange reads it
                                // in onCreate.
                                RealmUtils.setRecoveryPhone(phoneNum);
                                Intent main = new Intent(ForgotActivity.this, DeviceChange.class);
                                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(main);
                                finish();
                            } else {
                                App.showToast(getApplicationContext(), "Sorry but the phone number you entered does not exist in our system");
                                // Finishing this screen and relaunching it clears the typed
                                // number.
                                finish();
                                Intent main = new Intent(ForgotActivity.this, ForgotActivity.class);
                                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(main);
                            }
                        } else {
                            Toast.makeText(ForgotActivity.this, "Can't reach the server", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are reported and the dialog closed, but no toast is shown here,
                        // unlike in DeviceChange.
                        App.postError(error);
                        dismissDialog();
                    }
                }) {
                    // Volley builds this when it sends the request, from the value phoneNum holds
                    // at that moment.
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("phone", phoneNum);


                        return params;
                    }
                };
                // The tag lets onDestroy cancel this request. Cancelled requests never reach either
                // listener.
                stringRequest.setTag(TAG);
                // Clearing the cache and turning caching off keep this POST from being answered
                // from, or stored in, the 1 MB disk cache.
                requestQueue.getCache().clear();
                stringRequest.setShouldCache(false);
                // 50000 ms initial timeout, with Volley's default retry count and backoff.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        }
    }
}
