/*
 * A quick-action popup whose content is a ListView filled by an adapter. Clicking a row passes its
 * position to the base widget's click listener and dismisses the menu when getDismissOnClick is
 * set. Placement measures the content at full screen width. The menu goes above the anchor only
 * when the anchor's top is lower than the status bar height plus the menu height, arrow offset and
 * 48dp; otherwise it goes below.
 */
package com.belvarel.xnote.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belvarel.xnote.R;
import com.belvarel.xnote.model.QuickAction;
import com.belvarel.xnote.provider.Utils;

import java.util.List;

public class QuickActionMenu extends QuickActionWidget{
	
	ListView listView;
	
	public QuickActionMenu(Context context) {
		super(context);
		setContentView(R.layout.quick_menu_layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		listView = (ListView)getContentView().findViewById(R.id.quick_menu_lv_items);
	}
	
	private AdapterView.OnItemClickListener mInternalItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The listener is called without a null check, so one must be set before any row is
			// clicked.
			getOnQuickActionClickListener().onQuickActionClicked(QuickActionMenu.this, mAnchor, position);
			if (getDismissOnClick()) {
				dismiss();
			}
		}
	};
	
	@Override
	protected void populateQuickActions(List<QuickAction> quickActions) {
		
	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Width is forced to the full screen; the height is measured unconstrained.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		int rootHeight = contentView.getMeasuredHeight();
		int anchorOffset = getArrowOffsetY();
		
		int dyTop = anchorRect.top;
		// Example: status bar 50, menu 300, offset 20 and 48dp at density 2 (96 px) give 466. An
		// anchor top of 500 is greater, so the menu goes above at y = 500 - 300 + 20 = 220.
		int dyBottom = Utils.getStatusHeight(getContext()) + rootHeight + anchorOffset
				+ Utils.dip2px(getContext(), 48);
		
		boolean onTop = dyTop > dyBottom ? true : false;
				
		// Above, the menu's bottom overlaps the anchor's top by the arrow offset; below, its top
		// overlaps the anchor's bottom by the same amount.
		setWidgetSpecs(onTop ? anchorRect.top - rootHeight + anchorOffset
				: anchorRect.bottom - anchorOffset, onTop);
	}
	
	/**
	 * The row click listener is attached here, so clicks are reported only after an adapter is
	 * set.
	 */
	public void setAdapter(BaseAdapter adapter){
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mInternalItemClickListener);
	}
	
	/**
	 * Returns the base class's list reference.
	 */
	public List<QuickAction> getActions(){
		return mQuickActions;
	}

}
