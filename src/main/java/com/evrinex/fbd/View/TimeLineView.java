/*
 * Scroll view holding the vertical list of per-actuator TimeLineItemViews in its timelineField
 * layout. Items are created or rebound in order from an ActuatorsData and surplus ones are
 * dropped, and the scroll position is corrected when the list shrinks. scrollTo is filtered, so
 * only some scroll requests move it.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.ActuatorData;
import com.evrinex.fbd.services.ActuatorsData;

import java.util.List;

// ------------------------------------------------------------------------------------------
// scroll view wrapping the linear layout of timeline items
public class TimeLineView extends ScrollView {

	private int mdActuatorPictureWidth = 0;
	private LinearLayout mV = null;
	/**
	 * True only while scrollBy runs, so the scrollTo call that View.scrollBy forwards to gets
	 * through.
	 */
	private boolean mbScrollByOccured = false;

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundColor(Color.TRANSPARENT);

	}

	@Override
	protected void onFinishInflate() {

		// mV is set only here, so the methods below need this view to come from layout inflation.
		mV = (LinearLayout) findViewById(R.id.timelineField);
		mV.setBackgroundColor(Color.TRANSPARENT);
	}

	public void ShowItems(boolean bShow) {

		int cntChild = mV.getChildCount();
		int vis = bShow ? View.VISIBLE : View.INVISIBLE;

		for (int i = 0; i < cntChild; ++i) {
			View v = mV.getChildAt(i);
			
			View sv = v
					.findViewById(R.id.surfaceTimeLine);
			// Only each item's surfaceTimeLine child is toggled; the rest of the item keeps its
			// visibility.
			sv.setVisibility(vis);

		}
		setVisibility(vis);
	}

	public TimeLineItemView inflateActuator(Context c, ActuatorData a,
			TimeLineMainView mainView) {

		
		TimeLineItemView av = (TimeLineItemView) LayoutInflater
				.from(c).inflate(
						R.layout.timeline_view_item, null);
		
		// The text width comes from setActuatorIconWidth and is 0 if that has not been called yet.
		av.setTextWidth(mdActuatorPictureWidth);
		av.setActuatorData(a);
		av.setMainView(mainView);
		
		return av;

	}

	public void OnChangeDesignElementCount(
			ActuatorsData adata) {
		
		if (adata != null) {

			// --------------------------------------------------------------------------------------
			// 1. Fill the linear layout with one item per actuator
			if (mV != null) {

				Context c = this.getContext();

				int cLayouts = mV.getChildCount();
				int lastLayout = 0;
				
				List<ActuatorData> alist = adata.getActuators();
				for (ActuatorData a: alist) {
					TimeLineItemView av = null;
					
					// View exists
					if (lastLayout < cLayouts) {
						// Existing views are reused in order and rebound: 5 items with 3 actuators
						// rebind the first 3 and remove the last 2, while 2 items with 3 actuators
						// inflate one more.
						av = (TimeLineItemView) mV.getChildAt(lastLayout);
						av.setActuatorData(a);
						lastLayout++;
					} else {
						// Assumes this list is a direct child of TimeLineMainView.
						av = inflateActuator(c, a, (TimeLineMainView) this
								.getParent());
						if (av != null) {
							mV.addView(av);
						}
					}
				}
			
				// remove surplus item views
				int size = alist.size();
				if (size < cLayouts)
					mV.removeViews(alist.size(), cLayouts - size);

				// After removals, if the content no longer reaches past the current scroll
				// position, a scroll to the end is posted with a 100 ms delay.
				if (cLayouts > mV.getChildCount() && (mV.getMeasuredHeight()) <= getScrollY() + getBottom()) {
			
					final TimeLineView view = this;
					postDelayed(new Runnable() {
			
						@Override
						public void run() {

							view.fullScroll(View.FOCUS_DOWN);
						}
					
					}, 100);
				}
			}

		}
	}

	public void setActuatorIconWidth(int dActuatorPictureWidth) {

		mdActuatorPictureWidth = dActuatorPictureWidth;
	}
		
	// scroll view workaround: only scrollBy calls or scrolls on both axes pass through
	@Override
	public void scrollTo(int x, int y) {

		if ((x == 0 || y == 0) && !mbScrollByOccured) {
			return;
		}
				
		super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y) {
	
		mbScrollByOccured = true;
		super.scrollBy(x, y);
		mbScrollByOccured = false;
		
	}
}
