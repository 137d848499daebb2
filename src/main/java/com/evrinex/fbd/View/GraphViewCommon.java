/*
 * Base panel for a motion graph: it holds a GraphData, decodes its bitmap into an image view, maps
 * graph X values to view pixels, and writes time, displacement, velocity and acceleration as
 * coloured text. The values live in two parallel sets, progress and inspection, and each set has
 * its own four text views. Setters or fillInspectInfo store values, and fillInfo renders one set.
 * Subclasses must assign mGraph before setGraphData is called, because that method uses it without
 * a null check. The name and text views may stay null, and then their updates are skipped.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.GraphData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class GraphViewCommon extends LinearLayout {

    // data
    protected GraphData     mGraphData              = null;
    protected boolean       mbCircularActuator      = true;     // else: LinearActuator
    /**
     * Bitmap decoded from mGraphData.bitmap, owned here and recycled when new data arrives.
     */
    protected Bitmap        mImage                  = null;

    //UI Members
    protected TextView      mName                   = null;
    protected ImageView     mGraph                  = null;
    // progress displays
    protected TextView      mTVProg                 = null;
    protected TextView      mDVProg                 = null;
    protected TextView      mVVProg                 = null;
    protected TextView      mACVProg                = null;
    // inspection displays
    protected TextView      mTVInsp                 = null;
    protected TextView      mDVInsp                 = null;
    protected TextView      mVVInsp                 = null;
    protected TextView      mACVInsp                = null;
    // data store
    protected double        mTVal                   = 0.0;
    protected double        mDVal                   = 0.0;
    protected double        mVVal                   = 0.0;
    protected double        mAVal                   = 0.0;
    // data store for inspection
    protected double        mTValInsp               = 0.0;
    protected double        mDValInsp               = 0.0;
    protected double        mVValInsp               = 0.0;
    protected double        mAValInsp               = 0.0;

    public GraphViewCommon(Context context) {
        super(context);
    }

    public void setIsCircular(boolean bCircular)   {
        mbCircularActuator = bCircular;
    }

    /**
     * Sets only the progress time; the inspection time is set only by fillInspectInfo.
     */
    public void setTVal(double val)   {
        mTVal = val;
    }

    /**
     * When bInspectInfo is true the inspection copy is written, otherwise the progress copy;
     * nothing is redrawn until fillInfo runs.
     */
    public void setDVal(double val, boolean bInspectInfo)   {
        if(bInspectInfo)    {
            mDValInsp = val;
        }
        else    {
            mDVal = val;
        }
    }

    public void setVVal(double val, boolean bInspectInfo)   {
        if(bInspectInfo)    {
            mVValInsp = val;
        }
        else    {
            mVVal = val;
        }
    }

    public void setAVal(double val, boolean bInspectInfo)   {
        if(bInspectInfo)    {
            mAValInsp = val;
        }
        else    {
            mAVal = val;
        }
    }

    /**
     * Scales graphX linearly into the X-range, offsets it within the bitmap, then rescales to
     * dNewWidth. Example: xMin 0, xMax 10, graphX 5 gives relPos 0.5. With startPtOffsetX 20 and
     * graphWidth 200, imgPos is 120. With bitmapWidth 240 and dNewWidth 480 the ratio is 2, so the
     * result is 240.
     */
    public double graphXToUiX(double graphX, int dNewWidth)    {
        double uiX;

        GraphData data = mGraphData;
        // With no data or an X-range under 1e-6 the division would blow up, so the view's left
        // edge is returned instead.
        if(data == null || data.graphDataXMax - data.graphDataXMin < 0.000001)    {
            uiX = getLeft();
        }
        else    {
            double relPos = (graphX - data.graphDataXMin) / (data.graphDataXMax - data.graphDataXMin);
            double imgPos = data.startPtOffsetX + data.graphWidth * relPos;
            double imgToViewRatio = ((double)dNewWidth) / data.bitmapWidth;
            uiX = imgToViewRatio * imgPos;
        }

        return uiX;
    }

    public void setGraphData(GraphData data)  {
        mGraphData = data;

        // The old bitmap is released and the image view cleared first, so the view stays empty if
        // the new data is null or has no bitmap.
        if(mImage != null)   {
            mImage.recycle();
            mImage              = null;
            mGraph.destroyDrawingCache();
        }
        mGraph.setImageBitmap(mImage);

        if(mGraphData != null)    {
            if(mGraphData.bitmap != null)   {
                mImage = BitmapFactory.decodeByteArray(mGraphData.bitmap, 0, mGraphData.bitmap.length);
                // Drops the encoded bytes after decoding, so passing the same GraphData again
                // finds no bitmap and leaves the image empty.
                mGraphData.bitmap       = null;
                mGraph.setImageBitmap(mImage);
            }

            // Actuator type 0 means circular; any other value means linear.
            setIsCircular(mGraphData.GetActuatorType() == 0);

            if(mName != null)     {
                String strElemName = AppManager.getInstance().getDocumentInterop().relatedTrajectoryElementName();
                mName.setText(strElemName);

                this.invalidate();
            }

        }
    }
    public GraphData getGraphData()  {
        return mGraphData;
    }

    /**
     * Writes one set of values into its four text views, but only when all four exist. The length
     * unit, precision and trailing-zero setting come from the document on each call.
     */
    private void fillInfo(boolean bInspectInfo) {
        if((bInspectInfo ? !(mTVInsp == null || mDVInsp == null || mVVInsp == null || mACVInsp == null) :
                !(mTVProg == null || mDVProg == null || mVVProg == null || mACVProg == null)))    {

            String dUnits = AppManager.getInstance().getDocumentInterop().GetLengthUnit();
            int linerPrecision  = AppManager.getInstance().getDocumentInterop().GetPrecisionLinear();
            boolean bTrailingZeros = AppManager.getInstance().getDocumentInterop().GetTrailingZeros();

            double  TVal    = bInspectInfo ? mTValInsp  : mTVal;
            double  DVal    = bInspectInfo ? mDValInsp  : mDVal;
            double  VVal    = bInspectInfo ? mVValInsp  : mVVal;
            double  AVal    = bInspectInfo ? mAValInsp  : mAVal;

            String lPrec    ="";    // linear precision

            // Precision 0 to 4 picks that many fraction digits; any other value leaves an empty
            // pattern.
            switch(linerPrecision)   {
                case  0: lPrec = "0"; break;
                case  1: lPrec = "0.0"; break;
                case  2: lPrec = "0.00"; break;
                case  3: lPrec = "0.000"; break;
                case  4: lPrec = "0.0000"; break;
                default: break;
            }


            DecimalFormat df = new DecimalFormat(lPrec);
            // Example with precision 2: when bTrailingZeros is false, 1.5 prints as "1.5"; when
            // true, the pattern keeps two digits and gives "1.50".
            if(!bTrailingZeros) df.setMinimumFractionDigits(0);
            // new BigDecimal(double) keeps the exact binary value, and DecimalFormat then rounds
            // it to the pattern.
            BigDecimal bdTVal  = new BigDecimal(TVal);
            if(bTrailingZeros) bdTVal = bdTVal.stripTrailingZeros();
            String strTVal = df.format(bdTVal);

            BigDecimal bdDVal  = new BigDecimal(DVal);
            if(bTrailingZeros) bdDVal = bdDVal.stripTrailingZeros();
            String strDVal = df.format(bdDVal);

            BigDecimal bdVVal  = new BigDecimal(VVal);
            if(bTrailingZeros) bdVVal = bdVVal.stripTrailingZeros();
            String strVVal = df.format(bdVVal);

            BigDecimal bdAVal  = new BigDecimal(AVal);
            if(bTrailingZeros) bdAVal = bdAVal.stripTrailingZeros();
            String strAVal = df.format(bdAVal);

            // HTML font tags give each quantity its own colour; Html.fromHtml turns them into
            // styled text, and &sup2; renders a superscript two.
            String strTimeText = "<font color=\"#000000\">t=%s s</font> ";
            strTimeText = String.format(Locale.getDefault(), strTimeText, strTVal);

            String strDisplacementText = "<font color=\"#62A3D4\">d=%s %s</font> ";
            strDisplacementText = String.format(Locale.getDefault(), strDisplacementText, strDVal, dUnits);

            String strVelocityText = "<font color=\"#E46BA6\">v=%s %s/s</font> ";
            strVelocityText = String.format(Locale.getDefault(), strVelocityText, strVVal, dUnits);

            String strAccelerationText = "<font color=\"#FFA710\">a=%s %s/s&sup2;</font>";
            strAccelerationText = String.format(Locale.getDefault(), strAccelerationText, strAVal, dUnits);

            if(bInspectInfo)
                mTVInsp.setText(Html.fromHtml(strTimeText));
            else
                mTVProg.setText(Html.fromHtml(strTimeText));

            if(bInspectInfo)
                mDVInsp.setText(Html.fromHtml(strDisplacementText));
            else
                mDVProg.setText(Html.fromHtml(strDisplacementText));

            if(bInspectInfo)
                mDVInsp.setText(Html.fromHtml(strDisplacementText));
            else
                mDVProg.setText(Html.fromHtml(strDisplacementText));

            if(bInspectInfo)
                mVVInsp.setText(Html.fromHtml(strVelocityText));
            else
                mVVProg.setText(Html.fromHtml(strVelocityText));

            if(bInspectInfo)
                mACVInsp.setText(Html.fromHtml(strAccelerationText));
            else
                mACVProg.setText(Html.fromHtml(strAccelerationText));
        }
    }

    public void refreshInfos()  {
        fillProgressInfo();
    }

    protected void fillProgressInfo()   {
        fillInfo(false);
    }
    /**
     * Finds the sample index for pos, copies that sample's four values into the inspection set,
     * renders them and asks for a new layout. Does nothing without data.
     */
    public void fillInspectInfo(double pos) {
        if(mGraphData != null)    {
            // get index
            long index = mGraphData.GetIndexForPos(pos);
            // get all details
            mTValInsp = mGraphData.GetTimeAt(index);
            mDValInsp = mGraphData.GetDisplacementAt(index);
            mVValInsp = mGraphData.GetVelocityAt(index);
            mAValInsp = mGraphData.GetAccelerationAt(index);

            fillInfo(true);

            requestLayout();
        }
    }

    /**
     * Blanks the inspection views with a single space; it returns early unless all four views
     * exist.
     */
    public void clearInspectInfo()  {
        if((mTVInsp == null || mDVInsp == null || mVVInsp == null || mACVInsp == null))    return;

        mTVInsp.setText(" ");
        mDVInsp.setText(" ");
        mVVInsp.setText(" ");
        mACVInsp.setText(" ");

        requestLayout();
    }

    public void clearProgressInfo()  {
        if((mTVProg == null || mDVProg == null || mVVProg == null || mACVProg == null))    return;

        mTVProg.setText(" ");
        mDVProg.setText(" ");
        mVVProg.setText(" ");
        mACVProg.setText(" ");

        requestLayout();
    }

    public boolean hasGraph()   {
        return (mGraphData != null);
    }

    public Bitmap getImage()   {
        return mImage;
    }

    /**
     * Always 0 in this class.
     */
    public int getActuatorBoxHeight()    {
        return 0;
    }

    public int getGraphBottom()   {
        return mGraph == null ? 0 : mGraph.getBottom();
    }

    public int getGraphTop()   {
        return mGraph == null ? 0 : mGraph.getTop();
    }

    /**
     * True only when there is data and its isAttached flag is false; no data counts as attached.
     */
    public boolean isTrajectoryDetached()    {
        return (mGraphData != null && !mGraphData.isAttached);
    }
}
