package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoStream;
import com.wm.app.repov4.RepositoryConnFailedException;
import com.wm.app.repov4.RepositoryException;
import com.wm.data.DataException;
import com.wm.data.MLong;

/**
 * <p>
 * Contains implementation of the IRepoStream public API facade.
 * </p>
 * <p>
 * Stream format:
 * <ul>
 * <li>Stream object attributes - stream name.
 * <li>Stream status - Complete or Pending.
 * <li>Stream segments key - total segment count (long).
 * <li>Stream total length - number of bytes written (long).
 * <li>Stream segment - byte[] containing segment data, the key for these
 * segments is a string version of the segment number.
 * </ul>
 * </p>
 */
public class RepoStream implements IRepoStream {
	/**
	 * Stream object attributes key.
	 */
	protected static String REPOSTREAM_ATTRIBUTES_KEY = "$$$REPO_Stream_Attributes";
	/**
	 * Stream status key.
	 */
	protected static String REPOSTREAM_STATUS_KEY = "Stream_Status";
	/**
	 * Stream segments key.
	 */
	protected static String REPOSTREAM_SEGMENTS_KEY = "Stream_Segments";
	/**
	 * Stream length key.
	 */
	protected static String REPOSTREAM_LENGTH_KEY = "Stream_Length";
	/**
	 * Segment size in bytes.
	 */
	protected static int SEGMENT_SIZE = 65536;
	// Exceptions
	private static String EXCP034 = "BAR.0010.0034";
	private static String EXCP034MSG = "Directory: key \"{2}\" is not a repository stream";
	private static String EXCP200 = "BAR.0012.0200";
	private static String EXCP200MSG = "Stream: Invalid length key type: {2}";
	private static String EXCP201 = "BAR.0012.0201";
	private static String EXCP202 = "BAR.0012.0202";
	private static String EXCP202MSG = "Stream: Invalid Object: {2} missing {3}";
	private static String EXCP203 = "BAR.0012.0203";
	private static String EXCP203MSG = "Stream: Invalid Segments key type: {2}";
	private static String EXCP204 = "BAR.0012.0204";
	private static String EXCP204MSG = "Stream: Segment {2} not found in {3}";
	private static String EXCP205 = "BAR.0012.0205";
	private static String EXCP205MSG = "Stream: Invalid Status key type: {2}";
	private static String EXCP206 = "BAR.0012.0206";
	private static String EXCP206MSG = "Stream: EOF - Pending stream";
	private static String EXCP207 = "BAR.0012.0207";
	private static String EXCP207MSG = "Stream: {2} already open for output";

	/**
	 * Name of the stream.
	 */
	private String _name = null;
	/**
	 * Directory containing the stream.
	 */
	private RepoDirectory _directory = null;
	/**
	 * Repository session.
	 */
	private IRepoSession _session = null;
	/**
	 * Supporting segment data repository data object.
	 */
	private IRepoData _idata = null;
	/**
	 * Stream status.
	 */
	private String _status = "Pending";
	/**
	 * Stream complete.
	 */
	private boolean _complete = false;
	/**
	 * Stream total length.
	 */
	private long _totalBytes = 0;
	/**
	 * Stream total segments.
	 */
	private long _segments = 0;

	/**
	 * Public constructor - sets object context and name.
	 * 
	 * @param name
	 *            Name of stream.
	 * @param idata
	 *            Repository data object.
	 * @param directory
	 *            Repository directory.
	 * @param session
	 *            Repository session.
	 */
	public RepoStream(String name, IRepoData idata, RepoDirectory directory,
			IRepoSession session) {
		_name = name;
		_idata = idata;
		_session = session;
		_directory = directory;
	}

	/**
	 * Checks for completion of stream object on the server. Public API of the
	 * facade with all extra exception checking.
	 * 
	 * @return Boolean - true if closed (writing completed), else false.
	 * @throws RepositoryException
	 *             on invalid stream.
	 */
	public boolean isComplete() throws RepositoryException {
		// Each public query reloads the stream's state from the server and commits, so the
		// returned value reflects the latest stored state rather than a cached field.
		getStreamObject();
		commit();
		return iIsComplete();
	}

	/**
	 * Retrieve stream status - Pending or Complete. Public API of the facade
	 * with all extra exception checking.
	 * 
	 * @return String - status of stream.
	 * @throws RepositoryException
	 */
	public String getStatus() throws RepositoryException {
		getStreamObject();
		commit();
		return iGetStatus();
	}

	/**
	 * Retrieves the total number of bytes in the complete stream. Public API of
	 * the facade with all extra exception checking.
	 * 
	 * @return long representing length of stream in bytes.
	 * @throws RepositoryException
	 *             on invalid stream.
	 */
	public long getLength() throws RepositoryException {
		getStreamObject();
		commit();
		return iGetLength();
	}

