package com.wm.util.template;

import com.wm.data.IData;
import com.wm.util.JournalLogger;

import java.util.StringTokenizer;

public class IncludeToken extends TemplateToken
{
	String url;
	String vals;
	boolean isVarName;

	public IncludeToken(String arg)
	{
		super(arg);

		// Arguments are split on spaces as "[-var] url [vals]"; anything after the third token is
		// ignored.
		StringTokenizer st = new StringTokenizer(arg," ");

		if(st.hasMoreTokens())
            url = st.nextToken();

		// When "-var" is the only token, url stays "-var".
		if(url != null && url.equals("-var"))
		{
			isVarName = true;

			if(st.hasMoreTokens())
                url = st.nextToken();
		}

		if(st.hasMoreTokens())
            vals = st.nextToken();
	}

	//No parsing for this token as it has no children!
	public void parse (TemplateTokenizer tt){}

	public void eval  (Reporter r)
	{
		eval(r,null);
	}

	public void eval(Reporter r, String encoding)
	{
		if(url == null) return;

		// the full current values are sent by default
		IData send = r.current;

		// With vals set, the named value must be a record; otherwise nothing is included.
		if (vals !=null)
		{
			Object o = r.get(vals);
			if (o instanceof IData)
			{
				send = (IData) o;
			}
			else
			{
				// values that are not a record are only logged, nothing is included
				if(JournalLogger.isLogEnabledDebugPlus(6, 15, JournalLogger.FAC_REPORTER)) {
					JournalLogger.logDebugPlus(6, 15, JournalLogger.FAC_REPORTER, (o != null ? o.toString() : ""));
				}
				return;
			}
		}

		try
		{
			Reporter	r2 = new Reporter(url, r.templateDir, encoding, send, r.locale, false);

			// The nested reporter shares the parent's stack, keys, output stream and namespace, so
			// the included template writes into the same output at this point.
			r2.stack   = r.stack;
			r2.current = r.current;
			r2.keys    = r.keys;
			r2.key		 = r.key;
			r2.os      = r.os;
			r2.ns      = r.ns;
			r2.locale	 = r.locale;

			// A selected record is pushed like a scope, so it stays current after loops in the
			// included template.
			if (vals != null) r2.pushVal(send);
			try { r2.reportNoReset(); }
			finally { if (vals != null) r2.popVal(); }
		}
		catch (Exception e)
		{
			// failures of the included template are only logged
			if(JournalLogger.isLogEnabledDebugPlus(6, 16, JournalLogger.FAC_REPORTER)) {
				JournalLogger.logDebugPlus(6, 16, JournalLogger.FAC_REPORTER, e);
			}
		}
	}

	public String getUrl() { return url; }
}
