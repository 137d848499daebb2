/*
 * Builds a stack of help pages inside one RelativeLayout. Every page builder first calls Create,
 * either directly or through CreateList. Create inflates a fresh help layout, adds it on top of
 * the earlier ones and rebinds the title, menu container and Home/Done buttons to that newest
 * layer. List pages fill a ListView with footer rows whose clicks hand a HelpTopic to FBDHelp,
 * while CreateWebPage puts a WebView in the menu area instead. Done pops the top layer to reveal
 * the previous page, and Home finishes the current activity. The AFE, AME and free-app flags
 * decide which rows each page shows.
 */
package com.evrinex.fbd.View;

import static com.evrinex.fbd.core.FBDHelp.HelpTopic.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.core.FBDHelp.HelpTopic;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class FBDHelpView extends RelativeLayout {

	/**
	 * Root of the most recently inflated help layer; it is replaced on every Create call, so this
	 * and the other view fields refer to the last layer built.
	 */
	private View m_helpView = null;
	/**
	 * Container inside that layer that receives the page body, either the ListView of a list page
	 * or the WebView of a web page.
	 */
	private ViewGroup m_menu = null;
	
	protected ListView list = null;	
	protected ListAdapter adapter = null;	
	protected ImageView btnHome = null;
	protected ImageView btnDone = null;
	
	protected TextView m_title = null;
	
	/**
	 * Both flags stay false until Create runs; afterwards exactly one of them is true, chosen by
	 * IsForceEffectApp, and the page builders branch on them to include or drop rows.
	 */
	protected boolean AFE = false;
	protected boolean AME = false;
	/**
	 * Read once at construction; when true it hides the two spline rows of the context menu and
	 * the freehand element row.
	 */
	protected boolean mbIsFreeApp = false;
	
	public FBDHelpView(Context context) {
		super(context);
		mbIsFreeApp = PlatformServices.GetInstance().IsFreeApp();
	}

	/**
	 * Inflates one help layer with a null parent and adds it as a new child of this layout, so
	 * calling it again leaves earlier pages underneath for OnDone to return to.
	 */
	public void Create() {

		m_helpView = LayoutInflater.from(this.getContext()).inflate(R.layout.help, null);
		this.addView(m_helpView);

		m_menu = (ViewGroup)m_helpView.findViewById(R.id.HelpListView);
		m_title = (TextView)m_helpView.findViewById(R.id.help_title);
		
		
		btnHome = ((ImageView)m_helpView.findViewById(R.id.bt_home));
		btnHome.setImageResource(R.drawable.ic_menu_gallery);
		// Both title-bar buttons get the same selector background, taken from the application
		// resources through AppManager.
		btnHome.setBackgroundDrawable(AppManager.getInstance().getResources().getDrawable(R.drawable.titlebar_selector));
		btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnHome();
			}
		});
		
		btnDone = ((ImageView)m_helpView.findViewById(R.id.help_end));
		btnDone.setImageResource(R.drawable.ic_menu_back);
		btnDone.setBackgroundDrawable(AppManager.getInstance().getResources().getDrawable(R.drawable.titlebar_selector));
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnDone();
			}
		});
		
		// Reset before choosing so that repeated Create calls never leave both flags set.
		AFE = false;
		AME = false;
		
		if (PlatformServices.GetInstance().IsForceEffectApp())
			AFE = true;
		else
			AME = true;
	}
	
	/**
	 * Root table of contents. Done is hidden on this page, leaving Home as its only exit. Rows
	 * passed true show the expand icon, marking topics that open another list.
	 */
	public void CreateContents() {
		
		CreateList();
		m_title.setText(R.string.help_helpcontents);
		btnDone.setVisibility(View.INVISIBLE);
	
		AddListItem(R.string.help_gettingstarted, false, Help_GettingStarted);
		AddListItem(R.string.help_generaltips, false, Help_GeneralTips);
		AddListItem(R.string.help_degreeoffreedom, false, Help_DegreeOfFreedom);
		AddListItem(R.string.help_diagramoptions, true, Help_DiagramOptions);
		AddListItem(R.string.help_thetoptoolbar, true, Help_TopToolbar);
		AddListItem(R.string.help_thelefttoolbar, true, Help_LeftToolbar);
		// Play toolbar and graph view rows appear only when AME is set, that is, when the platform
		// does not report a force-effect app.
		if (AME) {
			AddListItem(R.string.help_playtoolbar, false, Help_PlayToolbar);  
			AddListItem(R.string.help_graphview, false, Help_GraphView);
		}
		AddListItem(R.string.help_contextmenu, true, Help_ContextMenu);
		AddListItem(R.string.help_autodesk360, false, Help_Autodesk360);
		// A zero id adds a blank, unclickable row at the end of the list; every list page finishes
		// with one.
		AddListItem(0, false, null);
		
		// The adapter holds no data, so all visible rows are footers; they are added before
		// setAdapter because older ListView versions reject addFooterView afterwards.
		list.setAdapter(adapter);
		m_menu.addView(list);
	}
	
	/**
	 * Rows depend on the app kind. AFE swaps the velocity scaling row for a force scaling row and
	 * adds angle, magnitude, vector and weight rows. AME adds trace point, sliding joint, rotation
	 * and actuator speed rows, plus two spline rows when the app is not free.
	 */
	public void CreateContextMenu() {

		CreateList();
		m_title.setText(R.string.help_contextmenu);
		btnDone.setVisibility(View.VISIBLE);
		
		if (AFE)
			AddListItem(R.string.help_scaleforces, false, Help_ScaleForcesToFit);
		else
			AddListItem(R.string.help_scalevelocity, false, Help_ScaleVelocityToFit);	
		
		AddListItem(R.string.help_scalediagram, false, Help_ScaleTheDiagram);
		
		if (AFE) {
			AddListItem(R.string.help_setangleforforce, false, Help_SetAngleForForceSupport);
			AddListItem(R.string.help_setangle, false, Help_SetAngle);
			AddListItem(R.string.help_setforcemagnitude, false, Help_SetForceMagnitude);
			AddListItem(R.string.help_setmomentmagnitude, false, Help_SetMomentMagnitude);
		}
		AddListItem(R.string.help_setlength, false, Help_SetLength);
		if (AFE)
			AddListItem(R.string.help_displayforcevectors, false, Help_DispalyForceVectors);

		AddListItem(R.string.help_setbackground, false, Help_SetBackground);
		AddListItem(R.string.help_supports, true, Help_Supports);
		AddListItem(R.string.help_erase, false, Help_Erase);
		AddListItem(R.string.help_breakelement, false, Help_BreakElement);
		
		if (AFE)
			AddListItem(R.string.help_setweight, false, Help_SetWeight);
		
		if (AME) {
			AddListItem(R.string.help_tracepoint, false, Help_TracePoint);
			AddListItem(R.string.help_slidingjoint, false, Help_SlidingJoint);
			AddListItem(R.string.help_changerotation, false, Help_ChangeRotationAngle);
			AddListItem(R.string.help_changeactuatorspeed, false, Help_ChangeActuatorSpeed);
			if (!mbIsFreeApp)
			{
				AddListItem(R.string.help_spline_sharp, false, Help_Spline_Sharp);
				AddListItem(R.string.help_spline_unsharp, false, Help_Spline_Unsharp);
			}
		}
		AddListItem(0, false, null);
		
		list.setAdapter(adapter);
		m_menu.addView(list);
	}
	
	public void CreateDiagramOptions() {
		
		CreateList();
		m_title.setText(R.string.help_diagramoptions);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_settings, true, Help_Settings);
		AddListItem(R.string.help_zoomtofit, false, Help_ZoomToFit);
		AddListItem(R.string.help_exporttofe, false, Help_ExportToFE);
		AddListItem(0, false, null);
		
		list.setAdapter(adapter);
		m_menu.addView(list);
	}
	
	public void CreateElements() {
		
		CreateList();
		m_title.setText(R.string.help_elements);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_component, false, Help_Component);
		AddListItem(R.string.help_constructionline, false, Help_ConstructionLine);
		// The freehand row needs both AME and a non-free app.
		if (AME && !mbIsFreeApp)
			AddListItem(R.string.help_freehandelement, false, Help_SplineElement);
		AddListItem(0, false, null);
		
		list.setAdapter(adapter);
		m_menu.addView(list);
	}
	
	/**
	 * Drag and actuator rows appear only for AME and the loads row only for AFE; select, elements,
	 * supports and erase are always listed.
	 */
	public void CreateLeftToolbar() {
		
		CreateList();
		m_title.setText(R.string.help_thelefttoolbar);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_select, false, Help_Select);
		
		if (AME)
			AddListItem(R.string.help_drag, false, Help_Drag);
		
		AddListItem(R.string.help_elements, true, Help_Elements);
		
		if (AFE)
			AddListItem(R.string.help_loads, true, Help_Loads);
		if (AME)
			AddListItem(R.string.help_actuatorsmenu, true, Help_ActuatorsMenu);
		AddListItem(R.string.help_supports, true, Help_Supports);
		AddListItem(R.string.help_erase, false, Help_Erase);
		
		AddListItem(0, false, null);
		
		list.setAdapter(adapter);		
		m_menu.addView(list);
	}
	
	public void CreateLoads() {
		
		CreateList();
		m_title.setText(R.string.help_loads);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_force, false, Help_Force);
		AddListItem(R.string.help_unknownforce, false, Help_UnknownForce);
		AddListItem(R.string.help_distributedload, false, Help_DistributedLoad);
		AddListItem(R.string.help_moment, false, Help_Moment);
		AddListItem(0, false, null);

		list.setAdapter(adapter);
		m_menu.addView(list);
	}

	/**
	 * A root page like the contents, with Done hidden; the first two rows swap order between AFE
	 * and the other app kind, and the rest are the same.
	 */
	public void CreateOnlineTutorials() {
		
		CreateList();
		m_title.setText(R.string.help_onlinetutorials);
		btnDone.setVisibility(View.INVISIBLE);

		if (AFE) { 
			AddListItem(R.string.help_onlinefbd, true, Help_OnlineTutorialsFbd);
			AddListItem(R.string.help_onlinewhyandwhen, true, Help_OnlineTutorialsWhy);
			AddListItem(R.string.help_onlineui, true, Help_OnlineTutorialsUi);
			AddListItem(R.string.help_onlinehow, true, Help_OnlineTutorialsHow);
		}
		else {
			AddListItem(R.string.help_onlinewhyandwhen, true, Help_OnlineTutorialsWhy);
			AddListItem(R.string.help_onlinefbd, true, Help_OnlineTutorialsFbd);
			AddListItem(R.string.help_onlineui, true, Help_OnlineTutorialsUi);
			AddListItem(R.string.help_onlinehow, true, Help_OnlineTutorialsHow);
		}
		AddListItem(0, false, null);

		list.setAdapter(adapter);
		m_menu.addView(list);
	}

	public void CreateSettings() {
		
		CreateList();
		m_title.setText(R.string.help_settings);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_unitsettings, false, Help_UnitSettings);
		AddListItem(R.string.help_sidetoolbarsettings, false, Help_SideToolbarSetting);
		AddListItem(0, false, null);
		
		list.setAdapter(adapter);
		m_menu.addView(list);
	}
	
	public void CreateSupports() {
		
		CreateList();
		m_title.setText(R.string.help_supports);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_slidingpin, false, Help_SlidingPin);
		AddListItem(R.string.help_fixedpin, false, Help_FixedPin);
		AddListItem(R.string.help_groundedsupport, false, Help_GroundedSupport);
		AddListItem(R.string.help_piston, false, Help_PistonSupport);
		AddListItem(R.string.help_fixedjointcrossing, false, Help_FixedJointCrossing);
		AddListItem(R.string.help_weldedcrossing, false, Help_WeldedCrossing);
		AddListItem(R.string.help_slidingjoint, false, Help_SlidingJoint);
		AddListItem(0, false, null);

		list.setAdapter(adapter);
		m_menu.addView(list);
	}
	
	public void CreateActuators() {
		
		CreateList();
		m_title.setText(R.string.help_actuatorsmenu);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_circularactuator, false, Help_CircularActuator);
		AddListItem(R.string.help_linearactuator, false, Help_LinearActuator);
		AddListItem(0, false, null);

		list.setAdapter(adapter);
		m_menu.addView(list);	
	}
	
	public void CreateTopToolbar() {
		
		CreateList();
		m_title.setText(R.string.help_thetoptoolbar);
		btnDone.setVisibility(View.VISIBLE);
		
		AddListItem(R.string.help_gallery, false, Help_Gallery);
		AddListItem(R.string.help_newdiagram, false, Help_NewDiagram);
		AddListItem(R.string.help_undo_redo, false, Help_Undo_Redo);
		AddListItem(R.string.help_report, false, Help_Report);
		AddListItem(0, false, null);
	
		list.setAdapter(adapter);		
		m_menu.addView(list);
	}
	
	/**
	 * Shows a URL on a new layer instead of a list; title is a string resource id. It calls Create
	 * rather than CreateList because no ListView is needed.
	 */
	public void CreateWebPage(String url, int title) {
		
		Create();
		
		WebView WebPage = new WebView(m_menu.getContext());
		WebPage.setWebViewClient(new WebViewClient() {
    		@Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url ) {
    			
    			int detailsIdx = url.indexOf("details?");
    			String details = null;
    	    	if (url.contains("play.google.com") && detailsIdx != -1) {
    	    		
    	    		// this is a link to the Google Play store,
    	    		// handle here to open using the App own store and not default browse
    	    		details = url.substring(detailsIdx);
    	    		StringBuilder strBuild = new StringBuilder("market://");
    	    		
    	    		final Uri uri = Uri.parse(strBuild.append(details).toString());
    	    		Intent intentMarket = new Intent( Intent.ACTION_VIEW, uri );
    	    		// NEW_TASK lets startActivity work even when the view's context is not an
    	    		// Activity.
    	    		intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
    	    		view.getContext().startActivity( intentMarket );
    	    	}
    	    	else
    	    		view.loadUrl(url);
    	        // Returning true stops the WebView from handling the URL on its own. The else
    	        // branch loads it explicitly in this same view, so only store links leave the
    	        // page.
    	        return true;
    	    }
    	});
		
		WebPage.loadUrl(url);
		m_title.setText(title);
		m_menu.addView(WebPage);
	}
	
	/**
	 * Ends the whole help activity through AppManager, however many layers are stacked.
	 */
	protected void OnHome() {
		AppManager.getInstance().finishCurrentActivity();		
	}
	
	/**
	 * Pops the most recent layer, uncovering the page built before it.
	 */
	protected void OnDone() {
		this.removeViewAt(this.getChildCount()-1);
	}
	
	/**
	 * Starts a list page with a new layer, a fresh ListView and an empty adapter using the item
	 * layout; AddListItem depends on list being set here.
	 */
	protected void CreateList() {
		Create();
		list = new ListView(m_menu.getContext());
		adapter = new ArrayAdapter<String>(this.getContext(), R.layout.helpitem);
	}
	
	/**
	 * Inflates one row and appends it as a list footer. submenu only adds the expand icon, and
	 * every titled row navigates the same way, passing link to SwitchHelpTopic with 0 as the first
	 * argument. An id of 0 skips the title and the click handler, giving the blank trailing row,
	 * so link may then be null.
	 */
	protected void AddListItem(int id, boolean submenu, final HelpTopic link) {
		
		RelativeLayout item = (RelativeLayout)LayoutInflater.from(list.getContext()).inflate(R.layout.helpitem, null);
		
		TextView title = (TextView)item.findViewById(R.id.ItemTitle);

		if (submenu) {			
			ImageView view = (ImageView)item.findViewById(R.id.ItemImage);
			view.setImageResource(R.drawable.help_expand);
		}	
		
		if (id != 0) {
			title.setText(id);		
			item.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
					FBDHelp.getInstance().SwitchHelpTopic(0, link);
				}	
			});
		}
		list.addFooterView(item);
	}
}