	/**
	 * Checks for completion of stream object on the server.
	 * 
	 * @return Boolean - true if closed (writing completed), else false.
	 * @throws RepositoryException
	 *             on invalid stream.
	 */
	boolean iIsComplete() throws RepositoryException {
		// This returns the value cached by the last getStreamObject call and does not contact the
		// server.
		return _complete;
	}

	/**
	 * Retrieves the total number of segments represented in the stream object.
	 * 
	 * @return long representing total segments in stream.
	 * @throws RepositoryException
	 *             on invalid stream.
	 */
	long iGetSegments() throws RepositoryException {
		return _segments;
	}

	/**
	 * Retrieves the total number of bytes in the complete stream.
	 * 
	 * @return long representing length of stream in bytes.
	 * @throws RepositoryException
	 *             on invalid stream.
	 */
	long iGetLength() throws RepositoryException {
		return _totalBytes;
	}

	/**
	 * Retrieves the current stream status in the object, one of: Pending or
	 * Complete.
	 * 
	 * @return String - status of stream.
	 * @throws RepositoryException
	 */
	String iGetStatus() throws RepositoryException {
		return _status;
	}

	/**
	 * Retrieves the requested segment from the stream object and returns it to
	 * the caller as a byte[]. If the segment lies beyond the end of a complete
	 * stream a null is returned; if the stream is still pending, or a segment
	 * within the stream is missing, a RepositoryException is thrown.
	 * 
	 * @param segment
	 *            long representing the segment number to be returned.
	 * @return byte[] representing segment data, or null past the end of a
	 *         complete stream.
	 * @throws RepositoryException
	 *             on unable to load segment.
	 */
	byte[] getSegment(long segment) throws RepositoryException {
		return readSegment(segment);
	}

	/**
	 * Commits all operations in the object unit of work.
	 * 
	 * @throws RespositoryException
	 *             on failure.
	 */
	void commit() throws RepositoryException {
		_session.commit();
	}

	/**
	 * Rollsback all operations in the object unit of work.
	 * 
	 * @throws RespositoryException
	 *             on failure.
	 */
	void rollback() throws RepositoryException {
		_session.rollback();
	}

	void check() throws RepositoryException {
		getStreamObject();
	}

	void close() throws RepositoryException {
		// Closing only clears the repository's stream flag; it does not change the stored status
		// or commit anything.
		_session.getRepository().setStream(false);
	}

	/**
	 * Creates an empty stream structure in the supporting data object, with
	 * predefined entries for the management of segments.
	 * 
	 * @throws RepositoryException
	 *             on unable to create the stream object.
	 */
	void create() throws RepositoryException {
		// The four header entries are inserted in sequence, each after the previous one; the
		// readers look them up by key, so their position is not relied on.
		IRepoDataSharedCursor cursor = _idata.getSharedCursor(false);

		try {
			cursor.insertAfter(REPOSTREAM_ATTRIBUTES_KEY, _name, false);

			cursor.insertAfter(REPOSTREAM_STATUS_KEY, "Pending", false);

			cursor.insertAfter(REPOSTREAM_SEGMENTS_KEY, new MLong(0), false);

			cursor.insertAfter(REPOSTREAM_LENGTH_KEY, new MLong(0), false);

			// The cursor is released on both the success and failure paths; a DataException is
			// wrapped so that callers only ever see RepositoryException.
			cursor.destroy();
		} catch (DataException ex) {
			if (cursor != null) {
				cursor.destroy();
			}
			throw new RepositoryException(ex);
		}
	}

	/**
	 * Sets the stream completion state to closed in the server object and
	 * commits the action.
	 * 
	 * @throws RepositoryException
	 *             on unable to update the stream status.
	 */
	void setClosed() throws RepositoryException {
		IRepoDataSharedCursor cursor = null;

		try {
			getStreamObject();
			cursor = _idata.getSharedCursor(false);
			try {
				// The cursor must be positioned on the status entry first, because setValue
				// changes the entry under the cursor.
				cursor.first(REPOSTREAM_STATUS_KEY, false);
				cursor.setValue("Complete", false);
				cursor.destroy();
				// Closing is committed immediately so that readers in other sessions see the
				// stream as complete.
				_session.commit();
			} catch (DataException ex) {
				String[] p = new String[] { _name };
				throw new RepositoryException(EXCP201, p, ex);
			}
		} catch (RepositoryException ex) {
			try {
				_session.rollback();
			} catch (RepositoryException e) {
				// Allow the original exception
			}
			if (cursor != null) {
				cursor.destroy();
			}
			throw ex;
		}
	}

