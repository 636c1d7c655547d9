package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.ExpressionEvaluator;
import com.wm.lang.flow.MalformedExpressionException;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.util.Locale;

/**
 * A content filter of a trigger condition: a flow condition expression such as
 * <code>%order/total% &gt; 100 &amp;&amp; %status% == "new"</code>, evaluated with the
 * ExpressionEvaluator against the message's data. The message headers are visible under
 * <code>_env</code> (e.g. <code>%_env/priority%</code>). An empty filter selects every
 * message; one that cannot be evaluated selects none.
 */
public class Filter {

	public static final String KEY_ENVELOPE = "_env";

	protected String source;

	public Filter(String source) {
		this.source = source;
	}

	/** The filter expression as written. */
	public String getSource() {
		return source;
	}

	/**
	 * Tells whether the message passes the filter.
	 *
	 * @param msg the message
	 * @param locale the locale for string collation, or null for plain comparison
	 */
	public boolean selects(IMessage msg, Locale locale) {
		// A source of only whitespace counts as empty and selects every message.
		if (source == null || source.trim().length() == 0)
			return true;
		try {
			return ExpressionEvaluator.evalToBoolean(source, getFilterData(msg), locale);
		} catch (MalformedExpressionException mee) {
			return false;
		} catch (RuntimeException re) {
			return false;
		}
	}

	/** The message data as an IData, with the headers added under _env. */
	protected IData getFilterData(IMessage msg) {
		Object o = msg.getData();
		IData data;
		if (o instanceof IData)
			data = (IData) o;
		else if (o instanceof IDataCodable)
			data = ((IDataCodable) o).getIData();
		else if (o instanceof IDataPortable)
			data = ((IDataPortable) o).getAsData();
		else {
			// Data of no known IData form falls back to the message Values, or to an empty IData,
			// so the headers under _env can still be tested.
			Values v = msg.getValues();
			data = v != null ? v : IDataFactory.create();
		}
		Header[] headers = msg.getHeaders();
		if (headers == null || headers.length == 0)
			return data;
		// copy the top level, so the message itself is not changed
		IData view = IDataFactory.create();
		IDataUtil.append(data, view);
		IDataCursor vc = view.getCursor();
		IData env = IDataFactory.create();
		IDataCursor ec = env.getCursor();
		for (int i = 0; i < headers.length; i++)
			if (headers[i] != null)
				ec.insertAfter(headers[i].getAttribute(), headers[i].getValue());
		ec.destroy();
		// An _env key already in the message data is kept, and the headers are then not visible to
		// the filter.
		if (!vc.first(KEY_ENVELOPE)) {
			vc.last();
			vc.insertAfter(KEY_ENVELOPE, env);
		}
		vc.destroy();
		return view;
	}

	public String toString() {
		return source;
	}
}
