/*
 * Lets a user borrow up to a server-supplied limit: it fetches the prequalified limit and fee
 * rates, prices the typed amount, shows a four-week repayment table, confirms the PIN, then posts
 * the loan. onCreate starts the prequalification request. When the reply reports an unclaimed
 * borrow, a text watcher is installed on the amount field, and each edit recomputes the total and
 * redraws the schedule in the WebView. The Submit button opens a PIN dialog; a server reply of
 * "success" leads through checkAndBorrow to Proceed_Borrow. The fields amount, totalAmount,
 * interestrate, adminfee and IntersteAmuount carry state between these steps, and pDialog is the
 * progress dialog they all share.
 */
package tormetra.apps.demoapp.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.BuildConfig;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.auth.ResetPin;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.HtmlTagHandler;
import tormetra.apps.demoapp.utility.RealmUtils;

public class BorrowLoan extends AppCompatActivity {

    /**
     * Views bound in onCreate; LoanAmount is the editable principal and TotalAmounts receives the
     * computed repayable total.
     */
    TextView mtitle;
    TextInputEditText LoanAmount;
    Spinner LoanPeriod;
    Button Submit;

    /**
     * Holds only the most recently created progress dialog, because showDialog replaces the
     * reference on every call.
     */
    ProgressDialog pDialog;
    TextInputEditText TotalAmounts;
    AlertDialog alertDialog;
    String approveflag = null;



    /**
     * Loan type read from the "microloan" preference; it chooses the starting interest rate and is
     * sent upper-cased as "loantype".
     */
    String LOANTYPE =  null;


    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Set to "1" when the prequalification reply reports an unclaimed borrow; the borrow request
     * itself always posts the literal "0".
     */
    String loandisbursed = "0";
   /**
    * Fraction applied to the principal; it starts from the loan-type rule in onCreate and is
    * replaced by the server rate whenever the watcher prices an amount.
    */
   double interestrate = 0;
    /**
     * Absolute fee in currency units, computed as the server fee fraction times the current
     * principal.
     */
    double adminfee = 0;
    double pricipo = 0;
    double interestamount = 0;
    double loanborrowed = 0;
    double totalloan = 0;
    /**
     * Trimmed text of TotalAmounts captured at submit time, posted as both "totalloan" and
     * "loanborrowed".
     */
    String totalAmount = "";
    String amount;
    String period;
    /**
     * Principal times interestrate, converted with Double.toString, for example "100.0" for 1000
     * at 0.1.
     */
    String IntersteAmuount = "";
    /**
     * PIN typed in the confirmation dialog, read later by the PIN request's getParams.
     */
    String scode = "";
    /**
     * Principal and total copied from the two fields just before CalculateSchedule, which splits
     * them into instalments.
     */
    double initialamt = 0;
    double amtyote = 0;

    WebView webView;

    private String TAG = BorrowLoan.class.getSimpleName();
    AppCompatTextView tvLimit;
    /**
     * Reply of the prequalification call split on "-": index 0 is a status, index 1 the limit,
     * index 2 a "#"-separated rate group.
     */
    private String[] prequalParts;
    /**
     * Index 2 of prequalParts split on "#"; index 1 is the interest rate fraction and index 2 the
     * admin fee fraction.
     */
    private String[] cadvance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_loan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Private preference file shared with the rest of the app; it supplies the loan type and
        // receives the PIN-reset navigation keys.
        sharedPreferences = getSharedPreferences("counterone", MODE_PRIVATE);

        mtitle = (TextView) findViewById(R.id.borrowloan001);
        LoanAmount = (TextInputEditText) findViewById(R.id.loanAmt);
        TotalAmounts = (TextInputEditText) findViewById(R.id.loanAmtIntss);
        webView = (WebView) findViewById(R.id.hapa);
        tvLimit = findViewById(R.id.tv_limit);

        // The request is asynchronous, so the interest rate chosen just below is in effect until
        // the reply's watcher first prices an amount.
        GetPreQualifiedAmount();

        LOANTYPE = sharedPreferences.getString("microloan", "");


