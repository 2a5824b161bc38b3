/*
 * Shows the list returned by ApplicationManager.LoadApplicationsInfo as a grid of icon-and-label
 * cells, reloading it on a background task on every resume and handing it to the adapter on the UI
 * thread. Each cell is tagged with its adapter position, and the activity itself is the click
 * listener that maps the tag back to an ApplicationDescription. When started in pick mode the
 * click adds that application to the slide given by the slide id extra and closes, unless it is
 * already in a slide; otherwise it launches the application. The header button opens the store and
 * is hidden in pick mode.
 */
package com.valtazo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.valtazo.home.R;
import com.valtazo.home.application.ApplicationDescription;
import com.valtazo.home.application.ApplicationManager;
import com.valtazo.home.application.ApplicationSlideManager;
import com.valtazo.home.application.CachedImageDownloader;
import com.valtazo.home.utilities.IntentBuilder;
import com.valtazo.views.CustomTextView;
import com.valtazo.views.RoundedImageWithText;

import java.util.ArrayList;

public class AllApplicationsActivity extends AppBaseActivity implements
		OnClickListener {

	/**
	 * Intent extra read once in onCreate; when true, clicks insert into a slide instead of
	 * launching the application.
	 */
	public static final String EXTRA_APPLICATION_PICK_MODE = "application_pick_mode";
	/**
	 * Read only in pick mode; a missing extra gives slide id 0.
	 */
	public static final String EXTRA_SLIDE_ID = "slide_id";
	public static final String EXTRA_PACKAGE_NAME = "app_package_name";
	public static final String EXTRA_APP_NAME = "app_name";
	private static final String TAG = "AllApplicationsGridView";
	private CachedImageDownloader mImageDownloader;
	private CustomTextView mAddButton;
	private boolean mAppPickMode;
	private int mSLideId;
	/**
	 * Static, so each onCreate of a new instance replaces the grid and adapter that onClick and
	 * the load task use.
	 */
	public static GridView mGrid;
	public static ApplicationAdapter mAdapter;
	
	/**
	 * Set and read only through setPickingMode and getPickingMode; onClick decides its branch from
	 * mAppPickMode, not from this flag.
	 */
	private boolean mIsInPickingMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_list);
		mAddButton = (CustomTextView) findViewById(R.id.details_buttons_header)
				.findViewById(R.id.header_btn_right);
		mAddButton.setText(R.string.add);
		mAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(IntentBuilder.enterPlayStore());

			}
		});
		mGrid = (GridView) findViewById(R.id.application_list_grid);
		// The adapter starts with an empty list, so the grid shows no cells until the first load
		// task delivers its result.
		mAdapter = new ApplicationAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setScrollingCacheEnabled(false);
		Intent intent = getIntent();
		mAppPickMode = intent.getBooleanExtra(EXTRA_APPLICATION_PICK_MODE,
				false);
		// INVISIBLE rather than GONE keeps the header layout unchanged while the store button
		// cannot be pressed.
		if (mAppPickMode) {
			mSLideId = intent.getIntExtra(EXTRA_SLIDE_ID, 0);
			findViewById(R.id.application_list_tip_layout).setVisibility(
					View.VISIBLE);
			mAddButton.setVisibility(View.INVISIBLE);
		}

		mImageDownloader = CachedImageDownloader.getInstance(this
				.getApplicationContext());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the store rebuilds the list;
		// THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of waiting on
		// the serial default executor.
		new ApplicationsAsyncTaskLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		
		
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void setPickingMode(boolean pickingModeOn) {
		mIsInPickingMode = pickingModeOn;
	}

	public boolean getPickingMode() {
		return mIsInPickingMode;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position that getView sets on every bind, so it always matches
		// the row the cell currently shows.
		int position = (Integer) v.getTag();
		Log.d("BUGBUG","onclikc pos: "+position);
		final ApplicationDescription app = (ApplicationDescription) mAdapter
				.getItem(position);
		if (mAppPickMode) {
			// The duplicate check comes before the insert; on a duplicate the toast shows and the
			// activity stays open for another choice.
			if (ApplicationSlideManager.isAppInSlides(this, app)) {
				Toast.makeText(
						this,
						R.string.this_application_is_already_in_your_favourite_slide,
						Toast.LENGTH_LONG).show();
			} else {
				ApplicationSlideManager.insertItem(app, mSLideId,
						getApplicationContext());
				// Closes only after a successful insert, returning to whatever started the pick.
				finish();
			}
		} else {
			IntentBuilder.enterApplication(this, app);
		}
	}

	private class ApplicationAdapter extends BaseAdapter {

		private ArrayList<ApplicationDescription> mApplicationList;
		private Bitmap defaultBmp;

		public ApplicationAdapter() {
			defaultBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatar_male2);
			this.mApplicationList = new ArrayList<ApplicationDescription>(1);
		}

		/**
		 * A null list is ignored and the current one is kept; a non-null list is kept by
		 * reference, and notifyDataSetChanged redraws the grid.
		 */
		public void setAppList(ArrayList<ApplicationDescription> apps) {
			if (apps != null) {
				this.mApplicationList = apps;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mApplicationList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			RoundedImageWithText mImageAppIcon = null;
			// Styling and the click listener are applied only when a cell is first built; recycled
			// cells keep them, so only image, label and tag are set on every bind.
			if (convertView == null) {
				mImageAppIcon = new RoundedImageWithText(
						AllApplicationsActivity.this);
				mImageAppIcon.getImage().setBackgroundColor(
						getResources().getColor(R.color.slide_button_plus_add));
				mImageAppIcon.setTextSize(17);
				mImageAppIcon.setTextFont("HelveticaNeueLTCom-Lt.ttf");
				mImageAppIcon.setPadding(0, getResources()
						.getDimensionPixelSize(R.dimen.app_drawer_margin_top),
						0, 20);
				mImageAppIcon.setOnClickListener(AllApplicationsActivity.this);

			} else {
				mImageAppIcon = (RoundedImageWithText) convertView;

			}
			// Each bind issues a new image request for the cell's image view, so a recycled cell
			// is repainted for its new position.
			mImageDownloader.download(mApplicationList.get(position),mImageAppIcon.getImage(), getResources(),null);
			mImageAppIcon.setLabel(mApplicationList.get(position).getLabel());
			// The tag must be refreshed here because a recycled cell may last have shown a
			// different position.
			mImageAppIcon.setTag(Integer.valueOf(position));
			return mImageAppIcon;
		}

		@Override
		public Object getItem(int index) {
			return mApplicationList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

	}
	
	/**
	 * doInBackground runs off the UI thread and onPostExecute on it, so the adapter is only
	 * touched from the UI thread; a null result leaves the old list in place.
	 */
	private class ApplicationsAsyncTaskLoader extends AsyncTask<Void, Void, ArrayList<ApplicationDescription>> {

		@Override
		protected ArrayList<ApplicationDescription> doInBackground(Void... params) {
			/* Get and prepare refreshed apps list */
			return ApplicationManager.LoadApplicationsInfo(AllApplicationsActivity.this);
		}
		
		@Override
		protected void onPostExecute(ArrayList<ApplicationDescription> result) {
			super.onPostExecute(result);
			mAdapter.setAppList(result);
		}
		
	}
}
