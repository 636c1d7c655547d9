package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.util.Vector;

/**
 * %loop [name] [-struct]% ... %endloop%
 * <p>
 * Repeats the block for each element of the named array (or Vector), with the
 * Reporter's INDEX set to the element's position; records become the current value.
 * With -struct the block is repeated for each key of the named record (or of the current
 * one), with $key set to the key. %value% tokens directly in the block take their value
 * through ValueToken.evalLoopValue, so a bare %value% writes the current element.
 */
public class LoopToken extends TemplateToken
{
	String name;
	boolean struct;

	public LoopToken(String arg)
	{
		super(arg);
	}

	public void init()
	{
		super.init();
		name = null;
		struct = false;
	}

	public boolean processArg(String value, int index)
	{
		if (value.equals("-struct"))
			struct = true;
		else
			name = value;
		return true;
	}

	public void eval(Reporter r, String encoding)
	{
		Object o = name == null ? r.current : r.get(name);
		if (o == null)
			return;
		int saveIndex = r.INDEX;
		String saveKey = r.key;
		IDataCursor saveCursor = r.keyCursor;
		try {
			if (struct) {
				IData d = toIData(o);
				if (d != null)
					evalStruct(r, d, encoding);
				else if (JournalLogger.isLogEnabledDebugPlus(6, 13, JournalLogger.FAC_REPORTER))
					JournalLogger.logDebugPlus(6, 13, JournalLogger.FAC_REPORTER, o.getClass().getName());
			} else if (o instanceof Vector) {
				evalArray(r, ((Vector) o).toArray(), encoding);
			} else if (o instanceof Object[]) {
				evalArray(r, (Object[]) o, encoding);
			} else if (JournalLogger.isLogEnabledDebugPlus(6, 13, JournalLogger.FAC_REPORTER)) {
				JournalLogger.logDebugPlus(6, 13, JournalLogger.FAC_REPORTER, o.getClass().getName());
			}
		} finally {
			r.INDEX = saveIndex;
			r.key = saveKey;
			r.keyCursor = saveCursor;
		}
	}

	void evalStruct(Reporter r, IData d, String encoding)
	{
		r.pushVal(d);
		IDataCursor c = d.getCursor();
		try {
			int i = 0;
			while (c.next()) {
				r.INDEX = i++;
				r.key = c.getKey();
				r.keyCursor = c;
				evalBody(r, encoding, true);
			}
		} finally {
			c.destroy();
			r.popVal();
		}
	}

	void evalArray(Reporter r, Object[] ary, String encoding)
	{
		for (int i = 0; i < ary.length; i++) {
			r.INDEX = i;
			Object e = ary[i];
			IData d = toIData(e);
			if (d != null) {
				r.pushVal(d);
				try {
					evalBody(r, encoding, false);
				} finally {
					r.popVal();
				}
			} else if (e == null || e instanceof String || e instanceof Object[] || e instanceof Number
					|| e instanceof Boolean || e instanceof java.util.Date) {
				evalBody(r, encoding, false);
			} else if (JournalLogger.isLogEnabledDebugPlus(6, 14, JournalLogger.FAC_REPORTER)) {
				JournalLogger.logDebugPlus(6, 14, JournalLogger.FAC_REPORTER, e.getClass().getName());
			}
		}
	}

	void evalBody(Reporter r, String encoding, boolean isStruct)
	{
		for (int i = 0, n = children.size(); i < n; i++) {
			Object o = children.elementAt(i);
			if (o instanceof String)
				r.append((String) o);
			else if (o instanceof ValueToken)
				((ValueToken) o).evalLoopValue(r, encoding, name, isStruct);
			else
				((TemplateToken) o).eval(r, encoding);
		}
	}

	static IData toIData(Object o)
	{
		if (o instanceof IData)
			return (IData) o;
		if (o instanceof IDataCodable)
			return ((IDataCodable) o).getIData();
		if (o instanceof IDataPortable)
			return ((IDataPortable) o).getAsData();
		return null;
	}
}
