package com.valtazo.home.datamodel;

/**
 * A row of the local settings slide table (setting_slides): the kind of setting shown as a tile,
 * e.g. "Wifi" or "Sounds".
 */
public class Setting {

    private String mType;

    public void setType(String type) {
        mType = type;
    }
}
