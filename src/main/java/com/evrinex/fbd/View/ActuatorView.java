/*
 * Shows an actuator menu that switches between a collapsed state with one actuator icon and an
 * expanded state with circular and linear actuator icons. A release on the collapsed icon
 * dismisses the sketch editor's tooltips and expands, focusing the circular icon and issuing the
 * circular-actuator command. In the expanded state a press focuses an icon, which swaps in its
 * selected bitmap, and a release issues that icon's create command. When focus leaves both
 * expanded icons, the menu collapses again.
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

public class ActuatorView extends LinearLayout {

    private ImageView mCreateA = null;
    private Bitmap mBmpCreateA = null;

    /**
     * The circular and linear icons each keep a normal and a selected bitmap, and their focus
     * listeners swap between them.
     */
    private ImageView mCreateCA = null;
    private Bitmap mBmpCreateCA = null;
    private Bitmap mBmpCreateCASel = null;

    private ImageView mCreateLA = null;
    private Bitmap mBmpCreateLA = null;
    private Bitmap mBmpCreateLASel = null;

    public ActuatorView(Context context) {
        super(context);
        // The views must exist before setupListeners dereferences them; true starts the menu
        // collapsed.
        initializeView(true);
        setupListeners();
    }

    private void setupListeners() {

        mCreateCA.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCreateCA.setImageBitmap(mBmpCreateCASel);
                } else {
                    mCreateCA.setImageBitmap(mBmpCreateCA);
                    // Collapses only when neither expanded icon holds focus, so moving focus from
                    // one expanded icon to the other keeps the menu open.
                    if (needUpdateView()) {
                        updateViewContent(true);
                    }
                }
            }
        });

        mCreateLA.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCreateLA.setImageBitmap(mBmpCreateLASel);
                } else {
                	mCreateLA.setImageBitmap(mBmpCreateLA);
                    if (needUpdateView()) {
                        updateViewContent(true);
                    }
                }
            }
        });

        mCreateA.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on release only, and returning true consumes every event of the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SketchEditView seView = AppManager.getInstance().getSketchEditView();
                    if (seView != null) {
                        seView.DismissTootips();
                    }
                    updateViewContent(false);
                }
                return true;
            }
        });

        mCreateCA.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on an unfocused icon takes focus, showing its selected bitmap; the
                // release still creates a circular actuator whether or not focus was taken during
                // this tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !mCreateCA.hasFocus()) {
                    mCreateCA.requestFocus();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    AppManager.getInstance().getCommandManager().CreateCircularActuatorCmd();
                    SketchEditView seView = AppManager.getInstance().getSketchEditView();
                    if (seView != null) {
                        seView.DismissTootips();
                    }
                }
                return true;
            }
        });

        mCreateLA.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press-to-focus, release-to-create pattern as the circular icon, for linear
                // actuators.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !mCreateLA.hasFocus()) {
                	mCreateLA.requestFocus();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	AppManager.getInstance().getCommandManager().CreateLinearActuatorCmd();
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
     * Listeners are removed before focus is cleared so that clearing focus cannot reach
     * updateViewContent through the focus listeners; they are attached again once only mCreateA
     * remains.
     */
    public void collapseView() {
        mCreateCA.setImageBitmap(mBmpCreateCA);
        mCreateLA.setImageBitmap(mBmpCreateLA);
        mCreateA.setOnFocusChangeListener(null);
        mCreateCA.setOnFocusChangeListener(null);
        mCreateLA.setOnFocusChangeListener(null);
        mCreateA.setOnTouchListener(null);
        mCreateCA.setOnTouchListener(null);
        mCreateLA.setOnTouchListener(null);
        mCreateA.clearFocus();
        mCreateCA.clearFocus();
        mCreateLA.clearFocus();
        removeAllViews();
        addView(mCreateA);
        setupListeners();
    }

    /**
     * Swaps this layout's children between the two states. The expanded branch also issues the
     * circular-actuator command, so expanding starts creating a circular actuator with that icon
     * focused.
     */
    private void updateViewContent(Boolean collapsed) {
        removeAllViews();
        if (collapsed) {
            addView(mCreateA);
            // Focus is requested only after the icon is back in this layout.
            mCreateA.requestFocus();
        } else {
            addView(mCreateCA);
            addView(mCreateLA);
            mCreateCA.requestFocus();
            AppManager.getInstance().getCommandManager().CreateCircularActuatorCmd();
        }
    }

    /**
     * Each icon and its bitmaps are created only while its field is null, so a repeat call reuses
     * them. The collapsed icon and the circular icon's normal bitmap both decode the mnuactuator
     * drawable. Being focusable in touch mode lets a tap give an icon focus.
     */
    private void initializeView(Boolean collapsed) {
        if (mCreateA == null) {
            mCreateA = new ImageView(getContext());
            mBmpCreateA = BitmapFactory.decodeResource(getResources(), R.drawable.mnuactuator);
            mCreateA.setImageBitmap(mBmpCreateA);
            mCreateA.setFocusable(true);
            mCreateA.setFocusableInTouchMode(true);
        }
        if (mCreateCA == null) {
            mCreateCA = new ImageView(getContext());
            mBmpCreateCA = BitmapFactory.decodeResource(getResources(), R.drawable.mnuactuator);
            mBmpCreateCASel = BitmapFactory.decodeResource(getResources(), R.drawable.mnuactuator_sel);
            mCreateCA.setImageBitmap(mBmpCreateCA);
            mCreateCA.setFocusable(true);
            mCreateCA.setFocusableInTouchMode(true);
        }
        if (mCreateLA == null) {
        	mCreateLA = new ImageView(getContext());
        	mBmpCreateLA = BitmapFactory.decodeResource(getResources(), R.drawable.mnulinearactuator);
        	mBmpCreateLASel = BitmapFactory.decodeResource(getResources(), R.drawable.mnulinearactuator_sel);
        	mCreateLA.setImageBitmap(mBmpCreateLA);
        	mCreateLA.setFocusable(true);
        	mCreateLA.setFocusableInTouchMode(true);
        }
        if (collapsed) {
            addView(mCreateA);
        } else {
            addView(mCreateCA);
            addView(mCreateLA);
        }
    }

    private Boolean needUpdateView() {
        return !mCreateCA.hasFocus() && !mCreateLA.hasFocus();
    }

}
