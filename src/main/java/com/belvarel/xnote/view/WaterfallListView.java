/*
 * Extends PLA_AbsListView with a pull-to-refresh header and a load-more footer. The header is a
 * list header whose layout height is set directly: touch scrolls at the top grow or shrink it,
 * release either starts a refresh or animates it back, and stopRefresh animates it away. The
 * footer starts hidden; setPullLoadEnable shows it, and reaching the end or tapping it starts a
 * load. Refreshing and loading each set a flag that blocks a second start until the matching stop
 * clears it, and each start calls the listener once.
 */
package com.belvarel.xnote.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.view.viewhelper.PLA_AbsListView;

/**
 * 瀑布流列表：下拉刷新，滑到底部加载更多
 *
 * Pulling the list down at its top past the header's height and letting go refreshes
 * (onRefresh); scrolling to its end, or a tap on the footer, loads more (onLoadMore). Each
 * runs until the screen calls stopRefresh or stopLoadMore.
 */
public class WaterfallListView extends PLA_AbsListView {

	/** The header follows the finger at this fraction of the drag. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * May be null; every call through it checks first.
	 */
	private IWaterfallListViewListener mListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * Read from the content's layout parameters, not measured, so it is the height given in the
	 * header layout; it is the pull needed to arm a refresh and the height kept while refreshing.
	 */
	private int mHeaderContentHeight;
	/**
	 * The running height animation; any direct height change cancels it so the two never fight
	 * over the height.
	 */
	private ValueAnimator mHeaderAnimator;

	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private boolean mEnablePullRefresh = true;
	/**
	 * When false, scrolls at the top go to the list as usual and the header never opens.
	 */
	private boolean mPullRefreshScroll = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public interface IWaterfallListViewListener {
		void onRefresh();

		void onLoadMore();

		void onScroll(int scrollY);
	}

	public WaterfallListView(Context context) {
		super(context);
		init(context);
	}

	public WaterfallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaterfallListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.waterfall_header_layout, null);
		mHeaderContent = mHeaderView.findViewById(R.id.waterfall_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.waterfall_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.waterfall_header_progressbar);
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// The header starts at height 0, hidden, and is added as a header that cannot be selected.
		mHeaderView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.waterfall_footer_layout, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.waterfall_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.waterfall_footer_progressbar);
		// Stays hidden until setPullLoadEnable(true).
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	/**
	 * @param id which of the listener's lists this is (callers pass 0)
	 */
	public void setWaterfallListViewListener(IWaterfallListViewListener listener, int id) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's space; with refresh disabled the header can still be
		// pulled open (see mPullRefreshScroll) but never starts a refresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Whether the header can be pulled down at all. */
	public void setPullRefreshScroll(boolean enable) {
		mPullRefreshScroll = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Re-lays out the list so the footer's space appears or goes.
		requestLayout();
	}

	/** True while a refresh or a load of more is running. */
	public boolean getLoadStatus() {
		return mPullRefreshing || mPullLoading;
	}

	public void startRefresh() {
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(true, true);
		// Opens the header at once, without animation, cancelling any running height animation.
		setHeaderVisibleHeight(mHeaderContentHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false, false);
			// The flag is cleared first so resetHeaderHeight animates to 0 instead of to the
			// content height.
			resetHeaderHeight();
		}
	}

	public void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		// The hint gives way to the spinner while loading.
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops loading more; when the list had been scrolled to its end, it then moves on by offset
	 * pixels so that the rows just added come into view.
	 */
	public void stopLoadMore(final int offset) {
		// Read before stopLoadMore clears the loading flag; the scroll is posted so it runs after
		// the list has laid out the added rows.
		boolean revealNew = mPullLoading && !isAtTop();
		stopLoadMore();
		if (revealNew) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollBy(offset);
				}
			});
		}
	}

	@Override
	protected void onTouchScroll(int deltaY) {
		int visible = getHeaderVisibleHeight();
		if (mPullRefreshScroll && isAtTop() && (deltaY < 0 || visible > 0)) {
			// A negative deltaY opens the header at 1 / 1.8 of the finger's travel: a deltaY of
			// -90 adds 50 px. A positive one closes it, never below 0.
			visible = Math.max(0, visible - (int) (deltaY / OFFSET_RADIO));
			setHeaderVisibleHeight(visible);
			if (mEnablePullRefresh && !mPullRefreshing) {
				// The hint turns to ready once the header passes the content height, and back if
				// pushed under it.
				setHeaderState(visible > mHeaderContentHeight, false);
			}
			// While the header is open the move is consumed and the list does not scroll.
			return;
		}
		super.onTouchScroll(deltaY);
	}

	@Override
	protected void onTouchRelease() {
		if (getHeaderVisibleHeight() > 0) {
			// A release past the content height starts a refresh like startRefresh, but keeps the
			// current height so the header animates down to the content height.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
				mPullRefreshing = true;
				setHeaderState(true, true);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// Animates to the content height while refreshing, otherwise to 0.
			resetHeaderHeight();
		}
	}

	@Override
	protected void onUserScrolledToEnd() {
		// No load starts during a refresh or while another load runs.
		if (mEnablePullLoad && !getLoadStatus()) {
			startLoadMore();
		}
	}

	@Override
	protected void onContentScrolled(int scrollY) {
		if (mListener != null) {
			mListener.onScroll(scrollY);
		}
	}

	private void setHeaderState(boolean ready, boolean loading) {
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// Loading shows the spinner and the loading hint; otherwise ready picks the ready or the
		// normal hint.
		mHeaderHint.setText(loading ? R.string.waterfall_header_hint_loading
				: ready ? R.string.waterfall_header_hint_ready : R.string.waterfall_header_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Skips the layout pass when the height is unchanged.
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
			requestLayout();
		}
	}

	/** The header goes back to its height while refreshing, or away. */
	private void resetHeaderHeight() {
		int to = mPullRefreshing ? mHeaderContentHeight : 0;
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		final ValueAnimator animator = ValueAnimator.ofInt(getHeaderVisibleHeight(), to);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
				// Writes the height itself rather than through setHeaderVisibleHeight, which would
				// cancel this very animator.
				lp.height = (Integer) animation.getAnimatedValue();
				mHeaderView.setLayoutParams(lp);
				requestLayout();
			}
		});
		mHeaderAnimator = animator;
		animator.start();
	}
}
