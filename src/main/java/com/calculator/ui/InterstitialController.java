/*
 * Static controller for an on/off state. setActive calls onShow or onDismiss at once, then after
 * 300 ms calls onReveal or onConceal for whatever state is current at that moment. scheduleHide
 * calls onReset after 3000 ms while the state is enabled. setActive, showIfActive, scheduleHide
 * and tryHide do nothing until setListener supplies a listener.
 */
package com.calculator.ui;

import android.os.Handler;

public class InterstitialController {

    private static final Handler uiHandler;
    private static final Handler delayHandler;
    private static Listener listener;
    private static boolean enabled;
    private static final Runnable toggleRunnable;
    private static final Runnable hideRunnable;

    static {
        uiHandler = new Handler();
        delayHandler = new Handler();
        toggleRunnable = new Runnable() {
            @Override
            public void run() {
                if (enabled)
                    listener.onReveal();
                else
                    listener.onConceal();
            }
        };
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onReset();
            }
        };
    }

    static void toggle() {
        setActive(!enabled);
    }

    static void setListener(Listener delegate) {
        listener = delegate;
    }

    static void setActive(boolean shouldEnable) {
        if (listener == null)
            return;

        if (shouldEnable)
            listener.onShow();
        else
            listener.onDismiss();

        // Any pending follow-up is removed first, so rapid toggles within 300 ms produce only the
        // callback for the last state.
        uiHandler.removeCallbacks(toggleRunnable);
        enabled = shouldEnable;
        uiHandler.postDelayed(toggleRunnable, 300L);
    }

    static void showIfActive() {
        if (listener != null && enabled)
            listener.onReveal();
    }

    static void cancelHide() {
        delayHandler.removeCallbacks(hideRunnable);
    }

    static void scheduleHide() {
        if (listener == null || !enabled)
            return;

        // Restarts the 3000 ms countdown instead of stacking a second reset.
        cancelHide();
        delayHandler.postDelayed(hideRunnable, 3000L);
    }

    static boolean tryHide() {
        // Returns true only when it turned the state off, so the caller can tell whether anything
        // was hidden.
        if (listener != null && enabled) {
            toggle();
            return true;
        }

        return false;
    }

    public interface Listener {

        void onShow();

        void onDismiss();

        void onReveal();

        void onConceal();

        void onReset();
    }
}
