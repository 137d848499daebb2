/*
 * An ImageView that shows the grip bitmap and holds two integers, a Y coordinate and a collapsed Y
 * limit, for other code to set and read; both start at -1, and this class never uses them itself.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evrinex.fbd.activities.R;

public class FBDDragHandleButton extends ImageView {

	private int mdYAxisCoord = -1;
	private int mYCollapsedLimit = -1;

	public FBDDragHandleButton(Context context){
		super(context);
	
		setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.graphgrip));	
	}
	
	public void setYCoordinate(int value){
		mdYAxisCoord = value;
	}
	
	public int getYCoordinate(){
		return mdYAxisCoord;
	}
	
	public void setYCollapsedLimit(int value){
		mYCollapsedLimit = value;
	}
	
	public int getYCollapsedLimit(){
		return mYCollapsedLimit;
	}
	
}
