package org.math.complex;

/**
 * What x.define did: a() is true when it added a named symbol, b() is that symbol.
 */
public class j {
	private final boolean added;
	private final w symbol;

	j(boolean added, w symbol) {
		this.added = added;
		this.symbol = symbol;
	}

	public boolean a() {
		return added;
	}

	public w b() {
		return symbol;
	}
}
