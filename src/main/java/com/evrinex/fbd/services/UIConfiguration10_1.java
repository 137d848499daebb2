/*
 * Gives fixed layout sizes for the configuration that PlatformServices picks on tablet or retina
 * devices. The radial menu sizes are multiplied by a scale factor. That factor comes from the
 * display density, which is read once when the object is built. Other sizes are constants, and the
 * number-edit limit depends on the orientation at the time of each call.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class UIConfiguration10_1 extends UIConfiguration
{
	private DisplayMetrics mDisplayMetrics = null;
	/**
	 * Stays 1.0 unless density exceeds 1.0; density 2.0 gives 1 + 0.2 = 1.2.
	 */
	private double mRadialMenuScale = 1.0f;
	
	public UIConfiguration10_1()
	{
		// AppManager must already have a current activity when this object is built, because it is
		// dereferenced here.
		WindowManager manager = (WindowManager) AppManager.getInstance().getCurrentActivity().getSystemService(Activity.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		
		if (mDisplayMetrics.density > 1.0f)
		{
			float s = mDisplayMetrics.density / 10.0f;
			mRadialMenuScale = 1.0f + s;
		}
	}
	
	@Override
	public int previewWidth() 
	{
		return 540;
	}

	@Override
	public int previewHeight() 
	{
		return 780;
	}

	@Override
	public int screenWidth() 
	{
		return 768;
	}

	@Override
	public int screenHeight() 
	{
		return 1024;
	}

	@Override
	public int getRadialMenuIconSize() 
	{
		return 52;
	}

	@Override
	public int getRadialMenuSize() 
	{
		// At scale 1.2 this gives 345 after truncating 345.6; the icon radius becomes 102 and the
		// tooltip radius 204.
		return (int)(288.f * mRadialMenuScale);
	}

	@Override
	public int getRadialMenuIconRadius() 
	{
		return (int)(85.0 * mRadialMenuScale);
	}

	@Override
	public int getRadialMenuTooltipRadius() 
	{
		return (int)(170.0 * mRadialMenuScale);
	}

	@Override
	public int getTextFontSize() 
	{
		return 14;
	}

	@Override
	public void getTitlebarMarginSizes(int[] marginSizes) 
	{
		marginSizes[0] = 10;	//top
		marginSizes[1] = 6;		//bottom
	}

	@Override
	public void getNumberEditviewSizes(int[] sizes) 
	{
		sizes[0] = 238;	//width
		sizes[1] = 110;	//height
		
		return;
	}

	@Override
	public void getSketchEditToolbarSizes(int[] sizes) 
	{
		sizes[0] = 52;
		sizes[1] = 52;
	}
	
	@Override
	public int getMaxHeightPosOfNEView() 
	{
		// Orientation is read on every call, so the limit follows rotation: 270 in landscape, 750
		// in portrait.
		boolean isLandscape = AppManager.getInstance().isLandscape();
		int MaxHeight = 270; //landscape
        if (!isLandscape)
		{
			MaxHeight = 750; //portrait 
		}
        return MaxHeight;		
	}		
}
