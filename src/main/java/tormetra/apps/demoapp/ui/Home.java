/*
 * Runs the home screen: it builds the layout, starts its own Volley request queue, and fires
 * requests that fill the bills list, the image slider, the stored account and the loan-limit text.
 * The account comes from Realm through RealmUtils, and it is read again on every resume. A Realm
 * change listener redraws the profile picture whenever the stored account changes. Every request
 * is tagged with TAG and reuses the stringRequest field; onStop cancels the tagged requests and
 * onDestroy stops the queue. Tiles and drawer items check connectivity, then open other screens,
 * fetch a link text to show or share, or log out after a confirmation.
 */
package tormetra.apps.demoapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmChangeListener;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.BuildConfig;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.BillsAdapter;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.model.Account;
import tormetra.apps.demoapp.model.Bills;
import tormetra.apps.demoapp.model.Image;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.HtmlTagHandler;
import tormetra.apps.demoapp.utility.LoanUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * Serves as the BillsAdapter item listener through onContactSelected and as the drawer menu
 * listener through onNavigationItemSelected, so both callbacks arrive on this activity.
 */
public class Home extends AppCompatActivity implements BillsAdapter.ContactsAdapterListener, NavigationView.OnNavigationItemSelectedListener {
    SharedPreferences sharedPreferences;

    /**
     * Holds the greeting last chosen by getGreeting.
     */
    String greeting;
    /**
     * Header line above the limit text: "Dear <name>" in bold from getPreQualifiedAmount, or the
     * app name when the stored phone is empty.
     */
    private TextView dearTv;
    /**
     * Starts as "" but loadAccount overwrites it with the stored name, which may be null; a null
     * name delays the limit request until the server account arrives.
     */
    private String firstName = "";
    private boolean isZero = true;
    /**
     * Logout confirmation; a new dialog is built each time the logout item is picked.
     */
    AlertDialog alertDialog;

    /**
     * Android creates activities through a public no-argument constructor, so this one must stay.
     */
    public Home() {
    }


