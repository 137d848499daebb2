package com.evrinex.fbd.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.interfaces.BlueprintListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;
import java.io.IOException;

/**
 * Blueprint preview picture implementation
 *
 */
public class FBDBlueprint implements BlueprintListener {

	private String m_filename;
	
	public FBDBlueprint(String fn)
	{
		m_filename = fn;
	}

	/**
	 * default bitmap, used when the preview could not be generated
	 */
	private static Bitmap m_bmpDefault = null;
	
	/**
	 * Checks if bitmap can be created with given width and height
	 * @return true if the bitmap fits into the available memory
	 */
	private Boolean canBitmapFitsToMemory(int width, int height)
	{
		boolean bFits = true;
		final int bitmapbpp = 4; //4 bytes per pixel for ARGB_8888
		// For the first check this is 1024 x 1024 x 4 = 4,194,304 bytes.
		long reqsize = width * height * bitmapbpp; 

		final long alloceed = Debug.getNativeHeapAllocatedSize();
		final long maxmem = Runtime.getRuntime().maxMemory();
		// Keeps a reserve of at least 4 MiB or 10% of the maximum, for example 25.6 MiB when the
		// maximum is 256 MiB.
		long heapPad = Math.max(4 * 1024 * 1024, (long) (maxmem * 0.10));
		if( reqsize + alloceed + heapPad >= maxmem )
		{
			bFits= false;
		}
		
		return bFits;		
	}
	
	@Override
	public Bitmap OnLoadPicture() {
		
		Bitmap bmp;
		
		if( m_filename.length() < 1)
			bmp = null;
		else
		{	
			StringBuilder previewfilename = new StringBuilder();
			bmp = PlatformServices.getPreviewBitmap(m_filename, previewfilename);
			if(bmp == null)
			{
				int width = 1024;
				int height = 1024;
				
				//let's check if we have enough memory to create bitmap in required resolution
				int cnt = 3;
				boolean bFits;
				// Checks 1024, 512 and 256. If 256 still does not fit, 128 is used without a
				// further check.
				do
				{
					cnt--;
					bFits = canBitmapFitsToMemory(width, height);				
					if( !bFits)
					{
						width /= 2;
						height /= 2;
					}
				} while ( !bFits && cnt > 0);
				
				// The marker is deleted only after a successful preview, so a leftover .tmp file
				// shows a failed attempt. A failed create is only logged.
				File tmpFile = new File(m_filename + ".tmp");
				try {
					tmpFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				PlatformServices.nativeGeneratePreview(AppManager.getInstance().isLandscape(),
						m_filename, previewfilename.toString(), width,height);
				
				bmp = PlatformServices.getPreviewBitmap(m_filename, previewfilename);
				if(bmp != null)
				{
					//delete temp file flag, preview generation OK
					tmpFile.delete();					
				}
				else
				{
					// Decoded once and shared by all instances.
					if( m_bmpDefault == null)
						m_bmpDefault = BitmapFactory.decodeResource(AppManager.getInstance().getResources(), R.drawable.previewplaceholder);
					bmp = m_bmpDefault;
				}
			}
		}
		
		return bmp;		 
		
	}

}
