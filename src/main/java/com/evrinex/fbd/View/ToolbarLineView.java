/*
 * Shows a horizontal toolbar row that switches between two states: collapsed, holding only the
 * mCreateLs button, and expanded, holding the component and construction-line buttons plus the
 * spline and gear box buttons when the platform reports those commands available. Touch handlers
 * on the expanded buttons take focus on press and start the matching CommandManager command on
 * release, and tapping the collapsed button expands the row. Focus handlers swap each button
 * between its normal and selected bitmap. When a button loses focus and needUpdateView agrees, the
 * row collapses again. The row starts expanded, and listeners are detached before children are
 * removed or focus cleared so those changes don't re-enter the collapse logic.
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
import com.evrinex.fbd.services.PlatformServices;

public class ToolbarLineView extends LinearLayout {
	/**
	 * Collapsed-state button, the only child while collapsed; it reuses the ic_menu_create_l
	 * drawable with no selected variant and gets no focus listener.
	 */
	private ImageView	mCreateLs = null;
	private Bitmap		mBmpCreateLs = null;

	private ImageView	mCreateL = null;
	/**
	 * Normal and selected bitmaps: the focus listener swaps between them, and updateViewContent
	 * resets the button to the normal one.
	 */
	private Bitmap		mBmpCreateL = null;
	private Bitmap		mBmpCreateLSel = null;
	
	private ImageView	mCreateCL = null;
	private Bitmap		mBmpCreateCL = null;
	private Bitmap		mBmpCreateCLSel = null;
	
	/**
	 * Stays null when the platform reports CreateSplineCmd unavailable at construction, so every
	 * use of it is null-checked.
	 */
	private ImageView	mCreateSL = null;
	private Bitmap		mBmpCreateSL = null;
	private Bitmap		mBmpCreateSLSel = null;
	
	/**
	 * Same rule as the spline button, keyed on CreateGearBoxCmd.
	 */
	private ImageView	mCreateEG = null;
	private Bitmap		mBmpCreateEG = null;
	private Bitmap		mBmpCreateEGSel = null;
	
	private boolean mbIsAFEMApp = !(PlatformServices.GetInstance().IsForceEffectApp());
	private boolean mbIsFreeApp = PlatformServices.GetInstance().IsFreeApp();

	/**
	 * initializeView must run before setupListeners, which dereferences the button fields it
	 * fills.
	 */
	public ToolbarLineView(Context context) {
		super(context);
		initializeView(false); 
		setupListeners();
	}
		
    /**
     * Called again after each rebuild, replacing the listeners on the same views. Every touch
     * handler returns true, so each ImageView consumes the whole gesture and only the press and
     * release steps below act on it.
     */
    private void setupListeners() {
    	mCreateL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mCreateL.setImageBitmap(mBmpCreateLSel); 
				}
				else {
					mCreateL.setImageBitmap(mBmpCreateL); 
					// Losing focus collapses the row only when needUpdateView reports no button
					// holds focus.
					if (needUpdateView()) {
						updateViewContent(true);
					}
				}
			}
		});
        
        mCreateCL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mCreateCL.setImageBitmap(mBmpCreateCLSel); 
				}
				else {
					mCreateCL.setImageBitmap(mBmpCreateCL); 
					if (needUpdateView()) {
						updateViewContent(true);
					}
				}
			}
		});
        
        mCreateLs.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing the collapsed button rebuilds the row expanded, which also focuses
					// mCreateL and starts CreateComponentCmd.
					updateViewContent(false);
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) { 
						seView.DismissTootips(); 
					}
				} 
				return true;
			}
		});
        
        mCreateL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mCreateL.requestFocus();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) { 
						seView.DismissTootips(); 
					}
					// The command starts on release, after the press has moved focus here and
					// shown the selected bitmap.
					AppManager.getInstance().getCommandManager().CreateComponentCmd();
				}
				return true;
			}
		});
        
        mCreateCL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The hasFocus check skips a repeated focus request; move and cancel events match
				// neither branch and are simply consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN && !mCreateCL.hasFocus()) {
						mCreateCL.requestFocus();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) { 
						seView.DismissTootips(); 
					}
					AppManager.getInstance().getCommandManager().CreateConstructionLinesCmd();
				}
				return true;
			}
		});
        
        // The spline and gear box handlers mirror the construction-line ones and are registered
        // only when the button was created.
        if (mCreateSL != null) {
        mCreateSL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					mCreateSL.setImageBitmap(mBmpCreateSLSel); 
				}
				else {
					mCreateSL.setImageBitmap(mBmpCreateSL); 
					if (needUpdateView()) {
						updateViewContent(true);
					}
				}
			}
		});
        
        mCreateSL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && !mCreateSL.hasFocus()) {
						mCreateSL.requestFocus();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) { 
						seView.DismissTootips(); 
					}
					AppManager.getInstance().getCommandManager().CreateSplineCmd();
				}
				return true;
			}
		});
        }
        
        if (mCreateEG != null) {
            mCreateEG.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    			@Override
    			public void onFocusChange(View view, boolean hasFocus) {
    				if (hasFocus) {
    					mCreateEG.setImageBitmap(mBmpCreateEGSel); 
    				}
    				else {
    					mCreateEG.setImageBitmap(mBmpCreateEG); 
    					if (needUpdateView()) {
    						updateViewContent(true);
    					}
    				}
    			}
    		});
            
            mCreateEG.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN && !mCreateEG.hasFocus()) {
    						mCreateEG.requestFocus();
    				}
    				else if (event.getAction() == MotionEvent.ACTION_UP) {
    					SketchEditView seView = AppManager.getInstance().getSketchEditView();
    					if (seView != null) { 
    						seView.DismissTootips(); 
    					}
    					AppManager.getInstance().getCommandManager().CreateGearBoxCmd();
    				}
    				return true;
    			}
    		});
            }
	}
    
    /**
     * Detaches every listener before clearing focus and removing children, so focus-loss handlers
     * cannot fire and call updateViewContent mid-teardown; listeners are reattached once only
     * mCreateLs remains.
     */
    public void collapseView() {
    	
    	mCreateL.setOnFocusChangeListener(null);
    	mCreateCL.setOnFocusChangeListener(null);
    	mCreateLs.setOnFocusChangeListener(null);
    	
    	mCreateL.setOnTouchListener(null);
    	mCreateCL.setOnTouchListener(null);
    	mCreateLs.setOnTouchListener(null);
    	
    	mCreateL.clearFocus();
    	mCreateCL.clearFocus();
    	mCreateLs.clearFocus();
    	
		if (mCreateSL != null) {
			mCreateSL.setOnFocusChangeListener(null);
			mCreateSL.setOnTouchListener(null);
			mCreateSL.clearFocus();
		}
		if (mCreateEG != null) {
			mCreateEG.setOnFocusChangeListener(null);
			mCreateEG.setOnTouchListener(null);
			mCreateEG.clearFocus();
		}
    	
    	this.removeAllViews();
    	
    	this.addView(mCreateLs);
    	
    	setupListeners();
    }
    
    /**
     * Focus listeners are cleared and bitmaps reset first, so removing the focused child doesn't
     * fire a handler that re-enters this method.
     */
    public void updateViewContent(Boolean collapsed) {
		mCreateL.setOnFocusChangeListener(null);
		mCreateL.setImageBitmap(mBmpCreateL); 
		mCreateCL.setOnFocusChangeListener(null);
		mCreateCL.setImageBitmap(mBmpCreateCL); 
		if (mCreateSL != null) {
			mCreateSL.setOnFocusChangeListener(null);
			mCreateSL.setImageBitmap(mBmpCreateSL); 
		}
		if (mCreateEG != null) {
			mCreateEG.setOnFocusChangeListener(null);
			mCreateEG.setImageBitmap(mBmpCreateEG);
		}

		removeAllViews();

		// Listeners return before the requestFocus calls below, so when the row expands mCreateL's
		// focus handler runs and shows its selected bitmap.
		setupListeners();
		if (collapsed) {
			addView(mCreateLs);
			mCreateLs.requestFocus();
		}
		else {
			addView(mCreateL);
			addView(mCreateCL);
			if (mCreateSL != null) {
				addView(mCreateSL);
			}
			if (mCreateEG != null) {
				addView(mCreateEG);
			}
			mCreateL.requestFocus();
			// Expanding always starts the component command, matching the button that now has
			// focus.
			AppManager.getInstance().getCommandManager().CreateComponentCmd();
		}
    }
    
    private boolean isCommandAvailable(String cmdId){
    	return PlatformServices.GetInstance().isCommandAvailable(cmdId);  	
    }
   
	/**
	 * Creates each button only while its field is null, so repeated calls reuse existing views and
	 * bitmaps; it then adds the children for the requested state without removing existing ones.
	 */
	private void initializeView(Boolean collapsed) {
		if (mCreateLs == null) {
			mCreateLs = new ImageView(this.getContext());
			mBmpCreateLs = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_l);
			mCreateLs.setImageBitmap(mBmpCreateLs);
			// Touch-mode focusability lets the requestFocus calls from touch handlers take effect
			// while the device is in touch mode.
			mCreateLs.setFocusable(true);
			mCreateLs.setFocusableInTouchMode(true);
		}
		if (mCreateL == null) {
			mCreateL = new ImageView(this.getContext());
			mBmpCreateL = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_l);
			mBmpCreateLSel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_l_sel);
			mCreateL.setImageBitmap(mBmpCreateL); 
			mCreateL.setFocusable(true);
			mCreateL.setFocusableInTouchMode(true);
		}
		if (mCreateCL == null) {
			mCreateCL = new ImageView(this.getContext());
			mBmpCreateCL = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_cl);
			mBmpCreateCLSel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_cl_sel);
			mCreateCL.setImageBitmap(mBmpCreateCL); 
			mCreateCL.setFocusable(true);
			mCreateCL.setFocusableInTouchMode(true);
		}

		// The spline and gear box buttons exist only if their command ids are reported available
		// when the view is built.
		if (mCreateSL == null && isCommandAvailable("CreateSplineCmd")) {
			mCreateSL = new ImageView(this.getContext());
			mBmpCreateSL = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_sl);
			mBmpCreateSLSel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_sl_sel);
			mCreateSL.setImageBitmap(mBmpCreateSL); 
			mCreateSL.setFocusable(true);
			mCreateSL.setFocusableInTouchMode(true);
		}
		
		if (mCreateEG == null && isCommandAvailable("CreateGearBoxCmd")) {
			mCreateEG = new ImageView(this.getContext());
			mBmpCreateEG = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_eg);
			mBmpCreateEGSel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_create_eg_sel);
			mCreateEG.setImageBitmap(mBmpCreateEG); 
			mCreateEG.setFocusable(true);
			mCreateEG.setFocusableInTouchMode(true);
		}
		
		if (collapsed) {
			addView(mCreateLs);
		}
		else {
			addView(mCreateL);
			addView(mCreateCL);
			if (mCreateSL != null) {
				addView(mCreateSL);
			}
			if (mCreateEG != null) {
				addView(mCreateEG);
			}
		}
	}
	
	// True only when the spline and gear box buttons both exist and none of the buttons holds focus.
	private Boolean needUpdateView() {
		Boolean bEGSLNoFocus = false;
		if (mCreateSL != null && mCreateEG != null) {
			bEGSLNoFocus = (!mCreateSL.hasFocus() && !mCreateEG.hasFocus());
		}		
		// Each focus-loss handler calls this. For example, when CreateGearBoxCmd is unavailable,
		// mCreateEG is null and bEGSLNoFocus stays false, so focus loss never collapses the row.
		return (!mCreateL.hasFocus() && !mCreateCL.hasFocus() && bEGSLNoFocus);
	}

}
