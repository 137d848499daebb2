/*
 * Shows a row of support-creation icons that starts collapsed to the single mCreateS icon.
 * Releasing a touch on that icon expands the row into the sliding, fixed, grounded and (unless
 * PlatformServices reports IsForceEffectApp) piston icons, and starts the support command through
 * the command manager. In the expanded row, pressing a type icon focuses it, which swaps in its
 * selected bitmap. Releasing it passes that icon's type code to SetSupportType. When focus leaves
 * a type icon and no other type icon holds it, the row collapses again. collapseView forces that
 * collapsed state from outside, detaching the listeners while it resets focus and reattaching them
 * afterwards.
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

public class SupportView extends LinearLayout {
	/**
	 * Type codes handed to the command manager's SetSupportType, one per type icon; the four
	 * values are distinct.
	 */
	private static final int FixedPin = 0x00000001;
	private static final int SlidingPin = 0x00000002;
	private static final int GroundedPin = 0x00000003;
	private static final int PistonSupport = 0x00000004;
	
	/**
	 * Each type icon keeps a normal bitmap and a "Sel" bitmap that is shown while it has focus;
	 * the collapsed icon mCreateS has only one bitmap.
	 */
	private ImageView mCreateS = null;
	private Bitmap mBmpCreateS = null;
	private ImageView mCreateSSliding = null;
	private Bitmap mBmpCreateSSliding = null;
	private Bitmap mBmpCreateSSlidingSel = null;
	private ImageView mCreateSFixed = null;
	private Bitmap mBmpCreateSFixed = null;
	private Bitmap mBmpCreateSFixedSel = null;
	private ImageView mCreateSGrounded = null;
	private Bitmap mBmpCreateSGrounded = null;
	private Bitmap mBmpCreateSGroundedSel = null;
	private ImageView mCreateSPiston = null;
	private Bitmap mBmpCreateSPiston = null;
	private Bitmap mBmpCreateSPistonSel = null;
	

	/**
	 * initializeView must run first, because setupListeners dereferences every image view that it
	 * creates.
	 */
	public SupportView(Context context) {
		super(context);
		initializeView(true);
		setupListeners();
	}

	/**
	 * Attaches four focus listeners (type icons only) and five touch listeners (all icons);
	 * collapseView calls it again after clearing them.
	 */
	private void setupListeners() {
		
		mCreateSSliding.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCreateSSliding.setImageBitmap(mBmpCreateSSlidingSel);	
				} else {
					mCreateSSliding.setImageBitmap(mBmpCreateSSliding);
					//Dont collapase if any of the children are in focus
					if(needUpdateView()){
						// Collapsing removes every type icon and leaves only mCreateS, which takes
						// focus.
						updateViewContent(true);
					}
				}
			}
		});
		
		
		mCreateSFixed.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCreateSFixed.setImageBitmap(mBmpCreateSFixedSel);	
				} else {
					mCreateSFixed.setImageBitmap(mBmpCreateSFixed);
					//Dont collapase if any of the children are in focus
					if(needUpdateView()){
						updateViewContent(true);
					}
				}
			}
		});
		
		
		mCreateSGrounded.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCreateSGrounded.setImageBitmap(mBmpCreateSGroundedSel);	
				} else {
					mCreateSGrounded.setImageBitmap(mBmpCreateSGrounded);
					//Dont collapase if any of the children are in focus
					if(needUpdateView()){
						updateViewContent(true);
					}
				}
			}
		});
		
		
		mCreateSPiston.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCreateSPiston.setImageBitmap(mBmpCreateSPistonSel);	
				} else {
					mCreateSPiston.setImageBitmap(mBmpCreateSPiston);
					//Dont collapase if any of the children are in focus
					if(needUpdateView()){
						updateViewContent(true);
					}
				}
			}
		});
		
		
		// Only ACTION_UP acts, so a press-and-release expands the row once; returning true
		// consumes every event, so the view's own touch handling never runs.
		mCreateS.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_UP){
					updateViewContent(false);
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) {
						seView.DismissTootips();
					}
				}
				return true;
			}
		});

		mCreateSSliding.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The first press on an unfocused icon only moves focus to it, which shows its
				// selected bitmap through the focus listener; a press on an already focused icon
				// does nothing, and the release then applies the type.
				if(event.getAction() == MotionEvent.ACTION_DOWN && !mCreateSSliding.hasFocus()){
					mCreateSSliding.requestFocus();
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					// Sends SlidingPin (2); each sibling listener below does the same with its own
					// code.
					AppManager.getInstance().getCommandManager().SetSupportType(SlidingPin);
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) {
						seView.DismissTootips();
					}
				}
				return true;
			}
		});
	
		mCreateSFixed.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN && !mCreateSFixed.hasFocus()){
					mCreateSFixed.requestFocus();
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					AppManager.getInstance().getCommandManager().SetSupportType(FixedPin);
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) {
						seView.DismissTootips();
					}
				}
				return true;
			}
		});	
		
		mCreateSGrounded.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN && !mCreateSGrounded.hasFocus()){
					mCreateSGrounded.requestFocus();
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					AppManager.getInstance().getCommandManager().SetSupportType(GroundedPin);
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) {
						seView.DismissTootips();
					}
				}
				return true;
			}
		});
		
		mCreateSPiston.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN && !mCreateSPiston.hasFocus()){
					mCreateSPiston.requestFocus();
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					AppManager.getInstance().getCommandManager().SetSupportType(PistonSupport);
					SketchEditView seView = AppManager.getInstance().getSketchEditView();
					if (seView != null) {
						seView.DismissTootips();
					}
				}
				return true;
			}
		});	
	}
	
	/**
	 * Detaches the listeners before clearing focus, so the focus-loss callbacks that clearFocus
	 * can fire do not run updateViewContent while the view is being reset; setupListeners restores
	 * them at the end.
	 */
	public void collapseView() {
		// set all Bitmaps to default.
		mCreateSPiston.setImageBitmap(mBmpCreateSPiston);
		mCreateSGrounded.setImageBitmap(mBmpCreateSGrounded);
		mCreateSFixed.setImageBitmap(mBmpCreateSFixed);
		mCreateSSliding.setImageBitmap(mBmpCreateSSliding);
		
		mCreateSSliding.setOnFocusChangeListener(null);
		mCreateSFixed.setOnFocusChangeListener(null);
		mCreateSGrounded.setOnFocusChangeListener(null);
		mCreateS.setOnFocusChangeListener(null);
		mCreateSPiston.setOnFocusChangeListener(null);
		
		mCreateSSliding.setOnTouchListener(null);
		mCreateSFixed.setOnTouchListener(null);
		mCreateSGrounded.setOnTouchListener(null);
		mCreateS.setOnTouchListener(null);
		mCreateSPiston.setOnTouchListener(null);
		
		mCreateSSliding.clearFocus();
		mCreateSFixed.clearFocus();
		mCreateSGrounded.clearFocus();
		mCreateS.clearFocus();
		mCreateSPiston.clearFocus();
		
		removeAllViews();
		addView(mCreateS);
		
		setupListeners();
	}
	
	/**
	 * With collapsed true, shows and focuses only mCreateS. Otherwise, shows the type icons and
	 * focuses the fixed icon, so it appears selected by default. Only the expanding branch calls
	 * CreateSupportCmd, so each expansion starts one support command.
	 */
	private void updateViewContent(Boolean collapsed) {
		removeAllViews();
		if (collapsed) {
			addView(mCreateS);
			mCreateS.requestFocus();
		} else {
			addView(mCreateSSliding);
			addView(mCreateSFixed);
			addView(mCreateSGrounded);
			// The piston icon is left out when IsForceEffectApp reports true; its listeners stay
			// attached but it is not in the layout.
			if (!PlatformServices.GetInstance().IsForceEffectApp()) {
				addView(mCreateSPiston);
			}
			mCreateSFixed.requestFocus();
			
			//Start the support command.
			AppManager.getInstance().getCommandManager().CreateSupportCmd();
		}
	}
	
	/**
	 * Creates each image view and decodes its bitmaps only while its field is still null, so a
	 * second call would only add children. Every icon is made focusable in touch mode; without
	 * that, the requestFocus calls made from touch handlers would have no effect. The expanded
	 * branch mirrors updateViewContent but neither moves focus nor starts a command; the
	 * constructor always passes true.
	 */
	private void initializeView(Boolean collapsed) {

		if (mCreateS == null) {
			mCreateS = new ImageView(getContext());
			mBmpCreateS = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_menu_create_s);
			mCreateS.setImageBitmap(mBmpCreateS);
			mCreateS.setFocusable(true);
			mCreateS.setFocusableInTouchMode(true);
		}
		
		if (mCreateSSliding == null) {
			mCreateSSliding = new ImageView(getContext());
			mBmpCreateSSliding = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_menu_sliding);
			mBmpCreateSSlidingSel = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_menu_sliding_sel);			
			mCreateSSliding.setImageBitmap(mBmpCreateSSliding);
			mCreateSSliding.setFocusable(true);
			mCreateSSliding.setFocusableInTouchMode(true);
		}

		if (mCreateSFixed == null) {
			mCreateSFixed = new ImageView(getContext());
			mBmpCreateSFixed = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_menu_fixed);
			mBmpCreateSFixedSel = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_menu_fixed_sel);			
			mCreateSFixed.setImageBitmap(mBmpCreateSFixed);
			mCreateSFixed.setFocusable(true);
			mCreateSFixed.setFocusableInTouchMode(true);
		}
		
		if (mCreateSGrounded == null) {
			mCreateSGrounded = new ImageView(getContext());
			mBmpCreateSGrounded = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_menu_grounded);
			mBmpCreateSGroundedSel = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_menu_grounded_sel);			
			mCreateSGrounded.setImageBitmap(mBmpCreateSGrounded);
			mCreateSGrounded.setFocusable(true);
			mCreateSGrounded.setFocusableInTouchMode(true);
		}
		
		if (mCreateSPiston == null) {
			mCreateSPiston = new ImageView(getContext());
			mBmpCreateSPiston = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_menu_piston);
			mBmpCreateSPistonSel = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_menu_piston_sel);			
			mCreateSPiston.setImageBitmap(mBmpCreateSPiston);
			mCreateSPiston.setFocusable(true);
			mCreateSPiston.setFocusableInTouchMode(true);
		}
		
		if (collapsed) {
			addView(mCreateS);
		} else {
			addView(mCreateSSliding);
			addView(mCreateSFixed);
			addView(mCreateSGrounded);
			if (!PlatformServices.GetInstance().IsForceEffectApp()) {
				addView(mCreateSPiston);
			}
		}
	}
	
	/**
	 * Returns true when none of the four type icons has focus; mCreateS is not checked.
	 */
	private Boolean needUpdateView(){
		return !mCreateSSliding.hasFocus() && !mCreateSFixed.hasFocus() && !mCreateSGrounded.hasFocus() && !mCreateSPiston.hasFocus();
	}
}
