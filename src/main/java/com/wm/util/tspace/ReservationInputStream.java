package com.wm.util.tspace;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the content of a reservation. Closing it gives up the reference that the reader
 * held, so the agent releases the space once no reference is left and the reservation
 * has expired.
 */
public class ReservationInputStream extends FilterInputStream {

	protected BaseReservation reservation;
	private boolean closed;

	public ReservationInputStream(InputStream is, BaseReservation reservation) {
		super(is);
		this.reservation = reservation;
	}

	public void close() throws IOException {
		// A second close returns at once, so the reference is given up only once per stream.
		if (closed)
			return;
		closed = true;
		in.close();
		// With no current agent, the stream is still closed but no reference is given up.
		ReservationAgent agent = ReservationAgent.current();
		if (agent != null)
			agent.removeReference(reservation.getSoftReference());
	}
}
