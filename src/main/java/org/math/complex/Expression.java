/*
 * Base type of compiled functions. Subclasses supply arity() and the two array-based evaluate
 * methods, and the fixed-count overloads here only pack their arguments into an array for them.
 */
package org.math.complex;

/**
 * A function of arity() arguments, evaluated on real values (NaN where the result is not real) or on
 * complex values.
 */
public abstract class Expression {

	public abstract int arity();

	public abstract double evaluate(double[] args);

	public abstract Complex evaluate(Complex[] args);

	public double evaluate() {
		return evaluate(new double[0]);
	}

	public double evaluate(double first) {
		return evaluate(new double[]{first});
	}

	public double evaluate(double first, double second) {
		return evaluate(new double[]{first, second});
	}

	public Complex evaluateComplex() {
		return evaluate(new Complex[0]);
	}

	public Complex evaluate(Complex first) {
		return evaluate(new Complex[]{first});
	}

	public Complex evaluate(Complex first, Complex second) {
		return evaluate(new Complex[]{first, second});
	}

	/**
	 * Throws StepSizeException with the given count whenever it differs from arity().
	 */
	public void checkArity(int count) {
		if (count != arity()) {
			throw new StepSizeException(count);
		}
	}
}
