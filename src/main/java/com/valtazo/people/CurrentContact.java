/*
 * Holds one Contact in a lazily created, process-wide instance: callers reach it through
 * getInstance() and then read or replace the contact with getContact and setContact; the contact
 * starts as null.
 */
package com.valtazo.people;

import com.valtazo.datamodel.Contact;

public class CurrentContact{
	
	private static CurrentContact mCurrentContact = null;
	
	private Contact mContact;
	
	private CurrentContact(){
		
	}
	
	public static CurrentContact getInstance(){
		if(mCurrentContact == null)
			mCurrentContact = new CurrentContact();
		return mCurrentContact;
	}
	
	public Contact getContact(){
		return mContact;
	}
	
	public void setContact(Contact contact){
		mContact = contact;
	}

}
