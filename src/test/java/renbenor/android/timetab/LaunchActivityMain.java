package renbenor.android.timetab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs an activity (MainActivity by default) in Robolectric, the app's host here,
 * prints its view tree and writes a screenshot. Robolectric runs only inside its JUnit runner, so
 * main() hands this class to JUnitCore. Not a test (its name doesn't end in Test).
 *
 *   mvn -q test-compile exec:java@launch [-Dlaunch.activity=renbenor.android.timetab.ui.AboutActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityMain {

    public static void main(String[] args) {
        System.setProperty("launch.activity", args.length > 0 ? args[0] : "renbenor.android.timetab.ui.MainActivity");
        Result result = new JUnitCore().run(LaunchActivityMain.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon main looper thread behind; exec:java would wait for it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Class<? extends Activity> cls = Class.forName(System.getProperty("launch.activity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + cls.getName() + " title=\"" + activity.getTitle() + "\" window "
                + root.getWidth() + "x" + root.getHeight());
        dump(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, "launch-" + cls.getSimpleName() + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " id=" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id);
        if (v instanceof ViewGroup && indent.length() < 30) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
