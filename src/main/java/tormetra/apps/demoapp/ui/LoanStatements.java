package tormetra.apps.demoapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.repository.ApiRepository;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * The user's loan statement, which the server sends as an HTML page.
 */
public class LoanStatements extends AppCompatActivity {
    private static final String TAG = "LoanStatements";

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_loan_statements);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.screens_loan_statement_title));

            webView = (WebView) findViewById(R.id.webView);

            loadStatement();
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Posts the stored phone number and shows the returned HTML.
     */
    private void loadStatement() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", RealmUtils.getPhoneNumber());
        ApiRepository.getInstance().request(params, Request.Method.POST, EndPoints.LOAN_STATEMENT_URL, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                dismissDialog();
                Log.e(TAG, "onResponse: " + response);
                if (error != null || response == null || response.contains(getString(R.string.pdoexception))) {
                    App.showToast(LoanStatements.this, getString(R.string.oops));
                } else {
                    webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
                }
            }
        }, this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void showDialog() {
        AppUtils.showDialog(this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }
}
