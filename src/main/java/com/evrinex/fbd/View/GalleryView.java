/*
 * Shows each saved document as a preview in a Gallery, with one extra blank slot at the end for
 * starting a new document, over a tiled background. The inner BlueprintAdapter holds the document
 * names and builds an FBDBlueprintView for each position. The page indicator's dot count follows
 * the adapter count, and its active dot follows the gallery selection. Clicking the blank slot
 * creates a document and opens the sketch editor; clicking any other slot hands its file name to a
 * LoadDocumentTask. Title bar buttons and a popup send menu start SocialActivity to email, export
 * as DXF or AFE, or send the selected document to the cloud.
 */
package com.evrinex.fbd.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.SocialActivity;
import com.evrinex.fbd.core.FBDBlueprint;
import com.evrinex.fbd.interfaces.RecoveryListener;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.AppSettings;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;

public class GalleryView extends RelativeLayout implements RecoveryListener 
{
	/**
	 * Set in initializeDocumentViews, so refresh, focusDocument and the send handlers depend on
	 * the constructor having run initialize first.
	 */
	private BlueprintAdapter mBlueprintAdapter = null;
	private PageIndicator mPageIndicator = null;
	private Gallery mGallery = null;
	
	public GalleryView(Context context) 
	{
		super(context);
		
		initialize();
	}

