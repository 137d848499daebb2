/*
 * An ImageView subclass that draws its own pill-shaped text button and opens a help topic when
 * pressed. One of the Create overloads stores the topic and passes the label to initializeButton,
 * which measures the text, sizes the rounded rectangle and installs the listeners that route
 * presses to OnClicked. onDraw draws from mText, mOval and mRadius, which only initializeButton
 * sets. Button height and the glyph offset are kept in static fields, so every instance in the
 * process reuses the values measured for the first button initialized.
 */
package com.evrinex.fbd.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.fbd.core.FBDHelp;
import com.evrinex.fbd.services.PlatformServices;

public class  FBDTooltipButton extends ImageView
{
	/**
	 * Topic shown by OnClicked; stays at the contents page unless a Create overload replaces it.
	 */
	private FBDHelp.HelpTopic m_helpTopic = FBDHelp.HelpTopic.Help_Contents;
	
	//---------------------------------------
	/**
	 * Paints for text
	 */
	private Paint mTextPainter = null;
	/**
	 * Paints for bmp
	 */
	private Paint bmpOvalPainter = null;
	private Paint bmpOvalCornerPainter = null;
	
	private RectF mOval = null;
	
	private float mBtnWidth = 0.0f;
	private int	 mTxtHeight = 0; 
	private float mBtnHeight = 0.0f;
	/**
	 * Shared by all instances and filled only while still zero, so later buttons keep the first
	 * button's height even if their text measures differently.
	 */
	static private float btnHeight = 0.0f;
	/**
	 * Height of the "a" glyph, measured once like btnHeight; onDraw uses half of it to centre the
	 * label vertically.
	 */
	static private float letterHeight = 0.0f;
	
	private String	mText = null;
	private float mRadius = 0.0f;
	
	//-------------------------------------------------------
	public FBDTooltipButton(Context context)
	{
		super(context);
		mTextPainter = new Paint();
		mTextPainter.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPainter.setAntiAlias(true);
		mTextPainter.setColor(Color.BLUE);
		
		mTextPainter.setTextAlign(Paint.Align.CENTER);
		
		bmpOvalPainter = new Paint();
		bmpOvalPainter.setAntiAlias(true);
		bmpOvalPainter.setColor(Color.WHITE);
		bmpOvalPainter.setStyle(Paint.Style.FILL);
		
		bmpOvalCornerPainter = new Paint();
		bmpOvalCornerPainter.setAntiAlias(true);
		bmpOvalCornerPainter.setStyle(Paint.Style.STROKE);
		bmpOvalCornerPainter.setColor(Color.parseColor("#ff676767"));
		// A stroke width of zero makes Android draw a one-pixel hairline outline, whatever the
		// canvas scale.
		bmpOvalCornerPainter.setStrokeWidth(0.0f);
		
		mOval = new RectF(0.0f,0.0f,0.0f,0.0f);
	}
	// Draws the rounded button with its outline and the centered label.
	@Override
	protected void onDraw(Canvas canvas)
	{		
		canvas.drawRoundRect(mOval,mRadius,mRadius,bmpOvalPainter);
		
		canvas.drawRoundRect(mOval,mRadius,mRadius,bmpOvalCornerPainter);
		
		// drawText takes the baseline as y, so the label is pushed down by half a letter height;
		// e.g. an oval 23.5 px tall (centre 11.75) with letterHeight 6 gives a baseline at 14.75.
		canvas.drawText(mText, mOval.centerX(), mOval.centerY() + letterHeight/2 , mTextPainter);
	}
	//------------------------------------------
	public void Create(FBDHelp.HelpTopic topicId,int nResource)
	{		
		m_helpTopic = topicId;
		
		String mstrText = this.getContext().getResources().getString(nResource); 		
		
		initializeButton(mstrText);
	}
	//------------------------------------------
	public void Create(FBDHelp.HelpTopic topicId,String mstrText)
	{		
		m_helpTopic = topicId;
		
		initializeButton(mstrText);
	}
	// Invoked on button press; shows the help topic assigned to this button.
	public void OnClicked()
	{
		FBDHelp.showHelpTopic(m_helpTopic);
	}
	//------------------------------------------
	public int getBtnWidth()
	{		
		return (int)mBtnWidth;
	}
	//------------------------------------------
	public int getBtnHeight()
	{
		// Height is rounded up so the integer size never clips the float shape, while getBtnWidth
		// truncates.
		return (int)Math.ceil(mBtnHeight);
	}
	//------------------------------------------
	public int getTextHeight()
	{
		return mTxtHeight;
	}
	//------------------------------------------
	private int convertUnitsToPixelUnits(float units)
	{
		final float fScale = getResources().getDisplayMetrics().density;
		// Converts density-independent units to pixels, rounding to nearest; e.g. 13 at density
		// 1.5 gives 19.5 + 0.5, cast to 20.
		return (int) (units * fScale + 0.5f);
	}
	/**
	 * This method will initialize respective values for the buttons, such as 
	 * text size , height and width.
	 * @param btnText This is display string for the button.
	 */
	private void initializeButton(String btnText)
	{		
		mText = btnText;
		// Larger text only when the configured screen height is over 1000.
		float textSize = PlatformServices.GetInstance().getUIConfig().screenHeight()>1000?13.0f:10.0f;			
		mTextPainter.setTextSize(convertUnitsToPixelUnits(textSize));
		Rect bounds = new Rect();		
		mTextPainter.getTextBounds(mText, 0, mText.length(), bounds);
		// Height of the actual glyph bounds, so a label with descenders measures taller than one
		// without.
		mTxtHeight = bounds.height();			
		// Padding is one text height on each side; e.g. text 60 px wide and 10 px tall gives a
		// width of 80.
		mBtnWidth = bounds.width() + (mTxtHeight * 2.0f);			
		if(btnHeight==0.0f)
			btnHeight = mTxtHeight + (mTxtHeight*1.35f);
		if(letterHeight==0.0f)
		{
			Rect bnds = new Rect();
			mTextPainter.getTextBounds("a",0,1,bnds);
			letterHeight = bnds.height();
		}
			
		mBtnHeight = btnHeight;
		
		mRadius = mBtnHeight/2;
		mOval.set(0, 0, mBtnWidth, mBtnHeight);
		// Route both clicks and touch-downs to OnClicked
		this.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{			
				OnClicked();
			}
		});
		
		// OnClicked runs as soon as a finger goes down and that event is consumed; other actions
		// return false and go to the view's normal handling, while the click listener covers
		// clicks that arrive without touch.
		this.setOnTouchListener( new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v,MotionEvent event) 
			{
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{				
					OnClicked();
					return true;
				}

				return false;
			}
		});
	}
}
