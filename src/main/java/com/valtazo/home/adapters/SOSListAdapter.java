package com.valtazo.home.adapters;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.R;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.activities.SOSListActivity;
import com.valtazo.home.activities.SingleContactActivity;
import com.valtazo.home.datamodel.ContactListData;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.util.Utils;

import java.util.ArrayList;

public class SOSListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// section header letters keyed by their position in the list
	private SparseArray<String> mIndexes;

	// arraylist containing contacts
	private ArrayList<ContactListData> mContacts;

	// search term that's being used
	private String mSearchTerm;

	// activity context
	private Context mContext;

	private ContactPhotoLoader mContactPhotoLoader;
	private Bitmap mDefaultAvatar;
	private StyleSpan mBoldSPan;
	private RecyclerView mList;
	private BaseActivity mActivity;

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CONTACT = 1;

	/**
	 * Amount of different row types in the list.
	 */
	private static final int TYPES_COUNT = 2;

	// start and end index of search term used to actually show bold substring in name
	private int mStartIndex = 0, mEndIndex = 0;

	public static class ContactHolder extends RecyclerView.ViewHolder {

		public TextView name;
		public SimpleDraweeView avatar;
		public RelativeLayout rlContactRow;

		public ContactHolder(View v) {
			super(v);
			this.name = (TextView) v.findViewById(R.id.contact_row_name);
			this.avatar = (SimpleDraweeView) v.findViewById(R.id.contact_row_avatar);
			this.rlContactRow = (RelativeLayout) v.findViewById(R.id.rlContactRow);
		}
	}

	public static class HeaderHolder extends RecyclerView.ViewHolder {
		public TextView header;

		public HeaderHolder(View v) {
			super(v);
			this.header = (TextView) v.findViewById(R.id.contact_list_header_text);
		}
	}

	/**
	 * Constructor to be used.
	 * 
	 */
	public SOSListAdapter(BaseActivity activity, Context context, RecyclerView list, String term) {
		mActivity = activity;
		mList = list;
		mContext = context;
		mSearchTerm = term;

		// contact photo loader
		mContactPhotoLoader = new ContactPhotoLoader(mActivity, mContext, R.drawable.default_avatar);

		// create new arraylist to add contacts to
		mContacts = new ArrayList<>();

		// create new sparsearray for the section indexes
		mIndexes = new SparseArray<>();

		// bold text span
		mBoldSPan = new StyleSpan(Typeface.BOLD);

		// avatar photo
		mDefaultAvatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.avatar_male2);
	}

	/**
	 * Populates the adapter, it also decides what kind of contacts list is going to be shown.
	 * 
	 * @param contacts
	 */
	@SuppressLint("DefaultLocale")
	public void populateList(ArrayList<ContactListData> contacts) {
		// create new sparsearray that's temporary
		SparseArray<String> indexes = new SparseArray<>();

		// create new arraylist to add contacts to
		ArrayList<ContactListData> sortedContacts = new ArrayList<>();

		// if user is currently in search mode, the contacts won't be seperated and just show
		// a standard list
		if (SOSListActivity.mSearchMode) {

			// set contacts list to current contacts
			mContacts = contacts;

			// because of search mode, we dont need indexes
			mIndexes.clear();

			// if there are search results, show the listview
			if (mContacts.size() > 0) {
				
				// make list visible
				if (mList.getVisibility() != View.VISIBLE) {
					// The list fades in only when it was hidden. Repeated populates that keep
					// returning results do not replay the animation.
					mList.setVisibility(View.VISIBLE);

					ObjectAnimator oa = ObjectAnimator.ofFloat(mList, View.ALPHA, 0.f, 1.f);
					oa.setDuration(350);
					oa.start();
				}
				
				// hide tip when there are results
				mActivity.getSearchTipLayout().setVisibility(View.GONE);
				
			} else if (mList.getVisibility() != View.GONE) {
					// When a search returns nothing, the list is hidden. The search tip is not
					// made visible again here.
					mList.setVisibility(View.GONE);
					
					ObjectAnimator oa = ObjectAnimator.ofFloat(mList, View.ALPHA, 1.f, 0f);
					oa.start();
					oa.setDuration(350);
			}

		} else {
			// the letter that's going to get placed before a header
			String letter = "";
			// counter is the position the next entry will take in sortedContacts. For example,
			// Anna, Alex and Bob give 0 = header A, 1 = Anna, 2 = Alex, 3 = header B and 4 = Bob.
			int counter = 0;

			// loop through contacts to divide them by their letter and put them in correct lists
			for (ContactListData data : contacts) {

				// display name
				String name = data.getDisplayName();

				// skip contacts whose display name is empty
				if (TextUtils.isEmpty(name)) {
					// Contacts with an empty name get neither a row nor a header.
					continue;
				}

				// contains the first letter of display name
				String letters = name.substring(0, 1);

				// if first letter of resetted name is different from last letter,
				// add new onject to arraylist containing contacts and sets letters to current letter
				if (!letters.equalsIgnoreCase(letter)) {
					// Letters are compared ignoring case, so "anna" and "Alex" share one "A"
					// header. A letter that shows up again after a different one gets a second
					// header, so the input must be sorted by name.
					indexes.put(counter, letters.toUpperCase());
					// This null placeholder is what later marks the row as a header.
					sortedContacts.add(null);
					counter++;
					letter = letters;
				}

				// adds contact to arraylist
				sortedContacts.add(data);
				counter++;
			}

			// set contacts list to current contacts
			mIndexes = indexes;
			mContacts = sortedContacts;
		}

		// notify listview through adapter that we need to update the list
		notifyDataSetChanged();
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.contact_list_header_row, null);
                return new HeaderHolder(view);
            }
            case TYPE_CONTACT: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.contact_list_contact_row, null);
                return new ContactHolder(view);
            }
        }

        return null;
    }

	@Override
	public int getItemCount() {
		return mContacts.size();
	}

    @Override
    public int getItemViewType(int position) {
        // Null entries are headers, and their positions are the keys of mIndexes.
        if (mContacts.get(position) == null) {
            return TYPE_HEADER;
        }

        return TYPE_CONTACT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // The header text is looked up by adapter position, which is the same key that
                // populateList used.
                headerHolder.header.setText(mIndexes.get(position));
                break;

            case TYPE_CONTACT:
                ContactHolder contactHolder = (ContactHolder) holder;
                ContactListData data = mContacts.get(position);
                String name = data.getDisplayName();

                if (name != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(name);
                    boolean found_for_search_term = false;

                    if (SOSListActivity.mSearchMode) {
                        if (mSearchTerm == null) {
                            mSearchTerm = "";
                        }

                        // The stored term is trimmed and lowercased, and the name is lowercased
                        // too, so matching ignores case.
                        mSearchTerm = mSearchTerm.trim().toLowerCase();

                        // The term is matched at the start of each word. sum adds up the lengths
                        // of the skipped words, and k counts the spaces. For example, with "Mary
                        // Ann Smith" and "sm", 4 + 3 + 2 gives a start of 9 and an end of 11.
                        String[] terms = name.toLowerCase().split(" ");
                        int sum = 0;
                        for (int k = 0; k < terms.length; k++) {
                            mStartIndex = terms[k].indexOf(mSearchTerm);
                            if (mStartIndex != 0) {
                                if (mStartIndex == -1) {
                                    mStartIndex = 0;
                                }
                                sum += terms[k].length();
                                continue;
                            }

                            // For the first word, the start is already 0.
                            if (k > 0) {
                                mStartIndex = sum + k;
                            }

                            found_for_search_term = true;
                            break;
                        }

                        // If no word starts with the term, any substring match in the name is
                        // used. For example, "ar" in "Mary" starts at 1.
                        if (!found_for_search_term) {
                            mStartIndex = name.toLowerCase().indexOf(mSearchTerm);
                            if (mStartIndex != -1) {
                                found_for_search_term = true;
                            }
                        }

                        mEndIndex = mStartIndex + mSearchTerm.length();

                        // Bold is applied only when a match was found and its end fits inside the
                        // name.
                        if (mEndIndex <= name.length() && mEndIndex > mStartIndex && found_for_search_term) {
                            ssb.setSpan(mBoldSPan, mStartIndex, mEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    } else {
                        // Outside search mode, the first word is bold, or the whole name if it has
                        // no space.
                        if (name.indexOf(" ") > -1) {
                            ssb.setSpan(mBoldSPan, 0, name.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ssb.setSpan(mBoldSPan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    contactHolder.name.setText(ssb);
                }

                if (data.getPhotoID() != null) {
                    // The photo is loaded through the contact lookup URI, built from the Android
                    // ID and the lookup key.
                    Utils.setImageURI(ContactsContract.Contacts.getLookupUri(Long.valueOf(data.getAndroidID()), data.getLookupKey()), contactHolder.avatar);
                } else {
                    Utils.setImageURI(R.drawable.avatar_male2, contactHolder.avatar);
                }

                contactHolder.rlContactRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time.
                        onRowClick(position);
                    }
                });
                break;
        }
    }

	private void onRowClick(int position) {
		Object obj = mContacts.get(position);

		// ignore clicks on header rows
        if (!(obj instanceof ContactListData)){
            return;
        }

		ContactListData data = (ContactListData) obj;

		// In pick mode, the contact goes back to the caller as the result, and mContext must be a
		// SOSListActivity for the cast.
		if (!SOSListActivity.mPickMode) {
			Intent i = new Intent(mContext, SingleContactActivity.class);
			i.putExtra("lookup_key", data.getLookupKey());
			i.putExtra("android_id", data.getAndroidID());
			i.putExtra("homeScreenIcon", true);
			mContext.startActivity(i);
		} else {
			Intent i = new Intent();
			i.putExtra("lookup", data.getLookupKey());
			i.putExtra("android_id", data.getAndroidID());

			i.putExtra("local_id", SOSListActivity.slideId);
			i.putExtra("slide_type", SOSListActivity.slideType);
			i.putExtra("slide_name", SOSListActivity.slideName);

			((SOSListActivity) mContext).setResult(Activity.RESULT_OK, i);
			((SOSListActivity) mContext).finish();
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across repopulation.
		return position;
	}
}
