/*
 * Browses a user's cloud folders in an expandable list and hands a chosen preview image back to
 * the calling activity. onCreate starts a connectToCloudTask, and once sign-in finishes,
 * showCloudFolderBrowser builds the screen and seeds m_history with a root entry. browse runs a
 * BrowseTask that lists one folder through NitrogenApi in the background and parses the XML reply
 * into an AdapterCloudFolderBrowser, which onPostExecute attaches on the UI thread. m_history is
 * shared by child clicks, the back key and the menu; they push or pop folder entries and then call
 * browse again. The replace dialog, replace and copy unpack the package at m_strTempPath into the
 * documents area and open it.
 */
package com.evrinex.fbd.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.fbd.View.AdapterCloudFolderBrowser;
import com.evrinex.fbd.cloud.NitrogenApi;
import com.evrinex.fbd.cloud.SSO;
import com.evrinex.fbd.java.ext.Collection;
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.scribe.model.Response;

public class CloudFolderBrowserActivity extends CloudActivity implements ExpandableListView.OnChildClickListener
{	    
    public final static String downloadBackGround = "downloadBackGround";
    protected ExpandableListView m_browserListView = null;
    protected AdapterCloudFolderBrowser m_adapter = null;
    protected Resources m_res = null;
    protected Intent m_intent = null;
    protected String m_currentFolderId = null;
    /**
     * Folder stack: index 0 is the folder being shown and the last index is the root entry; each
     * map holds NAME, ID and TYPE.
     */
    protected List<Map<String, String>> m_history = new ArrayList<Map <String, String>>();    
    protected BrowseTask m_BrowseTask = null;
    protected ProgressDialog progress = null;   
    protected String m_strDownloadedFilePathToSave = null;
    protected String m_strModifiedDate = null;
    protected String m_strTempPath = null;
    /**
     * Decoded preview of the last tapped preview item; the replace dialog shows it as the remote
     * side.
     */
    protected Bitmap m_bitMapCurrentItem = null;
    protected MenuItem	mRootItemMnu = null;
    private static final int DIALOG_REPLACE_FILE = 1001;

    
    @Override
    protected void onSignInFinished()
    {
    	super.onSignInFinished();

    	// The browser UI is built only after sign-in completes, so the first folder listing always
    	// runs with a signed-in SSO.
    	showCloudFolderBrowser();
    }    

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v("FBDLOG", "CloudBrowserActivity.onCreate / "+Thread.currentThread().getName());
		
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CloudBrowserActivity.onCreate");

		super.onCreate(savedInstanceState);
		
