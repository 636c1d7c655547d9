package com.wm.app.repov4.log;

import com.wm.app.repov4.util.RepoBasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

import java.util.Calendar;
import java.util.Date;

/**
 * A debug message which will be handed to a remote source for processing. This
 * message can later be formatted for a particular language into a string via a
 * resource bundle.
 * 
 */
public class MessageObject implements IDataPortable
{
	private String			_msgBundleName;
	private String			_msgId;
	private String[]		_msgParms;
	private int				_msgCat						= 0;
	private int				_msgLev						= 0;
	private long			_msgTime					= 0;
	private String			_msgThreadName				= null;
	private String			_msgOrigin					= null;
	private String			_messageSource				= null;

	public final static String		BUNDLENAME			= "bundlename";
	public final static String		MSGID				= "msgid";
	public final static String		MSGPARM				= "msgparm";
	public final static String		MSGPARMCNT			= "msgparmcount";
	public final static String		MSGCAT				= "msgcat";
	public final static String		MSGLEV				= "msglevel";
	public final static String		MSGTIME				= "msgtime";
	public final static String		MSGTHREAD			= "msgthread";
	public final static String		MSGORIGIN			= "msgorigin";
	public final static String		MSGSOURCE			= "msgsource";


	/************************************************************
	 * Returns the IData representation of this object
	 ************************************************************/
	@Override
	public IData getAsData( )
	{
		IData data = RepoBasicData.create();
		IDataCursor cursor = data.getCursor();
		int parmCount = (_msgParms == null) ? 0 : _msgParms.length;

		cursor.insertAfter(BUNDLENAME, _msgBundleName);
		cursor.insertAfter(MSGID, _msgId);
		// The count is written before the parameters so setFromData can size the array before it
		// reads them.
		cursor.insertAfter(MSGPARMCNT, parmCount);
		cursor.insertAfter(MSGCAT, _msgCat);
		cursor.insertAfter(MSGLEV, _msgLev);
		cursor.insertAfter(MSGTIME, _msgTime);
		cursor.insertAfter(MSGTHREAD, _msgThreadName);
		cursor.insertAfter(MSGORIGIN, _msgOrigin);
		cursor.insertAfter(MSGSOURCE, _messageSource);

		for (int i = 0; i < parmCount; i++) {
			// Every parameter goes in under the same key MSGPARM. The reader relies on their
			// cursor order to restore their positions.
			cursor.insertAfter(MSGPARM, _msgParms[i]);
		}

		cursor.destroy();
		
		return data;
	}

	/************************************************************
	 * Initializes this object with its IData representation.
	 ************************************************************/
	@Override
	public void setFromData(IData data)
	{
		IDataCursor cursor = data.getCursor(); 
		String key;
		boolean rc;
		int cnt = 0;

		if (cursor.first(MSGPARMCNT)) {
			// If the count key is missing or is 0, _msgParms is left unchanged and every MSGPARM
			// entry is skipped.
			cnt = (Integer)cursor.getValue();
		}
		if (cnt > 0) {
			_msgParms = new String[cnt];
		}

		int i = 0;
		// Fields absent from the data keep their current values, so this updates the object rather
		// than resetting it.
		for (rc = cursor.first(); rc == true; rc = cursor.next()) {
			key = cursor.getKey();
			if (key.equals(BUNDLENAME)) {
				_msgBundleName = (String) cursor.getValue();
			}
			if (key.equals(MSGID)) {
				_msgId = (String) cursor.getValue();
			}
			if (key.equals(MSGTHREAD)) {
				_msgThreadName = (String) cursor.getValue();
			}
			if (key.equals(MSGORIGIN)) {
				_msgOrigin = (String) cursor.getValue();
			}
			if (key.equals(MSGSOURCE)) {
				_messageSource = (String) cursor.getValue();
			}
			if (key.equals(MSGCAT)) {
				_msgCat = (Integer) cursor.getValue();
			}
			if (key.equals(MSGLEV)) {
				_msgLev = (Integer) cursor.getValue();
			}
			if (key.equals(MSGTIME)) {
				_msgTime = (Long) cursor.getValue();
			}
			if (key.equals(MSGPARM) && _msgParms != null) {
				// More MSGPARM entries than the declared count would overrun the array and throw
				// ArrayIndexOutOfBoundsException.
				_msgParms[i++] = (String) cursor.getValue();
			}
		}
	}

	public MessageObject(int cat, int lev, String id)
	{
		construct(cat, lev, id, null, (String) null);
	}

	public MessageObject(String bundle, int cat, int lev, String id)
	{
		construct(cat, lev, id, null, bundle);
	}

