/*
 * Drives MainActivity's graph under Robolectric with native graphics, then checks FloatPairList
 * and GestureTracker on their own. Each graph test calls start, which seeds the stored rows,
 * builds the activity and draws once. The sampled series are read by reflection, and the viewport
 * is read from GraphView's static counters. touch sends synthetic events whose times advance by 10
 * ms, and idle moves the paused main-looper clock so timers, animations and flings run. The
 * viewport is shared static state, so each assertion reads it right after the action under test. A
 * draw follows any change before the series are inspected.
 */
package com.calculator.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.MotionEvent.*;
import static com.calculator.ui.GraphView.sColors;
import static com.calculator.ui.GraphView.sCounterOffsetX;
import static com.calculator.ui.GraphView.sCounterOffsetY;
import static com.calculator.ui.GraphView.sCounterZoomX;
import static com.calculator.ui.GraphView.sCounterZoomY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.math.complex.StepSizeException;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * The 2D graph in MainActivity (plot and legend, pan, fling, pinch, reset, settings, screenshot,
 * full screen), then the FloatPairList and GestureTracker rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {

    /**
     * Action code for the pointer at index 1 going down: the index is packed into the bits above
     * ACTION_POINTER_INDEX_SHIFT, so an event with this action reports its second pointer as the
     * new one.
     */
    private static final int POINTER_DOWN = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT;
    private static final int POINTER_UP = ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT;

    private MainActivity activity;
    private GraphView graph;
    /**
     * Event clock in milliseconds; event adds 10 before stamping each event, so a drag's speed
     * comes from a steady 10 ms between samples.
     */
    private long time;

    @After
    public void tearDown() {
        // System properties are shared by the whole test process, so clearing this one keeps it
        // from carrying into later tests.
        System.clearProperty("connectivity.port");
    }

    // Stored rows and a recent config read (no offline dialog); draws the graph once.
    private void start(String... rows) throws Exception {
        AppProcess.freshInstall();
        // The rows are stored as one joined string under mExpressions before the activity is
        // built, so MainActivity finds them on create.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("lastFirebaseConnectTime", System.currentTimeMillis())
                .putString("mExpressions", TextUtils.join("\u201a\u2017\u201a", rows)).commit();
        AppProcess.connectivity(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks already due, so work posted during setup is finished before
        // the graph is looked up.
        idle(0);
        graph = activity.findViewById(R.id.graph);
        draw();
    }

    private void draw() {
        // The view must already be laid out, since Bitmap.createBitmap throws on a zero width or
        // height; the tests read the series and the fling progress only after a draw.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due in
        // that span, delayed ones included; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Order is offset x, offset y, zoom x, zoom y: the offsets are the centre of the view and the
     * zooms its width and height in graph units, as graphAt uses them.
     */
    private static float[] viewport() {
        return new float[]{sCounterOffsetX, sCounterOffsetY, sCounterZoomX, sCounterZoomY};
    }

    // The graph point shown at this pixel.
    private float[] graphAt(float px, float py) {
        float[] v = viewport();
        // y grows upward, so the pixel row is subtracted. With offset 0, zoom x 8 and a view 400
        // px wide, px 300 gives (0.75 - 0.5) × 8 = 2; py 0 gives offsetY + zoomY / 2.
        return new float[]{v[0] + (px / graph.getWidth() - .5f) * v[2], v[1] - (py / graph.getHeight() - .5f) * v[3]};
    }

    // One pointer per x, y pair, 10 ms after the previous event.
    private MotionEvent event(int action, float... xy) {
        // Pointers get ids 0 to n - 1, so each pointer's index equals its id; an odd trailing
        // value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down time 0, no meta or button state, unit precision, and zero device, edge flags,
        // source and flags; time is advanced before stamping, so the first event is at 10 ms.
        return MotionEvent.obtain(0, time += 10, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(int action, float... xy) {
        graph.dispatchTouchEvent(event(action, xy));
    }

    @Test
    public void plotsEachRowByItsFlagsWithLegend() throws Exception {
        // "~x^3" is left out of names and table: the graph plots the other six rows, in order, and
        // index i matches legend row i and colour sColors[i].
        start("x^2", "~x^3", "$x^2", "#x-2", "#$x-3", "int(x)", "discrete(x,0,0.5)");
        String[] names = {"x^2", "$x^2", "#x-2", "#$x-3", "int(x)", "discrete(x,0,0.5)"};
        // Per row {a, b, step}: each point keeps out = in^a - b, in being x (y for $ rows); dots sit on the step grid (0: a line).
        double[][] table = {{2, 0, 0}, {2, 0, 0}, {1, 2, 1}, {1, 3, 1}, {1, 0, 1}, {1, 0, 0.5}};
        // Private fields holding, per plotted row, the function, its sampled points and its step
        // data.
        List<GraphFunction> plotted = ReflectionHelpers.getField(graph, "arrays");
        FloatPairList[] src = ReflectionHelpers.getField(graph, "src");
        StepSizeException[] rst = ReflectionHelpers.getField(graph, "rst");
        RecyclerView legend = (RecyclerView) view(R.id.legend_rv);
        assertEquals(table.length, plotted.size());
        assertEquals(table.length, legend.getChildCount());
        for (int i = 0; i < table.length; i++) {
            String name = names[i];
            double step = table[i][2];
            View row = legend.getChildAt(i);
            assertEquals(name, ((TextView) row.findViewById(R.id.legend_text)).getText().toString());
            assertEquals(sColors[i], ((ColorDrawable) row.findViewById(R.id.legend_col).getBackground()).getColor());
            // A row counts as stepped when its step data says so or its function is dotted; lines
            // must be neither.
            assertEquals(name, step > 0, rst[i].isStepRestricted() || plotted.get(i).isDotted());
            // The points cover the visible range of their variable (dots: the grid points in it).
            int axis = plotted.get(i).isFunctionOfY() ? 1 : 0;
            // For a function of y the ys are inputs and the xs outputs; v[axis] is the centre and
            // v[axis + 2] the span on that axis, so low is the lower edge, which the first input
            // may undershoot by at most one step.
            float[] in = axis == 1 ? src[i].ys : src[i].xs, out = axis == 1 ? src[i].xs : src[i].ys, v = viewport();
            float low = v[axis] - v[axis + 2] / 2;
            assertTrue(name, src[i].size > 8 && in[0] - step <= low && in[src[i].size - 1] >= low + v[axis + 2]);
            for (int j = 0; j < src[i].size; j++) {
                // NaN outputs are gaps and are skipped. For "#$x-3", x = y - 3, so y = 2 gives -1.
                if (!Float.isNaN(out[j]))
                    assertEquals(name, Math.pow(in[j], table[i][0]) - table[i][1], out[j], 1e-3);
                // A grid input leaves an IEEE remainder of 0: 1.5 on a 0.5 step is exactly 3
                // steps.
                if (step > 0)
                    assertEquals(name, 0, Math.IEEEremainder(in[j], step), 1e-4);
            }
        }
    }

    @Test
    public void dragPansOneAxisFlingCoastsAndResetRestores() throws Exception {
        start("x");
        // unit is graph units per pixel on x; the starting x zoom is 8, as the asserted viewport
        // shows.
        float unit = sCounterZoomX / graph.getWidth(), zoomY = sCounterZoomY;
        touch(ACTION_DOWN, 200, 200);
        // The finger moves 100 px left and 10 px down, yet only the x offset changes: each move
        // pans the axis with the larger movement.
        touch(ACTION_MOVE, 100, 210);
        assertArrayEquals(new float[]{100 * unit, 0, 8, zoomY}, viewport(), 1e-4f);
        // Now 5 px in x and 100 px down: only y moves, and dragging down raises the y offset by
        // 100 pixels' worth of the y zoom.
        touch(ACTION_MOVE, 105, 310);
        assertArrayEquals(new float[]{100 * unit, 100 * zoomY / graph.getHeight(), 8, zoomY}, viewport(), 1e-4f);

        // A fast drag to the left keeps the view moving right over later frames.
        float y = sCounterOffsetY;
        // Four 20 px moves 10 ms apart, then a release; in each later frame (50 ms idle, then a
        // draw) the x offset grows while y stays where the drag left it.
        touch(ACTION_DOWN, 200, 200);
        for (int x = 180; x >= 120; x -= 20)
            touch(ACTION_MOVE, x, 200);
        touch(ACTION_UP, 120, 200);
        for (int frame = 0; frame < 3; frame++) {
            float x = sCounterOffsetX;
            idle(50);
            draw();
            assertTrue(sCounterOffsetX > x);
            assertEquals(y, sCounterOffsetY, 1e-4);
        }

        // Reset returns to centre 0, 0 with x zoom 8 and the starting y zoom, with no tolerance.
        view(R.id.reset_graph).performClick();
        draw();
        assertArrayEquals(new float[]{0, 0, 8, zoomY}, viewport(), 0);
    }

    @Test
    public void panningDownResamplesAFunctionOfY() throws Exception {
        // "$x^2" is x = y^2; the dialog below sets centre 5, 0 with spans 20, 4.
        start("$x^2");
        view(R.id.graph_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.x_min, R.id.x_max, R.id.y_min, R.id.y_max};
        String[] range = {"-5", "15", "-2", "2"};
        for (int i = 0; i < ids.length; i++)
            ((EditText) dialog.findViewById(ids[i])).setText(range[i]);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        draw();
        touch(ACTION_DOWN, 200, 200);
        // The finger moves 100 px up, which lowers the y offset, so the curve must cover y values
        // below those sampled before.
        touch(ACTION_MOVE, 200, 100);
        draw();
        // x = y^2 covers the new vertical range from its bottom, with no gap.
        FloatPairList curve = ReflectionHelpers.<FloatPairList[]>getField(graph, "src")[0];
        // low is the new bottom edge; step is a tenth of the visible height, 0.4 for a span of 4,
        // the largest gap allowed between neighbouring samples.
        float low = sCounterOffsetY - sCounterZoomY / 2, step = sCounterZoomY / 10;
        assertTrue(curve.ys[0] <= low && curve.ys[curve.size - 1] >= low + sCounterZoomY);
        for (int j = 1; j < curve.size; j++) {
            assertEquals(curve.ys[j] * curve.ys[j], curve.xs[j], 1e-3);
            assertTrue(curve.ys[j] - curve.ys[j - 1] < step);
        }
    }

    @Test
    public void pinchScalesTheSpreadAxesAroundTheFingers() throws Exception {
        start("x");
        float zoomY = sCounterZoomY;
        // The anchor is the graph point under the fingers' midpoint, (200 + 300) / 2 = 250.
        float[] anchor = graphAt(250, 200);
        touch(ACTION_DOWN, 200, 200);
        touch(POINTER_DOWN, 200, 200, 300, 200);
        // The horizontal spread doubles from 100 to 200 px and the vertical spread stays 0, so
        // only the x zoom halves, 8 to 4; the anchor then sits under the new midpoint 300.
        touch(ACTION_MOVE, 200, 200, 400, 200);
        assertArrayEquals(new float[]{0, 4, zoomY}, Arrays.copyOfRange(viewport(), 1, 4), 1e-5f);
        assertArrayEquals(anchor, graphAt(300, 200), 1e-5f);

        anchor = graphAt(250, 250);
        touch(ACTION_DOWN, 200, 200);
        // A diagonal pinch doubles both spreads, so both zooms halve, x from 4 to 2, and the
        // anchor at midpoint (250, 250) moves to (300, 300).
        touch(POINTER_DOWN, 200, 200, 300, 300);
        touch(ACTION_MOVE, 200, 200, 400, 400);
        assertArrayEquals(new float[]{2, zoomY / 2}, Arrays.copyOfRange(viewport(), 2, 4), 1e-5f);
        assertArrayEquals(anchor, graphAt(300, 300), 1e-5f);
    }

    @Test
    public void settingsRejectEachInvalidRangeThenApplyAValidOne() throws Exception {
        start("x");
        view(R.id.graph_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each row is x min, x max, y min, y max and the expected toast; null means accepted.
        // Values must lie within ±100000 and each span between 0.001 and 10000, so 0 to 0.0005
        // fails on the x span.
        String[][] table = {
                {"a", "1", "-1", "1", "Invalid Input"},
                {"-100001", "0", "-1", "1", "min x value should greater than or equal to 100000.0"},
                {"0", "100001", "-1", "1", "max x value should less than or equal to 100000.0"},
                {"0", "1", "-100001", "0", "min y value should greater than or equal to 100000.0"},
                {"0", "1", "0", "100001", "max y value should less than or equal to 100000.0"},
                {"0", "0.0005", "0", "1", "x range should greater than or equal to 0.001"},
                {"0", "1", "0", "0.0005", "y range should greater than or equal to 0.001"},
                {"0", "10001", "0", "1", "x range should less than or equal to 10000.0"},
                {"0", "1", "0", "10001", "y range should less than or equal to 10000.0"},
                {"-5", "15", "-2", "2", null}};
        int[] ids = {R.id.x_min, R.id.x_max, R.id.y_min, R.id.y_max};
        for (String[] row : table) {
            for (int i = 0; i < ids.length; i++)
                ((EditText) dialog.findViewById(ids[i])).setText(row[i]);
            // Clearing toasts first makes null mean this click raised none.
            ShadowToast.reset();
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals(row[4], ShadowToast.getTextOfLatestToast());
            // A rejected range leaves the same dialog up, so the next row is typed into it; only
            // the valid row closes it.
            assertEquals(row[4] != null, dialog.isShowing());
        }
        // -5..15 and -2..2 give centre 5, 0 and spans 20, 4.
        assertArrayEquals(new float[]{5, 0, 20, 4}, viewport(), 0);
        // The old series are dropped, so the new one spans the whole range.
        draw();
        FloatPairList line = ReflectionHelpers.<FloatPairList[]>getField(graph, "src")[0];
        assertTrue(line.xs[0] <= -5 && line.lastX() >= 15);
    }

    @Test
    public void screenshotAsksForStorageThenSavesThePng() throws Exception {
        start("x");
        View capture = view(R.id.capture_screenshot);
        // Without granted storage, the click requests both permissions with request code 97.
        capture.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(97, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED for both; the denial is reported by toast.
        activity.onRequestPermissionsResult(97, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("We don't have permission to save screenshots", ShadowToast.getTextOfLatestToast());

        // After a denial the reason is shown first, and Continue asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, the click shows an explanation and makes no new request, so the
        // last request is unchanged; Continue sends a fresh one and closes the dialog.
        capture.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("In order to save file you will need to grant storage permission",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertFalse(dialog.isShowing());

        // Once both permissions are granted the click saves at once; the toast carries the file
        // path after the fixed prefix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        capture.performClick();
        String text = ShadowToast.getTextOfLatestToast(), prefix = "Screenshot Saved \n Path : ";
        assertTrue(text, text.startsWith(prefix));
        File file = new File(text.substring(prefix.length()));
        // The PNG lands in calculator.pp under external storage and decodes as wide as the graph.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "calculator.pp"), file.getParentFile());
        byte[] png = Files.readAllBytes(file.toPath());
        assertEquals(graph.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    private int icon(int id) {
        // The resource id the toggle's current drawable was made from, read through the
        // Robolectric shadow, tells which icon is shown.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fullScreenHidesBarsAutoHidesToolsAndBackLeavesIt() throws Exception {
        start("x");
        view(R.id.fullscreen_toggle).performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, view(R.id.bottom_sheet).getVisibility());
        assertEquals(R.drawable.ic_fullscreen_exit, icon(R.id.fullscreen_toggle));
        // After 300 ms the decor view carries the immersive sticky, hide-navigation and fullscreen
        // flags; masking ignores other bits. The toolbar is still up then and hides with the
        // legend in the next 3000 ms.
        idle(300);
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
        assertEquals(View.VISIBLE, view(R.id.graph_toolbar).getVisibility());
        idle(3000);
        assertEquals(View.GONE, view(R.id.graph_toolbar).getVisibility());
        assertEquals(View.GONE, view(R.id.legend_rv).getVisibility());

        // Back leaves full screen instead of finishing; after 300 ms the bars, icon, sheet,
        // toolbar and legend are all back.
        activity.onBackPressed();
        idle(300);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(R.drawable.ic_fullscreen, icon(R.id.fullscreen_toggle));
        for (int id : new int[]{R.id.bottom_sheet, R.id.graph_toolbar, R.id.legend_rv})
            assertEquals(View.VISIBLE, view(id).getVisibility());
    }

    @Test
    public void bottomSheetAndLegendToggles() throws Exception {
        start("x");
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(view(R.id.bottom_sheet));
        // Each pair is the sheet state and legend visibility after one click on each toggle: the
        // first round collapses and hides, the second expands and shows.
        int[][] states = {{BottomSheetBehavior.STATE_COLLAPSED, View.GONE}, {BottomSheetBehavior.STATE_EXPANDED, View.VISIBLE}};
        for (int[] state : states) {
            view(R.id.bottom_sheet_toggle).performClick();
            view(R.id.legend_toggle).performClick();
            idle(1000);
            assertArrayEquals(state, new int[]{sheet.getState(), view(R.id.legend_rv).getVisibility()});
        }
    }

    @Test
    public void floatPairListKeepsTheEdgesTheGraphReuses() {
        FloatPairList list = new FloatPairList();
        for (int i = 1; i <= 5; i++)
            list.add(i, i * i);
        // Five adds leave room for eight points; toString gives the size, then each x.
        assertEquals(8, list.capacity);
        assertEquals("5: 1.0, 2.0, 3.0, 4.0, 5.0, ", list.toString());
        // Both trims keep one point beyond the bound.
        list.removeBefore(3);
        // removeBefore(3) on x 1..5 keeps 2, the last point before 3; removeBefore(2.5) changes
        // nothing since 2 is already that point; trimAfter(3.5) keeps 4 and drops 5.
        list.removeBefore(2.5f);
        list.trimAfter(3.5f);
        assertEquals("3: 2.0, 3.0, 4.0, ", list.toString());
        // Appending skips source points not past the last x, and after a NaN end the NaN ones.
        list.add(5, Float.NaN);
        // list now ends at (5, NaN); of the source, 4 is not past 5 and 6 is NaN after that NaN
        // end, so only 7 and 8 are appended.
        FloatPairList ext = new FloatPairList();
        for (float[] p : new float[][]{{4, 0}, {6, Float.NaN}, {7, 49}, {8, 64}})
            ext.add(p[0], p[1]);
        list.appendAll(ext);
        // ext gets the six-point result and list the four source points.
        list.swap(ext);
        assertEquals("6: 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, ", ext.toString());
        // The source's ys 0, NaN, 49, 64 become xs and its xs 4, 6, 7, 8 become ys, so ys[2] is 7.
        list.swapXY();
        assertEquals("4: 0.0, NaN, 49.0, 64.0, ", list.toString());
        assertEquals(7, list.ys[2], 0);
    }

    @Test
    public void gestureTrackerRoutesOneAndTwoFingerEvents() {
        final StringBuilder log = new StringBuilder();
        GestureTracker tracker = new GestureTracker(new GestureTracker.GestureListener() {
            public void onDrag(float x, float y) { log.append(" drag").append((int) x); }
            public void onDown(float x, float y) { log.append(" down").append((int) x); }
            public void onUp(float x, float y) { log.append(" up"); }
            public void onPointerDown(MotionEvent event) { log.append(" pinch"); }
            public void onPointerMove(MotionEvent event) { log.append(" zoom"); }
        });
        // A third finger is ignored; back to one finger, the drag restarts from it.
        MotionEvent[] events = {event(ACTION_DOWN, 10, 0), event(ACTION_MOVE, 20, 0),
                event(POINTER_DOWN, 20, 0, 50, 0), event(ACTION_MOVE, 20, 0, 60, 0),
                event(POINTER_DOWN, 20, 0, 60, 0, 90, 0), event(ACTION_MOVE, 20, 0, 60, 0, 90, 0),
                event(POINTER_UP, 20, 0, 60, 0, 90, 0), event(POINTER_UP, 20, 0, 60, 0),
                event(ACTION_MOVE, 30, 0), event(ACTION_UP, 30, 0)};
        // Every event returns true, ignored ones included. Trace: down at 10, drag to 20, pinch,
        // zoom; the third finger's down, move and up log nothing; after the extra fingers lift,
        // the next one-finger move logs down30 then drag30, and the release logs up.
        for (MotionEvent event : events)
            assertTrue(tracker.onTouchEvent(event));
        assertEquals(" down10 drag20 pinch zoom down30 drag30 up", log.toString());
    }
}
