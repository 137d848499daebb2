/*
 * Background task that loads the chosen document and switches to the sketch editor. The base
 * class's progress dialog stays up throughout. Once done, it can show the first-run help topic
 * before the dialog is dismissed.
 */
package com.evrinex.fbd.View;

import android.util.Log;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.services.AppManager;

public class LoadDocumentTask extends LongTask {

    private String mSelectedDocument;
    private boolean mbShowGettingStarted;
    private String mNewDocumentName;

    public LoadDocumentTask(String selectedDocument, boolean bShowGettingStarted) {
        super(R.string.loading);
        mSelectedDocument = selectedDocument;
        mbShowGettingStarted = bShowGettingStarted;
    }

    @Override
    protected void onPreExecute() {
        Log.d("FBDLOG", "onPreExecute");
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs the base step first, which only logs and returns true.
        super.doInBackground();
        Log.d("FBDLOG", "doInBackground");
        // Runs off the UI thread; the editor is shown right after the load finishes.
        AppManager.getInstance().getDocumentInterop().LoadDocument(mSelectedDocument);
        AppManager.getInstance().showSketchEditor();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isDefaultFile) {
        Log.d("FBDLOG", "onPostExecute");
        // Help is shown before super.onPostExecute dismisses the progress dialog.
        if(mbShowGettingStarted) {
            Log.d("FBDLOG", "OpenFile - Getting started.");
            FBDHelp.showHelpTopic(FBDHelp.HelpTopic.Help_FirstTimeRun);
        }

        super.onPostExecute(isDefaultFile);
    }
}
