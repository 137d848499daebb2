/*
 * Shows a motion graph bitmap with inspection text views for one joint. Create inflates the
 * layout, binds the text and image fields inherited from GraphViewCommon, sets the bitmap and
 * shows a short "tap to inspect" toast. onLayout then forces this view and its child to fill the
 * given bounds and stretches the graph image to the full width and bottom. Create must run before
 * the first layout, because onLayout dereferences m_view and mGraph.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinex.fbd.activities.R;

public class FBDGraphView extends GraphViewCommon{
   
    private View m_view = null;
	LinearLayout mTitleBar = null;
    
    public FBDGraphView(Context context){
        super(context);
    }
    
    /**
     * Returns null when the object is not an FBDGraphView, because the ClassCastException is
     * swallowed; a null argument also yields null.
     */
    public static FBDGraphView cast(Object obj) {
		FBDGraphView ret = null;
		try {
			ret = (FBDGraphView) obj;
		} catch (Exception e) {

		}
		return ret;
	}
     
    public void Create(Bitmap bmp){

        m_view = LayoutInflater.from(getContext()).inflate(R.layout.graphview, null);
        addView(m_view);
        
        mName = (TextView)m_view.findViewById(R.id.graph_joint);
        mTVInsp = (TextView)m_view.findViewById(R.id.graph_time_inspect);
        mDVInsp = (TextView)m_view.findViewById(R.id.graph_displacement_inspect);
        mVVInsp = (TextView)m_view.findViewById(R.id.graph_velocity_inspect);
        mACVInsp = (TextView)m_view.findViewById(R.id.graph_acceleration_inspect);
        
        mGraph = (ImageView)m_view.findViewById(R.id.la_graph);
        mGraph.setImageBitmap(bmp);
        mGraph.setVisibility(VISIBLE);
        
        mTitleBar = (LinearLayout)m_view.findViewById(R.id.tb1);
        
        CharSequence text = getContext().getString(R.string.tap_to_inspect);
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);  
	  	toast.show();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    	// Derived from the bounds so the minimum sizes below match the space the parent gave this
    	// view.
    	int width = r-l;
    	int height = b-t;
    	
        setMinimumWidth(width);
        setMinimumHeight(height);
        
        m_view.setMinimumWidth(width);
        m_view.setMinimumHeight(height);

        // The superclass lays the children out first; the graph's bounds are then overridden
        // below.
        super.onLayout(changed, l, t, r, b);
        
        // Keeps the top edge the superclass assigned, below the title bar and inspector rows, but
        // stretches the graph to this view's full width and bottom.
        mGraph.layout(
        		0,
		        mGraph.getTop(),
		        width, 
		        height);
    	
		// Raises the graph above its siblings in drawing order so overlapping views do not cover
		// it.
		mGraph.bringToFront();
    }
}
