package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Captures a signature by drawing touch strokes onto an off-screen RGB_565 bitmap, while
 * SignaturePath keeps the raw points of every stroke.
 */
public class SignatureCaptureControl extends View {


	 //drawing path
    private Paint mPathPaint = new Paint();
    private SignaturePath mPath = new SignaturePath();
    //defines what to draw
    private Canvas mCanvas;
    //canvas paint
    private Paint mCanvasPaint = new Paint();
    //canvas bitmap
    private Bitmap mBitmap;
    //initial background bitmap
    private Bitmap bBitmap;
    private boolean bBitmapFlag = false;
    
    //bitmap color
    private int mBitmapColor;
    
    //stroke width of the pen
    private int dSize = 9;
    
   private boolean mTouchEventOccurredFlag = false;
   
   /**
    * Path that also records its points, one inner list per stroke. Each moveTo starts a new inner
    * list and each lineTo appends to the last one.
    */
   public class SignaturePath extends Path
   {
	   //arraylist of points
	   private ArrayList<ArrayList<PointF>> mPoints = new ArrayList<ArrayList<PointF>>();

	 
	   
	   public	 ArrayList<ArrayList<PointF>> getPoints()
	   {
		  return mPoints; 
	   }
	   
	   
	   
	   @Override
	   public void moveTo(float x, float y)
	   {
		   //call the path moveTo method
		   super.moveTo(x, y);
		   //create a new array list and add it to the list of points
		   ArrayList<PointF> lstPoints = new ArrayList<PointF>();
		   //add the first point
		   lstPoints.add(new PointF(x,y));
		   //add the array list to the list of points
		   mPoints.add(lstPoints);
	   }
	   
	   /**
	    * With no stroke recorded, starts a new stroke at its point instead.
	    */
	   @Override
	   public void lineTo(float x, float y)
	   {
		   if (mPoints.isEmpty())
		   {
			   moveTo(x, y);
			   return;
		   }
		   //call the path lineTo method
		   super.lineTo(x, y);
		   //add the point to the current array list of points
		   mPoints.get(mPoints.size() - 1).add(new PointF(x,y));
	   }
	   
	   /**
	    * Clears the points too, so hasSignature turns false after a rewind.
	    */
	   @Override
	   public void rewind()
	   {
		   //call super rewind method
		   super.rewind();
		   //clear the array list of points
		   mPoints.clear();
	   }
   }
    
    //constructor
    public SignatureCaptureControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SignatureCaptureControl(Context context) 
    {
        super(context);
        init();
    }
    
    private void init()
    {
    	setFocusable(true);
    	
        //set the touch paint
        mPathPaint.setAntiAlias(true);
        mPathPaint.setColor(Color.BLACK);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(dSize);
        
        //set the image background color
        mBitmapColor = Color.WHITE;
        
        //set antialias on the canvas paint
        mCanvasPaint.setAntiAlias(true);
        
      }
    
    //set the image background, class level variable
    public void setImageInitialBitmap(Bitmap sigBitmap)
    {
    	bBitmap = sigBitmap;
        // Before layout there is no canvas, so the image is only kept in bBitmap and drawn later
        // in onSizeChanged. Once a canvas exists, the image is drawn over the current content at
        // once.
        if( mCanvas == null)
        {
            //size of the bitmap
            int nWidth  = sigBitmap.getWidth();
            int nHeight = sigBitmap.getHeight();
            
            //create the off-screen canvas
            if( mBitmap == null)
            mBitmap =  Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
            
            //set the background color
            mBitmap.eraseColor(mBitmapColor);
            
            mCanvas = new Canvas(mBitmap);
            
            mCanvas.drawBitmap(mBitmap, 0, 0, mCanvasPaint);
        }
        else
        {
             mCanvas.drawBitmap(sigBitmap, 0, 0, mCanvasPaint);
        }

     }
   
   /**
    * The touch flag is reset even when no canvas exists yet. Dropping bBitmap keeps onSizeChanged
    * from drawing the background image again.
    */
   public void clear()
   {
	   mTouchEventOccurredFlag = false;
	   
       if( mCanvas != null)
       {
          mPath.rewind();
          
          //erase the bitmap
          mBitmap.eraseColor(mBitmapColor);
          //removes the background 
          bBitmap = null;
          //redraw the view
          invalidate();
       }
   }
   
   public boolean hasSignature()
   {
      // True after a single tap as well, since ACTION_DOWN starts a stroke.
      return (mPath.getPoints().size() > 0);
   }
   
   public boolean hasTouchEventOccurred()
   {
      return mTouchEventOccurredFlag;
   }
   
   public int getBackgroundColor()
   {
	   return mBitmapColor;
   }
   
   public void setBackgroundColor(int nAlpha, int nRed, int nGreen, int nBlue)
   {
	   //create a color int
	   mBitmapColor = Color.argb(nAlpha, nRed, nGreen, nBlue);
	   
	   //set the background color
	   if( mBitmap != null)
	   {
		   // Erasing also wipes any initial background image; only the recorded strokes are
		   // redrawn.
		   mBitmap.eraseColor(mBitmapColor);
		   mCanvas.drawPath(mPath, mPathPaint);
	   }
   }
   
   @Override
   public void setBackgroundColor(int nColor)
   {
	   setBackgroundColor(Color.alpha(nColor), Color.red(nColor), Color.green(nColor), Color.blue(nColor));
   }
   
