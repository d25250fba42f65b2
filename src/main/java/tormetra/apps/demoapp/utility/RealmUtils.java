/*
 * Reads and writes the app's single Account record in Realm's default database. It holds profile
 * data, onboarding flags, tokens, registration details collected step by step, and loan pricing
 * values. Every method except getRealm looks up the row with findFirst, so the code treats the
 * Account table as holding one row. When no row exists, getters fall back to "", false, or the
 * field of a freshly constructed Account, while setters build a new Account. Each setter opens a
 * write transaction, changes fields, hands the object to copyToRealmOrUpdate and commits, so the
 * first setter called on an empty database creates the row that later getters read. The class has
 * no fields, so calls share state only through the database, and each call uses the calling
 * thread's default Realm instance.
 */
package tormetra.apps.demoapp.utility;

import android.util.Log;

import io.realm.Realm;

import tormetra.apps.demoapp.model.Account;

public class RealmUtils {

    public static String getPhoneNumber() {
        Realm realm = Realm.getDefaultInstance();
        // findFirst returns the first stored Account, or null when the table is empty; every
        // lookup below relies on this same query.
        Account account = realm.where(Account.class).findFirst();
        // Only a missing row is mapped to "", so a row whose phone is null returns null.
        if (account != null) return account.getPhone();
        return "";
    }

