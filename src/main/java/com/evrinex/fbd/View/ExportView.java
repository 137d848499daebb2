/*
 * Wraps a popup menu of export actions, whose items are string resource ids. The menu currently
 * holds just the send item. When that item is clicked, the listener starts the social activity to
 * send the report file by email, and attaches the active video too when that file exists. The show
 * methods pass straight through to the popup.
 */
package com.evrinex.fbd.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.SocialActivity;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;

public class ExportView {
	private PopupMenuView mExportMenu = null;
	
	public ExportView(Context context)
	{
		// Field initializers run before the constructor body, so mEventListener is already set
		// when it is passed here.
		mExportMenu = new PopupMenuView(context, BuildExportMenuItem(), mEventListener);
	}
	
	public void showAsDropDown(View anchor)
	{
		mExportMenu.showAsDropDown(anchor);
	}
	
	public void showAsDropDown(View anchor, int xoff, int yoff)
	{
		mExportMenu.showAsDropDown(anchor, xoff, yoff);
	}
	
	public void showAtLocatioin(View parent, int gravity, int x, int y)
	{
		mExportMenu.showAtLocation(parent, gravity, x, y);
	}
	
	private View.OnClickListener mEventListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			// The clicked view's id is compared with a string resource id, so this relies on the
			// menu giving each item view its item's string id.
			if(v.getId() == R.string.export_send)
			{
				Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), SocialActivity.class);
				intent.putExtra(SocialActivity.action, SocialActivity.action_sendByEmail);
				String subject = AppManager.getInstance().getResources().getString( R.string.report);
				intent.putExtra(SocialActivity.action_setSubject,subject);
				intent.putExtra(SocialActivity.action_setContent,"");
				// The report path is requested with an empty name argument and attached whether or
				// not the file exists.
				String fileFullPath = PlatformServices.GetInstance().GetFiles().getReportFullPath("");
				intent.putExtra(SocialActivity.action_attachFile, fileFullPath);
				
				String strVideoPath = AppManager.getInstance().getDocumentInterop().GetActiveVideoPath();
				// The video is attached only when a file exists at the active video path.
				if (new File(strVideoPath).exists())
				{
					intent.putExtra(SocialActivity.action_attachVideoFile, strVideoPath);
				}
			
				currentActivity.startActivityForResult(intent, 0);
			}
		}
	};
	
	/**
	 * Protected, so a subclass can override it to change the menu items; it is called from the
	 * constructor.
	 */
	protected int[] BuildExportMenuItem() {
		int exportItem[] = { R.string.export_send};
		return exportItem;
	}
	
}
