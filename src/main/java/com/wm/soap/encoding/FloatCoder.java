/*
 * Converts between Float values and schema float text. The infinities use the schema spellings INF
 * and -INF, and other values rely on Java's own number formatting and parsing. The main method
 * decodes sample strings, re-encodes them and prints both results.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * A <code>FloatCoder</code> translates between <code>Float</code> and
 * schema <code>float</code>.
 */
public class FloatCoder extends BaseTypeCoder implements ISimpleTypeCoder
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
	 *	encode: convert Float to internal ascii representation
	 */
	public String encode(Object data) {
            // infinities use the schema spellings
            if (data instanceof Float) {
                // NaN needs no special case here because Float's toString already writes NaN. Any
                // non-Float argument skips this check and is written with its own toString.
                float f = ((Float) data).floatValue();
                if (f==Float.POSITIVE_INFINITY)  return "INF";
                else if (f==Float.NEGATIVE_INFINITY) return "-INF";
            }
            return data.toString();
        }

	/**
	*	decode: convert ascii representation to Float
	**/
	public Object decode(String data)
	{
		if(null == data) return null;
		// Surrounding whitespace is trimmed, so "\n789\t\n" decodes to 789.0; null or blank input
		// yields null.
		data = data.trim();
		if(data.length() < 1) return null;
		// The special spellings match case-insensitively, so "inf" also decodes to positive
		// infinity.
		if(data.equalsIgnoreCase("-INF"))
			return new Float(Float.NEGATIVE_INFINITY);
		if(data.equalsIgnoreCase("INF"))
			return new Float(Float.POSITIVE_INFINITY);
		if(data.equalsIgnoreCase("NaN"))
			return new Float(Float.NaN);
		// All other text goes to Float's string parser, which throws NumberFormatException for
		// text it cannot read.
		return new Float(data);
	}

	public Class getJavaClass()
	{
		return Float.class;
	}

	public static void main(String[] args)
	{
		FloatCoder coder = new FloatCoder();
		String [] tests =
			{"123",
			"234.456",
			"987654",
			"-56565",
			"8.765E12",
			"6.543e-4",
			"-2.11111E-8",
			"0",
			"-0",
			"0.000e0",
			"-0E-0",
			"INF",
			"-INF",
			"NaN",
			"    123.456   ",
			"\n789\t\n"};

		for(int i = 0; i < tests.length; i++)
		{
			try
			{
				// Each test has its own try block, so a failing string prints its stack trace and
				// the remaining tests still run.
				Float f = (Float)coder.decode(tests[i]);
				String en = coder.encode(f);
				System.out.println(tests[i] + "\t decodes to:   " + f.toString() + " encodes to " + en);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
