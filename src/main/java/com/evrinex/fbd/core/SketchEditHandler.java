/*
 * Tracks state for sketch editing: the active SketchEditView, the open radial context menu, and
 * the last pick point. onShowPopupMenu dismisses any earlier menu and opens a new one only when
 * the current activity is a SketchEditActivity. It then stores the menu's top-left corner as the
 * pick point. onStartChangeValueDialog sends that pick point, with the title, label, value and
 * command id, to NumberEditActivity through showNumberEdit.
 */
package com.evrinex.fbd.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.evrinex.fbd.View.RadialContextMenu;
import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.activities.NumberEditActivity;
import com.evrinex.fbd.activities.SketchEditActivity;
import com.evrinex.fbd.interfaces.SketchEditListener;
import com.evrinex.fbd.services.AppManager;

public class SketchEditHandler implements SketchEditListener {
    private static SketchEditHandler mHandler =  null;
    private SketchEditView mActiveView = null;
    private RadialContextMenu mActiveMenu = null;
    private int mPickX = 0;
    private int mPickY = 0;

    /**
     * With callDismiss false, the reference is dropped without dismissing the menu.
     */
    public void DismissActiveMenu(boolean callDismiss){
        if(mActiveMenu!=null){
        	if(callDismiss){
        		mActiveMenu.dismiss();
        	}
            mActiveMenu = null;
        }
    }
    
    public boolean hasActiveMenu(){
        // A held reference is not enough: the menu must also report itself active.
        return (mActiveMenu != null && mActiveMenu.isActive());
    }
    
    public static SketchEditHandler instance(){
        if(mHandler==null){
            mHandler = new SketchEditHandler();
        }
        return mHandler;
    }
    
    public void setView(SketchEditView view){
        mActiveView = view;
    }
    
    public SketchEditView getView(){
        return mActiveView;
    }
    
    public void setLastTouchLocation(int x, int y){
    	mPickX = x;
    	mPickY = y;    
    }
    
    public Point getLastPick(){
        return new Point(mPickX,mPickY); 
    }

    @Override
    public void onShowPopupMenu(int x, int y, int menuType) {
        
        DismissActiveMenu(true);
        
        Activity activity = AppManager.getInstance().getCurrentActivity();
        if( activity instanceof SketchEditActivity){
            mActiveMenu = new RadialContextMenu(mActiveView,x,y);
            mActiveMenu.show();
            // Centers on the touch and overwrites any location from setLastTouchLocation. For
            // example, a touch at (300, 400) with a 200 by 200 menu stores (200, 300).
            mPickX = x - mActiveMenu.getWidth()/2;
            mPickY = y - mActiveMenu.getHeight()/2;
        }
        
    }

    @Override
    public void onStartChangeValueDialog(String title, String label, double value,int precision,int cmdid) {
    	Context ctx = AppManager.getInstance().getApplicationContext();
    	// The precision argument is not passed on; the pick point goes along with the other
    	// extras.
    	Intent i = new Intent(ctx,NumberEditActivity.class).
    	        putExtra("title",title).
    	        putExtra("labelName",label).
    	        putExtra("value", value).
    	        putExtra("cmdId", cmdid).putExtra("pickX",mPickX).putExtra("pickY",mPickY);
        AppManager.getInstance().showNumberEdit(i);
    }
    
}
