package org.math.complex;

/**
 * A function of c() arguments, evaluated on real values (NaN where the result is not real) or on
 * complex values.
 */
public abstract class Expression {

	public abstract int c();

	public abstract double b(double[] args);

	public abstract Complex a(Complex[] args);

	public double a() {
		return b(new double[0]);
	}

	public double a(double first) {
		return b(new double[]{first});
	}

	public double a(double first, double second) {
		return b(new double[]{first, second});
	}

	public Complex b() {
		return a(new Complex[0]);
	}

	public Complex a(Complex first) {
		return a(new Complex[]{first});
	}

	public Complex a(Complex first, Complex second) {
		return a(new Complex[]{first, second});
	}

	public void b(int count) {
		if (count != c()) {
			throw new StepSizeException(count);
		}
	}
}
