/*
 * Captures a finger-drawn signature in an offscreen bitmap and displays it. Touch events are
 * recorded in a SignaturePath, which keeps both the drawable path and the raw point lists. After
 * each event the whole path is redrawn onto the bitmap's canvas and the view is invalidated;
 * onDraw only copies that bitmap to the screen. The bitmap and canvas are created in onSizeChanged
 * or setImageInitialBitmap, so touch handling relies on one of them having run first. getImage
 * returns a copy with white row margins made transparent, and getPoints returns the recorded
 * strokes.
 */
package com.bridalor.crt.utils;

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

public class CRTSignatureCaptureControl extends View
{
	/**
	 * Offscreen drawing surface; created once, then reused for the life of the view.
	 */
	private Bitmap mBitmap;
	/** canvas for drawing */
	private Canvas mCanvas;
	/** canvas drawing paint */
	private Paint mCanvasPaint;
	/** current path and paint for drawing */
	private Paint mPathPaint;
	private SignaturePath mPath;
	private int mBitmapColor;
    /**
     * Optional image drawn under the strokes when onSizeChanged rebuilds the canvas.
     */
    private Bitmap baseBitmap;

	private boolean baseBitmapUsed = false;

    /**
     * Used for the paint's width at init and for the tap dot's radius in onTouchEvent;
     * setStrokeWidth changes only the paint.
     */
    private int stroke = 9;

	/**
	 * Set by any touch event, even one that records no points, and reset by clear().
	 */
	private boolean touchEventOccurred = false;

	/**
	 * Each moveTo starts a new stroke list, and each lineTo appends to the last one. A lineTo
	 * with no stroke recorded starts a new stroke at its point instead.
	 */
	public class SignaturePath extends Path
	{
		public SignaturePath()
		{
			mPoints = new ArrayList<ArrayList<PointF>>();
		}

		private ArrayList<ArrayList<PointF>> mPoints;

