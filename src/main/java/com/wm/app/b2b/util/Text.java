package com.wm.app.b2b.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

public class Text {

  final static String nl = System.getProperty("line.separator");

  /**
   * Find the amount of leading whitespace of a line of text.<p>
   *
   * Used in indenting.  Returns the smaller of the given pad and
   * the line's leading whitespace count, so that repeated calls give
   * the smallest leading whitespace of <b>all</b> lines of text.
   */
  static int calcWhiteSpace(int pad, String line) {
    int lpad = pad;
    // A line that is empty or all whitespace leaves lpad at pad, so such lines never lower the
    // minimum.
    for (int i = 0; i < line.length(); i++) {
      if (!Character.isWhitespace(line.charAt(i))){
        lpad=i;
        break;
      }
    }
    return Math.min(pad,lpad);
  }

  /**
   * Indent a sequence of lines of text--the code--by two tabs.<p>
   *
   * @param body lines of text
   *
   */
  public static String indent(String body) {
    return indent(body, "\t\t");
  }

  /**
   * Indent a sequence of lines of text--the code--using a specific
   * prefix value.  The prefix is only added when some line has no
   * leading whitespace.<p>
   *
   * @param body lines of text
   * @param prefix string to prefix each line
   *
   */
  public static String indent(String body, String prefix) {
    String line = null;
    try {
      int plen = body.length();
      BufferedReader in = new BufferedReader(new StringReader(body));
      Vector tmp = new Vector(1);
      while ((line=in.readLine()) != null) {
        // Starting from body.length() means a body with only blank lines keeps plen above zero, so
        // no prefix is added.
        plen = calcWhiteSpace(plen,line);
        tmp.addElement(line);
      }
      StringBuffer sb = new StringBuffer();
      int tSize = tmp.size();
      // The prefix goes on only when some line starts with non-whitespace; if every line is
      // already indented, lines are copied unchanged.
      if (!(plen > 0)) {
        for (int i = 0; i < tSize; i++) {
          // Each line ends with the platform separator, so a body without a trailing newline gains
          // one.
          sb.append(prefix + tmp.elementAt(i) + nl);
        }
      } else {
        for (int i = 0; i < tSize; i++) {
          sb.append(tmp.elementAt(i) + nl);
        }
      }
      return sb.toString();
    } catch (Exception e) {
       // On any failure the input comes back unchanged; a null body also lands here.
       return body;
    }
  }

  /**
   * Find the whitespace pattern which begins a set
   * of Strings.<p>
   *
   * @param current whitespace prefix found so far, or null
   * @param line next line of text
   */
  static String calcBeginWhite(String current, String line) {
    // Empty lines leave the common prefix alone, so blank lines inside a block do not reset it to
    // "".
    if (line == null || line.length() == 0) return current;
    else if (current != null && line.indexOf(current)==0) return current;
    else {
      String ws=null;
      for (int i = 0; i < line.length(); i++) {
        if (!Character.isWhitespace(line.charAt(i))){
          ws = line.substring(0, i);
          break;
        }
      }
      // An all-whitespace line leaves ws null, so once a prefix is known such a line yields "".
      // When the line's whitespace does not extend the known prefix, "" is returned and no
      // indentation is removed.
      if (current != null && (ws == null || !current.startsWith(ws))) {
        return "";
      }
      return ws;
    }
  }

  /**
   * Remove indentation from method.<p>
   *
   * @param body raw method
   */
  public static String unindent(String body) {
    String line = null;
    try {
      String ws = null;
      BufferedReader in = new BufferedReader(new StringReader(body));
      Vector tmp = new Vector(1);
      while ((line=in.readLine()) != null) {
        ws = calcBeginWhite(ws, line);
        tmp.addElement(line);
      }
      int wslen = ws != null ? ws.length() : 0;
      StringBuffer method = new StringBuffer();
      int tSize = tmp.size();
      for (int i = 0; i < tSize; i++) {
        line = (String)tmp.elementAt(i);
        // Lines shorter than the prefix are kept as is, so substring never gets an index past the
        // end.
        if (line.length() >= wslen) {
          method.append(((String) tmp.elementAt(i)).substring(wslen) + nl);
        } else {
          method.append(line + nl);
        }
      }
      return method.toString();
    } catch (Exception e) {
      return body;
    }
  }

}
