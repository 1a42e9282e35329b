package org.math.complex;

/**
 * A compiled row: the function a, and the name b it defines, or null for a plain expression.
 */
public class o {
	public final Expression a;
	public final String b;

	o(Expression a, String b) {
		this.a = a;
		this.b = b;
	}
}
