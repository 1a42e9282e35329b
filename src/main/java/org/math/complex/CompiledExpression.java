/*
 * Pairs a compiled function with its optional defined name, as returned by SymbolRegistry.compile.
 */
package org.math.complex;

/**
 * A compiled row: the function expression, and the name it defines, or null for a plain expression.
 */
public class CompiledExpression {
	public final Expression expression;
	public final String name;

	CompiledExpression(Expression expression, String name) {
		this.expression = expression;
		this.name = name;
	}
}
