/*
 * Handles the app's info-menu actions. It restores sample documents into the gallery, asking first
 * when samples already exist. It shows about, help and tutorial topics, opens web pages, shows the
 * sketch tooltip, and composes a feedback email. getFeedback fills an ACTION_SEND intent with a
 * recipient, a subject and a body of device details. When attaching is requested, it also exports
 * the current diagram as an attachment. The attaching case runs inside FeedbackTask: the intent is
 * built in doInBackground and the chooser starts in onPostExecute.
 */
package com.evrinex.fbd.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.View.LongTask;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.interfaces.InfoListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.services.SystemServices;
import com.evrinex.fbd.utils.FBDPreference;

import java.io.File;
import java.util.UUID;

public class FBDInfo implements InfoListener{

    @Override
    public void OnRestoreSamples() {

        // Both dialog buttons share this listener; only the positive button copies the samples and
        // refreshes the gallery, and the negative one just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    View v = AppManager.getInstance().getAcitveView();
                    PlatformServices.GetInstance().GetFiles().CopySampleFiles();
                    ((GalleryView)v).refresh("");
                }
            }
        };
        View v = AppManager.getInstance().getAcitveView();
        // Requires the active view to be a GalleryView, since the cast fails for any other view.
        boolean bExistsAnySample = ((GalleryView)v).containsSampleDoc();
        if(bExistsAnySample)
        {
            PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("OnRestoreSamples.Rewrite");
            Context ctx = v.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            // Overwriting existing samples needs confirmation; when none exist, the else branch
            // copies them straight away without a dialog.
            builder.setMessage(ctx.getString(R.string.restore_message))
                   .setPositiveButton(ctx.getString(R.string.deleteconfirmation_yes), dialogClickListener)
                   .setNegativeButton(ctx.getString(R.string.deleteconfirmation_no), dialogClickListener)
                   .setTitle(ctx.getString(R.string.info_restore)).show();
        }
        else
        {
            PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("OnRestoreSamples.CopySampleFiles");
            PlatformServices.GetInstance().GetFiles().CopySampleFiles();
            ((GalleryView)v).refresh("");
        }
    }

    @Override
    public void OnShowAbout() {
        AppManager.getInstance().showAbout();
    }

    @Override
    public void OnShowHelp() {
        FBDHelp.showHelpTopic(FBDHelp.HelpTopic.Help_Contents);
    }

    @Override
    public void OnShowNews() {
        gotoUrl("http://www.app.example/news");
    }

    @Override
    public void OnShowSupport() {
        gotoUrl("http://support.app.example/feedback");
    }

    @Override
    public void OnShowTutorials() {
        FBDHelp.showHelpTopic(FBDHelp.HelpTopic.Help_OnlineTutorials);
    }

    @Override
    public void OnShowContactUs(boolean galleryContext) {
        // Outside the gallery the current diagram is exported and attached, which goes through
        // FeedbackTask; from the gallery a plain email is built synchronously on this thread.
        boolean isAttached = false;
        if(galleryContext==false){
            isAttached = true;
        }
        if(isAttached==true){
            new FeedbackTask().execute();
        }else{
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            getFeedback(intent,false);
            AppManager.getInstance().getCurrentActivity().startActivity(Intent.createChooser(intent, "Send"));
        }
        
    }

	@Override
	public void OnShowTooltip() {
		View v = AppManager.getInstance().getAcitveView();
		if(v instanceof SketchEditView){
			SketchEditView host = (SketchEditView)v;
			if(host != null){
			    host.ShowTooltip();
			}
		}
	}
	
	private void gotoUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        AppManager.getInstance().getCurrentActivity().startActivity(i);
    }
	
    private void getFeedback(Intent intent,  boolean isAttached){
        String emailbody = (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_emailbody);
        String[] tos = { "feedback@app.example" };
        
        // use unique id
        int feedbackId = FBDPreference.getInstance().getIntValue(FBDPreference.key_feedback_id, 0);
        // The counter persists across sessions and grows by one per composed email. For example, a
        // stored value of 4 gives a subject of model name, subject text and 5, and 5 is saved.
        feedbackId++;
        FBDPreference.getInstance().setIntValue(FBDPreference.key_feedback_id, feedbackId);
        
        String deviceName = android.os.Build.MODEL;
        String subject = (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_emailsubject);
        subject = deviceName + " " + subject + " " + feedbackId;
        
        
        if(isAttached==true){
            
            emailbody = emailbody + (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_emailbodyEx);
            
        	// The exported file's path is turned into a file URI for the attachment stream.
        	String afefile = AppManager.getInstance().getDocumentInterop().ExportAsCurrent("diagram.");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(afefile)));
            
        }
        
        
        // Builds a string of the form available value, "MB / ", total value, " MB".
        String memory = PlatformServices.GetInstance().GetSystemServices().getMemoryInfo(SystemServices.MemoryType.eAvailableMemory);
        memory += "MB / ";
        memory +=PlatformServices.GetInstance().GetSystemServices().getMemoryInfo(SystemServices.MemoryType.eTotalMemory);
        memory += " MB";
        
        // A fresh random UUID rendered as 32 uppercase hex characters without hyphens; it is not
        // stored, so each email gets a different id.
        String guid = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        
        emailbody += "\n\n";
        
        // version
        emailbody += (String) AppManager.getInstance().getCurrentActivity().getText(R.string.about_version);
        
        // feedback id
        emailbody += "\n";
        emailbody += (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_feedbackid);
        // The id follows its label on the same line on tablets or in landscape, and on a new line
        // otherwise.
        if(AppManager.getInstance().isTablet() || AppManager.getInstance().isLandscape()){
        	emailbody += " ";
        }else{
        	emailbody += "\n";
        }
        emailbody += guid;
        
        // memory
        emailbody += "\n";
        emailbody += (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_systemmemory);
        emailbody += " " + memory;
        
        
        
        // device
        emailbody += "\n";
        emailbody += (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_device);
        emailbody += " " + deviceName;
        
        
        String osVersion = android.os.Build.VERSION.RELEASE;
        // OS version
        emailbody += "\n";
        emailbody += (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_os_version);
        emailbody += " " + osVersion;
        
        String osFingerprint = android.os.Build.FINGERPRINT;
        // fingerprint
        emailbody += "\n";
        emailbody += (String) AppManager.getInstance().getCurrentActivity().getText(R.string.help_fingerprint);
        emailbody += " " + osFingerprint;
        
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_TEXT, emailbody);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The generic binary type lets apps that accept attachments appear in the chooser.
        intent.setType("application/octet-stream");
    }
    
    
    /**
     * Builds the attaching feedback intent off the UI thread, because exporting the diagram
     * happens there, then opens the send chooser once the task finishes.
     */
    public class FeedbackTask extends LongTask{
        private Intent m_intent = null;
        
        public FeedbackTask(){
            super(R.string.info_feedback);
            m_intent = new Intent(android.content.Intent.ACTION_SEND);
        }
        
        
        @Override
        protected void onPostExecute(Boolean finished){
            super.onPostExecute(finished);
            AppManager.getInstance().getCurrentActivity().startActivity(Intent.createChooser(m_intent, "Send"));
        }
        
        
        @Override
        protected Boolean doInBackground(Void... unused){
            // The intent is created in the constructor and only filled here, so onPostExecute
            // always starts the chooser with the intent built by this call.
            super.doInBackground();
            getFeedback(m_intent, true);
            return true;
        };
    }
    
    
}
