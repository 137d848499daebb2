/*
 * Drives the in-app help screens. showHelpTopic stores a topic on a lazily created shared instance
 * and asks the app manager to show help. SwitchHelpTopic later builds the pages. In FIRST_RUN or
 * FIND_PARENT mode, getParent walks up the topic's parents and recurses back into SwitchHelpTopic,
 * so ancestor pages are built before the requested one. Most topics load a bundled HTML asset into
 * the help view, menu topics call dedicated view builders, and tutorial topics check the network
 * and may prompt before the host activity plays a video. Help ID strings are also mapped to topics
 * here.
 */
package com.evrinex.fbd.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.FrameLayout;

import com.evrinex.fbd.View.FBDHelpView;
import com.evrinex.fbd.activities.HelpActivity;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class FBDHelp {

	/**
	 * Public key string whose value matches its own name.
	 */
	public static final String GotoPendingSketch = "GotoPendingSketch";

	/**
	 * Lazily created shared instance returned by getInstance; showHelpTopic writes the pending
	 * topic into it, and a FIRST_RUN call to SwitchHelpTopic reads it back.
	 */
	private static FBDHelp m_help = null;
	
	/**
	 * Help activity that supplies dialogs, system services and video screens; it stays null until
	 * SetHost is called, so the first-run and tutorial paths need it set first.
	 */
	private HelpActivity m_host = null;

	/**
	 * Topic to open when SwitchHelpTopic runs in FIRST_RUN mode; it starts as the contents page
	 * and is replaced by showHelpTopic.
	 */
	private HelpTopic m_helpTopic = HelpTopic.Help_Contents;

	/**
	 * Builds the instance on the first call; every later call returns that same object.
	 */
	public static FBDHelp getInstance(){

		if(m_help ==null){
			m_help = new FBDHelp();
		}
		return m_help;
	}	

	/**
	 * Stores the topic before asking the app manager to show help, so a later SwitchHelpTopic call
	 * in FIRST_RUN mode can read it from the shared instance.
	 */
	public static void showHelpTopic(HelpTopic topic) {
		FBDHelp.getInstance().m_helpTopic = topic;
		AppManager.getInstance().showHelp();
	}
	
	public void SetHost(HelpActivity host){
		m_host = host;
	}
	
	/**
	 * The view and its layout are static, so every instance and every SwitchHelpTopic call builds
	 * pages into the view made by the latest Create; page-building cases need Create to have run
	 * first.
	 */
	private static FBDHelpView m_helpView = null;
	private static FrameLayout m_layout = null; 
	
	/**
	 * Makes a new layout from the application context and a help view with that layout's context,
	 * then adds the view over the current activity's content, filling it both ways; each call adds
	 * another view and replaces both static references.
	 */
	public static void Create(){
		m_layout = new FrameLayout(AppManager.getInstance().getApplicationContext());
		m_helpView = new FBDHelpView(m_layout.getContext());
		AppManager.getInstance().getCurrentActivity().addContentView(m_helpView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Builds the page for a topic. FIRST_RUN (-1) ignores the given topic, uses the stored one and
	 * creates the view. FIND_PARENT (1) first builds every ancestor page through getParent. Any
	 * other value, such as 0, builds only the given topic. In every mode the switch below then
	 * builds the topic itself, so an ancestor page is built before its child.
	 */
	public void SwitchHelpTopic(int runedFromOut , HelpTopic topic) {
		
		if(runedFromOut == FIRST_RUN){
			// The argument is discarded; the topic comes from showHelpTopic or from the
			// Help_Contents default.
			topic = m_helpTopic;
			Create();
			// Nothing extra happens for the contents page, the tutorials list or the first-run
			// topic. Any other stored topic gets the contents page built first.
			if(topic == HelpTopic.Help_Contents || topic == HelpTopic.Help_OnlineTutorials || topic == HelpTopic.Help_FirstTimeRun ){
			}else{
				// Mode 0 matches neither branch, so this call builds only the contents page, with
				// no parent walk.
				SwitchHelpTopic(0, HelpTopic.Help_Contents);
			}
			// Builds the ancestor chain. For Help_Force, getParent reaches Loads, then
			// LeftToolbar, then Contents, so pages are built in the order Contents, LeftToolbar,
			// Loads before the switch below builds Force; a root topic adds nothing here.
			getParent(topic);
		}else if(runedFromOut == FIND_PARENT){
			// Same walk as on first run, but without creating the view or forcing the contents
			// page.
			getParent(topic);
		}
		
		// Most cases load a bundled HTML file through Android's asset URL scheme together with a
		// string resource. Menu-style topics call a dedicated builder on the view, and the
		// first-run and tutorial topics hand off to the host activity.
		switch (topic) {
		
		case Help_Contents:
			m_helpView.CreateContents();
			break;
		case Help_FirstTimeRun:
			// Leaves the help view alone; the host activity shows the first-run getting-started
			// screen, so SetHost must already have been called.
			getInstance().OnFirstTimeRun();
			break;
		case Help_GettingStarted:
			m_helpView.CreateWebPage("file:///android_asset/Help/getting_started.html" , R.string.help_gettingstarted);
			break;
		case Help_GeneralTips:
			m_helpView.CreateWebPage("file:///android_asset/Help/general_tips.html" , R.string.help_generaltips);
			break;
		case Help_DegreeOfFreedom:
			m_helpView.CreateWebPage("file:///android_asset/Help/dof.html" , R.string.help_degreeoffreedom);
			break;
		case Help_Autodesk360:
			m_helpView.CreateWebPage("file:///android_asset/Help/cloud_support.html" , R.string.help_autodesk360);
			break;
		case Help_DiagramOptions:
			m_helpView.CreateDiagramOptions();
			break;
		case Help_TopToolbar:
			m_helpView.CreateTopToolbar();
			break;
		case Help_LeftToolbar:
			m_helpView.CreateLeftToolbar();
			break;
		case Help_ContextMenu:
			m_helpView.CreateContextMenu();
			break;
		case Help_Gallery:
			m_helpView.CreateWebPage("file:///android_asset/Help/gallery.html" , R.string.help_gallery);
			break;
		case Help_NewDiagram:
			m_helpView.CreateWebPage("file:///android_asset/Help/new_diagram.html" , R.string.help_newdiagram);
			break;
		case Help_Undo_Redo:
			m_helpView.CreateWebPage("file:///android_asset/Help/undo.html" , R.string.help_undo_redo);
			break;
		case Help_ZoomToFit:
			m_helpView.CreateWebPage("file:///android_asset/Help/zoom_to_fit.html" , R.string.help_zoomtofit);
			break;
		case Help_ExportToFE:
			m_helpView.CreateWebPage("file:///android_asset/Help/export_to_fe.html" , R.string.help_exporttofe);
			break;
		case Help_Report:
			m_helpView.CreateWebPage("file:///android_asset/Help/reporthlp.html" , R.string.help_report);
			break;
		case Help_UnitSettings:
			m_helpView.CreateWebPage("file:///android_asset/Help/settings.html" , R.string.help_unitsettings);
			break;
		case Help_Select:
			m_helpView.CreateWebPage("file:///android_asset/Help/select_mode.html" , R.string.help_select);
			break;
		case Help_Drag:
			m_helpView.CreateWebPage("file:///android_asset/Help/select_kin_mode.html" , R.string.help_drag);
			break;
		case Help_Elements:
			m_helpView.CreateElements();
			break;
		case Help_Loads:
			m_helpView.CreateLoads();
			break;
		case Help_Supports:
			m_helpView.CreateSupports();
			break;
		case Help_Erase:
			m_helpView.CreateWebPage("file:///android_asset/Help/erase_mode.html" , R.string.help_erase);
			break;
		case Help_ActuatorsMenu:
			m_helpView.CreateActuators();
			break;
		case Help_Component:
			m_helpView.CreateWebPage("file:///android_asset/Help/create_component.html" , R.string.help_component);
			break;
		case Help_ConstructionLine:
			m_helpView.CreateWebPage("file:///android_asset/Help/create_construction.html" , R.string.help_constructionline);
			break;
		case Help_SplineElement:
			m_helpView.CreateWebPage("file:///android_asset/Help/create_freehandelement.html" , R.string.help_freehandelement);
			break;
		case Help_Force:
			m_helpView.CreateWebPage("file:///android_asset/Help/force.html" , R.string.help_force);
			break;
		case Help_UnknownForce:
			m_helpView.CreateWebPage("file:///android_asset/Help/unknown_force.html" , R.string.help_unknownforce);
			break;	
		case Help_DistributedLoad:
			m_helpView.CreateWebPage("file:///android_asset/Help/distributed_load.html" , R.string.help_distributedload);
			break;
		case Help_Moment:
			m_helpView.CreateWebPage("file:///android_asset/Help/moment.html" , R.string.help_moment);
			break;			
		case Help_SlidingPin:
			m_helpView.CreateWebPage("file:///android_asset/Help/sliding_pin.html" , R.string.help_slidingpin);
			break;			
		case Help_FixedPin:
			m_helpView.CreateWebPage("file:///android_asset/Help/fixed_pin.html" , R.string.help_fixedpin);
			break;			
		case Help_GroundedSupport:
			m_helpView.CreateWebPage("file:///android_asset/Help/grounded.html" , R.string.help_groundedsupport);
			break;			
		case Help_FixedJointCrossing:
			m_helpView.CreateWebPage("file:///android_asset/Help/crossing_joint.html" , R.string.help_fixedjointcrossing);
			break;			
		case Help_WeldedCrossing:
			m_helpView.CreateWebPage("file:///android_asset/Help/weld.html" , R.string.help_weldedcrossing);
			break;
		case Help_PistonSupport:
			m_helpView.CreateWebPage("file:///android_asset/Help/piston.html" , R.string.help_piston);
			break;
		case Help_SlidingJoint:
			m_helpView.CreateWebPage("file:///android_asset/Help/sliding_joint.html" , R.string.help_slidingjoint);
			break;
		case Help_ScaleForcesToFit:
			m_helpView.CreateWebPage("file:///android_asset/Help/force_autoscale.html" , R.string.help_scaleforces);
			break;			
		case Help_ScaleVelocityToFit:
			m_helpView.CreateWebPage("file:///android_asset/Help/velocity_autoscale.html" , R.string.help_scalevelocity);
			break;			
		case Help_ScaleTheDiagram:
			m_helpView.CreateWebPage("file:///android_asset/Help/scale_diagram.html" , R.string.help_scalediagram);
			break;			
		case Help_SetAngleForForceSupport:
			m_helpView.CreateWebPage("file:///android_asset/Help/force_angle.html" , R.string.help_setangleforforce);
			break;			
		case Help_SetAngle:
			m_helpView.CreateWebPage("file:///android_asset/Help/bar_angle.html" , R.string.help_setangle);
			break;			
		case Help_SetForceMagnitude:
			m_helpView.CreateWebPage("file:///android_asset/Help/force_value.html" , R.string.help_setforcemagnitude);
			break;			
		case Help_SetMomentMagnitude:
			m_helpView.CreateWebPage("file:///android_asset/Help/moment_value.html" , R.string.help_setmomentmagnitude);			
			break;			
		case Help_SetLength:
			m_helpView.CreateWebPage("file:///android_asset/Help/bar_length.html" , R.string.help_setlength);
			break;			
		case Help_DispalyForceVectors:
			m_helpView.CreateWebPage("file:///android_asset/Help/force_vectors.html" , R.string.help_displayforcevectors);
			break;			
		case Help_SetBackground:
			m_helpView.CreateWebPage("file:///android_asset/Help/background.html" , R.string.help_setbackground);
			break;			
		case Help_BreakElement:
			m_helpView.CreateWebPage("file:///android_asset/Help/break_elem.html" , R.string.help_breakelement);
			break;
		case Help_SetWeight:
			m_helpView.CreateWebPage("file:///android_asset/Help/bar_weight.html" , R.string.help_setweight);
			break;
			
		case Help_OnlineTutorials:
			// Builds the tutorials list page; the individual tutorial topics below hand off
			// instead of drawing into the view.
			m_helpView.CreateOnlineTutorials();
			break;
		case Help_OnlineTutorialsHow:
			// Each tutorial case passes its own topic on; the network check decides whether the
			// video opens at once or after a dialog.
			getInstance().OnTutorialsClicked(HelpTopic.Help_OnlineTutorialsHow);
			break;
		case Help_OnlineTutorialsFbd:
			getInstance().OnTutorialsClicked(HelpTopic.Help_OnlineTutorialsFbd);
			break;
		case Help_OnlineTutorialsUi:
			getInstance().OnTutorialsClicked(HelpTopic.Help_OnlineTutorialsUi);
			break;
		case Help_OnlineTutorialsWhy:
			getInstance().OnTutorialsClicked(HelpTopic.Help_OnlineTutorialsWhy);
			break;
			
		case Help_Settings:
			m_helpView.CreateSettings();
			break;
		case Help_SideToolbarSetting:
			m_helpView.CreateWebPage("file:///android_asset/Help/side_toolbar_setting.html" , R.string.help_sidetoolbarsettings);
			break;
		case Help_CircularActuator:
			m_helpView.CreateWebPage("file:///android_asset/Help/circular_actuator.html" , R.string.help_circularactuator);
			break;
		case Help_LinearActuator:
			m_helpView.CreateWebPage("file:///android_asset/Help/linear_actuator.html" , R.string.help_linearactuator);
			break;
		case Help_PlayToolbar:
			m_helpView.CreateWebPage("file:///android_asset/Help/animation_toolbar.html" , R.string.help_playtoolbar);
			break;
		case Help_GraphView:
			m_helpView.CreateWebPage("file:///android_asset/Help/graphview.html" , R.string.help_graphview);
			break;		
		case Help_TracePoint:
			m_helpView.CreateWebPage("file:///android_asset/Help/trace_point.html" , R.string.help_tracepoint);
			break;
		case Help_ChangeRotationAngle:
			m_helpView.CreateWebPage("file:///android_asset/Help/circular_actuator_angle.html" , R.string.help_changerotation);
			break;
		case Help_ChangeActuatorSpeed:
			m_helpView.CreateWebPage("file:///android_asset/Help/actuator_speed.html" , R.string.help_changeactuatorspeed);
			break;
		case Help_Spline_Sharp:
			m_helpView.CreateWebPage("file:///android_asset/Help/spline_sharp.html" , R.string.help_spline_sharp);
			break;
		case Help_Spline_Unsharp:
			m_helpView.CreateWebPage("file:///android_asset/Help/spline_unsharp.html" , R.string.help_spline_unsharp);
			break;
		}
	}
	
	/**
	 * Builds a topic's parent page by calling SwitchHelpTopic in FIND_PARENT mode, which calls
	 * getParent on that parent in turn. The recursion climbs to a root and then builds pages on
	 * the way back down. The longest chain is three steps, e.g. UnitSettings to Settings to
	 * DiagramOptions to Contents. A new parent link must still end at a root, or the recursion
	 * never stops.
	 */
	public void   getParent(HelpTopic topic){

		switch (topic) {
			case Help_GettingStarted:
			case Help_GeneralTips:
			case Help_DegreeOfFreedom:
			case Help_Autodesk360:	
			case Help_DiagramOptions:
			case Help_TopToolbar:
			case Help_LeftToolbar:
			case Help_ContextMenu:		
			case Help_GraphView:
			{
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_Contents);
			}
			break;
			
			case Help_Gallery:
			case Help_NewDiagram:	
			case Help_Undo_Redo:
			case Help_Report:
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_TopToolbar);
			break;
			case Help_ZoomToFit:	
			case Help_ExportToFE:
			case Help_Settings:
			{
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_DiagramOptions);
			}
			break;
			case Help_UnitSettings:
			case Help_SideToolbarSetting:
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_Settings);
			break;
			case Help_Select:
			case Help_Elements:
			case Help_Loads:
			case Help_Supports:
			case Help_Erase:
			case Help_Drag:
			case Help_ActuatorsMenu:
			{
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_LeftToolbar);
			}
			break;

			case Help_Force:
			case Help_UnknownForce:
			case Help_Moment:
			case Help_DistributedLoad:

				SwitchHelpTopic(FIND_PARENT, HelpTopic.Help_Loads);
				break;

			case Help_SlidingPin:
			case Help_FixedPin:
			case Help_GroundedSupport:
			case Help_FixedJointCrossing:
			case Help_WeldedCrossing:
			case Help_SlidingJoint:
			case Help_PistonSupport:

				SwitchHelpTopic(FIND_PARENT, HelpTopic.Help_Supports);
				break;
			
			case Help_ScaleForcesToFit:
			case Help_ScaleVelocityToFit:
			case Help_ScaleTheDiagram:
			case Help_SetAngleForForceSupport:
			case Help_SetAngle:
			case Help_SetForceMagnitude:
			case Help_SetMomentMagnitude:
			case Help_SetLength:
			case Help_DispalyForceVectors:
			case Help_SetBackground:
			case Help_BreakElement:
			case Help_SetWeight:
			case Help_TracePoint:
			case Help_ChangeRotationAngle:
			case Help_ChangeActuatorSpeed:
			case Help_Spline_Sharp:
			case Help_Spline_Unsharp:
			{
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_ContextMenu);
			}
			break;
			case Help_Component:
			case Help_ConstructionLine:
			case Help_SplineElement:
			{
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_Elements);
			}
			break;
			case Help_CircularActuator:
			case Help_LinearActuator:
			case Help_PlayToolbar:
			{
				SwitchHelpTopic(FIND_PARENT,HelpTopic.Help_ActuatorsMenu);
			}
			break;
			// Roots end the recursion here: Help_Contents, Help_FirstTimeRun and the five
			// online-tutorial topics.
			default:  
			break;

		}
	
	}
	
	/**
	 * Maps a help ID to a topic, comparing without regard to case; for example
	 * "THE_CONTEXT_MENU/Bar_Length" gives Help_SetLength. An ID with no match is logged and yields
	 * Help_ContextMenu. helpID must not be null, since equalsIgnoreCase is called on it.
	 */
	public  HelpTopic GetHelpTopicFromHelpID(String helpID){

		// Fallback result, returned unchanged when no branch matches.
		HelpTopic topic = HelpTopic.Help_ContextMenu;
		if(helpID.equalsIgnoreCase("the_context_menu/force_autoscale")){
			
			topic = HelpTopic.Help_ScaleForcesToFit;	
		}else if(helpID.equalsIgnoreCase("the_context_menu/velocity_autoscale")){
			
			topic = HelpTopic.Help_ScaleVelocityToFit;
		}else if(helpID.equalsIgnoreCase("the_context_menu/scale_diagram")){
			
			topic =HelpTopic.Help_ScaleTheDiagram;
		}else if(helpID.equalsIgnoreCase("the_context_menu/force_angle")){
			
			topic =HelpTopic.Help_SetAngleForForceSupport;
		}else if(helpID.equalsIgnoreCase("the_context_menu/bar_angle")){
			
			topic =HelpTopic.Help_SetAngle;
		}else if(helpID.equalsIgnoreCase("the_context_menu/force_value")){
			
			topic =HelpTopic.Help_SetForceMagnitude;
		}else if(helpID.equalsIgnoreCase("the_context_menu/moment_value")){
			
			topic =HelpTopic.Help_SetMomentMagnitude;
		}else if(helpID.equalsIgnoreCase("the_context_menu/bar_length")){
			
			topic =HelpTopic.Help_SetLength;
		}else if(helpID.equalsIgnoreCase("the_context_menu/bar_weight")){
				
			topic =HelpTopic.Help_SetWeight;
		}else if(helpID.equalsIgnoreCase("the_context_menu/force_vectors")){
			
			topic =HelpTopic.Help_DispalyForceVectors;
		}else if(helpID.equalsIgnoreCase("the_context_menu/background")){
			
			topic =HelpTopic.Help_SetBackground;
		}else if(helpID.equalsIgnoreCase("the_context_menu/supports/grounded")){
			
			topic =HelpTopic.Help_GroundedSupport;
		}else if(helpID.equalsIgnoreCase("the_context_menu/supports/fixed_pin")){
			
			topic =HelpTopic.Help_FixedPin;
		}else if(helpID.equalsIgnoreCase("the_context_menu/supports/sliding_pin")){
			
			topic =HelpTopic.Help_SlidingPin;
		}else if(helpID.equalsIgnoreCase("the_context_menu/supports/crossing_joint")){
			
			topic =HelpTopic.Help_FixedJointCrossing;
		}else if(helpID.equalsIgnoreCase("the_context_menu/supports/piston")){
			
			topic =HelpTopic.Help_PistonSupport;
		}else if(helpID.equalsIgnoreCase("the_context_menu/supports/weld")){
			
			topic =HelpTopic.Help_WeldedCrossing;
		}else if(helpID.equalsIgnoreCase("the_context_menu/erase_mode")){
			
			// This ID maps to Help_Erase, whose parent in getParent is the left toolbar rather
			// than the context menu.
			topic =HelpTopic.Help_Erase;
		}else if(helpID.equalsIgnoreCase("the_context_menu/break_elem")){
			
			topic =HelpTopic.Help_BreakElement;
		}else if(helpID.equalsIgnoreCase("the_context_menu/circular_actuator_angle")){
				
			topic =HelpTopic.Help_ChangeRotationAngle;
		}else if(helpID.equalsIgnoreCase("the_context_menu/actuator_speed")){
			
			topic =HelpTopic.Help_ChangeActuatorSpeed;
		}else if(helpID.equalsIgnoreCase("the_context_menu/spline_sharp")){
			
			topic =HelpTopic.Help_Spline_Sharp;
		}else if(helpID.equalsIgnoreCase("the_context_menu/spline_unsharp")){
			
			topic =HelpTopic.Help_Spline_Unsharp;
		}else if(helpID.equalsIgnoreCase("the_context_menu/trace_point")){
			
			topic =HelpTopic.Help_TracePoint;
		}else if(helpID.equalsIgnoreCase("the_context_menu/sliding_joint")){
			
			topic =HelpTopic.Help_SlidingJoint;
		}else {

			// Logs the unmatched ID at verbose level under the FBDLOG tag before the fallback is
			// returned.
			String s =String.format("get helptopic error! - %s",helpID);
			Log.v("FBDLOG",s);
		}
		return topic;

	}
	
	
	
	/**
	 * Every help page the view can build. The grouping below is for reading only: each value's
	 * parent comes from getParent and each page from the switch in SwitchHelpTopic.
	 */
	public enum HelpTopic {
		// Contents
		Help_Contents, 
		Help_FirstTimeRun,
		Help_GettingStarted, 
		Help_GeneralTips, 
		Help_DegreeOfFreedom, 
		Help_Autodesk360,
		Help_GraphView,
		
		
		// Diagram Options
		Help_DiagramOptions, 
		Help_TopToolbar, // Gallery, New Diagram, Undo-Redo and Report
		Help_LeftToolbar, // Select, Select-Kin, Elements, Loads, Supports,
							// Erase and Actuators.
		Help_ContextMenu, // Context menu bar.
		Help_Settings, // Unit and side toolbar settings.
		Help_ZoomToFit, // Zoom to fit.
		Help_ExportToFE, // Export to FE menu.
		Help_Gallery,
		Help_NewDiagram, // New diagram.
		Help_Undo_Redo,
		Help_Report, // Report settings.
		Help_Select, // Select mode.
		Help_Drag,
		Help_Elements, // Elements menu.
		Help_Loads, // Loads menu.
		Help_Supports, // Supports menu.
		Help_Erase, // Erase mode.
		Help_ActuatorsMenu, // Actuators menu.
		Help_Component, // Create a component.
		Help_ConstructionLine, // Create a construction line.
		Help_SplineElement, // Create a spline.
		Help_Force,
		Help_UnknownForce,
		Help_DistributedLoad,
		Help_Moment, // Moment load.
		Help_UnitSettings, // unit settings 
		Help_SideToolbarSetting, // side tool bar settings
		Help_SlidingPin,
		Help_FixedPin, // Fixed pin support.
		Help_GroundedSupport, // Grounded support.
		Help_FixedJointCrossing, // Crossing joint.
		Help_WeldedCrossing, // Welded crossing. 
		Help_PistonSupport,
		Help_SlidingJoint,
		Help_ScaleForcesToFit,
		Help_ScaleVelocityToFit,
		Help_ScaleTheDiagram,
		Help_SetAngleForForceSupport, // Change the angle for a force support.
		Help_SetAngle, // Change the angle for a bar.
		Help_SetForceMagnitude,
		Help_SetMomentMagnitude,
		Help_SetLength,
		Help_DispalyForceVectors,
		Help_SetBackground,
		Help_BreakElement,
		Help_SetWeight,
		Help_TracePoint,
		Help_ChangeRotationAngle,
		Help_ChangeActuatorSpeed,
		Help_Spline_Sharp,
		Help_Spline_Unsharp,

		Help_OnlineTutorials,
		Help_OnlineTutorialsHow,
		Help_OnlineTutorialsFbd,
		Help_OnlineTutorialsUi,
		Help_OnlineTutorialsWhy,
		Help_CircularActuator,
		Help_LinearActuator,
		
		Help_PlayToolbar,
	}
	/**
	 * Mode codes that SwitchHelpTopic compares with ==; the walk-free mode uses a plain 0, which
	 * matches neither field.
	 */
	public static int FIRST_RUN = -1;
	public static int FIND_PARENT  = 1;

	/**
	 * Logs an analytics event named Help_FirstTimeRun through the platform services, then asks the
	 * host activity for the getting-started screen.
	 */
	public void OnFirstTimeRun(){

		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Help_FirstTimeRun");
		
		m_host.ShowGettingStartedFirstTimeRun();
	}
	/**
	 * Picks how a tutorial opens from the active network. Connected on a network whose type name
	 * is WIFI, in any case, it plays at once. Connected on any other type, it shows a
	 * continue-or-cancel prompt. With no active or no connected network, it shows a notice only.
	 */
	public void OnTutorialsClicked(HelpTopic topic){
		
		ConnectivityManager cm = (ConnectivityManager)m_host.getSystemService(Context.CONNECTIVITY_SERVICE);		  
	    // getActiveNetworkInfo returns null when no network is active, hence the null check below.
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    
	    if(ni!=null&&ni.isConnected()){
	    	
	    	if(ni.getTypeName().equalsIgnoreCase("WIFI")){
	    		OnTutorialsTopic(topic);
	    	}else{
	    		OnHandleTutorials(topic,NTConnection.NT_3G);
	    	}    	
	    }else{
	    	OnHandleTutorials(topic,NTConnection.NT_NONE);
	    }		 
	    
	}

	/**
	 * Builds and shows a dialog on the host activity for the given network state. For NT_NONE a
	 * single OK button has no listener, so it only closes the dialog. For NT_3G, continue opens
	 * the tutorial and cancel only closes. topic is final so the click listener can capture it.
	 */
	private void OnHandleTutorials(final HelpTopic topic, NTConnection NT) {

		
		AlertDialog.Builder builder = new AlertDialog.Builder(m_host);

		switch (NT) {
			case NT_NONE:
			{			
				builder.setMessage(R.string.nt_none);
				builder.setPositiveButton(R.string.nt_ok, null);
				break;
			}
			case NT_3G:
			{
				builder.setMessage(R.string.nt_3g);
		    	builder.setPositiveButton(R.string.nt_continue, new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {
		    		   OnTutorialsTopic(topic);
		    	   	}
	    		});
		    	builder.setNegativeButton(R.string.nt_cancel, null);
		    	break;
		    }
				
			default:
				break;
		}
		// Created and shown for every state, after the switch has set the text and buttons.
		AlertDialog dialog = builder.create();
	    dialog.show();		
	}
	
	/**
	 * Logs an analytics event named after the tutorial topic, then asks the host to show the
	 * matching video view; any other topic does nothing.
	 */
	private void OnTutorialsTopic(HelpTopic topic) {

		switch (topic) {
			case Help_OnlineTutorialsHow:
				
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Help_OnlineTutorialsHow");
				
				m_host.ShowHowVideoView();

				break;
			case Help_OnlineTutorialsFbd:
				
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Help_OnlineTutorialsFbd");
				
				m_host.ShowFbdVideoView();
				break;
			case Help_OnlineTutorialsUi:
				
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Help_OnlineTutorialsUi");
				
				m_host.ShowUiVideoView();
				break;
			case Help_OnlineTutorialsWhy:
				
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Help_OnlineTutorialsWhy");
				
				m_host.ShowWhyVideoView();

				break;

			default:
				break;

		}
	}
	

	
	/**
	 * Network states passed to OnHandleTutorials. OnTutorialsClicked passes only NT_NONE and
	 * NT_3G, because a Wi-Fi connection opens the tutorial without a dialog.
	 */
	public enum NTConnection {

		NT_NONE,
		NT_WIFI,
		NT_3G,
	}
	
}
