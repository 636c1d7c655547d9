package com.wm.util.tspace;

import com.wm.util.LocalizedIOException;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the content of a reservation, counting the bytes in its inUse total; writing
 * more than the reserved size fails.
 */
public class ReservationOutputStream extends FilterOutputStream {

	protected BaseReservation reservation;

	public ReservationOutputStream(OutputStream os, BaseReservation reservation) {
		super(os);
		this.reservation = reservation;
	}

	private void take(long n) throws IOException {
		// This is checked before anything is written, so a write that would pass the reserved size
		// writes nothing and leaves inUse unchanged. With 100 reserved and 95 in use, writing 10
		// bytes fails.
		if (reservation.inUse + n > reservation.reserved)
			throw new LocalizedIOException(UtilExceptionBundle.class,
					UtilExceptionBundle.RESV_DATAINUSE_GT_DATARESERVED, "");
		reservation.inUse += n;
	}

	public void write(int b) throws IOException {
		take(1);
		out.write(b);
	}

	/**
	 * The whole block is counted once and passed on in one call.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		take(len);
		out.write(b, off, len);
	}

	/** Flushes the content; the file stays open for the reservation's other writers. */
	public void close() throws IOException {
		// The underlying stream is only flushed, never closed.
		out.flush();
	}
}
