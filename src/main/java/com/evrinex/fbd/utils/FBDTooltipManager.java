/*
 * Places help tooltip buttons next to the sketch screen's title bar, tool bar, state view, play
 * tool bar and graph view button, and removes them again. The constructor builds each tooltip
 * once, attaches it to the host view and records it in a shared list. It also hooks the GL view
 * and every title bar child so that any touch dismisses the tooltips. ShowTooltips only raises the
 * showing flag and asks for a layout. While that flag is set, UpdateLayout detaches every tooltip
 * and re-adds just those that suit the app flavour and the current toolbar state, giving each
 * explicit pixel bounds; a tooltip not re-added in a pass stays detached.
 */
package com.evrinex.fbd.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evrinex.fbd.View.EquilibriumStateView;
import com.evrinex.fbd.View.FBDDragHandleButton;
import com.evrinex.fbd.View.FBDTooltipButton;
import com.evrinex.fbd.View.PlayToolBar;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.View.TitleBar;
import com.evrinex.fbd.View.ToolBar;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.FBDHelp.HelpTopic;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.util.LinkedList;
import java.util.List;

public class FBDTooltipManager
{
	// host
	private SketchEditView m_host = null;
	/**
	 * Every tooltip made by CreateTooltipButton, in creation order; remove() detaches exactly
	 * these from the host, so a tooltip built any other way would never be taken away.
	 */
	private List<FBDTooltipButton> m_list = null;
	/**
	 * Set by ShowTooltips and cleared by DismissTootips; while false, UpdateLayout places nothing
	 * and DismissTootips does nothing.
	 */
	private boolean m_isShowing = false;
	// tools
	private FBDTooltipButton m_tipToolbar = null;
	private FBDTooltipButton m_tipToolmenu = null;
	private FBDTooltipButton m_tipState = null;
	// menu
	private FBDTooltipButton m_tipSelect = null;
	private FBDTooltipButton m_tipConponent = null;
	private FBDTooltipButton m_tipElements = null;
	private FBDTooltipButton m_tipConstruction = null;
	/**
	 * Stays null unless the paid, non-ForceEffect condition held in the constructor; both places
	 * that lay it out check the same two flags first.
	 */
	private FBDTooltipButton m_tipSplineElement = null;
	private FBDTooltipButton m_tipDistributed = null;
	private FBDTooltipButton m_tipLoads = null; 
	private FBDTooltipButton m_tipSupports = null;
	private FBDTooltipButton m_tipErase = null;
	private FBDTooltipButton m_tipForce = null;    
	private FBDTooltipButton m_tipUnkownForce = null;    
	private FBDTooltipButton m_tipMoment = null;
	private FBDTooltipButton m_tipSlidingPin = null;
	private FBDTooltipButton m_tipFixedPin = null;
	private FBDTooltipButton m_tipGrounded = null;        
	private FBDTooltipButton m_tipDrag = null;
	// Actuators
	private FBDTooltipButton m_tipActuatorsMenu = null;
	private FBDTooltipButton m_tipCircularActuator = null;
	private FBDTooltipButton m_tipLinearActuator = null;
	private FBDTooltipButton m_tipPiston = null;
	// PlayModel toolbar
	private FBDTooltipButton m_tipPlayToolBar = null;
	// Graph View
	private FBDTooltipButton m_tipGraphView = null;
	
	/**
	 * Read once when the manager is built, so both flags keep those values for its lifetime;
	 * mbIsAFEMApp is the negation of IsForceEffectApp, which UpdateLayout instead asks again on
	 * each pass.
	 */
	private boolean mbIsAFEMApp = !PlatformServices.GetInstance().IsForceEffectApp();
	private boolean mbIsFreeApp = PlatformServices.GetInstance().IsFreeApp();
	
