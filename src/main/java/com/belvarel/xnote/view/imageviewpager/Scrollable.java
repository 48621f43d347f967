/*
 * Contract for views that report whether they can scroll and whether they touch an edge.
 */
package com.belvarel.xnote.view.imageviewpager;

public interface Scrollable {

	boolean isScrollable();
	
	boolean isHittingEdge(int direction);

}
