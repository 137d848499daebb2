/*
 * Runs one sharing action picked by the "action" extra of the launching intent, and then finishes.
 * The email actions build a send intent from the other extras and hand it to a chooser. The cloud
 * actions sign in through SSO and upload the attached file with a horizontal progress dialog.
 * sendToCloud creates mProgressHandler and mCallback, and then starts connectToCloudTask, which
 * calls authorize on the UI thread. The callback's onSuccess runs doUpload, whose
 * UploadToCloudTask reports its steps through the handler and ends in finishUpload. The tasks read
 * the shared fields rather than their own copies, so each flow must set them before it starts a
 * task.
 */
package com.evrinex.fbd.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.evrinex.fbd.cloud.NitrogenApi;
import com.evrinex.fbd.cloud.OxygenApi;
import com.evrinex.fbd.cloud.SSO;
import com.evrinex.fbd.cloud.SSOAsyncCallback;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FileUtil;
import com.evrinex.fbd.utils.XMLResponseParser;

import java.io.File;
import java.util.ArrayList;

import org.scribe.model.Response;

public class SocialActivity extends ManagedActivity {
    /**
     * Extra key whose value onCreate compares, ignoring case, against the action_* values below;
     * action_attachFile, action_attachVideoFile, action_setSubject, action_setContent,
     * action_useFEDirectory and diagram_path are instead used as keys for the data those actions
     * read.
     */
    public static String action = "action";
    public static String action_sendByEmail = "sendByEmail";
    public static String action_sendAsDxf = "sendAsDxf";
    public static String action_sendFeedback = "sendFeedback";
    public static String action_attachFile = "attachfile";
    public static String action_useFEDirectory = "useFEDirectory";
    public static String action_attachVideoFile = "attachVideoFile";
    public static String diagram_path = "diagrampath";
    public static String action_setSubject = "setSubject";
    public static String action_setContent = "setContent";
    public static String action_sendToCloud = "sendToCloud";
    public static String action_sendToCloudAsDxf = "sendToCloudAsDxf";
    public static String action_cloudSettings = "cloudSettings";
    public static String action_sendToCloudAsAFE = "sendToCloudAsAFE";
    public static String action_sendByEmailAsAFE = "sendByEmailAsAFE";
    public static String action_sendCorruptedFeedbackByEmail = "sendCorruptedFeedbackByEmail";

    public static final int actionId_sendByEmail = 1;
    public static final int actionId_sendAsDxf = 2;
    public static final int actionId_sendFeedback = 3;

    /**
     * Callback handed to SSO login or authorize; it is assigned on the UI thread by sendToCloud,
     * or in the background by cloudSettingsTask, before the call that receives it.
     */
    SSOAsyncCallback mCallback;

    /**
     * Replaced by each flow and reached from background and UI threads alike; cancelUpload calls
     * it without a null check, which is safe there because sendToCloud sets it before the Cancel
     * button can be pressed.
     */
    ProgressBarHandler mProgressHandler;

    /**
     * Stays null until doUpload runs, so a Cancel pressed during sign-in finds no upload to stop.
     */
    UploadToCloudTask mUploadTask;

    /**
     * Dialog of the cloud settings flow only: created in cloudSettingsTask.onPreExecute, passed to
     * logInOut, and dismissed by the success callback.
     */
    ProgressDialog progress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Logs the event before super.onCreate.
        PlatformServices.GetInstance().GetSystemServices()
                .FlurryLogEvent("SocialActivity.onCreate");

        super.onCreate(savedInstanceState);

        // The intent must carry extras with the action key: a missing key makes actionId null, and
        // both the Log call and the comparisons below then throw a NullPointerException.
        Bundle extras = this.getIntent().getExtras();
        String actionId = extras.getString(action);
        Log.v("FBDLOG", actionId);

