/*
 * Draws a slider bitmap on a translucent surface that sits above the window, and keeps it in step
 * with play time over the host timeline's start and duration window. Playback callbacks set
 * mCurrTime and redraw from time. Touch drags set m_x, redraw from that position, and convert it
 * back into a time; on release, a play-to-time command is sent. Each draw locks the holder's
 * canvas, clears it, draws the slider and then any start and end hint markers for the active time
 * slot. Nothing is drawn until onLayout clears mbStopDraw, and that happens only once the surface
 * width matches the play line and the view is shown.
 */
package com.evrinex.fbd.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.ActuatorTimeSlot;
import com.evrinex.fbd.services.AppManager;

public class ProgressLineSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback
{

	/**
	 * Left edge of the slider in pixels. Dragging clamps it to 0..getWidth()-getSliderWidth()/2,
	 * the same span drawSlider maps time onto.
	 */
	private int m_x;
	private Paint bmpPicturePainter;

	private TimeLineMainView mTLMv;

	/**
	 * While true, OnPlayCmdStep does not redraw, and OnTimePanelProgressAdjust ignores negative
	 * times, so the touch position is not overwritten mid-drag.
	 */
	private boolean mbDraggingProgressLine = false;

	/**
	 * The bitmap that is actually drawn, either the normal or the red slider; OnChangePlayCmdState
	 * swaps it.
	 */
	private Bitmap mPicture;
	private Bitmap mBmpProgressLine = null;
	private Bitmap mBmpProgressLineRed = null;

	private boolean mbStopDraw = false;
	private boolean mbShow = false;

	private ActuatorTimeSlot mActiveTimeSlot = null;
	/**
	 * drawHints draws the start marker for 0, the end marker for 1, both for 2, and nothing for -1
	 * or any other value.
	 */
	private int mActiveTimeSlotSubindex = -1;
	/**
	 * mVBoundary splits the slider bitmap into top and bottom rows for non-tablet drawing, and
	 * mVBoundaryOffset is the top edge of hint markers; heights not matched in the constructor
	 * leave both at 0.
	 */
	private int mVBoundary;
	private int mVBoundaryOffset;
	private int dBmpWidth;

	private double mCurrTime;

	/**
	 * x of the last release that seeked (reset to 0 after a confirmed home move), x of the last
	 * ACTION_DOWN, and the last recorded action; -1 before any touch.
	 */
	private float m_prevX = -1;
	private float m_prevDownX = -1;
	private int m_pPrevAction = -1;

	public ProgressLineSurfaceView(Context context, TimeLineMainView v) {
		super(context);
		getHolder().addCallback(this);
		// A top Z order plus a translucent format let the cleared, transparent areas show the
		// timeline beneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		bmpPicturePainter = new Paint();
		bmpPicturePainter.setStyle(Paint.Style.FILL);
		bmpPicturePainter.setAntiAlias(true);
		bmpPicturePainter.setFilterBitmap(true);

		m_x = 0;

		mTLMv = v;

		mBmpProgressLine = BitmapFactory.decodeResource(getResources(),
				R.drawable.tp_slider);
		mBmpProgressLineRed = BitmapFactory.decodeResource(getResources(),
				R.drawable.tp_slider_r);

		mPicture = mBmpProgressLine;

		// Example: a 192-pixel-tall slider bitmap gives boundary 50 and offset 7.
		switch (mPicture.getHeight())
		{
		case 144:
			mVBoundary = 40;
			mVBoundaryOffset = 5;
			break;
		case 192:
			mVBoundary = 50;
			mVBoundaryOffset = 7;
			break;
		case 256:
			mVBoundary = 70;
			mVBoundaryOffset = 9;
			break;
		case 288:
			mVBoundary = 75;
			mVBoundaryOffset = 10;
			break;
		case 384:
			mVBoundary = 100;
			mVBoundaryOffset = 14;
			break;
		}
		dBmpWidth = mBmpProgressLine.getWidth();

		// Blocks drawSlider's bitmap drawing until onLayout sees the expected width.
		mbStopDraw = true;

		mCurrTime = AppManager.getInstance().getDocumentInterop()
				.GetCurrentPlayTime();
	}

