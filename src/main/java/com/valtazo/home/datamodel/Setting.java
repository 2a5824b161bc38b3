package com.valtazo.home.datamodel;

import android.os.Bundle;

import com.valtazo.home.home.fragments.EditableHomeSFragment;

/**
 * A row of the local settings slide table (setting_slides): the kind of setting shown as a tile,
 * e.g. "Wifi" or "Sounds". Its tile carries the type as UserSetting's does.
 */
public class Setting implements EditableHomeSFragment.EditableHomeItem {

    private String mType;

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String getTitle() {
        return mType;
    }

    @Override
    public Bundle getExtra() {
        Bundle bundle = new Bundle();
        bundle.putString("setting_type", mType);
        return bundle;
    }
}
