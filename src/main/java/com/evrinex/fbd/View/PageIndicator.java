/*
 * View that draws one drawable per page in a centred horizontal row and gives the active page's
 * dot the selected state. The setters store the count, the active index and the drawable, then ask
 * for a new layout and a redraw. onMeasure sizes the row from the drawable's intrinsic size, and
 * onDraw reuses that one drawable for every dot by shifting the canvas between them.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page; the active page's dot is drawn selected
 *
 */
public class PageIndicator extends View {

	private static final int[] SELECTED_STATE = { android.R.attr.state_selected };
	private static final int[] NORMAL_STATE = {};

	private int mDotCount = 0;
	private int mActiveDot = 0;
	private int mDotSpacing = 4;
	private Drawable mDotDrawable = null;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotCount(int count)
	{
		mDotCount = Math.max(0, count);
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int index)
	{
		// The index is not range-checked, so a value outside 0..count-1 leaves every dot
		// unselected.
		mActiveDot = index;
		invalidate();
	}

	public void setDotDrawable(Drawable dot)
	{
		mDotDrawable = dot;
		if (dot != null)
			dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0;
		int height = 0;
		if (mDotDrawable != null && mDotCount > 0) {
			// For example, 3 dots 10 px wide with spacing 4 give 3*10 + 2*4 = 38 px before
			// padding.
			width = mDotCount * mDotDrawable.getIntrinsicWidth() + (mDotCount - 1) * mDotSpacing;
			height = mDotDrawable.getIntrinsicHeight();
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mDotDrawable == null || mDotCount == 0)
			return;

		int dotWidth = mDotDrawable.getIntrinsicWidth();
		int rowWidth = mDotCount * dotWidth + (mDotCount - 1) * mDotSpacing;
		// The row is centred on the whole view, ignoring padding, so a 100 px view and a 38 px row
		// give left = 31.
		int left = (getWidth() - rowWidth) / 2;
		int top = (getHeight() - mDotDrawable.getIntrinsicHeight()) / 2;

		canvas.save();
		canvas.translate(left, top);
		for (int i = 0; i < mDotCount; i++) {
			mDotDrawable.setState(i == mActiveDot ? SELECTED_STATE : NORMAL_STATE);
			mDotDrawable.draw(canvas);
			canvas.translate(dotWidth + mDotSpacing, 0);
		}
		// Restoring the canvas undoes the translations made while drawing the dots.
		canvas.restore();
	}
}
