package tormetra.apps.demoapp.model;

/**
 * One repayment period choice, shown by its message.
 */
public class LoanType {
    public String message;

    public LoanType(String message) {
        this.message = message;
    }
}
