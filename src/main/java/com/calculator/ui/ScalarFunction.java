/*
 * Base for real-valued functions that plug into the complex expression API. Subclasses supply only
 * compute(double[]), and evaluate(double[]) guards it by checking the argument count and returning
 * NaN for any NaN input. Complex calls work only for real inputs and always return a value with a
 * zero imaginary part.
 */
package com.calculator.ui;

/**
 * Routes every value overload to compute(double[]) through evaluate(double[]).
 */
public abstract class ScalarFunction extends org.math.complex.Expression {

    /**
     * Receives an array whose length has passed checkArity and which holds no NaN.
     */
    public abstract double compute(double[] args);

    @Override
    public double evaluate() {
        return evaluate(new double[0]);
    }

    @Override
    public double evaluate(double x) {
        return evaluate(new double[]{x});
    }

    @Override
    public double evaluate(double x, double y) {
        return evaluate(new double[]{x, y});
    }

    @Override
    public org.math.complex.Complex evaluate(org.math.complex.Complex x) {
        return evaluate(new org.math.complex.Complex[]{x});
    }

    @Override
    public org.math.complex.Complex evaluate(org.math.complex.Complex x, org.math.complex.Complex y) {
        return evaluate(new org.math.complex.Complex[]{x, y});
    }

    @Override
    public org.math.complex.Complex evaluate(org.math.complex.Complex[] args) {
        final int length = args.length;
        // The count is checked before any element is read, so a wrong count fails even when an
        // argument is complex.
        checkArity(length);
        double[] argv = new double[length];

        for (int i = 0; i < args.length; ++i) {
            // Rejects an argument whose im is neither NaN nor 0. Only field re is passed on.
            if (!Double.isNaN(args[i].im) && args[i].im != 0) {
                throw new org.math.complex.StepSizeException("Didn't Expect Complex Number");
            }

            argv[i] = args[i].re;
        }

        // Example: an argument of 3+0i reaches compute({3}), and the result r comes back as r+0i.
        return new org.math.complex.Complex(evaluate(argv), 0d);
    }

    @Override
    public double evaluate(double[] args) {
        // A wrong argument count throws before the NaN check runs.
        checkArity(args.length);

        // Any NaN argument returns NaN without calling compute(double[]).
        for (double item : args) {
            if (Double.isNaN(item)) {
                return Double.NaN;
            }
        }

        return compute(args);
    }

    @Override
    public org.math.complex.Complex evaluateComplex() {
        return evaluate(new org.math.complex.Complex[0]);
    }
}
