/*
 * Builds one horizontal row for an actuator: a single-line, centred label showing "A " plus the
 * given text in black on white, followed by a red strip at least 3 pixels tall. Callers size the
 * two parts through the setters after construction.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActuatorController extends LinearLayout {

    private TextView mLabel = null;
	private ImageView mTimeLine = null;
    
    public ActuatorController(Context context, String strLabel) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // label
        mLabel = new TextView(context);
        mLabel.setText(strLabel);
        mLabel.setBackgroundColor(Color.WHITE);
        mLabel.setTextSize(16.0f);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setSingleLine(true);
        String strTmp = "<font color=\"#000000\">A %s</font> ";
        strTmp = String.format(strTmp, strLabel);
        // Replaces the plain text set above, so a label of "x" is shown as "A x" in black.
        mLabel.setText(Html.fromHtml(strTmp));
        //timeline image
        mTimeLine = new ImageView(getContext());
        mTimeLine.setBackgroundColor(Color.RED);
        mTimeLine.setMinimumHeight(3);
        
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.addView(mLabel, lp);
        this.addView(mTimeLine, lp);
    }

    public void setLabelWidth(int width) {
    	mLabel.setWidth(width);
    }
    public void setControllerWidth(int width) {
    	// Equal minimum and maximum widths pin the strip to exactly the given width.
    	mTimeLine.setMinimumWidth(width);
    	mTimeLine.setMaxWidth(width);
    }
    
    public void setLabelTxtSize(float size) {
    	mLabel.setTextSize(size);
    }
}
