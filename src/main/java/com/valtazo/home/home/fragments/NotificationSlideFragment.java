/*
 * Shows the device's collected notifications as a list, with an empty state and an optional share
 * prompt. The adapter fills the fragment-level mItems from the NotificationManger singleton and
 * shows or hides the list, empty view, permission button and recommend button. Taps on rows go
 * through onClickListener, which reads the same mItems by layout position, opens the matching app,
 * dialog or invite, and then clears system-type items. On each resume the fragment registers
 * mReceiver for "notification_change", starts the WISERNotifications service and refreshes.
 * onDestroyView unregisters mReceiver.
 */
package com.valtazo.home.home.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.adapters.BaseRecyclerViewAdapter;
import com.valtazo.home.datamodel.NotificationItem;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.home.services.WISERNotifications;
import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.util.TinyDB;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseTextView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Its own onClick serves only the permission button that refreshNotifications wires up; list rows
 * use the separate onClickListener field instead.
 */
public class NotificationSlideFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = "NotificationSlideFrag";
    private RecyclerView mList;
    /**
     * Not owned by the adapter: the adapter constructor and every refresh replace it with a new
     * snapshot, and the row click listener reads it by layout position, so both must see the same
     * list to stay in step.
     */
    private CopyOnWriteArrayList<NotificationItem> mItems;
    private NotificationAdapter mAdapter;
    private View mEmptyCaseView;
    private View mRootView;
    private View mRecommendBtn;
    private String sentBy;
    private String message;
    /**
     * Source of the "voice_package" key that marks voicemail rows and the "voice_number" key
     * dialled from the voicemail dialog.
     */
    private TinyDB tinyDB;

    /**
     * Filled in onAttach by casting the host context, so the hosting activity must implement
     * FragmentHandler or attaching throws ClassCastException.
     */
    public FragmentHandler fragmentHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentHandler = (FragmentHandler) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A null parent means the root layout's own layout params are not applied by the inflater.
        mRootView = inflater.inflate(R.layout.notice_board_slide, null);
        sendScreenAnalytics(getClass().getSimpleName());

        mList = (RecyclerView) mRootView.findViewById(R.id.notice_board_list);
        mEmptyCaseView = mRootView.findViewById(R.id.notice_board_empty_case_container);
        mRecommendBtn = mRootView.findViewById(R.id.notice_board_recommend_btn);
        // The adapter and TinyDB are built only when the application-wide context exists; binding,
        // clicks and refreshes below all use both.
        if (WiserApp.mContext != null) {
            mAdapter = new NotificationAdapter(WiserApp.mContext);
            tinyDB = new TinyDB(WiserApp.mContext);

        }
        mList.setAdapter(mAdapter);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Shows the list loaded in the adapter constructor; the visibility of the list and empty
        // views is decided later, when onResume calls refreshNotifications.
        mAdapter.notifyDataSetChanged();

        mRecommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecommendClicked();
            }
        });

        return mRootView;
    }

    /**
     * Opens an SMS composer through ACTION_VIEW on a bare "sms:" URI, with the invite text
     * prefilled through the "sms_body" extra. The analytics event is sent only after startActivity
     * returns; when no app can handle the intent, the ActivityNotFoundException is swallowed and
     * nothing is logged.
     */
    public void onRecommendClicked() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", "Try Wiser!\nI'm now loving my phone. The Wiser app makes my smartphone easy to enjoy. Click on the link\nhttps://play.google.com/store/apps/details?id=com.valtazo.home");
            startActivity(sendIntent);
            ((NewHomeActivity) getActivity()).sendUiAnalytics("recommend_a_friend");
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Holds one row's text and icon views. Every row root shares the fragment's onClickListener,
     * which finds the item by the row's layout position rather than by anything stored in the
     * holder.
     */
    public class BoardHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public TextView tv;
        public SimpleDraweeView iv;

        public BoardHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.notification_item_text);
            iv = (SimpleDraweeView) itemView.findViewById(R.id.notification_item_icon);
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Reads and replaces the enclosing fragment's mItems, and also toggles the fragment's views,
     * so it only works while the fragment's view exists.
     */
    public class NotificationAdapter extends BaseRecyclerViewAdapter<BoardHolder> {
        /**
         * Resource id of the icon last picked by makeNotification; each bind that reaches
         * getCorrectSlideIcon overwrites it.
         */
        int defaultIcon;

        public NotificationAdapter(Context context) {
            super();
            mItems = NotificationManger.getInstance(context).getNotifications();
        }

        /**
         * Chooses among three states. Without listener permission, it shows the empty view with a
         * permission button and message. With permission but no items, it shows the empty view
         * with a "no notification" message. With items, it shows the list, and the recommend
         * button appears only for one to three items: 2 items show it, 5 hide it.
         */
        public void refreshNotifications(Context context) {

            NotificationManger manger = NotificationManger.getInstance(context);
            Log.w("notifications", "has permmision: " + manger.isNotificationPermissionGranted());
            if (!manger.isNotificationPermissionGranted()) {

                mList.setVisibility(View.GONE);
                mEmptyCaseView.setVisibility(View.VISIBLE);
                TextView message = (TextView) mRootView.findViewById(R.id.notice_board_message);
                View button = mRootView.findViewById(R.id.notice_board_permission_btn);
                button.setVisibility(View.VISIBLE);
                // The button's tap reaches the fragment's onClick, which starts the service or
                // opens the listener settings.
                button.setOnClickListener(NotificationSlideFragment.this);
                message.setText(R.string.no_notification_permission);
                mRecommendBtn.setVisibility(View.GONE);

            } else {
                // Hides a permission button left visible by an earlier pass made before permission
                // was granted.
                mRootView.findViewById(R.id.notice_board_permission_btn).setVisibility(View.GONE);
                // Swaps in a fresh snapshot before notifying, so getItemCount and binding read the
                // new list.
                mItems = manger.getNotifications();
                notifyDataSetChanged();
                if (mItems.size() == 0) {
                    mList.setVisibility(View.GONE);
                    mEmptyCaseView.setVisibility(View.VISIBLE);
                    TextView message = (TextView) mRootView.findViewById(R.id.notice_board_message);
                    message.setText(R.string.no_notification);
                    mRecommendBtn.setVisibility(View.GONE);
                } else {
                    mList.setVisibility(View.VISIBLE);
                    mEmptyCaseView.setVisibility(View.GONE);
                    if (mItems.size() <= 3) {
                        mRecommendBtn.setVisibility(View.VISIBLE);
                    } else {
                        mRecommendBtn.setVisibility(View.GONE);
                    }

                }
            }
            // Also notifies on the no-permission path, where mItems is left as it was.
            notifyDataSetChanged();

        }

        @Override
        public BoardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.notification_item, viewGroup, false);
            return new BoardHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public void onBindViewHolder(final BoardHolder holder, int position) {
            // Binds text and icon by type. Type 0 is split by package: the app's own package goes
            // through makeNotification. The "com.android.missed" pseudo-package shows the full
            // message and the caller photo, with a placeholder. The voicemail package stored in
            // TinyDB shows a plural count and the voicemail icon. Any other package shows a plural
            // count and that app's launcher icon. Type 2 is SMS. Other types set nothing, so a
            // recycled holder keeps its earlier content.
            NotificationItem item = mItems.get(position);

            // type 0: system notification
            if (item.getType() == 0) {

                // Resets the icon background that an SMS row bound earlier to this recycled holder
                // may have tinted.
                holder.iv.setBackgroundColor(Color.WHITE);

                if (item.getPackageName().equalsIgnoreCase("com.valtazo.home")) {

                    makeNotification(item, holder.tv, holder.iv);
                } else if (item.getPackageName().equalsIgnoreCase("com.android.missed")) {

                    holder.tv.setText(item.getmFullMsg());
                    Utils.setImageURIPlaceHolder(Uri.parse(item.getPhoto()), holder.iv, R.drawable.profile_placement);
                } else if (item.getPackageName().equalsIgnoreCase(tinyDB.getString("voice_package"))) {

                        // The count both picks the plural form and fills the format argument, so a
                        // count of 3 gives the plural form with 3 inserted.
                        holder.tv.setText(WiserApp.mContext.getResources().getQuantityString(NotificationManger.getStringIdForPackage(item.getPackageName()), item.getCount(), item.getCount()));
                        Utils.setImageURINoCircle(R.drawable.ic_voicemail, holder.iv);
                    }else {

                    // NotificationManger.getStringIdForPackage picks the plurals resource for the
                    // package, which is then formatted with the count the same way.
                    holder.tv.setText(WiserApp.mContext.getResources().getQuantityString(NotificationManger.getStringIdForPackage(item.getPackageName()), item.getCount(), item.getCount()));

                    try {
                        Drawable icon;
                        // If the package is not installed, NameNotFoundException leaves whatever
                        // icon the recycled holder had before.
                        icon = WiserApp.mContext.getPackageManager().getApplicationIcon(item.getPackageName());
                        holder.iv.setImageDrawable(icon);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {

                    }


                }

            // type 2: SMS notification
            } else if (item.getType() == 2) {

                try {
                    // Formats R.plurals.sms the same way: the count selects the form and is
                    // inserted as the argument.
                    holder.tv.setText(WiserApp.mContext.getResources().getQuantityString(R.plurals.sms, item.getCount(), item.getCount()));
                } catch (NullPointerException e) {

                }
                Utils.setImageURI(R.drawable.home_slide_messaging_icon, holder.iv);

                // SRC mode replaces the background drawable's pixels with the messaging colour.
                // This needs the icon view to have a background drawable and the fragment to be
                // attached, because getActivity() is used.
                holder.iv.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.messaging_bg), PorterDuff.Mode.SRC);

            }

            Log.d("notifications", "item: " + item.getType());

        }


        /**
         * Parses mFullMsg as "head-rest". Head is a package name (it contains a dot) or otherwise
         * a contact key; rest is the text to show. If rest contains "/", its third slash segment
         * is shown: for "com.example.app-a/b/c" the text is "c". Messages that mention neither
         * "application" nor "contact" get a keyword icon from getCorrectSlideIcon and return
         * early. Others fall through to load an icon for the head.
         */
        private void makeNotification(NotificationItem item, TextView tv, SimpleDraweeView iv) {



            // A null message leaves the recycled holder's text and icon untouched.
            if (null == item.getmFullMsg()) {
                return;
            }

            if (item.getmFullMsg().contains("-")) {
                String msg[] = null;
                try {
                    msg = item.getmFullMsg().split("-");
                } catch (IndexOutOfBoundsException ex) {

                }
                try {
                    // String.split drops trailing empty strings, so "hello-" gives ["hello"]. That
                    // sets the text to "hello" and falls through to the icon lookup with head
                    // "hello".
                    if (msg.length == 1) {
                        tv.setText(msg[0]);
                    } else {
                        if (msg[1].contains("/")) {
                            tv.setText(msg[1].split("/")[2]);
                        } else {
                            tv.setText(msg[1]);
                        }
                        // The keyword icon is picked from the text part only, not from the head.
                        if (!item.getmFullMsg().contains("application") && !item.getmFullMsg().contains("contact")) {
                            defaultIcon = getCorrectSlideIcon(msg[1]);
                            Utils.setImageURI(defaultIcon, iv);

                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {

                }
            } else {
                // Without a dash the whole message is the text. If it mentions "application" or
                // "contact", the whole message then becomes the lookup key below.
                tv.setText(item.getmFullMsg());

                if (!item.getmFullMsg().contains("application") && !item.getmFullMsg().contains("contact")) {
                    defaultIcon = getCorrectSlideIcon(item.getmFullMsg());
                    Utils.setImageURI(defaultIcon, iv);

                    return;
                }

            }

            // Splits again because the branches above keep their arrays local. A message made only
            // of dashes, such as "---", splits to an empty array and stops here.
            String msg[] = item.getmFullMsg().split("-");
            if (msg.length == 0) {
                return;
            }

            if (msg[0] != null) {
                // A dot marks a package name; anything else is looked up as a contact.
                if (msg[0].contains(".")) {
                    try {
                        // The icon of an installed app is used directly. Only a null drawable or a
                        // missing package falls back to the remote App record.
                        Drawable d = WiserApp.mContext.getPackageManager().getApplicationIcon(msg[0]);

                        if (d != null) {
                            iv.setImageDrawable(d);
                        } else {
                            // If the App record has no icon, the generic apps icon is used. A null
                            // record leaves the icon unchanged.
                            ParseApi.getAppByPackageName(msg[0], new SimpleCallback<App>() {
                                @Override
                                public void onDone(App object) {
                                    if (object != null) {
                                        if (object.getAppIcon() != null) {
                                            Utils.setImageURI(Uri.parse(object.getAppIcon().getUrl()), iv);
                                        } else {
                                            Utils.setImageURI(R.drawable.ic_apps_black, iv);
                                        }
                                    }
                                }
                            });
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        //get icon from parse
                        ParseApi.getAppByPackageName((msg[0]), new SimpleCallback<App>() {
                            @Override
                            public void onDone(App object) {
                                if (object != null) {
                                    if (object != null && object.getAppIcon() != null) {
                                        if (object.getAppIcon() != null) {
                                            Utils.setImageURI(Uri.parse(object.getAppIcon().getUrl()), iv);
                                        } else {
                                            Utils.setImageURI(R.drawable.ic_apps_black, iv);
                                        }
                                    }
                                }
                            }

                        });
                    }
                } else { //contact
                    //get photo from parse

                    ParseApi.getContact(msg[0], new SimpleCallback<ParseContact>() {
                        @Override
                        public void onDone(ParseContact object) {
                            if (object != null) {
                                if (object.getImageFile() != null) {
                                    Utils.setImageURI(Uri.parse(object.getImageFile().getUrl()), iv);
                                } else {
                                    Utils.setImageURI(R.drawable.default_avatar, iv);
                                }

                            }

                        }
                    });
                }
            }
        }

        /**
         * Returns the first match in this order, with case-sensitive contains checks. The exact
         * "has removed a … App from Home's Slide" phrases come first, then the "added/removed a X"
         * pairs, the invitation phrases, and finally lowercase keywords. For example, "removed a
         * Favorite People" gives ic_contact_black, "turned wifi on" gives ic_wifi_black, and text
         * matching nothing gives wiser_icon_small.
         */
        private int getCorrectSlideIcon(String category) {
            if (category.contains("has removed a Messaging App from Home's Slide")) {
                return R.drawable.home_slide_message_solid;
            } else if (category.contains("has removed a Gallery App from Home's Slide")) {
              return R.drawable.home_slide_gallery_solid;
            } else if (category.contains("has removed a Camera App from Home's Slide")) {
                return R.drawable.home_slide_camera_solid;
            } else if (category.contains("has removed a Applications App from Home's Slide")) {
                return R.drawable.home_slide_apps_solid;
            } else if (category.contains("added a Favorite People") || category.contains("removed a Favorite People")) {
                return R.drawable.ic_contact_black;
            } else if (category.contains("added a Application") || category.contains("removed a Application")) {
                return R.drawable.ic_apps_black;
            } else if (category.contains("added a Setting") || category.contains("removed a Setting")) {
                return R.drawable.ic_setting_black;
            } else if (category.contains("added a Direction") || category.contains("removed a Direction")) {
                return R.drawable.ic_directions_black;
            } else if (category.contains("added a SOS") || category.contains("removed a SOS")) {
                return R.drawable.ic_sos_black;
            } else if (category.contains("added a Reminder") || category.contains("removed a Reminder")) {
                return R.drawable.ic_reminder_black;
            } else if (category.contains("please accept the invitation to interact") || category.contains("please resend the invitation to interact")) {
                return R.drawable.companion_icon;
            } else if (category.contains("contact")) {
                return R.drawable.default_avatar;
            } else if (category.contains("application")) {
                return R.drawable.ic_apps_black;
            } else if (category.contains("direction")) {
                return R.drawable.directions_icon;
            } else if (category.contains("System Settings")) {
                return R.drawable.setting_title_icon;
            } else if (category.contains("wifi")) {
                return R.drawable.ic_wifi_black;
            } else if (category.contains("bluetooth")) {
                return R.drawable.ic_bluetooth_black;
            } else if (category.contains("location")) {
                return R.drawable.ic_location_black;
            } else if (category.contains("sounds")) {
                return R.drawable.ic_sound_black;
            } else if (category.contains("date & time")) {
                return R.drawable.ic_datetime_black;
            } else if (category.contains("battery")) {
                return R.drawable.ic_battery_black;
            } else if (category.contains("reminder")) {
                return R.drawable.ic_reminder_black;

            } else {
                return R.drawable.wiser_icon_small;
            }


        }

        /**
         * Returns a colour resource id, not a colour value, so the caller must resolve it. The
         * first match wins; for instance "Favorite People" beats "Application" when both appear.
         */
        private int getSlideColor(String category) {
            if (category.contains("Favorite People")) {
                return R.color.people_slide_title_color;
            } else if (category.contains("Application")) {
                return R.color.apps_slide_title_color;
            } else if (category.contains("Direction")) {
                return R.color.directions_slide_title_color;
            } else if (category.contains("Setting")) {
                return R.color.settings_slide_title_color;
            } else if (category.contains("SOS")) {
                return R.color.sos_slide_title_color;
            } else if (category.contains("Reminder")) {
                return R.color.reminder_slide_title_color;
            } else {
                return R.color.home_slide_title_color;
            }
        }
    }


    /**
     * Maps a tapped row to mItems through its layout position. A view that is not laid out gives
     * NO_POSITION (-1), and the resulting IndexOutOfBoundsException is caught at the end, so the
     * tap does nothing. SMS rows open the SMS app. System rows open an invite, a call dialog, a
     * voicemail dialog or the posting app, and are then cleared.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (WiserApp.mContext == null) {
                return;
            }
            int position = mList.getChildLayoutPosition(v);

            try {
                final NotificationItem item = mItems.get(position);
                switch (item.getType()) {
                    // SMS notification
                    case 2:
                        PackageManager manager;
                        Intent intentMessage;
                        String myPackage;

                        // From KitKat on, the user's default SMS app is launched through its
                        // launcher intent. Older releases use the generic MMS/SMS MIME-type intent
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            myPackage = Telephony.Sms.getDefaultSmsPackage(WiserApp.mContext);
                            manager = WiserApp.mContext.getPackageManager();
                            intentMessage = manager.getLaunchIntentForPackage(myPackage);
                            intentMessage.addCategory(Intent.CATEGORY_LAUNCHER);
                            // NEW_TASK is added because these intents target another app's
                            // launcher entry point.
                            intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        } else {

                            intentMessage = new Intent(Intent.ACTION_MAIN);
                            intentMessage.addCategory(Intent.CATEGORY_DEFAULT);
                            intentMessage.setType("vnd.android-dir/mms-sms");
                            intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }


                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(intentMessage);
                        sendEventAnalytics("NotificationSlide - sms");
                        break;

                    // system notification
                    case 0: {

                        try {
                            // A message containing "@" is treated as an invite: the part before
                            // the first "/" is split on "-", and its second piece is passed to the
                            // host activity as the sender. This local sentBy is separate from the
                            // field of the same name.
                            if (item.getmFullMsg().contains("@")) {

                                String msg[] = item.getmFullMsg().split("/");

                                String sentBy = msg[0].split("-")[1];

                                ((NewHomeActivity) getActivity()).getInviteIfExist(sentBy);
                            } else if (item.getPackageName().equalsIgnoreCase("com.android.missed")) {
                                showAskCallDialog(item.getCallerName(), item.getPhoneNumber());
                            } else if (item.getPackageName().equalsIgnoreCase(tinyDB.getString("voice_package"))) {
                                showAskVoiceMailDialog(item.getCallerName());
                            } else {
                                Intent intent = WiserApp.mContext.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The app's own launch intent is built but never started, so
                                // tapping one of its own notifications only clears it.
                                if (!item.getPackageName().equalsIgnoreCase("com.valtazo.home")) {
                                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    startActivity(intent);
                                }
                            }


                        } catch (NullPointerException ex) {

                        }


                    }
                }

                // Only type 0 items are cleared after a tap, keyed by their row id as a string.
                // SMS rows stay in the list until the manager changes them.
                if (item.getType() == 0) {
                    try {
                        NotificationManger.getInstance(WiserApp.mContext).clearNotifications(item.getRowID() + "");

                    } catch (NullPointerException ex) {

                    }


                }
            } catch (IndexOutOfBoundsException ex) {

            }
        }
    };

    /**
     * Registers on the application context, so the receiver is tied to that context and not to the
     * activity. The order is register, start the service, then refresh, so changes made after this
     * point arrive as "notification_change" broadcasts. A null context or adapter turns the whole
     * step into a no-op through the caught NullPointerException.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            WiserApp.mContext.registerReceiver(mReceiver, new IntentFilter("notification_change"));
            Intent intent = new Intent(WiserApp.mContext, WISERNotifications.class);
            WiserApp.mContext.startService(intent);
            mAdapter.refreshNotifications(WiserApp.mContext);
        } catch (NullPointerException ex) {

        }
    }

    /**
     * Unregisters from the same application context. If registration never happened, for example
     * because onResume threw before registering, the IllegalArgumentException is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            WiserApp.mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ex) {

        }
    }

    /**
     * Handles the permission button. If permission has been granted in the meantime, it restarts
     * the listener service. Otherwise it opens the notification listener settings screen through
     * its action string.
     */
    @Override
    public void onClick(View v) {
        if (NotificationManger.getInstance(getActivity().getApplicationContext()).isNotificationPermissionGranted()) {
            Intent intentService = new Intent(getActivity(), WISERNotifications.class);
            getActivity().startService(intentService);
        } else {
            if (getActivity() != null) {
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

            }
        }
    }

    /**
     * Refreshes the adapter on each "notification_change" broadcast, using the broadcast's
     * context. An IllegalStateException raised during the refresh is reported to Crashlytics
     * instead of crashing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                try {

                    mAdapter.refreshNotifications(context);
                } catch (IllegalStateException ex) {
                    Crashlytics.logException(ex);

                }

            }
        }
    };
    /**
     * Asks before calling. Save places the call at once with ACTION_CALL on "tel:" plus the
     * number, which needs the CALL_PHONE permission. Cancel only dismisses the dialog.
     */
    private void showAskCallDialog(String name , final String num)
    {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.dialog_ask_for_call);

        BaseTextView tvTitle = (BaseTextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.would_you_like_to_call, name));
        // The buttons can be wired after show() because the content view is already set.
        dialog.show();

        Button btSave = (Button) dialog.findViewById(R.id.btnSave);

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri u = Uri.parse("tel:"+num);
                Intent i = new Intent(Intent.ACTION_CALL,u);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(i);
                dialog.dismiss();
            }
        });

        Button btCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Reuses the call dialog layout with voicemail wording. The number is read from TinyDB once,
     * when the dialog opens, so a change to "voice_number" while it is open is not picked up.
     */
    private void showAskVoiceMailDialog(String name )
    {
        final String voicemailNum = tinyDB.getString("voice_number");
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.dialog_ask_for_call);

        BaseTextView tvTitle = (BaseTextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.would_you_like_to_voicemail, name));
        dialog.show();

        Button btSave = (Button) dialog.findViewById(R.id.btnSave);

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the stored voicemail number with ACTION_CALL, which needs the same
                // CALL_PHONE permission as the missed-call dialog.
                Uri u = Uri.parse("tel:"+voicemailNum);
                Intent i = new Intent(Intent.ACTION_CALL,u);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                startActivity(i);
                dialog.dismiss();
            }
        });

        Button btCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
