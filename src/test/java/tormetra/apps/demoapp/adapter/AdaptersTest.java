/*
 * Exercises the app's adapters on their own under Robolectric. Each test puts an adapter into the
 * widget that would host it (ViewPager, Spinner, GridView or RecyclerView) and makes that widget a
 * plain activity's content through show. It then idles the main looper so layout and binding run,
 * and reads the rows back by view id with text, so every check is on what a row displays. The last
 * test needs no widget: it watches the adapter's insert notifications through an observer.
 */
package tormetra.apps.demoapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.holder.MyViewHolder;
import tormetra.apps.demoapp.model.Borrow;
import tormetra.apps.demoapp.model.LoanType;
import tormetra.apps.demoapp.model.ScreenItem;
import tormetra.apps.demoapp.ui.Home;

/** Adapters on their own, each in the widget a caller would give it. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * A bare Activity, created and resumed. JUnit makes a new test-class instance for each test,
     * so each test gets its own activity to put content in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows view as the activity's content and lets it lay out. */
    private <V extends View> V show(V view) {
        activity.setContentView(view);
        // Under Robolectric's paused main looper, layout and adapter binding wait as posted work.
        // Without this idle the widget would have no child views yet.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the row has no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void introPagerShowsEachPagesTitleAndText() {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new IntroViewPagerAdapter(activity, Arrays.asList(
                new ScreenItem("Instant loans", "Borrow in minutes", R.drawable.normalloan),
                new ScreenItem("Pay bills", "From your phone", R.drawable.requestc))));
        show(pager);
        // Child 0 is taken as the first page only here, right after the first layout and before
        // any page change.
        assertEquals("Instant loans", text(pager.getChildAt(0), R.id.intro_title));

        // Passing false turns off smooth scrolling, so the switch needs no animation to finish.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View second = null;
        // Child order need not follow page order after the switch, so the second page is found by
        // its title. If no child matches, second stays null and the call to text below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Pay bills".equals(text(pager.getChildAt(i), R.id.intro_title))) second = pager.getChildAt(i);
        }
        assertEquals("From your phone", text(second, R.id.intro_description));
    }

    @Test
    public void repayPeriodSpinnerShowsTheLoanTypeMessages() {
        Spinner spinner = new Spinner(activity);
        // The test fills periods directly before setAdapter, so the spinner sees both items at its
        // first layout.
        RepayPeriodAdapter adapter = new RepayPeriodAdapter(activity);
        adapter.periods.add(new LoanType("1 week"));
        adapter.periods.add(new LoanType("4 weeks"));
        spinner.setAdapter(adapter);
        show(spinner);
        // The cast shows that the selected row is itself a TextView, not a layout that holds one.
        assertEquals("1 week", ((TextView) spinner.getSelectedView()).getText().toString());

        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 weeks", ((TextView) spinner.getSelectedView()).getText().toString());
        // The dropdown row for position 1 is built with no view to reuse and shows the same
        // message as the selected row.
        assertEquals("4 weeks", ((TextView) adapter.getDropDownView(1, null, spinner)).getText().toString());
    }

    @Test
    public void gridShowsLabelsAndDisablesHomeOnlyCells() {
        // Ten labels in five columns make two rows, so a child is expected for every cell, ten in
        // all.
        String[] labels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
        int[] icons = new int[labels.length];
        Arrays.fill(icons, R.drawable.normalloan);

        GridView grid = new GridView(activity);
        grid.setNumColumns(5);
        grid.setAdapter(new CustomGrid(activity, labels, icons));
        show(grid);
        assertEquals(10, grid.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(labels[i], text(grid.getChildAt(i), R.id.item_text));
            assertTrue(grid.getChildAt(i).isEnabled());
        }

        // Built with a Home context, cells 2-5, 7 and 9 are disabled.
        Home home = Robolectric.buildActivity(Home.class).get();
        // Swapping in a new adapter rebuilds the cells, and the idle lets the grid lay them out
        // again.
        grid.setAdapter(new CustomGrid(home, labels, icons));
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            assertEquals(labels[i], text(grid.getChildAt(i), R.id.item_text));
            if (grid.getChildAt(i).isEnabled()) enabled.append(i);
        }
        // Enabled indexes are collected as digits. 0, 1, 6 and 8 give "0168", so cells 2 to 5, 7
        // and 9 must be disabled.
        assertEquals("0168", enabled.toString());
    }

    @Test
    public void photoTakenIntoAFilledSlotShiftsTheOthersOnScreen() {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        PhotosAdapter adapter = new PhotosAdapter(activity);
        rv.setAdapter(adapter);
        show(rv);
        // The first photo fills slot 0. A second photo into the same slot 0 then pushes the first
        // down to position 1.
        adapter.setImage(0, "first.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        adapter.setImage(0, "second.jpg");
        shadowOf(Looper.getMainLooper()).idle();

        // After the shift, position 1 has its no-photo placeholder hidden and its number label
        // reads "2". Position 2 has no photo and still shows the placeholder.
        MyViewHolder shifted = (MyViewHolder) rv.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, shifted.noPhotoLayout.getVisibility());
        assertEquals("2", shifted.photoNumber.getText().toString());
        assertEquals(View.VISIBLE, ((MyViewHolder) rv.findViewHolderForAdapterPosition(2)).noPhotoLayout.getVisibility());
    }

    @Test
    public void scheduleRowsAddedLaterAreReportedWhereTheyLand() {
        // Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList to give the
        // adapter a list that can grow.
        AdapterBorrow adapter = new AdapterBorrow(activity, new ArrayList<>(Arrays.asList(new Borrow())));
        List<String> inserted = new ArrayList<>();
        // Only insert notifications are recorded, each as "start+count".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        adapter.addItem(new Borrow());
        adapter.addItems(Arrays.asList(new Borrow(), new Borrow()));
        // The adapter starts with one row. addItem reports one insert at position 1 ("1+1"), and
        // addItems reports a single range of two at position 2 ("2+2"), not two separate inserts.
        assertEquals(Arrays.asList("1+1", "2+2"), inserted);
    }
}
