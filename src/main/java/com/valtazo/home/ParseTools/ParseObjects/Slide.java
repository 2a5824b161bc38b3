/*
 * Wraps a Parse "slide" object with typed getters and setters for serial, status, order, ids,
 * type, names, dialog name and slide number. The int getters unbox directly and so throw on a
 * missing field. Two switch tables turn a slide type number into a fragment class or a localized
 * title, giving null for numbers with no case. compareTo orders slides by their slide_type string
 * read as an integer.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.content.Context;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.valtazo.home.R;
import com.valtazo.home.home.fragments.ApplicationsSlideFragment;
import com.valtazo.home.home.fragments.ClockDateFragment;
import com.valtazo.home.home.fragments.CompanionSlideFragment;
import com.valtazo.home.home.fragments.DirectionsSlideFragment;
import com.valtazo.home.home.fragments.FavoritePeopleSlideFragment;
import com.valtazo.home.home.fragments.HomeSlideFragmentNew;
import com.valtazo.home.home.fragments.NotificationSlideFragment;
import com.valtazo.home.home.fragments.ReminderSlideFragment;
import com.valtazo.home.home.fragments.SOSSlideFragment;
import com.valtazo.home.home.fragments.SettingsOnSlideFragment;

@ParseClassName("slide")
public class Slide extends ParseObject implements Comparable {
    public int getserial() {
        return (int) get("serial");
    }

    public void setserial(int serial) {
        put("serial", serial);
    }
    public int getStatus() {
        return (int) get("status");
    }

    public void setStatus(int status) {
        put("status", status);
    }
    public int  getOrder() {
       return (int)get("slide_order");
    }

    public void setOrder(int slide_order) {
        put("slide_order", slide_order);
    }
    /**
     * Reads a field literally named objectId through get, paired with setSlideId, rather than
     * calling ParseObject's getObjectId.
     */
    public String getSlideId()
    {
        return (String)get("objectId");
    }
    public String getSlideLocalId() {
        return (String) get("local_id");
    }

    public void setSlideLocalId(String slideLocalId) {
        put("local_id", slideLocalId);
    }
    public void setSlideId(String id){
        put("objectId",id);
    }
    public String getType() {
        return (String) get("slide_type");
    }
    public void setType(String type) {
        put("slide_type", type);
    }
    public String getName() {
        return (String) get("slide_name");
    }
    public void setName(String name) {
        put("slide_name", name);
    }
    /**
     * Overrides ParseObject's getClassName to return the stored slide_class_name field.
     */
    @Override
    public String getClassName() {
        return (String) get("slide_class_name");
    }
    public void setClassName(String name){
        put("slide_class_name",name);
    }

    public String getDialogName() {
        return (String) get("slide_dialog_name");
    }
    public void setDialogName(String dialogName){
        put("slide_dialog_name",dialogName);
    }
    public String getSlideNo() {
        return (String) get("slide_no");
    }

    public void setSlideNo(String slideNo) {
        put("slide_no", slideNo);
    }

    public String getWiserId() {
        return (String) get("wiser_id");
    }
    public void setWiserId(String wiserId) {
        put("wiser_id", wiserId);
    }

    /**
     * Types -2, -3 and -4 have a fragment class here but no title in getDialogSlideName; numbers
     * without a case, such as 3 or 4, give null.
     */
    public Class getClss(int number){
        switch (number){
            case 0:
                return HomeSlideFragmentNew.class;
            case 1:
                return FavoritePeopleSlideFragment.class;
            case 2:
                return ApplicationsSlideFragment.class;
            case 5:
                return SettingsOnSlideFragment.class;
            case 8:
                return DirectionsSlideFragment.class;
            case 9:
                return SOSSlideFragment.class;
            case 11:
                return ReminderSlideFragment.class;
            case -2:
                return NotificationSlideFragment.class;
            case -3:
                return CompanionSlideFragment.class;
            case -4:
                return ClockDateFragment.class;
        }
        return null;
    }
    /**
     * Each title is a string resource read through the given Context, so it follows the device
     * language; other numbers, including the negative ones, return null.
     */
    public String getDialogSlideName(Context context, int slideType)
    {
        switch (slideType) {
            case 0:
                return context.getString(R.string.home);
            case 1:
                return context.getString(R.string.favorite_people);
            case 2:
                return context.getString(R.string.home_title_apps);
            case 5:
                return context.getString(R.string.home_title_setting);
            case 8:
                return context.getString(R.string.home_title_directions);
            case 9:
                return context.getString(R.string.home_title_sos);
            case 11:
                return context.getString(R.string.home_title_reminder);
            default:
                return null;
        }

    }

    /**
     * Both slide_type strings go through Integer.valueOf, so a null or non-numeric type throws
     * NumberFormatException; with types "2" and "9" the result is 2 - 9 = -7 and the type 2 slide
     * sorts first.
     */
    @Override
    public int compareTo(Object another) {
        Slide slide1=(Slide)another;
        int slideType1=Integer.valueOf(this.getType());
        int slideType2=Integer.valueOf(slide1.getType());
        return slideType1-slideType2;
    }
}
