/*
 * Backs an expandable list of cloud storage entries: each group is one non-empty list among recent
 * folders, metadata, folders and files, and each child is a string map for one entry. The
 * constructor keeps only the folders and files that pass the browser type's filters, tagging
 * folders with TYPE "2" and files with TYPE "3" and a FOLDERID. Rendering a file row for the first
 * time queues a DownloadPreviewTask. That task stores the preview file name in mPreviews, marks
 * the row finished in mFileloaded and calls notifyDataSetChanged, so the next render shows the
 * image.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.java.ext.Collection;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.FileServices;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.ATPTask;
import com.evrinex.fbd.utils.AsyncTaskPool;
import com.evrinex.fbd.utils.BitmapManipulator;
import com.evrinex.fbd.utils.FBDUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCloudFolderBrowser extends BaseExpandableListAdapter {
    /**
     * eAllFiles accepts every folder and any file with a LINK; eDiagramOnly matches folder IDs and
     * file extensions against the lists built in the constructor.
     */
    private BrowserType mType;
	public static final String LINK = "LINK";
	public static final String PREVIEWDOWNLOADED = "PREVIEWDOWNLOADED";
	public static final String PREVIEWDOWNLOADED_TRUE = "TRUE";
	public static final String PREVIEWDOWNLOADED_FALSE = "FALSE";
     public static final String TYPE = "TYPE";
     public static final String NAME = "NAME";
     public static final String MODIFIED = "MODIFIED";
     public static final String ID = "ID";
     public static final String EXTENSION = "EXTENSION";
     public static final String SIZE = "SIZE";
     public static final String HEADER_AFE_ID = "HEADER_AFE_ID";
     public static final String HEADER_AFEM_ID = "HEADER_AFEM_ID";
     public static final String FOLDERID = "FOLDERID";

	Context ctx = null;
	
	// Groups shown in order: recent folders, metadata, folders and files
	List<Map<String, String>> mRecentFolders = null;
	List<Map<String, String>> mMetaData = null;
	List<Map<String, String>> mFolders = null;
	List<Map<String, String>> mFiles = null;
	/**
	 * Preview state per row key (ID followed by FOLDERID): FILE_LOAD_NOT_STARTED at construction,
	 * FILE_LOAD_STARTED once getChildView queues a task, and FILE_LOAD_FINISHED after the task
	 * posts. Only files get an entry.
	 */
	Map<String, Short> mFileloaded = null;	
	/**
	 * Maps a row key to a local preview file name. An entry exists only when the download returned
	 * a name. The map is synchronized for puts from doInBackground and reads from getChildView.
	 */
	public Map<String, String> mPreviews = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * getChildView compares these with ==, which matches because the map stores these same Short
	 * objects.
	 */
	private static final Short FILE_LOAD_NOT_STARTED = 0;
	private static final Short FILE_LOAD_STARTED = 1;
	private static final Short FILE_LOAD_FINISHED = 2;

	/**
	 * Downloads one file's preview; the item map is the same object held in mFiles, so flags set
	 * here are seen by later renders.
	 */
	private class DownloadPreviewTask extends ATPTask<Void, Void, Short> {
		final Map<String, String> mItem;
		
		DownloadPreviewTask(Map<String, String> item) {
			mItem = item;
		}
		
		@Override
		protected void onPostExecute(Short res) {
			
			Log.v("FBDLOG", "DownloadPreviewTask.onPostExecute / " + Thread.currentThread().getName());
			// State is updated before notifyDataSetChanged so that the redraw it triggers takes
			// the FILE_LOAD_FINISHED branch.
			mItem.put(PREVIEWDOWNLOADED, PREVIEWDOWNLOADED_TRUE); 
			mFileloaded.put(mItem.get(ID)+mItem.get(FOLDERID), FILE_LOAD_FINISHED);
			notifyDataSetChanged();
			
			super.onPostExecute(res);
		}
		
		@Override
		protected Short doInBackground(Void... params) {
			Log.v("FBDLOG", "DownloadPreviewTask.doInBackground / " + Thread.currentThread().getName());
			// An entry without a LINK downloads nothing, yet still finishes with no mPreviews
			// entry, so its row shows no_preview.
			if(mItem.containsKey(LINK)) {
				String strUrl = mItem.get(LINK);
				String id = mItem.get(ID)+mItem.get(FOLDERID);
				FileServices fs = PlatformServices.GetInstance().GetFiles();
				String fileName = fs.URLToFile(strUrl, id);
				if (fileName != null) {
					mPreviews.put(id, fileName);
				}
			}
			// The result is the same on success and failure; only mPreviews records success.
			return 1;
		}
	}
	
	// thread pools
	AsyncTaskPool<Void, Void, Short> mDownloadPreviewTaskPool = new AsyncTaskPool<Void, Void, Short>(1);
	
	/**
	 * folderId is the folder whose files previewFilesInfo lists, and it is stored in each kept
	 * file entry. Accepted maps from both lists are modified in place and added as they are. An
	 * exception is logged and leaves the lists partly filled.
	 */
	public AdapterCloudFolderBrowser(Context context, BrowserType type, String folderId, String AFEfolderId,
			String AFEMfolderId, List<Map<String, String>> foldersInfo,
			List<Map<String, String>> previewFilesInfo) {
        this.mType = type;
		ctx = context;
		mMetaData = new ArrayList<Map<String, String>> ();		

		Log.v("FBDLOG", "StorageResponseAdapter.StorageResponseAdapter / " + Thread.currentThread().getName());

		mRecentFolders = new ArrayList<Map<String, String>>();

        // Both acceptable lists are initialised by their declarations before this body runs, and
        // they must be filled here before the filter loops read them.
        String appExt = PlatformServices.GetInstance().GetFiles().GetAppExtension(FileServices.APPLICATION_TYPE_AFE);
        mAcceptableFiles.add(appExt);
        mAcceptableFolders.add(AFEfolderId);
        
        // When IsForceEffectApp is false, AFEM files and the AFEM folder are accepted as well.
        if (!PlatformServices.GetInstance().IsForceEffectApp()) {
            String afemExt = PlatformServices.GetInstance().GetFiles().GetAppExtension(FileServices.APPLICATION_TYPE_AFEM);
            mAcceptableFiles.add(afemExt);
            mAcceptableFolders.add(AFEMfolderId);
        }
		try {
            mFolders = new ArrayList<Map<String, String>>();
            mFiles = new ArrayList<Map<String, String>>();
			mFileloaded = new HashMap<String,Short> ();
			
			if (foldersInfo != null) {
				for(int i=0; i < foldersInfo.size(); ++i){
				    Map<String, String> info = foldersInfo.get(i);
				    if (isAcceptableFolder(info)) {
				        info.put(TYPE, "2");
	                    mFolders.add(info);
				    }
				}
			}
	        if (previewFilesInfo != null) {
				// In diagram-only mode, when folderId is "@root" every file is skipped, so the
				// root listing contributes only folders.
				for(int i=0; i < previewFilesInfo.size(); ++i) {
				    Map<String, String> info = previewFilesInfo.get(i);
				    // remove files from root
				    if (mType == BrowserType.eDiagramOnly && "@root".equals(folderId)) {
				        continue;
				    }
		            if (isAcceptableFile(info)) {
		    			info.put(TYPE, "3");
		                info.put(PREVIEWDOWNLOADED, PREVIEWDOWNLOADED_FALSE);
		                info.put(FOLDERID, folderId); // needed to handle same file in two folders
		    			mFiles.add(info);
		    			// The key is ID plus folderId: ID "a1" in folder "f2" gives "a1f2", so the
		    			// same file in two folders gets separate states.
		    			mFileloaded.put(info.get(ID)+ folderId, FILE_LOAD_NOT_STARTED);
	                }
	            }
			}
		} 
		catch (Exception e){
			Log.e("StorageResponseAdapter with Preview Info", e.getMessage(), e); 
		}
	}

	private List<String> mAcceptableFiles = new ArrayList<String>();
	private List<String> mAcceptableFolders = new ArrayList<String>();
	
    /**
     * Outside eAllFiles, the EXTENSION must equal one of mAcceptableFiles ignoring case, so an
     * upper-case extension matches its lower-case form; an entry without EXTENSION is rejected.
     */
    private boolean isAcceptableFile(Map<String, String> info) {
        boolean result = false;
        if (mType == BrowserType.eAllFiles) {
            if (info.containsKey(LINK)) {
                result = true;
            }
        } else {
            if (info.containsKey(EXTENSION)) {
                String fileExt = info.get(EXTENSION);
                for (int i = 0; i < mAcceptableFiles.size(); i++) {
                    String ext = mAcceptableFiles.get(i);
                    if (ext.compareToIgnoreCase(fileExt) == 0) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Outside eAllFiles, the folder's ID must equal the AFE folder ID, or the AFEM one when it was
     * added, ignoring case. A folder with no ID is rejected.
     */
    private boolean isAcceptableFolder(Map<String, String> info) {
        boolean result = true;
        if (mType != BrowserType.eAllFiles) {
            result = false;
            if (info.containsKey(ID)) {
                String folderId = info.get(ID);
                for (int i = 0; i < mAcceptableFolders.size(); i++) {
                    String ext = mAcceptableFolders.get(i);
                    if (ext.compareToIgnoreCase(folderId) == 0) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
 
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    /**
     * Returns null when groupPosition maps to no group.
     */
    public Map<String,String> getChild(int groupPosition, int childPosition) {
    	List<Map<String,String>> group = getGroup(groupPosition);
    	
        if(Collection.isNullOrEmpty(group))
    	{
        	return null;
    	}
    	else
    	{    		
    		return group.get(childPosition);
    	}    	
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
    	List<Map<String,String>> group = getGroup(groupPosition);
    	
        if(Collection.isNullOrEmpty(group))    	
        {
        	return 0;
        }
        else
        {
        	return group.size();
        }
    }

    /**
     * Positions skip empty lists because n counts only the non-empty ones in fixed order. With no
     * recent folders or metadata, 3 folders and 5 files, position 0 gives mFolders, 1 gives mFiles
     * and 2 gives null.
     */
    public List<Map<String,String>> getGroup(int groupPosition) {
    	int n = -1;
    	
    	if(!Collection.isNullOrEmpty(mRecentFolders))
    	{
    		++n;
	    	if(groupPosition == n)
	    	{
	    		return mRecentFolders;    		
	    	} 		    		
    	}
    	
    	if(!Collection.isNullOrEmpty(mMetaData))
    	{
    		++n;
	    	if(groupPosition == n)
	    	{
	    		return mMetaData;    		
	    	}	
    	}    	
    	
    	if(!Collection.isNullOrEmpty(mFolders))
    	{
    		++n;
        	if(groupPosition == n)
        	{
        		return mFolders;    		
        	}    		
    	}

    	if(!Collection.isNullOrEmpty(mFiles))
    	{
    		++n;
	    	if(groupPosition == n)
	    	{    		
				return mFiles;    		
	    	} 	    	
    	}    	
    	return null;
    }

    /**
     * Counts the same non-empty lists that getGroup walks, so every position from 0 to count minus
     * one resolves to a list.
     */
    public int getGroupCount() 
    {
    	int n = 0;
    	
    	if(!Collection.isNullOrEmpty(mRecentFolders))
    	{
    		n++;
    	}

    	if(!Collection.isNullOrEmpty(mMetaData))
    	{
    		n++;
    	}
    	
    	if(!Collection.isNullOrEmpty(mFolders))
    	{
    		n++;
    	}
    	if(!Collection.isNullOrEmpty(mFiles))
    	{
    		n++;		
    	}
    	
        return n;
    }

    public long getGroupId(int groupPosition) 
    {
        return groupPosition;
    }

    public boolean hasStableIds() 
    {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
    	Log.v("FBDLOG", "StorageResponseAdapter.getGroupView / " + Thread.currentThread().getName());
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.cloud_group, null);
        }
        
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent)
    {
    	Log.v("FBDLOG", "StorageResponseAdapter.getChildView / " + Thread.currentThread().getName());
        Map<String, String> item = getChild(groupPosition, childPosition);
        TextView name = null;
        ImageView header_image = null;
        
        LayoutInflater inflater = (LayoutInflater) ctx
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// A fresh row is inflated on every call, so nothing from a recycled row carries over.
    	convertView = inflater.inflate( R.layout.cloud_folder_browser_item, null);
    	
        if (convertView == null) {
            Log.e("FBDLOG", "StorageResponseAdapter.getChildView failed to get convertView / " + Thread.currentThread().getName());
            convertView = null;
        } else {
            // TYPE "2" marks entries the constructor kept as folders; their rows show only the
            // header part, with name and expand icon.
            if(item.get(TYPE) == "2") {
        		View fileItem = convertView.findViewById(R.id.l1);
        		fileItem.setVisibility(View.GONE);
        		name = (TextView) convertView.findViewById(R.id.header_text);
        		name.setText(item.get(NAME));
        		header_image = (ImageView) convertView.findViewById(R.id.header_image);
        		header_image.setImageResource(R.drawable.help_expand);
        	}
        	else {
        		View header_item = convertView.findViewById(R.id.header);
        		header_item.setVisibility(View.GONE);
				String itemID = item.get(ID) + item.get(FOLDERID);
        	       	
        		// When loading has finished, the row hides the progress bar and shows the
        		// downloaded preview, or no_preview when the download gave no file name.
        		if(mFileloaded.get(itemID) == FILE_LOAD_FINISHED) {			
        	        convertView.findViewById(R.id.idProgressBar).setVisibility(View.GONE);

                    Bitmap bmp = null;
        	        String filename = mPreviews.get(itemID);
        	        if (filename != null) {
        	            bmp = BitmapManipulator.DecodeFromFileName(filename, 4);
        	        } else {
        	            BitmapFactory.Options opts = BitmapManipulator.bitmapQualityOptions();
        	            bmp = BitmapFactory.decodeResource(AppManager.getInstance().getResources(), R.drawable.no_preview, opts);
        	        }
        	        
        			ImageView image = (ImageView) convertView.findViewById(R.id.idImage);
        			image.setImageBitmap(bmp);
        		} else if (mFileloaded.get(itemID) == FILE_LOAD_NOT_STARTED) {
        			mDownloadPreviewTaskPool.add(new DownloadPreviewTask(item));
        			mFileloaded.put(itemID, FILE_LOAD_STARTED);
        		}
        						
        		name= (TextView) convertView.findViewById(R.id.name);
        		try{
        		    // Diagram-only lists show the modification time instead of the name, and if
        		    // the conversion throws, the raw MODIFIED value is shown.
        		    if (mType == BrowserType.eDiagramOnly) {
        		        String dateTime = FBDUtil.formattedDateTimeFromCST(item.get(MODIFIED));
        		        name.setText(dateTime);
        		    } else {
        		        name.setText(item.get(NAME));
        		    }
        		}
        		catch(Exception e){
        			name.setText(item.get(MODIFIED));
        			Log.e("Date Conversion:",e.getMessage(), e);
        		}
        	}
        }
        return convertView;
    }
    
	public enum BrowserType
	{
		eDiagramOnly, 
		eAllFiles
	}
}
