package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Vector;

/**
 * Collects the errors of the MAP steps of a flow run, for debugging. While a map runs the log
 * sits in the pipeline under KEY (addLogs puts it there, removeLogs takes it out), so that the
 * copies and sets of the map find it with create(pipeline).
 */
public class MapError
{
	public static final String KEY = "$flowMapErrors";

	/**
	 * Messages in the order they were logged; getLogs copies them into an array.
	 */
	Vector logs = new Vector();
	/**
	 * Appended to every later logError message until logLastField(null) clears it.
	 */
	String lastField;

	public MapError()
	{
	}

	/**
	 * Returns the log held by the pipeline, or null when the pipeline holds none.
	 */
	public static MapError create(IData pipeline)
	{
		if (pipeline == null)
			return null;
		IDataCursor cursor = pipeline.getCursor();
		try {
			// Only the first entry under KEY is looked at; a value of another type counts as no
			// log.
			if (cursor.first(KEY)) {
				Object value = cursor.getValue();
				if (value instanceof MapError)
					return (MapError) value;
			}
			return null;
		}
		finally {
			// The cursor is released on every path, including the early returns.
			cursor.destroy();
		}
	}

	/**
	 * Records an error of the given kind of map step. The last field written is named with it.
	 */
	public void logError(String kind, String message)
	{
		StringBuffer sb = new StringBuffer();
		// With kind "copy", message "bad" and last field "a/b" the entry reads "copy: bad (last
		// field: a/b)".
		sb.append(kind).append(": ").append(message);
		if (lastField != null)
			sb.append(" (last field: ").append(lastField).append(')');
		logs.addElement(sb.toString());
	}

	/**
	 * Remembers the path of the field written last; null forgets it.
	 */
	public void logLastField(String field)
	{
		lastField = field;
	}

	/**
	 * Returns the recorded errors, oldest first, or null when there are none.
	 */
	public String[] getLogs()
	{
		if (logs.isEmpty())
			return null;
		String[] result = new String[logs.size()];
		logs.copyInto(result);
		return result;
	}

	/**
	 * Puts this log into the pipeline.
	 */
	public void addLogs(IData pipeline)
	{
		if (pipeline == null)
			return;
		IDataCursor cursor = pipeline.getCursor();
		try {
			// An existing entry is replaced in place so KEY is not added twice; otherwise the log
			// goes at the end.
			if (cursor.first(KEY))
				cursor.setValue(this);
			else {
				cursor.last();
				cursor.insertAfter(KEY, this);
			}
		}
		finally {
			cursor.destroy();
		}
	}

	/**
	 * Takes this log out of the pipeline.
	 */
	public void removeLogs(IData pipeline)
	{
		if (pipeline == null)
			return;
		IDataCursor cursor = pipeline.getCursor();
		try {
			// Repeats because the pipeline may hold KEY more than once; each pass searches again
			// from the start.
			while (cursor.first(KEY))
				cursor.delete();
		}
		finally {
			cursor.destroy();
		}
	}
}
