package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoStream;
import com.wm.app.repov4.RepoStreamIOException;
import com.wm.app.repov4.RepoStreamPendingEOFException;
import com.wm.app.repov4.RepositoryException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A RepoInputStream object implements a standard Java input stream, but
 * as an IRepoStream object as well.  It is used to read streams from
 * the server for this object.  See the definition of InputStream
 * in the java.io package for the definitions of these methods.
 * The RepoInputStream objects are returned by creating a new stream
 * or by requesting an existing stream from an IRepoData object.  Only
 * one RepoInputStream object can be on an object data element at a time,
 * but an object data element may also be accessed by both a RepoInputStream
 * object and a RepoOutputStream object at the same time.
 * Once opened, all instances of a stream must be explicitly closed.
 */
public class RepoInputStream extends InputStream implements IRepoStream {

	/**
	 * EXCP206 is matched by id in read() to report a stream that is still being written, as
	 * distinct from other read errors.
	 */
	private static String	EXCP206		= "BAR.0012.0206";
	private static String	EXCP206MSG	= "Stream: EOF - Pending stream";
	private static String	EXCP208		= "BAR.0012.0208";
	private static String	EXCP208MSG	= "Stream: {2} closed";
	private static String	EXCP212		= "BAR.0012.0212";
	private static String	EXCP212MSG	= "Stream: Error Reading InputStream: {2}";
	private static String	EXCP213		= "BAR.0012.0213";
	private static String	EXCP213MSG	= "Stream: Error Closing InputStream: {2}";

	private RepoStream 	_rs = null;
	/**
	 * Index of the segment currently in _inBuffer; -1 means none has been read, so the first fetch
	 * asks for segment 0.
	 */
	private long 		_currentSegment = -1;
	private byte [] 	_inBuffer;
	private int 		_inOffset = 0;
	private long 		_bytesRead = 0;
	private long 		_totalBytes = 0;
	private boolean 	_streamClosed = false;
	private String 		_name;

	/**
	 * Creates a new RepoInputStream object for the specified objdata object.
	 * During stream creation, an object is find and/or created to hold the
	 * segments associated with the stream.
	 * Normally, this constructor verifies that the stream can be read and
	 * returns a reference to the RepoInputStream object.  If an exception,
	 * or an error occurs, then an error is returned instead of a valid
	 * stream reference.
	 * An error occurs if the request is for a public stream or
	 * another RepoInputStream object is currently attached
	 * @param name      String value of the name of the stream
	 * @param idata     object reference of the objdata or directory
	 * @param directory object of the directory
	 * @param s         object reference of the object session
	 */
	public  RepoInputStream(String name,IRepoData idata, RepoDirectory directory, IRepoSession s) throws RepositoryException
	{
		// _name is set first because every closed and error message includes it.
		_name = name;
		_rs = new RepoStream(name,idata, directory, s);
		// Only checks the stream at open time. A stream that does not exist yet is reported on the
		// first read.
		_rs.check();
	}

	/**
	 * Determines if the stream is in a complete state
	 * @return boolean - True, if the stream is complete, or false if
	 * just created or is still pending.
	 */
	public boolean isComplete() throws RepositoryException {
		return _rs.isComplete();
	}

	/**
	 * Determines the total length of the stream
	 * @return long - Long value representing the number of bytes in the stream
	 */
	public long getLength() throws RepositoryException {
		return _rs.getLength();
	}

	/**
	 * Returns the status of the stream
	 * @return String -  Empty string, if the stream is complete.  If the
	 * stream is still pending, it contains a text string indicating the client
	 * that is working on the stream.
	 */
	public String getStatus() throws RepositoryException {
		return _rs.getStatus();
	}

