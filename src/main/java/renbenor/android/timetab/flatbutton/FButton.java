package renbenor.android.timetab.flatbutton;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Flat button: a solid background that turns darker while pressed, with white text.
 */
public class FButton extends Button {

    private static final int COLOR_NORMAL = 0xFF00796B;
    private static final int COLOR_PRESSED = 0xFF004D40;

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the flat background and the white text colour.
     */
    @SuppressWarnings("deprecation")
    private void init() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(COLOR_PRESSED));
        background.addState(new int[] {}, new ColorDrawable(COLOR_NORMAL));
        setBackgroundDrawable(background);
        setTextColor(0xFFFFFFFF);
    }
}
