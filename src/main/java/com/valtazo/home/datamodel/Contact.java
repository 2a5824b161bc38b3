package com.valtazo.home.datamodel;

/**
 * A phone-book contact as the screens and slide tables handle it. All values are strings as the
 * contacts provider and the slide tables give them; the slide id is the row id of a slide table.
 */
public class Contact {

    private String mAndroidID;
    private String mLookupKey;
    private String mDisplayName;
    private String mFirstName;
    private String mMiddleName;
    private String mFamilyName;
    private String mMobileNumber;
    private String mHomeNumber;
    private String mEmail;
    private String mPhotoID;
    private String mPhotoUri;
    /**
     * File path of a picture chosen for the contact, written to the phone book by
     * AndroidContactsConnector.updateContactPhoto.
     */
    private String mPhotoPath;
    private String mParseId;
    private long mSlideID;

    public String getAndroidID() {
        return mAndroidID;
    }

    public void setAndroidID(String androidID) {
        mAndroidID = androidID;
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    public void setLookupKey(String lookupKey) {
        mLookupKey = lookupKey;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public void setFamilyName(String familyName) {
        mFamilyName = familyName;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        mMobileNumber = mobileNumber;
    }

    public String getHomeNumber() {
        return mHomeNumber;
    }

    // spelt as the callers spell it
    public void setHomeNubmer(String homeNumber) {
        mHomeNumber = homeNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhotoID() {
        return mPhotoID;
    }

    public void setPhotoID(String photoID) {
        mPhotoID = photoID;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    public void setPhotoUri(String photoUri) {
        mPhotoUri = photoUri;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    public String getParseId() {
        return mParseId;
    }

    public void setParseId(String parseId) {
        mParseId = parseId;
    }

    public void setSlideID(long slideID) {
        mSlideID = slideID;
    }
}
