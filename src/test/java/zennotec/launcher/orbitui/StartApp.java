/*
 * Starts the stub server and the test device, builds MainActivity through its full lifecycle and
 * lets the main looper run for a while so background work can post its results. It then walks the
 * visible view tree, printing every non-empty text, and draws the decor view into a bitmap saved
 * as PNG.
 */
package zennotec.launcher.orbitui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import zennotec.launcher.orbitui.ui.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches MainActivity under Robolectric with the stub server,
 * lets the main looper run, prints the screen's text and writes target/screen.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServerProcess.ensureRunning();
        TestDevice.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten rounds of 500 ms looper time (5 s in all) with 100 ms real sleeps, so work on other
        // threads can finish and post to the main looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== Screen text ===");
        print(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed by try-with-resources; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Picture: target/screen.png ===");
    }

    /**
     * Depth-first walk in child order, so the printed text follows the layout's order.
     */
    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
