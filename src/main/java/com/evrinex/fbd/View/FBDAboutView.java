/*
 * Shows the about screen from an inflated layout. It picks a splash image that depends on
 * orientation and screen size, and sends clicks on its five buttons to an AboutListener. The
 * constructor builds an empty container; Create does the inflating, image choice and listener
 * wiring, so it must be called before the view is used. Each button's click goes through one
 * handler that dispatches by view id to the matching listener method.
 */
package com.evrinex.fbd.View;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.interfaces.AboutListener;
import com.evrinex.fbd.services.AppManager;

public class FBDAboutView  extends RelativeLayout
{
	private AboutListener m_about = null;
	private View m_aboutView = null;
	private ImageView m_imageView = null;
	
	public FBDAboutView(Context context) 
	{		
		super(context);		
	}
	
	/**
	 * Inflates the layout before calling getImage, because getImage looks up views inside
	 * m_aboutView and would fail while that field is still null.
	 */
	public void Create(Activity p, AboutListener listener)
	{
		m_about = listener;
		m_aboutView = LayoutInflater.from(this.getContext()).inflate(R.layout.about, null);
		addView(m_aboutView);
		
        m_imageView = (ImageView) m_aboutView.findViewById(R.id.about_imageX);         
        m_imageView.setImageResource(getImage());
		
		SetListener(R.id.about_btnautodesk);
		SetListener(R.id.about_btnApps);
		SetListener(R.id.about_btnforceeffect);		
		SetListener(R.id.about_btntwitter);
		SetListener(R.id.about_btnfacebook);	
	}
	
	private void SetListener(int bntId)
	{
		// Assumes the layout has a Button with this id; the cast fails if the view has another
		// type.
		Button btnBack = (Button)m_aboutView.findViewById(bntId);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnHandle(v.getId());			
			}
		});
	}
	
	/**
	 * Chooses the listener method by the clicked button's id; an id that matches none of the
	 * branches does nothing.
	 */
	private void OnHandle(int id)
	{
		if(id == R.id.about_btnautodesk)		
		{   
			this.m_about.OnAutodeskClicked();
		}
		else if(id == R.id.about_btnApps)		
		{   
			this.m_about.OnAppsClicked();
		}
		else if(id == R.id.about_btnforceeffect)		
		{   
			this.m_about.OnFacebookClicked();
		}
		else if(id == R.id.about_btntwitter)		
		{   
			this.m_about.OnTwitterClicked();
		}
		else if(id == R.id.about_btnfacebook)		
		{   
			this.m_about.OnFacebookClicked();
		}		
	}
	
	/**
	 * Picks one of four splash drawables: portrait or landscape, each in an extra-large-screen
	 * version and a normal version. On extra-large screens it also changes the body text's
	 * alignment: in portrait the text is bottom-aligned with the image, and in landscape that rule
	 * is cleared by setting its anchor to 0.
	 */
	private int getImage()
	{	
		int imageId;
		
		if(!AppManager.getInstance().isLandscape())
    	{    		    		
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE) 
			{   
				View v = m_aboutView.findViewById(R.id.about_body1);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.about_imageX);
				v.setLayoutParams(params);
				// Requests a layout pass so the changed alignment rule takes effect.
				m_aboutView.requestLayout();
				imageId= R.drawable.splash_portrait_ldpi;
			}
			else
			{
				imageId = R.drawable.splash_portrait;
			}
    	}
    	else
    	{
    		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
    				== Configuration.SCREENLAYOUT_SIZE_XLARGE) 
    		{    			
    			View v = m_aboutView.findViewById(R.id.about_body1);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
				v.setLayoutParams(params);
				m_aboutView.requestLayout();
				imageId = R.drawable.splash_landscape_ldpi;    		    			    			
    		}
    		else
    		{
    			imageId = R.drawable.splash_landscape;    
    		}
    	}
		
		return imageId;
	}
}
