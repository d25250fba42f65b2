/*
 * Robolectric tests of the rules RealmUtils keeps for the single stored Account row: how the
 * location parts are joined, and how a second updateAccount merges into the first.
 */
package tormetra.apps.demoapp.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tormetra.apps.demoapp.model.Account;

/** The stored-state rules the app's screens rest on (RealmUtils over the single Account row). */
@RunWith(RobolectricTestRunner.class)
public class RealmUtilsTest {

    @Test
    public void locationIsJoinedWithDashes() {
        RealmUtils.setLocation("123", "00100", "Nairobi");
        // The three parts are joined in the order they were given.
        assertEquals("123-00100-Nairobi", RealmUtils.getCollectedLocation());
    }

    @Test
    public void updateAccountFillsIdAndNumberOnceAndKeepsImagesWhenFreshHasNone() {
        RealmUtils.setPhoneNumber("254700111222");
        Gson gson = new Gson();
        RealmUtils.updateAccount(gson.fromJson("{\"name\":\"Jane Wanjiru\",\"idNumber\":\"12345678\","
                + "\"accountNo\":\"DL000001\",\"loanLimit\":\"5000\",\"Totalshares\":\"300\","
                + "\"photo\":\"http://x/p.jpg\",\"idPhoto\":\"http://x/f.jpg\",\"idPhotoBack\":\"http://x/b.jpg\"}", Account.class));
        // This second update sends a new idNumber and accountNo, which the first values outlive.
        // It has no Totalshares, photo or idPhotoBack, and it replaces idPhoto.
        RealmUtils.updateAccount(gson.fromJson("{\"name\":\"Jane W.\",\"idNumber\":\"99999999\","
                + "\"accountNo\":\"DL000009\",\"loanLimit\":\"7000\",\"idPhoto\":\"http://x/f2.jpg\"}", Account.class));
        Account account = RealmUtils.getAccount();
        assertEquals("12345678", account.getIdNumber());
        assertEquals("DL000001", account.getAccountNo());
        assertEquals("Jane W.", RealmUtils.getName());
        assertEquals("7000", RealmUtils.getLoanLimit());
        // A field missing from a fresh update is cleared, unlike the missing photo URLs, which
        // keep their earlier values.
        assertNull(account.getTotalshares());
        assertEquals("http://x/p.jpg", RealmUtils.getProfileURL());
        assertEquals("http://x/f2.jpg", RealmUtils.getIdFrontURL());
        assertEquals("http://x/b.jpg", RealmUtils.getIdBackURL());
        // The phone number set before both updates survives them.
        assertEquals("254700111222", RealmUtils.getPhoneNumber());
    }
}
