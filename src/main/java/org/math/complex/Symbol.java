/*
 * Immutable record stored in SymbolRegistry's frames and searched by name and arity.
 */
package org.math.complex;

/**
 * One defined symbol: a name with its arity and function.
 */
public class Symbol {
	final String name;
	final int arity;
	final Expression function;

	Symbol(String name, int arity, Expression function) {
		this.name = name;
		this.arity = arity;
		this.function = function;
	}
}
