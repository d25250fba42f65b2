/*
 * Loads the repayment schedule rows through AppUtils.postForUser, fills a RecyclerView with
 * AdapterBorrow, and toggles an empty-state text from the row count. onCreate binds recyclerView
 * and emptyTv before the request starts, because the reply callback writes to both. The adapter
 * field is set only when a usable reply arrives.
 */
package tormetra.apps.demoapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.AdapterBorrow;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.model.Borrow;
import tormetra.apps.demoapp.utility.AppUtils;

/**
 * The repayment schedule of the user's loan: date, principal, interest and amount of each
 * instalment. With no rows it says there is no schedule.
 */
public class Schedule extends AppCompatActivity {
    private static final String TAG = "Schedule";

    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView emptyTv;
    private AdapterBorrow adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_schedule);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.screens_schedule_title));

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Bound before loadSchedule, since the callback changes this view's visibility.
            emptyTv = (TextView) findViewById(R.id.tv_empty);

            loadSchedule();
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Posts the stored phone number and lists the returned rows, or shows the empty text.
     */
    private void loadSchedule() {
        // The map is a fresh mutable HashMap because postForUser puts the stored phone number into
        // it.
        AppUtils.postForUser(this, EndPoints.SCHEDULE_URL, new HashMap<String, String>(), new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                Type listType = new TypeToken<List<Borrow>>() {
                }.getType();
                // Gson maps the JSON array to Borrow rows. A body that cannot be parsed throws,
                // and postForUser catches that and shows the oops toast.
                List<Borrow> rows = new Gson().fromJson(response, listType);
                adapter = new AdapterBorrow(Schedule.this, rows);
                recyclerView.setAdapter(adapter);
                // The adapter is attached even when there are no rows, and only the text switches:
                // for example, "[]" makes it VISIBLE and one row makes it GONE.
                emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
