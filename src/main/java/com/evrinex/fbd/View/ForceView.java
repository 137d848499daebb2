/*
 * A LinearLayout that works as a force toolbar, switching between a collapsed state holding a
 * single F button and an expanded state holding the K, U, M and D buttons. The constructor builds
 * all five image views with their bitmaps, starts collapsed, and installs focus and touch
 * listeners. Lifting a finger from F expands the row, gives K focus and issues the K create
 * command. In the expanded row a touch-down on an unfocused button moves focus to it, which swaps
 * in its selected bitmap, and every touch-up issues that button's create command. When a button
 * loses focus while none of the four holds focus, the row collapses back to F.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;

//Context menu to manage different force types.
public class ForceView extends LinearLayout
{	
	// Image view for Create force.
	private ImageView mCreateF = null;
	/**
	 * F has only a normal bitmap because it has no focus listener; the four other buttons each
	 * pair a normal and a selected bitmap.
	 */
	private Bitmap 	 mBmpCreateF  = null;
	
	// Image view for Create K force.
	private ImageView mCreateKF = null;
	private Bitmap 	 mBmpCreateKF  = null;
	private Bitmap 	 mBmpCreateKFSel  = null;
	
	// Image view for Create U force.
	private ImageView mCreateUF = null;
	private Bitmap 	 mBmpCreateUF  = null;
	private Bitmap 	 mBmpCreateUFSel  = null;
	
	// Image view for Create Moment force.
	private ImageView mCreateM = null;
	private Bitmap 	 mBmpCreateM  = null;
	private Bitmap 	 mBmpCreateMSel  = null;
	
	// Image view for Create D force.
	private ImageView mCreateDF = null;
	private Bitmap 	 mBmpCreateDF  = null;
	private Bitmap 	 mBmpCreateDFSel  = null;
	
	//Constructor.
	public ForceView(Context context)
	{
		super(context);
	
		initializeView(true);
		setupListeners();
	}
	
	private void setupListeners()
	{
		//Focus listeners
		mCreateKF.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{						
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{			
				if( hasFocus )
					mCreateKF.setImageBitmap(mBmpCreateKFSel);
				else
				{
					mCreateKF.setImageBitmap(mBmpCreateKF);
					// Collapses only if focus has left all four options, not merely this button.
					if( needUpdateView() )
						updateViewContent(true);
				}
			}
		});
		
		mCreateUF.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{						
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{			
				if( hasFocus )
					mCreateUF.setImageBitmap(mBmpCreateUFSel);
				else
				{
					mCreateUF.setImageBitmap(mBmpCreateUF);
					if( needUpdateView() )
						updateViewContent(true);
				}
			}
		});
		
		mCreateDF.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{						
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{			
				if( hasFocus )
					mCreateDF.setImageBitmap(mBmpCreateDFSel);
				else
				{
					mCreateDF.setImageBitmap(mBmpCreateDF);
					if( needUpdateView() )
						updateViewContent(true);
				}
			}
		});
		
		mCreateM.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{						
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{			
				if( hasFocus )
					mCreateM.setImageBitmap(mBmpCreateMSel);
				else
				{
					mCreateM.setImageBitmap(mBmpCreateM);
					if( needUpdateView() )
						updateViewContent(true);
				}
			}
		});
		
		//Tapping the collapsed F button only expands the force options.
		mCreateF.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{			
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					// Every action on F is consumed, so only the lift expands the row and no other
					// listener sees the touch.
					updateViewContent(false);
				}
				return true;
			}
		});
		
		mCreateKF.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The first touch-down on an unfocused button only takes focus; the touch-up that
				// follows still creates the force, so a single tap both selects and creates.
				if( event.getAction() == MotionEvent.ACTION_DOWN && !mCreateKF.hasFocus() )
				{
					mCreateKF.requestFocus();
				}
				else if( event.getAction() == MotionEvent.ACTION_UP )
				{
					//Create K Force
					AppManager.getInstance().getCommandManager().CreateForceCmd();
				}
				return true;
			}
		});
		
		mCreateUF.setOnTouchListener(new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if( event.getAction() == MotionEvent.ACTION_DOWN && !mCreateUF.hasFocus() )
				{
					mCreateUF.requestFocus();
				}
				else if( event.getAction() == MotionEvent.ACTION_UP )
				{
					//Create U Force
					AppManager.getInstance().getCommandManager().CreateVariableForceCmd();
				}
					
				return true;
			}
		});
		
		mCreateDF.setOnTouchListener( new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{			
				if( event.getAction() == MotionEvent.ACTION_DOWN && !mCreateDF.hasFocus() )
				{
					mCreateDF.requestFocus();
				}
				else if( event.getAction() == MotionEvent.ACTION_UP )
				{
					//Create D Force
					AppManager.getInstance().getCommandManager().CreateDForceCmd();
				}
				
				return true;
			}
		});
		
		mCreateM.setOnTouchListener( new View.OnTouchListener() 
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{			
				if( event.getAction() == MotionEvent.ACTION_DOWN && !mCreateM.hasFocus() )
				{
					mCreateM.requestFocus();
				}
				else if( event.getAction() == MotionEvent.ACTION_UP )
				{
					//Create M Force
					AppManager.getInstance().getCommandManager().CreateMomentCmd();
				}
				
				return true;
			}
		});
	}
	
	//After a button click we need to update the view to reflect the options available.
	private void updateViewContent(Boolean collapsed)
	{
		// Removing from the last index down keeps the remaining indices valid during the loop.
		for( int i = getChildCount()-1; i >= 0; i-- )
			removeViewAt(i);
		
		if( collapsed )
		{
			addView(mCreateF);
			// F takes focus so focus stays inside this view after the expanded buttons are
			// removed.
			mCreateF.requestFocus();
		}
		else
		{
			addView(mCreateKF);
			addView(mCreateUF);
			addView(mCreateM);
			addView(mCreateDF);
			
			// Focusing K shows its selected bitmap, matching the K create command issued next.
			mCreateKF.requestFocus();
			
			//Create K Force
			AppManager.getInstance().getCommandManager().CreateForceCmd();
		}
	}
	
	private void initializeView(Boolean collapsed)
	{
		// Each button and its bitmaps are created only while its field is null, so the decoding
		// runs once per view.
		if( mCreateF == null )
		{
			mCreateF = new ImageView(getContext());
			mBmpCreateF = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_f);
			mCreateF.setImageBitmap(mBmpCreateF);
			
			// Focusable in touch mode lets requestFocus and the focus listeners work under touch
			// input; without it the selected bitmaps and the collapse check would never run on a
			// touch screen.
			mCreateF.setFocusable(true);
			mCreateF.setFocusableInTouchMode(true);
		}
		
		if( mCreateKF == null )
		{
			mCreateKF = new ImageView(getContext());
			mBmpCreateKF = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_kf);
			mBmpCreateKFSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_kf_sel);
			mCreateKF.setImageBitmap(mBmpCreateKF);
			
			mCreateKF.setFocusable(true);
			mCreateKF.setFocusableInTouchMode(true);
		}
		
		if( mCreateUF == null )
		{
			mCreateUF = new ImageView(getContext());
			mBmpCreateUF = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_uf);
			mBmpCreateUFSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_uf_sel);
			mCreateUF.setImageBitmap(mBmpCreateUF);
			
			mCreateUF.setFocusable(true);
			mCreateUF.setFocusableInTouchMode(true);
		}
		
		if( mCreateM == null )
		{
			mCreateM = new ImageView(getContext());
			mBmpCreateM = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_m);
			mBmpCreateMSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_m_sel);
			mCreateM.setImageBitmap(mBmpCreateM);
		
			mCreateM.setFocusable(true);
			mCreateM.setFocusableInTouchMode(true);
		}
		
		if( mCreateDF == null )
		{
			mCreateDF = new ImageView(getContext());
			mBmpCreateDF = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_dforce);
			mBmpCreateDFSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_create_dforce_sel);
			mCreateDF.setImageBitmap(mBmpCreateDF);
		
			mCreateDF.setFocusable(true);
			mCreateDF.setFocusableInTouchMode(true);
		}
		
		// The constructor always passes true, so the view starts showing only F.
		if( collapsed )
		{
			addView(mCreateF);			
		}
		else
		{
			addView(mCreateKF);
			addView(mCreateUF);
			addView(mCreateM);
			addView(mCreateDF);
		}
	}
	
	private Boolean needUpdateView()
	{
		// F is not checked, so focus held by F or by any view outside this toolbar counts as no
		// option having focus.
		return !mCreateKF.hasFocus() && //None of the other options have focus
				!mCreateUF.hasFocus() && 
				!mCreateM.hasFocus() &&
				!mCreateDF.hasFocus();
	}
}