   public int getStrokeColor()
   {
	  return mPathPaint.getColor(); 
   }

   public void setStrokeColor(int nAlpha, int nRed, int nGreen, int nBlue)
   {
	   // The whole path is redrawn, so earlier strokes take the new color too.
	   mPathPaint.setARGB(nAlpha, nRed, nGreen, nBlue);
	   
	   if( mBitmap != null)
	   mCanvas.drawPath(mPath, mPathPaint);
   }
   
 
   public void setStrokeColor(int nColor)
   {
	   setStrokeColor(Color.alpha(nColor), Color.red(nColor), Color.green(nColor), Color.blue(nColor));
   }
   
   public float getStrokeWidth()
   {
	   return mPathPaint.getStrokeWidth();
   }
   
   public void setStrokeWidth(float fWidth)
   {
	   // Affects later drawing only; the tap dot radius still uses dSize.
	   mPathPaint.setStrokeWidth(fWidth);
   }
   
   public ArrayList<ArrayList<PointF>> getPoints()
   {
	   // ArrayList.clone is shallow: the inner stroke lists and PointF objects are shared.
	   return (ArrayList<ArrayList<PointF>>) mPath.getPoints().clone();
   }
   
   public Bitmap getImage()
   {
	   // -1 equals Color.WHITE, so opaque white pixels, including the default background, become
	   // transparent.
	   return createTransparentBitmapFromBitmap(mBitmap, -1);
   }

   /**
    * The bitmap is created at the first layout only, so later size changes keep the first size.
    */
   @Override
   protected void onSizeChanged(int nWidth, int nHeight, int od, int oh)
   {
        //create a bitmap in the same size as the view
        //var for the off-screen bitmap
        if( mBitmap == null || (od == 0 && oh == 0))
        mBitmap =  Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
        
        //set the background color
        mBitmap.eraseColor(mBitmapColor);
        
        //off-screen canvas, allows us to manipulate what is drawn
        mCanvas = new Canvas(mBitmap);
        
 		//set the image as the background
 		mCanvas.drawBitmap(mBitmap, 0, 0, mCanvasPaint);

 		//set the background image
 		if( bBitmap != null && !bBitmapFlag)
 	        mCanvas.drawBitmap(bBitmap, 0, 0, mCanvasPaint);

 		//redraw the recorded strokes
 		mCanvas.drawPath(mPath, mPathPaint);
   }
   
    @Override
    protected void onDraw(Canvas canvas)
    {
        //draw the off-screen image onto the on-screen canvas
        if( mBitmap != null)
        canvas.drawBitmap(mBitmap, 0, 0, mCanvasPaint);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //respond according to the type of touch input received
        switch(event.getActionMasked())
        {
            // Relies on mCanvas from onSizeChanged. A dot is drawn so a tap without movement
            // leaves a mark; radius 1 + 9/2 = 5. This case falls through to MOVE and UP on
            // purpose.
            case MotionEvent.ACTION_DOWN:
            {
            	//save the current paint style
            	Paint.Style pStyle = mPathPaint.getStyle();
            	
            	//set the style
            	mPathPaint.setStyle(Paint.Style.FILL);
            	
            	//create a point
            	mCanvas.drawCircle(event.getX(), event.getY(), 1 + (dSize / 2), mPathPaint);
            	
            	//return to the original style
            	mPathPaint.setStyle(pStyle);
            	
            	//start a new stroke
                mPath.moveTo(event.getX(), event.getY());
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
            {
                // Replays the batched samples in order before the current point, so fast strokes
                // keep their shape.
                for( int nCounter = 0; nCounter < event.getHistorySize(); nCounter++)
                {
                    mPath.lineTo(event.getHistoricalX(nCounter), event.getHistoricalY(nCounter));
                }
            }
            case MotionEvent.ACTION_UP:
            {
            	
                mPath.lineTo(event.getX(), event.getY());
                break;
            }
            default:
                break;
        }

        //draw on the off-screen canvas
        if( mBitmap != null)
        {
            // The full path is redrawn on every event over the pixels already drawn.
            mCanvas.drawPath(mPath, mPathPaint);
            invalidate();
        }
        
        //set the touch event flag
        mTouchEventOccurredFlag = true;
       
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
  
    /*
     * Used to create a bitmap with a transparent background.
     */
    public static Bitmap createTransparentBitmapFromBitmap(Bitmap bitmap, int color)
    {
        // Copies into ARGB_8888 so pixels can carry alpha.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap bTransparent = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Pixels manipulation
        int[] pixels = new int[(bTransparent.getHeight() * bTransparent.getWidth())];
        bitmap.getPixels(pixels, 0, bTransparent.getWidth(), 0, 0, bTransparent.getWidth(), bTransparent.getHeight());
        bTransparent.setPixels(pixels, 0, width, 0, 0, width, height);
        
        for (int i = 0; i < (bTransparent.getHeight() * bTransparent.getWidth()); i++)
        {
            if(pixels[i] == color)
            {
                // Color.alpha(0) is 0, which is fully transparent.
                pixels[i] = Color.alpha(0);
            }
        }
        
        bTransparent.setPixels(pixels, 0, bTransparent.getWidth(), 0, 0, bTransparent.getWidth(), bTransparent.getHeight());

        return bTransparent;
    }
}//end of class declaration
