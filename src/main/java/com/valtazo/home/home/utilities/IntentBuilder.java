/*
 * Static helpers that build the Intents used to open the companion apps, the phone's dialer and
 * mail client, and installed applications. Most methods pair a package-name constant with an
 * activity-class constant and return an explicit Intent for the caller to start. A few also take a
 * Context and start the activity themselves. No state is shared between calls apart from the
 * constant names.
 */
package com.valtazo.home.home.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valtazo.home.ParseTools.ParseObjects.App;

public class IntentBuilder {
    /**
     * Each PACKAGE constant must match the package of the ACTIVITY constants used with it, because
     * setClassName resolves only the exact package and class pair.
     */
    public static final String PEOPLE_PACKAGE="com.uiu.people";
    public static final String PEOPLE_ACTIVITY="com.uiu.people.activities.UIUPeopleActivity";
    public static final String PHONE_PACKAGE="com.uiu.phone";
    public static final String DIALER_ACTIVITY="com.uiu.phone.UIUDialer";
    public static final String CALL_LOG_ACTIVITY="com.uiu.phone.calllog.CallLogActivity";
    public static final String MESSAGING_PACKAGE="com.uiu.messaging";
    public static final String MESSAGING_ACTIVITY="com.uiu.messaging.UIUMessagingActivity";
    public static final String MESSAGE_COMPOSER_ACTIVITY ="com.uiu.messaging.MessageComposer";
    public static final String MESSAGE_CHAIN_ACTIVITY="com.uiu.messaging.ContactMessageChain";
    public static final String CAMERA_PACKAGE="com.uiu.camera";
    public static final String CAMERA_ACTIVITY="com.uiu.camera.CameraActivity";
    public static final String PHOTOGALLERY_PACKAGE="com.uiu.photogallery";
    public static final String PHOTOGALLERY_ACTIVITY="com.uiu.photogallery.activities.PhotoGalleryActivity";
    public static final String SETTINGS_PACKAGE="com.uiu.settings";
    public static final String SETTING_BRIGHTNESS_ACTIVITY="com.uiu.settings.brightness.UIUBrightenessActivity";
    public static final String SETTING_VOLUME_ACTIVITY="com.uiu.settings.volume.UIUVolumeActivity";
    public static final String UIU_PREFIX= "com.uiu";
    public static final String BROWSING_PACKAGE="com.uiu.browsing";
    public static final String BROWSING_ACTIVITY="com.uiu.browsing.WebviewActivity";
    public static final String BOOKMARK_SELECTION_ACTIVITY="com.uiu.browsing.BookmarkSelectionActivity";
    public static final String KILL_REGISTRATION_APPLICATION="final.kill.uiu.registration";
    public static final String KILL_REGISTRATION_ACTIVITY ="kill.uiu.registeration.activity";
    public static final String PLAY_STORE_PACKAGE ="com.android.vending";
    public static final String PLAY_STORE_ACTIVITY ="com.android.vending.AssetBrowserActivity";

    //phone
    public static Intent enterCallLogFromNotifications(){
        Intent callLogIntent= new Intent();
        // The only difference from enterCallLog is the second boolean extra,
        // FromNotificationsSlide, which lets the call log tell the two entry points apart.
        callLogIntent.putExtra("FromHome",true);
        callLogIntent.putExtra("FromNotificationsSlide", true);
        callLogIntent.setClassName(PHONE_PACKAGE, CALL_LOG_ACTIVITY);

        return callLogIntent;
    }

    public static Intent enterBrowsing(String aUrl) {
        final String url = Uri.parse(aUrl).normalizeScheme().toString();
        Intent browsingIntent=new Intent();
        browsingIntent.setClassName(BROWSING_PACKAGE, BROWSING_ACTIVITY);
        browsingIntent.putExtra("url_to_launch", url);
        return browsingIntent;
    }

    public static Intent enterCallLog(){
        Intent callLogIntent= new Intent();
        callLogIntent.putExtra("FromHome",true);
        callLogIntent.setClassName(PHONE_PACKAGE, CALL_LOG_ACTIVITY);

        return callLogIntent;
    }
    public static Intent enterDialer(){
        Intent callLogIntent= new Intent();
        callLogIntent.setClassName(PHONE_PACKAGE, DIALER_ACTIVITY);

        return callLogIntent;
    }
    public static Intent enterPeople(){
        Intent peopleIntent=new Intent();
        peopleIntent.setAction(Intent.ACTION_MAIN);
        peopleIntent.setClassName(PEOPLE_PACKAGE, PEOPLE_ACTIVITY);
        return peopleIntent;
    }
    /**
     * The custom action string, not the target class, separates this from enterPeople; the contact
     * is identified by the Guid extra.
     */
    public static Intent enterPeopleOpenContactFromHomescreen(String contactId){
        Intent peopleIntent=new Intent();
        peopleIntent.setClassName(PEOPLE_PACKAGE, PEOPLE_ACTIVITY);
        peopleIntent.putExtra("Guid",contactId);
        peopleIntent.setAction("open_contact_from_homescreen");
        return peopleIntent;
    }
    public static Intent enterPeoplePickingMode(long[] idsNotToShow){
        Intent peopleIntent=new Intent();

        peopleIntent.setClassName(PEOPLE_PACKAGE,PEOPLE_ACTIVITY);
        // ACTION_PICK with the ids_not_to_show long array selects picking mode in the same People
        // activity that enterPeople opens.
        peopleIntent.setAction(Intent.ACTION_PICK);
        peopleIntent.putExtra("ids_not_to_show",idsNotToShow);
        return peopleIntent;
    }
    public static Intent enterMessaging(){
        Intent messagingIntent= new Intent();
        messagingIntent.setClassName(MESSAGING_PACKAGE, MESSAGING_ACTIVITY);
        return messagingIntent;
    }
    public static Intent enterCamera(){
        Intent cameraIntent= new Intent();
        cameraIntent.setClassName(CAMERA_PACKAGE, CAMERA_ACTIVITY);
        return cameraIntent;
    }

