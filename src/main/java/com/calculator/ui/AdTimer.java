/*
 * Spaces out interstitial ad requests using process-wide static state. start binds the single
 * callback and loads the stored delays, and schedule posts a delayed run on the handler that tells
 * the callback the delay has elapsed. onAdShown records the ad time, doubles the delay up to the
 * cap and schedules again. Nothing is posted during a run in which the stored first-boot flag read
 * true.
 */
package com.calculator.ui;

import android.os.Handler;

import org.apache.commons.math3.util.FastMath;

class AdTimer {

    private static final Handler handler = new Handler();

    private static Callback delayListener;
    /**
     * Cap on currentDelay, in milliseconds; 600000 is ten minutes.
     */
    private static long maxDelay = 600000L;
    private static long defaultDelay = 90000L;
    /**
     * Zero means the delays have not been loaded yet, and computeDelay loads them in that case.
     */
    private static long currentDelay = 0L;
    private static long lastAdTime = 0L;
    private static boolean isFirstBoot = true;
    private static boolean needToLoadBoot = true;

    private static final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (delayListener == null)
                return;

            delayListener.onAdDelayElapsed();
        }
    };

    static void cancelPending() {
        handler.removeCallbacks(showAdRunnable);
    }

    static void saveDelays(long defaultDelay, long maxDelay) {
        MyApplication.appHelper.putLong("defaultInterstitialAdDelay", defaultDelay);
        MyApplication.appHelper.putLong("defaultMaxInterstitialAdDelay", maxDelay);
    }

    static void start(Callback listener) {
        delayListener = listener;

        // The first-boot flag is read only once per process. When it reads true, false is stored
        // back, so only this run counts as first boot.
        if (needToLoadBoot) {
            isFirstBoot = MyApplication.appHelper.getBoolean("isFirstBoot", isFirstBoot);
            if (isFirstBoot)
                MyApplication.appHelper.putBoolean("isFirstBoot", false);

            needToLoadBoot = false;
        }

        loadSettings();
        cancelPending();
    }

    static void schedule() {
        if (!isFirstBoot)
            handler.postDelayed(showAdRunnable, computeDelay());
    }

    static void onAdShown() {
        lastAdTime = System.currentTimeMillis();
        saveLastAdTime();

        // Backoff with the defaults goes 90000 → 180000 → 360000 → 600000 and then stays at the
        // cap.
        currentDelay = FastMath.min(maxDelay, 2 * currentDelay);
        cancelPending();
        schedule();
    }

    static boolean isFirstBoot() {
        return isFirstBoot;
    }

    private static void saveLastAdTime() {
        MyApplication.appHelper.putLong("lastAdTimeMills", lastAdTime);
    }

    private static void loadSettings() {
        defaultDelay = MyApplication.appHelper.getLong("defaultInterstitialAdDelay", defaultDelay);
        maxDelay = MyApplication.appHelper.getLong("defaultMaxInterstitialAdDelay", maxDelay);
        lastAdTime = MyApplication.appHelper.getLong("lastAdTimeMills", System.currentTimeMillis());
        // Keeps currentDelay at least the stored default, so a delay that has already backed off
        // survives repeated start calls.
        currentDelay = FastMath.max(defaultDelay, currentDelay);
    }

    private static long computeDelay() {
        if (currentDelay == 0L)
            loadSettings();

        // The delay is the time left since the last ad, floored at defaultDelay. With currentDelay
        // 180000 and an ad 30000 ms ago this gives 150000. With an ad 200000 ms ago the negative
        // result becomes 90000.
        return FastMath.max(currentDelay + lastAdTime - System.currentTimeMillis(), defaultDelay);
    }

    public interface Callback {

        void onAdDelayElapsed();
    }
}
