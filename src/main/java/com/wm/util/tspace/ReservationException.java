package com.wm.util.tspace;

/**
 * A temp space reservation could not be made or used.
 */
public class ReservationException extends Exception {

	public ReservationException() {
		super();
	}

	public ReservationException(String message) {
		super(message);
	}

	/**
	 * The cause's message becomes this exception's message, so a null cause throws
	 * NullPointerException.
	 */
	public ReservationException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