	// Tile background with background image
	public void TileBackground() {
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.brush_back);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		// REPEAT on both axes tiles the bitmap across the whole layout rather than stretching one
		// copy.
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		this.setBackgroundDrawable(bitmapDrawable);
	}

	private void initialize()
	{
		// Inflated with a null parent and then added as a child, so the findViewById calls in the
		// later initializers search this layout's new subtree.
		View galleryView = LayoutInflater.from(getContext()).inflate(R.layout.gallery, null);
		addView(galleryView);
		TileBackground();
		
		initializeTitlebar(galleryView);
		// Must run before initializePageIndicator, which reads the adapter's count and the
		// gallery's selection and would hit a null adapter otherwise.
		initializeDocumentViews(galleryView);
		initializePageIndicator(galleryView);
	}
	
	public void refresh(String activeFilename) 
	{
		// Names are rebuilt before notifyDataSetChanged so the Gallery asks for views against the
		// new count. For example, three saved files give a count of four, and the indicator gets
		// four dots.
		mBlueprintAdapter.reloadDocuments();
		mBlueprintAdapter.notifyDataSetChanged();
		
		// Focus is moved before the active dot is read, so the dot matches the newly selected
		// item.
		focusDocument(activeFilename);
		
		mPageIndicator.setDotCount(mBlueprintAdapter.getCount());
		mPageIndicator.setActiveDot(mGallery.getSelectedItemPosition());
	}

	public void focusDocument(String documentName)
	{
		// An empty name leaves the selection unchanged; a null name throws NullPointerException
		// from length().
		if(documentName.length() != 0)
		{
			
			int position = mBlueprintAdapter.getDocumentPostion(documentName);
			Log.v("FBDLOG", String.format("position=%s", position));
			
			// An unknown name falls back to the last slot, the blank new-document item. With names
			// {a, b, ""}, looking up "c" gives -1, so position becomes 2.
			if(position < 0)
			{
				position = mBlueprintAdapter.getCount() - 1;
			}
			
			mGallery.setSelection(position, true);
			
			requestLayout();
			invalidate();
		}
	}
	
	void initializeTitlebar(View galleryView)
	{
		//titlebar buttons
		ImageView ibtCloudDownload = (ImageView)galleryView.findViewById(R.id.ibt_gallery_cloud_download);
		// All four title bar buttons share the same selector drawable as their pressed-state
		// background.
		ibtCloudDownload.setBackgroundDrawable(galleryView.getResources().getDrawable(R.drawable.titlebar_selector));
		ImageView ibtCloudSetting = (ImageView)galleryView.findViewById(R.id.ibt_gallery_cloud_settings);
		ibtCloudSetting.setBackgroundDrawable(galleryView.getResources().getDrawable(R.drawable.titlebar_selector));
		ImageView ibtAddDoc = (ImageView)galleryView.findViewById(R.id.imageViewAddDocument);
		ibtAddDoc.setBackgroundDrawable(galleryView.getResources().getDrawable(R.drawable.titlebar_selector));
		ImageView ibtInfo= (ImageView)galleryView.findViewById(R.id.imageViewInfo);
		ibtInfo.setBackgroundDrawable(galleryView.getResources().getDrawable(R.drawable.titlebar_selector));
		
		// New document button
		ibtAddDoc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("NewDocument");
				AppManager.NewDocumentInSketchEditor();
			}
		});
		
		// Info button
		ibtInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FBDInfoView.Show(v, true);
			}
		});
		
		// Cloud downloader button
		ibtCloudDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AppManager.getInstance().showCloudDiagramBrowser();
			}
		});
		
		// Cloud settings button
		ibtCloudSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CloudInfo");
				Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				
				Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), com.evrinex.fbd.activities.SocialActivity.class);
				// The action extra tells SocialActivity to open its cloud settings mode; request
				// code 0 is used for every SocialActivity start in this class.
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_cloudSettings);
				
				currentActivity.startActivityForResult(intent, 0);
			}
		});
	}
	
	public class BlueprintAdapter extends BaseAdapter 
	{
		/**
		 * Always one element longer than the saved document list once reloadDocuments has run; the
		 * last element is the empty name standing for the blank slot.
		 */
		String[] mDocuments = null;
		private Context mContext;

		public BlueprintAdapter(Context c) 
		{
			mContext = c;
			
			reloadDocuments();
		}

		
		public int getCount() 
		{
			return mDocuments.length;
		}
		
		public void reloadDocuments() {
			String[] existingDocuments = PlatformServices.GetInstance().GetFiles().GetAllExistingDocuments();
			// With two saved files, the array has length 3: indexes 0 and 1 hold the files, and
			// index 2 holds "".
			mDocuments = new String[existingDocuments.length + 1];
			
			// Make last document in gallery as "new document"
			mDocuments[existingDocuments.length] = "";
			
			// Copy documents from existingDocuments
			System.arraycopy(existingDocuments, 0, mDocuments, 0, existingDocuments.length);
		}
		
		public String getSelectedDocumentPath() {
			// Indexed by the gallery's current selection, so when the blank slot is selected this
			// returns the empty name.
			return mDocuments[mGallery.getSelectedItemPosition()];
		}
		
		/**
		 * Linear, case-insensitive scan that returns the first match or -1. An empty name matches
		 * the blank slot at the end.
		 */
		public int getDocumentPostion(String documentName) {
			for(int i = 0; i < this.getCount(); i++) {
				if(mDocuments[i].equalsIgnoreCase(documentName)) {
					return i;
				}
			}
			
			return -1;
		}
		
		public boolean IsLastBlueprint(int position)
		{
			// The last position is always the blank new-document slot added in reloadDocuments.
			return position == mBlueprintAdapter.getCount() - 1;
		}
		
		public boolean IsSelectedLastBlueprint()
		{
			return mGallery.getSelectedItemPosition() == mBlueprintAdapter.getCount() - 1;
		}
		
		public String getFileName(int position)
		{
			return mDocuments[position];
		}

		public Object getItem(int position) 
		{
			// Returns the boxed position, not the name; callers wanting the name use getFileName.
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Ignores convertView and builds a fresh FBDBlueprintView on every call, listening through
		 * an FBDBlueprint made for the same file name. Each view is sized by getPreviewWidth and
		 * getPreviewHeight.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Use last file for "add diagram" dummy item
			String documentFileName = null;
			if(position <= getCount())
			{
				documentFileName = mDocuments[position];
			}
			
			FBDBlueprintView blueprint = new FBDBlueprintView(mContext);
			// set blueprint refresh listener
			blueprint.SetListener(new FBDBlueprint(documentFileName));
			blueprint.CreateGalleryView(documentFileName);
						
			blueprint.setLayoutParams(new Gallery.LayoutParams(getPreviewWidth(), getPreviewHeight()));

			return blueprint;
		}
	}
	
	public static final double WidthRate = 0.15;
	/**
	 * Within this class only WidthPadding is read, as the gallery spacing in pixels; the other
	 * three constants are not used here.
	 */
	public static final int WidthPadding = 50;
	public static final double HeightRate = 0.7;
	public static final int HeightPadding = 0;
	
	/**
	 * Builds a full preview view for each real document, skipping the blank last slot, and stops
	 * at the first one that reports isSample. A count of one or less means only the blank slot
	 * exists, so the result is false.
	 */
	public boolean containsSampleDoc()
	{
		boolean bExistsSampleDoc = false;

		int count = mBlueprintAdapter.getCount();
		
		if (count > 1)
		{
			for (int i=0; i < count-1; i++)
			{
				FBDBlueprintView bpv = (FBDBlueprintView) mBlueprintAdapter.getView(i, null, null);
				
				if (bpv.isSample())
				{
					return true;
				}
			}
		}
		
		return bExistsSampleDoc;
	}
	
	int getPreviewHeight()
	{
		int screenHeight = PlatformServices.GetInstance().GetGraphics().getScreenHeight();
		int screenWidth = PlatformServices.GetInstance().GetGraphics().getScreenWidth();
		
		// calculate hight rate by device
		float rate = screenHeight/(float)screenWidth;
		
		// keep widen with device
		// keep height as rate of widen
		return (int)(rate*getPreviewWidth());
	}
	
	int getPreviewWidth()
	{
		int screenWidth = PlatformServices.GetInstance().GetGraphics().getScreenWidth();
		
		// Sixty percent of the screen width, truncated to an int: 1080 becomes 648.
		return (int)(screenWidth*0.6);
	}
	
	
	void initializeDocumentViews(View galleryView)
	{
		// Searches this layout, which already contains the inflated child, so the ids from the
		// gallery layout resolve.
		mGallery = (Gallery) findViewById(R.id.gallery1);
		
		// Spacing between images
		mGallery.setSpacing(GalleryView.WidthPadding);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				if (mBlueprintAdapter.IsLastBlueprint(position))	// Create Blank Document
				{
					AppSettings apps = PlatformServices.GetInstance().GetAppSettings();
					
					// Reads the integer setting stored under key 4 and stores it back incremented
					// by one before the new document is created.
					int nSuffix = apps.IntForKey(4);
					apps.SetIntForKey(4, ++nSuffix);
					
					// The new document takes its unit and display choices from the current app
					// settings.
					AppManager.getInstance().getCommandManager().CreateNewDocumentCmd(apps.isImperialSelected()
							, apps.isShowUnitSelected()
							, apps.getLengthTypeSelected()
							, apps.getForceTypeSelected());
					
					AppManager.getInstance().showSketchEditor();
				}
				else	// Load Selected Document
				{
					String docToLoad = mBlueprintAdapter.getFileName(position);
					// Only the file name is passed on; the second argument is fixed at false for
					// gallery loads.
					new LoadDocumentTask(docToLoad, false).execute();
				}
				
			}
		});

		// The adapter is created after the click listener is attached; the listener reads
		// mBlueprintAdapter only when a click happens, so this order works.
		mBlueprintAdapter = new BlueprintAdapter(getContext());
		mGallery.setAdapter(mBlueprintAdapter);
	}

	void initializePageIndicator(View galleryView)
	{
		mPageIndicator = ((PageIndicator) findViewById(R.id.page_indicator));
		mPageIndicator.setDotCount(mBlueprintAdapter.getCount());
		mPageIndicator.setActiveDot(mGallery.getSelectedItemPosition());
		
		mPageIndicator.setDotDrawable(getResources().getDrawable(R.drawable.gd_page_indicator_dot));
		
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the active dot in step with scrolling, while refresh resets both the count
				// and the active dot after a reload.
				mPageIndicator.setActiveDot(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
				
		});
	}
	
	/**
	 * Handles clicks from the send popup, comparing the view id with the R.string ids that
	 * PopupSendContextMenu passes to PopupMenuView. Each branch logs an event, exports the
	 * selected document and starts SocialActivity with a matching action.
	 */
	View.OnClickListener mSendEventListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == R.string.gallery_sendbyemail) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GallerySendByEmail");
				
				// Go get social!
				Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				
				Intent intent = new Intent(currentActivity, com.evrinex.fbd.activities.SocialActivity.class);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_sendByEmail);
			
				// Make content
				String appName = AppManager.getInstance().getResources().getString(R.string.app_name);
				String dataFile = AppManager.getInstance().getResources().getString(R.string.datafile);
				// Subject is the app name, a space, and the data file label.
				String subject = String.format("%s%s%s", appName, " " , dataFile);
				
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_setSubject, subject);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_setContent, "");
				
				// Attach exported document file
				String strDocPath = mBlueprintAdapter.getSelectedDocumentPath();
				
				String filepath = AppManager.getInstance().getDocumentInterop().ExportAsDefault(strDocPath);
				
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachFile, filepath);
				
				// Attach video file
				String strVideoPath = AppManager.getInstance().getDocumentInterop().GetActiveVideoPathOfDocument(strDocPath);
				// The video is attached only when a file exists at the path DocumentInterop
				// reports for this document.
				if(new File(strVideoPath).exists()) {
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachVideoFile, strVideoPath);
				}
				
				currentActivity.startActivityForResult(intent, 0);
			}
			
			if (v.getId() == R.string.gallery_asdxf) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GallerySendAsDxf");
				String filepath = AppManager.getInstance().getDocumentInterop().ExportAsDXF(
						mBlueprintAdapter.getSelectedDocumentPath());
				
				Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				
				Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), com.evrinex.fbd.activities.SocialActivity.class);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_sendAsDxf);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachFile, filepath);
					
				currentActivity.startActivityForResult(intent, 0);
			}
			
			if (v.getId() == R.string.gallery_save_to_cloud) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GallerySaveToCloud");
				//lets get an exported document file
				String diagrampath = mBlueprintAdapter.getSelectedDocumentPath();
				String filepath = AppManager.getInstance().getDocumentInterop().ExportAsDefault(diagrampath);
				Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				
				Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), com.evrinex.fbd.activities.SocialActivity.class);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_sendToCloud);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachFile, filepath);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.diagram_path, diagrampath);
					
				currentActivity.startActivityForResult(intent, 0);
			}
			
			if (v.getId() == R.string.gallery_as_dxf_to_cloud) {
				PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GalleryAsDxfToCloud");
				//lets get a dxf file
				String filepath = AppManager.getInstance().getDocumentInterop().ExportAsDXF(
						mBlueprintAdapter.getSelectedDocumentPath());
				Activity currentActivity = AppManager.getInstance().getCurrentActivity();
				
				Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), com.evrinex.fbd.activities.SocialActivity.class);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_sendToCloudAsDxf);
				intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachFile, filepath);
					
				currentActivity.startActivityForResult(intent, 0);
			}

			// The AFE branches are skipped in the ForceEffect app, matching the shorter menu built
			// there.
			if(!PlatformServices.GetInstance().IsForceEffectApp())
			{
				if (v.getId() == R.string.gallery_as_afe_to_cloud) {
					PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GalleryAsAFEToCloud");
					//lets get a fe file
					String diagrampath = DocumentInterop.ExportAsFE(mBlueprintAdapter.getSelectedDocumentPath());
					Activity currentActivity = AppManager.getInstance().getCurrentActivity();
					
					Intent intent = new Intent(AppManager.getInstance().getApplicationContext(), com.evrinex.fbd.activities.SocialActivity.class);
					// Reuses the plain cloud action; action_useFEDirectory marks the AFE case, and
					// the exported path serves as both the attachment and the diagram path.
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_sendToCloud);
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachFile, diagrampath);
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.diagram_path, diagrampath);
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_useFEDirectory, true);
					currentActivity.startActivityForResult(intent, 0);
				}
		
				if (v.getId() == R.string.gallery_sendbyemail_asAFE) {
					PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("GallerySendByEmailAsAFE");
								
					Activity currentActivity = AppManager.getInstance().getCurrentActivity();
					
					Intent intent = new Intent(currentActivity, com.evrinex.fbd.activities.SocialActivity.class);
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action, com.evrinex.fbd.activities.SocialActivity.action_sendByEmailAsAFE);
				
					// Make content
					String appName = AppManager.getInstance().getResources().getString(R.string.app_name);
					String dataFile = AppManager.getInstance().getResources().getString(R.string.datafile);
					String exported = AppManager.getInstance().getResources().getString(R.string.exported);                   
					// Subject is the exported label, a space, the app name, a space, and the data
					// file label.
					String subject = String.format("%s %s%s%s", exported, appName, " " , dataFile);
								
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_setSubject, subject);
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_setContent, "");
				
					// Attach fe file
					String strDocPath = mBlueprintAdapter.getSelectedDocumentPath();
					String filepath = DocumentInterop.ExportAsFE(strDocPath);
					intent.putExtra(com.evrinex.fbd.activities.SocialActivity.action_attachFile, filepath);
										
					currentActivity.startActivityForResult(intent, 0);	
				}
			}
		}
	};
	
	public void PopupSendContextMenu(View v, boolean bToCloud) {
		
		int[] menus;
		// The menu has three entries, or two in the ForceEffect app, where the AFE entry is left
		// out; the order of entries fixes the order shown in the popup.
		if (!PlatformServices.GetInstance().IsForceEffectApp()) {
			menus = new int[3];
		} else {
			menus = new int[2];
		}
		
		if (bToCloud) {
			menus[0] = R.string.gallery_save_to_cloud;
			menus[1] = R.string.gallery_as_dxf_to_cloud;
			if (!PlatformServices.GetInstance().IsForceEffectApp()) {
				menus[2] = R.string.gallery_as_afe_to_cloud;
			}
		} else {
			menus[0] = R.string.gallery_sendbyemail;
			menus[1] = R.string.gallery_asdxf;
			if (!PlatformServices.GetInstance().IsForceEffectApp()) {
				menus[2] = R.string.gallery_sendbyemail_asAFE;
			}
		}
		
		PopupMenuView pv = new PopupMenuView(v.getContext(), menus, mSendEventListener);
		int[] pPos = new int[2]; 
		v.getLocationOnScreen(pPos);
		// The popup is anchored at the on-screen position of the tapped view, with bottom and
		// horizontal-center gravity.
		pv.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, pPos[0], pPos[1]);	
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}


	/**
	 * The RecoveryListener callback reloads the gallery and focuses the given file through
	 * refresh.
	 */
	public void onRefresh(String filename) {
		refresh(filename);
		
	}
	
	public boolean IsSelectedLastBlueprint() {
		// Shortcut for callers outside the adapter: true when the blank new-document slot is
		// selected.
		return mBlueprintAdapter.IsSelectedLastBlueprint();
	}
	
	public String getSelectedDocumentPath() {
		return mBlueprintAdapter.getSelectedDocumentPath();
	}
}
