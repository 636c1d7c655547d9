package com.wm.data;

import java.io.PrintStream;

/**
 * Takes an IData and makes the output look more human.
 */
public class IDataFormatter {

  /**
   * indentLevel is kept between format calls, so an unbalanced input changes the indentation of
   * later calls.
   */
  private int indentLevel = 0;

  private int indentWidth;

  /**
   * Default constructor; uses an indent width of 4.
   */
  public IDataFormatter() {
    indentWidth = 4;
  }

  /**
   * Use this constructor to set the number of spaces for indent
   *
   * @param indentWidth the number of spaces for each indent
   */
  public IDataFormatter(int indentWidth) {
    this.indentWidth = indentWidth;
  }

  /**
   * Print an IData.
   *
   * @param ps the prinstream to print the IData to
   * @param in the IData to print
   */
  public void print(PrintStream ps, IData in) {
    ps.print(format(in));
    ps.flush();
  }

  /**
   * Format the IData as a String.
   *
   * @param in the IData to format
   */
  public String format(IData in) {
    StringBuffer out = new StringBuffer();
    boolean inLiteral = false;
    boolean inArray = false;
    boolean inIData = false;
    char[] chars = in.toString().toCharArray();
    int len = chars.length;

    for (int i=0; i<len; i++) {
      // Inside quotes, structural characters are copied unchanged until the closing quote.
      if (inLiteral) {
        out.append(chars[i]);
        if (chars[i] == '"') {
          inLiteral = false;
        }
      } else {
        // Reads up to two chars ahead, only when those chars exist in the input.
        if ((chars[i] == '>') && (i + 2 < len) &&
            (chars[i + 1] == '>') &&
            (chars[i + 2] == '>')) {

          // Skips a type label such as "FixedData" up to the ':' so only "{" is printed.
          while (chars[i] != ':') {
            i++;
          }

          out.append("{\n");
          inIData = true;
          indentLevel++;
          indent(out);
        } else if ((chars[i] == '<') && (i + 2 < len) &&
                   (chars[i + 1] == '<') &&
                   (chars[i + 2] == '<')) {

          // Together with the loop's i++, this consumes all three '<' characters.
          i += 2;
          out.append('\n');
          inIData = false;
          indentLevel--;
          indent(out);
          out.append('}');
        } else if ((chars[i] == '=') && (i + 1 < len) && (chars[i + 1] == '[')) {
          out.append(chars[i]);
          inArray = true;
          indentLevel++;
        } else if (chars[i] == ',') {
          out.append(",\n");
          // A ',' not followed by '[' ends the array entry, so its extra indent is removed.
          if ((inArray == true) && ((i + 1 >= len) || (chars[i + 1] != '['))) {
            inArray = false;
            indentLevel--;
          }
          indent(out);
        } else if (chars[i] == '"') {
          out.append(chars[i]);
          inLiteral = true;
        } else {
          out.append(chars[i]);
        }
      }
    }

    out.append('\n');
    return out.toString();
  }

  private void indent(StringBuffer out) {
    // For example, width 4 at level 2 gives 8 spaces.
    int total = indentWidth * indentLevel;
    for (int i = 0; i < total; i++) {
      out.append(' ');
    }
  }
}
