/*
 * Parses one key component of the form name[position][arrayIndex], where a backslash escapes the
 * token after it. parse resets and refills the key, position and array index, which the getters
 * and toString then read, so each parse replaces the previous result. escape lets brackets be part
 * of the name by escaping them before parsing.
 */
package com.wm.app.repov4.util;

import com.wm.app.repov4.RepositoryInvalidKeySyntax;

import java.util.StringTokenizer;

public class RepoNameParser {
   private static String EXCP001 = "BAR.0013.0300";
   private static String EXCP002 = "BAR.0013.0301";
   private static String EXCP003 = "BAR.0013.0302";
   private static String EXCP004 = "BAR.0013.0303";
   private static String EXCP005 = "BAR.0013.0304";

   private String _key = null;
   private int _position = -1;
   private int _arrayIdx = -1;

   public RepoNameParser() {   
   }

   public void parse(String key) throws RepositoryInvalidKeySyntax {
      _key = null;
      _position = -1;
      _arrayIdx = -1;

      if (key == null)  {
         throw new RepositoryInvalidKeySyntax(EXCP001, null, "NameParser: missing component key");
      }
 
      // Delimiters come back as tokens, so a backslash keeps the token after it literally: a\[1]
      // builds key a\[1], later stripped to a[1], with position 0.
      StringTokenizer tstr = new StringTokenizer(key, "\\[", true);
      _key = "";
      
      while (tstr.hasMoreTokens()) {
         String token = tstr.nextToken();

         if (token.equals("\\")) {
            _key += token;
            if (tstr.hasMoreTokens()) {
               _key += tstr.nextToken();
            }
         }

         if (! (token.equals("\\") || token.equals("["))) {
            _key += token;
         }

         // A second bracket group sets the array index, e.g. b[2][5] gives key b, position 2 and
         // array index 5.
         if (token.equals("[")) {
            _position = parseIndex(tstr.hasMoreTokens() ? tstr.nextToken() : "");
            if (tstr.hasMoreTokens()) {
               token = tstr.nextToken();
               if (token.equals("[")) {
                  _arrayIdx = parseIndex(tstr.hasMoreTokens() ? tstr.nextToken() : "");
               }
            }
         }
      }

      if (tstr.hasMoreTokens()) {
         String [] p = new String[] {key};
         throw new RepositoryInvalidKeySyntax(EXCP002, p, "NameParser: invalid key syntax: {2}");
      }

      // Position defaults to 0 when absent or negative; the array index stays -1, which
      // hasArrayIndex treats as none.
      if (_position < 0) {    //add position of 0
         _position = 0;
      }

      stripEscape();
   }

   /**
    * Reads the integer before the first ], so "2]" gives 2. A non-numeric value, text after ], or
    * an empty index throws RepositoryInvalidKeySyntax, each with its own code.
    */
   private int parseIndex(String index) throws RepositoryInvalidKeySyntax {  //parse the number before ']'
      StringTokenizer tidx = new StringTokenizer(index, "]");
      int idx = -1;
      String sidx = null;

      if (tidx.hasMoreTokens()) {
         try {
            sidx = tidx.nextToken();
            idx = (Integer.valueOf(sidx)).intValue();     
         } catch (Exception e) {
            String [] p = new String[] {sidx};
            throw new RepositoryInvalidKeySyntax(EXCP004, p, "NameParser: index not numeric \"{2}\"");
         }
         if (tidx.hasMoreTokens()) {
            String [] p = new String[] {index};
            throw new RepositoryInvalidKeySyntax(EXCP005, p, "NameParser: bad array index syntax \"{2}\"");
         }
      } else {
         String [] p = new String[] {index};
         throw new RepositoryInvalidKeySyntax(EXCP003, p, "NameParser: index missing from key \"{2}\"");
      } 

      return idx;
   }

   /**
    * Removes every backslash, including escaped ones.
    */
   private void stripEscape() {
      String temp = "";
 
      if (_key == null) {
         return;
      }

      StringTokenizer parser = new StringTokenizer(_key, "\\");
      while (parser.hasMoreTokens()) {
         temp += parser.nextToken();
      }
      _key = temp;
   }

   /**
    * Backslash-prefixes every [ and ] so they become part of the name: x[1] parses to key x[1]
    * with position 0. A null key reaches parse and throws.
    */
   public void escape(String key) throws RepositoryInvalidKeySyntax {
      String temp = "";
      String token = null;

      if (key == null) {
         parse(key);
         return;
      }

      StringTokenizer parser = new StringTokenizer(key, "[]", true);
      while (parser.hasMoreTokens()) {
         token = parser.nextToken();
         if ((token.equals("[")) || (token.equals("]"))) {
            temp += "\\" + token;
         } else {
            temp += token;
         }
      } 

      parse(temp);      
   }

   public String getKey() {
      return _key;
   }

   public int getPosition() {
      return _position;
   }

   public void setPosition(int p) {
      _position = p;
   }

   public int getArrayIndex() {
      return _arrayIdx;
   }

   public String getPositionStr() {
      return "[" + (Integer.valueOf(_position)).toString() + "]";
   }

   public String getArrayIndexStr() {
      return "[" + (Integer.valueOf(_arrayIdx)).toString() + "]";
   }

   public boolean hasArrayIndex() {
      return ((_arrayIdx >= 0) ? true : false);
   }

   /**
    * Rebuilds the normalized component, e.g. key b with position 2 gives b[2]; an empty or null
    * key yields null.
    */
   public String toString() {  
      if (_key == null) {
         return _key; 
      } else if (_key.length() == 0) {
         return null;
      } else {
         String temp = new String(_key + getPositionStr());
         if (hasArrayIndex()) {
            temp += getArrayIndexStr();
         }
         return  temp; 
      }
   }
}
