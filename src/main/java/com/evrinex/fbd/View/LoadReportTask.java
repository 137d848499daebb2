/*
 * Generates a report in the background and loads it into a WebView. Playback is paused and a
 * creating-report flag is set before work starts. The flag is cleared afterwards, and then the
 * index page is loaded.
 */
package com.evrinex.fbd.View;

import android.util.Log;
import android.webkit.WebView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDUtil;

import java.io.File;

public class LoadReportTask extends LongTask {

    boolean mbLowMemorydevice;
    WebView mReportView;
    String mReportFileName;
    String mIndexFileName;

    public LoadReportTask(WebView reportView, boolean lowMemorydevice) {
        super(R.string.report_pleasewait);
        mReportView = reportView;
        mbLowMemorydevice = lowMemorydevice;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        super.doInBackground();
        mReportFileName = FBDUtil.generateReport("", mbLowMemorydevice);
        mIndexFileName = PlatformServices.GetInstance().GetFiles().getReportFolderPath();
        // Tablets use index.html and other devices use indexi.html, both inside the report folder.
        mIndexFileName += AppManager.getInstance().isTablet() ? "/index.html" : "/indexi.html" ;
        // If that index page does not exist, the generated report file is shown instead.
        if(!new File(mIndexFileName).exists())
            mIndexFileName = mReportFileName;

        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PlatformServices.GetInstance().GetUINotifications().SetInsideCreatingReport(true);
        AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
    }

    @Override
    protected void onPostExecute(Boolean isDefaultFile) {
        Log.d("FBDLOG", "onPostExecute");

        super.onPostExecute(isDefaultFile);
        // The flag is cleared only after the dialog is dismissed. Playback is not resumed here.
        PlatformServices.GetInstance().GetUINotifications().SetInsideCreatingReport(false);

        String fileFullPath = "file://" + mIndexFileName;
        // false clears only the in-memory cache, not files on disk, so stale content in memory is
        // not reused.
        mReportView.clearCache(false);
        mReportView.loadUrl(fileFullPath);
    }
}
