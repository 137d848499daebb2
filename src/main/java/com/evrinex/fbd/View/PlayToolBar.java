/*
 * Builds a translucent playback toolbar of five buttons (move left, play/pause, record, stop, move
 * right) and, unless the app is the force-effect build, a sixth button that toggles the time view.
 * Each button is a ToolBarItem showing normal, selected or disabled bitmaps that are decoded once
 * in initComponent. The touch listeners set in setupListeners show the selected image on press. On
 * release they restore the image, send a command to the app's command manager and dismiss the
 * sketch view's tooltips. changeState sets each button's image and enabled flag from the mode and
 * the recording state. The custom layout stacks the children along an axis chosen by
 * mbHorizontalMode, the device type and the orientation.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

public class PlayToolBar extends LinearLayout {
	/**
	 * Static, so all instances share it. It starts at -1, and changeState makes no changes when
	 * the requested mode equals it.
	 */
	private static int mdMode = -1;
	/// Move left
	private ToolBarItem mMoveLeft = null;
	private Bitmap mBmpMoveLeft = null;
	private Bitmap mBmpMoveLeftSel = null;
	private Bitmap mBmpMoveLeftDis = null;
	/// Play/Pause
	private ToolBarItem mPlayPause = null;
	private Bitmap mBmpPlay = null;
	private Bitmap mBmpPlaySel = null;
	private Bitmap mBmpPlayDis = null;
	private Bitmap mBmpPause = null;
	private Bitmap mBmpPauseSel = null;
	/// Record
	private ToolBarItem mRecord = null;
	private Bitmap mBmpRecord = null;
	private Bitmap mBmpRecordSel = null;
	private Bitmap mBmpRecordDis = null;
	/// Stop
	private ToolBarItem mStop = null;
	private Bitmap mBmpStop = null;
	private Bitmap mBmpStopSel = null;
	/// Move right
	private ToolBarItem mMoveRight = null;
	private Bitmap mBmpMoveRight = null;
	private Bitmap mBmpMoveRightSel = null;
	private Bitmap mBmpMoveRightDis = null;
	// show collapse/vertical time view
	private ToolBarItem mShowTimeView = null;
	private Bitmap mBmpShowTimeViewtCol = null;
	private Bitmap mBmpShowTimeViewSelCol = null;
	private Bitmap mBmpShowTimeViewtVs = null;
	private Bitmap mBmpShowTimeViewSelVs = null;
	private boolean mbTimeLineIsShown = false; // if the time line is shown
	private boolean mbHorizontalMode = true; // if the layout is horizontal
	private boolean mbPlay = true;// true =play, false=pause
	/**
	 * Read from AppManager in the constructor. It picks the child orientation, how layout advances
	 * between children and what the time-view button does.
	 */
	boolean mbIsTablet = true;

	public PlayToolBar(Context context) {
		super(context);
		// Must be set before initComponent, which reads it to choose the LinearLayout orientation.
		mbIsTablet = AppManager.getInstance().isTablet();
		initComponent(context);
		ColorDrawable colorD = new ColorDrawable(Color.LTGRAY);
		// Alpha 228 of 255 keeps the light grey background slightly see-through.
		colorD.setAlpha(228);
		setBackgroundDrawable(colorD);
		// Must run after initComponent, because the listeners are attached to the buttons created
		// there.
		setupListeners();
		// Starts hidden; Visibility(true) shows it.
		setVisibility(View.INVISIBLE);
	}
	public void setHorizontalMode(boolean mode){
		mbHorizontalMode = mode;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Skips LinearLayout's own placement and positions the children with the toolbar's current
		// width and height.
		layout(r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		setMeasuredDimension(width, height);
	}

	/**
	 * Places children one after another from (0,0), measuring each against the toolbar's size and
	 * moving the running offset after each one.
	 */
	private void layout(int width, int height) {
		final boolean isLandscape = AppManager.getInstance().isLandscape();
		int startX = 0;
		int startY = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			final View view = getChildAt(i);
			view.measure(width, height);
			final int w = view.getMeasuredWidth();
			final int h = view.getMeasuredHeight();
			view.layout(startX, startY, startX + w, startY + h);
			// In horizontal mode x advances by each child's height. On a phone in landscape, y
			// advances by its width instead. For example, three 64x64 icons on a tablet start at x
			// = 0, 64 and 128.
			if (mbHorizontalMode) {
				if (!mbIsTablet && isLandscape) {
					startY += w;
				} else {
					startX += h;
				}
			} else
			{
				// In vertical mode y advances by each child's height, or x by its width on a phone
				// in landscape.
				if (!mbIsTablet && isLandscape) {
					startX += w;
				}else
				{
					startY += h;
				}
			}
		}
	}

	/*
	 * Set event images and listeners as the actions happen with the
	 * system(press or lift the button)
	 */
	private void setupListeners() {
		// Every listener returns true so that it keeps receiving the release after a press. A
		// disabled button still consumes its touches but does nothing with them.
		mMoveLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mMoveLeft.enabled) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mMoveLeft.setImageBitmap(mBmpMoveLeftSel);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// The normal image is restored before the command runs, so the button
						// never stays in its selected look.
						mMoveLeft.setImageBitmap(mBmpMoveLeft);
						AppManager.getInstance().getCommandManager()
								.PlayCmdPrevMode();
						SketchEditView seView = AppManager.getInstance()
								.getSketchEditView();
						if (seView != null)
							seView.DismissTootips();
					}
				}
				return true;
			}
		});

		mRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mRecord.enabled) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mRecord.setImageBitmap(mBmpRecordSel);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mRecord.setImageBitmap(mBmpRecord);

						AppManager.getInstance().getCommandManager()
								.StartRecording();
						SketchEditView seView = AppManager.getInstance()
								.getSketchEditView();
						if (seView != null)
							seView.DismissTootips();
					}
				}
				return true;
			}
		});

		mStop.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mStop.enabled) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mStop.setImageBitmap(mBmpStopSel);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mStop.setImageBitmap(mBmpStop);

						// Stop passes true to PlayCmdStopMode; the other buttons call commands
						// with no arguments.
						AppManager.getInstance().getCommandManager()
								.PlayCmdStopMode(true);
						SketchEditView seView = AppManager.getInstance()
								.getSketchEditView();
						if (seView != null)
							seView.DismissTootips();
					}
				}
				return true;
			}
		});

		mMoveRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mMoveRight.enabled) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mMoveRight.setImageBitmap(mBmpMoveRightSel);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mMoveRight.setImageBitmap(mBmpMoveRight);

						AppManager.getInstance().getCommandManager()
								.PlayCmdNextMode();
						SketchEditView seView = AppManager.getInstance()
								.getSketchEditView();
						if (seView != null)
							seView.DismissTootips();
					}
				}
				return true;
			}
		});

		mPlayPause.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPlayPause.enabled) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The image depends on mbPlay, which changeState sets, so this button
						// shows either play or pause artwork.
						mPlayPause.setImageBitmap(getPlayPauseBmp(true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mPlayPause.setImageBitmap(getPlayPauseBmp(false));
						AppManager.getInstance().getCommandManager()
								.PlayCmdPlayMode();
						SketchEditView seView = AppManager.getInstance()
								.getSketchEditView();
						if (seView != null)
							seView.DismissTootips();
					}
				}
				return true;
			}
		});
		// Null in the force-effect app, because initComponent does not create the button there.
		if (mShowTimeView != null)
		{
			mShowTimeView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mShowTimeView.enabled) 
					{
						// On a tablet the button toggles the timeline here. On a phone, every
						// touch event that reaches this listener opens the time panel through
						// AppManager.
						if(mbIsTablet)
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if(mbTimeLineIsShown)
									mShowTimeView.setImageBitmap(mBmpShowTimeViewSelCol);
								else
									mShowTimeView.setImageBitmap(mBmpShowTimeViewSelVs);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								SketchEditView seView =AppManager.getInstance().getSketchEditView();
								if (seView != null)
								{
									seView.DismissTootips();
									// ShowTimelineView sets mbTimeLineIsShown through setTimeLineShown
									seView.ShowTimelineView(!mbTimeLineIsShown);
								}
								// Reads the flag after ShowTimelineView has run, so the image
								// matches the new state. If there is no sketch view, the flag is
								// unchanged and the image simply returns to its unselected form.
								if (mbTimeLineIsShown) 
									mShowTimeView.setImageBitmap(mBmpShowTimeViewtCol);
								else
									mShowTimeView.setImageBitmap(mBmpShowTimeViewtVs);
							}
						}
						else
						{
							AppManager.getInstance().showTimePanel();
						}
					}
					return true;
				}}
			);
		}
	}
	// Sync the time view button image with the time line visibility
	public void setTimeLineShown(boolean visible) {
		mbTimeLineIsShown = visible;
		// The collapse (mnudown) image is shown while the timeline is visible, and the mnuup image
		// while it is hidden.
		if (mbTimeLineIsShown) 
			mShowTimeView.setImageBitmap(mBmpShowTimeViewtCol);
		else
			mShowTimeView.setImageBitmap(mBmpShowTimeViewtVs);
	}
	
	//display the select effect
	private Bitmap getPlayPauseBmp(boolean isSel) {
		// There is no disabled pause bitmap, so a disabled play/pause button always shows
		// mBmpPlayDis with mbPlay set true.
		if (mbPlay) {
			if (isSel) {
				return mBmpPlaySel;
			}
			else
				return mBmpPlay;
		} else {
			if (isSel) {
				return mBmpPauseSel;
			}
			else
				return mBmpPause;
		}
	}
	
	//Update the button images and enabled states based on the recording state and the mode
	public void changeState(int mode) {
		boolean bRecording = false;
		// Recording is only queried when the active command is named "PlayCmd", ignoring case.
		// Otherwise it counts as not recording.
		if (AppManager.getInstance().getCommandManager().GetActiveCommandName()
				.equalsIgnoreCase("PlayCmd"))
			bRecording = AppManager.getInstance().getCommandManager()
					.GetRecordingMode();

		//don't change anything if mode is not changed
		if (mode != mdMode) {

			// While recording, only stop stays usable. Record shows its selected image but is
			// disabled, so it cannot be started twice.
			if (bRecording) {
				mbPlay = true;
				mPlayPause.setImageBitmap(mBmpPlayDis);
				mPlayPause.enabled = false;
				mStop.setImageBitmap(mBmpStop);
				mStop.enabled = true;
				mRecord.setImageBitmap(mBmpRecordSel);
				mRecord.enabled = false;
				mMoveRight.setImageBitmap(mBmpMoveRightDis);
				mMoveRight.enabled = false;
				mMoveLeft.setImageBitmap(mBmpMoveLeftDis);
				mMoveLeft.enabled = false;
			} else {
				mRecord.setImageBitmap(mBmpRecordDis);
				mRecord.enabled = false;
				// Mode 3 switches the button to pause artwork and leaves only play/pause and stop
				// enabled. Any other non-recording mode enables all five buttons.
				if (mode == 3) {
					mbPlay = false;
					mPlayPause.setImageBitmap(mBmpPause);
					mPlayPause.enabled = true;
					mStop.setImageBitmap(mBmpStop);
					mStop.enabled = true;
					mRecord.setImageBitmap(mBmpRecordDis);
					mRecord.enabled = false;
					mMoveRight.setImageBitmap(mBmpMoveRightDis);
					mMoveRight.enabled = false;
					mMoveLeft.setImageBitmap(mBmpMoveLeftDis);
					mMoveLeft.enabled = false;
				} else {
					mbPlay = true;
					mPlayPause.setImageBitmap(mBmpPlay);
					mPlayPause.enabled = true;
					mStop.setImageBitmap(mBmpStop);
					mStop.enabled = true;
					mRecord.setImageBitmap(mBmpRecord);
					mRecord.enabled = true;
					mMoveRight.setImageBitmap(mBmpMoveRight);
					mMoveRight.enabled = true;
					mMoveLeft.setImageBitmap(mBmpMoveLeft);
					mMoveLeft.enabled = true;
				}
			}
		}
	}

	// Initialize the layout of the PlayTooBar, add the buttons to layout
	private void initComponent(Context context) {
		// Create the tool bar views
		// Create child controls in program
		setOrientation(mbIsTablet ? VERTICAL : HORIZONTAL);
		// The addView order sets the layout order: left, play/pause, record, stop, right, then the
		// optional time-view button. Each starts with its normal image and enabled.
		mMoveLeft = new ToolBarItem(context);
		mBmpMoveLeft = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnubck);
		mBmpMoveLeftSel = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnubck_sel);
		mBmpMoveLeftDis = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnubck_dis);
		mMoveLeft.setImageBitmap(mBmpMoveLeft);
		mMoveLeft.setFocusable(true);
		mMoveLeft.setFocusableInTouchMode(true);
		addView(mMoveLeft);

		mPlayPause = new ToolBarItem(context);
		mBmpPlay = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnuplay);
		mBmpPlaySel = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnuplay_sel);
		mBmpPlayDis = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnuplay_dis);
		mBmpPause = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnupause);
		mBmpPauseSel = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnupause_sel);
		mPlayPause.setImageBitmap(mBmpPlay);
		mPlayPause.setFocusable(true);
		mPlayPause.setFocusableInTouchMode(true);
		addView(mPlayPause);

		mRecord = new ToolBarItem(context);
		mBmpRecord = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnurec);
		mBmpRecordSel = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnurec_sel);
		mBmpRecordDis = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnurec_dis);
		mRecord.setImageBitmap(mBmpRecord);
		mRecord.setFocusable(true);
		mRecord.setFocusableInTouchMode(true);
		addView(mRecord);

		mStop = new ToolBarItem(context);
		mBmpStop = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnustop);
		mBmpStopSel = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnustop_sel);
		mStop.setImageBitmap(mBmpStop);
		mStop.setFocusable(true);
		mStop.setFocusableInTouchMode(true);
		addView(mStop);

		mMoveRight = new ToolBarItem(context);
		mBmpMoveRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnufwd);
		mBmpMoveRightSel = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnufwd_sel);
		mBmpMoveRightDis = BitmapFactory.decodeResource(getResources(),
				R.drawable.mnufwd_dis);
		mMoveRight.setImageBitmap(mBmpMoveRight);
		mMoveRight.setFocusable(true);
		mMoveRight.setFocusableInTouchMode(true);
		addView(mMoveRight);
		// When this is the force-effect app, mShowTimeView stays null and its bitmaps stay
		// undecoded.
		if(!PlatformServices.GetInstance().IsForceEffectApp())
		{
			mShowTimeView = new ToolBarItem(context);
			mBmpShowTimeViewtCol = BitmapFactory.decodeResource(getResources(),
					R.drawable.mnudown);
			mBmpShowTimeViewSelCol = BitmapFactory.decodeResource(getResources(),
					R.drawable.mnudown_sel);
			mBmpShowTimeViewtVs= BitmapFactory.decodeResource(getResources(),
					R.drawable.mnuup);
			mBmpShowTimeViewSelVs= BitmapFactory.decodeResource(getResources(),
					R.drawable.mnuup_sel);
			
			// Starts with the mnuup image, matching mbTimeLineIsShown being false.
			mShowTimeView.setImageBitmap(mBmpShowTimeViewtVs);
			mShowTimeView.setFocusable(true);
			mShowTimeView.setFocusableInTouchMode(true);
			addView(mShowTimeView);
		}
	}

	/**
	 * ImageView with its own enabled flag, separate from View's enabled state. Only the touch
	 * listeners and changeState read or set it, and it starts true.
	 */
	private class ToolBarItem extends ImageView {
		public boolean enabled;

		public ToolBarItem(Context context) {
			super(context);
			enabled = true;
		}
	}
	
	// Swap the given orientation: 0 becomes VERTICAL, 1 becomes HORIZONTAL
	public void updateOrientation(int orientation) {
		// LinearLayout.HORIZONTAL is 0 and VERTICAL is 1, so the two values are swapped. Any other
		// value is passed on unchanged, and setOrientation is only called when the value differs
		// from the current one.
		if (orientation == 0)
			orientation = VERTICAL;
		else if (orientation == 1)
			orientation = HORIZONTAL;
		if (getOrientation() != orientation)
			setOrientation(orientation);
	}

	/**
	 * Showing the toolbar also asks the sketch view to show its timeline, unless
	 * HideTimeLineView() returns true. Either way, requestLayout reruns the custom layout.
	 */
	public void Visibility(boolean bVisible) {
		if (bVisible)
			setVisibility(View.VISIBLE);
		else
			setVisibility(View.INVISIBLE);
		if(bVisible)
		{
			SketchEditView seView =AppManager.getInstance().getSketchEditView();
			if (seView != null && !seView.HideTimeLineView())
				seView.ShowTimelineView(true);
		}
		requestLayout();
	}
	
}
