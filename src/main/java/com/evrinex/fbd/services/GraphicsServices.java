/*
 * Turns text and images into OpenGL ES textures, reports screen metrics and density-scaled UI
 * sizes, saves an offscreen-rendered preview as a JPEG, and records MJPEG movies. Both texture
 * builders round the bitmap size up to powers of two before upload, and both draw on the GL10 set
 * by SetGL. The three getters fill their cached sizes lazily through initializeMembers. Recording
 * depends on call order: movieStart creates mVideoMJPEGCreator, movieAddFrame appends frames while
 * it exists, and movieFinish appends the hold and splash frames, closes and renames the file, then
 * clears the field.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.graphics.FBDGLDevice;
import com.evrinex.fbd.graphics.FBDOffscreenRender;
import com.evrinex.fbd.graphics.FBDPixelBuffer;
import com.evrinex.fbd.utils.BitmapManipulator;
import com.evrinex.fbd.utils.MJPEGCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class GraphicsServices {
	/**
	 * Null until SetGL runs. LoadStringAsBitMapTexture skips its texture work while this is null;
	 * GenerateTexture calls it without checking.
	 */
	private GL10 	m_gl = null;
	/**
	 * Renderer handed to the FBDPixelBuffer that SavePreviewFile builds.
	 */
	private FBDOffscreenRender m_render = null;
	
	/**
	 * The -1 starting values mark these three sizes as not yet computed, because each getter
	 * recomputes while its value is <= 0.
	 */
	private int 	mFontSize = -1;
	private double 	mInputTreshold = -1;
	private double 	mJointRadius = -1; 
	/**
	 * Non-null only after movieStart has built a creator and before movieFinish clears it;
	 * movieAddFrame drops frames while it is null.
	 */
	private MJPEGCreator mVideoMJPEGCreator = null;
	
	public GraphicsServices() {
		m_render = new FBDOffscreenRender();
	}
	
	/**
	 * Asks AppManager to schedule a redraw; nothing is drawn here.
	 */
	public void renderView() {
		Log.d("FBDLOG", "Request Render");
		AppManager.getInstance().requestRender();
	}
	
	public void OnRenderView(Object view) {
	}

	/**
	 * Result fields are I1 bitmap height, I2 bitmap width (both powers of two), I3 text height and
	 * I4 text width, all in pixels at the given font size.
	 */
	public ArgInfo GetStringBitmapDimensions(String strText, int fontSize, int height, int width, boolean bGetFontSize) {
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		textPaint.setTextSize(fontSize);
		
		// Android reports ascent as a negative offset above the baseline, so it is negated. Adding
		// the descent below gives the full line height.
		int textHeight = (int) FloatMath.ceil(-textPaint.ascent());
		int textDepth = (int) FloatMath.ceil(textPaint.descent());
		
		int textWidth = (int) FloatMath.ceil(textPaint.measureText(strText));
		textHeight += textDepth;
		
		// bitmap size is the text size rounded up to powers of two
		int bitmapWidth = textWidth;
		int bitmapHeight = textHeight;
		
		int power;
		// (n-1)&n is zero only when n is a power of two or zero, so e.g. a width of 100
		// (99&100=96) climbs 1,2,4…128 and becomes 128, while 64 stays 64 and 0 stays 0.
		if( ( bitmapWidth != 1 ) && ( ( 0 < ( (bitmapWidth-1) & bitmapWidth ) ) ) ) {
			for ( power = 1; power < bitmapWidth; power *= 2 ){
			}
			bitmapWidth = power;
		}

		if ( ( bitmapHeight != 1 ) && ( 0 < ( (bitmapHeight-1) & bitmapHeight ) ) ) {
			for ( power = 1; power < bitmapHeight; power *= 2 ){
			}
			bitmapHeight = power;
		}
		ArgInfo args = new ArgInfo();
		args.I1 = bitmapHeight;
		args.I2 = bitmapWidth;
		args.I3 = textHeight;
		args.I4 = textWidth;
		
		return args;
	}
	
	public ArgInfo GetStringBitmapOffsetDimensions(String strText, int fontSize, int height, int width) {
		return GetStringBitmapDimensions( strText, fontSize, height, width, false );
	}

	/**
	 * When GL is present, the text is drawn into a power-of-two bitmap and uploaded. I3 then holds
	 * the texture id, while I4 still holds the text width. Without GL the measurements come back
	 * unchanged, with I3 still the text height.
	 */
	public ArgInfo LoadStringAsBitMapTexture(String strText, int fontSize, int height, int width) {
		ArgInfo args = GetStringBitmapDimensions( strText, fontSize, height, width, false );
		
		if(m_gl != null) {
			int bitmapHeight = args.I1;//FirstArg
			int bitmapWidth = args.I2;//SecondArg
			int textHeight = args.I3;
			
			Bitmap mBitmap;
			// ALPHA_8 keeps only coverage, so the white paint contributes nothing but the glyph
			// alpha.
			mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
			
			// now create a canvas
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
			textPaint.setTextSize(fontSize);
			
			Canvas mCanvas = new Canvas(mBitmap);
			// Clears the whole bitmap so the power-of-two padding uploads as fully transparent.
			mBitmap.eraseColor(Color.TRANSPARENT);
			
			// Text starts at the left edge with its baseline 4 pixels above the measured line
			// height; the rounding padding ends up to the right and below.
			mCanvas.drawText(strText, 0, textHeight - 4, textPaint);
			// here comes the fun part, opengl texture initialization
			
			int[] textures = new int[1];
			// One new texture name is requested; binding it next makes the parameter and upload
			// calls apply to it.
			m_gl.glGenTextures(1, textures, 0);
			int textureId =textures[0];
					
			// bind the texture
			m_gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			// linear filtering, repeating wrap
			m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// REPEAT wrapping under OpenGL ES 1.x relies on the power-of-two sizes computed above.
			m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
					
			// and set it
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
			
			// after that, we don't need to the bitmap any more
			mBitmap.recycle();					
					
			// Only I3 changes meaning here, from text height to texture id.
			args.I1 = bitmapHeight;
			args.I2 = bitmapWidth;
			args.I3 = textureId;
			
		}
		return args;
		
	}

	/**
	 * Decodes a bitmap from a bundled resource, from ref's bytes, or from disk, passes it to
	 * FlipBitmapVertically, and stretches it to power-of-two sizes before upload. Returns I1
	 * decoded height, I2 decoded width and I3 texture id. When decoding gives null or memory runs
	 * out, all three are zero.
	 */
	public ArgInfo GenerateTexture(String texName, Reference ref, 
			boolean isResource, int originalHeight, int originalWidth) {
		ArgInfo args = new ArgInfo();
		try {
			Bitmap bmp;
			
			if(isResource) {
				// GetResouceId maps only six names; any other name yields 0.
				InputStream is = AppManager.getInstance().getApplicationContext().getResources().openRawResource(this.GetResouceId(texName));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Purgeable, input-shared decoding lets the system reclaim the decoded pixels
				// under memory pressure.
				opts.inPurgeable = true;
				opts.inInputShareable = true;				
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				
				bmp = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} 
			else 
			{ 
				// In-memory bytes are used only when ref exists and is not external; ref.size,
				// cast to int, sets how many bytes are decoded.
				if (ref != null && !ref.external) {
					// from memory
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					
					bmp = BitmapFactory.decodeByteArray(ref.data, 0, (int)ref.size, opts);
				}
				else {
					// from disk: the application directory, then its temp folder,
					// falling back to the blueprint background.
					String path = PlatformServices.GetInstance().GetFiles().getApplicationDirPath();
					// Tries <appdir>/<name>, then <appdir>/temp/<name>.
					String filenme = path + "/" + texName;
					
					bmp = BitmapManipulator.DecodeFromFileName(filenme);
					
					// Look in temp.
					if (null == bmp) {
						filenme = path + "/" + "temp/" + texName;
						bmp = BitmapManipulator.DecodeFromFileName(filenme);
					}
					
					// The bundled blueprint background is the last resort, so the disk branch
					// gives null only if that resource also fails to decode.
					if(null == bmp) {
						InputStream is = AppManager.getInstance().getApplicationContext().getResources().openRawResource(R.drawable.blueprint_background);
						
						bmp = BitmapFactory.decodeStream(is);
						is.close();
					}
				}
			}
			
			// A null bitmap gets no texture; zeros tell the caller nothing was created.
			if (null == bmp) {
				args.I1 = 0; //FirstArg
				args.I2 = 0; //SecondArg
				args.I3 = 0;
				System.gc();
			} 
			else {
				int[] textures = new int[1];
				// Needs SetGL to have supplied a live context, since m_gl is used here without a
				// check.
				m_gl.glGenTextures(1, textures, 0);
				int textureId =textures[0];
						
				// bind the texture
				m_gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				
				// linear filtering, repeating wrap
				m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				m_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
				
				// The pre-rounding size is kept for the result, so a 300x200 image is stretched to
				// 512x256 but still reports 200 high and 300 wide.
				int bmpWidth = bmp.getWidth();
				int width = bmpWidth;
				int bmpHeight = bmp.getHeight();
				int height = bmpHeight;
				
				// Handed the decoded bitmap before any scaling; its boolean result is not checked.
				FlipBitmapVertically(bmp);

				int power;
				if( ( width != 1 ) && ( ( 0 < ( (width-1) & width ) ) ) ) {
					for ( power = 1; power < width; power *= 2 ){
					}
					width = power;
				}

				if ( ( height != 1 ) && ( 0 < ( (height-1) & height ) ) ) {
					for ( power = 1; power < height; power *= 2 ){
					}
					height = power;
				}

				// Scaling with filtering happens only when a side was rounded up. The unscaled
				// source is recycled at once to limit peak memory.
				if ( bmp.getWidth () != width || bmp.getHeight () != height ) {
					Bitmap scaledBitmap = Bitmap.createScaledBitmap ( bmp, width, height, true );
					bmp.recycle();
					// If scaling failed, zeros are returned without uploading, and the generated
					// texture id is not reported.
					if(scaledBitmap == null) {
						args.I1 = 0;//FirstArg
						args.I2 = 0;//SecondArg
						args.I3 = 0;
						System.gc();
						return args;
					}
					else {
						GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaledBitmap, 0);
						scaledBitmap.recycle();
					}
				}
				else {
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
					bmp.recycle();
				}
				
				args.I1 = bmpHeight; //FirstArg
				args.I2 = bmpWidth;//SecondArg
				args.I3 = textureId;
			}
		}
		catch(OutOfMemoryError e) {
			args.I1 = 0; //FirstArg
			args.I2 = 0; //SecondArg
			args.I3 = 0;
			System.gc();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return args;
	}

	public native boolean FlipBitmapVertically(Bitmap b); 
	
	public ArgInfo NewOffscreenDevice(int width, int height, ArgInfo info) {
			return new ArgInfo();
  	}

	public ArgInfo ConvertToPNGData(String rawData, int width, int height, float zoomFactor, Object retPNG, int length) {
		return new ArgInfo();
	}

	/**
	 * Renders m_render into an offscreen buffer of the given size, takes its bitmap and destroys
	 * the buffer before writing. The bitmap is saved as a quality-100 JPEG, replacing any file
	 * already at that path.
	 */
	public void SavePreviewFile(String filename, int width, int height) {
		FBDPixelBuffer pixelbuffer = new FBDPixelBuffer(width, height);
		pixelbuffer.setRenderer(m_render);
		Bitmap bmp = pixelbuffer.getBitmap();
		pixelbuffer.destroy();
		FileOutputStream fOut = null;
        try
		{
			File f = new File(filename);
			// Both branches open the same file for writing, truncating old contents; createNewFile
			// matters only when the file is absent.
			if(!f.exists())
			{
				f.createNewFile();
				fOut = new FileOutputStream(f);
			}
			else
			{
				fOut = new FileOutputStream(filename);
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		}
		finally {
			// Native preview resources are released on every path, including write failures.
			// Closing the stream a second time is a no-op.
			PlatformServices.nativeReleasePreviewResources();
			try {
				if (fOut != null)
					fOut.close();
			} catch (IOException e) {
			}
		}
	}
	

	/**
	 * initializeMembers sets all three cached sizes together, so the first call to any getter
	 * fills the other two as well.
	 */
	public double GetInputTreshold() {
	    if (mInputTreshold<=0) {
	        initializeMembers();
	    }
		return mInputTreshold;
	}

	public int GetFontSize() {
	    if (mFontSize<=0) {
	        initializeMembers();
	    }
		return mFontSize;
	}

	public double GetJointRadius() {
	    if (mJointRadius<=0) {
	        initializeMembers();
	    }
		return mJointRadius;
	}

	
	
	public void SetGL(GL10 gl) {
		m_gl = gl;
	}

	/**
	 * Case-insensitive lookup of six drawable names; anything else returns 0.
	 */
	private int GetResouceId(String name) {
		int id = 0;
		if(name.equalsIgnoreCase("fixed")){
			id = R.drawable.fixed;
		}
		else if(name.equalsIgnoreCase("fixed_high")) {
			id = R.drawable.fixed_high;
		}
		else if(name.equalsIgnoreCase("grounded")) {
			id = R.drawable.grounded;
		}
		else if(name.equalsIgnoreCase("grounded_high")){
			id = R.drawable.grounded_high;
		}
		else if(name.equalsIgnoreCase("sliding")) {
			id = R.drawable.sliding;
		}
		else if(name.equalsIgnoreCase("sliding_high")) {
			id = R.drawable.sliding_high;
		}
		return id;
	}

	/**
	 * Builds a fresh DisplayMetrics on each call from the application context's default display.
	 */
	private static DisplayMetrics screenMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) AppManager.getInstance().getApplicationContext().getSystemService (Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	private static Display screenDisplay(){
		WindowManager wm = (WindowManager) AppManager.getInstance().getApplicationContext().getSystemService (Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
	
	
	public int getScreenWidthPixels(){
	    return screenMetrics().widthPixels;
	}

	public int getScreenHeightPixels() {
	    return screenMetrics().heightPixels;
	}

	/**
	 * Reads Display.getWidth/getHeight directly rather than DisplayMetrics, so these may differ
	 * from the *Pixels getters.
	 */
	public int getScreenWidth(){
	    return screenDisplay().getWidth();
	}

	public int getScreenHeight(){
	    return screenDisplay().getHeight();
	}
	
	public double getScreenXDpi() {
	    return screenMetrics().xdpi;
	}

	public double getScreenYDpi() {
        return screenMetrics().ydpi;
    }
	
    public int getGLSurfaceViewWidth() {
        return AppManager.getInstance().getGLSurfaceView().getWidth();
    }

    public int getGLSurfaceViewHeight() {
        return AppManager.getInstance().getGLSurfaceView().getHeight();
    }

    /**
     * Preview size depends only on device class: 540x780 on tablets, 200x300 otherwise.
     */
    public int getPreviewWidth() {
        return AppManager.getInstance().isTablet()  ? 540 : 200;
    }
	
	public int getPreviewHeight() {
        return AppManager.getInstance().isTablet() ? 780: 300;
    }

    /**
     * True for every non-tablet, whatever the actual density.
     */
    public boolean isRetinaDisplay() { return !AppManager.getInstance().isTablet(); }
	
	public float getDensity() {
      return screenMetrics().density;
  }
	
	/**
	 * Above density 1.0 the sizes scale with density; e.g. density 2 gives a threshold of 40, font
	 * 28 and radius 10, and 1.5 gives 30, 21 (truncated) and 7.5. At density 1.0 or below the
	 * fixed 20, 18 and 5 apply. Reads the current activity, so one must exist.
	 */
	private void initializeMembers() {
	    Display display = ((WindowManager) AppManager.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics dm = new DisplayMetrics();
	    display.getMetrics(dm);
	    if (dm.density > 1.0) {
	        mInputTreshold = dm.density*20;
	        mFontSize = (int) (dm.density * 14);
	        mJointRadius = dm.density * 5;
	    }
	    else {
	        mInputTreshold = 20;
	        mFontSize = 18;
	        mJointRadius = 5;
	    }
	}

	private Bitmap getSplash(boolean landscape){
	    return landscape ? 
	            BitmapFactory.decodeResource(AppManager.getInstance().getResources(), R.drawable.splash_landscape):
	            BitmapFactory.decodeResource(AppManager.getInstance().getResources(), R.drawable.splash_portrait);
	}
	
	/**
	 * Fits src inside width x height keeping its aspect ratio and centres it on a transparent
	 * canvas. E.g. 800x600 into 320x480: factors 0.4 and 0.8, min 0.4 gives 320x240, placed at
	 * cx=0 and cy=120. src itself is not recycled here.
	 */
	private Bitmap resizeBitmap(Bitmap src, int width, int height) {
	   
	    float factor = Math.min((float)width/src.getWidth(), (float)height/src.getHeight());
	    float newWidth = factor*src.getWidth();
	    float newHeight = factor*src.getHeight();

        // resize the bit map
        Bitmap bmResized = Bitmap.createScaledBitmap(src, (int)newWidth, (int)newHeight, true);
        Bitmap bmCentered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmCentered);
        int cx=(width-bmResized.getWidth())/2; 
        int cy=(height-bmResized.getHeight())/2; 
        canvas.drawBitmap(bmResized, cx, cy, null);
        bmResized.recycle();
        return bmCentered;
	
	}
	
	/**
	 * Uses the landscape splash when the movie is wider than tall. The splash is added once, then
	 * repeated framerate*2 times, e.g. 21 frames in all at 10 fps. Failures are only printed.
	 */
	private void addSplashToVideo()
	{
		if(mVideoMJPEGCreator != null)
		{
			
			try {

				int width = mVideoMJPEGCreator.getWidth();
				int height = mVideoMJPEGCreator.getHeight();
				
				Bitmap titleSplash = getSplash(width>height);

				Bitmap sizedTitleSplash = resizeBitmap(titleSplash, width, height);
	            titleSplash.recycle();
				
	            mVideoMJPEGCreator.addImage(sizedTitleSplash);
	            
	            // show the title for two seconds:
	            int splashCount = mVideoMJPEGCreator.getFramerate()*2; // 2.0s
	            
	            for( int i=0; i<splashCount; i++ ) {
	                mVideoMJPEGCreator.repeatLastImage();
	            }
	            
	            sizedTitleSplash.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

    /**
     * The temp name replaces the last extension with ".temp", e.g. "/d/m.afem" becomes
     * "/d/m.temp", and an empty stem becomes "animation.temp". The rate is 66% of fps but at least
     * 10, e.g. 30 gives 19, and the image count is 20 seconds of that (380). If creation throws,
     * the field keeps its previous value.
     */
    public void movieStart(String afemPath,int width,int height,int fps) {
        PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("VideoRecording.Start");

        int indexExtension = afemPath.lastIndexOf(".");
        
        String moviePath = afemPath.substring(0,indexExtension);
        
        if(moviePath.length() == 0) {
            moviePath = "animation";
        }
        
        moviePath = moviePath + ".temp";

        File aviFile = new File(moviePath);
        
        int adjustedFPS, imageCount;
        try {
            aviFile.createNewFile();
            
            adjustedFPS = Math.max((int)(fps*0.66),10);
            imageCount = adjustedFPS * 20; // 20 seconds
            
            mVideoMJPEGCreator = new MJPEGCreator( aviFile, width, height, adjustedFPS, imageCount );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showRecordingNotification(int resId) {
        Context context = AppManager.getInstance().getApplicationContext();
        CharSequence text = context.getString(resId);
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    
    /**
     * Repeats the last image for 0.6 s, truncated, e.g. 11 repeats at 19 fps.
     */
    private void addFinalFrames() {
        if(mVideoMJPEGCreator != null) {
            try {
                // hold the last frame:
                int holdFrames = (int)(mVideoMJPEGCreator.getFramerate()*0.6); // 0.6s
                
                for( int i=0; i<holdFrames; i++ ) {
                    mVideoMJPEGCreator.repeatLastImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Hold frames and splash go in and the file is closed before the abort check, so an aborted
	 * recording is fully written and then deleted. A successful one is renamed to its video path,
	 * recorded in document interop and announced to the media scanner. Every path with a creator
	 * ends with the field null, and with no creator only the abort toast and event appear.
	 */
	public void movieFinish(boolean bAbort) {
		if(mVideoMJPEGCreator!=null) {
			try {
                addFinalFrames();
                addSplashToVideo();
                mVideoMJPEGCreator.finishAVI();
                
                String outFilePath = mVideoMJPEGCreator.getOutputFilePath();
                
                if(bAbort) {
                    mVideoMJPEGCreator = null;
                    File file = new File(outFilePath);
                    file.delete();
                    
                    // Play-mode changes run on the UI thread because this method may be called
                    // from another thread.
                    AppManager.runOnUiThread(new Runnable() {
                        public void run() {
                            (AppManager.getInstance().getCommandManager()).PlayCmdStopMode(false);
                        }	// run
                    });	// runOnUiThread
                    
                    showRecordingNotification(R.string.recording_Aborted);
                    PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("VideoRecording.AbortByUSer");
                    return;
                }
                
                // rename file
                File file = new File(outFilePath);
                
                String strNewPath = FileServices.getVideoPath(outFilePath);
                File fileNewPath = new File(strNewPath);
                
                // renameTo reports failure by returning false, and the temp file is not deleted on
                // that path.
                if(!file.renameTo(fileNewPath))
                {
                    Log.e("FBDLOG", "Error while renaming temp video file to avi.");
                    showRecordingNotification(R.string.recording_Aborted);
                    PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("VideoRecording.AbortRenameFailed");
                    mVideoMJPEGCreator = null;
                    return;
                }
                
                AppManager.getInstance().getDocumentInterop().MovieIsValid(true);
                AppManager.getInstance().getDocumentInterop().SetActiveVideoPath(strNewPath);
                
                showRecordingNotification(R.string.recording_OK);
    
                PublishToGallery(strNewPath);
                
    			PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("VideoRecording.Finished");
                
			} catch (Exception e) {
	            // Any exception is handled like an abort: play mode stops and the user sees the
	            // aborted notice, but the temp file is not deleted on this path.
	            AppManager.runOnUiThread(new Runnable() {
	                public void run() {
	                    (AppManager.getInstance().getCommandManager()).PlayCmdStopMode(false);
	                }
	            });
	            showRecordingNotification(R.string.recording_Aborted);	
	            PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("VideoRecording.AbortException");
	            e.printStackTrace();
			}
			
			mVideoMJPEGCreator = null;
			
		} else {
		    showRecordingNotification(R.string.recording_Aborted);
            PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("VideoRecording.AbortFail");
		}
	}

	/**
	 * Broadcasts a media-scanner request for the file through the current activity, which must
	 * exist.
	 */
	private void PublishToGallery(String outFilePath){
	    //trigger a scan so it shows up in the video album
	    Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(outFilePath);
	    Uri contentUri = Uri.fromFile(f);
	    media.setData(contentUri);
	    Activity currentActivty = AppManager.getInstance().getCurrentActivity();
	    currentActivty.sendBroadcast(media);
	}
	
	/**
	 * The bitmap is built and recycled even when no recording is active. Right after the first
	 * frame it is held for 0.6 s of repeats, e.g. 11 at 19 fps.
	 */
	public void movieAddFrame(int rawData[],int width,int height) throws Exception
	{
		Bitmap scaled = FBDGLDevice.Image( rawData, width, height, width, height );
		
		if(mVideoMJPEGCreator != null) {
		    
		    mVideoMJPEGCreator.addImage(scaled);
		    
		    if(mVideoMJPEGCreator.getFrameCount() == 1 ) {
		        // hold the first frame:
                int holdFrames = (int)(mVideoMJPEGCreator.getFramerate()*0.6); // 0.6s
                
                for( int i=0; i<holdFrames; i++ ) {
                    mVideoMJPEGCreator.repeatLastImage();
                }
		    }
		    
		    // Checked after every frame: once the count passes the creator's limit, recording and
		    // play mode are stopped on the UI thread, and the UI is told the play state changed.
		    if ( mVideoMJPEGCreator.getFrameCount() > mVideoMJPEGCreator.getFrameCountLimit() ) {
                try {		    
	    		    AppManager.runOnUiThread(new Runnable() {
	                    public void run() {
	                        (AppManager.getInstance().getCommandManager()).StopRecording(false);
	                        (AppManager.getInstance().getCommandManager()).PlayCmdStopMode(false);
	                    }	// run
	                });	// runOnUiThread                
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlatformServices.GetInstance().GetUINotifications().OnChangePlayCmdState(0,0);		    
	    		
		    }
		}
		
		scaled.recycle();
	}
	
	public void setMultisampling(boolean bOnOff)
	{
	}
	
	/**
	 * Returns 0 whenever no recording is in progress.
	 */
	public int getCountOfRecordedFrames() {
		int countOfFrames = 0;
		if(mVideoMJPEGCreator!=null) {
			countOfFrames = mVideoMJPEGCreator.getFrameCount();			
		}
		return countOfFrames;
	}
}
