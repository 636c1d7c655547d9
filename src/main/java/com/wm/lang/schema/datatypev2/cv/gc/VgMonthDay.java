package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.util.Values;

public class VgMonthDay extends CalendarValue {

  /** Returns integer corresponding this type.
   */
  public int getType() {
    return TYPE_GMONTHDAY;
  }


  /* converts a gMonthDay value in a String to its field
   * values dateMonth, dateDay and, if present,
   * dateIsUTC or dateTimeZone
   */
  Values toFieldValues( String str )throws com.wm.lang.ns.NSException{

    if (str==null) return null;
    String temp=null;
    int index1,index2;
    Values fields=new Values();

    index1=str.indexOf('Z');
    index2=str.indexOf(':');
    // Month and day sit at fixed positions after "--"; any offset occupies the six characters
    // after the day, as in "--10-23-01:00".
    temp=str.substring(2,4);
    fields.put("dateMonth",temp);
    temp=str.substring(5,7);
    fields.put("dateDay",temp);

    if(index1!=-1) fields.put("dateIsUTC","true");
    else if(index2!=-1){

      temp=str.substring(7,13);
      fields.put("dateTimeZone",temp);
    }
    return fields;
  }

  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }
  static final String[] strPatterns = {"--((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))(Z)?","--((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?","--((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)(12:00))?"};

  static final PlugableRegex _pattern = PlugableRegex.create(0,VgMonthDay.strPatterns);

  /**
   * Expects "--10-23Z" to compare greater than "--10-23-01:00"; prints only when compareTo returns
   * 1.
   */
  public static void main(String[] args){

    String me = "--10-23Z";
    String instance="--10-23-01:00";
    Values vs,vi;
    int result;
    VgMonthDay vym = new VgMonthDay();
    try{
      vi =  vym.toFieldValues(instance);
      vs =  vym.toFieldValues(me);
      result=compareTo(vs,vi);
      if(result==1) System.out.println("greaterThan is correct");
    }catch(Exception ex){}
  }
}
