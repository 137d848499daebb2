package com.evrinex.fbd.services;

/**
 * This is the superclass for the individual configurations. It provides generic
 * methods to find out about screen/preview/etc.sizes.
 */
public abstract class UIConfiguration
{
	public abstract int previewWidth();
	public abstract int previewHeight();
	public abstract int screenWidth();
	public abstract int screenHeight();
	public abstract int getRadialMenuIconSize();
	public abstract int getRadialMenuSize();
	public abstract int getRadialMenuIconRadius();
	public abstract int getRadialMenuTooltipRadius();
	
	public abstract int getTextFontSize();
	/**
	 * Array-filling getters write indices 0 and 1, so callers must pass arrays of at least two
	 * elements.
	 */
	public abstract void getTitlebarMarginSizes(int[] marginSizes);
	
	public abstract void getNumberEditviewSizes(int[] sizes);
	public abstract int getMaxHeightPosOfNEView();
	public abstract void getSketchEditToolbarSizes(int[] sizes);
}