        // The emergency type, matched without regard to case, uses the rate stored from a previous
        // prequalification reply; any other type starts at 0.15, meaning 15 percent.
        if(LOANTYPE.equalsIgnoreCase("NORMAL EMERGENCY LOAN")){
            interestrate = Double.parseDouble(RealmUtils.getCashAdvanceInterestRate());
        }
        else {
            interestrate = 0.15;
        }


        System.out.println(" The interest rate is ::"+ interestrate+ " adminfee::::"+ RealmUtils.getCashAdvanceAdminFee());



        Submit = (Button) findViewById(R.id.BorrowBtn);
        // Each press builds a new PIN dialog, so no state from an earlier attempt carries over
        // except the scode field.
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(BorrowLoan.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pinconfirmation);

                Button mconfrmbtn = (Button) dialog.findViewById(R.id.PinConfirmProceed);
                Button mcancelbtn = (Button) dialog.findViewById(R.id.PinConfirmCancel);
                EditText pinInput = (EditText) dialog.findViewById(R.id.PinConfirmDE);
                TextView forgot = (TextView) dialog.findViewById(R.id.forgotPin);
                // The link text is HTML from a string resource, rendered with a custom tag
                // handler.
                forgot.setText(Html.fromHtml(getString(R.string.i_forgot_my_pin), null, new HtmlTagHandler()));

