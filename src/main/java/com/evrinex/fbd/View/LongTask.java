/*
 * Base AsyncTask that shows an indeterminate spinner with a message from a string resource while
 * work runs, and dismisses it on completion. Subclasses call super in onPreExecute, doInBackground
 * and onPostExecute so the dialog is shown and dismissed.
 */
package com.evrinex.fbd.View;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.evrinex.fbd.services.AppManager;

public class LongTask extends AsyncTask<Void, Void, Boolean> {

    private int                 mStringId;
    private ProgressDialog      mProgressDialog;

    public LongTask(int stringId) {
        mStringId = stringId;
        // The dialog is bound to the current activity when the task is constructed, so one must be
        // current at that time.
        mProgressDialog = new ProgressDialog(AppManager.getInstance().getCurrentActivity());
        mProgressDialog.setCancelable(true);
    }

    @Override
    protected void onPreExecute() {
        Log.d("FBDLOG", "onPreExecute");
        super.onPreExecute();
        mProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(AppManager.getInstance().getResources().getString(mStringId));
        // Overrides the cancelable setting from the constructor, so the dialog cannot be dismissed
        // while work runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setIcon(null);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Log.d("FBDLOG", "doInBackground");
        // Always true; subclasses add their own work after calling this.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Log.d("FBDLOG", "onPostExecute");

        super.onPostExecute(aBoolean);
        mProgressDialog.dismiss();

    }
}
