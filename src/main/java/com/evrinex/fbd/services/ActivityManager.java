/*
 * Keeps a lazily created shared registry of live activities, logs lifecycle calls as events, and
 * settles the case where a GalleryActivity starts while another one is registered. On that
 * conflict it walks the registered activities from newest to oldest. If the new gallery's intent
 * carries data, every registered activity is finished. Otherwise galleries, sketch editors,
 * ManagedActivity and PrefActivity instances are queued for restoration and the gallery resume
 * data records the file to scroll to, and all other activities are finished. A later resume whose
 * class name matches the queue head finishes that head, drops it, and reopens the next queued
 * screen through AppManager.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.content.Intent;

import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.View.SavingDocumentTask;
import com.evrinex.fbd.activities.AboutActivity;
import com.evrinex.fbd.activities.CloudDiagramBrowserActivity;
import com.evrinex.fbd.activities.CloudFolderBrowserActivity;
import com.evrinex.fbd.activities.GalleryActivity;
import com.evrinex.fbd.activities.GraphActivity;
import com.evrinex.fbd.activities.HelpActivity;
import com.evrinex.fbd.activities.ManagedActivity;
import com.evrinex.fbd.activities.PrefActivity;
import com.evrinex.fbd.activities.ReportActivity;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.activities.TimePanelActivity;

import java.util.Vector;

public class ActivityManager{
	/**
	 * Every activity passed to activityCreated and not yet passed to activityDestroyed, in
	 * registration order, so the last index is the most recently created one.
	 */
	private Vector<Activity> mActivities = new Vector<Activity>();
	/**
	 * Activities displaced by a second gallery, in the same oldest-first order as mActivities;
	 * index 0 is the next one that activityResumed checks.
	 */
	private Vector<Activity> mActivitiesForRestore = new Vector<Activity>();
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static ActivityManager self;

	public ActivityManager()
	{	
	}
      	 
	public static ActivityManager getInstance()
	{
		if (self == null)
	                self = new ActivityManager();
		return self;
	}	
	 
	/**
	 * The conflict check runs before the new activity is added, so mainActivityAlreadyExist and
	 * the handler see only the activities that were there before it.
	 */
	public void activityCreated(Activity activity){
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.activityCreated:"+activity.getClass().getName());

		if ( (activity instanceof GalleryActivity) && mainActivityAlreadyExist()){
			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.mainActivityAlreadyExists");
			handler_MainActivityConflict(activity);
		}		
		mActivities.add(activity);
	}
	
	public void activityDestroyed(Activity activity){
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.activityDestroyed:"+activity.getClass().getName());
		
		mActivities.remove(activity);		
		if (mActivities.size() == 0)
		{
			// Once no tracked activity remains, the resume data that the terminators filled in is
			// reset, so it cannot carry into a later start.
			AppManager.getInstance().getGalleryResumeData().reset();
		}
	}	
		
	/**
	 * This does nothing while the restore queue is empty. Only the head entry is compared with the
	 * resumed activity, so entries are unwound one resume at a time.
	 */
	public void activityResumed(Activity activity){	
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.activityResumed:"+activity.getClass().getName());
		
		if ( mActivitiesForRestore.size() != 0){		
			Activity activityForRestore = mActivitiesForRestore.get(0);			
			// Matching is by class name, so a new instance of the same screen causes the queued
			// old one to be finished. For example, with the queue [oldGallery, sketch], a gallery
			// resume finishes oldGallery and leaves sketch as the head.
			if ( activityForRestore != null && activityForRestore.getClass().getName() == activity.getClass().getName() ){
				activityForRestore.finish();// kill duplicate, will be resume original
				mActivitiesForRestore.remove(0);
				// After the head is dropped, the new head decides which screen is reopened. A
				// SketchEditActivity needs no call, because its resumer is empty.
				if (mActivitiesForRestore.size() > 0){
					PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.activityResumedAndRestoring:"+mActivitiesForRestore.get(0).getClass().getName());						
					
					if (mActivitiesForRestore.get(0) instanceof SketchEditActivity){
						resumer_SketchEditActivity((SketchEditActivity)(mActivitiesForRestore.get(0)));
					}
					else if (mActivitiesForRestore.get(0) instanceof AboutActivity){
						resumer_AboutActivity((AboutActivity)(mActivitiesForRestore.get(0)));
					}
					else if (mActivitiesForRestore.get(0) instanceof HelpActivity){
						resumer_HelpActivity((HelpActivity)(mActivitiesForRestore.get(0)));
					}
					else if (mActivitiesForRestore.get(0) instanceof GraphActivity){
						resumer_GraphActivity((GraphActivity)(mActivitiesForRestore.get(0)));
					}
					else if (mActivitiesForRestore.get(0) instanceof TimePanelActivity){
						resumer_TimePanelActivity((TimePanelActivity)(mActivitiesForRestore.get(0)));
					}
					else if (mActivitiesForRestore.get(0) instanceof ReportActivity){
						resumer_ReportActivity((ReportActivity)(mActivitiesForRestore.get(0)));
					}			
					else if (mActivitiesForRestore.get(0) instanceof CloudDiagramBrowserActivity){
						resumer_CloudDiagramBrowserActivity((CloudDiagramBrowserActivity)(mActivitiesForRestore.get(0)));
					}					
					else if (mActivitiesForRestore.get(0) instanceof CloudFolderBrowserActivity){
						resumer_CloudFolderBrowserActivity((CloudFolderBrowserActivity)(mActivitiesForRestore.get(0)));
					}					
					else if (mActivitiesForRestore.get(0) instanceof PrefActivity){
						resumer_SettingsActivity((PrefActivity)(mActivitiesForRestore.get(0)));
					}								
				}
			}
		}
	}
	
		
	/**
	 * Does a linear scan and returns true if any registered activity is a GalleryActivity. It
	 * returns false on an empty list.
	 */
	protected boolean mainActivityAlreadyExist(){ // call me before adding new main activity into mActivities
		if ( mActivities.size() > 0 ){		
			int activitesCount = mActivities.size();
			for( int i=0 ; i<activitesCount ; i++ ){
				if ( mActivities.get(i) instanceof GalleryActivity ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * fileWillBeOpened is true only when the new gallery's intent is non-null and carries a data
	 * URI. In that case every older activity is finished instead of queued.
	 */
	protected void handler_MainActivityConflict(Activity newMainActivity){	
		if ( newMainActivity instanceof GalleryActivity ){		
			boolean fileWillBeOpened = false;
			Intent newMainIntent  = newMainActivity.getIntent();
			if ( newMainIntent != null && newMainIntent.getData() != null  ){
				fileWillBeOpened = true;
			}
			
			// handle all activities (from top to bottom)
			Vector<Activity> activities = new Vector<Activity>(mActivities);
			int activitesCount = activities.size();
			// Each queued activity is inserted at index 0 while walking from newest to oldest, so
			// the queue ends up oldest-first. For example, [Gallery, SketchEdit, About] is queued
			// in that same order. A sketch editor above its gallery is also handled before the
			// gallery, which matters for the scrolled file.
			for( int i=activitesCount-1 ; i>=0 ; i-- ){
				if ( activities.get(i) instanceof GalleryActivity ){
					terminator_Gallery((GalleryActivity)(activities.get(i)), (GalleryActivity)newMainActivity, fileWillBeOpened);
				}
				else if ( activities.get(i) instanceof SketchEditActivity ){
					terminator_SketchEdit((SketchEditActivity)(activities.get(i)), (GalleryActivity)newMainActivity,  fileWillBeOpened);
				}	
				else{
					terminator_Activity(activities.get(i), (GalleryActivity)newMainActivity,  fileWillBeOpened);
				}
			}
			activities.clear();
		}
	}
			
	/**
	 * Without a file to open, the old gallery is queued rather than finished, and the resume data
	 * asks for a refresh and marks the splash as already shown.
	 */
	protected void terminator_Gallery(GalleryActivity oldGalleryActivity, GalleryActivity newGalleryActivity, boolean fileWillBeOpened){
		if (fileWillBeOpened){
			oldGalleryActivity.finish(); // kill duplicate
		}
		else{ // store gallery view, will be resumed	
			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.terminator_FileNotOpened:"+ oldGalleryActivity.getClass().getName());

			// A path is stored only while none is set. A sketch editor handled earlier in the same
			// walk has already written its document path, which the gallery selection must not
			// replace. If getScrolledFile returns null, the comparison is false and nothing is
			// stored.
			if ( "".equals(AppManager.getInstance().getGalleryResumeData().getScrolledFile()) ){  // avoid overwrite
				GalleryView oldGalleryView = oldGalleryActivity.getGalleryView();
				if ( oldGalleryView != null )
				{
					AppManager.getInstance().getGalleryResumeData().setScrolledFile(oldGalleryView.getSelectedDocumentPath());
				}
			}
			AppManager.getInstance().getGalleryResumeData().setRefreshGallery(true);
			AppManager.getInstance().getGalleryResumeData().setSplashShown(true);
			mActivitiesForRestore.add( 0,oldGalleryActivity );
		}
	}

	/**
	 * Unsaved edits are saved before the branch, so they are written whether the editor is then
	 * finished or queued.
	 */
	protected void terminator_SketchEdit(SketchEditActivity sketchEditActivity, GalleryActivity newGalleryActivity, boolean fileWillBeOpened){
		String fileToOpen;
		
		if ( AppManager.getInstance().getDocumentInterop().NeedSaveDocument() ){
			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.terminator_SketchEdit_SaveStart");
			SavingDocumentTask savingTask = new SavingDocumentTask(SavingDocumentTask.doNothing);
			// The task's step methods are called directly below on the current thread, in the
			// order pre-execute, background, post-execute. The save and its file name are
			// therefore complete before getFileName is read.
			savingTask.setWillBeCalledSynchronic( true );
			savingTask.onPreExecute();
			savingTask.doInBackground();
			savingTask.onPostExecute(true);
			fileToOpen = savingTask.getFileName();
			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.terminator_SketchEdit_SaveDone_file:" + fileToOpen );		
		}
		else{			
			fileToOpen = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();			
		}
		
		if (fileWillBeOpened)
		{
				sketchEditActivity.finish(); // kill duplicate
		}
		else{
			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.terminator_FileNotOpened:"+ sketchEditActivity.getClass().getName());

			// Unlike terminator_Gallery, a non-empty document path replaces any scrolled file
			// already stored.
			if ( !"".equals(fileToOpen) )
			{
			  // overwrite
				AppManager.getInstance().getGalleryResumeData().setScrolledFile(fileToOpen);
			}
			AppManager.getInstance().getGalleryResumeData().setGoToSketch(true);
			mActivitiesForRestore.add( 0,sketchEditActivity );
		}
	}

	/**
	 * Activities that are not galleries or sketch editors are queued only if they are a
	 * ManagedActivity or a PrefActivity. Any other type is finished even when no file is being
	 * opened.
	 */
	protected void terminator_Activity(Activity activity, GalleryActivity newGalleryActivity, boolean fileWillBeOpened){
		if (fileWillBeOpened)
		{
				activity.finish(); // kill duplicate
		}
		else{
			if ( (activity instanceof ManagedActivity) || (activity instanceof PrefActivity)){
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ActivityManager.terminator_FileNotOpened:"+ activity.getClass().getName() );			
				mActivitiesForRestore.add( 0,activity );
			}				
			else
			{
				activity.finish(); // drop non-resumed activity
			}
		}
	}
	
	// resumers : another activity finishes
	protected void resumer_SketchEditActivity(SketchEditActivity activityForRestore){
		// activity will be shown automatically
	}
	
	/**
	 * Called when an AboutActivity becomes the queue head. It reopens the screen through
	 * AppManager rather than using the passed instance, as each resumer below does.
	 */
	protected void resumer_AboutActivity(AboutActivity activityForRestore){
		AppManager.getInstance().showAbout();
	}
	
	protected void resumer_HelpActivity(HelpActivity activityForRestore){
		AppManager.getInstance().showHelp();
	}	

	protected void resumer_GraphActivity(GraphActivity activityForRestore){
		AppManager.getInstance().showGraph();
	}
	
	protected void resumer_TimePanelActivity(TimePanelActivity activityForRestore){
		AppManager.getInstance().showTimePanel();
	}

	protected void resumer_ReportActivity(ReportActivity activityForRestore){
		AppManager.getInstance().showReport();
	}
		
	protected void resumer_CloudDiagramBrowserActivity(CloudDiagramBrowserActivity activityForRestore){
		AppManager.getInstance().showCloudDiagramBrowser();
	}
	
	protected void resumer_CloudFolderBrowserActivity(CloudFolderBrowserActivity activityForRestore){
		AppManager.getInstance().showCloudFolderBrowser();
	}	
	
	/**
	 * The PrefActivity branch of activityResumed leads here and reopens the settings screen.
	 */
	protected void resumer_SettingsActivity(PrefActivity activityForRestore){
		AppManager.getInstance().showSettingsActivity();
	}		
}
