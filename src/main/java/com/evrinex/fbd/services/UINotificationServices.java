/*
 * Relays notifications into whichever sketch editing or time panel view is active. Most public
 * entry points post a Runnable through AppManager.runOnUiThread, look up the active view there,
 * and do nothing when it is not the expected view type; the matching "OnUi" methods hold the work
 * itself and run on the calling thread. Callers set the saving, report and trajectory-graph flags
 * so that SelectionChanged ignores selection changes during those operations. Play command state,
 * actuator count and trajectory existence together decide whether the play toolbar, progress line
 * and drag handler button are shown.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.evrinex.fbd.View.PlayToolBar;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.View.TimePanelView;
import com.evrinex.fbd.View.ToolBar;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.activities.TimePanelActivity;

public class UINotificationServices
{
	/**
	 * Callers set this to true around a save; while it is true, SelectionChanged returns without
	 * touching the view.
	 */
	public void SetInsideSavingDoc(boolean in){
		mInsideSavingDoc = in;
	}
	
	public void SetLeavingDoc(boolean in) {
		mLeavingDoc = in;
	}
	
	/**
	 * Only reads back the value set by SetLeavingDoc; no method in this class checks it.
	 */
	public boolean GetLeavingDoc(){
		return mLeavingDoc;
	}
	
	public void SetInsideGetTrajectoryGraph(boolean in){
		mInsideGetTrajectoryGraph = in;
	}
	
	public void SetInsideCreatingReport(boolean in){
		mInsideCreatingReport = in;
	}
	
	boolean mInsideSavingDoc = false;
	boolean mLeavingDoc = false;
	boolean mInsideCreatingReport = false;
	boolean mInsideGetTrajectoryGraph = false;
	
	/**
	 * UI Update services
	 * From FBD C++ Lib -> Activity to be updated
	 * 
	 * */

	public void OnViewCreated(Object oActivity)
	{		
	}
	
	public void OnViewDestroyed(Object oActivity)
	{		
	}

	public enum PopupMenuType {
        eFirst,
        eRadial,    
    }
	
	/**
	 * The coordinates and menu type go unchanged to the view's handler on the UI thread; nothing
	 * is shown if the active view is not a SketchEditView at that moment.
	 */
	public void ShowPopupMenu(final int x, final int y, final int menuType) {
		
		Log.v("FBDLOG", "UINotificationServices::ShowPopupMenu");
		
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SketchEditView view = GetSketchEditView();
				if(view != null)
					view.Handler().onShowPopupMenu(x, y, menuType);
			}
		});		 
	}

	public void StartChoosePicture(){
	
		Log.v("FBDLOG", "UINotificationServices::StartChoosePicture");
		
		// Unlike most entry points here, this runs on the calling thread rather than being posted
		// to the UI thread.
		AppManager.getInstance().getImagePicker().OnStartChooseImage();
	}

	public void SetStaticBalance(final short ndof, final boolean bForced) {
		Log.v("FBDLOG", "UINotificationServices::SetStaticBalance");
		
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SketchEditView view = GetSketchEditView();
				if(view != null)
					view.setEquilibriumSate(ndof, bForced);
			}
		});		
	}

	public void StartDocSettings() {
		
	}

	public void StartChangeValueDialog(final String title, final String label, final double value, final int precision, final int cmdid){
		Log.v("FBDLOG", "UINotificationServices::StartChangeValueDialog");
		
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SketchEditView view = GetSketchEditView();
				if(view != null)
					view.Handler().onStartChangeValueDialog(title, label, value, precision, cmdid);
			}
		});
	}
	
	public static enum TimerType {
            TT_Render,
            TT_DOF,
            TT_Solve,    
    }

    public void UpdateTimer(TimerType tt, long t) {
    	
    }
    
	public static enum SolverStability {
            Slv_Ok,
            Slv_SolverFailed,    
        };
    
    public void SetSolverStability(final short s) {
		Log.v("FBDLOG", "UINotificationServices::SetSolverStability");
		
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SketchEditView view = GetSketchEditView();
				if(view != null)
					view.setSolverStability(s);
			}
		});
    }
	
	public boolean IsFreeApp() {
		return PlatformServices.GetInstance().IsFreeApp();
	}
	
	/**
	 * Returns the active view only when it is a SketchEditView and null otherwise, so every caller
	 * must check for null.
	 */
	private SketchEditView GetSketchEditView()
	{
		View v = AppManager.getInstance().getAcitveView();
		if(v instanceof SketchEditView){
			SketchEditView view = (SketchEditView) v;
			if( view != null )
				return view;
		}
		return null;
	}
	
	public void OnChangeDesignElementCount() {
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnChangeDesignElementCountOnUi();
			}
		});
	}
	
	/**
	 * The play toolbar is visible only with at least one actuator. The drag handler is hidden only
	 * when there is neither a trajectory nor an actuator; for example, 0 actuators with an
	 * existing trajectory hides the toolbar but shows the handler. Unlike
	 * UpdateDragHandlerVisibility, this shows the handler whether or not the time panel is open,
	 * and it skips both updates when the view has no play toolbar.
	 */
	public void OnChangeDesignElementCountOnUi() {
		SketchEditView v = GetSketchEditView();
		
		if (v != null) {
			v.OnChangeDesignElementCount();		
			PlayToolBar playToolbar = v.getPlayToolBar();
			int actuatorsCount = 0;
			if (playToolbar != null) {
				actuatorsCount = AppManager.getInstance().getDocumentInterop().getCountOfActuators();
				if (actuatorsCount > 0)
					playToolbar.Visibility(true);
				else
					playToolbar.Visibility(false);	
				
				if( AppManager.getInstance().getDocumentInterop().nativeGetTrajectoryExists(true, true) == false && actuatorsCount <= 0)
					v.hideDragHandlerButton();
				else
					v.showDragHandlerButton(true);
			}
		}
	}

	public void SelectionChanged(boolean bForced) {
		
		// Any one of the three operation flags suppresses every selection update, including the
		// timeline and graph refresh below.
		if(mInsideSavingDoc || mInsideCreatingReport || mInsideGetTrajectoryGraph)
			return;
		
		View v = AppManager.getInstance().getAcitveView();
		if(v instanceof SketchEditView){
			String activeCmdNAme = AppManager.getInstance().getCommandManager().GetActiveCommandName();
			SketchEditView view = (SketchEditView) v;
			boolean bActuatorSelected = AppManager.getInstance().getDocumentInterop().IsActuatorSelected();
			
			if (view.getTimeLineMainView() != null)
				view.getTimeLineMainView().OnSelectionChanged();
			
			if(!activeCmdNAme.equals("PlayCmd") && view != null){
				// Disable Playtoolbar if no actuator is selected, but not when play is active
				if( bActuatorSelected )
					OnChangePlayCmdState(4, 0);
				else
					OnChangePlayCmdState(5, 0);
			}
			
			// show graph only if user hasn't hidden it explicitly
			if(AppManager.getInstance().isTablet() && view.inCanvasGraphHiddenByUser() == false)
			{
				// Both branches clear the old graph image; they differ only in whether the
				// in-canvas graph is shown, which depends on whether a trajectory exists.
				if(AppManager.getInstance().getDocumentInterop().nativeGetTrajectoryExists(false, true))
				{
					view.setTrajectoryGraphImage(null);  // reset graph
					view.showInCanvasGraph();
				}
				else
				{
					view.setTrajectoryGraphImage(null);  // reset graph
					view.hideInCanvasGraph();				
				}
			}
			
			UpdateDragHandlerVisibility();
		}
	}

	public void OnChangePlayCmdState(final int mode, final int state) {
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnChangePlayCmdStateOnUi(mode, state);
			}
		});
	}
	
	/**
	 * Mode 5 hides the progress line and lets the screen sleep; any other mode goes to the
	 * toolbar's changeState and shows the progress line. Only mode 3 keeps the screen on, so mode
	 * 3 gives changeState(3), progress line shown and keep-screen-on true.
	 */
	public void OnChangePlayCmdStateOnUi(int mode, int state) {
		View v = AppManager.getInstance().getAcitveView();
		
		if(v instanceof SketchEditView){
			SketchEditView view = (SketchEditView)v;
			if( view != null ){
				view.OnChangePlayCmdState(mode, state);
				PlayToolBar playToolbar = view.getPlayToolBar();
				// Returning here also skips the drag handler update and the activity notification
				// further down.
				if (playToolbar == null)
					return;
				if (mode != 5) {
					playToolbar.changeState(mode);
					view.showProgressLine();
					if (mode == 3) 
						view.setKeepScreenOn(true);
					else
						view.setKeepScreenOn(false);
				} else {
					view.hideProgressLine();
					view.setKeepScreenOn(false);
				}
				
				UpdateDragHandlerVisibility();
			}
		} else if (v instanceof TimePanelView) {			
			TimePanelView timePanelView=(TimePanelView)v;
			timePanelView.OnChangePlayCmdState(mode, state);
		}
		
		// When the time panel activity is current, its parent is used instead, so a
		// SketchEditActivity that hosts the panel still receives the play state.
		Activity a = AppManager.getInstance().getCurrentActivity();
		if( a instanceof TimePanelActivity)
			a = a.getParent();
		if(a instanceof SketchEditActivity) {	
			SketchEditActivity sa = (SketchEditActivity) a;
			sa.setPlayCmdState(mode);
		}
	}

	public void OnPlayCmdStep(final double pos, final double time) {
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnPlayCmdStepOnUi(pos, time);
			}
		});
	}
	
	/**
	 * Goes to whichever of the two view types is active; any other active view ignores the step.
	 */
	public void OnPlayCmdStepOnUi(double pos, double time) {
		View v = AppManager.getInstance().getAcitveView();
		if (v instanceof SketchEditView) {
			SketchEditView view = (SketchEditView) v;
			if (view != null)
				view.OnPlayCmdStep(pos, time);
		} else if (v instanceof TimePanelView) {
			TimePanelView timePanelView = (TimePanelView)v;
			timePanelView.OnPlayCmdStep(pos, time);
		}
	}
	
	public void OnTimePanelProgressAdjust(final double time) {
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnTimePanelProgressAdjustOnUi(time);
			}
		});
	}
	
	public void OnTimePanelProgressAdjustOnUi(double time) {
		View v = AppManager.getInstance().getAcitveView();
		if (v instanceof SketchEditView) {
			SketchEditView view = (SketchEditView) v;
			if (view != null)
				view.OnTimePanelProgressAdjust(time);
		} else if (v instanceof TimePanelView) {
			TimePanelView timePanelView = (TimePanelView)v;
			timePanelView.OnTimePanelProgressAdjust(time);
		}
	}	
	
	/**
	 * Shows the handler only while the time panel is hidden; an open time panel leaves the handler
	 * as it is, and no case here hides it because of the panel.
	 */
	protected void UpdateDragHandlerVisibility() {
		
		View v = AppManager.getInstance().getAcitveView();
		if(v instanceof SketchEditView){
			SketchEditView view = (SketchEditView) v;
			
			// hide the drag handler if there is neither a trajectory nor an actuator
			int actuatorsCount = AppManager.getInstance().getDocumentInterop().getCountOfActuators();
			if( AppManager.getInstance().getDocumentInterop().nativeGetTrajectoryExists(true, true) == false && actuatorsCount <= 0)
				view.hideDragHandlerButton();
			else{
				if(view.isTimePanelVisible() == false)
					view.showDragHandlerButton(true);
			}				
		}
	}
	
	/**
	 * Passes the pixels on the calling thread and targets getSketchEditView rather than the active
	 * view.
	 */
	public void ZoomViewUpdate(final int[] pixels)
	{
		AppManager.getInstance().getSketchEditView().UpdateZoomView(pixels);
	}
	
	public void ZoomViewShow(final boolean mode)
	{
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppManager.getInstance().getSketchEditView().ZoomViewShow(mode);
			}
		});
	}
	
	public int ZoomViewSize()
	{		
		SketchEditView view = GetSketchEditView();
		if(view != null)
		{
			// Uses 85% of the view's zoom size, truncated; a size of 200 gives 170. With no sketch
			// edit view active, 100 is returned.
			return (int) (view.ZoomViewSize() * 0.85);
		}
		return 100;
	}
	
	public void OnPreCreateDocument(){		
		// Targets the view from getSketchEditView, which need not be the active view.
		SketchEditView seView = AppManager.getInstance().getSketchEditView();
		
		if(seView != null)
			seView.OnPreCreateDocument();		
	}
	
	public void HilightCommandByHelpId(String helpID){
		
		SketchEditView seView = AppManager.getInstance().getSketchEditView();
		
		if (seView != null) {
			ToolBar tb = seView.getToolbar();
			if (tb != null)
				tb.HilightCommandByHelpId(helpID);
		}
	}
	
	public void ShowTimePanel() {
		
		Log.v("FBDLOG", "UINotificationServices::ShowTimePanel");
		
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SketchEditView view = GetSketchEditView();
				if(view != null)
					view.ShowTimeView(true);
			}
		});
	}
	
	/**
	 * Answers synchronously on the caller's thread; false whenever no sketch edit view is active.
	 */
	public boolean isTimePanelVisible(){
		
		Log.v("FBDLOG", "UINotificationServices::isTimePanelVisible");
		
		SketchEditView view = GetSketchEditView();
		if(view != null)
			return view.isTimePanelVisible();
		
		return false;
	}
}
