/*
 * Runs one second after an ad loads: if the settings page's overlay field is set, it hides the
 * overlay and shows the stored interstitial over the callback's activity.
 */
package zennotec.launcher.orbitui.ui;

import android.view.View;

class ShowAdRunnable implements Runnable {
    final InterstitialLoadCallback callback;


    ShowAdRunnable(final InterstitialLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.settingsPage.prLay != null) {
            callback.settingsPage.prLay.setVisibility(View.GONE);
            callback.interstitialAd[0].show(callback.activity);
        }
    }
}
