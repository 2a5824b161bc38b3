/*
 * Shows one home-screen slide of apps and lets the user add, launch or remove them. The apps are
 * kept either in a local database under the local slide id, or in a server Slide object under the
 * Parse id. The base class loads items through loadItemsInBg or the two loadItems...FromParseInBg
 * methods, and draws each one through configureViewItem. Those loads fill the res field,
 * cachedApps and the shared "app_alert" preference, which onAddClicked reads to enforce a five-app
 * limit. Adding goes through AllApplicationsActivity and comes back in onActivityResult. initSlide
 * in onCreateView sets the slide ids that every load needs.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.activities.AllApplicationsActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.home.application.CachedImageDownloader;
import com.valtazo.home.home.utilities.BitmapUtils;
import com.valtazo.home.receivers.ParseBroadcastReceiver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApplicationsSlideFragment extends EditableHomeSFragment {


	/**
	 * Intent extra that carries the local or the Parse slide id to AllApplicationsActivity;
	 * onAddClicked picks which one by isLocal().
	 */
	public static final String EXTRA_SLIDE_ID = "slide_id";

	public static final String APPLICATION = "application";
	private static final String TAG = "AppSlideFragment";
	public ProgressDialog pd;
	private CachedImageDownloader mImageDownloader;
	


	/**
	 * Slide type codes. This fragment sets mSlideType to SLIDE_APPLICATION and passes the same
	 * code to showMessageIfSlideIsFull.
	 */
	public final static int SLIDE_HOME = 0;
	
	public final static int SLIDE_PEOPLE = 1;
	
	public final static int SLIDE_APPLICATION = 2;
	
	public final static int SLIDE_BOOKMARKS = 3;
	
	public final static int SLIDE_PHOTO = 4;
	
	public final static int SLIDE_SETTINGS = 5;
	
	public final static int SLIDE_NOTICE_BOARD = 6;
	
	public final static int SLIDE_REGISTER = 7;
	
	public final static int SLIDE_DIRECTIONS = 8;
	
	
	
	/**
	 * Boolean extra that tells AllApplicationsActivity to act as a picker and return the chosen
	 * app.
	 */
	public static final String EXTRA_APPLICATION_PICK_MODE = "application_pick_mode";

	/**
	 * Request code for the app picker; onActivityResult handles only results that carry it.
	 */
	public static final int APPLICATION_PICK_MODE = 0;
	/**
	 * Result extras read in onActivityResult to build an App when the device is offline.
	 */
	public static final String EXTRA_APP_NAME = "app_name";
	public static final String EXTRA_PACKAGE_NAME = "app_package_name";
	private PackageManager mPm;
	private String mSlideNo;
	private String mSlideName;
	private int mSlideType = SLIDE_APPLICATION;
	private String mSlideParseId;
	private String mSlideLocalId;
	/**
	 * Last app list received for a server-backed slide. New deliveries in loadItemsFromParseInBg
	 * are compared against it, getSlideDetails replaces it, and onAddClicked checks its size for
	 * the five-app limit.
	 */
	private ArrayList<App> cachedApps = new ArrayList<App>();
	private ArrayList<App> onlineApps;
	/**
	 * The list the last loadItemsInBg returned; onAddClicked reads its size for local slides.
	 */
	ArrayList<EditableHomeItem> res = new ArrayList<EditableHomeItem>();
	
	/**
	 * Request code for the overlay-permission settings screen. The screen is started from the
	 * activity, so its result reaches the activity and not this fragment.
	 */
	public static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ziv", "onCreate ApplicationsSlideFragment");
        super.onCreate(savedInstanceState);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		// The superclass call must come first: it inflates mRootView and the title, header and
		// subtitle views that initSlide fills.
		super.onCreateView(inflater, container, savedInstanceState);

		initSlide();

		sendScreenAnalytics(this.getClass().getSimpleName());
		Log.i("slideAddBug","app slide, mSlideParseId: "+mSlideParseId);

		return mRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The analytics event at the end is sent for any OK result, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
		if (requestCode == APPLICATION_PICK_MODE) {
            // Refreshing is set before reloading, so onAddClicked will not open a second picker in
            // the meantime.
            setRefreshing(true);
            if (mEditToggleButton.isChecked()){
                mEditToggleButton.setChecked(false);
            }
			// An "added" value of false means the picker reported that the app is already on this
			// slide.
			if (data.getBooleanExtra("added",false)){
                if(Utils.isNetworkAvailable(getActivity())){
                Log.i("appBugTest","refresh on activity result");
                refreshSlide();
                }else{
                    // Offline, the picked app is rebuilt from the result extras and handed to
                    // refreshOffline with added set, so it is appended to the server list locally.
                    App app = new App();
                    try {
                        app.setLabel(data.getStringExtra(EXTRA_APP_NAME));
                    }catch (IllegalArgumentException e){
                        app.setLabel("Unknown App");
                    }
                    if(!data.getStringExtra(EXTRA_PACKAGE_NAME).isEmpty())  {
                        app.setPackageName(data.getStringExtra(EXTRA_PACKAGE_NAME));
                    }
                    if(ParseUser.getCurrentUser() != null) {
                        app.setWiserId(ParseUser.getCurrentUser().getObjectId());
                    }
                    refreshOffline(app,true);
                }
            }else{
                Utils.showAlert(getActivity(),getString(R.string.app_already_exists_in_this_slide),getResources().getColor(R.color.apps_slide_title_color));

            }
            // Local slides reload from the database here and again a few lines below.
            if (data.getBooleanExtra("isLocal", false)){
                reloadItemsFromDb();
            }

            mTipTextView.setVisibility(View.GONE);
            mEditToggleButton.setVisibility(View.VISIBLE);
            reloadItemsFromDb();
		}
		sendAnalytics("ApplicationSlide - app_added");
		}
	}

	@Override
	protected ArrayList<EditableHomeItem> loadItemsInBg() {
		// The cursor holds the apps stored for the local slide id, and rows are read in cursor
		// order.
		Cursor cursorforAppsInSlide = ApplicationSlideManager
				.getCursorforAppsInSlide(mContext, mSlideLocalId);

		// each load fills a list of its own: two loads may run at once (onActivityResult, onResume)
		ArrayList<EditableHomeItem> res = new ArrayList<EditableHomeItem>();

		while (cursorforAppsInSlide.moveToNext()) {
			App app = App.buildFromDb(cursorforAppsInSlide);
			Log.d("ziv", "loading item: " + app.getLabel());
			// Rows whose package is no longer installed are removed from the local slide as they
			// are read, so uninstalled apps drop out on the next load.
			if (isPackageExists(app.getPackageName())) {
				res.add(app);
			} else {
				ApplicationSlideManager.deleteItem(app.getPackageName(),
						mContext, mSlideLocalId);
			}
		}

		cursorforAppsInSlide.close();
		// Exactly five apps marks the slide as full for onAddClicked. The flag is set here and in
		// getSlideDetails, and cleared only by showUpgradeDialog.
		if (res.size() == 5) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("app_alert", true).commit();
		}
		Log.d("ziv", "returning list size: " + res.size());
		this.res = res;
		return res;
	}
	


	@Override
	protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback) {
		Log.d("refresh", "load items from back with id apps: " + mSlideParseId);

		final ArrayList<EditableHomeItem> list = new ArrayList<EditableHomeItem>();
        // Cleared before each query, so a first delivery with a mode other than 1 is compared
        // against an empty list.
        cachedApps.clear();
		

		// Without a Parse id the slide is treated as empty and getSlide is not called.
		if (mSlideParseId == null) {

			callback.onDone(list);

			Log.e("ziv", "Slide ID was null empty list was returned");

		} else {

		    Log.i("appBugTest","getting slide: "+mSlideParseId);
			ParseApi.getSlide(getActivity(), mSlideParseId, new ComplicatedCallBack<Slide>() {
				
				@Override
				public void onDone(Slide slide,int mode, boolean fromServer) {
						
						// The callback can arrive after the fragment has left its activity; in
						// that case the result is dropped instead of touching the activity or
						// resources.
						if(!isAdded()){
							return;
						}

						// A missing slide with a known id is taken as deleted on the server, so
						// the host removes the slide page. The load callback is not invoked.
						if(slide==null && mSlideParseId != null ){
							Log.e("cachTest", "slide is null and id is not");
						mActivityListener.deleteCurrentSlide(mSlideParseId);	
							return;
						}
						
						if(slide==null ){
							callback.onDone(null);
							Log.e("cachTest", "slide apps is null");
							return;
						}
						// A slide named "error" ends the load without invoking callback, which
						// leaves the current items on screen.
						if(slide.getName().equals("error")){
							Log.e("cachTest", "slide apps is ERROR");
							return;
						}
				
							
						// A slide with no "apps" list gets an empty one.
						List<App> appList = slide.getList("apps");
						if (appList == null) {
							appList = new ArrayList<App>();
						}

						List<App> newAppList = ParseApi
								.verifyAppListIntegrity(appList);
						
						
						boolean same = true;
						// Mode 1 stores a copy as the baseline and always continues to
						// getSlideDetails. Other modes skip the update when the new list equals
						// the baseline.
						if(mode==1){
							cachedApps = Utils.copyList((ArrayList<App>)newAppList); 
						}else 
						
						{
							// Example: cached [A,B] and new [A,B], with equalApp true for both,
							// count as the same list of size 2, so the method returns with no
							// callback. New [A,B,C] differs in size and continues. Two empty lists
							// also count as the same, but size 0 fails the check, so an empty
							// slide is still delivered.
							if(cachedApps.size()!=newAppList.size()){
								same = false;
							}
							if(same){
							for (int i = 0; i < cachedApps
									.size(); i++) {
								App app  = newAppList.get(i);
								App cachedApp = cachedApps.get(i);
								if (!app.equalApp(cachedApp)) {
									same = false;
									break;
								}
							}
							}

							if ((same && newAppList.size() > 0)) {
								Log.d("callbackTest", "same");
								// returning here because the list has not changed
								// since the last query
								
								return;
							
						}
							}
						Log.w("refresh", "got reply: " + newAppList.size()
								+ " apps");
						Log.i("callbackTest", "apps getSlideDetails");
						// getSlideDetails replaces cachedApps and passes the items to callback.
						getSlideDetails(mSlideParseId,newAppList, callback);

				}

			});

		}
	}
	
	

	@Override
	protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback,final ParseObject newApp,final boolean added) {

		final ArrayList<EditableHomeItem> list = new ArrayList<EditableHomeItem>();

		if (mSlideParseId == null) {

			callback.onDone(list);

			Log.e("ziv", "Slide ID was null empty list was returned");

		} else {

			ParseApi.getSlide(getActivity(), mSlideParseId, new SimpleCallback<Slide>() {

				@Override
				public void onDone(Slide slide) {
						if(!isAdded()){
							return;
						}

	
						if(slide==null && mSlideParseId != null ){
							mActivityListener.deleteCurrentSlide(mSlideParseId);	
							return;
						}
						
						if(slide==null ){

							return;
						}

				
							
						List<App> appList = slide.getList("apps");
						// A slide without an "apps" list is treated as empty.
						if (appList == null) {
							appList = new ArrayList<App>();
						}
						if (appList != null) {
							
							List<App> newAppList = ParseApi
									.verifyAppListIntegrity(appList);

							// The offline pick is appended after the integrity check, so that
							// check does not filter it.
							if (added) {
								newAppList.add((App) newApp);
							}
							
							getSlideDetails(mSlideParseId,newAppList, callback);
						}
					}
				

			});

		}
	}
	

	

	/**
	 * Copies apps into a fresh list for callback. A null apps list yields an empty list and leaves
	 * cachedApps untouched.
	 */
	private void getSlideDetails(final String slideId, List<App> apps,final SimpleCallback<ArrayList<EditableHomeItem>> callback) {
		Log.d("refresh", "getSlideDetails apps: " + mSlideParseId);

		ArrayList<EditableHomeItem> res = new ArrayList<EditableHomeItem>();
		if(apps==null){
			Log.w("callbackTest", "apps callback called");
			callback.onDone(res);
			return;
		}

			for (App app : apps) {
				Log.e("ziv" , "app in slide: " + slideId +", " + app.getLabel());
				res.add(app);
			}
			cachedApps.clear();
			cachedApps.addAll(apps); 
			// The same five-app full marker as in loadItemsInBg, here for server slides.
			if(cachedApps.size()==5){
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("app_alert", true).commit();	
			}
			Log.w("callbackTest", "apps callback called");
			callback.onDone(res);

	}

    /**
     * Shows the full-slide message once per set flag. Because it resets "app_alert" afterwards,
     * the next add gets through until a load with five apps sets the flag again.
     */
    public void showUpgradeDialog(){
        
        if (getActivity() !=null){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if(pref.getBoolean("app_alert",false)){
                showMessageIfSlideIsFull(mSlideParseId,SLIDE_APPLICATION);
                pref.edit().putBoolean("app_alert", false).commit();
            }
        }
    }

	@Override
	protected void onAddClicked() {
	    boolean appAlert = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("app_alert",false);
	    // Subscribers skip the limit. For anyone else, the picker is blocked only when the list
	    // has exactly five apps and the flag is set. Local slides count the last database load;
	    // server slides count the cached list.
	    if (!tinyDB.getBoolean("is_subscribed",false)){
		if(isLocal()){
			
			if(res.size()== 5 &&appAlert){
				
			   showUpgradeDialog();
			    return;
			}
		}else{
			if (cachedApps.size()== 5 &&appAlert){
			    showUpgradeDialog();
	            return;
			}
		}
	    }


        // While a refresh is running no picker is opened, but the service stop below still runs.
        if(!isRefreshing()){
		Intent intent = new Intent(mContext,
				AllApplicationsActivity.class);
		intent.putExtra(EXTRA_APPLICATION_PICK_MODE, true);
		if(isLocal()){
			intent.putExtra(EXTRA_SLIDE_ID, mSlideLocalId);
		}else{
			intent.putExtra(EXTRA_SLIDE_ID, mSlideParseId);
		}
		startActivityForResult(intent, APPLICATION_PICK_MODE);
		sendAnalytics("ApplicationSlide - add_clicked");
    }
        // Runs on every path the limit does not block, whether or not the picker opened.
        Utils.stopWiserService(getActivity());
	}
	
	

	@Override
	protected void listItemsLoaded() {
	}

	@Override
	public String getParseId() {
		return mSlideParseId;
	}


	@Override
	protected void onItemsClicked(Bundle v) {
		String packageName = null, className = null;
		
			packageName = v.getString("PackageName");
			v.getString("Label");
			className = v.getString("class");

		// With the edit toggle on, a tap removes the item; otherwise the tap launches it.
		if (mEditToggleButton.isChecked()) {
            // isDeleting lets only one removal run at a time. A tap during a removal is ignored,
            // apart from the analytics event.
            if (!isDeleting){
                isDeleting = true;
                if (isLocal()){
                    ApplicationSlideManager.deleteItem(packageName, mContext, mSlideLocalId);
                    isDeleting = false;
                    reloadItemsFromDb();
                }else{
                    final String updatedText = getString(R.string.wiser_updated);
                    ParseApi.removeAppFromSlide(mSlideParseId, packageName,new SimpleCallback<String>() {
                        
                        public void onDone(String result) {
                            // isDeleting is released before the null check, so a failed removal
                            // does not block later ones.
                            isDeleting=false;
                            if(result==null){
                                return;
                            }
                            Log.d("deleteAPPbUG","remove app result: "+result);
                            isDeleting=false;
                            // Each invitation with status 0 gets a push carrying an update request
                            // for this slide. The pushes are not awaited before refreshSlide.
                            ParseApi.getInvitatioData(new SimpleCallback<java.util.ArrayList<com.valtazo.home.ParseTools.ParseObjects.Invitation>>() {
                                
                                public void onDone(java.util.ArrayList<Invitation> obj) {
                                    if(obj!=null && obj.size()>0){
                                        for (final Invitation invitation : obj) {
                                            if(invitation.getStatus()==0){
                                                JSONObject pushData = ParseApi.createUpdateRequestObject(mSlideParseId, 1, "", updatedText, true);
                                                ParseApi.push(invitation.getCompanionID(), null, pushData, new SimpleCallback<String>() {
                                                    
                                                    @Override
                                                    public void onDone(String results) {
                                                        Log.d(TAG,"push sent: "+results+", to: "+invitation.getCompanionID());
                                                        
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                               
                            });
                           
                            Log.d("deleteAPPbUG","refreshSlide");
                            Log.i("appBugTest","refresh on item click");
                            refreshSlide();
                            
                        }
                    });
					
					
				}
            }

			sendAnalytics("ApplicationSlide - app_deleted");
		} else {


			Intent in;
			if (getActivity() == null) {
				return;
			}
			  // An item with both a class and a package is launched if installed. Otherwise its
			  // store page opens, trying the market scheme first and the web page when no activity
			  // handles that.
			  if(!TextUtils.isEmpty(className) && !TextUtils.isEmpty(packageName)){
                    if (!appInstalledOrNot(packageName)){
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                         }
                        catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        ParseBroadcastReceiver.showInstallAppPopUpApproval(getActivity().getApplicationContext());

                    }
                    else{
                        in = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (in != null) {
                            startActivity(in);
                        }
                    }


               }else{

                   in = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                   if(in != null){
                       in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       startActivity(in);
                   }

              }
		sendAnalytics("ApplicationSlide - app_clicked");
        // After any launch attempt, the overlay service is started if the permission is granted
        // and the service is not running; otherwise the permission screen is requested.
        if (Utils.isLayoutOverlayPermissionGranted(getActivity())){
            if (!Utils.isServiceRunning(getContext(), WiserHomeService.class)){
                ((NewHomeActivity)getActivity()).callWiserService();
            }

        }
        else {
            grantLayoutOverlayPermission(getActivity());
        }
}

	}

	private void grantLayoutOverlayPermission(Activity activity) {
		// Below API 23 overlays need no runtime grant, so nothing is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName()));
			activity.startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
		}
	}

	/**
	 * Returns true only if the package manager knows the package. A null or empty name, or a
	 * missing activity, gives false.
	 */
	private boolean appInstalledOrNot(String uri) {
		if (getActivity() == null || getActivity().getPackageManager() == null) {
			return false;
		}
		PackageManager pm = getActivity().getPackageManager();
		if (uri == null || uri.isEmpty() || pm == null) {
			return false;

		}
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	protected void onSOSCalling() {
	}

	@Override
	protected void configureViewItem(RoundedImageWithText view) {
		// A null mRes means no items were loaded, so the view is left as it is.
		if(mRes==null)return;
		RoundedImageWithText image = view;
		image.setVisibility(View.VISIBLE);
		// The "appIcon" value in the tag Bundle may be a URL string or raw icon bytes. getString
		// yields null for bytes, and the instanceof check picks up bytes only.
		Bundle v = (Bundle) image.getTag();
		String packageName;
		byte[] icon = null;
		Bitmap bitmap = null;
		final String label;
		String url = null;

			packageName = v.getString("PackageName");
			label = v.getString("Label");
			v.getString("class");
			url =  v.getString("appIcon");
			try{
				 Object obj =  v.get("appIcon");
				 if (obj instanceof byte[]){
					 icon =(byte[]) obj;
				 }
			}catch(Exception e) {e.printStackTrace();Crashlytics.logException(e);
				Log.d(TAG,"Error getting app icon for "+packageName+" : "+label);

			}
			try {
                if (packageName != null) {
                    // Icon priority: the installed app's own icon, then the stored bytes, then the
                    // URL, then a default icon if the view has no image yet.
                    if(appInstalledOrNot(packageName)) {
                        Drawable d = mContext.getPackageManager().getApplicationIcon(packageName);
                        image.getImage().setImageDrawable(d);
                    }
                    if (icon != null) {
                        Drawable d = appInstalledOrNot(packageName) ? getContext().getPackageManager().getApplicationIcon(packageName) : null;
                        if (d != null) {
                            image.getImage().setImageDrawable(d);
                        }
                        else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            options.inSampleSize = 1;

                            // Stored bytes are decoded at full size, scaled to 300x300 px and
                            // given a 30 dp transparent border, so the glyph shrinks inside the
                            // rounded frame.
                            Bitmap appIconBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length, options), 300, 300, false);
                            // transparent padding around icons that have no solid form filling the center
                            appIconBitmap = BitmapUtils.addTransparentBorder(appIconBitmap, Utils.dpToPx(30));
                            Drawable appIcon = new BitmapDrawable(getResources(), appIconBitmap);
                            // RoundedImageWithText takes a bitmap; for an adaptive icon the foreground is drawn into one
                            if (appIcon != null) {
                                if (appIcon instanceof BitmapDrawable) {
                                    bitmap = ((BitmapDrawable) appIcon).getBitmap();
                                } else if (appIcon instanceof AdaptiveIconDrawable) {
                                    bitmap = getBitmapFromVector(((AdaptiveIconDrawable) appIcon).getForeground());
                                }
                                image.getImage().setImageBitmap(bitmap);
                            }
                        Log.d("images",label+"  installed 381");
                        }
                    } else if (url != null) {
                        Utils.setImageURI(Uri.parse(url), image.getImage());

                    } else if (image.getImage().getDrawable() == null) {
                        Utils.setImageURI(R.drawable.android_icon, image.getImage());
                    }
                } else {
                    try {
                        Drawable d = mContext.getPackageManager().getApplicationIcon(packageName);
                        image.getImage().setImageDrawable(d);
                    } catch (PackageManager.NameNotFoundException e) {
                        // no icon available
                    }
                }
			}catch (Exception e) {
				Crashlytics.logException(e);
			}

		Log.d("images","-------------------------------------");
		image.setLabel(label);
		// 15 dp padding on every side of the icon
		image.getImage().setPadding(Utils.dpToPx(15),Utils.dpToPx(15),Utils.dpToPx(15),Utils.dpToPx(15));
	}

	/**
	 * Renders a drawable into a new ARGB_8888 bitmap of its intrinsic size, and returns null if
	 * memory runs out.
	 */
	private Bitmap getBitmapFromVector(Drawable drawable) {
		Bitmap bitmap;

		try
		{

			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

			return bitmap;
		}
		catch(OutOfMemoryError oOME)
		{
			return null;
		}
	}

	@Override
	protected String getToolTipText(){
		// A detached fragment has no resources to read, so an empty tip is returned.
		if(isDetached()){
			return "";
		}
		return getResources().getString(R.string.tool_tip_app_slide);
	}

	/**
	 * loadItemsInBg uses this to decide which rows to delete. It returns false for a missing
	 * package or a null context or package, and true when the package is found. Any other
	 * exception also yields true, so the row is kept.
	 */
	private boolean isPackageExists(String targetPackage) {
		if (mContext == null || targetPackage == null) {
			Crashlytics.log(Log.WARN, TAG,"isPackageExists: My activity is null for some reason - returning false");
			return false;
		}
	    try {
	        mContext.getPackageManager().getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }catch (Exception e) {
			e.printStackTrace();

		}
	    return true;
	}

	/**
	 * Reads the slide ids, name and number from the fragment arguments. Either id may be null, and
	 * a null Parse id makes the server loads return empty lists.
	 */
	private void initSlide() {
		mTitle.setText(R.string.home_title_apps);
		mHeader.setBackgroundResource(R.color.apps_slide_title_color);
		Bundle args = getArguments();
		mSlideLocalId = args.getString("localSlideId");
		mSlideParseId = args.getString("parseSlideId");
		mSlideName = args.getString("slide_name");
		mSlideNo = (String) getArguments().get("slide_no");
		mSubTitle.setText(mSlideNo);
        Log.d("ziv", "parse id: " + mSlideParseId);

		Log.d("ziv", "local id: " + mSlideLocalId);
		
	}

	
	
}
