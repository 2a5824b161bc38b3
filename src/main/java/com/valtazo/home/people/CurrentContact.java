/*
 * Keeps one process-wide Contact and one ParseContact in a lazily created shared instance; the two
 * are set independently, and each getter returns null until its own setter has run.
 */
package com.valtazo.home.people;

import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.datamodel.Contact;

/**
 * Manages the current profile contact
 */
public class CurrentContact {
    private static CurrentContact mCurrentContact;
    private Contact mContact;
    private ParseContact mParseContact;

    private CurrentContact() {
    }

    public static CurrentContact getInstance() {
        // Created on the first call, and later calls return the same object.
        if (mCurrentContact == null) {
            mCurrentContact = new CurrentContact();
        }
        return mCurrentContact;
    }

    public Contact getContact() {
        return mContact;
    }

    public ParseContact getParseContact() {
        return mParseContact;
    }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    public void setParseContact(ParseContact mParseContactData) {
        this.mParseContact = mParseContactData;
    }
}
