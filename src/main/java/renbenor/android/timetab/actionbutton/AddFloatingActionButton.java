/*
 * Draws a round button, 56dp unless the layout fixes its size, filled with one of two colours
 * picked by the pressed state, with a plus sign on top. A touch changes the pressed state, and the
 * view is invalidated so the next draw picks the other colour.
 */
package renbenor.android.timetab.actionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round "+" button: a solid circle with a white plus sign, darker while pressed.
 */
public class AddFloatingActionButton extends View {

    private static final int COLOR_NORMAL = 0xFFE91E63;
    private static final int COLOR_PRESSED = 0xFFAD1457;

    /** Size in dp when the layout leaves it to the view (wrap_content). */
    private static final int SIZE_DP = 56;

    private Paint mCirclePaint;
    private Paint mPlusPaint;

    public AddFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The paints are built once here and reused by every draw. The plus stroke is 3dp, so 6 px at
     * density 2.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlusPaint.setColor(0xFFFFFFFF);
        mPlusPaint.setStrokeWidth(3 * density);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps this size unless the spec is exact or is a smaller at-most bound. For
        // example, 112 px at density 2 becomes 100 under an at-most bound of 100.
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this redraw, onDraw would not run again on press or release, and the fill colour
        // would stay as it was.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The smaller half-side keeps the circle inside a non-square view. Each arm is radius /
        // 2.5, so a 56 px radius gives arms of 22.4 px and a plus 44.8 px across.
        float arm = radius / 2.5f;

        mCirclePaint.setColor(isPressed() ? COLOR_PRESSED : COLOR_NORMAL);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, mPlusPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, mPlusPaint);
    }
}
