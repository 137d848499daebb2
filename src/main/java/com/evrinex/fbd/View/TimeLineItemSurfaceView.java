/*
 * Draws one actuator's timeline track: a grey centre line, and one tiled rectangle for each time
 * slot in the parent row's ActuatorData. Slot times map linearly onto x using the main view's
 * start time and duration, and getTimeForX inverts that mapping for touches. During a drag, the
 * first scroll picks the slot nearest the press time, and each scroll moves it to the finger and
 * pushes hints to the progress line view. Releasing or cancelling confirms the edit and clears
 * those hints. A single tap reverses the slot under it. The parent must be a TimeLineItemView, and
 * setTimeLineMainView must have been called before a drag or release reaches mTlmV.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.ActuatorData;
import com.evrinex.fbd.services.AppManager;

public class TimeLineItemSurfaceView extends ImageView {

    private RectF mRect = null;
    private Paint mPaint;

    private GestureDetector mDetector = null;

    /**
     * True from the scroll that found a slot until ACTION_UP or ACTION_CANCEL confirms the edit.
     */
    private boolean mbHasTimeSlot = false;
    private BitmapShader mBmpShader = null;

    /**
     * Textures for forward (ff) and reverse (rev) slots, each in default, disabled and selected
     * variants.
     */
    private BitmapShader mBmpShader_def_ff = null;
    private BitmapShader mBmpShader_dis_ff = null;
    private BitmapShader mBmpShader_sel_ff = null;

    private BitmapShader mBmpShader_def_rev = null;
    private BitmapShader mBmpShader_dis_rev = null;
    private BitmapShader mBmpShader_sel_rev = null;

    private Matrix mMatrix = null;

    private TimeLineMainView mTlmV = null;

    private Paint bmpLinePainter = new Paint();

    public TimeLineItemSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bmpLinePainter = new Paint();
        bmpLinePainter.setAntiAlias(true);
        bmpLinePainter.setColor(Color.parseColor("#BCBFC2"));
        float w = bmpLinePainter.getStrokeWidth() + 0.9f;
        bmpLinePainter.setStrokeWidth(w);

        mPaint = new Paint();
        mMatrix = new Matrix();
        // REPEAT in both axes tiles each texture across a slot of any width.
        mBmpShader_def_ff = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.time_box), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBmpShader_dis_ff = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.time_box_dis), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBmpShader_sel_ff = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.time_box_sel), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBmpShader_def_rev = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.time_box_rev), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBmpShader_dis_rev = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.time_box_dis_rev), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBmpShader_sel_rev = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.time_box_sel_rev), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        setBackgroundColor(Color.TRANSPARENT);

        setFocusable(true);
        mRect = new RectF(0, 0, 0, 0);

        ItemSVGestureDetector gestureListener = new ItemSVGestureDetector(TimeLineItemSurfaceView.this);
        mDetector = new GestureDetector(gestureListener);

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector consumes down, scroll and tap events. A release after a drag is not
                // consumed, because onFling returns false, so it falls through to the switch
                // below.
                if (mDetector.onTouchEvent(event)) {
                    return true;
                }
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Confirms only when a drag actually grabbed a slot. Passing null and -1
                        // clears the progress line's hints, and resetting the flag makes the next
                        // drag search for a slot again.
                        if (mbHasTimeSlot) {
                            TimeLineItemSurfaceView.this.getActuatorData().ConfirmTimeSlotEdit();
                            TimeLineItemSurfaceView.this.mTlmV.getProgressLineSurfaceView().setTimeSlotForHints(null, -1);
                            TimeLineItemSurfaceView.this.mTlmV.getProgressLineSurfaceView().invalidate();
                            mbHasTimeSlot = false;
                            v.invalidate();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The cast fails with ClassCastException if the parent is not a TimeLineItemView; the result
     * is null until the parent's setActuatorData has run.
     */
    public ActuatorData getActuatorData() {
        TimeLineItemView parent = (TimeLineItemView) TimeLineItemSurfaceView.this.getParent();
        return parent.getActuatorData();
    }

    /**
     * Maps pixels to time linearly. With width 500, start 2 and duration 10, x = 125 gives
     * 125/500*10+2 = 4.5. Before layout the width is 0, and the double division yields infinity or
     * NaN rather than throwing.
     */
    public double getTimeForX(float x) {
        double panelStartTime = ((TimeLineItemView) TimeLineItemSurfaceView.this.getParent()).getMainView().getStartTime();
        double panelTimeDuration = ((TimeLineItemView) TimeLineItemSurfaceView.this.getParent()).getMainView().getDurationTime();
        return (double) x / getWidth() * panelTimeDuration + panelStartTime;
    }

    /**
     * Returns the time span covered by half the view's height in pixels, rounded down by integer
     * division. With height 40, width 500 and duration 10: 20 px, giving 20/500*10 = 0.4.
     */
    public double getTimeTolerance() {
        return getTimeForX(getHeight() / 2) - getTimeForX(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();

        // The centre line is drawn even when there is no data or no slot.
        canvas.drawLine(0, h / 2, w, h / 2, bmpLinePainter);
        ActuatorData adata = getActuatorData();
        if (adata == null) {
            return;
        }
        if (adata.mTimeSlots.isEmpty()) {
            return;
        }
        double panelStartTime = ((TimeLineItemView) TimeLineItemSurfaceView.this.getParent()).getMainView().getStartTime();
        double panelTimeDuration = ((TimeLineItemView) TimeLineItemSurfaceView.this.getParent()).getMainView().getDurationTime();

        float left, right;
        for (int i = 0; i < adata.mTimeSlots.size(); i++) {

            // The slot direction chooses the ff or rev family; selection overrides the
            // enabled/disabled texture.
            if (adata.mTimeSlots.get(i).mbForward) {
                mBmpShader = adata.GetPlayEnabled() ? mBmpShader_def_ff : mBmpShader_dis_ff;
                if (adata.mbIsSelected) {
                    mBmpShader = mBmpShader_sel_ff;
                }
            } else {
                mBmpShader = adata.GetPlayEnabled() ? mBmpShader_def_rev : mBmpShader_dis_rev;
                if (adata.mbIsSelected) {
                    mBmpShader = mBmpShader_sel_rev;
                }
            }
            double ovalStartTime = adata.mTimeSlots.get(i).mStartTime;
            double ovalEndTime = adata.mTimeSlots.get(i).mEndTime;
            // Inverse of getTimeForX. With start 2, duration 10 and width 500, a slot from 4 to 6
            // spans x 100 to 200; slots outside the window land beyond 0 or width and are clipped
            // by the canvas.
            left = ((float) ((ovalStartTime - panelStartTime) / panelTimeDuration)) * getWidth();
            right = ((float) ((ovalEndTime - panelStartTime) / panelTimeDuration)) * getWidth();
            // Occupies the middle half of the height, e.g. top 10 and bottom 30 for a height of
            // 40.
            mRect.set(left, getHeight() / 4, right, getHeight() * 3 / 4);
            // Reset for each slot so transforms from the previous slot do not accumulate. Because
            // the 0.8 scale is posted after the translate, it scales the offset as well, so the
            // tile origin lands at (left, 0.8*top), e.g. y 8 for top 10.
            mMatrix.reset();
            mMatrix.postTranslate(mRect.left, mRect.top);
            mMatrix.postScale(1, 0.8f);
            mBmpShader.setLocalMatrix(mMatrix);
            mPaint.setShader(mBmpShader);
            canvas.drawRect(mRect, mPaint);
        }
    }

    /**
     * mView is the same instance as the enclosing view; both references are used interchangeably.
     */
    class ItemSVGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private TimeLineItemSurfaceView mView = null;

        public ItemSVGestureDetector(TimeLineItemSurfaceView view) {
            mView = view;
        }

        /**
         * e1 is the original press and e2 the current point, so the slot is looked up at the press
         * time but moved to the finger. UpdateTimeSlotTime and the hint refresh run on every
         * scroll, whatever the first lookup returned.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            Log.d("TLSV Detector", "onScroll");
            ActuatorData adata = TimeLineItemSurfaceView.this.getActuatorData();
            if (adata == null) {
                return false;
            }
            double e1time = mView.getTimeForX(e1.getX());
            double e2time = mView.getTimeForX(e2.getX());
            double tolerance = mView.getTimeTolerance();
            if (!TimeLineItemSurfaceView.this.mbHasTimeSlot) {
                // First time. select one (maybe), and display hint
                if (AppManager.getInstance().isTablet()) {
                    AppManager.getInstance().getDocumentInterop().selectActuator(adata.mObjId);
                }
                TimeLineItemSurfaceView.this.mbHasTimeSlot = adata.GetTimeSlotForTime(e1time, tolerance);
            }
            // update time slot time
            adata.UpdateTimeSlotTime(e2time, tolerance);
            TimeLineItemSurfaceView.this.mTlmV.getProgressLineSurfaceView().setTimeSlotForHints(
                    adata.GetActiveTimeSlot(), adata.ActiveTimeSlotSubindex());
            TimeLineItemSurfaceView.this.mTlmV.getProgressLineSurfaceView().postInvalidate();
            mView.postInvalidate();
            return true;
        }

        /**
         * Returning true makes the touch listener consume ACTION_DOWN; the view needs that to keep
         * receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("TLSV Detector", "onDown");
            return true;
        }

        /**
         * Returning false lets the release after a fling reach the ACTION_UP confirm path.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * The tap is consumed, so the release switch does not run; mbHasTimeSlot is still false
         * after a tap anyway.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("TLSV Detector", "onSingleTapUp");
            ActuatorData adata = TimeLineItemSurfaceView.this.getActuatorData();
            if (adata == null)
                return false;
            if (AppManager.getInstance().isTablet()) {
                AppManager.getInstance().getDocumentInterop().selectActuator(adata.mObjId);
            }
            double time = mView.getTimeForX(e.getX());

            double tolerance = mView.getTimeTolerance();

            adata.ReverseTimeSlot(time, tolerance);
            mView.invalidate();
            return true;
        }

    }

    /**
     * Must be set before any drag or release, since both dereference mTlmV through the progress
     * line view.
     */
    public void setTimeLineMainView(TimeLineMainView tlmV) {
        mTlmV = tlmV;
    }

}
