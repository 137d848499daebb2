/*
 * Sets a picked image as the sketch background. OnStartChooseImage opens a picker on the UI
 * thread, unless a background is being applied or a start-time pick was set up through
 * SetPickFromStart and SetPickFromStartUri. OnEndChooseImage takes the activity result. It uses
 * either the stored picker or a new one built from the start-time URI. It reads the image size and
 * passes it, with the GL view bounds, to the command manager, then notifies the sketch view.
 * Whenever a picker is present, all four fields are reset afterwards, whatever the result.
 */
package com.evrinex.fbd.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.interfaces.ImagePickerListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.ImagePicker;
import com.evrinex.fbd.utils.BitmapManipulator;

import java.io.File;

public class FBDImagePicker implements ImagePickerListener{
    
    private ImagePicker m_picker = null;
    /**
     * True only while OnEndChooseImage applies a background; OnStartChooseImage ignores requests
     * while it is set.
     */
    private boolean  m_activated = false;
    private boolean m_bPickFromStart = false;
    private Uri mImageCaptureUri;
    public FBDImagePicker(){
        m_activated = false;
    }
    
    public void SetPickFromStart(Boolean bFromStart){
        m_bPickFromStart = bFromStart;
    }
    
    public void SetPickFromStartUri(Uri uri){
        mImageCaptureUri = uri;
    }
    
    @Override
	public void OnStartChooseImage(){
		AppManager.runOnUiThread(new Runnable() {
			@Override
			public void run(){
			    // A pending start-time pick also blocks this, because its result is handled by a
			    // picker built in OnEndChooseImage instead of m_picker.
			    if(!m_activated && !m_bPickFromStart){
                    m_picker = new ImagePicker(AppManager.getInstance().getCurrentActivity());
			        m_picker.PickImage(); 
			    }
			}
		});
	};
    
	public void OnEndChooseImage(int requestCode, int resultCode, Intent data){
	    ImagePicker ip = null;
	    // In the normal path m_picker may be null if no pick was started; then nothing below runs
	    // and the fields are not reset.
	    if(m_bPickFromStart == false){
	        ip = m_picker;
	    }else{
	        ip = new ImagePicker(AppManager.getInstance().getCurrentActivity());
	        ip.SetPickFromStartUri(mImageCaptureUri);
	    }
	    
	    if(ip !=null){
	        if(ip.onActivityResult(requestCode, resultCode, data) == Activity.RESULT_OK){
	            String filename = ip.GetFilePath();
	            GLSurfaceView glView = AppManager.getInstance().getGLSurfaceView();
	            int topLeftX = glView.getLeft();
	            int topLeftY = glView.getTop();
	    	    int bottomRightX = glView.getRight();
	    	    int bottomRightY = glView.getBottom();
	    	    Bitmap bmp =  BitmapManipulator.DecodeFromFileName(filename);
	    	    int imageW = bmp.getWidth();
	    	    int imageH = bmp.getHeight();
	    	    // Only the width and height are needed, so the bitmap's pixel memory is freed
	    	    // right after reading them.
	    	    bmp.recycle();
                
	    	    m_activated = true;
                AppManager.getInstance().getCommandManager().SetBackgroundPicture(filename,imageW,imageH,topLeftX,topLeftY,bottomRightX,bottomRightY);
                
                SketchEditView sv = AppManager.getInstance().getSketchEditView();
                if(sv!=null){
                    sv.OnBackgroundPictureSelected();
                }
                        
                // The temporary copy is deleted only after SetBackgroundPicture and the view
                // notification have already received the filename.
                if(ip.isUsedTempFile()){
                    File file = new File(filename);
                    file.delete();
                }
	        }
	        // The reset runs for cancelled or failed results too, so the next pick starts from the
	        // normal, non-start-time state.
	        m_activated = false;
	        m_picker = null;
	        m_bPickFromStart = false;
	        mImageCaptureUri = null;
	    }
	}
}
