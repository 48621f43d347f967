/*
 * Callback contract for a swipe list: per-position open, close, move and swipe-mode events, start,
 * change and end of choice mode, reaching the first or last item, dismissal of positions given in
 * reverse-sorted order, and clicks on front or back views.
 */
package com.belvarel.xnote.view.swipelistview;

public interface SwipeListViewListener {
    
	void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight, Boolean IsTrue);

    void onListChanged();

    int onChangeSwipeMode(int position);
    
    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);
    
    void onStartClose(int position, boolean right);
    
    void onChoiceChanged(int position, boolean selected);
    
    void onChoiceStarted();
    
    void onChoiceEnded();

    void onFirstListItem();
    
    void onLastListItem();

    void onDismiss(int[] reverseSortedPositions);
    
    void onClickFrontView(int position);
    
    void onClickBackView(int position);
}
