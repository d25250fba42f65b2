/*
 * Realm model for the one account record kept on the device, read and written through plain
 * accessors. The server-mapped fields and the device-only fields sit side by side in that one row.
 * An unmanaged instance, such as one Gson builds, changes nothing stored until it is copied into
 * Realm. Realm needs the implicit public no-argument constructor, so adding a constructor with
 * parameters means also declaring one without.
 */
package tormetra.apps.demoapp.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The single stored account row. Gson also maps the server's account JSON onto it (name, email,
 * status, phone, idNumber, loanLimit, accountNo, shareContibution, Totalshares, role, photo,
 * idPhoto, idPhotoBack, deviceUniqId); the other fields are kept only on the device.
 */
public class Account extends RealmObject {

    /**
     * Always 0, so a fresh Account and the stored row share a key and copyToRealmOrUpdate updates
     * the one row.
     */
    @PrimaryKey
    private int id = 0;

    // Fields sent by the server.
    private String name;
    private String email;
    private String status;
    /** "" on a fresh Account, so an empty phone means no number is known yet. */
    private String phone = "";
    private String idNumber;
    /**
     * Amounts and other figures are kept as text exactly as received; nothing here parses or
     * rounds them.
     */
    private String loanLimit;
    private String accountNo;
    private String shareContibution;
    /**
     * The JSON key differs from the field only in case, and Gson matches case-sensitively, so
     * without this annotation the field would stay null. For example, {"Totalshares":"40"} gives
     * "40", while a key written totalshares is ignored.
     */
    @SerializedName("Totalshares")
    private String totalshares;
    private String role;
    /**
     * photo, idPhoto and idPhotoBack have getters but no setters, so in this class only Gson
     * writes them. They are separate from the device-side URL fields below.
     */
    private String photo;
    private String idPhoto;
    private String idPhotoBack;
    /**
     * Comes from the server and is distinct from the device-only deviceId below.
     */
    private String deviceUniqId;

    // Fields kept only on the device.
    private String profileURL;
    /**
     * idFrontURL and idBackURL each hold a single string, so storing a new picture's URL replaces
     * the previous one.
     */
    private String idFrontURL;
    private String idBackURL;
    private String deviceId;
    private String wifiId;
    private String recoveryPhone;
    private String recoveryQuestion;
    private String fullName;
    private String fbProfile;
    /**
     * token and apiToken are separate fields with separate accessors; setting one leaves the other
     * unchanged.
     */
    private String token;
    private String apiToken;
    private String fireToken;
    /**
     * Fee and rate values are strings too, so any arithmetic with them happens in callers after
     * parsing.
     */
    private String shoppingAdvanceAdminFee;
    private String shoppingAdvanceInterestRate;
    private String cashAdvanceInterestRate;
    private String cashAdvanceAdminFee;
    private String kra;
    private String logbook;
    /**
     * currentStep and termsFrom are free-form strings; no set of allowed values is enforced here.
     */
    private String currentStep;
    private String termsFrom;
    /**
     * The collected fields are separate strings with no validation here. collectedInvite,
     * collectedEmail and collectedtype have setters only, so they are written but never read
     * through this class.
     */
    private String collectedPhone;
    private String collectedInvite;
    private String collectedFirst;
    private String collectedLast;
    private String collectedEmail;
    private String collectedDOB;
    private String collectedGender;
    private String collectedtype;
    private String collectedNumber;
    private String collectedPhotos;
    private String collectedPOBOX;
    private String collectedZIP;
    private String collectedLocation;
    private String collectedPIN;
    /**
     * The five flags are primitives, so they default to false on a fresh Account and are never
     * null, unlike the string fields.
     */
    private boolean welcomed;
    private boolean loggedIn;
    private boolean firstTime;
    private boolean passCodeSet;
    private boolean sliderShown;

    /**
     * On a managed object, Realm's generated proxy overrides these accessors, so a getter reads
     * the current stored value rather than this Java field. On an unmanaged object, getters and
     * setters touch only the object itself.
     */
    public String getName() {
        return name;
    }

    /**
     * On a managed instance, calling any setter outside a Realm write transaction throws
     * IllegalStateException.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * null is accepted as well as any text, so the "" default only holds until a caller stores
     * something else.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getLoanLimit() {
        return loanLimit;
    }

    public void setLoanLimit(String loanLimit) {
        this.loanLimit = loanLimit;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getShareContibution() {
        return shareContibution;
    }

    public void setShareContibution(String shareContibution) {
        this.shareContibution = shareContibution;
    }

    public String getTotalshares() {
        return totalshares;
    }

    public void setTotalshares(String totalshares) {
        this.totalshares = totalshares;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPhoto() {
        return photo;
    }

    public String getIdPhoto() {
        return idPhoto;
    }

    public String getIdPhotoBack() {
        return idPhotoBack;
    }

    public String getDeviceUniqId() {
        return deviceUniqId;
    }

    public void setDeviceUniqId(String deviceUniqId) {
        this.deviceUniqId = deviceUniqId;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public String getIdFrontURL() {
        return idFrontURL;
    }

    public void setIdFrontURL(String idFrontURL) {
        this.idFrontURL = idFrontURL;
    }

    public String getIdBackURL() {
        return idBackURL;
    }

    public void setIdBackURL(String idBackURL) {
        this.idBackURL = idBackURL;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getWifiId() {
        return wifiId;
    }

    public void setWifiId(String wifiId) {
        this.wifiId = wifiId;
    }

    public String getRecoveryPhone() {
        return recoveryPhone;
    }

    public void setRecoveryPhone(String recoveryPhone) {
        this.recoveryPhone = recoveryPhone;
    }

    public String getRecoveryQuestion() {
        return recoveryQuestion;
    }

    public void setRecoveryQuestion(String recoveryQuestion) {
        this.recoveryQuestion = recoveryQuestion;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFbProfile() {
        return fbProfile;
    }

    public void setFbProfile(String fbProfile) {
        this.fbProfile = fbProfile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    /**
     * The only accessor for fireToken: with no getter, the value is written but never read through
     * this class.
     */
    public void setFireToken(String fireToken) {
        this.fireToken = fireToken;
    }

