package com.calculator.ui;

/**
 * Routes every value overload to a(double[]) through b(double[]).
 */
public abstract class ScalarFunction extends org.math.complex.Expression {

    public abstract double a(double[] args);

    @Override
    public double a() {
        return b(new double[0]);
    }

    @Override
    public double a(double x) {
        return b(new double[]{x});
    }

    @Override
    public double a(double x, double y) {
        return b(new double[]{x, y});
    }

    @Override
    public org.math.complex.Complex a(org.math.complex.Complex x) {
        return a(new org.math.complex.Complex[]{x});
    }

    @Override
    public org.math.complex.Complex a(org.math.complex.Complex x, org.math.complex.Complex y) {
        return a(new org.math.complex.Complex[]{x, y});
    }

    @Override
    public org.math.complex.Complex a(org.math.complex.Complex[] args) {
        final int length = args.length;
        b(length);
        double[] argv = new double[length];

        for (int i = 0; i < args.length; ++i) {
            // Rejects an argument whose im is neither NaN nor 0. Only field re is passed on.
            if (!Double.isNaN(args[i].im) && args[i].im != 0) {
                throw new org.math.complex.StepSizeException("Didn't Expect Complex Number");
            }

            argv[i] = args[i].re;
        }

        return new org.math.complex.Complex(b(argv), 0d);
    }

    @Override
    public double b(double[] args) {
        b(args.length);

        // Any NaN argument returns NaN without calling a(double[]).
        for (double item : args) {
            if (Double.isNaN(item)) {
                return Double.NaN;
            }
        }

        return a(args);
    }

    @Override
    public org.math.complex.Complex b() {
        return a(new org.math.complex.Complex[0]);
    }
}
