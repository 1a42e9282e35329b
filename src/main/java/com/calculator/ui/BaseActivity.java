/*
 * Base activity that owns a shared toast slot, a double-back exit and an interstitial that shows
 * itself. onCreate builds the interstitial and registers a callback with AdTimer. When the timer
 * fires, the callback loads an ad, a loaded ad is shown at once, and closing it backs off the
 * timer and calls the onAdClosed hook. onPause cancels the pending timer, and onResume rebinds and
 * reschedules it.
 */
package com.calculator.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Each activity creates its own interstitial. AdTimer keeps only one callback, so the most
 * recently resumed activity's ad is the one loaded.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static so that a new message cancels the one still on screen instead of queueing behind it.
     */
    private static Toast toast;
    private boolean backPressedOnce;
    private AdTimer.Callback adCallback;

    static void showToast(Context context, String message) {
        if (toast != null)
            toast.cancel();

        // The application context keeps the static toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    void showMessage(String message) {
        showToast(this, message);
    }

    void onAdClosed() {
        // Hook for subclasses
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            // At task root, the first back press only warns and a second press within 2000 ms
            // exits. Without the reset runnable the flag would stay set, and any later press would
            // exit.
            if (!backPressedOnce) {
                showMessage("Please click Back Again to Exit");
                backPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Records the show time and doubles the timer delay before the subclass hook runs.
                AdTimer.onAdShown();
                BaseActivity.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load issues a new request straight away.
                interstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Showing the ad as soon as it loads is what turns a timer tick into a visible ad.
                interstitial.show();
            }
        });

        // Kept in a field so that onResume can hand the same callback back to AdTimer.
        AdTimer.start(adCallback = new AdTimer.Callback() {
            @Override
            public void onAdDelayElapsed() {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops a timer tick from loading an ad while this activity is not in front.
        AdTimer.cancelPending();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the timer back from an activity that was created later and has since finished.
        AdTimer.start(adCallback);
        AdTimer.schedule();
    }
}