	/**
	 * Sets the stream completion state to pending in the server object.
	 * 
	 * @throws RepositoryException
	 *             on unable to update the stream status.
	 */
	void setPending() throws RepositoryException {
		IRepoDataSharedCursor cursor = null;

		try {
			getStreamObject();
			cursor = _idata.getSharedCursor(false);
			try {
				// The status is only flipped back to Pending when it is currently Complete; any
				// other status is reported as a stream already open for output.
				if (!_status.equals("Complete")) {
					String[] p = new String[] { _name };
					throw new RepositoryException(EXCP207, p, EXCP207MSG);
				} else {
					cursor.first(REPOSTREAM_STATUS_KEY, false);
					cursor.setValue("Pending", false);
					cursor.destroy();
				}
			} catch (DataException ex) {
				String[] p = new String[] { _name };
				throw new RepositoryException(EXCP201, p, ex);
			}
		} catch (RepositoryException ex) {
			try {
				_session.rollback();
			} catch (RepositoryException e) {
				// Allow the original exception
			}
			if (cursor != null) {
				cursor.destroy();
			}
			throw ex;
		}
	}

	/**
	 * Adds the specified segment to the stream object.
	 * 
	 * @param segment
	 *            segment number - long representation of segment number.
	 * @param buffer
	 *            segment data.
	 * @throws RepositoryException
	 *             on unable to write the segment.
	 */
	void writeSegment(long segment, byte[] buffer) throws RepositoryException {
		IRepoDataSharedCursor cursor = null;

		try {
			getStreamObject();
			cursor = _idata.getSharedCursor(false);
			try {
				// The stored segment count is overwritten with this segment number rather than
				// incremented, so callers must write segments in order starting at 1 for the count
				// to match the data.
				cursor.first(REPOSTREAM_SEGMENTS_KEY, false);
				cursor.setValue(new MLong(segment), false);
				cursor.first(REPOSTREAM_LENGTH_KEY, false);
				// The new length is the last loaded total plus this buffer. For example, 65536
				// bytes stored plus a 100-byte buffer gives 65636. Because getStreamObject just
				// ran, the total is current, but nothing here commits.
				cursor.setValue(new MLong(_totalBytes + buffer.length), false);
				// The cursor moves to the end so that each new segment entry follows the header
				// entries and the earlier segments.
				cursor.last(false);
				cursor.insertAfter("" + segment, buffer, false);
				cursor.destroy();
			} catch (DataException ex) {
				String[] p = new String[] { _name };
				throw new RepositoryException(EXCP201, p, ex);
			}
		} catch (RepositoryException ex) {
			// Roll the failed transaction back
			try {
				_session.rollback();
			} catch (RepositoryException iex) {
			}
			// Reset the stream flag unless the connection is dead; either
			// means this object can't continue
			try {
				if (!(ex instanceof RepositoryConnFailedException)) {
					_session.getRepository().setStream(false);
				}
			} catch (RepositoryException iex) {
			}
			if (cursor != null) {
				cursor.destroy();
			}
			throw ex;
		}
	}

	/**
	 * Reads the specified segment from the stream object.
	 * 
	 * @param segment
	 *            long representation of segment number to be read.
	 * @return byte[] representing segment data, or null past the end of a
	 *         complete stream.
	 * @throws RepositoryException
	 *             on unable to read the segment data.
	 */
	private byte[] readSegment(long segment) throws RepositoryException {
		byte[] ret = null;
		IRepoDataSharedCursor cursor = null;
		boolean gotKey = false;

		try {
			// Every read starts by reloading status, length and segment count from the stored
			// object, so the bounds check below uses the server's current values rather than a
			// stale copy from a previous call.
			getStreamObject();
			try {
				// Segment numbers run from 1 up to and including the stored count, because
				// writeSegment stores the segment number itself as the count; for example, after
				// writing segments 1, 2 and 3 the count is 3, so a request for 3 is read and a
				// request for 4 falls into the end-of-stream branch.
				if (segment <= _segments) {
					cursor = _idata.getSharedCursor(false);
					// Segments are keyed by the decimal string of their number, matching the key
					// that writeSegment inserts.
					gotKey = cursor.first("" + segment, false);
					if (!gotKey) {
						String[] p = new String[] { "" + segment, _name };
						throw new RepositoryException(EXCP204, p, EXCP204MSG);
					}

					Object oSeg = cursor.getValue(false);

					if (!(oSeg instanceof byte[])) {
						String[] p = new String[] { "" + segment, _name };
						throw new RepositoryException(EXCP204, p, EXCP204MSG);
					}
					ret = (byte[]) oSeg;
				} else {
					// Past the last stored segment, a pending stream may still receive more data,
					// so the reader gets an error instead of a false end-of-stream. Only a
					// complete stream returns null here.
					if (!_complete) {
						throw new RepositoryException(EXCP206, null, EXCP206MSG);
					} else {
						ret = null;
					}
				}
			} catch (DataException ex) {
				String[] p = new String[] { _name };
				throw new RepositoryException(EXCP201, p, ex);
			}
		} catch (RepositoryException ex) {
			if (cursor != null) {
				cursor.destroy();
			}
			// Roll the failed transaction back
			try {
				_session.rollback();
			} catch (RepositoryException iex) {
			}
			// Reset the stream flag unless the connection is dead; either
			// means this object can't continue
			try {
				if (!(ex instanceof RepositoryConnFailedException)) {
					_session.getRepository().setStream(false);
				}
			} catch (RepositoryException iex) {
			}
			throw ex;
		}

		// The cursor is released on the success path here because the exception path has already
		// released it and rethrown.
		if (cursor != null) {
			cursor.destroy();
		}
		return ret;
	}

