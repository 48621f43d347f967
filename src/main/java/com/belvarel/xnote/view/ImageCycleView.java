/*
 * Shows a list of banners as pages of a ViewPager that turn on their own every three seconds, with
 * a row of dots below marking the current page. setImageResources must run first: it copies the
 * banners, builds one dot per banner and stores the listener that loads each image and receives
 * clicks. startImageCycle and pushImageCycle start and stop a runnable that reposts itself, and
 * dispatchTouchEvent holds that runnable back while a finger is down. The pager's page-change
 * callback keeps the dots in step whether a page turned by timer or by swipe.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.BannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：图片每隔几秒翻到下一张，底部圆点标出当前一张；触摸时暂停
 */
public class ImageCycleView extends FrameLayout {

	/**
	 * Callbacks the host supplies: displayImage loads a banner's image into a page's ImageView,
	 * and onImageClick reports a tap on a page with its banner and position.
	 */
	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(BannerModel banner, int position, View imageView);
	}

	/**
	 * Milliseconds between page turns, and also the wait after a touch ends before turning
	 * resumes.
	 */
	private static final long CYCLE_DELAY = 3000;

	private final ViewPager mBannerPager;
	private final LinearLayout mGuideGroup;
	/**
	 * The view's own copy of the banners; the adapter, the dots and the cycle all take their count
	 * from it.
	 */
	private final List<BannerModel> mBanners = new ArrayList<BannerModel>();
	private ImageCycleViewListener mListener;
	/**
	 * True between startImageCycle and pushImageCycle; only then does the end of a touch post the
	 * cycle again.
	 */
	private boolean mCycling;

	/**
	 * Turns one page and posts itself again, so once started it keeps running until its callbacks
	 * are removed.
	 */
	private final Runnable mCycleRunnable = new Runnable() {
		@Override
		public void run() {
			if (mBanners.size() > 1) {
				// Wraps to the first page after the last: with 3 banners, from page 2 it goes to
				// (2 + 1) % 3 = 0. With one banner or none no page turns, but the runnable still
				// reposts itself.
				mBannerPager.setCurrentItem((mBannerPager.getCurrentItem() + 1) % mBanners.size(), true);
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	/**
	 * Builds one ImageView per page on demand; that view is also the page's key object, so
	 * isViewFromObject compares by identity.
	 */
	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mBanners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the page is built; pages are rebuilt after each
					// notifyDataSetChanged (see getItemPosition), so it indexes the current list.
					mListener.onImageClick(mBanners.get(position), position, imageView);
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mListener.displayImage(mBanners.get(position).getImageUrl(), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so a new banner list never shows pages built from the old one.
			return POSITION_NONE;
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the pager and the dot row into this view; the two lookups below need these ids
		// in that layout.
		LayoutInflater.from(context).inflate(R.layout.image_cycle_view_layout, this);
		mBannerPager = (ViewPager) findViewById(R.id.image_cycle_view_pager_banner);
		mGuideGroup = (LinearLayout) findViewById(R.id.image_cycle_view_guide_group);
		mBannerPager.setAdapter(mAdapter);
		mBannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showGuide(position);
			}
		});
	}

	/** Shows these banners from the first one; listener loads their images and opens them. */
	public void setImageResources(List<BannerModel> banners, ImageCycleViewListener listener) {
		mListener = listener;
		// Replaces the list rather than appending; a null list leaves no pages and no dots.
		mBanners.clear();
		if (banners != null) {
			mBanners.addAll(banners);
		}
		mGuideGroup.removeAllViews();
		// Dot diameter is 6 dp in pixels, with half of it as margin on each side, so neighbouring
		// dots sit one diameter apart.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		for (int i = 0; i < mBanners.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			mGuideGroup.addView(dot, params);
		}
		// Must come after the list change so the pager reads the new count before it is moved to
		// the first page.
		mAdapter.notifyDataSetChanged();
		mBannerPager.setCurrentItem(0, false);
		showGuide(0);
	}

	/**
	 * Paints the dot at position solid white and every other dot half-transparent white; a
	 * position past the last dot leaves all of them dim.
	 */
	private void showGuide(int position) {
		for (int i = 0; i < mGuideGroup.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			mGuideGroup.getChildAt(i).setBackground(dot);
		}
	}

	/** Starts (again) turning the pages. */
	public void startImageCycle() {
		// Removing first keeps repeated calls from queueing more than one runnable, which would
		// turn pages faster than the delay.
		removeCallbacks(mCycleRunnable);
		mCycling = true;
		postDelayed(mCycleRunnable, CYCLE_DELAY);
	}

	/** Stops turning the pages. */
	public void pushImageCycle() {
		mCycling = false;
		removeCallbacks(mCycleRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// the pages stay while a finger is on them
		if (mCycling) {
			// A down pauses the cycle; up or cancel restarts the full delay, so a page stays at
			// least three seconds after the finger leaves.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				removeCallbacks(mCycleRunnable);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(mCycleRunnable);
				postDelayed(mCycleRunnable, CYCLE_DELAY);
			}
		}
		// The event still goes on to the pager, so swipes and page clicks work as usual.
		return super.dispatchTouchEvent(ev);
	}
}
