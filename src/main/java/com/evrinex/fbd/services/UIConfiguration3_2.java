/*
 * Gives fixed layout sizes for the configuration PlatformServices picks when the device is neither
 * tablet nor retina. Unlike the other configuration, none of the radial menu values are scaled by
 * display density. Only the number-edit limit changes, with the orientation at the time of each
 * call.
 */
package com.evrinex.fbd.services;

public class UIConfiguration3_2 extends UIConfiguration
{
	@Override
	public int previewWidth() 
	{
		return 200;
	}

	@Override
	public int previewHeight() 
	{
		return 300;
	}

	@Override
	public int screenWidth() 
	{
		return 320;
	}

	@Override
	public int screenHeight() 
	{
		return 480;
	}

	@Override
	public int getRadialMenuIconSize() 
	{
		return 32;
	}

	@Override
	public int getRadialMenuSize() 
	{
		return 188;
	}

	@Override
	public int getRadialMenuIconRadius() 
	{
		return 55;
	}

	@Override
	public int getRadialMenuTooltipRadius() 
	{
		return 115;
	}

	@Override
	public int getTextFontSize() 
	{
		return 12;
	}

	@Override
	public void getTitlebarMarginSizes(int[] marginSizes) 
	{
		// Index 0 is the top margin and index 1 the bottom, the same order as the other
		// configuration.
		marginSizes[0] = 5;
		marginSizes[1] = 2;
	}

	@Override
	public void getNumberEditviewSizes(int[] sizes) 
	{
		sizes[0] = 180;
		sizes[1] = 80;
	}

	@Override
	public void getSketchEditToolbarSizes(int[] sizes) 
	{
		sizes[0] = 44;
		sizes[1] = 44;
	}

	/**
	 * Orientation is read on every call: 30 in landscape, 190 in portrait.
	 */
	public int getMaxHeightPosOfNEView() 
	{
		boolean isLandscape = AppManager.getInstance().isLandscape();
		int MaxHeight = 30; //landscape
        if (!isLandscape)
		{
			MaxHeight = 190; //portrait 
		}
        return MaxHeight; 
	}		
}
