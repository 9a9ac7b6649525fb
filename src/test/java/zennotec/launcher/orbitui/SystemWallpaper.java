package zennotec.launcher.orbitui;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow names
 * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so it cannot load; this one
 * keeps the bitmap that was set.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper {
    /**
     * Static and never reset here, so the last bitmap set stays visible to later tests.
     */
    public static Bitmap bitmap;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCrop, boolean allowBackup, int which) {
        bitmap = fullImage;
        // A nonzero id stands for success.
        return 1;
    }
}