	/**
	 * Retrieves the stream object itself.
	 * 
	 * @throws RepositoryException
	 *             on invalid or missing stream.
	 */
	void getStreamObject() throws RepositoryException {
		IRepoDataSharedCursor cursor = null;
		Object value = null;
		MLong mLong = null;
		boolean gotKey = false;
		Object stream = null;

		try {
			stream = _directory.get(_name, false);
			try {
				// The directory entry must be a data object before its header keys are read. Each
				// header key must be present and of the expected type, or the stream is rejected.
				if (!(stream instanceof IRepoData)) {
					String[] p = new String[] { _name };
					throw new RepositoryException(EXCP034, p, EXCP034MSG);
				} else {
					cursor = _idata.getSharedCursor(false);
					gotKey = cursor.first(REPOSTREAM_ATTRIBUTES_KEY, false);
					if (!gotKey) {
						String[] p = new String[] { _name,
								REPOSTREAM_ATTRIBUTES_KEY };
						throw new RepositoryException(EXCP202, p, EXCP202MSG);
					}

					gotKey = cursor.first(REPOSTREAM_STATUS_KEY, false);
					if (!gotKey) {
						String[] p = new String[] { _name,
								REPOSTREAM_STATUS_KEY };
						throw new RepositoryException(EXCP202, p, EXCP202MSG);
					}

					value = cursor.getValue(false);
					if (!(value instanceof String)) {
						String[] p = new String[] { _name };
						throw new RepositoryException(EXCP205, p, EXCP205MSG);
					}
					_status = (String) value;
					// Any status other than exactly "Complete" is treated as not complete.
					_complete = _status.equals("Complete");

					gotKey = cursor.first(REPOSTREAM_LENGTH_KEY, false);
					if (!gotKey) {
						String[] p = new String[] { _name,
								REPOSTREAM_LENGTH_KEY };
						throw new RepositoryException(EXCP202, p, EXCP202MSG);
					}

					value = cursor.getValue(false);
					if (!(value instanceof MLong)) {
						String[] p = new String[] { _name };
						throw new RepositoryException(EXCP200, p, EXCP200MSG);
					}
					mLong = (MLong) value;
					_totalBytes = mLong.longValue();

					gotKey = cursor.first(REPOSTREAM_SEGMENTS_KEY, false);
					if (!gotKey) {
						String[] p = new String[] { _name,
								REPOSTREAM_SEGMENTS_KEY };
						throw new RepositoryException(EXCP202, p, EXCP202MSG);
					}

					value = cursor.getValue(false);
					if (!(value instanceof MLong)) {
						String[] p = new String[] { _name };
						throw new RepositoryException(EXCP203, p, EXCP203MSG);
					}
					mLong = (MLong) value;
					_segments = mLong.longValue();
					cursor.destroy();
				}
			} catch (DataException ex) {
				String[] p = new String[] { _name };
				throw new RepositoryException(EXCP201, p, ex);
			}
		} catch (RepositoryException ex) {
			// A header error or read failure rolls back the session's pending work, so a failure
			// here also discards uncommitted stream writes.
			if (cursor != null) {
				cursor.destroy();
			}
			// Roll the failed transaction back
			try {
				_session.rollback();
			} catch (RepositoryException iex) {
			}
			// Reset the stream flag unless the connection is dead; either
			// means this object can't continue
			try {
				if (!(ex instanceof RepositoryConnFailedException)) {
					_session.getRepository().setStream(false);
				}
			} catch (RepositoryException iex) {
			}
			throw ex;
		}
	}
}