		connectToCloudTask task = new connectToCloudTask(this);		
		task.execute();
		
	}               

	protected void showCloudFolderBrowser()
	{
		Log.d("FBDLOG","showCloudFolderBrowser");
		
		setContentView(R.layout.cloud_storage);
		m_res = getResources();
		m_browserListView = (ExpandableListView)findViewById(R.id.browserListView);
		m_browserListView.setOnChildClickListener(this);
		m_browserListView.setGroupIndicator(getResources().getDrawable(R.drawable.group_statelist));
		// Returning true consumes group clicks, so the user cannot collapse the groups that
		// BrowseTask expands.
		m_browserListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
        
        getWindow().setFormat(PixelFormat.RGBA_8888);


        // Seeds the history with a single root entry; getFolderPath and the Root menu item both
        // rely on it staying at the last index.
        m_currentFolderId = "@root";
        Map<String, String> map = new HashMap<String, String>();
        
        String browser_title = AppManager.getInstance().getResources().getString(R.string.cloud_documents);

        map.put ("NAME", browser_title);
        map.put ("ID", "@root");
        map.put ("TYPE", "0");
        m_history.add (0, map);

        // The first listing starts only when the sign-in progress handler exists; its dialog is
        // dismissed first so it does not stack with the BrowseTask progress dialog.
        if(mProgressHandler!=null)
        {
        	mProgressHandler.getProgressDialog().dismiss();
        	browse (m_currentFolderId);
        }
       
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {


    	switch (id)
    	{    	

    	// Compares the remote preview and date with the local file at
    	// m_strDownloadedFilePathToSave so the user can overwrite it or keep both.
    	case DIALOG_REPLACE_FILE:
    		{ 
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);

    			builder.setCancelable(true);
    			
    			builder.setPositiveButton("Replace", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {

    					replace();
    				}
    			});

    			builder.setNegativeButton("Make a copy", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {

    					copy();
    				}
    			});
    			
				View images = getLayoutInflater().inflate(R.layout.replace_alert, null);

				ImageView image_left = (ImageView) images.findViewById(R.id.image_left);
				image_left.setImageBitmap(m_bitMapCurrentItem);
				
				TextView text_left = (TextView) images.findViewById(R.id.text_left);				
				// The remote date arrives as text in m_strModifiedDate and is converted by
				// FBDUtil, while the local date comes from the file's modification time.
				String dateTime =  FBDUtil.formattedDateTimeFromCST(m_strModifiedDate);
				text_left.setText("Remote file:\n" + dateTime);
				
				ImageView image_right = (ImageView) images.findViewById(R.id.image_right);
				Bitmap bmp = PlatformServices.getPreviewBitmap(m_strDownloadedFilePathToSave, null);
				image_right.setImageBitmap(bmp);
				
				TextView text_right = (TextView) images.findViewById(R.id.text_right);				
				File f = new File(m_strDownloadedFilePathToSave);
				Date localModified = new Date(f.lastModified());
				text_right.setText("Local file:\n" + DateFormat.getDateTimeInstance().format(localModified));
				
				
				builder.setView(images);
	    	    builder.show();
	    	    break;

    		}
    	}
    	return super.onCreateDialog(id);
    }

	protected void askReplace() {
		
		Log.v("FBDTEMP","askReplace / "+Thread.currentThread().getName());
		// showDialog is posted to the UI thread, so askReplace can be called from a background
		// thread.
		AppManager.runOnUiThread(new Runnable() {			
			public void run() {
				showDialog(DIALOG_REPLACE_FILE);				
			}
		});
	}

	protected void replace() {
		
		Log.v("FBDTEMP","replace / "+Thread.currentThread().getName());
		
		try 
		{
			// Unpacks over the existing local path; the returned path is stored back so the
			// following steps use the file that was actually written.
			m_strDownloadedFilePathToSave = DocumentInterop.UnpackToDocuments(m_strTempPath, m_strDownloadedFilePathToSave );
			//remove temp zip file
			File f = new File(m_strTempPath);
			// The temporary package is deleted as soon as it has been unpacked, before the
			// document is prepared.
			f.delete();
			
			int result = AppManager.getInstance().getDocumentInterop().PrepareStartingDocFileAndLog(m_strDownloadedFilePathToSave);

			// A positive result means the document is ready: the gallery is updated and the
			// activity closes; zero or a negative result shows the error dialog instead.
			if(result > 0)
			{
				AppManager.getInstance().updateGalleryInfo(m_strDownloadedFilePathToSave, true);
				finish();
			}
			else
			{
				ShowFileOperationError(result);
			}
		} 
		catch (Exception ex) 
		{
			// Any failure is only logged, and the activity stays open with the dialog dismissed.
			Log.e("Exception - replace document",ex.getMessage(), ex);
		}
	}

	protected void copy() {
		
		Log.v("FBDTEMP","copy / "+Thread.currentThread().getName());
		
		try 
		{
			// Unlike replace, passes an empty target path rather than the existing one, and keeps
			// whatever path UnpackToDocuments returns.
			m_strDownloadedFilePathToSave = DocumentInterop.UnpackToDocuments(m_strTempPath, "" );
			//remove temp zip file
			File f = new File(m_strTempPath);
			f.delete();
			
			int result = AppManager.getInstance().getDocumentInterop().PrepareStartingDocFileAndLog(m_strDownloadedFilePathToSave);

			if(result > 0)
			{
				AppManager.getInstance().updateGalleryInfo(m_strDownloadedFilePathToSave, true);
				finish();
			}
			else
			{
				ShowFileOperationError(result);
			}
		} 
		catch (Exception ex) 
		{
			Log.e("Exception - copy document",ex.getMessage(), ex);
		}
	}

	private void ShowFileOperationError(int state) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String strMessage;
		// A state of -1 selects doc_open_error1; any other value, such as 0, selects
		// doc_open_error2.
		if(state == -1)
		{
			strMessage = getString(R.string.doc_open_error1);
		}
		else
		{
			strMessage = getString(R.string.doc_open_error2);
		}
        
		
		builder.setMessage(strMessage);

        builder.setPositiveButton("OK",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                           // Acknowledging the error closes the browser as well.
                           finish();
                   }
               });
        
        AlertDialog alert = builder.create();
        alert.show();
	}

	
	protected void browse(String folderId)
	{
		Log.v("FBDLOG", "CloudBrowserActivity.browse / "+Thread.currentThread().getName());
		
		// The title is taken from m_history, so callers must push or pop the history entry before
		// calling browse.
		String path = getFolderPath();
		setTitle(path);
		
		// A fresh task is created for every browse; its Cancel button stops the listing and closes
		// the whole activity, not just the dialog.
		m_BrowseTask = new BrowseTask (this, AppManager.getInstance().getResources().getString(R.string.app_name), AppManager.getInstance().getResources().getString(R.string.cloud_downloadingdata), "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                m_BrowseTask.cancel(true);
                finish();
            }
        });
		
		m_BrowseTask.execute (folderId);
	}
	
	protected String getFolderPath()
	{
		  // Builds the title from the root (last entry) toward the current folder (index 0),
		  // joined with backslashes; with history [B, A, root] the result is "root\A\B".
		  String path = m_history.get(m_history.size()-1).get("NAME");
		  for (int i = m_history.size() - 2; i >=  0; i--)
		  {
			  Map<String, String> currItem = m_history.get(i);
			  String currName = currItem.get("NAME");
			  path = path + "\\" + currName;
		  }
		  return path;
	}
	
	protected class BrowseTask extends AsyncTaskWithProgress<String, Integer, Short>
	{
		BrowseTask(Context ctx, String title, String message, String buttonName, DialogInterface.OnClickListener listener)
		{
			super(ctx, title, message, buttonName, listener);
		}
		
		protected void onPostExecute (Short res)
		{
			super.onPostExecute(res);
			Log.v("FBDLOG", "BrowseTask.onPostExecute / "+Thread.currentThread().getName());

            // m_adapter was assigned in doInBackground; if that method returned early, the adapter
            // from the previous listing (null on the first one) is set again.
            m_browserListView.setAdapter (m_adapter);
			try
			{
				// Group expansion failures, for example when the adapter has fewer than two
				// groups, are logged and ignored.
				m_browserListView.expandGroup(0);
				m_browserListView.expandGroup(1);
			}
			catch(Exception ex)
			{
				Log.e("expand",ex.getMessage(), ex);
			}
		}		
		
		@Override
		protected Short doInBackground(String... params) 
		{			
			Log.v("FBDLOG", "BrowseTask.doInBackground / "+Thread.currentThread().getName());
			
			try
			{
				// Progress steps are 0, 40, 60, an optional 80 for the retry, and 100.
				publishProgress(0);

                NitrogenApi.Folder folderApi = new NitrogenApi(SSO.getSSO()).getFolderApi();
                publishProgress(40);
				// Cancellation is checked between network steps, and 0 is returned without
				// building an adapter.
				if (isCancelled()) return 0;
				String folderId = params[0];
				Response httpResponse = folderApi.listInternal (folderId, null);
		        XMLResponseParser responseParserForFiles = new XMLResponseParser(httpResponse.getBody());
		        List<Map<String, String>> foldersInfo = responseParserForFiles.GetFoldersInfo();
		        List<Map<String, String>> previewFilesInfo = responseParserForFiles.GetFilesInfo();
				publishProgress(60);
				if (isCancelled()) return 0;
				// Only when both lists parse as non-null and empty is the folder's cache flushed
				// and the folder listed once more; null lists skip the retry.
				if ((previewFilesInfo != null) &&  (previewFilesInfo.size() == 0) && ( foldersInfo != null && foldersInfo.size() == 0))
				{	
					//refresh folder
					folderApi.flushCache (params[0]);
					publishProgress(80);
					httpResponse = folderApi.listInternal (folderId, null);
			        responseParserForFiles = new XMLResponseParser(httpResponse.getBody());
			        foldersInfo = responseParserForFiles.GetFoldersInfo ();
			        previewFilesInfo = responseParserForFiles.GetFilesInfo ();
				}
				publishProgress(100);
				// The adapter is stored in the shared field so that onPostExecute and onChildClick
				// use this listing.
				m_adapter = new AdapterCloudFolderBrowser (getBaseContext(), AdapterCloudFolderBrowser.BrowserType.eAllFiles, folderId, "", "", foldersInfo, previewFilesInfo);
			}
			catch (Exception ex)
			{
				Log.e("browse",ex.getMessage(), ex);
				return 0;

			}
			// 1 signals success and 0 signals failure or cancellation; the value only reaches the
			// superclass's onPostExecute.
			return 1;
		}		
	}

	
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		Log.v("FBDLOG", "CloudBrowserActivity.onChildClick / "+Thread.currentThread().getName());
		
		boolean bHandled = true;
		
		// Child maps carry ID, TYPE, NAME, and for previews also FOLDERID and PREVIEWDOWNLOADED.
		Map<String, String> child = m_adapter.getChild(groupPosition, childPosition);
		
		// Header rows are not handled here, so the click falls through to the list's default
		// behavior.
		if (child.get("ID") == "HEADER_AFEM_ID"|| (child.get("ID") == "HEADER_AFE_ID"))
		{
			return false;
		}
		
		int type = Integer.parseInt(child.get("TYPE"));
		try
		{
			
			Intent resultData = new Intent();

			switch(type)
			{
				// Type 0 pops the current entry and back() lists the new top of the history.
				case 0://root
					m_history.remove(0);   //remove current
					back();
					bHandled = true;
					
				    
					break;
				case 1:
					bHandled = false;
					break;
				// Pushes the tapped folder at index 0 before browsing, so the title and back() see
				// it as current.
				case 2://folder
					
						String folderId = child.get("ID");
						String folderName = child.get("NAME");
												
						Map<String, String> map = new HashMap<String, String>();
						map.put ("NAME", folderName);
						map.put ("ID", folderId);
						map.put ("TYPE", "0");
						m_history.add (0, map);
							
						browse (folderId);
					
					bHandled = true;
					break;
				case 3://preview
				{
					// Only previews whose image has already been downloaded are acted on; other
					// previews still report the click as handled.
					String previewDownloaded = child.get("PREVIEWDOWNLOADED");
					if (previewDownloaded == "TRUE")
						
						try 
					{
							
							// The adapter's preview cache is keyed by the item ID followed by its
							// folder ID.
							String itemID = child.get("ID") + child.get("FOLDERID");
							String imagefile = m_adapter.mPreviews.get(itemID);
							m_bitMapCurrentItem = null;
							if (imagefile != null)
							{
								m_bitMapCurrentItem = BitmapManipulator.DecodeFromFileName (imagefile);
							}
							if (m_bitMapCurrentItem != null)
							{
								Log.i("FBDCLOUD","bitmap loaded");
								
								//Save thumb to local storage
	
								FileServices fileServices =  PlatformServices.GetInstance().GetFiles();
								File destFolder = new File(fileServices.getApplicationDirPath());				
								
								// The preview is re-encoded as a JPEG at quality 80 into a new
								// temporary file in the application directory, and its file URI
								// becomes the activity result.
								File file = File.createTempFile("A360", ".jpg", destFolder);
								FileOutputStream outThumbnail = new FileOutputStream(file);
								m_bitMapCurrentItem.compress(Bitmap.CompressFormat.JPEG, 80, outThumbnail);
								outThumbnail.close();


								resultData.setData(Uri.fromFile(file));
								
								setResult(RESULT_OK, resultData);
								// quit clears this app's notifications and finishes, returning
								// RESULT_OK with the file URI to the caller.
								quit();
								bHandled = true;
							}
							else
							{
								// If there is no cached file or it cannot be decoded, the click is
								// reported as unhandled.
								bHandled = false;
							}
							
					} 
					
					catch (Exception ex)
					{
						Log.e("access image",ex.getMessage(), ex);
					}
					
				}
					break;
				
				default:
						break;
			}
			
		} 
		catch (Exception ex) 
		{
			Log.e("access folder",ex.getMessage(), ex);
		}
		
		return bHandled;
	}

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu item IDs reuse the string resource IDs, which lets onMenuItemSelected compare them
        // against R.string values.
        mRootItemMnu = menu.add(0,R.string.cloud_root,0,R.string.cloud_root); 
        menu.add(0,R.string.cloud_quit,0,R.string.cloud_quit); 

        // The Root item starts disabled.
        if(mRootItemMnu!=null)
        	mRootItemMnu.setEnabled(false);
        return super.onCreateOptionsMenu (menu);
    }

    @Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}
    
    
    public boolean onMenuItemSelected (int featureId, MenuItem item)
    {
        boolean bHandled = true;
        if(R.string.cloud_quit == item.getItemId())
        {
            quit();
        }
        else if(R.string.cloud_root == item.getItemId())
        {
            // The root entry is always the last in history; the stack is reduced to just that
            // entry before the root is listed.
            Map<String, String> first_added_is_last_in_history = m_history.get(m_history.size()-1);
            m_history.clear();
            m_history.add (0, first_added_is_last_in_history);
            browse("@root");
        }
        else
            bHandled = false;
        
        return bHandled;
    }

    public void onBackPressed ()
    {
    	// Pops the current folder; when nothing is left the activity quits, otherwise the parent
    	// now at index 0 is listed.
    	if (! Collection.isNullOrEmpty(m_history))
    	{
    		m_history.remove(0);   //remove current   	
    	}		
    	if (Collection.isNullOrEmpty(m_history)) 
    	{
    		quit();
    	}
    	else
    	{
    		back();
    	}
    }
    
    protected void back()
    {
    	try
    	{
		    // back() lists the entry at index 0 without changing the history, so callers pop the
		    // current entry first; an empty history or an empty map does nothing.
		    if (! Collection.isNullOrEmpty(m_history))
		    {
		    	Map<String, String> item = m_history.get(0);   //get parent
		    	if (! item.isEmpty())
		    	{
		    		String folderId = item.get("ID");
		    		browse (folderId);
		    	}		    	
		    }
    	}
    	catch(Exception ex)
    	{
    		Log.e("CloudFolderBrowser back", ex.getMessage(), ex);
    	}
	 }

    protected void quit()
    {   	
       ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
       finish();
    }    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
}
