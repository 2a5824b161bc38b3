/*
 * Shows a screen where the user types or picks an email address and sends an invitation to it.
 * Contacts from the shared ContactListForInvite.list feed MyFilterableAdapter, and MyTextWatcher
 * re-runs its ItemFilter on every edit. The filter swaps the fragment-level filteredItems list
 * that the dropdown and the item-click handlers both index. If contacts are not loaded when the
 * view is built, onContactDataFetched wires the field later. Inviting runs a chain of server
 * callbacks: check for an existing invitation, then check that the user exists, then create the
 * invitation and send a push, and finally close the activity.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ContactListForInvite;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.activities.InviteWiserActivity;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.util.TinyDB;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseAutoCompleteEditText;
import com.valtazo.home.views.BaseTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives contact-load notifications through onContactDataFetched and registers itself as the
 * host activity's back-press listener; the help panel's click events come through the shared
 * onClick.
 */
public class InviteListFragment extends BaseFragment implements InviteWiserActivity.listLoadListener, InviteWiserActivity.OnBackPressedListener, View.OnClickListener {


    private String TAG = InviteListFragment.class.getSimpleName();
    BaseAutoCompleteEditText autoComplete;
    /**
     * Once contacts are loaded, this refers to the same list object as ContactListForInvite.list,
     * because it is assigned, not copied.
     */
    ArrayList<InviteWiserActivity.EmailName> nameList;
    LinearLayout llHelpContent;
    RelativeLayout rlWantHelp, rlCloseHelp;
    BaseTextView tvCloseHelp;
    MyFilterableAdapter lAdapter;
    /**
     * Written by the adapter constructor and by publishResults, and read by getCount, getView and
     * both item-click handlers, so a dropdown position always refers to this list as last
     * filtered.
     */
    private List<InviteWiserActivity.EmailName> filteredItems;
    ProgressDialog progressDialog;
    private FragmentHandler mFragmentHandler;
    /**
     * Only publishResults takes this lock, around the swap of filteredItems and the change
     * notification.
     */
    private final Object mLock = new Object();
    private TinyDB tinyDB;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentHandler, otherwise this cast throws
        // ClassCastException.
        mFragmentHandler = (FragmentHandler) activity;
    }

    public static InviteListFragment newInstance() {
        return new InviteListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invite_list_fragment, container, false);
        sendScreenAnalytics(getClass().getSimpleName());
        // Cannot be dismissed by the user; inviteContact shows it before the invitation lookup,
        // and the lookup callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching contacts");
        progressDialog.setCancelable(false);

        tinyDB = new TinyDB(getActivity().getApplicationContext());

        nameList = new ArrayList<>();

        rlWantHelp = (RelativeLayout) rootView.findViewById(R.id.rlWantHelp);
        llHelpContent = (LinearLayout) rootView.findViewById(R.id.llHelpContent);
        tvCloseHelp = (BaseTextView) rootView.findViewById(R.id.tvCloseHelp);
        rlCloseHelp = (RelativeLayout) rootView.findViewById(R.id.rlCloseHelp);

        autoComplete = (BaseAutoCompleteEditText) rootView.findViewById(R.id.invite_list_fragment_search_field);

        rlWantHelp.setOnClickListener(this);
        tvCloseHelp.setOnClickListener(this);

        // When contacts are already loaded, the search field is wired here; otherwise it is wired
        // in onContactDataFetched once loading finishes.
        if (ContactListForInvite.list != null) {
            nameList = ContactListForInvite.list;
            lAdapter = new MyFilterableAdapter(getActivity(), nameList);
            lAdapter.notifyDataSetChanged();

            autoComplete.setVisibility(View.VISIBLE);
            // The watcher is registered before the adapter is set, and it filters this same
            // adapter on every text change.
            autoComplete.addTextChangedListener(new MyTextWatcher(lAdapter));
            autoComplete.setAdapter(lAdapter);

            autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position counts into the filtered results, not the full contact list, so
                    // filteredItems is read rather than nameList.
                    autoComplete.setText(filteredItems.get(position).getEmail());
                    autoComplete.setSelection(autoComplete.getText().length());

                    sendEventAnalytics("InviteListFragment - Clicked on a Wiser to invite");
                }
            });


            autoComplete.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is handled, so one press of Enter or the D-pad centre sends
                    // one invite and not a second one on key-up; returning true consumes the key.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                inviteContact();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        // A long press on the invite button does not invite; it replaces this fragment with
        // MainWisersListFragment through the host's FragmentHandler.
        rootView.findViewById(R.id.invite_list_invite_btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mFragmentHandler.replaceFragment(MainWisersListFragment.newInstance());
                return true;
            }
        });

        rootView.findViewById(R.id.invite_list_invite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteContact();
            }
        });

        return rootView;
    }

      /**
       * Handles only the help panel: "want help" shows the help content and its close row, and the
       * close text hides both.
       */
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.rlWantHelp:
            llHelpContent.setVisibility(View.VISIBLE);
            rlCloseHelp.setVisibility(View.VISIBLE);
            break;
          case R.id.tvCloseHelp:
            rlCloseHelp.setVisibility(View.GONE);
            llHelpContent.setVisibility(View.GONE);
            break;
          default:
            break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((InviteWiserActivity) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void doBack() {
        ((InviteWiserActivity) getActivity()).setOnBackPressedListener(null);

    }

    /**
     * Reads the field, asks the server whether an invitation for that email exists, and branches
     * on the answer; every server step reports back through a SimpleCallback.
     */
    public void inviteContact() {
        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showNoInternetConnectionDialog(getActivity(), getResources().getColor(R.color.PrimaryColor));
            return;
        }
        sendEventAnalytics("InviteList - Sent Invite Request Companion");

        if (!Utils.isNetworkAvailable(getActivity())) {
            Utils.showNoInternetConnectionDialog(getActivity(), getResources().getColor(R.color.home_slide_title_color));
            return;
        }

        // Lowercased so that the server lookups see one form of the address; only an empty field
        // is rejected here, and no email format is checked.
        final String email = autoComplete.getText().toString().toLowerCase();
        if (email.isEmpty() || email.equals("")) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.enter_valid_email), getResources().getColor(R.color.home_slide_title_color));
            return;
        }
        // Shown before the asynchronous lookup and dismissed first thing in its callback,
        // whichever branch follows.
        progressDialog.show();
        ParseApi.isInvitationExists(email, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(Invitation invitationStatus) {
                // Dismissed before the isAdded check, so the dialog closes even if the fragment
                // has already been detached.
                progressDialog.dismiss();
                if (invitationStatus != null) {
                    if (!isAdded()) {
                        return;
                    }
                    // Flags on the returned invitation are tested in order: an existing companion
                    // user first, then an invalid session, and only after that the numeric status.
                    if (invitationStatus.isAlreadyCompanionUser()) {
                        //show alert
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.already_companion_user), getResources().getColor(R.color.home_slide_title_color));
                        return;
                    }

                    if (invitationStatus.isInvalidSession()) {
                        //show alert
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.invalis_session), getResources().getColor(R.color.home_slide_title_color));
                        return;
                    }
                    String message = "";
                    //show alert based on the status
                    int status = (int) invitationStatus.get("status");
                    switch (status) {
                        case 0:
                            message = getString(R.string.already_your_helper);
                            break;
                        case 3:
                            message = getResources().getString(R.string.status_sent_from_wiser);
                            break;
                        default:
                            break;
                    }
                    Utils.showAlert(getActivity(), message, getResources().getColor(R.color.home_slide_title_color));
                } else {
                    // Reached when no invitation exists. An invite is sent only if the server
                    // reports that the user exists; otherwise the alert text is formatted with the
                    // typed email.
                    ParseApi.isUserExistAtServer(email, new SimpleCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean isExist) {
                            if (!isAdded()) {
                                return;
                            }
                            if (isExist) {
                                sendAnInvite(email);
                            } else {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.status_not_found, email), getResources().getColor(R.color.PrimaryColor));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Both push strings are read up front, while the fragment is known to be attached, because the
     * callbacks below may run after it has detached.
     */
    private void sendAnInvite(final String email) {
        final String pushTitle = getString(R.string.you_have_a_wiser_request);
        final String pushMessage = getString(R.string.wiser_invite_invite);

        ParseApi.sendNewInvitation(email, new SimpleCallback<String>() {
            @Override
            public void onDone(String result) {
                Log.d(TAG, "invitation object send result: " + result);
                // The push is sent only after the invitation object is created with result
                // "success". Result "209" shows the invalid-session alert when still attached, and
                // any other result is only logged.
                if (result.equals("success")) {
                    ParseApi.sendInvitationPush(pushTitle,
                            pushMessage, email, new SimpleCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    Log.d(TAG, "invitation push result: " + result);
                                    if (!isAdded()) {
                                        return;
                                    }
                                    ((InviteWiserActivity) getActivity()).setOnBackPressedListener(null);
                                    getActivity().finish();
                                }
                            });
                } else if (result.equals("209") && isAdded()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.invalis_session), getResources().getColor(R.color.home_slide_title_color));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.d("view state", "InvitListFragment onDestroy");


        super.onDestroyView();
    }

    /**
     * Bridges text edits to the adapter's filter; only afterTextChanged does any work.
     */
    public class MyTextWatcher implements TextWatcher {
        private MyFilterableAdapter lAdapter;

        public MyTextWatcher(MyFilterableAdapter adapter) {
            lAdapter = adapter;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The query is lowercased here and again in performFiltering, so matching ignores case
            // either way.
            lAdapter.getFilter().filter(editable.toString().toLowerCase());
        }
    }

    /**
     * Keeps the full list in items and shows the fragment's filteredItems, which the filter
     * replaces with each new result.
     */
    public class MyFilterableAdapter extends BaseAdapter implements Filterable {

        private List<InviteWiserActivity.EmailName> items;
        private Context mContext;
        LayoutInflater inflater;

        private ItemFilter mFilter = new ItemFilter();

        public class ViewHolder {
            SimpleDraweeView image;
            BaseTextView name;
            BaseTextView email;
        }

        public MyFilterableAdapter(Context context, List<InviteWiserActivity.EmailName> list) {
            mContext = context;
            items = list;
            // Resets the shared filteredItems to a copy of the full list, so the dropdown starts
            // unfiltered; each new adapter overwrites whatever an earlier one left there.
            filteredItems = new ArrayList<>(list);
            inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The null check lets getCount report zero if filteredItems has not been set.
            return (filteredItems == null ? 0 : filteredItems.size());
        }

        @Override
        public Object getItem(int i) {
            return filteredItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the filter changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // ViewHolder stored in their tag and skip the findViewById lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.auto_complete_list_item, viewGroup, false);

                holder = new ViewHolder();

                holder.name = (BaseTextView) convertView.findViewById(R.id.auto_complete_list_item_name);
                holder.email = (BaseTextView) convertView.findViewById(R.id.auto_complete_list_item_email);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.auto_complete_list_item_image);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            InviteWiserActivity.EmailName item = filteredItems.get(position);
            if (holder != null) {
                if (item.getName() != null)
                    holder.name.setText(item.getName());
                else
                    holder.name.setText("");
                if (item.getEmail() != null)
                    holder.email.setText(item.getEmail());
                else
                    holder.email.setText("");
                // Rows without an image URI show the blank_contact drawable, so a recycled row
                // never keeps another contact's picture.
                if (item.getImageUri() != null) {
                    Utils.setImageURI(Uri.parse(item.getImageUri()), holder.image);
                } else {
                    Log.d(TAG, "image Uri null for item: " + item.getName());
                    holder.image.setImageResource(R.drawable.blank_contact);
                }
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
         * thread, so the matching step builds a new list and touches no view.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String filterString = charSequence.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final int count = items.size();
                // Sized to the full list, the largest result a filter can return.
                final ArrayList<InviteWiserActivity.EmailName> newList = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    if (items.get(i).getEmail() != null && items.get(i).getEmail().toLowerCase().contains(filterString)) {
                        newList.add(items.get(i));
                    }
                }

                results.values = newList;
                results.count = newList.size();
                Log.d("Filter", "size of results: " + results.count);
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The result list replaces filteredItems as a whole instead of being edited in
                // place, and the change notification makes the dropdown redraw from the new list.
                synchronized (mLock) {
                    filteredItems = (ArrayList<InviteWiserActivity.EmailName>) results.values;
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onContactDataFetched() {
        // getView is null before the view is created and after it is destroyed; the update is then
        // skipped, and onCreateView reads ContactListForInvite.list the next time the view is
        // built.
        if (getView() != null) {
            nameList = ContactListForInvite.list;
            lAdapter = new MyFilterableAdapter(getActivity(), nameList);
            lAdapter.notifyDataSetChanged();
            // The field is looked up again from the current view, so the adapter is attached to
            // the field that is on screen now.
            autoComplete = (BaseAutoCompleteEditText) getView().findViewById(R.id.invite_list_fragment_search_field);
            autoComplete.addTextChangedListener(new MyTextWatcher(lAdapter));
            autoComplete.setAdapter(lAdapter);

            autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    autoComplete.setText(filteredItems.get(position).getEmail());
                    autoComplete.setSelection(autoComplete.getText().length());
                }
            });
            // Tells the user that suggestions are now available, since this runs after the screen
            // was already showing without them.
            Utils.showAlert(getActivity(), getString(R.string.auto_complete_now_available), getResources().getColor(R.color.PrimaryColor));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
