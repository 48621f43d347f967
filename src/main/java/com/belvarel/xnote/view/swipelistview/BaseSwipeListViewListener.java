/*
 * Implements every SwipeListViewListener callback as a no-op, so a listener for SwipeListView can
 * extend it and override only the events it uses. Returning -1 from onChangeSwipeMode makes
 * SwipeListView keep the mode set on the list; any other value replaces that mode for the touched
 * row.
 */
package com.belvarel.xnote.view.swipelistview;

/**
 * A SwipeListViewListener that does nothing: subclasses override the callbacks they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight, Boolean isClick) {
	}

	@Override
	public void onListChanged() {
	}

	/** -1: the list's own swipe mode. */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}
}
