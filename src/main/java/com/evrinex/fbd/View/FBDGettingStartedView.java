/*
 * Builds the getting-started walkthrough: a gallery pages through full-width images, a dot
 * indicator follows the selected page, and a done button is revealed once the adapter builds the
 * last page's view. create must run after construction, since it inflates the layout and assigns
 * every field. Tapping done logs an event, finishes the current activity and then opens the online
 * tutorials help topic.
 */
package com.evrinex.fbd.View;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class FBDGettingStartedView extends RelativeLayout {

	private PageViewAdapter mPageViewAdapter = null;
	private PageIndicator mPageIndicator = null;
	private FBDSlowScrollGallery mGallery = null;
    private View mView = null;
    private ImageView mDone = null;
    
    public class PageViewAdapter extends BaseAdapter{
    	/**
    	 * Seven pages in the ForceEffect build and six otherwise; both fit the nine-entry image
    	 * table, so each valid position maps to a real drawable.
    	 */
    	public final int PageNumber = (PlatformServices.GetInstance().IsForceEffectApp()? 7 : 6);
    	private Context m_context = null;
    	
		
    	public PageViewAdapter(Context c) {
			m_context = c;
		}
    	
    	int getPreviewWidth(){
    		int screenWidth = PlatformServices.GetInstance().GetGraphics().getScreenWidth();
    		
    		return screenWidth;
    	}
    	
    	/**
    	 * Scales the preview width (the screen width) by the screen's height-to-width ratio; for
    	 * example, 720x1280 gives a ratio of about 1.778 and a preview height of 1280, so in
    	 * effect the screen height.
    	 */
    	int getPreviewHeight(){
    		
    		int screenHeight = PlatformServices.GetInstance().GetGraphics().getScreenHeight();
    		int screenWidth = PlatformServices.GetInstance().GetGraphics().getScreenWidth();
    		
    		// Calculate the screen aspect ratio
    		
    		float fAspectRatio = (float)(screenHeight)/(float)screenWidth;
    		
    		int previewHeight = (int)((float)getPreviewWidth() * fAspectRatio);
    	
    		return previewHeight;
    	}
    	
		public int getCount() {
			return PageNumber;
		}
		
		/**
		 * True when the index is the final zero-based position; for example, with 6 pages only
		 * index 5 qualifies.
		 */
		public boolean lastPage(int index){
			return (PageNumber == (index+1));
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView v = new ImageView(m_context);
			v.setImageResource(getImageId(position));
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			// Each page fills the screen width, and its height is cut by 50 pixels.
			v.setLayoutParams(new Gallery.LayoutParams(getPreviewWidth(), getPreviewHeight()-50));
			
			// The done button appears as soon as the gallery builds the last page's view, which
			// can happen before that page is selected, and nothing here hides it again.
			if(lastPage(position)){
				mDone.setVisibility(View.VISIBLE);
			}
			return v;
		}
		
		private int getImageId(int position) {
			final int gs_imgs[] = { R.drawable.gs1, R.drawable.gs2, R.drawable.gs3,
					R.drawable.gs4, R.drawable.gs5, R.drawable.gs6,
					R.drawable.gs7, R.drawable.gs8, R.drawable.gs9 };

			// Positions outside the nine-entry table return 0 instead of throwing.
			return (position >= 0 && position < gs_imgs.length) ? gs_imgs[position] : 0;
		}
		
	}  
    
    public FBDGettingStartedView(Context context) {
		super(context);
	}
    
    public void create(Activity host){
        
        mView = LayoutInflater.from(getContext()).inflate(R.layout.gettingstarted, null);
        addView(mView);
        
        mGallery = (FBDSlowScrollGallery)findViewById(R.id.gs_gallery);
        mGallery.setSpacing(0);
        mPageViewAdapter = new PageViewAdapter(getContext());
        mGallery.setAdapter(mPageViewAdapter);
        
        mPageIndicator = (PageIndicator)findViewById(R.id.gs_pageindicator);
        mPageIndicator.setDotCount(mPageViewAdapter.getCount());
        // Seeds the indicator from the gallery's selection after the adapter is attached.
        mPageIndicator.setActiveDot(mGallery.getSelectedItemPosition());
        mPageIndicator.setDotDrawable(getResources().getDrawable(R.drawable.gd_page_indicator_dot));
       
        mDone = (ImageView)mView.findViewById(R.id.gs_btdone);
        mDone.setImageResource(R.drawable.ic_menu_gallery);
        mDone.setBackgroundDrawable(AppManager.getInstance().getResources().getDrawable(R.drawable.titlebar_selector));
        
        // Kept hidden until getView builds the last page.
        mDone.setVisibility(View.INVISIBLE);

	   mDone.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GettingStarted.Done");
	    		AppManager.getInstance().finishCurrentActivity();
	    		
	    		//show the online tutorials help topic
	    		FBDHelp.showHelpTopic(FBDHelp.HelpTopic.Help_OnlineTutorials);	    		
		    	}
		    });
	   
	    // Moves the active dot whenever the gallery's selection changes, keeping the indicator in
	    // step with swipes.
	    mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		            int position, long id) {
				mPageIndicator.setActiveDot(position);
		    }
		
			@Override
		    public void onNothingSelected(AdapterView<?> parent) {
	
		    }
		});
	}
}
