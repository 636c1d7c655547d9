/*
 * Resolves XML entity names to text and escapes text for XML output. Each instance holds
 * Name-keyed definitions added through add, and lookup checks these before falling back to the
 * static tables. iso8859val reads numeric references and searches two parallel arrays for named
 * ones, and translate and translateString build on it. getXmlAttribute and getXmlContent escape
 * markup characters for attribute values and element content.
 */
package com.wm.xml;

import com.wm.util.Name;

import java.util.HashMap;
import java.util.Map;

public final class CharDefs
{
   private Map<Name,String> lookup = new HashMap<Name,String>();

   public static final int COPY = 0;
   public static final int REG = 1;
   public static final int AMP = 2;
   public static final int GT = 3;
   public static final int LT = 4;
   public static final int QUOT = 5;
   public static final int NBSP = 6;
   public static final int APOS = 7;

   /**
    * The two arrays are parallel: the name at index i maps to the value at the same index, so both
    * must keep the same length and order.
    */
   private static String[] entities = {"copy","reg","amp","gt","lt","quot","nbsp","middot","sp","apos"};
   private static int[] entValues = {169,174,38,62,60,34,160,183,32,39};

   public void add(Name name, String val)
   {
      // Null names or values are ignored silently rather than stored.
      if (name == null || val == null)
      return;
      lookup.put(name,val);
   }

   // Keys are Names, not strings
   public String lookup(String name)
   {
      String s = lookup.get(Name.create(name));
      return (s == null) ? translate(name) : s;
   }

   public static int iso8859val(String ent)
   {
      int len = ent.length();
      if (len < 1)
         return -1;

      // For numeric references, "#12" parses as decimal 12 and "#x1F" as hex 31. A bare "#" or
      // "#x", or digits that don't parse, give -1. Only a lowercase x selects hex.
      if (ent.charAt(0) == '#') {
         try {
            if (len < 2)
               return -1;
            if (ent.charAt(1) != 'x')
               return Integer.parseInt(ent.substring(1));
            else if (len >= 3)
               return Integer.parseInt(ent.substring(2), 16);
            else
               return -1;
         } catch (NumberFormatException e) {
            return -1;
         }
      }

      int i = 0;
      for (; i < entities.length; i++) {
         if (ent.equals(entities[i]))
            break;
      }
      if (i == entities.length)
         return -1;
      return entValues[i];
   }

   public static String translate(String ent)
   {
      int val = iso8859val(ent);
      // Unknown names come back unchanged, so callers see the original entity text.
      if (val == -1)
         return ent;
      return new Character((char)val).toString();
   }

   // Translates entity and character references in the string ourselves.
   public static String translateString(String s)
   {
      if (s == null)
         return null;

      StringBuffer sb = new StringBuffer();
      int next;
      int index = 0;
      while ((next = s.indexOf('&', index)) >= 0) {
         int spos;
         // A '&' with no ';' after it, or with one more than 7 characters away, is copied as is,
         // and scanning resumes just past it.
         if ((spos = s.indexOf(';', next)) <= 0
            || spos - next > 7) {
            sb.append(s.substring(index, next + 1));
            index = next + 1;
         } else {
            sb.append(s.substring(index, next));
            // For "a &#65; b", next is 2 and spos is 6, so "#65" is passed in and char 65 replaces
            // the whole reference. An unknown name keeps its original "&name;" text.
            int val = iso8859val(s.substring(next + 1, spos));
            if (val == -1)
               sb.append(s.substring(next, spos + 1));
            else
               sb.append((char)val);
            index = spos + 1;
         }
      }

      // Copies the tail after the last reference, or the whole string if it contains no '&'.
      sb.append(s.substring(index, s.length()));
      return sb.toString();
   }

   // Also converts "'" to "&apos;"
   public static String getXmlAttribute(String s)
   {
      if (s == null)
         return null;
      StringBuffer sb = null;

      int from, to;
      int ch;
      int length = s.length();
      String escape;
      for (from = 0; from < length; from = to + 1) {
         escape = null;
         // The inner loop moves to past ordinary characters and stops on the first one needing
         // escape, and from = to + 1 then skips that character. For "a<b" this appends "a", then
         // "&lt;", then "b".
         for (to = from; to < length && escape == null; ) {
            ch = s.charAt(to);
            if (ch == '&')
               escape = "&amp;";
            else if (ch == '<')
               escape = "&lt;";
            else if (ch == '\'')
              escape = "&apos;";
            else if (ch == '"')
               escape = "&quot;";
            else {
               to++;
               continue;
            }
         }
         if (to == from) {
            if (sb == null)
               sb = new StringBuffer();
            sb.append(escape);
         } else if (escape != null) {
            if (sb == null)
               sb = new StringBuffer();
            sb.append(s.substring(from, to));
            sb.append(escape);
         } else {
            if (sb == null)
               sb = new StringBuffer();
            sb.append(s.substring(from, to));
         }
      }
      // sb is created on the first run appended, so the input itself is returned only when it is
      // empty.
      return (sb == null) ? s : sb.toString();
   }

   /**
    * Unlike getXmlAttribute, only '&' and '<' are escaped here, and quotes and '>' pass through
    * unchanged.
    */
   public static String getXmlContent(String s)
   {
      if (s == null)
         return null;
      StringBuffer sb = null;

      int from, to;
      int ch;
      int length = s.length();
      String escape;
      for (from = 0; from < length; from = to + 1) {
         escape = null;
         for (to = from; to < length && escape == null; ) {
            ch = s.charAt(to);
            if (ch == '&')
               escape = "&amp;";
            else if (ch == '<')
               escape = "&lt;";
            else {
               to++;
               continue;
            }
         }
         if (to == from) {
            if (sb == null)
               sb = new StringBuffer();
            sb.append(escape);
         } else if (escape != null) {
            if (sb == null)
               sb = new StringBuffer();
            sb.append(s.substring(from, to));
            sb.append(escape);
         } else {
            if (sb == null)
               sb = new StringBuffer();
            sb.append(s.substring(from, to));
         }
      }
      return (sb == null) ? s : sb.toString();
   }
}
