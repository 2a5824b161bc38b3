/*
 * Parse object of class "reminder" that also serves as an editable home-screen item. Plain getters
 * and setters map to the "title", "date", "time", "note", "slideId", "repeat" and "Id" keys.
 * getExtra packs those values, plus the objectId, into a Bundle. The reminder id is the Parse
 * objectId itself.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.os.Bundle;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.valtazo.home.home.fragments.EditableHomeSFragment;

@ParseClassName("reminder")
public class Reminder extends ParseObject implements EditableHomeSFragment.EditableHomeItem {


    /**
     * A missing "Id" makes the unboxing cast throw NullPointerException, which is turned into 0.
     */
    public int getId() {
        try {
            return (int) this.get("Id");
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    public void setId(int setId) {
        this.put("Id", setId);
    }

    public String getReminderId() {
        return this.getObjectId();
    }

    /**
     * Setting the objectId makes Parse treat this as an existing server row.
     */
    public void setReminderId(String objectId) {
        this.setObjectId(objectId);
    }

    public String getDate() {
        return (String) this.get("date");
    }

    public void setDate(String date) {
        this.put("date", date);
    }

    public String getTime() {
        return (String) this.get("time");
    }

    public void setTime(String time) {
        this.put("time", time);
    }

    public String getReminderTitle() {
        return (String) this.get("title");
    }

    public void setReminderTitle(String title) {
        this.put("title", title);
    }

    public void setNote(String note) {
        this.put("note", note);
    }

    public String getNote() {
        return (String) this.get("note");
    }

    public void setSlideID(String slideID) {
        this.put("slideId", slideID);
    }

    public String getSlideID() {
        return (String) this.get("slideId");
    }

    public void setRepeat(int repeat) {
        this.put("repeat", repeat);
    }

    public int getRepeat() {
        return (int) this.get("repeat");
    }

    @Override
    public String getTitle() {
        return getReminderTitle();
    }

    /**
     * The Bundle keys are the stored key names, with "objectId" added for the Parse id.
     */
    @Override
    public Bundle getExtra() {
        Bundle extra = new Bundle();
        extra.putString("title", this.getTitle());
        extra.putString("date", this.getDate());
        extra.putString("time", this.getTime());
        extra.putInt("repeat", this.getRepeat());
        extra.putString("note", this.getNote());
        extra.putInt("Id", this.getId());
        extra.putString("objectId", this.getObjectId());
        return extra;
    }

    /**
     * Reminders match on title alone; false when the other reminder is null or has no date.
     */
    public boolean equalReminder(Reminder object) {

        if (object == null || object.getDate() == null) {
            return false;
        } else {
            return object.getReminderTitle().equals(this.getReminderTitle());
        }
    }
}
