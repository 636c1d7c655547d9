package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VgDay extends CalendarValue {

 /** Returns integer corresponding this type.
   */
  public int getType() {
    return TYPE_GDAY;
  }

  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }

  /* converts a gDay value in a String to its field
   * values dateDay and, if present, dateIsUTC or dateTimeZone
   */
  Values toFieldValues( String str )throws com.wm.lang.ns.NSException{

    if (str==null) return null;
    String temp=null;
    int index1,index2;
    Values fields=new Values();

    index1=str.indexOf('Z');
    index2=str.indexOf(':');
    // Positions are fixed by the "---DD" prefix; "---15+02:00" gives dateDay "15" and dateTimeZone
    // "+02:00".
    temp=str.substring(3,5);
    fields.put("dateDay",temp);

    if(index1!=-1) fields.put("dateIsUTC","true");
    else if(index2!=-1){

      temp=str.substring(5,11);
      fields.put("dateTimeZone",temp);

    }
    return fields;

  }
  static final String[] strPatterns = {"---(([0][1-9])|([1-2][0-9])|(3[0-1]))(Z)?","---(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?","---(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)(12:00))?"};
  static final PlugableRegex _pattern = PlugableRegex.create(0,VgDay.                strPatterns);
}
