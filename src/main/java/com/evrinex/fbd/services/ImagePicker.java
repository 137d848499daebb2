/*
 * Lets the user choose where a picture comes from and turns the chosen image into a local file
 * path. PickImage shows a list dialog. The camera, gallery and cloud entries start another
 * activity, so the host activity must pass the outcome on to onActivityResult. That method finds
 * the file, re-encodes it as a JPEG in the app cache, checks its extension and keeps the final
 * path for GetFilePath. The capture URI field links the two calls: the camera branch stores the
 * target file there, and the result step reads it back.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.evrinex.fbd.activities.CloudFolderBrowserActivity;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.utils.BitmapManipulator;

import java.io.File;
import java.io.FileOutputStream;

public class ImagePicker
{
	/**
	 * Holds the camera output file between PickImage and onActivityResult; for gallery or cloud
	 * results it is replaced by the returned URI.
	 */
	private Uri mImageCaptureUri;
	private Activity mActivity;
	private String mFilePath;
	/**
	 * True only when a gallery or cloud image was copied into a new cache file; false after a
	 * camera capture, which reuses the capture file.
	 */
	private boolean mbTempFile;
	
	public static final int PICK_FROM_CAMERA = 1;
	public static final int PICK_FROM_FILE = 2;
	public static final int PICK_FROM_CLOUD = 3;

	public String GetFilePath()
    {
        return mFilePath;
    }
    
    public boolean isUsedTempFile()
    {
    	return mbTempFile;
    }	
    
	public ImagePicker(Activity activity)
	{
		mActivity = activity; 
	}
	
	/**
	 * Lets the host set the URI that a camera result will read, for example when restoring it
	 * after the picker is rebuilt.
	 */
	public void SetPickFromStartUri(Uri uri)
	{
		mImageCaptureUri = uri;
	}
	
    public void PickImage()
    {
    	// The position of each entry must match the index tests in onClick: 0 camera, 1 gallery, 2
    	// cloud, 3 engineering paper.
    	String [] items = new String[] { mActivity.getString(R.string.FromCamera), mActivity.getString(R.string.FromGallery), mActivity.getString(R.string.FromCloud), mActivity.getString(R.string.FromEngineering) };
		// A fifth entry, index 4, is offered only when the document already has a background,
		// because it removes that background.
		if (AppManager.getInstance().getDocumentInterop().HasBackground())
			items = new String[] { mActivity.getString(R.string.FromCamera), mActivity.getString(R.string.FromGallery), mActivity.getString(R.string.FromCloud), mActivity.getString(R.string.FromEngineering), mActivity.getString(R.string.ImagePick_WhiteColor) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.SelectPictureFrom);
		builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				if (item == 0)
				{				
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	                FileServices fileServices = PlatformServices.GetInstance().GetFiles();
					// The file name is the current time in milliseconds, so each capture gets its
					// own file in the cache directory.
					File file = new File(fileServices.getApplicationCacheDirPath() + String.valueOf(System.currentTimeMillis()) + ".jpg");
					// Kept in the field because the camera result step reads this path rather than
					// anything in the returned intent.
					mImageCaptureUri = Uri.fromFile(file);
	                try 
	                {
	                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	                    intent.putExtra("return-data", true);
	                    mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);
	                } 
	                catch (Exception e) 
	                {
	                    e.printStackTrace();
	                }
	                dialog.cancel();
				} 
				else if (item == 1)
				{
					Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                mActivity.startActivityForResult(Intent.createChooser(intent, mActivity.getString(R.string.CompleteActionUsing)), PICK_FROM_FILE);
				}
				else if (item == 2)
				{
					PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CloudFolderBrowser");
					// The cloud browser is started from AppManager's current activity, so its
					// result goes to that activity's onActivityResult, not necessarily
					// mActivity's.
					Activity activity = AppManager.getInstance().getCurrentActivity();
					Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), CloudFolderBrowserActivity.class);
					activity.startActivityForResult(intent, PICK_FROM_CLOUD);					
				}
				else if (item == 3)
				{
					AppManager.getInstance().showEngineeringPaper();
				}
				else if (item == 4)
				{
					// Removes the background directly and asks for a redraw; no activity is
					// started, so no result follows.
					AppManager.getInstance().getDocumentInterop().RemoveBackgroundPicture();
					AppManager.getInstance().requestRender();
				}
			}
		} );

		AlertDialog dialog = builder.create();
		dialog.show();
    }

    /**
     * Decodes oldPath, writes it to newPath as a JPEG at quality 80, and returns false on any
     * exception, including a null bitmap reaching compress. newPath may equal oldPath, and then
     * the file is overwritten in place.
     */
    private boolean bmpDownscaleAndSave(String newPath, String oldPath) 
    {
    	Bitmap bmp = BitmapManipulator.DecodeFromFileName(oldPath);
    	FileOutputStream out = null;
        try 
        {
            File f = new File(newPath);
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        }
        catch (Exception e) 
        {
            Log.e("FBDLOG", "ImagePicker::OnActivityResult : saving downsized background image throwed an exception");
            return false;
        }
        finally
        {
        	// The bitmap is recycled whether or not the save worked, to free its pixel memory at
        	// once.
        	if (bmp != null)
        		bmp.recycle();
        	try
        	{
        		if (out != null)
        			out.close();
        	}
        	catch (Exception e)
        	{
        	}
        }
        
        return true;
    }
        
    // returns -1 in case of success
    public int onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Results other than RESULT_OK are returned unchanged and leave mFilePath as it was.
    	if (resultCode == Activity.RESULT_OK)
    	{       
    		String path = "";    		
    		if ((requestCode == PICK_FROM_FILE) || (requestCode == PICK_FROM_CLOUD))
    		{
    			// The content URI is resolved through the media store first; if no file path is
    			// found there, the raw URI path is used instead.
    			mImageCaptureUri = data.getData();
    			path = getRealPathFromURI(mImageCaptureUri);
    			if (path == null)
    			{
    				path = mImageCaptureUri.getPath();
    			}
    			
    			FileServices fileServices = PlatformServices.GetInstance().GetFiles();
    			// On a successful re-encode the picker switches to this new cache copy, so later
    			// steps never touch the user's original file.
    			String newPath = fileServices.getApplicationCacheDirPath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
    			if(bmpDownscaleAndSave(newPath, path))
    			{
    				mbTempFile = true;
    				path = newPath;
    			}
    			else if (BitmapManipulator.DecodeFromFileName(path) == null)
    				path = ""; // no picture in it: refused below
    		}
    		else if (requestCode == PICK_FROM_CAMERA)
    		{
    	        // The camera wrote to the file chosen in PickImage, so it is re-encoded in place.
    	        path = mImageCaptureUri.getPath();
    	        if (!bmpDownscaleAndSave(path, path))
    	        	new File(path).delete(); // emptied by the failed save: refused below
    	        mbTempFile = false;
    		}

    		File file = new File(path);
    		// Both checks must pass. An empty path names no existing file and is rejected. A
    		// re-encoded cache copy always ends in ".jpg", so it passes the extension check.
    		if (file.exists() && IsAndroidSupportImage(path))
    		{
    			Log.v("FBDLOG", path);
    			// Marks mActivity's own result as OK, reusing its launch intent.
    			mActivity.setResult(Activity.RESULT_OK, mActivity.getIntent());
    			mFilePath = path;
    		}
    		else
    		{
    			Log.v("FBDLOG", "Wrong type");
    			AppManager.getInstance().showMessage(AppManager.getInstance().getResources().getString(R.string.imagepicker_invalidimagetype));
    			// Returns RESULT_CANCELED (0), so the caller can tell a rejected image from
    			// success (-1).
    			return Activity.RESULT_CANCELED;
    		}
    	}
    	return resultCode;
    }
    
    private boolean IsAndroidSupportImage(String fileName)
    {
    	String ext = GetFileExt(fileName);
		Log.v("FBDLOG", ext);
    	if(ext.equalsIgnoreCase("png")||ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("jpeg")||ext.equalsIgnoreCase("bmp"))
    		return true;
    	return false;
    }
    
    private String GetFileExt(String fileName)
    {
    	// Takes the text after the last dot. For "photo.JPG" this gives "JPG", which the
    	// case-insensitive check accepts. A name with no dot returns the whole name, which is then
    	// rejected.
    	return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
    }
    
	public String getRealPathFromURI(Uri contentUri) 
	{
        String[] proj = { MediaStore.Images.Media.DATA };
        // Asks for the media store's DATA column; the result stays null when the cursor is null,
        // the column is missing or the cursor is empty.
        Cursor cursor = mActivity.managedQuery(contentUri, proj, null, null, null);
        String path = null;
        if (cursor != null) 
        {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index != -1 && cursor.moveToFirst())
				path = cursor.getString(column_index);
        }
        
        return path;
    }	
	
}
