/*
 * Checked exception carrying the parser's error message for the user.
 */
package org.math.complex;

/**
 * A syntax error found by SymbolRegistry.compile, with a message for the user.
 */
public class SyntaxException extends Exception {

	public SyntaxException(String message) {
		super(message);
	}
}
