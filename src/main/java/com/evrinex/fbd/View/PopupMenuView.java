/*
 * Shows a popup menu with one full-width button per string resource id. Each button's id is that
 * resource id, so the caller's listener can tell which item was tapped. A tap dismisses the popup
 * first and then forwards the click. The popup's width grows from 150 px to fit the widest label.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PopupMenuView extends PopupWindow {
	private Context mContext = null;
	/**
	 * Holds this popup so the anonymous click listener can dismiss it.
	 */
	private PopupWindow mThis = null;
	private LinearLayout mLayout = null;
	private int nMinWidth = 150;

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before the client listener runs.
			mThis.dismiss();
			if (mClientListener != null)
				mClientListener.onClick(v);
		}
	};
	private View.OnClickListener mClientListener = null;

	public PopupMenuView(Context context, int[] items,
			View.OnClickListener itemClick) {
		super(context);
		mContext = context;
		mThis = this;

		mClientListener = itemClick;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mLayout);

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		int nWidth = nMinWidth;
		// An empty array leaves the menu with no buttons and a width of 150.
		for (int it : items) {
			Button bt = new Button(mContext);
			bt.setText(it);
			bt.setId(it);
			bt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			bt.setOnClickListener(onClick);

			String textString = context.getResources().getString(it);
			// Estimated width is the label width plus four times the left padding. For example,
			// 120 px of text with 10 px padding gives 160, which replaces 150.
			int nw = (int) bt.getPaint().measureText(textString)
					+ bt.getPaddingLeft() * 4;
			if (nw > nWidth)
				nWidth = nw;

			mLayout.addView(bt);
		}

		setWidth(nWidth);
		setFocusable(true);
	}
}
