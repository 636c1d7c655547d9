package com.wm.util;

import com.wm.util.sort.QuickSort;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * Static wrapper class for string utilities.
 */
public final class Strings
{
	private static final int	PAD_LEFT			= 0;
	private static final int	PAD_RIGHT			= 1;

	/**
	 * Rightpad by default.
	 * @param s
	 * @param pc
	 * @param len
	 * @return The padded string.
	 */
	public static String pad(String s, char pc, int len)
	{
		// Same as rpad.
		return rpad(s, pc, len);
	}

	/**
	 * Left pad the string using the specified padding character until it reaches the given length.
	 * @param s
	 * @param c
	 * @param len
	 */
	public static String lpad(String s, char c, int len)
	{
		return _pad(s, c, len, PAD_LEFT);
	}

	/**
	 * Right pad the string using the specified padding character until it reaches the given length.
	 * @param s
	 * @param c
	 * @param len
	 */
	public static String rpad(String s, char c, int len)
	{
		return _pad(s, c, len, PAD_RIGHT);
	}
	
	/**
	 * Pad the string using the specified padding character until it reaches the given length.
	 * @param s
	 * @param c
	 * @param len
	 * @param direction PAD_LEFT or PAD_RIGHT
	 */
	private static String _pad(String s, char c, int len, int direction)
	{
		String ret = s;
		// s must not be null; when len is not greater than its length, s is returned unchanged,
		// never truncated.
		int diff = len - s.length();
		if(diff > 0)
		{
			char[] arr1 = new char[diff];
			for(int i = 0; i < diff; i++)
			{
				arr1[i] = c;
			}
			char[] arr2 = s.toCharArray();
			char[] arr3 = new char[arr1.length + arr2.length];
			if(direction == PAD_LEFT)
			{
				System.arraycopy(arr1, 0, arr3, 0, arr1.length);
				System.arraycopy(arr2, 0, arr3, arr1.length, arr2.length);
			}
			else
			{
				System.arraycopy(arr2, 0, arr3, 0, arr2.length);
				System.arraycopy(arr1, 0, arr3, arr2.length, arr1.length);
			}
			ret = new String(arr3);
		}
		return ret;
	}

	/**
	 * sort an array of strings
	 * 
	 * @param s
	 *            the array
	 */
	public static String[] sort(String[] s)
	{
		return QuickSort.sort(s);
	}
	
   /**
    * return if the string is empty or not. Empty is definitely equals to null. 
    * Also if it is a whitespace, it is empty or null.  
    * 
    * @param s - the String
    * @return boolean - true if string is empty
    */
   public static boolean isEmpty(String s)
   {
	   return ((s == null) || (s.trim().length() == 0));
   }
   
   
   /**
    * return whether the two strings are equal or not
    * @param str1
    * @param str2
    * @return true if both are null or both are equal
    */
   public static boolean areEqual(String str1, String str2)
   {
	  // Two nulls count as equal; one null never equals a string.
	  return (str1 == null && str2 == null) || 	   
	  (str1!= null && 
       str2!= null &&
	   str1.equals(str2));
   }

	/**
	 * return the error text given a particular throwable.
	 * This text is the stack trace of the throwable.
	 * @param err
	 * @param compact
	 */
	public static String getErrorText(Throwable err, boolean compact)
	{
		ByteOutputBuffer b = new ByteOutputBuffer();
		PrintWriter ps = new PrintWriter(b);
		err.printStackTrace(ps);
		ps.flush();
		// The bytes are decoded with the platform default charset.
		String msg = new String(b.toByteArray());
		if(!compact)
			return msg;
		
		StringTokenizer st = new StringTokenizer(msg,"\n");
		// The compact form drops the first line, which holds the exception text, and cuts three
		// characters off each trimmed line, so "at a.B.c(B.java:5)" becomes "a.B.c(B.java:5)".
		st.nextToken();
		StringBuffer sb = new StringBuffer();
		while(st.hasMoreTokens())
			sb.append(st.nextToken().trim().substring(3)+System.getProperty("line.separator"));
		return sb.toString();
	}

