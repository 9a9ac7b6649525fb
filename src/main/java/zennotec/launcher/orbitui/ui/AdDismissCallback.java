package zennotec.launcher.orbitui.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Clears the shared ad slot when the ad fails to show or is dismissed, so the same ad object is
 * not shown twice.
 */
class AdDismissCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback callback;

    AdDismissCallback(final InterstitialLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Called when the ad failed to show full screen content.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        callback.interstitialAd[0] = null;
        Log.d("TAG", "The ad failed to show.");
    }

    /**
     * Called when ad showed the full screen content.
     */
    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("TAG", "The ad was shown.");
    }

    /**
     * Called when full screen content is dismissed.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        // Set the ad reference to null so you don't show the ad a second time.
        callback.interstitialAd[0] = null;
        Log.d("TAG", "The ad was dismissed.");
    }
}
