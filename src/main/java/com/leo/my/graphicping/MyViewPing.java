/*
 * Draws a live bar chart of 25 ping samples with three labelled reference lines, plus an animated
 * signal graphic while PingMain.pingStart is set. onSizeChanged turns the view size into the plot
 * edges, the reference-line heights and the left edge of every bar slot. onDraw then paints bars,
 * signal and lines from those values. The sample heights come from static arrays that nothing in
 * this class writes, so every instance draws the same data. onDraw ends by invalidating the view,
 * so drawing repeats frame after frame and moves the signal animation forward.
 */
package com.leo.my.graphicping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.le.my.graphicping.utils.MyLog;

public class MyViewPing extends View
{
	static final int ARRAY_SIZE=25;
	
	/**
	 * Per-slot sample heights in pixels. A negative value in either array marks a failed sample; a
	 * positive up value is drawn above the 100ms line; otherwise the down value is drawn up from
	 * the bottom.
	 */
	static float[] PingDnTime = new float[ARRAY_SIZE];
	static float[] PingUpTime = new float[ARRAY_SIZE];
	/**
	 * Left x of each bar slot, filled by onSizeChanged; all entries are zero until the first
	 * layout.
	 */
	static float[] PingAddress = new float[ARRAY_SIZE];
	
	private float each_width;
	private float each_px;
	static float BottomY,TopY;
	private float LeftX,RightX;
	static float mYOffset;
	
	private float MARGIN_LEFT=10;
	private float MARGIN_TOP=0,MARGIN_BOTTOM=1;

	
	private float mHeight;
	private float mWidth;
	private float mYOffsetUp;
	private float mYOffsetDn;
	private float mRealHeight;
	private float mRealWidth;
	private float SlocationL;
	private float SlocationR;
	
	private Paint mPaint;
	private Paint mPaintFail;
	private Paint mDotLinePaint;
	private Paint mDotTextPaint;
	private Paint mPianPend;

	private Bitmap signalBmp;
	private Bitmap LeftsBmp;
	private Bitmap RightsBmp;
	
	private final String TAG = "DrawBar";
    public MyViewPing(Context context) {
        super(context);
        init(context);
    }

    public MyViewPing(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout editor preview, init is skipped, so the paints and bitmaps stay null there.
        if(isInEditMode())
             return;
        init(context);
    }
    