	/**
	 * Reads the next byte of data from this input stream.
	 * The value byte is returned as an int in the range 0 to 255.
	 * If no byte is available because the end of the stream has been reached,
	 * the value -1 is returned.  This method blocks until input data is
	 * available, the end of the stream is detected, or an exception is thrown.
	 *
	 * This method does not throw a missing stream exception at open time,
	 * because sometimes the open is done before the stream is created.
	 * If it is still missing by the first read, an exception will be thrown,
	 * however.
	 */
	public int read() throws IOException {

		// Any read after close throws instead of returning -1.
		if(_streamClosed) {
			String p[] = {_name};
			throw new RepoStreamIOException(EXCP208, p, EXCP208MSG);
		}

		int ret = -1;
		try {
			// A new segment is fetched when none is loaded or the current one is fully consumed.
			// For a 4-byte segment, the fifth read fetches the next one.
			if (_inBuffer == null || _inOffset == _inBuffer.length)
			{
				readNextSegment();
			}
			// A null segment after fetching means no further segment exists, so the read returns
			// -1 for end of stream.
			if (_inBuffer != null)
			{
				// The unsigned byte, 0-255
				ret = ((int)_inBuffer[_inOffset]) & 0xff;
				_inOffset++;
				_bytesRead++;
			}
			else
			{
				ret = -1;
			}
		} catch (RepositoryException ex) {
			// A pending stream is turned into RepoStreamPendingEOFException so callers can tell
			// "not finished yet" from a real failure.
			if (ex.getId().equals(EXCP206)) {
				throw new RepoStreamPendingEOFException(EXCP206, EXCP206MSG);
			}
			throw new RepoStreamIOException(EXCP212, new String[] { _name }, EXCP212MSG, ex);
		}
		return ret;
	}


	/**
	 * Terminates the reading of the stream, and disconnects
	 * this object from the RepoInputStream object.  This method must be
	 * invoked to free the stream.  A failure to do so could cause other
	 * threads to wait until the session garbage collection occurs.  For
	 * public session streams, another thread must use the stream before
	 * the stream is closed for garbage collection to close the stream.
	 */
	public void close() throws IOException {
		if(_streamClosed) {
			String p[] = {_name};
			throw new RepoStreamIOException(EXCP208, p, EXCP208MSG);
		}
		// _streamClosed is set only after the server close succeeds, so a failed close can be
		// retried.
		try {
			_rs.close();
		} catch (RepositoryException ex) {
			throw new RepoStreamIOException(EXCP213, new String[] { _name }, EXCP213MSG, ex);
		}
		_streamClosed = true;
	}


	/**
	 * Marks the current position in this input stream.  Not Implemented.
	 * @return boolean, false.
	 */
	public boolean markSupported() {
		return false;
	};

	/**
	 * Returns the number of bytes that can be read from this input stream
	 * without blocking.  The available method of IRepoData returns the length
	 * of the data element, but this method returns the bytes that can be read
	 * from the current stream, which could be different.
	 * @return number of bytes available on this input stream.
	 */
	public int available() {
		try {
			// Refreshes the length from the server each call, because a pending stream can keep
			// growing while it is read.
			_totalBytes = _rs.getLength();
		} catch (RepositoryException ex) {
			// available() cannot throw; the last known length is used.
		}
		// The long remainder is clamped to fit the int return value.
		if ((_totalBytes - _bytesRead) > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		else
			return (int)(_totalBytes - _bytesRead);
	}

	/**
	 * Retrieves the next segment from the pendingServer and sticks it
	 * in our local buffer.
	 */
	private void readNextSegment() throws RepositoryException {
		try {
			// Each segment fetch runs as its own server transaction. It is committed on success
			// and rolled back on any error, so nothing is left open.
			_rs.getStreamObject();
			_totalBytes = _rs.iGetLength();
			_rs.iGetSegments();
			// _currentSegment advances only when a segment was returned. At end of stream it stays
			// put, so a later read asks for the same index again.
			_inBuffer = _rs.getSegment(_currentSegment + 1);
			_inOffset = 0;
			if (_inBuffer != null)
			{
				_currentSegment++;
			}
			_rs.commit();
		} catch (RepositoryException ex) {
			_rs.rollback();
			throw ex;
		}
	}
}
