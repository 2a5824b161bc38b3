/*
 * Static slot holding one shared list of invite contacts, null until assigned.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import com.valtazo.home.activities.InviteWiserActivity;

import java.util.ArrayList;

public class ContactListForInvite {
    static public ArrayList<InviteWiserActivity.EmailName> list;
}
