/*
 * Tests the loan request flow against the seed server. Tapping Instant_Loan on Home runs
 * LoanUtils' checks and starts BorrowLoan, where the amount is capped at the limit, the total and
 * a weekly repayment table are shown, and borrowing needs a PIN. The dialog helpers rely on
 * ShadowDialog.getLatestDialog() being the dialog that was opened last. The shopping-loan tests
 * seed loans on the server first, either through post() or as an extra seed record, and then read
 * the dialogs and toasts that LoanUtils shows.
 */
package tormetra.apps.demoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tormetra.apps.demoapp.ui.HomeTest.nextStarted;
import static tormetra.apps.demoapp.ui.HomeTest.signedIn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ServerTestBase;
import tormetra.apps.demoapp.auth.ResetPin;
import tormetra.apps.demoapp.utility.LoanUtils;

/** Loan request: LoanUtils' checks from Home, BorrowLoan's amount, total, schedule, PIN and borrow. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest extends ServerTestBase {

    private static String text(BorrowLoan borrow, int id) {
        return ((TextView) borrow.findViewById(id)).getText().toString();
    }

    /** Types a PIN into the confirmation dialog and proceeds. */
    private static void confirmPin(Dialog pin, String code) {
        ((EditText) pin.findViewById(R.id.PinConfirmDE)).setText(code);
        // The same dialog can be used again after a wrong PIN, because the text is set directly
        // before each click.
        pin.findViewById(R.id.PinConfirmProceed).performClick();
    }

    private static BorrowLoan openBorrowLoan() {
        // Consumes the intent Home started and builds BorrowLoan from it, so any extras Home put
        // in reach the new activity.
        Intent next = nextStarted();
        assertEquals(BorrowLoan.class.getName(), next.getComponent().getClassName());
        BorrowLoan borrow = Robolectric.buildActivity(BorrowLoan.class, next).setup().get();
        // Waits for the limit request to finish. On this screen the limit is shown without a
        // separator, as "5000".
        waitFor(() -> text(borrow, R.id.tv_limit).equals("5000"));
        return borrow;
    }

    @Test
    public void instantLoanIsCheckedComputedConfirmedAndRecorded() {
        signedIn();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.Instant_Loan).performClick();
        BorrowLoan borrow = openBorrowLoan();
        EditText amount = borrow.findViewById(R.id.loanAmt);
        assertEquals("5000", amount.getText().toString());
        // With the amount at the limit of 5000, the total is 5000 + 0.1 × 5000 + 0.02 × 5000 =
        // 5600.0.
        assertEquals("5600.0", text(borrow, R.id.loanAmtIntss));

        amount.setText("9000");
        // An amount over the limit is replaced by the limit rather than kept, and a toast explains
        // why.
        assertEquals("5000", amount.getText().toString());
        assertEquals("Requested amount cannot exceed  loan limit amount", ShadowToast.getTextOfLatestToast());

        // 1000 + 0.1 * 1000 interest + 0.02 * 1000 fee, repaid in four weekly rows.
        amount.setText("1000");
        // 1000 + 100 + 20 = 1120.0.
        assertEquals("1120.0", text(borrow, R.id.loanAmtIntss));
        // The schedule is HTML loaded into the WebView, and it is read back from the shadow's last
        // loadDataWithBaseURL call.
        String schedule = shadowOf((WebView) borrow.findViewById(R.id.hapa)).getLastLoadDataWithBaseURL().data;
        // split gives one more piece than there are "<tr>" tags, so length - 1 counts the rows:
        // five, one more than the four weekly rows checked below.
        assertEquals(5, schedule.split("<tr>").length - 1);
        Calendar week = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The calendar gains 7 days on each pass, so the rows are due one, two, three and four
        // weeks after today. Each row is 1000 / 4 = 250 of principal plus 120 / 4 = 30 of interest
        // and fee, giving 280 in all.
        for (int i = 0; i < 4; i++) {
            week.add(Calendar.DATE, 7);
            assertTrue(schedule.contains("<td>" + day.format(week.getTime()) + "</td>\n    <td>250</td>\n"
                    + "    <td>30</td>\n    <td>280</td>"));
        }
        // An amount above the limit falls back to the limit, and the total follows it.
        amount.setText("9000");
        assertEquals("5600.0", text(borrow, R.id.loanAmtIntss));

        borrow.findViewById(R.id.BorrowBtn).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        confirmPin(pin, "9999");
        // A wrong PIN keeps the dialog open with a toast, so the correct PIN can be typed into the
        // same dialog.
        waitFor(() -> "Kindly check the pin you entered.".equals(ShadowToast.getTextOfLatestToast()));
        confirmPin(pin, "1234");
        // A dialog that contains btn_ok is the one that reports success.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The server now holds the unpaid loan, so BORROW_URL refuses another and BorrowLoan says so.
        borrow.findViewById(R.id.BorrowBtn).performClick();
        // No new PIN dialog is fetched separately. The one opened by the click is the latest, and
        // the correct PIN gets past the check, so the refusal comes from the server.
        confirmPin(ShadowDialog.getLatestDialog(), "1234");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Your loan application was not successful, kindly try again later.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Forgot PIN: a reset code is sent and ResetPin opens.
        borrow.findViewById(R.id.BorrowBtn).performClick();
        // forgotPin leaves BorrowLoan for ResetPin, which is why the activity is finishing
        // afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.forgotPin).performClick();
        assertEquals(ResetPin.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(borrow.isFinishing());
        // The wait checks through the base class's resetCodeSentTo that the server has recorded a
        // reset code for this phone.
        waitFor(() -> resetCodeSentTo(SEED_PHONE) != null);
    }

    @Test
    public void emptyAmountAfterAFailedLimitCheckIsAskedFor() throws IOException {
        signedIn();
        // The server is stopped before BorrowLoan is built, so its limit request fails and the
        // amount field is never filled in.
        server.stop();
        BorrowLoan borrow = Robolectric.buildActivity(BorrowLoan.class).setup().get();
        waitFor(() -> borrow.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The server is back before the Borrow tap, so the PIN check succeeds and the empty amount
        // is what gets refused.
        restartFrom(seed());
        borrow.findViewById(R.id.BorrowBtn).performClick();
        confirmPin(ShadowDialog.getLatestDialog(), "1234");
        waitFor(() -> "Kindly fill in all the details.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Loan amount is required.", ((EditText) borrow.findViewById(R.id.loanAmt)).getError());
        // Each dialog shown during the test is checked, so no progress dialog is left spinning
        // after the refusal.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    @Test
    public void shoppingChoiceWithOnlyAnInstantLoanOffersToRequestOne() throws IOException {
        signedIn();
        // A borrow posted straight to the server leaves an unpaid instant loan with a total of
        // 1120, which the refusal toast below quotes.
        assertEquals("success", post("borrow", "phone", SEED_PHONE, "uniqueid", SEED_DEVICE, "principle", "1000",
                "totalloan", "1120", "period", "4"));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // LoanUtils is built on Home as its context, so its dialogs and toasts show without going
        // through Home's tiles.
        new LoanUtils(home).showLoanDialog();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid1);
        // The grid offers two kinds of loan, and position 1 below picks the second, the shopping
        // loan.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // No shopping loan on the server: the wait box closes and the user is offered to request one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You haven't requested for a shopping loan.kindly do so to proceed.",
                ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        // Requesting one checks for existing loans first, and the unpaid instant loan is refused.
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 1120 is the total of the loan posted at the start of this test.
        waitFor(() -> "You have an existing unpaid loan of 1120. Kindly repay it first."
                .equals(ShadowToast.getTextOfLatestToast()));
        // Checks Home's own started queue: the refusal starts no screen.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void shoppingOfferOfNothingIsSkippedAndTheWaitBoxCloses() throws IOException {
        // Adds a shopping-loan record with a principal and a total of 0 to the seed data before
        // the server starts.
        restartFrom(seed() + "loan|phone=" + SEED_PHONE + "|date=2024-05-01 10:00:00|type=Shopping loan|principal=0|total=0");
        signedIn();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        new LoanUtils(home).showLoanDialog();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid1)).performItemClick(null, 1, 1);
        // The wait ends once no progress dialog is showing. The assertion after it then shows that
        // the zero offer gave no "not fully processed" toast.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertFalse(ShadowToast.showedToast("Your application has not been fully processed. You will be notified once "
                + "the review process is completed."));
    }
}
