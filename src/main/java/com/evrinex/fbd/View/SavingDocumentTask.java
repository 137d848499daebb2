/*
 * Saves the open document as a long task, then optionally finishes the activity or starts a new
 * document. onPreExecute raises the saving-document UI flag, pauses playback and cancels the
 * active command. doInBackground closes the document only when it needs saving and keeps the
 * returned file name. onPostExecute clears the flag and runs the follow-up chosen in the
 * constructor.
 */
package com.evrinex.fbd.View;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class SavingDocumentTask extends LongTask 
{
	//the possibilities to do after the task completed.
	public static int doNothing = 0;
	public static int doFinish = 1;
	public static int createNewDoc = 2; //create a new document

	private int mDoAfterSave = SavingDocumentTask.doNothing;
	private String mFileName = "";
	
	/**
	 * When true, all three lifecycle methods skip the LongTask super calls, for a caller that
	 * invokes them itself in order.
	 */
	private boolean mWillBeCaledSynchronic = false;

	public SavingDocumentTask(int doAfterSave) 
	{
		// The progress message shown depends on whether the current document is a sample.
		super( isCurrentDocSample() ? R.string.sketchedit_savingcopyofsample : R.string.sketchedit_savingdata);
		mDoAfterSave = doAfterSave;
	}

	private static boolean isCurrentDocSample()
	{
		String fileName = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
		return PlatformServices.GetInstance().GetFiles().IsSampleDocument( fileName );
	}

	@Override
	public void onPreExecute() 
	{
		if(!mWillBeCaledSynchronic)
		{
			super.onPreExecute();
		}
		
		//activate the bool for waiting the UI
		PlatformServices.GetInstance().GetUINotifications().SetInsideSavingDoc(true);
		//pause the player.
		AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
		
		//cancel the current command
		AppManager.getInstance().getCommandManager().CancelActiveCommand();
	}

	@Override
	public Boolean doInBackground(Void... unused) 
	{
		if(!mWillBeCaledSynchronic)
		{
			super.doInBackground();
		}
		
		if(AppManager.getInstance().getDocumentInterop().NeedSaveDocument())
		{
			// If nothing needed saving, mFileName keeps its initial value, and doFinish passes
			// that value to the gallery update as is.
			mFileName = AppManager.getInstance().getDocumentInterop().CloseDocument();
		}
		
		return true;
	}

	@Override
	public void onPostExecute(Boolean finished) 
	{
		if(!mWillBeCaledSynchronic)
		{
			super.onPostExecute(finished);
		}
	
		//end the flag waiting UI	
		PlatformServices.GetInstance().GetUINotifications().SetInsideSavingDoc(false);
		
		// Any value other than the three constants falls through with no follow-up.
		if(mDoAfterSave != doNothing)
		{
			if(mDoAfterSave == doFinish)
			{
				AppManager.getInstance().updateGalleryInfo(mFileName,false);
				AppManager.getInstance().finishCurrentActivity();
			}
			else if(mDoAfterSave == createNewDoc)
			{
				AppManager.NewDocumentInSketchEditor();
			}
		}
	}
    
    public void setWillBeCalledSynchronic(boolean val)
    {
    	mWillBeCaledSynchronic = val;
    }
    
    public boolean getWillBeCalledSynchronic()
    {
    	return mWillBeCaledSynchronic;
    }
    
    public String getFileName()
    {
    	return mFileName;
    }
    
}
