/*
 * Runs the sketch editor screen. It builds a full-screen frame around one sketch edit view, makes
 * that view the app-wide active view, and passes lifecycle events on to shared singletons: the
 * renderer, the command manager, document interop and platform services. The play command state,
 * set from outside through setPlayCmdState, decides whether the export menu item is enabled and
 * whether back pauses playback first. Menu styling depends on call order: SetupExportFE resets the
 * item index and the text-view map before the inflater factory's posted runnables use them in
 * creation order. Export converts the current document and opens it in an external package, trying
 * two activities and then a toast, or offers that package's store page.
 */
package com.evrinex.fbd.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.fbd.View.SavingDocumentTask;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.core.FBDRecovery;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.DocumentInterop;
import com.evrinex.fbd.services.PlatformServices;
import com.evrinex.fbd.utils.FBDPreference;
import com.evrinex.fbd.utils.FBDUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @class SketchEditActivity
 * 
 * @brief Handles sketch edit actions.
 */
public class SketchEditActivity extends ManagedActivity {
	/**
	 * Root container used as the content view. Its context is also used to start external
	 * activities and show toasts during export.
	 */
	private FrameLayout mFrameView = null;
	/**
	 * Created once in onCreate. Later methods use it without null checks, so they rely on onCreate
	 * having run.
	 */
	private SketchEditView mSketchEditView = null;
	/**
	 * Once set, any later onLowMemory call shows no message at all.
	 */
	private boolean mbMemoryWarningDisplayed = false;
	/**
	 * Raised by MarkSubViewsForRefresh and used up by the next onResume, which schedules one
	 * delayed relayout.
	 */
	private boolean mbRefreshSubViews = false;
	/**
	 * Starts at -1 and changes only through setPlayCmdState. The value 3 disables export and makes
	 * back pause playback before cancelling the command.
	 */
	private int mPlayCmdState = -1;
	/**
	 * Read again from the view on each resume. When true, onCreateOptionsMenu inflates no menu
	 * items.
	 */
	private boolean mbMotionSample = false;
	/**
	 * Menu last passed to SetupExportFE. The factory's posted runnables read items from it by
	 * index.
	 */
	private Menu mMenu = null;
	/**
	 * Index of the next menu item a posted styling runnable will pair with a view. Reset to 0 by
	 * every SetupExportFE call.
	 */
	private int mMenuIdx = 0;
	/**
	 * Links each menu item to the text view built for it, so onPrepareOptionsMenu can recolour the
	 * export label. A new map is created only when SetupExportFE runs in its onCreate mode and
	 * finds the export item.
	 */
	private Map<MenuItem, TextView> mMenuItemTextViews = null;

	/**
	 * Initializes activity.
	 */
	@Override
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		PlatformServices.GetInstance().GetSystemServices()
				.FlurryLogEvent("SketchActivity.onCreate");
		
    	super.onCreate(savedInstanceState);
    	// clear old stuff from previous sketch, we are in new activity
    	AppManager.getInstance().getGraphicsRenderer().clearSceneMeshLibrary();

