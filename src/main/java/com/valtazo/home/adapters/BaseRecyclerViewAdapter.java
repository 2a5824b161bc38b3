/*
 * Gives RecyclerView adapters a row click callback: the listener saved by setOnItemClickListener
 * is attached to each row's view when it is bound, and reports the position captured at bind time.
 */
package com.valtazo.home.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Parent for view adapters
 * 
 */
public abstract class BaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<T> {

	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public void setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public void onBindViewHolder(T holder, final int position) {
		// Rows bound before a listener is set stay unclickable until they are bound again.
		if (holder != null && holder.itemView != null
				&& mOnItemClickListener != null)
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(position);
				}
			});
	}
}
