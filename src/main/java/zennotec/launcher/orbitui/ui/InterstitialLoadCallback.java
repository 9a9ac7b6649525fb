/*
 * Receives the result of loading an interstitial ad for the settings page. On success it stores
 * the ad in a one-element array, attaches AdDismissCallback, shows the page's overlay and posts
 * ShowAdRunnable to the main thread one second later. On failure it clears the slot and logs the
 * domain, code and message.
 */
package zennotec.launcher.orbitui.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * One-slot holder shared by reference: AdDismissCallback nulls it after the ad closes or fails
     * to show, and ShowAdRunnable reads it to show the ad.
     */
    final InterstitialAd[] interstitialAd;
    final Activity activity;
    final SettingsPage settingsPage;
    InterstitialLoadCallback(final SettingsPage page, final InterstitialAd[] ads, final Activity activity) {
        this.settingsPage = page;
        this.interstitialAd = ads;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        this.interstitialAd[0] = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new AdDismissCallback(this));
        settingsPage.prLay.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new ShowAdRunnable(this), 1000);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

        Log.i("TAG", loadAdError.getMessage());
        interstitialAd[0] = null;
        String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError

                        .getMessage());
        Log.e("no_ad", error);
    }
}
