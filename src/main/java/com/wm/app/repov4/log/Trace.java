package com.wm.app.repov4.log;

import com.wm.util.io.DailyFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Dispatches trace objects to registered listeners, each with a per-category maximum level. There
 * are 64 categories (0..63), and levels are stored unsigned in a byte (0..255).
 */
public class Trace
{
	public static final int		ALLCATS					= -1;
	public static final int		ALLLEVS					= -1;
	public static final int		MAXCAT					= 63;
	public static final int		MAXLEV					= 255;

	class PrintStreamListener implements TraceListener
	{
		OutputStreamWriter	_ps;
		MessageFormatter	_mf		= null;
		String				_newLine;

		public PrintStreamListener(OutputStreamWriter ps)
		{
			_newLine = System.getProperty("line.separator", "\n");
			// Writes the outer Trace's _midnite, shared by all print-stream listeners. It marks
			// when the daily log file rolls over.
			_midnite = DailyFileUtil.getMidnightTime();
			_ps = ps;
		}

		public PrintStreamListener(OutputStreamWriter ps, MessageFormatter mf)
		{
			_newLine = System.getProperty("line.separator", "\n");
			_midnite = DailyFileUtil.getMidnightTime();
			_ps = ps;
			_mf = mf;
		}

		/**
		 * Format an Object into a string buffer. The method assumes that the
		 * Object parameter will be MessageObject and will perform a typecast
		 * accordingly. Incoming MessageObjects are formatted with the message
		 * formatter of this listener.
		 */
		@Override
		public void trace(Trace trace, Object obj)
		{
			MessageObject mo = null;
			synchronized (this)
			{
				try
				{
					mo = (MessageObject) obj;
					if (_psTimestamp == true)
					{
						_ps.write(mo.getTimeString());
					}
					// _mf is null when no formatter was given; the message's own
					// string form is written then.
					if (_mf != null)
					{
						_ps.write(_mf.format(mo));
					}
					else
					{
						_ps.write(String.valueOf(mo));
					}
					_ps.write(_newLine);
					_ps.flush();
					// After midnight the file is closed and reopened under the newly generated
					// daily name. If that fails, the current file stays open.
					if (System.currentTimeMillis() >= _midnite)
					{
						OutputStreamWriter next = initLogFile();
						if (next != null)
						{
							_ps.close();
							_ps = next;
						}
					}
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	class ListenerInfo
	{
		TraceListener	_listener;
		byte[]			_filterLevels;

		ListenerInfo(TraceListener l)
		{
			_listener = l;
			// Each listener starts with level 0 in every category, so it receives only level-0
			// messages until its filter is raised.
			_filterLevels = new byte[64];
			for (int i = 0; i < 64; i++)
			{
				_filterLevels[i] = 0;
			}
		}

		/**
		 * Reset the filter levels for this tracee. After calling this method,
		 * this tracee will receive only level 0 trace messages.
		 */
		public synchronized void resetFilterLevels()
		{
			for (int i = 0; i < 64; i++)
			{
				_filterLevels[i] = 0;
			}
		}

		/**
		 * Set the filter level for this tracee with regards to a particular
		 * category (trace message type). If, for instance, this method is
		 * called as setFilterLevel (3, 5) then this tracee will then accept and
		 * process trace messages of type 3 up to and including level 5. If,
		 * however, this method is called as setFilterLevel (ALLCATS, 4) then
		 * this tracee will then accept and process ALL trace messages up to and
		 * including level 4.
		 * 
		 * @param cat
		 *            The category of trace message desired by this tracee, or
		 *            the value ALLCATS to signify all categories
		 * @param lev
		 *            The level of trace messages desired by this tracee
		 */
		public synchronized void setFilterLevel(int cat, int lev)
		{
			if (lev > MAXLEV)
			{
				lev = MAXLEV;
			}
			if (cat == ALLCATS)
			{
				for (int i = 0; i < 64; i++)
				{
					// A value of 128..255 is stored as a negative byte and read back masked with
					// 0xFF. Negative levels other than ALLCATS handling are not clamped.
					_filterLevels[i] = (byte) lev;
				}
			}
			else
			{
				if (cat > MAXCAT)
				{
					cat = MAXCAT;
				}
				_filterLevels[cat] = (byte) lev;
			}
		}

		/**
		 * Reset the filter level for this tracee. After calling this method,
		 * this tracee will receive only level 0 trace messages of the given
		 * category.
		 * 
		 * @param cat
		 *            The category of trace message to reset for this tracee, or
		 *            the value ALLCATS to signify all categories
		 */
		public synchronized void resetFilterLevel(int cat)
		{
			if (cat == ALLCATS)
			{
				for (int i = 0; i < 64; i++)
				{
					_filterLevels[i] = 0;
				}
			}
			else
			{
				if (cat > MAXCAT)
				{
					cat = MAXCAT;
				}
				_filterLevels[cat] = 0;
			}
		}

		private void trace(int cat, int lev, Object obj)
		{
			// The mask undoes sign extension, so a stored (byte)200 compares as 200, not -56.
			int i = 0xFF & ((int) _filterLevels[cat]);
			if (i >= lev)
			{
				_listener.trace(Trace.this, obj);
			}
		}
	}

	private int					_listenArrayInit	= 16;
	private int					_listenArrayIncr	= 16;

	/* _listenArrayCap contains the capacity of the current array, */
	/* and _listenArrayCnt is the actual number of elements present */
	/* in it. */
	private ListenerInfo[]		_listenArray;
	private int					_listenArrayCap		= 0;
	private int					_listenArrayCnt		= 0;
	private PrintStreamListener	_psListener			= null;
	private boolean				_psTimestamp		= true;
	private boolean				_enableThreadName	= false;
	private String				_traceOrigin		= null;

	private long				_midnite;
	private String				_logFileName;

	public Trace()
	{
		construct(null, null);
	}

	public Trace(String fname)
	{
		construct(fname, null);
	}

	public Trace(String fname, MessageFormatter mf)
	{
		construct(fname, mf);
	}

	/**
	 * Register the given listener, growing the listener array when it is
	 * full. Does nothing if the listener is already registered.
	 */
	public final synchronized void addListener(TraceListener l)
	{
		ListenerInfo li = findListenerInfo(l);
		if (li == null)
		{
			li = new ListenerInfo(l);
			if (_listenArrayCnt == _listenArrayCap)
			{
				ListenerInfo[] oldArray = _listenArray;
				// The array grows linearly by _listenArrayIncr, for example 16 to 32 to 48.
				_listenArrayCap += _listenArrayIncr;
				_listenArray = new ListenerInfo[_listenArrayCap];
				System.arraycopy(oldArray, 0, _listenArray, 0, _listenArrayCnt);
			}
			_listenArray[_listenArrayCnt++] = li;
		}
	}

	private void construct(String fname, MessageFormatter mf)
	{
		_listenArray = new ListenerInfo[_listenArrayInit];
		_listenArrayCap = _listenArrayInit;
		_logFileName = fname;
		// With no file name, or if the file cannot be opened, no print-stream listener is created
		// and trace calls may do nothing.
		OutputStreamWriter ps = initLogFile();
		if (ps != null)
		{
			_psListener = new PrintStreamListener(ps, mf);
			addListener(_psListener);
		}
	}

	private OutputStreamWriter initLogFile()
	{
		OutputStreamWriter ps = null;
		String fname = _logFileName;
		try
		{
			fname = DailyFileUtil.generateFilename(fname);
			fname = fname.replace('/', File.separatorChar);
			// Opens in append mode so restarts within the same day extend that day's log.
			FileOutputStream fs = new FileOutputStream(fname, true);
			ps = new OutputStreamWriter(fs);
		}
		catch (IOException e)
		{
		}
		return ps;
	}

	public void disableThreadId()
	{
		_enableThreadName = false;
	}

	public void enableThreadId()
	{
		_enableThreadName = true;
	}

	private synchronized ListenerInfo findListenerInfo(TraceListener l)
	{
		for (int i = 0; i < _listenArrayCnt; i++)
		{
			if (l == _listenArray[i]._listener)
			{
				return _listenArray[i];
			}
		}
		return null;
	}

	/**
	 * Checks to see whether there is at least one registered tracee (listener)
	 * that would like to see a trace message of the given category and level.
	 * If there are no registered listeners, return false.
	 * 
	 * @param cat
	 *            The category of the prospective trace message
	 * @param lev
	 *            The level of the prospective trace message
	 * @return true if there is at least one registered listener who'd like to
	 *         see such a message, false otherwise.
	 */
	public boolean hasListener(int cat, int lev)
	{
		try
		{
			int size = _listenArrayCnt;
			for (int i = 0; i < size; i++)
			{
				ListenerInfo li = _listenArray[i];
				int lev1 = 0xFF & ((int) li._filterLevels[cat]);
				if (lev1 >= lev)
				{
					return true;
				}
			}
			return false;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return false;
		}
	}

	public void printTimestamps()
	{
		_psTimestamp = true;
	}

	public void printTimestamps(boolean bool)
	{
		_psTimestamp = bool;
	}

	/**
	 * Remove the given listener. Do nothing if there is no such listener.
	 */
	public synchronized void removeListener(TraceListener l)
	{
		for (int i = 0; i < _listenArrayCnt; i++)
		{
			if (l == _listenArray[i]._listener)
			{
				/* found it, copy all subsequent elements down one spot */
				int j = _listenArrayCnt - i - 1;
				if (j > 0)
				{
					System.arraycopy(_listenArray, i + 1, _listenArray, i, j);
				}
				_listenArrayCnt--;
				// Clears the vacated slot, because trace() iterates the full array length and
				// skips only null entries.
				_listenArray[_listenArrayCnt] = null; // gc!
				break;
			}
		}
	}

	/*
	 * 	 Reset the filter levels of the internally controlled print stream
	 * 	 listener to 0. If there is no such listener, this method does
	 * 	 nothing.
	 */
	public synchronized void resetFilterLevels()
	{
		if (_psListener != null)
		{
			resetFilterLevels(_psListener);
		}
	}

	public synchronized void resetFilterLevels(TraceListener l)
	{
		ListenerInfo li = findListenerInfo(l);
		if (li != null)
		{
			li.resetFilterLevels();
		}
	}

	/**
	 * Set the filter level for the (internal) print stream tracee with regards
	 * to a particular category (trace message type). If, for instance, this
	 * method is called as setFilterLevel (3, 5) then this tracee will then
	 * accept and process trace messages of type 3 up to and including level 5.
	 * If, however, this method is called as setFilterLevel (ALLCATS, 4) then
	 * this tracee will then accept and process ALL trace messages up to and
	 * including level 4.
	 * 
	 * @param cat
	 *            The category of trace message, or the value ALLCATS to signify
	 *            all categories
	 * @param lev
	 *            The level of trace messages
	 */
	public synchronized void setFilterLevel(int cat, int lev)
	{
		if (_psListener != null)
		{
			setFilterLevel(_psListener, cat, lev);
		}
	}

	public synchronized void setFilterLevel(TraceListener l, int cat, int lev)
	{
		ListenerInfo li = findListenerInfo(l);
		if (li != null)
		{
			li.setFilterLevel(cat, lev);
		}
	}

	public void setOriginName(String name)
	{
		// Only the first origin name is kept. Later calls are ignored.
		if (_traceOrigin == null)
		{
			_traceOrigin = name;
		}
	}

	public String getOriginName()
	{
		return _traceOrigin;
	}

	/**
	 * Calls setPrintStream (OutputStreamWriter, MessageFormatter) with no
	 * message formatter. If there is already an internally controlled print
	 * stream tracee, its old value will be lost.
	 * 
	 * @param ps
	 *            The new output stream to send the trace messages to, or null
	 *            if there should be no internally controlled print stream
	 *            tracee from this point on.
	 */
	public void setPrintStream(OutputStreamWriter ps)
	{
		setPrintStream(ps, null);
	}

	/**
	 * Set the output stream for the internally controlled print stream tracee.
	 * If there is already an internally controlled print stream tracee, its old
	 * value will be lost.
	 * 
	 * @param ps
	 *            The new output stream to send the trace messages to, or null
	 *            if there should be no internally controlled print stream
	 *            tracee from this point on.
	 * @param mf
	 *            The message formatter used to format the trace messages.
	 */
	public void setPrintStream(OutputStreamWriter ps, MessageFormatter mf)
	{
		if (_psListener != null)
		{
			removeListener(_psListener);
			_psListener = null;
		}
		if (ps != null)
		{
			_psListener = new PrintStreamListener(ps, mf);
			addListener(_psListener);
		}
	}

	/**
	 * Sends the object to all of the registered listeners that would like to
	 * see a trace of this category and level. Does nothing if there are no
	 * registered listeners.
	 * 
	 * @param cat
	 *            The category of the trace message
	 * @param lev
	 *            The level of the trace message
	 * @param obj
	 *            The object to send to the tracees
	 */
	public void trace(int cat, int lev, Object obj)
	{
		if (_listenArrayCnt == 0)
		{
			return;
		}
		if (cat > MAXCAT)
		{
			// Categories above 63 are clamped to 63. Negative categories throw
			// ArrayIndexOutOfBoundsException, which the catch below swallows, silently dropping
			// the message.
			cat = MAXCAT; // use the last one as the "catchall"
		}
		if (lev > MAXLEV)
		{
			lev = MAXLEV;
		}
		// Iterates the full capacity, not the count, so a concurrent add or remove may be seen
		// partially because there is no locking here.
		int size = _listenArray.length;
		/* Out-of-range categories are silently ignored */
		try
		{
			for (int i = 0; i < size; i++)
			{
				ListenerInfo li = _listenArray[i];
				if (li != null)
				{
					li.trace(cat, lev, obj);
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Receives the debug message object from the initiator, stamps it with the
	 * thread name and origin if enabled, and pumps it out to all listeners who
	 * are interested in that class of message.
	 * 
	 * @param mo
	 *            a MessageObject containing details about the debug message
	 *            to be resolved and placed in the trace sink(s) which have
	 *            solicited it.
	 */
	public void trace(MessageObject mo)
	{
		if (_listenArrayCnt == 0)
		{
			return;
		}
		// The thread and origin are stamped on the caller's object, so the tags persist if the
		// same MessageObject is traced again.
		if (_enableThreadName)
		{
			mo.setThreadName();
		}
		if (_traceOrigin != null)
		{
			mo.setOrigin(_traceOrigin);
		}
		trace(mo.getCat(), mo.getLev(), mo);
	}

	/*
	 * Send an Object to the tracees with category 0 and level 0.
	 */
	public void trace(Object msg)
	{
		trace(0, 0, msg);
	}
}
