/*
 * Runs the launcher's home screen: a ViewPager of slides (clock, notifications, home, people,
 * apps, settings, directions, SOS, reminders and companion pages). The slides come either from
 * fixed local descriptors or from slide records loaded through ParseApi. The boolean preference
 * "isFirstRun" selects the mode, true meaning local, and isDataLocal mirrors it. Start-up waits
 * for the permission request, then builds the Google API client, registers receivers and fills the
 * pager through initilizeLocalData or initOnline; both paths write into mSlidesDesc, which
 * SlidesAdapter copies once and OnlineAdapter reads live. Broadcasts handled by
 * CompanionUpdateReceiver and ConnectionReceiver trigger reloads, device-setting sync and item
 * refreshes, steered by flags such as isSlideUpdate, restartingOnline, isFromBoot and
 * returningToActivity. Two timers poll a glow flag and the battery level, and pausing or
 * destroying the activity restarts WiserHomeService when this app is the default launcher.
 */
package com.valtazo.home.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.plus.Plus;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;
import com.valtazo.home.CallPackage.CallReceiver;
import com.valtazo.home.ParseTools.Constants;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.ParseTools.ParseObjects.Setting;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.ParseObjects.User;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.Services.NotificationHelper;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.WiserApp;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.application.ApplicationManager;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.home.database.PeopleSlidesDataBase;
import com.valtazo.home.home.database.ReminderSildesDataBase;
import com.valtazo.home.home.fragments.ApplicationsSlideFragment;
import com.valtazo.home.home.fragments.ChooseDestinationFragment;
import com.valtazo.home.home.fragments.ClockDateFragment;
import com.valtazo.home.home.fragments.CompanionSlideFragment;
import com.valtazo.home.home.fragments.DirectionsSlideFragment;
import com.valtazo.home.home.fragments.EditableHomeSFragment;
import com.valtazo.home.home.fragments.FavoritePeopleSlideFragment;
import com.valtazo.home.home.fragments.HelpFragment;
import com.valtazo.home.home.fragments.HelperFragment;
import com.valtazo.home.home.fragments.HomeMenuFragment;
import com.valtazo.home.home.fragments.HomeSlideFragment;
import com.valtazo.home.home.fragments.HomeSlideFragmentNew;
import com.valtazo.home.home.fragments.MainWisersListFragment;
import com.valtazo.home.home.fragments.NotificationSlideFragment;
import com.valtazo.home.home.fragments.ReminderSlideFragment;
import com.valtazo.home.home.fragments.SOSSlideFragment;
import com.valtazo.home.home.fragments.SettingsOnSlideFragment;
import com.valtazo.home.home.fragments.SignInSuggestionFragment;
import com.valtazo.home.home.fragments.SlideChooserFragment;
import com.valtazo.home.home.fragments.SlideRemoverFragment;
import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.managers.SettingData;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.receivers.ContactChangeObserver;
import com.valtazo.home.receivers.HomeWatcher;
import com.valtazo.home.receivers.OnHomePressedListener;
import com.valtazo.home.receivers.ParseBroadcastReceiver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseTextView;
import com.valtazo.home.views.FixedSpeedScroller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeActivity extends BaseActivity implements HomeSlideFragmentNew.appReturnListener, SignInSuggestionFragment.SignInListener, HomeSlideFragment.ActivityListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentHandler {
    /**
     * Request code used when grantLayoutOverlayPermission opens the overlay-permission settings
     * screen.
     */
    public static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * Key in the "wiser" preferences file; initilizeLocalData reads it into mLastFBUpdate,
     * defaulting to 0 when nothing was stored.
     */
    private static final String PREF_LAST_FB_UPDATE = "last_fb_update";
    /**
     * Key in the "wiser" preferences file that reportDefaultLauncher sets to true, so the
     * default-launcher analytics event is sent once and then skipped while the stored flag and
     * mReportedOnDefaultLauncher stay true.
     */
    private static final String PREF_REPORTED_ON_DEF_LAUNCHER = "reported_on_def_launcher";
    /**
     * Key under which showSetAsDefaultDialog stores the time of each prompt; it lives in the
     * default preferences (prefs), not in the "wiser" file.
     */
    private static final String PREF_LAST_LAUNCHER_NAG = "last_launcher_nag";
    /**
     * One day in milliseconds: 1 × 24 × 60 × 60 × 1000 = 86,400,000, small enough for the int
     * arithmetic before it is widened to long.
     */
    private static final long FULL_DAY = 1 * 24 * 60 * 60 * 1000;
    /**
     * Name of the private preferences file holding launcher bookkeeping (launcher_since,
     * rate_us_counter, tell_a_friend_counter and the PREF_ keys it is used with), kept apart from
     * the default shared preferences that hold the mode flags.
     */
    private static final String PREFS_NAME = "wiser";
    /**
     * Length in milliseconds of every fadeInView and fadeOutView animation.
     */
    private static final int FADE_IN_OUT_DURATTION = 250;
    /**
     * Default shared preferences, assigned in onCreate; its "isFirstRun" entry is the mode switch,
     * true for local slides and false for slides loaded from Parse. Being static, it holds what
     * the latest created instance assigned, and it is null before the first onCreate runs.
     */
    public static SharedPreferences prefs;
    /**
     * Google API client built in doOnCreateWork and shared statically; onStart connects it,
     * onDestroy disconnects it, and onSignIn needs it to build the sign-in intent, so it must be
     * set before the sign-in button is pressed.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * popUpDialog holds the reminder alarm dialog built by showPopup and read by its button
     * listener; dialog holds the slide-removal confirmation from removeSlide.
     */
    public static Dialog popUpDialog, dialog;
    /**
     * Alarm sound that the reminder dialog's button stops when it is non-null.
     */
    public static Ringtone ringtone;
    /**
     * Reminders kept in a CopyOnWriteArrayList, so one thread can iterate a snapshot while another
     * adds or removes entries without a ConcurrentModificationException.
     */
    public static CopyOnWriteArrayList<Reminder> verfiedList = new CopyOnWriteArrayList<>();
    /* Request code used to invoke sign in user interactions. */
    public static final int RC_SIGN_IN = 0;
    /**
     * Set to this activity near the end of doOnCreateWork, so it stays null while the start-up
     * work has not run.
     */
    public Activity activity;
    /**
     * Kept so dismissInviteDialog can close the dialog that showInviteDialog opened.
     */
    public HelperFragment helperFragment;
    /**
     * mHomeButton shows on every page except the home slide and mPressButton only on it;
     * refreshPage and onHomeBtnClicked swap them with fades.
     */
    public ImageView mHomeButton;
    public BaseTextView mPressButton;
    /**
     * Pager position the code returns to. initilizeLocalData sets it to 3 or 2, an online load to
     * the home slide's index, and onPageSelected, refreshPagerSlides and refreshSlideData to the
     * current page, so it usually holds the last visited page rather than the home slide.
     */
    private int mHomeSlideLocation = 0;
    /**
     * Receivers consulted by isReceiverRegistered; a receiver counts as registered only while it
     * is in this list, so every add and remove must stay paired with the matching registerReceiver
     * and unregisterReceiver call. callReceiver and mBatInfoReceiver are registered without being
     * listed.
     */
    private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private RelativeLayout mMainView;
    /**
     * companionUpdateReceiver is created once in doOnCreateWork; mConnectionReceiver is a new
     * instance on every onResume and set back to null by onPause and onDestroy.
     */
    private CompanionUpdateReceiver companionUpdateReceiver;
    private ConnectionReceiver mConnectionReceiver;
    /**
     * Fragment cache by pager position for OnlineAdapter: getItem fills it, onPageScrolled stores
     * the page it instantiates, and OnlineAdapter.notifyDataSetChanged empties it so the next
     * getItem builds fragments from the current descriptors.
     */
    HashMap<Integer, Fragment> fragmentHashMap = new HashMap<Integer, Fragment>();
    /**
     * Variables to hold data related to current login.
     */
    private String USER_NAME = "userName";
    private String PASSWORD = "password";
    private String EMAIL = "email";
    /**
     * lastInstalledApp holds the package_name extra of the last intent that carried one;
     * onNewIntent sets it together with isNewAppInstall.
     */
    private String TAG = "NewHomeActivity", lastInstalledApp;
    /**
     * In-memory copy of the "isFirstRun" preference, true while slides are local; onCreate,
     * toggleLocalModeByNetworkState and firstSignIn keep it in step with the stored value.
     */
    boolean isDataLocal;
    /**
     * isFromBoot starts true so ConnectionReceiver treats its first delivery as start-up;
     * returningToActivity makes it skip one delivery; scrolling is true while the pager is not
     * idle and blocks the arrows; isScrollUpdated makes the scroller swap run once; isSlideUpdate
     * and isSlideInvite are reset by each CompanionUpdateReceiver broadcast and choose how
     * populateSlideFromParse moves the pager; restartingOnline is true from
     * initializeAdapterFromParse until populateSlideFromParse finishes; isFirstTimeLoggedIn lets
     * the first online load after sign-in jump to the home slide.
     */
    private boolean isNewAppInstall, holdConectionRecevier, isFromBoot = true, returningToActivity
            , scrolling, isScrollUpdated, hasNewInvite, showingEmailChooser, mIntentInProgress, isSlideUpdate
            , isSlideInvite, isFirstTimeLoggedIn, restartingOnline, restartingOffline, forTestying;
    /**
     * Appended to the Google photo URL after its last two characters are dropped in
     * getProfileInformation.
     */
    private String SIZE_OF_PROFILE_PIC = "250";
    private ProgressDialog mProgressDialog;
    /**
     * The home pager; both adapters and all navigation go through it, and it is only looked up in
     * doOnCreateWork, which is why most methods check it for null.
     */
    private ViewPager mPager;
    /**
     * Slide descriptors for the pager. OnlineAdapter reads this field on every call, so replacing
     * or clearing it changes what the online pager shows at the next notifyDataSetChanged;
     * SlidesAdapter copies it into fragments once, when constructed. populateSlidesDescriptors and
     * cleanOnlineAdapter replace the list, populateSlideFromParse clears and refills it, and
     * refreshPagerSlides and deleteCurrentSlide edit it in place.
     */
    private ArrayList<Slide> mSlidesDesc;
    /**
     * mLocalAdapter serves local mode and is rebuilt by each initilizeLocalData; mOnlineAdapter is
     * created on the first online load and reused after that, and refreshPagerSlides and
     * deleteCurrentSlide only edit the slide list while it is non-null.
     */
    private SlidesAdapter mLocalAdapter;
    private OnlineAdapter mOnlineAdapter;
    /**
     * Container that hosts popup fragments (menu, slide chooser, slide remover, destination
     * chooser); its touch listener closes the popup on a press outside it.
     */
    private FrameLayout mContainer;
    /**
     * isPopUpFragmentShown blocks the arrow buttons and a second menu or destination popup;
     * currentPopUp is the fragment whose bounds the container's touch listener tests.
     */
    private boolean isPopUpFragmentShown;
    private Fragment currentPopUp;
    /**
     * handler runs the delayed page switch built for SLIDE_UPDATED broadcasts; runnable keeps the
     * latest such task so onDestroy can remove it before it fires.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Id of the slide last passed to refreshPagerSlides or refreshSlideData, used to find its
     * descriptor in mSlidesDesc.
     */
    private String mNewSlideId;
    /**
     * Arrow buttons and the left arrow's glow overlay; refreshPage fades them by page position and
     * glowLeftArrow pulses the overlay.
     */
    private ImageView mLeftButton, mLeftGlow, mRightButton;
    /**
     * Loaded from the "wiser" file only by initilizeLocalData; mReportedOnDefaultLauncher keeps
     * setDefaultLauncher from reporting twice.
     */
    private boolean mReportedOnDefaultLauncher;
    private long mLastFBUpdate;
    /**
     * Latest ACTION_BATTERY_CHANGED intent, first the sticky value returned at registration and
     * then each one mBatInfoReceiver gets; the battery TimerTask reads it on the timer thread.
     */
    private Intent batteryIntent;
    /**
     * timerTask checks the battery every 10 minutes and timerTaskGlow checks the glow flag every
     * second; onDestroy cancels both.
     */
    private TimerTask timerTask, timerTaskGlow;
    /**
     * Default shared preferences again, used by the battery task to keep its "battery_level" flag
     * between ticks.
     */
    private SharedPreferences preferences;
    /**
     * Permissions checked as one set by allowPermissions: start-up work runs at once when all are
     * granted, otherwise after the user grants them or denies them permanently.
     */
    String[] permissions = new String[]{Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS, Manifest.permission.WRITE_SETTINGS, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.CAMERA, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
            , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH_ADMIN
            , Manifest.permission.WRITE_SECURE_SETTINGS, Manifest.permission.ACCESS_NOTIFICATION_POLICY
            , "com.android.voicemail.permission.READ_VOICEMAIL", Manifest.permission.ACCESS_NOTIFICATION_POLICY, "com.android.voicemail.permission.ADD_VOICEMAIL"
            , "com.android.voicemail.permission.WRITE_VOICEMAIL", "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"};
    /**
     * Listens for phone-state changes and outgoing calls; registered in registerReceiver and
     * unregistered in onDestroy.
     */
    private CallReceiver callReceiver;
    /**
     * Reports presses of the home key; started in onCreate and stopped in onDestroy.
     */
    private HomeWatcher mHomeWatcher;
    /**
     * Analytics tracker fetched in onStart; reportDefaultLauncher and sendUiAnalytics use it, so
     * they rely on onStart having run.
     */
    protected Tracker mTracker;
    /**
     * Shows the reminder alarm popup for "com.valtazo.POPUP" broadcasts. onResume registers it
     * once, guarded by the receivers list, and only onDestroy unregisters it, so popups can still
     * open while the activity is paused.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.valtazo.POPUP")) {
                showPopup(intent);
            }

        }

    };
    /**
     * Keeps the newest battery broadcast in batteryIntent for the battery TimerTask; it is
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            batteryIntent = intent;
        }
    };

    /**
     * Builds and shows a reminder alarm dialog from the intent's extras: the title and date lines
     * are set only when their extras exist and are non-empty, and the note line is hidden when the
     * note is missing or empty. The dialog cannot be cancelled, so its button is the way to close
     * it, stop the ringtone and cancel the matching notification.
     */
    private void showPopup(final Intent data) {


        popUpDialog = new Dialog(NewHomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpDialog.setContentView(R.layout.dialog_alarm_bigview);
        popUpDialog.setCancelable(false);
        popUpDialog.show();

        TextView tvReminderTitle;
        TextView tvDesc;
        TextView tvDateTime;
        Button btnAlarm;

        tvReminderTitle = (TextView) popUpDialog.findViewById(R.id.tvReminderTitle);
        tvDesc = (TextView) popUpDialog.findViewById(R.id.tvDesc);
        tvDateTime = (TextView) popUpDialog.findViewById(R.id.tvDateTime);

        btnAlarm = (Button) popUpDialog.findViewById(R.id.btnAlarm);

        // The title keeps the layout's default text unless the extras hold a non-empty "title".
        if (data != null && data.getExtras().containsKey("title") && !data.getExtras().getString("title").equalsIgnoreCase("")) {
            tvReminderTitle.setText(data.getExtras().getString("title"));
        }

        if (data != null && data.getExtras().containsKey("date") && !data.getExtras().getString("date").equalsIgnoreCase("")) {
            // Example: date "D" and time "T" give "<date label> D   <time label> T", with three
            // spaces between the two parts; the time extra is read without a check of its own.
            tvDateTime.setText(getString(R.string.date) + " " + data.getExtras().getString("date") + "   " + getString(R.string.time) + " " + data.getExtras().getString("time"));
        }
        // With a null intent the description keeps its layout state; otherwise it is hidden unless
        // a non-empty "note" exists, in which case the label and the note are shown on two lines.
        if (data != null) {
            if (data.getExtras().containsKey("note")) {
                if (data.getExtras().getString("note").equalsIgnoreCase("")) {
                    tvDesc.setVisibility(View.GONE);
                } else
                    tvDesc.setText(getString(R.string.desc_alarm) + "\n" + data.getExtras().getString("note"));

            } else {
                tvDesc.setVisibility(View.GONE);
            }
        }


        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then stops the sound and removes the status-bar notification
                // whose id came in the "NotifyID" extra; Bundle.getInt returns 0 when that key is
                // missing.
                popUpDialog.dismiss();
                if (ringtone != null) {
                    ringtone.stop();
                }

                int notifyID = data.getExtras().getInt("NotifyID");

                NotificationHelper notificationHelper = new NotificationHelper();
                notificationHelper.cancelNotification(NewHomeActivity.this, notifyID);

            }
        });

        // The flags go on the activity window, not the dialog's, so the screen turns on, stays on
        // and the alarm can show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    /**
     * Clears the stored upgrade alert flags.
     */
    public void clearUpgradeMessage() {
        // Each of the three flags is written with its own edit and commit, so each write is saved
        // synchronously before the next; onSignIn calls this before starting Google sign-in.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("people_alert", false).commit();
        prefs.edit().putBoolean("app_alert", false).commit();
        prefs.edit().putBoolean("setting_alert", false).commit();
    }

    /**
     * Removes a reminder from its slide, locally or on Parse, and broadcasts the item update.
     */
    private void deletereminder(String parseSlideId,final String local,final String localSlide) {

        // In local mode ("isFirstRun" true) the item is deleted from ReminderSildesDataBase at
        // once; online, ParseApi removes it and the broadcast waits for a non-null result. Both
        // paths send ITEM_UPDATED with localSlide as objectId, which CompanionUpdateReceiver gets
        // because registerReceiver listens for that action.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NewHomeActivity.this);
        Boolean isLocalMode = pref.getBoolean("isFirstRun",true);
        if (isLocalMode) {
            ReminderSildesDataBase.deleteItem(local, this, localSlide);
            Intent data = new Intent("com.valtazo.home.ITEM_UPDATED");
            data.setAction("com.valtazo.home.ITEM_UPDATED");
            data.putExtra("objectId",localSlide);
            NewHomeActivity.this.sendBroadcast(data);



        } else {
            ParseApi.removeReminderFromSlide(parseSlideId, localSlide, new SimpleCallback<String>() {
                @Override
                public void onDone(String result) {
                    if (result != null) {
                        Log.d("remove reminder", "result: " + result);
                        Intent data = new Intent("com.valtazo.home.ITEM_UPDATED");
                        data.setAction("com.valtazo.home.ITEM_UPDATED");
                        data.putExtra("objectId",localSlide);
                        NewHomeActivity.this.sendBroadcast(data);
                    }
                }
            });
        }

    }

    /**
     * Handles a new intent to the running activity. The notificationType extra, -1 when missing,
     * picks one of three paths: an invite without invite_id refreshes the pager and returns to
     * mHomeSlideLocation, a dialog notification looks up the invitation, and any other value is
     * passed to NotificationManager.cancel as an id. Afterwards a package_name extra is recorded
     * and, online, the installed-app list is sent again. getIntent still returns the first intent,
     * because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        Log.d(TAG, "has extras: " + intent.hasExtra("notificationType"));
        Log.d(TAG, "data: " + intent.toString());
        int notificationType = intent.getIntExtra("notificationType", -1);
        Log.d(TAG, "notificationType: " + notificationType);
        // the invite counter reaches DIALOG_NOTIFICATION's value at the second invite: a dialog notification carries invite_id
        if (notificationType == ParseBroadcastReceiver.INVITE_NOTIFICATION && !intent.hasExtra("invite_id")) {

            hasNewInvite = true;
            if (mPager != null) {
                Log.d("setCurrentItem 188", "setCurrentItem " + " " + 0);
                // notifyDataSetChanged runs only when the adapter has pages; the page change below
                // runs either way.
                if (mPager.getAdapter().getCount() > 0) {
                    mPager.getAdapter().notifyDataSetChanged();
                }
                mPager.setCurrentItem(mHomeSlideLocation, true);
            }
        } else if (notificationType == ParseBroadcastReceiver.DIALOG_NOTIFICATION) {
            String invitationId = intent.getStringExtra("invite_id");
            String sentBy = intent.getStringExtra("sentBy");
            String massege = intent.getStringExtra("message");

            // Shows the inviter's details through getInviteIfExist; the dialog opens only if that
            // lookup succeeds.
            getInviteIfExist(invitationId);
        } else {
            NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Example: a notification posted with id 5 and opened with notificationType 5 is
            // removed here; a missing extra cancels id -1.
            manger.cancel(notificationType);
        }

        String pkg = intent.getStringExtra("package_name");
        Log.d(TAG, "PKG: " + pkg);

        // Only a non-null package_name updates these two fields; an intent without it leaves the
        // last values in place.
        if (pkg != null) {
            isNewAppInstall = true;
            lastInstalledApp = pkg;
        }
        Log.d("AppSync", "onNewIntent");
        // Online only: the app list is read off the UI thread and uploaded; SERIAL_EXECUTOR queues
        // such loads one after another instead of running them in parallel.
        if (!isDataLocal) {
            new ApplicationsAsyncTaskLoader()
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);

        }
        super.onNewIntent(intent);
    }

    /**
     * Looks up the user behind an invitation; ParseApi reports failure with a ParseUser whose
     * objectId is "error", which shows an alert instead of the dialog. On success the invitation
     * id is passed as showInviteDialog's second argument.
     */
    public void getInviteIfExist(String invitationId) {
        ParseApi.getUserInviteDetails(invitationId, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(ParseUser parseUser) {
                if (parseUser.getObjectId().equals("error")) {
                    Utils.showAlert(NewHomeActivity.this, getString(R.string.invitation_not_exists), NewHomeActivity.this.getResources().getColor(R.color.PrimaryColor));
                    Log.d(TAG, "error retrieving user: " + parseUser);
                    return;
                } else {
                    showInviteDialog(parseUser, invitationId);
                }
            }
        });
    }

    /**
     * Method called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_home_sceen);
        // prefs and isDataLocal must be ready before allowPermissions, because it may run
        // doOnCreateWork synchronously and that reads both.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        isDataLocal = prefs.getBoolean("isFirstRun", true);
        WiserApp.mContext = this;

        // Started empty so code that touches mSlidesDesc before the pager is filled sees an empty
        // list rather than null.
        mSlidesDesc = new ArrayList<>();


        // allowPermissions runs the rest of start-up either now or later from the permission
        // callback, so nothing below this call may depend on the views looked up in
        // doOnCreateWork.
        allowPermissions();
        // Starts regardless of permissions; glowLeftArrow returns early while mLeftGlow is still
        // null.
        startGlowingOnNotification();
        // A home-key press restarts the home service only while this app is the default launcher
        // and, as callWiserHomeService checks, another package's activity is on top.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (isDefaultLauncher()) {
                    callWiserHomeService();
                }
            }

        });
        mHomeWatcher.startWatch();


    }

    /**
     * Checks the glow flag every second and glows the left arrow while it is set.
     */
    private void startGlowingOnNotification() {
        // Runs on the Timer's own thread, so it only reads the flag there and moves the glow
        // animation to the UI thread; onPageScrolled clears glowFlag when the user reaches the
        // notification slide, which stops further pulses being started.
        timerTaskGlow = new TimerTask() {
            @Override
            public void run() {
                if (tinyDB.getBoolean("glowFlag")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            glowLeftArrow();

                        }
                    });
                }
            }
        };

        Timer timer = new Timer();
        // First check at once (delay 0), then one every 1000 ms until onDestroy cancels the task.
        timer.scheduleAtFixedRate(timerTaskGlow, 0, 1000);

    }

    /**
     * Asks for the required permissions and continues the start-up once they are granted or forever denied.
     */
    private void allowPermissions() {
        // When all permissions are already granted, start-up continues synchronously inside
        // onCreate. A plain denial does nothing, so in that case doOnCreateWork, and with it the
        // pager, receivers and Google client, is not run.
        if (isPermissionsGranted(this, permissions)) {
            doOnCreateWork();
        } else {
            askCompactPermissions(permissions, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    doOnCreateWork();
                }

                @Override
                public void permissionDenied() {
                }

                @Override
                public void permissionForeverDenied() {
                    doOnCreateWork();
                }
            });
        }
    }

    /**
     * Asks for Google sign-in only when there is no Parse user; a signed-in user gets no prompt.
     */
    @Override
    public void doGmailLogin() {
        if (ParseUser.getCurrentUser() == null) {
            askGoogleLogin();
        }
    }

    /**
     * With a null callback, populateSlideFromParse positions the pager in its originalCallback ==
     * null branch unless isSlideUpdate is set.
     */
    @Override
    public void initializeAdapterFromParse() {
        initializeAdapterFromParse(null);
    }

    /**
     * Keeps the dialog in helperFragment so dismissInviteDialog can close it; when called from
     * getInviteIfExist the second argument is the invitation id.
     */
    @Override
    public void showInviteDialog(ParseUser user, String sentBy) {
        helperFragment = HelperFragment.newInstance(user, sentBy);
        helperFragment.show(getSupportFragmentManager(), "HelperFragment");
    }

    /**
     * Closes the dialog last opened by showInviteDialog.
     */
    @Override
    public void dismissInviteDialog() {
        helperFragment.dismiss();
    }

    /**
     * method call from activity on create to do work on permission granted
     */
    private void doOnCreateWork() {

        // If building throws IllegalStateException the exception is dropped and the static field
        // keeps whatever value it had before.
        try {
            mGoogleApiClient = buildGoogleApiClient();
        } catch (IllegalStateException ex) {
        }
        // On Android 6.0 and later the overlay permission is checked first and the Google prompt
        // follows from that dialog; earlier versions go straight to the prompt.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            askWindowPermission();
        } else {
            doGmailLogin();
        }

        // Same notification handling as onNewIntent for the launching intent, except that an
        // invite sets hasNewInvite without looking at invite_id, and a missing type cancels
        // notification id -1.
        if (getIntent() != null) {
            int notificationType = getIntent().getIntExtra("notificationType", -1);
            Log.d("newIntent", "with not?: " + notificationType);
            if (notificationType == ParseBroadcastReceiver.INVITE_NOTIFICATION) {
                hasNewInvite = true;
            } else {
                NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manger.cancel(notificationType);
            }
        }
        sendScreenAnalytics(getClass().getSimpleName());

        // Both receivers must exist before registerReceiver(), which skips a null
        // companionUpdateReceiver; the call here registers them as soon as start-up work runs,
        // whether or not onStart has already passed.
        companionUpdateReceiver = new CompanionUpdateReceiver();
        callReceiver = new CallReceiver();
        registerReceiver();
        mMainView = (RelativeLayout) findViewById(R.id.slide_backround);
        ContactChangeObserver changeObserver = new ContactChangeObserver(this);

        // The contact observer is registered only with WRITE_CONTACTS granted; without it contact
        // changes are not watched.
        if (isPermissionGranted(this, Manifest.permission.WRITE_CONTACTS)) {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, changeObserver);
        }

        // firstEverLogin stays true until firstSignIn clears it, so the network-based choice
        // applies only after a first sign-in attempt; it may change isDataLocal before the mode
        // check below reads it.
        if (!prefs.getBoolean("firstEverLogin", true)) {
            toggleLocalModeByNetworkState(Utils.isNetworkAvailable(this));
        }
        mLeftButton = (ImageView) findViewById(R.id.home_left_btn);
        mLeftGlow = (ImageView) findViewById(R.id.home_left_btn_glow);
        mRightButton = (ImageView) findViewById(R.id.home_right_btn);
        mHomeButton = (ImageView) findViewById(R.id.home_home_btn);
        mPressButton = (BaseTextView) findViewById(R.id.home_press_btn);
        mPager = (ViewPager) findViewById(R.id.home_pager);
        // Local: fixed slides from populateSlidesDescriptors, with a pulsing left arrow when there
        // is no Parse user. Online: initOnline shows a progress dialog and loads from Parse.
        if (isDataLocal) {
            initilizeLocalData();
            if (ParseUser.getCurrentUser() == null) {
                glowLeftArrow();
            }
            Log.d("SignInProcess", "initilizeLocalData");
        } else {
            initOnline(getString(R.string.going_online));
        }
        showTutorialIfNeeded();
        // The switch flips mode from the stored flag. Going online calls initOnline and then
        // toggleLocalModeByNetworkState(true), which stores online only if a Parse user exists;
        // going local rebuilds the local slides and stores local mode.
        findViewById(R.id.switch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("isFirstRun", true)) {
                    initOnline(getString(R.string.going_online));
                    toggleLocalModeByNetworkState(true);
                } else {
                    initilizeLocalData();
                    toggleLocalModeByNetworkState(false);
                }

            }
        });
        activity = this;
        // Handler bound to the main thread; CompanionUpdateReceiver posts its delayed page
        // switches on it.
        handler = new Handler();
        mContainer = (FrameLayout) findViewById(R.id.wiser_mirror_activity_container);
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press while a popup is shown is examined. getHitRect gives the popup
                // view's bounds in the container's coordinates, the same space as the event's x
                // and y, so a press outside them removes the popup and is consumed, and a press
                // inside returns false and reaches the popup.
                if (event.getAction() == MotionEvent.ACTION_DOWN && isPopUpFragmentShown) {
                    Rect sFrame = new Rect(0, 0, 0, 0);
                    View myViewObject = currentPopUp.getView();
                    myViewObject.getHitRect(sFrame);
                    if (!sFrame.contains((int) event.getX(), (int) event.getY())) {
                        Log.d(TAG, "pressed outside the listFragment");
                        getSupportFragmentManager().beginTransaction().remove(currentPopUp).commit();
                        return true;
                    } else {
                        return false;
                    }

                }
                return false;
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(NewHomeActivity.this);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the current battery state
        // at once and batteryIntent can be read on the next line.
        batteryIntent = NewHomeActivity.this.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Charging is checked once here; the battery timer is created only if the device is not
        // charging at start-up.
        boolean isCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;

        if (!isCharging) {
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    // Alerts on every second check below 20%: the first low reading only sets
                    // "battery_level", the next one shows the alert and clears it. Example: level
                    // 15 with the flag false sets it true; ten minutes later level 14 with the
                    // flag true alerts and clears it, and the cycle repeats. Any reading of 20 or
                    // more clears the flag.
                    if (batteryIntent != null) {
                        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        boolean alerted = preferences.getBoolean("battery_level", false);
                        if (level < 20 && alerted) {
                            runOnUiThread(new Runnable() {
                                              public void run() {
                                                  // Formats battery_alert with the level, then appends
                                                  // "%" and a fixed English sentence to that text.
                                                  Utils.showAlert(NewHomeActivity.this, getResources().getString(R.string.battery_alert, level) + "%, Please plug-in power.", getResources().getColor(R.color.PrimaryColor));

                                              }
                                          }

                            );
                            preferences.edit().putBoolean("battery_level", false).commit();
                        } else if (level < 20 && !alerted) {
                            preferences.edit().putBoolean("battery_level", true).commit();
                        } else {
                            preferences.edit().putBoolean("battery_level", false).commit();
                        }

                    }

                }
            };

            Timer timer = new Timer();
            // 600000 ms is 10 minutes; the first check runs at once.
            timer.scheduleAtFixedRate(timerTask, 0, 600000);
        }

    }

    /**
     * Requests default sign-in plus the email, and adds the Plus, Places geo-data and
     * place-detection APIs. enableAutoManage lets the client connect and disconnect with this
     * activity's lifecycle and sends unresolved failures to onConnectionFailed.
     */
    public GoogleApiClient buildGoogleApiClient() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        return new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
    }

    /**
     * asks for the draw-over-other-apps permission, then continues with the Google login
     */
    private void askWindowPermission() {
        // Settings.canDrawOverlays exists from API 23; this runs after an Android 6.0 check or
        // from an overlay-permission result that this method started. The dialog has no cancel
        // button and cannot be dismissed, so OK is the way out: it opens the overlay settings page
        // and, without waiting, continues with doGmailLogin. onActivityResult calls this again
        // while the permission is still missing.
        if (!Settings.canDrawOverlays(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View inView = inflater.inflate(R.layout.dialog_general_subscription, null);
            builder.setView(inView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);

            BaseTextView tvReminder = (BaseTextView) inView.findViewById(R.id.tvReminder);
            tvReminder.setText(getString(R.string.no_overlay_permission_tip_title));
            BaseTextView tvReminderTitle = (BaseTextView) inView.findViewById(R.id.tvReminderTitle);
            tvReminderTitle.setText(getString(R.string.no_overlay_permission));

            Button btnSubscribe = (Button) inView.findViewById(R.id.btnSubscribe);
            btnSubscribe.setText(getString(R.string.button_ok_got_it));
            inView.findViewById(R.id.btnSubscribe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(myIntent1, Constants.OVERLAY_PERMISSION_REQ_CODE);
                    alertDialog.dismiss();
                    doGmailLogin();
                }
            });

            inView.findViewById(R.id.btnCancel).setVisibility(View.GONE);

            alertDialog.show();
        } else {
            doGmailLogin();
        }
    }

    /**
     * Shows a dialog asking the user to sign in with Google.
     */
    private void askGoogleLogin() {
        // The dialog cannot be cancelled and has one button, so the user leaves it only through
        // onSignIn.
        if (NewHomeActivity.this != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeActivity.this);
            LayoutInflater inflater = LayoutInflater.from(NewHomeActivity.this);
            View inView = inflater.inflate(R.layout.dialog_google_login, null);
            builder.setView(inView);
            final AlertDialog alert = builder.create();
            alert.setCancelable(false);
            inView.findViewById(R.id.login_with_google_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSignIn();
                    alert.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * check the state of network and decide to start in local or online mode
     */
    public void toggleLocalModeByNetworkState(boolean networkState) {
        // Example: no network gives local mode; network without a Parse user also gives local;
        // network with a signed-in user gives online. The preference and isDataLocal are written
        // together so isLocal() and isDataLocal agree.
        if (!networkState) {
            prefs.edit().putBoolean("isFirstRun", true).commit();
            isDataLocal = true;
        } else if (ParseUser.getCurrentUser() == null) {
            prefs.edit().putBoolean("isFirstRun", true).commit();
            isDataLocal = true;
        } else {
            prefs.edit().putBoolean("isFirstRun", false).commit();
            isDataLocal = false;
        }
    }

    /**
     * used to refresh the data when the network become present and going online .
     */
    public void initOnline(String message) {
        // The progress dialog opens first and is closed by whichever path ends the attempt: a
        // failed logInWiser, or populateSlideFromParse once slides load. Without a Parse user and
        // without a stored "chosenEmail", firstSignIn is called with that stored value; with a
        // stored email, logInWiser signs in and loads on success or falls back to local slides;
        // with a user, slides load directly.
        initProgressDialog(message);
        mProgressDialog.show();
        Log.i("initilizeParse", "initilize Parse Data");
        if (ParseUser.getCurrentUser() == null) {
            Log.d("initilizeParse", "parseUser is null");
            final String emailcChosen = prefs.getString("chosenEmail", "");
            if (emailcChosen.equals("")) {
                Log.d("SignInProcess", "firstSignIn 344");
                firstSignIn(emailcChosen);
                showingEmailChooser = true;
                Log.d("showingEmailChooser", "found 348: " + showingEmailChooser);
            } else {
                Log.w("initilizeParse", "logInWiser");
                ParseApi.logInWiser(emailcChosen, NewHomeActivity.this, new SimpleCallback<ParseUser>() {
                    @Override
                    public void onDone(ParseUser parseUser) {
                        Log.i("initilizeParse", "logInWiser done");
                        // Failure comes back as a ParseUser whose objectId is "error" and whose
                        // username carries the message to show.
                        if (parseUser.getObjectId().equals("error")) {
                            Utils.showAlert(NewHomeActivity.this, parseUser.getUsername(), getResources().getColor(R.color.home_slide_title_color));
                            Log.d("SignInProcess", parseUser.getUsername());
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                try {
                                    mProgressDialog.dismiss();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                            }
                            initilizeLocalData();
                        } else {
                            Log.w("initilizeParse", "initializeAdapterFromParse 408");
                            initializeAdapterFromParse(null);
                        }
                    }
                });
            }
        } else {
            Log.d("AllApplicationsGridView", "user id 228: " + ParseUser.getCurrentUser().getObjectId());
            Log.d("initilizeParse", "initializeAdapterFromParse 417");
            initializeAdapterFromParse(null);
        }
    }

    /**
     * Appends one line, the text plus the current time, to a log file, creating the file first if
     * needed; IOExceptions are sent to Crashlytics and printed, not thrown.
     */
    public void appendLog(String text) {
        File logFile = new File("sdcard/log-boom.file");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text + ", time: " + new Date(System.currentTimeMillis()));
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the apps that equal an earlier entry according to App.equals, each duplicate value
     * once because the result is a set. Example: [A, B, A, A] seeds unique with A, adds B, then
     * finds A twice and returns {A}. An empty list returns an empty set; each element is compared
     * against every distinct earlier app, so the cost grows with the square of the list size.
     */
    public Set<App> findDuplicateApps(List<App> list) {
        Set<App> duplicateApp = new HashSet<>();
        Set<App> unique = new HashSet<>();
        if (list.isEmpty()) {
            return duplicateApp;
        }
        // The first app seeds the unique set, which is why the loop starts at index 1.
        unique.add(list.get(0));
        boolean isDup;
        for (App app : list.subList(1, list.size())) {
            Log.d("AppSync", "is dup?: " + app.getLabel());
            isDup = false;
            for (App app2 : unique) {
                Log.d("AppSync", "is : " + app.getLabel() + " equals: " + app2.getLabel());
                if (app2.equals(app)) {
                    isDup = true;
                    duplicateApp.add(app);
                    Log.e("AppSync", "dup: " + app.getLabel());
                    break;
                }
                Log.d("AppSync", "it dos not");
            }
            // added after the loop so the set is not changed while iterating it
            if (!isDup) {
                unique.add(app);
            }
        }
        return duplicateApp;
    }

    /**
     * Marks whether the activity is being returned to.
     */
    @Override
    public void setReturnToActivity(boolean flag) {
        // ConnectionReceiver skips one reload while this is true and clears it after each
        // delivery.
        returningToActivity = flag;
        Log.d("connectionReceiver", "setReturnToActivity --- returningToActivity: " + returningToActivity);
    }

    /**
     * check shared preference to see if help dialog has been shown
     */
    private void showTutorialIfNeeded() {
        // Only reads the "seenHelpBefore" flag; the help dialog opens on each call until that flag
        // is stored as true.
        boolean seen_help_before;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String SEEN_HELP_BEFORE = "seenHelpBefore";

        String SEEN_HELP_BEFORE_KEY = SEEN_HELP_BEFORE;
        seen_help_before = prefs.getBoolean(SEEN_HELP_BEFORE_KEY, false);
        Log.d("SEEN_HELP_BEFORE", "" + seen_help_before);
        if (!seen_help_before) {
            showHelpDialog();
        }
    }

    /**
     * show help dialog by creating object of HelpFragment
     */
    public void showHelpDialog() {
        // Shown as a dialog fragment under the tag "dialog".
        HelpFragment helpFragment = new HelpFragment();
        helpFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Only acts online, with mOnlineAdapter present; descriptors without a slide id are skipped,
     * and the adapter is notified after each removal.
     */
    @Override
    public void deleteCurrentSlide(String slideId) {
        if (mOnlineAdapter != null && mSlidesDesc != null) {
            for (int j = 0; j < mSlidesDesc.size(); j++) {
                if (mSlidesDesc.get(j).getSlideId() != null && mSlidesDesc.get(j).getSlideId().equals(slideId)) {
                    mSlidesDesc.remove(j);
                    mOnlineAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Logs in to Parse with the given email and sets up the online slides;
     * on failure shows an alert and signs out of the Google account.
     */
    public void firstSignIn(final String email) {

        // firstEverLogin is cleared before the call so later launches pick the mode from the
        // network, and restored on failure; isFirstTimeLoggedIn makes the next online load jump to
        // the home slide.
        prefs.edit().putBoolean("firstEverLogin", false).commit();
        isFirstTimeLoggedIn = true;
        Log.w("showingEmailChooser", "start");
        ParseApi.loginWithEmail(email, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(ParseUser parseUser) {
                if (parseUser == null)
                    return;

                // Success: online mode is stored, the Google profile image is uploaded when
                // getProfileInformation found one, the app list is synced, push is subscribed, and
                // the base slides are created before the slides load.
                if (parseUser.getObjectId() != null && !parseUser.getObjectId().equals("error")) {
                    prefs.edit().putBoolean("isFirstRun", false).commit();
                    isDataLocal = false;

                    if (User.imageUrl != null) {
                        ParseApi.uploadUserImage(NewHomeActivity.this, User.imageUrl, new SimpleCallback<String>() {
                            @Override
                            public void onDone(String result) {
                                if (result != null) {
                                    Log.d(TAG, "image upload result: " + result);
                                } else {
                                    Log.d(TAG, "error uploading image");
                                }
                            }
                        });
                    }
                    if (!isDataLocal) {
                        new ApplicationsAsyncTaskLoader()
                                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
                    }

                    ParseApi.subscribeToPush("");

                    Log.d("SignInProcess", "user line 226: " + parseUser.getObjectId());


                    // Slides are loaded only after addBaseSlides reports "success" or "prevented";
                    // any other non-null result leaves the pager as it is.
                    ParseApi.addBaseSlides(NewHomeActivity.this, new SimpleCallback<String>() {
                        @Override
                        public void onDone(String result) {
                            if (result == null)
                                return;
                            Log.d("SignInProcess", "finish upload slideds, result: " + result);

                            if (result.equals("prevented") || result.equals("success")) {
                                Log.d("initilizeParse", "initializeAdapterFromParse 552");
                                // populateSlideFromParse calls this callback only when
                                // isSlideUpdate is true; otherwise, because a callback is given,
                                // it takes its isFirstTimeLoggedIn branch, which finds the home
                                // slide itself.
                                initializeAdapterFromParse(new SimpleCallback<Slide>() {
                                    @Override
                                    public void onDone(Slide slide) {
                                        if (slide == null)
                                            return;

                                        Log.d("setCurrentItem 665", "setCurrentItem  mHomeSlideLocation" + mHomeSlideLocation);
                                        if (mPager != null && mPager.getAdapter() != null) {
                                            if (mPager.getAdapter().getCount() > mHomeSlideLocation) {
                                                mPager.getAdapter().notifyDataSetChanged();
                                            }
                                            mPager.setCurrentItem(mHomeSlideLocation, true);

                                            Log.d("SignInProcess", "finish initilize, result: " + slide);
                                        }
                                    }
                                });
                                Log.d("restartTest", "setting first run false 561");
                                boolean test = prefs.getBoolean("isFirstRun", true);
                                Log.d("SignInProcess", "isLocalData 679: " + test);
                            }
                        }
                    });
                } else {

                    // Failure path: the message comes back in the username, firstEverLogin is
                    // restored so the next start tries a first sign-in again, and the progress
                    // dialog is closed.
                    showLoginAlert(parseUser.getUsername());

                    prefs.edit().putBoolean("firstEverLogin", true).commit();
                    Log.d("showingEmailChooser", "found 584: " + showingEmailChooser);
                    // The NullPointerException covers a progress dialog that was never created.
                    try {
                        mProgressDialog.dismiss();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    try {
                        // Clears the default Google account, revokes access and reconnects, so the
                        // failed account is no longer the default for the next sign-in.
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                            mGoogleApiClient.connect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                    if (ParseUser.getCurrentUser() == null) {
                        glowLeftArrow();
                    }
                    Log.e("SignInProcess", "no email chosen 587");
                }
            }
        }, NewHomeActivity.this);
    }

    /**
     * Uses Utils.showHeaderDialog with the empty-field layout; the message goes into its text view
     * and the coloured cancel button closes the dialog.
     */
    private void showLoginAlert(String message) {
        LayoutInflater inflater = LayoutInflater.from(NewHomeActivity.this);
        View view = inflater.inflate(R.layout.dialog_empty_field_check, null);
        final Dialog alertDialog = Utils.showHeaderDialog(NewHomeActivity.this, view);
        BaseTextView tvMessage = (BaseTextView) alertDialog.findViewById(R.id.dialog_invitation_actions_button_resend);
        tvMessage.setText(message);
        alertDialog.findViewById(R.id.topFrame).setBackgroundColor(getResources().getColor(R.color.home_slide_title_color));
        alertDialog.findViewById(R.id.no_internet_connection_button_cancel).setBackgroundColor(getResources().getColor(R.color.home_slide_title_color));
        alertDialog.findViewById(R.id.no_internet_connection_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * For each people slide (type "1") with serial 0, fetches its contacts and inserts each into
     * PeopleSlidesDataBase; insertItem returning null is logged as an existing contact, anything
     * else as an added one.
     */
    private void updateContactsLocalDataBaseToMatchCloudData() {
        ParseApi.getSlideState(new SimpleCallback<ArrayList<Slide>>() {
            @Override
            public void onDone(ArrayList<Slide> result) {
                if (result == null) {
                    return;
                }
                for (Slide slide : result) {

                    if (slide.getType().equals(String.valueOf(1)) && slide.getserial() == 0) {
                        ParseApi.getContactsBySlide(NewHomeActivity.this, slide.getObjectId(), new SimpleCallback<List<ParseContact>>() {
                            @Override
                            public void onDone(List<ParseContact> result) {
                                if (result == null) {
                                    return;
                                }
                                Log.d("updatingLocal", "contacts: " + result.size());
                                for (ParseContact pContact : result) {
                                    Log.d("updatingLocal", "getContactFromParseContact");
                                    Contact contact = ParseContact.getContactFromParseContact(pContact);
                                    if (PeopleSlidesDataBase.insertItem(contact, NewHomeActivity.this) == null) {
                                        Log.i("updatingLocal", "contact: " + contact.getDisplayName() + "  exists");
                                        Log.i("updatingLocal", "contact lookupId: " + contact.getLookupKey());
                                    } else {
                                        Log.w("updatingLocal", "contact: " + contact.getDisplayName() + "  added");
                                        Log.i("updatingLocal", "contact lookupId: " + contact.getLookupKey());
                                    }
                                }
                            }
                        });
                    }
                }

            }
        });
    }


    /**
     * this method used to show local data as well as
     * retain the homeSlide position in mirror
     */
    public void initilizeLocalData() {
        // restartingOffline is true only while this method runs; it is cleared at the end.
        Log.i("SignInProcess", "initilizeLocalData");
        Log.w("connectionReceiver", "initilizeLocalData");
        restartingOffline = true;

        // New descriptors and a new SlidesAdapter on every call, so earlier local fragments are
        // replaced.
        populateSlidesDescriptors();
        mLocalAdapter = new SlidesAdapter(getSupportFragmentManager(), mSlidesDesc);

        mPager.setAdapter(mLocalAdapter);

        // Keeps every page alive: with 10 slides the limit is 9, so no page is destroyed while
        // swiping.
        mPager.setOffscreenPageLimit(mLocalAdapter.getCount() - 1);
        Log.w("connectionReceiver", "setAdapter");
        mLocalAdapter.notifyDataSetChanged();
        Log.d("connectionReceiver", "notifyDataSetChanged");
        Log.w("connectionReceiver", "notifyDataSetChanged");
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.home_side_margin));
        mPager.invalidate();
        Log.w("connectionReceiver", "invalidate");
        // Home index in the local list: with no Parse user the list starts clock, sign-in
        // suggestion, notifications (API 18+), home, so home sits at 3 on API 18+ and at 2 below.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            mHomeSlideLocation = 3;
        } else {
            mHomeSlideLocation = 2;
        }
        Log.d("setCurrentItem 828", "setCurrentItem  mHomeSlideLocation" + mHomeSlideLocation);
        if (mPager != null && mPager.getAdapter() != null) {
            if (mPager.getAdapter().getCount() > mHomeSlideLocation) {
                mPager.getAdapter().notifyDataSetChanged();
            }
            mPager.setCurrentItem(mHomeSlideLocation, true);
        }
        // configureViewPager installs the page listener, and refreshPage sets arrows and home
        // buttons for the home position.
        configureViewPager();
        refreshPage(mHomeSlideLocation);

        // replace the pager's scroller with a fixed-speed one
        if (!isScrollUpdated) {
            // Reflection on ViewPager's private mScroller field; if the field is missing the
            // default scroller stays, and isScrollUpdated becomes true either way so the swap is
            // not tried again.
            try {

                Field mScroller;
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedSpeedScroller scroller = null;
                if (mPager != null) {
                    scroller = new FixedSpeedScroller(mPager.getContext(), new LinearInterpolator());
                    mScroller.set(mPager, scroller);
                }
            } catch (NoSuchFieldException nse) {
            } catch (IllegalArgumentException e) {
                Crashlytics.logException(e);
            } catch (IllegalAccessException e) {
                Crashlytics.logException(e);
            }
            isScrollUpdated = true;
        }
        // These two fields are loaded from the file only here, so a session that never enters
        // local mode keeps mReportedOnDefaultLauncher false until reportDefaultLauncher sets it.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mLastFBUpdate = settings.getLong(PREF_LAST_FB_UPDATE, 0L);
        mReportedOnDefaultLauncher = settings.getBoolean(PREF_REPORTED_ON_DEF_LAUNCHER, false);
        restartingOffline = false;
    }

    /**
     * input the mirror param of progress dialog, will show up on important moments
     */
    public void initProgressDialog(String message) {
        // A new non-cancelable spinner is created on each call; callers show it themselves.
        mProgressDialog = new ProgressDialog(this, 3);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Loads the slides from Parse, orders them and fills the pager.
     */
    public void initializeAdapterFromParse(final SimpleCallback<Slide> callback) {
        // Returns without calling back when there is no Parse user. restartingOnline stays true
        // until populateSlideFromParse finishes, which keeps ConnectionReceiver from starting a
        // second reload in the meantime.
        if (ParseUser.getCurrentUser() == null)
            return;
        restartingOnline = true;
        ParseApi.subscribeToPush("");

        ParseApi.getSlideState(new SimpleCallback<ArrayList<Slide>>() {
            @Override
            public void onDone(ArrayList<Slide> result) {
                // A null or empty result ends the load without touching the pager or the progress
                // dialog.
                if (result == null || result.size() == 0) {
                    return;
                }
                if (result.size() > 0) {
                    // An error comes back as a first slide of type "error" carrying the message in
                    // its name. The code then logs out of Parse and retries: through logInWiser
                    // with a stored "chosenEmail", otherwise through an email chooser built from
                    // device accounts. A successful retry calls this method again, and a failed
                    // one shows local slides.
                    if (result.get(0).getType().equals("error")) {
                        Utils.showAlert(NewHomeActivity.this, result.get(0).getName(), getResources().getColor(R.color.home_slide_title_color));
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            try {
                                mProgressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                        ParseUser.logOut();
                        final String emailcChosen = prefs.getString("chosenEmail", "");
                        if (!emailcChosen.equals("")) {
                            ParseApi.logInWiser(emailcChosen, NewHomeActivity.this, new SimpleCallback<ParseUser>() {
                                @Override
                                public void onDone(ParseUser parseUser) {
                                    if (parseUser == null)
                                        return;
                                    if (parseUser.getObjectId().equals("error")) {
                                        Utils.showAlert(NewHomeActivity.this, parseUser.getUsername(), getResources().getColor(R.color.home_slide_title_color));
                                        Log.e("SignInProcess", parseUser.getUsername());
                                        mProgressDialog.dismiss();
                                        initilizeLocalData();
                                    } else {
                                        initializeAdapterFromParse(null);
                                    }
                                }
                            });
                        } else if (emailcChosen.equals("")) {
                            List<String> accounts;
                            accounts = new ArrayList<String>();

                            // Only device account names matching the email pattern are offered in
                            // the chooser.
                            Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
                            Account[] accountss = AccountManager.get(NewHomeActivity.this).getAccounts();
                            for (Account account : accountss) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    accounts.add(account.name);
                                }
                            }

                            ParseApi.createEmailChooserDialog(accounts, new SimpleCallback<ParseUser>() {
                                @Override
                                public void onDone(ParseUser parseUser) {
                                    // A null objectId ends the attempt; "error" closes the dialog
                                    // and rebuilds the local pager on the UI thread through
                                    // mPager.post.
                                    if (parseUser.getObjectId() == null)
                                        return;

                                    if (parseUser.getObjectId().equals("error")) {
                                        mProgressDialog.dismiss();
                                        if (mPager != null) {
                                            mPager.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initilizeLocalData();
                                                    showingEmailChooser = false;
                                                }
                                            });
                                            if (ParseUser.getCurrentUser() == null) {
                                                glowLeftArrow();
                                            }
                                            return;
                                        }
                                    }
                                    initializeAdapterFromParse(null);
                                }

                            }, NewHomeActivity.this);
                        }
                        return;
                    }
                }
                // Orders by numeric type, then serial; setSubTitle numbers slides within each
                // type; populateSlideFromParse then rebuilds the descriptor list.
                order(result);

                setSubTitle(result);
                // The wrapper passed first is a fresh object, so populateSlideFromParse picks its
                // positioning branch from isSlideUpdate and whether the original callback is null.
                populateSlideFromParse(result, new SimpleCallback<Slide>() {
                    @Override
                    public void onDone(Slide slide) {
                        if (slide == null)
                            return;
                        if (callback != null) {
                            callback.onDone(slide);
                        }
                    }
                }, callback);

            }
        });
    }

    /**
     * Numbers slides within each of the types 1, 2, 5, 8, 9 and 11; other types, such as the home
     * slide, keep their previous slideNo.
     */
    private void setSubTitle(ArrayList<Slide> result) {
        setTotalCount(result, 1);
        setTotalCount(result, 2);
        setTotalCount(result, 5);
        setTotalCount(result, 8);
        setTotalCount(result, 9);
        setTotalCount(result, 11);
    }

    /**
     * Counts the slides of one type; the type is compared as a string, so "1" does not match "11".
     */
    private void setTotalCount(ArrayList<Slide> result, int text) {
        int totalCount = 0;
        for (Slide slide : result) {
            if (slide.getType().equalsIgnoreCase(text + "")) {
                totalCount++;
            }
        }
        setEachTitle(result, totalCount, text);
    }

    /**
     * Example: three type-2 slides get "( 1 of 3 )", "( 2 of 3 )" and "( 3 of 3 )" in list order,
     * which is why order() runs first.
     */
    private void setEachTitle(ArrayList<Slide> result, int totalCount, int text) {
        int i = 0;
        for (Slide slide : result) {
            if (slide.getType().equalsIgnoreCase(text + "")) {
                i++;
                slide.setSlideNo("( " + i + " of " + totalCount + " )");
            }
        }
    }

    /**
     * Example: (type 2, serial 1) comes before (type 2, serial 3), which comes before (type 5,
     * serial 0). Types and serials are parsed as integers, so a non-numeric type throws
     * NumberFormatException.
     */
    private void order(ArrayList<Slide> result) {
        Collections.sort(result, new Comparator<Slide>() {
            @Override
            public int compare(Slide one, Slide two) {

                int result = Integer.valueOf(one.getType()).compareTo(Integer.valueOf(two.getType()));
                return (result != 0) ?
                        result :
                        Integer.valueOf(one.getserial()).compareTo(
                                Integer.valueOf(two.getserial()));
            }
        });

    }

    /***
     * this method add needed data to the mSlideDesc ArrayList which will show up in the horizontal slider
     */
    public void populateSlideFromParse(final ArrayList<Slide> slideState, final SimpleCallback<Slide> callback, final SimpleCallback<Slide> originalCallback) {
        // Fetches invitations, then rebuilds mSlidesDesc in place: clock, the notification slide
        // on API 18+, one companion slide per invitation, the companion list slide and one
        // descriptor per server slide, then sorts it. On the UI thread the online adapter is
        // installed or reattached; afterwards the pager is positioned by a branch chosen from
        // isSlideUpdate, the two callbacks, isSlideInvite and isFirstTimeLoggedIn. It ends by
        // closing the progress dialog, clearing restartingOnline and storing online mode.
        ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
            @Override
            public void onDone(ArrayList<Invitation> result) {
                if (result == null)
                    return;

                Log.d("SignInProcess", "got invites");
                // Cleared in place rather than replaced, so OnlineAdapter, which reads this field,
                // sees the new content at its next notify.
                mSlidesDesc.clear();
                Slide clock = new Slide();
                clock.setOrder(-4);
                clock.setType(String.valueOf(-4));

                clock.setClassName(ClockDateFragment.class.getName());
                mSlidesDesc.add(clock);
                // invPos is where companion slides begin: 1 after the clock alone, 2 when the
                // notification slide follows it on API 18+.
                int invPos = 1;
                Log.d("SignInProcess", "build version: " + android.os.Build.VERSION.SDK_INT);
                Log.d("SignInProcess", "we want it bigger then: 18");

                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    Slide notificationSlide = new Slide();
                    notificationSlide.setOrder(-1);
                    notificationSlide.setType(String.valueOf(-2));

                    notificationSlide.setClassName(NotificationSlideFragment.class.getName());
                    mSlidesDesc.add(notificationSlide);
                    invPos++;
                }
                if (result != null && result.size() > 0) {
                    Collections.sort(result);
                    for (int i = 0; i < result.size(); i++) {
                        Slide companion = new Slide();
                        companion.setSlideId(result.get(i).getObjectId());
                        companion.setName(result.get(i).getObjectId());
                        companion.setOrder(-3);
                        companion.setType(String.valueOf(-3));
                        companion.setStatus(result.get(i).getInt("status"));
                        companion.setClassName(CompanionSlideFragment.class.getName());
                        // Example on API 18+ with two invitations: they land at indexes 2 and 3,
                        // before the companion list slide added next.
                        mSlidesDesc.add(i + invPos, companion);
                        Log.d("SignInProcess", "invite from: " + result.get(i).getCompanionID() + " -status- " + result.get(i).getInt("status") + "\ncreated at: " + result.get(i).getCreatedAt().toString());
                    }
                }
                Slide mainWiser = new Slide();
                mainWiser.setOrder(-3);
                mainWiser.setType(String.valueOf(-3));
                mainWiser.setClassName(MainWisersListFragment.class.getName());
                mSlidesDesc.add(mainWiser);

                Date newest = null;
                Slide lastSlide = null;
                // Tracks the slide with the latest updatedAt; that slide is what the callback
                // receives on a slide update.
                for (Slide slide : slideState) {
                    Date slideUpdateToCheck = slide.getUpdatedAt();
                    Log.d("SignInProcess", "slide - " + slide.getObjectId() + " updated at: " + slideUpdateToCheck);
                    if (newest == null || slideUpdateToCheck.after(newest)) {
                        Log.d("SignInProcess", "last slide: " + slide.getObjectId());
                        newest = slideUpdateToCheck;
                        lastSlide = slide;
                    }


                    Slide newSlide = new Slide();

                    newSlide.setType(slide.getType());
                    newSlide.setSlideId(slide.getObjectId());
                    newSlide.setName(slide.getName());
                    // The server serial doubles as the local slide id that fragments receive as
                    // "localSlideId".
                    newSlide.setSlideLocalId(String.valueOf(slide.getserial()));

                    if (slide.getSlideNo() != null) {
                        newSlide.setSlideNo(slide.getSlideNo());
                    }

                    // Fragment class and dialog name both come from the numeric type, through
                    // Slide.getClss and getDialogSlideName.
                    newSlide.setClassName(slide.getClss(Integer.parseInt(slide.getType())).getName());
                    newSlide.setDialogName(slide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(slide.getType())));

                    newSlide.setserial(slide.getserial());

                    mSlidesDesc.add(newSlide);
                }

                // Sorted by Slide's natural ordering once all fixed, companion and server
                // descriptors are in.
                if (mSlidesDesc != null && mSlidesDesc.size() > 0)

                    Collections.sort(mSlidesDesc);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // First online load: any local adapter is detached before the online one
                        // is set, and the offscreen limit keeps every page alive. Later loads
                        // reattach and jump to mHomeSlideLocation unless this is a slide update,
                        // which is only notified further down.
                        if (mOnlineAdapter == null) {
                            try {

                                mOnlineAdapter = new OnlineAdapter();
                                if (!NewHomeActivity.this.isFinishing() && mPager != null) {
                                    if (mPager.getAdapter() != null) {
                                        mPager.setAdapter(null);

                                    }
                                    mPager.setAdapter(mOnlineAdapter);
                                    mPager.setOffscreenPageLimit(mOnlineAdapter.getCount() - 1);
                                }

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }

                        } else if (!isSlideUpdate) {
                            if (mPager != null && mPager != null && mOnlineAdapter != null) {
                                mPager.setAdapter(mOnlineAdapter);
                                mPager.getAdapter().notifyDataSetChanged();
                                mPager.setCurrentItem(mHomeSlideLocation, true);
                                mPager.setOffscreenPageLimit(mOnlineAdapter.getCount() - 1);
                            }
                        }
                    }
                });

                // When this callback runs off the UI thread, the posted adapter setup may not have
                // happened yet; mOnlineAdapter is then still null and this block is skipped.
                if (mPager != null && mOnlineAdapter != null) {
                    mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.home_side_margin));
                    mPager.requestLayout();

                    // When the saved position is 0 or 1 it is replaced with the home slide's
                    // index; the loop does not stop at a match, so the last HomeSlideFragmentNew
                    // position wins.
                    if (mHomeSlideLocation == 0 || mHomeSlideLocation == 1) {

                        for (int index = 0; index < mSlidesDesc.size(); index++) {
                            int slideType = Integer.parseInt(mSlidesDesc.get(index).getType());
                            if (mSlidesDesc.get(index).getClss(slideType).equals(HomeSlideFragmentNew.class)) {
                                mHomeSlideLocation = index;
                                mPager.getAdapter().notifyDataSetChanged();
                                mPager.setCurrentItem(mHomeSlideLocation, true);
                                Log.d("SignInProcess", "has invite?: " + hasNewInvite);
                            }
                        }
                    }
                }

                // Slide update with a callback: the newest slide is handed over, the adapter
                // notified, and when an original callback exists the pager returns to
                // mHomeSlideLocation.
                if (callback != null && isSlideUpdate) {
                    callback.onDone(lastSlide);
                    if (mOnlineAdapter != null) {
                        mOnlineAdapter.notifyDataSetChanged();
                    }
                    Log.d("setCurrentItem 1228", "originalCallback " + " " + originalCallback);
                    if (originalCallback != null) {
                        if (mPager.getAdapter() == null) {
                            mPager.setAdapter(mOnlineAdapter);
                        }

                        if (mPager != null && mPager.getAdapter().getCount() > mHomeSlideLocation) {
                            mPager.getAdapter().notifyDataSetChanged();
                        }
                        mPager.setCurrentItem(mHomeSlideLocation, true);

                        Log.d("setCurrentItem 1237", "setCurrentItem  mHomeSlideLocation" + mHomeSlideLocation);
                    }
                } else if (originalCallback == null) {
                    // No original callback: an invite jumps to position 1; otherwise the pager
                    // returns to mHomeSlideLocation when that index still exists. A
                    // NullPointerException from a missing adapter is ignored.
                    if (isSlideInvite) {
                        if (mPager != null && mPager.getAdapter().getCount() > mHomeSlideLocation) {
                            mHomeSlideLocation = 1;
                            mPager.getAdapter().notifyDataSetChanged();
                            mPager.setCurrentItem(mHomeSlideLocation, true);
                        }
                    } else {
                        try {
                            if (mPager != null && mPager.getAdapter().getCount() > mHomeSlideLocation) {
                                mPager.getAdapter().notifyDataSetChanged();
                                mPager.setCurrentItem(mHomeSlideLocation, true);
                            }
                        } catch (NullPointerException ex) {
                        }
                    }
                    Log.d("setCurrentItem 1230", "setCurrentItem  mHomeSlideLocation" + mHomeSlideLocation);
                } else if (isFirstTimeLoggedIn) {
                    // First load after sign-in: finds the home slide's index and clears
                    // isFirstTimeLoggedIn once the pager can move there.
                    Log.d("setCurrentItem 1234", "setCurrentItem  mHomeSlideLocation" + mHomeSlideLocation);
                    for (int index = 0; index < mSlidesDesc.size(); index++) {
                        mPager.getAdapter().notifyDataSetChanged();

                        int slideType = Integer.parseInt(mSlidesDesc.get(index).getType());
                        if (mSlidesDesc.get(index).getClss(slideType).equals(HomeSlideFragmentNew.class)) {
                            mHomeSlideLocation = index;
                            mPager.getAdapter().notifyDataSetChanged();

                            if (mPager != null && mPager.getAdapter().getCount() > mHomeSlideLocation) {
                                mPager.setCurrentItem(mHomeSlideLocation, true);
                                isFirstTimeLoggedIn = false;
                            }
                            Log.d("SignInProcess", "has invite?: " + hasNewInvite);
                        }
                    }
                }
                // Reset so the next load is not handled as a slide update until a broadcast or
                // addSlide sets it again.
                isSlideUpdate = false;
                // Same one-time scroller swap as in initilizeLocalData, reached when the first
                // load is online; failures are ignored.
                if (!isScrollUpdated) {
                    try {

                        Field mScroller;
                        mScroller = ViewPager.class.getDeclaredField("mScroller");
                        mScroller.setAccessible(true);
                        FixedSpeedScroller scroller = null;
                        if (mPager != null) {
                            scroller = new FixedSpeedScroller(mPager.getContext(), new LinearInterpolator());
                            mScroller.set(mPager, scroller);
                        }
                    } catch (NoSuchFieldException e) {
                    } catch (IllegalArgumentException e) {

                    } catch (IllegalAccessException e) {

                    }
                    isScrollUpdated = true;
                }
                configureViewPager();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    Log.d("SignInProcess", "dismiss dialig");
                    try {
                        mProgressDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }
                Log.d("initilizeParse", "restartingOnline change to false");
                restartingOnline = false;
                // Stored only when the rebuild reaches its end; the early returns above leave the
                // mode flag unchanged.
                prefs.edit().putBoolean("isFirstRun", false).commit();

            }
        });
    }

    /**
     * Clears the slide list and detaches the pager's adapter.
     */
    public void cleanOnlineAdapter() {
        // The list is replaced, not cleared, so references to the old list keep their content;
        // detaching the adapter empties the pager until one is set again.
        mSlidesDesc = new ArrayList<>();
        if (mOnlineAdapter != null && mPager != null) {
            if (mPager.getAdapter() != null) {
                mPager.setAdapter(null);
            }
            if (mPager != null && mOnlineAdapter == null) {
                mOnlineAdapter = new OnlineAdapter();
                mPager.setAdapter(mOnlineAdapter);
                mPager.setCurrentItem(mHomeSlideLocation, true);
                mPager.setOffscreenPageLimit(mOnlineAdapter.getCount() - 1);
            }
        }
    }

    /**
     * mTracker is assigned here, before any analytics call that uses it. registerReceiver runs on
     * each start, and its guard keeps companionUpdateReceiver from being registered twice. While
     * the activity is visible WiserHomeService is stopped; onPause and onDestroy restart it
     * through callWiserHomeService.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mTracker = ((WiserApp) getApplicationContext()).getDefaultTracker();
        this.registerReceiver();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        if (Utils.isServiceRunning(this, WiserHomeService.class)) {
            Intent intent = new Intent(this, WiserHomeService.class);
            stopService(intent);
        }
    }

    /**
     * Starts a Flurry session on each call, ended by onStop. companionUpdateReceiver is registered
     * for the seven app actions that CompanionUpdateReceiver handles, once, by checking the
     * receivers list.
     */
    private void registerReceiver() {
        FlurryAgent.init(this, "wiser");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtazo.home.SLIDE_UPDATED");
        intentFilter.addAction("com.valtazo.home.ITEM_UPDATED");
        intentFilter.addAction("com.valtazo.home.RECEIVED_INVITE");
        intentFilter.addAction("com.valtazo.home.UPDATE_SETTING");
        intentFilter.addAction("com.valtazo.home.GET_SETTING");

        intentFilter.addAction("com.valtazo.home.WISER_REPLY");
        intentFilter.addAction("com.valtazo.home.WISER_DECLINE");

        if (companionUpdateReceiver != null && !isReceiverRegistered(companionUpdateReceiver)) {
            registerReceiver(companionUpdateReceiver, intentFilter);
            receivers.add(companionUpdateReceiver);
        }

        final IntentFilter callsFilters = new IntentFilter();
        callsFilters.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        callsFilters.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // callReceiver is registered on every call, with no list check.
        registerReceiver(callReceiver, callsFilters);
    }

    /**
     * update the setting from database after do the setting permission
     */
    public void updateSettingsToServer() {
        // Needs a Parse user; the result is only logged.
        if (ParseUser.getCurrentUser() != null) {
            ParseApi.updateSettings(this, ParseUser.getCurrentUser().getObjectId(), new SimpleCallback<String>() {
                @Override
                public void onDone(String result) {
                    Log.d("settingsTest", "saving settings result: " + result);
                }
            });
        }
    }

    /**
     * Makes sure notification policy access and the write-settings permission are granted,
     * then applies the settings from the server.
     */
    public void writeSettingPermission() {
        // From Android 7.0 notification-policy access comes first: without it the settings screen
        // opens and the method stops, so a later GET_SETTING broadcast has to start the chain
        // again. Then WRITE_SETTINGS is checked or requested, and doSettingWork runs once it is
        // granted; a denial ends the chain quietly.
        NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!n.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            } else if (isPermissionGranted(this, Manifest.permission.WRITE_SETTINGS)) {
                doSettingWork();
            } else {
                askCompactPermission(Manifest.permission.WRITE_SETTINGS, new PermissionResult() {
                    @Override
                    public void permissionGranted() {
                        doSettingWork();
                    }

                    @Override
                    public void permissionDenied() {
                    }

                    @Override
                    public void permissionForeverDenied() {
                    }
                });
            }
        } else if (isPermissionGranted(this, Manifest.permission.WRITE_SETTINGS)) {
            doSettingWork();
        } else {
            askCompactPermission(Manifest.permission.WRITE_SETTINGS, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    doSettingWork();
                }

                @Override
                public void permissionDenied() {
                }

                @Override
                public void permissionForeverDenied() {
                }
            });
        }
    }

    /**
     * permission starts true and is replaced by Settings.System.canWrite on Android 6.0 and later,
     * so older versions always go on to fetch settings. When writing is not allowed, the system
     * page for this package opens with request code 10.
     */
    private void doSettingWork() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(this);
        }
        if (permission) {
            getSettingsFromServer();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10);
            }
        }
    }

    /**
     * Result of the last write-settings check, kept between calls.
     */
    private boolean permission = true;

    /**
     * Fetches the stored settings for the current Parse user and applies them to the device, then
     * uploads the device state back with updateSettingsToServer.
     */
    public void getSettingsFromServer() {

        if (ParseUser.getCurrentUser() != null) {
            ParseApi.getSettingsObject(ParseUser.getCurrentUser().getObjectId(), new SimpleCallback<Setting>() {
                @Override
                public void onDone(Setting result) {
                    Log.d("settingsTest", " setting " + "  " + ",volume, " + result.getVolume() + "" + " brigtness," + result.getBrightness());
                    Log.d("settingsTest", " setting " + "  " + ",wifi, " + result.isWifiOn());
                    JSONObject requestUpdate = ParseApi.createUpdateRequestObject(null, 0, "", "", false);
                    try {
                        requestUpdate.put("sentBy", ParseUser.getCurrentUser().getObjectId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    } catch (NullPointerException e2) {

                    }
                    // Applied in this order: Bluetooth, volume, brightness level, automatic
                    // brightness, Wi-Fi and sound mode; the upload after them reports the values
                    // as the device now has them.
                    SettingData.setBluetoothOnOff(result.isBluetoothOn());
                    SettingData.setVolume(NewHomeActivity.this, result.getVolume());
                    SettingData.setBrightnessLevel(NewHomeActivity.this, result.getBrightness());
                    SettingData.setAutoBrigthness(NewHomeActivity.this, result.isAutoBrightness());
                    SettingData.setWifiConnected(NewHomeActivity.this, result.isWifiOn());
                    SettingData.setSoundState(NewHomeActivity.this, result.getSoundState());
                    updateSettingsToServer();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("refreshTest", "requestCode: " + requestCode + ", resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the return so the connectivity delivery that follows onResume does not start a
        // reload.
        returningToActivity = true;
        // Asks again until the overlay permission is granted.
        if (requestCode == Constants.OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                askWindowPermission();
            }
        }
        // Google sign-in, or a connection resolution that onConnectionFailed started with the same
        // code: the progress dialog closes, a new resolution may start again, and a non-null
        // result goes to getProfileInformation.
        if (requestCode == RC_SIGN_IN) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mIntentInProgress = false;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result!=null){
            getProfileInformation(result);}
        } else {
            // Any other result reconnects the Google client unless it is already connecting.
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * on a successful Google sign in, stores the account details in User and signs in with its email;
     * afterwards offers to set this app as the default launcher
     */
    private void getProfileInformation(GoogleSignInResult googleSignInAccount) {
        // Fills the static User fields from the Google account and signs in to Parse with its
        // email.
        Log.d(TAG, "result from Google Sign In: " + googleSignInAccount.isSuccess());
        try {
            if (googleSignInAccount.isSuccess()) {


                GoogleSignInAccount currentData = googleSignInAccount.getSignInAccount();

                User.name = currentData.getDisplayName();

                Log.d(TAG, "Google current person display name: " + currentData.getDisplayName());
                Log.d(TAG, "Google current person email: " + currentData.getEmail());


                if (currentData.getPhotoUrl() != null) {
                    User.imageUrl = currentData.getPhotoUrl().toString();
                    User.coverUrl = currentData.getPhotoUrl().toString();
                    // Example: a photo URL ending "p64" becomes one ending "p250": the last two
                    // characters are cut and SIZE_OF_PROFILE_PIC is appended. coverUrl keeps the
                    // unmodified URL.
                    User.imageUrl = User.imageUrl.substring(0, User.imageUrl.length() - 2);
                    User.imageUrl = User.imageUrl + SIZE_OF_PROFILE_PIC;
                }
                User.email = currentData.getEmail();
                User.googleId = currentData.getId();

                Log.d(TAG, "user details: " + User.name + ", image: " + User.imageUrl + ", email: " + User.email + ", id: " + currentData.getId());
                firstSignIn(User.email);
            } else {
                Log.d(TAG, "FAILED to log in to google");
                com.google.android.gms.common.api.Status status = googleSignInAccount.getStatus();
                if (status != null) {
                    Log.d(TAG, "Google login status code : " + status.getStatusCode());
                }
            }
        } catch (Exception ex) {
            // Any exception is logged, and the launcher prompt below still runs whether sign-in
            // succeeded or not.
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        // setDefaultLauncher asks when not default, else reports it and counts the days for rate-us
        setDefaultLauncher();
    }

    /**
     * Ends the Flurry session started in registerReceiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("push", "onStop");
        FlurryAgent.onEndSession(this);
    }

    /**
     * Cancels both timer tasks and the pending page switch, stops the home watcher, unregisters
     * receivers, disconnects Google and restarts the home service when callWiserHomeService's
     * conditions hold. The unregister calls share one try block, so the first exception, such as
     * IllegalArgumentException for a receiver that is not registered, skips the calls after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timerTaskGlow != null) {
                timerTaskGlow.cancel();
            }
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (NullPointerException ex) {

        }
        try {
            mHomeWatcher.stopWatch();
            if (mConnectionReceiver != null && isReceiverRegistered(mConnectionReceiver)) {
                receivers.remove(mConnectionReceiver);
                unregisterReceiver(mConnectionReceiver);
                mConnectionReceiver = null;
            }
            if (companionUpdateReceiver != null && isReceiverRegistered(companionUpdateReceiver)) {
                receivers.remove(companionUpdateReceiver);
                LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
                bm.unregisterReceiver(companionUpdateReceiver);
                unregisterReceiver(companionUpdateReceiver);
            }
            unregisterReceiver(callReceiver);
            unregisterReceiver(mReceiver);
            unregisterReceiver(mBatInfoReceiver);

        } catch (NullPointerException ex) {
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
        } catch (RuntimeException rex) {
            rex.printStackTrace();
            Crashlytics.logException(rex);
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        callWiserHomeService();
    }

    /**
     * Reports list membership only; BroadcastReceiver does not override equals, so contains
     * compares by identity.
     */
    private boolean isReceiverRegistered(BroadcastReceiver mConnectionReceiver) {

        boolean contains = receivers.contains(mConnectionReceiver);
        Log.i(getClass().getSimpleName(), "is receiver " + mConnectionReceiver + " registered? " + contains);
        return contains;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initInApp();
        // mReceiver is registered once per activity instance, guarded by the receivers list, and
        // stays registered across pauses.
        if (!isReceiverRegistered(mReceiver)) {
            registerReceiver(mReceiver, new IntentFilter("com.valtazo.POPUP"));
            receivers.add(mReceiver);
        }
        // A new ConnectionReceiver each time, so the guard passes and registration follows every
        // resume. CONNECTIVITY_CHANGE is sticky, so the current state arrives right away;
        // ConnectionReceiver's isFromBoot and returningToActivity flags decide whether that
        // delivery reloads.
        mConnectionReceiver = new ConnectionReceiver();
        IntentFilter iIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        if (mConnectionReceiver != null && !isReceiverRegistered(mConnectionReceiver)) {
            registerReceiver(mConnectionReceiver, iIntentFilter);
            receivers.add(mConnectionReceiver);
        }
        Log.d(TAG, "isNewAppInstall: " + isNewAppInstall);

        if (mPager != null) {
            // Posted so the redraw request runs after pending layout work on the UI thread.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    mPager.invalidate();
                }
            });
        }

        // Online mode uploads the device settings on every resume.
        if (!isLocal())
            updateSettingsToServer();

    }

    /**
     * Called from getProfileInformation. Not the default launcher: the set-as-default prompt.
     * Default: the analytics report once, then the rate-us timer. Example: launcher_since 0 stores
     * now; a call four days later finds more than three days, raises rate_us_counter from 0 to 1,
     * restarts launcher_since and opens RateActivity; four days after that the counter goes to 2;
     * later calls change nothing because 2 is not below 2.
     */
    private void setDefaultLauncher() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        if (!isDefaultLauncher()) {
            showSetAsDefaultDialog();
        } else {
            if (!mReportedOnDefaultLauncher) {
                reportDefaultLauncher(settings);
            }
            long launcherSince = settings.getLong("launcher_since", 0);
            if (0 == launcherSince) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("launcher_since", System.currentTimeMillis());
                editor.commit();
            } else {
                // 86,400,000 ms, computed in int without overflow.
                long DAY_IN_MS = 1000 * 60 * 60 * 24;
                long now1 = System.currentTimeMillis();
                long mTimeDefaultLauncher = now1 - launcherSince;
                if (mTimeDefaultLauncher > (3 * DAY_IN_MS)) {
                    int rateUsCount = settings.getInt("rate_us_counter", 0);
                    if (rateUsCount < 2) {
                        rateUsCount++;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("rate_us_counter", rateUsCount);
                        editor.putLong("launcher_since", now1);
                        editor.commit();
                        Intent intent = new Intent(this, RateActivity.class);
                        startActivityForResult(intent, 0);
                    }
                } else if (mTimeDefaultLauncher > (4 * DAY_IN_MS) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    int tellAFriendCount = settings.getInt("tell_a_friend_counter", 0);
                    if (tellAFriendCount < 2) {
                        tellAFriendCount++;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("tell_a_friend_counter", tellAFriendCount);
                        editor.putLong("launcher_since", now1);
                        editor.commit();
                        Intent intent = new Intent(this, RecommendActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        }
    }

    /**
     * Reads the stored mode: true means local.
     */
    private boolean isLocal() {
        return prefs.getBoolean("isFirstRun", true);
    }

    /**
     * Sends one engagement event, then stores the flag in the given preferences and the field, so
     * setDefaultLauncher does not report again.
     */
    private void reportDefaultLauncher(SharedPreferences settings) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("engagement")
                .setAction("Default_Launcher_Activated" + "  set")
                .build());
        Log.d("BUGBUG", "reportDefaultLauncher");
        settings.edit().putBoolean(PREF_REPORTED_ON_DEF_LAUNCHER, true).commit();
        mReportedOnDefaultLauncher = true;
    }

    /**
     * Stores the prompt time, then shows a non-cancelable dialog whose cancel button only closes
     * it.
     */
    private void showSetAsDefaultDialog() {

        long now = System.currentTimeMillis();
        long lastNag = prefs.getLong(PREF_LAST_LAUNCHER_NAG, 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_LAST_LAUNCHER_NAG, now);
        editor.commit();


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View inView = inflater.inflate(R.layout.dialog_general_subscription, null);
        builder.setView(inView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        BaseTextView tvReminder = (BaseTextView) inView.findViewById(R.id.tvReminder);
        tvReminder.setText(getString(R.string.set_default_launcher_tip_title));
        BaseTextView tvReminderTitle = (BaseTextView) inView.findViewById(R.id.tvReminderTitle);
        tvReminderTitle.setText(getString(R.string.set_default_launcher_tip));

        Button btnSubscribe = (Button) inView.findViewById(R.id.btnSubscribe);
        btnSubscribe.setText(getString(R.string.button_ok_got_it));
        inView.findViewById(R.id.btnSubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // briefly enable the fake home activity so the system shows the launcher chooser
                PackageManager packageManager = getPackageManager();
                // FakeHome is enabled only around the startActivity call and disabled again right
                // after it.
                ComponentName componentName = new ComponentName(NewHomeActivity.this, FakeHome.class);
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Intent selector = new Intent(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                startActivity(selector);

                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                alertDialog.dismiss();
            }
        });
        inView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Unregisters the connectivity receiver so changes are not handled while paused; onResume
     * registers a fresh one. Then the transition is set and the home service restarted when this
     * app is the default launcher and another app is on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mConnectionReceiver != null && isReceiverRegistered(mConnectionReceiver)) {
                receivers.remove(mConnectionReceiver);
                unregisterReceiver(mConnectionReceiver);
                mConnectionReceiver = null;
            }
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
        } catch (RuntimeException rex) {
            rex.printStackTrace();
            Crashlytics.logException(rex);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        callWiserHomeService();


    }

    /**
     * Restarts the Wiser home service when this app is the default launcher and went to the background,
     * asking for the overlay permission if it is missing.
     */
    @Override
    public void callWiserHomeService() {
        // Restarts the service by stopping and starting it, only when this app is the default
        // launcher and another package's activity is on top; without the overlay permission the
        // settings screen opens instead.
        if (isDefaultLauncher()) {
            if (isApplicationBroughtToBackground()) {
                if (Utils.isLayoutOverlayPermissionGranted(NewHomeActivity.this)) {
                    Intent intent = new Intent(this, WiserHomeService.class);
                    stopService(intent);
                    startService(intent);
                } else {
                    grantLayoutOverlayPermission(this);
                }
            }
        }
    }

    /**
     * Same as callWiserHomeService without the background check, so it also restarts the service
     * while this activity is in front.
     */
    public void callWiserService() {
        if (isDefaultLauncher()) {
            if (Utils.isLayoutOverlayPermissionGranted(NewHomeActivity.this)) {
                Intent intent = new Intent(this, WiserHomeService.class);
                stopService(intent);
                startService(intent);
            } else {
                grantLayoutOverlayPermission(this);
            }
        }
    }

    /**
     * true only when the top activity of the first running task belongs to another package; an
     * empty task list gives false.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the overlay settings only on Android 6.0 and later and only while the permission is
     * missing; earlier versions do nothing.
     */
    private void grantLayoutOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
            }
        }
    }

    /**
     * Ignored while the pager is moving or a popup is shown. Example with 10 pages: right moves
     * from 3 to 4 but does nothing at 9; left moves from 3 to 2 but does nothing at 0. A click
     * from the glow overlay is handled like the left arrow.
     */
    public void onNavArrowClicked(View view) {
        if (mPager != null && !scrolling && !isPopUpFragmentShown) {
            int current = mPager.getCurrentItem();
            switch (view.getId()) {
                case R.id.home_right_btn:
                    if (mPager.getAdapter() == null) {
                        return;
                    }
                    if (current < mPager.getAdapter().getCount() - 1) {
                        mPager.setCurrentItem(current + 1, true);
                    }
                    break;
                case R.id.home_left_btn:
                case R.id.home_left_btn_glow:
                    if (mPager.getAdapter() == null) {
                        return;
                    }
                    if (current > 0 && current <= mPager.getAdapter().getCount() - 1) {
                        mPager.setCurrentItem(current - 1, true);
                    }
                    break;
            }
        }
    }

    /**
     * Closes the home menu popup if it is attached, swaps the home button for the press button,
     * then moves to the home slide. instantiateItem is called for every position, creating missing
     * pages; with several matches the pager ends on the last one.
     */
    public void onHomeBtnClicked(View view) {
        Log.d("setCurrentItem 1669", "setCurrentItem " + " " + mHomeSlideLocation);
        if (HomeMenuFragment.homeMenuFragment != null && HomeMenuFragment.homeMenuFragment.isAdded()) {
            removeFragment(HomeMenuFragment.homeMenuFragment);
        }
        fadeOutView(mHomeButton);
        fadeInView(mPressButton);
        if (mPager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            if (((Fragment) mPager.getAdapter().instantiateItem(mPager, i)) instanceof HomeSlideFragmentNew) {
                mPager.setCurrentItem(i, true);
            }
        }
    }

    /**
     * Updates the ArrayList object with the default slides.
     */
    private void populateSlidesDescriptors() {
        // Builds the fixed local set in pager order. Example on API 18+ with no Parse user: clock,
        // sign-in suggestion, notifications, home, people, apps, settings, directions, SOS,
        // reminders, ten slides with home at 3. Editable slides get slideLocalId "0" and a dialog
        // name from their type.
        mSlidesDesc = new ArrayList<Slide>();


        Slide clock = new Slide();
        clock.setOrder(-4);
        clock.setType(String.valueOf(-4));
        clock.setClassName(ClockDateFragment.class.getName());
        mSlidesDesc.add(clock);


        // this is where we are determining is we adding the suggestion to sign in in the pager.
        if (ParseUser.getCurrentUser() == null) {
            Slide SignInSuggestion = new Slide();
            SignInSuggestion.setOrder(-2);
            SignInSuggestion.setType(String.valueOf(-1));
            SignInSuggestion.setClassName(SignInSuggestionFragment.class.getName());
            mSlidesDesc.add(SignInSuggestion);
        }

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            Slide notificationSlide = new Slide();
            notificationSlide.setOrder(-1);
            notificationSlide.setType(String.valueOf(-2));
            notificationSlide.setClassName(NotificationSlideFragment.class.getName());
            mSlidesDesc.add(notificationSlide);
        }
        //home slide
        Slide homeSlide = new Slide();
        homeSlide.setOrder(0);
        homeSlide.setType(String.valueOf(0));
        homeSlide.setClassName(HomeSlideFragmentNew.class.getName());
        homeSlide.setDialogName(homeSlide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(homeSlide.getType())));
        mSlidesDesc.add(homeSlide);

        //people slide
        Slide peopleSlide = new Slide();
        peopleSlide.setOrder(1);
        peopleSlide.setType(String.valueOf(1));
        peopleSlide.setClassName(FavoritePeopleSlideFragment.class.getName());
        peopleSlide.setDialogName(peopleSlide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(peopleSlide.getType())));
        peopleSlide.setSlideLocalId(String.valueOf(0));
        mSlidesDesc.add(peopleSlide);

        //apps slide
        Slide appSlide = new Slide();
        appSlide.setOrder(2);
        appSlide.setType(String.valueOf(2));
        appSlide.setClassName(ApplicationsSlideFragment.class.getName());
        appSlide.setDialogName(appSlide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(appSlide.getType())));
        appSlide.setSlideLocalId(String.valueOf(0));

        mSlidesDesc.add(appSlide);

        Slide settingslide = new Slide();
        settingslide.setOrder(5);
        settingslide.setType(String.valueOf(5));
        settingslide.setDialogName(settingslide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(settingslide.getType())));
        settingslide.setClassName(SettingsOnSlideFragment.class.getName());
        settingslide.setSlideLocalId(String.valueOf(0));
        mSlidesDesc.add(settingslide);

        //Direction slide
        Slide directionSlide = new Slide();
        directionSlide.setOrder(8);
        directionSlide.setType(String.valueOf(8));
        directionSlide.setClassName(DirectionsSlideFragment.class.getName());
        directionSlide.setDialogName(directionSlide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(directionSlide.getType())));
        directionSlide.setSlideLocalId(String.valueOf(0));
        mSlidesDesc.add(directionSlide);

        //SOS slide
        Slide SOSSlide = new Slide();
        SOSSlide.setOrder(9);
        SOSSlide.setType(String.valueOf(9));
        SOSSlide.setClassName(SOSSlideFragment.class.getName());
        SOSSlide.setDialogName(SOSSlide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(SOSSlide.getType())));
        SOSSlide.setSlideLocalId(String.valueOf(0));
        mSlidesDesc.add(SOSSlide);

        //Reminder slide
        Slide ReminderSlide = new Slide();
        ReminderSlide.setOrder(11);
        ReminderSlide.setType(String.valueOf(11));
        ReminderSlide.setClassName(ReminderSlideFragment.class.getName());
        ReminderSlide.setDialogName(ReminderSlide.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(ReminderSlide.getType())));
        ReminderSlide.setSlideLocalId(String.valueOf(0));
        mSlidesDesc.add(ReminderSlide);
    }

    /**
     * Clears the upgrade flags, then needs a network: without one only the no-connection dialog
     * shows. With one, the progress dialog is reused or created and shown, and Google sign-in
     * starts; its result arrives in onActivityResult as RC_SIGN_IN, where the progress dialog
     * closes.
     */
    @Override
    public void onSignIn() {
        clearUpgradeMessage();
        if (Utils.isNetworkAvailable(this)) {

            if (mProgressDialog == null) {
                initProgressDialog(getString(R.string.going_online));
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            Log.d("SignInProcess", "firstSignIn 1601");

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
            showingEmailChooser = true;
            Log.d("showingEmailChooser", "found 1622: " + showingEmailChooser);
        } else {
            Utils.showNoInternetConnectionDialog(this, getResources().getColor(R.color.home_slide_title_color));

        }


    }

    /**
     * refreshPage(0) treats the pager as being on the first page, so the left arrow fades out,
     * while the home buttons follow the page actually shown.
     */
    @Override
    public void configureViewPagerArrows() {
        refreshPage(0);
    }

    @Override
    public void onCompanionRequestHandled() {
        initializeAdapterFromParse(null);
    }

    /**
     * Updates arrows and home buttons for page pos. The left arrow fades out on page 0 and back in
     * elsewhere; the right arrow fades out on the last descriptor's index; without a Parse user
     * the glow overlay is faded in. onPageSelected calls this before updating mHomeSlideLocation,
     * so the glow test compares the new page with the previously selected one.
     */
    private void refreshPage(int pos) {
        try {
            if (!isDataLocal) {
                FragmentStatePagerAdapter fragAdapter;
                if (mPager.getAdapter() instanceof NewHomeActivity.OnlineAdapter) {
                    fragAdapter = (OnlineAdapter) mPager.getAdapter();
                } else {
                    fragAdapter = (NewHomeActivity.SlidesAdapter) mPager.getAdapter();
                }
                int editableFragType;
                if (fragAdapter.getItem(pos) instanceof EditableHomeSFragment) {
                    editableFragType = ParseBroadcastReceiver.UPDATE_NOTIFICATION;
                } else if (fragAdapter.getItem(pos) instanceof CompanionSlideFragment) {
                    editableFragType = ParseBroadcastReceiver.INVITE_NOTIFICATION;
                } else {
                    editableFragType = -1;
                }
            }
        } catch (ClassCastException exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
        }
        if (pos == 0) {
            fadeOutView(mLeftButton);
            fadeOutView(mLeftGlow);
            Log.w("updatingLocal", "hide left arrow");
        } else if (mLeftButton != null && mLeftButton.getVisibility() != View.VISIBLE) {
            fadeInView(mLeftButton);
            Log.w("updatingLocal", "show left arrow");
        }
        if (ParseUser.getCurrentUser() == null) {
            fadeInView(mLeftGlow);
        }
        if (pos == mSlidesDesc.size() - 1) {
            fadeOutView(mRightButton);
        } else {
            if (mRightButton.getVisibility() != View.VISIBLE) {
                fadeInView(mRightButton);
            }
            if (ParseUser.getCurrentUser() == null) {
                fadeInView(mLeftGlow);
            }
        }

        // on the home slide, glow the left arrow while notifications are pending
        if (mHomeSlideLocation == pos) {
            if (android.os.Build.VERSION.SDK_INT >= 18 && NotificationManger.getInstance(this).getNotifications().size() > 0 && ParseUser.getCurrentUser() == null) {
                glowLeftArrow();
            }
        } else {
            mLeftGlow.setVisibility(View.GONE);
        }
        // Checks the page actually shown, which may differ from pos; on the home slide the press
        // button shows instead of the home button.
        if (((Fragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem())) instanceof HomeSlideFragmentNew) {
            if (mHomeButton.getVisibility() == View.VISIBLE) {
                fadeOutView(mHomeButton);
            }
            fadeInView(mPressButton);
        } else {
            if (mHomeButton.getVisibility() != View.VISIBLE) {
                fadeInView(mHomeButton);
            }
            fadeOutView(mPressButton);
        }
    }

    /**
     * Pulses the glow overlay between transparent and opaque every 500 ms, reversing forever; the
     * view becomes visible when the animation starts and invisible again if it is cancelled. Each
     * call starts a separate animator.
     */
    private void glowLeftArrow() {
        if (mLeftGlow == null) {
            return;
        }
        mLeftGlow.setVisibility(View.INVISIBLE);
        final ObjectAnimator anim = ObjectAnimator.ofFloat(mLeftGlow, View.ALPHA, 0f, 1f);

        anim.setDuration(500);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLeftGlow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                anim.setRepeatCount(0);
                mLeftGlow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        anim.start();
    }

    /**
     * Fades the view out over FADE_IN_OUT_DURATTION ms and sets it INVISIBLE at the end, so it
     * keeps its layout space; a null view is ignored.
     */
    public void fadeOutView(final View view) {
        if (view != null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
            anim.setDuration(FADE_IN_OUT_DURATTION);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                }
            });
            anim.start();
        }
    }

    /**
     * Makes the view VISIBLE as the fade starts, so it is drawn while alpha rises from 0 to 1; a
     * null view is ignored.
     */
    public void fadeInView(final View view) {
        if (view != null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
            anim.setDuration(FADE_IN_OUT_DURATTION);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        }
    }

    /**
     * In edit mode the background changes and the three buttons get alpha 160 of 255, about 63%
     * opacity; leaving edit mode restores the background and full opacity.
     */
    public void changeBackroundViewInEditMode(boolean isEditMode) {
        if (isEditMode) {
            mMainView.setBackgroundColor(getResources().getColor(R.color.background_while_editing));
            mLeftButton.setAlpha(160);
            mRightButton.setAlpha(160);
            mHomeButton.setAlpha(160);
        } else {
            mMainView.setBackgroundResource(R.drawable.home_screen_bg);
            mLeftButton.setAlpha(255);
            mRightButton.setAlpha(255);
            mHomeButton.setAlpha(255);
        }
    }


    /**
     * Needs mTracker, which onStart sets; the action reads "home_slide_buttons " followed by the
     * details.
     */
    public void sendUiAnalytics(String action_details) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("home_slide_buttons" + " " + action_details)
                .build());
    }

    /**
     * Replaces any earlier page listener on each call.
     */
    private void configureViewPager() {
        if (mPager == null) {
            return;
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled reports the left page of the scroll, so each frame fetches that
                // fragment; the online one is also cached in fragmentHashMap.
                Fragment currFrag;
                if (mPager.getAdapter() instanceof SlidesAdapter) {
                    currFrag = (Fragment) mLocalAdapter.instantiateItem(mPager, i);
                } else {
                    currFrag = (Fragment) mOnlineAdapter.instantiateItem(mPager, i);
                    fragmentHashMap.put(i, currFrag);
                }
                // Scrolling over an editable slide turns its edit mode off and restores the normal
                // background.
                if (currFrag instanceof EditableHomeSFragment) {
                    changeBackroundViewInEditMode(false);
                    ((EditableHomeSFragment) currFrag).disableEditMode();
                }
                // Reaching the notification slide clears glowFlag, which stops the glow timer from
                // starting the pulse again.
                if (currFrag instanceof NotificationSlideFragment) {
                    tinyDB.putBoolean("glowFlag", false);
                }

            }

            @Override
            public void onPageSelected(int i) {
                // refreshPage runs before the assignment, so mHomeSlideLocation still holds the
                // previous page during that call.
                refreshPage(i);
                mHomeSlideLocation = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 0 is SCROLL_STATE_IDLE; dragging and settling both count as scrolling and
                // block the arrows.
                scrolling = !(i == 0);
            }

        });
    }

    /**
     * Reloads the online slides with no callback, only when the stored mode is online.
     */
    public void updateOnWiserReplyDecline() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("isFirstRun", true)) {//only if online
            Log.d("initilizeParse", "initializeAdapterFromParse 2497");
            initializeAdapterFromParse(null);

        }

    }

    /**
     * Online only: asks every MainWisersListFragment page to rebuild its list; getItem creates
     * fragments for positions not yet cached.
     */
    public void refreshOnMainWiser() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("isFirstRun", true) && mOnlineAdapter != null) {//only if online
            for (int i = 0; i < mOnlineAdapter.getCount(); i++) {
                Fragment currFrag = mOnlineAdapter.getItem(i);
                if (currFrag instanceof MainWisersListFragment) {
                    ((MainWisersListFragment) currFrag).initilizeList();
                }
            }
        }

    }


    /**
     * Adds a slide on the server for the current Parse user, with the type as its serial. A result
     * named "error" means the server refused it and shows an alert naming the slide; otherwise
     * isSlideUpdate is set and refreshPagerSlides adds the descriptor, renumbers and, with a
     * network, pushes the change to companions.
     */
    @Override
    public void addSlide(int slideType, final String slidename) {
        Slide slide = new Slide();
        slide.setType(String.valueOf(slideType));
        slide.setName(slidename);
        slide.setserial(slideType);

        // Precondition: a Parse user is signed in.
        slide.setWiserId(ParseUser.getCurrentUser().getObjectId());
        ParseApi.addNewSlide(slide, new SimpleCallback<Slide>() {
            @Override
            public void onDone(Slide results) {

                String errorString = String.format(getString(R.string.you_cannot_have_more_then_3_slides_of_the_same_type), slidename);
                if (results.getName().equals("error")) {
                    Utils.showAlert(NewHomeActivity.this, errorString, getResources().getColor(R.color.home_slide_title_color));
                    return;
                } else {
                    Log.d("slide add", "id: " + results.getObjectId());
                    ParseApi.createUpdateRequestObject(results.getObjectId(), 2, "", "Wiser Helper has added a new Slide for you", true);
                    isSlideUpdate = true;
                    refreshPagerSlides(results.getObjectId(), results, "AddSlide", 2);

                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect what the online
     * pager shows.
     */
    @Override
    public ArrayList<Slide> getCurrentSlides() {
        return mSlidesDesc;

    }

    /**
     * Shown even if another popup is open; the transaction goes on the back stack and is committed
     * with commitAllowingStateLoss, so it also proceeds after state has been saved.
     */
    @Override
    public void showSlideRemoverDialog(ArrayList<Slide> slide) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.grow_from_top, R.anim.shrink_from_bottom);
        transaction.addToBackStack(null);
        SlideRemoverFragment slideRemover = SlideRemoverFragment.newInstance(slide);
        transaction.replace(R.id.wiser_mirror_activity_container, slideRemover, SlideChooserFragment.class.getName());
        transaction.commitAllowingStateLoss();
        isPopUpFragmentShown = true;
        currentPopUp = slideRemover;
    }

    /**
     * Opens only when no popup is shown; the popup is recorded so the container's touch listener
     * can close it.
     */
    @Override
    public void showWiserMenuChooserDialog() {
        if (!isPopUpFragmentShown) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.grow_from_top, R.anim.shrink_from_bottom);
            transaction.addToBackStack(null);
            HomeMenuFragment homeMenuFragment = HomeMenuFragment.newInstance();
            transaction.replace(R.id.wiser_mirror_activity_container, homeMenuFragment, HomeMenuFragment.class.getName());
            transaction.commitAllowingStateLoss();
            isPopUpFragmentShown = true;
            currentPopUp = homeMenuFragment;
        }
    }

    /**
     * Like the menu, but opened without checking for another popup.
     */
    @Override
    public void showSlideChooserDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.grow_from_top, R.anim.shrink_from_bottom);
        transaction.addToBackStack(null);
        SlideChooserFragment slideChooser = SlideChooserFragment.newInstance();
        transaction.replace(R.id.wiser_mirror_activity_container, slideChooser, SlideChooserFragment.class.getName());
        transaction.commitAllowingStateLoss();
        isPopUpFragmentShown = true;
        currentPopUp = slideChooser;
    }

    /**
     * Only when no popup is shown; the listener is handed to the fragment before the commit.
     */
    @Override
    public void showDirectionBuilder(String homeAddress, String workAddress, ChooseDestinationFragment.ProgressBarVisibilityListener listener) {
        if (!isPopUpFragmentShown) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.grow_from_top, R.anim.shrink_from_bottom);
            transaction.addToBackStack(null);
            ChooseDestinationFragment chooseDestinationFragment = ChooseDestinationFragment.newInstance(homeAddress, workAddress);
            chooseDestinationFragment.setProgressBarListener(listener);
            transaction.replace(R.id.wiser_mirror_activity_container, chooseDestinationFragment, ChooseDestinationFragment.class.getName());
            transaction.commitAllowingStateLoss();
            isPopUpFragmentShown = true;
            currentPopUp = chooseDestinationFragment;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void removeSlide(final Slide slide) {
        // Example: dialog name X and slide number "( 2 of 3 )" give the remove question for X
        // followed by " ( 2 of 3 )?". Yes passes the slide's id and name to allowRemoveSlide; both
        // buttons dismiss the dialog.
        dialog = new Dialog(NewHomeActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.dialog_add_remove_slide);
        dialog.show();
        BaseTextView message = (BaseTextView) dialog.findViewById(R.id.dialog_invitation_actions_button_resend);
        message.setText(getString(R.string.do_you_want_to_remove_slide, slide.getDialogName()) + " " + slide.getSlideNo() + "?");
        dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowRemoveSlide(slide.getSlideId(), slide.getName());

                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Counts adapter pages whose fragment class simple name contains the slide's name. More than
     * one match removes the slide on the server and then from the pager; a single match or none
     * shows the one-slide-per-type alert. getItem may create fragments while counting.
     */
    private void allowRemoveSlide(final String slideId, final String name) {
        int i = 0;
        for (int i1 = 0; i1 < mOnlineAdapter.getCount(); i1++) {
            Log.e("Name", mOnlineAdapter.getItem(i1).getClass().getSimpleName() + "/" + name);
            if (mOnlineAdapter.getItem(i1).getClass().getSimpleName().contains(name)) {
                i++;
            }
        }
        if (i > 1) {
            ParseApi.removeSlide(slideId, new SimpleCallback<String>() {
                @Override
                public void onDone(String result) {
                    Log.d("slide remove", "result: " + result);
                    refreshPagerSlides(slideId, null, "RemoveSlide", 2);
                }
            });
        } else {
            Utils.showAlert(NewHomeActivity.this, getString(R.string.one_slide_of_each_type), getResources().getColor(R.color.home_slide_title_color));
        }

    }

    /**
     * Saves the current page as mHomeSlideLocation, then, with a network, sends an update push to
     * every companion whose invitation status is 0. Online, the local list changes at once:
     * "RemoveSlide" drops descriptors whose id matches case-insensitively, any other action adds a
     * descriptor built from results and sorts the list; both renumber and notify. In local mode
     * the list is left as it is. A non-remove action needs non-null results.
     */
    @Override
    public void refreshPagerSlides(final String newSlideId, Slide results, final String action, final int chageType) {

        mNewSlideId = newSlideId;
        mHomeSlideLocation = mPager.getCurrentItem();
        if (Utils.isNetworkAvailable(this)) {
            ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                @Override
                public void onDone(ArrayList<Invitation> result) {
                    if (result != null && result.size() > 0) {
                        for (Invitation inv : result) {
                            if (inv.getStatus().intValue() == 0) {
                                JSONObject update = ParseApi.createUpdateRequestObject(newSlideId, chageType, "", "wiser updated", true);

                                ParseApi.push(inv.getCompanionID(), null, update, new SimpleCallback<String>() {
                                    public void onDone(String result) {
                                        Log.d("doublePush", "push sent 619: " + result);
                                    }
                                });
                            }
                        }
                    }
                }
            });

        }

        if (mOnlineAdapter != null) {

            if (action.equalsIgnoreCase("RemoveSlide")) {
                // Iterator.remove allows deleting during the loop without a
                // ConcurrentModificationException.
                for (Iterator<Slide> iterator = mSlidesDesc.iterator(); iterator.hasNext(); ) {
                    Slide deleteSlide = iterator.next();
                    if (deleteSlide.getSlideId() != null && mSlidesDesc != null && deleteSlide.getSlideId().equalsIgnoreCase(mNewSlideId)) {
                        iterator.remove();
                    }
                }
                setSubTitle(mSlidesDesc);
                mOnlineAdapter.notifyDataSetChanged();
            } else {
                Slide newSlide = new Slide();
                newSlide.setType(results.getType());
                newSlide.setClassName(results.getClss(Integer.parseInt(results.getType())).getName());
                newSlide.setDialogName(results.getDialogSlideName(NewHomeActivity.this, Integer.parseInt(results.getType())));
                newSlide.setSlideId(results.getObjectId());
                newSlide.setName(results.getName());
                newSlide.setserial(results.getserial());
                mSlidesDesc.add(newSlide);

                if (mSlidesDesc != null && mSlidesDesc.size() > 0) {
                    Collections.sort(mSlidesDesc);
                }
                setSubTitle(mSlidesDesc);
                mOnlineAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pushes the change like refreshPagerSlides, then, when the slide id is in the list and the
     * online adapter is active, refreshes the editable fragment on the current page, not the page
     * of the matched slide.
     */
    @Override
    public void refreshSlideData(final String newSlideId, final int chageType) {
        mNewSlideId = newSlideId;
        mHomeSlideLocation = mPager.getCurrentItem();
        if (Utils.isNetworkAvailable(this)) {
            ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                @Override
                public void onDone(ArrayList<Invitation> result) {
                    if (result != null && result.size() > 0) {
                        for (Invitation inv : result) {
                            if (inv.getStatus().intValue() == 0) {
                                JSONObject update = ParseApi.createUpdateRequestObject(newSlideId, chageType, "", "wiser updated", true);

                                ParseApi.push(inv.getCompanionID(), null, update, new SimpleCallback<String>() {
                                    public void onDone(String result) {
                                        Log.d("doublePush", "push sent 619: " + result);
                                    }
                                });
                            }
                        }
                    }
                }
            });

        }
        for (int i = 0; i < mSlidesDesc.size(); i++) {
            if (mSlidesDesc.get(i).getSlideId() != null && mSlidesDesc.get(i).getSlideId().equalsIgnoreCase(mNewSlideId)) {
                Fragment currFrag = null;
                if (mPager.getAdapter() instanceof NewHomeActivity.OnlineAdapter) {
                    currFrag = (Fragment) mOnlineAdapter.instantiateItem(mPager, mHomeSlideLocation);
                }
                if (currFrag instanceof EditableHomeSFragment) {
                    ((EditableHomeSFragment) currFrag).refreshSlide();
                }
            }
        }

    }

    /**
     * Local adapter only: reloads the current page's items from the database when that page is
     * editable.
     */
    @Override
    public void refreshLocalSlide() {
        Fragment currFrag = null;
        if (mPager.getAdapter() instanceof SlidesAdapter) {
            currFrag = (Fragment) mLocalAdapter.instantiateItem(mPager, mHomeSlideLocation);
        }
        if (currFrag instanceof EditableHomeSFragment) {
            ((EditableHomeSFragment) currFrag).reloadItemsFromDb();
        }
    }

    /**
     * The one place in this class that clears isPopUpFragmentShown and currentPopUp, so arrow
     * navigation and the menu stay blocked until it runs.
     */
    @Override
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
        isPopUpFragmentShown = false;
        currentPopUp = null;
    }

    /**
     * May return null before doOnCreateWork has built the client.
     */
    @Override
    public GoogleApiClient getGoogleApiClient() {

        return mGoogleApiClient;
    }

    /**
     * Hides the soft keyboard attached to the view's window.
     */
    @Override
    public void hideFoftKeaboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Delegates to onHandleConnection, which only logs.
     */
    @Override
    public void onConnected(Bundle bundle) {
        onHandleConnection(bundle);

    }

    protected void onHandleConnection(Bundle bundle) {

        Log.d("SignInProcess", "onHandleConnection");
        Log.d("SignInProcess", "onConnected:" + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("SignInProcess", "onConnectionSuspended:" + i);
    }

    /**
     * If the failure has a resolution and none is running, its intent is started with RC_SIGN_IN,
     * so the outcome reaches the sign-in branch of onActivityResult, which clears
     * mIntentInProgress. A failed launch clears the flag and closes the progress dialog. An
     * outdated Play services version shows an update alert instead; other failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (!mIntentInProgress && connectionResult.hasResolution()) {
            Log.d("SignInProcess", "!mIntentInProgress && connectionResult.hasResolution()");

            Log.d("SignInProcess", "signInButtonClicked");
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Crashlytics.logException(e);
                mIntentInProgress = false;
                Log.d("SignInProcess", "thing");
                mProgressDialog.dismiss();

            }
        } else if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Utils.showAlert(NewHomeActivity.this, getString(R.string.update_google_play_services), getResources().getColor(R.color.home_slide_title_color));
            try {
                mProgressDialog.dismiss();
            } catch (NullPointerException npe) {

            }
        }
    }

    @Override
    public String getCurrentWiserId() {
        return null;
    }

    /**
     * Empty, so back does nothing and, with super not called, the back key does not finish the
     * home activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void inviteNewWiser(String phone, String name, String userId, String message) {

    }

    @Override
    public void replaceFragment(Fragment fragment) {

    }

    private class ContactChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }

    /**
     * Dispatches the app broadcasts registered in registerReceiver. Each delivery first resets
     * isSlideUpdate and isSlideInvite; the action then selects a settings upload or download, a
     * full slide reload with a jump to the changed slide, a refresh of one slide's items, or a
     * reload after invite events. Every branch also sends an analytics event.
     */
    private class CompanionUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("doublePush", "onReceive activity: " + intent.getAction());
            Log.d("push", "onReceive");
            forTestying = true;
            isSlideUpdate = false;
            isSlideInvite = false;


            Log.i("push", "onReceive intent.getAction(): " + intent.getAction());
            // The helper changed settings: upload the device state, then push an empty update to
            // the sender named in "sentBy".
            if (intent.getAction().equals("com.valtazo.home.UPDATE_SETTING")) {
                final String wiserId = intent.getStringExtra("sentBy");
                updateSettingsToServer();
                JSONObject updateJson = ParseApi.createUpdateRequestObject(null, 0, "", "", false);
                ParseApi.push(wiserId, "", updateJson, new SimpleCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        Log.d("push", "push settings update result: " + result);
                    }
                });
                sendEventAnalytics("Wiser Helper has updated Wiser's setting");

            } else if (intent.getAction().equals("com.valtazo.home.GET_SETTING")) {
                // Download path: permission checks come first, then the settings are fetched and
                // applied.
                writeSettingPermission();
                sendEventAnalytics("Wiser Helper has acquired Wiser's setting");
            } else if (intent.getAction().equals("com.valtazo.home.SLIDE_UPDATED")) {
                // With isSlideUpdate true, populateSlideFromParse hands this callback the newest
                // slide, notifies the adapter and returns to mHomeSlideLocation; the callback then
                // finds the page whose "parseSlideId" argument equals objectId and moves there 1.5
                // s later. Only the first match is used.
                isSlideUpdate = true;
                sendEventAnalytics("Wiser Helper has Updated Wiser's Slides");
                final String slideToUpdate = intent.getStringExtra("objectId");

                Log.d("initilizeParse", "initializeAdapterFromParse 2398");
                initializeAdapterFromParse(new SimpleCallback<Slide>() {
                    @Override
                    public void onDone(Slide result) {
                        if (mPager == null || mPager.getAdapter() == null) {
                            return;
                        }
                        if (mPager.getAdapter() instanceof FragmentStatePagerAdapter) {
                            final FragmentStatePagerAdapter myAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
                            // drops the pages made before the rebuild, so getItem reads the new slides
                            myAdapter.notifyDataSetChanged();

                            for (int i = 0; i < myAdapter.getCount(); i++) {
                                Fragment fragment = myAdapter.getItem(i);
                                if (fragment instanceof EditableHomeSFragment) {
                                    Log.d("look for match", "-------------------------------");
                                    Log.d("look for match", "slideToUpdate: " + slideToUpdate);
                                    Log.d("look for match", "this slide: " + fragment.getArguments().get("parseSlideId"));

                                    if (fragment.getArguments().get("parseSlideId").equals(slideToUpdate)) {
                                        Log.d("look for match", "found match at pos: " + i);
                                        final int finalSlidePos = i;
                                        // Kept in the runnable field so onDestroy can cancel a
                                        // move that has not fired yet.
                                        runnable = new Runnable() {
                                            public void run() {
                                                Log.d("setCurrentItem 2471", "setCurrentItem " + finalSlidePos);
                                                if (finalSlidePos <= mPager.getAdapter().getCount() - 1) {
                                                    mPager.getAdapter().notifyDataSetChanged();
                                                }
                                                mPager.setCurrentItem(finalSlidePos, true);
                                                Log.d("look for match", "set page to: " + finalSlidePos);
                                            }
                                        };
                                        handler.postDelayed(runnable, 1500);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (intent.getAction().equals("com.valtazo.home.ITEM_UPDATED")) {
                // Fetches the slide, then refreshes its local copy by type: "1" people contacts,
                // "2" apps, "11" reminders, each through the matching ParseApi update. Other
                // types, in local mode, refresh the slide at mHomeSlideLocation, cast to
                // EditableHomeSFragment. Independently of that fetch, any page whose parseSlideId
                // argument equals objectId is refreshed at once.
                sendEventAnalytics("Wiser Helper has update an item on the Slide");
                Log.d("doublePush", "ITEM_UPDATED");
                Log.d("push", "getting broadcast: " + intent.getAction());
                final String slideToUpdate = intent.getStringExtra("objectId");
                ParseApi.getSlide(NewHomeActivity.this, slideToUpdate, new SimpleCallback<Slide>() {
                    @Override
                    public void onDone(Slide result) {
                        if (result != null && result.getType() != null && result.getType().equals(String.valueOf(1))) {
                            ParseApi.getContactsBySlide(NewHomeActivity.this, slideToUpdate, new SimpleCallback<List<ParseContact>>() {
                                @Override
                                public void onDone(List<ParseContact> result) {
                                    ParseApi.updateLocalPeopleSlide(NewHomeActivity.this, result);
                                }
                            });
                        } else if (result != null && result.getType() != null && result.getType().equals(String.valueOf(2))) {
                            final String localId = result.getSlideLocalId();
                            ParseApi.getAppsBySlideId(slideToUpdate, new SimpleCallback<List<App>>() {
                                @Override
                                public void onDone(List<App> result) {
                                    ParseApi.updateLocalAppSlide(NewHomeActivity.this, result, localId);
                                }
                            });

                        } else  if (result != null && result.getType() != null && result.getType().equals(String.valueOf(11))) {
                            final String localId = result.getSlideLocalId();
                            ParseApi.getRemindersBySlide(context, slideToUpdate, new SimpleCallback<List<Reminder>>() {
                                @Override
                                public void onDone(List<Reminder> result) {
                                    ParseApi.updateLocalReminderSlide(NewHomeActivity.this, result, localId);
                                }
                            });
                        } else {
                            if (isLocal()) {
                                Fragment item = ((FragmentStatePagerAdapter) mPager.getAdapter()).getItem(mHomeSlideLocation);
                                ((EditableHomeSFragment) item).refreshSlide();
                            }
                        }
                    }
                });


                // Runs right away, before the slide fetch above returns; both adapters extend
                // FragmentStatePagerAdapter, so the cast holds for either.
                FragmentStatePagerAdapter myAdapter = (FragmentStatePagerAdapter) mPager.getAdapter();
                if (myAdapter != null) {
                    for (int i = 0; i < myAdapter.getCount(); i++) {
                        Fragment fragment = myAdapter.getItem(i);
                        if (fragment instanceof EditableHomeSFragment && fragment.getArguments() != null && fragment.getArguments().get("parseSlideId") != null && slideToUpdate != null) {
                            if (fragment.getArguments().get("parseSlideId").equals(slideToUpdate)) {
                                Log.d("setCurrentItem 576", "setCurrentItem " + " " + i);
                                if (i <= NewHomeActivity.this.mPager.getAdapter().getCount() - 1) {
                                    ((EditableHomeSFragment) fragment).refreshSlide();
                                }
                            }
                        }
                    }
                }

            } else if (intent.getAction().equals("com.valtazo.home.RECEIVED_INVITE")) {
                // Both flags are set before the reload; if isSlideUpdate is still set when the
                // load completes, populateSlideFromParse takes its slide-update branch, which
                // notifies the adapter and, with no original callback, leaves the page where it
                // is.
                isSlideInvite = true;
                isSlideUpdate = true;
                updateOnWiserReplyDecline();
                sendEventAnalytics("Wiser Helper has sent a invite request to Wiser");
            } else if (intent.getAction().equals("com.valtazo.home.WISER_REPLY")) {
                updateOnWiserReplyDecline();
                sendEventAnalytics("Wiser Helper has approved Wiser's request");
            } else if (intent.getAction().equals("com.valtazo.home.WISER_DECLINE")) {
                updateOnWiserReplyDecline();
                sendEventAnalytics("Wiser Helper has declined Wiser's request");
            }
        }
    }

    /**
     * Reloads on connectivity changes when there is a network and a Parse user. A real change, not
     * the first delivery, not a return and not during a load, reloads from Parse; the first
     * delivery after start calls initOnline only while local mode is stored. Example: started with
     * local mode stored while signed in, the first delivery calls initOnline, a later reconnect
     * reloads, and the delivery after onActivityResult is skipped.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("connectionReceiver", "onReceive coonection data");
            Log.i("connectionReceiver", "returningToActivity: " + returningToActivity);
            boolean isFirstRun = prefs.getBoolean("isFirstRun", true);
            if (Utils.isNetworkAvailable(context) && ParseUser.getCurrentUser() != null) {
                if (!restartingOnline && !returningToActivity && !isFromBoot) {
                    Log.e("connectionReceiver", "restart online");
                    Log.d("initilizeParse", "initializeAdapterFromParse 2268");
                    initializeAdapterFromParse(new SimpleCallback<Slide>() {
                        @Override
                        public void onDone(Slide result) {
                            Log.d("restartTest", "setting first run false 2283");
                            // populateSlideFromParse also stores online mode at its end; this
                            // callback runs only when isSlideUpdate is set.
                            prefs.edit().putBoolean("isFirstRun", false).commit();
                            Log.e("connectionReceiver", "finish restart online");
                        }
                    });

                } else if (!restartingOnline && isFromBoot && isFirstRun) {
                    isFromBoot = false;
                    initOnline(getString(R.string.going_online));
                }
            }
            // the broadcast a start or a return delivers is taken; the next one is a real change
            isFromBoot = false;
            returningToActivity = false;
        }
    }

    /**********************************************************************************************
     Adapter used to concat all the slides positions and setup the fragments, with their dialog
     and with all the important data (such as parseObjectID, slide_name etc.).
     Use notifyDatasetchanged when we want to update the adapter and "refresh" the mirror page.
     **********************************************************************************************/
    public class SlidesAdapter extends FragmentStatePagerAdapter {

        /**
         * Every local fragment is created in the constructor from the descriptors, with
         * parseSlideId, localSlideId, slide_name and slide_type arguments, and the same instances
         * are served for the adapter's lifetime.
         */
        private ArrayList<Fragment> list = new ArrayList<>();

        public SlidesAdapter(FragmentManager fm, ArrayList<Slide> slideList) {
            super(fm);
            for (Slide slide : slideList) {
                Fragment f;
                Bundle args = new Bundle();
                args.putString("parseSlideId", slide.getSlideId());
                args.putString("localSlideId", slide.getSlideLocalId());
                args.putString("slide_name", slide.getName());
                args.putString("slide_type", slide.getType());
                f = Fragment.instantiate(NewHomeActivity.this, slide.getClassName(), args);
                list.add(f);

            }
            Log.d("notifyDataSetChanged", "line 1253");
            notifyDataSetChanged();
        }

        /**
         * Debug listing, one line per fragment starting with its parseSlideId.
         */
        public String getList() {
            String list1 = "";
            for (Fragment fragment : list) {
                list1 += "\n" + fragment.getArguments().getString("parseSlideId") + ", type: " + fragment.getArguments().getString("slideType");

            }
            return list1;
        }

        /**
         * Only removes the page's view and skips the superclass, so the base adapter keeps the
         * fragment and reuses it when the page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (list != null) {
                container.removeView(list.get(position).getView());
            }
        }

        /**
         * Default POSITION_UNCHANGED: notifyDataSetChanged keeps existing pages, unlike
         * OnlineAdapter.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returning null means no fragment states are saved for this pager.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Online pager adapter that reads mSlidesDesc live. getItemPosition returns POSITION_NONE and
     * notifyDataSetChanged clears the cache, so each notify destroys every page and rebuilds it
     * through getItem from the current descriptors. Example: after a descriptor is inserted at
     * index 3, the next notify builds page 3 from it instead of reusing the old fragment.
     */
    class OnlineAdapter extends FragmentStatePagerAdapter {

        public OnlineAdapter() {
            super(NewHomeActivity.this.getSupportFragmentManager());

        }


        @Override
        public int getCount() {
            return mSlidesDesc.size();
        }

        @Override
        public Fragment getItem(int index) {
            Fragment f = null;
            // Arguments include slide_no, which the local adapter does not pass.
            Slide tmp = mSlidesDesc.get(index);
            Bundle args = new Bundle();
            args.putString("localSlideId", tmp.getSlideLocalId());

            args.putString("parseSlideId", tmp.getSlideId());
            args.putString("localSlideId", tmp.getSlideLocalId());
            args.putString("slide_name", tmp.getName());
            args.putString("slide_no", tmp.getSlideNo());
            args.putString("slide_type", tmp.getType());

            try {
                // A cached fragment for this position is returned as is, so its arguments are the
                // ones it was created with.
                f = getFragment(index);

            } catch (IllegalStateException illegalStateException) {

            }

            // Created from the descriptor's class name and cached under its position until the
            // next notify.
            if (f == null) {
                f = Fragment.instantiate(NewHomeActivity.this, tmp.getClassName(), args);
                fragmentHashMap.put(index, f);
            }
            return f;
        }

        public Fragment getFragment(int position) {
            return fragmentHashMap.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            if (fragmentHashMap != null) {
                fragmentHashMap.clear();
            }
            Log.d("notifyDataSetChanged", "line 725");
            super.notifyDataSetChanged();
        }


        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * Reads the installed applications on a background thread and uploads the converted list in
     * onPostExecute, on the UI thread.
     */
    private class ApplicationsAsyncTaskLoader extends AsyncTask<Void, Void, CopyOnWriteArrayList<App>> {

        @Override
        protected CopyOnWriteArrayList<App> doInBackground(Void... params) {

            return Utils.convertAppDescriptionListToAppList(ApplicationManager.LoadApplicationsInfo(NewHomeActivity.this));
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<App> result) {
            super.onPostExecute(result);
            ParseApi.updateAppDataOnParse(result, NewHomeActivity.this);

        }

    }

    /**
     * When a push notification is opened, starts this activity with FLAG_ACTIVITY_NEW_TASK, which
     * a non-activity context needs, and copies all of the push intent's extras so the activity can
     * read notificationType, invite_id or package_name.
     */
    public class NewHomeNotificationReceiver extends ParsePushBroadcastReceiver {
        @Override
        public void onPushOpen(Context ctx, Intent intent) {
            Intent activityIntent = new Intent(ctx, NewHomeActivity.class);
            activityIntent.putExtras(intent.getExtras());
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(activityIntent);
        }
    }
}
