package com.calculator.ui;

/**
 * Routes every value overload to evaluate(double[]) through b(double[]).
 */
public abstract class ScalarFunction extends org.a.a.n {

    public abstract double evaluate(double[] args);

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
    public org.a.a.e a(org.a.a.e x) {
        return a(new org.a.a.e[]{x});
    }

    @Override
    public org.a.a.e a(org.a.a.e x, org.a.a.e y) {
        return a(new org.a.a.e[]{x, y});
    }

    @Override
    public org.a.a.e a(org.a.a.e[] args) {
        final int length = args.length;
        b(length);
        double[] argv = new double[length];

        for (int i = 0; i < args.length; ++i) {
            // Rejects an argument whose b is neither NaN nor 0. Only field a is passed on.
            if (!Double.isNaN(args[i].b) && args[i].b != 0) {
                throw new org.a.a.a("Didn't Expect Complex Number");
            }

            argv[i] = args[i].a;
        }

        return new org.a.a.e(b(argv), 0d);
    }

    @Override
    public double b(double[] args) {
        b(args.length);

        // Any NaN argument returns NaN without calling evaluate.
        for (double item : args) {
            if (Double.isNaN(item)) {
                return Double.NaN;
            }
        }

        return evaluate(args);
    }

    @Override
    public org.a.a.e b() {
        return a(new org.a.a.e[0]);
    }
}
