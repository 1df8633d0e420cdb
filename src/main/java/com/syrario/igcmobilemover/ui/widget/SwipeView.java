/*
 * RelativeLayout that detects horizontal swipes across a contained ListView and reports the list
 * position under the initial touch to registered listeners. onInterceptTouchEvent records the down
 * event and takes over the gesture once horizontal travel exceeds twice the touch slop.
 * onTouchEvent then decides, when the finger lifts, whether the swipe was long and flat enough to
 * report.
 */
package com.syrario.igcmobilemover.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

public class SwipeView extends RelativeLayout
{
    public SwipeView(Context context)
    {
        super(context);
        setClickable(true);
    }

    public SwipeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    private ListView                list;
    public MotionEvent              downStart = null;
    private final List<OnSwipeListener> listeners = new LinkedList<OnSwipeListener>();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch ( ev.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                // A copy is kept because the framework reuses the event object, and every later
                // distance is measured from this copy.
                downStart = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 10, more than 20 px of horizontal travel takes the
                // gesture away from the children.
                if ( Math.abs(ev.getX() - downStart.getX()) > (2 * ViewConfiguration.getTouchSlop()) )
                    return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean result;
        // This uses integer division, so a 1003 px wide view gives a threshold of 250.
        float threshold = getWidth() / 4;
        boolean far = Math.abs(ev.getX() - downStart.getX()) > threshold;
        // Horizontal travel must exceed twice the vertical travel. For example, dx 300 and dy 100
        // gives 3 and passes. If dy is 0, any nonzero dx divides to infinity and also passes.
        boolean horiz = Math.abs((ev.getX() - downStart.getX()) / (ev.getY() - downStart.getY())) > 2f;

        // Wait to act until the user has lifted their finger

        if ( far && horiz )
        {
            boolean right = (ev.getX() - downStart.getX()) > 0;
            if ( list == null )
                list = findViewById(android.R.id.list);
            // The position is taken from where the finger went down, not from where it lifted.
            int index = list.pointToPosition((int)downStart.getX(), (int)downStart.getY());
            // Moves past the thresholds still return true so this view keeps the gesture, but
            // listeners fire only on ACTION_UP.
            if ( ev.getAction() == MotionEvent.ACTION_UP )
                for ( OnSwipeListener listener: listeners )
                {
                    if ( right )
                        listener.onSwipeRight(index);
                    else
                        listener.onSwipeLeft(index);
                }
            result = true;
        }
        else
            result = false;
        return result;
    }

    public void addOnSwipeListener(OnSwipeListener listener)
    {
        listeners.add(listener);
    }

    public interface OnSwipeListener
    {
        public void onSwipeRight(int position);

        public void onSwipeLeft(int position);
    }
}
