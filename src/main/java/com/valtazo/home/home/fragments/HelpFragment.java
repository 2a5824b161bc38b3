/*
 * Full-screen help tutorial shown as a dialog: a ViewPager of four image pages with a circle
 * indicator underneath. Leaving through the skip text or the last page's got-it button stores the
 * "seenHelpBefore" preference and dismisses the dialog. The page listener gives the pager a black
 * background and white skip text on the last page, and a white background and black skip text on
 * the others.
 */
package com.valtazo.home.home.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;
import com.valtazo.home.R;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.views.BaseTextView;

public class HelpFragment extends DialogFragment {
    private CustomPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    BaseTextView skipBtn = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the screen to analytics under this class's simple name; the host activity must
        // be a BaseActivity.
        View root = inflater.inflate(R.layout.activity_help, container, false);
        ((BaseActivity)getActivity()).sendScreenAnalytics(getClass().getSimpleName());


        mSectionsPagerAdapter = new CustomPagerAdapter(getActivity());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) root.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);

        CirclePageIndicator indicator = (CirclePageIndicator) root.findViewById(R.id.view_pager_indicator);
        indicator.setViewPager(mViewPager);

        // Converts the 10 dp indicator radius to pixels, e.g. 30 px at density 3.
        final float density = getResources().getDisplayMetrics().density;

        indicator.setBackgroundColor(0);
        indicator.setRadius(10 * density);
        indicator.setPageColor(0xFFCCCCCC);
        indicator.setFillColor(Color.parseColor("#0D9F8F"));
        indicator.setStrokeColor(Color.BLACK);
        indicator.setStrokeWidth(1);


        skipBtn = (BaseTextView) root.findViewById(R.id.skip_tutorial);

        // Flashes the skip text red for 100 ms, records that help was seen and closes the dialog.
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipBtn.setTextColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipBtn.setTextColor(Color.WHITE);

                    }
                }, 100);
                setHelpSeen();
                dismiss();
            }
        });

        // Set on the indicator, which forwards the page events it receives from the pager after
        // setViewPager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four pages only index 3, the last page, gets the dark colors.
                if (position > 2) {
                    skipBtn.setTextColor(Color.WHITE);
                    mViewPager.setBackgroundColor(Color.BLACK);
                } else {
                    skipBtn.setTextColor(Color.BLACK);
                    mViewPager.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return root;
    }

    /**
     * apply() writes the flag asynchronously, so the click handler doesn't wait for the disk.
     */
    public void setHelpSeen() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("seenHelpBefore", true).apply();
    }

    /**
     * Removes the dialog's title bar; requestFeature has to run before the dialog's content is
     * set, which is why it runs here on the newly created dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Pages are built from the pager_item layout, and the page view itself serves as the key
     * object for each position.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        // Keep all Images in array
        int[] mResources = {
                R.drawable.add_button_dialer_background,
                R.drawable.add_button_dialer_background,
                R.drawable.add_button_dialer_background,
                R.drawable.add_button_dialer_background,
        };

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page per entry in mResources, so four.
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        /**
         * Shows the got-it button only at the last position; like skip, it marks help as seen and
         * dismisses.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            SimpleDraweeView imageView = (SimpleDraweeView) itemView
                    .findViewById(R.id.imageView);
            imageView.setImageResource(mResources[position]);
            Log.d("position", position + "");
            if (position == mResources.length - 1) {
                itemView.findViewById(R.id.help_got_it_button).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.help_got_it_button).setVisibility(View.GONE);
            }
            itemView.findViewById(R.id.help_got_it_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHelpSeen();
                    dismiss();
                }
            });


            // A PagerAdapter must add the page view to the container itself before returning it.
            container.addView(itemView);

            return itemView;
        }

        /**
         * The cast means the root of pager_item must be a FrameLayout, or this throws
         * ClassCastException.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page view from the ViewPager
            container.removeView((FrameLayout) object);

        }
    }
}
