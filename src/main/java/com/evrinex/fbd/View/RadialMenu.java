/*
 * Builds and lays out a ring of command icons around a round background drawable, and turns a tap
 * on an icon into running that command. The constructor adds the background as child 0 and one
 * tagged ImageView per available command after it. onLayout centers the background on the point
 * given to setLocation and spaces children 1 onward evenly on a circle. Releasing a touch on an
 * icon first dismisses the owning container, then runs the command named by that icon's tag.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.fbd.services.AppManager;

public class RadialMenu extends RelativeLayout 
{
    private RadialContextMenu mContainer = null;

	public void setContainer(RadialContextMenu container)
	{
		mContainer = container;
	}
	
	public boolean isTouched() 
	{
		return mIsTouched;
	}

	/**
	 * Set on ACTION_DOWN over an icon and never reset in this class.
	 */
	private boolean mIsTouched = false;
	private Drawable mBackground = null;
	private View mBackgroundView = null;
	/**
	 * Center of the menu in parent coordinates; only onLayout reads it, so setLocation must come
	 * before layout.
	 */
	private int mLocationX = 0;
	private int mLocationY = 0;
    
    public RadialMenu(Context context, Drawable background) 
    {
        super(context);
        mBackground = background;
        initializeView(context);
    }
    
    private class TouchEvent implements View.OnTouchListener
    {

		public boolean onTouch(View v, MotionEvent event) 
		{
			// Returning true for every action keeps the icon receiving the gesture, which is what
			// lets the ACTION_UP branch run after the DOWN.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				ImageView image = (ImageView) v;
				image.setColorFilter(Color.parseColor("#69818C"),PorterDuff.Mode.MULTIPLY);
				mIsTouched = true;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				String cmdName = (String)v.getTag();
				if (mContainer != null)
				{
					// Dismissing comes first, so the menu is already removed from the parent when
					// the command executes.
					mContainer.dismiss();
				}
				if (cmdName.length() > 0)
				{
					// The finally releases the AppManager lock even if the command throws.
					try
					{
						AppManager.getInstance().Lock();
						AppManager.getInstance().getCommandManager().ExcuteCmdByName(cmdName);
					}
					finally
					{
						AppManager.getInstance().Unlock();
					}
				}
			}
			return true;
		}
    }
    
    private void initializeView(Context ctx)
    {
    	mBackgroundView = new View(ctx);
        mBackgroundView.setBackgroundDrawable(mBackground);
        // The background must stay child 0: onLayout and the container's tooltip placement both
        // start at index 1 and treat every later child as a command icon.
        addView(mBackgroundView);
        //foreach command in menu list we set the menu
        //item data
        int count = AppManager.getInstance().getCommandManager().GetAvailableCmdsCount();
        for (int i = 0; i < count; i++)
        {
	        ImageView view = new ImageView(ctx);
	    	
	        String iconName = AppManager.getInstance().getCommandManager().GetCmdIconNameByItem(i);
	        boolean highlight = AppManager.getInstance().getCommandManager().GetCmdHighlightByItem(i);
	        boolean enabled = AppManager.getInstance().getCommandManager().GetCmdEnabledByItem(i);
	        
	        Drawable d = getDrawableData(iconName,highlight,enabled);
	        if (d != null)
	        {
	        	view.setImageDrawable(d);
	        }
	        view.setEnabled(enabled);
	       
	        String cmdName = AppManager.getInstance().getCommandManager().GetCmdNameByItem(i);
	        view.setTag(cmdName);
	        addView(view);
            view.setOnTouchListener(new TouchEvent());
        }
        
        
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	int width = mBackground.getIntrinsicWidth();
        int height = mBackground.getIntrinsicHeight();
        
        //always have the top/left cord of the background to position the actual drawing
        int x = mLocationX - (int)(width/2.f);
        int y = mLocationY - (int)(height/2.f);
        int r2 = x+width;
        int b2 = y+height;
        mBackgroundView.layout(x, y, r2, b2);
        
        //radius to take each child center
        double backgroundHeight = mBackground.getIntrinsicHeight();
        // For example, a 200px-tall background gives 100 - 40 = 60px from the center to each
        // icon's center.
        int radius = (int)((height/2.f) - (int)(backgroundHeight/5.f));
        int nCount = getChildCount();
        double angle = 0;
        // With four commands, nCount is 5 and the step is pi/2. Starting at 1.5pi, and with y
        // subtracted, the icons land below, right of, above and left of the center, in that order.
        double angleAdd = (2*Math.PI)/(nCount-1);
        
        for (int i=1;i<nCount;i++,angle += angleAdd)
        {
           ImageView view = (ImageView) getChildAt(i);
           if (view != null)
           {
                double cosin = Math.cos(Math.PI*1.5 + angle);
                double sinus = Math.sin(Math.PI*1.5 + angle);
                int newX = mLocationX + (int)(radius*cosin);
                int newY = mLocationY - (int)(radius*sinus);
                view.measure(width, height);
                int itemWidth = view.getMeasuredWidth();
                int itemHeight = view.getMeasuredHeight();
                view.layout(newX-(int)(((float)itemWidth/2.f)), newY-(int)(((float)itemHeight/2.f)), newX+(int)(((float)itemWidth/2.f)), newY+(int)(((float)itemHeight/2.f)));
           }
        }
    }
    
    
    private Drawable getDrawableData(String iconName, boolean highlight, boolean enabled)
	{
        Drawable drawableImg;
        String strResName = iconName;
        // Name mapping example: "mnuSave.png" becomes "ic_menu_save"; "Undo.png" has no "mnu", so
        // the unchanged length below triggers the prefix and gives "ic_menu_undo".
        strResName = strResName.toLowerCase().replace(".png", ""); //remove extension .png
	    int strResNameLength = strResName.length();
	    strResName = strResName.replace("mnu", "ic_menu_");//substitute the mnu prefix with the new ic_menu
	    StringBuffer imgName = new StringBuffer(strResName); 
	    if(strResNameLength == strResName.length())//in case that there isn't ic_menu_ prefix
	    {
	    	imgName.insert(0, "ic_menu_"); //force to add ic_menu_ prefix because the convention of names
	    }
	    if(highlight && !enabled)//highlighted but disabled items use the _sel variant
	    {
	    	imgName.append("_sel");   
	    }
	    strResName = imgName.toString();
	    // getIdentifier yields 0 for an unknown name, getDrawable then throws, and the catch turns
	    // that into a null which the caller skips.
	    int picId = this.getResources().getIdentifier(strResName, "drawable", AppManager.getInstance().getApplicationContext().getPackageName());
	    
		try
		{
			drawableImg=this.getResources().getDrawable(picId);
		}
		catch(Exception ex)
		{
			drawableImg=null;
			Log.e("Loading icon from resources:", ex.toString());
		} 
	    
	    return drawableImg;
	}
    /**
     * Icons consume their own touches, so this only sees presses on the rest of the layout;
     * setContainer must have been called before then.
     */
    public boolean onTouchEvent(android.view.MotionEvent event) 
    {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			//a tap on the menu background dismisses the menu and consumes the event
			mContainer.onTouch();
		}
		return true;
	}

	public void setLocation(int locX, int locY) 
	{
		mLocationX = locX;
		mLocationY = locY;
	}
    
}
