/*
 * Hosts a timeline panel: a top band with an info label on the left and a time ruler
 * (TimeLineSurfaceView) to its right, and below it a TimeLineView listing one item per actuator
 * fetched through AppManager's document interop. It owns the visible time window (start and
 * duration), which the ruler reads when it redraws; setStartTime and setDuration invalidate both
 * children. Pinch gestures zoom and pan that window, a double tap fits it to the data, and its own
 * onDraw paints long grid lines over the list area. createAndAddTimeLineView must run before
 * createAndAddTimeLineSurfaceView, since the latter sizes the label from the icon height and ends
 * with ZoomAll, which invalidates both children.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.ActuatorData;
import com.evrinex.fbd.services.ActuatorsData;
import com.evrinex.fbd.services.AppManager;

import java.text.NumberFormat;
import java.util.List;

public class TimeLineMainView extends LinearLayout {
	/**
	 * Actuator count last passed to SetActuatorCnt; it is only stored and returned here.
	 */
	private int mdActuatorCount;
	
	/** Used for different parts in the layout*/
	private int mdActuatorPictureHeight = 0;
	
	/**
	 * Visible window is [mfStartTime, mfStartTime + mfDurationTime]; the defaults show 0 to 9
	 * until ZoomAll or a gesture changes them.
	 */
	private double mfDurationTime = 9;
	private double mfStartTime = 0.0;

	/**
	 * The last LinearLayout child, found by initChildren; its height splits the label and ruler
	 * band from the list below.
	 */
	private LinearLayout mMainView;
	private TimeLineView mTimeLineView;
	
	private TimeLineSurfaceView mSurface = null;
	
	private Context mCtx = null;
	private TextView mInfoTextView = null;
	private ScaleGestureDetector mScaleGestureDetector = null;
	private GestureDetector mDetector = null;
	private ProgressLineSurfaceView mProgressLineView = null;
	private ActuatorsData mAdata = null;
		
	private Paint bmpLinePainter = null;
	private Paint mTextPainter = null;
	/**
	 * Tick step chosen by the previous onDraw, or -1 before the first draw; the ruler keeps its
	 * own separate copy.
	 */
	private double mCurrentStep;
		
	public TimeLineMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mCtx = context;
		// Both detectors are fed from onInterceptTouchEvent and onTouchEvent, and the scale
		// detector also from the list's touch listener.
		mScaleGestureDetector = new ScaleGestureDetector(context, new ZoomListener(this));
		mDetector = new GestureDetector(new TLMVGestureListener(this));
		
		bmpLinePainter = new Paint();
		bmpLinePainter.setAntiAlias(true);
		// Paints the long grid lines; its gradient shader is set in onLayout once the height is
		// known.
		bmpLinePainter.setStrokeWidth(bmpLinePainter.getStrokeWidth() + 1);
		
		mTextPainter = new Paint();
		mTextPainter.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPainter.setAntiAlias(true);
		mTextPainter.setColor(Color.parseColor("#706E6E"));
		mTextPainter.setTextAlign(Paint.Align.CENTER);
		mCurrentStep = -1;
	}
	
	public TimeLineSurfaceView getSurfaceView() {
		return mSurface;
	}
	
	public int getFullHeight() {
		// Four icon heights; this is 0 until createAndAddTimeLineView has decoded the icon.
		return mdActuatorPictureHeight * 4;
	}

	public double getDurationTime() {
		return mfDurationTime;
	}
	public double getStartTime() {
		return mfStartTime;
	}

	public void setStartTime(double time) {
		// Negative starts clamp to 0, so panning left stops at time zero; both children must exist
		// before this is called, since it invalidates them.
		if (time >= 0)
			mfStartTime = time;
		else
			mfStartTime = 0.0f;
		
		mSurface.invalidate();
		mTimeLineView.invalidate();
	}

	public void setDuration(double duration) {
		// Zero or negative durations are ignored, but both children are still redrawn.
		if (duration > 0.0f)
			mfDurationTime = duration;
		
		mSurface.invalidate();
		mTimeLineView.invalidate();
	}

	public void Show(boolean bShow) {
		// The list hides or shows itself and each item's surface in ShowItems; the ruler is
		// toggled separately below.
		mTimeLineView.ShowItems(bShow);
		if (bShow) {
			setVisibility(View.VISIBLE);
			mSurface.setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
			mSurface.setVisibility(View.INVISIBLE);
		}
	}
	
	public int getInfoPanelWidth() {
		// Three icon heights; the info label gets this width and the ruler starts at this x
		// offset.
		return mdActuatorPictureHeight * 3;	
	}

	public int getInfoPanelHeight() {
		return mdActuatorPictureHeight;
	}

	public void setHeight(int h) {

		setMinimumHeight(h);
	}

	public void setWidth(int w) {
		setMinimumWidth(w);
	}

	public void clearActuatorData() {
		
		mTimeLineView.OnChangeDesignElementCount(new ActuatorsData());

		
	}

	public void OnSelectionChanged () {
		
		if (mAdata != null)
			mAdata.refreshSelectionState();
		mTimeLineView.invalidate();
	}
	
	public void ZoomAll() {
		// With no data or a max time of 0 the window is left as it is; otherwise it becomes 0 to
		// getMaxTime().
		double maxTime = (mAdata != null) ? mAdata.getMaxTime() : 0;
		if (maxTime != 0) {
			this.setStartTime(0.0f);
			this.setDuration(maxTime);
		}
	}

	// --------------------------------------------------------------------------------------
	// Insert of a new element
	public void OnChangeDesignElementCount() {
		// is the view not created ?
		if (mTimeLineView == null) {
			// Lets this run before onLayout has located the children.
			initChildren();
		}
		
		boolean visible = false;
		// Data is fetched again on each call and replaces mAdata, which touch handling and
		// selection refresh also use.
		mAdata = AppManager.getInstance().getDocumentInterop().nativeGetActuators();
		if (mAdata != null) {
			mTimeLineView.OnChangeDesignElementCount(mAdata);
			
			List<ActuatorData> alist = mAdata.getActuators();
			
			visible = alist.size() > 0;
			SetActuatorCnt(alist.size());
		}
		
		int newVis = (visible) ? View.VISIBLE:View.INVISIBLE;
		int vis = this.getVisibility();
		if (newVis != vis)
		{
			// This path can only hide the panel: newVis differs from a VISIBLE state only when the
			// actuator list is empty or missing, and a hidden panel is not shown again here.
			if(vis == View.VISIBLE)
			{
				Show(visible);
				mTimeLineView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
				getProgressLineSurfaceView().Show(visible);

			}
		}
		

	}

	public ProgressLineSurfaceView getProgressLineSurfaceView() {
		// Looked up lazily from the parent and cached; it stays null if the parent is neither
		// SketchEditView nor TimePanelView, so each later call looks again.
		if (mProgressLineView == null) {
			if (getParent() instanceof SketchEditView) {
				SketchEditView sev = (SketchEditView) getParent();
				mProgressLineView = sev.getProgressLineView();

			} else {
				if (getParent() instanceof TimePanelView) {
					TimePanelView tpv = (TimePanelView) getParent();
					mProgressLineView = tpv.getProgressLineView();
				}
			}
		}
		return mProgressLineView;
	}

	public void setInfoText(String str) {
		mInfoTextView.setText(str);
	}
	
	@Override
	public boolean onInterceptTouchEvent (MotionEvent ev) {
		// Both detectors see every event even when it is not intercepted, so double taps and pinch
		// starts are tracked while children handle single touches.
		mDetector.onTouchEvent(ev);
		mScaleGestureDetector.onTouchEvent(ev);

		/**
		 * A touch with more than one pointer cancels active edits
		 * and is intercepted here.
		*/ 
		boolean bIsDragMode = ev.getPointerCount() > 1;
		if (bIsDragMode && this.mAdata != null) {
			// this is multi pointer event.
			this.mAdata.cancelActiveEdits();
		}
		// Returning true for multi-pointer events takes the rest of the gesture away from the
		// children, so pinches reach onTouchEvent and the zoom listener instead of the list.
		return bIsDragMode;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		mDetector.onTouchEvent(event);
		return mScaleGestureDetector.onTouchEvent(event);
	}

	// --------------------------------------------------------------------------------------
	// time line d views and it layout
	public void createAndAddTimeLineView() {
				
		Bitmap actuatorPicture = BitmapFactory.decodeResource(this
				.getResources(), R.drawable.mnuactuator);

		// The icon height sets most sizes: info panel width, list icon width, label height and the
		// background bands.
		mdActuatorPictureHeight = actuatorPicture.getHeight();
				// membrs init
		mTimeLineView = (TimeLineView) LayoutInflater.from(mCtx)
				.inflate(
						R.layout.timeline_view_layout, null);
		
		mTimeLineView.setActuatorIconWidth(mdActuatorPictureHeight);

		this.addView(mTimeLineView);
		mTimeLineView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mScaleGestureDetector.onTouchEvent(event);
				// Returning false leaves the event to the ScrollView, so the list still scrolls
				// while pinches are tracked.
				return false;
			}
		});

		// Items are added straight to the inflated field here; later changes go through
		// TimeLineView.OnChangeDesignElementCount, which reuses these views.
		LinearLayout ll = (LinearLayout) mTimeLineView
				.findViewById(R.id.timelineField);
		
		mAdata = AppManager.getInstance().getDocumentInterop()
				.nativeGetActuators();
		if (mAdata != null) {
			List<ActuatorData> alist= mAdata.getActuators();
			for (ActuatorData a: alist) {
				TimeLineItemView av = mTimeLineView.inflateActuator(mCtx, a, this);
				
				if (av != null)
					ll.addView(av);
			}
			SetActuatorCnt(alist.size());
		}
	}

	public void SetActuatorCnt(int cnt) {
		mdActuatorCount = cnt;
	}

	public int getActuatorCnt() {
		return mdActuatorCount;
	}

	public int getShiftValue() {
		return mdActuatorPictureHeight;
	}

	public void createAndAddTimeLineSurfaceView() {
		
		mSurface = new TimeLineSurfaceView(mCtx, this);
		
		LinearLayout ll = (LinearLayout) this
				.findViewById(R.id.llMainView);
		// The surface fills the band here, but onLayout later places it to the right of the info
		// label.
		ll.addView(mSurface, new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		
		mInfoTextView = (TextView) ll.findViewById(R.id.textMainView);
		
		mInfoTextView.setHeight(mdActuatorPictureHeight);
		mInfoTextView.setWidth(mdActuatorPictureHeight * 3);
		mInfoTextView.setTextColor(Color.RED);
		mInfoTextView.setTextSize(12);

		// Needs mTimeLineView from createAndAddTimeLineView, since setStartTime and setDuration
		// invalidate it.
		ZoomAll();

	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mMainView == null || mTimeLineView == null) {
			initChildren();
		}

		// Children are placed by hand after super: the list below the top band, and the label and
		// ruler side by side within mMainView's height.
		mTimeLineView.layout(0, mMainView.getHeight(), r - l, b - t);

		mInfoTextView.layout(0, 0, getInfoPanelWidth(), mMainView.getHeight());
		mSurface.layout(getInfoPanelWidth(), 0, r - l, mMainView.getHeight());
		if (changed)
		{
			// Runs only when the size changes, because the background bitmap and the gradient
			// depend on the view's dimensions.
			setBackgroundImage();
			
			// The vertical gradient spans from the top to len, the list area's height; past that
			// the end color is clamped.
			float len = this.getHeight() - mSurface.getHeight();
			bmpLinePainter.setShader(new LinearGradient(0, 0, 0, len, Color.parseColor("#CFCFCF"), Color.parseColor("#BCBFC2"), Shader.TileMode.CLAMP));
		}
	}
	
	protected void initChildren() {
		
		// If several LinearLayout children exist the last one wins; TimeLineView is a ScrollView,
		// so it falls to the second test.
		for (int i = 0; i < this.getChildCount(); ++i) {
			View v = this.getChildAt(i);
			if (v instanceof LinearLayout) {
				mMainView = (LinearLayout) v;
			} else {
				if (v instanceof TimeLineView) {
					mTimeLineView = (TimeLineView) v;
				}
			}
		}
	}
	
	// sugar coding for drawing time scale view
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Uses the ruler's width and the same time-to-x formula as its ticks, shifted right by the
		// label width where the ruler starts.
		float viewWidth = mSurface.getWidth();
		float viewHeight = this.getHeight();
		
		double startTime = getStartTime();
		double endTime = startTime + getDurationTime();
		
		// bTH is the list area's height, so the lines run from just below the ruler band to the
		// bottom edge.
		float bTH = viewHeight - mSurface.getHeight();
		float surface = viewHeight;
		
		
		// todo make it constant
		mTextPainter.setTextSize(mSurface.getHeight() * 0.4f);
		
		// autoscale
		int stepMultiplier = 10;
		double realTimeSpan = endTime - startTime;
		int numSlots = 4; //default per second
		// Starts with quarter steps, or tenths for windows of 5 or less; for example, a duration
		// of 9 gives numSlots 4 and step 0.25, with every fourth line long, at whole numbers.
		if (realTimeSpan <= 5) {
			numSlots = 10; //10 sample per second;
		}
		double step = 1.0/ numSlots;
		if (mCurrentStep < 0)
			mCurrentStep = step;

		double startFloor = Math.floor(startTime);
		// After a zoom-out, the start is floored to a multiple of the previous step's ratio to the
		// base step so long lines stay on round values: 2.5 over 0.25 gives 10, and a start of 13
		// floors to 10.
		if (mCurrentStep > 1) {
			double currentStepMult = mCurrentStep / step;
			startFloor = Math.floor(startTime / currentStepMult) * currentStepMult;
		}

		double timeSpan = endTime - startFloor; 
		// Windows of 2 or less use 0.1 steps with every fifth line long, i.e. every half unit;
		// this is applied after startFloor has been chosen.
		if (realTimeSpan <= 2) {
			numSlots = 5;
			step = 0.1;
		}
		
		int numLines = (int) (timeSpan / step);
		// Grows the step tenfold until checkStep finds the labels far enough apart; for example,
		// 0.25 becomes 2.5 and numLines for a span of 9 drops from 36 to 3.
		while (checkStep(step, numSlots, numLines, startFloor, startTime, endTime, viewWidth, mTextPainter) == false) {
			step *= stepMultiplier;
			numLines = (int) (timeSpan / step);
		}
	
		mCurrentStep = step;

		// i counts from startFloor, so lines skipped before startTime still advance which lines
		// are long.
		for (int i = 0 ; i <= numLines; ++i) {
			if (startFloor < startTime ) {
				startFloor += step;
				continue;
			}
			if (startFloor > endTime) {
				break;
			}

			// Maps time to x: with start 0, span 9 and width 900, t = 3 lands at 300.
			float lineX = (float)((startFloor - startTime) / realTimeSpan * viewWidth);
			boolean longLine = (i  % numSlots == 0);
			
			if (longLine) {
				canvas.drawLine(lineX + mInfoTextView.getWidth(), surface, lineX + mInfoTextView.getWidth(), surface - bTH + 3.5f, bmpLinePainter);
			}
			
			
			startFloor += step;
		}
	}

    /**
     * Builds a background sized to this view by splitting the background resource at column
     * oiBoundary, stretching the left part over the info panel width and the right part over the
     * rest.
     */
    private void setBackgroundImage() {
    	
    	// init properties
    	int w = this.getWidth();
    	int h = this.getHeight();
    	int siBoundary = getInfoPanelWidth();
    	
	    Bitmap originalImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.time_panel_background);
	    // original image properties
	    int oiHeight = originalImage.getHeight();
	    int oiWidth = originalImage.getWidth();
	    // Default split as a fraction of the bitmap width, replaced by fixed columns for the
	    // heights listed below.
	    int oiBoundary = (int)(0.40234375f * oiWidth);
	    
	    // fix oiBoundary
	    switch (oiHeight) {
		    case 144:
		    	oiBoundary = 79;
		    	break;
		    case 192:
		    	oiBoundary = 104;
		    	break;
		    case 288:
		    	oiBoundary = 157;
		    	break;
		    case 384:
		    	oiBoundary = 209;
		    	break;	       
	    }
	    
	    Bitmap stretchImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(stretchImage);
	       
    	Paint paint = new Paint();
	    
	    //if device is a tablet
	    if (AppManager.getInstance().isTablet())
		{
				    	

		    // On tablets each part is stretched over the whole view height.
		    c.drawBitmap(originalImage, 
		    	new Rect(0, 0, oiBoundary, oiHeight), 
		    	new RectF(0, 0, siBoundary, h), 
		    	paint);
		    c.drawBitmap(originalImage, 
		    	new Rect(oiBoundary, 0, oiWidth, oiHeight), 
		    	new RectF(siBoundary, 0, w, h), 
		    	paint);
		}
		// smartphone - need to draw image as set of small images
		else
		{
		    // Otherwise the top band, one icon height tall, is copied without vertical scaling,
		    // and only the remaining rows are stretched to fill the rest of the height.
		    c.drawBitmap(originalImage, 
		    	new Rect(0, 0, oiBoundary, mdActuatorPictureHeight), 
		    	new RectF(0, 0, siBoundary, mdActuatorPictureHeight), 
		    	paint);
		    c.drawBitmap(originalImage, 
		    	new Rect(oiBoundary, 0, oiWidth, mdActuatorPictureHeight), 
		    	new RectF(siBoundary, 0, w, mdActuatorPictureHeight), 
		    	paint);
		    
		    
		    c.drawBitmap(originalImage, 
		    	new Rect(0, mdActuatorPictureHeight, oiBoundary, oiHeight), 
		    	new RectF(0, mdActuatorPictureHeight, siBoundary, h), 
		    	paint);
		    c.drawBitmap(originalImage, 
		    	new Rect(oiBoundary, mdActuatorPictureHeight, oiWidth, oiHeight), 
		    	new RectF(siBoundary, mdActuatorPictureHeight, w, h), 
		    	paint);
		    
		}
	    
	    Drawable dr = new BitmapDrawable(stretchImage);
	    // Replaces the previous background each time the size changes.
	    setBackgroundDrawable(dr);
    }
    
	/**
	 * Tests whether labels at this step would collide: walking back from the last candidate line,
	 * it finds the two rightmost long lines inside [startTime, endTime], formats their labels as
	 * the ruler does, and returns false when the gap between the right label's left edge and the
	 * left label's right edge is under a quarter of the left label's width. A window with fewer
	 * than two long lines passes.
	 */
	public Boolean checkStep(double step, int numSlots, double numLines, double startFloor, double startTime, double endTime, double viewWidth, Paint txtPainter ) {
		double realTimeSpan = endTime - startTime;
		Boolean retVal = true;
		double lastLineStart = -1; 
		NumberFormat nFormat = NumberFormat.getInstance();
		
		//start from max
		double d = startFloor + numLines * step;
		int numLongLines = 0;
		int i = (int)numLines;
		boolean longLine;
		while (numLongLines < 2) {
			// i follows onDraw's index, so the same lines count as long.
			longLine = (i % numSlots == 0);
			if (d < startTime ) 
				break;
			if (d > endTime) {
				d -= step;
				i--;
				continue;
			}


			double lineX = (d - startTime) / realTimeSpan * viewWidth;
			
			if (longLine) {
				numLongLines++;
				String val = ""; 
				int rounded = (int) (0.5 + d);
				// Values within 1e-6 of a whole number print with no decimals, others with one, so
				// 3.0000001 gives 3 and 2.5 gives 2.5.
				if (Math.abs(rounded - d) < 0.000001) {
					nFormat.setMaximumFractionDigits(0);
				} else {
					nFormat.setMaximumFractionDigits(1);
				}

				val = nFormat.format(d);
				
				float txtWidth = txtPainter.measureText(val);
				double startX = lineX - txtWidth / 2.0f;
				double endX = lineX + txtWidth / 2.0f;
				if (lastLineStart < 0) {
					lastLineStart = startX;
				} else {
				
					// Because the walk moves leftward, lastLineStart is the left edge of the label
					// to the right.
					if (lastLineStart - endX  < txtWidth / 4.0) {
						retVal = false;
						break;
					}
					lastLineStart = startX;
				}
	
		    }
		
			d -= step;
			i--;
		} 
		return retVal;
		
	}
	
	/**
	 * Turns pinches into zoom and pan on the owning view's time window.
	 */
	class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Product of scale factors since the pinch began or since the last clamp.
		 */
		private float mScaleFactor = 1;
		private TimeLineMainView mView;
		/**
		 * Focus x of the previous event, used for panning.
		 */
		private float gx = 0;
		
		public ZoomListener(TimeLineMainView view) {
			mView = view;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			
			//clamp
			if (mView.getDurationTime() < 1 && mView.getDurationTime() > 60 * 60)
				return true;
			
			float sc = Math.abs(mScaleFactor - 1);
			// Zoom applies only once the accumulated factor is off by more than 0.4, e.g. 1.45; it
			// is then clamped to 1.3, so one step shrinks a window of 9 to about 6.92, kept
			// between 1 and 3600.
			if (sc > .4f) {
				mScaleFactor = Math.max(0.7f, Math
						.min(mScaleFactor, 1.3f));
				
				double duration = java.lang.Math.max(1, java.lang.Math.min(mView.getDurationTime() / (double) mScaleFactor, 60*60));

				mView.setDuration(duration);
			}
			
			float curx = detector.getFocusX();
			
			// Focus movement as a fraction of the ruler width, times the duration: 90 px on a 900
			// px ruler with duration 9 moves the start back by 0.9, so dragging right shows
			// earlier times.
			double timechange = (curx - gx) / mView.getSurfaceView().getWidth() * mView.getDurationTime();
			
			mView.setStartTime(mView.getStartTime() - timechange);
			
			gx = curx;
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			// Seeds gx so the first onScale pans only by the movement since the pinch began.
			gx = detector.getFocusX();
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Reset so the next pinch starts from no zoom.
			mScaleFactor = 1;
		}
	}

	class TLMVGestureListener extends GestureDetector.SimpleOnGestureListener {
		private TimeLineMainView mView;
		public TLMVGestureListener(TimeLineMainView value) {
			mView = value;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap fits the window to the data.
			mView.ZoomAll();
			return true;
		}
		

	}
	
}
