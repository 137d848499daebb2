/*
 * Builds one gallery tile in one of two forms. With a non-empty file name it shows a document
 * preview: a thumbnail from the listener, a play button when a video file exists for the document,
 * and a sample watermark. With an empty name it shows a "tap new document" tile instead.
 * CreateGalleryView sets the sample flags and the watermark's intrinsic size, and onLayout reads
 * them to place the watermark over the preview. SetListener must be called before
 * CreateGalleryView with a non-empty name, because the thumbnail comes from the listener.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.VideoActivity;
import com.evrinex.fbd.interfaces.BlueprintListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;

public class FBDBlueprintView extends RelativeLayout{
	
	/**
	 * Supplies the preview bitmap through OnLoadPicture; stays null until SetListener is called.
	 */
	private BlueprintListener m_blueprint = null;
	private Context mContext = null;
	private View mBlueprintView = null;
	private ImageView mImageView = null;
	private ImageView mImageViewSample = null;
	/**
	 * Both flags are set only by CreateGalleryView. When both are true, onLayout uses the
	 * sample-file placement.
	 */
	private boolean mbSampleFile = false;
	private boolean mbMotionSample = false;
	/**
	 * Intrinsic pixel size of the motion watermark drawable, kept so onLayout can scale its height
	 * to the preview width.
	 */
	private int m_motionSampleW = 0;
	private int m_motionSampleH = 0;
	
	public FBDBlueprintView(Context context){
		super(context);
		mContext = context;
	}
	
	/**
	 * Tiles the blueprint bitmap across this layout by repeating it on both axes; it replaces this
	 * layout's own background, not the inflated child's.
	 */
	void TitleBackgroundImage() {
		Bitmap bmp=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blueprint_background);
		BitmapDrawable bitmapDrawable=new BitmapDrawable(bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(bitmapDrawable);
	}
	
	public boolean isSample(){
		return mbSampleFile;
	}
	
	public void CreateGalleryView(final String fileName){
		
		// An empty name picks the "tap new" layout and skips all preview setup below; a null name
		// would throw here.
		final boolean isDocumentPreview = fileName.length()!=0;
		
		LayoutInflater myLayoutInflater = LayoutInflater.from(mContext);
				
		// Runs for empty names too, so the border color below can change on either layout.
		mbMotionSample = PlatformServices.GetInstance().GetFiles().IsMotionSampleInFE(fileName);
		
		int layoutid = isDocumentPreview?R.layout.blueprint : R.layout.blueprint_tapnew;
		mBlueprintView = myLayoutInflater.inflate(layoutid, null);
		
		//if needed, change the border color of the gallery item for motion sample
		int borderColor = mbMotionSample? Color.parseColor("#F5991A") : mContext.getResources().getColor(R.color.gallery_item_frame_rectangle);
		// Both layouts must have a LayerDrawable background whose first layer is a
		// GradientDrawable, or these casts throw; only that layer's stroke is changed.
		LayerDrawable layerDrawable = (LayerDrawable)mBlueprintView.getBackground();
		GradientDrawable gd = (GradientDrawable)layerDrawable.getDrawable(0);
		float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
		// The width is truncated to whole pixels; for example, a scaled density of 2.0 gives a
		// 6-pixel border.
		int borderWidth = (int)(3*scaledDensity);//3 is in dp
        gd.setStroke(borderWidth, borderColor);
		
		addView(mBlueprintView);
		
		if(isDocumentPreview){
			
			mImageView =(ImageView)findViewById(R.id.imageDocumentPreview);
			// Needs the listener set beforehand, or this dereferences null.
			mImageView.setImageBitmap(m_blueprint.OnLoadPicture());
			mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			ImageView imageViewPlayBtn =(ImageView)findViewById(R.id.imageDocumentPreviewPlayBtn);
			
			// Hidden by default; it becomes visible only outside the ForceEffect build and only
			// when the document's active video file exists on disk.
			imageViewPlayBtn.setVisibility(View.INVISIBLE);
			if (!PlatformServices.GetInstance().IsForceEffectApp())
			{
				final String videoPath = AppManager.getInstance().getDocumentInterop().GetActiveVideoPathOfDocument(fileName);
								
    			File videoFile = new File(videoPath);
    			if(videoFile.exists()){
    				imageViewPlayBtn.setVisibility(View.VISIBLE);
    				imageViewPlayBtn.setOnTouchListener(new View.OnTouchListener() {
				            		@Override
				           public boolean onTouch(View v, MotionEvent event) {
					           	// Only ACTION_UP launches the video, but every event returns true,
					           	// so the button consumes the whole touch sequence.
					           	if(event.getAction() == MotionEvent.ACTION_UP)
				                {
					            	Log.v("FBDLOG", "Gallery play button pressed ...");
					            	
						    		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GalleryView.PlayVideo");
						    		Intent intent = new android.content.Intent(AppManager.getInstance().getApplicationContext(), VideoActivity.class);
									intent.putExtra(VideoActivity.EXTRA_URI, videoPath);
									intent.putExtra(VideoActivity.EXTRA_VIDEO_TYPE, VideoActivity.EXTRA_VIDEO_TYPE_MOTION);
									AppManager.getInstance().showVideoTutorials(intent);
					                }
							    
					            return true;
				            }
				        });	            	
    			}

			}
			
			   //add watermark
    	    mImageViewSample =(ImageView)findViewById(R.id.sampleWaterMark);
    	    mImageViewSample.setScaleType(ImageView.ScaleType.FIT_XY);
    	    // Checked separately from the motion flag, so a tile can carry both.
    	    mbSampleFile = PlatformServices.GetInstance().GetFiles().IsSampleDocument(fileName);
  		    // The watermark image depends on the current orientation, and its intrinsic size is
  		    // stored so onLayout can fit it to the preview width.
  		    if(mbMotionSample){
  		    	BitmapDrawable bitmapDrawable = null;
  		    	if(AppManager.getInstance().isLandscape()){
  		    		bitmapDrawable = (BitmapDrawable) AppManager.getInstance().getResources().getDrawable(R.drawable.samplewattermarkmotion_l);
  		    	}else{
  		    		bitmapDrawable = (BitmapDrawable) AppManager.getInstance().getResources().getDrawable(R.drawable.samplewattermarkmotion_p);
  		    	}
  		    	m_motionSampleW = bitmapDrawable.getIntrinsicWidth();
  		    	m_motionSampleH = bitmapDrawable.getIntrinsicHeight();
  		    	mImageViewSample.setImageDrawable(bitmapDrawable);
		    }
  		    if(mbSampleFile || mbMotionSample ){
  		    	mImageViewSample.setVisibility(View.VISIBLE);
  		    }
		}
		
		// The tablet text size is applied only to the "tap new" tile, the only layout this lookup
		// is used for.
		if( AppManager.getInstance().isTablet() && !isDocumentPreview){
			TextView textView =(TextView)findViewById(R.id.textTapNewDocument);
			textView.setTextSize(26);
		}
        
		TitleBackgroundImage();
	}
	
	public void SetListener(BlueprintListener listener){
		m_blueprint = listener;
	}
		
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	  
		// Both views are assigned only on the preview path, so "tap new" tiles skip this
		// repositioning.
		if(mImageViewSample!=null && mImageView!=null){
			int w = mImageView.getWidth();
	  		int h = mImageView.getHeight();
	  		
	  		int imgTop = 0;
	  		int imgLeft = 0;
	  		int imgBottom = h;
	  		int imgRight = w;
	  		
	  		// A square in the bottom-right corner, sized at half the smaller side; for example,
	  		// w=200 and h=300 give min 100 (the compound assignment truncates to int), so the
	  		// watermark spans (100,200) to (200,300).
	  		if(mbSampleFile){
	  			int min = Math.min(w, h);
	  			min *= 0.5;
	  			imgLeft = w - min;
	  			imgTop = h - min;
	  		}
	  		else if(mbMotionSample){
	  			double scale = (double)w/(double)m_motionSampleW;
	  			int ht = (int) (m_motionSampleH * scale);
	  			imgLeft = 0;
	  			imgTop = h - ht;
	  			mImageView.layout(0, 0, w, h - ht );
	  		}
	  		
	  		// When neither flag is set, the watermark keeps the full bounds of the image view.
	  		mImageViewSample.layout(imgLeft, imgTop, imgRight, imgBottom);
		}
	}
}