    @Override
    protected void onSizeChanged(int w,int h, int oldw, int oldh){
	  mWidth = w;   
	  mHeight = h;
	  MARGIN_BOTTOM=5;
      MARGIN_TOP=20;
	  BottomY = mHeight - MARGIN_BOTTOM;
	  TopY = MARGIN_TOP;
	  LeftX = MARGIN_LEFT;
	  RightX=mWidth;
	  mRealHeight = BottomY - MARGIN_TOP;
	  mRealWidth = mWidth - MARGIN_LEFT; 
      
	  // Example: h=225 gives BottomY=220, TopY=20 and mRealHeight=200, so the three lines sit at
	  // y=120, 70 and 170.
	  mYOffset= TopY+mRealHeight*0.5f; // 100ms line
	  mYOffsetUp =TopY+mRealHeight*0.5f-mRealHeight*0.5f/2;// 1000ms line
	  mYOffsetDn =TopY+mRealHeight*0.5f+mRealHeight*0.5f/2;// 50ms line
	  
	  // each slot is a bar plus an equal gap
	  each_width =mRealWidth/ ARRAY_SIZE/2;
	  // Example: w=510 gives mRealWidth=500, each_width=10, each_px=10, and bars start at 20, 40,
	  // 60 and so on, the last ending at 510.
	  each_px =each_width;
	  float temp_x=MARGIN_LEFT+each_width;
	  for (int i = 0; i < PingAddress.length; i++) {
		  	PingAddress[i]=temp_x;
		  	temp_x=each_width+each_width+temp_x;
		}

	  // Start points of the two side bitmaps, 20 px either side of where the centre bitmap is
	  // drawn (mWidth/2-24); for w=510 these are 251 and 211.
	  SlocationL=mWidth/2-24+20;
	  SlocationR=mWidth/2-24-20;
	  
	  MyLog.i(TAG, "width="+w);
	  MyLog.i(TAG, "height="+h);
	  MyLog.i(TAG, "mYOffset="+mYOffset);
	  super.onSizeChanged(w,h,oldw,oldh);
	}
    
   
    private void init(Context context) {

   		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
 		mPaint.setColor(Color.GREEN);

		mDotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotLinePaint.setColor(Color.BLACK);

		mDotTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotTextPaint.setColor(Color.MAGENTA);
		mDotTextPaint.setTextSize(20);
		
		mPaintFail= new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintFail.setColor(Color.RED);
		mPaintFail.setTextSize(20);
		
		mPianPend = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPianPend.setColor(Color.LTGRAY);
		mPianPend.setTextSize(20);
		
		signalBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.signalserver);
		LeftsBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.signalleft);
		RightsBmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.signalright);
     }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		Draw_PingHeight(canvas);
		Draw_Signal(canvas);
		
		Draw_Lines(canvas);
		
		// Requests another draw at once, so the view repaints continually and the signal images
		// keep moving without any outside call.
		invalidate();
	}
    
    private void Draw_Signal(Canvas canvas) {
    	if(PingMain.pingStart){
    	  	canvas.drawBitmap(signalBmp,mWidth/2-24,0,mPaint);
    	  	canvas.drawBitmap(RightsBmp,SlocationL,0,mPaint);
        	canvas.drawBitmap(LeftsBmp,SlocationR,0,mPaint);
        	// Each frame moves the images one pixel outward; with w=510 the reset fires when
        	// SlocationL reaches 460, after 209 frames.
        	SlocationL=SlocationL+1;
            SlocationR=SlocationR-1;
        	// restart the animation from the centre once it nears the edge
        	if ((SlocationL)>=(mWidth-50))
        	{SlocationL=mWidth/2-24+20;SlocationR=mWidth/2-24-20;}

    	}
	}
    
    private void Draw_PingHeight(Canvas canvas) {
    	for (int i = 0; i < PingDnTime.length; i++) {
    		// A failed value in either array fills the slot's whole plot height in red, whatever
    		// the other value is.
    		if(PingUpTime[i]<0 || PingDnTime[i] <0){
    			canvas.drawRect(PingAddress[i], TopY, PingAddress[i] + each_px, BottomY, mPaintFail);
    		}else{
    			
    		if (PingUpTime[i]>0) {
				canvas.drawRect(PingAddress[i], mYOffset, PingAddress[i] + each_px, BottomY, mPaint);
	    		// The up value is stacked on a base bar that already reaches from the bottom to
	    		// the 100ms line, so its top lands at mYOffset minus the value.
	    		canvas.drawRect(PingAddress[i], mYOffset-PingUpTime[i], PingAddress[i] + each_px, mYOffset, mPaint);
			}else{
				canvas.drawRect(PingAddress[i], BottomY-PingDnTime[i], PingAddress[i] + each_px, BottomY, mPaint);
			}//end if else
    		}//end if else
    	}
	}
    
        
    private void Draw_Lines(Canvas canvas){
        canvas.drawLine(LeftX, TopY, LeftX, BottomY, mDotLinePaint); //竖线1
        
        canvas.drawLine(LeftX, BottomY, RightX, BottomY, mDotLinePaint);//横线
		
        // Lines and labels are drawn after the bars so they appear on top, with each label's text
        // baseline sitting on its line.
        canvas.drawLine(LeftX, mYOffset, RightX, mYOffset, mDotLinePaint);
        canvas.drawText("100ms", LeftX, mYOffset, mDotTextPaint);
        
        canvas.drawLine(LeftX, mYOffsetUp, RightX, mYOffsetUp, mDotLinePaint);
        canvas.drawText("1000ms", LeftX, mYOffsetUp, mDotTextPaint);
        
        canvas.drawLine(LeftX, mYOffsetDn, RightX, mYOffsetDn, mDotLinePaint);
        canvas.drawText("50ms", LeftX, mYOffsetDn, mDotTextPaint);
    }

 
}
