/*
 * Shows one companion user's name, photo and invitation status in a dialog, and lets the signed-in
 * user act on that invitation with two action buttons and a close button. newInstance puts the
 * user in a static field and the invitation id in the arguments. onCreateView binds the views and
 * reads the id, then onViewCreated calls updateUi, which copies the user into mCompanion and reads
 * its integer "status" to set the labels. Each click first needs a network and a signed-in user,
 * then goes by status to a confirmation dialog whose yes button runs a server step: fetch or
 * delete the invitation, save a new status, push to the companion, and tell the host activity
 * through FragmentHandler and casts to NewHomeActivity. The host must implement FragmentHandler
 * and SignInSuggestionFragment.SignInListener, and must be a BaseActivity and a NewHomeActivity
 * for the paths that cast it.
 */
package com.valtazo.home.home.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.receivers.ParseBroadcastReceiver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseTextView;
import com.valtazo.home.views.CustomTextView;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public class HelperFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Set by newInstance and read by updateUi; because it is static it is shared by every
     * instance, so whichever newInstance call ran last decides the user any instance shows. Only
     * the invitation id goes into the argument Bundle.
     */
    private static ParseUser parseUser;
    /**
     * Copied in initSlide from the same "isFirstRun" preference that updateUi checks, with true as
     * the default.
     */
    private boolean isDataLocal;
    CustomTextView mLeftButton;
    CustomTextView mRightButton;
    CustomTextView mSlideText;
    SimpleDraweeView mProfileImage;
    private ProgressBar mProgressBar;
    /**
     * The user every action works on; it stays null until updateUi gets past its first-run check,
     * which is why the click paths test it before use.
     */
    ParseUser mCompanion;
    SignInSuggestionFragment.SignInListener mListener;
    /**
     * Copied from the user's "status" field in updateUi; values 0 to 3 choose labels in
     * setUiByStatus and the action in onClick. For any other value the approve button does nothing
     * and the reject button opens the remove confirmation.
     */
    int status;
    /**
     * Chooses between the two slide texts in updateUi; set to true after a successful save in
     * approveInvite or sendInvite.
     */
    boolean isApproved;
    private Button close_button;

    /**
     * Set to true only in setUserVisibleHint and never set back to false in this class.
     */
    private boolean isAttached;
    /**
     * The host activity, cast in onAttach; its dismissInviteDialog closes this dialog after most
     * finished actions.
     */
    private FragmentHandler fragmentHandler;
    /**
     * Kept so the shared cancel listener can dismiss the login alert that showLoginAlert creates.
     */
    private Dialog customDialog;

    private String TAG = "CompanionSlideFragment";

    /**
     * Used as the login alert's cancel button listener; it dismisses customDialog, so it relies on
     * showLoginAlert having assigned that field first.
     */
    View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            customDialog.dismiss();
        }
    };
    /**
     * Read from the arguments in initSlide; the server calls use it to fetch, resend or delete the
     * invitation.
     */
    private String invitationId;

    public HelperFragment() {
    }

    /**
     * Stores the user statically and the invitation id under "invite_id"; putSerializable keeps
     * the String as it is, so initSlide can read it back with getString.
     */
    public static HelperFragment newInstance(ParseUser user, String invitationId) {

        parseUser = user;
        Bundle args = new Bundle();
        args.putSerializable("invite_id", invitationId);

        HelperFragment fragment = new HelperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException when the host does not implement the interface, so
        // only activities implementing FragmentHandler and SignInListener can show this fragment.
        fragmentHandler = (FragmentHandler) context;
        mListener = (SignInSuggestionFragment.SignInListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself. initSlide has
        // to run here so that updateUi, called from onViewCreated, finds bound views.
        View inflatedView = inflater.inflate(R.layout.fragment_helper_dialog, container, false);
        initSlide(inflatedView);
        return inflatedView;
    }

    /**
     * On a first run ("isFirstRun" true or missing) it shows the no-connection text and returns
     * early, leaving mCompanion null and status 0. Otherwise it sets the text and image from the
     * static user, then reads its status and applies the matching labels.
     */
    public void updateUi(){
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isFirstRun", true)) {
            mProgressBar.setVisibility(View.GONE);
            mSlideText.setVisibility(View.VISIBLE);
            mSlideText.setText(getString(R.string.no_connection));
            return;
        }
        mCompanion = parseUser;

        // IllegalStateException thrown while reading the user's fields is logged and reported to
        // the crash tool, and the method goes on to show the loader-free text.
        try {
            if (!isApproved) {
                mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_be_your_companion));
            } else {
                mSlideText.setText(mCompanion.getUsername() + " \n" + getString(R.string.is_your_companion));
            }
            ParseFile pFile = mCompanion.getParseFile("image");
            if (pFile != null) {
                // A stored image file is loaded from its URL; a user with no "image" file gets the
                // placeholder drawable.
                Utils.setImageURINoCircle(Uri.parse(pFile.getUrl()), mProfileImage);
            } else
                Utils.setImageURINoCircle(R.drawable.profile_placement, mProfileImage);

        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        mProgressBar.setVisibility(View.GONE);
        mSlideText.setVisibility(View.VISIBLE);

        // The cast unboxes the stored value as an Integer, so a missing field throws
        // NullPointerException and a value stored as another number type throws
        // ClassCastException.
        status = (int) mCompanion.get("status");
        // setUiByStatus rewrites the slide text for statuses 0 to 3, so the isApproved text set
        // above stays only for other values.
        setUiByStatus(status);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUi();
    }

    /**
     * Passes the flag to setMenuVisibility instead of the super setUserVisibleHint, and only
     * records visibility by setting isAttached to true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            isAttached = true;
        }
    }

    /**
     * Binds the two action buttons, the slide text, the image and the loader, and makes this
     * fragment the listener for all three buttons. getArguments() is non-null for instances made
     * by newInstance; it returns null for an instance built with the bare constructor, and the
     * getString call then throws.
     */
    public void initSlide(View view) {
        isDataLocal = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isFirstRun",
                true);

        mLeftButton = (CustomTextView) view.findViewById(R.id.companion_slide_approve_btn);
        mRightButton = (CustomTextView) view.findViewById(R.id.companion_slide_reject_btn);
        mSlideText = (CustomTextView) view.findViewById(R.id.companion_slide_text);
        mProfileImage = (SimpleDraweeView) view.findViewById(R.id.invite_screen_profile_photo);
        mProgressBar = (ProgressBar) view.findViewById(R.id.companion_slide_loader);
        close_button = (Button)view.findViewById(R.id.close_button);

        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        close_button.setOnClickListener(this);

        invitationId = getArguments().getString("invite_id");

        Log.e("SignInProcess", "/" + invitationId);

    }

    /**
     * Clears the notification with id INVITE_NOTIFICATION, so the invite notice goes away once the
     * user acts on it.
     */
    private void cancelNotification() {
        int id = ParseBroadcastReceiver.INVITE_NOTIFICATION;
        ParseApi.cancelNotifications(getActivity(), id);
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image, and so does this
     * method.
     */
    private Bitmap getBitmapFrombyteArray(byte[] image){
        return BitmapFactory.decodeStream(new ByteArrayInputStream(image));
    }

    /**
     * Two guards run before any button is handled, including close: with no network an alert is
     * shown, and with no signed-in user the login alert is shown. Both return without acting. The
     * lint suppression covers the ACTION_CALL start, which is guarded by the BaseActivity
     * permission check.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View sender) {
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showAlert(getActivity(),
                    getString(R.string.cannot_make_changes_while_no_internet),
                    getResources().getColor(R.color.home_slide_title_color));
            return;
        }

        if (ParseUser.getCurrentUser() == null) {
            showLoginAlert(getString(R.string.no_login_yet));
            return;
        }

        switch (sender.getId()) {


            // Close only asks the host to dismiss; it changes nothing on the server.
            case R.id.close_button:
                fragmentHandler.dismissInviteDialog();
                break;

            case R.id.companion_slide_approve_btn:

                // The invite notification is cleared for every status before the branch is chosen,
                // even when the branch only opens a confirmation dialog.
                cancelNotification();
                // status 0: call the companion, or open the dialer when no phone number is known
                if (status == 0 && mCompanion != null) {
                    String phone = mCompanion.getString("phoneNumber");

                    // A missing or empty number opens DialerActivity instead of placing a call.
                    if (phone == null || phone.equals("")) {
                        startActivity(new Intent(getActivity(), DialerActivity.class));

                    } else {

                        // When CALL_PHONE is already granted the call starts at once. Otherwise
                        // askCompactPermission asks for it and permissionGranted places the same
                        // call. The denied callbacks are empty, so a refusal just ends the click.
                        if(((BaseActivity) getActivity()).isPermissionGranted(getActivity(), Manifest.permission.CALL_PHONE)) {

                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // ACTION_CALL with a "tel:" URI places the call without showing the
                            // dialer, which is why the CALL_PHONE permission is needed.
                            callIntent.setData(Uri.parse("tel:" + mCompanion.getString("phoneNumber")));
                            getActivity().startActivity(callIntent);

                        }else {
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
                    }
                } else if (status == 1) {
                    approveCompanionConfirmationDialog(getActivity());

                } else if (status == 2) {
                    reSendCompanionConfirmationDialog(getActivity(), invitationId);

                } else if (status == 3) {
                    sendCompanionConfirmationDialog(getActivity());
                }

                break;

            case R.id.companion_slide_reject_btn:
                // Statuses 2 and 0 open the delete confirmation, which deletes the invitation
                // object. Statuses 1, 3 and any other value open the remove confirmation, which
                // keeps the object and saves status 2. For example, Reject at status 1 leads to
                // removeCompanion.
                if ((status == 2 || status == 0) && mCompanion != null) {
                    deleteCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());
                } else {
                    if (mCompanion != null) {
                        removeCompanionConfirmationDialog(getActivity(), mCompanion.getUsername());
                    }
                }

        }
    }


    /**
     * Fetches the invitation by id and treats a null result or the object id "error" as a failure,
     * which is only logged. It then sets status 0 and saves in the background. After a successful
     * save it sets isApproved and pushes to the companion; after a successful push it refreshes
     * the host and dismisses. A failed save shows nothing.
     */
    private void approveInvite() {

        Log.d("push", "click confirm");
        ParseApi.getInviteById(invitationId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(final Invitation invite) {
                if (invite == null ||
                        invite.getObjectId().equals("error")) {
                    Log.d(TAG, "fail to get invitation: " + (invite == null ? "no helper id found" : invite.getCompanionID()));
                    return;
                }

                invite.setStatus(0);
                invite.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            isApproved = true;
                            // Stops here once the fragment is detached. Errors from the calls
                            // below, such as getString with no host, end in the catch block, which
                            // logs and reports them.
                            if (isDetached()) {
                                return;
                            }
                            try {
                                //update main wiser
                                final String title = getString(R.string.wiser_invite_invite);
                                // Payload for the companion with code 4, the same code used by
                                // removeCompanion and sendDeletePush, and the title passed as the
                                // fourth argument.
                                JSONObject data = ParseApi.createUpdateRequestObject(
                                        null,
                                        4,
                                        "",
                                        title, true);
                                Log.d("push", "companion " + mCompanion.getObjectId());
                                ParseApi.push(mCompanion.getObjectId(),
                                        title, data, new SimpleCallback<String>() {

                                            @Override
                                            public void onDone(final String result) {
                                                // The push reply can come after the dialog has
                                                // closed; returning when the fragment is no longer
                                                // added keeps getActivity and getResources from
                                                // being used without a host.
                                                if (!isAdded()) return;
                                                // Only null or "error" count as a failure: an alert
                                                // shows the result and the dialog stays open. Any
                                                // other string counts as success.
                                                if (result == null ||
                                                        result.equals("error")) {
                                                    Utils.showAlert(getActivity(),
                                                            "error: " + result,
                                                            getResources().getColor(R.color.home_slide_title_color));
                                                    Log.d(TAG, "push result: " + result);
                                                    return;
                                                }

                                                ((NewHomeActivity) getActivity()).refreshOnMainWiser();
                                                fragmentHandler.dismissInviteDialog();
                                            }
                                        });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same fetch, save and push steps as approveInvite, but saves status 3 and sends
     * code 3. Unlike approveInvite, it refreshes the host and dismisses right after starting the
     * push, without waiting for the push result.
     */
    private void sendInvite() {

        Log.d("push", "click confirm");
        ParseApi.getInviteById(invitationId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(final Invitation invite) {
                if (invite == null ||
                        invite.getObjectId().equals("error")) {
                    Log.d(TAG, "fail to get invitation: " + (invite == null ? "no helper id found" : invite.getCompanionID()));
                    return;
                }

                invite.setStatus(3);
                invite.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            isApproved = true;
                            if (isDetached()) {
                                return;
                            }
                            try {
                                //update main wiser
                                final String title = getString(R.string.invite_companion);
                                JSONObject data = ParseApi.createUpdateRequestObject(
                                        null,
                                        3,
                                        "",
                                        title, true);
                                Log.d("push", "companion " + mCompanion.getObjectId());
                                ParseApi.push(mCompanion.getObjectId(),
                                        title, data, new SimpleCallback<String>() {

                                            @Override
                                            public void onDone(final String result) {
                                                // This reply has no isAdded check, so it relies on
                                                // the activity still being there when the push
                                                // answer arrives after the dismiss below.
                                                if (result == null ||
                                                        result.equals("error")) {
                                                    Utils.showAlert(getActivity(),
                                                            "error: " + result,
                                                            getResources().getColor(R.color.home_slide_title_color));
                                                    Log.d(TAG, "push result: " + result);
                                                    return;
                                                }

                                                Log.d(TAG, "push result: " + result);
                                            }
                                        });

                                // Runs as soon as the push has been started, so the resent alert
                                // shows even if the push later fails.
                                Utils.showAlert(getActivity(),
                                        getResources().getString(R.string.invitation_actions_resent),
                                        getResources().getColor(R.color.companion_slide_title_color));

                                ((NewHomeActivity) getActivity()).refreshOnMainWiser();
                                fragmentHandler.dismissInviteDialog();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Fills the shared confirmation layout with the companion's email in the resend text. Its yes
     * button calls reSendInvitation with the invitationId passed in, which onClick takes from the
     * field of the same name.
     */
    public void reSendCompanionConfirmationDialog(Context context, final String invitationId) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.companion_remove_confirmation_dialog,
                (ViewGroup)getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so back presses and taps outside it do not close it; only
        // the yes and no buttons do.
        builder1.setCancelable(false);
        final AlertDialog alertDialog = builder1.create();
        // Zero spacing on all sides lets the custom layout fill the dialog.
        alertDialog.setView(inflatedView, 0, 0, 0, 0);
        final String confirmationText = String.format
                (getString(R.string.companion_resend_confirmation), mCompanion.getEmail());
        CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.app_install_confirmaton_text);
        desc.setText(confirmationText);

        CustomTextView yesButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reSendInvitation runs in the background, so the dialog is dismissed before its
                // result comes back.
                reSendInvitation(mCompanion.getEmail(), invitationId, mCompanion.getObjectId());
                alertDialog.dismiss();
            }
        });

        CustomTextView closeButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_no);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same layout and flow as the resend dialog, with the send text; yes runs sendInvite, which
     * saves status 3.
     */
    public void sendCompanionConfirmationDialog(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.companion_remove_confirmation_dialog,
                (ViewGroup)getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        final AlertDialog alertDialog = builder1.create();
        alertDialog.setView(inflatedView, 0, 0, 0, 0);
        final String confirmationText = String.format
                (getString(R.string.companion_send_confirmation), mCompanion.getEmail());
        CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.app_install_confirmaton_text);
        desc.setText(confirmationText);

        CustomTextView yesButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvite();
                alertDialog.dismiss();
            }
        });

        CustomTextView closeButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_no);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same layout and flow as the other confirmations, with the approve text; yes runs
     * approveInvite, which saves status 0.
     */
    public void approveCompanionConfirmationDialog(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.companion_remove_confirmation_dialog,
                (ViewGroup)getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        final AlertDialog alertDialog = builder1.create();
        alertDialog.setView(inflatedView, 0, 0, 0, 0);
        final String confirmationText = String.format
                (getString(R.string.companion_approve_confirmation), mCompanion.getEmail());
        CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.app_install_confirmaton_text);
        desc.setText(confirmationText);

        CustomTextView yesButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveInvite();
                alertDialog.dismiss();
            }
        });

        CustomTextView closeButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_no);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks ParseApi to send the updated invitation to the email, passing the invitation id and the
     * companion's object id. Only the result "success" also sends the two invitation push
     * messages.
     */
    private void reSendInvitation(final String email, final String invatationId, final String mainId) {
        ParseApi.sendUpdatedInvitation(email, invatationId, mainId, new SimpleCallback<String>() {
            @Override
            public void onDone(String result) {
                Log.d(TAG, "reSendInvitation object send result: " + result);

                if (result.equals("success")) {
                    // Returns before getString, which needs an attached host, when the activity is
                    // already gone.
                    if(getActivity() == null) return;
                    String helperMsg = getString(R.string.you_have_a_wiser_request);
                    String mainMsg = getString(R.string.wiser_invite_invite);
                    ParseApi.sendInvitationPush(
                            helperMsg,
                            mainMsg,
                            email,
                            new SimpleCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    Log.d(TAG, "invitation push result: " + result);
                                }
                            });
                }
                // Runs for every result, so the host is refreshed and the dialog closes even when
                // the resend failed; that failure is only logged.
                if (getActivity() == null) return;
                ((NewHomeActivity) getActivity()).refreshOnMainWiser();
                fragmentHandler.dismissInviteDialog();
            }
        });
    }

    /**
     * Deletes the invitation object instead of changing its status. On "success" it tells the
     * listener, sends the decline push and shows the removed alert; any other result string is
     * shown as the alert text.
     */
    private void deleteInvitation(final String companionId, final String invatationId) {
        ParseApi.deleteInvitation(invatationId, new SimpleCallback<String>() {
            @Override
            public void onDone(String result) {
                Log.d(TAG, "deleteInvitation object send result: " + result);

                // The delete reply can arrive after the fragment has left its activity; the later
                // calls need getActivity and getString, so they are skipped then.
                if (!isAdded()){
                    return;
                }

                if (result.equals("success")) {
                    // The listener hears that the request is handled before the decline push is
                    // sent, so it is told even if that push later fails.
                    mListener.onCompanionRequestHandled();
                    sendDeletePush(companionId);
                    Utils.showAlert(getActivity(), getString(R.string.wiser_removed_from_list),
                            getResources().getColor(R.color.PrimaryColor));
                } else {
                    Utils.showAlert(getActivity(), result,
                            getResources().getColor(R.color.PrimaryColor));
                }
            }
        });
    }

    /**
     * Unlike the other payloads, this one carries the current user's object id as its first
     * argument; the push title is empty and the decline text is the message. A successful push
     * calls removeAndRefresh; a failed one shows an alert and leaves the dialog open.
     */
    private void sendDeletePush(final String companionId) {
        final String title = "";
        final String message = getString(R.string.wiser_invite_decline);
        JSONObject data = ParseApi.createUpdateRequestObject(
                ParseUser.getCurrentUser().getObjectId(),
                4,
                "",
                message, true);
        ParseApi.push(companionId, title, data, new SimpleCallback<String>() {

            @Override
            public void onDone(final String result) {
                if (result == null ||
                        result.equals("error")) {
                    Utils.showAlert(getActivity(), "error: " + result,
                            getResources().getColor(R.color.home_slide_title_color));
                    Log.d(TAG, "push result: " + result);
                    return;
                }
                removeAndRefresh();

                Log.d(TAG, "push result: " + result);
            }
        });
    }

    /**
     * Calls updateOnWiserReplyDecline instead of refreshOnMainWiser, then dismisses; it is reached
     * only after a successful decline push.
     */
    private void removeAndRefresh() {
        ((NewHomeActivity)getActivity()).updateOnWiserReplyDecline();
        fragmentHandler.dismissInviteDialog();
    }

    /**
     * Clears the notification, fetches the invitation, and saves status 2 on it, keeping the
     * object. After a successful save it sends the decline push to the companion, then refreshes
     * the host, dismisses and shows the rejected alert without waiting for the push result.
     */
    public void removeCompanion() {
        cancelNotification();

        ParseApi.getInviteById(invitationId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(final Invitation invite) {
                if (invite == null ||
                        invite.getObjectId().equals("error")) {
                    Log.d(TAG, "fail to get invitation: " + (invite == null ? "no companion id found" : invite.getCompanionID()));
                    return;
                }

                // Status 2 is the value setUiByStatus shows with the resend label, so at status 2
                // the approve button offers a resend and the reject button offers delete.
                invite.setStatus(2);
                invite.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {

                            if (isDetached()) {
                                return;
                            }
                            try {
                                //update main wiser
                                final String title = getString(R.string.wiser_invite_decline);
                                JSONObject data = ParseApi.createUpdateRequestObject(
                                        null,
                                        4,
                                        "",
                                        title, true);
                                ParseApi.push(mCompanion.getObjectId(),
                                        title, data, new SimpleCallback<String>() {

                                            @Override
                                            public void onDone(final String result) {
                                                if (result == null ||
                                                        result.equals("error")) {
                                                    Utils.showAlert(getActivity(),
                                                            "error: " + result,
                                                            getResources().getColor(R.color.home_slide_title_color));
                                                    Log.d(TAG, "push result: " + result);
                                                    return;
                                                }
                                                Log.d(TAG, "push result: " + result);
                                            }
                                        });

                                ((NewHomeActivity) getActivity()).refreshOnMainWiser();
                                fragmentHandler.dismissInviteDialog();
                                fragmentHandler.dismissInviteDialog();
                                Utils.showAlert(getActivity(), getString(R.string.wiser_rejected_from_list),
                                        getResources().getColor(R.color.PrimaryColor));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.logException(ex);
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Confirmation built from the companion's username with the remove text; yes runs
     * removeCompanion.
     */
    public void removeCompanionConfirmationDialog(Context context, String name) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.companion_remove_confirmation_dialog,
                (ViewGroup)getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        final AlertDialog alertDialog = builder1.create();
        alertDialog.setView(inflatedView, 0, 0, 0, 0);
        final String confirmationText = String.format(getString(R.string.companion_remove_confirmation), name);
        CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.app_install_confirmaton_text);
        desc.setText(confirmationText);

        CustomTextView yesButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCompanion();
                alertDialog.dismiss();
            }
        });

        CustomTextView closeButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_no);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Confirmation built from the companion's username with the delete text; yes calls
     * deleteInvitation with the companion's object id and the stored invitation id.
     */
    public void deleteCompanionConfirmationDialog(Context context, String name) {
        LayoutInflater layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.companion_remove_confirmation_dialog,
                (ViewGroup)getActivity().findViewById(R.id.app_install_confirmation_root));

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        final AlertDialog alertDialog = builder1.create();
        alertDialog.setView(inflatedView, 0, 0, 0, 0);
        final String confirmationText = String.format(getString(R.string.companion_delete_confirmation), name);
        CustomTextView desc = (CustomTextView) inflatedView.findViewById(R.id.app_install_confirmaton_text);
        desc.setText(confirmationText);

        CustomTextView yesButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteInvitation(mCompanion.getObjectId(), invitationId);
                alertDialog.dismiss();
            }
        });

        CustomTextView closeButton = (CustomTextView) inflatedView.findViewById(R.id.companion_remove_confirmation_no);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "clicked no");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Example: status 0 labels the right button as remove, adds the companion icon, 10px padding
     * and 18sp text, and hides the left button, so only remove stays visible. Statuses 1 to 3 set
     * both labels, the slide text and white text on the right button. No branch undoes the changes
     * of another, so a second call keeps the left button hidden after status 0.
     */
    public void setUiByStatus(int status) {

        if (status == 0) {
            mLeftButton.setText(getString(R.string.call));
            mRightButton.setText(getString(R.string.remove));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.is_your_companion));
            mRightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.companion_icon, 0, 0, 0);
            // setPadding takes raw pixels, so this spacing looks different on screens of different
            // density.
            mRightButton.setPadding(10, 10, 10, 10);
            mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            mLeftButton.setVisibility(View.GONE);
        } else if (status == 1) {
            mLeftButton.setText(getString(R.string.approve));
            mRightButton.setText(getString(R.string.reject));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_be_your_companion));
            mRightButton.setTextColor(Color.WHITE);
        } else if (status == 2) {
            mLeftButton.setText(getString(R.string.resend));
            mRightButton.setText(getString(R.string.action_remove));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_resend_companion));
            mRightButton.setTextColor(Color.WHITE);
        } else if (status == 3) {
            mLeftButton.setText(getString(R.string.resend));
            mRightButton.setText(getString(R.string.reject));
            mSlideText.setText(mCompanion.getUsername() + " " + getString(R.string.would_like_to_resend_companion));
            mRightButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Inflates the login message layout with no parent and shows it through
     * Utils.showHeaderDialog. It stores the dialog in customDialog so the shared cancel listener
     * can close it. The message goes into the text view with id
     * dialog_invitation_actions_button_resend, and the header and cancel button get the slide
     * title color.
     */
    private void showLoginAlert(String message) {

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_empty_field_check, null);
        customDialog = Utils.showHeaderDialog(getActivity(), view);

        ((BaseTextView) customDialog.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(message);

        customDialog.findViewById(R.id.topFrame)
                .setBackgroundColor(getResources().getColor(R.color.home_slide_title_color));

        customDialog.findViewById(R.id.no_internet_connection_button_cancel)
                .setBackgroundColor(getResources().getColor(R.color.home_slide_title_color));
        customDialog.findViewById(R.id.no_internet_connection_button_cancel).setOnClickListener(cancel);
    }

}