    /**
     * Sets the phone on the existing row, or creates the row if none exists; other fields of an
     * existing row keep their values.
     */
    public static void setPhoneNumber(String telephone) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        // A new Account here is unmanaged, and copyToRealmOrUpdate below is what turns it into the
        // stored row.
        if (account == null) account = new Account();
        // The transaction must open before the setter runs, because a found Account is managed and
        // Realm rejects changes to a managed object outside a write transaction.
        realm.beginTransaction();
        account.setPhone(telephone);
        // Stores the new Account, or updates the matching row when the object is already stored,
        // so both paths end with one persisted row.
        realm.copyToRealmOrUpdate(account);
        // Other threads' Realm instances see the change only after this commit.
        realm.commitTransaction();
    }

    public static boolean welcomed() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        // With no row this returns false, so a fresh install reads as not yet welcomed.
        if (account != null) return account.getWelcomed();
        return false;
    }
    /**
     * Inverts the stored loggedIn flag, e.g. loggedIn true gives false; with no row it returns
     * false, so an empty database does not report a logged-out state.
     */
    public static boolean loggedOut() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) return !account.getLoggedIn();
        return false;
    }
    public static String getDeviceId() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        // Returns "" only when no row exists; a stored null passes through.
        if (account != null) return account.getDeviceId();
        return "";
    }

    /**
     * Same write sequence as setPhoneNumber, changing only the deviceId field.
     */
    public static void setDeviceId(String deviceId) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setDeviceId(deviceId);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Returns "" only when the row is missing, not when the field is null.
     */
    public static String getRecoveryPhone(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) return account.getRecoveryPhone();
        return "";
    }
    /**
     * Creates the row on first use; later calls change only the recovery phone.
     */
    public static void setRecoveryPhone(String recoveryPhone){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setRecoveryPhone(recoveryPhone);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * A missing row gives ""; a stored null is returned as null.
     */
    public static String getRecoveryQuestion(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) return account.getRecoveryQuestion();
        return "";
    }
    /**
     * Writes only the recovery question field, inside its own transaction.
     */
    public static void setRecoveryQuestion(String recoveryQuestion){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setRecoveryQuestion(recoveryQuestion);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Reads the field the model names deviceUniqId, the one setDeviceUniqueId writes.
     */
    public static String getDeviceUniqueId() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account != null) {
            return account.getDeviceUniqId();
        }
        return "";
    }

    /**
     * Writes deviceUniqId, the field read by getDeviceUniqueId.
     */
    public static void setDeviceUniqueId(String deviceUniqueId){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setDeviceUniqId(deviceUniqueId);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Gives callers the same default database the helpers here use, for their own queries or
     * transactions.
     */
    public static Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    /**
     * Unlike the other getters there is no fallback, so this returns null on an empty table. A
     * returned Account is managed and tied to the calling thread, so changing it needs a write
     * transaction.
     */
    public static Account getAccount(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        return account;
    }


    /**
     * Merges server-side account data into the stored row, or into a new row if none exists, in
     * one transaction. Each field follows its own rule: overwrite, overwrite only with non-null,
     * or fill only while empty.
     */
    public static void updateAccount(Account freshAccount) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        // These seven fields are copied unconditionally, so a null in freshAccount clears the
        // stored value.
        account.setStatus(freshAccount.getStatus());
        account.setLoanLimit(freshAccount.getLoanLimit());
        account.setShareContibution(freshAccount.getShareContibution());
        account.setTotalshares(freshAccount.getTotalshares());
        account.setRole(freshAccount.getRole());
        account.setName(freshAccount.getName());
        account.setEmail(freshAccount.getEmail());

        // Image URLs change only when freshAccount carries a value, so an update without photos
        // keeps the stored URLs. The photo, idPhoto and idPhotoBack values land in the fields read
        // by getProfileURL, getIdFrontURL and getIdBackURL.
        if(freshAccount.getPhoto() != null){
            account.setProfileURL(freshAccount.getPhoto());
        }
        if(freshAccount.getIdPhoto() != null){
            account.setIdFrontURL(freshAccount.getIdPhoto());
        }
        if(freshAccount.getIdPhotoBack() != null){
            account.setIdBackURL(freshAccount.getIdPhotoBack());
        }
        // ID number and account number are filled only while still null locally, so the first
        // value wins. Example: stored idNumber null and fresh "123" gives "123"; a later fresh
        // "456" leaves "123".
        if(account.getIdNumber() == null) account.setIdNumber(freshAccount.getIdNumber());
        if(account.getAccountNo() == null) account.setAccountNo(freshAccount.getAccountNo());
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
        // Logs at error priority the name read back after commit, which is the name just copied
        // from freshAccount.
        Log.e("Name:", "Name:" +account.getName());
    }

    public static String getProfileURL() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        // A blank Account stands in for a missing row, so the null check below covers both a
        // missing row and a missing URL.
        if (account == null) {
            account = new Account();
        }
        // Maps null to "", so this getter never returns null.
        if(account.getProfileURL() == null){
            return "";
        }
        return account.getProfileURL();
    }

    /**
     * Overwrites the URL unconditionally, including with null, unlike updateAccount, which ignores
     * null photos.
     */
    public static void setProfileURL(String profileURL) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setProfileURL(profileURL);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getIdFrontURL() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Never returns null, because a missing row and a null field both end as "".
        if(account.getIdFrontURL() == null){
            return "";
        }
        return account.getIdFrontURL();
    }

    /**
     * Writes the field that updateAccount fills from idPhoto.
     */
    public static void setIdFrontURL(String idFrontURL) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setIdFrontURL(idFrontURL);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getIdBackURL() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Null is mapped to "" here, as in getProfileURL.
        if(account.getIdBackURL() == null){
            return "";
        }
        return account.getIdBackURL();
    }

    /**
     * Writes the field that updateAccount fills from idPhotoBack.
     */
    public static void setIdBackURL(String idBackURL) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setIdBackURL(idBackURL);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getWifiId() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // No null mapping: the caller gets the stored value, or whatever a new Account holds,
        // which may be null.
        return account.getWifiId();
    }

    /**
     * Writes only wifiId; the row is created if absent.
     */
    public static void setWifiId(String wifiId) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setWifiId(wifiId);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getShoppingAdvanceAdminFee() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // The fee is kept as a String and returned unparsed, so callers do any numeric conversion.
        return account.getShoppingAdvanceAdminFee();
    }

    /**
     * Stores the fee text as given, without validation.
     */
    public static void setShoppingAdvanceAdminFee(String shoppingAdvanceAdminFee) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setShoppingAdvanceAdminFee(shoppingAdvanceAdminFee);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getShoppingAdvanceInterestRate() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Returned as stored text; with no row the value is a new Account's default.
        return account.getShoppingAdvanceInterestRate();
    }

    /**
     * Stores the rate string verbatim.
     */
    public static void setShoppingAdvanceInterestRate(String shoppingAdvanceInterestRate) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setShoppingAdvanceInterestRate(shoppingAdvanceInterestRate);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getCashAdvanceInterestRate() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Kept as a String, like the other pricing values, and returned unparsed.
        return account.getCashAdvanceInterestRate();
    }

    /**
     * Writes only this rate; other pricing fields are untouched.
     */
    public static void setCashAdvanceInterestRate(String cashAdvanceInterestRate) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setCashAdvanceInterestRate(cashAdvanceInterestRate);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }


    public static String getCashAdvanceAdminFee() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // No null-to-"" mapping here, so callers may receive null.
        return account.getCashAdvanceAdminFee();
    }

    /**
     * Stores the fee string as given.
     */
    public static void setCashAdvanceAdminFee(String cashAdvanceAdminFee) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setCashAdvanceAdminFee(cashAdvanceAdminFee);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getFbProfile() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Returns the stored value or a blank Account's default, with no null mapping.
        return account.getFbProfile();
    }

    /**
     * Writes only fbProfile.
     */
    public static void setFbProfile(String fbProfile) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setFbProfile(fbProfile);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getFullName(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Null becomes "", so this getter never returns null.
        if(account.getFullName() == null){
            return "";
        }
        return account.getFullName();
    }
    /**
     * fullName is a separate field from the name written by setName and updateAccount.
     */
    public static void setFullName(String fullname) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setFullName(fullname);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }
    /**
     * The flag stored here is read back inverted by loggedOut.
     */
    public static void setLoggedIn(boolean loggedIn) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setLoggedIn(loggedIn);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Read back by welcomed, which returns false when the row is missing.
     */
    public static void setWelcomed(boolean welcomed) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setWelcomed(welcomed);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static boolean isFirstTime() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // With no row the result is a new Account's default for firstTime, not a fixed literal.
        return account.getFirstTime();
    }

    /**
     * Writes the flag read by isFirstTime.
     */
    public static void setFirstTime(boolean firstTime) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setFirstTime(firstTime);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }


    public static boolean isPassCodeSet() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // With no row the result comes from a new Account's default.
        return account.getPassCodeSet();
    }

    /**
     * Stores only the set-or-not flag; the PIN value itself goes through setPinLock.
     */
    public static void setPassCode(boolean passCodeSet) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setPassCodeSet(passCodeSet);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Writes the same field that updateAccount overwrites and getName reads.
     */
    public static void setName(String name) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setName(name);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Writes the token field read by getToken, which is separate from the API token and the fire
     * token.
     */
    public static void saveToken(String token) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setToken(token);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getRole(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Among these methods only updateAccount writes the role.
        return account.getRole();
    }

    public static String getToken(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Reads the field saved by saveToken.
        return account.getToken();
    }

    public static String getName(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // May return null, because no fallback string is applied.
        return account.getName();
    }

    public static String getLoanLimit(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // The limit is a String, written only through updateAccount here.
        return account.getLoanLimit();
    }

    /**
     * Stores the value in the logbook field read by getLogbook.
     */
    public static void setCarLogbook(String carLogbook) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        realm.beginTransaction();
        account.setLogbook(carLogbook);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Writes the kra field read by getkra.
     */
    public static void setkra(String kra) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        realm.beginTransaction();
        account.setKra(kra);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Writes the same argument into both kra and logbook inside one transaction, so readers see
     * both change or neither.
     */
    public static void clearLog(String emptystring) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        realm.beginTransaction();
        account.setKra(emptystring);
        account.setLogbook(emptystring);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getkra(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Returns whatever setkra, clearLog or a blank Account left in the field.
        return account.getKra();
    }

    public static String getLogbook(){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Reads the logbook field written by setCarLogbook and clearLog.
        return account.getLogbook();
    }

    public static String getCurrentStep (){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // The step is kept as free text; no ordering or range is enforced here.
        return account.getCurrentStep();
    }

    /**
     * Stores the step string unchecked, replacing any earlier step.
     */
    public static void setCurrentStep(String currentStep) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        realm.beginTransaction();
        account.setCurrentStep(currentStep);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getAccessToken() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // Reads the apiToken field, which setAccessToken writes.
        return account.getApiToken();
    }

    /**
     * Only accessToken is written, into the apiToken field read by getAccessToken.
     */
    public static void setAccessToken(String refreshToken, String accessToken) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setApiToken(accessToken);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Saves seven registration values in one transaction, so they persist together. The invite
     * code is the second parameter but is written last; pno goes to collectedPhone.
     */
    public static void setCollectedInfo(String pno, String inviteCode, String first, String last, String email, String dob, String gender) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setCollectedPhone(pno);
        account.setCollectedFirst(first);
        account.setCollectedLast(last);
        account.setCollectedEmail(email);
        account.setCollectedDOB(dob);
        account.setCollectedGender(gender);
        account.setCollectedInvite(inviteCode);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Saves the ID type, number and photos together; getCollectedIDNo and getCollectedPhotos read
     * the last two back.
     */
    public static void setStepThreeData(String idType, String idNo, String photos){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setCollectedtype(idType);
        account.setCollectedNumber(idNo);
        account.setCollectedPhotos(photos);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }
    /**
     * Stores the three address parts separately; getCollectedLocation joins them.
     */
    public static void setLocation(String poBox, String postalCode, String town){
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setCollectedPOBOX(poBox);
        account.setCollectedZIP(postalCode);
        account.setCollectedLocation(town);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }
    public static String getCollectedFirst() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        // A blank Account stands in for a missing row; the field is returned without null mapping.
        if (account == null)account = new Account();
        return account.getCollectedFirst();
    }

    public static String getCollectedLast() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        return account.getCollectedLast();
    }
    public static String getCollectedDob() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        return account.getCollectedDOB();
    }
    public static String getCollectedIDNo() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        // Reads collectedNumber, the idNo given to setStepThreeData.
        return account.getCollectedNumber();
    }
    public static String getCollectedPhotos() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        // Returns the photos string exactly as setStepThreeData stored it.
        return account.getCollectedPhotos();
    }
    public static String getCollectedPhone() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        // Reads collectedPhone, set from the pno argument of setCollectedInfo.
        return account.getCollectedPhone();
    }

    public static String getCollectedPIN() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        // Reads the value stored by setPinLock.
        return account.getCollectedPIN();
    }

    /**
     * Writes collectedPIN, read back by getCollectedPIN.
     */
    public static void setPinLock(String pin) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setCollectedPIN(pin);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }
    public static String getCollectedGender() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        return account.getCollectedGender();
    }
    public static String getCollectedLocation() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        final String POBOX = account.getCollectedPOBOX();
        final String ZIP = account.getCollectedZIP();
        final String town = account.getCollectedLocation();
        // Joins the parts with "-", e.g. "12", "345" and "Town" give "12-345-Town". Java
        // concatenation writes a null part as "null".
        return POBOX+"-"+ZIP+"-"+town;
    }

    /**
     * Writes only the fire token field, in its own transaction.
     */
    public static void setFireToken(String token) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setFireToken(token);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    /**
     * Stores the value read back by getTermsFrom.
     */
    public static void setTermsFrom(String termsFrom) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setTermsFrom(termsFrom);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }

    public static String getTermsFrom() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null)account = new Account();
        // No null mapping is applied to the returned value.
        return account.getTermsFrom();
    }
    public static boolean isSliderShown() {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) {
            account = new Account();
        }
        // With no row the result is a new Account's default for sliderShown.
        return account.getSliderShown();
    }

    /**
     * Writes the flag read by isSliderShown.
     */
    public static void setSliderShown(boolean sliderShown) {
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).findFirst();
        if (account == null) account = new Account();
        realm.beginTransaction();
        account.setSliderShown(sliderShown);
        realm.copyToRealmOrUpdate(account);
        realm.commitTransaction();
    }
}
