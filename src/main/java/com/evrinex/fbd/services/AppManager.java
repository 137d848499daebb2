/*
 * Holds one process-wide AppManager that activities register with, so any code can reach the
 * current activity, its context, the active view and the native-backed services from one place.
 * The first getInstance call loads the native library, initialises PlatformServices and creates
 * the command manager, document interop, renderer, image picker, lock and gallery resume data.
 * That must happen before any native CommandManager method is used. The show methods launch each
 * new screen from whichever activity last called setCurrentActivity, so an activity must register
 * before navigation, dialogs, resource lookups or display queries.
 */
package com.evrinex.fbd.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.activities.AboutActivity;
import com.evrinex.fbd.activities.CloudDiagramBrowserActivity;
import com.evrinex.fbd.activities.CloudFolderBrowserActivity;
import com.evrinex.fbd.activities.GraphActivity;
import com.evrinex.fbd.activities.HelpActivity;
import com.evrinex.fbd.activities.PrefActivity;
import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.ReportActivity;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.activities.SplashActivity;
import com.evrinex.fbd.activities.TimePanelActivity;
import com.evrinex.fbd.core.FBDImagePicker;
import com.evrinex.fbd.graphics.GraphicsRenderer;

import java.util.concurrent.locks.ReentrantLock;

public class AppManager
{
    private Context _appContext;
    /**
     * Cached tablet result, shared by all instances. It stays null until isTablet first computes
     * it and is never recomputed for the life of the process.
     */
    private static Boolean mbIsTablet = null;
   
    /**
     * Keeps showTimePanel from starting a second time panel; only hideTimePanel clears it.
     */
    private boolean m_bTimePanelOn = false;
    
    /**
     * Set by setCurrentActivity. getResources, isLandscape, the display queries and the show
     * methods use it directly, so an activity must be registered before they run.
     */
    private Activity _currentActivity; // the current activity(screen)
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AppManager singleton = null;

    /** Current GL surface view(including the content, buttons...)*/
    private GLSurfaceView _GLSurfaceView;

    /** Current view object */
    private View _activeView;
    private CommandManager mCommandManager;
    private DocumentInterop mDocumentInterop;
    private GraphicsRenderer mGraphicsRenderer;
    private FBDImagePicker mImagePicker;
    
    private GalleryResumeData mGalleryResumeData;
    
    private SketchEditView mSketchEditView;
    /**
     * Reached only through Lock and Unlock. Because it is reentrant, one thread may call Lock
     * repeatedly but must call Unlock the same number of times to release it.
     */
    private ReentrantLock mLock;
    
    /**
     * Private, so the only instance comes from getInstance. The native library is loaded before
     * anything else, so native methods called later can resolve.
     */
    private AppManager()
    {
        LoadLibrary();
        PlatformServices.GetInstance().Init();
        
        mCommandManager = new CommandManager();
        mDocumentInterop = new DocumentInterop();
        mGraphicsRenderer = new GraphicsRenderer();
        mImagePicker = new FBDImagePicker();
        mLock = new ReentrantLock();
        mGalleryResumeData = new GalleryResumeData();
    }
    
    /**
     * The first call runs the constructor, with its library load and service setup; every later
     * call returns the same object.
     */
    public static AppManager getInstance() {
        if (singleton == null) {
            singleton = new AppManager();
        }
        return singleton;
    }
    
  void LoadLibrary()
   {
       Log.v("FBDLOG", "AppManager::LoadLibrary start");
      
       Log.v("FBDLOG", "start loading AndroidFBD_Native");
       // Loads by short name, which the platform maps to the lib-prefixed .so file. A missing
       // library throws UnsatisfiedLinkError here, not at the first native call.
       System.loadLibrary("AndroidFBD_Native");
           
       Log.v("FBDLOG", "AppManager::LoadLibrary end");
   
   }
    
    /* *get current context */
	public Context getApplicationContext()
	{
	    return _appContext;
	}
	/* get current activity */
	public Activity getCurrentActivity()
	{
	    return _currentActivity;
	}
	
	/**set the current activity(from the activity onStartup override function).
	 * This call enables calling a activity from any activity*/
	public void setCurrentActivity(Activity activity)
	{
	    // Only the first registered activity supplies the application context. Later activities
	    // replace just the current activity, unless setCurrentContext overrides the context.
	    if (_appContext == null)
	        _appContext = activity.getApplicationContext();
	    _currentActivity = activity;
	   
	}
	
	/**set current context */
	public void setCurrentContext(Context context)
	{
	   
	    // Replaces the context unconditionally, unlike setCurrentActivity, which sets it only when
	    // none is stored.
	    _appContext = context;
	}
	
