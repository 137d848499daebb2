/*
 * Draws a circular magnifier that takes a square pixel buffer, scales it to the lens diameter,
 * draws the magnifier image over it, and places the view just above the sketch view's last pick
 * point. setShow toggles visibility, and showing refreshes the content with an empty buffer and
 * repositions the lens. The view must be attached through the WindowManager, because positioning
 * casts its layout params to WindowManager.LayoutParams.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.nio.IntBuffer;

public class ZoomView extends ImageView {
	private int mRadius;
	private Bitmap mBitmap = null;
	private Bitmap mBgBitmap = null;
	private Path mClipPath = null;
	private boolean mbShow = false;

	public ZoomView(Context context, int aRadius, int anOffset) {
		super(context);
		mRadius = aRadius;
		// With a one-pixel inset and corner radii equal to mRadius, the rounded rectangle clips
		// drawing to a circle; for example, radius 50 gives a rect from 1 to 99 in a 100-pixel
		// square.
		int size = mRadius * 2;
		int margin = 1;
		mClipPath = new Path();
		mClipPath.addRoundRect(
				new RectF(margin, margin, size - margin, size - margin), mRadius, mRadius, Path.Direction.CW);

		Drawable bgImage = AppManager.getInstance().getResources().getDrawable(R.drawable.magnifier);
		BitmapDrawable bd = (BitmapDrawable) bgImage;
		mBgBitmap = bd.getBitmap();
	}
	
	public void UpdateBitmap(int[] pixels)
	{
		// The backing bitmap is created once, at the first reported size. pixels must hold at
		// least size*size ARGB ints, and a null array yields an all-zero, fully transparent
		// buffer.
		int size = PlatformServices.GetInstance().GetUINotifications().ZoomViewSize();
		if (this.mBitmap == null)
		{
			this.mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		IntBuffer inBuff = null;
		if (pixels != null)
		{
			inBuff = IntBuffer.wrap(pixels);
		}
		else
		{
			final int[] buff = new int[size * size * 4];
			inBuff = IntBuffer.wrap(buff);
		}
		this.mBitmap.copyPixelsFromBuffer(inBuff);
		
		final Bitmap bmp = Bitmap.createScaledBitmap(this.mBitmap, mRadius * 2, mRadius * 2, true);
		final Canvas c = new Canvas(bmp);
		
		final ZoomView zoomView = this;
		// Drawing the frame, setting the image and repositioning are posted to the view's message
		// queue rather than run in the caller's thread.
		this.post(new Runnable()
		{
			@Override
			public void run()
			{
				Paint p = new Paint();
				c.drawBitmap(mBgBitmap, 0, 0, p);
				
				zoomView.setImageBitmap(bmp);
				UpdateViewPosition(zoomView);
			}
		});
	}
	
	public int size()
	{
		return mRadius * 2;
	}
	
	public static void UpdateViewPosition(ZoomView zv)
	{
		SketchEditView sv = AppManager.getInstance().getSketchEditView();
		if (sv != null)
		{
			Point pnt = sv.Handler().getLastPick();
			// A missing pick point, or one with a zero or negative coordinate, leaves the view
			// where it is.
			if (pnt != null && pnt.x > 0 && pnt.y > 0)
			{
				int w = zv.size();
				int h = zv.size();
				// Centers the lens horizontally on the pick and lifts it by half its height plus a
				// fifth; for example, size 100 at (300, 400) gives left 250 and top 330.
				int left = pnt.x - w / 2;
				int top = pnt.y -(h / 2 + h / 5);
				final WindowManager.LayoutParams lp = (WindowManager.LayoutParams)zv.getLayoutParams();
				lp.x = left;
				lp.y = top;
				final WindowManager windowManager = (WindowManager)zv.getContext().getSystemService(Context.WINDOW_SERVICE);
				windowManager.updateViewLayout(zv, lp);
				zv.setVisibility(zv.show());
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping before the ImageView draws keeps the square bitmap inside the circular lens.
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
	}
	
	public void setShow(boolean aShow)
	{
		mbShow = aShow;
		if (!mbShow)
		{
			this.setVisibility(View.INVISIBLE);
		}
		else
		{
			UpdateBitmap(null);
			UpdateViewPosition(this);
		}
	}
	
	public int show()
	{
		return mbShow ? View.VISIBLE : View.INVISIBLE;
	}

}
