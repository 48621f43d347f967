/*
 * Base for a popup of quick actions shown for an anchor view. show finds the anchor's rectangle on
 * screen, lets the subclass build the action views if actions were added since the last show, then
 * lets it measure the content and report a top through setWidgetSpecs, and finally shows the
 * window at that top. The window is focusable and has a background, so a touch outside it closes
 * it.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belvarel.xnote.model.QuickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷操作弹出窗口的基类：按锚点位置显示在其上方或下方
 *
 * Subclasses fill the content with the actions (populateQuickActions) and work out the popup's
 * top and side from the anchor's place on screen (onMeasureAndLayout, then setWidgetSpecs).
 */
public abstract class QuickActionWidget extends PopupWindow {

	/**
	 * Clicks are reported with the widget, the clicked view and its position; subclasses reach the
	 * listener through getOnQuickActionClickListener.
	 */
	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, View view, int position);
	}

	private final Context mContext;
	/** The view the popup was last shown for. */
	protected View mAnchor;
	/**
	 * Actions in the order added; this list is what populateQuickActions receives.
	 */
	protected List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mOnQuickActionClickListener;
	private boolean mDismissOnClick = true;
	/**
	 * Set when an action is added and cleared after the next populateQuickActions, so action views
	 * are rebuilt only when the list changed.
	 */
	private boolean mIsDirty;
	/**
	 * Written by setWidgetSpecs during onMeasureAndLayout and read by show right after it.
	 */
	private int mPopupY;
	private final int mScreenWidth;
	private final int mArrowOffsetY;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		// 10 dp converted to pixels for this screen.
		mArrowOffsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// a background lets a touch outside the popup dismiss it
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setContentView(int layoutId) {
		// Inflated without a parent, so layout parameters on the file's root view are not applied.
		setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
	}

	protected Context getContext() {
		return mContext;
	}

	protected int getScreenWidth() {
		return mScreenWidth;
	}

	/** How far the popup overlaps its anchor. */
	protected int getArrowOffsetY() {
		return mArrowOffsetY;
	}

	public void addQuickAction(QuickAction action) {
		// A null action is ignored and does not mark the list changed.
		if (action != null) {
			mQuickActions.add(action);
			mIsDirty = true;
		}
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	public OnQuickActionClickListener getOnQuickActionClickListener() {
		return mOnQuickActionClickListener;
	}

	public boolean getDismissOnClick() {
		return mDismissOnClick;
	}

	/** The popup's top on screen, and whether it opens above the anchor. */
	protected void setWidgetSpecs(int top, boolean onTop) {
		mPopupY = top;
	}

	public void show(View anchor) {
		View contentView = getContentView();
		if (contentView == null) {
			// A content view must be set before the first show.
			throw new IllegalStateException("QuickActionWidget has no content view");
		}
		mAnchor = anchor;
		int[] location = new int[2];
		// Screen coordinates, so the rectangle is in the same space as the top the subclass
		// reports.
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		if (mIsDirty) {
			// Populating comes before measuring, since onMeasureAndLayout measures content these
			// actions fill.
			populateQuickActions(mQuickActions);
			mIsDirty = false;
		}
		onMeasureAndLayout(anchorRect, contentView);
		// The window goes at x 0 and at the top the subclass gave; if onMeasureAndLayout never
		// calls setWidgetSpecs, the previous top (0 at first) is reused.
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, mPopupY);
	}

	protected abstract void populateQuickActions(List<QuickAction> quickActions);

	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);
}
