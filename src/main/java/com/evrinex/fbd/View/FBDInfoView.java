/*
 * Shows the info menu as a drop-down popup anchored to a view. Show builds the popup with an
 * FBDInfo listener, fills a scrolling vertical column of buttons and records the popup in a static
 * field. Each button's text and id are the same string resource, so ClickEventHandler maps the
 * clicked id back to an InfoListener call and logs a matching event name. It then dismisses the
 * popup and clears the static field. The gallery flag picks the item set and is passed on to the
 * contact-us call.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.FBDInfo;
import com.evrinex.fbd.interfaces.InfoListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class FBDInfoView extends PopupWindow {

	/**
	 * Last popup shown through Show; cleared when a button click dismisses it.
	 */
	private static PopupWindow m_sWnd = null;
	private boolean m_gallaryContext = false;
	private InfoListener m_info = null;
	private Context m_context = null;
	
	public FBDInfoView(Context context, InfoListener info, boolean gallery)
	{
		super(context);
		m_info = info;
		m_context = context;
		m_gallaryContext = gallery;
	}
	
	public static void SetPopupWindow(PopupWindow wnd)
	{
		m_sWnd = wnd;
	}
	
	public static void Show(View v, boolean gallaryContext)
	{
		FBDInfoView info = new FBDInfoView(v.getContext(), new FBDInfo() , gallaryContext);
		info.Create();
		
		// Vertical drop-down offsets are 7 or 4 pixels on tablets and 8 or 6 on phones, the larger
		// value of each pair for the gallery context.
		if (AppManager.getInstance().isTablet())
			info.showAsDropDown(v, 0, gallaryContext ? 7 : 4);
			else
			info.showAsDropDown(v, 0, gallaryContext ? 8 : 6);
		SetPopupWindow(info);
	}
	
	public void Create() {
		
		ScrollView view = new ScrollView(m_context);
		LinearLayout layout = new LinearLayout(m_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		view.addView(layout);
		setContentView(view);		
		
		setWidth(width() );
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int[] items = getInfoItems();
		
		for (int i : items) {
			
			Button button = new Button(m_context);
			button.setText(i);
			// The id doubles as the string resource id so onClick can tell which item was pressed.
			button.setId(i);
			button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			button.setOnClickListener(new ClickEventHandler(m_info, this));
			layout.addView(button);
		}
		// Made focusable once the content is in place, so the popup can take focus and key input.
		this.setFocusable(true);
	}
	
	/**
	 * Uses the shorter screen side so the width is the same in either orientation: a 1080 by 1920
	 * phone gives 1080 × 0.6 = 648, and a tablet takes 0.3 of its shorter side.
	 */
	private int width() {
        int w = PlatformServices.GetInstance().GetGraphics().getScreenWidth();
        int h = PlatformServices.GetInstance().GetGraphics().getScreenHeight();
        w = w > h ? h : w;
        return (int)(((double)w)*(AppManager.getInstance().isTablet() ? 0.3 : 0.6));
    }
	
	/**
	 * The gallery context lists Restore last and has no tooltips item; otherwise tooltips comes
	 * second and Restore is absent.
	 */
	private int[] getInfoItems()
	{
		int[] items;
		
		if (m_gallaryContext) {
			int[] infoItems = { 
					R.string.info_about,
					R.string.info_help,
					R.string.info_tutorials,
					R.string.info_support,
					R.string.info_contactus,
					R.string.info_restore
			};
			items = infoItems;
		}
		else {
			int[] infoItems = {
					R.string.info_about,
					R.string.info_tooltips,
					R.string.info_help,
					R.string.info_tutorials,
					R.string.info_support,
					R.string.info_contactus
			};
			items = infoItems;
		}
		return items;
	}
	
	/**
	 * A non-static inner class, so onClick can read the outer popup's gallery flag for the
	 * contact-us call.
	 */
	class ClickEventHandler implements android.view.View.OnClickListener {

		private InfoListener m_info = null;
		private PopupWindow m_ownedWnd = null;
		
		public ClickEventHandler(InfoListener info, PopupWindow wnd)
		{
			m_info = info;
			m_ownedWnd = wnd;
		}
		
		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.string.info_about) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("About");
				m_info.OnShowAbout();
			}
			else if (v.getId() == R.string.info_help)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Help");
				m_info.OnShowHelp();
			}
			else if (v.getId() == R.string.info_tooltips)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Tooltips");
				m_info.OnShowTooltip();
			}
			else if (v.getId() == R.string.info_support)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Support");
				m_info.OnShowSupport();
			}
			else if (v.getId() == R.string.info_contactus)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ContactUs");
				m_info.OnShowContactUs(m_gallaryContext);
			}
			else if (v.getId() == R.string.info_tutorials)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Tutorials");
				m_info.OnShowTutorials();
			}
			else if (v.getId() == R.string.info_restore)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("Restore Samples");
				m_info.OnRestoreSamples();
			}
			
			// Every click, even one whose id matches no branch, closes the owning popup if it is
			// still showing and clears the static reference.
			if (m_ownedWnd.isShowing()) {
				m_ownedWnd.dismiss();
				SetPopupWindow(null);
			}
		}
	}
}
