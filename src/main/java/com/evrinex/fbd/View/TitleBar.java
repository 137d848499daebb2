/*
 * Builds the sketch editor's horizontal row of image buttons. It always adds a back-to-gallery
 * button, and adds new document, undo, redo, report and info buttons only when the open document
 * is not a motion sample. The click handlers call into the app-wide AppManager and its command
 * manager; most hold AppManager's Lock around their changes, and several request a render
 * afterwards. onLayout spreads the buttons evenly across the bar and reserves room for the info
 * button inside the right margin. The background is a tiled toolbar bitmap made by
 * buildBackground.
 */
package com.evrinex.fbd.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.AppSettings;
import com.evrinex.fbd.services.PlatformServices;

public class TitleBar extends LinearLayout 
{
    private ImageView mViewBackToGallery = null; 
    private ImageView mViewNewDoc = null;  
    private ImageView mViewUndo = null;  
    private ImageView mViewRedo = null; 
    private ImageView mViewReport = null;
    private ImageView mViewInfo = null;  
    
    /**
     * True when the open document is a motion sample. In that case only the gallery button is
     * created and the other button fields stay null, so each use of them is guarded by this flag
     * or by a null check.
     */
    private boolean mbMotionSample = false;
    
    public TitleBar(Context context) 
    {
        super(context);
        
        setOrientation(LinearLayout.HORIZONTAL);        
        
        String docPath = AppManager.getInstance().getDocumentInterop().CurrentDocumentPath();
        // Read once, here in the constructor; the set of buttons is fixed from this point on.
        mbMotionSample = PlatformServices.GetInstance().GetFiles().IsMotionSampleInFE(docPath);
        
        mViewBackToGallery = new ImageView(context);
        mViewBackToGallery.setImageResource(R.drawable.ic_menu_gallery);
        mViewBackToGallery.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlebar_selector));
        this.addView(mViewBackToGallery);        
        if (!mbMotionSample) {
            mViewNewDoc = new ImageView(context);
            mViewNewDoc.setImageResource(R.drawable.ic_menu_new);
            mViewNewDoc.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlebar_selector));
            this.addView(mViewNewDoc);        
            
            mViewUndo = new ImageView(context);
            mViewUndo.setImageResource(R.drawable.ic_menu_undo);
            mViewUndo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlebar_selector));
            this.addView(mViewUndo);        
            
            mViewRedo = new ImageView(context);
            mViewRedo.setImageResource(R.drawable.ic_menu_redo);
            mViewRedo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlebar_selector));
            this.addView(mViewRedo);      
            
            mViewReport = new ImageView(context);
            mViewReport.setImageResource(R.drawable.ic_menu_report);
            mViewReport.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlebar_selector));
            this.addView(mViewReport);        
            
            mViewInfo = new ImageView(context);
            mViewInfo.setImageResource(R.drawable.ic_menu_info);
            mViewInfo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.titlebar_selector));
            this.addView(mViewInfo);        
        }   
        // Must follow the button creation above, since setListeners dereferences every button
        // field unless the motion-sample flag is set.
        this.setListeners();
                
        Drawable drawable = TitleBar.buildBackground(context);
        this.setBackgroundDrawable(drawable);
    }
    
    /**
     * Attaches one click handler per button. Calling it again replaces the earlier handlers,
     * because a view keeps only one click listener.
     */
    public void setListeners()
    {
        mViewBackToGallery.setOnClickListener(new View.OnClickListener() 
        {            
            @Override
            public void onClick(View v) 
            {
                // The lock and the leaving-document flag both cover the pause, the cancel and the
                // save-or-finish decision; both are released together at the end.
                AppManager.getInstance().Lock();
                
                PlatformServices.GetInstance().GetUINotifications().SetLeavingDoc(true);
                AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
                AppManager.getInstance().getCommandManager().CancelActiveCommand();
                
                // save the file
                if( AppManager.getInstance().getDocumentInterop().NeedSaveDocument() )
                {
                	// With unsaved changes a save task in doFinish mode is started; otherwise the
                	// activity is finished right away.
                	SavingDocumentTask t = new SavingDocumentTask(SavingDocumentTask.doFinish);
                	t.execute();
                }
                else
                {
                	AppManager.getInstance().finishCurrentActivity();
                }
                
                AppManager.getInstance().Unlock();
                PlatformServices.GetInstance().GetUINotifications().SetLeavingDoc(false);
            }
        });
        if (!mbMotionSample) {
            mViewNewDoc.setOnClickListener(new View.OnClickListener() 
            {            
                @Override
                public void onClick(View v) 
                {
                    AppManager.getInstance().Lock();
                    
                    PlatformServices.GetInstance().GetUINotifications().SetLeavingDoc(true);
                    
                    // An active recording is stopped first, before the check for whether a save is
                    // needed.
                    if( AppManager.getInstance().getCommandManager().GetRecordingMode() )
                    	AppManager.getInstance().getCommandManager().StopRecording(true);
                    if( AppManager.getInstance().getDocumentInterop().NeedSaveDocument() )
                    {
                    	SavingDocumentTask t = new SavingDocumentTask(SavingDocumentTask.createNewDoc);
                    	t.execute();
                        // Marks the gallery for a refresh and for scrolling to the file name that
                        // the save task reports.
                        AppManager.getInstance().getGalleryResumeData().setRefreshGallery(true);
                        AppManager.getInstance().getGalleryResumeData().setScrolledFile(t.getFileName());
                    }
                    else
                    	AppManager.NewDocumentInSketchEditor();
                    
                    AppManager.getInstance().Unlock();
                    PlatformServices.GetInstance().GetUINotifications().SetLeavingDoc(false);
                    AppManager.getInstance().requestRender();
                }
            });        
    
            // Final copy of the context so that the anonymous listeners below can build toasts and
            // dialogs.
            final Context ctx = this.getContext();
            mViewUndo.setOnClickListener(new View.OnClickListener() 
            {            
                @Override
                public void onClick(View v) 
                {
                    // The hint toast is anchored at the undo button's left and bottom coordinates.
                    // It appears only while the settings say this hint should still be shown, and
                    // its text refers to revert-all, which is reached by long-pressing this
                    // button.
                    if (PlatformServices.GetInstance().GetAppSettings().shouldBeHintShown(AppSettings.kUndoHint)) {
                        Toast t = Toast.makeText(ctx, R.string.revert_all_changes_hint, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.TOP | Gravity.LEFT, v.getLeft(), v.getBottom());
                        t.show();
                    }

                    //Undo
                    AppManager.getInstance().Lock();                
                    AppManager.getInstance().getCommandManager().UndoCmd();
                    AppManager.getInstance().requestRender();
                    AppManager.getInstance().Unlock();
                }
            });
            // Asks for confirmation before undoing everything. Returning true consumes the long
            // press, so the ordinary undo click does not fire as well.
            mViewUndo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);        
                    builder.setTitle(R.string.revert_all_changes_title);
                    builder.setMessage(R.string.revert_all_changes_message);
                    builder.setPositiveButton(R.string.revert_all_changes_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Playback is paused before the lock is taken; the negative button has
                            // no listener and only dismisses the dialog.
                            AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
                            //Undo All
                            AppManager.getInstance().Lock();                
                            AppManager.getInstance().getCommandManager().UndoAll();
                            AppManager.getInstance().requestRender();
                            AppManager.getInstance().Unlock();
                        }});
                    builder.setNegativeButton(R.string.revert_all_changes_no, null);
                    builder.show();
                    return true;
                }
            });
    
            mViewRedo.setOnClickListener(new View.OnClickListener() 
            {            
                @Override
                public void onClick(View v) 
                {
                    AppManager.getInstance().Lock();                
    
                    //Redo
                    AppManager.getInstance().getCommandManager().RedoCmd();
                    AppManager.getInstance().requestRender();
    
                    AppManager.getInstance().Unlock();
                }
            });
    
            mViewReport.setOnClickListener(new View.OnClickListener() 
            {            
                @Override
                public void onClick(View v) 
                {
                    // Any active recording is stopped and the event is logged before the report is
                    // shown; the report opens only while a current activity exists.
                    if( AppManager.getInstance().getCommandManager().GetRecordingMode() )
                    	AppManager.getInstance().getCommandManager().StopRecording(true);
                    
                    PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("DisplayReport");
                    SketchEditActivity activity = (SketchEditActivity)AppManager.getInstance().getCurrentActivity();        
                    if( activity != null )
                    {
                        AppManager.getInstance().showReport();
                    }        
                }
            });
    
            mViewInfo.setOnClickListener(new View.OnClickListener() 
            {            
                @Override
                public void onClick(View v) 
                {
                    //stop recording if active, otherwise pause playback
                    if( AppManager.getInstance().getCommandManager().GetRecordingMode() )
                    	AppManager.getInstance().getCommandManager().StopRecording(true);
                    else
                    	AppManager.getInstance().getCommandManager().PlayCmdPauseMode(true);
                	
                    //Show info panel
                    FBDInfoView.Show(v, false);
                }
            });
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        // Passes only the bar's own width and height, because children are placed in the bar's
        // local coordinates.
        layout(r - l, b - t);
    }
    
    private void layout(int width, int height)
    {
        // Left and right margins in that order; these are the starting values handed to the UI
        // config, which may overwrite them in place.
        int[] sizes = new int[] { 10, 6 };
        PlatformServices.GetInstance().getUIConfig().getTitlebarMarginSizes(sizes);
        
        int marginLeft = sizes[0];
        int marginRight = sizes[1];
        
        int startX = marginLeft; 
        
        int delta = 0;                
        // Adding the info button's width to the right margin makes the last step land where that
        // width begins. For width 700, margins 10 and 6, an info width of 84 and 6 children: right
        // becomes 90, delta is (700-10-90)/5=120, the lefts are 10,130,250,370,490,610, and info
        // spans 610 to 694.
        if (mViewInfo != null) {
            mViewInfo.measure(width, height);
            marginRight += mViewInfo.getMeasuredWidth();
        }
        int nCount = this.getChildCount();
        // With a single child, which is the motion-sample case, delta stays 0 and the gallery
        // button sits at the left margin. The integer division drops any remainder pixels.
        if (nCount > 1) {
            delta = (width - marginLeft - marginRight)/(nCount - 1);                    
        }
        
        for (int i = 0; i < this.getChildCount(); i++)
        {
            View view = this.getChildAt(i);
            
            view.measure(width, height);
            int itemWidth = view.getMeasuredWidth();
            int itemHeight = view.getMeasuredHeight();        
            // Centres each button vertically in the bar.
            int startY = (height-itemHeight)/2;
                        
            view.layout(startX, startY, startX + itemWidth, startY + itemHeight);            
            startX += delta;                            
        }
    }
        
    /**
     * Fills a rectangle with the toolbar bitmap. The bitmap repeats horizontally, and CLAMP
     * stretches its edge pixels vertically when the bar is taller than the bitmap. The method is
     * static and public so that other code can reuse it.
     */
    public static Drawable buildBackground(Context ctx) 
    {
        RectShape backgroundshape = new RectShape();
        ShapeDrawable background = new ShapeDrawable(backgroundshape);
        Paint paint = background.getPaint();
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.toolbarbackground);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        
        return background;
    }
}