    public static Intent enterMessagingChainActionSend(String contactNumber){
        Intent showMessageIntent = new Intent();
        showMessageIntent.setAction(Intent.ACTION_SEND);
        showMessageIntent.setClassName(MESSAGING_PACKAGE, MESSAGE_COMPOSER_ACTIVITY);
        // The number is wrapped in a one-element String array under "contacts phone number".
        // enterMessagingChainNumber instead stores a plain String under "contact number", so the
        // keys and value types differ between the two entry points.
        showMessageIntent.putExtra("contacts phone number",new String[] { contactNumber });
        return showMessageIntent;
    }
    public static Intent enterMessagingChainNumber(String contactNumber){
        Intent showMessageIntent = new Intent();
        showMessageIntent.setClassName(MESSAGING_PACKAGE, MESSAGE_CHAIN_ACTIVITY);
        showMessageIntent.putExtra("contact number", contactNumber);
        return showMessageIntent;

    }
    public static Intent enterCall(String contactNumber){
        // An implicit ACTION_CALL intent is resolved by whichever dialer handles tel URIs, and
        // starting it needs the CALL_PHONE permission. The number is appended as is, without
        // encoding.
        Intent callIntent= new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactNumber));
        return callIntent;
    }


    public static Intent enterPhotoGalleryPickingMode(){
        Intent photoGalleryIntent=new Intent();
        photoGalleryIntent.setClassName(PHOTOGALLERY_PACKAGE, PHOTOGALLERY_ACTIVITY);
        photoGalleryIntent.putExtra("pic_mode",true);
        return photoGalleryIntent;

    }
    public static Intent enterPhotoGalleryUpdateNotifications(int numOfNewPhotos){
        Intent galleryIntent=new Intent();
        galleryIntent.setClassName(PHOTOGALLERY_PACKAGE, PHOTOGALLERY_ACTIVITY);
        // The count is added only when it is positive, so for zero or a negative value the extra
        // is absent and the gallery sees no count at all.
        if(numOfNewPhotos>0){
            galleryIntent.putExtra("numberOfNewPhotos",numOfNewPhotos);
        }
        return galleryIntent;
    }

    public static Intent enterBookmarkSelection(){
        Intent bookmarkIntent=new Intent();
        bookmarkIntent.setClassName(BROWSING_PACKAGE, BOOKMARK_SELECTION_ACTIVITY);

        return bookmarkIntent;
    }

    public static Intent enterEmail(String email){
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+Uri.encode(email)));
        return intent;
    }
    public static Intent enterPlayStore(){
        Intent playIntent= new Intent(Intent.ACTION_MAIN);
        playIntent.setClassName(PLAY_STORE_PACKAGE, PLAY_STORE_ACTIVITY);
        return playIntent;
    }
    /**
     * The Intent names the exact activity held in App, so any ActivityNotFoundException reaches
     * the caller, unlike openApplication. FLAG_ACTIVITY_NEW_TASK lets this start from a Context
     * that is not an Activity.
     */
    public static void enterApplication(Context context,App app){

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(app.getPackageName());
        i.setClassName(app.getPackageName(),app.getClassName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    /**
     * The result is true only when PackageManager returned a launch intent for the package and
     * starting it raised no ActivityNotFoundException; a missing intent or that exception yields
     * false.
     */
    public static boolean openApplication(Context context,App app){

        final PackageManager pm = context.getPackageManager();
        try {
            final Intent launchIntent = pm.getLaunchIntentForPackage(app.getPackageName());
            if (launchIntent == null)
                return false;
            // Categories are kept as a set, so adding LAUNCHER to an intent that already has it
            // changes nothing.
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            return false;
        }
        return true;

    }    public static void enterApplication(Context context,String app_package_name){

        // Only the package is set here, so the launcher activity is resolved from that package.
        // setFlags replaces any existing flags, leaving only FLAG_ACTIVITY_NEW_TASK.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(app_package_name);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    /**
     * The ComponentName makes the intent explicit for the given package and class. setFlags
     * overwrites any flags, leaving only NEW_TASK, which is needed to start from a Context that is
     * not an Activity.
     */
    private static void launchComponent(String packagename,String componentname,Context context){
        Intent registerIntent = new Intent(Intent.ACTION_MAIN);
        registerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(packagename, componentname);
        registerIntent.setComponent(cn);
        registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(registerIntent);

    }

}
