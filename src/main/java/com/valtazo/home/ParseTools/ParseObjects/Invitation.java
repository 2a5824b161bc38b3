/*
 * Wraps a Parse "invitation" record that links a companion and a wiser by id and name and carries
 * an integer status. The two transient flags live only in this Java object and are never put into
 * the Parse data. compareTo orders invitations newest first by creation time.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("invitation")
public class Invitation extends ParseObject implements Comparable<Invitation> {
    /**
     * Set by callers and read back through isInvalidSession and isAlreadyCompanionUser.
     */
    private transient boolean invalidSession;
    private transient boolean alreadyCompanionUser;


    public Invitation(){

    }


    public boolean isInvalidSession() {
        return invalidSession;
    }

    public void setInvalidSession(boolean invalidSession) {
        this.invalidSession = invalidSession;
    }

    public String getCompanionID(){
        return (String) get("companion_id");
    }

    public void setCompanionID(String companionID){
        put("companion_id", companionID);
    }

    public String getWiserID(){
        return (String) get("wiser_id");
    }

    public void setWIserID(String wiserID){
        put("wiser_id",wiserID);
    }

    public void setWiserName(String wiserName){
        put("wiser_name",wiserName);
    }

    public void setCompanionName(String companionName){
        put("companion_name",companionName);
    }

    public String getWiserName(){
        return (String) get("wiser_name");
    }

    public String getCompanionName(){
        return (String) get("companion_name");
    }

    /**
     * Returns null when no status has been stored.
     */
    public Integer getStatus(){
        return (Integer) get("status");
    }

    public void setStatus(int status){
        put("status",status);
    }

    public boolean isAlreadyCompanionUser() {
        return alreadyCompanionUser;
    }

    public void setAlreadyCompanionUser(boolean alreadyCompanionUser) {
        this.alreadyCompanionUser = alreadyCompanionUser;
    }

    @Override
    public int compareTo(Invitation invitation) {
        // Compares the argument's date with this one, reversing natural order: an invitation
        // created later sorts before an earlier one.
        return invitation.getCreatedAt().compareTo(this.getCreatedAt());
    }
}
