/*
 * Places two 2-pixel-wide line images, one for progress and one for inspection, over a graph view,
 * converting between graph x values and UI pixels through the graph's data. OnPlayCmdStep turns a
 * play position into a progress x; touches move the inspection line and fill inspect info, and
 * release or cancel hides it. Both only store x and request layout, while onLayout does the actual
 * placing, with vertical extents from setupLineY. setGraphView must be called before layout or
 * touch, since those paths dereference mGraphView.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.GraphData;

/*
 * Draws progress and inspection lines on top of graph
 */
public class ProgressView extends RelativeLayout
{
	private View mView = null;
	private ImageView mProgress = null;
	private ImageView mInspect = null;

	private GraphViewCommon mGraphView = null;

	/**
	 * Pixel x positions that already include the graph's left padding.
	 */
	private int mProgressXPos = 0;
	private int mInspectXPos = 0;

	private int mLineOffsetY = 0; // pixels from bottom of view to bottom of
									// graph data
	private int mLineHeightY = 0; // pixels of graph data

	/**
	 * The last position is kept so that a width change in onLayout can recompute the progress x.
	 */
	private double mLastPlayCmdStepPos = 0.0;
	private int mLastLayoutWidth = 0;

	/**
	 * Set when the last position was negative or past the data end, so that showProgress keeps the
	 * line hidden.
	 */
	private boolean mProgressHiddenByPos = false;

