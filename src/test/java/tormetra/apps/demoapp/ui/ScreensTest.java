/*
 * Robolectric tests that open each screen reached from Home with an explicit intent, then wait
 * with waitFor until its list adapter or WebView holds the server's reply before checking row
 * texts. The signedIn setup runs before every test, so each screen finds a registered phone in
 * RealmUtils. The open, list, count and text helpers carry each list check: open builds the
 * screen, list and count report its rows, and text reads a laid-out row. The schedule test depends
 * on order: it checks the empty state, posts a loan through ApiRepository, then opens a second
 * Schedule to see the new rows.
 */
package tormetra.apps.demoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ServerTestBase;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.repository.ApiRepository;
import tormetra.apps.demoapp.utility.RealmUtils;

/** The screens Home starts, each opened with the intent its caller sends, showing the server's data. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestBase {

    @Before
    public void signedIn() {
        // As SignIn's device check leaves a registered phone.
        RealmUtils.setPhoneNumber(SEED_PHONE);
        RealmUtils.setDeviceId(SEED_DEVICE);
        // Both device fields get the same seed value, which the schedule test also sends as
        // uniqueid when it borrows.
        RealmUtils.setDeviceUniqueId(SEED_DEVICE);
    }

    /** Starts the screen as Home does: new Intent(this, Screen.class). */
    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been started when it is returned.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static int count(RecyclerView rv) {
        // -1 means no adapter yet, so a wait for 0 rows only passes once the screen has set an
        // adapter that really has no rows.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The text of view id in the row at position (laid out by the list). */
    private static String text(RecyclerView rv, int position, int id) {
        // The row must already be laid out: findViewHolderForAdapterPosition gives null otherwise,
        // and this line then throws NullPointerException, so callers read rows only after waiting
        // on the count.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String title(AppCompatActivity a) {
        // Throws if the screen has no support action bar or its title is null.
        return a.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void billsListAndSearchNarrowsIt() {
        BillsActivity bills = open(BillsActivity.class);
        RecyclerView rv = list(bills);
        // Waiting for the exact count also waits for the server's reply; reading row 0 before that
        // could find no row.
        waitFor(() -> count(rv) == 4);
        assertEquals("Electricity", text(rv, 0, R.id.name));
        // The bill's description is shown in the view with id phone.
        assertEquals("Buy prepaid power tokens", text(rv, 0, R.id.phone));

        ((EditText) bills.findViewById(R.id.search)).setText("water");
        // "water" leaves one of the four bills, so this count shows that the search field filters
        // the list.
        waitFor(() -> count(rv) == 1);
        assertEquals("Water", text(rv, 0, R.id.name));
    }

    @Test
    public void savingsShowsShareRows() {
        SavingsActivity savings = open(SavingsActivity.class);
        RecyclerView rv = list(savings);
        waitFor(() -> count(rv) == 3);
        assertEquals("2024-01-31", text(rv, 0, R.id.tv_date));
        assertEquals("500", text(rv, 0, R.id.tv_contribution));
        assertEquals("1500", text(rv, 2, R.id.tv_deposit));
    }

    @Test
    public void loanStatementShowsServersHtml() {
        LoanStatements statements = open(LoanStatements.class);
        WebView web = statements.findViewById(R.id.webView);
        // The last loadDataWithBaseURL stays null until the screen has loaded the server's HTML,
        // so this waits for the fetched page.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page is passed as the message so that a failure prints what was loaded.
        assertTrue(html, html.contains("Loan statement") && html.contains("<td>2000</td>") && html.contains("Paid"));
    }

    @Test
    public void scheduleSaysNoneThenShowsTheUnpaidLoansRows() {
        Schedule none = open(Schedule.class);
        waitFor(() -> count(list(none)) == 0);
        TextView empty = none.findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty text is compared with the string resource, so rewording the resource does not
        // break the test.
        assertEquals(none.getString(R.string.screens_no_schedule), empty.getText().toString());

        // Borrow 2000 as BorrowLoan.Proceed_Borrow posts it (rate 0.1, fee 0.02 → total 2240).
        Map<String, String> p = new HashMap<>();
        p.put("phone", SEED_PHONE);
        p.put("uniqueid", SEED_DEVICE);
        p.put("totalloan", "2240.0");
        p.put("loanborrowed", "2240.0");
        // Interest is 2000 × 0.1 = 200 and the admin fee is 2000 × 0.02 = 40, so the total is 2000
        // + 200 + 40 = 2240.
        p.put("interestamount", "200.0");
        p.put("interestrate", "0.1");
        p.put("principle", "2000");
        p.put("adminfee", "40.0");
        p.put("period", "4");
        p.put("loandisbursed", "0");
        p.put("loantype", "");
        // A one-element array lets the anonymous listener hand the reply out; a captured local
        // must be effectively final.
        String[] reply = new String[1];
        // The open Schedule screen is passed as the request's context.
        ApiRepository.getInstance().request(p, Request.Method.POST, EndPoints.BORROW_URL, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                reply[0] = response;
            }
        }, none);
        waitFor(() -> reply[0] != null);
        assertEquals("success", reply[0]);

        // A new Schedule is opened because the first one fetched its rows before the loan existed.
        Schedule rows = open(Schedule.class);
        RecyclerView rv = list(rows);
        waitFor(() -> count(rv) == 4);
        assertEquals(View.GONE, rows.findViewById(R.id.tv_empty).getVisibility());
        // 2000 over a period of 4 gives 500 principal per row, the 240 of charges gives 60 per
        // row, and 500 + 60 = 560.
        assertEquals("500", text(rv, 0, R.id.Principal));
        assertEquals("60", text(rv, 0, R.id.Commission));
        assertEquals("560", text(rv, 0, R.id.Amount));
    }

    @Test
    public void messagesShowAndASentOneJoinsThem() {
        MessageActivity messages = open(MessageActivity.class);
        RecyclerView rv = list(messages);
        waitFor(() -> count(rv) == 2);
        assertEquals("How can I raise my loan limit?", text(rv, 0, R.id.msgtxt));
        assertEquals("Repay your loans on time and your limit grows.", text(rv, 0, R.id.msgtxtother));
        // The second has no reply yet: its reply bubble is hidden.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.otherRelativeLayout).getVisibility());

        EditText field = messages.findViewById(R.id.edt_message);
        field.setText("When is my next instalment due?");
        // After the send, the list must grow from 2 to 3 and the new message becomes the last row.
        messages.findViewById(R.id.btn_send).performClick();
        waitFor(() -> count(rv) == 3);
        assertEquals("When is my next instalment due?", text(rv, 2, R.id.msgtxt));
        // The input field is cleared after a send.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void termsShowsThePageAndBackFollowsWhereItCameFrom() {
        // Both cases below reuse this intent, so only the stored terms origin in RealmUtils
        // decides what Back does.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class)
                .putExtra("url", EndPoints.BASE_URL + "pages/terms").putExtra("title", "Terms and Conditions");

        // From Home (goToWeb records "home"): the page shows, Back just finishes.
        RealmUtils.setTermsFrom("home");
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, fromHome).setup().get();
        WebView web = terms.findViewById(R.id.webView);
        // The url extra is loaded as it is, and the title extra becomes the action bar title.
        assertEquals(EndPoints.BASE_URL + "pages/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals("Terms and Conditions", title(terms));
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
        // No next started activity means Back from Home only closes the page.
        assertNull(shadowOf(terms).getNextStartedActivity());

        // From the registration wizard: Back restarts it.
        RealmUtils.setTermsFrom("register");
        TermsActivity fromWizard = Robolectric.buildActivity(TermsActivity.class, fromHome).setup().get();
        fromWizard.onBackPressed();
        assertTrue(fromWizard.isFinishing());
        Intent next = shadowOf(fromWizard).getNextStartedActivity();
        // From the registration wizard, Back finishes the page and starts MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
