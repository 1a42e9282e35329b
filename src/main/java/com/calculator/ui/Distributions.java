/*
 * Supplies the statistical and helper functions that an expression parser calls by name, plus
 * small string, rounding and step-snapping utilities. Each distribution function is a
 * ScalarFunction, and its arity fixes how many arguments the parser passes to it. initRegistry or
 * resetRegistry builds a SymbolRegistry, registers the functions under lowercase names and pushes
 * a frame; reloadRegistry later swaps that top frame. All functions of one distribution family
 * share one static commons-math instance, which is rebuilt only when the incoming parameters
 * differ from the cached ones. Integer and step checks go through isMultipleOf, which works in
 * exact BigDecimal arithmetic and leaves its intermediates in the public static BigDecimal fields.
 */
package com.calculator.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

import org.math.complex.SymbolRegistry;
import org.math.complex.SyntaxException;

/**
 * Static helpers and the distribution functions registered with the expression parser.
 */


public class Distributions {
    /**
     * Scratch fields shared by floorToStep, ceilToStep and isMultipleOf. Each call overwrites all
     * five, so they only ever describe the latest call. isInteger goes through isMultipleOf, so
     * evaluating any discrete distribution function overwrites them as well.
     */
    public static BigDecimal value;
    public static BigDecimal lower;
    public static BigDecimal step;
    /**
     * value minus lower; for x = 7.3 and min = 1 this is 6.3.
     */
    public static BigDecimal difference;
    /**
     * difference modulo step, carrying the sign of difference as BigDecimal.remainder does; 6.3
     * with step 2 leaves 0.3.
     */
    public static BigDecimal remainder;
    /**
     * Cached uniform distribution for the five uniform functions. It is replaced whenever its
     * lower or upper bound differs exactly from the requested one.
     */
    private static ParametricDistribution u;
    /**
     * Each cache field from here on holds the last instance for one family and is shared by that
     * family's pdf, cdf, inverse, mean and variance functions. A call whose parameters match
     * exactly under a double != comparison reuses the instance. Any other call builds a new one,
     * so alternating between two parameter sets rebuilds the instance on every call.
     */
    private static org.apache.commons.math3.distribution.BinomialDistribution b;
    /**
     * Cached normal distribution for the three-parameter normal functions, kept separate from the
     * fixed standardNormal instance.
     */
    private static org.apache.commons.math3.distribution.NormalDistribution s;
    private static org.apache.commons.math3.distribution.ExponentialDistribution e;
    private static org.apache.commons.math3.distribution.GeometricDistribution g;
    private static org.apache.commons.math3.distribution.HypergeometricDistribution h;
    private static org.apache.commons.math3.distribution.BetaDistribution be;
    private static org.apache.commons.math3.distribution.GammaDistribution ga;
    private static org.apache.commons.math3.distribution.ChiSquaredDistribution ch;
    private static org.apache.commons.math3.distribution.CauchyDistribution ca;
    private static org.apache.commons.math3.distribution.FDistribution f;
    private static org.apache.commons.math3.distribution.LogNormalDistribution ln;
    private static org.apache.commons.math3.distribution.ParetoDistribution pa;
    private static org.apache.commons.math3.distribution.PoissonDistribution po;
    private static org.apache.commons.math3.distribution.TDistribution t;
    private static org.apache.commons.math3.distribution.WeibullDistribution w;
    /**
     * Maps parser tokens to display text. =, + and , gain spacing, - becomes a spaced Unicode
     * minus, and *, sqrt and pi each become a single glyph. The double-brace initializer fills an
     * anonymous Hashtable subclass once, when the class loads.
     */
    static Hashtable<String, String> displaySymbols = new Hashtable<String, String>() {{
        put("=", " = ");
        put("+", " + ");
        put("-", " \u2212 ");
        put("*", Character.toString('\u00D7'));
        put("sqrt", Character.toString('\u221A'));
        put(",", ", ");
        put("pi", Character.toString('\u03C0'));
    }};
    /**
     * Three single-character symbols, held in an anonymous ArrayList subclass that is filled when
     * the class loads.
     */
    static ArrayList<String> reservedSymbols = new ArrayList<String>() {{
        add("$");
        add("~");
        add("#");
    }};
    /**
     * Set by initRegistry or resetRegistry. registerDistributions and reloadRegistry dereference
     * it, so one of those two must run first.
     */
    static SymbolRegistry registry;
    /**
     * Fixed N(0, 1) used by the three standardnormal functions; unlike the cache fields it is
     * never rebuilt.
     */
    private static org.apache.commons.math3.distribution.NormalDistribution standardNormal = new org.apache.commons.math3.distribution.NormalDistribution(0, 1);
    /**
     * One shared instance, thrown for every non-integer x. The trailing 0 and 1 match the min and
     * step that isInteger passes to isMultipleOf.
     */
    private static org.math.complex.StepSizeException nonIntegerError = new org.math.complex.StepSizeException("Non Integer x", true, 0, 1);
    /**
     * Shared exception whose message is set just before each throw, so its text names whichever
     * count failed most recently.
     */
    private static org.math.complex.StepSizeException invalidCountError = new org.math.complex.StepSizeException("", true, 0, 1);
    /**
     * Registered as int. It returns its single argument unchanged when that argument is a whole
     * number, so 4.0 gives 4.0, and it throws nonIntegerError for a value such as 4.5.
     */
    private static org.math.complex.Expression integerCheck = new ScalarFunction() {
        @Override
        public int arity() {
            return 1;
        }

        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            return arg[0];
        }

    };
    /**
     * Registered as discrete. It returns x when x lies on the grid min + k·step for some integer
     * k, and otherwise throws a StepSizeException.
     */
    private static org.math.complex.Expression discreteCheck = new ScalarFunction() {
        public double compute(double[] arg) {
            // The arguments are (x, min, step). A step whose magnitude is below the value from
            // StepSizeException.getMinStepSize() is rejected first. isMultipleOf with a zero step would otherwise fail
            // inside BigDecimal.remainder with ArithmeticException.
            if (Math.abs(arg[2]) < org.math.complex.StepSizeException.getMinStepSize()) {
                throw new org.math.complex.StepSizeException(org.math.complex.StepSizeException.getMinStepSizeMessage());
            }

            // The absolute step is used, so a negative step describes the same grid. For x = 2.5,
            // min = 0.5 and step = -1, difference is 2 and remainder is 0, so 2.5 is returned.
            if (!isMultipleOf(arg[0], arg[1], Math.abs(arg[2]))) {
                // The exception carries min and the absolute step alongside the message.
                throw new org.math.complex.StepSizeException(arg[0] + " didn't satisfies discrete function", true, arg[1], Math.abs(arg[2]));
            }

            return arg[0];
        }

        public int arity() {
            return 3;
        }
    };
    /**
     * Registered as gamma. It evaluates the Gamma function from commons-math, so gamma(5) returns
     * 24 and gamma(0.5) returns the square root of pi.
     */
    private static org.math.complex.Expression gammaFunction = new ScalarFunction() {
        public double compute(double[] arg) {
            return org.apache.commons.math3.special.Gamma.gamma(arg[0]);
        }

        public int arity() {
            return 1;
        }
    };

    /*######---------------------------Static advance functions---------------------------######*/
    private static org.math.complex.Expression uniformPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // Arguments are (x, a, b) here and in the cdf and inverse; the mean and variance
            // functions take only (a, b), so their cache checks read indices 0 and 1. A new
            // instance is built when the cache is empty or either bound differs.
            if (u == null || u.lower != arg[1] || u.upper != arg[2]) {
                u = new ParametricDistribution(arg[1], arg[2]);
            }
            // Inside the bounds the density is 1/(b − a), so uniformpdf(3, 0, 4) gives 0.25.
            return u.density(arg[0]);
        }

        @Override
        public int arity() {
            return 3; //3 argument: x, a, b
        }
    };
    private static org.math.complex.Expression uniformCdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (u == null || u.lower != arg[1] || u.upper != arg[2]) {
                u = new ParametricDistribution(arg[1], arg[2]);
            }
            // uniformcdf(3, 0, 4) gives (3 − 0)/(4 − 0) = 0.75.
            return u.cumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };
    /**
     * The probability comes first, so uniformcdfinv(0.75, 0, 4) returns 3.
     */
    private static org.math.complex.Expression uniformCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (u == null || u.lower != arg[1] || u.upper != arg[2]) {
                u = new ParametricDistribution(arg[1], arg[2]);
            }

            double value = u.inverseCumulativeProbability(arg[0]);
            return value;
        }

        @Override
        public int arity() {
            return 3;
        }
    };
    private static org.math.complex.Expression uniformMean = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (u == null || u.lower != arg[0] || u.upper != arg[1]) {
                u = new ParametricDistribution(arg[0], arg[1]);
            }
            // The mean is (a + b)/2, so uniformmean(0, 4) gives 2.
            return u.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2; // a, b
        }
    };

    private static org.math.complex.Expression uniformVariance = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (u == null || u.lower != arg[0] || u.upper != arg[1]) {
                u = new ParametricDistribution(arg[0], arg[1]);
            }

            // The variance is (b − a)²/12, so uniformvariance(0, 4) gives 16/12, about 1.333.
            return u.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;
        }
    };
    /*######------------------------binomial distribution functions---------------------------######*/
    private static org.math.complex.Expression binomialPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // The success count must be whole before the (int) casts below truncate it; 2.5 is
            // rejected rather than read as 2.
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            // The number of trials must also be whole. The result of setMessage is what gets
            // thrown.
            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer numbers of trial");
            }

            // getNumberOfTrials returns an int, which is widened for the comparison with the
            // double argument. So 10 and 10.0 match and the cached instance is reused.
            if (b == null || b.getNumberOfTrials() != arg[1] || b.getProbabilityOfSuccess() != arg[2]) {
                b = new org.apache.commons.math3.distribution.BinomialDistribution((int) arg[1], arg[2]);
            }
            // binomialpdf(2, 4, 0.5) gives C(4,2)·0.5⁴ = 0.375.
            return b.probability((int) arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression binomialCdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer numbers of trial");
            }

            if (b == null || b.getNumberOfTrials() != arg[1] || b.getProbabilityOfSuccess() != arg[2]) {
                b = new org.apache.commons.math3.distribution.BinomialDistribution((int) arg[1], arg[2]);
            }

            // Gives P(X ≤ x); binomialcdf(2, 4, 0.5) gives 0.6875.
            return b.cumulativeProbability((int) arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression binomialCdfInv = new ScalarFunction() {

        @Override
        public double compute(double[] arg) {
            // arg[0] is a probability here, so only the trial count is checked. The result is the
            // smallest k whose cumulative probability reaches arg[0], returned as a double.
            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer numbers of trial");
            }

            if (b == null || b.getNumberOfTrials() != arg[1] || b.getProbabilityOfSuccess() != arg[2]) {
                b = new org.apache.commons.math3.distribution.BinomialDistribution((int) arg[1], arg[2]);
            }

            return b.inverseCumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression binomialMean = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw invalidCountError.setMessage("Non Integer numbers of trial");
            }

            // Mean and variance take (n, p), so the integer check and the cache comparison move to
            // indices 0 and 1.
            if (b == null || b.getNumberOfTrials() != arg[0] || b.getProbabilityOfSuccess() != arg[1]) {
                b = new org.apache.commons.math3.distribution.BinomialDistribution((int) arg[0], arg[1]);
            }

            // Gives n·p, so binomialmean(10, 0.3) gives 3.
            return b.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression binomialVariance = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw invalidCountError.setMessage("Non Integer numbers of trial");
            }

            if (b == null || b.getNumberOfTrials() != arg[0] || b.getProbabilityOfSuccess() != arg[1]) {
                b = new org.apache.commons.math3.distribution.BinomialDistribution((int) arg[0], arg[1]);
            }

            // Gives n·p·(1 − p), so binomialvariance(10, 0.3) gives 2.1.
            return b.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;
        }
    };
    /*######-------------------------exponential distribution functions--------------######*/
    private static org.math.complex.Expression exponentialPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // The exponential distribution here is set by its mean, not its rate, so
            // exponentialpdf(x, 2) uses rate 0.5.
            if (e == null || e.getMean() != arg[1]) {
                e = new org.apache.commons.math3.distribution.ExponentialDistribution(arg[1]);
            }
            // For x = 0 and mean 2 the density is 1/2 = 0.5.
            return e.density(arg[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression exponentialCdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (e == null || e.getMean() != arg[1]) {
                e = new org.apache.commons.math3.distribution.ExponentialDistribution(arg[1]);
            }
            // Gives 1 − e^(−x/mean), so exponentialcdf(2, 2) is about 0.632.
            return e.cumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression exponentialCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (e == null || e.getMean() != arg[1]) {
                e = new org.apache.commons.math3.distribution.ExponentialDistribution(arg[1]);
            }
            // exponentialcdfinv(0.5, 2) gives 2·ln 2, about 1.386.
            return e.inverseCumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression exponentialMean = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (e == null || e.getMean() != arg[0]) {
                e = new org.apache.commons.math3.distribution.ExponentialDistribution(arg[0]);
            }
            // The mean equals the parameter, and the variance below is its square, so
            // exponentialvariance(2) gives 4.
            return e.getNumericalMean();
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression exponentialVariance = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (e == null || e.getMean() != arg[0]) {
                e = new org.apache.commons.math3.distribution.ExponentialDistribution(arg[0]);
            }
            return e.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 1;
        }
    };
    /*######---------------------------------normal distribution functions---------------------------------######*/
    private static org.math.complex.Expression normalPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // Arguments are (x, mean, standard deviation). commons-math rejects a standard
            // deviation that is not positive when it builds the instance.
            if (s == null || s.getMean() != arg[1] || s.getStandardDeviation() != arg[2]) {
                s = new org.apache.commons.math3.distribution.NormalDistribution(arg[1], arg[2]);
            }
            return s.density(arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression normalCdf = new ScalarFunction() {

        @Override
        public double compute(double[] arg) {
            if (s == null || s.getMean() != arg[1] || s.getStandardDeviation() != arg[2]) {
                s = new org.apache.commons.math3.distribution.NormalDistribution(arg[1], arg[2]);
            }
            // normalcdf(110, 100, 10) standardizes to z = 1 and gives about 0.841.
            return s.cumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression normalCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (s == null || s.getMean() != arg[1] || s.getStandardDeviation() != arg[2]) {
                s = new org.apache.commons.math3.distribution.NormalDistribution(arg[1], arg[2]);
            }
            // normalcdfinv(0.975, 0, 1) gives about 1.96.
            return s.inverseCumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression standardNormalPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {

            // No cache check is needed because these parameters never change.
            return standardNormal.density(arg[0]);
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression standardNormalCdf = new ScalarFunction() {

        @Override
        public double compute(double[] arg) {
            return standardNormal.cumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression standardNormalCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            return standardNormal.inverseCumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 1;
        }
    };
    /*######------------------------------Geometric distribution functions----------------------------------######*/
    private static org.math.complex.Expression geometricPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // x must be whole. GeometricDistribution counts failures before the first success, so
            // x = 0 is a valid outcome.
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            if (g == null || g.getProbabilityOfSuccess() != arg[1]) {
                g = new org.apache.commons.math3.distribution.GeometricDistribution(arg[1]);
            }

            // P(X = x) = p(1 − p)^x, so geometricpdf(2, 0.5) gives 0.125.
            return g.probability((int) arg[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression geometricCdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            if (g == null || g.getProbabilityOfSuccess() != arg[1]) {
                g = new org.apache.commons.math3.distribution.GeometricDistribution(arg[1]);
            }

            // geometriccdf(2, 0.5) gives 1 − 0.5³ = 0.875.
            return g.cumulativeProbability((int) arg[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression geometricCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (g == null || g.getProbabilityOfSuccess() != arg[1]) {
                g = new org.apache.commons.math3.distribution.GeometricDistribution(arg[1]);
            }
            // arg[0] is a probability, so it gets no integer check.
            return g.inverseCumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 2;

        }
    };

    private static org.math.complex.Expression geometricMean = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (g == null || g.getProbabilityOfSuccess() != arg[0]) {
                g = new org.apache.commons.math3.distribution.GeometricDistribution(arg[0]);
            }
            // Gives (1 − p)/p, so geometricmean(0.25) gives 3. The variance below is (1 − p)/p²,
            // so geometricvariance(0.25) gives 12.
            return g.getNumericalMean();
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression geometricVariance = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (g == null || g.getProbabilityOfSuccess() != arg[0]) {
                g = new org.apache.commons.math3.distribution.GeometricDistribution(arg[0]);
            }
            return g.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 1;
        }
    };
    /*######----------------------------Hypergeometric distribution functions------------------------------*/
    private static org.math.complex.Expression hypergeometricPdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // Arguments are (x, population size, successes in the population, sample size). The
            // counts are checked in that order, so the first one that is not whole decides the
            // message.
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer population size");
            }

            if (!isInteger(arg[2])) {
                throw invalidCountError.setMessage("Non Integer number of success");
            }

            if (!isInteger(arg[3])) {
                throw invalidCountError.setMessage("Non Integer sample size");
            }

            // All three getters return ints, which are widened for the exact comparison with the
            // double arguments.
            if (h == null || h.getPopulationSize() != arg[1] || h.getNumberOfSuccesses() != arg[2] || h.getSampleSize() != arg[3]) {
                h = new org.apache.commons.math3.distribution.HypergeometricDistribution((int) arg[1], (int) arg[2], (int) arg[3]);
            }

            // hypergeometricpdf(1, 10, 4, 3) gives C(4,1)·C(6,2)/C(10,3) = 60/120 = 0.5.
            return h.probability((int) arg[0]);
        }

        @Override
        public int arity() {
            return 4;
        }
    };

    private static org.math.complex.Expression hypergeometricCdf = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw nonIntegerError;
            }

            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer population size");
            }

            if (!isInteger(arg[2])) {
                throw invalidCountError.setMessage("Non Integer number of success");
            }

            if (!isInteger(arg[3])) {
                throw invalidCountError.setMessage("Non Integer sample size");
            }

            if (h == null || h.getPopulationSize() != arg[1] || h.getNumberOfSuccesses() != arg[2] || h.getSampleSize() != arg[3]) {
                h = new org.apache.commons.math3.distribution.HypergeometricDistribution((int) arg[1], (int) arg[2], (int) arg[3]);
            }

            return h.cumulativeProbability((int) arg[0]);
        }

        @Override
        public int arity() {
            return 4;
        }
    };

    private static org.math.complex.Expression hypergeometricCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // arg[0] is a probability, so only the three counts are checked.
            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer population size");
            }

            if (!isInteger(arg[2])) {
                throw invalidCountError.setMessage("Non Integer number of success");
            }

            if (!isInteger(arg[3])) {
                throw invalidCountError.setMessage("Non Integer sample size");
            }

            if (h == null || h.getPopulationSize() != arg[1] || h.getNumberOfSuccesses() != arg[2] || h.getSampleSize() != arg[3]) {
                h = new org.apache.commons.math3.distribution.HypergeometricDistribution((int) arg[1], (int) arg[2], (int) arg[3]);
            }
            return h.inverseCumulativeProbability(arg[0]);
        }

        @Override
        public int arity() {
            return 4;
        }
    };

    private static org.math.complex.Expression hypergeometricMean = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            // Mean and variance take the counts alone, so the checks start at index 0.
            if (!isInteger(arg[0])) {
                throw invalidCountError.setMessage("Non Integer population size");
            }

            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer number of success");
            }

            if (!isInteger(arg[2])) {
                throw invalidCountError.setMessage("Non Integer sample size");
            }

            if (h == null || h.getPopulationSize() != arg[0] || h.getNumberOfSuccesses() != arg[1] || h.getSampleSize() != arg[2]) {
                h = new org.apache.commons.math3.distribution.HypergeometricDistribution((int) arg[0], (int) arg[1], (int) arg[2]);
            }

            // Gives sample·successes/population, so hypergeometricmean(10, 4, 3) gives 1.2.
            return h.getNumericalMean();
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression hypergeometricVariance = new ScalarFunction() {
        @Override
        public double compute(double[] arg) {
            if (!isInteger(arg[0])) {
                throw invalidCountError.setMessage("Non Integer population size");
            }

            if (!isInteger(arg[1])) {
                throw invalidCountError.setMessage("Non Integer number of success");
            }

            if (!isInteger(arg[2])) {
                throw invalidCountError.setMessage("Non Integer sample size");
            }

            if (h == null || h.getPopulationSize() != arg[0] || h.getNumberOfSuccesses() != arg[1] || h.getSampleSize() != arg[2]) {
                h = new org.apache.commons.math3.distribution.HypergeometricDistribution((int) arg[0], (int) arg[1], (int) arg[2]);
            }

            return h.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    /*###---------------------------------Beta distribution functions--------------------------------------###*/
    private static org.math.complex.Expression betaPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, alpha, beta); mean and variance take only (alpha, beta).
            if (be == null || be.getAlpha() != args[1] || be.getBeta() != args[2]) {
                be = new org.apache.commons.math3.distribution.BetaDistribution(args[1], args[2]);
            }
            // betapdf(0.5, 2, 2) gives 6·0.5·0.5 = 1.5.
            return be.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression betaCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (be == null || be.getAlpha() != args[1] || be.getBeta() != args[2]) {
                be = new org.apache.commons.math3.distribution.BetaDistribution(args[1], args[2]);
            }
            return be.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression betaCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (be == null || be.getAlpha() != args[1] || be.getBeta() != args[2]) {
                be = new org.apache.commons.math3.distribution.BetaDistribution(args[1], args[2]);
            }
            return be.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression betaMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (be == null || be.getAlpha() != args[0] || be.getBeta() != args[1]) {
                be = new org.apache.commons.math3.distribution.BetaDistribution(args[0], args[1]);
            }
            // Gives alpha/(alpha + beta), so betamean(2, 3) gives 0.4.
            return be.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression betaVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (be == null || be.getAlpha() != args[0] || be.getBeta() != args[1]) {
                be = new org.apache.commons.math3.distribution.BetaDistribution(args[0], args[1]);
            }
            return be.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    /*####-------------------------------Gamma distribution functions----------------------------------*/

    private static org.math.complex.Expression gammaPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, shape, scale), in the same order as the GammaDistribution
            // constructor.
            if (ga == null || ga.getShape() != args[1] || ga.getScale() != args[2]) {
                ga = new org.apache.commons.math3.distribution.GammaDistribution(args[1], args[2]);
            }
            return ga.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression gammaCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ga == null || ga.getShape() != args[1] || ga.getScale() != args[2]) {
                ga = new org.apache.commons.math3.distribution.GammaDistribution(args[1], args[2]);
            }
            return ga.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression gammaCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ga == null || ga.getShape() != args[1] || ga.getScale() != args[2]) {
                ga = new org.apache.commons.math3.distribution.GammaDistribution(args[1], args[2]);
            }
            return ga.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression gammaMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ga == null || ga.getShape() != args[0] || ga.getScale() != args[1]) {
                ga = new org.apache.commons.math3.distribution.GammaDistribution(args[0], args[1]);
            }
            // The mean is shape·scale and the variance below is shape·scale², so gammamean(2, 3)
            // gives 6 and gammavariance(2, 3) gives 18.
            return ga.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression gammaVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ga == null || ga.getShape() != args[0] || ga.getScale() != args[1]) {
                ga = new org.apache.commons.math3.distribution.GammaDistribution(args[0], args[1]);
            }
            return ga.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;

        }
    };
    /*#-------------------------------------Chi square distribution functions----------------------------------*/

    private static org.math.complex.Expression chisquarePdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // A single parameter, the degrees of freedom, follows x.
            if (ch == null || ch.getDegreesOfFreedom() != args[1]) {
                ch = new org.apache.commons.math3.distribution.ChiSquaredDistribution(args[1]);
            }
            return ch.density(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression chisquareCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ch == null || ch.getDegreesOfFreedom() != args[1]) {
                ch = new org.apache.commons.math3.distribution.ChiSquaredDistribution(args[1]);
            }
            return ch.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression chisquareCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ch == null || ch.getDegreesOfFreedom() != args[1]) {
                ch = new org.apache.commons.math3.distribution.ChiSquaredDistribution(args[1]);
            }
            return ch.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression chisquareMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ch == null || ch.getDegreesOfFreedom() != args[0]) {
                ch = new org.apache.commons.math3.distribution.ChiSquaredDistribution(args[0]);
            }
            // The mean equals the degrees of freedom and the variance below is twice that, so
            // chisquarevariance(4) gives 8.
            return ch.getNumericalMean();
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression chisquareVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ch == null || ch.getDegreesOfFreedom() != args[0]) {
                ch = new org.apache.commons.math3.distribution.ChiSquaredDistribution(args[0]);
            }
            return ch.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 1;

        }
    };

    /*###-----------------------------------Cauchy distribution functions-----------------------------------###*/

    private static org.math.complex.Expression cauchyPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, median, scale).
            if (ca == null || ca.getMedian() != args[1] || ca.getScale() != args[2]) {
                ca = new org.apache.commons.math3.distribution.CauchyDistribution(args[1], args[2]);
            }
            // cauchypdf(0, 0, 1) gives 1/pi, about 0.318.
            return ca.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression cauchyCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ca == null || ca.getMedian() != args[1] || ca.getScale() != args[2]) {
                ca = new org.apache.commons.math3.distribution.CauchyDistribution(args[1], args[2]);
            }
            return ca.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression cauchyCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ca == null || ca.getMedian() != args[1] || ca.getScale() != args[2]) {
                ca = new org.apache.commons.math3.distribution.CauchyDistribution(args[1], args[2]);
            }
            return ca.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression cauchyMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ca == null || ca.getMedian() != args[0] || ca.getScale() != args[1]) {
                ca = new org.apache.commons.math3.distribution.CauchyDistribution(args[0], args[1]);
            }
            // commons-math reports NaN for both the Cauchy mean and the Cauchy variance, since
            // neither exists for this distribution.
            return ca.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression cauchyVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ca == null || ca.getMedian() != args[0] || ca.getScale() != args[1]) {
                ca = new org.apache.commons.math3.distribution.CauchyDistribution(args[0], args[1]);
            }
            return ca.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;

        }
    };

    /*###-----------------------------------F distribution functions-----------------------------------###*/
    private static org.math.complex.Expression fPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, numerator degrees of freedom, denominator degrees of freedom).
            if (f == null || f.getNumeratorDegreesOfFreedom() != args[1] || f.getDenominatorDegreesOfFreedom() != args[2]) {
                f = new org.apache.commons.math3.distribution.FDistribution(args[1], args[2]);
            }
            return f.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression fCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (f == null || f.getNumeratorDegreesOfFreedom() != args[1] || f.getDenominatorDegreesOfFreedom() != args[2]) {
                f = new org.apache.commons.math3.distribution.FDistribution(args[1], args[2]);
            }
            return f.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression fCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (f == null || f.getNumeratorDegreesOfFreedom() != args[1] || f.getDenominatorDegreesOfFreedom() != args[2]) {
                f = new org.apache.commons.math3.distribution.FDistribution(args[1], args[2]);
            }
            return f.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression fMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (f == null || f.getNumeratorDegreesOfFreedom() != args[0] || f.getDenominatorDegreesOfFreedom() != args[1]) {
                f = new org.apache.commons.math3.distribution.FDistribution(args[0], args[1]);
            }
            // The mean is d2/(d2 − 2) when the denominator degrees of freedom exceed 2, so
            // fmean(5, 10) gives 1.25. For smaller values commons-math gives NaN.
            return f.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression fVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (f == null || f.getNumeratorDegreesOfFreedom() != args[0] || f.getDenominatorDegreesOfFreedom() != args[1]) {
                f = new org.apache.commons.math3.distribution.FDistribution(args[0], args[1]);
            }
            return f.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;

        }
    };

    /*###-----------------------------------Lognormal distribution functions-----------------------------------*/

    private static org.math.complex.Expression lognormalPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, scale, shape), where scale and shape are the mean and standard
            // deviation of ln X.
            if (ln == null || ln.getScale() != args[1] || ln.getShape() != args[2]) {
                ln = new org.apache.commons.math3.distribution.LogNormalDistribution(args[1], args[2]);
            }
            return ln.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression lognormalCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ln == null || ln.getScale() != args[1] || ln.getShape() != args[2]) {
                ln = new org.apache.commons.math3.distribution.LogNormalDistribution(args[1], args[2]);
            }
            return ln.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression lognormalCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ln == null || ln.getScale() != args[1] || ln.getShape() != args[2]) {
                ln = new org.apache.commons.math3.distribution.LogNormalDistribution(args[1], args[2]);
            }
            return ln.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression lognormalMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ln == null || ln.getScale() != args[0] || ln.getShape() != args[1]) {
                ln = new org.apache.commons.math3.distribution.LogNormalDistribution(args[0], args[1]);
            }
            // Gives exp(scale + shape²/2), so lognormalmean(0, 1) gives about 1.649.
            return ln.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression lognormalVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (ln == null || ln.getScale() != args[0] || ln.getShape() != args[1]) {
                ln = new org.apache.commons.math3.distribution.LogNormalDistribution(args[0], args[1]);
            }
            return ln.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;

        }
    };

    /*###-----------------------------------Pareto distribution functions-----------------------------------*/

    private static org.math.complex.Expression paretoPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, scale, shape); the scale is the smallest value with non-zero
            // density.
            if (pa == null || pa.getScale() != args[1] || pa.getShape() != args[2]) {
                pa = new org.apache.commons.math3.distribution.ParetoDistribution(args[1], args[2]);
            }
            // paretopdf(2, 1, 2) gives 2·1²/2³ = 0.25.
            return pa.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression paretoCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (pa == null || pa.getScale() != args[1] || pa.getShape() != args[2]) {
                pa = new org.apache.commons.math3.distribution.ParetoDistribution(args[1], args[2]);
            }
            return pa.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression paretoCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (pa == null || pa.getScale() != args[1] || pa.getShape() != args[2]) {
                pa = new org.apache.commons.math3.distribution.ParetoDistribution(args[1], args[2]);
            }
            return pa.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression paretoMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (pa == null || pa.getScale() != args[0] || pa.getShape() != args[1]) {
                pa = new org.apache.commons.math3.distribution.ParetoDistribution(args[0], args[1]);
            }
            // For a shape above 1 the mean is shape·scale/(shape − 1), so paretomean(1, 2) gives
            // 2.
            return pa.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression paretoVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (pa == null || pa.getScale() != args[0] || pa.getShape() != args[1]) {
                pa = new org.apache.commons.math3.distribution.ParetoDistribution(args[0], args[1]);
            }
            return pa.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;

        }
    };

    /*###-----------------------------------Poisson distribution functions-----------------------------------*/

    private static org.math.complex.Expression poissonPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // x must be whole before the (int) cast. The single parameter is the mean, which the
            // cache check reads back through getMean.
            if (!isInteger(args[0])) {
                throw nonIntegerError;
            }
            if (po == null || po.getMean() != args[1]) {
                po = new org.apache.commons.math3.distribution.PoissonDistribution(args[1]);
            }
            // poissonpdf(2, 3) gives e⁻³·3²/2, about 0.224.
            return po.probability((int) args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression poissonCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (!isInteger(args[0])) {
                throw nonIntegerError;
            }
            if (po == null || po.getMean() != args[1]) {
                po = new org.apache.commons.math3.distribution.PoissonDistribution(args[1]);
            }
            return po.cumulativeProbability((int) args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression poissonCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (po == null || po.getMean() != args[1]) {
                po = new org.apache.commons.math3.distribution.PoissonDistribution(args[1]);
            }
            // arg[0] is a probability, so no integer check comes before it.
            return po.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression poissonMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (po == null || po.getMean() != args[0]) {
                po = new org.apache.commons.math3.distribution.PoissonDistribution(args[0]);
            }
            // The mean and the variance both equal the parameter, so poissonvariance(3) gives 3.
            return po.getNumericalMean();
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression poissonVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (po == null || po.getMean() != args[0]) {
                po = new org.apache.commons.math3.distribution.PoissonDistribution(args[0]);
            }
            return po.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 1;

        }
    };

    /*########-----------------------------t distribution functions-----------------------------#########*/
    private static org.math.complex.Expression tPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Only the degrees of freedom follow x.
            if (t == null || t.getDegreesOfFreedom() != args[1]) {
                t = new org.apache.commons.math3.distribution.TDistribution(args[1]);
            }
            return t.density(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression tCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (t == null || t.getDegreesOfFreedom() != args[1]) {
                t = new org.apache.commons.math3.distribution.TDistribution(args[1]);
            }
            // By symmetry, tcdf(0, df) is 0.5 for any df.
            return t.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression tCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (t == null || t.getDegreesOfFreedom() != args[1]) {
                t = new org.apache.commons.math3.distribution.TDistribution(args[1]);
            }
            return t.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression tMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (t == null || t.getDegreesOfFreedom() != args[0]) {
                t = new org.apache.commons.math3.distribution.TDistribution(args[0]);
            }
            // The mean is 0 when the degrees of freedom exceed 1; otherwise commons-math gives
            // NaN.
            return t.getNumericalMean();
        }

        @Override
        public int arity() {
            return 1;
        }
    };

    private static org.math.complex.Expression tVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (t == null || t.getDegreesOfFreedom() != args[0]) {
                t = new org.apache.commons.math3.distribution.TDistribution(args[0]);
            }
            // The variance is df/(df − 2) when df exceeds 2, so tvariance(4) gives 2.
            return t.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 1;

        }
    };

    /*#####-----------------------------weibull distribution functions-----------------------------#####*/
    private static org.math.complex.Expression weibullPdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            // Arguments are (x, shape, scale), matching the (alpha, beta) order of
            // WeibullDistribution.
            if (w == null || w.getShape() != args[1] || w.getScale() != args[2]) {
                w = new org.apache.commons.math3.distribution.WeibullDistribution(args[1], args[2]);
            }
            return w.density(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression weibullCdf = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (w == null || w.getShape() != args[1] || w.getScale() != args[2]) {
                w = new org.apache.commons.math3.distribution.WeibullDistribution(args[1], args[2]);
            }
            // Gives 1 − e^(−(x/scale)^shape), so with shape 1 and scale 2, weibullcdf(2, 1, 2) is
            // about 0.632.
            return w.cumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression weibullCdfInv = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (w == null || w.getShape() != args[1] || w.getScale() != args[2]) {
                w = new org.apache.commons.math3.distribution.WeibullDistribution(args[1], args[2]);
            }
            return w.inverseCumulativeProbability(args[0]);
        }

        @Override
        public int arity() {
            return 3;
        }
    };

    private static org.math.complex.Expression weibullMean = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (w == null || w.getShape() != args[0] || w.getScale() != args[1]) {
                w = new org.apache.commons.math3.distribution.WeibullDistribution(args[0], args[1]);
            }
            return w.getNumericalMean();
        }

        @Override
        public int arity() {
            return 2;
        }
    };

    private static org.math.complex.Expression weibullVariance = new ScalarFunction() {
        @Override
        public double compute(double[] args) {
            if (w == null || w.getShape() != args[0] || w.getScale() != args[1]) {
                w = new org.apache.commons.math3.distribution.WeibullDistribution(args[0], args[1]);
            }
            return w.getNumericalVariance();
        }

        @Override
        public int arity() {
            return 2;

        }
    };

    /*####-------------------------------helper methods-----------------------------####*/

    static float roundToDecimals(float d, int c) {
        // Builds 10^c by repeated multiplication. The loop runs c − 1 times, so c = 2 gives 100,
        // while c = 1 or any smaller c leaves factor at 10.
        int factor = 10;
        for (int i = 1; i < c; i++) {
            factor *= 10;
        }
        // Rounds half away from zero by scaling up, testing the fraction that would be dropped,
        // then truncating. For d = 2.346 and c = 2, scaled is 234.6 and the fraction is 0.6, so
        // scaled becomes 235.6, truncates to 235, and the result is 2.35.
        float scaled = factor * d;
        float fraction = scaled - (int) scaled;
        if (d >= 0) {
            if (fraction >= 0.5f)
                scaled = scaled + 1;
        } else {
            // For negative d the fraction is zero or negative. −2.346 scales to −234.6 with
            // fraction −0.6, which fails the test, so scaled moves to −235.6, truncates to −235,
            // and the result is −2.35.
            if (!(fraction >= -0.5f))
                scaled = scaled - 1;
        }
        // The (int) cast truncates toward zero, which completes the rounding after the one-step
        // adjustment above.
        return (float) (int) scaled / factor;
    }

    /**
     * Counts exact matches of c; an empty string gives 0.
     */
    public static int countChar(String s, char c) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * Snaps x down onto the grid min + k·step by subtracting the remainder of (x − min). For x =
     * 7.3, min = 1 and step = 2, difference is 6.3 and remainder 0.3, so the result is 7.0.
     * BigDecimal.valueOf goes through the double's shortest decimal form. A zero step makes
     * remainder throw ArithmeticException, and NaN or infinite inputs make valueOf throw
     * NumberFormatException.
     */
    public static BigDecimal floorToStep(double x, double min, double step) {
        Distributions.value = BigDecimal.valueOf(x);
        Distributions.lower = BigDecimal.valueOf(min);
        Distributions.step = BigDecimal.valueOf(step);

        Distributions.difference = Distributions.value.subtract(Distributions.lower);
        Distributions.remainder = Distributions.difference.remainder(Distributions.step);
        return Distributions.value.subtract(Distributions.remainder);
    }

    /**
     * Builds a fresh registry with the int and discrete guards plus every distribution function.
     * resetRegistry differs only in leaving out those two guards.
     */
    static void initRegistry() {
        registry = new SymbolRegistry();
        registry.register("int", integerCheck);
        registry.register("discrete", discreteCheck);
        registerDistributions();
    }

    /**
     * Shows a chooser for a VIEW intent on the parsed URL. Any exception, such as no app being
     * able to handle it, is caught and reported with a toast instead.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent suggest = new Intent(Intent.ACTION_VIEW);
            suggest.setData(Uri.parse(url));
            context.startActivity(Intent.createChooser(suggest, "Choose a Web Client"));
        } catch (Exception e) {
            BaseActivity.showToast(context, "Sorry we are unable to open url");
        }
    }

    /**
     * Returns true when the text left of the first =, with spaces removed, contains a digit or one
     * of the listed operator glyphs. So "2x = y" returns true at the 2, while "y = 2x" and "f(x) =
     * x" return false. Text without any = always returns false.
     */
    public static boolean isImplicit(String s) {
        if (s.contains("=")) {
            // Only the first = splits the text. The spaces are removed so that "2 x" and "2x" are
            // handled alike.
            String leftSide = s.substring(0, s.indexOf("=")).replace(" ", "");
            for (char character : leftSide.toCharArray()) {
                if (Character.isDigit(character)) {
                    return true;
                }

                switch (character) {
                    // These cases cover pi, the square root sign, ASCII and Unicode minus, the
                    // division and multiplication signs and the decimal point, which include the
                    // glyphs that displaySymbols produces.
                    case '\u03C0':
                    case '\u221A':
                    case '/':
                    case '*':
                    case '.':
                    case '-':
                    case '+':
                    case '\u2212':
                    case '\u00F7':
                    case '\u00D7':
                        return true;
                    default:
                        // Letters, parentheses and any other characters are skipped.
                        continue;
                }
            }
        }
        return false;
    }

    /**
     * Chooses a message by testing, in order, for more than one =, then for an implicit left side,
     * and otherwise falls back to a generic text. So "2 = b = c" gets the first message even
     * though its left side also counts as implicit.
     */
    public static String explainError(String s) {
        if (countChar(s, '=') > 1) {
            return "More than 1 =";
        }

        if (Distributions.isImplicit(s)) {
            return "Sorry We Not Yes Support Implicit Function";
        }
        return "Error! : Please check entered expression";
    }

    /**
     * Snaps x up onto the grid min + k·step. For x = 7.3, min = 1 and step = 2 the remainder is
     * 0.3, so 7.0 plus one step gives 9.0. x = 7 has remainder 0 and stays at 7.
     */
    public static BigDecimal ceilToStep(double x, double min, double step) {
        Distributions.value = BigDecimal.valueOf(x);
        Distributions.lower = BigDecimal.valueOf(min);
        Distributions.step = BigDecimal.valueOf(step);

        Distributions.difference = Distributions.value.subtract(Distributions.lower);
        Distributions.remainder = Distributions.difference.remainder(Distributions.step);
        // compareTo is used instead of equals because a remainder of 0.0 has a different scale
        // from BigDecimal.ZERO. A negative remainder (x below min) already lands on the ceiling,
        // so only a positive one adds a step.
        return Distributions.remainder.compareTo(BigDecimal.ZERO) <= 0
                ? Distributions.value.subtract(Distributions.remainder) :
                Distributions.value.subtract(Distributions.remainder).add(Distributions.step);
    }

    /**
     * Rebuilds the registry with the distribution functions only; the int and discrete guards that
     * initRegistry adds are not registered here.
     */
    static void resetRegistry() {
        registry = new SymbolRegistry();
        registerDistributions();
    }

    /**
     * Whole numbers are the points of the grid 0 + k·1, so 3.0 passes and 3.5 fails with remainder
     * 0.5. Each call overwrites the shared BigDecimal scratch fields.
     */
    private static boolean isInteger(double x) {
        return isMultipleOf(x, 0, 1);
    }

    /**
     * Pops the top frame and pushes a new one. Any exception from popFrame is swallowed so the
     * push still happens. If no registry has been built, registry is null and pushFrame throws
     * NullPointerException.
     */
    static void reloadRegistry() {
        try {
            registry.popFrame();
        } catch (Exception e) {
        }
        registry.pushFrame();
    }

    static String timestamp() {
        // Uses the default locale and puts the seconds after a dot, not a colon. A new formatter
        // is created on every call.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm.ss", java.util.Locale.getDefault());

        return sdf.format(new java.util.Date());
    }

    /**
     * Tests exactly whether x − min is a whole multiple of step, using BigDecimal so that decimal
     * steps work. For x = 0.3, min = 0 and step = 0.1 the remainder is 0.0 and the result is true.
     * The same test in double arithmetic gives about 0.09999999999999998.
     */
    private static boolean isMultipleOf(double x, double min, double step) {
        Distributions.value = BigDecimal.valueOf(x);
        Distributions.lower = BigDecimal.valueOf(min);
        Distributions.step = BigDecimal.valueOf(step);

        Distributions.difference = Distributions.value.subtract(Distributions.lower);
        Distributions.remainder = Distributions.difference.remainder(Distributions.step);

        // compareTo ignores scale, so a remainder of 0.0 or 0.00 still counts as zero, where
        // equals would not.
        return Distributions.remainder.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Registers every distribution function under its lowercase name, then adds three compiled
     * normal definitions and pushes a frame above the built-ins. initRegistry and resetRegistry
     * both call it right after creating a new registry.
     */
    private static void registerDistributions() {
        registry.register("gamma", gammaFunction);
        // uniform distribution
        registry.register("uniformpdf", uniformPdf);
        registry.register("uniformcdf", uniformCdf);
        registry.register("uniformcdfinv", uniformCdfInv);
        registry.register("uniformmean", uniformMean);
        registry.register("uniformvariance", uniformVariance);

        //binomial distribution
        registry.register("binomialpdf", binomialPdf);
        registry.register("binomialcdf", binomialCdf);
        registry.register("binomialcdfinv", binomialCdfInv);
        registry.register("binomialmean", binomialMean);
        registry.register("binomialvariance", binomialVariance);

        // exponential distribution
        registry.register("exponentialpdf", exponentialPdf);
        registry.register("exponentialcdf", exponentialCdf);
        registry.register("exponentialcdfinv", exponentialCdfInv);
        registry.register("exponentialmean", exponentialMean);
        registry.register("exponentialvariance", exponentialVariance);

        // normal distribution
        //normal(x,a,b) = c
        registry.register("normalpdf", normalPdf);
        registry.register("normalcdf", normalCdf);
        registry.register("normalcdfinv", normalCdfInv);

        //shortcut for normal (normal(x,0,1))
        registry.register("standardnormalpdf", standardNormalPdf);
        registry.register("standardnormalcdf", standardNormalCdf);
        registry.register("standardnormalcdfinv", standardNormalCdfInv);

        // geometric distribution
        registry.register("geometricpdf", geometricPdf);
        registry.register("geometriccdf", geometricCdf);
        registry.register("geometriccdfinv", geometricCdfInv);
        registry.register("geometricmean", geometricMean);
        registry.register("geometricvariance", geometricVariance);

        // Hypergeometric distribution
        registry.register("hypergeometricpdf", hypergeometricPdf);
        registry.register("hypergeometriccdf", hypergeometricCdf);
        registry.register("hypergeometriccdfinv", hypergeometricCdfInv);
        registry.register("hypergeometricmean", hypergeometricMean);
        registry.register("hypergeometricvariance", hypergeometricVariance);

        // beta distribution
        registry.register("betapdf", betaPdf);
        registry.register("betacdf", betaCdf);
        registry.register("betacdfinv", betaCdfInv);
        registry.register("betamean", betaMean);
        registry.register("betavariance", betaVariance);

        // gamma distribution
        registry.register("gammapdf", gammaPdf);
        registry.register("gammacdf", gammaCdf);
        registry.register("gammacdfinv", gammaCdfInv);
        registry.register("gammamean", gammaMean);
        registry.register("gammavariance", gammaVariance);

        // chi square distribution
        registry.register("chisquarepdf", chisquarePdf);
        registry.register("chisquarecdf", chisquareCdf);
        registry.register("chisquarecdfinv", chisquareCdfInv);
        registry.register("chisquaremean", chisquareMean);
        registry.register("chisquarevariance", chisquareVariance);

        // cauchy distribution
        registry.register("cauchypdf", cauchyPdf);
        registry.register("cauchycdf", cauchyCdf);
        registry.register("cauchycdfinv", cauchyCdfInv);
        registry.register("cauchymean", cauchyMean);
        registry.register("cauchyvariance", cauchyVariance);

        // F distribution
        registry.register("fpdf", fPdf);
        registry.register("fcdf", fCdf);
        registry.register("fcdfinv", fCdfInv);
        registry.register("fmean", fMean);
        registry.register("fvariance", fVariance);

        // lognormal distribution
        registry.register("lognormalpdf", lognormalPdf);
        registry.register("lognormalcdf", lognormalCdf);
        registry.register("lognormalcdfinv", lognormalCdfInv);
        registry.register("lognormalmean", lognormalMean);
        registry.register("lognormalvariance", lognormalVariance);

        // Pareto distribution
        registry.register("paretopdf", paretoPdf);
        registry.register("paretocdf", paretoCdf);
        registry.register("paretocdfinv", paretoCdfInv);
        registry.register("paretomean", paretoMean);
        registry.register("paretovariance", paretoVariance);

        // poisson distribution
        registry.register("poissonpdf", poissonPdf);
        registry.register("poissoncdf", poissonCdf);
        registry.register("poissoncdfinv", poissonCdfInv);
        registry.register("poissonmean", poissonMean);
        registry.register("poissonvariance", poissonVariance);

        // t distribution
        registry.register("tpdf", tPdf);
        registry.register("tcdf", tCdf);
        registry.register("tcdfinv", tCdfInv);
        registry.register("tmean", tMean);
        registry.register("tvariance", tVariance);

        // weibull distribution
        registry.register("weibullpdf", weibullPdf);
        registry.register("weibullcdf", weibullCdf);
        registry.register("weibullcdfinv", weibullCdfInv);
        registry.register("weibullmean", weibullMean);
        registry.register("weibullvariance", weibullVariance);

        try {
            // Each string defines normalpdf, normalcdf or normalcdfinv of a single x as the
            // matching standard normal function, next to the three-argument functions registered
            // above.
            registry.define(registry.compile("normalpdf(x) = standardnormalpdf(x)"));
            registry.define(registry.compile("normalcdf(x) = standardnormalcdf(x)"));
            registry.define(registry.compile("normalcdfinv(x) = standardnormalcdfinv(x)"));
        } catch (SyntaxException ex) {
            // Fixed built-in definitions; fail loudly if they do not parse.
            throw new Error("" + ex);
        }
        // The frame pushed here is the one that reloadRegistry later pops and replaces.
        registry.pushFrame();
    }

    /**
     * Three independent boolean markers, all false until their setters are called.
     */
    public static class Flags {
        private boolean defined;
        private boolean reserved;
        private boolean predefined;

        public Flags() {
        }

        public void setDefined(boolean defined) {
            this.defined = defined;
        }

        public boolean isDefined() {
            return defined;
        }

        public void setReserved(boolean reserved) {
            this.reserved = reserved;
        }

        public boolean isReserved() {
            return reserved;
        }

        public void setPredefined(boolean predefined) {
            this.predefined = predefined;
        }

        public boolean isPredefined() {
            return predefined;
        }
    }

    /**
     * denominator and numerator hold the fraction from the most recent rebuild in solveFor.
     */
    public static class Solver {
        /**
         * NaN never equals itself, so the first solveFor call always builds a fraction.
         */
        private double lastInput = Double.NaN;
        private org.apache.commons.math3.fraction.Fraction fraction;

        public double denominator;
        public double numerator;

        public Solver() {

        }

        /**
         * The fraction is rebuilt, and denominator and numerator refreshed, only when the input differs from
         * the previous one. Repeated calls with the same input keep the earlier bounds.
         */
        public void solveFor(double input) {
            // This is an exact double comparison, so an input that differs only in its last bit
            // still triggers a rebuild.
            if (lastInput != input) {
                // Approximates the input by continued fractions, stopping within 1e-16 or after 10
                // iterations. commons-math throws FractionConversionException when it cannot
                // converge in time. For 0.75 the result is 3/4.
                fraction = new org.apache.commons.math3.fraction.Fraction(input, 1e-16, 10);
                lastInput = input;
                // Fraction holds ints, which are widened into these double fields; for 3/4,
                // numerator becomes 3.0 and denominator 4.0.
                denominator = fraction.getDenominator();
                numerator = fraction.getNumerator();
            }
        }
    }

    // Uniform distribution that keeps its bounds so cached instances can be compared.
    private static class ParametricDistribution extends org.apache.commons.math3.distribution.UniformRealDistribution {
        /**
         * The bounds are kept here as well so the uniform functions can compare them with the
         * requested a and b.
         */
        private double lower;
        private double upper;

        public ParametricDistribution(double lower, double upper) {
            // The superclass rejects a lower bound that is not below the upper one, so such calls
            // fail before these fields are set.
            super(lower, upper);
            this.lower = lower;
            this.upper = upper;
        }
    }

}
