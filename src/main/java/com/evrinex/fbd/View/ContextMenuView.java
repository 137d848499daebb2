/*
 * Shows command names as a vertical column of white-text buttons inside a popup window. Each
 * button's tag holds its command name. When a touch is released, that command runs by name under
 * the AppManager lock, and then the popup closes. setContainer must be called before any button is
 * released.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evrinex.fbd.services.AppManager;

public class ContextMenuView extends LinearLayout
{
	private PopupWindow mContainer = null;
	
	public ContextMenuView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setFocusable(true);  
		this.setFocusableInTouchMode(true);
	}
		
	public void setContainer(PopupWindow container)
	{
		mContainer = container;
	}
	
	public void addItem(String name)
	{
		Button btn = new Button(getContext());
		btn.setTag(name);
		btn.setText(name);
		btn.setTextColor(Color.WHITE);
		addView(btn);
		btn.setOnTouchListener(new TouchEvent());
	}
				
	private class TouchEvent implements OnTouchListener
	{
		/**
		 * Consumes every touch event by returning true. The button's press is shown by turning it
		 * blue on touch down, and the command fires on touch up.
		 */
		public boolean onTouch(View btn, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				btn.setBackgroundColor(Color.BLUE);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				String cmdName = (String)btn.getTag();
				
				try
				{
					AppManager.getInstance().Lock();
					AppManager.getInstance().getCommandManager().ExcuteCmdByName(cmdName);
				}
				finally
				{
					// The unlock is in a finally block, so the lock is released even when the
					// command throws.
					AppManager.getInstance().Unlock();
				}
				
				if(mContainer.isShowing())
				{
					mContainer.dismiss();
				}
			}
			
			return true;
		}
	}
}