	public FBDTooltipManager(SketchEditView view)
	{
		m_host = view;
		m_list = new LinkedList<FBDTooltipButton>();
		// main view
		HandleTouchEvents(m_host.getGLView());
		// titlebar
		int len = m_host.getTitlebar().getChildCount();
		for(int i = 0; i < len; i++)
		{
			View child = m_host.getTitlebar().getChildAt(i);
			HandleTouchEvents(child);
		}
		
		m_tipToolbar = CreateTooltipButton(HelpTopic.Help_TopToolbar, R.string.tip_toolbar);
		m_tipToolmenu = CreateTooltipButton(HelpTopic.Help_LeftToolbar, R.string.tip_toolmanu);
		m_tipState = CreateTooltipButton(HelpTopic.Help_DegreeOfFreedom, R.string.tip_state);
		m_tipSelect = CreateTooltipButton(HelpTopic.Help_Select, R.string.tip_select); 
		m_tipConponent = CreateTooltipButton(HelpTopic.Help_Component, R.string.tip_createelements);
		m_tipLoads = CreateTooltipButton(HelpTopic.Help_Loads, R.string.tip_loads); 
		m_tipSupports = CreateTooltipButton(HelpTopic.Help_Supports, R.string.tip_supports);
		m_tipErase = CreateTooltipButton(HelpTopic.Help_Erase, R.string.tip_erase);
		m_tipForce = CreateTooltipButton(HelpTopic.Help_Force, R.string.tip_force);            
		m_tipUnkownForce = CreateTooltipButton(HelpTopic.Help_UnknownForce, R.string.tip_unknownforce);            
		m_tipMoment = CreateTooltipButton(HelpTopic.Help_Moment, R.string.tip_moment);
		m_tipSlidingPin = CreateTooltipButton(HelpTopic.Help_SlidingPin, R.string.tip_slidingpin);
		m_tipFixedPin = CreateTooltipButton(HelpTopic.Help_FixedPin, R.string.tip_fixedpin);
		m_tipGrounded = CreateTooltipButton(HelpTopic.Help_GroundedSupport, R.string.tip_grounded);
		m_tipElements = CreateTooltipButton(HelpTopic.Help_Elements, R.string.tip_elements);
		m_tipConstruction = CreateTooltipButton(HelpTopic.Help_ConstructionLine, R.string.tip_createconstructionelements);
		// This must stay the same condition that guards the spline layout calls, or those calls
		// would receive a null tooltip.
		if (mbIsAFEMApp && !mbIsFreeApp) {
			m_tipSplineElement = CreateTooltipButton(HelpTopic.Help_SplineElement, R.string.tip_createfreehandelement);
		}
		m_tipDistributed = CreateTooltipButton(HelpTopic.Help_DistributedLoad, R.string.tip_createdistributedloads);
		m_tipDrag = CreateTooltipButton(HelpTopic.Help_Drag, R.string.tip_drag);
		// Actuators
		m_tipActuatorsMenu = CreateTooltipButton(HelpTopic.Help_ActuatorsMenu, R.string.tip_actuatorsmenu);
		m_tipCircularActuator = CreateTooltipButton(HelpTopic.Help_CircularActuator, R.string.tip_circularactuator);
		m_tipLinearActuator = CreateTooltipButton(HelpTopic.Help_LinearActuator, R.string.tip_linearactuator);
		m_tipPiston = CreateTooltipButton(HelpTopic.Help_PistonSupport, R.string.tip_piston);
		// PlayModel toolbar
		m_tipPlayToolBar = CreateTooltipButton(HelpTopic.Help_PlayToolbar, R.string.tip_playtoolbar);
		// Graph View
		m_tipGraphView = CreateTooltipButton(HelpTopic.Help_GraphView, R.string.tip_graphview);
	}

	public void ShowTooltips()
	{
		m_isShowing = true;
		
		// Nothing is placed here; placement happens in UpdateLayout, which does nothing until
		// m_isShowing is true, so the flag has to be set before the layout request.
		m_host.requestLayout();
	}
	
