/*
 * Resets the app PIN after the user enters a reset code and the new PIN twice. A click on the
 * floating button validates the three fields and calls Proceed. Proceed posts them, with the
 * unique id and phone number from RealmUtils, through the queue built in onCreate. On a "success"
 * reply the new PIN is given to LockManager and recorded in RealmUtils. The next screen is then
 * picked from the HOME extra and the "resetfrompage" preference. A loading dialog from AppUtils is
 * shown from sending until either listener runs.
 */
package tormetra.apps.demoapp.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.ui.BorrowLoan;
import tormetra.apps.demoapp.ui.Home;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;
import tormetra.github.omadahealth.lollipin.lib.managers.LockManager;

public class ResetPin extends AppCompatActivity {

    private static final String TAG = ResetPin.class.getSimpleName();

    /**
     * Intent extra key. When the extra is true, Home is opened whatever "resetfrompage" holds.
     */
    public static  String HOME = "HOME";
    Toolbar toolbar;
    Intent nextScreen;

    Cache cache;
    Network network;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    SharedPreferences sharedPreferences;
    boolean goHome;
    EditText pn, pnc,  code;
    TextView resetpin004;
    private boolean verifying;
    AppCompatButton sasaButton;
    FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_reset_pin);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("");
            code = (EditText) findViewById(R.id.code);
            pn = (EditText) findViewById(R.id.pn);
            pnc = (EditText) findViewById(R.id.pnc);
            floatingActionButton=(FloatingActionButton)findViewById(R.id.floatingActionButton);


            // Proceed sends through this queue and tags requests with TAG, so onDestroy can cancel
            // a reset still in flight.
            cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
            sharedPreferences = this.getSharedPreferences("counterone", Context.MODE_PRIVATE);
            goHome = getIntent().getBooleanExtra(HOME, false);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "Click");
                    // Fields are checked in order: code, PIN, confirmation. The first empty one
                    // gets a toast and nothing is sent.
                    if(code.getText().toString().isEmpty()){
                        Toast.makeText(ResetPin.this,"Enter the code sent to your phone",Toast.LENGTH_SHORT).show();
                    }
                    else if(pn.getText().toString().isEmpty()){
                        Toast.makeText(ResetPin.this,"Enter your PIN",Toast.LENGTH_SHORT).show();
                    }
                    else if(pnc.getText().toString().isEmpty()){
                        Toast.makeText(ResetPin.this,"Enter your Confirmation PIN",Toast.LENGTH_SHORT).show();
                    }
                    else if(pnc.getText().toString().equalsIgnoreCase(pn.getText().toString())){
                        Proceed(code.getText().toString(),pn.getText().toString(),pnc.getText().toString());
                    }
                    else {
                        Toast.makeText(ResetPin.this,"PIN does not match!!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    public void Proceed(final String resetCode, final String newPin, final String confirmPin){
        showDialog();
        (stringRequest = new StringRequest(Request.Method.POST,
                EndPoints.UPDATE_PIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialog();
                if (response != null) {
                    // A reply containing the pdoexception string goes to App.failed before the
                    // success check, even if it also mentions success.
                    if (response.contains(getString(R.string.pdoexception))) {
                        App.failed(ResetPin.this, true);
                    } else if (response.equalsIgnoreCase("success")) {
                        nextScreen = new Intent(ResetPin.this, Home.class);

                        // The page is read even when goHome is true, because it also decides the
                        // Airtime case below.
                        String page = sharedPreferences.getString("resetfrompage", "");
                        if (!goHome) {
                            if (page.equalsIgnoreCase("BorrowLoan")) {
                                nextScreen = new Intent(ResetPin.this, BorrowLoan.class);
                            }  else if (page.equalsIgnoreCase("DeviceChange")) {
                                nextScreen = new Intent(ResetPin.this, DeviceChange.class);
                            }
                        }
                        // The passcode is saved before navigating, so the next screen finds it
                        // already set.
                        LockManager.getInstance().getAppLock().setPasscode(newPin);
                        RealmUtils.setPassCode(true);
                        // With page "BorrowLoan" and goHome false, BorrowLoan opens. With page
                        // "Airtime", no screen starts and the activity just finishes. This check
                        // is case-sensitive, unlike the others, so "airtime" still opens Home.
                        if(!page.contentEquals("Airtime")){
                            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(nextScreen);
                        }
                        finish();
                    } else {
                        App.showToast(getApplicationContext(), response);
                    }

                } else {
                    Toast.makeText(ResetPin.this, "Can't reach the server", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();

                NetworkResponse networkResponse = error.networkResponse;

                // An HTTP error with a body goes to App.failed(false). Timeouts and connection
                // failures carry no response and get the internet toast instead.
                if (networkResponse != null && networkResponse.data != null) {

                    App.failed(ResetPin.this, false);

                    System.out.println("Error getting info --->" + networkResponse.data.toString());
                } else {

                    App.showToast(ResetPin.this, "Kindly check if you have internet access.");
                    String error_message = error.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(error_message)) {

                        System.out.println("Error getting info --->" + error_message);
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("resetcode",resetCode);
                params.put("newresetcode",newPin);
                params.put("confirmresetcode",confirmPin);
                // Both values come from RealmUtils: the unique id is stored by PoweredSignIn's
                // FetchPhoneStatePermission and the phone by UpdatePreferences.
                params.put("uniqid",RealmUtils.getDeviceUniqueId());
                params.put("mpesano",RealmUtils.getPhoneNumber());
                return params;
            }
        }).setTag(TAG);
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        // The first attempt waits 50 s and the single retry waits 100 s, because a backoff of 1.0
        // adds the timeout to itself.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
    /**
     * Cancelling by TAG before stopping the queue drops a reset still in flight, so its listeners
     * do not run on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
    }


    public void showDialog() {
        AppUtils.showDialog(this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

}