	/**set current gl surface view.*/
	public void setGLSurfaceView(GLSurfaceView glSurfaceView)
    {
	    _GLSurfaceView = glSurfaceView;
	}
	
	/**get current gl surface view. */
	public GLSurfaceView getGLSurfaceView()
    {
	    return _GLSurfaceView;
	}
	
	/**current active view */
	public void setActiveView(View v)
    {
	    _activeView = v;
	}
	    
	public View getAcitveView()
    {
         return _activeView;
    }
	
	/** current sketch edit view */
	public void setSketchEditView(SketchEditView view)
    {
	    mSketchEditView = view;
	}
	
	public SketchEditView getSketchEditView()
    {
	    return mSketchEditView;
	}
	
	public CommandManager getCommandManager()
    {
	    return mCommandManager;
	}
	
	public DocumentInterop getDocumentInterop()
	{
	    return mDocumentInterop;
	}
	
	public GraphicsRenderer getGraphicsRenderer()
	{
	    return mGraphicsRenderer;
	}
	
	public FBDImagePicker getImagePicker()
	{
	    return mImagePicker;
	}
	
	public GalleryResumeData getGalleryResumeData()
	{
	    return mGalleryResumeData;
	}

	public void requestRender()
	{
	    // Only a SketchEditView as the active view gets a redraw request. Any other view, or a
	    // null active view, makes this a no-op, since instanceof is false for null.
	    final View v =  AppManager.getInstance().getAcitveView();
        if(v instanceof SketchEditView)
        {
            SketchEditView view = (SketchEditView) v;
            if(view != null)
                view.getGLView().requestRender();
        }
        
	}
    /*
     * Calls a new activity.
     */
    public void showSplashScreen()
    {
        // The show methods here pass false, so the calling activity stays on the back stack
        // underneath the new screen.
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(intent, false);
    }
    
    /**
     * Calls a new activity.
     */
    public void showSketchEditor()
    {
        Intent intent = new Intent(getApplicationContext(), SketchEditActivity.class);
        startActivity(intent, false);
    }
    
    /*
     * Creates a new document and opens it in the Sketch Editor
     */
    public static void NewDocumentInSketchEditor()
    {
        // Increments the integer preference behind key 4, which StringForKey maps to the promotion
        // diagram counter. An unset counter reads as 0 and becomes 1.
        AppSettings apps = PlatformServices.GetInstance().GetAppSettings();
        int nCount = apps.IntForKey(4);
        apps.SetIntForKey(4, nCount + 1);
        
        // The new document takes its units from the stored settings; the first getter triggers
        // AppSettings' one-time load from preferences.
        AppManager.getInstance().getCommandManager().CreateNewDocumentCmd(apps.isImperialSelected(), apps.isShowUnitSelected(),
                apps.getLengthTypeSelected(), apps.getForceTypeSelected());
        
        // Starts the editor only when it is not already the current activity, so an open editor
        // just receives the new document.
        if(!(AppManager.getInstance().getCurrentActivity() instanceof SketchEditActivity))
            AppManager.getInstance().showSketchEditor();
        
        // The registered editor view, if any, is refreshed and asked to reinitialise GL so it
        // shows the new document. When no editor view has been registered, this step is skipped.
        SketchEditView seView = AppManager.getInstance().getSketchEditView();
        if (seView != null)
        {
            seView.refresh(true);
            seView.requestInitializeGL();
        }
    }
    
    /**
     * Calls a new activity.
     */
    public void showVideoTutorials(Intent intent)
    {
        // The caller builds the intent, so its target activity and extras pass through unchanged.
        startActivity(intent, false);
    } 
    
    
    /**
     * Calls a new activity.
     */
    public void showHelp()
    {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        startActivity(intent, false);
    }
    
    /**
     * Calls a new activity.
     */
    public void showAbout()
    {
        Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(intent, false);
    }

    /**
     * Display the cloud folder browser Activity for picking a picture
     */
    public void showCloudFolderBrowser() {
        // Sets the image picker's pick-from-start flag before the browser is launched.
        getInstance().getImagePicker().SetPickFromStart(true);
        PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CloudFolderBrowser");

        final Activity prevActivity = getInstance().getCurrentActivity();
        Intent intent = new Intent(getInstance().getApplicationContext(), CloudFolderBrowserActivity.class);
        // Started for a result, so the chosen picture comes back to the previous activity's
        // onActivityResult under PICK_FROM_CLOUD. This throws if no activity is registered.
        prevActivity.startActivityForResult(intent, ImagePicker.PICK_FROM_CLOUD);
    }

