/*
 * Builds and lays out the editor screen: the GL canvas with the title bar, toolbars, state icon,
 * graph grip, graph, time line and background menu drawn over it. The constructor registers the
 * view with AppManager and SketchEditHandler and creates only the children the variant needs. The
 * Motion variant adds the play toolbar; on tablets it also adds the in-canvas graph and the time
 * line, and any child that is not created stays null. The magnifier is attached to the window
 * rather than to this group. onLayout positions every child by hand from the shown-and-hidden
 * flags, which the show and hide methods update before calling requestLayout.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.SketchEditHandler;
import com.evrinex.fbd.graphics.FBDGLSurfaceView;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.GraphData;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.services.UINotificationServices;
import com.evrinex.fbd.utils.FBDTooltipManager;

/**
 * @class SketchEditView
 * 
 * @brief The editor's main view: the GL canvas with the title bar, the toolbars,
 * the state icon, the graph, the time line and the background menu over it.
 */
public class SketchEditView extends ViewGroup
{
	/**
	 * Fills everything below the title bar; the other children are laid out over it.
	 */
	private FBDGLSurfaceView mGLView = null;
	private TitleBar mTitleBar = null;
	/**
	 * Null for a Motion sample document, so every use first checks for null.
	 */
	private ToolBar mToolBar = null;
	private PlayToolBar mPlayToolBar = null;
	/**
	 * In the Motion variant this holds a KinematicStateView, which is assignable here because it
	 * is an EquilibriumStateView.
	 */
	private EquilibriumStateView mStateView = null;
	private FBDDragHandleButton mGraphViewButton = null;
	/**
	 * This field and the two below exist only in the Motion variant on tablets; elsewhere they
	 * stay null.
	 */
	private InCanvasGraphView mInCanvasGraph = null;
	private TimeLineMainView mTimeLineMainView = null;
	private ProgressLineSurfaceView mProgressLineView = null;
	private BackgroundMenu mBackgroundMenu = null;
	/**
	 * Added to the WindowManager instead of this group, so it takes no part in onLayout and is
	 * detached only by removeZoomView.
	 */
	private ZoomView mZoomView = null;
	/**
	 * When set, it is laid out over the whole view on each layout pass.
	 */
	private RadialMenu mActiveMenu = null;
	private FBDTooltipManager mTooltipManager = null;

	/**
	 * The negated IsForceEffectApp check; it decides whether the kinematic state view, play
	 * toolbar, graph and time line are built.
	 */
	private boolean mbMotionApp = false;
	/**
	 * Read once, from the document path current at construction; it removes the toolbar and keeps
	 * the background menu hidden.
	 */
	private boolean mbMotionSample = false;
	/**
	 * mbTimeLineShown drives the layout; mbTimeLineHiddenByUser is simply the inverse of the last
	 * ShowTimelineView argument.
	 */
	private boolean mbTimeLineShown = false;
	private boolean mbTimeLineHiddenByUser = false;
	private boolean mbGraphShown = false;
	private boolean mbGraphHiddenByUser = false;

