/*
 * Displays one timeline row for an actuator: a type icon, a play/exclude toggle, an "A<index>"
 * label and a TimeLineItemSurfaceView track. The child views are found in onFinishInflate, so the
 * row must be inflated from XML. onLayout refreshes the icons and the label from the ActuatorData
 * on every layout pass, so setActuatorData must run before the first layout. Clicking the toggle
 * flips play-enabled and requests a layout to show the change.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.ActuatorData;

public class TimeLineItemView extends LinearLayout{
	
	private TimeLineItemSurfaceView mTimeSlotView;
	private ImageView mActPlayView;
	private ImageView mActTypeView;
	private TextView mActIndexView;

	private ActuatorData mActuatorData;
	private TimeLineMainView mTLMv;
	
	/**
	 * Ignores dActuatorPictureWidth and never looks up the children, so a row built this way has
	 * null child fields.
	 */
	public TimeLineItemView(Context context, int dActuatorPictureWidth) {
		super(context);
	}
	public TimeLineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActuatorData(ActuatorData actuatorData){
		mActuatorData = actuatorData;
	}
	
	public ActuatorData getActuatorData(){
		return mActuatorData;
	}
	
	/**
	 * Setting both the maximum and the exact width pins the label to w pixels.
	 */
	public void setTextWidth(int w){
		mActIndexView.setMaxWidth(w);
		mActIndexView.setWidth(w);
	}
	
	/**
	 * Forwards the main view to the track, which needs it for drags; this requires onFinishInflate
	 * to have run.
	 */
	public void setMainView(TimeLineMainView mainView){
		mTLMv = mainView;
		mTimeSlotView.setTimeLineMainView(mTLMv);
	}
	
	public TimeLineMainView getMainView() {
		return mTLMv;
	}
	
	@Override
	protected void onFinishInflate() {
		
		mActTypeView = (ImageView)findViewById(R.id.imgActuator);
		mActPlayView = (ImageView)findViewById(R.id.imgExclude);
		mActIndexView = (TextView)findViewById(R.id.txtActuatorIndex);
		
		mTimeSlotView = (TimeLineItemSurfaceView)findViewById(R.id.surfaceTimeLine);

		// requestLayout triggers onLayout, which swaps the toggle icon and invalidates the track,
		// whose textures switch to the disabled variant when play is off.
		mActPlayView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimeLineItemView tlItem = (TimeLineItemView)v.getParent();
				if (tlItem != null){
					ActuatorData ad = tlItem.getActuatorData();
					ad.SetPlayEnabled(!ad.GetPlayEnabled());
					tlItem.requestLayout();
				}
			}
		});
	}
		
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// An index of 3, for example, shows as "A3".
		mActIndexView.setText("A" + String.valueOf(mActuatorData.mActuatorIndex));
		Context context = getContext();
		if( mActuatorData.mbIsCircular){
			mActTypeView.setImageDrawable(context.getResources().getDrawable(R.drawable.mnuactuator));
		}else{
			mActTypeView.setImageDrawable(context.getResources().getDrawable(R.drawable.mnulinearactuator));
		}
		
		if( mActuatorData.GetPlayEnabled()){
			mActPlayView.setImageDrawable(context.getResources().getDrawable(R.drawable.actuatorenabled));
		}else{
			mActPlayView.setImageDrawable(context.getResources().getDrawable(R.drawable.actuatorexcluded));
		}
		
		// Redraws the track so its textures follow the current play and selection state.
		mTimeSlotView.invalidate();

		super.onLayout(changed, left, top, right, bottom);
	}

}