	/**
	 * Write the string as bytes into the stream, truncating every character to a byte. Characters above 0xFF
	 * are not written correctly.
	 */
	public static void writeLow(OutputStream os, String s) throws IOException
	{
		if(s == null) return;
		int sl = s.length();
		char[] c = new char[sl];
		s.getChars(0, sl, c, 0);
		byte b[] = new byte[sl];
		for(int i = 0; i < sl; i++)
			b[i] = (byte) (c[i] & 0xFF);
		os.write(b);
	}

	/**
	 * Return the concatenation of the two strings.
	 */
	public static String cat(String s1, String s2)
	{
		// Every argument must be non-null; unlike +, a null is not turned into "null" but throws.
		int s1l = s1.length();
		int s2l = s2.length();
		char[] c = new char[s1l + s2l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		return new String(c);
	}

	/**
	 * Return the concatenation of the three strings.
	 */
	public static String cat(String s1, String s2, String s3)
	{
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		char[] c = new char[s1l + s2l + s3l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		return new String(c);
	}

	/**
	 * Return the concatenation of the four strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4)
	{
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		char[] c = new char[s1l + s2l + s3l + s4l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, s1l + s2l + s3l);
		return new String(c);
	}

	/**
	 * Return the concatenation of the five strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4,
		String s5)
	{
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		int s5l = s5.length();
		char[] c = new char[s1l + s2l + s3l + s4l + s5l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, s1l + s2l + s3l);
		s5.getChars(0, s5l, c, s1l + s2l + s3l + s4l);
		return new String(c);
	}

	/**
	 * Return the concatenation of the six strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4,
		String s5, String s6)
	{
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		int s5l = s5.length();
		int s6l = s6.length();
		char[] c = new char[s1l + s2l + s3l + s4l + s5l + s6l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, s1l + s2l + s3l);
		s5.getChars(0, s5l, c, s1l + s2l + s3l + s4l);
		s6.getChars(0, s6l, c, s1l + s2l + s3l + s4l + s5l);
		return new String(c);
	}

	/**
	 * Return the concatenation of the seven strings.
	 */
	public static String cat(String s1, String s2, String s3, String s4,
		String s5, String s6, String s7)
	{
		int s1l = s1.length();
		int s2l = s2.length();
		int s3l = s3.length();
		int s4l = s4.length();
		int s5l = s5.length();
		int s6l = s6.length();
		int s7l = s7.length();
		char[] c = new char[s1l + s2l + s3l + s4l + s5l + s6l + s7l];
		s1.getChars(0, s1l, c, 0);
		s2.getChars(0, s2l, c, s1l);
		s3.getChars(0, s3l, c, s1l + s2l);
		s4.getChars(0, s4l, c, s1l + s2l + s3l);
		s5.getChars(0, s5l, c, s1l + s2l + s3l + s4l);
		s6.getChars(0, s6l, c, s1l + s2l + s3l + s4l + s5l);
		s7.getChars(0, s7l, c, s1l + s2l + s3l + s4l + s5l + s6l);
		return new String(c);
	}

	/**
	 * Return the concatenation of the strings of the array.
	 */
	public static String cat(String[] s)
	{
		int len = 0;
		for (int i = 0; i < s.length; i++)
			len += s[i].length();
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < s.length; i++)
			sb.append(s[i]);
		return sb.toString();
	}

	/**
	 * a global replace on the string.
	 * 
	 * @param match
	 *            the string to match
	 * @param replace
	 *            the replacement
	 */
	public static String replace(String str, String match, String replace)
	{
		int last = 0;
		int idx = 0;
		int len = str.length();
		int mlen = match.length();
		StringBuffer sb = new StringBuffer(len);
		for(;;)
		{
			// Matches are found left to right without overlap: replace("aaa", "aa", "b") gives
			// "ba".
			idx = str.indexOf(match, idx);
			if(idx < 0) break;
			if(idx - last > 0) sb.append(str.substring(last, idx));
			sb.append(replace);
			idx += mlen;
			last = idx;
		}
		sb.append(str.substring(last));
		return sb.toString();
	}

	/**
	 * parse a comma-separated list of values. The only special character is the backslash, which escapes a character to
	 * be inserted into the result.
	 * 
	 * @return an array of parsed strings or null if s is null or empty
	 */
	public static String[] parseCSL(String s)
	{
		if(s == null || s.length() == 0) return null;
		List l = new List();
		StringReader r = new StringReader(s);
		int ch;
		StringBuffer sb = new StringBuffer();
		try
		{
			while((ch = r.read()) != -1)
			{
				// Fields are not trimmed; empty fields between commas are kept but a trailing one
				// is dropped: "a,,b," gives "a", "", "b".
				switch(ch)
				{
					case ',' :
						l.addElement(sb.toString());
						sb.setLength(0);
						break;
					case '\\' :
						ch = r.read();
						if(ch != -1) sb.append((char) ch);
						break;
					default :
						sb.append((char) ch);
				}
			}
		}
		catch(IOException e)
		{
		} // shouldn't ever happen
		if(sb.length() > 0) l.addElement(sb.toString());
		String[] arr = new String[l.size()];
		l.copyInto(arr);
		return arr;
	}

	/**
	 * parse a comma-separated list of values by string tokenizing on the comma.
	 * 
	 * @param s
	 *            the comma separated list
	 * @return the results as an array of Strings, or null if s is null or empty
	 */
	public static String[] getCSL(String s)
	{
		if(s == null || s.length() == 0) return null;
		List l = new List();
		// StringTokenizer skips empty fields and each field is trimmed, so "a,,b," gives "a", "b"
		// and " , " gives "", "".
		StringTokenizer st = new StringTokenizer(s, ",");
		while(st.hasMoreTokens())
		{
			String next = st.nextToken().trim();
			l.addElement(next);
		}
		String[] arr = new String[l.size()];
		l.copyInto(arr);
		return arr;
	}

	/**
	 * Get the UTF8 bytes
	 * 
	 * @param s
	 *            the string
	 * @return the bytes
	 */
	public static byte[] getBytesUTF8(String s)
	{
		try
		{
			// Every Java platform supports UTF-8, so the null return is not expected in practice.
			return s.getBytes("UTF8");
		}
		catch(UnsupportedEncodingException e)
		{
			return null;
		}
	}

	/**
	 * get the string representation (in UTF8)
	 * 
	 * @param b
	 *            the bytes
	 * @return the string
	 */
	public static String getStringUTF8(byte[] b)
	{
		try
		{
			return new String(b, "UTF8");
		}
		catch(UnsupportedEncodingException e)
		{
			return null;
		}
	}

	/**
	 * @param bytes
	 * @param encoding
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	public static String getString(byte bytes[], String encoding)
			throws UnsupportedEncodingException
	{
		// A null encoding falls back to the platform default charset.
		return encoding != null ? new String(bytes, encoding) : new String(
			bytes);
	}

	/**
	 * <p>
	 * Generate a string of asterisks as long as the passed in string. The neat trick to how this works is this
	 * essentially right pads a blank string, but by specifying the second argument in _pad as *, we get an
	 * asterisk-filled string.
	 * </p>
	 * 
	 * @param s -
	 *            String which is as long as the string of asterisks to return, whitespace trimmed off.
	 * @return String - as long as param s, with asterisk characters.
	 */
	public static String getAsterisks(String s)
	{
		// The count is the trimmed length: "  ab " gives "**"; s must not be null.
		return _pad("", '*', s.trim().length(), PAD_RIGHT);
	}

	/**
	 * Checks if a String is whitespace, empty ("") or null.
	 * 
	 * <pre>
	 *  
	 *  
	 *   Strings.isBlank(null)      = true
	 *   Strings.isBlank(&quot;&quot;)        = true
	 *   Strings.isBlank(&quot; &quot;)       = true
	 *   Strings.isBlank(&quot;bob&quot;)     = false
	 *   Strings.isBlank(&quot;  bob  &quot;) = false
	 *  
	 *  
	 * </pre>
	 * 
	 * @param str
	 *            the String to check, may be null
	 * @return <code>true</code> if the String is null, empty or whitespace
	 */
	public static boolean isBlank(String str)
	{
		int strLen;
		if(str == null || (strLen = str.length()) == 0) { return true; }
		for(int i = 0; i < strLen; i++)
		{
			if((Character.isWhitespace(str.charAt(i)) == false)) { return false; }
		}
		return true;
	}
	
}
