package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoStream;
import com.wm.app.repov4.RepoStreamIOException;
import com.wm.app.repov4.RepositoryException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A RepoOutputStream object implements a standard Java output stream, but
 * as an IRepoStream object as well.  It is used to write streams to
 * the server for this object.  See the definition of OutputStream
 * in the java.io package for the definitions of these methods.
 * The RepoOutputStream objects are returned by creating a new stream
 * or by requesting an existing stream from an IRepoData object.  Only
 * one RepoOutputStream object can be on an object data element at a time,
 * but an object data element may also be accessed by both a RepoInputStream
 * object and a RepoOutputStream object at the same time.
 * Once opened, all instances of a stream must be explicitly closed.
 */
public class RepoOutputStream extends OutputStream implements IRepoStream {

	private static String	EXCP208		= "BAR.0012.0208";
	private static String	EXCP208MSG	= "Stream: {2} closed";
	private static String	EXCP209		= "BAR.0012.0209";
	private static String	EXCP209MSG	= "Stream: Error Writing OutputStream: {2}";
	private static String	EXCP210		= "BAR.0012.0210";
	private static String	EXCP210MSG	= "Stream: Error Flushing OutputStream: {2}";
	private static String	EXCP211		= "BAR.0012.0211";
	private static String	EXCP211MSG	= "Stream: Error Closing OutputStream: {2}";

	/**
	 * Sized to one segment. A full buffer is written as one segment, and a partial one is written
	 * on flush or close.
	 */
	private byte []   _outBuffer;
	private int       _outOffset = 0;
	/**
	 * -1 with a new stream makes the first written segment number 0. With append it is replaced by
	 * the server's segment count on first flush.
	 */
	private long      _currentSegment = -1;
	private boolean   _append = false;
	private boolean   _streamClosed = false;
	private String _name;
	private RepoStream _rs = null;


	/**
	 * Creates a new RepoOutputStream object for the specified objdata object.
	 * During stream creation, it is assumed that a new object is created to
	 * hold the segments associated with the stream.
	 * This then returns a reference to the RepoOutputStream object if
	 * successful.  If an exception occurs, then the exception is returned
	 * instead of a valid stream reference.
	 * If an object already exists with this name, it is deleted during
	 * the stream creation.
	 * An error occurs if the request is for a public stream, and the client
	 * is not the server, or the client userid does not match the stream
	 * creation userid.
	 * @param name        String value of the name of the stream
	 * @param idata       object reference of the objdata or directory
	 * @param directory   object of the directory
	 * @param s           object reference of the object session
	 * @param append      boolean value - true if stream append required,
	 *                    false if new stream creation.
	 * @param segmentSize number of byes in the segments.  Defaults to
	 *                    RepoStream.SEGMENT_SIZE when 0.
	 */
	public RepoOutputStream(String name, IRepoData idata, RepoDirectory directory, IRepoSession s, boolean append,int segmentSize) throws RepositoryException {
		_name = name;
		// A size of 0 selects RepoStream.SEGMENT_SIZE. Any other value becomes the buffer length
		// as given.
		if (segmentSize == 0) {
			segmentSize = RepoStream.SEGMENT_SIZE;
		}
		_append = append;
		_outBuffer = new byte[segmentSize];
		_rs = new RepoStream(name,idata, directory, s);
		// A new stream is created on the server. An append instead checks that the stream exists
		// and marks it pending.
		if (!append) {
			_rs.create();
		} else {
			_rs.check();
			_rs.setPending();
		}
	}


	/**
	 * Determines if the stream is in a complete state
	 * @return boolean - True, if the stream is complete, or false if just
	 * created or is still pending.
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
	 * Writes the specified byte to this output stream.  The general contract
	 * for write is that one byte is written to the output stream.  The byte
	 * to be written is the eight low-order bits of the argument.  The 24
	 * high-order bits are ignored.
	 * @param outdata    the byte to write.
	 */
	public void write(int outdata) throws IOException {
		write(outdata, false);
	}

	/**
	 * Writes the array data as a single write.  The only difference between this
	 * and writing individual bytes through the base class is that this can be
	 * stopped easier.  Individual bytes have to be followed by a flush, which
	 * then tends to flush out more bytes than may have been written.
	 */
	public void write(byte [] outdata) throws IOException {
		// A null array throws NullPointerException here.
		write(outdata, 0, outdata.length);
	}

	/**
	 * Writes the array data as a single write.  The only difference between this
	 * and writing individual bytes through the base class is that this can be
	 * stopped easier.  Individual bytes have to be followed by a flush, which
	 * then tends to flush out more bytes than may have been written.
	 * writes individual bytes instead of the array, making the write a single
	 * transaction in server.
	 */
	public void write(byte [] outdata, int offset, int length) throws IOException {
		// The saved values let a failed array write reset local counters to where this call began.
		int saved_outOffset = _outOffset;
		long saved_currentSegment = _currentSegment;

		// In order to write as an atomic operation, we must perform the
		// write not as a block copy, but as individual bytes.  If we
		// were to do it as a block copy, errors in the middle of the
		// write cause the partial write to be committed to the server.
		// By doing writes, any error causes dirty segments to be lost, and
		// the rollback also resets counters.
		try {
			// Full segments are flushed without a commit, so the whole array is committed once
			// below or rolled back together.
			for (int i = 0; i < length; i++)
				write(outdata[offset + i], true);
		} catch (IOException ex) {
			// We really want to restore the current state, but since
			// this exception may have come from running out of disk space,
			// we can't be sure we can roll back.
			_outOffset = saved_outOffset;
			// A rollback failure is swallowed so the original write error is the one rethrown.
			_currentSegment = saved_currentSegment;
			try {
				_rs.rollback();
			} catch (RepositoryException ex2) {
				// errors are ignored from rollback, since they're not
				// going to give us any indication of partial failure.
			}
			throw ex;
		}
		try {
			// A single commit covers every segment flushed during this array write.
			_rs.commit();
		} catch (RepositoryException ex) {
			// If we couldn't successfully write to the server, for
			// whatever reason, we want to restore the error we
			// got, but back our start position up to what it started at.
			_outOffset = saved_outOffset;
			_currentSegment = saved_currentSegment;
			throw new RepoStreamIOException(EXCP209, new String[] { _name }, EXCP209MSG, ex);
		}
	}

