/*
 * Base activity that reveals a SlideMenu by sliding the window content to the right. A
 * left-to-right swipe anywhere, seen through dispatchTouchEvent and onTouch, or the action bar
 * home button calls showSlideMenu, which toggles between closed and open. When given an Intent it
 * also finishes this activity and starts the new one once the slide ends. The menu view is built
 * on the first call and placed behind the content.
 */
package ui;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class SlideMenuActivity extends QPDBaseActivity implements View.OnTouchListener
{
    static final String logTag = "ActivitySwipeDetector";
    static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;
    /**
     * Flipped as soon as an animation starts, so it names the state being moved to.
     */
    private boolean isMenuShown;
    private SlideMenu menu;
    
    public SlideMenuActivity() 
    {
    	isMenuShown = false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Every touch on the screen also goes to the swipe detector (onTouch), before the views under
	 * it take it, so a left-to-right swipe anywhere opens the menu.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The return value of onTouch is ignored; the event always goes on to normal dispatch.
		onTouch(getWindow().getDecorView(), ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			showSlideMenu(null);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void showSlideMenu(final Intent starter)
	{
		// The parent of the content frame is what slides, and its own parent, a FrameLayout, later
		// receives the menu behind it.
		final ViewGroup content = (ViewGroup) findViewById(android.R.id.content).getParent();
		ValueAnimator slideAnimator = null;
		
		if(isMenuShown)
		{
			slideAnimator = ValueAnimator.ofFloat(1, 0);
		}
		else
		{	
			slideAnimator = ValueAnimator.ofFloat(0, 1);
		}
		
		slideAnimator.setDuration(250);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation) 
			{
				float progress = (float) animation.getAnimatedValue();
				// Progress runs 0 to 1 when opening and 1 to 0 when closing, so the content moves
				// between 0 and 350 dp; at density 2.0 the open offset is 700 px.
				content.setTranslationX(progress*(pxFromDp(350)));
			}
		});
		
		if(starter != null)
		{
			slideAnimator.removeAllListeners();
			slideAnimator.addListener(new Animator.AnimatorListener() 
			{	
				@Override
				public void onAnimationStart(Animator animation) 
				{}
				
				@Override
				public void onAnimationRepeat(Animator animation) 
				{}
				
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					// From a menu tap the menu is showing, so this runs after the closing slide;
					// then this screen finishes and the target starts.
					finish();
					startActivity(starter);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) 
				{}
			});
		}
		
		slideAnimator.start();
		isMenuShown = !isMenuShown;

		if (menu == null)
		{
			// The top of the window's visible frame becomes the menu's top padding, so its header
			// starts where the visible area starts.
			Rect rectangle= new Rect();
		    Window window= getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		    int top = rectangle.top;
			menu = new SlideMenu(this);
			menu.setPadding(0, top, 0, 0);
		    FrameLayout parent = (FrameLayout) content.getParent();
		    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) pxFromDp(350), content.getHeight());
		    // Index 0 puts the menu beneath the content in drawing order; its 350 dp width matches
		    // the slide distance, so it is fully uncovered when open.
		    parent.addView(menu, 0, lp);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) 
	{
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN: 
            {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: 
            {
                upX = event.getX();
                upY = event.getY();

                // Down minus up: a finger moving right gives a negative deltaX, e.g. down at 50
                // and up at 300 gives -250, which passes the 100 px threshold and opens the menu.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                if (Math.abs(deltaX) > MIN_DISTANCE) 
                {
                	if (deltaX < 0) 
                	{
                        this.onLeftToRightSwipe();
                        return true;
                    }           
                }
                else 
                {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
                    // Horizontal moves of 100 px or less end here and are not treated as swipes.
                    return false;
                }
                
                if(Math.abs(deltaY) > MIN_DISTANCE) 
                {
                	return true;
                }
                else
                {
                	Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
                	return false;
                }
            }
        }
        return false;
    }

    public void onLeftToRightSwipe() 
    {
        showSlideMenu(null);
    }
    
    public float dpFromPx(final float px)
    {
        return px / this.getResources().getDisplayMetrics().density;
    }

    public float pxFromDp(final float dp)
    {
        return dp * this.getResources().getDisplayMetrics().density;
    }
}
