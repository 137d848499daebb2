/*
 * Gallery that replaces each fling with a single d-pad key press, so a swipe moves one item
 * whatever its speed.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one page for each fling
 *
 */
public class FBDSlowScrollGallery extends Gallery {

	public FBDSlowScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A rightward swipe (positive velocityX) steps back one item; a zero or negative velocity
		// steps forward.
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, null);
		return true;
	}
}