        // requestWindowFeature must come before setContentView, which runs at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		mFrameView = new FrameLayout(this);
		mSketchEditView = new SketchEditView(mFrameView.getContext());
		mFrameView.addView(mSketchEditView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT)); // default
		mSketchEditView.setVisibility(View.VISIBLE);
		// The view is made active before refresh and before setContentView, so SetActiveView and
		// onConfigurationChanged find it as soon as the activity is up.
		AppManager.getInstance().setActiveView(mSketchEditView);
		mSketchEditView.refresh(true);
		setContentView(mFrameView);

		FBDPreference.getInstance().setBoolValue(
				FBDPreference.KAppGotSaveMsg, false);
	}

	/**
	 * Terminates edits to current sketch.
	 */
	@Override
	public void finish() {
		// kill scene Mesh, that is connect to this sketch, we are going to new
		// one		
		AppManager.getInstance().getGraphicsRenderer().clearSceneMeshLibrary();

		super.finish();
	}

	/**
	 * Provides the view used to edit sketches.
	 */	
	public SketchEditView getSketchEditView() {
		// Returns null only if called before onCreate.
		return mSketchEditView;
	}

	/**
	 * Makes sketch edit view visible.
	 */	
	public void ShowSketchEditView() {
		// Unlike SetActiveView, this does not hide the view that was active before.
		mSketchEditView.setVisibility(View.VISIBLE);
		AppManager.getInstance().setActiveView(mSketchEditView);
	}

	/**
	 * Updates active view.
	 */	
	public void SetActiveView(View view) {
		// Hides the current active view, swaps in the new one and shows it. The current active
		// view must be non-null. Passing the view that is already active leaves it visible.
		AppManager.getInstance().getAcitveView().setVisibility(View.INVISIBLE);
		AppManager.getInstance().setActiveView(view);
		AppManager.getInstance().getAcitveView().setVisibility(View.VISIBLE);
	}

	/**
	 * Receives data from activity resulting from a call to 
	 * startActivityForResult(Intent).
	 *
	 * @param requestCode The integer request code originally supplied to 
	 * 						startActivityForResult(), allowing you 
	 * 						to identify who this result came from.
	 * @param resultCode	The integer result code returned by the 
	 * 						child activity through its setResult().
	 * @param data 		An Intent, which can return result data to the 
	 * 						caller (various data can be attached 
	 * 						to Intent "extras").
	 */		
	@Override
	public synchronized void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.v("FBDLOG", "SketchEditView::onActivityResult");
		Log.v("FBDLOG",
				String.format(
						"SketchEditView::onActivityResult requestCode =%s resultCode= %s",
						requestCode, resultCode));
		// Every result goes to the image picker's OnEndChooseImage. No request code is filtered
		// here.
		AppManager.getInstance().getImagePicker().OnEndChooseImage(requestCode, resultCode, data);
	}

	/**
	 * Handles changes in hardware device during execution. 
	 */	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the active view is asked to lay out again. After SetActiveView, that may not be the
		// sketch edit view.
		AppManager.getInstance().getAcitveView().requestLayout();
	}

	/**
	 * Updates sub views.
	 */	
	public void MarkSubViewsForRefresh() {
		// Sets a flag only. The relayout itself happens in the next onResume.
		mbRefreshSubViews = true;
	}

	/**
	 * Openes activity and updates sub views.
	 */	
	@Override
	protected void onResume() {
		Log.d("FBDLOG", "SketchEditView.onResume()");
		super.onResume();
		AppManager am = AppManager.getInstance();
		// The background buttons are refreshed based on whether the document is empty.
		mSketchEditView.refreshBackgroundButtons(am.getDocumentInterop()
				.Empty());

		PlatformServices.GetInstance().GetAppSettings()
				.SetBoolForKey(9, true);
		
		// Read again on each resume so that onCreateOptionsMenu sees the current motion-sample
		// state.
		mbMotionSample = mSketchEditView.checkMotionSample();

		if (this.mbRefreshSubViews == true) {
			// The flag is cleared before scheduling, so a later resume without a new mark
			// schedules nothing.
			this.mbRefreshSubViews = false;
			AppManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Handler is built inside the UI-thread runnable, so it binds to that
					// thread's looper. requestLayout then runs 500 ms later.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mSketchEditView.requestLayout();
						}
					}, 500);
				}
			});
		}
		// Called last, after all of this activity's resume work.
		super.onResumed();
	}

	/**
	 * Destroys sketch edit activity.
	 */	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSketchEditView.removeZoomView();
		PlatformServices.nativeReleasePreviewResources();
		// The document save check runs after the zoom view and the native preview resources are
		// released.
		FBDRecovery.getInstance().OnEnsureToSaveDoc();
	}

	/**
	 * Warns the user once when memory is low.
	 */	
	@SuppressWarnings("deprecation")
	@Override
	public void onLowMemory() {
		// On the first call with a background, the hide-background message is shown, the
		// background is hidden and the flag is set, so the save message is skipped. On the first
		// call without a background, only the save-document message is shown.
		if (!mbMemoryWarningDisplayed) {
			if (AppManager.getInstance().getDocumentInterop().HasBackground()) {
				AppManager.getInstance().showMessage(
						R.string.MemoryWarningMessageHideBackground);
				AppManager.getInstance().getDocumentInterop().HideBackground();
				mbMemoryWarningDisplayed = true;
			}

			if (!mbMemoryWarningDisplayed) {
				AppManager.getInstance().showMessage(
						R.string.MemoryWarningMessageSaveDocument);
			}
		}

		// Set in every case, so each later call shows nothing.
		mbMemoryWarningDisplayed = true;
		super.onLowMemory();
	}

	/**
	 * Control activation of Export ForceEffect menu.
	 */	
	@SuppressLint("UseValueOf")
	private void SetupExportFE(Menu menu, boolean onCreate) {
		// Storing the menu and resetting the index makes the factory's runnables pair views with
		// items starting from item 0.
		mMenu = menu;
		mMenuIdx = 0;
		MenuItem mi = menu.findItem(R.id.item_export);
		if (mi != null) {
			// Export is disabled only in play state 3. Every other state, including the initial
			// -1, enables it.
			boolean bEnable = (mPlayCmdState != 3);
			mi.setEnabled(bEnable);
			mi.setIcon(bEnable ? R.drawable.ic_menu_export 
									: R.drawable.ic_menu_export_d);			
			// In onCreate mode no text views exist yet, because the factory builds them later, so
			// only a fresh map is created. In prepare mode the recorded label is recoloured to
			// match the enabled state.
			if (!onCreate) {
				TextView tv = mMenuItemTextViews.get(mi);
				// tv is null when no view has been recorded for the export item.
				if (tv != null)
					tv.setTextColor(bEnable ? Color.WHITE : Color.DKGRAY);
			} else
				mMenuItemTextViews = new HashMap<MenuItem, TextView>();				
		}
	}

	/**
	 * Initializes contents of the menu.
	 */	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// For a motion sample nothing is inflated, but true is still returned.
		if (!mbMotionSample) {
			getMenuInflater().inflate(R.menu.diagram_menu, menu);
			// The factory's runnables check the same condition before touching mMenu and the map,
			// so they run only when this call has set those up.
			if (!PlatformServices.GetInstance().IsForceEffectApp())
				SetupExportFE(menu, true);
		    // Installs the factory after inflating. It acts when the menu's item views are
		    // inflated later.
		    setMenuBackground();
		}
		return true;
	}

	/**
	 * Control visibility of menu items.
	 */	
    public boolean onPrepareOptionsMenu (Menu menu) {
    	// Runs before each display of the menu, so export's enabled state and label colour follow
    	// the latest play state.
    	if (!PlatformServices.GetInstance().IsForceEffectApp()) 
    		SetupExportFE(menu, false);    	
       return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Styles the options menu items, working around an Android internal menu bug.
	 */		
	
    protected void setMenuBackground(){
        // Only the internal icon menu item view class is handled. For any other name the factory
        // returns null and the inflater builds the view as usual.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View result = null;
                boolean isIconMenuItem = name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView");
                try{
                if (isIconMenuItem) {
                    final LayoutInflater inflater = getLayoutInflater();
                    // A one-element array lets hackAndroid23 and the posted runnable share the
                    // view created here.
                    final View[] holder = new View[1];
                    try {
                        holder[0] = inflater.createView(name, null, attrs);
                    } catch (InflateException e) {
                        // Work around for Android internal bug
                        hackAndroid23(name, attrs, inflater, holder);
                    }
                    // Posted to the thread's message queue, so styling runs after the current
                    // inflation has returned the view.
                    new Handler().post(new Runnable() {
                        public void run() {
                            holder[0].setBackgroundColor(Color.BLACK);
                            holder[0].setBackgroundDrawable(
                            		AppManager.getInstance().getResources().
                            									getDrawable(R.drawable.sysmenu_selector));                
                            if (!PlatformServices.GetInstance().IsForceEffectApp()) {
                            	// Each runnable takes the next item by index, so the Nth item view
                            	// created is paired with menu item N. This relies on views being
                            	// inflated in menu order.
                            	MenuItem mi = mMenu.getItem(mMenuIdx++);
                            	boolean bEnabled = true;
                            	if (mi != null)
                            		bEnabled = mi.isEnabled();
                            	// The created icon menu item view is cast to TextView so its label
                            	// colour can be set.
                            	TextView tv = (TextView)holder[0];
                                mMenuItemTextViews.put(mi, tv);
                            	tv.setTextColor(bEnabled ?Color.WHITE :Color.DKGRAY);
                            }
                            	
                        }
                    });
                    result = holder[0];
                }
                }catch(InflateException ife){
                    
                }
                catch(ClassNotFoundException e){

                }

                // Returning null lets the inflater create the view itself.
                return result;
            }
        });
    }

    /**
     * Creates the view from inside an inflate call. inflate is driven by a stub parser whose
     * next() creates the view into holder[0] and then throws to end parsing.
     */
    @SuppressWarnings("deprecation")
	static void hackAndroid23(
    	final String name, final AttributeSet attrs,
    	final LayoutInflater inflater, final View[] holder) {
    	try {
        // Every parser method except next() only returns a default or does nothing, because
        // inflate stops at the first next() call.
        inflater.inflate( new XmlPullParser() {
            public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
                
            }

            public void setFeature(String name, boolean state) throws XmlPullParserException {
                
            }

            public String getText() {
                
                return null;
            }

            public int getLineNumber() {
                return 0;
            }

            public void setInput(Reader in) throws XmlPullParserException {
                

            }

            public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
                

            }

            public boolean isWhitespace() throws XmlPullParserException {
                
                return false;
            }

            public String getPrefix() {
                
                return null;
            }

            public boolean isEmptyElementTag() throws XmlPullParserException {
                
                return false;
            }

            public int getNamespaceCount(int depth) throws XmlPullParserException {
                
                return 0;
            }

            public String getPositionDescription() {
                
                return null;
            }

            public String getInputEncoding() {
                
                return null;
            }

            public boolean getFeature(String name) {
                return false;
            }

            public String getNamespaceUri(int pos) throws XmlPullParserException {
                return null;
            }

            public int getColumnNumber() {
                return 0;
            }

            public int getDepth() {
                return 0;
            }

            public void setProperty(String name, Object value) throws XmlPullParserException {

            }

            public int nextToken() throws XmlPullParserException, IOException {
                return 0;
            }

            public String getName() {
                return null;
            }

            public String getNamespace(String prefix) {
                return null;
            }

            public String getNamespacePrefix(int pos) throws XmlPullParserException {
                return null;
            }

            public int nextTag() throws XmlPullParserException, IOException {
                return 0;
            }

            public String getAttributeNamespace(int index) {
                return null;
            }

            public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {

            }

            public int getEventType() throws XmlPullParserException {
                return 0;
            }

            public String getAttributeValue(String namespace, String name) {
                return null;
            }

            public String getAttributePrefix(int index) {
                return null;
            }

            public String getAttributeType(int index) {
                return null;
            }

            public String getNamespace() {
                return null;
            }

            public String nextText() throws XmlPullParserException, IOException {
                return null;
            }

            public Object getProperty(String name) {
                return null;
            }

            public String getAttributeName(int index) {
                return null;
            }

            public char[] getTextCharacters(int[] holderForStartAndLength) {
                return null;
            }

            public boolean isAttributeDefault(int index) {
                return false;
            }

            public String getAttributeValue(int index) {
                return null;
            }

            public int getAttributeCount() {
                return 0;
            }

            public int next() throws XmlPullParserException, IOException {
                try {
                    // Runs inside inflate's parse loop. Whatever createView returns is stored for
                    // the caller.
                    holder[0] = (TextView)inflater.createView(name, null, attrs);
                } catch (InflateException e2) {

                } catch (ClassNotFoundException e2) {

                }
                // Throwing ends inflate at once. LayoutInflater reports it as an InflateException,
                // which the outer catch absorbs.
                throw new XmlPullParserException("exit");
            }
        }, null, false);
    		} catch (InflateException e) {

    		}
    }

	/**
	 * Takes care of user menu selection.
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Zoom-all also requests a render so the new extents are drawn. Export is handled only
		// outside the ForceEffect app build.
		if (item.getItemId() == R.id.item_settings)
			AppManager.getInstance().showSettingsActivity();
		else if (item.getItemId() == R.id.item_zoomall) {
			AppManager.getInstance().getCommandManager().ZoomExtentsCmd();
			AppManager.getInstance().requestRender();
		} else if (!PlatformServices.GetInstance().IsForceEffectApp() &&
				    item.getItemId() == R.id.item_export) {
			OpenInFE();
		}
		// Always falls through to the superclass, whichever item was chosen.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Open file in ForceEffect.
	 */	
	private void OpenInFE() {
		PackageManager pm = mFrameView.getContext().getPackageManager();
		boolean FEinstalled = false;
		try {
			// get version of ForceEffect
			if (FBDUtil.isAppVersionEqualOrGreater("0", 
					pm.getPackageInfo("com.evrinex.fbd.activities", 
								0).versionName))
				FEinstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("FBDLOG", "FE app package not found." );
		}
		if (FEinstalled) {
			// Open FE
			String filename =  
					AppManager.getInstance()
							  .getDocumentInterop().CurrentDocumentPath();
			// The current document path is exported to a new file, and the returned path becomes a
			// file URI.
			String newName = DocumentInterop.ExportAsFE(filename);
			// start activity to open file				
			Uri dataUri = Uri.fromFile(new File(newName));
			Intent i = new Intent(Intent.ACTION_VIEW, dataUri);

			// Targets an explicit component, so only that package's OpenFileActivity can receive
			// the intent.
			i.setComponent(new ComponentName(
					"com.evrinex.fbd.activities", 
					"com.evrinex.fbd.activities.OpenFileActivity"));
			// setDataAndType sets the same URI again with the wildcard type.
			i.setDataAndType(dataUri,"*/*");
			i.setPackage("com.evrinex.fbd.activities");		
			// Needed because the intent is started from the frame view's context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Fallback chain: OpenFileActivity, then GalleryActivity in the same package, then a
			// toast if neither can be started.
			if (!startForceEffectActivityToExport(i)) {
				i.setComponent(new ComponentName(
						"com.evrinex.fbd.activities",
						"com.evrinex.fbd.activities.GalleryActivity"));
				if (!startForceEffectActivityToExport(i))
					Toast.makeText(mFrameView.getContext(),
									"No handler for this type of file.", 4000).show();
			}
		} else {
			// display message and ask user if he want to install ForceEffect
			AlertDialog.Builder builder =  new AlertDialog.Builder(this);
			builder.setTitle(R.string.openFE_title);
			builder.setMessage(R.string.openFE_message);
			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(R.string.nt_cancel, null);					
			builder.setPositiveButton(R.string.openFE_goto,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// goto Google Play
					String uriStr = "market://details?id="; 
					// Builds a store details URI for the same package the lookup above checked.
					Uri uri = Uri.parse(uriStr + "com.evrinex.fbd.activities");
					Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						mFrameView.getContext().startActivity(intentMarket);
					} catch (ActivityNotFoundException e) {
						Log.d("FBDLOG", "No app store for " + uri);
					}
				}
			});
			AlertDialog dialog =  builder.create();
			dialog.show();
		}
	}

	/**
	 * Start FE activity.
	 */	
	private boolean startForceEffectActivityToExport(Intent i) {
		boolean started = false;
		try {
			// Returns true unless ActivityNotFoundException is thrown. Any other exception
			// propagates to the caller.
			mFrameView.getContext().startActivity(i);
			started = true;
		} catch (ActivityNotFoundException e) {

		}
		return started;
	}

	/**
	 * Takes care of back button pressed by user.
	 */	
	@Override
	public void onBackPressed() {		
		// Playback is paused first in play state 3, then the active command is cancelled.
		if (mPlayCmdState == 3)
			AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
		
		AppManager.getInstance().getCommandManager().CancelActiveCommand();
		// When a save is needed, the default back handling is skipped and the activity is not
		// closed here. Closing is left to the SavingDocumentTask started with doFinish.
		if (AppManager.getInstance().getDocumentInterop().NeedSaveDocument()) {
			final SavingDocumentTask action = new SavingDocumentTask(
					SavingDocumentTask.doFinish);
			action.execute();
		} else
			super.onBackPressed();
	}

	/**
	 * Starts the analytics session.
	 */	
	@Override
	public void onStart() {
		// The analytics session starts before the superclass's onStart.
		PlatformServices.GetInstance().GetSystemServices()
				.FluryConditionalStartSession(this);
		super.onStart();
	}

	/**
	 * Pauses playback, clears notifications and ends the analytics session.
	 */	
	@Override
	public void onStop() {
		// Playback is paused on stop as well as on pause.
		AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
		// cancel all notifications of progress bars
		NotificationManager nm = 
					(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels all notifications this app has shown, not only the ones from this activity.
		nm.cancelAll();
		PlatformServices.GetInstance().GetSystemServices()
				.FlurryEndSession(this);
		super.onStop();
	}

	/**
	 * Pauses the player and dismisses tooltips.
	 */	
	@Override
	public void onPause() {
		// Tooltips are dismissed before the superclass's onPause.
		AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
		mSketchEditView.DismissTootips();
		super.onPause();
	}

	/**
	 * Update play command state.
	 */	
	public void setPlayCmdState(int mode) {
		// Only stored here. The menu shows the new state at its next onPrepareOptionsMenu, and
		// back reads it when pressed.
		mPlayCmdState  = mode;		
	}
}
