/*
 * Wraps a Parse "app" record for one home-screen app: its package name, label, launch class, icon
 * file and wiser id. Records come either from Parse or from a database cursor through buildFromDb.
 * The editable home list reads them through getTitle and getExtra, which copies the fields into a
 * Bundle. setAppIcon turns a Drawable into a PNG, uploads it as a ParseFile, and only then stores
 * it on the given app and saves that app. Two equality rules coexist: equalApp matches on package
 * name alone, while equals needs both package and label to match.
 */
package com.valtazo.home.ParseTools.ParseObjects;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.GetDataCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.valtazo.home.R;
import com.valtazo.home.home.fragments.EditableHomeSFragment;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;

@ParseClassName("app")
public class App extends ParseObject implements EditableHomeSFragment.EditableHomeItem, Comparator<App> {

    private static final String TAG = "App";

    /**
     * Expects the cursor to sit on a row with package_name, app_name and app_class columns;
     * app_name becomes the label, and a null class is simply not stored.
     */
    public static App buildFromDb(Cursor cursor) {
        App app = new App();

        app.setPackageName(cursor.getString(
                cursor.getColumnIndex("package_name")));
        app.setLabel(cursor.getString(
                cursor.getColumnIndex("app_name")));
        app.setClassName(cursor.getString(
                cursor.getColumnIndex("app_class")));
        return app;
    }

    public String getWiserId() {
        return (String) get("wiser_id");
    }

    public void setWiserId(String wiserId) {
        // A null id is ignored, so an earlier wiser_id stays in place.
        if (wiserId != null) {
            put("wiser_id", wiserId);
        }
    }

    /**
     * Serves both as the Parse field name and as the Bundle key in getExtra.
     */
    public static final String PARAM_CLASS = "class";

    public void setClassName(String className) {
        // A row stored from a server app has no class (the server keeps label and package only),
        // and Parse refuses a null value
        if (className != null) {
            put(PARAM_CLASS, className);
        }
    }

    /**
     * Only a Bundle key; the Parse field itself is "package_name".
     */
    public static final String PARAM_PACKAGE_NAME = "PackageName";

    public String getPackageName() {
        // A get that throws IllegalStateException is reported as null, which equalApp then treats
        // as no match.
        try {
            return (String) get("package_name");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public void setPackageName(String packageName) {
        put("package_name", packageName);
    }

    /**
     * Only a Bundle key; the Parse field itself is "label".
     */
    public static final String PARAM_LABEL = "Label";

    public String getLabel () {
        return (String) get("label");
    }

    public void setLabel(String label) {
        Log.d(TAG, "Set label: " + label);
        // Either exception from put leads to "No Name" being stored instead, so setLabel(null)
        // leaves the label as "No Name" rather than failing.
        try {
            put("label", label);
        } catch (NullPointerException e) {
            put("label", "No Name");
        } catch (IllegalArgumentException e) {
            put("label", "No Name");
        }
    }

    @Override
    public String getTitle() {
        return getLabel();
    }

    /**
     * Names the Parse field holding the icon ParseFile; in getExtra the same key carries the
     * file's URL.
     */
    public static final String PARAM_ICON = "appIcon";

    @Override
    public Bundle getExtra() {
        // When an icon file is set, only its URL goes into the Bundle; package, label and class
        // entries may be null.
        final Bundle b = new Bundle();
        b.putString(PARAM_PACKAGE_NAME, getPackageName());
        b.putString(PARAM_LABEL, getLabel());
        b.putString(PARAM_CLASS, (String) get(PARAM_CLASS));
        if ( getAppIcon() != null ) {
            b.putString(PARAM_ICON, getAppIcon().getUrl());
        }
        else {

            try {
                Log.e("getExtra", this.getPackageName() + "/" + this.getAppIcon());
                ParseFile iconFile = getAppIcon();

                if (iconFile != null) {
                    iconFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            Log.d("JOEL", "getExtra");
                            if (e == null) {
                                b.putByteArray(PARAM_ICON, data);
                            } else {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    });
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();

                Crashlytics.logException(e);
            }

        }

        return b;
    }

    /**
     * Matches on package name only; a null argument, or an argument without a package name, gives
     * false.
     */
    public boolean equalApp(App A) {
        if ( A == null || A.getPackageName() == null )
            return false;
        return  A.getPackageName().equals(this.getPackageName());
    }

    public ParseFile getAppIcon() {
        return (ParseFile)get(PARAM_ICON);
    }

    /**
     * A BitmapDrawable hands back its own bitmap, and a LayerDrawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap. Any other drawable gives null, which makes setAppIcon do
     * nothing.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable instanceof LayerDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }

        return null;
    }

    /**
     * True while the "isFirstRun" preference is true or still unset, since its default here is
     * true.
     */
    protected boolean isLocal (Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("isFirstRun", true);
    }

	public void setAppParseFileIcon(ParseFile appIcon) {
        put(PARAM_ICON, appIcon);
    }

    /**
     * The icon is stored on the app argument, not on this object. The file must finish uploading
     * before it is put on the app, so the app never saves a reference to an unsaved file. An
     * upload error is only printed, and the app is left unchanged.
     */
    public void setAppIcon(final App app, Context ctx, Drawable picture) {
        if ( isLocal(ctx) )
            return;
        Bitmap bitmap = getBitmap(picture);
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] image = stream.toByteArray();
            final ParseFile imageFile = new ParseFile("appicon.png", image);
            imageFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        app.put(PARAM_ICON, imageFile);
                        app.saveInBackground();
                    }
                    else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns a fresh App with only label and package name copied; class, icon and wiser id are
     * left out, and a null label turns into "No Name".
     */
    public static  App getAppDescription( App A){
        App appDescription = new App();
        appDescription.setLabel(A.getLabel());
        appDescription.setPackageName(A.getPackageName());
        return appDescription;

    }

    @Override
    public int compare(App app, App t1) {
        // Orders by label ignoring case, so "camera" sorts before "Dialer".
        return app.getLabel().compareToIgnoreCase(t1.getLabel());
    }

    @Override
    public boolean equals(Object o) {

        if ( o instanceof App) {
            // Stricter than equalApp: both package name and label must match, so two records for
            // the same package with different labels are not equal.
            if (this.getPackageName().equals(((App) o).getPackageName()) && this.getLabel().equals(((App) o).getLabel()))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * type is the suffix after "com.valtazo.", e.g. "3" matches com.valtazo.3.
     */
    public boolean compareType(String type) {
        return getPackageName().equals("com.valtazo." + type);
    }

    /**
     * Only com.valtazo.0 to com.valtazo.5 get a localized label. Other packages, or a null ctx, leave
     * the label unchanged.
     */
    public void resetLabel(Context ctx) {
        if ( ctx != null ) {
            if (getPackageName().equals("com.valtazo.0")) {
                setLabel(ctx.getString(R.string.home_item_contacts));
            } else if (getPackageName().equals("com.valtazo.1")) {
                setLabel(ctx.getString(R.string.home_item_dialer));
            } else if (getPackageName().equals("com.valtazo.2")) {
                setLabel(ctx.getString(R.string.home_item_messaging));
            } else if (getPackageName().equals("com.valtazo.3")) {
                setLabel(ctx.getString(R.string.home_item_camera));
            } else if (getPackageName().equals("com.valtazo.4")) {
                setLabel(ctx.getString(R.string.home_item_gallery));
            } else if (getPackageName().equals("com.valtazo.5")) {
                setLabel(ctx.getString(R.string.home_item_applications));
            }
        }
    }
}
