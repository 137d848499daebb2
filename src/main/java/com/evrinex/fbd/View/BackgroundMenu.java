/*
 * Builds a vertical, transparent menu for choosing a picture source, and starts whichever source
 * the user taps. The constructor first builds the rows (an optional caption, then camera, gallery,
 * cloud and engineering-paper rows, each an icon button beside a text button), and only then
 * attaches click listeners to them. The camera and gallery choices start activities for a result,
 * using the request codes from ImagePicker. Before starting either one, the code flags the
 * app-wide image picker, so the result can be matched later. The cloud and engineering-paper
 * choices hand off to AppManager. Layout is done by hand: the children are stacked from the top.
 */
package com.evrinex.fbd.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.FileServices;
import com.evrinex.fbd.services.ImagePicker;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;

public class BackgroundMenu extends LinearLayout 
{
	/**
	 * Stays null on very small screens, because the caption is only created when the screen is not
	 * very small.
	 */
	private Button			mButtCaption			= null;	
	
	private LinearLayout	mPhotoCamLayout			= null;
	private Button			mButtPhotoCam			= null;
	private ImageButton 	mButtPhotoCamImg	 	= null;
	
	private LinearLayout	mPhotoSourceLayout		= null;
	private Button			mButtPhotoSource		= null;
	private ImageButton 	mButtPhotoSourceImg	 	= null;
	
	private LinearLayout	mPhotoCloudLayout		= null;
	private Button			mButtPhotoCloud			= null;
	private ImageButton 	mButtPhotoCloudImg	 	= null;
	
	private LinearLayout	mEngineeringPaperLayout	= null;
	private Button			mButtEngPaper			= null;
	private ImageButton 	mButtEngPaperImg	 	= null;
	
	/**
	 * The file URI where the camera is asked to write its photo; it is replaced on each capture
	 * request.
	 */
	private Uri mImageCaptureUri;
	/**
	 * The context given to the constructor, used to start activities for a result; the cast in the
	 * constructor requires that context to be an Activity.
	 */
	private Activity mActivity;
	
    public BackgroundMenu(Context context) 
    {
        super(context);
        initComponent(context);
		// A light-gray drawable with alpha 0 is fully transparent, so only the child views show.
		ColorDrawable colorD = new ColorDrawable(Color.LTGRAY);
		colorD.setAlpha(0);				
        this.setBackgroundDrawable(colorD);
        mActivity = (Activity) context;
        // Must run after initComponent, because it attaches listeners to the button fields that
        // initComponent creates; called earlier, those fields are still null.
        setupListeners();
    }
    
