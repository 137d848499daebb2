package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.PlatformServices;

/**
 * Graph view drawn inside the canvas. It sizes its text and graph area to fit whatever bounds it
 * is laid out in.
 */
public class InCanvasGraphView extends GraphViewCommon {

    private View    mView                   = null;
    private RelativeLayout    mLinearTop              = null;
    private LayoutParams mGraphParams      = null;
    private TextView mTestText              = null;

    public InCanvasGraphView(Context context) {
        super(context);

        // LAYOUT PROPERTIES
        // Is a resource that saves its contents as an external XML file and is compiled into a View (A ViewGroup object)

        LayoutInflater lInflaterActSpecBar = LayoutInflater.from(context);
        // The layout must define every id looked up below; each result is used without a null
        // check.
        mView = lInflaterActSpecBar.inflate(R.layout.incanvasgraphview, null);
        mView.setBackgroundColor(Color.WHITE);

        //LAYOUT VIEW:
        /**
         * Public void addView (View child)
         *
         * Add a child view.
         * <p>
         * If no layout parameters are already set on the child, the default parameters for this ViewGroup are set on the child.
         * **/
        addView(mView);

        mGraph = (ImageView)(mView.findViewById(R.id.inCanvasGraph));
        // These starting dimensions are replaced in onLayout with the real width and the remaining
        // height.
        mGraphParams = new LayoutParams(320, 240);

        mName = (TextView) mView.findViewById(R.id.incanvas_name);
        mName.setTextSize(20);

        //LAYOUT VIEW: layoutmanager
        mLinearTop = (RelativeLayout)mView.findViewById(R.id.incanvas_lineartop);
        mTVProg = (TextView) mView.findViewById(R.id.incanvas_progress_time);
        mDVProg = (TextView) mView.findViewById(R.id.incanvas_progress_disp);
        mVVProg = (TextView) mView.findViewById(R.id.incanvas_progress_velo);
        mACVProg = (TextView) mView.findViewById(R.id.incanvas_progress_acce);
        mTVProg.setTextSize(16);
        mDVProg.setTextSize(16);
        mVVProg.setTextSize(16);
        mACVProg.setTextSize(16);

        mTVInsp = (TextView) mView.findViewById(R.id.incanvas_inspect_time);
        mDVInsp = (TextView) mView.findViewById(R.id.incanvas_inspect_disp);
        mVVInsp = (TextView) mView.findViewById(R.id.incanvas_inspect_velo);
        mACVInsp = (TextView) mView.findViewById(R.id.incanvas_inspect_acce);
        mTVInsp.setTextSize(16);
        mDVInsp.setTextSize(16);
        mVVInsp.setTextSize(16);
        mACVInsp.setTextSize(16);

        // dummy infos
        clearInspectInfo();
        clearProgressInfo();

//		Sample text used to measure the label size
        mTestText = new TextView(context);
        mTestText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTestText.setText("v=00.000 m.s");
    }

    public void OnPlayCmdStep(double pos) {
        if(mGraphData != null)  {
            long index = mGraphData.GetIndexForPos(pos);
            // get all details
            mTVal = mGraphData.GetTimeAt(index);
            mDVal = mGraphData.GetDisplacementAt(index);
            mVVal = mGraphData.GetVelocityAt(index);
            mAVal = mGraphData.GetAccelerationAt(index);

            //decide display type and write the information...
            mbCircularActuator = mGraphData.GetActuatorType() == 1 ? false : true;
            fillProgressInfo();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean bToolBarOnRight = PlatformServices.GetInstance().GetAppSettings().isToolbarOnRight();
        if(bToolBarOnRight)
            mView.setBackgroundResource(R.drawable.roundcorner_graph_left);
        else
            mView.setBackgroundResource(R.drawable.roundcorner_graph);

        int width = r-l;
        int height = b-t;

        setMinimumWidth(width);
        setMinimumHeight(height);
        mView.setMinimumWidth(width);
        mView.setMinimumHeight(height);
//		Compute textSize accordingly
        float fTextSize = 16;
        mTestText.setTextSize(fTextSize);
        mTestText.measure(width, height);
        // Scale the text so the sample label takes about a sixth of the width. Example: width 600
        // gives a target of 100 px; a sample measured at 150 px gives 16 / 1.5 ≈ 10.7, then
        // clamped to 4..16.
        float fRatio = mTestText.getMeasuredWidth() / (width/6.0f);  // sample text should take a sixth of the width
        fTextSize /= fRatio;
        if(fTextSize < 4)
            fTextSize=4;
        else if(fTextSize > 16)
            fTextSize = 16;

        mTVProg.setTextSize(fTextSize);
        mDVProg.setTextSize(fTextSize);
        mVVProg.setTextSize(fTextSize);
        mACVProg.setTextSize(fTextSize);

        mTVInsp.setTextSize(fTextSize);
        mDVInsp.setTextSize(fTextSize);
        mVVInsp.setTextSize(fTextSize);
        mACVInsp.setTextSize(fTextSize);

//		Get the name element and set the appropriate font
        mName.setTextSize(2 * fTextSize);
//		adapt for layout
//		Measure whole layout; get height of the text view and subtract this layoutsize from the view height => Graph layout size

        mLinearTop.measure(width, height);

        mGraphParams.width = width;
        // The graph gets whatever height is left below the label block.
        int heightLabel = mLinearTop.getMeasuredHeight();
        int heightGraph = height - heightLabel;
        mGraphParams.height = heightGraph;
        mGraph.setLayoutParams(mGraphParams);

        super.onMeasure(width, height);
        super.onLayout(changed, l, t, r, b);
        // Place the graph directly under the label block, across the full width.
        mGraph.layout(0, mLinearTop.getBottom(), width, height);
    }
}
