/*
 * Shows one companion invitation as a slide. initSlide reads the invitation id and a numeric
 * status from the arguments, and updateUi fetches the companion user, fills name and photo and
 * calls setUiByStatus to relabel both buttons. onClick turns each press into a confirmation dialog
 * whose Yes action changes the invitation on the server: approveInvite stores status 0,
 * reSendInvitation 3, removeCompanion 2, and deleteInvitation removes it, each then pushing a
 * notification to the other user. status, mCompanion, isApproved and invitationId are shared
 * across these asynchronous callbacks, and mCompanion stays null until the first fetch returns.
 */
package com.valtazo.home.home.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.activities.DialerActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.receivers.ParseBroadcastReceiver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.CustomTextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The fragment is the click listener for both slide buttons, registered in initSlide, so every
 * press arrives in onClick and is told apart by view id.
 */
public class CompanionSlideFragment extends BaseFragment implements View.OnClickListener {
    SimpleDraweeView mProfileImage;
    CustomTextView mLeftButton;
    CustomTextView mRightButton;
    CustomTextView mSlideText;
    /**
     * Chooses the interim slide text in updateUi; set from the argument status in initSlide and to
     * true after a saved approve or resend, while setUiByStatus replaces that text for statuses 0
     * to 3.
     */
    boolean isApproved;
    /**
     * Host activity, cast in onAttach; told through onCompanionRequestHandled after an invitation
     * has been deleted.
     */
    SignInSuggestionFragment.SignInListener mListener;
    /**
     * Companion fetched by updateUi; null until the first fetch succeeds, and read later by the
     * dialogs and the push calls for its name and user id.
     */
    ParseUser mCompanion;
    /**
     * Invitation state: 0 approved, 1 waiting for this user's approval, 2 stored by
     * removeCompanion, 3 stored by reSendInvitation. Read first from the arguments, then replaced
     * by the fetched user's status field.
     */
    int status;
    private boolean isDataLocal;
    private ProgressBar mProgressBar;
    private String TAG = "CompanionSlideFragment";
    /**
     * Parse id of the invitation, from the parseSlideId argument; every server lookup and save
     * here uses it, while pushes go to user ids.
     */
    private String invitationId;
    private View view;
    private boolean isAttached;


