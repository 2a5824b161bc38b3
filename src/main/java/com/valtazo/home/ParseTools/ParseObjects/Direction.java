/*
 * Wraps a Parse "direction" record for a saved place: name, address, latitude and longitude, an
 * integer id and a slide id. The editable home list shows it by name through getTitle. getExtra
 * copies every field into a Bundle whose keys match the Parse field names.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.os.Bundle;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.valtazo.home.home.fragments.EditableHomeSFragment;

@ParseClassName("direction")
public class Direction extends ParseObject implements EditableHomeSFragment.EditableHomeItem {

    public Direction() {}

    public String getDirectionId()
    {
        return (String) get("objectId");
    }
    public void setDirectionId(String objectId)
    {
        put("objectId",objectId);
    }

    /**
     * An unset "Id" makes the unboxing cast throw NullPointerException, which is caught and turned
     * into 0.
     */
    public int getId()
    {
        int id;
        try
        {
            id = (int) get("Id");
        }
        catch (NullPointerException e){
            id = 0;
        }

        return id;
    }

    public void setId(int id)
    {
        put("Id", id);
    }

    /**
     * Unlike getId there is no fallback, so longitude must have been set before this is read.
     */
    public double getLong()
    {
        double longitude = (double)get("longitude");
        return  longitude;
    }

    public void setLon(double lon)
    {
        put("longitude", lon);
    }

    public double getLat()
    {
        double latitude = (double)get("latitude");
        return  latitude;
    }

    public void setLat(double lat)
    {
        put("latitude", lat);
    }


    public String getName()
    {
        return (String) get("name");
    }

    public void setName(String name)
    {
        put("name", name);
    }

    public void setAddress(String Address)
    {
        put("address", Address);
    }

    public String getAddress()
    {
        return (String)get("address");
    }


    public String getSlideID()
    {
        return (String)get("slideId");
    }
    public void setSlideID(String slideID)
    {
        put("slideId", slideID);
    }

    @Override
    public String getTitle() {
        return getName();
    }


    @Override
    public Bundle getExtra() {

        // Calls getLat and getLong, so both coordinates must be set before a Direction is shown.
        Bundle b = new Bundle();
        b.putInt("Id", getId());
        b.putString("name", getName());
        b.putString("address", getAddress());
        b.putString("slideId", getSlideID());
        b.putDouble("latitude", getLat());
        b.putDouble("longitude", getLong());

       return b;
    }

    /**
     * Compares the other item's title with this name, so any EditableHomeItem whose title equals
     * the name matches, whatever its type.
     */
    public boolean equalDirection(EditableHomeSFragment.EditableHomeItem Direction) {

        if ( Direction == null || Direction.getTitle() == null )
            return false;
        return  Direction.getTitle().equals(this.getName());
    }

    @Override
    public String toString() {

        String res = new String();

        res += "ID :" + getId() + "Address :" + getAddress() + " Name :"+ getName() + "Latitude" + getLat() + '\n'+ "Longitude :" + getLong() + '\n';


        return res;
    }
}