    public String getShoppingAdvanceAdminFee() {
        return shoppingAdvanceAdminFee;
    }

    public void setShoppingAdvanceAdminFee(String shoppingAdvanceAdminFee) {
        this.shoppingAdvanceAdminFee = shoppingAdvanceAdminFee;
    }

    public String getShoppingAdvanceInterestRate() {
        return shoppingAdvanceInterestRate;
    }

    public void setShoppingAdvanceInterestRate(String shoppingAdvanceInterestRate) {
        this.shoppingAdvanceInterestRate = shoppingAdvanceInterestRate;
    }

    public String getCashAdvanceInterestRate() {
        return cashAdvanceInterestRate;
    }

    public void setCashAdvanceInterestRate(String cashAdvanceInterestRate) {
        this.cashAdvanceInterestRate = cashAdvanceInterestRate;
    }

    public String getCashAdvanceAdminFee() {
        return cashAdvanceAdminFee;
    }

    public void setCashAdvanceAdminFee(String cashAdvanceAdminFee) {
        this.cashAdvanceAdminFee = cashAdvanceAdminFee;
    }

    public String getKra() {
        return kra;
    }

    public void setKra(String kra) {
        this.kra = kra;
    }

    public String getLogbook() {
        return logbook;
    }

    public void setLogbook(String logbook) {
        this.logbook = logbook;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public String getTermsFrom() {
        return termsFrom;
    }

    public void setTermsFrom(String termsFrom) {
        this.termsFrom = termsFrom;
    }

    public String getCollectedPhone() {
        return collectedPhone;
    }

    public void setCollectedPhone(String collectedPhone) {
        this.collectedPhone = collectedPhone;
    }

    /**
     * Setter only, like setCollectedEmail and setCollectedtype.
     */
    public void setCollectedInvite(String collectedInvite) {
        this.collectedInvite = collectedInvite;
    }

    public String getCollectedFirst() {
        return collectedFirst;
    }

    public void setCollectedFirst(String collectedFirst) {
        this.collectedFirst = collectedFirst;
    }

    public String getCollectedLast() {
        return collectedLast;
    }

    public void setCollectedLast(String collectedLast) {
        this.collectedLast = collectedLast;
    }

    public void setCollectedEmail(String collectedEmail) {
        this.collectedEmail = collectedEmail;
    }

    public String getCollectedDOB() {
        return collectedDOB;
    }

    public void setCollectedDOB(String collectedDOB) {
        this.collectedDOB = collectedDOB;
    }

    public String getCollectedGender() {
        return collectedGender;
    }

    public void setCollectedGender(String collectedGender) {
        this.collectedGender = collectedGender;
    }

    public void setCollectedtype(String collectedtype) {
        this.collectedtype = collectedtype;
    }

    public String getCollectedNumber() {
        return collectedNumber;
    }

    public void setCollectedNumber(String collectedNumber) {
        this.collectedNumber = collectedNumber;
    }

    public String getCollectedPhotos() {
        return collectedPhotos;
    }

    public void setCollectedPhotos(String collectedPhotos) {
        this.collectedPhotos = collectedPhotos;
    }

    public String getCollectedPOBOX() {
        return collectedPOBOX;
    }

    public void setCollectedPOBOX(String collectedPOBOX) {
        this.collectedPOBOX = collectedPOBOX;
    }

    public String getCollectedZIP() {
        return collectedZIP;
    }

    public void setCollectedZIP(String collectedZIP) {
        this.collectedZIP = collectedZIP;
    }

    public String getCollectedLocation() {
        return collectedLocation;
    }

    public void setCollectedLocation(String collectedLocation) {
        this.collectedLocation = collectedLocation;
    }

    public String getCollectedPIN() {
        return collectedPIN;
    }

    public void setCollectedPIN(String collectedPIN) {
        this.collectedPIN = collectedPIN;
    }

    public boolean getWelcomed() {
        return welcomed;
    }

    public void setWelcomed(boolean welcomed) {
        this.welcomed = welcomed;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Starts false on a fresh Account, so it reads true only after a caller sets it.
     */
    public boolean getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public boolean getPassCodeSet() {
        return passCodeSet;
    }

    public void setPassCodeSet(boolean passCodeSet) {
        this.passCodeSet = passCodeSet;
    }

    public boolean getSliderShown() {
        return sliderShown;
    }

    public void setSliderShown(boolean sliderShown) {
        this.sliderShown = sliderShown;
    }
}