    public CompanionSlideFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements SignInListener.
        mListener = (SignInSuggestionFragment.SignInListener) activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.companion_slide, container, false);

        // initSlide must run before the first updateUi from onViewCreated, because it reads the
        // arguments and binds the views that the fetch callback writes to.
        initSlide(view);

        sendEventAnalytics("CompanionSlide Screen");
        sendScreenAnalytics(this.getClass().getSimpleName());
        return view;
    }

    /**
     * Reloads the slide from the server: asks the host NewHomeActivity to refresh (the cast
     * requires that host), then, unless this is the first run, fetches the inviting user and fills
     * text, photo and buttons in the callback. It runs from onViewCreated, when the slide becomes
     * visible, and after each saved change, so several fetches can overlap and each callback
     * overwrites the views.
     */
    public void updateUi() {
        ((NewHomeActivity) getActivity()).refreshOnMainWiser();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The flag defaults to true when never stored, so until something writes false the fetch
        // is skipped and the no-connection message replaces the loader.
        if (sharedPreferences.getBoolean("isFirstRun", true)) {
            mProgressBar.setVisibility(View.GONE);
            mSlideText.setVisibility(View.VISIBLE);
            mSlideText.setText(getString(R.string.no_connection));
            return;
        }
        // The lookup is asynchronous; the loader stays visible until the callback hides it, which
        // does not happen when the callback returns early on null or error.
        ParseApi.getUserInviteDetails(invitationId, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(ParseUser user) {
                // The callback can arrive after the fragment has left its activity; getString and
                // getResources below need it added.
                if (!isAdded() || user == null) {
                    return;
                }
                // A failed lookup comes back as a user whose object id is the marker "error" and
                // whose username holds the message to show.
                if (user.getObjectId().equals("error")) {
                    Utils.showAlert(getActivity(), user.getUsername(), getResources().getColor(R.color.companion_slide_title_color));
                    Log.d(TAG, "error retrieving user: " + user);
                    return;
                }
                mCompanion = user;
                try {
                    // Interim text from the argument status; setUiByStatus below overwrites it for
                    // statuses 0 to 3.
                    if (!isApproved) {
                        mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_be_your_companion));
                    } else {
                        mSlideText.setText(mCompanion.getUsername() + " \n" + getString(R.string.is_your_companion));
                    }


                    // Without an uploaded image the placeholder drawable is shown instead.
                    ParseFile imageFile = mCompanion.getParseFile("image");
                    if (imageFile != null) {
                        mProfileImage.setImageURI(Uri.parse(imageFile.getUrl()));

                    } else {
                        Utils.setImageURINoCircle(R.drawable.profile_placement, mProfileImage);
                    }

                } catch (IllegalStateException e) {
                    // An IllegalStateException here is logged and reported to Crashlytics, and the
                    // status handling below still runs.
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                mProgressBar.setVisibility(View.GONE);
                mSlideText.setVisibility(View.VISIBLE);
                // The server value replaces the argument status; the cast and unboxing require the
                // user to carry an integer status field. For example, 1 relabels the buttons to
                // approve and reject.
                status = (Integer) mCompanion.get("status");
                setUiByStatus(status);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First refresh, once initSlide has bound the views.
        updateUi();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // When the pager shows this slide before onCreateView has run, view is still null and
        // onViewCreated performs the first refresh instead.
        if (isVisibleToUser) {
            isAttached = true;
            if (view != null) { // refresh only once the view exists
                updateUi();
            }
        }
    }


    /**
     * Binds the views and copies the arguments into fields. The fragment must have been given
     * arguments; a missing status reads as 0 (approved) and a missing parseSlideId as null.
     */
    public void initSlide(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isDataLocal = sharedPreferences.getBoolean("isFirstRun", true);
        mLeftButton = (CustomTextView) view.findViewById(R.id.companion_slide_approve_btn);
        mRightButton = (CustomTextView) view.findViewById(R.id.companion_slide_reject_btn);
        mSlideText = (CustomTextView) view.findViewById(R.id.companion_slide_text);
        mProfileImage = (SimpleDraweeView) view.findViewById(R.id.invite_screen_profile_photo);
        mProgressBar = (ProgressBar) view.findViewById(R.id.companion_slide_loader);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);

        status = getArguments().getInt("status");

        // Any value other than 0, 1 or 3, such as 2, leaves isApproved unchanged, which is false
        // on a new instance.
        switch (status) {
            case 3:
                isApproved = false;
                break;
            case 0: // approved
                isApproved = true;
                break;
            case 1:
                isApproved = false;
                break;
        }

        invitationId = getArguments().getString("parseSlideId");
        Log.e("SignInProcess", "/" + invitationId);
    }


    /**
     * Clears the invitation notification posted under ParseBroadcastReceiver's fixed id, so acting
     * on the slide also dismisses the matching notification.
     */
    private void cancelNotification() {
        int notificationId = ParseBroadcastReceiver.INVITE_NOTIFICATION;
        ParseApi.cancelNotifications(getActivity(), notificationId);
    }


    private Bitmap getBitmapFrombyteArray(byte[] data) {

        InputStream in = new ByteArrayInputStream(data);
        Bitmap bmp = BitmapFactory.decodeStream(in);

        return bmp;
    }

    /**
     * Both buttons share this handler; what each does depends on status as last set by updateUi.
     * The invitation itself only changes through the Yes buttons of the dialogs opened here.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onClick(View v) {
        // Every action needs the server, so without a network only a warning is shown.
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.cannot_make_changes_while_no_internet),
                    getResources().getColor(R.color.companion_slide_title_color));
            return;
        }
        switch (v.getId()) {
            case R.id.companion_slide_approve_btn:
                // The notification is cleared and the event logged before the status checks, so
                // both happen even when mCompanion is still null and nothing else follows.
                cancelNotification();
                sendEventAnalytics("CompanionSlide - Clicked Approved");
                if (status == 0) { // invite was approved - call the companion
                    if (mCompanion == null) {
                        return;
                    }
                    // A null or empty number falls back to DialerActivity instead of placing a
                    // call.
                    String companionPhoneNumber = mCompanion.getString("phoneNumber");
                    if (companionPhoneNumber != null && !companionPhoneNumber.equals("")) {
                        // ACTION_CALL dials directly and needs CALL_PHONE; if it is not yet
                        // granted, the call is placed from the grant callback, and a denial leaves
                        // the user on the slide with nothing done.
                        if (((BaseActivity) getActivity()).isPermissionGranted(getActivity(), android.Manifest.permission.CALL_PHONE)) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + mCompanion.getString("phoneNumber")));
                            getActivity().startActivity(callIntent);
                        } else {
                            ((BaseActivity) getActivity()).askCompactPermission(Manifest.permission.CALL_PHONE, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + mCompanion.getString("phoneNumber")));
                                    getActivity().startActivity(callIntent);
                                }

                                @Override
                                public void permissionDenied() {

                                }

                                @Override
                                public void permissionForeverDenied() {

                                }
                            });

                        }
                    } else {
                        Intent dialIntent = new Intent(getActivity(), DialerActivity.class);
                        startActivity(dialIntent);
                    }
                } else if (mCompanion == null) {
                    return;
                } else if (status == 1)
                    approveCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());
                else if (status == 2)
                    reSendCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());
                else if (status == 3)
                    reSendCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());

                break;
            case R.id.companion_slide_reject_btn:
                // For approved (0) or removed (2) invitations the right button deletes the
                // invitation record; for other statuses it marks it removed (status 2) through
                // removeCompanion.
                if (status == 2 || status == 0) {
                    if (mCompanion != null)
                        deleteCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());
                } else {
                    sendEventAnalytics("CompanionSlide - Clicked Rejected");
                    if (mCompanion != null)
                        removeCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());
                }
                break;
        }

    }

    /**
     * Sets the invitation to approved (0), then pushes the invite message to the companion and
     * refreshes the slide. Lookup, save and push run one after another in nested callbacks; a
     * failed lookup or save only logs or stops silently, with nothing shown to the user.
     */
    private void approveInvite(String inviteId) {
        Log.d("push", "click confirm");

        ParseApi.getInviteById(inviteId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(Invitation invite) {
                // A lookup failure comes back as null or as an invitation whose object id is
                // "error"; the log then shows its companion id when an invitation object exists.
                if (invite == null || invite.getObjectId().equals("error")) {
                    Log.d(TAG, "fail to get invitation: " + (invite == null ? "no helper id found" : invite.getCompanionID()));
                    return;
                }
                invite.setStatus(0);
                invite.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            return;
                        }
                        // Set before the detach check, so the field changes even when the rest of
                        // the callback is skipped.
                        isApproved = true;

                        // Stops before the strings and the push once the fragment is detached from
                        // its activity.
                        if (isDetached())
                            return;
                        try {
                            String inviteMessage = getString(R.string.wiser_invite_invite);
                            boolean isLoveMessage = true;
                            // The first argument is null here, while sendDeletePush passes the
                            // current user's id; the type number 4 is the one removeCompanion and
                            // sendDeletePush also use, whereas reSendInvitation uses 3.
                            JSONObject jsonObject = ParseApi.createUpdateRequestObject(null, 4, "", inviteMessage, isLoveMessage);

                            Log.d("push", "companion " + mCompanion.getObjectId());
                            // The push goes to the companion's user id; its result only matters on
                            // failure, when null or "error" is shown in an alert.
                            ParseApi.push(mCompanion.getObjectId(), inviteMessage, jsonObject, new SimpleCallback<String>() {
                                @Override
                                public void onDone(String object) {
                                    if (object == null || object.equals("error")) {
                                        Utils.showAlert(getActivity(), "error: " + object, getResources().getColor(R.color.companion_slide_title_color));
                                        Log.d(TAG, "push result: " + object);
                                        return;
                                    }
                                    Log.d(TAG, "push result: " + object);
                                }
                            });

                            // Runs right away without waiting for the push, and refetches the
                            // companion so status and buttons follow the saved change.
                            updateUi();

                        } catch (Exception e1) {
                            // Any exception from the strings, the request object or the push is
                            // printed and reported to Crashlytics instead of escaping the
                            // callback.
                            e1.printStackTrace();
                            Crashlytics.logException(e1);
                        }
                    }
                });
            }
        });
    }


    /**
     * Same sequence as approveInvite but stores status 3, sends a type 3 request carrying the
     * invite_companion text, and confirms to the user with an alert before refreshing.
     */
    private void reSendInvitation(String inviteId) {
        Log.d("push", "click confirm");

        ParseApi.getInviteById(inviteId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(Invitation invite) {
                if (invite == null || invite.getObjectId().equals("error")) {
                    Log.d(TAG, "fail to get invitation: " + (invite == null ? "no helper id found" : invite.getCompanionID()));
                    return;
                }
                invite.setStatus(3);
                invite.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            return;
                        }


                        // isApproved becomes true here too; for status 3 the text it selects is
                        // replaced by setUiByStatus on the next refresh.
                        isApproved = true;

                        if (isDetached())
                            return;
                        try {
                            String sendInvite = getResources().getString(R.string.invite_companion);
                            String inviteMessage = getString(R.string.wiser_invite_invite);
                            boolean isLoveMessage = true;
                            JSONObject jsonObject = ParseApi.createUpdateRequestObject(null, 3, sendInvite, inviteMessage, isLoveMessage);
                            Log.d("push", "companion " + mCompanion.getObjectId());
                            ParseApi.push(mCompanion.getObjectId(), inviteMessage, jsonObject, new SimpleCallback<String>() {
                                @Override
                                public void onDone(String object) {
                                    if (object == null || object.equals("error")) {
                                        Utils.showAlert(getActivity(), "error: " + object, getResources().getColor(R.color.companion_slide_title_color));
                                        Log.d(TAG, "push result: " + object);
                                        return;
                                    }
                                    Log.d(TAG, "push result: " + object);
                                }
                            });

                            // The confirmation appears as soon as the push has been started; a
                            // push failure shows a second alert later.
                            Utils.showAlert(getActivity(), getResources().getString(R.string.invitation_actions_resent),
                                    getResources().getColor(R.color.companion_slide_title_color));

                            updateUi();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Crashlytics.logException(e1);
                        }
                    }
                });
            }
        });
    }


    /**
     * Deletes the invitation record on the server. On success it tells the host through
     * onCompanionRequestHandled, notifies helperId (the companion's user id, as passed by
     * deleteCompanionConfirmationDialog) and shows a confirmation; any other result string is
     * shown to the user as it is.
     */
    private void deleteInvitation(final String helperId, String inviteId) {
        sendEventAnalytics("MainWisersList - Invite Delete");

        ParseApi.deleteInvitation(inviteId, new SimpleCallback<String>() {
            @Override
            public void onDone(String object) {
                Log.d(TAG, "deleteInvitation object send result: " + object);
                // Nothing is reported once the fragment is no longer added to its activity.
                if (!isAdded()) {
                    return;
                }

                // Only the exact string "success" counts; an error message returned instead is
                // shown verbatim by the else branch.
                if (object.equals("success")) {
                    mListener.onCompanionRequestHandled();
                    sendDeletePush(helperId);
                    Utils.showAlert(getActivity(), getString(R.string.wiser_removed_from_list), getResources().getColor(R.color.PrimaryColor));
                } else {
                    Utils.showAlert(getActivity(), object, getResources().getColor(R.color.PrimaryColor));
                }

            }
        });
    }

    /**
     * Tells the other user the companion link was removed: builds a type 4 request carrying the
     * current user's id and the decline text, and pushes it to helperId. ParseUser.getCurrentUser
     * must return a user here.
     */
    private void sendDeletePush(final String helperId) {
        // creates an object to send to parse
        JSONObject jsonObject = ParseApi.createUpdateRequestObject(ParseUser.getCurrentUser().getObjectId(), 4, "", getString(R.string.wiser_invite_decline), true);
        // Unlike the other pushes in this class, the alert text argument is empty; the decline
        // text travels only inside the request object.
        ParseApi.push(helperId, "", jsonObject, new SimpleCallback<String>() {
            @Override
            public void onDone(String object) {
                if (object == null || object.equals("error")) {
                    Utils.showAlert(getActivity(), "error: " + object, getResources().getColor(R.color.companion_slide_title_color));
                    Log.d(TAG, "push result: " + object);
                    return;
                }
                // The slide is refreshed only after a successful push result, unless the pager's
                // rebuild (onCompanionRequestHandled) has taken it away meanwhile.
                if (isAdded()) updateUi();
                Log.d(TAG, "push result: " + object);
            }
        });
    }


    /**
     * Marks the invitation as removed (status 2), pushes the decline text to the companion as a
     * type 4 request, refreshes the slide and shows the rejected alert. It is reached from
     * removeCompanionConfirmationDialog, which onClick opens only once mCompanion is set, so the
     * push target exists.
     */
    public void removeCompanion() {
        // Cleared before any server work, so the notification goes away even if the lookup fails.
        cancelNotification();
        ParseApi.getInviteById(invitationId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(Invitation invite) {
                if (invite == null || invite.getObjectId().equals("error")) {
                    Log.d(TAG, "fail to get invitation: " + (invite == null ? "no companion id found" : invite.getCompanionID()));
                    return;
                }

                // The event name is the fixed text followed directly by the companion name, with
                // no separator.
                sendEventAnalytics("MainWisersList - Invite Accepted" + invite.getCompanionName());
                invite.setStatus(2);
                invite.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // A failed save or a detached fragment ends silently; the slide keeps its
                        // old state until the next refresh.
                        if (e != null || isDetached())
                            return;
                        try {
                            String inviteMessage = getString(R.string.wiser_invite_decline);
                            boolean isLoveMessage = true;
                            JSONObject jsonObject = ParseApi.createUpdateRequestObject(null, 4, "", inviteMessage, isLoveMessage);
                            ParseApi.push(mCompanion.getObjectId(), inviteMessage, jsonObject, new SimpleCallback<String>() {
                                @Override
                                public void onDone(String object) {
                                    if (object == null || object.equals("error")) {
                                        Utils.showAlert(getActivity(), "error: " + object, getResources().getColor(R.color.companion_slide_title_color));
                                        Log.d(TAG, "push result: " + object);
                                        return;
                                    }
                                    Log.d(TAG, "push result: " + object);
                                }
                            });
                            // As in approveInvite, the refresh does not wait for the push result.
                            updateUi();

                            Utils.showAlert(getActivity(), getString(R.string.wiser_rejected_from_list), getResources().getColor(R.color.PrimaryColor));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Crashlytics.logException(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a yes/no dialog from the shared confirmation layout, using the message resource as a
     * format pattern with massage (the companion's name) as its argument. Yes runs removeCompanion
     * and closes the dialog, No only closes it. The other three dialog methods follow the same
     * steps and differ only in the message and the Yes action.
     */
    public void removeCompanionConfirmationDialog(Context context, String massage) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context argument supplies the inflater, while the root lookup, the builder and the
        // strings use the fragment's activity.
        View confirmatioLayout = inflater.inflate(R.layout.companion_remove_confirmation_dialog, (ViewGroup) getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so a back press or a touch outside does not close it; one of the two
        // buttons must be tapped.
        mAlertDialog.setCancelable(false);
        final AlertDialog alertDialog = mAlertDialog.create();
        // Zero spacing on all four sides lets the custom layout fill the dialog.
        alertDialog.setView(confirmatioLayout, 0, 0, 0, 0);
        String dialogMessage = String.format(getString(R.string.companion_remove_confirmation), massage);

        CustomTextView confirmationText = (CustomTextView) confirmatioLayout.findViewById(R.id.app_install_confirmaton_text);
        confirmationText.setText(dialogMessage);

        CustomTextView yesBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeCompanion only starts asynchronous work, so the dialog closes at once
                // while the server calls continue.
                removeCompanion();
                alertDialog.dismiss();
            }
        });

        CustomTextView noBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Same dialog as removeCompanionConfirmationDialog with the delete message; Yes deletes the
     * invitation and notifies the companion through deleteInvitation.
     */
    public void deleteCompanionConfirmationDialog(Context context, String massage) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confirmatioLayout = inflater.inflate(R.layout.companion_remove_confirmation_dialog, (ViewGroup) getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        mAlertDialog.setCancelable(false);
        final AlertDialog alertDialog = mAlertDialog.create();
        alertDialog.setView(confirmatioLayout, 0, 0, 0, 0);
        String dialogMessage = String.format(getString(R.string.companion_delete_confirmation), massage);

        CustomTextView confirmationText = (CustomTextView) confirmatioLayout.findViewById(R.id.app_install_confirmaton_text);
        confirmationText.setText(dialogMessage);

        CustomTextView yesBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCompanion is read when Yes is tapped, not when the dialog opened; onClick only
                // opened the dialog after checking it was set.
                deleteInvitation(mCompanion.getObjectId(), invitationId);
                alertDialog.dismiss();
            }
        });

        CustomTextView noBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Same dialog with the approve message; Yes calls approveInvite for this slide's invitation.
     */
    public void approveCompanionConfirmationDialog(Context context, String massage) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confirmatioLayout = inflater.inflate(R.layout.companion_remove_confirmation_dialog, (ViewGroup) getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        mAlertDialog.setCancelable(false);
        final AlertDialog alertDialog = mAlertDialog.create();
        alertDialog.setView(confirmatioLayout, 0, 0, 0, 0);
        String dialogMessage = String.format(getString(R.string.companion_approve_confirmation), massage);

        CustomTextView confirmationText = (CustomTextView) confirmatioLayout.findViewById(R.id.app_install_confirmaton_text);
        confirmationText.setText(dialogMessage);

        CustomTextView yesBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveInvite(invitationId);
                alertDialog.dismiss();
            }
        });

        CustomTextView noBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Same dialog with the resend message, opened for statuses 2 and 3; Yes calls reSendInvitation
     * for this slide's invitation.
     */
    public void reSendCompanionConfirmationDialog(Context context, String massage) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confirmatioLayout = inflater.inflate(R.layout.companion_remove_confirmation_dialog, (ViewGroup) getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        mAlertDialog.setCancelable(false);
        final AlertDialog alertDialog = mAlertDialog.create();
        alertDialog.setView(confirmatioLayout, 0, 0, 0, 0);
        String dialogMessage = String.format(getString(R.string.companion_resend_confirmation), massage);

        CustomTextView confirmationText = (CustomTextView) confirmatioLayout.findViewById(R.id.app_install_confirmaton_text);
        confirmationText.setText(dialogMessage);

        CustomTextView yesBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendInvitation(invitationId);
                alertDialog.dismiss();
            }
        });

        CustomTextView noBtn = (CustomTextView) confirmatioLayout.findViewById(R.id.companion_remove_confirmation_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Relabels the buttons and rewrites the slide text for the four known statuses; any other
     * value leaves the views as updateUi set them. mCompanion must be set, since its name goes
     * into the text.
     */
    public void setUiByStatus(int status) {

        // Only the right button stays visible, labelled remove with the companion icon on its
        // left; padding is in pixels and text size 18sp. In onClick that button opens the delete
        // dialog.
        if (status == 0) {//approved
            mLeftButton.setText(getString(R.string.call));
            mRightButton.setText(getString(R.string.remove));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.is_your_companion));
            mRightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.companion_icon, 0, 0, 0);
            mRightButton.setPadding(10, 10, 10, 10);
            mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mLeftButton.setVisibility(View.GONE);
        } else if (status == 1) {//approve
            mLeftButton.setText(getString(R.string.approve));
            mRightButton.setText(getString(R.string.reject));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_be_your_companion));
            mRightButton.setTextColor(Color.WHITE);
        } else if (status == 2) { //resend
            mLeftButton.setText(getString(R.string.resend));
            mRightButton.setText(getString(R.string.action_remove));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_resend_companion));
            mRightButton.setTextColor(Color.WHITE);
        } else if (status == 3) {//resend
            mLeftButton.setText(getString(R.string.resend));
            mRightButton.setText(getString(R.string.reject));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_resend_companion));
            mRightButton.setTextColor(Color.WHITE);
        }
    }

}
