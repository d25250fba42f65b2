package tormetra.apps.demoapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * Shows the page named by the "url" extra, titled by the optional "title" extra. Back goes where
 * RealmUtils.getTermsFrom() says the page was opened from: "register" restarts the registration
 * wizard (it was started clearing the task), anything else just finishes back to Home.
 */
public class TermsActivity extends AppCompatActivity {
    private static final String TAG = "TermsActivity";

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_terms);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra("title");
            getSupportActionBar().setTitle(title == null ? "" : title);

            webView = (WebView) findViewById(R.id.webView);
            // Links open inside this screen rather than in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(getIntent().getStringExtra("url"));
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if ("register".equalsIgnoreCase(RealmUtils.getTermsFrom())) {
            startActivity(new Intent(TermsActivity.this, MainActivity.class));
        }
        finish();
    }
}
