/*
 * Shows the document gallery as a full-screen view and handles a file handed to the app by another
 * app. onCreate first quarantines documents whose .tmp sibling still exists. It then imports an
 * incoming file, or on a normal launch shows first-run notices and the splash screen. Work that
 * must happen after the view is live is recorded in the AppManager's gallery resume data, and
 * onResume consumes it to refresh, scroll and open the sketch editor. FBDApplication.MainActivity
 * points to this instance from the end of onCreate until onDestroy. The options menu acts on the
 * document selected in the gallery view.
 */
package com.evrinex.fbd.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrinex.fbd.View.CopyDocumentTask;
import com.evrinex.fbd.View.GalleryView;
import com.evrinex.fbd.View.LoadDocumentTask;
import com.evrinex.fbd.View.PromotionDialogView;
import com.evrinex.fbd.core.FBDRecovery;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.AppSettings;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.FileServices;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GalleryActivity extends ManagedActivity {
	
	private GalleryView mGalleryView = null;
	/**
	 * Set in onCreate when the launching intent carries data; onResume copies sample files only
	 * when this is true.
	 */
	private boolean m_bStartedAsOpenFile = false;	
	
	public static final String filePath = "FilePath";  
	public static final String splashShown = "splashShown";
	public static final String gotoSketchEdit = "gotoSketchEdit";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		int i;
		String CorruptedFileEx = ".corrupted";
		// Leftover .corrupted files from a previous run are removed first, so the pass below can
		// rename fresh ones without clashing.
		String[] corruptedDocuments = PlatformServices.GetInstance().GetFiles().GetAllCorruptedDocuments();
		for (i = 0; i < corruptedDocuments.length; i++)
		{
			File cor = new File(corruptedDocuments[i]);
			if (cor.exists())
				cor.delete();
		}

		String[] existingDocuments = PlatformServices.GetInstance().GetFiles().GetAllExistingDocuments();
		List<String> mCorruptedDocuments = new ArrayList<String>();

		// A document with a .tmp sibling is treated as corrupted: for document D with D.tmp
		// present, any old D.corrupted is deleted, D is renamed to D.corrupted, the new path is
		// recorded and D.tmp is removed.
		for (i = 0; i < existingDocuments.length; i++)
		{
			String tFileStr = existingDocuments[i] + ".tmp";
			File file = new File(tFileStr);
			if (file.exists())
			{
				File fileEx = new File(existingDocuments[i]);
				File fileCor = new File(existingDocuments[i] + CorruptedFileEx);
				if (fileCor.exists())
					fileCor.delete();
				fileEx.renameTo(fileCor);
				mCorruptedDocuments.add(existingDocuments[i] + CorruptedFileEx);
				file.delete();
			}
		}

		// Window features and flags must be set before the setContentView call

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mGalleryView = new GalleryView(this);
		AppManager.getInstance().setActiveView(mGalleryView);
		setContentView(mGalleryView);
		
		// Handle incoming file
		Intent intent = getIntent();
		// An intent with a data URI means the app was opened on a file; the splash is marked as
		// shown so it is skipped for this launch.
		if (intent != null && intent.getData() != null) 
		{
			FileServices fs = PlatformServices.GetInstance().GetFiles();
			String extension = fs.GetAppExtension();
			String fileName="";
			String tempFileName="";
			m_bStartedAsOpenFile = true;
			AppManager.getInstance().getGalleryResumeData().setSplashShown(true);

			// A content URI is read through the ContentResolver, and its display name seeds the
			// temp file name, defaulting to "Diagram_email" when the provider gives none; any
			// other scheme is treated as a filesystem path and copied directly.
			if (intent.getScheme() != null && intent.getScheme().equals("content"))
			{
				Uri uri = intent.getData();
				InputStream inputstream = readEmail(uri);
				if (inputstream != null)
				{
					fileName = getContentName(getContentResolver(), uri);
					if (fileName.length() == 0) fileName = "Diagram_email";
				
					tempFileName = fs.GetTempFileName(fileName,extension);
					FileServices.copyfile(inputstream, tempFileName);				
				}
			}
			else
			{
				Uri uri = intent.getData();
				if (uri != null)
				{
					String sourctFileName = uri.getPath();
					Log.v("FBDLOG","OpenFile - " + sourctFileName);
					fileName = "FEFile";
					tempFileName = fs.GetTempFileName(fileName,extension);
					FileServices.copyfile(sourctFileName, tempFileName);
				}
			}
			String destFolder = getDestination();
			File AppDir = new File(destFolder);
			try 
			{
				// createTempFile yields a unique name in the app folder, such as FEFile followed
				// by random digits and ".ext"; the empty placeholder is deleted and only its name
				// is kept as the destination.
				File created_file = File.createTempFile("FEFile", "." + extension, AppDir);
				fileName = created_file.getName();
				created_file.delete();
			} catch (IOException e) 
			{
				Log.e("FBDLOG","OpenFile - temp file error.");
			}
			// The extension is appended only when the name still lacks it, which happens when
			// createTempFile failed and fileName is still the earlier one.
			if (fileName.indexOf("."+extension)==-1)
				fileName = fileName + "." + extension;
			String destFileName = destFolder + "/" + fileName;
			String filePath = "";
			// A document with unsaved changes is closed before unpacking, with the saving flag set
			// around the close and any active command cancelled first.
			if (AppManager.getInstance().getDocumentInterop().NeedSaveDocument())
			{
				PlatformServices.GetInstance().GetUINotifications().SetInsideSavingDoc(true);
				AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
				AppManager.getInstance().getCommandManager().CancelActiveCommand();
				AppManager.getInstance().getDocumentInterop().CloseDocument();
				PlatformServices.GetInstance().GetUINotifications().SetInsideSavingDoc(false);
			}		
			// An empty result from UnpackToDocuments means the import failed; the temp copy is
			// deleted either way.
			filePath = DocumentInterop.UnpackToDocuments(tempFileName, destFileName);
			File tempFile = new File(tempFileName);
			tempFile.delete();
			if (filePath.length() > 0) 
			{
				Log.d("FBDLOG", "OpenFileActivity - PrepareStartingDoc");
				int nPrepareStartingDocFileResult = AppManager.getInstance().getDocumentInterop().PrepareStartingDocFileAndLog(filePath);
				// A result of zero or below is a failure: -1 selects the first error message and
				// any other value the second, and pressing OK finishes the activity.
				if (nPrepareStartingDocFileResult <= 0) 
				{
					Log.d("FBDLOG", "OpenFile - failed PrepareStartingDocFile filepath:" + filePath);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String sErrorMessage;
					if (nPrepareStartingDocFileResult == -1) 
					{
						sErrorMessage = getString(R.string.doc_open_error1);
					} else 
					{
						sErrorMessage = getString(R.string.doc_open_error2);
					}
					builder.setMessage(sErrorMessage);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GalleryActivity.this.finish();
						}
					});
					AlertDialog fatalErrorDialog = builder.create();
					fatalErrorDialog.show();
				} 
				else 
				{
					// These flags are not acted on here; onResume reads them, refreshes the
					// gallery scrolled to this file and opens it in the sketch editor.
					AppManager.getInstance().getGalleryResumeData().setScrolledFile(filePath);
					AppManager.getInstance().getGalleryResumeData().setGoToSketch(true);
					AppManager.getInstance().getGalleryResumeData().setRefreshGallery(true);
				}				
			}
			else 
			{
				AppManager.getInstance().getGalleryResumeData().setScrolledFile("");
				AppManager.getInstance().getGalleryResumeData().setGoToSketch(false);
			}
		}
		else
		{
			// MainActivity is null only when no gallery instance is alive, so the start counter
			// counts fresh launches, not recreations.
			if (FBDApplication.MainActivity == null)
			{
				int iAppStartCounter = FBDPreference.getInstance().getIntValue(
						"kAppStartCounter", 0);
				// The counter is read before it is incremented, so the alert shows on the second
				// fresh launch: the first stores 1, the second reads 1, shows the alert, enables
				// kFlurryEnabled and stores 2.
				if (iAppStartCounter == 1) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.flurry_alert_title);
					builder.setMessage(R.string.flurry_alert_content)
							.setCancelable(false).setNeutralButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
					AlertDialog alert_gs = builder.create();
					alert_gs.show();
					FBDPreference.getInstance().setBoolValue("kFlurryEnabled", true);
				}
				iAppStartCounter = iAppStartCounter + 1;
				FBDPreference.getInstance().setIntValue("kAppStartCounter", iAppStartCounter);
			}
			// The splash flag lives in shared resume data, so the splash appears once even if the
			// activity is recreated.
			if (!AppManager.getInstance().getGalleryResumeData().getSplashShown()) 
			{
				AppManager.getInstance().showSplashScreen();
				AppManager.getInstance().getGalleryResumeData().setSplashShown(true);
			}				
		}	

		AppSettings appSettings = PlatformServices.GetInstance().GetAppSettings();
		// Clearing key 9 here is what the check in onResume reads when deciding whether to show
		// the promotion dialog.
		appSettings.SetBoolForKey(9, false);
		
		FBDApplication.MainActivity = this;
	}

	@Override
	protected void onResume() 
	{
		Log.d("FBDLOG", "GalleryActivity.onResume()");
		super.onResume();		
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ResumeGalleryActivity");
		// Recovery and the promotion dialog run only when this query returns false; the promotion
		// also needs key 9 set and an active event.
		if (FBDPreference.getInstance().getFirstTimeRun(FBDPreference.key_first_time_run_getting_started, false) == false) {
			AppSettings appSettings = PlatformServices.GetInstance().GetAppSettings();

			FBDRecovery.getInstance().OnRecovery(mGalleryView);		
			if (appSettings.BoolForKey(9) == true) {
				if (PromotionDialogView.IsEvent()) {
					PromotionDialogView pdView = new PromotionDialogView(mGalleryView.getContext());
					pdView.showAtLocation(mGalleryView, Gravity.CENTER, 0, 0);
				}
			}
		}

		boolean bShowGettingStarted = false;
		// Samples are copied only when the app was opened on a file and either this is the first
		// run or the app version changed; the same preference keys are then called again with
		// true.
		if ((FBDPreference.getInstance().getFirstTimeRun(FBDPreference.key_first_time_run_copy_samples, false) 
				|| FBDPreference.getInstance().getAppVersionDiffers(false)) && m_bStartedAsOpenFile) 
		{
			Log.d("FBDLOG", "OpenFile - Copy samples.");
			PlatformServices.GetInstance().GetFiles().CopySampleFiles();
			FBDPreference.getInstance().getAppVersionDiffers(true);
			FBDPreference.getInstance().getFirstTimeRun(FBDPreference.key_first_time_run_copy_samples, true);
			// bShowGettingStarted is passed to the LoadDocumentTask below, so getting-started help
			// can follow the imported document.
			if (FBDPreference.getInstance().getFirstTimeRun(FBDPreference.key_first_time_run_getting_started, true))
			{
				AppSettings appSettings = PlatformServices.GetInstance().GetAppSettings();
				appSettings.SetBoolForKey(5, false);
				appSettings.SetIntForKey(4, 3);
				bShowGettingStarted = true;
			}
		}		
		// reset getting started if the app version changed
		if (FBDPreference.getInstance().getAppVersionDiffers(false))
		{
			AppSettings appSettings = PlatformServices.GetInstance().GetAppSettings();
			appSettings.SetBoolForKey(5, false);
			appSettings.SetIntForKey(4, 3);			
		}
		
		AppManager.getInstance().setActiveView(mGalleryView);
		// Each resume-data flag is cleared before it is acted on, so a later resume does not
		// repeat the refresh or reopen the sketch editor.
		if (AppManager.getInstance().getGalleryResumeData().getRefreshGallery())
		{
			AppManager.getInstance().getGalleryResumeData().setRefreshGallery(false);
			String scrolledFileName = AppManager.getInstance().getGalleryResumeData().getScrolledFile();
			AppManager.getInstance().getGalleryResumeData().setScrolledFile("");
			mGalleryView.refresh(scrolledFileName);
			if (AppManager.getInstance().getGalleryResumeData().getGoToSketch())
			{
				AppManager.getInstance().getGalleryResumeData().setGoToSketch(false);
				// An empty scrolled file name with go-to-sketch set starts a new document instead
				// of loading one.
				if (scrolledFileName.length() == 0) {
					AppManager.NewDocumentInSketchEditor();
				} 
				else 
				{
					new LoadDocumentTask(scrolledFileName, bShowGettingStarted).execute();
				}
			}
		}
		// Called last, after the gallery view is active and any pending document load has been
		// started.
		super.onResumed();		
	}
	
	public GalleryView getGalleryView() {
		return mGalleryView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.v("FBDLOG", "onActivityResult");
		// Results are only logged; no request code starts any follow-up work here.
		Log.v("FBDLOG", String.format("onActivityResult requestCode =%s resultCode= %s", requestCode, resultCode));
	}
	
	@Override
	protected void onPause() {
		Log.d("FBDLOG", "GalleryActivity.onPause()");
		super.onPause();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		// Temp files from imports are removed, and MainActivity is cleared so the next onCreate
		// counts as a fresh launch.
		FileServices.deleteTempDir();
		FBDApplication.MainActivity = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		//Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gallery_menu, menu);
		// Installs the layout factory that styles menu item views as they are inflated.
		setMenuBackground();
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void setMenuBackground() 
	{
		// The factory returns null for every view that is not an icon menu item, which makes the
		// inflater create those views in its usual way.
		getLayoutInflater().setFactory( new LayoutInflater.Factory() 
		{
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) 
			{
				View view = null;
				boolean isMenuItem = name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView");
				try
				{
					if ( isMenuItem )
					{
						LayoutInflater li = GalleryActivity.this.getLayoutInflater();
						// A one-element array is used because the anonymous classes below can only
						// capture final locals, yet they must set and read the created view.
						final View[] vs = new View[] {null};
						try
						{
							vs[0] = li.createView( name, null, attrs );
						}
						catch(InflateException e)
						{
							// Workaround for an Android 2.3 inflation bug
							hackAndroid23(name, attrs, li, vs);
						}

						// Posting defers the styling until the current inflation has returned, and
						// then sets a black background, the sysmenu_selector drawable and white
						// text.
						new Handler().post( new Runnable() 
						{
							public void run()
							{
								 vs[0].setBackgroundColor( Color.BLACK );
								 vs[0].setBackgroundDrawable(AppManager.getInstance().getResources().getDrawable(R.drawable.sysmenu_selector));
								 ((TextView) vs[0]).setTextColor(Color.WHITE);
							}
						});
						view = vs[0];
					}
				}
				catch (InflateException e) {}
				catch (ClassNotFoundException e) {}
				return view;
			}
		});
	}
	
	/**
	 * Inflates through a stub parser purely to reach li.createView from inside inflate; on success
	 * the created view is stored in vs[0].
	 */
	static void hackAndroid23(String name, AttributeSet attrs, LayoutInflater li, final View[] vs)
	{
		try
		{
			li.inflate( new XmlPullParser()
			{
				public void defineEntityReplacementText (String entityName,String replacementText) throws XmlPullParserException{}
				public int getAttributeCount() {return 0;}
				public String getAttributeName(int index) {return null;}
				public String getAttributeNamespace(int index) {return null;}
				public String getAttributePrefix(int index) {return null;}
				public String getAttributeType(int index) {return null;}
				public String getAttributeValue(int index) {return null;}
				public String getAttributeValue(String namespace, String attributeName) {return null;}
				public int getColumnNumber() {return 0;}
				public int getDepth() {return 0;}
				public int getEventType() throws XmlPullParserException {return 0;}
				public boolean getFeature(String featureName) {return false;}
				public String getInputEncoding() {return null;}
				public int getLineNumber() {return 0;}
				public String getName() {return null;}
				public String getNamespace() {return null;}
				public String getNamespace(String prefix) {return null;}
				public int getNamespaceCount(int depth) throws XmlPullParserException {return 0;}
				public String getNamespacePrefix(int pos) throws XmlPullParserException {return null;}
				public String getNamespaceUri(int pos) throws XmlPullParserException {return null;}
				public String getPositionDescription() {return null;}
				public String getPrefix() {return null;}
				public Object getProperty(String propertyName) {return null;}
				public String getText() {return null;}
				public char[] getTextCharacters(int[] holderForStartAndLength) {return null;}
				public boolean isAttributeDefault(int index) {return false;}
				public boolean isEmptyElementTag() throws XmlPullParserException {return false;}
				public boolean isWhitespace() throws XmlPullParserException {return false;}
				// next() is the first method inflate calls, so the view is created here and an
				// exception is thrown at once to end the inflate; LayoutInflater surfaces it as an
				// InflateException, which the outer catch absorbs.
				public int next() throws XmlPullParserException, IOException {
					try
					{
						vs[0] = (TextView) li.createView( name, null, attrs );
					}
					catch(InflateException e) {}catch (ClassNotFoundException e1) {}
					throw new XmlPullParserException("exit"); // Bail out
				}
				public int nextTag() throws XmlPullParserException, IOException {return 0;}
				public String nextText() throws XmlPullParserException, IOException {return null;}
				public int nextToken() throws XmlPullParserException, IOException {return 0;}
				public void require(int type, String namespace, String elementName) throws XmlPullParserException, IOException{}
				public void setFeature(String featureName, boolean state) throws XmlPullParserException{}
				public void setInput(Reader in) throws XmlPullParserException{}
				public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException{}
				public void setProperty(String propertyName, Object value) throws XmlPullParserException{}
			}, null, false);
		}
		catch(InflateException e){}
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) 
	{
		// Returning false when the last blueprint is selected keeps the menu from being shown.
		if (!mGalleryView.IsSelectedLastBlueprint())
		{
			String selectedDoc = mGalleryView.getSelectedDocumentPath();
			// For a sample, export and upload are hidden but duplicate stays; for a motion sample
			// all three are hidden; delete is never changed here.
			boolean bSample = PlatformServices.GetInstance().GetFiles().IsSampleDocument(selectedDoc);
			boolean bMotionSample = PlatformServices.GetInstance().GetFiles().IsMotionSampleInFE(selectedDoc);
						
			MenuItem export = menu.findItem(R.id.item_export);
			if (export != null) 
			{
				export.getItemId();
				export.setEnabled(!bSample && !bMotionSample);
				export.setVisible(!bSample && !bMotionSample);
			}
			MenuItem upload = menu.findItem(R.id.item_upload);
			if (upload != null) 
			{
				upload.setEnabled(!bSample && !bMotionSample);
				upload.setVisible(!bSample && !bMotionSample);
			}
			MenuItem duplicate = menu.findItem(R.id.item_duplicate);
			if (duplicate != null) 
			{
				duplicate.setEnabled(!bMotionSample);
				duplicate.setVisible(!bMotionSample);
			}
			return true;
		}
		else
			return false;
		
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mGalleryView==null)
			return super.onOptionsItemSelected(item);

		// Each branch logs a named event through FlurryLogEvent before acting; export and upload
		// share one popup, told apart by the boolean argument.
		if (item.getItemId() == R.id.item_export) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ExportDiagram");
				mGalleryView.PopupSendContextMenu(mGalleryView, false);
		}
		else if(item.getItemId() == R.id.item_upload){
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("UploadDiagramToCloud");
				mGalleryView.PopupSendContextMenu(mGalleryView, true);
		}
		else if(item.getItemId() == R.id.item_duplicate){
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("DuplicateDiagram");
				// Duplicate and delete do nothing when the last blueprint is selected, so both
				// need a real document selection.
				if (!mGalleryView.IsSelectedLastBlueprint()) {
					String selectedDocPath = mGalleryView.getSelectedDocumentPath();
					new CopyDocumentTask(mGalleryView, selectedDocPath, true).execute();
				}
		}
		else if(item.getItemId() == R.id.item_delete){
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("DeleteDiagram");
				if (!mGalleryView.IsSelectedLastBlueprint()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mGalleryView.getContext());
					builder.setTitle(R.string.deleteconfirmation_title);
					builder.setMessage(R.string.deleteconfirmation_message);
					builder.setPositiveButton(R.string.deleteconfirmation_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The selected path is read when the user confirms, not when the
							// dialog opens. The landscape and then the portrait preview are
							// deleted; the document is deleted and the gallery refreshed only when
							// both preview names are non-null.
							String selectedDoc = mGalleryView.getSelectedDocumentPath();
							String previewfilename = FileServices.getLandscapePreviewFileName(selectedDoc);
							if (previewfilename != null) {
								File file = new File(previewfilename);
								if (file.exists())
									file.delete();
								previewfilename = FileServices.getPortraitPreviewFileName(selectedDoc);
								if (previewfilename != null) {
									file = new File(previewfilename);
									if (file.exists())
										file.delete();
									AppManager.getInstance().getDocumentInterop().DeleteDocument(selectedDoc);
									mGalleryView.refresh("");
								}
							}
						}
					});
					builder.setNegativeButton(R.string.deleteconfirmation_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.show();
				}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Carries the corrupted file list into a dialog; the checkbox or multi-choice item sets
	 * mSendCorruptedFiles, and the positive click reads it.
	 */
	public class AlertDialogOnClick implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, CompoundButton.OnCheckedChangeListener
	{
		private boolean mSendCorruptedFiles = true;
		private List <String> mCorruptedFiles = null;

		public AlertDialogOnClick(List <String> files)
		{
			// The list must be an ArrayList, since onClick casts it for putStringArrayListExtra.
			mCorruptedFiles = files;
		}

        @Override
        public void onClick(DialogInterface dialog, int id) 
		{
			if (mSendCorruptedFiles)
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CorruptedFilesSendByEmail");
				Activity activity = AppManager.getInstance().getCurrentActivity();
				Intent intent = new Intent(activity, SocialActivity.class);
				intent.putExtra(SocialActivity.action, SocialActivity.action_sendCorruptedFeedbackByEmail );
				String appName = AppManager.getInstance().getResources().getString(R.string.app_name); 
				String dataFile = AppManager.getInstance().getResources().getString(R.string.datafile); 
				String corrFile = AppManager.getInstance().getResources().getString(R.string.corrupted_emailsubject); 
				// The subject joins the corrupted-subject string, the app name, a space and the
				// data-file string, in that order.
				String emailSubject = String.format("%s%s%s%s", corrFile, appName," ", dataFile);				
				intent.putExtra(SocialActivity.action_setSubject, emailSubject);
				String emailContent =  AppManager.getInstance().getResources().getString(R.string.corrupted_emailbody);		
				intent.putExtra(SocialActivity.action_setContent, emailContent);
				intent.putStringArrayListExtra("corruptedFiles", (ArrayList <String>)mCorruptedFiles);
				activity.startActivityForResult(intent, 0);
			}
        }

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			mSendCorruptedFiles = isChecked;
		}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			mSendCorruptedFiles = isChecked;			
		}
	}
	
	
	@Override
	public void onStart() {
	  // The session started here is ended in onStop, so the two calls stay paired across
	  // visibility changes.
	  PlatformServices.GetInstance().GetSystemServices().FluryConditionalStartSession(this);
      super.onStart(); 
	}

	@Override
	public void onStop() {
	  PlatformServices.GetInstance().GetSystemServices().FlurryEndSession(this);
	  super.onStop();
	}

    /**
     * Returns null when the provider cannot open the URI; the exception is only printed.
     */
    public InputStream readEmail(Uri uri) 
	{
        InputStream stream = null;
		try {
            stream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

	/**
	 * Creates the application data folder if it is missing and returns its path.
	 */
	private String getDestination() 
	{
		FileServices fileServices = PlatformServices.GetInstance().GetFiles();
		String destinationDirectory = fileServices.getApplicationDirPath();
		File destDir = new File(destinationDirectory);
		if (!destDir.exists()) 
		{
			Log.v("FBDLOG", "OpenFileActivity - creating application data folder");
			destDir.mkdirs();
		}
		return destinationDirectory;
	}

	/**
	 * Returns "" when the query gives no cursor, no row, no DISPLAY_NAME column or a null value;
	 * the cursor is closed on every path by the finally block.
	 */
	private String getContentName(ContentResolver resolver, Uri uri){
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null)
            return "";
        try {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst() && nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                return cursor.getString(nameIndex);
            } else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
		// Refreshing with an empty name redraws the gallery for the new configuration without
		// scrolling to a particular file.
		if (mGalleryView != null)
			mGalleryView.refresh("");
	}
}
