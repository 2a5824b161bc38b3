/*
 * Wraps a Parse "usersetting" object with a single setting_type field and presents it as an
 * editable home item. The type doubles as the title, and getExtra packs the type and the Parse
 * object id into a Bundle. equalType matches two settings by their type.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.os.Bundle;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.valtazo.home.home.fragments.EditableHomeSFragment;

@ParseClassName("usersetting")
public class UserSetting extends ParseObject implements EditableHomeSFragment.EditableHomeItem {
    public String getType() {
        return (String) get("setting_type");
    }
    public void setType(String type) {
        put("setting_type", type);
    }

    @Override
    public String getTitle() {
        return getType();
    }

    @Override
    public Bundle getExtra() {
        Bundle bundle = new Bundle();
        bundle.putString("setting_type", getType());
        bundle.putString("objectId", this.getObjectId());
        return bundle;
    }
    /**
     * False for a null argument or one with no type; when only this object's type is null,
     * equals(null) also gives false.
     */
    public boolean equalType(UserSetting userSetting) {
        if (userSetting == null || userSetting.getType() == null)
            return false;
        return userSetting.getType().equals(getType());
    }
}
