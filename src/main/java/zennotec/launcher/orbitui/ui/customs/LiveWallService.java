/*
 * Each engine plays the stored video path onto its surface through a looping, silent MediaPlayer.
 * startVideo runs when a surface is created and whenever the refresh broadcast arrives, and it
 * always releases the old player first. Playback follows visibility and pauses while hidden. The
 * player is released when the surface or the engine goes away.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import zennotec.launcher.orbitui.ui.MainActivity;

/**
 * Live wallpaper that loops the video stored by LiveWallpaperActivity (Mypref "live_path"),
 * muted. The broadcast "wallpaper_refresh" makes it load the path again.
 */
public class LiveWallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        MediaPlayer mediaPlayer;
        SurfaceHolder surfaceHolder;

        BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startVideo();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter filter = new IntentFilter("wallpaper_refresh");
            // From Android 13 on, an export flag is passed explicitly when the receiver is
            // registered at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(refreshReceiver, filter);
            }
        }

        void startVideo() {
            releasePlayer();
            String path = MainActivity.getSharedPreferences(LiveWallService.this).getString("live_path", "");
            // With no surface yet or no stored path nothing plays; a later surface or refresh
            // tries again.
            if (surfaceHolder == null || path.isEmpty()) return;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.prepare();
                // A refresh while hidden leaves the player prepared but paused, and
                // onVisibilityChanged starts it once it is shown.
                if (isVisible()) mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure leaves mediaPlayer null, so visibility changes do nothing until a
                // later call succeeds.
                releasePlayer();
            }
        }

        void releasePlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
            startVideo();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
            // Cleared so that a refresh arriving while there is no surface returns early.
            surfaceHolder = null;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) return;
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate, so each engine removes its own receiver.
            unregisterReceiver(refreshReceiver);
            releasePlayer();
        }
    }
}
