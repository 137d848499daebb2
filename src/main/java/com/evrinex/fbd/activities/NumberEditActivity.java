/*
 * Pops up a small window for editing one number of a command, taking title, label, value, pick
 * position and command id from the launch intent extras. onCreate records the sketch activity that
 * was current, makes itself current, builds a tablet or phone layout and schedules the soft
 * keyboard. Enter commits the rounded value to the command manager. Back or a touch outside the
 * window cancels the change. Every path runs doFinish, which marks the sketch views for refresh
 * and closes this activity.
 */
package com.evrinex.fbd.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinex.fbd.View.SketchEditView;
import com.evrinex.fbd.core.SketchEditHandler;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class NumberEditActivity extends Activity {

	private String mTitle = "";
	private String mLabelName = "";
	private double mValue = 0.0;

	private Context mContext = null;
	private Window mWindow = null;
	private EditText mEditText = null;
	private int mCmdId = 0;

	/**
	 * Keys for the launch intent extras; onCreate reads the same names as string literals.
	 */
	public static final String cmdId = "cmdId";
	public static final String pickX = "pickX";
	public static final String pickY = "pickY";
	public static final String title = "title";
	public static final String labelName = "labelName";
	public static final String value = "value";

	/**
	 * Sketch activity that was current when this one opened. doFinish clears it after marking its
	 * views, so a second doFinish call does not refresh again.
	 */
	private SketchEditActivity mSketchActivity = null; 
	
	/**
	 * Schedules the soft keyboard after 100 ms on tablets and 400 ms otherwise, and the task
	 * cancels its own timer after one run.
	 */
	public void showAtLocation(View parent, int pos, int x, int y) {

		PlatformServices.GetInstance().getUIConfig().getMaxHeightPosOfNEView();

		//Show keyboard
		final Timer timer = new Timer();

		int delay = 100;
		if(!AppManager.getInstance().isTablet()) {
			delay = 400;
		}

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel();
			}
		}, delay);
	}

	private void doFinish() {	
		//Make any elements dependant on the new line update
		if(mSketchActivity != null) {
			mSketchActivity.MarkSubViewsForRefresh();	
			mSketchActivity = null;
		}

		// Works because onCreate made this activity the current one.
		AppManager.getInstance().finishCurrentActivity();
	}

	private void initializeView(Context ctx) {

		boolean bTablet = AppManager.getInstance().isTablet();
		
		int resId;
		if(bTablet) {
			resId = R.layout.numberedit;
		} else {
			resId = R.layout.numberedit_phone; 
		}
		
		setContentView(resId);

		int textViewId;
		if(bTablet) {
			textViewId = R.id.ne_title; 
		} else {
			textViewId = R.id.ne_title_p; 
		}
		
		TextView tv = (TextView)findViewById(textViewId);
		if(tv!=null)
			tv.setText(mTitle);

		if(bTablet) {
			textViewId = R.id.ne_label; 
		} else {
			textViewId = R.id.ne_label_p; 
		}
		tv = (TextView)findViewById(textViewId);
		if(tv!=null)
			tv.setText(mLabelName);

		if(bTablet) {
			textViewId = R.id.ne_editbox; 
		} else {
			textViewId = R.id.ne_editbox_p; 
		}
		mEditText = (EditText)findViewById(textViewId);
		// The value is rounded to five decimals before display, so 2.718281828 is shown as
		// 2.71828.
		double roundedValue = round(mValue, 5, BigDecimal.ROUND_HALF_DOWN);
		String strValue = String.valueOf(roundedValue);
		mEditText.setText(strValue);	
		mEditText.selectAll();  
		mEditText.setFocusable(true);

		mEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String retValue = "";
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					retValue = mEditText.getText().toString();
					switch (keyCode) {			
					// doFinish runs first, but the text was already read into retValue. The value
					// is then parsed, rounded to five decimals and sent to
					// ChangeDoubleValueCmdEnd, followed by a redraw request.
					case KeyEvent.KEYCODE_ENTER: {							
						doFinish();
						if(!retValue.matches(".*[0-9].*"))	// empty, or a sign or point alone
							retValue = "0";
						if(retValue.length() > 0) {
							double dValue = Double.valueOf(retValue);
							double roundedValue = round(dValue, 5, BigDecimal.ROUND_HALF_DOWN);
							AppManager.getInstance().getCommandManager().ChangeDoubleValueCmdEnd(mCmdId,roundedValue);
							AppManager.getInstance().requestRender();
						}
						return true;			
					}
					// Cancels the pending change without requesting a redraw, unlike an outside
					// touch.
					case KeyEvent.KEYCODE_BACK: {						
						doFinish();
						AppManager.getInstance().getCommandManager().ChangeDoubleValueCmdCancel();
						return true;	
					}
					default:
						// Once the text is longer than 12 characters, further printing keys are
						// consumed, so typing by key stops at 13 characters. Non-printing keys
						// such as delete still pass through.
						if (retValue.length() > 12 && event.isPrintingKey())
							return true;
						else
							return false;
					}
				} else
					return false;
			}
		});

		// On one device model only, the box becomes multi-line text input with a fixed 55 px
		// height and a filter that keeps the text numeric.
		if (android.os.Build.MODEL.compareToIgnoreCase("kindle fire") == 0) {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			ViewGroup.LayoutParams params = mEditText.getLayoutParams();
			params.height = 55;
			mEditText.setLayoutParams(params);

			InputFilter filter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Builds the candidate text by inserting the whole source at dstart. Returning
					// null accepts the edit and returning "" drops it, so "-12.5" passes while
					// "1.2.3" or "12a" is refused.
					String oldText = dest.toString();
					String newText = StringInsert(oldText, dstart, source);
					if (newText.matches("(\\+|-)?(([0-9])+)?(\\.)?([0-9]+)?"))
						return null;
					return "";
				}
			};
			mEditText.setFilters(new InputFilter[] { filter });
		}

		mWindow = getWindow();
		// Together these flags let touches outside the window reach onTouchEvent as
		// ACTION_OUTSIDE.
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		mWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.roundcorner_pop));

		int winSizes[] = new int[2];
		winSizes[0] = winSizes[1] = 0;
		PlatformServices.GetInstance().getUIConfig().getNumberEditviewSizes(winSizes);

		// The configured sizes are scaled by density over the default of 160. For example, a width
		// of 300 at 240 dpi gives 300 * 240 / 160 = 450 px.
		int nDpi = AppManager.getInstance().getDensity();
		int sw = winSizes[0] * nDpi / DisplayMetrics.DENSITY_DEFAULT;
		int sh = winSizes[1] * nDpi / DisplayMetrics.DENSITY_DEFAULT;

		mWindow.setLayout(sw, sh);
	}
	private String StringInsert(String orig, int start, CharSequence ins) {
		StringBuffer buffer = new StringBuffer(orig);
		return buffer.insert(start, ins).toString();
	}

	/**
	 * The BigDecimal is built from the exact binary value of d, so half-down rounding only differs
	 * from half-up for values that are exactly halfway in binary.
	 */
	private double round(double d, int decimal, int roundingMode) {
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(decimal, roundingMode);
		return bd.doubleValue();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PlatformServices.GetInstance().GetSystemServices().FlurryLogEvent("NumberEditActivity.onCreate");
		super.onCreate(savedInstanceState);
		
		Context ctx = AppManager.getInstance().getApplicationContext();
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();
		mTitle = extras.getString("title");
		mLabelName = extras.getString("labelName");
		mValue = extras.getDouble("value");
		mContext = ctx;
		mCmdId = extras.getInt("cmdId");
		
		//Intercept the activity as it is transient and we need to redraw the lines after it closes.
		mSketchActivity = (SketchEditActivity)AppManager.getInstance().getCurrentActivity();
		// The line above casts the previous current activity, which must be a SketchEditActivity
		// or a ClassCastException is thrown. Being current afterwards is what lets doFinish close
		// this activity.
		AppManager.getInstance().setCurrentActivity(this);
		initializeView(ctx);
		
		SketchEditHandler seh = SketchEditHandler.instance();
		SketchEditView sev = seh.getView();
		int x = extras.getInt("pickX");
		int y = extras.getInt("pickY");
		showAtLocation(sev, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bTouch = false;
		// An outside touch cancels like Back but also requests a redraw. All other touches get the
		// default handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			doFinish();
			AppManager.getInstance().getCommandManager().ChangeDoubleValueCmdCancel();
			AppManager.getInstance().requestRender();
			bTouch = true;
		} else {
			bTouch = super.onTouchEvent(event);
		}
		return bTouch;
	}

}
