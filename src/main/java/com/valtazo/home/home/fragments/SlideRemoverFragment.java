/*
 * Shows the slides handed to newInstance as a tappable list, and closes itself once a row is
 * tapped. Each tapped slide, other than type 12, is first passed to the host's removeSlide.
 * newInstance stores the list in a static field. The adapter binds rows from it by position, and
 * onItemClick looks up the same index, so list order and row positions must agree. The host
 * activity must implement FragmentHandler, because onAttach casts to it and both click branches
 * call it.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.R;
import com.valtazo.home.adapters.BaseRecyclerViewAdapter;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.views.BaseTextView;

import java.util.ArrayList;

public class SlideRemoverFragment extends BaseFragment implements
BaseRecyclerViewAdapter.OnItemClickListener{
	
	private RecyclerView recyclerView;
	private PackageManager mPm;
	/**
	 * Static, so every instance shares the list from the latest newInstance call. Until it is
	 * set, the list is empty and no slides are shown.
	 */
	private static ArrayList<Slide> mSlides = new ArrayList<Slide>();
	private FragmentHandler mFragmentHandler;
	private Tracker mTracker;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentHandler, so the failure happens at attach time rather than on the first tap.
		mFragmentHandler = (FragmentHandler) activity;
	}
	
	
	/**
	 * The caller's list reference is stored as-is, not copied, so later changes the caller makes
	 * to that list appear in the adapter and in onItemClick.
	 */
	public static SlideRemoverFragment newInstance(ArrayList<Slide> mSlides2) {
		mSlides = mSlides2;
		SlideRemoverFragment fragment = new SlideRemoverFragment();
		return fragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_remove_slide_list, container, false);
		sendScreenAnalytics(getClass().getSimpleName());
		
		recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
		// Adapter positions index straight into mSlides, which is why onItemClick can use the
		// clicked position to find the slide.
		MyRecyclerAdapter mAdapter = new MyRecyclerAdapter();
		recyclerView.setAdapter(mAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter.setOnItemClickListener(this);
		return view;
	}

	
	@Override
	public void onItemClick(int position) {
		sendEventAnalytics("SlideRemoverFragment - Slide Removed");
		
		// The type string is parsed as an int, so a non-numeric type throws NumberFormatException.
		// Type 12, the row drawn with the close icon, only dismisses the fragment. Every other
		// type is first handed to the host for removal.
		if(Integer.parseInt(mSlides.get(position).getType()) == 12){
			mFragmentHandler.removeFragment(SlideRemoverFragment.this);
		}else{
			// The host removes the slide before this fragment is removed.
			mFragmentHandler.removeSlide(mSlides.get(position));								
			mFragmentHandler.removeFragment(SlideRemoverFragment.this);
		}
	}

	/**
	 * Caches the title, subtitle and icon views looked up from the item layout, so binding does
	 * not repeat findViewById.
	 */
	public static class SlideHolder extends RecyclerView.ViewHolder  {
		public BaseTextView text,subTitle;
		public ImageView imageView;
		public SlideHolder(View view) {
			super(view);
			text = (BaseTextView) view.findViewById(R.id.slide_chooser_fav_btn);
			subTitle =  (BaseTextView) view.findViewById(R.id.slide_sub_title);
			imageView = (ImageView) view.findViewById(R.id.ivSlideIcon);
		}
	}

	public class MyRecyclerAdapter extends BaseRecyclerViewAdapter<SlideHolder> {

		@Override
		public SlideHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_slide_choose_item, parent, false);
			SlideHolder h = new SlideHolder(view);
			return h;
		}

		@Override
		public void onBindViewHolder(SlideHolder holder,
				int position) {
			super.onBindViewHolder(holder, position);
			Slide slide = mSlides.get(position);
			holder.text.setText(slide.getName());
			
			// Picks the icon from the parsed type. Types not listed here, such as 3, set no
			// background, so a recycled row keeps the icon from its previous slide.
			if(Integer.parseInt(slide.getType()) == 1) {
				holder.imageView.setBackgroundResource(R.drawable.ic_contact_black);
			}
			
			else if(Integer.parseInt(slide.getType()) == 2) {
				holder.imageView.setBackgroundResource(R.drawable.ic_apps_black);
			} 
			
			else if(Integer.parseInt(slide.getType()) == 5) {
				holder.imageView.setBackgroundResource(R.drawable.ic_setting_black);
			} 
			
			else if(Integer.parseInt(slide.getType()) == 8) {
				holder.imageView.setBackgroundResource(R.drawable.ic_directions_black);
			} 
			
			else if(Integer.parseInt(slide.getType()) == 9) {
				holder.imageView.setBackgroundResource(R.drawable.ic_sos_black);
			} 
			
			else if(Integer.parseInt(slide.getType()) == 11) {
				holder.imageView.setBackgroundResource(R.drawable.ic_reminder_black);
			} 
			
			else if(Integer.parseInt(slide.getType()) == 12) {
				holder.imageView.setBackgroundResource(R.drawable.ic_close_black);
			}
			
			holder.subTitle.setText(slide.getSlideNo());
			
			
			// Keeps the bound slide on the row view.
			holder.itemView.setTag(slide);
		}

		@Override
		public int getItemCount() {
			// Stays zero until newInstance has supplied a non-empty list.
			return mSlides.size();
		}

	}

}