	public ProgressView(Context context)
	{
		super(context);
		mView = LayoutInflater.from(context).inflate(R.layout.progressline,
				null);
		addView(mView);
		mProgress = (ImageView) mView.findViewById(R.id.progressLine);
		mInspect = (ImageView) mView.findViewById(R.id.inspectLine);
		mInspect.setVisibility(View.INVISIBLE);

		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int type = event.getAction();

				// Down and move both reposition the inspection line; returning true keeps the rest
				// of the gesture coming here.
				if (type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_CANCEL)
					onInspectDone();
				else
				{
					float x = event.getX();
					onInspect(x);
				}
				return true;
			}
		});
	}

	public void setGraphView(GraphViewCommon graphView)
	{
		mGraphView = graphView;
	}

	public void setProgressXPos(int x)
	{
		mProgressXPos = x;
	}

	public void setInspectXPos(int x)
	{
		mInspectXPos = x;
	}

	public void showProgress()
	{
		// The line also stays hidden while the graph's trajectory is detached.
		if (mProgressHiddenByPos || mGraphView.isTrajectoryDetached())
			mProgress.setVisibility(View.INVISIBLE);
		else
			mProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgress()
	{
		mProgress.setVisibility(View.INVISIBLE);
		mProgressHiddenByPos = false;
	}

	public void showInspect()
	{
		mInspect.setVisibility(View.VISIBLE);
	}

	public void hideInspect()
	{
		mInspect.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int graphLeft = mGraphView.getLeft();
		int graphRight = mGraphView.getRight();
		int graphTop = mGraphView.getTop();
		int graphBottom = mGraphView.getBottom();
		int graphWidth = graphRight - graphLeft;
		int graphHeight = graphBottom - graphTop;

		setupLineY();

		// This view should always match the size of the graph underneath.
		mView.layout(0, 0, graphWidth, graphHeight);

		// Progress x depends on width; OnPlayCmdStep updates mProgressXPos at once, so the lines
		// placed below already use it.
		if (graphWidth != mLastLayoutWidth)
		{
			OnPlayCmdStep(mLastPlayCmdStepPos);
			mLastLayoutWidth = graphWidth;
		}

		mView.bringToFront();
		// Each line spans graphHeight-offset-height to graphHeight-offset. Example: height 400,
		// offset 30 and line height 300 give 70..370, one pixel either side of x.
		mProgress.layout(mProgressXPos - 1, graphHeight - mLineOffsetY
				- mLineHeightY, mProgressXPos + 1, graphHeight - mLineOffsetY);
		mProgress.bringToFront();
		mInspect.layout(mInspectXPos - 1, graphHeight - mLineOffsetY
				- mLineHeightY, mInspectXPos + 1, graphHeight - mLineOffsetY);
		mInspect.bringToFront();
	}

	public void OnPlayCmdStep(double pos)
	{
		// a negative pos hides the progress line
		if (pos < 0)
		{
			mLastPlayCmdStepPos = pos;
			hideProgress();
			mGraphView.clearProgressInfo();
			// Set after hideProgress, because hideProgress clears this flag.
			mProgressHiddenByPos = true;
			return;
		}

		GraphData data = mGraphView.getGraphData();
		if (null != data)
		{
			mLastPlayCmdStepPos = pos;
			long idx = data.GetIndexForPos(pos);
			double graphX = data.GetGraphXAt(idx);

			// A position past the data's x max hides the line rather than drawing it beyond the
			// graph.
			if (graphX > data.graphDataXMax)
			{
				hideProgress();
				mGraphView.clearProgressInfo();
				mProgressHiddenByPos = true;
			} else
			{
				// Adds 0.5 before truncating to round to the nearest pixel, then offsets by the
				// padding.
				mProgressXPos = (int) (graphXToUiX(graphX)
						+ mGraphView.getPaddingLeft() + 0.5);
				mProgressHiddenByPos = false;
				showProgress();

				requestLayout();
			}
		}
	}

	public double graphXToUiX(double graphX)
	{
		return mGraphView.graphXToUiX(graphX,
				mView.getRight() - mView.getLeft());
	}

	/**
	 * Example: view 500 wide, bitmapWidth 1000 gives ratio 0.5; uiX 150 maps to bitmap 300, minus
	 * startPtOffsetX 100 gives 200; with graphWidth 800 and range 0..8, graphX is 2.0. Null data
	 * or a range under 1e-6 returns 0.0.
	 */
	public double uiXToGraphX(double uiX)
	{
		double graphX = 0.0;

		GraphData data = mGraphView.getGraphData();
		if (null != data && ((data.graphDataXMax - data.graphDataXMin) >= 1e-6))
		{
			double imgToViewRatio = (double) (mView.getRight() - mView.getLeft())
					/ data.bitmapWidth;
			double dataOffset = uiX / imgToViewRatio - data.startPtOffsetX;
			double xSeconds = dataOffset * (data.graphDataXMax - data.graphDataXMin)
					/ data.graphWidth;
			graphX = data.graphDataXMin + xSeconds;
		}

		return graphX;
	}

	public void setupLineY()
	{
		GraphData data = mGraphView.getGraphData();
		if (null != data)
		{
			// Scales bitmap rows to the graph's drawn height and lifts the line by the actuator
			// box height; null data keeps the previous values.
			double imgToViewRatio = (double) (mGraphView.getGraphBottom() - mGraphView
					.getGraphTop()) / data.bitmapHeight;
			mLineOffsetY = (int) (data.startPtOffsetY * imgToViewRatio + mGraphView
					.getActuatorBoxHeight());
			mLineHeightY = (int) (data.graphHeight * imgToViewRatio);
		}
	}

	public void onInspect(double x)
	{
		GraphData data = mGraphView.getGraphData();
		if (null == data
				|| ((data.graphDataXMax - data.graphDataXMin) < 1e-6))
			return;

		double xMin = graphXToUiX(data.graphDataXMin); // left edge UI of graph
		double xMax = graphXToUiX(data.graphDataXMax); // right edge UI of graph

		// Clamps to the data range in UI pixels; x stays without padding for uiXToGraphX, while
		// mInspectXPos adds it.
		if (x < xMin)
			x = xMin;
		else if (x > xMax)
			x = xMax;

		// + 0.5 to round to the nearest pixel
		mInspectXPos = (int) (mGraphView.getPaddingLeft() + x + 0.5);
		mInspect.setVisibility(View.VISIBLE);

		double graphX = uiXToGraphX(x);
		mGraphView.fillInspectInfo(graphX);

		requestLayout();
	}

	public void onInspectDone()
	{
		mInspect.setVisibility(View.INVISIBLE);
		mGraphView.clearInspectInfo();

		requestLayout();
	}
}
