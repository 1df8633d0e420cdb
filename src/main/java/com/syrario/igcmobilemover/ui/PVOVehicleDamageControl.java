package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;

import java.util.ArrayList;
import java.util.List;

/**
 * Image button that draws a vehicle image into an off-screen bitmap (mBitmap, through mCanvas) and
 * marks damage points from pointsList.
 */
public class PVOVehicleDamageControl extends AppCompatImageButton{
	private Paint mCanvasPaint;
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private Bitmap baseBitmap;
	private Paint mPathPaint;
	private int vehicleID;

	private int locType;
	private boolean baseBitmapUsed = false;
	private boolean touchEventOccurred = false;
	/**
	 * Static, so it is shared by every instance. Marker sizes derive from it: 9*4+1 = 37 for the
	 * circle radius and hit box, and 9*3+1 = 28 in setBackgroundColor.
	 */
	private static int stroke = 9;
	
	private int mBitmapColor;
	private List<PVOWireframeDamage> pointsList = new ArrayList<PVOWireframeDamage>();


	private boolean isAllView;

	/**
	 * @param context
	 */
	public PVOVehicleDamageControl(Context context) {
		super(context);
		this.mCanvasPaint = new Paint();
		this.mPathPaint = new Paint();
		
		this.init();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public PVOVehicleDamageControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mCanvasPaint = new Paint();
		this.mPathPaint = new Paint();
		this.init();
	}

	/**
	 * Initialize this view.
	 */
	private void init() {
		this.setFocusable(true);
		this.mPathPaint.setAntiAlias(true);
		this.mPathPaint.setColor(Color.RED);
		this.mPathPaint.setStyle(Paint.Style.STROKE);
		this.mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		this.mPathPaint.setStrokeWidth(stroke);
		this.mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		// Opaque white. clear, setBackgroundColor and onSizeChanged erase the bitmap to this
		// color.
		this.mBitmapColor = 0xFFFFFFFF;
		

		this.mCanvasPaint.setAntiAlias(true);
	}

	/**
	 * Clear the control back to its initial state.
	 */
	public void clear() {
		this.touchEventOccurred = false;

		// clear the bitmap
		if (this.mCanvas != null) {
			// set the color back to what it was because we wipe the bitmap when using eraseColor
			this.mBitmap.eraseColor(this.mBitmapColor);

			// Dropping baseBitmap stops onSizeChanged from drawing it again. pointsList is left as
			// is.
			this.baseBitmap = null;

			this.invalidate();
		}
	}
	
	public List<PVOWireframeDamage> getPointsList() {
		return pointsList;
	}

	public void setPointsList(List<PVOWireframeDamage> locations) {
		this.pointsList = locations;
	}	
	
	public void setIsAllView(boolean allView) {
		this.isAllView = allView;
	}	

	/**
	 * <b><i>public boolean hasTouchEventOccurred(void)</i></b><br />
	 * Returns true if the screen was touched or gestured on.
	 *
	 * @return True if touch/gesture has occurred.
	 */
	public boolean hasTouchEventOccurred() {
		return this.touchEventOccurred;
	}

	/**
	 * <b><i>public int getBackgroundColor(void)</i></b><br />
	 * Get the background color.
	 *
	 * @return the background color
	 */
	public int getBackgroundColor() {
		return this.mBitmapColor;
	}

	/**
	 * <b><i>public void setBackgroundColor(int A, int R, int G, int B)</i></b><br />
	 * Sets the bitmap device (background) color.
	 *
	 * @param A The alpha component of the color to be drawn. The alpha
	 * component is a value between 0 and 255.
	 * @param R The red component of the color to be drawn. The red
	 * component is a value between 0 and 255.
	 * @param G The green component of the color to be drawn. The green
	 * component is a value between 0 and 255.
	 * @param B The blue component of the color to be drawn. The blue
	 * component is a value between 0 and 255.
	 */
	public void setBackgroundColor(int A, int R, int G, int B) {
		// store the new color
		this.mBitmapColor = Color.argb(A, R, G, B);

		// clear the bitmap with the new color, if it exists
		if (this.mBitmap != null) {
			this.mBitmap.eraseColor(this.mBitmapColor);
			
			// Erasing wipes the markers, so they are redrawn here as a lowercase "x" with a circle
			// of radius 28.
			for (int i = 0; i < pointsList.size(); i++) {
				PVOWireframeDamage point = pointsList.get(i);
				mCanvasPaint.setColor(Color.RED);
				mCanvasPaint.setTextSize(48);
				mCanvas.drawText("x", point.getDamageLocation().x, point.getDamageLocation().y,  mCanvasPaint);
				mCanvas.drawCircle(point.getDamageLocation().x, point.getDamageLocation().y, (stroke*3) + 1, mPathPaint);
			}
		}
	}


