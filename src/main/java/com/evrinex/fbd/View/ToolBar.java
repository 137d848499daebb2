/*
 * Builds the editor's tool palette: select, kinematic select, lines, forces, actuators, supports
 * and delete. Select, kinematic select, forces and actuators are created only when the platform
 * reports their command as available, so those fields may be null. For the select,
 * kinematic-select and delete image buttons, keyboard focus marks the chosen tool: a touch-down
 * requests focus, the focus listener swaps in the highlighted bitmap, and the touch-up runs the
 * command. refresh, HilightCommandByHelpId and UnselectAllItems move that focus from outside to
 * match the document or help state. layout stacks the children vertically on tablets and in
 * portrait, and in a row otherwise.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class ToolBar extends LinearLayout 
{
    private ToolbarLineView mLines = null;          //view for lines
    private ImageView mSelComp = null;            //view for Select component operation
    /**
     * Normal and selected bitmaps; the focus listener swaps between them, and UnselectAllItems
     * resets the normal one directly.
     */
    private Bitmap  mBmpSelComp = null;
    private Bitmap  mBmpSelCompSel = null;
    private ImageView mKineSelComp = null;            //view for kinematic select operation
    private Bitmap  mBmpKineSelComp = null;
    private Bitmap  mBmpKineSelCompSel = null;
    private ForceView mForces = null;            //view for forces operation
    private ActuatorView mActuators = null;            //view for actuators operation
    private SupportView mCreateS = null;        //view for supports operation
    private ImageView mDelComp = null;            //Delete component tool
    private Bitmap  mBmpDelComp = null;
    private Bitmap  mBmpDelCompSel = null;
    /**
     * UnselectAllItems sets it to true; a touch-down that takes focus clears it.
     * HilightCommandByHelpId auto-selects the kinematic tool only while it is true.
     */
    private boolean mNoItemSelected = false;    
    
    public ToolBar(Context _context) 
    {
        super(_context);
              
        initComponent(_context);
        
        ColorDrawable colorD = new ColorDrawable(Color.LTGRAY);
        // Light gray at alpha 228 of 255, so the bar is slightly transparent.
        colorD.setAlpha(228);
        this.setBackgroundDrawable(colorD);
        
        setupListeners();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        layout(r - l, b - t);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {       
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        setMeasuredDimension(width, height);
    }
    
    private boolean isCommandAvailable(String cmdId) {
        return PlatformServices.GetInstance().isCommandAvailable(cmdId);
    }
    
    private void initComponent(Context context)
    {
        boolean isTablet = AppManager.getInstance().isTablet();
        // Tablets use a vertical bar; the same choice is passed to each tool group created below.
        this.setOrientation(isTablet ? VERTICAL : HORIZONTAL);
        
        if (isCommandAvailable("SelectCmd")) {
            mSelComp = new ImageView(context);            
            mBmpSelComp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_select);
            mBmpSelCompSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_select_sel);
            mSelComp.setImageBitmap(mBmpSelComp);
            mSelComp.setFocusable(true);
            mSelComp.setFocusableInTouchMode(true);
            this.addView(mSelComp);
        }
        
        if (isCommandAvailable("KinematicDragCmd")) {
            mKineSelComp = new ImageView(context);            
            mBmpKineSelComp = BitmapFactory.decodeResource(this.getResources(), R.drawable.mnuselectkin);
            mBmpKineSelCompSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.mnuselectkin_sel);
            mKineSelComp.setImageBitmap(mBmpKineSelComp);
            mKineSelComp.setFocusable(true);
            mKineSelComp.setFocusableInTouchMode(true);
            this.addView(mKineSelComp);
        }
        
        // Lines, supports and delete are created without an availability check, so these fields
        // are never null after construction.
        mLines = new ToolbarLineView(context);  
        mLines.setFocusable(true);
        mLines.setFocusableInTouchMode(true);
        mLines.setOrientation(isTablet ? VERTICAL : HORIZONTAL);
        this.addView(mLines);
        
        //create force button
        if (isCommandAvailable("CreateForceCmd")) {
            mForces = new ForceView(context);
            mForces.setFocusable(true);
            mForces.setFocusableInTouchMode(true);
            mForces.setOrientation(isTablet ? VERTICAL : HORIZONTAL);
            this.addView(mForces);
        }
        
        if (isCommandAvailable("CreateCircularActuatorCmd")) {
            mActuators = new ActuatorView(context);
            mActuators.setFocusable(true);
            mActuators.setFocusableInTouchMode(true);
            mActuators.setOrientation(isTablet ? VERTICAL : HORIZONTAL);
            this.addView(mActuators);
        }
        
        //create supports button
        mCreateS = new SupportView(context);
        mCreateS.setFocusable(true);
        mCreateS.setFocusableInTouchMode(true);
        mCreateS.setOrientation(isTablet ? VERTICAL : HORIZONTAL);        
        this.addView(mCreateS);       
        
        mDelComp = new ImageView(context);            
        mBmpDelComp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_trash);
        mBmpDelCompSel = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu_trash_sel);
        mDelComp.setImageBitmap(mBmpDelComp);
        mDelComp.setFocusable(true);
        mDelComp.setFocusableInTouchMode(true);
        this.addView(mDelComp);
    }
    
    /**
     * Placement depends on isTablet and isLandscape, not on getOrientation(). Each child is
     * measured with the raw width and height. On a portrait phone, three children 60 high land at
     * y 0, 60 and 120; on a landscape phone they advance along x by their widths instead.
     */
    private void layout(int width, int height)
    {
        boolean isTablet = AppManager.getInstance().isTablet();
        boolean isLandscape = AppManager.getInstance().isLandscape();
        
        int startX = 0;
        int startY = 0;
        
        for (int i = 0; i < this.getChildCount(); i++)
        {
            View view = this.getChildAt(i);
            
            view.measure(width, height);
            int itemWidth = view.getMeasuredWidth();
            int itemHeight = view.getMeasuredHeight();        
                        
            view.layout(startX, startY, startX+itemWidth, startY+itemHeight);
            if (isTablet || !isLandscape) {
                startY += itemHeight;
            }
            else {
                startX += itemWidth;
            }
        }
    }
    
    /**
     * Returning false stops focus from being passed to a child when the bar itself is asked for
     * focus, so a tool becomes selected only through an explicit requestFocus.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        //do nothing
        return false;
    }
    
    private void setupListeners()
    {
        if (mSelComp != null) {
            mSelComp.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        mSelComp.setImageBitmap(mBmpSelCompSel);
                    }
                    else
                    {
                        mSelComp.setImageBitmap(mBmpSelComp);
                    }
                }
            });        
        }
        if (mKineSelComp != null) {
            mKineSelComp.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        mKineSelComp.setImageBitmap(mBmpKineSelCompSel);
                    }
                    else
                    {
                        mKineSelComp.setImageBitmap(mBmpKineSelComp);
                    }
                }
            });        
            mKineSelComp.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    // A down event on an unfocused button selects it through focus. An up event
                    // runs the command every time, even when the button was already focused.
                    // Returning true consumes every event, so no click handling runs on this view.
                    // Kinematic passes true here; select passes false.
                    if ((event.getAction()== MotionEvent.ACTION_DOWN)&&(!mKineSelComp.hasFocus()))
                    {
                        mKineSelComp.requestFocus();
                        mNoItemSelected = false;
                    }
                    else if (event.getAction()== MotionEvent.ACTION_UP)
                    {
                        AppManager.getInstance().getCommandManager().ChangeKinematicModeCmd(true);

                        SketchEditView seView = AppManager.getInstance().getSketchEditView();
                        if (seView != null)
                        {
                            seView.DismissTootips();
                        }
                    }

                    return true;
                }
            });
        }
        
        if (mDelComp != null) {
            mDelComp.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        mDelComp.setImageBitmap(mBmpDelCompSel);
                    }
                    else
                    {
                        mDelComp.setImageBitmap(mBmpDelComp);
                    }
                }
            });        
        }
        
        if (mSelComp != null) {
            mSelComp.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if ((event.getAction()== MotionEvent.ACTION_DOWN)&&(!mSelComp.hasFocus()))
                    {
                        mSelComp.requestFocus();
                        mNoItemSelected = false;
                    }
                    else if (event.getAction()== MotionEvent.ACTION_UP)
                    {
                        AppManager.getInstance().getCommandManager().ChangeKinematicModeCmd(false);
                        
                        SketchEditView seView = AppManager.getInstance().getSketchEditView();                
                        if (seView != null)                
                        {
                            seView.DismissTootips();
                        }                
                    }
                    
                    return true;
                }
            });        
        }
        
        if (mDelComp != null) {
            mDelComp.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if ((event.getAction()== MotionEvent.ACTION_DOWN)&&(!mDelComp.hasFocus()))
                    {
                        mDelComp.requestFocus();
                        mNoItemSelected = false;
                    }
                    else if (event.getAction()== MotionEvent.ACTION_UP)
                    {
                        // The finally block releases the lock and dismisses tooltips even if
                        // either command throws; delete runs before erase.
                        try
                        {
                            AppManager.getInstance().Lock();
        
                            AppManager.getInstance().getCommandManager().DeleteComponentCmd();
                            AppManager.getInstance().getCommandManager().EraseComponentCmd();                    
                        }
                        finally
                        {
                            AppManager.getInstance().Unlock();
                            
                            SketchEditView seView = AppManager.getInstance().getSketchEditView();                
                            if (seView != null)                
                            {
                                seView.DismissTootips();
                            }                    
                        }
                    }
                    
                    return true;
                }
            });        
        }
    }
    
    /**
     * Removes the focus and touch listeners before clearing focus, so no listener reacts to the
     * focus loss. It then sets the normal bitmaps by hand, reattaches the listeners through
     * setupListeners, collapses the supports, lines and actuator groups, and marks that no tool is
     * selected.
     */
    private void UnselectAllItems()
    {
        if (mSelComp != null) {
            mSelComp.setOnTouchListener(null);
            mSelComp.setOnFocusChangeListener(null);
        }
        //Delete component tool
        if (mDelComp != null) {
            mDelComp.setOnTouchListener(null);
            mDelComp.setOnFocusChangeListener(null);
        }
        //reset Kinematic select tool
         if (mKineSelComp != null) {
             mKineSelComp.setOnTouchListener(null);
             mKineSelComp.setOnFocusChangeListener(null);
             mKineSelComp.setImageBitmap(mBmpKineSelComp);
            mKineSelComp.clearFocus();
        }
        
        if (mSelComp != null)
            mSelComp.clearFocus();
        // Delete needs no null check, since initComponent always creates it.
        mDelComp.clearFocus();        
        mDelComp.setImageBitmap(mBmpDelComp);
        if (mSelComp != null)
            mSelComp.setImageBitmap(mBmpSelComp);
          
        setupListeners();
        
        mCreateS.collapseView();
        mLines.collapseView();
        if (mActuators != null) {
            mActuators.collapseView();
        }
        
        mNoItemSelected = true;
    }
        
    /**
     * Help ids are compared exactly. An empty id clears every selection, the select-mode id
     * focuses the select tool, the kinematic id may focus the kinematic tool, and any other id
     * does nothing.
     */
    public void HilightCommandByHelpId(String helpID)
    {
        if( helpID.length() == 0 )
        {
            UnselectAllItems();
        }
        else if( helpID.contentEquals("the_lefttoolbar/select_mode"))
        {
            mSelComp.requestFocus();
        }
        else if( helpID.contentEquals("!the_lefttoolbar/select_kin_mode") )            
        {
            // Applies only when no tool is selected and the supports, lines and, if present,
            // actuator views each have at most one child view.
            if( mNoItemSelected && mCreateS.getChildCount()<=1 && mLines.getChildCount()<=1 && 
                (mActuators == null || mActuators.getChildCount() <= 1)) 
            {
            	if( mKineSelComp != null )
            		mKineSelComp.requestFocus();
            }
        }        
    }
    
    /**
     * An empty document focuses the lines tool and updates it with false. Otherwise lines is
     * updated with true, and IsKinematicMode chooses between select (when it returns 0) and
     * kinematic select. The active command is cancelled only in the non-empty branch.
     */
    public void refresh(boolean bCancelActiveCmd) 
    {      
        if (AppManager.getInstance().getDocumentInterop().Empty()) 
        {
            //Empty doc
        	mLines.requestFocus();
            mLines.updateViewContent(false);            
        }
        else         
        {
            mLines.updateViewContent(true);
        	if (AppManager.getInstance().getDocumentInterop().IsKinematicMode() == 0)
            {
                if (mSelComp != null)
                    mSelComp.requestFocus();
            }
        	else
            {
                if (mKineSelComp != null)
                    mKineSelComp.requestFocus();
            }
            
            if (bCancelActiveCmd) {
                AppManager.getInstance().getCommandManager().CancelActiveCommand();
            }
        }    
    }
    
    public void updateOrientation(int orientation) 
    {
        // Changes only the LinearLayout orientation of the bar and its groups; layout() still
        // places the children by tablet and landscape state.
        if (getOrientation() != orientation) 
        {            
            this.setOrientation(orientation);
            mLines.setOrientation(orientation);
            if (mForces != null) {
                mForces.setOrientation(orientation);
            }
            if (mActuators != null) {
                mActuators.setOrientation(orientation);
            }
            mCreateS.setOrientation(orientation);
        }
    }
    
    public boolean isSelectActive() {
        // False when the select tool was not created because its command is unavailable.
        return mSelComp != null && mSelComp.hasFocus();
    }
}
