package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VgMonth extends CalendarValue {

  /** Returns integer corresponding this type.
   */
  public int getType() {
    return TYPE_GMONTH;
  }

  /* converts a gMonth value in a String to its field
   * values dateMonth and, if present, dateIsUTC or dateTimeZone
   */
  Values toFieldValues( String str )throws com.wm.lang.ns.NSException{

    if (str==null) return null;
    String temp=null;
    int index1,index2;
    Values fields=new Values();

    index1=str.indexOf('Z');
    index2=str.indexOf(':');
    // Fixed positions after the "--" prefix; "--07-05:00" gives dateMonth "07" and dateTimeZone
    // "-05:00".
    temp=str.substring(2,4);
    fields.put("dateMonth",temp);

    if(index1!=-1) fields.put("dateIsUTC","true");
    else if(index2!=-1){

      temp=str.substring(4,10);
      fields.put("dateTimeZone",temp);

    }
    return fields;

  }

  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }
  static final String[] strPatterns ={"--((0[1-9])|(1[0-2]))(Z)?","--((0[1-9])|(1[0-2]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?","--((0[1-9])|(1[0-2]))((\\+|-)(12:00))?"};
  static final PlugableRegex _pattern = PlugableRegex.create(0,VgMonth.strPatterns);
}