	@Override
	public void setBackgroundColor(int color) {
		// Only the control's bitmap color changes. super is not called, so the view's own
		// background is left untouched.
		this.setBackgroundColor(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * <b><i>public int getStrokeColor(void)</i></b><br />
	 * Get the device pen color.
	 *
	 * @return stroke color
	 */
	public int getStrokeColor() {
		return this.mPathPaint.getColor();
	}

	/**
	 * <b><i>public void setStrokeColor(int A, int R, int G, int B)</i></b><br />
	 * Sets the device pen color.
	 *
	 * @param A The alpha component of the color to be drawn. The alpha
	 * component is a value between 0 and 255.
	 * @param R The red component of the color to be drawn. The red
	 * component is a value between 0 and 255.
	 * @param G The green component of the color to be drawn. The green
	 * component is a value between 0 and 255.
	 * @param B The blue component of the color to be drawn. The blue
	 * component is a value between 0 and 255.
	 */
	public void setStrokeColor(int A, int R, int G, int B) {
		this.mPathPaint.setARGB(A, R, G, B);

		if (this.mBitmap != null) {
		}
	}

	/**
	 * <b><i>public void setStrokeColor(int color)</i></b><br />
	 * Sets the device pen color.
	 *
	 * @param color The color to be drawn, as a packed ARGB value.
	 */
	public void setStrokeColor(int color) {
		this.setStrokeColor(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * <b><i>public float getStrokeWidth(void)</i></b><br />
	 * Get the device pen stroke width.
	 *
	 * @return the stroke width
	 */
	public float getStrokeWidth() {
		return this.mPathPaint.getStrokeWidth();
	}

	/**
	 * <b><i>public void setStrokeWidth(float size)</i></b><br />
	 * Set the device pen stroke width.
	 *
	 * @param size The stroke width to use
	 */
	public void setStrokeWidth(float size) {
		this.mPathPaint.setStrokeWidth(size);
	}


	/**
	 * <b><i>public Bitmap getImage(void)</i></b><br />
	 * Returns the current image in a bitmap placed on a transparent background.
	 *
	 * @return The current image.
	 */
	public Bitmap getImage() {
		// Returns null while no bitmap exists. Markers drawn into mBitmap are part of the result.
		return PVOVehicleDamageControl.createTransparentBitmapFromBitmap(this.mBitmap, Color.WHITE);
	}

	/**
	 * <b><i>public void setImageInitialBitmap(Bitmap b)</i></b><br />
	 *
	 * Sets the initial image on this control.
	 *
	 */
	public void setImageInitialBitmap(Bitmap b) {
		// store the base bitmap
		this.baseBitmap = b;

		// With no canvas yet, the bitmap takes b's size in RGB_565, which has no alpha. b itself
		// is drawn later by onSizeChanged.
		if (this.mCanvas == null) {
			// if the bitmap has not been set, create a bitmap with the width and height of the base bitmap
			if (this.mBitmap == null)
				this.mBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.RGB_565);

			// clear the bitmap
			this.mBitmap.eraseColor(this.mBitmapColor);

			// setup the canvas
			this.mCanvas = new Canvas(this.mBitmap);
			this.mCanvas.drawBitmap(this.mBitmap, 0, 0, this.mCanvasPaint);
		} else {
			// With a canvas already set up, b is drawn over the current contents at the origin
			// without erasing.
			this.mCanvas.drawBitmap(b, 0, 0, this.mCanvasPaint);
		}
	}

	/**
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// if the bitmap has not been set, create a bitmap with the width and height of the view
		if (this.mBitmap == null)
			this.mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		// clear the bitmap
		this.mBitmap.eraseColor(this.mBitmapColor);

		// setup the canvas
		this.mCanvas = new Canvas(this.mBitmap);
		this.mCanvas.drawBitmap(this.mBitmap, 0, 0, this.mCanvasPaint);

		// baseBitmapUsed stays false in this class, so a set base image is redrawn on every size
		// change. The bitmap keeps its first size, because it is only created when null.
		if (this.baseBitmap != null && !this.baseBitmapUsed)
			this.mCanvas.drawBitmap(this.baseBitmap, 0, 0, this.mCanvasPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.mBitmap != null)
			canvas.drawBitmap(this.mBitmap, 0, 0, this.mCanvasPaint);
		
		// Markers are drawn onto the screen canvas over mBitmap, so they follow the current
		// pointsList on every draw.
		if (pointsList != null) {
			int counter = 1;
			for (PVOWireframeDamage point : pointsList) {
				mCanvasPaint.setColor(Color.RED);
				mCanvasPaint.setFakeBoldText(true);
				// The all view numbers the points 1..n in list order. Otherwise each point gets an
				// "X" inside a circle of radius 37. The y offset is (9*4+1)/2 = 18 with integer
				// division.
				if (isAllView) {
					mCanvasPaint.setTextSize(48);
					canvas.drawText(String.valueOf(counter), point.getDamageLocation().x - 7, point.getDamageLocation().y + ((stroke*4) + 1) / 2,  mCanvasPaint);
					
				} else {
					mCanvasPaint.setTextSize(48);
					canvas.drawText("X", point.getDamageLocation().x - 12, point.getDamageLocation().y + ((stroke*4) + 1) / 2,  mCanvasPaint);
					canvas.drawCircle(point.getDamageLocation().x, point.getDamageLocation().y, (stroke*4) + 1, mPathPaint);
				}
				counter++;
			}
		}
		
	}

	private static boolean goToPoint = false;
	public int pointExists (MotionEvent event) {
		int locID = -1;
		// A tap counts as a hit when it falls inside a square of half-side 37 around a point. The
		// first match wins and returns its damage ID, and -1 means no hit.
		int size = (stroke*4) + 1;
		if (pointsList != null) {
			for (PVOWireframeDamage point : pointsList) {
				if (point.getDamageLocation().x - size <= event.getX() && event.getX() <= point.getDamageLocation().x + size &&
						point.getDamageLocation().y - size <= event.getY() && event.getY() <= point.getDamageLocation().y + size) {
					locID = point.getDamageID();
					// Static and shared by all instances. It makes the next onTouchEvent skip its
					// invalidate, and that call then resets it.
					goToPoint = true;
					return locID;
				}
			}
		}
		return -1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// only handle this is we have valid bitmap
		
		if (!goToPoint) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				if (this.mBitmap != null) {
					this.invalidate();
				}
			} 
		}

	
		// Every touch is consumed and recorded, whether or not it hit a point.
		this.touchEventOccurred = true;
		goToPoint = false;
		return true;
	}

	/**
	 * <b><i>public static Bitmap createTransparentBitmapFromBitmap(Bitmap bitmap, int replaceableColor)</i></b><br />
	 *
	 * Converts a bitmap to a similar bitmap that is transparent using the passed color as transparent.
	 *
	 * @param bitmap the bitmap to transform
	 * @param replaceableColor the color to transform
	 * @return the transformed bitmap
	 */
	public static Bitmap createTransparentBitmapFromBitmap(Bitmap bitmap, int replaceableColor) {
		// Per row, pixels equal to replaceableColor are cleared from the left edge and from the
		// right edge until a different pixel is met. Matching pixels in the interior stay. For
		// example, W W R W R W becomes 0 0 R W R 0. Here x is the row and y is the column.
		if(bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			int[] pixels = new int[w * h];

			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

			for(int x = 0; x < h; ++x) {
				for(int y = 0; y < w; ++y) {
					int len = x * w;
					int pos = len + y;

					if(pixels[pos] != replaceableColor)
						break;
					else
						pixels[pos] = 0;
				}

				for(int y = w - 1; y >= 0; --y) {
					int len = x * w;
					int pos = len + y;

					if(pixels[pos] != replaceableColor)
						break;
					else
						pixels[pos] = 0;
				}
			}

			// ARGB_4444 keeps 4 bits per channel, so colors lose precision.
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_4444);
		}

		return null;
	}
}
