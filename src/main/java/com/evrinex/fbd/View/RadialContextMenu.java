package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.services.AppManager;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one radial menu view and its tooltip labels inside the parent. show, dismiss and onTouch
 * cast the parent to SketchEditView, so it must be one there.
 */
public class RadialContextMenu 
{
	private ViewGroup mParentView = null;
	private boolean mbActive = true;
	private RadialMenu mRadialView = null;
	Drawable mBackground = null;
	private LinkedList<FBDTooltipButton> mTooltipBtns = new LinkedList<FBDTooltipButton>();
	
	private int mLocationX = 0;
	private int mLocationY = 0;
	
	/**
	 * x, y is the tap point in parent coordinates. The stored location is moved down by the title
	 * bar and pulled in from the parent's edges before the menu view copies it.
	 */
	public RadialContextMenu(ViewGroup parent, int x, int y)
	{
		mParentView = parent;
		mLocationX = x;
		mLocationY = y;
		mBackground = AppManager.getInstance().getResources().getDrawable(R.drawable.roundback);
		mBackground.setAlpha(204); //204 is 80% of 255.
		// For example, a 200 px wide background gives 100.
		int dPntOffset = (int)(mBackground.getMinimumWidth() / 2.f); //radius of the circle menu
		//adjust if drawing under title bar into that space
		//which is not a part of menu child view
		if(mParentView instanceof SketchEditView)
		{
			int titleBarHeight = ((SketchEditView)mParentView).getTitlebar().getHeight(); //get the titlebar height
			mLocationY = mLocationY + titleBarHeight; //and change the Y so it is drawn at the place where user want it, at the place of tap
		}
		//create a Rect that represents the screen, which is obtained from measuredwith and height
		Rect screenMeasureRect = new Rect(0,0, mParentView.getMeasuredWidth(),mParentView.getMeasuredHeight());
		
		//and represents a rect where the circle menu should be along with the double point
		//which is calculated as location minus/plus offset
		Rect circMenu = new Rect(mLocationX-dPntOffset, mLocationY-dPntOffset,
			 mLocationX + dPntOffset, mLocationY + dPntOffset);
		
		// intersect clips circMenu to the parent. Any edge that landed on a parent edge is moved
		// inward by the radius, and the menu is recentered on the result. Example: tap x=30 with
		// offset 100 gives left -70, clipped to 0, then 100; right is 130, so the center is 115. A
		// menu wholly outside the parent keeps its location.
		if (circMenu.intersect(screenMeasureRect)) //if the menu overlaps the screen, pull it away from the edges it touches
		{
			if (circMenu.left == screenMeasureRect.left)
			{
				circMenu.left+=dPntOffset;
			}
			if (circMenu.right == screenMeasureRect.right)
			{
				circMenu.right-=dPntOffset;
			}
			if (circMenu.top == screenMeasureRect.top)
			{
				circMenu.top+=dPntOffset;
			}
			if (circMenu.bottom == screenMeasureRect.bottom)
			{
				circMenu.bottom-=dPntOffset;
			}
			//now circMenu is "inside" the screen
			mLocationX = circMenu.centerX();
			mLocationY = circMenu.centerY();
			
		}
        // Must run after the location is final, because the radial view takes a copy of it.
        initialize(parent.getContext());
	}
	
	public void show()
	{
		((SketchEditView)mParentView).setActiveMenu(mRadialView);
		mRadialView.setVisibility(View.VISIBLE);
		mParentView.requestLayout();
		// The timer task runs on the timer's thread and only posts a message, so the tooltips are
		// built by mTimeHandler.
		Timer timer = new Timer();
		timer.schedule(new ShowTooltipTask(),1000);
	}
		
	public int getWidth()
	{
		return mBackground.getIntrinsicWidth();
	}
		
	public int getHeight()
	{
		return mBackground.getIntrinsicHeight();
	}
		
	/**
	 * Fires once, 1 s after show. All view work is left to mTimeHandler.
	 */
	private class ShowTooltipTask extends TimerTask
	{
		@Override
		public void run()
		{
			Message msg = new Message();
			msg.what = 0;
			mTimeHandler.sendMessage(msg);
		}
	}
	
