/*
 * Checks the calculator's distribution functions against commons-math3 by evaluating call text
 * through Distributions.registry, and also checks the int, discrete and gamma helpers and a
 * SettingsStore round trip of SavedItem lists. Every evaluation goes through eval, so the
 * registry's parsing of "name(a,b,...)" is exercised along with the function itself. The FAMILIES
 * table drives a single loop that checks pdf, cdf, cdfinv, mean and variance for each family.
 */
package com.calculator.ui;

import org.apache.commons.math3.distribution.*;
import org.apache.commons.math3.special.Gamma;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.math.complex.StepSizeException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DistributionsTest {

    /**
     * Probability passed to every cdfinv call, and the same P goes to inverseCumulativeProbability
     * for the expected value.
     */
    private static final double P = 0.3;

    /**
     * Family prefix, commons-math3's own distribution, the point x, then the parameters.
     */
    private static final Object[][] FAMILIES = {
            {"uniform", new UniformRealDistribution(1, 4), 2.0, new double[]{1, 4}},
            {"binomial", new BinomialDistribution(10, 0.3), 3.0, new double[]{10, 0.3}},
            {"exponential", new ExponentialDistribution(2), 1.5, new double[]{2}},
            {"normal", new NormalDistribution(1, 2), 0.5, new double[]{1, 2}},
            {"geometric", new GeometricDistribution(0.2), 3.0, new double[]{0.2}},
            {"hypergeometric", new HypergeometricDistribution(20, 7, 5), 2.0, new double[]{20, 7, 5}},
            {"beta", new BetaDistribution(2, 3), 0.4, new double[]{2, 3}},
            {"gamma", new GammaDistribution(2, 3), 2.5, new double[]{2, 3}},
            {"chisquare", new ChiSquaredDistribution(4), 3.0, new double[]{4}},
            {"cauchy", new CauchyDistribution(1, 2), 0.5, new double[]{1, 2}},
            {"f", new FDistribution(5, 10), 1.2, new double[]{5, 10}},
            {"lognormal", new LogNormalDistribution(0.5, 0.8), 1.5, new double[]{0.5, 0.8}},
            {"pareto", new ParetoDistribution(1, 3), 1.5, new double[]{1, 3}},
            {"poisson", new PoissonDistribution(4), 3.0, new double[]{4}},
            {"t", new TDistribution(5), 0.7, new double[]{5}},
            {"weibull", new WeibullDistribution(2, 3), 1.5, new double[]{2, 3}},
    };

    @Before
    public void setUp() {
        // Runs before every test, so no test relies on another test having built the registry
        // first.
        Distributions.initRegistry();
    }

    /**
     * Appends each argument as a Java double, so eval("betapdf", 0.4, 2, 3) produces the text
     * betapdf(0.4,2.0,3.0). The registry parses that text and evaluate() computes the result.
     */
    private static double eval(String name, double... args) throws Exception {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i == 0 ? "" : ",").append(args[i]);
        // The closing parenthesis is added after the loop, so zero arguments give name().
        return Distributions.registry.evaluate(call.append(')').toString()).evaluate();
    }

    /**
     * Puts the point or probability in front of the family parameters and leaves rest unchanged,
     * e.g. prepend(2.0, {1, 4}) gives {2.0, 1, 4} for uniformpdf(2.0,1.0,4.0).
     */
    private static double[] prepend(double first, double[] rest) {
        double[] all = new double[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    @Test
    public void familiesMatchCommonsMath() throws Exception {
        for (Object[] row : FAMILIES) {
            String name = (String) row[0];
            double x = (Double) row[2];
            double[] params = (double[]) row[3];
            double[] expected;
            // Continuous rows are compared by density. The integer rows (binomial, geometric,
            // hypergeometric, poisson) take the else branch, where x is cast to int and the
            // probability mass at that integer is used.
            if (row[1] instanceof RealDistribution) {
                RealDistribution d = (RealDistribution) row[1];
                expected = new double[]{d.density(x), d.cumulativeProbability(x),
                        d.inverseCumulativeProbability(P), d.getNumericalMean(), d.getNumericalVariance()};
            } else {
                IntegerDistribution d = (IntegerDistribution) row[1];
                expected = new double[]{d.probability((int) x), d.cumulativeProbability((int) x),
                        d.inverseCumulativeProbability(P), d.getNumericalMean(), d.getNumericalVariance()};
            }
            String[] names = {name + "pdf", name + "cdf", name + "cdfinv",
                    name + "mean", name + "variance"};
            // pdf and cdf take x first, cdfinv takes P first, and mean and variance take only the
            // parameters.
            double[][] args = {prepend(x, params), prepend(x, params), prepend(P, params), params, params};
            // The normal family has no mean or variance functions.
            int count = name.equals("normal") ? 3 : 5;
            // For normal only indices 0 to 2 (pdf, cdf, cdfinv) run. The function name is the
            // failure message, so a mismatch shows which call differed.
            for (int i = 0; i < count; i++)
                assertEquals(names[i], expected[i], eval(names[i], args[i]), 1e-9);
        }

        // The one-argument normal functions are definitions over the standard normal.
        NormalDistribution standard = new NormalDistribution(0, 1);
        // The same names also accept three arguments in the loop above, so the registry accepts
        // both argument counts.
        assertEquals(standard.density(0.5), eval("normalpdf", 0.5), 1e-9);
        assertEquals(standard.cumulativeProbability(0.5), eval("normalcdf", 0.5), 1e-9);
        assertEquals(standard.inverseCumulativeProbability(P), eval("normalcdfinv", P), 1e-9);
    }

    @Test
    public void intDiscreteAndGamma() throws Exception {
        // A whole-number argument comes back unchanged, while 3.2 throws instead of being rounded.
        assertEquals(3, eval("int", 3), 0);
        assertThrows(StepSizeException.class, () -> eval("int", 3.2));

        // discrete(value, minimum, step) accepts 2.5 because it is exactly two steps of 1 above
        // 0.5.
        assertEquals(2.5, eval("discrete", 2.5, 0.5, 1), 0);
        // 2.3 is not on the grid 0, 0.5, 1, ..., and the exception reports the minimum and step
        // that were used for the check.
        StepSizeException off = assertThrows(StepSizeException.class, () -> eval("discrete", 2.3, 0, 0.5));
        assertEquals(0, off.getMinimum(), 0);
        assertEquals(0.5, off.getStepSize(), 0);
        // 1 lies on the grid 0, 0.05, 0.10, ..., yet the call still fails with the minimum-step
        // message, so the step of 0.05 itself is refused.
        StepSizeException fine = assertThrows(StepSizeException.class, () -> eval("discrete", 1, 0, 0.05));
        assertEquals(StepSizeException.getMinStepSizeMessage(), fine.getMessage());

        // With one argument, gamma is the gamma function rather than the gamma distribution
        // family.
        assertEquals(Gamma.gamma(4.5), eval("gamma", 4.5), 1e-9);
    }

    @Test
    public void gammaCacheComparesTheScale() throws Exception {
        GammaDistribution d = new GammaDistribution(2, 2);
        String[] names = {"gammapdf", "gammacdf", "gammacdfinv", "gammamean", "gammavariance"};
        double[] expected = {d.density(2), d.cumulativeProbability(2), d.inverseCumulativeProbability(P),
                d.getNumericalMean(), d.getNumericalVariance()};
        // Same order as names: x = 2, shape 2 and scale 2 for pdf and cdf, P first for cdfinv, and
        // only shape and scale for mean and variance.
        double[][] args = {{2, 2, 2}, {2, 2, 2}, {P, 2, 2}, {2, 2}, {2, 2}};
        for (int i = 0; i < names.length; i++) {
            // Each checked call with shape 2 and scale 2 follows a call with the same shape but
            // scale 3. A result reused from that earlier call would differ from the scale-2
            // expected value.
            eval("gammapdf", 2, 2, 3);
            assertEquals(names[i], expected[i], eval(names[i], args[i]), 1e-9);
        }
    }

    @Test
    public void objectListRoundTripsThroughGson() {
        // Built on Robolectric's application context, so data is stored in the simulated app.
        SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
        // One item has expressions containing a comma, '=' and parentheses, and the other has an
        // empty list, so both cases must survive storage.
        ArrayList<SavedItem> items = new ArrayList<>(Arrays.asList(
                new SavedItem("One", new ArrayList<>(Arrays.asList("x^2", "f(x) = 2x, 3")), "k1"),
                new SavedItem("Two", new ArrayList<>(), "k2")));
        store.putObjectList("files", items);

        ArrayList<SavedItem> back = store.getObjectList("files", SavedItem.class);
        assertEquals(items.size(), back.size());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(items.get(i).getTitle(), back.get(i).getTitle());
            assertEquals(items.get(i).getKey(), back.get(i).getKey());
            // List equality compares element by element, so both order and content must come back
            // unchanged.
            assertEquals(items.get(i).getExpressions(), back.get(i).getExpressions());
        }
    }
}