	public void DismissTootips()
	{
		if (m_isShowing)
		{
			m_isShowing = false;
			
			remove();
		}
	}
	
	public void UpdateLayout()
	{
		if (m_isShowing)
		{
			// Detaching everything first is required: the Show methods call addView on tooltips
			// that may still be attached, and Android's addView throws IllegalStateException for a
			// child that already has a parent.
			remove();

			ShowTitlebarTooltips();
			
			// ForceEffect builds get the AFE layouts; all other builds get the AME layouts plus
			// the play toolbar and graph view tooltips, each only while that control is shown.
			if( PlatformServices.GetInstance().IsForceEffectApp() )
			{
				ShowAFEStateViewTooltips();
				ShowAFEToolbarTooltips();
			}
			else
			{
				ShowAMEStateViewTooltips();
				ShowAMEToolbarTooltips();
				
				PlayToolBar playToolbar = m_host.getPlayToolBar();
				if (playToolbar.isShown())
				{
					ShowPlayToolbarTooltips();
				}
				
				FBDDragHandleButton graphViewButton = m_host.getGraphViewButton();
				if (graphViewButton.isShown())
				{
					ShowGraphViewTooltips();
				}
			}
		}
	}
	
	public void ShowAFEToolbarTooltips()
	{
		// Tablets in either orientation and phones in portrait get one tooltip per toolbar row;
		// phones in landscape get a single tooltip for the whole toolbar.
		boolean rightDocked = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
		ToolBar toolbar = m_host.getToolbar();
		
		int toolbarTop = toolbar.getTop();
		int left = 0;
		int top = 0;
		// Tablet
		// LandScape or Portrait or Mobile in Portrait
		if (AppManager.getInstance().isTablet() || !AppManager.getInstance().isLandscape()) 
		{
			View v = toolbar.getChildAt(0);// MenuBarSelect
			// Every row is taken to be as tall as the first child, so each following tooltip moves
			// down by this step.
			int step = v.getMeasuredHeight();
			
			// Centres the first tooltip on the first row: with toolbar top 100, step 60 and
			// tooltip height 40, top = 30 + 100 - 20 = 110, and the next tooltip goes at 170.
			top = step/2 + toolbarTop - m_tipSelect.getBtnHeight()/2;
			makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSelect), top, m_tipSelect ); 
				