    /**
     * Ignores the left and top offsets and lays out children in local coordinates, using only the
     * width and height this view was given.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        layout(r-l, b-t);
    }
    
    /**
     * Keeps whatever size the LinearLayout measurement produces; re-setting the same values
     * changes nothing.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width  = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }
    
    private void initComponent(Context context)
    {   	    	    	
    	boolean verysmalldevice = false;
    	// Treats the screen as very small when its pixel area is under 100000: 320x240 gives
    	// 76800, which counts as very small, while 480x320 gives 153600, which does not.
    	if(PlatformServices.GetInstance().GetGraphics().getScreenWidthPixels() * PlatformServices.GetInstance().GetGraphics().getScreenHeightPixels() < 100000 )
    	{
    		verysmalldevice = true;
    	}
    	
		// This one transparent drawable is shared as the background of the caption and of all four
		// text buttons.
		ColorDrawable colorD = new ColorDrawable(Color.LTGRAY);
		colorD.setAlpha(0);	 
		
		this.setOrientation(VERTICAL);		
    	    				    	
    	// Caption
    	if(!verysmalldevice)
    	{
	    	mButtCaption = new Button(context);
	    	mButtCaption.setBackgroundDrawable(colorD);
	    	// The caption is a non-clickable button, used only as a styled heading.
	    	mButtCaption.setClickable(false);
	    	mButtCaption.setText(R.string.SelectPictureFrom);
			mButtCaption.setTextColor(Color.LTGRAY);
	    	this.addView(mButtCaption);
    	}
		
		// Photo camera	 
    	mPhotoCamLayout = new LinearLayout(context);
    	mPhotoCamLayout.setOrientation(HORIZONTAL);
    	mPhotoCamLayout.setGravity(Gravity.CENTER_VERTICAL);
           
    	mButtPhotoCamImg = new ImageButton(context);           	    			
        Bitmap bmpPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.background_camera);  
        BitmapDrawable bd = new BitmapDrawable(getResources(), bmpPhoto);
        Rect rec = new Rect();
        int bh = bmpPhoto.getHeight();
        int bw = bmpPhoto.getWidth();
        rec.set( 0, 0, bw, bh);
        bd.setBounds(rec);
        // Sets the icon drawable's tile modes (clamp horizontally, repeat vertically) for when the
        // image button is larger than the bitmap.
        bd.setTileModeXY(TileMode.CLAMP, TileMode.REPEAT);
        mButtPhotoCamImg.setBackgroundDrawable(bd);
        mButtPhotoCamImg.setClickable(true);
        
        mButtPhotoCam = new Button(context);  
        mButtPhotoCam.setClickable(true);              
        mButtPhotoCam.setBackgroundDrawable(colorD);
        // On very small screens the text buttons get no label, so each row shows only its icon.
        if(!verysmalldevice)
        	mButtPhotoCam.setText(R.string.FromCamera);
		mButtPhotoCam.setTextColor(Color.LTGRAY);
            
        mPhotoCamLayout.addView(mButtPhotoCamImg);
        mPhotoCamLayout.addView(mButtPhotoCam);
		this.addView(mPhotoCamLayout);
			 	
        // Photo source
    	mPhotoSourceLayout = new LinearLayout(context);
    	mPhotoSourceLayout.setOrientation(HORIZONTAL);
    	mPhotoSourceLayout.setGravity(Gravity.CENTER_VERTICAL);
           
    	mButtPhotoSourceImg = new ImageButton(context);           	    			
        Bitmap bmpSource = BitmapFactory.decodeResource(getResources(), R.drawable.background_photos);  
        BitmapDrawable bd1 = new BitmapDrawable(getResources(), bmpSource);
        Rect rec1 = new Rect();
        bh = bmpSource.getHeight();
        bw = bmpSource.getWidth();
        rec1.set( 0, 0, bw, bh);
        bd1.setBounds(rec1);
        bd1.setTileModeXY(TileMode.CLAMP, TileMode.REPEAT);
        mButtPhotoSourceImg.setBackgroundDrawable(bd1);
        mButtPhotoSourceImg.setClickable(true);
        
        mButtPhotoSource = new Button(context);  
        mButtPhotoSource.setClickable(true);              
        mButtPhotoSource.setBackgroundDrawable(colorD);
        if(!verysmalldevice)
        	mButtPhotoSource.setText(R.string.FromGallery);
		mButtPhotoSource.setTextColor(Color.LTGRAY);
               
        mPhotoSourceLayout.addView(mButtPhotoSourceImg);
        mPhotoSourceLayout.addView(mButtPhotoSource);
		this.addView(mPhotoSourceLayout);
		
		// Adsk 360
    	mPhotoCloudLayout = new LinearLayout(context);
    	mPhotoCloudLayout.setOrientation(HORIZONTAL);
    	mPhotoCloudLayout.setGravity(Gravity.CENTER_VERTICAL);
           
    	mButtPhotoCloudImg = new ImageButton(context);           	    			
        Bitmap bmpCloud = BitmapFactory.decodeResource(getResources(), R.drawable.background_adsk360);  
        BitmapDrawable bd2 = new BitmapDrawable(getResources(), bmpCloud);
        Rect rec2 = new Rect();
        bh = bmpCloud.getHeight();
        bw = bmpCloud.getWidth();
        rec2.set( 0, 0, bw, bh);
        bd2.setBounds(rec2);
        bd2.setTileModeXY(TileMode.CLAMP, TileMode.REPEAT);
        mButtPhotoCloudImg.setBackgroundDrawable(bd2);
        mButtPhotoCloudImg.setClickable(true);
        
        mButtPhotoCloud = new Button(context); 
        mButtPhotoCloud.setClickable(true);               
        mButtPhotoCloud.setBackgroundDrawable(colorD);
        if(!verysmalldevice)
        	mButtPhotoCloud.setText(R.string.FromCloud);
		mButtPhotoCloud.setTextColor(Color.LTGRAY);
            
        mPhotoCloudLayout.addView(mButtPhotoCloudImg);
        mPhotoCloudLayout.addView(mButtPhotoCloud);
		this.addView(mPhotoCloudLayout);
		
		
		// Engineering paper 
    	mEngineeringPaperLayout = new LinearLayout(context);
    	mEngineeringPaperLayout.setOrientation(HORIZONTAL);
    	mEngineeringPaperLayout.setGravity(Gravity.CENTER_VERTICAL);
           
    	mButtEngPaperImg = new ImageButton(context);           	    			
        Bitmap bmpEngPaper = BitmapFactory.decodeResource(getResources(), R.drawable.background_engineering);  
        BitmapDrawable bd3 = new BitmapDrawable(getResources(), bmpEngPaper);
        Rect rec3 = new Rect();
        bh = bmpEngPaper.getHeight();
        bw = bmpEngPaper.getWidth();
        rec3.set( 0, 0, bw, bh);
        bd3.setBounds(rec3);
        bd3.setTileModeXY(TileMode.CLAMP, TileMode.REPEAT);
        mButtEngPaperImg.setBackgroundDrawable(bd3);
        mButtEngPaperImg.setClickable(true);
        
        mButtEngPaper = new Button(context);  
        mButtEngPaper.setClickable(true);              
        mButtEngPaper.setBackgroundDrawable(colorD);
        if(!verysmalldevice)
        	mButtEngPaper.setText(R.string.FromEngineering);
		mButtEngPaper.setTextColor(Color.LTGRAY);
            
        mEngineeringPaperLayout.addView(mButtEngPaperImg);
        mEngineeringPaperLayout.addView(mButtEngPaper);
		this.addView(mEngineeringPaperLayout);
    }    
    
    /**
     * Places each child at x = 0, directly below the previous child, at its measured size; with
     * child heights 40 and 60, the tops come out at 0 and 40.
     */
    private void layout(int width, int height)
	{
		int startX = 0;
		int startY = 0;
		
		for (int i = 0; i < this.getChildCount(); i++) 
		{
			View view = this.getChildAt(i);
			// Passes the given width and height values straight to measure, so the child's size
			// comes from how it interprets those values.
			view.measure(width, height);
			
			int itemWidth = view.getMeasuredWidth();
			int itemHeight = view.getMeasuredHeight();
			
			view.layout(startX, startY, startX + itemWidth, startY + itemHeight);
			
			startY = startY + itemHeight;
		}		
	}
    
