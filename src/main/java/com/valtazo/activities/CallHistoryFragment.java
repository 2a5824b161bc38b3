/*
 * Shows a call list that the host delivers through onCallListLoaded, which builds a fresh adapter
 * and attaches it if the list view already exists; onCreateView attaches any adapter that arrived
 * earlier, so delivery and view creation may come in either order. Each row's view type is its
 * CallRecord.type: 3 and 4 are single-text separator and placeholder rows, the rest full call rows
 * bound through a ViewHolder. Clicking a type 0 row looks the number up in the contacts provider
 * and opens SingleContactActivity, while a type 1 row passes the number to the host through the
 * callback interface. The host activity must implement that interface, or onAttach throws.
 */
package com.valtazo.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtazo.dialer.CallRecord;
import com.valtazo.home.R;
import com.valtazo.people.utilities.ContactPhotoLoader;
import com.valtazo.views.CustomTextView;

import java.util.ArrayList;

public class CallHistoryFragment extends Fragment implements
		OnItemClickListener {

	/**
	 * Null until the host first calls onCallListLoaded.
	 */
	private historyAdapter mAdapter;
	private ListView mList;
	private View mRootView;
	private ContactPhotoLoader mContactPhotoLoader;

	/**
	 * The host activity must implement this; onAttach rejects any other activity with
	 * IllegalStateException.
	 */
	public interface callback {
		public void onKnownNumberCallClicked(String phone);
	}

	/**
	 * Cached child views of a full call row; separator and placeholder rows have no holder.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView number;
		public TextView direction;
		public ImageView avatar;
		public ImageView direction_icon;
		public TextView time;
	}

	public class historyAdapter extends BaseAdapter {

		private ArrayList<CallRecord> calls;

		/**
		 * Precondition: the list must not be null, since getCount calls size() on it; it is kept
		 * by reference, not copied.
		 */
		public void setCalls(ArrayList<CallRecord> calls) {
			this.calls = calls;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return calls.size();
		}

		@Override
		public Object getItem(int position) {
			return calls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// ListView recycles by view type, so every CallRecord.type returned below must lie in
			// the range 0 to 4.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			return calls.get(position).type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// Because recycling is per view type, a non-null convertView always has the layout
			// inflated for this same type.
			int type = getItemViewType(position);
			if (convertView == null) {
				// 3 is a separator header, 4 a place holder row
				if (3 == type) {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.call_log_seperator, null);
				} else if (4 == type) {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.call_log_place_holder, null);
				} else {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.call_record_row, null);
					holder = new ViewHolder();
					holder.name = (TextView) view
							.findViewById(R.id.call_row_display_name);
					holder.number = (TextView) view
							.findViewById(R.id.call_row_phone_number);
					holder.direction = (TextView) view
							.findViewById(R.id.call_row_direction);
					holder.avatar = (ImageView) view
							.findViewById(R.id.call_row_avatar);
					holder.time = (TextView) view
							.findViewById(R.id.call_row_time);
					holder.direction_icon = (ImageView) view
							.findViewById(R.id.call_row_type_icon);
					view.setTag(holder);
					// The number view is hidden only when a type 1 or 2 row is first built;
					// recycled rows of those types keep it hidden, though its text is still set on
					// bind.
					switch (getItemViewType(position)) {
					case 1:
					case 2:
						holder.number.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			CallRecord call = calls.get(position);
			// The separator and placeholder layouts have a CustomTextView as their root, so the
			// whole view is cast and given the display name.
			if (type == 3
					|| type == 4) {
				CustomTextView v = (CustomTextView) view;
				v.setText(call.displayName);
			} else {
				holder.name.setText(call.displayName);
				holder.number.setText(call.phoneNumber);
				// Direction 1 maps to incoming and 2 to outgoing; any other value, including 0, is
				// shown as missed.
				int str = 0;
				if (call.direction == 1) {
					holder.direction_icon
							.setImageResource(R.drawable.incoming_call_icon);
					str = R.string.incoming_call;
				} else if (call.direction == 2) {
					holder.direction_icon
							.setImageResource(R.drawable.ougoing_call_icon);
					str = R.string.outgoing_call;
				} else {
					holder.direction_icon
							.setImageResource(R.drawable.missed_call_icon);
					str = R.string.missed_call;
				}
				holder.direction.setText(str);
				// Only type 0 rows load a contact photo by photoId; all other call rows get the
				// default avatar.
				if (call.type == 0) {
					mContactPhotoLoader.loadPhoto(holder.avatar, call.photoId);
				} else {
					holder.avatar.setImageResource(R.drawable.avatar_male2);
				}
				holder.time.setText(call.timeString);
			}
			return view;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.call_history_fragment, null);
		mList = (ListView) mRootView.findViewById(R.id.call_log_list);
		// The adapter may already exist if the host delivered the list before the view was
		// created.
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
		mList.setOnItemClickListener(this);
		// Built on each view creation, with avatar_male2 as its default image.
		mContactPhotoLoader = new ContactPhotoLoader(container.getContext(),
				R.drawable.avatar_male2);
		return mRootView;
	}

	private callback mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof callback)) {
			throw new IllegalStateException(
					"Call history fragment requires callback adcitivty");
		}
		mListener = (callback) activity;
	}

	/**
	 * A new adapter replaces the old one on every call; if the view is not created yet,
	 * onCreateView attaches it later.
	 */
	public void onCallListLoaded(ArrayList<CallRecord> callList) {
		mAdapter = new historyAdapter();
		mAdapter.setCalls(callList);
		if (mList != null) {
			mList.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click branch uses the same view type that getView used, so it follows
		// CallRecord.type.
		int type = (int) ((Adapter) parent.getAdapter())
				.getItemViewType(position);
		switch (type) {
		case 0: {
			Context context = parent.getContext();
			CallRecord call = (CallRecord) parent.getItemAtPosition(position);
			// These stay empty when no contact matches the number, and SingleContactActivity then
			// gets empty extras.
			String lookup_key = "";
			String android_id = "";
			// PhoneLookup matches the encoded number against the contacts' phone numbers; only the
			// first row returned is used.
			Uri uri = Uri.withAppendedPath(
					PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(call.phoneNumber));
			Cursor c = context.getContentResolver().query(
					uri,
					new String[] { PhoneLookup.LOOKUP_KEY,
							PhoneLookup._ID }, null, null, null);
			if (c.moveToNext()) {
				lookup_key = c.getString(c
						.getColumnIndex(PhoneLookup.LOOKUP_KEY));
				android_id = c.getString(c.getColumnIndex(PhoneLookup._ID));
			}
			c.close();
			Uri single = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
					Uri.encode(lookup_key + ""));
			c = context.getContentResolver().query(
					uri,
					new String[] { PhoneLookup._ID,
							PhoneLookup.LOOKUP_KEY }, null, null, null);
			if (c.moveToNext()) {
				android_id = c.getString(c.getColumnIndex(PhoneLookup._ID));
				lookup_key = c.getString(c
						.getColumnIndex(PhoneLookup.LOOKUP_KEY));
			}
			c.close();
			// The contact is handed over as the two string extras "android_id" and "lookup_key".
			Intent intent = new Intent(context, SingleContactActivity.class);
			intent.putExtra("android_id",
					android_id);
			intent.putExtra("lookup_key",
					lookup_key);
			context.startActivity(intent);
			break;
		}
		// Type 1 rows are not opened here; the host receives the phone number instead.
		case 1:
			if (mListener != null) {
				CallRecord call = (CallRecord) parent.getItemAtPosition(position);
				mListener.onKnownNumberCallClicked(call.phoneNumber);
			}
			break;
		// All other types, including separators and placeholders, ignore clicks.
		default:
			break;
		}
	}

}
