/*
 * Browses diagram folders in cloud storage and downloads a chosen diagram into the local documents
 * directory. After sign-in, a background task looks up the two app folder ids and seeds the
 * navigation history, then DiagramBrowseTask lists the current folder and attaches a fresh adapter
 * to the expandable list. Child clicks either move through m_history, whose index 0 is the current
 * location, or, for a preview row, start DownloadFileTask. That task saves the file to a temp path
 * and picks a destination, then either replaces directly or asks whether to replace or copy; both
 * paths unpack, prepare the document and close the activity. The temp path, destination path,
 * remote modified date and preview bitmap are inherited fields written during the download and
 * read later on the main thread.
 */
package com.evrinex.fbd.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.fbd.View.AdapterCloudFolderBrowser;
import com.evrinex.fbd.cloud.NitrogenApi;
import com.evrinex.fbd.cloud.SSO;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.FileServices;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.AsyncTaskWithProgress;
import com.evrinex.fbd.utils.BitmapManipulator;
import com.evrinex.fbd.utils.FBDUtil;
import com.evrinex.fbd.utils.XMLResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.scribe.model.Response;

public class CloudDiagramBrowserActivity extends CloudFolderBrowserActivity implements
ExpandableListView.OnChildClickListener{
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the replace-or-copy prompt.
	 */
	private static final int DIALOG_REPLACE_FILE = 1001;
	
	/**
	 * Both folder ids are resolved by name in showCloudFolderBrowserTask.doInBackground and then
	 * handed to every adapter that DiagramBrowseTask builds.
	 */
	private String m_folderAFEMId = null;
	private String m_folderAFEId = null;
	
	/**
	 * The tasks are kept in fields so that their own Cancel listeners can reach and cancel them.
	 */
	private DownloadFileTask m_DownloadTask = null;
	private DiagramBrowseTask m_diagramBrowseTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("FBDLOG", "CloudDiagramBrowserActivity.onCreate / "
				+ Thread.currentThread().getName());
		PlatformServices.GetInstance().GetSystemServices()
				.FlurryLogEvent("CloudDiagramBrowserActivity.onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSignInFinished() {
		showCloudFolderBrowser();
	}
	
	@Override
	protected void showCloudFolderBrowser() {
		// The folder lookup makes network calls, so it runs off the main thread; the layout is set
		// up in the task's onPreExecute.
		new showCloudFolderBrowserTask(this).execute();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Compares the remote item, with the bitmap decoded in onChildClick and the date passed as
		// the fourth download parameter, against the local file that would be overwritten.
		case DIALOG_REPLACE_FILE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A cancelable dialog can be dismissed without choosing either action.
			builder.setCancelable(true);

			builder.setPositiveButton("Replace", new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					replace();
				}
			});
			builder.setNegativeButton("Make a copy",
					new Dialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							copy();
						}
					});
			
			View images = getLayoutInflater().inflate(R.layout.replace_alert, null);
			ImageView image_left = (ImageView)images.findViewById(R.id.image_left);
			image_left.setImageBitmap(m_bitMapCurrentItem);
			
			TextView text_left = (TextView)images.findViewById(R.id.text_left);
			// The remote date is converted from CST, while the local date comes from
			// File.lastModified and is formatted in the default locale.
			String dateTime = FBDUtil.formattedDateTimeFromCST(m_strModifiedDate);
			text_left.setText("Remote file:\n" + dateTime);
			
			ImageView image_right = (ImageView)images.findViewById(R.id.image_right);
			Bitmap bmp = PlatformServices.getPreviewBitmap(this.m_strDownloadedFilePathToSave, null);
			image_right.setImageBitmap(bmp);
			
			TextView text_right = (TextView)images.findViewById(R.id.text_right);
			File f = new File(m_strDownloadedFilePathToSave);
			Date localModified = new Date(f.lastModified());
			text_right.setText("Local file:\n" + DateFormat.getDateTimeInstance().format(localModified));
			
			builder.setView(images);
			builder.show();
			break;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void askReplace() {
		Log.v("FBDTEMP", "askReplace / "
				+ Thread.currentThread().getName());

		// Posting to the UI thread lets this be called from any thread, because showDialog must
		// run on the main thread.
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(DIALOG_REPLACE_FILE);
			}
		});

	}

	@Override
	protected void replace() {
		Log.v("FBDTEMP", "replace / "
				+ Thread.currentThread().getName());

		int result;

		try {

			// Unpacks the downloaded temp file over the chosen destination; the returned path
			// replaces the field because it is used for preparation and the gallery update.
			m_strDownloadedFilePathToSave = DocumentInterop.UnpackToDocuments(
					m_strTempPath, m_strDownloadedFilePathToSave);
			// The temp file is deleted once its contents have been unpacked.
			File f = new File(m_strTempPath);
			f.delete();

			result = AppManager.getInstance().getDocumentInterop()
					.PrepareStartingDocFileAndLog(m_strDownloadedFilePathToSave);
			// A positive result means the document is ready; zero or a negative value is passed to
			// the error dialog, which shows the generic message for anything but -1.
			if (result > 0) {
				// Update gallery info
				AppManager.getInstance().updateGalleryInfo(
						m_strDownloadedFilePathToSave, true);

				finish();
			} else {
				ShowFileOperationError(result);
			}

		} catch (Exception ex) {
			Log.e("Exception - replace document", ex.getMessage(), ex);
			ShowFileOperationError(-1);
		}

	}

	@Override
	protected void copy() {
		Log.v("FBDTEMP", "copy / "
				+ Thread.currentThread().getName());

		int result;

		try {
			// Unlike replace, passes an empty target path, so UnpackToDocuments decides the
			// destination and the path it returns is used from here on.
			m_strDownloadedFilePathToSave = DocumentInterop.UnpackToDocuments(
					m_strTempPath, "");
			File f = new File(m_strTempPath);
			f.delete();

			result = AppManager.getInstance().getDocumentInterop()
					.PrepareStartingDocFileAndLog(m_strDownloadedFilePathToSave);
			if (result > 0) {
				// Update gallery info
				AppManager.getInstance().updateGalleryInfo(
						m_strDownloadedFilePathToSave, true);

				finish();
			} else {
				ShowFileOperationError(result);
			}

		} catch (Exception ex) {
			Log.e("Exception - copy document", ex.getMessage(), ex);
			ShowFileOperationError(-1);
		}
	}
	private void ShowFileOperationError(int state) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String strMessage;

		// -1 is the value both replace and copy pass when an exception occurs; every other state
		// selects the second message.
		if (state == -1) {
			strMessage = getString(R.string.doc_open_error1);
		} else {
			strMessage = getString(R.string.doc_open_error2);
		}

		builder.setMessage(strMessage);
		builder.setPositiveButton("OK",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Dismissing the error also closes the activity, so a failed open always leaves
				// the browser.
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	
	@Override
	protected void browse(String currentFolderId) {
		Log.v("FBDLOG", "CloudBrowserActivity.browse / "
				+ Thread.currentThread().getName());

		Log.v("FBDLOG", "CloudBrowserActivity.browse / "
				+ Thread.currentThread().getName());
		String strPath = getFolderPath();
		setTitle(strPath);

		// The root menu item may be absent if the options menu has not been created yet.
		if (mRootItemMnu != null){
			mRootItemMnu.setEnabled(true);
		}

		// Each browse builds a new task, because an AsyncTask instance can execute only once;
		// cancelling its progress dialog also closes the activity.
		m_diagramBrowseTask = new DiagramBrowseTask(
				this,
				AppManager.getInstance().getResources()
						.getString(R.string.app_name),
				AppManager.getInstance().getResources()
						.getString(R.string.cloud_downloadingdata), "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_diagramBrowseTask.cancel(true);
						CloudDiagramBrowserActivity.this.finish();
					}
				});

		m_diagramBrowseTask.execute(currentFolderId);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.v("FBDLOG", "CloudBrowserActivity.onChildClick / "
				+ Thread.currentThread().getName());

		// Child rows are maps carrying ID, TYPE, NAME and, for previews, FOLDERID, MODIFIED and
		// PREVIEWDOWNLOADED.
		Map<String, String> curFolder = m_adapter.getChild(groupPosition,
				childPosition);

		// check if this is header
		if (curFolder.get("ID") == "HEADER_AFEM_ID"
				|| curFolder.get("ID") == "HEADER_AFE_ID") {
			// Header rows return false, so the click is not consumed.
			return false;
		}

		int type = Integer.valueOf(curFolder.get("TYPE"));
		switch (type) {
		case 0: // Back Folder
			// Drops the current location so that back() works from the previous entry.
			m_history.remove(0);   //remove current
			back();
			return true;
		case 1: // File
			return false;
		case 2: // Directory
			try {
				// Navigate to child folder
				String folderId = curFolder.get("ID");
				String folderName = curFolder.get("NAME");

				// Save location
				Map<String, String> locItem = new HashMap<String, String>();
				locItem.put("NAME", folderName);
				locItem.put("ID", folderId);
				// TYPE "0" marks history entries the same way back-folder rows are marked.
				locItem.put("TYPE", "0");
				// Pushes at index 0 before browsing, so the head of m_history is always the folder
				// being shown.
				m_history.add(0, locItem);
				browse(folderId);

			} catch (Exception ex) {
				Log.e("access folder", ex.getMessage(), ex);
			}
			break;
		// For previews, TYPE 3 starts the download and, at the same time, decodes the preview for
		// the replace dialog's left image.
		case 3: // Preview
			// Only open/save diagram if preview has been downloaded
			if (curFolder.get("PREVIEWDOWNLOADED") == "TRUE") {
				m_DownloadTask = new DownloadFileTask(
						this,
						AppManager.getInstance().getResources()
								.getString(R.string.app_name),
						AppManager.getInstance().getResources()
								.getString(R.string.cloud_downloadingdata),
						"Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								m_DownloadTask.cancel(true);
								CloudDiagramBrowserActivity.this.finish();
							}
						});

				// Parameters are read by position in doInBackground: folder id, file id, name,
				// then modified date.
				m_DownloadTask.execute(curFolder.get("FOLDERID"), curFolder.get("ID"),
						curFolder.get("NAME"), curFolder.get("MODIFIED"));
				try {
					// Open preview
					String strImageName = m_adapter.mPreviews.get(curFolder
							.get("ID") + curFolder.get("FOLDERID"));
					m_bitMapCurrentItem = null;

					if (strImageName != null) {
						m_bitMapCurrentItem = BitmapManipulator
								.DecodeFromFileName(strImageName);
					}
					Log.i("FBDCLOUD", "bitmap loaded");

				} catch (Exception ex) {
					Log.e("access image", ex.getMessage(), ex);
				}
				// A preview row whose image has not finished downloading falls through to break
				// and is consumed without doing anything.
				return true;
			}

			break;
		}
		return true;

	}
	
	/**
	 * Sets up the list view, resolves the app folder ids and seeds the history; the first browse
	 * is started from onPostExecute.
	 */
	class showCloudFolderBrowserTask extends AsyncTask<Void, Void, Void> {
		CloudFolderBrowserActivity m_activity = null;

		public showCloudFolderBrowserTask(CloudFolderBrowserActivity activity) {
			m_activity = activity;
		}

		@Override
		protected void onPreExecute() {
			Log.d("FBDLOG", "connectToCloudTask onPreExecute");
			super.onPreExecute();
			setContentView(R.layout.cloud_storage);
			CloudDiagramBrowserActivity.this.m_res = CloudDiagramBrowserActivity.this.getResources(); 
			m_browserListView = (ExpandableListView)CloudDiagramBrowserActivity.this.findViewById(R.id.browserListView);
			m_browserListView.setOnChildClickListener(m_activity);
			m_browserListView.setGroupIndicator(getResources().getDrawable(R.drawable.group_statelist));
			// Returning true consumes group clicks, so the user cannot collapse the groups that
			// DiagramBrowseTask expands.
			m_browserListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
			
			getWindow().setFormat(PixelFormat.RGBA_8888);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// background processing
			
		    com.evrinex.fbd.cloud.NitrogenApi.Folder nFolderApi = new NitrogenApi(SSO.getSSO()).getFolderApi();
						
			m_folderAFEMId = nFolderApi.getFolderId("ForceEffect Motion Files");
			m_folderAFEId = nFolderApi.getFolderId("ForceEffect Files");
			
			// Chooses which of the two folders to open first, depending on the running app.
			m_currentFolderId = PlatformServices.GetInstance().IsForceEffectApp() ? m_folderAFEId : m_folderAFEMId;
			
			// Add root to history
			Map<String, String> locItem = new HashMap<String, String>();
			locItem.put("NAME", AppManager.getInstance().getResources().getString(R.string.cloud_documents));
			locItem.put("ID", "@root");
			locItem.put("TYPE", "0");
			// Root is pushed first and the app folder after it, both at index 0, so the app folder
			// becomes the current location with root one step back.
			m_history.add(0, locItem);

			// Add AFE folder to history
			locItem = new HashMap<String, String>();
			locItem.put("NAME", PlatformServices.GetInstance().IsForceEffectApp() ? "ForceEffect Files" : "ForceEffect Motion Files");
			locItem.put("ID", m_currentFolderId);
			locItem.put("TYPE", "0");
			m_history.add(0, locItem);
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("FBDLOG", "onPostExecute");
			super.onPostExecute(null);
					
			// Dismiss progress and browse the current folder
			if(mProgressHandler != null){
				mProgressHandler.getProgressDialog().dismiss();
				browse(m_currentFolderId);
			}
		}
	}

	
	/**
	 * Downloads one diagram to a temp file and chooses a local destination path; the Short result
	 * tells onPostExecute which step comes next.
	 */
	private class DownloadFileTask extends
			AsyncTaskWithProgress<String, Integer, Short> {

		// Return codes
		private final int res_error = -2;
		private final int res_cancel = -1;
		private final int res_ex = 0;
		private final int res_doreplace = 1;
		private final int res_askreplace = 2;

		DownloadFileTask(Context ctx, String title, String message,
				String buttonName, DialogInterface.OnClickListener listener) {
			super(ctx, title, message, buttonName, listener);

		}

		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);
			Log.v("FBDLOG", "DownloadFileTask.onPostExecute / "
					+ Thread.currentThread().getName());
			// BACK ON MAIN THREAD

			switch (result) {
			case res_doreplace:
				CloudDiagramBrowserActivity.this.replace();
				break;
			case res_askreplace:
				CloudDiagramBrowserActivity.this.askReplace();
				break;
			default:
				CloudDiagramBrowserActivity.this.finish();
				break;
			}

		}

		@Override
		protected Short doInBackground(String... params) {

			Log.v("FBDLOG", "DownloadFileTask.doInBackground / "
					+ Thread.currentThread().getName());

			// Starts as res_ex, so an exception before any return reaches the final return as 0.
			short res_end = res_ex;// assume exception

			try {
				
				publishProgress(20);
				Response httpResponse;
				NitrogenApi nApi = new NitrogenApi(SSO.getSSO());
				com.evrinex.fbd.cloud.NitrogenApi.File nFileApi = nApi.getFileApi(); 
				
				
				String folderId = params[0];
				String fileId = params[1];
				String fileName = params[2];

				// Flush cache
				nFileApi.flushCache(folderId, fileId);
				
				publishProgress(40);
				httpResponse = nFileApi.download(folderId, fileId);

				// Any status other than 200, including redirects, is treated as a download error.
				if (httpResponse.getCode() != HttpURLConnection.HTTP_OK) {
					// error downloading the diagram
					return res_error;
				}

				if (isCancelled() == false) {

					publishProgress(60);
					FileServices fs = PlatformServices.GetInstance()
							.GetFiles();
					String appExtension = fs.GetAppExtension();
					m_strTempPath = fs.GetTempFileName("ToUnpack",
							appExtension);
					File file = new File(m_strTempPath);

					FileOutputStream fileStream = new FileOutputStream(file);

					publishProgress(80);
					InputStream input = httpResponse.getStream();
					byte[] buffer = new byte[1024];
					int count = 0;
					// The finally block closes both streams even if a read or write fails; the
					// exception then reaches the outer catch and res_ex is returned.
					try {
						while ((count = input.read(buffer)) != -1) {
							fileStream.write(buffer, 0, count);
						}
					} finally {
						fileStream.close();
						input.close();
					}

					publishProgress(100);

					// Cancellation is checked again after the copy, so a cancel during the
					// transfer still returns res_cancel and no destination is chosen.
					if (isCancelled() == false) {
						
						m_strModifiedDate = params[3];
						// Only the last path segment of the remote name is kept, so the file
						// always lands directly in the documents directory.
						String baseName = new File(fileName).getName();
						m_strDownloadedFilePathToSave = fs
								.getDocumentsDirectory()
								+ fs.GetPathDelimiter() + baseName;

						// Do not use sample document name
						if (fs.IsSampleDocument(m_strDownloadedFilePathToSave)) {
							m_strDownloadedFilePathToSave = PlatformServices
									.nativeGetNewDocumentFile("");
						}

						// A name without a usable file part gets a new document name
						if (baseName.length() == 0 || baseName.equals(".")
								|| baseName.equals("..")) {
							m_strDownloadedFilePathToSave = PlatformServices
									.nativeGetNewDocumentFile("");
						}

						try {
							// Outside ForceEffect, swap the first app extension for the current one
							if ((!PlatformServices.GetInstance()
									.IsForceEffectApp())
									&& m_strDownloadedFilePathToSave
											.toLowerCase()
											.endsWith(
													"."
															+ fs.GetAppExtension(0))) {
								int nPathLenWithoutExtension = m_strDownloadedFilePathToSave
										.length()
										- fs.GetAppExtension(0).length();
								m_strDownloadedFilePathToSave = m_strDownloadedFilePathToSave
										.substring(0, nPathLenWithoutExtension)
										+ fs.GetAppExtension();
							}
						} catch (Exception ex) {
							Log.e("Exception", ex.getMessage(), ex);
						}

						// An existing file at the destination means the user chooses between
						// replace and copy; otherwise the file is unpacked straight to that path.
						if (fs.FileExists(m_strDownloadedFilePathToSave)) {
							res_end = res_askreplace;// let the user choose
						} else {
							res_end = res_doreplace;
						}

						return res_end;
					} else {

						return res_cancel;
					}
				} else {

					return res_cancel;
				}

			} catch (Exception ex) {
				Log.e("Exception", ex.getMessage(), ex);
			}

			return res_end;
		}
	}
	
	
	
	/**
	 * Lists one folder by id in the background and builds a new adapter; onPostExecute attaches it
	 * on the main thread.
	 */
	protected class DiagramBrowseTask extends AsyncTaskWithProgress<String, Integer, Short> {

		DiagramBrowseTask(Context ctx, String title, String message,
				String buttonName, DialogInterface.OnClickListener listener) {
			super(ctx, title, message, buttonName, listener);

		}



		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);
			Log.v("FBDLOG", "DiagramBrowseTask.onPostExecute / "
					+ Thread.currentThread().getName());
			// BACK ON MAIN THREAD

			m_browserListView.setAdapter(m_adapter);

			try {
				// Expands the first two groups; if the adapter has fewer groups, the exception is
				// logged and ignored.
				m_browserListView.expandGroup(0);
				m_browserListView.expandGroup(1);
			} catch (Exception ex) {
				Log.e("expand", ex.getMessage(), ex);
			}
		}

		@Override
		protected Short doInBackground(String... params) {

			Log.v("FBDLOG", "DiagramBrowseTask.doInBackground / "
					+ Thread.currentThread().getName());

			// Stays 0 unless the listing and the adapter are both built, in which case it becomes
			// 1.
			short res_end = 0;// assume exception

			try {

				publishProgress(0);
			    com.evrinex.fbd.cloud.NitrogenApi.Folder nFolderApi = new NitrogenApi(SSO.getSSO()).getFolderApi();

                publishProgress(40);
	            Response httpResponse = nFolderApi.listInternal(params[0], null);

	            String folderId = params[0];
	            
	            XMLResponseParser xmlParserFiles = new XMLResponseParser(httpResponse.getBody());
	            List<Map<String, String>> retFolderList = xmlParserFiles.GetFoldersInfo();	            
	            List<Map<String, String>> retFileList = xmlParserFiles.GetFilesInfo();
	            
	            publishProgress(60);
	            // Only a listing where both lists are non-null and both are empty triggers the
	            // flush and a second request; a null list skips the retry.
	            if ((retFileList != null) &&    
	                (retFileList.size() == 0) &&
	                (retFolderList != null) &&
	                (retFolderList.size() == 0)) {
				    // Flush folder cache
				    nFolderApi.flushCache(params[0]);
	                publishProgress(80);
				    
					// An empty listing may be stale, so list again after the flush
				    httpResponse = nFolderApi.listInternal(folderId, null); 
		            xmlParserFiles = new XMLResponseParser(httpResponse.getBody());
		            retFolderList = xmlParserFiles.GetFoldersInfo();	            
		            retFileList = xmlParserFiles.GetFilesInfo();                    		
	            }	            
                publishProgress(100);
	            
				// Setup the adapter
        		CloudDiagramBrowserActivity.this.m_adapter = new AdapterCloudFolderBrowser(
        				getBaseContext(), AdapterCloudFolderBrowser.BrowserType.eDiagramOnly, folderId,
        				CloudDiagramBrowserActivity.this.m_folderAFEId,CloudDiagramBrowserActivity.this.m_folderAFEMId,
        				retFolderList, retFileList);
                res_end = 1;//returning code to load view

			} catch (Exception ex) {
				Log.e("browse", ex.getMessage(), ex);
			}

			return res_end;

		}
	}
}