	public MessageObject(int cat, int lev, String id, String[] parms)
	{
		construct(cat, lev, id, parms, (String) null);
	}

	public MessageObject(String bundle, int cat, int lev, String id,
			String[] parms)
	{
		construct(cat, lev, id, parms, bundle);
	}

	public MessageObject(int cat, int lev, String id, String arg1)
	{
		String[] parms = new String[1];
		parms[0] = arg1;
		construct(cat, lev, id, parms, (String) null);
	}

	public MessageObject(int cat, int lev, String id, String arg1, String arg2)
	{
		String[] parms = new String[2];
		parms[0] = arg1;
		parms[1] = arg2;
		construct(cat, lev, id, parms, (String) null);
	}

	public MessageObject(String bundle, int cat, int lev, String id, String arg1)
	{
		String[] parms = new String[1];
		parms[0] = arg1;
		construct(cat, lev, id, parms, bundle);
	}

	public MessageObject(String bundle, int cat, int lev, String id,
			String arg1, String arg2)
	{
		String[] parms = new String[2];
		parms[0] = arg1;
		parms[1] = arg2;
		construct(cat, lev, id, parms, bundle);
	}

	private void construct(int cat, int lev, String id, String[] parms,
			String bundle)
	{
		_msgCat = cat;
		_msgLev = lev;
		_msgId = id;
		_msgParms = parms;
		_msgBundleName = bundle;
		// The creation time is stamped here. Data read in later overrides it through MSGTIME, and
		// setTime can also replace it.
		_msgTime = System.currentTimeMillis();
	}

	/*************************
	 * Methods to retrieve specific attributes
	 *************************/
	public String getId()
	{
		return _msgId;
	}

	public String[] getParms()
	{
		return _msgParms;
	}

	public String getBundleName()
	{
		return _msgBundleName;
	}

	public void setBundleName(String b)
	{
		_msgBundleName = b;
	}

	public void setMessageSource(String messageSource)
	{
		_messageSource = messageSource;
	}

	public String getMessageSource()
	{
		return _messageSource;
	}

	/*************************
	 * Alias for getCategory().
	 *************************/
	public int getCat()
	{
		return _msgCat;
	}

	/**
	 * Get the category (aka "subject") of this debug message.
	 */
	public int getCategory()
	{
		return _msgCat;
	}

	/*************************
	 * Alias for getLevel().
	 *************************/
	public int getLev()
	{
		return _msgLev;
	}

	/**
	 * Get the level of this debug message.
	 */
	public int getLevel()
	{
		return _msgLev;
	}

	/*************************
	 * Access to system's time when this message was created.
	 *************************/
	public long getTime()
	{
		return _msgTime;
	}

	public void setTime(long time)
	{
		_msgTime = time;
	}

	/*************************
	 * Access to string which should be prepended to the output message
	 *************************/
	public void setOrigin(String name)
	{
		_msgOrigin = name;
	}

	public String getOrigin()
	{
		return _msgOrigin;
	}

	/*************************
	 * Access to the thread which posted this message to the Trace subsystem.
	 *************************/
	public void setThreadName(String threadName)
	{
		_msgThreadName = threadName;
	}

	/**
	 * Set the name of the thread that created this MessageObject - This
	 * information will be used later to print a thread-ID along with the debug
	 * message.
	 */
	public void setThreadName()
	{
		_msgThreadName = Thread.currentThread().getName();
	}

	public String getThreadName()
	{
		return _msgThreadName;
	}

	/*************************
	 * Computes a string corresponding to the time (in milliseconds) of this
	 * message, followed by its origin and thread name if set. E.g.:
	 * "2001/5/23 20:27:33.211 [Origin:Thread-1] "
	 *************************/
	public String getTimeString()
	{
		String id = null;

		Calendar cal = Calendar.getInstance();
		if (_msgOrigin != null && _msgThreadName != null)
		{
			id = new String(" [" + _msgOrigin + ":" + _msgThreadName + "] ");
		}
		if (_msgOrigin != null && _msgThreadName == null)
		{
			id = new String(" [" + _msgOrigin + "] ");
		}
		if (_msgOrigin == null && _msgThreadName != null)
		{
			id = new String(" [" + _msgThreadName + "] ");
		}
		// When neither the origin nor the thread name is set, a single space still separates the
		// timestamp from the message.
		if (id == null)
		{
			id = " ";
		}
		cal.setTime(new Date(_msgTime));
		// Fields are not zero-padded and the month is shifted from zero-based. The output uses the
		// default time zone.
		return cal.get(Calendar.YEAR) + "/"
				+ (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH) + " "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND)
				+ "." + cal.get(Calendar.MILLISECOND)
				+ id;
	}
}
