package org.math.complex;

/**
 * A syntax error found by x.compile, with a message for the user.
 */
public class y extends Exception {

	public y(String message) {
		super(message);
	}
}