	public SketchEditView(Context context)
	{
		super(context);

		// Registers this instance, and Handler() later reads the same SketchEditHandler singleton.
		AppManager.getInstance().setSketchEditView(this);
		SketchEditHandler.instance().setView(this);

		mbMotionApp = !PlatformServices.GetInstance().IsForceEffectApp();
		boolean isTablet = AppManager.getInstance().isTablet();

		mGLView = new FBDGLSurfaceView(context);
		addView(mGLView);

		mTitleBar = new TitleBar(context);
		addView(mTitleBar);

		// Must run before the toolbar is created, because a Motion sample gets no toolbar at all.
		mbMotionSample = checkMotionSample();
		if (!mbMotionSample) {
			mToolBar = new ToolBar(context);
			addView(mToolBar);
		}

		mStateView = mbMotionApp ? new KinematicStateView(context) : new EquilibriumStateView(context);
		addView(mStateView);

		mGraphViewButton = new FBDDragHandleButton(context);
		// The grip starts hidden; showDragHandlerButton and ShowTimelineView change its
		// visibility.
		mGraphViewButton.setVisibility(View.INVISIBLE);
		mGraphViewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnGraphViewButtonClicked();
			}
		});
		addView(mGraphViewButton);

		if (mbMotionApp) {
			if (isTablet) {
				mInCanvasGraph = new InCanvasGraphView(context);
				mInCanvasGraph.setVisibility(View.INVISIBLE);
				addView(mInCanvasGraph);

				// Inflated without a parent, then added as a direct child.
				mTimeLineMainView = (TimeLineMainView) LayoutInflater.from(context).inflate(R.layout.timeline_main_view_layout, null);
				addView(mTimeLineMainView);
				// Both inner views must exist before the ProgressLineSurfaceView below, which is
				// built from mTimeLineMainView.
				mTimeLineMainView.createAndAddTimeLineView();
				mTimeLineMainView.createAndAddTimeLineSurfaceView();
				mProgressLineView = new ProgressLineSurfaceView(context, mTimeLineMainView);
				addView(mProgressLineView);
				// The time line and progress line start hidden, matching mbTimeLineShown being
				// false.
				mTimeLineMainView.Show(false);
				mProgressLineView.Show(false);
			}

			mPlayToolBar = new PlayToolBar(context);
			addView(mPlayToolBar);
		}

		mBackgroundMenu = new BackgroundMenu(context);
		addView(mBackgroundMenu);

		// A radius of 60 dp; for example, at density 2 it is 120 px, which gives a 240 by 240
		// window and 24 as the second argument.
		int radius = (int) (60 * getResources().getDisplayMetrics().density);
		mZoomView = new ZoomView(context, radius, radius / 5);
		// The window is neither focusable nor touchable, so touches reach the views below it, and
		// it is translucent.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(radius * 2, radius * 2,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		mZoomView.setVisibility(View.INVISIBLE);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(mZoomView, lp);

		// Created last, once every child it may point at already exists.
		mTooltipManager = new FBDTooltipManager(this);
	}

	public SketchEditHandler Handler()
	{
		return SketchEditHandler.instance();
	}

	public FBDGLSurfaceView getGLView()
	{
		return mGLView;
	}

	public TitleBar getTitlebar()
	{
		return mTitleBar;
	}

	public ToolBar getToolbar()
	{
		return mToolBar;
	}

	public PlayToolBar getPlayToolBar()
	{
		return mPlayToolBar;
	}

	public EquilibriumStateView getStateView()
	{
		return mStateView;
	}

	public FBDDragHandleButton getGraphViewButton()
	{
		return mGraphViewButton;
	}

	public TimeLineMainView getTimeLineMainView()
	{
		return mTimeLineMainView;
	}

	public ProgressLineSurfaceView getProgressLineView()
	{
		return mProgressLineView;
	}

	public void requestInitializeGL()
	{
		mGLView.requestInitializeGL();
	}

	/**
	 * Refreshes the sub views for the current document.
	 */
	public void refresh(boolean cancelActiveCmd)
	{
		if (mToolBar != null)
			mToolBar.refresh(cancelActiveCmd);
		// The menu's visibility follows whether the current document is empty.
		refreshBackgroundButtons(AppManager.getInstance().getDocumentInterop().Empty());
		// the engine told the element count while the document loaded, before this view was shown
		PlatformServices.GetInstance().GetUINotifications().OnChangeDesignElementCountOnUi();
		// A new layout is needed because children may have changed visibility, and a new frame
		// because the document may have changed.
		requestLayout();
		mGLView.requestRender();
	}

	/**
	 * The background menu is offered on an empty document only.
	 */
	public void refreshBackgroundButtons(boolean docEmpty)
	{
		DocumentInterop doc = AppManager.getInstance().getDocumentInterop();
		// For example, an empty non-sample document without a background shows the menu; adding a
		// background or any element hides it.
		boolean show = docEmpty && !mbMotionSample && !doc.HasBackground();
		mBackgroundMenu.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void OnBackgroundPictureSelected()
	{
		mBackgroundMenu.setVisibility(View.INVISIBLE);
		mGLView.requestRender();
	}

	public boolean checkMotionSample()
	{
		String docPath = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
		return PlatformServices.GetInstance().GetFiles().IsMotionSampleInFE(docPath);
	}

	public void OnPreCreateDocument()
	{
		// Before a new document is made, this clears the open menu, the tooltips, the graph data
		// and the actuator data of the old one.
		Handler().DismissActiveMenu(true);
		DismissTootips();
		setTrajectoryGraphImage(null);
		if (mTimeLineMainView != null)
			mTimeLineMainView.clearActuatorData();
	}

	public void OnChangeDesignElementCount()
	{
		if (mTimeLineMainView != null)
			mTimeLineMainView.OnChangeDesignElementCount();
		refreshBackgroundButtons(AppManager.getInstance().getDocumentInterop().Empty());
		requestLayout();
	}

	public void setEquilibriumSate(short ndof, boolean forced)
	{
		mStateView.setEquilibriumState(ndof, forced);
	}

	public void setSolverStability(short s)
	{
		Log.d("FBDLOG", "SketchEditView::setSolverStability " + s);
		// Compares the short with the enum ordinal; only a failed solver changes the icon, and
		// every other value is only logged.
		if (s == UINotificationServices.SolverStability.Slv_SolverFailed.ordinal())
			mStateView.setImageResource(R.drawable.eq_stop);
	}

	// Play state, steps and the time line

	public void OnChangePlayCmdState(int mode, int state)
	{
		// Does nothing when there is no progress line, that is, on phones and outside the Motion
		// variant.
		if (mProgressLineView != null)
			mProgressLineView.OnChangePlayCmdState(mode, state);
	}

	public void OnPlayCmdStep(double pos, double time)
	{
		if (mProgressLineView != null)
			mProgressLineView.OnPlayCmdStep(pos, time);
		if (mInCanvasGraph != null)
			mInCanvasGraph.OnPlayCmdStep(pos);
	}

	public void OnTimePanelProgressAdjust(double time)
	{
		if (mProgressLineView != null)
			mProgressLineView.OnTimePanelProgressAdjust(time);
	}

	public void showProgressLine()
	{
		// The progress line is shown only while the time line is shown.
		if (mProgressLineView != null && mbTimeLineShown)
			mProgressLineView.Show(true);
	}

	public void hideProgressLine()
	{
		if (mProgressLineView != null)
			mProgressLineView.Show(false);
	}

	public boolean isTimePanelVisible()
	{
		return mbTimeLineShown;
	}

	/**
	 * Shows the time line: embedded on tablets, the time panel screen on phones.
	 */
	public void ShowTimeView(boolean show)
	{
		// Tablets embed the time line; elsewhere only showing opens the separate time panel, and
		// hiding does nothing.
		if (mTimeLineMainView != null)
			ShowTimelineView(show);
		else if (show)
			AppManager.getInstance().showTimePanel();
	}

	public void ShowTimelineView(boolean show)
	{
		if (mTimeLineMainView == null)
			return;
		// Every call sets both flags, including calls that no user made.
		mbTimeLineShown = show;
		mbTimeLineHiddenByUser = !show;
		mTimeLineMainView.Show(show);
		// Not null here, because it is always created together with mTimeLineMainView.
		mProgressLineView.Show(show);
		if (mPlayToolBar != null)
			mPlayToolBar.setTimeLineShown(show);
		// Showing the time line hides the grip; hiding it does not bring the grip back.
		if (show)
			mGraphViewButton.setVisibility(View.INVISIBLE);
		requestLayout();
	}

	/**
	 * @return true when the user has hidden the time line
	 */
	public boolean HideTimeLineView()
	{
		// Despite the name, it only returns the flag and changes nothing.
		return mbTimeLineHiddenByUser;
	}

	// Graph

	public void showDragHandlerButton(boolean show)
	{
		mGraphViewButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	public void hideDragHandlerButton()
	{
		mGraphViewButton.setVisibility(View.INVISIBLE);
	}

	private void OnGraphViewButtonClicked()
	{
		DismissTootips();
		// Without an in-canvas graph (phones, or not the Motion variant), the graph opens as a
		// separate screen.
		if (mInCanvasGraph == null) {
			AppManager.getInstance().showGraph();
			return;
		}
		// Closing the graph marks it hidden by the user, and opening it clears that mark.
		mbGraphHiddenByUser = mbGraphShown;
		if (mbGraphShown)
			hideInCanvasGraph();
		else
			showInCanvasGraph();
	}

	public boolean inCanvasGraphHiddenByUser()
	{
		return mbGraphHiddenByUser;
	}

	public void setTrajectoryGraphImage(GraphData data)
	{
		if (mInCanvasGraph != null)
			mInCanvasGraph.setGraphData(data);
	}

	public void showInCanvasGraph()
	{
		if (mInCanvasGraph == null)
			return;
		UINotificationServices notifications = PlatformServices.GetInstance().GetUINotifications();
		// The flag is set around the native trajectory graph call and cleared once the call
		// returns.
		notifications.SetInsideGetTrajectoryGraph(true);
		setTrajectoryGraphImage(AppManager.getInstance().getDocumentInterop().nativeGetTrajectoryGraph(false, true));
		notifications.SetInsideGetTrajectoryGraph(false);
		mbGraphShown = true;
		mInCanvasGraph.setVisibility(View.VISIBLE);
		requestLayout();
	}

	public void hideInCanvasGraph()
	{
		if (mInCanvasGraph == null)
			return;
		mbGraphShown = false;
		mInCanvasGraph.setVisibility(View.INVISIBLE);
	}

	// Magnifier

	public void UpdateZoomView(int[] pixels)
	{
		mZoomView.UpdateBitmap(pixels);
	}

	public void ZoomViewShow(boolean show)
	{
		mZoomView.setShow(show);
	}

	public int ZoomViewSize()
	{
		return mZoomView.size();
	}

	/**
	 * Detaches the magnifier window that the constructor attached.
	 */
	public void removeZoomView()
	{
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(mZoomView);
	}

	// Radial menu and tooltips

	public void setActiveMenu(RadialMenu menu)
	{
		mActiveMenu = menu;
	}

	public void ShowTooltip()
	{
		mTooltipManager.ShowTooltips();
	}

	public void DismissTootips()
	{
		mTooltipManager.DismissTootips();
	}

	/**
	 * Called on the GL thread when the surface changed.
	 */
	public void OnOpenGlResize()
	{
		// Posted to the UI thread, because this runs on the GL thread and the view hierarchy may
		// be changed only on the UI thread.
		post(new Runnable() {
			public void run() {
				requestLayout();
				mGLView.requestRender();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the whole size offered; children are measured in onLayout instead.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Example: on a 1200 by 1800 tablet with a 100 px title bar and the time line shown, the
		// time line is 450 px high and bottom becomes 1350.
		int width = r - l;
		int height = b - t;
		boolean isTablet = AppManager.getInstance().isTablet();
		// The toolbar is vertical on tablets and in phone portrait; in phone landscape it is
		// horizontal.
		boolean vertical = isTablet || !AppManager.getInstance().isLandscape();
		boolean toolbarOnRight = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();

		measureChild(mTitleBar, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		int top = mTitleBar.getMeasuredHeight();
		mTitleBar.layout(0, 0, width, top);

		// The canvas reaches the bottom of the view and also runs under the time line.
		layoutChild(mGLView, 0, top, width, height - top);

		// time line along the bottom (tablets)
		int bottom = height;
		if (mTimeLineMainView != null && mbTimeLineShown) {
			int timeLineHeight = height / 4;
			bottom = height - timeLineHeight;
			mTimeLineMainView.setHeight(timeLineHeight);
			mTimeLineMainView.setWidth(width);
			mTimeLineMainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(timeLineHeight, MeasureSpec.EXACTLY));
			mTimeLineMainView.layout(0, bottom, width, height);
			// Starts half a slider width left of the info panel edge, so the slider centre can sit
			// on that edge.
			mProgressLineView.layout(mTimeLineMainView.getInfoPanelWidth() - mProgressLineView.getSliderWidth() / 2, bottom, width, height);
			// Raised above the canvas, which was added earlier.
			mTimeLineMainView.bringToFront();
			mProgressLineView.bringToFront();
		}

		// drawing toolbar: docked left or right, at the bottom on phones in landscape
		int side = 0;
		if (mToolBar != null) {
			mToolBar.updateOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			measureUnspecified(mToolBar);
			// Clamped so the toolbar never exceeds the width or the space between the title and
			// bottom.
			int w = Math.min(mToolBar.getMeasuredWidth(), width);
			int h = Math.min(mToolBar.getMeasuredHeight(), bottom - top);
			if (vertical) {
				// Only a vertical toolbar takes side width; a horizontal one takes height from
				// bottom instead.
				side = w;
				layoutChild(mToolBar, toolbarOnRight ? width - w : 0, top, w, h);
			} else {
				layoutChild(mToolBar, 0, bottom - h, w, h);
				bottom -= h;
			}
		}
		// The free band excludes the toolbar; for example, width 1200 with a 100 px toolbar on the
		// left gives freeLeft 100 and freeRight 1200.
		int freeLeft = toolbarOnRight ? 0 : side;
		int freeRight = toolbarOnRight ? width - side : width;

		// state icon in the top corner away from the toolbar
		measureUnspecified(mStateView);
		// The icon goes in the top corner opposite the toolbar.
		int stateLeft = toolbarOnRight ? freeLeft : freeRight - mStateView.getMeasuredWidth();
		layoutChild(mStateView, stateLeft, top, mStateView.getMeasuredWidth(), mStateView.getMeasuredHeight());

		if (mPlayToolBar != null) {
			mPlayToolBar.setHorizontalMode(vertical);
			mPlayToolBar.updateOrientation(vertical ? 1 : 0);
			measureUnspecified(mPlayToolBar);
			int w = mPlayToolBar.getMeasuredWidth();
			int h = mPlayToolBar.getMeasuredHeight();
			// Centred in the free band at the bottom; with a 100 to 1200 band and w 400, the left
			// edge is 100 + (1100 - 400) / 2 = 450.
			if (vertical)
				layoutChild(mPlayToolBar, freeLeft + (freeRight - freeLeft - w) / 2, bottom - h, w, h);
			else
				layoutChild(mPlayToolBar, toolbarOnRight ? freeLeft : freeRight - w, top, w, h);
		}

		measureUnspecified(mGraphViewButton);
		int gripWidth = mGraphViewButton.getMeasuredWidth();
		int gripHeight = mGraphViewButton.getMeasuredHeight();
		// The grip goes in the bottom corner away from the toolbar.
		int gripLeft = toolbarOnRight ? freeLeft : freeRight - gripWidth;
		layoutChild(mGraphViewButton, gripLeft, bottom - gripHeight, gripWidth, gripHeight);

		if (mInCanvasGraph != null) {
			// A third of the free band each way, placed directly above the grip; a 1100 by 1250
			// band gives 366 by 416.
			int w = (freeRight - freeLeft) / 3;
			int h = (bottom - top) / 3;
			int left = toolbarOnRight ? freeLeft : freeRight - w;
			mInCanvasGraph.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			mInCanvasGraph.layout(left, bottom - gripHeight - h, left + w, bottom - gripHeight);
		}

		measureUnspecified(mBackgroundMenu);
		int menuWidth = mBackgroundMenu.getMeasuredWidth();
		int menuHeight = mBackgroundMenu.getMeasuredHeight();
		// Centred across the full width and vertically between the title bar and bottom.
		layoutChild(mBackgroundMenu, (width - menuWidth) / 2, top + (bottom - top - menuHeight) / 2, menuWidth, menuHeight);

		if (mActiveMenu != null)
			mActiveMenu.layout(0, 0, width, height);

		// Runs after every child is placed, so the tooltips can follow the new positions.
		mTooltipManager.UpdateLayout();
	}

	private void measureUnspecified(View child)
	{
		// Measures at natural size, with no limit on either side.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	private void layoutChild(View child, int left, int top, int width, int height)
	{
		// Re-measures only when the measured size differs from the target, so a child that already
		// fits keeps its measurement.
		if (child.getMeasuredWidth() != width || child.getMeasuredHeight() != height)
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		child.layout(left, top, left + width, top + height);
	}
}
