/*
 * Tests the Home screen under Robolectric against the test server inherited from ServerTestBase.
 * Each test first calls signedIn() to write the stored state of a returning user, builds Home, and
 * then polls with waitFor until the asynchronous replies have reached the views. Screens the app
 * opens are checked from the application's started-activity queue, and nextStarted() consumes them
 * in order. signedIn() and nextStarted() are static so that the other screen tests can import
 * them. Tests that stop or reseed the server restart it with restartFrom, so tests that run later
 * still find the seed data.
 */
package tormetra.apps.demoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.glide.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ServerTestBase;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.utility.RealmUtils;

/** Home: the signed-in user's greeting, limit, bills and slides; its tiles, drawer and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {

    /** The stored state a signed-in seed user has after earlier runs (device ids, welcome, PIN, login). */
    static void signedIn() {
        // Every value is written before any Home is built, because Home reads this stored state
        // while it is being set up.
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set to the same constant as both stored device ids below, so the id the
        // app reads from the device matches what it has on record.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SEED_DEVICE);
        RealmUtils.setPhoneNumber(SEED_PHONE);
        RealmUtils.setDeviceId(SEED_DEVICE);
        RealmUtils.setDeviceUniqueId(SEED_DEVICE);
        RealmUtils.setWelcomed(true);
        RealmUtils.setPassCode(true);
        RealmUtils.setLoggedIn(true);
        RealmUtils.setName("Jane Wanjiru");
    }

    /** Waits for the next screen the app starts and takes it from the queue. */
    static Intent nextStarted() {
        // Only peeks until something is queued, then takes it with getNextStartedActivity. Each
        // call therefore consumes exactly one started screen, and the next call sees the one after
        // it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(Home home, int id) {
        // Goes through performClick, so the view's own click listener runs, as it would for a real
        // tap.
        home.findViewById(id).performClick();
    }

    /** Draws the screen frame by frame for a second, so the drawer's slide runs to its end. */
    private static void frames(Home home) {
        View decor = home.getWindow().getDecorView();
        // The bitmap is the size of the decor view, so draw() has a full-size target to render the
        // window into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty passes of 50 ms each advance the main looper's clock by 20 × 50 = 1000 ms, and
        // the screen is drawn after every step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Volley's dispatcher threads now running. */
    private static long volleyThreads() {
        // Counts live threads that are instances of the two dispatcher classes. The result is
        // compared with a baseline, not with a fixed number, because other tests may have left
        // their own dispatchers running.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void showsGreetingLimitBillsAndSlides() {
        signedIn();
        // The baseline is taken before Home exists, so that once the screen is destroyed the count
        // can be expected to return to it.
        long threads = volleyThreads();
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        RecyclerView bills = home.findViewById(R.id.recyclerView);
        SliderLayout slider = home.findViewById(R.id.slider);
        // All three conditions are polled together because the limit, the bills list and the
        // slides arrive through separate requests in no fixed order. The limit shows with a
        // thousands separator here, as "5,000".
        waitFor(() -> text(home, R.id.tv_qualify).contains("5,000") && bills.getAdapter() != null
                && slider.getChildCount() == 3);
        // trim() allows for padding in the layout text around the greeting.
        assertEquals("Dear Jane Wanjiru", text(home, R.id.tv_dear).trim());
        assertEquals("You qualify for a loan of up to KES 5,000", text(home, R.id.tv_qualify));
        assertEquals(4, bills.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The account refresh stored the server's copy.
        assertEquals("active", RealmUtils.getAccount().getStatus());
        assertEquals("jane@example.com", RealmUtils.getAccount().getEmail());

        // Closing the screen stops its queue's threads.
        controller.pause().stop().destroy();
        // Waits rather than asserts at once, because the dispatcher threads end some time after
        // destroy() returns.
        waitFor(() -> volleyThreads() == threads);
    }

    @Test
    public void aServerErrorPageInsteadOfTheSlidesHidesTheSlider() throws Exception {
        signedIn();
        // The port is read before the server is stopped, so the replacement can listen where the
        // app's URLs already point.
        int port = server.port();
        server.stop();
        // A backlog of 0 leaves the JDK to choose its default. Binding to loopback matches the
        // server it replaces.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The root context matches every request path, so each of the app's calls gets the same
        // HTML page.
        errorPage.createContext("/", ex -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with a non-JSON body means the slider has to cope with a reply that
            // arrives successfully but cannot be used.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        errorPage.start();
        try {
            Home home = Robolectric.buildActivity(Home.class).setup().get();
            SliderLayout slider = home.findViewById(R.id.slider);
            waitFor(() -> slider.getVisibility() == View.GONE);
        } finally {
            // stop(0) frees the port without waiting for open exchanges. The seed server is then
            // restarted in finally, so later tests still have it even if the wait above fails.
            errorPage.stop(0);
            restartFrom(seed());
        }
    }

    @Test
    public void tilesAndDrawerOpenTheirScreens() throws Exception {
        signedIn();
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        waitFor(() -> text(home, R.id.tv_qualify).contains("5,000"));

        // tiles[i] must open screens[i], so the two arrays have to keep the same length and order.
        int[] tiles = {R.id.Logbook_Loan, R.id.Loan_History, R.id.Loan_Repayment, R.id.My_Account, R.id.llAddMoney};
        Class<?>[] screens = {SavingsActivity.class, LoanStatements.class, Schedule.class,
                MyAccountActivity.class, BillsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        click(home, R.id.imInfo);
        // The info button opens a view of the website URL, so the address is checked in the
        // intent's data rather than in its component.
        assertEquals(EndPoints.WEBSITE_URL, nextStarted().getDataString());
        click(home, R.id.Payment_Guide);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof AlertDialog && guide.isShowing());
        // Dismissed so that it does not stay the latest dialog, or cover the drawer, for the steps
        // after it.
        guide.dismiss();

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // In this layout the imBack button opens the navigation drawer from the start edge.
        click(home, R.id.imBack);
        // isDrawerOpen only reports true once the slide animation has run, which frames() drives
        // by advancing and drawing.
        frames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = home.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the NavigationView's item-selected listener, the
        // same path a tap on a drawer item takes.
        nav.getMenu().performIdentifierAction(R.id.nav_my_account, 0);
        assertEquals(MyAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_talk_to_us, 0);
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and the share text is read
        // from there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get instant loans with Demo Loans: " + EndPoints.WEBSITE_URL, share.getStringExtra(Intent.EXTRA_TEXT));

        int[] pages = {R.id.nav_terms_and_conditions, R.id.nav_faq, R.id.nav_app_privacy_cond};
        // Each row holds the URL suffix and the title for the menu item at the same index in
        // pages. For example, nav_faq gives the URL BASE_URL + "pages/faq" with the title "FAQ".
        String[][] expected = {{"terms", "Terms and Conditions"}, {"faq", "FAQ"}, {"privacy", "Privacy Policy"}};
        for (int i = 0; i < pages.length; i++) {
            nav.getMenu().performIdentifierAction(pages[i], 0);
            Intent terms = nextStarted();
            assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
            assertEquals(EndPoints.BASE_URL + "pages/" + expected[i][0], terms.getStringExtra("url"));
            assertEquals(expected[i][1], terms.getStringExtra("title"));
        }
        // Opening terms from the drawer records "home" as the origin in RealmUtils.
        assertEquals("home", RealmUtils.getTermsFrom());
        // Frames are driven again, because picking the menu items closes the drawer with an
        // animation.
        frames(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // An account the server has not activated is told to wait instead of starting a loan.
        restartFrom(seed().replace("status=active", "status=pending"));
        // pause() then resume() makes the already-built Home refresh the account from the reseeded
        // server, without building a new activity.
        controller.pause().resume();
        waitFor(() -> "pending".equals(RealmUtils.getAccount().getStatus()));
        click(home, R.id.Instant_Loan);
        assertEquals("Wait for your account activation", ShadowToast.getTextOfLatestToast());
        // Null here means the Instant_Loan tap only showed the toast and queued no new screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Back twice leaves.
        home.onBackPressed();
        // The first Back press only warns the user, and the activity stays open until a second
        // press follows.
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Logout asks first, then marks the user logged out.
        Home second = Robolectric.buildActivity(Home.class).setup().get();
        ((NavigationView) second.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Before the dialog is answered the user must still be logged in, so that the change can
        // be tied to the button press below.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(RealmUtils.loggedOut());
        // The neutral button is the one that confirms logout in this dialog.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The looper is idled so that work posted by the button's handler runs before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RealmUtils.loggedOut());
        assertTrue(second.isFinishing());
    }
}