        // A value that matches none of the branches leaves the activity open with nothing done.
        // The "AsAFE" values share the sendToCloud and sendByEmail paths with their plain forms.
        if (actionId.equalsIgnoreCase(action_sendByEmail)) {
            sendByEmail();
        } else if (actionId.equalsIgnoreCase(action_sendAsDxf)) {
            sendAsDxf();
        } else if (actionId.equalsIgnoreCase(action_sendFeedback)) {
            sendFeedback();
        } else if (actionId.equalsIgnoreCase(action_sendToCloud)) {
            sendToCloud();
        } else if (actionId.equalsIgnoreCase(action_sendToCloudAsDxf)) {
            sendToCloudAsDxf();
        } else if (actionId.equalsIgnoreCase(action_cloudSettings)) {
            cloudSettings();
        } else if (actionId.equalsIgnoreCase(action_sendToCloudAsAFE)) {
            sendToCloud();
        } else if (actionId.equalsIgnoreCase(action_sendByEmailAsAFE)) {
            sendByEmail();
        } else if (actionId.equalsIgnoreCase(action_sendCorruptedFeedbackByEmail)){
            sendCorruptedEmailFeedback();
        }

    }

    /**
     * Modal alert that the user cannot dismiss by going back; its Ok button finishes the activity.
     * Both tasks show it from onPostExecute when m_errorNum is 0.
     */
    private void ShowConnectionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                AppManager.getInstance().getResources()
                        .getString(R.string.cloud_connection_warning))
                .setCancelable(false)
                .setTitle(
                        AppManager.getInstance().getResources()
                                .getString(R.string.app_name))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SocialActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the account settings after an SSO login. m_errorNum keeps -1 on success and is set to
     * 0 when the device is offline or SSO setup fails, which makes onPostExecute show the
     * connection alert.
     */
    public class cloudSettingsTask extends AsyncTask<Void, Void, Void> {
        int m_errorNum = -1;
        Activity m_activity = null;
        SSO m_sso = null;
        String m_UserInfoURL = "";

        public cloudSettingsTask(Activity activity) {
            this.m_activity = activity;
        }

        @Override
        protected void onPreExecute() {
            Log.v("FBDLOG",
                    "SocialActivity.cloudSettings / "
                            + Thread.currentThread().getName());

            // onPreExecute runs on the UI thread, so the dialog can be built here; wrapping it in
            // a new ProgressBarHandler replaces any handler left by an earlier flow.
            progress = new ProgressDialog(this.m_activity);
            String appName = AppManager.getInstance().getResources()
                    .getString(R.string.app_name);
            progress.setTitle(appName);
            String message = AppManager.getInstance().getResources()
                    .getString(R.string.cloud_authorization_in_progress);
            progress.setMessage(message);
            progress.setIndeterminate(true);
            mProgressHandler = new ProgressBarHandler(progress);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v("FBDLOG",
                    "SocialActivity.cloudSettings / "
                            + Thread.currentThread().getName());

            // Built on the background thread but invoked later by SSO. On success it fetches the
            // login WebView, then on the UI thread dismisses progress, finishes the activity if
            // SSO reports the logon was shown, and loads the account info URL from m_sso, which is
            // assigned below before logInOut can call back.
            mCallback = new SSOAsyncCallback() {
                @Override
                public void onSuccess() {
                    final WebView webview = SSO
                            .getLogInWebView(cloudSettingsTask.this.m_activity);
                    super.onSuccess();

                    AppManager.runOnUiThread(new Runnable() {
                        public void run() {

                            progress.dismiss();
                            if (true == SSO.logonShown()) {
                                SocialActivity.this.finish();
                            }

                            webview.bringToFront();
                            webview.loadUrl(m_sso.getAccountInfoUrl());
                        }
                    });
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    SocialActivity.this.mProgressHandler.OnCancel();
                }
            };

            // Offline: dismiss the dialog and flag the error; the alert itself is shown later by
            // onPostExecute on the UI thread.
            if (false == OxygenApi.isOnline(getApplicationContext())) {
                SocialActivity.this.mProgressHandler.OnCancel();
                m_errorNum = 0;
            } else {
                try {
                    m_sso = SSO.getSSO();
                } catch (Exception ex) {
                    SocialActivity.this.mProgressHandler.OnCancel();
                    m_errorNum = 0;
                    return null;
                }

                // The login view is created and logInOut is started through
                // AppManager.runOnUiThread because they work with views. Their result arrives
                // through mCallback, not through this task's return value.
                try {
                    AppManager.runOnUiThread(new Runnable() {
                        public void run() {

                            View loginview = SSO.getLogInView(cloudSettingsTask.this.m_activity);
                            m_sso.logInOut(loginview, mCallback, progress);
                        }
                    });
                } catch (Exception ex) {
                    Log.e("Exception",
                            ex.getMessage() + " " + ex.toString(), ex);
                    SocialActivity.this.mProgressHandler.OnCancel();
                    m_errorNum = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Log.d("FBDLOG", "onPostExecute");
            super.onPostExecute(null);
            // Only 0 means failure; -1, the initial value, lets the task end silently.
            if (m_errorNum == 0) {
                ShowConnectionAlert();
            }
        }
    }

    /** open cloud Settings task */
    public void cloudSettings() {
        // A fresh task is created each time because an AsyncTask instance can only be executed
        // once.
        new cloudSettingsTask(this).execute();

    }

    /** Send To Cloud As DXF task */
    public void sendToCloudAsDxf() {
        Log.v("FBDLOG",
                "SocialActivity.sendToCloudAsDxf / "
                        + Thread.currentThread().getName());
        // Shares the upload path; UploadToCloudTask treats the file as DXF when its name ends with
        // ".dxf", and then skips the preview upload.
        sendToCloud();
    }

    /**
     * The user hit the cancel button during an upload. Stop as quickly as
     * possible.
     */
    public void cancelUpload() {
        // cancel(true) also interrupts the worker thread; doInBackground also checks isCancelled
        // between network calls.
        if (mUploadTask != null) {
            mUploadTask.cancel(true);
        }
        mProgressHandler.OnCancel();
        // Finishing here also makes isFinishing() true, which the success callback in sendToCloud
        // checks, so a Cancel pressed during sign-in keeps the upload from starting.
        finish();
    }

    /**Send To Cloud task*/
    public void sendToCloud() {
        Log.v("FBDLOG",
                "SocialActivity.sendToCloud / "
                        + Thread.currentThread().getName());

        // The bar starts at 0 and grows by the OnAction increments. A successful non-DXF upload
        // adds 10+10+20+20+20+10+10+10 = 110, which ProgressBar caps at its maximum (100 unless
        // set), so the bar ends full.
        final ProgressDialog progressBar = new ProgressDialog(this);
        mProgressHandler = new ProgressBarHandler(progressBar);

        String appName = AppManager.getInstance().getResources()
                .getString(R.string.app_name);
        progressBar.setTitle(appName);
        String message = AppManager.getInstance().getResources()
                .getString(R.string.cloud_connecting);
        progressBar.setMessage(message);

        // This negative button is later relabelled "Done" by OnPreDone or given the failure text
        // by OnFailure; until then it maps to cancelUpload.
        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelUpload();
                    }
                });
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        // Assigned before connectToCloudTask starts, because that task passes this field to
        // authorize.
        mCallback = new SSOAsyncCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                // Start the upload on the UI thread.
                AppManager.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing())   // not after Cancel
                            doUpload();
                    }
                });
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // OnFailure shows the text on the dialog's button, waits 500 ms on the calling
                // thread, then dismisses the dialog; the activity stays open.
                mProgressHandler.OnFailure("Connect to server failed.");
            }
        };
        new connectToCloudTask(this).execute();

    }

    /**Do Upload task*/
    public void doUpload() {
        Log.v("FBDLOG",
                "SocialActivity.doUpload / " + Thread.currentThread().getName());

        // Reached from the success callback on the UI thread; a new task instance is needed per
        // upload because an AsyncTask runs only once.
        mUploadTask = new UploadToCloudTask();
        mUploadTask.execute();
    }

    /** finish upload task */
    public void finishUpload() {
        Log.v("FBDLOG",
                "SocialActivity.finishUpload / "
                        + Thread.currentThread().getName());
        // Called from onPostExecute, so the 500 ms sleep blocks the UI thread while "Done" is
        // posted; the dialog is then dismissed and the activity finished.
        mProgressHandler.OnPreDone();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Log.e("ERROR", "Thread was Interrupted");
        }
        mProgressHandler.OnDone();
        finish();
    }

    /**Send corrupted files by email task */
    public void sendCorruptedEmailFeedback()
    {
        // Sends to a fixed support recipient; subject and body come from the extras, and the
        // attachments come from the "corruptedFiles" path list.
        String tos[] = new String[] { "feedback@support.example" };
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,tos);
        
        setSubject(emailIntent);
        
        setContent(emailIntent);
        
        // attach all corrupted files
        attachCorruptedFiles(emailIntent);

        SendEmail(emailIntent);
    }
    /**Send to email task */
    public void sendByEmail() {
        Log.v("FBDLOG",
                "SocialActivity.sendByEmail / "
                        + Thread.currentThread().getName());

        // send to email application
        Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND_MULTIPLE);
        // ACTION_SEND_MULTIPLE is needed because attachFile stores an ArrayList of Uris under
        // EXTRA_STREAM; the empty recipient array leaves the address to the user.
        emailIntent.setType("text/plain");
        String tos[] = new String[] {};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        // set subject for email
        setSubject(emailIntent);
        // set text for email
        setContent(emailIntent);
        // attach file for email
        attachFile(emailIntent);

        SendEmail(emailIntent);
    }

    /**Send as dxf task */
    public void sendAsDxf() {
        Log.v("FBDLOG",
                "SocialActivity.sendAsDxf / "
                        + Thread.currentThread().getName());
        // send to email application
        String tos[] = new String[] {};
        // Plain ACTION_SEND, because attachDxf stores a single Uri. The subject joins the app
        // name, " DXF " and the datafile string: with names "App" and "Data" it is "App DXF Data".
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        String appName = AppManager.getInstance().getResources()
                .getString(R.string.app_name);
        String feedback = AppManager.getInstance().getResources()
                .getString(R.string.datafile);
        String subject = String.format("%s%s%s", appName, " DXF ", feedback);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Formatting an empty pattern gives an empty body.
        String emailBody = String.format("");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        // attach to email
        attachDxf(emailIntent);

        SendEmail(emailIntent);
    }

    /**set Subject for email task */
    private void setSubject(Intent emailIntent) {
        // The subject extra must be present, since a null subject throws on length(); an empty
        // subject falls back to the app name.
        Bundle bundle = this.getIntent().getExtras();
        String subject = bundle.getString(action_setSubject);
        if (subject.length() == 0)
            subject = AppManager.getInstance().getResources()
                    .getString(R.string.app_name);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    }

    /**set content for email task */
    private void setContent(Intent emailIntent) {
        Bundle bundle = this.getIntent().getExtras();
        // The body text is taken from the content extra as it is, with no fallback.
        String content = bundle.getString(action_setContent);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
    }

    /**Attach dxf email task */
    private void attachDxf(Intent emailIntent) {
        Bundle extras = this.getIntent().getExtras();
        // Reads the same key as the other attachment paths; a missing path makes new File throw a
        // NullPointerException.
        String filePath = extras.getString(action_attachFile);
        emailIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(filePath)));
    }

    /**Attach corrupted files email task */
    private void attachCorruptedFiles(Intent emailIntent) {
        ArrayList<Uri> uris= new ArrayList<Uri>();
        ArrayList<String> CorruptedFilesPath = this.getIntent().getStringArrayListExtra("corruptedFiles");
        for (int i =0; i< CorruptedFilesPath.size();++i)
        {
            File tempFile = new File(CorruptedFilesPath.get(i));
            uris.add(Uri.fromFile(tempFile));
        }
        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
    }
    /**Attach file for email task */
    private void attachFile(Intent emailIntent) {
        // The main file is always the first Uri; the video is appended only when its key is
        // present, so a call with both extras attaches two files.
        ArrayList<Uri> uris= new ArrayList<Uri>();
        Bundle extras = this.getIntent().getExtras();
        String filePath = extras.getString(action_attachFile);
        File tempFile = new File(filePath);
        uris.add(Uri.fromFile(tempFile));
        String strVideoPath =  extras.getString(action_attachVideoFile);
        if (strVideoPath != null)
        {
            File videoFile = new File(strVideoPath);
            uris.add((Uri.fromFile(videoFile)));
        }
        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
    }

    /**Send feedback by email task */
    public void sendFeedback() {

        Log.v("FBDLOG",
                "SocialActivity.sendFeedback / "
                        + Thread.currentThread().getName());
        // send to email application
        String tos[] = new String[] {};
        // Only a subject and an empty body, with no attachment. The subject is the app name, a
        // space, then the feedback string.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("message/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        String appName = AppManager.getInstance().getResources()
                .getString(R.string.app_name);
        String feedback = AppManager.getInstance().getResources()
                .getString(R.string.feedback);
        String subject = String.format("%s%s%s", appName, " ", feedback);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String emailBody = String.format("");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

        SendEmail(emailIntent);
    }

    /**send email task */
    private void SendEmail(Intent emailIntent) {
        try {
            String select_emailapplication = AppManager.getInstance().getResources().getString(R.string.select_emailapplication);
            AppManager.getInstance().getCurrentActivity().startActivity(Intent.createChooser(
                    emailIntent, select_emailapplication));

            setResult(Activity.RESULT_OK,
                    AppManager.getInstance().getCurrentActivity().getIntent());
            finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(AppManager.getInstance().getCurrentActivity(),
                    R.string.noemailclient, Toast.LENGTH_SHORT).show();
        }
    }

    /**finish */
    @Override
    public void finish() {
        // Logs the finish call and its thread, then finishes as usual.
        Log.v("FBDLOG",
                "SocialActivity.finish (!!) / "
                        + Thread.currentThread().getName());
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /* Async Task */
    private class UploadToCloudTask extends AsyncTask<Void, ProgressActionId, Short> {
        /**
         * Compile-time int constants. Because they are constants, doInBackground can return them
         * as Short through narrowing and boxing, and onPostExecute unboxes res to compare.
         */
        private final int res_error = -1;
        private final int res_finnished = 1;
        private final int res_canceled = 0;

        @Override
        protected void onProgressUpdate(ProgressActionId... progress) {
            Log.v("FBDLOG", "UploadToCloudTask.onProgressUpdate / "
                    + Thread.currentThread().getName());

            // Only the first published value is used; each publishProgress call passes exactly
            // one.
            mProgressHandler.OnAction(progress[0]);
        }

        @Override
        protected void onPostExecute(Short res) {
            Log.v("FBDLOG",
                    "UploadToCloudTask.onPostExecute / "
                            + Thread.currentThread().getName());

            // Finished adds one more verifying step before the Done handling. Error shows the
            // failure text on the button; the activity stays open.
            if (res == res_finnished) {
                mProgressHandler.OnAction(ProgressActionId.eVerifying);
                finishUpload();
            } else if (res == res_canceled) {
                mProgressHandler.OnCancel();
                finish();
            } else if (res == res_error) {
                mProgressHandler.OnFailure("Error Signing to server.");
            }
        }
        @Override
        protected Short doInBackground(Void... params) {

            Log.v("FBDLOG",
                    "UploadToCloudTask.doInBackground / "
                            + Thread.currentThread().getName());

            // First of three uploading steps of 20 each.
            publishProgress(ProgressActionId.eUploading);

            try {

                // Each API object wraps SSO.getSSO(); any exception from here to the end becomes
                // res_error in the catch below.
                NitrogenApi.File fileApi = new NitrogenApi(SSO.getSSO())
                        .getFileApi();
                NitrogenApi.Folder folderApi = new NitrogenApi(SSO.getSSO())
                        .getFolderApi();

                // Cancellation checkpoint; the task stops between network calls, not in the middle
                // of one.
                if (isCancelled())
                    return res_canceled;

                // get default folder
                String folderId;
                Bundle extras = getIntent().getExtras();
                // Folder choice: when IsForceEffectApp is true the first folder name is always
                // used; otherwise the useFEDirectory extra, false by default, picks between the
                // two names.
                boolean bUseFEFolder = extras.getBoolean(action_useFEDirectory, false);
                if (PlatformServices.GetInstance().IsForceEffectApp())
                {
                    folderId = folderApi.getFolderId("ForceEffect Files");
                }else
                {
                	if (bUseFEFolder)
                		folderId = folderApi.getFolderId("ForceEffect Files");
                	else
                		folderId = folderApi.getFolderId("ForceEffect Motion Files");
                }
                // Upload file to nitrogen server
                String filePath = extras.getString(action_attachFile);
                // The whole file is read into memory before the upload.
                byte data[] = FileUtil.readFile(filePath);
                File tmpFile = new File(filePath);
                String fileName = tmpFile.getName();
                // The check is case-sensitive: "plan.dxf" counts as DXF, but "plan.DXF" does not
                // and still gets a preview.
                Boolean bDXFFile = fileName.endsWith(".dxf");

                Response uploadResp = null;
                String fileId = fileApi.getFileId(folderId, fileName);
                if (isCancelled())
                    return res_canceled;

                publishProgress(ProgressActionId.eUploading);

                String fileVersion;
                // A new file gets its id and version from the upload response, looked up by file
                // name. An existing file keeps its id, and only the new version is read from the
                // response.
                if (fileId.length() == 0) {
                    uploadResp = fileApi.upload(folderId, fileName, data);
                    String responseBody = uploadResp.getBody();
                    Log.i("upload response:", responseBody);
                    XMLResponseParser xrp = new XMLResponseParser(responseBody);
                    fileId = xrp.GetSpecificFileId(fileName);
                    fileVersion = xrp.GetFileVersionId(fileId);
                    Log.i("file name:" + fileName + "file version: %s",
                            fileVersion);
                } else {
                    uploadResp = fileApi.update(folderId, fileId,
                            fileName, data);
                    String responseBody = uploadResp.getBody();
                    Log.i("upload response:", responseBody);
                    XMLResponseParser xrp = new XMLResponseParser(responseBody);
                    fileVersion = xrp.GetFileVersionId(fileId);
                    Log.i("file name:" + fileName + "file version: %s",
                            fileVersion);
                }
                publishProgress(ProgressActionId.eUploading);
                // if this was a dxf file, do not upload preview and thumbnail
                if (bDXFFile == false) {
                    // Renders the preview JPEG natively from the diagram_path extra; the file id
                    // and version above tie it to the uploaded file.
                    String datafile = extras.getString(diagram_path);
                    byte jpegData[] = PlatformServices.nativeGetPreview(true,
                            datafile);

                    if (isCancelled())
                        return res_canceled;
                    // A failed preview upload reports an error even though the file itself was
                    // already uploaded.
                    if (fileApi.uploadPreviewAndThumbnail(folderId, fileId,
                            fileVersion, jpegData) == false) {
                        return res_error;
                    }
                }
                publishProgress(ProgressActionId.eVerifying);
                // If cancel(true) interrupts this sleep, the InterruptedException reaches the
                // catch below like any other failure.
                Thread.sleep(500);
                publishProgress(ProgressActionId.eVerifying);
            } catch (Exception ex) {
                Log.e("Exception", ex.getMessage(), ex);
                return res_error;
            }
            return res_finnished;
        }
    }

    /**
     * Uses the same m_errorNum convention as cloudSettingsTask: -1 means success, and 0 triggers
     * the dialog dismissal and the connection alert.
     */
    class connectToCloudTask extends AsyncTask<Void, Void, Void> {
        int m_errorNum = -1;
        Activity m_activity = null;
        SSO m_sso = null;

        public connectToCloudTask(Activity activity) {
            this.m_activity = activity;
        }

        @Override
        protected void onPreExecute() {
            Log.d("FBDLOG", "connectToCloudTask onPreExecute");
            super.onPreExecute();
            // On the UI thread: show the dialog and take the first 10-point connecting step.
            mProgressHandler.Show();
            mProgressHandler.OnAction(ProgressActionId.eConnecting);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v("FBDLOG",
                    "SocialActivity.connectToCloud / "
                            + Thread.currentThread().getName());

            // Offline sets only the flag; onPostExecute then dismisses the dialog and shows the
            // alert.
            if (false == OxygenApi.isOnline(getApplicationContext())) {
                m_errorNum = 0;
            } else {
                try {
                    m_sso = SSO.getSSO();
                } catch (Exception ex) {
                    // Called on the background thread, so OnFailure's 500 ms wait does not block
                    // the UI; onPostExecute then also dismisses and shows the alert.
                    mProgressHandler
                            .OnFailure("Connect to server failed.");
                    m_errorNum = 0;
                    return null;
                }

                try {
                    AppManager.runOnUiThread(new Runnable() {
                        public void run() {

                            View loginview = SSO.getLogInView(connectToCloudTask.this.m_activity);
                            // authorize receives the mCallback set by sendToCloud, whose onSuccess
                            // starts doUpload; the signing-in step adds 10 once authorize returns.
                            m_sso.authorize(
                                    loginview,
                                    mCallback,
                                    mProgressHandler.getProgressDialog());
                            mProgressHandler
                                    .OnAction(ProgressActionId.eSigningIn);
                        }
                    });

                } catch (Exception ex) {
                    // Flags only failures in handing the login work to the UI thread; failures of
                    // authorize itself arrive through mCallback.onFailure.
                    m_errorNum = 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Log.d("FBDLOG", "onPostExecute");
            super.onPostExecute(null);
            if (m_errorNum == 0) {
                // The dialog is dismissed before the alert so that the alert is not hidden behind
                // it.
                mProgressHandler.getProgressDialog().dismiss();
                ShowConnectionAlert();
            }
        }
    }

    /**
     * Steps of the cloud flow; OnAction maps each to a message and a progress increment, with
     * eOther taking the default branch.
     */
    public enum ProgressActionId {
        eConnecting, eSigningIn, eUploading, eVerifying, eOther
    }

    /**
     * Wraps one ProgressDialog and posts every change through AppManager.runOnUiThread, so its
     * methods can be called from background tasks as well as the UI thread.
     */
    public class ProgressBarHandler {
        private ProgressDialog mProgress;
        /**
         * Fields rather than locals, so a posted runnable reads whatever values are set when it
         * runs, not when it was posted.
         */
        private String progressMessage;
        private int progressIncrement;
         public ProgressDialog getProgressDialog() {
             return mProgress;
           }
        ProgressBarHandler(ProgressDialog p) {
            mProgress = p;
        }

        void Show() {
            Log.v("FBDLOG",
                    "ProgressBarHandler.Show / "
                            + Thread.currentThread().getName());
            // the following code is needed to run a code block on the UI
            // (rather than background) thread
            AppManager.runOnUiThread(new Runnable() {
                public void run() {
                    mProgress.show();
                }
            });
        }

        void OnCancel() {
            Log.v("FBDLOG",
                    "ProgressBarHandler.OnCancel / "
                            + Thread.currentThread().getName());
            AppManager.runOnUiThread(new Runnable() {
                public void run() {
                    mProgress.dismiss();
                }
            });
        }

        void OnPreDone() {
            Log.v("FBDLOG",
                    "ProgressBarHandler.OnPreDone / "
                            + Thread.currentThread().getName());
            AppManager.runOnUiThread(new Runnable() {
                public void run() {
                    // Relies on the negative button that sendToCloud adds; the dialog of the cloud
                    // settings flow only ever reaches OnCancel.
                    mProgress.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setText("Done");
                }
            });
        }

        void OnDone() {
            Log.v("FBDLOG",
                    "ProgressBarHandler.OnDone / "
                            + Thread.currentThread().getName());
            AppManager.runOnUiThread(new Runnable() {
                public void run() {
                    mProgress.dismiss();
                }
            });
        }

        void OnFailure(final CharSequence msg) {
            Log.v("FBDLOG",
                    "ProgressBarHandler.OnFailure / "
                            + Thread.currentThread().getName());
            AppManager.runOnUiThread(new Runnable() {
                public void run() {
                    Button btn = mProgress
                            .getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn.setText(msg);
                }
            });
            // The wait gives the posted button text time to appear before OnDone dismisses the
            // dialog.
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                Log.e("ERROR", "Thread was Interrupted");
            }
            OnDone();
        }

        void OnAction(ProgressActionId actionId) {
            // Increments: connecting 10, signing in 10, uploading 20, verifying 10; any other step
            // adds 20.
            switch (actionId) {
                case eConnecting:
                    Log.v("FBDLOG",
                            "ProgressBarHandler.OnAction(eConnecting) / "
                                    + Thread.currentThread().getName());
                    progressMessage = AppManager
                            .getInstance()
                            .getResources().getString(R.string.cloud_connecting);
                    progressIncrement = 10;
                    break;
                case eSigningIn:
                    Log.v("FBDLOG",
                            "ProgressBarHandler.OnAction(eSigningIn) / "
                                    + Thread.currentThread().getName());
                    progressMessage = AppManager
                            .getInstance()
                            .getResources().getString(R.string.cloud_signing_in);

                    progressIncrement = 10;
                    break;
                case eUploading:
                    Log.v("FBDLOG",
                            "ProgressBarHandler.OnAction(eUploading) / "
                                    + Thread.currentThread().getName());
                    progressMessage = AppManager
                            .getInstance()
                            .getResources().getString(R.string.cloud_uploading);

                    progressIncrement = 20;
                    break;
                case eVerifying:
                    Log.v("FBDLOG",
                            "ProgressBarHandler.OnAction(eVerifying) / "
                                    + Thread.currentThread().getName());
                    progressMessage = AppManager
                            .getInstance()
                            .getResources().getString(R.string.cloud_verifying);

                    progressIncrement = 10;
                    break;
                // Leaves progressMessage unchanged, so the dialog keeps the previous step's text.
                default:
                    Log.v("FBDLOG",
                            "ProgressBarHandler.OnAction(default) / "
                                    + Thread.currentThread().getName());
                    progressIncrement = 20;
                    break;
            }
            AppManager.runOnUiThread(new Runnable() {
                public void run() {
                    mProgress.setMessage(progressMessage);
                    mProgress.incrementProgressBy(progressIncrement);
                }
            });
        }
    }
}
