/*
 * Draws a pannable, zoomable plot of up to twenty expressions on a black grid with labelled axes,
 * and turns touch gestures into changes of the visible window. That window lives in static zoom
 * and offset fields shared by every instance: drags, pinches and flings change them, and each
 * frame drawGraph derives the edges from them. For each function, plotFunction fills a per-slot
 * point cache either by adaptive subdivision or by fixed-step sampling; the adaptive path reuses
 * points still on screen after a pan. drawGraph then maps the cached graph coordinates to pixels
 * through one matrix and strokes a path or draws dots. Zoom, reset, resize and new functions clear
 * the caches; pans and flings keep them.
 */
package com.calculator.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import org.math.complex.Expression;
import org.math.complex.StepSizeException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class GraphView extends View implements GestureTracker.GestureListener {
    /**
     * Upper bound on the points plotSampled keeps: the sample stride grows until count divided by
     * stride is at most 40.
     */
    private static final int SAMPLES = 40;
    /**
     * In pixels; dividing by pixels-per-unit turns it into graph units, and any subinterval
     * narrower than that is accepted without further tests. At 100 px per unit it is 0.0005 units.
     */
    private static final float ACCURACY = 0.05f;
    /**
     * Width in pixels of the first probe ahead of the current point; at 100 px per unit the first
     * right end is 0.158976 units ahead.
     */
    private static final float BIG_ACCURACY = 15.8976f;
    /**
     * Evaluated values are clamped to plus or minus this, and it also bounds the fling.
     */
    private static final float LIMIT = 100000.0f;

    /**
     * Width of the visible window in graph units; zero or less makes drawGraph choose 8.
     */
    static float sCounterZoomX;
    /**
     * Height of the visible window; zero or less makes drawGraph derive it from the width and the
     * view's aspect ratio.
     */
    static float sCounterZoomY;
    /**
     * Returned by formatFloat and overwritten by every call, so each result must be used before
     * the next call.
     */
    private static StringBuilder sTempText = new StringBuilder();
    /**
     * Centre of the visible window in graph coordinates.
     */
    static float sCounterOffsetX;
    static float sCounterOffsetY;
    /**
     * formatFloat writes the digits here in reverse order.
     */
    private static char[] sTempChars = new char[20];
    /**
     * One colour per series slot, filled by init; slot i of arrays, src and rst uses colour i.
     */
    static int[] sColors = new int[20];

    /**
     * Graph-to-pixel mapping, rebuilt every frame.
     */
    private Matrix graphToScreen = new Matrix();
    private Paint mGridP = new Paint();
    private Paint mTextP = new Paint();
    private Paint mLineAxisP = new Paint();
    private Paint mGraphP = new Paint();
    private Paint mDrawP = new Paint();
    /**
     * Functions to plot; setFunctions admits only arity 0 or 1.
     */
    private ArrayList<GraphFunction> arrays = new ArrayList<>();
    private FloatPairList[] src = new FloatPairList[20];
    private StepSizeException[] rst = new StepSizeException[20];
    /**
     * Holds cached points during a leftward pan so they can be appended after the new strip is
     * computed.
     */
    private FloatPairList ext = new FloatPairList();

    private int mWidth;
    private int mHeight;
    private Scroller scroller;
    private float mPreviousX;
    private float mPreviousY;
    private Path mGraphPath = new Path();
    /**
     * Stack of right ends still to test in the adaptive sweep; it must be empty when a sweep
     * starts.
     */
    private FloatPairList pendingRightEnds = new FloatPairList();
    /**
     * Left and bottom edges of the last frame; plotFunction compares against the one its sweep
     * runs along to tell which way the view moved.
     */
    private float lastLeft, lastBottom;
    private TouchTracker mTracker = new TouchTracker();
    /**
     * Null when gestures are disabled.
     */
    private GestureTracker tracker;
    private ScrollCallback callback;

    public interface ScrollCallback {
        void onScrollStart();
        void onScrollEnd();
    }

    public GraphView(Context c) {
        super(c);
        init(c);
    }

    public GraphView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public GraphView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init(c);
    }

    public GraphView(Context c, AttributeSet attrs, int defStyle, int a) {
        super(c, attrs, defStyle, a);
        init(c);
    }

    // Return a score of a line's goodness where
    // lower means better
    private float score(float xa, float ya, float xb, float yb, float y) {
        float dx = xb - xa;
        float dy = yb - ya;
        // q is twice the vertical gap between the chord's midpoint and the sampled midpoint y, so
        // the result is four times the squared perpendicular distance from (cx, y) to the chord.
        // Chord (0,0) to (2,0) with y = 1 gives q = -2 and 16 / 4 = 4, which is 4 times 1 squared.
        float q = (ya + yb - y - y);
        float numerator = (q * dx) * (q * dx);
        float denominator = dx*dx + dy*dy;
        return numerator / denominator;
    }

    private float safeEvaluate(Expression ex) {
        float result = Float.NaN;
        try {
            result = (float)ex.evaluate();
        }
        catch (Exception e) {
        }
        // Any exception yields NaN, which passes through both comparisons unchanged; finite
        // results are clamped, so 1e9 becomes 100000.
        return result < -LIMIT? -LIMIT:
                result > LIMIT? LIMIT:
                result;
    }

    private float safeEvaluate(Expression ex, double x) {
        float result = Float.NaN;
        try {
            result = (float)ex.evaluate(x);
        }
        catch (Exception e) {
        }
        return result < -LIMIT? -LIMIT:
                result > LIMIT? LIMIT:
                        result;
    }

    /**
     * Reuses mGraphPath, so the returned path is overwritten by the next call. A NaN y lifts the
     * pen: the next finite point starts a new subpath, so undefined stretches and breaks leave
     * gaps. In the restricted branch each point becomes its own zero-length segment.
     */
    private Path createPath(FloatPairList data, StepSizeException e) {
        final int length = data.size;
        final float[] xs = data.xs;
        final float[] ys = data.ys;

        mGraphPath.rewind();

        if (!e.isStepRestricted()) {
            boolean isDown = true;
            for (int i = 0; i < length; ++i) {
                float y = ys[i];
                float x = xs[i];
                // True only for NaN.
                if (y != y) {
                    isDown = true;
                    continue;
                }
                if (isDown) {
                    mGraphPath.moveTo(x, y);
                    isDown = false;
                } else {
                    mGraphPath.lineTo(x, y);
                }
            }
        } else {
            for (int i = 0; i < length; ++i) {
                float y = ys[i];
                float x = xs[i];
                if (y != y)
                    continue;
                mGraphPath.moveTo(x, y);
                mGraphPath.lineTo(x, y);
            }
        }

        return mGraphPath;
    }

    public static StringBuilder formatFloat(float f) {
        int tens = 10000;
        // Rounds to four decimals as an integer; the fraction digits are emitted first and in
        // reverse, and leading zeros of that reversed run (trailing zeros of the fraction) are
        // skipped. For -2.5: n = 25000, the digits 0, 0, 0 are skipped, 5 is written, then '.',
        // then 2, then '-', giving "5.2-" reversed to "-2.5". For 3.0 no digit is written and no
        // point is added, giving "3".
        int n = Math.round(f * tens);
        boolean minus = false;
        if (n < 0) {
            n = -n;
            minus = true;
        }
        int decimals = 0;
        int count = 0;
        for (int i = 0; i < 4; ++i) {
            int digit = n % 10;
            n /= 10;
            if (digit != 0 || decimals !=0) {
                sTempChars[count++] = (char) ('0' + digit);
                decimals = 1;
            }
        }

        if (decimals != 0)
            sTempChars[count++] = '.';

        if (n == 0)
            sTempChars[count++] = '0';

        while (n != 0) {
            sTempChars[count++] = (char)('0' + n % 10);
            n /= 10;
        }

        if (minus)
            sTempChars[count++] = '-';

        sTempText.setLength(0);
        sTempText.append(sTempChars, 0, count);
        sTempText.reverse();

        return sTempText;
    }

    private void init(Context c) {
        // Get and shuffle the colors
        ArrayList<Integer> a = new ArrayList<>();
        ArrayList<Integer> b = new ArrayList<>();

        int[] cols1 = c.getResources().getIntArray(R.array.color_set_1);
        int[] cols2 = c.getResources().getIntArray(R.array.color_set_2);

        for (int i : cols1)
            a.add(i);
        for (int i : cols2)
            b.add(i);

        // The two sets are shuffled separately and then joined, so the first slots always take
        // colours from set 1.
        Collections.shuffle(a);
        Collections.shuffle(b);

        a.addAll(b);

        // Together the two resource arrays must hold at least 20 colours; a.get throws otherwise.
        for (int i = 0; i < sColors.length; ++i)
            sColors[i] = a.get(i);

        scroller = new Scroller(c);

        mGridP.setStyle(Paint.Style.STROKE);
        mGridP.setAntiAlias(false);
        // Width 0 is a hairline, one pixel wide at any scale.
        mGridP.setStrokeWidth(0);
        mGridP.setColor(0xFF004000);

        mTextP.setAntiAlias(true);
        mTextP.setTextSize(12);
        mTextP.setColor(0xFF00FF00);

        mLineAxisP.setStyle(Paint.Style.STROKE);
        mLineAxisP.setAntiAlias(false);
        mLineAxisP.setStrokeWidth(0);
        mLineAxisP.setColor(0xFF00A000);

        mGraphP.setStyle(Paint.Style.STROKE);
        mGraphP.setAntiAlias(true);
        mGraphP.setStrokeWidth(3);

        mDrawP.setStyle(Paint.Style.FILL_AND_STROKE);
        mDrawP.setAntiAlias(true);

        setSoftwareLayer(true);

        // These must run before any draw, because drawGraph and plotFunction use src[i] and rst[i]
        // with no null checks.
        initSeriesData();
        initStepRestrictions();

        setGestureEnabled(true);
    }

    private void drawGraph(Canvas c) {
        c.drawColor(0xFF000000);

        // Zero, as set by resetView, selects the default width 8; the width is then clamped to
        // 0.001..10000.
        if (sCounterZoomX <= 0)
            sCounterZoomX = 8;
        if (sCounterZoomX < 0.001f)
            sCounterZoomX = 0.001f;
        if (sCounterZoomX > 10000)
            sCounterZoomX = 10000;

        // Keeps the aspect ratio: with a 480x800 view and width 8, the height becomes 13.33 units.
        if (sCounterZoomY <= 0)
            sCounterZoomY = sCounterZoomX * mHeight / mWidth;
        if (sCounterZoomY < 0.001f)
            sCounterZoomY = 0.001f;
        if (sCounterZoomY > 10000)
            sCounterZoomY = 10000;

        // With offset 0 and zoom 8 the window runs from l = -4 to r = 4.
        float l = sCounterOffsetX - sCounterZoomX / 2;
        float r = l + sCounterZoomX;
        float b = sCounterOffsetY - sCounterZoomY / 2;
        float t = b + sCounterZoomY;
        float scaleFactorX = mWidth / sCounterZoomX;
        float scaleFactorY = mHeight / sCounterZoomY;

        final int PADDING = 3;

        // axisX and axisY are the pixel column of x = 0 and the row of y = 0. They are clamped so
        // that the axes stay at the edge, with room for labels, when the origin is off screen.
        float axisX = -l * scaleFactorX;
        float axisY = t * scaleFactorY;

        if (axisX < 25) axisX = 25;
        else if (axisX > mWidth - 3) axisX = mWidth - 3;

        if (axisY < 3) axisY = 3;
        else if (axisY > mHeight - 15) axisY = mHeight - 15;

        float textAxisY = axisY + PADDING;

        float stepX = calcTickStep(sCounterZoomX);
        // The cast truncates toward zero: for l = -4.3 with step 1, start is -4, so the first line
        // is at 0.3 units from the left edge. For a positive l the first line can fall just left
        // of the view.
        float start = (int)(l / stepX) * stepX;
        float stepSize = scaleFactorX * stepX;

        mTextP.setTextAlign(Paint.Align.CENTER);
        for (float x = (start - l) * scaleFactorX; x <= mWidth; x += stepSize) {
            c.drawLine(x, 0, x, mHeight, mGridP);
            // Zero is left unlabelled; the tolerance absorbs drift from adding stepX repeatedly.
            if (!(-0.00001f < start && start < 0.00001f)) {
                final StringBuilder text = formatFloat(start);
                c.drawText(text, 0, text.length(),  x, textAxisY + 15, mTextP);
            }
            start += stepX;
        }

        float textAxisX = axisX - PADDING;
        float stepY = calcTickStep(sCounterZoomY);
        start = (int)(b / stepY) * stepY;
        stepSize = scaleFactorY * stepY;

        mTextP.setTextAlign(Paint.Align.RIGHT);
        // Runs from the bottom upward, because screen y falls as graph y rises.
        for (float y = mHeight -(start - b) * scaleFactorY; y >= 0; y -= stepSize) {
            c.drawLine(0, y, mWidth, y, mGridP);
            if (!(-0.00001f < start && start < 0.00001f)) {
                final StringBuilder text = formatFloat(start);
                c.drawText(text, 0, text.length(), textAxisX, y + 15, mTextP);
            }
            start += stepY;
        }

        // Draw axes.
        c.drawLine(0, axisY, mWidth, axisY, mLineAxisP);
        c.drawLine(axisX, 0, axisX, mHeight, mLineAxisP);

        // The matrix moves the window centre to the origin, scales with y negated so up is
        // positive, then moves the origin to the view centre. With a width of 480 px and zoom 8
        // (60 px per unit), x = 1 lands at column 300.
        graphToScreen.reset();
        graphToScreen.preTranslate(-sCounterOffsetX, -sCounterOffsetY);
        graphToScreen.postScale(scaleFactorX, -scaleFactorY);
        graphToScreen.postTranslate(mWidth / 2, mHeight / 2);

        final int M = Math.min(arrays.size(), src.length);
        for (int i = 0; i < M; ++i) {
            plotFunction(arrays.get(i), l, r, b, t, src[i], rst[i]);
            // A connected path is drawn only when a function is neither step-restricted nor
            // dotted; otherwise each cached point is drawn as a filled circle of radius 5.
            if (!rst[i].isStepRestricted() && !arrays.get(i).isDotted()) {
                Path path = createPath(src[i], rst[i]);
                path.transform(graphToScreen);
                mGraphP.setColor(sColors[i]);
                c.drawPath(path, mGraphP);
            } else {
                float[] coords = new float[2];
                mDrawP.setColor(sColors[i]);
                final int length = src[i].size;
                for (int j = 0; j < length; ++j) {
                    coords[0] = src[i].xs[j];
                    coords[1] = src[i].ys[j];
                    graphToScreen.mapPoints(coords);
                    c.drawCircle(coords[0], coords[1], 5, mDrawP);
                }
            }
        }
        // The edges of this frame let the next plotFunction tell which way the view moved.
        lastLeft = l;
        lastBottom = b;
    }

    /**
     * When f.isFunctionOfY() the sweep runs over the vertical range b..t and the horizontal range
     * becomes the clipping band; otherwise it is the reverse.
     */
    private void plotFunction(GraphFunction f, float l, float r, float b, float t,
                              FloatPairList src, StepSizeException e) {
        Expression ex = f.getExpression();
        float min, max, mn, mx;

        // min..max is the sweep axis; mn..mx is the band that counts as visible for values.
        if (f.isFunctionOfY()) {
            min = b;
            max = t;
            mn = l;
            mx = r;
        } else {
            min = l;
            max = r;
            mn = b;
            mx = t;
        }

        if (f.isDotted()) {
            plotSampled(f, min, max, mn, mx, src, e);
        } else {
            // probeFunction refreshes e. An unrestricted expression, or one with step size 0,
            // takes the adaptive sweep; any other takes the fixed-step sampler.
            probeFunction(ex, e);
            if (!e.isStepRestricted() || e.getStepSize() == 0) {
                if (ex.arity() != 0) {
                    float scale;
                    if (f.isFunctionOfY()) {
                        scale = mHeight / sCounterZoomY;
                        // Paired with the swapXY after the sweep, so the cached points are
                        // reused in the same orientation they were stored in.
                        src.swapXY();
                    }
                    else
                        scale = mWidth / sCounterZoomX;
                    // Converts the pixel constants to graph units. tolerance is one pixel squared;
                    // since score is four times the squared distance, a midpoint within half a
                    // pixel of the chord is accepted.
                    float bigAccuracy = BIG_ACCURACY / scale;
                    float accuracy = ACCURACY / scale;
                    float s = 1.0f / scale;
                    float tolerance = s * s;

                    // If the window moved right or stayed put, removeBefore(min) is called and the
                    // sweep continues from the last cached point. If it moved left, points past
                    // max are trimmed, the sweep is capped at the first cached x, and the kept
                    // points are swapped into ext so that only the newly exposed strip is
                    // computed.
                    if (!src.isEmpty()) {
                        if (min >= (f.isFunctionOfY() ? lastBottom : lastLeft)) {
                            src.removeBefore(min);
                        } else {
                            src.trimAfter(max);
                            float x = src.firstX();
                            max = Math.min(max, x);
                            src.swap(ext);
                        }
                    }

                    // Seeds the sweep at the start of the range.
                    if (src.isEmpty())
                        src.add(min, safeEvaluate(ex, min));

                    float ax = src.lastX();
                    float ay = src.lastY();

                    // ax,ay is the last accepted point. The top of the stack is the candidate
                    // right end: when accepted it becomes the new left end, and when rejected it
                    // is split at the midpoint. The loop stops once an accepted point passes max,
                    // so the last point lies just past the edge.
                    while (!(ax > max)) {
                        if (pendingRightEnds.isEmpty())
                            pendingRightEnds.add(ax + bigAccuracy, safeEvaluate(ex, ax + bigAccuracy));

                        float bx = pendingRightEnds.lastX();
                        float by = pendingRightEnds.lastY();

                        pendingRightEnds.removeLast();

                        // When both ends are undefined the interval is skipped without adding a
                        // point. A NaN end next to a defined one is stored as is once narrow
                        // enough, and that breaks the path in createPath.
                        if (ay != ay && by != by) {
                            ax = bx;
                            ay = by;
                            continue;
                        }

                        float dx = bx - ax;
                        float cx = (ax + bx) / 2;
                        float cy = safeEvaluate(ex, cx);
                        // True when the midpoint is strictly above both ends or strictly below
                        // both, which marks an extremum inside; any NaN makes it false.
                        boolean undulates = (cy < ay && cy < by) || (ay < cy && by < cy);

                        // Narrow intervals are accepted. If one still undulates, a NaN is inserted
                        // before bx so the spike is left as a gap rather than drawn as a line.
                        if (dx < accuracy) {
                            if (undulates)
                                src.add(bx, Float.NaN);
                            src.add(bx, by);
                            ax = bx;
                            ay = by;
                            continue;
                        }

                        // An extremum whose ends lie on opposite sides outside the visible band is
                        // treated as a jump, such as a pole: a break is inserted instead of a line
                        // across the screen.
                        if (undulates && ((ay < mn && by > mx) || (ay > mx && by < mn))) {
                            src.add(bx, Float.NaN);
                            src.add(bx, by);
                            ax = bx;
                            ay = by;
                            continue;
                        }

                        if (!undulates && score(ax, ay, bx, by, cy) < tolerance) {
                            src.add(bx, by);
                            ax = bx;
                            ay = by;
                            continue;
                        }

                        // Pushing bx and then cx puts the left half [ax, cx] on top, so points are
                        // added in increasing order.
                        pendingRightEnds.add(bx, by);
                        pendingRightEnds.add(cx, cy);
                    }

                    // Appends the points kept from the previous frame after the newly computed
                    // left strip.
                    if (!ext.isEmpty())
                        src.appendAll(ext);
                    if (f.isFunctionOfY()) {
                        src.swapXY();
                    }
                    // Both lists must be empty for the next sweep, which seeds pendingRightEnds
                    // only when it is empty.
                    pendingRightEnds.clear();
                    ext.clear();
                } else {
                    // A constant is evaluated once and drawn as one segment across the whole
                    // range; the cache is not reused.
                    float y = safeEvaluate(ex);
                    src.clear();
                    src.add(min, y);
                    src.add(max, y);
                    if (f.isFunctionOfY())
                        src.swapXY();
                }
            } else
                plotSampled(f, min, max, mn, mx, src, e);
        }
    }

    /**
     * Evaluates the expression on the grid first + k * step, with dotted functions using the
     * integers (0 and 1), and does the arithmetic in BigDecimal so repeated addition does not
     * drift.
     */
    private void plotSampled(GraphFunction f, float min, float max, float mn, float mx, FloatPairList src, StepSizeException e) {
        Expression ex = f.getExpression();
        double first;
        double step;

        if (f.isDotted()) {
            first = 0;
            step = 1;
        } else {
            first = Math.abs(e.getMinimum());
            step = Math.abs(e.getStepSize());
        }

        BigDecimal start = Distributions.floorToStep(min, first, step);
        BigDecimal end = Distributions.ceilToStep(max, first, step);

        // The stride grows until at most SAMPLES points remain: with step 0.1 over a range of 8,
        // samples is 80, the stride becomes 2 and the points are 0.2 apart.
        int samples = (int)Math.ceil(end.subtract(start).doubleValue() / step);
        int stepSize = 1;
        while(samples / stepSize > SAMPLES)
            stepSize++;
        BigDecimal bigStepSize = (BigDecimal.valueOf(step)).multiply(BigDecimal.valueOf(stepSize));
        BigDecimal realEnd = start.add(bigStepSize.multiply(BigDecimal.valueOf((int)Math.ceil(samples / stepSize) + 1)));

        end = end.max(realEnd);

        src.clear();

        BigDecimal i = start.add(BigDecimal.ZERO);
        while (i.compareTo(end) <= 0) {
            double x = i.doubleValue();
            float y = safeEvaluate(ex, i.doubleValue());
            i = i.add(bigStepSize);
            // Undefined points are dropped; these series are always drawn as dots, so no break
            // marker is needed.
            if (y != y)
                continue;
            src.add((float)x, y);
        }

        // Values were computed along y, so the pairs are swapped back into x,y order.
        if (f.isFunctionOfY())
            src.swapXY();
    }

    // Records the step restriction reported by the expression, if any.
    private void probeFunction(Expression ex, StepSizeException rst) {
        try {
            // Probes at half the minimum step, then at 0. The first step-restricted StepSizeException
            // raised is copied into rst; other failures are ignored, and with no restriction rst
            // is reset.
            ex.evaluate(StepSizeException.getMinStepSize() / 2.0);
        } catch (StepSizeException e) {
            if (e.isStepRestricted()) {
                rst.copyFrom(e);
                return;
            }
        } catch (Exception e) {
        }
        try {
            ex.evaluate(0.0);
        } catch (StepSizeException e) {
            if (e.isStepRestricted()) {
                rst.copyFrom(e);
                return;
            }
        } catch (Exception e) {
        }
        rst.reset();
    }

    private void setSoftwareLayer(boolean useSoftwareLayer) {
        if (useSoftwareLayer)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        else
            setLayerType(View.LAYER_TYPE_NONE, null);

    }

    /**
     * Picks a grid step of 1, 2 or 5 times a power of ten that gives between 6 and 15 intervals
     * across wide. For wide 8 the step is 1, for 20 it is 2, and for 5 it is 0.5. drawGraph clamps
     * wide to at least 0.001, so both loops end.
     */
    private float calcTickStep(float wide) {
        float d = 1;
        while (wide / d > 15)
            d *= 10;
        while (wide / d < 1.5f)
            d /= 10;
        float tmp = wide / d;
        if (tmp < 3) d /= 5;
        else if (tmp < 7.5f) d /= 2;
        return d;
    }

    private void setGestureEnabled(boolean value) {
        tracker = value ? new GestureTracker(this) : null;
    }

    private void initSeriesData() {
        for (int i = 0; i < src.length; ++i) {
            src[i] = new FloatPairList();
        }
    }

    private void panBy(float dx, float dy) {
        // Converts pixels to graph units, then locks to an axis: a component under a third of the
        // other is dropped, so a drag of 30 px right and 6 px down pans only horizontally.
        float spanX = sCounterZoomX / mWidth;
        float spanY = sCounterZoomY / mHeight;
        float x = dx * spanX;
        float y = dy * spanY;
        float x2 = Math.abs(x);
        float y2 = Math.abs(y);

        if (x2 < y2 / 3) {
            x = 0.0f;
        } else if (y2 < x2 / 3) {
            y = 0.0f;
        }

        sCounterOffsetX += x;
        sCounterOffsetY += y;
    }

    private void initStepRestrictions() {
        for (int i = 0; i < rst.length; ++i)
            rst[i] = new StepSizeException("");
    }

    private void resetSeries() {
        for (FloatPairList a : src)
            a.clear();
    }

    /**
     * Saves the current graph as an image.
     */
    public String saveImage() {
        // Renders through the same drawGraph into an offscreen bitmap the size of the view. It
        // needs a completed layout, because createBitmap throws when the width or height is 0.
        Bitmap b = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);

        drawGraph(c);

        String IMAGE_PATH = "/calculator.pp";
        String FILE_NAME = "calculator";

        return ImageSaver.saveBitmap(b, IMAGE_PATH, FILE_NAME);
    }

    // Handle user movement.
    @Override
    public void onDown(float x, float y) {
        if (callback != null) {
            callback.onScrollStart();
        }
        // Stops any running fling so the drag starts from the current position.
        if (!scroller.isFinished())
            scroller.abortAnimation();
        mPreviousX = x;
        mPreviousY = y;
    }

    @Override
    public void onPointerDown(MotionEvent event) {
        mTracker.track(sCounterZoomX, sCounterZoomY, mWidth, mHeight,
                sCounterOffsetX, sCounterOffsetY, event);
    }

    public void resetView() {
        // Zeros make drawGraph fall back to the default zoom centred on the origin.
        sCounterZoomX = sCounterZoomY = sCounterOffsetX = sCounterOffsetY = 0;
        hardRefresh();
    }

    @Override
    public void onDrag(float x, float y) {
        float dx = x - mPreviousX;
        float dy = y - mPreviousY;

        // Movements of one pixel or less leave the previous position in place, so small moves add
        // up until they pass the threshold. dx is negated because dragging right moves the window
        // left; dy is not, because screen y grows downward.
        if (dx < -1 || dx > 1 || dy < -1 || dy > 1) {
            panBy(-dx, dy);

            mPreviousX = x;
            mPreviousY = y;

            invalidate();
        }
    }

    @Override
    public void onPointerMove(MotionEvent event) {
        // When the pinch tracker reports a change, its zoom and any unfixed offsets are adopted,
        // and the caches are cleared because they were built at the old scale.
        if (mTracker.process(event)) {
            sCounterZoomX = mTracker.zoomX;
            sCounterZoomY = mTracker.zoomY;
            if (!mTracker.offsetXFixed)
                sCounterOffsetX = mTracker.offsetX;
            if (!mTracker.offsetYFixed)
                sCounterOffsetY = mTracker.offsetY;
            hardRefresh();
        }
    }

    public void hardRefresh() {
        resetSeries();
        invalidate();
    }

    @Override
    public void onUp(float x, float y) {
        if (callback != null) {
            callback.onScrollEnd();
        }
        // The fling runs in scaled units: both offsets are multiplied by the x pixels-per-unit,
        // and onDraw divides by the same factor. Velocities follow onDrag's signs and its
        // one-third axis lock.
        final float G = mWidth / sCounterZoomX;
        float vx = -tracker.velocityTracker.getXVelocity();
        float vy = tracker.velocityTracker.getYVelocity();

        float vx2 = Math.abs(vx);
        float vy2 = Math.abs(vy);

        if (vx2 < vy2 / 3) {
            vx = 0.0f;
        } else if (vy2 < vx2 / 3) {
            vy = 0.0f;
        }

        scroller.fling(Math.round(sCounterOffsetX * G), Math.round(sCounterOffsetY * G),
                Math.round(vx), Math.round(vy),
                Math.round(-LIMIT), Math.round(LIMIT),
                Math.round(-LIMIT), Math.round(LIMIT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Handle fling
        if (scroller.computeScrollOffset()) {
            // Fling steps do not clear the caches; plotFunction reuses them as it does for a drag.
            float f = sCounterZoomX / mWidth;
            sCounterOffsetX = scroller.getCurrX() * f;
            sCounterOffsetY = scroller.getCurrY() * f;

            // If still moving press on.
            if (!scroller.isFinished())
                invalidate();
        }

        drawGraph(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        // The caches are dropped because the pixels-per-unit scale changes with the size.
        resetSeries();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tracker != null ? tracker.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setFunctions(ArrayList<GraphFunction> result) {
        arrays.clear();

        for (GraphFunction f : result) {
            int kind = f.getExpression().arity();
            // Only functions of arity 0 or 1 are kept; beyond the twentieth, functions are kept
            // but not drawn.
            if (kind != 0 && kind != 1)
                continue;
            arrays.add(f);
        }

        // The slot indices may now point to different functions, so every cache is cleared.
        resetSeries();
        invalidate();
    }

    /**
     * Sets the ScrollCallback; null stops the callbacks.
     */
    public void setScrollCallback(ScrollCallback callback) {
        this.callback = callback;
    }
}