    /**
     * Asks a camera app to take a photo and write it to a new JPEG file in the app cache
     * directory. The picker is given the target URI first, so the result handler can find the
     * photo.
     */
    private void InvokeImageCapture()
	{    	
    	AppManager.getInstance().getImagePicker().SetPickFromStart(true);
    	
	    String action = MediaStore.ACTION_IMAGE_CAPTURE;
	    Intent intent = new Intent(action);
	    FileServices fileServices = PlatformServices.GetInstance().GetFiles();	    
	    // Names the file by the current time in milliseconds, so each capture gets its own name
	    // within that directory.
	    File file = new File(fileServices.getApplicationCacheDirPath() + String.valueOf(System.currentTimeMillis()) + ".jpg"); 
		mImageCaptureUri = Uri.fromFile(file); 
		
		AppManager.getInstance().getImagePicker().SetPickFromStartUri(mImageCaptureUri);
		    
	    try 
	    {	    	
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);				
	        intent.putExtra("return-data", true);
	        // If starting the camera throws, the exception is only printed, and the picker flag
	        // and URI set above stay as they are.
	        mActivity.startActivityForResult(intent, ImagePicker.PICK_FROM_CAMERA);
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }
    }
    
    /**
     * Opens a chooser over apps that can return content of any image type; the result comes back
     * under ImagePicker.PICK_FROM_FILE. Unlike the camera path, this call is not wrapped in a try.
     */
    private void InvokeImageGallery()
    {
    	AppManager.getInstance().getImagePicker().SetPickFromStart(true);
    	
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(
        		Intent.createChooser(intent, mActivity.getString(R.string.CompleteActionUsing)),
        		ImagePicker.PICK_FROM_FILE);
    }
    
    /**
     * Gives the icon button and the text button in each row the same action, so tapping either one
     * does the same thing.
     */
    private void setupListeners()
    {
        mButtPhotoCam.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			InvokeImageCapture();
    		}    		
    	});
        
        mButtPhotoCamImg.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			InvokeImageCapture();
    		}    		
    	});
        
        mButtPhotoSource.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			InvokeImageGallery();
    		}    		
    	});
        
        mButtPhotoSourceImg.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			InvokeImageGallery();
    		}    		
    	});
        
        mButtPhotoCloud.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			AppManager.getInstance().showCloudFolderBrowser();
    		}    		
    	});
        
        mButtPhotoCloudImg.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			AppManager.getInstance().showCloudFolderBrowser();
    		}    		
    	});
        
        mButtEngPaper.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			AppManager.getInstance().showEngineeringPaper();
    		}    		
    	});
        
        mButtEngPaperImg.setOnClickListener(new View.OnClickListener() 
        {
    		public void onClick(View v) 
    		{
    			AppManager.getInstance().showEngineeringPaper();
    		}    		
    	});
    }
    
    
	/**
	 * Only changes the orientation when it differs from the current one, so repeating the same
	 * value does nothing.
	 */
	public void updateOrientation(int orientation) 
	{		
		if(getOrientation() != orientation)
		{
			this.setOrientation(orientation);
		}
	}
}
