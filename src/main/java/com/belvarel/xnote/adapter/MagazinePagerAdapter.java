/*
 * Shows a caller-supplied list of ready-made views as pager pages, adding and removing them from
 * the pager container as pages come and go. Each time a page is instantiated it gets a click
 * handler that forwards to the listener, and the listener also hears of the instantiation, so it
 * can fill the page lazily.
 */
package com.belvarel.xnote.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 杂志浏览的页面适配器：页面是给定的视图（封面在前）
 */
public class MagazinePagerAdapter extends PagerAdapter {

	public interface MagazinePagerAdapterListener {
		/** The page at position was put in the pager. */
		void onViewIstantiate(int position, View view);

		void onViewClicked(View view);
	}

	private List<View> mViews;
	private MagazinePagerAdapterListener mListener;

	public MagazinePagerAdapter(List<View> views, Context context) {
		mViews = views;
	}

	public void setAdapterListener(MagazinePagerAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, which is also what instantiateItem returns as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = mViews.get(position);
		// A view can have only one parent, so a page still attached elsewhere is detached before
		// being added.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// The listener is read when the click happens, so a listener set after the page was built
		// still receives it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onViewClicked(v);
				}
			}
		});
		if (mListener != null) {
			mListener.onViewIstantiate(position, view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view list keeps the page, so removing it here only detaches it and it can be added
		// again later.
		container.removeView((View) object);
	}

	/** The pages are built again after notifyDataSetChanged. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
