/*
 * Carries a message, a restricted flag, a minimum and a step size; a restricted step below 0.1 is
 * replaced by the fixed minimum-step message with the other fields zeroed. getMessage reads a
 * mutable field, so setMessage, copyFrom and reset change what callers see, while the message
 * given to the superclass stays as constructed.
 */
package org.math.complex;

public class StepSizeException extends RuntimeException {
	
	static final double MINIMUM_STEP_SIZE = 0.1D;
	static final String MIN_STEP_SIZE_MESSAGE = "Min Step Size = 0.1";
	private String message;
	private boolean stepRestricted;
	private double minimum;
	private double stepSize;
	public static double getMinStepSize() {
		return MINIMUM_STEP_SIZE;
	}

	public static String getMinStepSizeMessage() {
		return MIN_STEP_SIZE_MESSAGE;
	}

	public StepSizeException(int argCount) {
		// Gives a message such as Didn't expect 3 arguments, with no restriction.
		this("Didn\'t expect " + argCount + " arguments");
	}

	public StepSizeException(String message) {
		this(message, false, 0.0D, 0.0D);
	}

	public StepSizeException(String message, boolean stepRestricted, double minimum, double stepSize) {
		// One test picks both the message and the fields. With stepRestricted set and a step such as 0.05
		// below 0.1, the message becomes "Min Step Size = 0.1" and the other fields are zeroed.
		super(stepRestricted && stepSize < getMinStepSize() ? getMinStepSizeMessage() : message);
		if(stepRestricted && stepSize < getMinStepSize()) {
			this.message = getMinStepSizeMessage();
			this.stepRestricted = false;
			this.minimum = 0.0D;
			this.stepSize = 0.0D;
		} else {
			this.message = message;
			this.stepRestricted = stepRestricted;
			this.minimum = minimum;
			this.stepSize = stepSize;
		}

	}

	/**
	 * Returns this so calls can be chained.
	 */
	public StepSizeException setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Copies only the four fields; the cause, stack trace and superclass message are kept.
	 */
	public void copyFrom(StepSizeException other) {
		this.message = other.message;
		this.stepRestricted = other.stepRestricted;
		this.minimum = other.minimum;
		this.stepSize = other.stepSize;
	}

	public boolean isStepRestricted() {
		return this.stepRestricted;
	}

	public double getMinimum() {
		return this.minimum;
	}

	public double getStepSize() {
		return this.stepSize;
	}

	public void reset() {
		this.message = "";
		this.stepRestricted = false;
		this.minimum = 0.0D;
		this.stepSize = 0.0D;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