    /**
     * Select Engineering Paper for Background
     */
    public void showEngineeringPaper()
    {
        PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("ShowEngineeringPaper");
        
        // Sets the engineering-paper background on the native side first, then lets an open editor
        // react as it does after a background picture is chosen. Without an editor as the active
        // view, only the native side changes.
        AppManager.getInstance().getCommandManager().SetBackgroundEngineeringPaper();
        if (AppManager.getInstance().getAcitveView() instanceof SketchEditView) {
            SketchEditView sketchEditView = (SketchEditView)AppManager.getInstance().getAcitveView();
            sketchEditView.OnBackgroundPictureSelected();
        }
    }
    
    /**
     * showCloudDiagramBrowser
     * */
    public void showCloudDiagramBrowser(){
	    
	    PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CloudDiagramBrowser");
	    Log.v("FBDLOG","CloudDiagramBrowser" + " / " + Thread.currentThread().getName());
	    PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("CloudDiagramBrowser");
	    
	    // Uses plain startActivity, so unlike the cloud folder browser, no result comes back to
	    // the caller.
	    final Activity prevActivity = getInstance().getCurrentActivity();
	    Intent intent = new Intent(getInstance().getApplicationContext(), CloudDiagramBrowserActivity.class);
	    
        
        prevActivity.startActivity(intent);
        
	}
     
    /**
     * Calls a new activity.
     */
    public void showSettingsActivity()
    {
        Intent intent = new Intent(getApplicationContext(), PrefActivity.class);
        startActivity(intent, false);
   
    }
    
   /**
    * Calls a new activity.
    */
    public void showGraph()
    {
        Intent intent = new Intent (getApplicationContext(), GraphActivity.class);
        startActivity(intent, false);
    }
    
    public void showTimePanel() {
        // Starts the time panel only once until hideTimePanel clears the flag; calls while it is
        // flagged as shown do nothing.
        if (!m_bTimePanelOn) {
            m_bTimePanelOn = true;
            
            Intent intent = new Intent (getApplicationContext(), TimePanelActivity.class);
            startActivity(intent, false);
        }
    }
    
    public void hideTimePanel() {
        // Only resets the flag, so the next showTimePanel starts a panel again; it does not finish
        // the panel activity.
        m_bTimePanelOn = false;
    }
    
    /**
    * Calls a new activity.
    */
     public void showNumberEdit(Intent intent)
     {
         startActivity(intent, false);
     }
     
     public void showReport(){
         Intent intent = new Intent (getApplicationContext(), ReportActivity.class);
         startActivity(intent, false);
     }
     
     /**
      * Marks the gallery for refresh and stores the file to scroll to
      * and whether to go to the sketch editor.
      */
     public void updateGalleryInfo(String file, boolean gotoSketch)
     {
    	 // Sets the three gallery resume fields together, for whoever later reads
    	 // getGalleryResumeData.
    	 mGalleryResumeData.setRefreshGallery(true);
    	 mGalleryResumeData.setScrolledFile(file);
    	 mGalleryResumeData.setGoToSketch(gotoSketch);
     }
     
     /**
      * Prepares a new activity for calling.
      */
     private void startActivity(Intent intent, boolean finishPrevActivity)
     {
         // The new activity is started from the registered current activity. With
         // finishPrevActivity true, that activity is then finished, so back navigation skips it.
         final Activity prevActivity = getCurrentActivity();
         getCurrentActivity().startActivity(intent);
         if (finishPrevActivity)
         {
             prevActivity.finish();
         }
     }
	
     /**
     * calls finish on the current activity
     */
     public void finishCurrentActivity()
     {
         final Activity prevActivity = getCurrentActivity();
         // Does nothing when no activity has been registered.
         if (prevActivity != null)
             prevActivity.finish();
     }

     /**
      * Displays application message.
      */
     public void showMessage(int messageTextId)
     {
         // Resolves the text through the current activity's resources, so an activity must be
         // registered.
         String messageText = getInstance().getResources().getString(messageTextId);
         showMessage(messageText);
     }
     
     /**
      * Displays application message.
      */
     public void showMessage(String messageText)
     {
         // The dialog belongs to the current activity and has the app name as its title. Its
         // single OK button has an empty listener, so pressing it just dismisses the dialog.
         AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
         builder.setTitle(getInstance().getResources().getString(R.string.app_name));
         builder.setMessage(messageText);
         builder.setPositiveButton(getInstance().getResources().getString(R.string.app_ok),
         new DialogInterface.OnClickListener()
         {
             public void onClick(DialogInterface dialog, int id)
             {
                 
             }
         });
         // Back presses and outside touches cannot close it, leaving OK as the only way out.
         builder.setCancelable(false);
         AlertDialog dlg = builder.create();
         dlg.show();
     }
     
     
     