	/**
	 * Showing passes -1.0 so the current play time is reread from the document before redrawing.
	 */
	public void Show(boolean bShow)
	{
		mbShow = bShow;
		if (bShow == true)
		{
			setVisibility(View.VISIBLE);
			OnTimePanelProgressAdjust(-1.0);
		} else
		{
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (changed)
		{
			int dSurfaceWidth = r - l;
			int dPlayLineWidth = mTLMv.getWidth() - mTLMv.getInfoPanelWidth();
			// Example: host 1000 wide with a 200-pixel info panel and a 20-pixel slider enables
			// drawing only when this surface is 810 wide.
			if (dSurfaceWidth == (dPlayLineWidth + getSliderWidth() / 2)
					&& mbShow)
			{

				mbStopDraw = false;
			}
		}
	}

	public int getSliderWidth()
	{
		return dBmpWidth;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		tryDrawing(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Without setWillNotDraw(false), invalidate() in OnTimePanelProgressAdjust would not reach
		// onDraw and so would not redraw the surface.
		setWillNotDraw(false);
		tryDrawing(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	private void tryDrawing(SurfaceHolder holder)
	{
		tryDrawing(holder, true);
	}

	/**
	 * A negative time means reading the current play time from the document. A non-negative time
	 * is used as is, even during a drag.
	 */
	public void OnTimePanelProgressAdjust(double time)
	{

		if (!mbDraggingProgressLine || time >= 0.0)
		{
			if (time < 0.0)
			{
				mCurrTime = AppManager.getInstance().getDocumentInterop()
						.GetCurrentPlayTime();
			} else
			{
				mCurrTime = time;
			}

			invalidate();
		}
	}

	/**
	 * When bBasedOnTime is true, m_x is derived from mCurrTime; when false, mCurrTime is derived
	 * from m_x. A null canvas (surface not ready) is logged, and the frame is skipped.
	 */
	private void tryDrawing(SurfaceHolder holder, boolean bBasedOnTime)
	{
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
		{
			Log.e("ProgressLineSurfaceView",
					"Cannot draw onto the canvas as it's null");
		} else
		{
			drawSlider(canvas, bBasedOnTime);
			// Hints are drawn after the slider so they land on top, and the canvas is posted only
			// after both are drawn.
			drawHints(canvas);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Each marker is the bitmap's bottom row, stretched from mVBoundaryOffset to the bottom and
	 * centred at x = w/2 + (getWidth()-w/2)*(slotTime-start)/duration. Example: width 820, w 20,
	 * start 0, duration 80, slot start 40 gives x = 10+810*0.5 = 415, so the marker spans
	 * 405..425.
	 */
	private void drawHints(Canvas canvas)
	{
		if (null != canvas && null != mActiveTimeSlot)
		{
			double dPanelDurationTime = mTLMv.getDurationTime();
			double dPanelStartTime = mTLMv.getStartTime();

			int w = mPicture.getWidth();
			float dOffsetPointerX = (float) (w / 2.0);
			int h = mPicture.getHeight();
			float x = 0.0f;
			if (mActiveTimeSlotSubindex == 0 || mActiveTimeSlotSubindex == 2)
			{
				x = dOffsetPointerX + (getWidth() - dOffsetPointerX)
						* (float) ((mActiveTimeSlot.mStartTime - dPanelStartTime) / dPanelDurationTime);
				// The start marker is skipped when the slot starts before the panel start; the end
				// marker has no such check.
				if (x >= dOffsetPointerX)
				{
					canvas.drawBitmap(mPicture, new Rect(0, h - 1, w, h),
							new RectF(x - dOffsetPointerX, mVBoundaryOffset, x
									+ dOffsetPointerX, getHeight()),
							bmpPicturePainter);
				}
			}

			if (mActiveTimeSlotSubindex == 1 || mActiveTimeSlotSubindex == 2)
			{
				x = dOffsetPointerX
						+ (getWidth() - dOffsetPointerX)
						* (float) ((mActiveTimeSlot.mEndTime - dPanelStartTime) / dPanelDurationTime);
				canvas.drawBitmap(mPicture, new Rect(0, h - 1, w, h),
						new RectF(x - dOffsetPointerX, mVBoundaryOffset, x
								+ dOffsetPointerX, getHeight()),
						bmpPicturePainter);

			}
		}
	}

	/**
	 * Maps time linearly onto getWidth()-getSliderWidth()/2 pixels. Example: width 820 and slider
	 * 20 give a span of 810; with start 0 and duration 81, m_x 405 yields mCurrTime 40.5, and time
	 * 40.5 yields r 0.5 and m_x 405.
	 */
	private void drawSlider(Canvas canvas, boolean bBasedOnTime)
	{
		boolean drawline = true;
		double dPanelStartTime = mTLMv.getStartTime();
		double dPanelDurationTime = mTLMv.getDurationTime();

		if (!bBasedOnTime)
		{
			mCurrTime = dPanelDurationTime
					/ (getWidth() - getSliderWidth() / 2) * m_x
					+ dPanelStartTime;
		} else
		{
			double r = (mCurrTime - dPanelStartTime) / dPanelDurationTime;
			// A time before the panel start hides the slider, but the canvas is still cleared
			// below.
			if (r < 0.0)
			{
				drawline = false;
			} else
			{
				m_x = (int) ((getWidth() - getSliderWidth() / 2) * r);
			}

		}

		// Clearing every frame stops the previous slider position from staying on the surface.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (drawline && mPicture != null && !mbStopDraw)
		{
			// Tablets draw the bitmap at its natural size. Other devices stretch rows
			// 0..mVBoundary over the info panel height and the remaining rows down to the surface
			// bottom.
			if (AppManager.getInstance().isTablet())
				canvas.drawBitmap(mPicture, m_x, 0, bmpPicturePainter);
			else
			{
				int h = mTLMv.getInfoPanelHeight();
				int w = mPicture.getWidth();
				canvas.drawBitmap(
						mPicture,
						new Rect(0, 0, w, mVBoundary),
						new RectF(m_x, 0, m_x + w, h),
						bmpPicturePainter);
				canvas.drawBitmap(
						mPicture,
						new Rect(0, mVBoundary, w, mPicture.getHeight()),
						new RectF(m_x, h, m_x + w, getHeight()),
						bmpPicturePainter);
			}
		}
	}

	/**
	 * OK resets m_prevX to 0 and sends the home position command; cancel only closes the dialog.
	 */
	private void setTimeToZero()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(
				AppManager.getInstance().getResources()
						.getString(R.string.time_zero))
				.setCancelable(true)
				.setTitle(
						AppManager.getInstance().getResources()
								.getString(R.string.app_name))
				.setNegativeButton(
						AppManager.getInstance().getResources()
								.getString(R.string.app_cancel), null)
				.setPositiveButton(
						AppManager.getInstance().getResources()
								.getString(R.string.app_ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								m_prevX = 0.0f;
								AppManager
										.getInstance()
										.getCommandManager()
										.HomePositionCmd();
							}

						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean pHandledMsg = false;
		// Multi-touch gestures are left unhandled.
		if (event.getPointerCount() > 1)
		{
			return pHandledMsg;
		}

		int pActionCode = event.getAction();
		float x = event.getX();
		/*
		 * Ignore an ACTION_MOVE reported at the same x as the last
		 * ACTION_DOWN
		 */
		if (pActionCode == MotionEvent.ACTION_MOVE && x == m_prevDownX)
			return pHandledMsg;

		float diff;
		// Tolerance is three slider widths, e.g. 60 pixels for a 20-pixel slider.
		float tol = (float) (3 * dBmpWidth);

		if (pActionCode == MotionEvent.ACTION_DOWN)
		{
			m_prevDownX = x;
		}

		// A down right after an up, within tolerance of the last seek x, is consumed before
		// m_pPrevAction is updated. Example: last seek at 300, tol 60, down at 340 is swallowed.
		if (pActionCode == MotionEvent.ACTION_DOWN
				&& m_pPrevAction == MotionEvent.ACTION_UP)
		{
			diff = Math.abs(m_prevX - x);
			if (diff < tol)
				return true;
		}

		m_pPrevAction = pActionCode;

		// Release without dragging near the last seek x asks to reset time to zero; otherwise it
		// records x, recomputes mCurrTime from m_x, and sends a play-to-time command.
		if (pActionCode == MotionEvent.ACTION_UP)
		{
			diff = Math.abs(m_prevX - x);
			if (!mbDraggingProgressLine && diff < tol)
			{
				setTimeToZero();
				pHandledMsg = true;
			} else
			{
				m_prevX = x;
				tryDrawing(getHolder(), false);
				AppManager.getInstance().getCommandManager()
						.PlayToTimeCmd(mCurrTime);
				mbDraggingProgressLine = false;
				pHandledMsg = true;
			}
		} else if (pActionCode == MotionEvent.ACTION_CANCEL)
		{
			// Cancel ends the drag and redraws from the stored time.
			mbDraggingProgressLine = false;
			tryDrawing(getHolder());
		} else
		{
			// Down or move starts a drag only above the host surface view's height and within
			// three slider widths of the slider's left edge.
			if (!mbDraggingProgressLine
					&& event.getY() < mTLMv.getSurfaceView().getHeight()
					&& Math.abs(event.getX() - m_x) < (float) (3 * dBmpWidth))
			{

				mbDraggingProgressLine = true;
			}

			if (mbDraggingProgressLine)
			{
				// Rounds to the nearest pixel, then clamps to the span drawSlider uses so the time
				// stays within the panel window.
				m_x = (int) (event.getX() + 0.5f);
				if (m_x < 0)
					m_x = 0;
				if (m_x > getWidth() - getSliderWidth() / 2)
					m_x = getWidth() - getSliderWidth() / 2;

				tryDrawing(getHolder(), false);
				pHandledMsg = true;
			}
		}
		return pHandledMsg;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		tryDrawing(getHolder());
	}

	/**
	 * The time is always stored; only the redraw is skipped while dragging.
	 */
	public void OnPlayCmdStep(double pos, double time)
	{
		mCurrTime = time;

		if (!mbDraggingProgressLine)
			tryDrawing(getHolder());
	}

	public void OnChangePlayCmdState(int mode, int state)
	{
		// State 1 selects the red slider; any other state selects the normal one.
		if (state == 1)
			mPicture = mBmpProgressLineRed;
		else mPicture = mBmpProgressLine;

		tryDrawing(getHolder());
	}

	/**
	 * Only stores the slot; the markers appear on the next draw.
	 */
	public void setTimeSlotForHints(ActuatorTimeSlot activeTimeSlot,
			int activeTimeSlotSubindex)
	{
		mActiveTimeSlot = activeTimeSlot;
		mActiveTimeSlotSubindex = activeTimeSlotSubindex;
	}
}
