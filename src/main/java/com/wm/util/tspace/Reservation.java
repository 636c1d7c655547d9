package com.wm.util.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Space reserved in the temporary storage (tspace) through the ReservationAgent.
 * Content is written through getOutputStream, up to the reserved size, and read back
 * through getInputStream.
 */
public interface Reservation {

	/** The id under which the agent knows this reservation. */
	public String getSoftReference();

	/** The reserved size, in bytes. */
	public long getReservationSize();

	/** The bytes written so far. */
	public long getUsed();

	/**
	 * Reads back the content written through getOutputStream.
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 * Bytes written through this stream count toward getUsed and may not go beyond
	 * getReservationSize.
	 */
	public OutputStream getOutputStream() throws IOException;

	/** Where the content is kept, or null. */
	public URL getLocation() throws UnsupportedOperationException;
}