     public Resources getResources()
     {
         // Resources and configuration come from the current activity, not from the stored
         // application context.
         return _currentActivity.getResources();
     }
     
     public Configuration getConfiguration()
     {
         return getResources().getConfiguration();
     }
     
     public boolean isLandscape()
     {
         // Reads the orientation fresh on each call, so it follows rotation, unlike the cached
         // isTablet.
         if(Configuration.ORIENTATION_LANDSCAPE == _currentActivity.getResources().getConfiguration().orientation)
         {
             return true;
         }
         return false;
     }
     
     public boolean isTablet()
     {
         // Computed once, from the display metrics of whichever activity is current at the first
         // call. The cached value is returned afterwards even if the display changes.
         if(mbIsTablet == null)
         {
             WindowManager wm = (WindowManager)_currentActivity.getSystemService(Context.WINDOW_SERVICE);
             Display display= wm.getDefaultDisplay();
             DisplayMetrics displayMetrics = new DisplayMetrics();
             display.getMetrics(displayMetrics);
             
             float density  = displayMetrics.densityDpi;
             float fWidth = displayMetrics.widthPixels;
             float fHeight = displayMetrics.heightPixels;
             // tablet if the rounded screen diagonal is >= 7.0 inches
             float diagonal_Size = (float) Math.floor(Math.hypot(fWidth, fHeight)/density + 0.5 ); //in inches
             // The same densityDpi divides both axes. Example: 1200x1920 at 240 dpi gives
             // 2264.2/240 = 9.43, rounded to 9, so tablet. 720x1280 at 320 dpi gives 1468.6/320 =
             // 4.59, rounded to 5, so not a tablet. A 6.6-inch diagonal rounds to 7 and counts as
             // a tablet.
             if(diagonal_Size >= 7.0)
                 mbIsTablet = true;
             else
                 mbIsTablet = false;
        }         
         return mbIsTablet;
     }
     
     public boolean isRetina()
     {
         WindowManager wm = (WindowManager)_currentActivity.getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         DisplayMetrics displayMetrics = new DisplayMetrics();
         display.getMetrics(displayMetrics);
         
         // density is the scale factor against 160 dpi, so 1.5 means 240 dpi or more. For example,
         // 1.0 at 160 dpi returns false and 2.0 at 320 dpi returns true.
         float scale = displayMetrics.density;
         if(scale >= 1.5)
         {
             return true;
         }
         return false;
     }
     
     public boolean isSketchEditEnvironment(){
         SketchEditView sketchEditView = null;
         View v = getAcitveView();
         if (v instanceof SketchEditView ){
             sketchEditView = (SketchEditView)v;
         }
         // True exactly when the active view is a SketchEditView; a null active view gives false.
         return (sketchEditView != null)?true:false;
     }
     
     public int getDensity()
     {
         WindowManager wm = (WindowManager)_currentActivity.getSystemService(Context.WINDOW_SERVICE);
         Display display = wm.getDefaultDisplay();
         DisplayMetrics displayMetrics = new DisplayMetrics();
         display.getMetrics(displayMetrics);
         
         // Returns densityDpi, the dots-per-inch bucket such as 160 or 320, not the scale factor
         // that isRetina compares.
         return displayMetrics.densityDpi;
     }

     public Display getDisplay() {
         WindowManager wm = (WindowManager)_currentActivity.getSystemService(Context.WINDOW_SERVICE);
         return wm.getDefaultDisplay();
     }
     public long availableNativeHeapMemory() {
         // Reports Debug.getNativeHeapAllocatedSize, the bytes in use on the native heap, in whole
         // megabytes with the remainder dropped. For example, 5,500,000 bytes gives 5.
         final long mb = 1024 * 1024;
         return (Debug.getNativeHeapAllocatedSize() / mb);
     }
     
     
     public static  void runOnUiThread(Runnable action)
     {
         // Activity.runOnUiThread runs the action at once when already on the UI thread and posts
         // it otherwise. This throws if no activity is registered.
         Activity currentActivity =  AppManager.getInstance().getCurrentActivity();
         currentActivity.runOnUiThread(action);
     }
     
     public void Lock()
     {
    	 // Blocks until the lock is free. Pair each call with Unlock on the same thread, because
    	 // unlocking from a thread that does not hold it throws IllegalMonitorStateException.
    	 mLock.lock();
     }
     
     public void Unlock()
     {
    	 mLock.unlock();
     }
   
	
}
