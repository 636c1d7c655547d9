package com.wm.app.repov4.util;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

import java.util.Properties;

/**
 * Splits a repository path such as "a/b[2]/c" into its parts at each "/", left to right.
 * toString joins the parts again; a trailing "/" gives an empty last part.
 */
public class RepoJNDINameParser implements NameParser {

   /**
    * Filled once in the static block and only read afterwards.
    */
   private static final Properties _syntax = new Properties();

   static {
      // With left_to_right the first part is the leftmost, so "a/b[2]/c" gives a, b[2], c.
      _syntax.put("jndi.syntax.direction", "left_to_right");
      _syntax.put("jndi.syntax.separator", "/");
   }

   public Name parse(String name) throws NamingException {
      return new CompoundName(name, _syntax);
   }
}
