package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

/**
 * Value class for <code>time</code> simple type.
 */
public class VTime extends CalendarValue {

 /** Returns integer corresponding this type.
   */
  public int getType() {
    return TYPE_TIME;
  }
  /* converts a time value in a String to its field
   * values. Transformes the string to the
   * dateHour,dateMinute,dateSecond format
   */
  Values toFieldValues( String str ){

    // Hour and minute are always the first two colon-separated fields; a third colon signals a
    // "+hh:mm" or "-hh:mm" offset.
    if (str==null) return null;
    String value=null;
    int index1,index2,index3,index4;
    Values fields=new Values();

    index1=str.indexOf('Z');
    index2=str.indexOf(':');
    index3=str.indexOf(':',index2+1);
    value=str.substring(0,index2);
    fields.put("dateHour",value);
    value=str.substring(index2+1,index3);
    fields.put("dateMinute",value);

    if(index1!=-1){
      fields.put("dateIsUTC","true");
      value=str.substring(index3+1,index1);
      fields.put("dateSecond",value);
    }
    else if((index4=str.indexOf(':',index3+1))!=-1){
      value=str.substring(index3+1,index4-3);
      fields.put("dateSecond",value);
      value=str.substring(index4-3,index4+3);
      fields.put("dateTimeZone",value);
    }
    else{
      value=str.substring(index3+1);
      fields.put("dateSecond",value);
    }
    return fields;
  }

  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }
  static final String[] strPatterns = {"(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))(Z)?","(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))((\\+|-)((0[0-9])|(1[0-3])):([0-5][0-9]))","(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))((\\+|-)14:00)?","24:00:00"};

  static final PlugableRegex _pattern = PlugableRegex.create(0,VTime.strPatterns);
}