    /**
     * Buckets the current local hour: for example, 14 gives "Good Afternoon," and 22 gives "Good
     * Night,". It also stores the result in the greeting field as a side effect.
     */
    private String getGreeting() {
        Calendar cal = Calendar.getInstance();
        int timeOfDay = cal.get(Calendar.HOUR_OF_DAY);

        if (timeOfDay >= 0 && timeOfDay < 12) {
            greeting = "Good Morning,";
        } else if (timeOfDay >= 12 && timeOfDay < 16) {
            greeting = "Good Afternoon,";
        } else if (timeOfDay >= 16 && timeOfDay < 21) {
            greeting = "Good Evening,";
        } else if (timeOfDay >= 21 && timeOfDay < 24) {
            greeting = "Good Night,";
        } else {
            greeting = "Good Morning,";
        }
        return greeting;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs in a single try, so an exception at any step is only logged and
        // every later setup step is skipped.
        try {
            setContentView(R.layout.activity_home_imeja);


            //images
            profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
            imageViewBackground = findViewById(R.id.imageViewBackground);
            imInfo = findViewById(R.id.imInfo);
            // activity and context both point to this instance; the network callbacks use them for
            // toasts and string lookups.
            activity = this;
            context = this;
            greeting = getGreeting();
            // Starts as an empty list so the field is never null before loadPhotos replaces it
            // with the parsed response.
            pichas = new ArrayList<>();
            recyclerView = findViewById(R.id.recyclerView);

            // The info icon opens the website in whatever app handles ACTION_VIEW for that URL.
            imInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(EndPoints.WEBSITE_URL));
                    startActivity(intent);
                }
            });

            //loading the layout for Bills
            llAddMoney = (LinearLayout) findViewById(R.id.llAddMoney);
            llAddMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(Home.this, BillsActivity.class));

                }
            });


            // Load failures are caught and logged so that the rest of onCreate still runs; the
            // profile drawable shows until the image arrives.
            try {
                Glide.with(this)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .load(fire)
                        .placeholder(R.drawable.profile)
                        .into(imageViewBackground);
            } catch (Exception ex) {
                Log.e(TAG, "Error:" + ex.getMessage());
            }


            // The cache is capped at 1024 * 1024 = 1,048,576 bytes in the app cache directory. The
            // queue must exist before loadPhotos, setSlider and loadAccount, because each of them
            // adds to it.
            cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
            network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // The queue is started here and used by every request in this class; onStop cancels
            // its TAG requests and onDestroy stops it.
            requestQueue.start();
            // Tied to this activity; instantLoans uses it to run the loan check.
            loanUtils = new LoanUtils(Home.this);
            sharedPreferences = getSharedPreferences("counterone", Context.MODE_PRIVATE);

            // Must come after requestQueue.start() because it enqueues at once; its response
            // replaces pichas and the recycler adapter.
            loadPhotos();

            imBack = (ImageView) findViewById(R.id.imBack);

            instantLoanLayout = (RelativeLayout) findViewById(R.id.Instant_Loan);
            savingsLayout = (RelativeLayout) findViewById(R.id.Logbook_Loan);
            loanHistoryLayout = (RelativeLayout) findViewById(R.id.Loan_History);
            loanRepaymentLayout = (RelativeLayout) findViewById(R.id.Loan_Repayment);
            paymentGuideLayout = (RelativeLayout) findViewById(R.id.Payment_Guide);
            myAccountLayout = (RelativeLayout) findViewById(R.id.My_Account);
            home001 = (TextView) findViewById(R.id.home001);
            sliderLayout = (SliderLayout) findViewById(R.id.slider);

            // sliderLayout is looked up just above because the response callbacks hide it or add
            // slides to it.
            setSlider();

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


            navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Drawer item taps are routed to onNavigationItemSelected on this activity.
            navigationView.setNavigationItemSelectedListener(this);
            qualifyTv = findViewById(R.id.tv_qualify);
            dearTv = findViewById(R.id.tv_dear);

            progressBar = findViewById(R.id.progress_bar);
            // dearTv, qualifyTv and progressBar are looked up first because loadAccount and its
            // callbacks write to them, even on the offline path. onResume runs loadAccount again,
            // so on first launch it runs twice.
            loadAccount();
            // Needs imBack and all six tile layouts to be found already; a missing view would
            // throw and end setup here.
            actionListeners();

            // Runs last; it registers the Realm listener and draws the profile picture from the
            // stored account.
            setImage();

        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Each tile first checks AppUtils.isOnline. When offline it shows AppUtils.noInternet with a
     * message instead of navigating; only the loan-history tile uses different wording.
     */
    private void actionListeners() {
        imBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required.", false);
                } else {

                    // Looks the drawer up again before opening it, so this handler still works
                    // even if the field set in onCreate was never assigned.
                    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        instantLoanLayout.setOnClickListener(new View.OnClickListener() { //Instant Loan
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required.", false);
                } else {
                    instantLoans();
                }
            }
        });
        savingsLayout.setOnClickListener(new View.OnClickListener() { //Savings
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required.", false);
                } else {
                    Intent intent = new Intent(Home.this, SavingsActivity.class);
                    startActivity(intent);

                }
            }
        });
        loanHistoryLayout.setOnClickListener(new View.OnClickListener() { //Loan Statement
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required to shop", false);
                } else {
                    historyLoans();
                }
            }
        });

        loanRepaymentLayout.setOnClickListener(new View.OnClickListener() { //Repayment Schedule
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required.", false);
                } else {
                    repaymentsLoans();
                }
            }
        });
        paymentGuideLayout.setOnClickListener(new View.OnClickListener() { //Payment Guide
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required.", false);
                } else {
                    AppUtils.paymentGuide(Home.this, false);
                }
            }
        });
        myAccountLayout.setOnClickListener(new View.OnClickListener() { //My Account
            @Override
            public void onClick(View v) {
                if (!AppUtils.isOnline(Home.this)) {
                    AppUtils.noInternet(Home.this, "An active internet connection is required.", false);
                } else {
                    loadAccountActivity();
                }
            }
        });

    }

    private Activity activity;
    Context context;

    /**
     * Runs the loan check only when the account status equals "active", ignoring case, so "ACTIVE"
     * passes too. A null status or any other value only shows the activation toast. It reads the
     * account field, which setImage and loadAccount fill.
     */
    private void instantLoans() {
        if (AppUtils.isOnline(this)) {
            if (account.getStatus() != null) {
                if (account.getStatus().equalsIgnoreCase("active")) {
                    loanUtils.checkLoans("normal");
                } else {
                    Toast.makeText(activity, "Wait for your account activation", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Wait for your account activation", Toast.LENGTH_SHORT).show();
            }
        } else {
            AppUtils.noInternet(this, "An active internet connection is required.", false);
        }
    }

    /**
     * Repeats the online check its tile already made, so it is also safe to call from other
     * places.
     */
    private void historyLoans() {
        if (AppUtils.isOnline(this)) {
            startActivity(new Intent(this, LoanStatements.class));
        } else {
            AppUtils.noInternet(this, "An active internet connection is required.", false);
        }


    }

    private void repaymentsLoans() {
        if (AppUtils.isOnline(this)) {
            startActivity(new Intent(this, Schedule.class));
        } else {
            AppUtils.noInternet(this, "An active internet connection is required.", false);
        }
    }

    /**
     * Has no connectivity check of its own; the My Account tile checks before calling, and the
     * drawer item opens the same screen with no check.
     */
    private void loadAccountActivity() {
        startActivity(new Intent(this, MyAccountActivity.class));
    }

    /**
     * The Realm-backed account. loadAccount, setImage and the change listener all reassign it;
     * instantLoans and setData read it.
     */
    Account account;


    /**
     * Attaches the listener to the object fetched here, then calls setData once so the picture
     * shows before any change arrives. After that, each change fires setData again with the
     * updated object.
     */
    private void setImage() {
        account = RealmUtils.getAccount();
        account.addChangeListener(new RealmChangeListener<Account>() {
            @Override
            public void onChange(Account account) {
                Home.this.account = account;
                setData();
            }
        });
        setData();
    }

    /**
     * Does nothing when the profile URL is null, which leaves the placeholder or the previous
     * image in place.
     */
    private void setData() {
        String url = account.getProfileURL();
        if (url != null) {
            Log.e(TAG, "Collected URL:" + url);
            try {
                Glide.with(this)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .load(url)
                        .placeholder(R.drawable.profile)
                        .into(profileImageView);

            } catch (Exception ex) {
                Log.e(TAG, "Error:" + ex.getMessage());
            }
        }
    }

    /**
     * Refreshes the account and the loan limit each time the screen comes back to the front, for
     * example after returning from MyAccountActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAccount();
    }

    ProgressDialog pDialog;

    /**
     * A per-activity queue, built from this disk cache and an HttpURLConnection-based network in
     * onCreate.
     */
    Cache cache;
    Network network;
    RequestQueue requestQueue;
    /**
     * Holds only the most recently built request; each loader overwrites it before enqueuing, so
     * earlier requests stay alive only inside the queue.
     */
    StringRequest stringRequest;
    Runnable runnable;

    /**
     * POSTs the stored phone number and expects a JSON array of Bills. Each successful parse
     * builds a new BillsAdapter and sets it on the recycler. A parse failure is reported through
     * App.postError and shown as a toast; a network error is only reported.
     */
    private void loadPhotos() {
        stringRequest = new StringRequest(Request.Method.POST, EndPoints.BILLS_IMAGES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("onResponse ->", response);
                if (response != null) {
                    try {
                        Type listType = new TypeToken<List<Bills>>() {
                        }.getType();
                        // Gson uses the TypeToken to keep the List<Bills> element type, which
                        // would otherwise be erased at runtime. If the parse throws, the list and
                        // adapter keep their earlier values.
                        pichas = new Gson().fromJson(response, listType);
                        adapterPicha = new BillsAdapter(Home.this, pichas, Home.this);
                        recyclerView.setAdapter(adapterPicha);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        App.postError(ex);
                        Log.e("Error", "Error" + ex.getMessage());
                        App.showToast(Home.this, "An error has occurred retrieving user bill.Please try again later.");

                    }


                } else {
                    Toast.makeText(Home.this, "ERROR", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.postError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", RealmUtils.getPhoneNumber());
                Log.e("URL is ->", EndPoints.BILLS_IMAGES_URL);
                Log.e("params ->", params.toString());
                return params;
            }

        };

        // The tag lets onStop cancel this request together with the others from this screen.
        stringRequest.setTag(TAG);

        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        // Volley grows the timeout on each retry by timeout times the multiplier. With 50000 ms,
        // one retry and a multiplier of 1.0, the first try waits 50 s and the single retry waits
        // 100 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Offline, it writes the greeting and an offline notice and hides the spinner without any
     * request. Online, it POSTs the phone, the device id and the build's version code, then shows
     * the returned text as the limit. In every path the spinner is hidden once text is shown.
     */
    public void getPreQualifiedAmount(final String phoneNumber, final String deviceUniqueId) {
        if (!AppUtils.isOnline(this)) {
            try {
                String message = "<b> Dear " + firstName + "</b> ";
                dearTv.setText(Html.fromHtml(message));
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(" An active internet connection is needed to view your Loan limit.");
                qualifyTv.setText(ssb);
                progressBar.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e(TAG, "Error:" + e.getMessage());

            }
        } else {
            stringRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_PREQUALIF_TEXT_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response ya System", response);
                            try {
                                // A body containing the ooops or undefined marker string is
                                // treated as "no limit yet": the limit_shortly text is shown and
                                // dearTv is left as it was.
                                if (response.contains(getString(R.string.ooops))) {

                                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                                    ssb.append(getString(R.string.limit_shortly));
                                    progressBar.setVisibility(View.GONE);
                                    qualifyTv.setText(ssb);
                                } else if (response.contains(getString(R.string.undefined))) {

                                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                                    ssb.append(getString(R.string.limit_shortly));
                                    progressBar.setVisibility(View.GONE);
                                    qualifyTv.setText(ssb);
                                } else {
                                    // firstName is read when the response arrives, not when the
                                    // request was made, so a name set in the meantime is the one
                                    // shown.
                                    String message = "<b> Dear " + firstName + "</b> ";
                                    dearTv.setText(Html.fromHtml(message));
                                    // The body is rendered as HTML, and HtmlTagHandler handles the
                                    // tags that Html does not support on its own.
                                    qualifyTv.setText(Html.fromHtml(response, null, new HtmlTagHandler()));
                                    progressBar.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error:" + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "onErrorResponse: ");
                            error.printStackTrace();

                            // On a failed request the screen shows the same greeting and
                            // limit_shortly text as the marker case, so the spinner never stays
                            // visible.
                            try {
                                String message = "<b> Dear " + firstName + "</b> ";
                                dearTv.setText(Html.fromHtml(message));
                                SpannableStringBuilder ssb = new SpannableStringBuilder();
                                ssb.append(getString(R.string.limit_shortly));
                                qualifyTv.setText(ssb);
                                progressBar.setVisibility(View.GONE);

                            } catch (Exception e) {
                                Log.e(TAG, "Error:" + e.getMessage());

                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Log.e(TAG, "getParams: phone number is " + phoneNumber);
                    params.put("phone", phoneNumber);
                    params.put("uniqid", deviceUniqueId);
                    // Sent as a decimal string; for example, a version code of 12 is sent as "12".
                    params.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));
                    return params;
                }
            };
            stringRequest.setTag(TAG);
            requestQueue.getCache().clear();
            stringRequest.setShouldCache(false);
            int socketTimeout = 50000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(policy);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Reads the stored account. If it already has a name, the limit is requested at once with the
     * stored phone and device id. When the phone is not empty, it also GETs the server copy and
     * saves the first element through RealmUtils.updateAccount. When the stored name was null, the
     * limit is requested only after that response, using the server's values.
     */
    private void loadAccount() {
        account = RealmUtils.getAccount();
        firstName = account.getName();
        if (firstName != null) {
            getPreQualifiedAmount(account.getPhone(), account.getDeviceUniqId());
        }
        Log.e(TAG, "loadAccount: user number is " + account.getPhone());

        // An empty phone skips the network entirely and falls through to the fixed "available
        // shortly" text under the app name.
        if (!account.getPhone().isEmpty()) {
            stringRequest = new StringRequest(Request.Method.GET, EndPoints.ACCOUNT_URL + account.getPhone(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("MyAccount ->", response);
                    try {
                        // Bodies containing the pdoexception marker string, an empty body, or "[]"
                        // are ignored, so the stored account stays unchanged.
                        if (!response.contains(getString(R.string.pdoexception))) {
                            if (!response.isEmpty() && !response.equalsIgnoreCase("[]")) {
                                Type listType = new TypeToken<List<Account>>() {
                                }.getType();
                                List<Account> accountList = new Gson().fromJson(response, listType);
                                // This local variable shadows the account field, so the field is
                                // not updated here; it picks up the new values on the next
                                // loadAccount or through the Realm listener.
                                Account account = accountList.get(0);
                                RealmUtils.updateAccount(account);


                                // Covers the case where the stored name was null. For example, a
                                // stored account without a name skips the early limit call, then
                                // this branch sets the name and makes the call once the server row
                                // arrives.
                                if (firstName == null) {
                                    firstName = account.getName();
                                    getPreQualifiedAmount(account.getPhone(), account.getDeviceUniqId());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    App.postError(error);

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            stringRequest.setTag(TAG);
            requestQueue.getCache().clear();
            stringRequest.setShouldCache(false);
            // Shorter than the other requests: 5 s for the first try and 10 s for the one retry,
            // by the same doubling as above.
            int socketTimeout = 5000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            stringRequest.setRetryPolicy(policy);
            requestQueue.add(stringRequest);
        } else {
            try {
                dearTv.setText(getString(R.string.app_name));
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(" Your Loan limit will be available shortly. ");
                qualifyTv.setText(ssb);
                progressBar.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e(TAG, "Error:" + e.getMessage());

            }
        }


    }

    /**
     * Fills the slider from the images endpoint. A marker-string body, a body that is not a JSON
     * list, an empty list or a network error hides the slider entirely.
     */
    private void setSlider() {
        stringRequest = new StringRequest(Request.Method.GET, EndPoints.IMAGES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: IMAGES: " + response);
                try {
                    // The pdoexception marker means the server had no usable list, so the slider
                    // is hidden rather than left empty.
                    if (response.contains(getString(R.string.pdoexception))) {
                        sliderLayout.setVisibility(View.GONE);
                    } else {
                        Type listType = new TypeToken<List<Image>>() {
                        }.getType();
                        final List<Image> images = new Gson().fromJson(response, listType);
                        if (images.size() > 0) {
                            // wait for the slider to be laid out before adding the slides
                            sliderLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "run: width is " + (float) getResources().getDisplayMetrics().widthPixels);
                                    Log.e(TAG, "run: new height is " + sliderLayout.getLayoutParams().height);
                                    // A single options object is shared by every slide:
                                    // center-crop, with both the source and the transformed images
                                    // cached on disk.
                                    RequestOptions requestOptions = new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .centerCrop();
                                    // An entry whose imageurl is not a valid URL throws
                                    // MalformedURLException before addSlider, so it is left out
                                    // while the other slides are still added.
                                    for (int i = 0; i < images.size(); i++) {
                                        DefaultSliderView sliderView = new DefaultSliderView(Home.this);
                                        try {
                                            URL url = new URL(images.get(i).imageurl);
                                            Log.e(TAG, "run: URL is " + url);
                                            sliderView.image(url.toString());
                                            sliderView.setRequestOption(requestOptions);
                                            sliderView.setProgressBarVisible(true);
                                            sliderLayout.addSlider(sliderView);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    sliderLayout.setPresetTransformer(SliderLayout.Transformer.Tablet);
                                    // The slider advances every 4000 ms, so five slides take 20 s
                                    // to cycle once.
                                    sliderLayout.setDuration(4000L);
                                }
                            });
                        } else {
                            sliderLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error:" + e.getMessage());
                    sliderLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sliderLayout.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Tagged like the other requests, so it is cancelled if the screen stops first; because
        // setSlider runs only from onCreate, a cancelled slider request is not sent again on
        // resume.
        stringRequest.setTag(TAG);

        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }


    private ImageView imInfo;


    /**
     * Receives the parsed list from loadPhotos; BillsAdapter is built from it along with this
     * activity as its listener.
     */
    private ArrayList<Bills> pichas;
    private RecyclerView recyclerView;
    private BillsAdapter adapterPicha;

    RecyclerView grid;
    private ProgressBar pbSlides;
    ImageView menu;
    ImageView sasaImageView;
    LinearLayout sasaLinearLayout;
    DrawerLayout drawer;
    Toolbar toolbar;
    Animation fade_in;
    Animation uptodown;
    Animation downtoup;
    private ImageView imBack;

    RelativeLayout instantLoanLayout;
    RelativeLayout savingsLayout;
    RelativeLayout loanHistoryLayout;
    RelativeLayout loanRepaymentLayout;
    RelativeLayout paymentGuideLayout;
    RelativeLayout myAccountLayout;
    RelativeLayout instantRelativeLayout;
    RelativeLayout loanhistoryRelativeLayout;
    AppCompatImageView imageView;
    TextView home001;
    CircleImageView profileImageView;
    ImageView imageViewBackground;
    private SliderLayout sliderLayout;

    /**
     * Remote image loaded into imageViewBackground during onCreate.
     */
    String fire = "https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/" +
            "o/portrait_nature_3.jpg?alt=media&token=YOUR_STORAGE_TOKEN";

    String mparams = null;


    private NavigationView navigationView;
    private TextView qualifyTv;
    private LinearLayout llAddMoney;
    private ProgressBar progressBar;
    private LoanUtils loanUtils;


    /**
     * Closes an open drawer first. Otherwise it exits only on a second press within 2000 ms. For
     * example, a press at t=10000 stores 10000; a press at t=11500 passes, since 10000 + 2000 >
     * 11500, while a press at t=12500 only shows the toast again and stores 12500.
     */
    @Override

    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
            else
                Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Static, so it is shared by every instance and keeps its value when the activity is recreated
     * in the same process. It starts at 0, so the first press after process start always shows the
     * toast.
     */
    private static long back_pressed;

    /**
     * Called by BillsAdapter when a bill is tapped; for now it only shows a "Coming soon" toast.
     */
    @Override
    public void onContactSelected(Bills contact) {

        Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();

    }


    /**
     * Fetches PRIVACY_LINK and opens it titled "Privacy Policy"; it is reached from
     * nav_app_privacy_cond. The progress dialog is dismissed on both success and
     * error.
     */
    private void privacyNow() {
        showDialog();
        stringRequest = new StringRequest(Request.Method.GET, EndPoints.PRIVACY_LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse:" + response);
                dismissDialog();
                // The response body itself is the address passed to TermsActivity. An empty body
                // or one containing the pdoexception marker shows the oops toast instead.
                if (response.isEmpty() || response.contains(activity.getString(R.string.pdoexception))) {
                    App.showToast(activity, activity.getString(R.string.oops));
                } else {
                    goToWeb(response, "Privacy Policy");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                App.postError(error);
                dismissDialog();
                App.showToast(activity, activity.getString(R.string.oops));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }
        };
        stringRequest.setTag(TAG);

        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }


    /**
     * Follows the same flow as privacyNow but reads TERMS_LINK and opens it titled "Terms and
     * Conditions"; it is reached from nav_terms_and_conditions.
     */
    private void termsNow() {
        showDialog();
        stringRequest = new StringRequest(Request.Method.GET, EndPoints.TERMS_LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse:" + response);
                dismissDialog();
                // An empty or marker body gives the oops toast; any other body is opened as the
                // page address.
                if (response.isEmpty() || response.contains(activity.getString(R.string.pdoexception))) {
                    App.showToast(activity, activity.getString(R.string.oops));
                } else {
                    goToWeb(response, "Terms and Conditions");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                App.postError(error);
                dismissDialog();
                App.showToast(activity, activity.getString(R.string.oops));

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }
        };
        stringRequest.setTag(TAG);

        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Records "home" as the origin through RealmUtils.setTermsFrom before launching, then passes
     * the address and title as the "url" and "title" extras.
     */
    private void goToWeb(String url, String title) {
        RealmUtils.setTermsFrom("home");
        startActivity(new Intent(this, TermsActivity.class)
                .putExtra("url", url)
                .putExtra("title", title));
    }

    /**
     * Cancelling by TAG means Volley delivers no responses for pending requests of this screen
     * after it stops. onResume reissues only the account and limit requests.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Stops the queue's dispatcher threads when the activity is destroyed; the queue itself was
     * created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Each link loader calls this before enqueuing and dismissDialog in both its success and error
     * listeners, so the progress dialog closes either way.
     */
    public void showDialog() {
        AppUtils.showDialog(this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }

    /**
     * Returns true after every item, which marks it as handled, and closes the drawer whatever was
     * picked. nav_discount has no action and only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_my_account:
                startActivity(new Intent(Home.this, MyAccountActivity.class));
                break;
            case R.id.nav_discount:

                break;
            case R.id.nav_share_app:
                shareLinkNow();

                break;
            case R.id.nav_terms_and_conditions:
                termsNow();
                break;
            case R.id.nav_talk_to_us:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.nav_faq:
                faqNow();
                break;
            case R.id.nav_app_privacy_cond:
                privacyNow();
                break;
            case R.id.nav_logout:
                //logout now
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage("Are you sure you want to Logout?");
                // "Yes" sits on the neutral button. It clears the logged-in flag through
                // RealmUtils and finishes only this activity; "No" only dismisses the dialog.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RealmUtils.setLoggedIn(false);
                                finish();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                alertDialog.show();
                break;
            default:
                break;
        }
        // Looks the drawer up again instead of using the field, matching onBackPressed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches FAQ_LINK and opens it titled "FAQ"; it is reached from nav_faq.
     */
    private void faqNow() {
        showDialog();
        stringRequest = new StringRequest(Request.Method.GET, EndPoints.FAQ_LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse:" + response);
                dismissDialog();
                // Same check as privacyNow: an empty or marker body gives the oops toast, and any
                // other body is opened as the FAQ page.
                if (response.isEmpty() || response.contains(activity.getString(R.string.pdoexception))) {
                    App.showToast(activity, activity.getString(R.string.oops));
                } else {
                    goToWeb(response, "FAQ");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                App.postError(error);
                dismissDialog();
                App.showToast(activity, activity.getString(R.string.oops));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                return params;
            }
        };
        stringRequest.setTag(TAG);

        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the share text and hands it to a chooser as plain-text EXTRA_TEXT. An empty or
     * marker body, or a network error, only dismisses the dialog and shows no message; errors are
     * also reported through App.postError.
     */
    private void shareLinkNow() {
        showDialog();
        stringRequest = new StringRequest(Request.Method.GET, EndPoints.SHARE_LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: shopping loan " + response);
                dismissDialog();
                if (response.isEmpty() || response.contains(activity.getString(R.string.pdoexception))) {
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, response);
                    // Starts the chooser through the activity field, which is this same activity
                    // set in onCreate.
                    activity.startActivity(Intent.createChooser(intent, "Share using"));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                App.postError(error);
                dismissDialog();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqid", RealmUtils.getDeviceUniqueId());
                params.put("code", "L4142");
                return params;
            }
        };
        stringRequest.setTag(TAG);

        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    private static final String SHOWCASE_ID = "tooltip example";
    /**
     * Used both as the log tag and as the Volley request tag that onStop passes to cancelAll.
     */
    private static final String TAG = "Home";
}
