/*
 * Result holder for SymbolRegistry.define: whether a symbol was added, and which one, null when
 * nothing was added.
 */
package org.math.complex;

/**
 * What SymbolRegistry.define did: isAdded() is true when it added a named symbol, getSymbol() is that symbol.
 */
public class Definition {
	private final boolean added;
	private final Symbol symbol;

	Definition(boolean added, Symbol symbol) {
		this.added = added;
		this.symbol = symbol;
	}

	public boolean isAdded() {
		return added;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