                forgot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        forgotpin(view);
                    }
                });

                mconfrmbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Stored in a field because the anonymous request's getParams reads it
                        // when Volley sends the body.
                        scode = pinInput.getText().toString();

                        // An empty PIN is rejected locally and no request is sent.
                        if (scode.equalsIgnoreCase("")) {
                            App.showToast(BorrowLoan.this, "Enter all fields");

                        } else {
                            // The progress dialog opened here stays up on success until the borrow
                            // request finishes; checkAndBorrow or Proceed_Borrow closes it.
                            showDialog();
                            StringRequest request = new StringRequest(Request.Method.POST, EndPoints.CONFIRM_PIN_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    try {

                                        // Only the exact reply "success", in any letter case,
                                        // proceeds; the PIN dialog closes after the borrow step
                                        // has been started.
                                        if (response.equalsIgnoreCase("success")) {
                                            checkAndBorrow();
                                            dialog.dismiss();
                                        } else {
                                            dismissDialog();
                                            App.showToast(BorrowLoan.this, "Kindly check the pin you entered.");
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse Exception::::" + e.getMessage());
                                        dismissDialog();
                                        App.showToast(BorrowLoan.this, getString(R.string.request_failed));
                                    }

                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // An error carrying a response body is shown as a connectivity
                                    // hint; one without a body logs the error class and calls
                                    // App.failed.
                                    App.postError(error);
                                    dismissDialog();
                                    NetworkResponse networkResponse = error.networkResponse;
                                    if (networkResponse != null && networkResponse.data != null)

                                    {
                                        App.showToast(BorrowLoan.this, "Kindly check if you have internet access.");

                                        System.out.println("Error getting info --->" + networkResponse.data.toString());

                                    }
                                    else
                                    {
                                        String errorMessage = error.getClass().getSimpleName();
                                        if ( !TextUtils.isEmpty(errorMessage) )
                                        {
                                            System.out.println("Error getting info --->"+errorMessage);
                                        }

                                        App.failed(BorrowLoan.this);
                                    }

                                }
                            }) {
                                // Form fields for the PIN check: the PIN plus the device and phone
                                // identifiers from RealmUtils.
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("pin", scode);
                                    params.put("deviceid", RealmUtils.getDeviceId());
                                    params.put("uniqid", RealmUtils.getDeviceUniqueId());
                                    params.put("phone", RealmUtils.getPhoneNumber());

                                    return params;
                                }
                            };
                            // Each request gets its own new queue; clearing the cache and
                            // disabling caching forces a fresh network round trip.
                            RequestQueue requestQueue = Volley.newRequestQueue(BorrowLoan.this);
                            requestQueue.getCache().clear();
                            request.setShouldCache(false);
                            // Timeout of 50000 ms with one retry and a backoff multiplier of 1, so
                            // a slow server can hold the progress dialog for about 100 seconds.
                            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                            requestQueue.add(request);

                        }

                    }

                });

                mcancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                // The dialog uses the activity as its context and is not kept in a field, so only
                // its own buttons close it.
                dialog.show();
            }
        });


    }

    /**
     * Builds an HTML page with a styled four-column table of dated instalments and loads it into
     * the WebView; it reads initialamt and amtyote, which the watcher sets just before the call.
     */
    private void CalculateSchedule(){

        System.out.println("SYSTEM PRINCIPLE::::"+ initialamt);
        System.out.println("SYSTEM LOAN::::"+ amtyote);

        StringBuilder str = new StringBuilder();
        str.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "table {\n" +
                "    border-collapse: collapse;\n" +
                "    width: 100%;" +
                "font-size:10px;\n" +
                "  \tborder: 1px solid black;\n" +
                "}\n" +
                "\n" +
                "th, td {\n" +
                "    text-align: left;\n" +
                "border: 1px solid black;\n" +
                "    padding: 15px;\n" +
                "}\n" +
                "\n" +
                "tr:nth-child(even){background-color: #f2f2f2}\n" +
                "\n" +
                "th {\n" +
                "    background-color: #00ADEC;\n" +
                "    color: white;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +
                "\n" +
                "<table>\n" +
                "  <tr>\n" +
                "    <th>Date</th>\n" +
                "    <th>Principal</th>\n" +
                "    <th>Commission</th>\n" +
                "    <th>Amount</th>\n" +
                "  </tr>\n" );

        // The calendar starts at the current time; each loop pass adds 7 days before formatting,
        // so the first row falls one week from today and the last four weeks out.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        System.out.println(cal.getTime());
        String date = sdf.format(cal.getTime());
        System.out.println(date);


        System.out.println(" OUR PRINCIPLE IS:::"+ LoanAmount.getText().toString());
        System.out.println(" OUR TOTAL LOAN IS:::"+ TotalAmounts.getText().toString());

        double principal = initialamt;
        double total = amtyote;

        // Four weekly instalments
        double weeklyPrincipal = principal/4;
        // Commission per week is the non-principal part of the total spread evenly; with principal
        // 1000 and total 1150, each row shows 250 principal, 37.5 commission and 287.5 in all.
        double weeklyCommission = (total - principal)/4;
        double weeklyAmount = total/4;


        // Groups thousands and keeps at most one decimal place, so 1234.56 prints as "1,234.6".
        DecimalFormat df = new DecimalFormat("###,###.#");

        for (int i = 0; i <4; i++){

            cal.add(Calendar.DATE, 7);
            date = sdf.format(cal.getTime());
            System.out.println("date in 7 days:"+date);

            str.append("  <tr>\n" +
                    "    <td>"+ date+"</td>\n" +
                    "    <td>"+df.format(weeklyPrincipal)+"</td>\n" +
                    "    <td>"+df.format(weeklyCommission)+"</td>\n" +
                    "    <td>"+df.format(weeklyAmount)+"</td>\n" +
                    "  </tr>\n");


        }



        str.append("</table>\n" +
                "\n" +
                "</body>\n" +
                "</html>");

        // A null base URL is passed because the page is self-contained, with its styles inline in
        // the head.
        webView.loadDataWithBaseURL(null,str.toString(),"text/html", "utf-8",null);

    }

    /**
     * Reads the fields as they stand and starts the borrow request; it runs only after the server
     * accepts the PIN.
     */
    private void checkAndBorrow() {
        // The period is fixed at four instalments to match the schedule, so the empty-period
        // message below cannot appear.
        period = "4";
            amount = LoanAmount.getText().toString().trim();
            totalAmount = TotalAmounts.getText().toString().trim();

        // An empty amount ends the flow here and closes the progress dialog, because no request
        // will follow to close it.
        if ((period.equalsIgnoreCase("")) || (amount.equalsIgnoreCase("") ) ) {
           dismissDialog();
            if (period.equalsIgnoreCase("")) {
                App.showToast(BorrowLoan.this, "The loan period is required");
            } else if (amount.equalsIgnoreCase("")) {
                App.showToast(BorrowLoan.this, "Kindly fill in all the details.");
                LoanAmount.setError("Loan amount is required.");
            }


        }
        else {

            // A NumberFormatException from a non-numeric amount propagates to the PIN reply's
            // catch block; for example 1000 at rate 0.1 gives 100.0.
            double interestpermonth = Double.parseDouble(amount) * interestrate;
            System.out.println("The system generated interest is::::" + interestpermonth);

            IntersteAmuount = Double.toString(interestpermonth);

            System.out.println("The total Amount is ::::" + totalAmount);


            String whole = totalAmount;

            System.out.println("The total Loan Amount is ::::" + whole);

            System.out.println(" Total Interest Before Posting :::" + interestamount);
            System.out.println(" Total adminfee Before Posting:::" + adminfee);


           // The total text is passed on, but the posted values are read again from the fields in
           // getParams.
           Proceed_Borrow(whole);

        }
    }

    /**
     * Posts the loan using the field values, or shows a failure dialog that closes the activity
     * when the total text is exactly "0"; either path closes the progress dialog.
     */
    public void Proceed_Borrow(final String totalLoanAmount) {

        System.out.println(" Total amount as at posting:::"+ totalLoanAmount);
        System.out.println(" Total admin fee as at posting:::"+ adminfee);
        System.out.println(" Total Interest as at posting:::"+ IntersteAmuount);
        System.out.println(" Total amount we are dea as at posting:::"+ totalLoanAmount);

        // Only the exact text "0" takes the failure path; any other total is posted.
        if (totalLoanAmount.equalsIgnoreCase("0")) {

            AlertDialog alertDialog = new AlertDialog.Builder(BorrowLoan.this)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setMessage("Sorry but we cannot process your request at this time, kindly try again later.").setTitle("Request failed").setCancelable(false)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            dismissDialog();
            alertDialog.show();
            // The button is widened after show() because it does not exist until the dialog is
            // laid out.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {

            StringRequest request = new StringRequest(Request.Method.POST, EndPoints.BORROW_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("BORROW RESPONSE ->", response);

                    // On "success" the confirmation dialog appears before the progress dialog
                    // closes; any other reply is logged and shown as a failure dialog whose OK
                    // goes home.
                    if (response.equalsIgnoreCase("success")) {

                        rateUserApp(BorrowLoan.this, false);

                        dismissDialog();

                    } else {

                        Log.d("SERVE RESPOND:::", response);

                        AlertDialog alertDialog = new AlertDialog.Builder(BorrowLoan.this)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppUtils.goHome(BorrowLoan.this);
                                    }
                                })
                                .setMessage("Your loan application was not successful, kindly try again later.").setTitle("Request failed").setCancelable(false)
                                .create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        dismissDialog();
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Any network or server error reports through App.postError and App.failed,
                    // with no retry beyond the policy below.
                    App.postError(error);
                    dismissDialog();

                    App.failed(BorrowLoan.this);

                }
            }) {

            // Both total keys carry the same totalAmount text, and interestrate and adminfee are
            // sent as Double.toString values such as "0.1" and "50.0".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqueid", RealmUtils.getDeviceUniqueId());
                params.put("totalloan", totalAmount);
                params.put("loanborrowed", totalAmount);
                params.put("interestamount", IntersteAmuount);
                params.put("interestrate",  Double.toString(interestrate));
                params.put("principle", amount);
                params.put("adminfee", Double.toString(adminfee));
                params.put("period", period);
                params.put("loandisbursed", "0");
                // Throws if LOANTYPE is null, though onCreate sets it from preferences with an
                // empty-string default.
                params.put("loantype", LOANTYPE.toUpperCase());


                return params;
            }

        };
            // The same queue settings as the PIN check: no cache, 50000 ms timeout, one retry.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.getCache().clear();
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            requestQueue.add(request);
        }
    }

    /**
     * Shows the post-loan dialog whose two buttons both restart Home on a cleared task; the
     * plClicked argument is not read, and any exception while building the dialog is only logged.
     */
    private void rateUserApp(BorrowLoan plClicked, boolean isPL) {
        try {

            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_loan, null, false);

            TextView title = inflate.findViewById(R.id.tv_title);
            TextView label = inflate.findViewById(R.id.tv_label);

            // With isPL false, as at the only call in this class, the layout's own title and label
            // text stay.
            if (isPL) {
                title.setText(getString(R.string.airtime));
                label.setText(getString(R.string.airtime_description));
            }
            final Dialog dialog = new Dialog(BorrowLoan.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflate);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The attributes object is changed in place to request full width for the dialog
            // window.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            inflate.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BorrowLoan.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            // The rate button also opens the store page through the market: scheme after starting
            // Home.
            inflate.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BorrowLoan.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tormetra.apps.demoapp")));

                    } catch (ActivityNotFoundException e) {
                        // Falls back to the web store URL when no installed activity handles the
                        // market: scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tormetra.apps.demoapp")));

                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Asks the server for the user's limit and rates, then either sends the user home, sets up
     * live pricing, or shows the server's text as an error dialog.
     */
    public void GetPreQualifiedAmount() {

        showDialog();

        StringRequest request = new StringRequest(Request.Method.POST, EndPoints.CHECK_PREQUALIF_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Response ya System",response);
                // A reply with no "-" still yields one part, so the status checks below work; the
                // unclaimed-borrow branch needs at least three parts.
                prequalParts = response.split("-");

                System.out.println(" Prequalified amount is ::::" + response);

                // A "no record exists" status sends the user home with a toast, without closing
                // the progress dialog first.
                if(prequalParts[0].equalsIgnoreCase("no record exists")){

                    App.showToast(BorrowLoan.this, "You do not qualify for a loan.");

                    AppUtils.goHome(BorrowLoan.this);

                }
                else if(prequalParts[0].equalsIgnoreCase("unclaimed borrow exists")){

                    loandisbursed = "1";
                    tvLimit.setText(prequalParts[1]);

                    // The "#" group is saved to RealmUtils so a later emergency-type onCreate can
                    // start from the stored rate.
                    cadvance = prequalParts[2].split("#");

                    RealmUtils.setCashAdvanceAdminFee(cadvance[2]);
                    RealmUtils.setCashAdvanceInterestRate(cadvance[1]);

                    // Installed only in the unclaimed-borrow branch, so the amount field prices
                    // nothing until this reply arrives.
                    LoanAmount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // A cleared field is reset to "0", which fires this watcher again and
                            // prices a zero loan.
                            if (!editable.toString().isEmpty()) {

                                String loanAmount = editable.toString();

                                // Strips one leading zero, turning "05" into "5"; setText
                                // re-enters this watcher before the outer call carries on with the
                                // trimmed value.
                                if (loanAmount.length() > 1 && loanAmount.startsWith("0")) {
                                    loanAmount = loanAmount.substring(1);
                                    LoanAmount.setText(loanAmount);
                                    LoanAmount.setSelection(loanAmount.length());
                                }

                                // Non-numeric text such as "." throws here, inside the watcher,
                                // because the input is not validated first.
                                Double requestedAmount = Double.parseDouble(loanAmount);
                                Double QualLimit = Double.parseDouble(tvLimit.getText().toString());

                                // The limit is read back from the tvLimit text rather than from
                                // prequalParts, so it must stay a plain number.
                                if(requestedAmount > QualLimit){

                                    // The watcher is detached while the field is clamped to the
                                    // limit, then re-attached and run by hand so the clamped
                                    // amount is priced once; typing 6000 against a limit of 5000
                                    // prices 5000.
                                    LoanAmount.removeTextChangedListener(this);
                                    LoanAmount.setText(tvLimit.getText());
                                    LoanAmount.setSelection(LoanAmount.getText().length());
                                    App.showToast(BorrowLoan.this, "Requested amount cannot exceed  loan limit amount");
                                    LoanAmount.addTextChangedListener(this);
                                    afterTextChanged(LoanAmount.getText());
                                }
                                else{

                                    // The fee is proportional to the principal; with a fee
                                    // fraction of 0.05 and principal 1000 the fee is 50.
                                    adminfee = Double.parseDouble(cadvance[2]) * Double.parseDouble(LoanAmount.getText().toString());
                                    interestrate = Double.parseDouble(cadvance[1]);

                                    Log.e(TAG, "Admin feee for " + LoanAmount.getText().toString() + " is " + adminfee);
                                    Log.e(TAG, "Interest rate  for " + LoanAmount.getText().toString() + " is " + interestrate);
                                    Log.e(TAG, "LOAN AMOUNT SST " + LoanAmount.getText().toString());
                                    double princiAmount = Double.parseDouble(LoanAmount.getText().toString());

                                    // Total = fee + principal + rate × principal, so 50 + 1000 +
                                    // 0.1 × 1000 gives 1150.0.
                                    Double totalLoan = adminfee + princiAmount + (interestrate * princiAmount);
                                    TotalAmounts.setText(Double.toString(totalLoan));

                                    Log.e(TAG, "TOTAL LOAN AMOUNT " + TotalAmounts.getText().toString());

                                    // Read back from the fields so the schedule uses exactly the
                                    // values shown to the user.
                                    initialamt = Double.parseDouble(LoanAmount.getText().toString());
                                    amtyote = Double.parseDouble(TotalAmounts.getText().toString());

                                    CalculateSchedule();

                                }
                            } else {


                                LoanAmount.setText("0");
                                LoanAmount.setSelection(LoanAmount.getText().length());

                            }
                        }
                    });

                    // Setting the limit after the watcher is attached triggers it, so the total
                    // and schedule appear for the full limit at once.
                    LoanAmount.setText(prequalParts[1]);
                    LoanAmount.setSelection(LoanAmount.getText().length());

                    dismissDialog();

                }
                else {

                    // Any other status is shown verbatim as the dialog message, and OK restarts
                    // Home on a cleared task.
                    AlertDialog alertDialog = new AlertDialog.Builder(BorrowLoan.this)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(BorrowLoan.this, Home.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }
                            })
                            .setMessage(response).setTitle("Request failed").setCancelable(false)
                            .create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    dismissDialog();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A failed prequalification leaves the user on this screen with no watcher
                // installed.
                dismissDialog();

                App.postError(error);

                App.showToast(BorrowLoan.this, getString(R.string.request_failed));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", RealmUtils.getPhoneNumber());
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                // The app version code is sent with the identifiers, passed as a decimal string.
                params.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));


                return params;
            }
        };
        // The same queue settings as the other calls: no cache, 50000 ms timeout, one retry.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Marks the reset flow in preferences, leaves this screen for ResetPin, then asks the server
     * to send the reset message.
     */
    public void forgotpin(View view) {


        // Each key is written with its own editor and apply(), so the three writes are separate
        // asynchronous commits.
        sharedPreferences.edit().putString("fromwhere", "resetpin").apply();
        sharedPreferences.edit().putString("towhere", "ResetPin").apply();
        sharedPreferences.edit().putString("resetfrompage", "BorrowLoan").apply();

        // finish() only schedules the close, so the new activity and the request below still start
        // from this context.
        finish();
        Intent intent = new Intent(this, ResetPin.class);
        startActivity(intent);
        SendSms();
    }

    /**
     * Posts the identifiers to the reset endpoint; any reply other than "success" is shown as a
     * toast.
     */
    private void SendSms() {
        StringRequest request = new StringRequest(Request.Method.POST, EndPoints.SEND_RESET_PIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                if (!response.equalsIgnoreCase("success")) {
                    App.showToast(BorrowLoan.this, response);


                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.postError(error);

                // Same split as the PIN check: a response body gives a connectivity toast,
                // otherwise only the error class is logged, without calling App.failed.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null)

                {
                    App.showToast(BorrowLoan.this,"Kindly check if you have internet access.");

                    System.out.println("Error getting info --->" + networkResponse.data.toString());

                }
                else
                {
                   String errorMessage = error.getClass().getSimpleName();
                   if ( !TextUtils.isEmpty(errorMessage))
                   {
                       System.out.println("Error getting info --->"+errorMessage);
                   }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("phone", RealmUtils.getPhoneNumber());

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(BorrowLoan.this);
        requestQueue.getCache().clear();
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Creates a new modal dialog on every call; callers pair it with dismissDialog, which closes
     * only this latest instance.
     */
    public void showDialog() {
        pDialog = new ProgressDialog(BorrowLoan.this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    public void dismissDialog() {
        // Skips dismissal while the activity is finishing, and does nothing when no dialog was
        // created or it is already hidden.
        if (pDialog != null && pDialog.isShowing() && !isFinishing())
            pDialog.dismiss();
    }

    /**
     * The lifecycle overrides only call the superclass, so pending requests keep running and their
     * callbacks still reach dismissDialog.
     */
    @Override
    public void onStop() {
        super.onStop();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
