/*
 * Shows the document's degree-of-freedom count as one of three half-transparent images:
 * over-constrained for values below zero, equilibrium at zero, and under-constrained above zero.
 * It starts at 1 (under-constrained) unless the document is non-empty. When the value changes, or
 * a caller forces it, the view plays an animation, which is posted to the UI thread.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;

public class EquilibriumStateView extends ImageView
{
	private short mEquilibriumState = 1;
	private Animation mAnim = null;
	
	public EquilibriumStateView(Context context) 
	{
		super(context);
		
		if( false == AppManager.getInstance().getDocumentInterop().Empty())
		mEquilibriumState = AppManager.getInstance().getDocumentInterop().GetDOF();
		setDOFImage(mEquilibriumState);
		setAlpha(128);
		mAnim = AnimationUtils.loadAnimation(getContext(),R.anim.equilibriumstate);
	}
	
	/**
	 * When ndof changes, the image is updated and the animation starts. If isForced is also true,
	 * the animation is started a second time.
	 */
	public void setEquilibriumState(short ndof, Boolean isForced)
	{
		if(ndof != mEquilibriumState)
		{
			setDOFImage( ndof);
			startAnimation();
			mEquilibriumState = ndof;			
		}
		
		if(isForced)
			startAnimation();
	}
	
	private void setDOFImage(short ndof)
	{		 
		if(ndof < 0)
		{
			setImageResource(R.drawable.eq_over);
		}
		else if(ndof == 0)
		{
			setImageResource(R.drawable.eq_equil);
		}
		else
		{
			setImageResource(R.drawable.eq_under);
		}
	}
	
	/**
	 * This private overload takes no arguments, so the qualified call inside it reaches
	 * View.startAnimation(Animation).
	 */
	private void startAnimation()
	{
		AppManager.runOnUiThread(new Runnable(){
			public void run()
			{
		    	EquilibriumStateView.this.startAnimation(mAnim);
			}
		});
		
	}

}
