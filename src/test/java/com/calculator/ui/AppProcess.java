/*
 * Test helper that rewrites static fields of app classes through reflection. newProcess() walks a
 * fixed list of fields: it writes each its start value with set() and empties the collection or
 * map fields in place through get() and clear(). freshInstall() empties the default preferences
 * first. connectivity() is separate: it opens a loopback listener and publishes its address in
 * system properties.
 */
package com.calculator.ui;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps one class loader for many tests, so the app's static state would outlive a
 * test. newProcess() puts the process-wide statics back to what a newly started process holds;
 * freshInstall() also clears the stored preferences.
 */
final class AppProcess {

    /**
     * Static helpers only; no instances.
     */
    private AppProcess() {
    }

    static void freshInstall() {
        // commit() writes synchronously, so the preferences are already cleared before the statics
        // are reset.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        newProcess();
    }

    /**
     * Field names and values must match the classes' own declarations; a missing name fails with
     * AssertionError from set().
     */
    static void newProcess() {
        set(MainActivity.class, "tapCount", 0);
        set(MainActivity.class, "lastFirebaseConnectTime", 0L);
        set(MainActivity.class, "updateLaterTime", 0L);
        set(MainActivity.class, "isFullScreen", false);
        set(MainActivity.class, "isLegendEnable", true);
        set(MainActivity.class, "isBottomSheetExpanded", true);
        set(MainActivity.class, "isCurrentSave", false);
        set(MainActivity.class, "hasShownHelp", false);
        set(MainActivity.class, "currentFileName", "");
        set(MainActivity.class, "isQwertyOn", false);
        set(MainActivity.class, "isTapSequenceActive", false);
        // These are cleared in place rather than replaced, so the same container objects are kept,
        // and this also works for final fields.
        for (String name : new String[]{"expressions", "parsedFunctions", "graphFunctions", "indexedFunctions", "savedFiles", "savedFileNames"})
            clear(get(MainActivity.class, name));
        set(AdTimer.class, "delayListener", null);
        set(AdTimer.class, "maxDelay", 600000L);
        set(AdTimer.class, "defaultDelay", 90000L);
        set(AdTimer.class, "currentDelay", 0L);
        set(AdTimer.class, "lastAdTime", 0L);
        set(AdTimer.class, "isFirstBoot", true);
        set(AdTimer.class, "needToLoadBoot", true);
        set(InterstitialController.class, "listener", null);
        set(InterstitialController.class, "enabled", false);
        // Field.set unboxes each value into the field's type, so each literal must be convertible
        // to it: 0f for floats here, and 0L for the long fields above.
        for (String name : new String[]{"sCounterZoomX", "sCounterZoomY", "sCounterOffsetX", "sCounterOffsetY"})
            set(GraphView.class, name, 0f);
        set(Graph3dActivity.class, "pendingMessage", null);
    }

    /**
     * Points the connectivity check at a listener on this machine; offline closes it at once, so
     * the check's connect is refused.
     */
    static ServerSocket connectivity(boolean online) throws IOException {
        // Port 0 lets the system choose a free port, and the listener binds to loopback only.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("connectivity.host", "127.0.0.1");
        System.setProperty("connectivity.port", String.valueOf(listener.getLocalPort()));
        // The port number is published before closing, so offline tests point at a port where
        // nothing listens.
        if (!online)
            listener.close();
        // Returned even when closed; an online caller must close it itself.
        return listener;
    }

    private static void clear(Object container) {
        // Anything that is neither a Collection nor a Map fails with ClassCastException.
        if (container instanceof Collection)
            ((Collection<?>) container).clear();
        else
            ((Map<?, ?>) container).clear();
    }

    static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null receiver reads a static field.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures end the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
