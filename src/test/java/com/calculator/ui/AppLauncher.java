/*
 * Starts the app's launcher activity under Robolectric and reports what it shows. start() resolves
 * the launcher activity of the app's own package, builds it through setup(), then lets queued
 * main-looper work run. show() has print() write the visible texts of a view tree to standard
 * output, then renders the tree to a PNG. It does this first for the activity's window, then for
 * every dialog still showing, and finally reports any activity the app tried to start.
 */
package com.calculator.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app (not a test): Robolectric creates the application from the
 * manifest, this starts the launcher activity, runs the main looper, writes target/start*.png and
 * prints the texts on screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so another app's launcher cannot be picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        // setup() takes the activity through its creation and resume steps, so it is visible
        // before the looper runs.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Background work (the connectivity check) reports back through the main looper.
        for (int i = 0; i < 30; i++) {
            // The sleeps give other threads about three seconds in all, and idle() runs whatever
            // they posted to the main looper meanwhile.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView(), "target/start.png");
        int n = 0;
        // Dialogs already dismissed are skipped, and files are numbered from 1 in the order the
        // dialogs were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                show(dialog.getWindow().getDecorView(), "target/start-dialog" + (++n) + ".png");
            }
        }
        // A started activity is only reported, not launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
            System.out.println("== started " + next.getComponent().getClassName());
    }

    private static void show(View root, String png) throws Exception {
        print(root);
        // createBitmap rejects zero sizes, so a view that was never measured still yields a 1×1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Blank texts print nothing unless an error is attached.
            String line = text.getText().toString().trim();
            if (text.getError() != null)
                line += "  [error: " + text.getError() + "]";
            if (!line.isEmpty())
                System.out.println(line);
        }
        // Depth-first, each parent before its children, in child order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
