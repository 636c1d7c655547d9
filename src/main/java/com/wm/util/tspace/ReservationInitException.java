package com.wm.util.tspace;

/**
 * The temp space or the file of a reservation could not be set up.
 */
public class ReservationInitException extends ReservationException {

	public ReservationInitException(String message) {
		super(message);
	}

	public ReservationInitException(Throwable cause) {
		// A null cause fails here, since ReservationException reads the cause's message.
		super(cause);
	}
}
