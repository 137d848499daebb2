/*
 * Offers to recover a document after a session that did not record a save message. The steps run
 * in order across launches. OnEnsureToSaveDoc sets the flag and stores the current document index
 * and path. Next, OnFindDocToRecovery checks the flag. When it is unset, it looks for the newest
 * undo temp file, falling back to the stored last-open path, and then sets the flag. OnRecovery
 * then shows the prompt at most once per OnFindDocToRecovery call. Confirming copies the found
 * file into documents under a new name, refreshes the listener and loads the copy.
 */
package com.evrinex.fbd.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evrinex.fbd.View.LoadDocumentTask;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.interfaces.RecoveryListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.FileServices;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

import java.io.File;

public class FBDRecovery{
    private RecoveryListener m_listener = null;
    private String m_docToRecoveryPath;
    private boolean m_firsttime = false;
    private static FBDRecovery m_instance = null;
    
    
    public static FBDRecovery getInstance(){
        if(m_instance==null){
            m_instance = new FBDRecovery();
        }
        return m_instance;
    }

    
    public void OnRecovery(RecoveryListener listener){
        if(m_firsttime){
        	m_firsttime = false;
            // An empty path means OnFindDocToRecovery found nothing, so no prompt appears and the
            // listener is not kept.
            if(m_docToRecoveryPath.length()>0){
                // The last recorded commands are logged as a crash report before the user is
                // asked.
                String lastCmds = FBDPreference.getInstance().getStringValue("kFlurryLastCmds");
                PlatformServices.GetInstance().GetSystemServices().FlurryLogError("Crash","Recovered last commands:" + lastCmds);
                
                m_listener = listener;
                promptUserToRecovery();
            }
        }
    }
    
    public void OnFindDocToRecovery(){
    	m_firsttime = true;
    	// clear the recovery doc path
    	m_docToRecoveryPath = "";
    	
    	boolean appGotSaveMsg = FBDPreference.getInstance().getBoolValue(FBDPreference.KAppGotSaveMsg);
    	
    	if(!appGotSaveMsg){
            // look for the latest undo file left behind
            FileServices fs = PlatformServices.GetInstance().GetFiles();
            String appExtension = fs.GetAppExtension();
            m_docToRecoveryPath = PlatformServices.nativeGetLatestExistingTempFileName("FBDUndo",appExtension);
            
            // The flag is set before any fallback lookup, so a later launch does not repeat this
            // search unless the flag is cleared again.
            FBDPreference.getInstance().setBoolValue(FBDPreference.KAppGotSaveMsg, true);
            if(!appGotSaveMsg && m_docToRecoveryPath.length()<1){
            	final String KLastDocIdx = "KLastDocIdx";
                final String KLastOpenDoc = "KLastOpenDoc";
                String filename = FBDPreference.getInstance().getStringValue(KLastOpenDoc);
	        	File f = new File(filename);
            	if(f.exists()){
            		m_docToRecoveryPath = filename;
            	}
                // The stored path is cleared whether or not the file exists, so the same document
                // is not offered twice.
                FBDPreference.getInstance().setStringValue(KLastOpenDoc,"");
            	
	        	// Restores the document index saved by OnEnsureToSaveDoc, defaulting to 0 when
	        	// none was saved.
	        	int lastDocIdx = FBDPreference.getInstance().getIntValue(KLastDocIdx,0);
                AppManager.getInstance().getDocumentInterop().SetDocumentIdx(lastDocIdx);
            }
           
    	}
    }
    
    private final String KLastDocIdx = "KLastDocIdx";
    private final String KLastOpenDoc = "KLastOpenDoc";
    
    public void OnEnsureToSaveDoc(){
    	// Any exception while recording is swallowed, so saving state never breaks the caller;
    	// some values may then be left unwritten.
    	try{
    		FBDPreference.getInstance().setBoolValue(FBDPreference.KAppGotSaveMsg, true);
    	
    		int docIdx = AppManager.getInstance().getDocumentInterop().CurrentDocumentIdx();
    		FBDPreference.getInstance().setIntValue(KLastDocIdx,docIdx);
        
    		String docPath = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
    		FBDPreference.getInstance().setStringValue(KLastOpenDoc,docPath);
    	}catch(Exception e){
            
        }
    }
    
    private void promptUserToRecovery(){

        AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getInstance().getCurrentActivity());
        builder.setMessage(R.string.doc_recovery);
        builder.setPositiveButton(R.string.nt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               OnHandleRecovery();
            }
        });
        // Cancel just closes the dialog; the found path stays in m_docToRecoveryPath but is not
        // offered again until OnFindDocToRecovery runs.
        builder.setNegativeButton(R.string.nt_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    private void OnHandleRecovery(){
        String newfilename = PlatformServices.nativeGetNewDocumentFile("");
        
        // The copy's returned path replaces the found one, so both the refresh and the load use
        // the new document rather than the temp file.
        m_docToRecoveryPath = PlatformServices.nativeCopyToDocuments(m_docToRecoveryPath,newfilename, true);
        
        m_listener.onRefresh(m_docToRecoveryPath);
       
        new LoadDocumentTask(m_docToRecoveryPath, false).execute();        
    }
}