	/*
	 * Write the byte to the output stream.  This is broken out from the
	 * standard write() api so we can use a flag to say whether the byte is
	 * part of an array write, which flushes without committing.
	 */
	private void write(int outdata, boolean array) throws IOException {
		if(_streamClosed) {
			String p[] = {_name};
			throw new RepoStreamIOException(EXCP208, p, EXCP208MSG);
		}
		// The byte is stored before the full check, so reaching the last slot triggers a flush of
		// the whole segment.
		_outBuffer[_outOffset] = (byte)outdata;
		if (_outOffset == _outBuffer.length-1) {
			try {
				// The offset is raised before flushing so doFlush sees the full length. It is
				// lowered again if the flush fails, leaving the byte in the buffer.
				_outOffset++;
				// A single-byte write commits its full segment at once, while array writes defer
				// the commit to the caller.
				if (!array)
					flush();
				else
					doFlush();
			} catch (IOException ex) {
				_outOffset--;
				throw ex;
			} catch (RepositoryException ex) {
				_outOffset--;
				throw new RepoStreamIOException(EXCP209, new String[] { _name }, EXCP209MSG, ex);
			}
		} else {
			_outOffset++;
		}
	}

	/**
	 * Flushes this output stream and forces any buffered output bytes
	 * to be written out.
	 * The general contract of flush is that calling it is an indication that,
	 * if any bytes previously written have been buffered by the implementation
	 * of the output stream, such bytes should immediately be written to their
	 * intended destination.
	 * @exception  IOException if an I/O error occurs.
	 */
	public void flush() throws IOException {
		// Flushing a closed stream throws rather than doing nothing.
		if(_streamClosed) {
			String p[] = {_name};
			throw new RepoStreamIOException(EXCP208, p, EXCP208MSG);
		}
		try {
			doFlush();
			// Commits whatever doFlush sent, even when the buffer was empty and nothing was
			// written.
			_rs.commit();
		} catch (RepositoryException ex) {
			try {
				_rs.rollback();
			} catch (RepositoryException ex2) {
				// Ignore any exceptions here, since we can't
				// be sure they're not partial failures.
			}
			throw new RepoStreamIOException(EXCP210, new String[] { _name }, EXCP210MSG, ex);
		}
	}

	/**
	 * Closes this output stream and releases any system resources
	 * associated with this stream.
	 * If the stream was not closed through this method, the stream becomes
	 * public.
	 * The general contract of close is that it closes the output stream.
	 * A closed stream cannot perform output operations and cannot be reopened.
	 * @exception IOException if an I/O error occurs.
	 */
	public void close() throws IOException {
		if(_streamClosed) {
			String p[] = {_name};
			throw new RepoStreamIOException(EXCP208, p, EXCP208MSG);
		}
		try {
			// The remaining partial buffer must be written before the stream is marked closed, or
			// the tail would be lost.
			doFlush();
			_rs.setClosed();
			_rs.close();
			_rs.commit();
			// Set only after the commit, so a failed close leaves the stream open for another try.
			_streamClosed = true;
		} catch (RepositoryException ex) {
			try {
				_rs.rollback();
			} catch (RepositoryException ex2) {
				// Ignore any error here.  We can't be sure that we
				// can talk to the server to issue a rollback.
			}
			throw new RepoStreamIOException(EXCP211, new String[] { _name }, EXCP211MSG, ex);
		}
	}

	/*
	 * Writes the current buffer to the output object.  This is called by
	 * the write to flush the buffer once it becomes full.  For an append
	 * operation, the number of segments is determined, and the current
	 * segments is monitored.  Once the current segments becomes full,
	 * a new segments is added to write.
	 * On a non-append operation, the segment numbers start at zero, an
	 * increment with each segment created.
	 */
	private void doFlush() throws RepositoryException {
		// An empty buffer writes no segment, so a zero-length segment is never created.
		if (_outOffset <= 0)
			return;
		try
		{
			_rs.getStreamObject();
			// For an append, the first flush continues after the existing segments. For 3 existing
			// segments, the next one written is iGetSegments()+1; this assumes iGetSegments
			// returns the index of the last segment.
			if (_currentSegment == -1 && _append) {
				_currentSegment = _rs.iGetSegments();
			}
			// Only the filled part is copied, so the last segment of a stream may be shorter than
			// the buffer.
			byte newSeg[] = new byte[_outOffset];
			System.arraycopy(_outBuffer, 0, newSeg, 0, _outOffset);
			_rs.writeSegment(_currentSegment+1,newSeg);
			// Counters advance only after writeSegment succeeds. On failure the buffer and offset
			// are kept for the caller to restore or retry.
			_currentSegment++;
			_outOffset = 0;
			Arrays.fill(_outBuffer,(byte)0);
		} catch (RepositoryException ex) {
			_rs.rollback();
			throw ex;
		}
	}
}
