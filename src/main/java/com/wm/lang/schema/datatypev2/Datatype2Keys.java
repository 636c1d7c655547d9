/*
 * Holds shared int and String constants for the datatypev2 schema code, and classes such as
 * Constraint take them in by implementing the interface. Facet codes 0 to 11 follow the same order
 * as Constraint's name table, so each code equals the index of its name there. Primitive type
 * codes reuse the same small integers, so a bare int only has meaning together with the slot or
 * method it came from.
 */
package com.wm.lang.schema.datatypev2;

public interface Datatype2Keys
{
    // constraint types

  static final int FACET_LENGTH = 0;
  /**
   * The remaining facet codes continue one by one; a new facet needs a matching entry at the same
   * position in both of Constraint's tables.
   */
  static final int FACET_MIN_LENGTH = 1;
  static final int FACET_MAX_LENGTH = 2;
  static final int FACET_PATTERN = 3;
  static final int FACET_ENUMERATION = 4;
  static final int FACET_MIN_INCLUSIVE = 5;
  static final int FACET_MIN_EXCLUSIVE = 6;
  static final int FACET_MAX_INCLUSIVE = 7;
  static final int FACET_MAX_EXCLUSIVE = 8;
  static final int FACET_TOTAL_DIGITS = 9;
  static final int FACET_FRACTION_DIGITS = 10;
  static final int FACET_WHITE_SPACE = 11;

  // Primitive datatypes and their constants

  static final int TYPE_STRING = 0;
  /**
   * Primitive type codes start again at 0 and overlap the facet codes in value.
   */
  static final int TYPE_BOOLEAN = 1;
  static final int TYPE_FLOAT = 2;
  static final int TYPE_DOUBLE = 3;
  static final int TYPE_DECIMAL = 4;
  static final int TYPE_DURATION = 5;
  static final int TYPE_DATETIME = 6;
  static final int TYPE_TIME = 7;
  static final int TYPE_DATE = 8;
  static final int TYPE_GYEARMONTH = 9;
  static final int TYPE_GYEAR = 10;
  static final int TYPE_GMONTHDAY = 11;
  static final int TYPE_GDAY = 12;
  static final int TYPE_GMONTH = 13;
  static final int TYPE_HEXBINARY = 14;
  static final int TYPE_BASE64BINARY = 15;
  static final int TYPE_ANYURI = 16;
  static final int TYPE_QNAME = 17;
  static final int TYPE_NOTATION = 18;

  /**
   * The list type takes the code right after the last primitive code.
   */
  static final int TYPE_LIST = 19;      

  /**
   * Codes 20 to 35 form a separate block after the list code.
   */
  static final int TYPE_EDMNULL = 20;
  static final int TYPE_EDMBINARY = 21;
  static final int TYPE_EDMBOOLEAN = 22;
  static final int TYPE_EDMBYTE = 23;
  static final int TYPE_EDMDATETIME = 24;
  static final int TYPE_EDMDECIMAL = 25;
  static final int TYPE_EDMDOUBLE = 26;
  static final int TYPE_EDMSINGLE = 27;
  static final int TYPE_EDMGUID = 28;
  static final int TYPE_EDMINT16 = 29;
  static final int TYPE_EDMINT32 = 30;
  static final int TYPE_EDMINT64 = 31;
  static final int TYPE_EDMSBYTE = 32;
  static final int TYPE_EDMSTRING = 33;
  static final int TYPE_EDMTIME = 34;
  static final int TYPE_EDMDATETIMEOFFSET = 35;

  // whitespace facet value constants

  static final int WS_PRESERVE = 3;
  /**
   * The whitespace codes run downward from preserve at 3 to collapse at 1, so none of them is 0.
   */
  static final int WS_REPLACE = 2;
  static final int WS_COLLAPSE = 1;
  
  // facet element tags
  
  static final String FACET_FIXED = "facetFixed";
  /**
   * Key strings for facet data, kept distinct so that entries do not collide.
   */
  static final String PRIMITIVE_TYPE = "primitiveType";
  static final String LEXICAL_REP = "lexRep";
  static final String ENUM_QNAME = "enumQName";
  static final String LIST_ITEM_TYPE = "lItemType";
  static final String KEY_DT_BASE = "baseType";
  static final String DATE_YEAR = "dateyear";
  static final String DATE_MONTH = "dateMonth";
  static final String DATE_DAY =  "dateDay";
  static final String DATE_HOUR = "dateHour";
  static final String DATE_MINUTE = "dateMinute";
  static final String DATE_SECOND = "dateSecond";
  static final String DATE_TIME_ZONE = "dateTimeZone";
  static final String DATE_IS_UTC = "dateIsUTC";
  
  //regular expression engine types
  
  static final int PERL_REGEX = 0;	//Perl regular expression grammar
  /**
   * Selects which regular expression grammar a pattern is read with.
   */
  static final int XML_REGEX = 1;	//XML Schema regular expression grammar
  static final int JAVA_REGEX = 2;  //Java regex


}
