/*
 * Draws the time ruler for the window held by the given TimeLineMainView, with short ticks at
 * every step and taller labelled ticks at every numSlots-th step. Step choice repeats the owner's
 * onDraw and asks its checkStep whether the labels fit, growing the step tenfold until they do.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.text.NumberFormat;

public class TimeLineSurfaceView extends ImageView {

	TimeLineMainView mTLMv = null;
	private Paint mTextPainter;
	private Paint bmpLinePainter;
	/**
	 * Step from this view's previous draw, separate from the owner's copy; -1 until the first
	 * draw.
	 */
	private double mCurrentStep;
		
	public TimeLineSurfaceView(Context context, TimeLineMainView tlmv) {
		super(context);

		mTLMv = tlmv;
		
		bmpLinePainter = new Paint();
		bmpLinePainter.setAntiAlias(true);
		bmpLinePainter.setColor(Color.parseColor("#9BA0A1"));
		bmpLinePainter.setStrokeWidth(bmpLinePainter.getStrokeWidth() + 1);
		
		mTextPainter = new Paint();
		mTextPainter.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPainter.setAntiAlias(true);
		mTextPainter.setColor(Color.parseColor("#706E6E"));
		
		mTextPainter.setTextAlign(Paint.Align.CENTER);

		
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
		mCurrentStep = -1;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		float viewVidth = this.getWidth();
		float viewHeight = this.getHeight();
		
		double startTime = mTLMv.getStartTime();
		double endTime = startTime + mTLMv.getDurationTime();
		
		// Ticks rise from 95% of the height, short ones by 15% and long ones by 30%; labels sit
		// 4.5 px above a long tick.
		float sTH = viewHeight * 0.15f;
		float bTH = viewHeight * 0.3f;
		float surface = viewHeight * 0.95f;
		
		mTextPainter.setTextSize(viewHeight * 0.4f);
		
		// autoscale
		int stepMultiplier = 10;
		double realTimeSpan = endTime - startTime;
		int numSlots = 4; //default per second
		if (realTimeSpan <= 5) {
			numSlots = 10; //10 sample per second;
		}
		double step = 1.0/ numSlots;
		if (mCurrentStep < 0)
			mCurrentStep = step;

		double startFloor = Math.floor(startTime);
		// Aligns the start after a zoom-out, as in TimeLineMainView.onDraw.
		if (mCurrentStep > 1) {
			double currentStepMult = mCurrentStep / step;
			startFloor = Math.floor(startTime / currentStepMult) * currentStepMult;
		}

		double timeSpan = endTime - startFloor; 
		if (realTimeSpan <= 2) {
			numSlots = 5;
			step = 0.1;
		}
		
		int numLines = (int) (timeSpan / step);
		while (mTLMv.checkStep(step, numSlots, numLines, startFloor, startTime, endTime, viewVidth, mTextPainter) == false) {
			step *= stepMultiplier;
			numLines = (int) (timeSpan / step);
		}
		mCurrentStep = step;
		NumberFormat nFormat = NumberFormat.getInstance();

		for (int i = 0 ; i <= numLines; ++i) {
				
			// i counts from startFloor, so with quarter steps or tenths the long ticks fall on 0,
			// 1, 2 and so on.
			boolean longLine = (i  % numSlots == 0);
			if (startFloor < startTime ) {
				startFloor += step;
				
				continue;
			}
			
			if (startFloor > endTime) {
				break;
			}
			
			float lineX = (float)((startFloor - startTime) / realTimeSpan * viewVidth);
			float Th = longLine ? bTH : sTH;
			
			/** Logic to skip floating point noise */
			String val = "";
			// Values within 1e-6 of a whole number print without decimals, hiding sums such as 0.1
			// added ten times.
			int rounded = (int) (0.5 + startFloor);
			if (Math.abs(rounded - startFloor) < 0.000001) {
				nFormat.setMaximumFractionDigits(0);
			} else {
				nFormat.setMaximumFractionDigits(1);
			}
			val = nFormat.format(startFloor);

			if (longLine) {
				canvas.drawText(val, lineX, surface - Th - 4.5f, mTextPainter);
			}
			canvas.drawLine(lineX, surface, lineX, surface - Th, bmpLinePainter);
			
			
			startFloor += step;
		}

	}

}
