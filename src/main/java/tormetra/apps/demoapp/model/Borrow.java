package tormetra.apps.demoapp.model;

/**
 * One repayment schedule row.
 */
public class Borrow {
    public String Date;
    public String Principal;
    public String Commission;
    public String Amount;
}
