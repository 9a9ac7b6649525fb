package zennotec.launcher.orbitui;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the launcher runs on under Robolectric: a back camera (the torch button reads its id),
 * 4 GiB of RAM with 1 GiB free, and 32 GiB of storage with 8 GiB free and a battery at 80 % (the top widget's gauges).
 */
public final class TestDevice {

    public static void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Camera "0" is the back camera whose id the torch button reads.
        shadowOf(context.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // The long shift is needed: 4 << 30 as an int wraps to 0, while 4L << 30 is 4 GiB.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        shadowOf(context.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Both the data and the external directories get the same stats, so either path the widget
        // reads gives the same gauge.
        for (String path : new String[]{Environment.getDataDirectory().getPath(), Environment.getExternalStorageDirectory().getPath()}) {
            // Counts are blocks of 4 KiB under ShadowStatFs: 8 << 20 blocks is 32 GiB in total,
            // and 2 << 20 blocks is 8 GiB free.
            ShadowStatFs.registerStats(path, 8 << 20, 2 << 20, 2 << 20);
        }
    }
}
