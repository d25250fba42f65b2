package tormetra.apps.demoapp.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tormetra.apps.demoapp.model.Account;

/** The stored-state rules the app's screens rest on (RealmUtils over the single Account row). */
@RunWith(RobolectricTestRunner.class)
public class RealmUtilsTest {

    /** Opens the database again as App.onCreate does on the next start of the app. */
    private static void restart() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("tormetra.apps.demo")
                .deleteRealmIfMigrationNeeded()
                .build());
    }

    @Test
    public void valuesOutliveARestart_locationIsJoinedWithDashes() {
        RealmUtils.setPhoneNumber("254700111222");
        RealmUtils.setPassCode(true);
        RealmUtils.setCurrentStep("Three");
        RealmUtils.setLocation("123", "00100", "Nairobi");
        RealmUtils.setAccessToken("refresh", "access-1");
        restart();
        assertEquals("254700111222", RealmUtils.getPhoneNumber());
        assertTrue(RealmUtils.isPassCodeSet());
        assertEquals("Three", RealmUtils.getCurrentStep());
        assertEquals("123-00100-Nairobi", RealmUtils.getCollectedLocation());
        assertEquals("access-1", RealmUtils.getAccessToken());
    }

    @Test
    public void updateAccountFillsIdAndNumberOnceAndKeepsImagesWhenFreshHasNone() {
        // URL getters answer "" both with no account and with a stored null.
        assertEquals("", RealmUtils.getProfileURL());
        RealmUtils.setPhoneNumber("254700111222");
        assertEquals("", RealmUtils.getProfileURL());
        assertEquals("", RealmUtils.getIdFrontURL());
        assertEquals("", RealmUtils.getIdBackURL());

        Gson gson = new Gson();
        RealmUtils.updateAccount(gson.fromJson("{\"name\":\"Jane Wanjiru\",\"idNumber\":\"12345678\","
                + "\"accountNo\":\"DL000001\",\"loanLimit\":\"5000\",\"Totalshares\":\"300\","
                + "\"photo\":\"http://x/p.jpg\",\"idPhoto\":\"http://x/f.jpg\",\"idPhotoBack\":\"http://x/b.jpg\"}", Account.class));
        RealmUtils.updateAccount(gson.fromJson("{\"name\":\"Jane W.\",\"idNumber\":\"99999999\","
                + "\"accountNo\":\"DL000009\",\"loanLimit\":\"7000\",\"idPhoto\":\"http://x/f2.jpg\"}", Account.class));
        restart();
        Account account = RealmUtils.getAccount();
        assertEquals("12345678", account.getIdNumber());
        assertEquals("DL000001", account.getAccountNo());
        assertEquals("Jane W.", RealmUtils.getName());
        assertEquals("7000", RealmUtils.getLoanLimit());
        assertNull(account.getTotalshares());
        assertEquals("http://x/p.jpg", RealmUtils.getProfileURL());
        assertEquals("http://x/f2.jpg", RealmUtils.getIdFrontURL());
        assertEquals("http://x/b.jpg", RealmUtils.getIdBackURL());
        assertEquals("254700111222", RealmUtils.getPhoneNumber());
    }

    @Test
    public void accountListenerSeesACommit() {
        RealmUtils.setPhoneNumber("254700111222");
        List<String> seen = new ArrayList<>();
        RealmUtils.getAccount().addChangeListener(new RealmChangeListener<Account>() {
            @Override
            public void onChange(Account account) {
                seen.add(account.getName());
            }
        });
        RealmUtils.setName("Jane Wanjiru");
        assertEquals(1, seen.size());
        assertEquals("Jane Wanjiru", seen.get(0));
    }
}