			LinearLayout grp = null;
			// Elements
			grp = (LinearLayout) toolbar.getChildAt(1);// MenuBarElements Group
			// A group with one child is collapsed and gets one summary tooltip; otherwise each
			// expanded item gets its own row, in the order written here.
			if (grp.getChildCount() == 1)// Single Element
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipElements), top, m_tipElements );
			}
			else// Component and Spline
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipConponent), top, m_tipConponent );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipConstruction), top, m_tipConstruction );
				
				// paid AFEM app only
				if (mbIsAFEMApp && !mbIsFreeApp) {
					top += step;
					makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSplineElement), top, m_tipSplineElement );	
				}
			}
			
			// Loads
			grp = (LinearLayout) toolbar.getChildAt(2);// MenuBarLoads Group
			if (grp.getChildCount() == 1)// collapsed
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipLoads), top, m_tipLoads ); 
			}
			else// expand: point
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipForce), top, m_tipForce ); 
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipUnkownForce), top, m_tipUnkownForce ); 
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipMoment), top, m_tipMoment ); 
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipDistributed), top, m_tipDistributed ); 
			}
				
			// Support
			grp = (LinearLayout) toolbar.getChildAt(3);// MenuBarSupport Group
			if (grp.getChildCount() == 1)// collapsed
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSupports), top, m_tipSupports ); 
			}
			else// Pin, Grounded
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSlidingPin), top, m_tipSlidingPin );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipFixedPin), top, m_tipFixedPin );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipGrounded), top, m_tipGrounded );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipPiston), top, m_tipPiston ); 
			}
			// The erase tooltip always takes the row after the last group, however many rows the
			// groups used.
			top += step;
			makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipErase), top, m_tipErase ); 
		}
		// LandScape
		else		
		{
			// MenuBar
			left = toolbar.getLeft() + (toolbar.getMeasuredWidth() - m_tipToolmenu.getBtnWidth())/2;
			// Centred over the toolbar and ending 5 px above it: a toolbar 80 wide at left 0 with
			// a tooltip 120 wide gives left = (80 - 120)/2 = -20.
			top = toolbar.getTop() - 5 - m_tipToolmenu.getBtnHeight();
			
			// Placed as makeLayout would place it, with its own horizontal position instead of the
			// side position.
			m_host.addView(m_tipToolmenu);			
			m_tipToolmenu.layout(left, top, left + m_tipToolmenu.getBtnWidth(), top + m_tipToolmenu.getBtnHeight());
			m_tipToolmenu.bringToFront();
		}		
	}
	
	public void ShowAMEToolbarTooltips()
	{
		boolean rightDocked = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
		ToolBar toolbar = m_host.getToolbar();
		
		int toolbarTop = toolbar.getTop();
		int left = 0;
		int top = 0;
		
		// Tablet
		// LandScape or Portrait or Mobile in Portrait
		if (AppManager.getInstance().isTablet() || !AppManager.getInstance().isLandscape()) 
		{
			View v = toolbar.getChildAt(0);// MenuBarSelect
			int step = v.getMeasuredHeight();
			
			top = step/2 + toolbarTop - m_tipSelect.getBtnHeight()/2;
			makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSelect), top, m_tipSelect ); 
			
			// Unlike the AFE layout, the drag tooltip takes the second row without reading toolbar
			// child 1, and the groups are read from children 2, 3 and 4 rather than 1, 2 and 3.
			top += step;
			makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipDrag), top, m_tipDrag );
			
			LinearLayout grp = null;
			// Elements
			grp = (LinearLayout) toolbar.getChildAt(2);// MenuBarElements Group
			if (grp.getChildCount() == 1)// Single Element
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipElements), top, m_tipElements );
			}
			else// Component and Spline
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipConponent), top, m_tipConponent );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipConstruction), top, m_tipConstruction );

				// paid AFEM app only
				if (mbIsAFEMApp && !mbIsFreeApp) {
					top += step;
					makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSplineElement), top, m_tipSplineElement );	
				}
			}
			
			// Actuators
			grp = (LinearLayout) toolbar.getChildAt(3);// MenuBarActuators Group
			// A collapsed actuator group gets the menu tooltip; an expanded one gets the circular
			// row and then the linear row.
			if (grp.getChildCount() == 1)// Actuators
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipActuatorsMenu), top, m_tipActuatorsMenu ); 
			}
			else// expand: Linear, Circular
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipCircularActuator), top, m_tipCircularActuator ); 
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipLinearActuator), top, m_tipLinearActuator ); 
			}
			
			// Support
			grp = (LinearLayout) toolbar.getChildAt(4);// MenuBarSupport Group
			if (grp.getChildCount() == 1)// collapsed
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSupports), top, m_tipSupports ); 
			}
			else// Pin, Grounded
			{
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipSlidingPin), top, m_tipSlidingPin );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipFixedPin), top, m_tipFixedPin );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipGrounded), top, m_tipGrounded );
				
				top += step;
				makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipPiston), top, m_tipPiston ); 
			}
			// As in the AFE layout, erase always follows the last group.
			top += step;
			makeLayout( getTooltipPositionOfMenubar(rightDocked, toolbar, m_tipErase), top, m_tipErase ); 
		}
		// LandScape
		else		
		{
			// MenuBar
			left = toolbar.getLeft() + (toolbar.getMeasuredWidth() - m_tipToolmenu.getBtnWidth())/2;
			top = toolbar.getTop() - 5 - m_tipToolmenu.getBtnHeight();
			
			m_host.addView(m_tipToolmenu);			
			m_tipToolmenu.layout(left, top, left + m_tipToolmenu.getBtnWidth(), top + m_tipToolmenu.getBtnHeight());
			m_tipToolmenu.bringToFront();
		}		
	}
	
	public void ShowPlayToolbarTooltips()
	{
		PlayToolBar playToolbar = m_host.getPlayToolBar();
		
		boolean rightDocked = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
		
		int left, top;
		// Tablet
		// LandScape or Portrait or Mobile in Portrait
		if (AppManager.getInstance().isTablet() || !AppManager.getInstance().isLandscape()) 
		{
			// Centred horizontally in the active view and ending 5 px above the play toolbar.
			left = AppManager.getInstance().getAcitveView().getMeasuredWidth()/2 - m_tipPlayToolBar.getBtnWidth()/2;
			top = playToolbar.getTop() - m_tipPlayToolBar.getBtnHeight() - 5;
			
			makeLayout( left, top, m_tipPlayToolBar ); 
		}
		// LandScape
		else
		{			
			// Centred vertically in the active view and put beside the play toolbar by the same
			// side rule the tool bar tooltips use.
			top = AppManager.getInstance().getAcitveView().getMeasuredHeight()/2 - m_tipPlayToolBar.getBtnHeight()/2;
			
			makeLayout( getTooltipPositionOfMenubar(rightDocked, playToolbar, m_tipPlayToolBar), top, m_tipPlayToolBar ); 
		}				
	}
	
	public void ShowAFEStateViewTooltips()
	{
		boolean rightDocked = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
		EquilibriumStateView mstatus = m_host.getStateView();
		ToolBar toolbar = m_host.getToolbar();
		
		int left = 0;
		int top = 0;
		// Toolbar on the right: the tooltip's left edge meets the state view's left edge;
		// otherwise the tooltip's right edge meets the state view's right edge.
		if (rightDocked) 
		{
			left = mstatus.getLeft();
		}	
		else			
		{	
			left = mstatus.getRight()- m_tipState.getBtnWidth();
		}
		
		LinearLayout btnLoad = (LinearLayout) toolbar.getChildAt(2);
		LinearLayout btnSup  = (LinearLayout) toolbar.getChildAt(3);
		View btnSel = toolbar.getChildAt(0);
		// Tablet
		// LandScape or Portrait or Mobile in Portrait
		if (AppManager.getInstance().isTablet() || !AppManager.getInstance().isLandscape()) 
		{
			// With both checked groups collapsed the tooltip sits just under the state view;
			// otherwise it is centred on the bottom of the first toolbar row: toolbar top 100,
			// first row 60 high, tooltip 40 high gives 100 + 60 - 20 = 140.
			if(btnLoad.getChildCount() == 1 && btnSup.getChildCount() == 1){
				top = mstatus.getBottom();
			}
			else{
				top = toolbar.getTop()+ btnSel.getMeasuredHeight() - m_tipState.getBtnHeight()/2;
			}
		}
		// LandScape
		else		
		{
			top = mstatus.getBottom()+5;
		}
		
		makeLayout( left, top, m_tipState );
	}
	
	public void ShowAMEStateViewTooltips()
	{
		boolean rightDocked = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
		EquilibriumStateView mstatus = m_host.getStateView();
		ToolBar toolbar = m_host.getToolbar();
		
		int left = 0;
		int top = 0;
		if (rightDocked) 
		{
			left = mstatus.getLeft();
		}	
		else			
		{	
			left = mstatus.getRight()- m_tipState.getBtnWidth();
		}
		
		LinearLayout btnEl = (LinearLayout) toolbar.getChildAt(2);
		LinearLayout btnDrag = (LinearLayout) toolbar.getChildAt(3);
		LinearLayout btnSup  = (LinearLayout) toolbar.getChildAt(4);
		View btnSel = toolbar.getChildAt(0);
		// Tablet
		// LandScape or Portrait or Mobile in Portrait
		if (AppManager.getInstance().isTablet() || !AppManager.getInstance().isLandscape()) 
		{
			// All three groups at children 2, 3 and 4 must be collapsed, the same children
			// ShowAMEToolbarTooltips reads as elements, actuators and supports.
			if(btnEl.getChildCount() == 1 && btnDrag.getChildCount() == 1 && btnSup.getChildCount() == 1){
				top = mstatus.getBottom();
			}
			else{
				top = toolbar.getTop()+ btnSel.getMeasuredHeight() - m_tipState.getBtnHeight()/2;
			}
		}
		// LandScape
		else		
		{
			top = mstatus.getBottom()+5;
		}
		
		makeLayout( left, top, m_tipState );
	}
	
	public void ShowTitlebarTooltips()
	{
		TitleBar titlebar = m_host.getTitlebar();
		
		// Titlebar
		int left = AppManager.getInstance().getAcitveView().getMeasuredWidth()/2 - m_tipToolbar.getBtnWidth()/2;
		int top = titlebar.getBottom()+5;
		
		makeLayout( left, top, m_tipToolbar ); 
	}
	
	public void ShowGraphViewTooltips()
	{
		FBDDragHandleButton graphViewButton = m_host.getGraphViewButton();
		
		boolean rightDocked = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
		int gap = 5;
		
		// Docked right, the tooltip starts 5 px right of the button's left edge; docked left, it
		// ends 5 px left of the button; either way it ends 5 px above the button.
		int left = rightDocked ? graphViewButton.getLeft() + gap : graphViewButton.getLeft() - m_tipGraphView.getBtnWidth() - gap;
		int top = graphViewButton.getTop() - m_tipGraphView.getBtnHeight() - gap;
		
		makeLayout( left, top, m_tipGraphView );
	}
	
	
	// helper functions ...
	private void HandleTouchEvents(View v)
	{
		// setOnTouchListener replaces any listener the view already had; returning false leaves
		// the event unconsumed, so the view still handles the touch after the tooltips go.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				DismissTootips();
				return false;
			}
		});
	}
	
	private FBDTooltipButton CreateTooltipButton(HelpTopic topic, int id)
	{
		// Each tooltip is attached to the host as soon as it is built and recorded in m_list,
		// which is how remove() finds it later.
		FBDTooltipButton btn = new FBDTooltipButton(m_host.getContext());
		btn.Create(topic, id);
		m_host.addView(btn);
		m_list.add(btn);
		return btn;
	}
	
	private void remove()
	{
		for(int i = 0; i < m_list.size(); i++)
		{
			FBDTooltipButton btn = m_list.get(i);
			m_host.removeView(btn);
		}
	}
	private void makeLayout(int l, int t, FBDTooltipButton btn)
	{				
		// addView needs btn to be detached, which the remove() call in UpdateLayout ensures;
		// layout then sets bounds from the tooltip's own size, and bringToFront draws it above
		// views added earlier.
		m_host.addView(btn);
		btn.layout(l, t, l + btn.getBtnWidth(), t + btn.getBtnHeight());	
		btn.bringToFront();
	}
	
	private int getTooltipPositionOfMenubar(boolean rightDock, View menubar, FBDTooltipButton tip) 
	{
		int left = 0;
		
		if (rightDock) 
		{
			// Docked right, the tooltip ends 5 px left of the bar: bar left 700 and tooltip width
			// 150 give 545; docked left, it starts 5 px right of the bar's right edge.
			left = menubar.getLeft() - tip.getBtnWidth() - 5;
		}	
		else			
		{	
			left = menubar.getRight() + 5;
		}
		return left;
	}
}
