/*
 * Table tests for NumberFormatter's rounding to significant digits, its width trimming and its
 * complex formatting, and for how StepSizeException sets its message and fields. Each row holds
 * inputs and the expected result, and the label names the failing row.
 */
package org.math.complex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatterTest {

    @Test
    public void formatDoubleKeepsSixteenMinusDigits() {
        // Digits are dropped from 16: with 12, 4 significant digits remain, so 1234.5678 gives
        // 1235 and 123456 gives 123500; with 13, 999.6 rounds to 1000; with 0, the binary error of
        // 0.1 + 0.2 shows.
        Object[][] cases = {
                {1234.5678, 12, "1235"},
                {123456.0, 12, "123500"},
                {Double.POSITIVE_INFINITY, 12, "Infinity"},
                {999.6, 13, "1000"},
                {0.1 + 0.2, 2, "0.3"},
                {0.1 + 0.2, 0, "0.30000000000000004"},
                {1.0 / 3, -1, "0.33333334"},
                {12345678901.0, 12, "1.235E10"},
                {1.2345e-5, 12, "0.00001235"},
                {1e-7, 2, "1E-7"},
                {-2.5, 2, "-2.5"},
                {100.0, 2, "100"},
                {Double.NaN, 2, "NaN"},
                {Double.NEGATIVE_INFINITY, 2, "-Infinity"},
        };
        for (Object[] c : cases)
            assertEquals(c[0] + " digits " + c[1], c[2], NumberFormatter.formatDouble((Double) c[0], (Integer) c[1]));
    }

    @Test
    public void trimCutsToWidthWithoutRounding() {
        // Characters are cut, never rounded: 3.14159 at width 4 is 3.14, and a long number becomes
        // a cut mantissa plus exponent, one digit shorter when a minus sign takes a place.
        Object[][] cases = {
                {"3.14159", 4, "3.14"},
                {"1234567", 6, "1.23E6"},
                {"-1234567", 6, "-1.2E6"},
                {"1.2345E-7", 6, "1.2E-7"},
                {"-5", 1, "-5"},
                {"3.14159", 100, "3.14159"},
        };
        for (Object[] c : cases)
            assertEquals(c[0] + " width " + c[1], c[2], NumberFormatter.trimNumberString((String) c[0], (Integer) c[1]));
        // π limited to 5 characters is expected as 3.141, cut rather than rounded to 3.142.
        assertEquals("3.141", NumberFormatter.formatDoubleLimited(Math.PI, 5, 2));
    }

    @Test
    public void formatComplex() {
        double inf = Double.POSITIVE_INFINITY;
        // Width 100 with 2 digits dropped leaves 14 significant digits of π, while width 8 fits
        // 3.14159i with the i. A unit imaginary part prints as a bare i, a zero one is left out,
        // and NaN or an infinite real part hides the other part.
        Object[][] cases = {
                {0.0, 2.0, 100, "2i"},
                {0.0, Math.PI, 100, "3.1415926535898i"},
                {0.0, Math.PI, 8, "3.14159i"},
                {1.0, 1.0, 100, "1+i"},
                {1.0, -1.0, 100, "1-i"},
                {0.0, -1.0, 100, "-i"},
                {3.0, 0.0, 100, "3"},
                {Double.NaN, 1.0, 100, "NaN"},
                {1.0, inf, 100, "Infinity*i"},
                {-inf, 2.0, 100, "-Infinity"},
                {Math.PI, Math.E, 8, "3.1+2.7i"},
        };
        for (Object[] c : cases)
            assertEquals(c[0] + "," + c[1] + " width " + c[2], c[3],
                    NumberFormatter.formatComplex(new Complex((Double) c[0], (Double) c[1]), (Integer) c[2], 2));
    }

    @Test
    public void stepSizeBelowMinimumReplacesMessageAndFields() {
        // A restricted step of 0.05 is expected to swap in the fixed minimum text and clear the
        // restriction, minimum and step, while 0.5, or 0.05 unrestricted, keeps the passed values.
        Object[][] cases = {
                {true, 0.05, "Min Step Size = 0.1", false, 0.0, 0.0},
                {true, 0.5, "off grid", true, 2.0, 0.5},
                {false, 0.05, "off grid", false, 2.0, 0.05},
        };
        for (Object[] c : cases) {
            StepSizeException e = new StepSizeException("off grid", (Boolean) c[0], 2, (Double) c[1]);
            String label = c[0] + " " + c[1];
            assertEquals(label, c[2], e.getMessage());
            assertEquals(label, c[3], e.isStepRestricted());
            assertEquals(label, (Double) c[4], e.getMinimum(), 0);
            assertEquals(label, (Double) c[5], e.getStepSize(), 0);
        }
    }

    @Test
    public void messageFollowsSetMessageCopyFromAndReset() {
        StepSizeException e = new StepSizeException("first").setMessage("second");
        assertEquals("second", e.getMessage());
        e.copyFrom(new StepSizeException("x off grid", true, 1, 0.5));
        assertEquals("x off grid", e.getMessage());
        assertEquals(0.5, e.getStepSize(), 0);
        e.reset();
        assertEquals("", e.getMessage());
        assertEquals(0, e.getStepSize(), 0);
    }
}