    /**
     * Created with this object, so it handles messages on the constructing thread's looper, where
     * the views can be changed.
     */
    private Handler mTimeHandler = new Handler() 
    {

		@Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                case 0:
                    // Uses the adjusted location, the same center the radial view is laid out
                    // around.
                    showTooltips(mLocationX,mLocationY);
                break;
            };
            
        };
    };
	
	private void initialize(Context ctx)
	{
		mRadialView = new RadialMenu(ctx,mBackground);
        mRadialView.setVisibility(View.INVISIBLE);
        //add the menu separated from the gesture view -
        mParentView.addView(mRadialView);
        mRadialView.setContainer(this);
        mRadialView.setLocation(mLocationX, mLocationY);
	}
	
	
	/**
	 * A button already in the list is not added twice.
	 */
	private void addTooltipButton(FBDTooltipButton btn)
	{
		if (!mTooltipBtns.contains(btn))
			mTooltipBtns.add(btn);
	}
	
	/**
	 * Hides and detaches every tooltip. A failed removal is only logged, and the list is cleared
	 * regardless.
	 */
	private void dismissTooltips()
	{
		for (int i = 0; i < mTooltipBtns.size(); i++)
		{
			FBDTooltipButton btn = mTooltipBtns.get(i);
			btn.setVisibility(View.INVISIBLE);
			
			//now remove the view from the parent
			ViewGroup parentView = (ViewGroup)btn.getParent();
			if (parentView != null)
			{
				try
				{
					parentView.removeView(btn);
				}
				catch (Exception ex)
				{
					Log.e("RemoveView",ex.getMessage(), ex);
				}
			}
		}
		mTooltipBtns.clear();
	}
	
	private void showTooltips(int centerX, int centerY)
	{
		// dismiss clears mbActive, so a timer that fires after the menu closed adds no tooltips.
		if (!mbActive)
		{
			Log.d("FBDLOG", "RadialContextMenu::showTooltips - NO ACTIVE MENU - skip tooltips" );
			return;
		}
		
		//take half size of background, reduce the half of the radius (we  draw from center)
		//and reduce it also with a chunk, the canvas below is 25% bigger, so reduce that 25% with
		//the radius reduction by half radius
		double backgroundHeight = mBackground.getIntrinsicHeight();
		// Example: a 137 px tall background gives 1.25*(68.5-10) = 73, which places the labels
		// outside the icon ring laid out by RadialMenu.
		int radius = (int)(1.25f*((backgroundHeight/2.f) - (backgroundHeight/13.7)));
		int nCount = mRadialView.getChildCount();
		double angle = 0;
		// Child 0 is the background view, so only the remaining items share the circle. With no
		// items the loop does not run.
		double angleAdd = (2*Math.PI)/(nCount-1);
		for (int i=1;i<nCount;i++,angle+=angleAdd)
		{
			View imgView = mRadialView.getChildAt(i);
			String name = (String)imgView.getTag();
			String helpID = AppManager.getInstance().getCommandManager().GetCmdHelpIDByCmdName(name);
			FBDTooltipButton btn = new FBDTooltipButton(mParentView.getContext());
			
			FBDHelp.HelpTopic helpTopic = FBDHelp.getInstance().GetHelpTopicFromHelpID(helpID);
			btn.Create(helpTopic, name);
			addTooltipButton(btn);
			mParentView.addView(btn);
			
			// The 1.5π offset puts angle 0 directly below the center (cos 0, sin -1, with y
			// subtracted). Growing angles go right, then up, then left, the same order
			// RadialMenu.onLayout uses for the icons.
			double cosin = Math.cos(Math.PI*1.5 + angle);
			double sinus = Math.sin(Math.PI*1.5 + angle);
			int newBtnX = centerX + (int)(radius*cosin);
            int newBtnY = centerY - (int)(radius*sinus);
            //now convert angle to 0,2pi
            if (angle < 0)
            	angle*=-1;
            else
            	angle*=1;
            if (angle > 2*Math.PI)
            {
            	angle -= 2*Math.PI*((int)(angle/(2*Math.PI)));
            }
            // Vertical centering uses twice the text height, while the laid-out bottom uses the
            // button height.
            int height = btn.getTextHeight()*2;
            int width = btn.getBtnWidth();
			int locX = newBtnX;
			int locY = newBtnY;
			boolean labelPositionCalculated = false;
			if (Math.abs(angle) < 0.0001)
			{
				//0 degrees, below the circle, centered
				locX = newBtnX - (int)(width/2.f);
				locY = newBtnY-(int)(height/2.f);
				labelPositionCalculated = true;
				
			}
			else if (Math.abs(angle - Math.PI/2) < 0.0001)
			{
				//90 degrees, draw at the right of the circle
				locX = newBtnX;
				locY = newBtnY-(int)(height/2.f);
				labelPositionCalculated = true;
			}
			else if (Math.abs(angle - Math.PI) < 0.0001)
			{
				//180 degrees, above the circle, centered
				locX = newBtnX - (int)(width/2.f);
				locY = newBtnY - (int)(height/2.f);
				labelPositionCalculated = true;
			}
			else if (Math.abs(angle - (3*Math.PI)/2.f) < 0.0001)
			{
				//270 degrees, draw to the left
				locX = newBtnX - width;
				locY = newBtnY - (int)(height/2.f);
				labelPositionCalculated = true;
			}
			
			// Between the axes every label is vertically centered on its point. It starts at the
			// point on the right half and ends at it on the left half.
			if (!labelPositionCalculated)
			{
				//angle specified
				if (angle > 0 && angle < Math.PI/2)
				{
					//0 < x < 90, draw below right of circle
					locX = newBtnX;
					locY = newBtnY-(int)(height/2.f);
					
				}
				else if (angle > Math.PI/2 && angle < Math.PI)
				{
					//90 < x < 180 draw above right of circle
					locX = newBtnX;
					locY = newBtnY-(int)(height/2.f);
				}
				else if (angle > Math.PI && angle < (3*Math.PI)/2.f)
				{
					//180 < x < 270 draw above left of circle
					locX =  newBtnX - width; 
					locY = newBtnY - (int)(height/2.f);
				}
				else if (angle > (3*Math.PI)/2.f && angle < 2*Math.PI)
				{
					//270 < x < 360 draw below left of circle
					locX =  newBtnX - width; 
					locY = newBtnY - (int)(height/2.f);
				}
			}
			
			int right = locX+width;
			int bottom = locY + btn.getBtnHeight();
			btn.layout(locX, locY,right,bottom);
		}
	}
	
	/**
	 * mbActive is cleared first, so a pending tooltip timer sees the menu as closed.
	 */
	public void dismiss()
	{
		//the radial view may be null at this point, so guard against it
		mbActive = false;
		if (mRadialView != null)
		{
			mRadialView.setVisibility(View.INVISIBLE);
			((SketchEditView)mParentView).setActiveMenu(null);
			mParentView.removeView(mRadialView);
		}
		// Runs even when the radial view is null.
		dismissTooltips();
	}
	
	public void onTouch()
	{
		((SketchEditView)mParentView).Handler().DismissActiveMenu(true);
	}
	
	public boolean isActive()
	{
		return mbActive;
	}
}
