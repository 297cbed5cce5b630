package renbenor.android.timetab.glopadview.util;

import android.os.Build;

/**
 * Checks the current builds and sets boolean flags accordingly.
 *
 * <p>
 * Here is an example on how to check which build we are running on:
 *
 * <pre>
 * if (IS_FROYO) {
 * // build of the current TimeTab is Froyo or equal
 * }
 * </pre>
 *
 * <p>
 * Here is an example to avoid the above example in full query form:
 * <pre>
 * if (Build.VERSION.SDK_INT &gt;= 8) {
 * // build of the current TimeTab is Froyo or equal
 * }
 * </pre>
 * <p>Although a valid way to check this out, you should rather use {@link Const} for that.</p>
 */
public class Const {

    /**
     * Project build are marked as Ice Cream Sandwich.
     */
    public static final boolean IS_ICS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Project build are marked as Jelly Bean.
     */
    public static final boolean IS_JB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Project build are marked as Jelly Bean MR1.
     */
    public static final boolean IS_JB_MR1 = IS_JB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    /**
     * Project build are marked as Froyo.
     */
    public static final boolean IS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

    /**
     * Project build are marked as Eclair.
     */
    public static final boolean IS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

}
