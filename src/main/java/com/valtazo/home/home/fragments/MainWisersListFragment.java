/*
 * Lists WiserListEntry records in a RecyclerView and lets the user act on the invitation behind
 * each one. initilizeList fetches the list through ParseApi when the network is up, or reads
 * WiserListCache when it is not. setupWisersList stores the result in the cache and builds a
 * MyRecyclerAdapter over the cache's own list. Tapping a row opens a chain of dialogs chosen by
 * the entry's status, and the final confirmation calls AcceptInvitation, RejectInvitation,
 * deleteInvitation or reSendInvitation, which update the server and refresh the list. The list
 * also reloads on resume and on every broadcast the receiver registered in onStart gets, so
 * onStart and onStop must stay paired.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.valtazo.home.ParseTools.ParseObjects.WiserListEntry;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.activities.InviteWiserActivity;
import com.valtazo.home.adapters.BaseRecyclerViewAdapter;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.util.TinyDB;
import com.valtazo.home.util.Utils;
import com.valtazo.home.util.WiserListCache;
import com.valtazo.home.views.BaseTextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MainWisersListFragment extends BaseFragment {
	/**
	 * Log tag used by most Log.d calls here; a few calls use their own literal tags instead.
	 */
	private String TAG = MainWisersListFragment.class.getSimpleName();

	// Wiser list
	// ****************************************
	MyRecyclerAdapter mAdapter;
	RecyclerView recyclerView;
	/**
	 * The host activity, cast in onAttach; deleteInvitation calls back into it to refresh its own
	 * adapter after a deletion.
	 */
	FragmentHandler mfragmentHandler;
	private ProgressBar loader;
	private BaseTextView noWisersText;
	private TinyDB tinyDB;
	// ****************************************

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity does not implement
		// FragmentHandler, so this fragment can only live in such an activity.
		mfragmentHandler = (FragmentHandler) activity;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Until data arrives the list is hidden and the progress bar shown; setupWisersList
		// reverses both once it has a list to display.
		View view = inflater.inflate(R.layout.main_wisers_list_fragment, container, false);
		hideKeyboard();
		sendScreenAnalytics(getClass().getSimpleName());
		recyclerView = ((RecyclerView) view.findViewById(R.id.main_wisers_list));
		recyclerView.setHasFixedSize(true);
		recyclerView.setVisibility(View.GONE);
		loader = ((ProgressBar) view.findViewById(R.id.main_wiser_list_loader));
		loader.setVisibility(View.VISIBLE);
		noWisersText = (BaseTextView) view.findViewById(R.id.main_wiser_list_no_wisers_text);
		tinyDB = new TinyDB(getActivity().getApplicationContext());
		// Opening the invite screen needs the network; offline, the user gets the no-connection
		// dialog instead and nothing is started.
		view.findViewById(R.id.main_fragment_invite_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getActivity())) {
					startActivity(new Intent(getActivity(), InviteWiserActivity.class));
				} else {
					Utils.showNoInternetConnectionDialog(getActivity(),
							getResources().getColor(R.color.home_slide_title_color));
				}
			}
		});
		if (loader != null) {
			loader.setVisibility(View.VISIBLE);
		}
		// First load of the list; onResume will load it again right after, since recyclerView is
		// set by then.
		initilizeList();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only delegates to the base class; visibility changes do not trigger a reload here.
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check skips the reload if the view was never created, because initilizeList and
		// setupWisersList touch recyclerView and the other views.
		if (recyclerView != null) {
			initilizeList();
		}
	}

	private PushReceiver mPushRecevier;
	private IntentFilter mPushFilter;

	@Override
	public void onStart() {
		super.onStart();
		// A fresh receiver is built on each start and must be the same object passed to
		// unregisterReceiver in onStop, or unregistering fails.
		mPushRecevier = new PushReceiver();
		mPushFilter = new IntentFilter();
		mPushFilter.addAction("com.valtazo.home.COMPANION_REPLY");
		getActivity().registerReceiver(mPushRecevier, mPushFilter);
	}

	/**
	 * Any broadcast with the companion-reply action rebuilds the whole list from the server, or
	 * from the cache when offline.
	 */
	public class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initilizeList();

			return;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters the receiver created in the matching onStart, so updates stop while the
		// fragment is not started.
		getActivity().unregisterReceiver(mPushRecevier);
	}

	private void hideKeyboard() {
		// Check if no view has focus:
		View view = getActivity().getCurrentFocus();
		// Without a focused view there is no window token to hide the soft keyboard from, so the
		// call is skipped.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 100 an "error" action on the returned intent shows a connection-lost
		// alert; the list is hidden in every case for that code, even without an error.
		if (requestCode == 100) {
			if (data != null && ("error").equals(data.getAction())) {
				Utils.showAlert(getActivity(), getString(R.string.internet_connection_lost),
						getResources().getColor(R.color.PrimaryColor));
			}
			recyclerView.setVisibility(View.GONE);
		}
	}

	public void initilizeList() {
		// Called on create, resume, each push broadcast and after every invitation action, so the
		// analytics event fires on each reload too.
		sendEventAnalytics("MainWisersList - List populated");
		// the cache stays as it is until the server answers: offline it is what the list shows
		if (getActivity() != null) {
			if (Utils.isNetworkAvailable(getActivity())) {
				// The callback runs later, so loader and noWisersText must still be set; both come
				// from onCreateView.
				ParseApi.getMainListData(new SimpleCallback<CopyOnWriteArrayList<WiserListEntry>>() {
					@Override
					public void onDone(CopyOnWriteArrayList<WiserListEntry> wiserList) {
						loader.setVisibility(View.INVISIBLE);
						try {
							// The string lookup goes through the application context; an
							// IllegalStateException is swallowed so the list can still be shown.
							noWisersText.setText(WiserApp.mContext.getString(R.string.no_connection_found));
						} catch (IllegalStateException e) {
						}

						// A null result leaves the current list and adapter as they were, with
						// only the loader hidden.
						if (wiserList == null)
							return;


						setupWisersList(wiserList);
						// The count is appended with no separator, so a list of 5 entries logs
						// "Companion List - Total companions5".
						sendEventAnalytics("Companion List - Total companions" + wiserList.size());
					}
				});
			} else {
				// Offline path: the cached list is shown and the no-connection dialog is still
				// raised over it.
				Log.d("loadBug", "setupWisersList from casch");
				// a copy, as setList empties the cache before it fills it
				setupWisersList(new CopyOnWriteArrayList<WiserListEntry>(WiserListCache.getInstance().getList()));
				Utils.showNoInternetConnectionDialog(getActivity(),
						getResources().getColor(R.color.home_slide_title_color));
			}
		}
	}

	private void setupWisersList(CopyOnWriteArrayList<WiserListEntry> wiserList) {
		// The adapter gets the cache's list rather than the argument, so the click handler, which
		// also reads the cache, indexes the same list the rows were bound from.
		WiserListCache.getInstance().setList(wiserList);
		mAdapter = new MyRecyclerAdapter(WiserListCache.getInstance().getList());
		recyclerView.setAdapter(mAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		loader.setVisibility(View.GONE);
		noWisersText.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		// getView is null before onCreateView returns, which is the case on the first call from
		// inside onCreateView, so the empty-list description is only toggled on later calls.
		if (getView() != null) {
			if (WiserListCache.getInstance().getList().size() == 0)
				getView().findViewById(R.id.home_slide_desc).setVisibility(View.VISIBLE);
			else
				getView().findViewById(R.id.home_slide_desc).setVisibility(View.GONE);
		}
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Every action needs the server, so offline taps only show the no-connection
				// dialog.
				if (Utils.isNetworkAvailable(getActivity())) {

					if (WiserListCache.getInstance().getList().size() == 0) {
						return;
					}

					// The position is taken as an index into the cache, which matches the row only
					// while the cache still holds the list this adapter was built from.
					final WiserListEntry wiserListEntry = WiserListCache.getInstance().getList().get(position);

					// Status picks the dialog chain: 0 leads to the reject confirmation, 2 and 3
					// to approve or delete, and any other value to showCorrespondingDialogs.
					if (wiserListEntry.getStatus() == 0) {
						Log.d(TAG, "moving to see " + wiserListEntry.getUserName());
						showDeleteActionsDialog(wiserListEntry);
					} else if (wiserListEntry.getStatus() == 3) {
						showResendActionsDialog(wiserListEntry);
					} else if (wiserListEntry.getStatus() == 2) {
						showResendActionsDialog(wiserListEntry);
					} else {
						showCorrespondingDialogs(wiserListEntry);
					}
				} else {
					Utils.showNoInternetConnectionDialog(getActivity(),
							getResources().getColor(R.color.home_slide_title_color));
				}
			}
		});
	}

	private void showCorrespondingDialogs(final WiserListEntry wiserListEntry) {
		// If the current user's object id equals the entry's wiser id (ignoring case), the
		// approve-or-delete dialog is shown; otherwise the approve-or-reject dialog.
		if (ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(wiserListEntry.getWiserId())) {
			showResendActionsDialog(wiserListEntry);
		} else {
			showInvitationAcceptActionsDialog(wiserListEntry);
		}
	}
	private void showInvitationAcceptActionsDialog(final WiserListEntry wiserListEntry){

		// This layout's two buttons keep their layout labels; the resend-id button leads to
		// approval and the remove-id button to rejection.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitation_approve, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.do_you_status_approve, wiserListEntry.getUserName()));


		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showDialogApprove(wiserListEntry);
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showDialogReject(wiserListEntry);
					}
				});

	}
	/**
	 * Loads the invitation by id, sets its status to 0, saves it, then pushes an approval message
	 * to toID and reloads the list; a null invitation or one whose object id is "error" is only
	 * logged.
	 */
	private void AcceptInvitation(String requestID, final String toID){
		Log.d("push", "click confirm");
		ParseApi.getInviteById(requestID, new SimpleCallback<Invitation>() {
			@Override
			public void onDone(final Invitation invitation) {
				if (invitation == null || invitation.getObjectId().equals("error")) {
					Log.d(TAG, "fail to get invitation: " + (invitation == null ? "no companion id found" : invitation.getCompanionID()));
				} else {
					sendEventAnalytics("MainWisersList - Invite Accepted" + invitation.getCompanionName());
					// Status 0 is the value the adapter shows with the connected label.
					invitation.setStatus(0);
					invitation.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							// A failed save stops everything: no push is sent and the list is not
							// reloaded.
							if (e != null)
								return;

							// Returns when the fragment is detached from its activity; any
							// exception thrown below, such as from a resource lookup, is caught
							// and sent to Crashlytics.
							if (isDetached())
								return;

							try {
								final String pushMessage = getString(R.string.your_companion_request_has_been_approved);
								// The request object is built with type 4, an empty string and the
								// approval text; the same message also goes as the push body.
								final JSONObject object = ParseApi.createUpdateRequestObject(null, 4, "", pushMessage, true);

								ParseApi.push(toID, pushMessage, object , new SimpleCallback<String>() {
									@Override
									public void onDone(final String result) {
										if (result != null && !result.equals("error")) {
											Log.d(TAG, "push result: " + result);
										} else {
											// The error alert is only shown while the fragment is
											// added, since it needs the activity and resources.
											if (isAdded())
												Utils.showAlert(getActivity(), "error: " + result, getResources().getColor(R.color.PrimaryColor));
											Log.d(TAG, "push result: " + result);
										}
									}
								});


								// The reload and the success alert follow right after the push is
								// started, without waiting for its result.
								initilizeList();
								Utils.showAlert(getActivity(), getString(R.string.wiser_accepted_from_list), getResources().getColor(R.color.PrimaryColor));
							} catch (Exception e1) {
								e1.printStackTrace();
								Crashlytics.logException(e1);
							}
						}

					});
				}
			}
		});
	}
	/**
	 * Same flow as AcceptInvitation but saves status 2, which the adapter shows as rejected, and
	 * sends the rejection message.
	 */
	private void RejectInvitation(String requestID, final String toID){
		Log.d("push", "click confirm");
		ParseApi.getInviteById(requestID, new SimpleCallback<Invitation>() {
			@Override
			public void onDone(final Invitation invitation) {
				if (invitation == null || invitation.getObjectId().equals("error")) {
					Log.d(TAG, "fail to get invitation: " + (invitation == null ? "no companion id found" : invitation.getCompanionID()));
				} else {
					sendEventAnalytics("MainWisersList - Invite Accepted" + invitation.getCompanionName());

					invitation.setStatus(2);

					invitation.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e != null)
								return;

							if (isDetached())
								return;

							try {
								final String pushMessage = getString(R.string.your_companion_request_has_been_rejected);
								final JSONObject object = ParseApi.createUpdateRequestObject(null, 4, "", pushMessage, true);

								ParseApi.push(toID, pushMessage, object , new SimpleCallback<String>() {
									@Override
									public void onDone(final String result) {
										if (result != null && !result.equals("error")) {
											Log.d(TAG, "push result: " + result);
										} else {
											Utils.showAlert(getActivity(), "error: " + result, getResources().getColor(R.color.PrimaryColor));
											Log.d(TAG, "push result: " + result);
										}
									}
								});


								initilizeList();
								Utils.showAlert(getActivity(), getString(R.string.wiser_rejected_from_list), getResources().getColor(R.color.PrimaryColor));
							} catch (Exception e1) {
								e1.printStackTrace();
								Crashlytics.logException(e1);
							}
						}

					});
				}
			}
		});
	}
	/**
	 * Reuses the approve layout but relabels the buttons, so the resend-id button approves and the
	 * remove-id button deletes.
	 */
	private void showResendActionsDialog(final WiserListEntry wiserListEntry) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitation_approve, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.do_you_status_resend, wiserListEntry.getUserName()));
		((Button)view.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(getString(R.string.approve_caps));
		((Button)view.findViewById(R.id.dialog_invitation_actions_button_remove)).setText(getString(R.string.delete_caps));


		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showDialogApprove(wiserListEntry);
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showDialogDelete(wiserListEntry);
			}
		});

	}

	/**
	 * Final yes-or-no step before AcceptInvitation; "no" only closes the dialog.
	 */
	private void showDialogApprove(final WiserListEntry wiserListEntry) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_approve_reject, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.are_you_status_approve, wiserListEntry.getUserName()));

		((Button)view.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(getString(R.string.yes));
		((Button)view.findViewById(R.id.dialog_invitation_actions_button_remove)).setText(getString(R.string.no));

		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Passes the entry's invitation id to look up the record and its wiser id
						// as the push recipient.
						AcceptInvitation(wiserListEntry.getInvitationId(), wiserListEntry.getWiserId());
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

	}
	/**
	 * Final yes-or-no step before RejectInvitation; "no" only closes the dialog.
	 */
	private void showDialogReject(final WiserListEntry wiserListEntry) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_approve_reject, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.are_you_status_reject, wiserListEntry.getUserName()));

		((Button)view.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(getString(R.string.yes));
		((Button)view.findViewById(R.id.dialog_invitation_actions_button_remove)).setText(getString(R.string.no));

		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						RejectInvitation(wiserListEntry.getInvitationId(), wiserListEntry.getWiserId());
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Final yes-or-no step before deleteInvitation; "no" only closes the dialog.
	 */
	private void showDialogDelete(final WiserListEntry wiserListEntry) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_approve_reject, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.are_you_status_delete, wiserListEntry.getUserName()));

		((Button)view.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(getString(R.string.yes));
		((Button)view.findViewById(R.id.dialog_invitation_actions_button_remove)).setText(getString(R.string.no));

		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						deleteInvitation(wiserListEntry.getInvitationId(), wiserListEntry.getWiserId());
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Confirmation step for reSendInvitation; only the confirm button is relabelled, and the other
	 * button only closes the dialog.
	 */
	private void showDialogReSend(final WiserListEntry wiserListEntry) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_approve_reject, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.are_you_status_resend, wiserListEntry.getUserName()));

		((Button)view.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(getString(R.string.resend));

		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// The entry's user name is passed as the address argument of
						// reSendInvitation.
						reSendInvitation(wiserListEntry.getUserName(), wiserListEntry.getInvitationId(), wiserListEntry.getWiserId());
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Uses the remove layout; its resend-id button opens the reject confirmation and its remove-id
	 * button only closes the dialog.
	 */
	private void showDeleteActionsDialog(final WiserListEntry wiserListEntry) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitation_remove, null);
		final Dialog dialog = Utils.showHeaderDialog(getActivity(), view);

		BaseTextView tvChooseMessage = (BaseTextView) view.findViewById(R.id.tvChooseMessage);
		tvChooseMessage.setText(getString(R.string.do_you_status_reject, wiserListEntry.getUserName()));

		view.findViewById(R.id.dialog_invitation_actions_button_resend)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showDialogReject(wiserListEntry);
					}
				});

		view.findViewById(R.id.dialog_invitation_actions_button_remove)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Asks the server to resend the invitation; on "success" it also sends an invitation push to
	 * newEmail. The list is reloaded whatever the result.
	 */
	private void reSendInvitation(String newEmail, String requestID, String oldWiserID) {
		sendEventAnalytics("MainWisersList - Invite Re-Send to" + newEmail);
		ParseApi.sendUpdatedInvitation(newEmail, requestID, oldWiserID, new SimpleCallback<String>() {
			@Override
			public void onDone(String msg) {
				Log.d(TAG, "reSendInvitation object send result: " + msg);
				if (msg.equals("success")) {
					// getString needs an attached activity, so the push is skipped once the
					// fragment has left it.
					if (getActivity() == null)
						return;

					ParseApi.sendInvitationPush(getString(R.string.you_have_a_wiser_request),
							getString(R.string.wiser_invite_invite), newEmail, new SimpleCallback<String>() {
							@Override
							public void onDone(final String result) {
								Log.d(TAG, "invitation push result: " + result);
							}
						});
					}
				initilizeList();
			}
		});
	}

	private void deleteInvitation(String requestID, String oldWiserID) {
		sendEventAnalytics("MainWisersList - Invite Delete");
		// Only on "success" does the host activity refresh its adapter and the former wiser get a
		// push; any other message is shown to the user as an alert.
		ParseApi.deleteInvitation(requestID, new SimpleCallback<String>() {
			@Override
			public void onDone(String msg) {
				Log.d(TAG, "deleteInvitation object send result: " + msg);
				// Nothing is shown once the fragment is no longer added, since the alerts and
				// string lookups need the activity.
				if (isAdded()) {
					if (msg.equals("success")) {
						mfragmentHandler.initializeAdapterFromParse();
						sendDeletePush(oldWiserID);
						Utils.showAlert(getActivity(), getString(R.string.wiser_removed_from_list), getResources().getColor(R.color.PrimaryColor));
					} else {
						Utils.showAlert(getActivity(), msg, getResources().getColor(R.color.PrimaryColor));
					}
				}
			}
		});
	}
	/**
	 * Tells companionID about the removal: the request object carries the current user's object
	 * id, type 4 and the decline text, while the push body itself is empty.
	 */
	private void sendDeletePush(String companionID){
		final String pushMessage = getString(R.string.wiser_invite_decline);
		JSONObject object;
			object = ParseApi.createUpdateRequestObject(ParseUser.getCurrentUser().getObjectId(), 4, "", pushMessage, true);

		ParseApi.push(companionID, "", object, new SimpleCallback<String>() {
			@Override
			public void onDone(final String result) {
				if (result != null && !result.equals("error")) {
					Log.d(TAG, "push result: " + result);
				} else {
					if (isAdded())
						Utils.showAlert(getActivity(), "error: " + result, getResources().getColor(R.color.PrimaryColor));
					Log.d(TAG, "push result: " + result);
				}
			}
		});
	}

	/**
	 * Holds the name, status and photo views of one row so they are looked up once per holder
	 * rather than on every bind.
	 */
	public static class WiserHolder extends RecyclerView.ViewHolder {
		public BaseTextView text;
		public BaseTextView text_status;
		public SimpleDraweeView imageView;

		public WiserHolder(View wiserView) {

			super(wiserView);
			text = (BaseTextView) wiserView.findViewById(R.id.main_wiser_list_item_name);
			text_status = (BaseTextView) wiserView.findViewById(R.id.main_wiser_list_item_status);
			imageView = (SimpleDraweeView) wiserView.findViewById(R.id.invite_screen_profile_photo);

		}
	}

	/**
	 * Binds WiserListEntry rows from the list it is given; that list is the cache's list, so later
	 * changes to the cache show through on the next bind.
	 */
	public class MyRecyclerAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
		private List<WiserListEntry> items;

		/**
		 * Orders strings ignoring case and breaks ties by case-sensitive order, so "Apple" sorts
		 * before "apple" because 'A' (65) is below 'a' (97).
		 */
		private Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>() {
			public int compare(String str1, String str2) {
				int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
				if (res == 0) {
					res = str1.compareTo(str2);
				}
				return res;
			}
		};

		public MyRecyclerAdapter(List<WiserListEntry> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
			View v = LayoutInflater.from(container.getContext()).inflate(R.layout.main_wiser_list_item, container,
					false);
			WiserHolder wiserHolder = new WiserHolder(v);
			return wiserHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The base class bind runs first, before the row is filled in.
			super.onBindViewHolder(holder, position);
			WiserListEntry wl = items.get(position);
			WiserHolder simpleHolder = (WiserHolder) holder;
			simpleHolder.text.setText(wl.getUserName());
			// Status 0 to 4 each pick a label; any other value leaves the status text as the
			// recycled view had it.
			if (wl.getStatus() == 0)
				simpleHolder.text_status.setText(getString(R.string.connected));
			else if (wl.getStatus() == 2)
				simpleHolder.text_status.setText(getString(R.string.rejected));
			else if (wl.getStatus() == 1)
				simpleHolder.text_status.setText(getString(R.string.received_from_companion));
			else if (wl.getStatus() == 3)
				simpleHolder.text_status.setText(getString(R.string.sent_from_wiser));
			else if (wl.getStatus() == 4)
				simpleHolder.text_status.setText(getString(R.string.invited_email_sent));
			// The photo loads asynchronously by the entry's wiser id, so a row may briefly show an
			// earlier picture until the callback lands.
			SetPicture(simpleHolder.imageView, wl.getWiserId());

			// The entry is stored as the row's tag so code holding only the view can reach its
			// data.
			holder.itemView.setTag(wl);
		}

		private void SetPicture(final SimpleDraweeView imageView, String userId) {
			// With no user id the placeholder drawable is set at once; otherwise the user is
			// fetched and the image set only if an "image" file exists.
			if (userId != null) {
				ParseApi.getParseUser(userId, new SimpleCallback<ParseUser>() {
					@Override
					public void onDone(final ParseUser user) {
						if (user == null)
							return;

						// An object id of "error" marks a failed lookup; it is only logged and the
						// image is left unchanged.
						if (user.getObjectId().equals("error")) {
							Log.d(TAG, "error: " + user.getUsername());
						} else {
							final ParseFile profilePic = user.getParseFile("image");
							if (profilePic != null) {

								final Uri uri = android.net.Uri.parse(profilePic.getUrl());
								Utils.setImageURINoCircle(uri, imageView);
							}
						}
					}
				});
			} else {
				Utils.setImageURINoCircle(R.drawable.profile_placement, imageView);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Using the position as the view type gives every row its own type, so RecyclerView
			// never reuses a holder from one position for another.
			return position;
		}

	}

	/**
	 * Returns start indexes of the received block (status 1 or 3) and the rejected block (status
	 * 2) in a list ordered connected, received, rejected; -1 means the block is empty, index 2
	 * stays 0, and status 4 entries are not counted.
	 */
	public int[] getDividedArray(ArrayList<WiserListEntry> items) {
		int conectedCompanions = 0;
		int receivedCompanions = 0;
		int declinedCompanions = 0;
		for (WiserListEntry item : items) {
			if (item.getStatus() == 0)
				conectedCompanions++;
			else if (item.getStatus() == 1 || item.getStatus() == 3)
				receivedCompanions++;
			else if (item.getStatus() == 2)
				declinedCompanions++;
		}

		int[] positions = new int[3];
		int startReceivedCompanions = -1;
		int startRejectedCompanions = -1;
		// For example, 2 connected, 3 received and 1 rejected give [2, 5, 0]; with no received
		// entries, 2 connected and 1 rejected give [-1, 2, 0].
		if (receivedCompanions > 0) {
			if (declinedCompanions > 0) {
				startReceivedCompanions = conectedCompanions;
				startRejectedCompanions = conectedCompanions + receivedCompanions;
			} else {
				startReceivedCompanions = conectedCompanions;
			}
		} else if (declinedCompanions > 0) {
			startRejectedCompanions = conectedCompanions;
		}
		positions[0] = startReceivedCompanions;
		positions[1] = startRejectedCompanions;
		return positions;
	}

	// *************************************************************************************************************

	@Override
	public void onDestroyView() {
		Log.d("view state", "MainWiserList onDestroy");
		super.onDestroyView();
	}

	/**
	 * Static holder for the single instance newInstance hands out.
	 */
	public static MainWisersListFragment fragment;

	/**
	 * Creates the fragment only on the first call and returns that same instance on every later
	 * call.
	 */
	public static MainWisersListFragment newInstance() {
		if (fragment == null) {
			fragment = new MainWisersListFragment();
		}
		return fragment;

	}

}
