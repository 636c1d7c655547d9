package com.wm.util.template;

import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ValidConstToken extends TemplateToken 
{
	String name;
	ArrayList validList;
	// Marks a checked link for ValueToken; the random part keeps a request value from posing as one.
	static final String MARKER = "ValidConstToken" + Long.toHexString(new java.security.SecureRandom().nextLong());

	public ValidConstToken(String arg)
	{
		super(arg);
	}

	public void init()
	{
		super.init();

		validList = null;
	}

	/**
	 * Every call replaces validList, so only a list from the last handled argument is kept.
	 */
	public boolean processArg(String value, int index) 
	{
		validList = new ArrayList();
		
		if( value.startsWith("(") )
		{
    		int end = value.indexOf(')');
			StringTokenizer ele = new StringTokenizer(value.substring(1,end),",");

			while( ele.hasMoreTokens() )
			{
 				// Entries are trimmed, so "( x , y )" gives the prefixes "x" and "y".
 				String url = ele.nextToken().trim();

 				validList.add(url);
    		}
		}
		else 
		{
			name = value;
		}
		
		return true;
	}

	public void eval(Reporter r)
	{
	    eval(r,null);
	}

	public void eval(Reporter r, String encoding)
	{
		Object o=null;

		// empty names are an error
		if (name == null)
        {
            if(JournalLogger.isLogEnabledDebugPlus(6, 11, JournalLogger.FAC_REPORTER))
                JournalLogger.logDebugPlus(6, 11, JournalLogger.FAC_REPORTER, r.key);
            return;
		}
		else
		{
			o = r.get(name);

			// if not found, just return
			if (o == null) return;
		}

		eval(r,o,encoding);
	}

	public void eval(Reporter r,Object o,String encoding)
    {
        if (o instanceof String)
        {
           
           String in = (String)o;
           // Values that look like links but match no allowed prefix are replaced with this.
           String out = "error.dsp?data="+(String)o;
           String tempobj = in.trim().toLowerCase();
        out:
           if(tempobj.startsWith("//") ||
             hasScheme(tempobj) ||
             tempobj.startsWith("http://") ||
               tempobj.startsWith("https://") ||
               tempobj.startsWith("www.")
             )
           {

               Iterator itr = validList.iterator();
               while(itr.hasNext())
                {
                    //checks if the url starts with valid ones.
                    if( in.startsWith((String)itr.next()) )
                    {
                           // The marker tells ValueToken the link passed this check; it strips it.
                           out = MARKER+in;
                           break out;
                    }
                }
           }
           else
           {
               // Values that do not look like links pass through unchanged.
               out = in;
           }

			// Add 'name' and its value to the current keys.
			Values val = new Values(new Hashtable());
			// Children see name bound to the checked value. Values that are not strings produce no
			// output.
			val.put(name, out);
			evalChildrenInScope(r,val.getIData(), encoding);
		}
	}

	private static boolean hasScheme(String s)
	{
		int colon = s.indexOf(':');
		if (colon < 1 || !Character.isLetter(s.charAt(0))) return false;
		for (int i = 1; i < colon; i++)
		{
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') return false;
		}
		return true;
	}
}
