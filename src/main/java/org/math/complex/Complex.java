/*
 * Immutable complex numbers and the operator table used when compiled expressions run. apply()
 * tries real arithmetic through real() first. It falls back to the complex methods only when an
 * operand is not real, or when the real result is NaN although neither input is NaN. Every
 * operation returns a new instance.
 */
package org.math.complex;

public class Complex {
	/**
	 * Second operand for one-argument operations, which ignore it.
	 */
	static final Complex ZERO = new Complex(0, 0);
	public final double re;
	public final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public boolean isNaN() {
		return Double.isNaN(re) || Double.isNaN(im);
	}

	public boolean isInfinite() {
		// A value with a NaN part counts as NaN and never as infinite.
		return !isNaN() && (Double.isInfinite(re) || Double.isInfinite(im));
	}

	Complex add(Complex z) {
		return new Complex(re + z.re, im + z.im);
	}

	Complex mul(Complex z) {
		return new Complex(re * z.re - im * z.im, re * z.im + im * z.re);
	}

	Complex div(Complex z) {
		// A zero divisor makes d zero, giving NaN or infinite parts.
		double d = z.re * z.re + z.im * z.im;
		return new Complex((re * z.re + im * z.im) / d, (im * z.re - re * z.im) / d);
	}

	Complex log() {
		return new Complex(Math.log(Math.hypot(re, im)), Math.atan2(im, re));
	}

	Complex exp() {
		double r = Math.exp(re);
		return new Complex(r * Math.cos(im), r * Math.sin(im));
	}

	Complex sqrt() {
		double r = Math.hypot(re, im);
		// Principal root: the real part is never negative and the imaginary part takes the sign of
		// im, so √(−4) gives 0 + 2i.
		double s = Math.sqrt((r - re) / 2);
		return new Complex(Math.sqrt((r + re) / 2), im < 0 ? -s : s);
	}

	Complex sin() {
		return new Complex(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
	}

	Complex cos() {
		return new Complex(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im));
	}

	/**
	 * Applies an operator ("+", "-", "*", "/", "^", "neg", "!") or a built-in function to u (and
	 * v). Real operands with a real result give that result with a zero imaginary part; otherwise
	 * the principal complex value is computed.
	 */
	static Complex apply(String op, Complex u, Complex v) {
		if (u.im == 0 && v.im == 0) {
			double r = real(op, u.re, v.re);
			// Example: sqrt(−4) is NaN in real() from a non-NaN input, so it falls through to the
			// complex branch; a NaN operand keeps the real NaN instead.
			if (!Double.isNaN(r) || Double.isNaN(u.re) || Double.isNaN(v.re)) {
				return new Complex(r, 0);
			}
		}
		switch (op) {
			case "+": return u.add(v);
			case "-": return new Complex(u.re - v.re, u.im - v.im);
			case "neg": return new Complex(-u.re, -u.im);
			case "*": return u.mul(v);
			case "/": return u.div(v);
			// u^v is computed as exp(v · log u).
			case "^": return v.mul(u.log()).exp();
			case "sqrt": return u.sqrt();
			case "exp": return u.exp();
			case "ln": return u.log();
			case "log": {
				Complex l = u.log();
				// Base 10, by dividing the natural log by ln 10.
				return new Complex(l.re / Math.log(10), l.im / Math.log(10));
			}
			case "sin": return u.sin();
			case "cos": return u.cos();
			case "tan": return u.sin().div(u.cos());
			case "asin": {
				// -i log(iu + sqrt(1 - u^2))
				Complex s = u.mul(u);
				Complex l = new Complex(-u.im, u.re).add(new Complex(1 - s.re, -s.im).sqrt()).log();
				// Multiplying l by −i maps (a, b) to (b, −a).
				return new Complex(l.im, -l.re);
			}
			case "acos": {
				Complex s = apply("asin", u, v);
				return new Complex(Math.PI / 2 - s.re, -s.im);
			}
			case "atan": {
				// (i/2) (log(1 - iu) - log(1 + iu))
				Complex d = new Complex(1 + u.im, -u.re).log();
				Complex e = new Complex(1 - u.im, u.re).log();
				return new Complex((e.im - d.im) / 2, (d.re - e.re) / 2);
			}
			case "abs": return new Complex(Math.hypot(u.re, u.im), 0);
			case "floor": return new Complex(Math.floor(u.re), Math.floor(u.im));
			case "ceil": return new Complex(Math.ceil(u.re), Math.ceil(u.im));
			// "!" has no complex case, so a non-real or negative factorial ends here with NaN in
			// both parts.
			default: return new Complex(Double.NaN, Double.NaN);
		}
	}

	static double real(String op, double a, double b) {
		switch (op) {
			case "+": return a + b;
			case "-": return a - b;
			case "neg": return -a;
			case "*": return a * b;
			case "/": return a / b;
			case "^": return Math.pow(a, b);
			case "!": {
				// Non-negative integers only; the product stops once it overflows to infinity.
				if (a < 0 || a != Math.floor(a)) return Double.NaN;
				double r = 1;
				// Example: 5 gives 2·3·4·5 = 120, while 0 and 1 skip the loop and give 1.
				for (double k = 2; k <= a && r < Double.POSITIVE_INFINITY; k++) r *= k;
				return r;
			}
			case "sqrt": return Math.sqrt(a);
			case "exp": return Math.exp(a);
			case "ln": return Math.log(a);
			case "log": return Math.log10(a);
			case "sin": return Math.sin(a);
			case "cos": return Math.cos(a);
			case "tan": return Math.tan(a);
			case "asin": return Math.asin(a);
			case "acos": return Math.acos(a);
			case "atan": return Math.atan(a);
			case "abs": return Math.abs(a);
			case "floor": return Math.floor(a);
			case "ceil": return Math.ceil(a);
			default: return Double.NaN;
		}
	}
}
