/*
 * Image button that will not enter the pressed state while its parent view is already pressed.
 */
package com.syrario.igcmobilemover.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class DontPressWithParentImageButton extends ImageButton
{
    public DontPressWithParentImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
 
    @Override
    public void setPressed(boolean pressed)
    {
        // Outside layout preview, a press request is dropped when the parent is pressed, but
        // release requests always reach the superclass.
        if ( !isInEditMode() && pressed && ((View)getParent()).isPressed() )
            return;
        super.setPressed(pressed);
    }
}
