/*
 * Base logging helper whose messages are filtered by a verbosity level and a category bit mask,
 * prefixed with a fixed-width tag, colored and written to a configurable PrintStream. Subclasses
 * override getDebugMask to name their category, and the level check uses that mask. At trace
 * levels each message is followed by a condensed call chain built by decomposeException. Line
 * width and tag width are static, so they are shared by all instances.
 */
package com.wm.driver.data.fs;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.text.Strings;

import java.io.InputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class Debuggable {
	/**
	 * Bounds for the configured verbosity; setLogLevel clamps into 0..9.
	 */
	public static final int LOG_OFF = 0;
	public static final int LOG_MIN = 1;
	public static final int LOG_MAX = 9;
	/**
	 * Message levels; a message is shown when its level is at most the configured level, so lower
	 * numbers are more severe.
	 */
	public static final int LVL_ALL = 1;
	public static final int LVL_ERR = 2;
	public static final int LVL_WRN = 3;
	public static final int LVL_INF = 4;
	public static final int LVL_DB1 = 5;
	public static final int LVL_DB2 = 6;
	public static final int LVL_TR1 = 7;
	public static final int LVL_TR2 = 8;
	/**
	 * Indexed by level, so levels must stay between 0 and 8 or log throws. A negative value
	 * selects normal intensity and a positive one bright.
	 */
	private static final int lvl_color[] =
	{
		-Strings.WHITE,
		Strings.RED,
		-Strings.RED,
		Strings.YELLOW,
		-Strings.YELLOW,
		Strings.GREEN,
		-Strings.GREEN,
		-Strings.GREEN,
		-Strings.GREEN
	};
	/**
	 * One bit per category, combined with OR; MSK_ALL sets all eight.
	 */
	public static final int MSK_LOG = 1;
	public static final int MSK_META = 2;
	public static final int MSK_HASH = 4;
	public static final int MSK_ENTRY = 8;
	public static final int MSK_CODEC = 16;
	public static final int MSK_CURSOR = 32;
	public static final int MSK_OTHER = 64;
	public static final int MSK_ADMIN = 128;
	public static final int MSK_ALL = 255;
	/**
	 * The lowest set bit decides the color, e.g. mask 6 (META and HASH) gives cyan.
	 */
	private static final int maskColor(int m) {
		if ((m&MSK_LOG)>0) return -Strings.BLUE;
		if ((m&MSK_META)>0) return -Strings.CYAN;
		if ((m&MSK_HASH)>0) return -Strings.PURPLE;
		if ((m&MSK_ENTRY)>0) return -Strings.GREEN;
		if ((m&MSK_CODEC)>0) return -Strings.YELLOW;
		if ((m&MSK_CURSOR)>0) return -Strings.RED;
		if ((m&MSK_OTHER)>0) return -Strings.WHITE;
		if ((m&MSK_ADMIN)>0) return Strings.WHITE;
		return Strings.WHITE;
	}
	/**
	 * Static, so setLineWidth changes the width for every instance.
	 */
	private static int lnlen = 130;
	private static int lplen = 15;
	private static String logpad = Strings.pad(' ',lplen);
	private static String pad = Strings.pad(' ',lnlen);
	private int _logLevel = LOG_MIN;
	private int _logMask = MSK_ALL;
	private InputStream _in = System.in;
	private PrintStream _out = System.out;
	private String _nl = null;
	/**
	 * Copies streams, newline, level and mask; line width and padding are static and already
	 * shared.
	 */
	public void cloneSettings(Debuggable db) {
		lnlen = lnlen;
		pad = pad;
		_in = db._in;
		_out = db._out;
		_nl = db._nl;
		_logLevel = db._logLevel;
		_logMask = db._logMask;
	}
	public void setInputStream(InputStream in) {
		_in = in;
	}
	public void setOutputStream(PrintStream out) {
		_out = out;
	}
	public InputStream getInputStream() {
		return _in;
	}
	public PrintStream getOutputStream() {
		return _out;
	}
	/**
	 * Tests this object's getDebugMask against the mask, not a per-message category.
	 */
	public boolean LOG(int lvl) {
		return lvl<=_logLevel && (getDebugMask()&_logMask)>0;
	}
	public void log(int lvl, String tag, Object o) {
		log(lvl,getDebugMask(),tag,o);
	}
	public int getDebugMask() {
		return MSK_OTHER;
	}
	public void setLineWidth(int lw) {
		lnlen = lw;
		pad = Strings.pad(' ',lnlen);
	}
	public void setNewLine(String nl) {
		_nl = nl;
	}
	public void setLogLevel(int l) {
		// E.g. 12 becomes 9 and -1 becomes 0.
		_logLevel = Math.min(Math.max(l,LOG_OFF),LOG_MAX);
	}
	public int getLogLevel() {
		return _logLevel;
	}
	public void setLogMask(int bits) {
		_logMask = bits;
	}
	public int getLogMask() {
		return _logMask;
	}
	public String rpad(String s, int len) {
		return Strings.rpad(s,' ',len);
	}
	public String lpad(String s, int len) {
		return Strings.lpad(s,' ',len);
	}
	/**
	 * Zero-padded to 8 hex digits, e.g. 255 gives 000000ff; the long form pads to 16.
	 */
	public String hs(int v) {
		return Strings.lpad(Integer.toHexString(v),'0',8);
	}
	public String hs(long v) {
		return Strings.lpad(Long.toHexString(v),'0',16);
	}
	public String ds(int v) {
		return ds((long) v);
	}
	public String ds(long v) {
		// Uses the default locale's number format, unlike css, which always groups by thousands
		// with no decimals.
		return (new DecimalFormat()).format(v);
	}
	public String css(long l) {
		return (new DecimalFormat("#,##0")).format(l);
	}
	public String css(int i) {
		return (new DecimalFormat("#,##0")).format(i);
	}
	static String decomposeException(Exception ex) {
		return decomposeException(ex,4);
	}
	/**
	 * Skips the first skip lines of the error text, then condenses each stack line such as "at
	 * a.b.Cls.m(Cls.java:42)" to "Cls.m(42)" and joins them with " <- ". A line without
	 * parentheses becomes "(*)" when first, otherwise " (*text*) ".
	 */
	static String decomposeException(Exception ex, int skip) {
		String s = Strings.getErrorText(ex,true);
		StringTokenizer st = new StringTokenizer(s,"\n");
		String ret = null;
		for(int i=0; st.hasMoreTokens() && i<skip; i++) st.nextToken();
		while(st.hasMoreTokens())
		{
			String nt = st.nextToken();
			StringTokenizer pc = new StringTokenizer(nt,"()");
			String p = pc.nextToken();
			if(!pc.hasMoreTokens())
			{
				if(ret==null)
					ret = "(*)";
				else
					ret += " (*"+p+"*) ";
				continue;
			}
			String c = pc.nextToken();
			StringTokenizer pt = new StringTokenizer(p,".$");
			int npt = pt.countTokens();
			// Keeps only the last two dot- or dollar-separated pieces, the class or inner class
			// and the method.
			for(int i=0; i<npt-2; i++)
				pt.nextToken();
			String ns = pt.nextToken()+"."+pt.nextToken();
			StringTokenizer ct = new StringTokenizer(c,":");
            // Only a file:line pair adds the line number; entries like "Native Method" add
            // nothing.
            if(ct.countTokens()>=2)
            {
                ct.nextToken();
                ns += "("+ct.nextToken()+")";
            }
            if(ret==null)
            {
                ret = ns;
            }
            else
            {
                ret += " <- "+ns;
            }
		}
		return ret;
	}
	public synchronized void print(String msg) {
		_out.print(msg);
		_out.flush();
	}
	public synchronized void println(String msg) {
		print(msg);
		println();
	}
	public synchronized void println() {
		// A custom newline string, when set, replaces the platform line separator.
		if (_nl!=null)
			print(_nl);
		else
			_out.println();
	}
	/**
	 * Negative color values select normal intensity and positive ones bright.
	 */
	private static String color(String s, int clr) {
		if (clr<0)
			return Strings.color(s,Strings.NORMAL,-clr);
		else
			return Strings.color(s,Strings.BRIGHT,clr);
	}
	public void log(String msg) {
		log("",msg);
	}
	public void log(String tag, int i) {
		log(tag,Integer.toString(i));
	}
	public void log(String tag, long l) {
		log(tag,Long.toString(l));
	}
	/**
	 * Defaults to LVL_DB2, so these messages appear only when the level is at least 6.
	 */
	public void log(String tag, Object o) {
		log(LVL_DB2,MSK_OTHER,tag,o);
	}
	public boolean LOG(int lvl, int msk) {
		return lvl<=_logLevel && (msk&_logMask)>0;
	}
	public void log(int lvl, int msk, String tag, Object o) {
		// Only the level and this object's mask decide output; msk here only picks the message
		// color.
		if (!LOG(lvl)) return;
		String msg = o!=null?o.toString():"<null>";
		// Messages longer than the line width are cut, not wrapped.
		if (msg.length()>lnlen) msg = msg.substring(0,lnlen);
		println(color(hdr(tag),lvl_color[lvl])+" | "+
				color(msg,maskColor(msk)));
		// At LVL_TR1 (7) one trace line follows each message; at LVL_TR2 (8) or above every trace
		// line does.
		if (_logLevel>=LVL_TR1) {
			String de =
					decomposeException(new Exception("trace"),4);
			String l[] = lineSplit(de,lnlen);
			if (_logLevel>=LVL_TR2)
				for(int i=0; i<l.length; i++)
					println(hdr("trace-"+i)+" | "+l[i]);
			else
				println(hdr("trace")+" | "+l[0]);
		}
	}
	static String ctn() {
		return Thread.currentThread().getName();
	}
	/**
	 * Tags longer than 15 characters are cut to 12 plus "..."; shorter ones are right-aligned,
	 * e.g. "abc" gets 12 leading spaces.
	 */
	String hdr(String tag) {
		if (tag==null) tag = "<null>";
		int tlen = tag.length();
		if (tlen>lplen)
			return tag.substring(0,lplen-3)+"...";
		else
			return logpad.substring(0,lplen-tlen)+tag;
	}
	/**
	 * Logs each key and value at the default LVL_DB2 level, numbered from #0, then destroys the
	 * cursor.
	 */
	void list(IData data) {
		IDataCursor c = data.getCursor();
		String k;
		Object val;
		int num = 0;
		while(c.next()) {
			k = c.getKey();
			val = c.getValue();
			log("#"+(num++),k+" = '"+val+"'");
		}
		c.destroy();
	}
	void list(IDataCursor c, boolean showVal) {
		// Works on a clone rewound to the start, so the caller's cursor keeps its position.
		c = c.getCursorClone();
		c.home();
		String k;
		Object val;
		int num = 0;
		while(c.next()) {
			k = c.getKey();
			if (showVal) {
				val = c.getValue();
				log("#"+(num++),k+" = '"+val+"'");
			} else log("#"+(num++),k);
		}
		c.destroy();
	}
	public String[] lineSplit(String s) {
		return lineSplit(s,lnlen);
	}
	/**
	 * Cuts the text into chunks of width minus 2 characters, each followed by "..". E.g. width 10
	 * and 20 characters give 8+"..", 8+"..", and a final 4. A string of exactly width minus 2
	 * stays whole.
	 */
	private String[] lineSplit(String s, int width) {
		Vector l = new Vector();
		int no;
		while(s.length()>(width-2)) {
			no = Math.min(s.length(),width-2);
			l.add(s.substring(0,no)+"..");
			s = s.substring(no);
		}
		l.addElement(s);
		String[] ss = new String[l.size()];
		l.copyInto(ss);
		return ss;
	}
}
