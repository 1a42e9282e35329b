/*
 * Checks the Distributions helpers and the static InterstitialController in isolation. The
 * rounding, grid, error-message and fraction tests are table-driven calls with no shared setup.
 * The controller tests each begin with AppProcess.newProcess and install a listener that records
 * callbacks in order. They then advance the paused main looper to reach the controller's delayed
 * follow-ups.
 */
package com.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void roundToDecimalsRoundsHalfUpOnlyForPositives() {
        // Each case is value, decimals, expected. A tie rounds toward positive infinity: 0.125
        // becomes 0.13 but -0.125 becomes -0.12, while -1.236 is no tie and goes to -1.24.
        float[][] cases = {{1.236f, 2, 1.24f}, {-1.236f, 2, -1.24f}, {0.125f, 2, 0.13f}, {-0.125f, 2, -0.12f}, {1.26f, 0, 1.3f}};
        for (float[] c : cases)
            assertEquals(c[0] + " to " + c[1], c[2], Distributions.roundToDecimals(c[0], (int) c[1]), 0);
    }

    @Test
    public void floorAndCeilSnapToTheGrid() {
        // x, min, step, floor, ceil
        double[][] cases = {{7.3, 1, 2, 7, 9}, {7, 1, 2, 7, 7}, {0.3, 0, 0.1, 0.3, 0.3}};
        for (double[] c : cases) {
            String label = Arrays.toString(c);
            assertEquals(label, c[3], Distributions.floorToStep(c[0], c[1], c[2]).doubleValue(), 0);
            assertEquals(label, c[4], Distributions.ceilToStep(c[0], c[1], c[2]).doubleValue(), 0);
        }
        assertEquals(0, Distributions.floorToStep(-0.5, 0, 1).doubleValue(), 0);
        // The call leaves its working values in static fields: difference is 7.3 - 1 = 6.3,
        // remainder is 6.3 - 3 × 2 = 0.3.
        Distributions.ceilToStep(7.3, 1, 2);
        assertEquals(6.3, Distributions.difference.doubleValue(), 0);
        assertEquals(0.3, Distributions.remainder.doubleValue(), 0);
        // A zero step throws ArithmeticException; a NaN input throws NumberFormatException.
        assertThrows(ArithmeticException.class, () -> Distributions.floorToStep(1, 0, 0));
        assertThrows(NumberFormatException.class, () -> Distributions.ceilToStep(Double.NaN, 0, 1));
    }

    @Test
    public void explainErrorNamesTheProblem() {
        String[][] cases = {
                {"2y=x=1", "More than 1 ="},
                {"2y = x", "Sorry We Not Yes Support Implicit Function"},
                {"x \u2212 y = 1", "Sorry We Not Yes Support Implicit Function"},
                {"y = 2x", "Error! : Please check entered expression"},
                {"2x+", "Error! : Please check entered expression"},
        };
        // Two equals signs get their own message; a left side that is not a bare y, including one
        // written with the minus sign U+2212, is reported as implicit; the other cases get the
        // general message.
        for (String[] c : cases)
            assertEquals(c[0], c[1], Distributions.explainError(c[0]));
    }

    @Test
    public void timestampUsesDotBeforeSeconds() throws Exception {
        String stamp = Distributions.timestamp();
        // Minutes and seconds are joined by a dot; parsing with the same pattern checks the stamp
        // is the current time to within a minute and not ahead of it.
        assertTrue(stamp, stamp.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}\\.\\d{2}"));
        long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm.ss", Locale.getDefault()).parse(stamp).getTime();
        assertTrue(age >= 0 && age < 60_000);
    }

    @Test
    public void solverRebuildsOnlyForANewInput() {
        Distributions.Solver solver = new Distributions.Solver();
        solver.solveFor(0);
        assertEquals(1, solver.denominator, 0);
        solver.solveFor(0.75);
        assertEquals(4, solver.denominator, 0);
        assertEquals(3, solver.numerator, 0);
        // Overwriting the field shows that repeating 0.75 reuses the stored result, while the new
        // input 0.5 recomputes it as 1/2.
        solver.denominator = -1;
        solver.solveFor(0.75);
        assertEquals(-1, solver.denominator, 0);
        solver.solveFor(0.5);
        assertEquals(2, solver.denominator, 0);
        assertEquals(1, solver.numerator, 0);
    }

    private static List<String> listen() {
        List<String> calls = new ArrayList<>();
        InterstitialController.setListener(new InterstitialController.Listener() {
            public void onShow() { calls.add("show"); }
            public void onDismiss() { calls.add("dismiss"); }
            public void onReveal() { calls.add("reveal"); }
            public void onConceal() { calls.add("conceal"); }
            public void onReset() { calls.add("reset"); }
        });
        return calls;
    }

    private static void wait(int millis) {
        // Advances the paused main looper by millis, running every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void setActiveFollowsUpAfter300msAndALaterCallCancelsIt() {
        AppProcess.newProcess();
        List<String> calls = listen();
        // show fires at once and reveal exactly 300 ms later, not at 299.
        InterstitialController.setActive(true);
        assertEquals(Arrays.asList("show"), calls);
        wait(299);
        assertEquals(1, calls.size());
        wait(1);
        assertEquals(Arrays.asList("show", "reveal"), calls);

        calls.clear();
        InterstitialController.setActive(true);
        wait(200);
        // false dismisses at once and cancels the reveal still pending from 200 ms earlier;
        // conceal is the only follow-up in the next second.
        InterstitialController.setActive(false);
        wait(1000);
        assertEquals(Arrays.asList("show", "dismiss", "conceal"), calls);
    }

    @Test
    public void hideRulesNeedAListenerAndTheEnabledState() {
        AppProcess.newProcess();
        // With no listener installed, scheduling and trying a hide do nothing.
        InterstitialController.setActive(true);
        InterstitialController.scheduleHide();
        assertFalse(InterstitialController.tryHide());
        wait(5000);

        List<String> calls = listen();
        // A listener alone is not enough: until setActive(true) runs again nothing fires and
        // tryHide fails.
        InterstitialController.scheduleHide();
        assertFalse(InterstitialController.tryHide());
        wait(5000);
        assertTrue(calls.isEmpty());

        InterstitialController.setActive(true);
        InterstitialController.scheduleHide();
        // Once active, a scheduled hide fires reset after exactly 3000 ms.
        wait(2999);
        assertFalse(calls.contains("reset"));
        wait(1);
        assertTrue(calls.contains("reset"));

        calls.clear();
        InterstitialController.scheduleHide();
        InterstitialController.cancelHide();
        wait(5000);
        assertTrue(calls.isEmpty());

        // tryHide acts at once and begins with dismiss.
        assertTrue(InterstitialController.tryHide());
        assertEquals("dismiss", calls.get(0));
    }
}