		public ArrayList<ArrayList<PointF>> getPoints()
		{
			return mPoints;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.graphics.Path#moveTo(float, float)
		 */
		@Override
		public void moveTo(float x, float y)
		{
			super.moveTo(x, y);

			ArrayList<PointF> line = new ArrayList<PointF>();
			line.add(new PointF(x, y));

			mPoints.add(line);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.graphics.Path#lineTo(float, float)
		 */
		@Override
		public void lineTo(float x, float y)
		{
			// Guarantees that every point lands in some stroke list.
			if (mPoints.isEmpty())
			{
				moveTo(x, y);
				return;
			}

			super.lineTo(x, y);

			ArrayList<PointF> line = mPoints.get(mPoints.size() - 1);
			line.add(new PointF(x, y));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.graphics.Path#rewind()
		 */
		@Override
		public void rewind()
		{
			super.rewind();

			mPoints.clear();
		}
	}

	public CRTSignatureCaptureControl(Context context)
	{
		super(context);

		init();
	}

	public CRTSignatureCaptureControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	private void init()
	{
		mCanvasPaint = new Paint();
		mPathPaint = new Paint();
		mPath = new SignaturePath();

		setFocusable(true);

		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.BLACK);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(stroke);

		mBitmapColor = Color.WHITE;
		
		mCanvasPaint.setAntiAlias(true);
	}

	public void setImageInitialBitmap(Bitmap bitmap)
    {
        this.baseBitmap = bitmap;

        if (this.mCanvas == null)
		{
			// With no canvas yet, a new bitmap takes the given image's size; the image itself is
			// drawn later by onSizeChanged, not here.
			mBitmap = mBitmap != null ? mBitmap : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
			
			mBitmap.eraseColor(mBitmapColor);

			mCanvas = new Canvas(mBitmap);
			mCanvas.drawBitmap(mBitmap, 0, 0, mCanvasPaint);
		}
		else
		{
			// Once a canvas exists, the image is drawn directly over the current content.
			mCanvas.drawBitmap(bitmap, 0, 0, mCanvasPaint);
		}
	}
    
    public void clear()
    {
		touchEventOccurred = false;

        // Before a canvas exists, only the touch flag is reset, and the recorded points are kept.
        if (mCanvas != null)
		{
			mPath.rewind();
			mBitmap.eraseColor(mBitmapColor);

            baseBitmap = null;

            invalidate();
		}
	}

	public boolean hasSignature()
	{
		// True once any stroke has been recorded, including a single tap.
		return mPath.getPoints().size() > 0;
	}
	
	public boolean hasTouchEventOccurred()
	{
		return touchEventOccurred;
	}
	
	public int getBackgroundColor()
	{
		return mBitmapColor;
	}

    public void setBackgroundColor(int alpha, int red, int green, int blue)
    {
        mBitmapColor = Color.argb(alpha, red, green, blue);

        // Erases to the new color and redraws the recorded strokes; the base image is not redrawn,
        // and the view is not invalidated here.
        if (mBitmap != null)
        {
            mBitmap.eraseColor(mBitmapColor);
            mCanvas.drawPath(mPath, mPathPaint);
        }
    }
	
	@Override
	public void setBackgroundColor(int color)
	{
		setBackgroundColor(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public int getStrokeColor()
	{
		return mPathPaint.getColor();
	}

    public void setStrokeColor(int alpha, int red, int green, int blue)
    {
        mPathPaint.setARGB(alpha, red, green, blue);

        if (mBitmap != null)
        {
            mCanvas.drawPath(mPath, mPathPaint);
        }
    }
	
	public void setStrokeColor(int color)
	{
		setStrokeColor(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}

	public float getStrokeWidth()
	{
		return mPathPaint.getStrokeWidth();
	}
	
	public void setStrokeWidth(float width)
	{
		mPathPaint.setStrokeWidth(width);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ArrayList<PointF>> getPoints()
	{
		// Shallow copy: the outer list is new, but the inner stroke lists are shared with the
		// path.
		return (ArrayList<ArrayList<PointF>>) mPath.getPoints().clone();
	}

	public Bitmap getImage()
	{
		// White edge pixels on each row become transparent, so the signature can be placed over
		// other content.
		return createTransparentBitmapFromBitmap(mBitmap, Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// An existing bitmap is reused, so it keeps its first size. Its content is erased, and
		// the recorded strokes are drawn again.
		mBitmap = mBitmap != null ? mBitmap : Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		
		mBitmap.eraseColor(mBitmapColor);
		
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawBitmap(mBitmap, 0, 0, mCanvasPaint);

        if (baseBitmap != null && !baseBitmapUsed)
        {
            mCanvas.drawBitmap(baseBitmap, 0, 0, mCanvasPaint);
        }
		// Replaying the recorded path restores the signature after the erase.
		mCanvas.drawPath(mPath, mPathPaint);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBitmap != null)
		{
			canvas.drawBitmap(mBitmap, 0, 0, mCanvasPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		{
			// Draw Point
			Paint.Style style = mPathPaint.getStyle();

			mPathPaint.setStyle(Paint.Style.FILL);
			// A filled dot marks the touch-down, so a tap without movement still shows. Its radius
			// is stroke / 2 + 1, which is 5 px for the default 9.
			mCanvas.drawCircle(event.getX(), event.getY(), (stroke / 2) + 1, mPathPaint);
			mPathPaint.setStyle(style);

			// DOWN falls through into MOVE and UP, so a single touch-down records a moveTo plus a
			// lineTo to the same point.
			mPath.moveTo(event.getX(), event.getY());
		}
		// fall through
		
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_OUTSIDE:
		{
			// Batched historical points are added in order before the current point, so fast
			// strokes keep their intermediate positions.
			for (int i = 0; i < event.getHistorySize(); i++)
			{
				mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
		}
		// fall through
		
		case MotionEvent.ACTION_UP:
		{
			// Draw Final Point
			mPath.lineTo(event.getX(), event.getY());
		}
		
		default:
			break;
		}

		if (mBitmap != null)
		{
			mCanvas.drawPath(mPath, mPathPaint);
			invalidate();
		}
		
		touchEventOccurred = true;

		return true;
	}
	
	/**
	 * Scans each row inward from both ends and replaces pixels equal to transparentColor, stopping
	 * at the first other pixel, so enclosed pixels keep their color. Example: a row W W B W B W W
	 * becomes T T B W B T T. Returns null for a null input.
	 */
	public static Bitmap createTransparentBitmapFromBitmap(Bitmap originalBitmap, int transparentColor)
	{
		Bitmap resultBitmap = null;
		
		if (originalBitmap != null)
		{
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();

			// For easier processing, move all pixels to an array
			int[] allPixels = new int[width * height];

			originalBitmap.getPixels(allPixels, 0, width, 0, 0, width, height);

			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					int pixelIndex = (y * width) + x;
					
					if ((allPixels[pixelIndex] == transparentColor))
					{
						allPixels[pixelIndex] = Color.TRANSPARENT;
					}
					else
					{
						break;
					}
				}
				
				for (int x = width - 1; x >= 0; x--)
				{
					int pixelIndex = (y * width) + x;
					
					if ((allPixels[pixelIndex] == transparentColor))
					{
						allPixels[pixelIndex] = Color.TRANSPARENT;
					}
					else
					{
						break;
					}
				}
			}

			// ARGB_4444 keeps an alpha channel for the transparent pixels.
			resultBitmap = Bitmap.createBitmap(allPixels, width, height, Bitmap.Config.ARGB_4444);
		}
		
		return resultBitmap;
	}
}
