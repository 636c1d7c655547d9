/*
 * Converts between QName values and text of the form namespace:name, splitting at the last colon
 * when decoding. The main method encodes pairs of test strings, decodes them back and reports
 * whether each result equals the original.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.QName;

/**
 * A <code>QNameCoder</code> translates between <code>QName</code> and
 * schema <code>QName</code>.
 */

public class QNameCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
	public boolean isSimpleTypeCoder()
	{
		return true;
	}

	public boolean isComplexTypeCoder()
	{
		return false;
	}


	/**
	 *	encode: convert QName to internal ascii representation
	 */
	public String encode(Object data)
	{
		if (data instanceof QName) {
			QName qname = (QName)data;
			// The full namespace is written before the colon, not a prefix, so namespace a with
			// name b encodes as a:b.
			return qname.getNamespace() + ":" + qname.getNCName();
		}
		else if (data instanceof String) {
			return (String)data;
		}

		return data.toString();
	}


	/**
	*	decode: convert ascii representation to QName
	**/
	public Object decode(String data)
	{
		// Trimming first means a null argument throws a NullPointerException.
		data = data.trim();
		// The last colon is used, so a namespace that itself contains colons stays whole. A
		// leading colon gives an empty namespace, and text with no colon becomes the name alone.
		int colon = data.lastIndexOf(":");

		QName qname;
		if (colon > 0)
			qname = QName.create(data.substring(0,colon), data.substring(colon+1));
		else if (colon == 0)
			qname = QName.create("", data.substring(colon+1));
		else
			qname = QName.create("", data);

		return qname;
	}


	public static void main(String[] args)
	{
		QNameCoder coder = new QNameCoder();
		String [] tests =
			{"a","b",
			 "xxx", "yyy",
			 "", "alone",
			 "now is the time", "for all good men"};

		// Tests are read two at a time as a namespace and a name; the bound stops before an
		// unpaired final entry.
		for(int i = 0; i < tests.length - 1; i += 2)
		{
			try
			{
				QName q = QName.create(tests[i], tests[i+1]);

    			String equals;
				String en = coder.encode(q);
				QName d = (QName)coder.decode(en);
				if (d.equals(q))
					equals = "\t(yes, equals)";
				else
					equals = "\t(NOT EQUALS!)";

				System.out.println(tests[i] + ":" + tests[i+1] + "\t encodes to:   " + en + "\t and dencodes to:  " + d.toString() + equals);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public Class getJavaClass()
	{
		return QName.class;
	}
}
