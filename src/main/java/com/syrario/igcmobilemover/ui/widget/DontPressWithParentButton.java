package com.syrario.igcmobilemover.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DontPressWithParentButton extends Button
{
    public DontPressWithParentButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * For some reason, when this Button is inside an AdapterView and is
     * touched, the child Views of the AdapterView lose their pressed status. To
     * prevent this, we override this method to mostly no-op. Whenever this
     * button is being pressed by a touch and the parent is already pressed,
     * then it will always fail to be pressed.
     */
    @Override
    public void setPressed(boolean pressed)
    {
        // In edit mode the parent check is skipped. Releasing (pressed false) is never blocked.
        // The parent must be a View because of the cast.
        if ( !isInEditMode() && pressed && ((View)getParent()).isPressed() )
            return;
        super.setPressed(pressed);
    }
}
