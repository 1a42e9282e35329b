/*
 * Exercises Graph3dActivity and its Graph3dView with GlStandIn: the view gets a 40x30 surface,
 * keys go through the activity's keyboard, and the main looper runs one task at a time, so each
 * frame's GL calls land in GlStandIn's record. Helpers turn that record into numbers: turn
 * compares the rotation in the last two glMultMatrixf matrices, scale reads the z translation, and
 * last returns the newest arguments of a method. frames, settle and later differ in when they
 * stop: after n more glClear calls, when the looper is idle, or after moving the clock and running
 * 60 tasks.
 */
package com.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The 3D screen through the GL stand-in; the test plays the host and hands the view a 40x30 surface. */
@RunWith(GlStandIn.Runner.class)
@Config(shadows = {GlStandIn.class, Graph3dTest.ZoomButtons.class},
        instrumentedPackages = {"javax.microedition.khronos", "com.google.android.gles_jni"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Graph3dTest {

    /** Takes the place of Robolectric's shadow, which skips the constructor and leaves the fields unset. */
    @Implements(ZoomButtonsController.class)
    public static class ZoomButtons {
    }

    // The paused main looper, run one task at a time so frames can be counted.
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Graph3dActivity activity;
    private Graph3dView graph;

    @Before
    public void open() {
        AppProcess.freshInstall();
        activity = Robolectric.buildActivity(Graph3dActivity.class).setup().get();
        graph = activity.findViewById(R.id.graph_3d_view);
        // The test calls surfaceChanged itself, and the 40x30 size is what the screenshot test
        // expects back.
        graph.surfaceChanged(graph.getHolder(), PixelFormat.RGBA_8888, 40, 30);
    }

    @Test
    public void typedFunctionIsSampledAndDrawnEachFrame() {
        type("x^2 - y^2");
        // Counted after typing, so only the next three frames are measured, at two glDrawArrays
        // calls per frame.
        int draws = GlStandIn.args("glDrawArrays").size();
        frames(3);
        assertEquals(draws + 6, GlStandIn.args("glDrawArrays").size());
        // Starts at vertex 1296, just past the 36 x 36 = 1296 grid points, and draws 44 vertices.
        assertEquals("[1, 1296, 44]", Arrays.toString(last("glDrawArrays")));
        // With no touch, each frame turns the surface by 0.5 degrees.
        assertEquals(0.5, turn(), 1e-4);
        ShortBuffer index = (ShortBuffer) last("glDrawElements")[3];
        assertEquals(143, index.get(3)); // column 0 runs down the rows: 0, 71, 72, 143
        FloatBuffer v = (FloatBuffer) last("glVertexPointer")[3];
        ByteBuffer c = (ByteBuffer) last("glColorPointer")[3];
        // 1340 points of 3 floats each: the 1296 grid points plus the 44 drawn after them.
        assertEquals(1340 * 3, v.capacity());
        // maxZ is 0.9 times the root mean square of z over the whole grid, and colours are scaled
        // by it.
        double sum = 0;
        for (int a = 0; a < 36; a++)
            for (int b = 0; b < 36; b++)
                sum += Math.pow(Math.pow(grid(a), 2) - Math.pow(grid(b), 2), 2);
        double maxZ = Math.sqrt(sum / 1296) * .9;
        // grid column a of row i; odd rows run backwards
        for (int[] p : new int[][]{{0, 0}, {35, 17}, {17, 35}, {25, 20}, {3, 30}}) {
            // e.g. {35, 17}: row 17 is odd, so u = 17 * 36 + (35 - 35) = 612.
            int u = p[1] * 36 + (p[1] % 2 == 0 ? p[0] : 35 - p[0]);
            double x = grid(p[0]), y = grid(p[1]), z = x * x - y * y, t = z / maxZ;
            assertEquals(x, v.get(3 * u), 1e-4);
            assertEquals(y, v.get(3 * u + 1), 1e-4);
            assertEquals(z, v.get(3 * u + 2), 1e-3);
            // Red is t, green 1 - 0.3|t|, blue -t and alpha 1, each clamped to 0..1 and scaled to
            // a byte; t = 0.5 gives about 127, 217, 0, 255.
            double[] rgba = {t, 1 - .3 * Math.abs(t), -t, 1};
            for (int k = 0; k < 4; k++)
                assertEquals(255 * Math.max(0, Math.min(1, rgba[k])), c.get(4 * u + k) & 0xFF, 1.01);
        }
    }

    @Test
    public void dragTurnsAndFlingKeepsSpinning() {
        frames(1);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100);
        // Moving 30 px turns the view by 30 degrees, one degree per pixel.
        touch(t + 10, MotionEvent.ACTION_MOVE, 130);
        assertEquals(30, turn(), 1e-3);
        touch(t + 20, MotionEvent.ACTION_MOVE, 160);
        // Steady 30 px moves every 10 ms before release leave a spin that later frames keep at a
        // constant rate above one degree.
        touch(t + 30, MotionEvent.ACTION_UP, 190);
        frames(3);
        double spin = turn();
        frames(3);
        assertEquals(spin, turn(), 1e-3);
        assertTrue(spin > 1);
        // a release without movement stops it: the frame already queued is the last
        touch(t + 40, MotionEvent.ACTION_DOWN, 190);
        touch(t + 300, MotionEvent.ACTION_UP, 190);
        settle();
        assertEquals(0, turn(), 1e-3);
    }

    @Test
    public void zoomButtonsStepTheScaleUpToTheLimits() {
        type("x*y");
        // Zooming animates: the first frame after one zoom-in already shows 0.975.
        graph.onZoom(true);
        frames(1);
        assertEquals(0.975, scale(), 1e-6);
        float[] expected = {0.625f, 0.390625f, 0.24414062f, 0.15258789f, 0.15258789f, 0.24414062f, 0.390625f, 0.625f,
                1, 1.6f, 2.56f, 4.096f, 6.5536f, 6.5536f};
        // Each step multiplies by 0.625 going in and 1.6 going out. The step after 0.15258789 and
        // the one after 6.5536 leave the scale unchanged.
        for (int i = 0; i < expected.length; i++) {
            if (i > 0)
                graph.onZoom(i < 5);
            settle();
            assertEquals(expected[i], scale(), 1e-4);
            // the mesh is rebuilt at the new scale: x runs from -4 * scale
            assertEquals(-4 * expected[i], ((FloatBuffer) last("glVertexPointer")[3]).get(0), 1e-3);
        }
    }

    @Test
    public void errorShowsAfterTwoSecondsAndClearsTheSurface() {
        String[][] cases = {{"+foo(x)", "foo is not defined"}, {"+", "Incomplete expression"}};
        type("x*y");
        for (String[] row : cases) {
            frames(1);
            type(row[0]);
            // The message waits 2000 ms: there is none at 1999 and it appears at 2000.
            later(1999);
            assertNull(ShadowToast.getTextOfLatestToast());
            later(1);
            assertEquals(row[1], ShadowToast.getTextOfLatestToast());
            // The vertex and colour buffers are zero across the whole 36 x 36 grid, so nothing of
            // the last graph is drawn.
            FloatBuffer v = (FloatBuffer) last("glVertexPointer")[3];
            ByteBuffer c = (ByteBuffer) last("glColorPointer")[3];
            for (int i = 0; i < 36 * 36 * 3; i++)
                assertEquals(0, v.get(i), 0);
            for (int i = 0; i < 36 * 36 * 4; i++)
                assertEquals(0, c.get(i));
            ShadowToast.reset();
            // Sends one -3 key per typed character, so the input is back to x*y before the next
            // case.
            for (char ignored : row[0].toCharArray())
                activity.getKeyboard().onKey(-3, null);
        }
        // a correction within 2 s cancels the message
        type("^");
        later(1000);
        type("2");
        later(3000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedAdLeavesTheSurfaceDrawing() {
        frames(1);
        // onAdClosed is called directly, and the glClear count shows two more frames drawn after
        // it.
        activity.onAdClosed();
        int drawn = GlStandIn.args("glClear").size();
        frames(2);
        assertEquals(drawn + 2, GlStandIn.args("glClear").size());
    }

    @Test
    public void screenshotWritesTheFrameAndShowsItsPath() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets a red clear colour before the frame, so glReadPixels fills the saved image with
        // red.
        GlStandIn.gl.glClearColor(1, 0, 0, 1);
        frames(1);
        activity.findViewById(R.id.capture_screenshot).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Screenshot Saved \n Path : "));
        // The path is everything after " : " in the toast.
        File file = new File(toast.substring(toast.indexOf(" : ") + 3));
        assertTrue(file.getName().startsWith("calculator_"));
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        // Opaque red, the clear colour set above, read at the centre of the image.
        assertEquals(0xFFFF0000, image.getPixel(20, 15));
    }

    @Test
    public void fullScreenHidesActionBarAndInput() {
        View input = activity.findViewById(R.id.exp_3d_layout);
        activity.findViewById(R.id.fullscreen_toggle).performClick();
        // 300 ms lets the toggle's change take effect before the checks.
        later(300);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, input.getVisibility());
        activity.findViewById(R.id.fullscreen_toggle).performClick();
        later(300);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, input.getVisibility());
    }

    private void touch(long time, int action, float x) {
        // Every touch is at y 100 with no meta state; only x and the time change.
        graph.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100, 0));
    }

    /** Moves the clock on; with a frame chain per keystroke, the tasks due by then run within 60. */
    private void later(long ms) {
        // Moves SystemClock, which delayed looper tasks are timed against.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        for (int i = 0; i < 60; i++)
            looper.runOneTask();
    }

    /** Runs the frames due until rendering stops. */
    private void settle() {
        // Capped at 2000 tasks; the assert fails if frames are still queued at that point.
        for (int i = 0; i < 2000 && !looper.isIdle(); i++)
            looper.runOneTask();
        assertTrue(looper.isIdle());
    }

    private static double scale() {
        return -(Float) last("glTranslatef")[2] / 15;
    }

    private void type(String keys) {
        activity.findViewById(R.id.exp_3d_input).performClick();
        for (char key : keys.toCharArray())
            activity.getKeyboard().onKey(key, null);
    }

    /** Runs the main looper until n more frames are drawn. */
    private void frames(int n) {
        int target = GlStandIn.args("glClear").size() + n;
        // At most 9 tasks per wanted frame, so a surface that has stopped drawing ends the loop
        // instead of hanging.
        for (int i = 0; i < 9 * n && GlStandIn.args("glClear").size() < target; i++)
            looper.runOneTask();
    }

    private static double grid(int k) {
        // 35 steps from -4 to 4: grid(0) = -4, grid(35) = 4 and grid(17) is about -0.114.
        return -4 + 8.0 * k / 35;
    }

    private static Object[] last(String name) {
        // Throws if the method has never been called.
        return GlStandIn.args(name).get(GlStandIn.args(name).size() - 1);
    }

    /** Degrees the last frame turned the surface about the y axis. */
    private static double turn() {
        List<Object[]> m = GlStandIn.args("glMultMatrixf");
        // Adding 540, taking mod 360 and subtracting 180 maps the difference into -180..180. A
        // turn from 170 to -170 gives -340, then 200, then 20.
        return (angle((float[]) m.get(m.size() - 1)[0]) - angle((float[]) m.get(m.size() - 2)[0]) + 540) % 360 - 180;
    }

    private static double angle(float[] m) {
        // For a rotation about y, m[0] is the cosine and m[2] is minus the sine, so atan2 gives
        // the angle back in degrees.
        return Math.toDegrees(Math.atan2(-m[2], m[0]));
    }
}
