package com.wm.lang.schema;

/**
 * this is a debugger template for deriving objects. it centralizes
 * the indentation as well as the method signatures that deriving classes need
 * to implement to conform to the debugger pretty printing methods.
 */
public interface WmFormattable
{
  /**
   * Indentation deeper than PAD's length makes the substring calls on it throw
   * StringIndexOutOfBoundsException.
   */
  final static String PAD = "                                                                                      ";

  /**
   * this is called without any indentation...
   */
  String toFormattedString();

  /**
   * this is just called iteratively setting the indentation to
   * the previous indentation + 1...
   *
   * @param    indentation the indentation level
   */
  String toFormattedString(int indentation);
}
