/*
 * Hosts the timeline panel and a progress-line overlay in one relative layout. Create must run
 * before the first layout pass, because onLayout dereferences both child views without a null
 * check. Create inflates the main timeline view, asks it to build its timeline and surface
 * children, and then adds the progress-line view after it. Playback callbacks that arrive here are
 * passed unchanged to the progress-line view.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evrinex.fbd.activities.R;

public class TimePanelView extends RelativeLayout
{
    private ProgressLineSurfaceView mProgressLineView = null;
    private TimeLineMainView mTimelineMainView = null;

    /**
     * Gives back the object as a TimePanelView, or null when the cast throws, so callers test the
     * result instead of catching the exception.
     */
    public static TimePanelView cast(Object obj) {
        TimePanelView o = null;
        try {
            o = (TimePanelView) obj;
        } catch (Exception e) {
        }
        return o;
    }

    public TimePanelView(Context context) 
    {
        super(context);
    }
    
    public void Create()
    {
        //Create pattern timeline+keyframe+timecontrol
        LayoutInflater inflater = LayoutInflater.from(getContext());          
        // Inflated with no parent, so no root supplies layout params; onLayout sizes and places it
        // explicitly.
        mTimelineMainView = (TimeLineMainView)inflater.inflate(R.layout.timeline_main_view_layout, null);      
        addView(mTimelineMainView);     //Add Main view
        mTimelineMainView.createAndAddTimeLineView();               //Create and add timeline panel
        mTimelineMainView.createAndAddTimeLineSurfaceView();          //Create and add Surface view        

        //Add new transparent view for draw slider
        mProgressLineView = new ProgressLineSurfaceView(getContext(), mTimelineMainView);
        this.addView(mProgressLineView);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        int nWidth = r - l;
        int nHeight = b - t;
        // Forces the longer side to be the width: with l=0, t=0, r=600, b=1000 the panel is laid
        // out 1000 wide and 600 high.
        if (nWidth < nHeight) {
            nWidth = b - t;
            nHeight = r - l;
        }

        //Layout containing timeline panel
        mTimelineMainView.setHeight(nHeight);
        mTimelineMainView.setWidth(nWidth);

        mTimelineMainView.measure(nWidth, nHeight);     
        mTimelineMainView.layout(0, 0, nWidth, nHeight);

        mProgressLineView.Show(true);
        //Layout progress line and slider
        mProgressLineView.layout(mTimelineMainView.getInfoPanelWidth() - mProgressLineView.getSliderWidth()/2, 0, nWidth, nHeight);
        // Main view first, then the progress line, so the progress line ends on top.
        mTimelineMainView.bringToFront(); 
        mProgressLineView.bringToFront();
    }
    public ProgressLineSurfaceView getProgressLineView()
    {
        return mProgressLineView;
    }

    public void OnPlayCmdStep(double pos, double time) {
        mProgressLineView.OnPlayCmdStep(pos, time);
    }
    public void OnTimePanelProgressAdjust(double time) {
        mProgressLineView.OnTimePanelProgressAdjust(time);
    }
    public void OnChangePlayCmdState(int mode, int state) {
        mProgressLineView.OnChangePlayCmdState(mode, state);
    }
}
