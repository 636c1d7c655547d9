package com.wm.util.text;

import com.wm.util.EncodingNames;

/**
 * String helpers: those of {@link com.wm.util.Strings}, plus padding to a length, encoding names
 * and ANSI terminal colours for debug output.
 */
public final class Strings
{
	/** Colour numbers of {@link #color}; a caller may negate one to mean "normal intensity". */
	public static final int RED = 1;
	public static final int GREEN = 2;
	public static final int YELLOW = 3;
	public static final int BLUE = 4;
	public static final int PURPLE = 5;
	public static final int CYAN = 6;
	public static final int WHITE = 7;

	/** Intensities of {@link #color}. */
	public static final int NORMAL = 0;
	public static final int BRIGHT = 1;

	private static final String ESC = "\u001b[";

	private Strings() {}

	/**
	 * Wraps the text in the ANSI escape sequences that show it in a colour and intensity, and
	 * reset the terminal after it.
	 * @param intensity NORMAL or BRIGHT
	 * @param color one of the colour numbers, 0 to 7
	 */
	public static String color(String s, int intensity, int color)
	{
		return ESC + intensity + ";" + (30 + color) + "m" + s + ESC + "0m";
	}

	/** The text in bright yellow. */
	public static String YELLOW(String s)
	{
		return color(s, BRIGHT, YELLOW);
	}

	/** The text in normal yellow. */
	public static String yellow(String s)
	{
		return color(s, NORMAL, YELLOW);
	}

	/** A string of len copies of the character. */
	public static String pad(char c, int len)
	{
		StringBuffer sb = new StringBuffer(len > 0 ? len : 0);
		for (int i = 0; i < len; i++)
			sb.append(c);
		return sb.toString();
	}

	public static String lpad(String s, char c, int len)
	{
		return com.wm.util.Strings.lpad(s, c, len);
	}

	public static String rpad(String s, char c, int len)
	{
		return com.wm.util.Strings.rpad(s, c, len);
	}

	public static boolean isEmpty(String s)
	{
		return com.wm.util.Strings.isEmpty(s);
	}

	public static String getErrorText(Throwable err, boolean compact)
	{
		return com.wm.util.Strings.getErrorText(err, compact);
	}

	public static String cat(String s1, String s2)
	{
		return com.wm.util.Strings.cat(s1, s2);
	}

	public static String cat(String s1, String s2, String s3, String s4, String s5, String s6, String s7)
	{
		return com.wm.util.Strings.cat(s1, s2, s3, s4, s5, s6, s7);
	}

	/**
	 * The name Java's I/O classes use for an encoding ("UTF8" for "UTF-8").
	 * @return null when name is null
	 */
	public static String getJavaEncodingName(String name)
	{
		return EncodingNames.getJavaName(name);
	}
}
