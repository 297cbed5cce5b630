/*
 * Draws the target drawables on a ring, with a circular handle at the centre, and tracks a drag of
 * that handle. A down touch inside the centred handle grabs it, and moves drag it. On release, the
 * pointer position is tested against each target's circle, which picks between onTrigger and
 * onReleased, and then the handle snaps back. The ring geometry comes from onSizeChanged, and both
 * drawing and hit testing read it.
 */
package renbenor.android.timetab.glopadview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import renbenor.android.timetab.R;

/**
 * A handle in the centre that is dragged onto one of the targets placed evenly on a ring around
 * it. Target 0 is at the right, the next ones follow counter-clockwise. The targets are the
 * drawables of the array given by the {@code targetDrawables} attribute; an {@code @null} item
 * keeps its place on the ring but shows nothing and can't be triggered.
 */
public class GlowPadView extends View {

    /**
     * Receives the grab, release and trigger events of the handle.
     */
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        /**
         * @param handle 1 when the handle is grabbed, 0 when it is let go
         */
        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private static final int HANDLE_COLOR = 0xFF33B5E5;
    private static final int HANDLE_GRABBED_COLOR = 0xFF0099CC;

    private int[] mTargetResIds = new int[0];
    private Drawable[] mTargetDrawables = new Drawable[0];
    private OnTriggerListener mOnTriggerListener;
    private Paint mHandlePaint;
    private float mHandleRadius;
    private float mRingRadius;
    private float mCenterX, mCenterY;
    private float mHandleX, mHandleY;
    private boolean mGrabbed;

    @SuppressWarnings("deprecation")
    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
        // 0 means the attribute is missing, so the view keeps its empty arrays and draws only the
        // handle.
        int arrayId = a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0);
        a.recycle();
        if (arrayId != 0) {
            TypedArray targets = res.obtainTypedArray(arrayId);
            mTargetResIds = new int[targets.length()];
            mTargetDrawables = new Drawable[targets.length()];
            for (int i = 0; i < mTargetResIds.length; i++) {
                mTargetResIds[i] = targets.getResourceId(i, 0);
                if (mTargetResIds[i] != 0) {
                    Drawable d = res.getDrawable(mTargetResIds[i]);
                    // Bounds at the intrinsic size are what onDraw reads to centre each drawable
                    // on its target point.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    mTargetDrawables[i] = d;
                }
            }
            targets.recycle();
        }
        // 32dp serves as the handle's size, as each target's hit radius and as the inset of the
        // ring from the view's edge.
        mHandleRadius = 32 * res.getDisplayMetrics().density;
        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * @return the drawable resource id of target {@code index}, 0 if there is none
     */
    public int getResourceIdForTarget(int index) {
        // Out-of-range indexes yield 0 instead of throwing.
        return index >= 0 && index < mTargetResIds.length ? mTargetResIds[index] : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        // The inset keeps a handle centred on a target inside the view. For example, a 400x300 px
        // view at density 1 has its centre at (200, 150) and a ring radius of 150 - 32 = 118.
        mRingRadius = Math.min(mCenterX, mCenterY) - mHandleRadius;
        mHandleX = mCenterX;
        mHandleY = mCenterY;
    }

    private float targetX(int index) {
        // Targets are spaced 2π/n apart. With n = 4 in the view above, target 0 sits at (318,
        // 150).
        return mCenterX + mRingRadius * (float) Math.cos(2 * Math.PI * index / mTargetResIds.length);
    }

    private float targetY(int index) {
        // Screen y grows downward, so subtracting the sine places target 1 above the centre at
        // (200, 32), giving the counter-clockwise order.
        return mCenterY - mRingRadius * (float) Math.sin(2 * Math.PI * index / mTargetResIds.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mTargetDrawables.length; i++) {
            Drawable d = mTargetDrawables[i];
            if (d != null) {
                canvas.save();
                // The drawable's bounds start at its top-left, so it is shifted by half its size
                // to centre it on the target point.
                canvas.translate(targetX(i) - d.getBounds().width() / 2f,
                        targetY(i) - d.getBounds().height() / 2f);
                d.draw(canvas);
                canvas.restore();
            }
        }
        mHandlePaint.setColor(mGrabbed ? HANDLE_GRABBED_COLOR : HANDLE_COLOR);
        canvas.drawCircle(mHandleX, mHandleY, mHandleRadius, mHandlePaint);
    }

    /**
     * @return the index of the target within the handle's radius of (x, y), or -1
     */
    private int targetAt(float x, float y) {
        // Checks the targets in index order and returns the first hit. Empty slots can't match.
        for (int i = 0; i < mTargetResIds.length; i++) {
            if (mTargetResIds[i] != 0
                    && Math.hypot(x - targetX(i), y - targetY(i)) <= mHandleRadius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Only a touch within the handle radius of the centre starts a drag. Returning false
            // here means the view gets no more events of that gesture.
            if (Math.hypot(x - mCenterX, y - mCenterY) > mHandleRadius) {
                return false;
            }
            mGrabbed = true;
            moveHandle(x, y);
            mOnTriggerListener.onGrabbed(this, 0);
            mOnTriggerListener.onGrabbedStateChange(this, 1);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mGrabbed) {
                moveHandle(x, y);
            }
            // Move events are consumed only while the handle is grabbed.
            return mGrabbed;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mGrabbed) {
                return false;
            }
            mGrabbed = false;
            moveHandle(mCenterX, mCenterY);
            // A cancelled gesture never triggers, even if it ended over a target.
            int target = event.getActionMasked() == MotionEvent.ACTION_UP ? targetAt(x, y) : -1;
            if (target >= 0) {
                mOnTriggerListener.onTrigger(this, target);
            } else {
                mOnTriggerListener.onReleased(this, 0);
            }
            // Listeners see the events in this order: onTrigger or onReleased, then the grabbed
            // state 0, then onFinishFinalAnimation.
            mOnTriggerListener.onGrabbedStateChange(this, 0);
            mOnTriggerListener.onFinishFinalAnimation();
            return true;
        default:
            return mGrabbed;
        }
    }

    private void moveHandle(float x, float y) {
        mHandleX = x;
        mHandleY = y;
        invalidate();
    }
}
