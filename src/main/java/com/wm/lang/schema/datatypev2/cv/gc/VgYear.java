/*
 * Parses a gYear string into a dateyear field, plus either dateIsUTC or a dateTimeZone offset, and
 * throws YEAR_ZERO_NOT_ALLOWED for a year that parses to zero. A leading '-' is stripped before
 * looking for 'Z' or ':', so the year's sign is never mistaken for an offset sign. The sign is
 * then added back onto dateyear.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VgYear extends CalendarValue {

  /** Returns integer corresponding this type.
   */
  public int getType() {
    return TYPE_GYEAR;
  }

  Values toFieldValues( String str )throws com.wm.lang.ns.NSException{

    if (str==null) return null;
    String temp=null;
    String year=null;
    int index1,index2;
    boolean neg=false;
    Values fields=new Values();

    if(str.charAt(0)=='-'){
      neg=true;
      temp=str.substring(1);
    }
    else temp=str;

    // positions are taken in the unsigned part
    index1=temp.indexOf('Z');
    index2=temp.indexOf(':');

    if(index1!=-1){

      fields.put("dateIsUTC","true");

      // The year is everything before 'Z', so "-0045Z" stores dateyear "-0045".
      year=temp.substring(0,index1);
      // make sure its not year 0000
      if(Integer.parseInt(year) == 0){
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
      }

      if(neg) fields.put("dateyear","-"+year);
      else fields.put("dateyear",year);


    }
    else if(index2!=-1){

      // The offset is the six characters around the colon. For "-2002-05:00", temp is "2002-05:00"
      // with the colon at 7. This gives year "2002", stored as "-2002", and zone "-05:00".
      year=temp.substring(0,index2-3);
      // make sure its not year 0000
      if(Integer.parseInt(year) == 0){
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
      }

      if(neg) fields.put("dateyear","-"+year);
      else fields.put("dateyear",year);
      fields.put("dateTimeZone",temp.substring(index2-3,index2+3));
    }
    else{
      // make sure its not year 0000
      if(Integer.parseInt(str) == 0){
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");
      }

      // With no zone the whole input, sign included, is stored as is. parseInt also sees the sign,
      // which is how "-0000" is rejected.
      fields.put("dateyear",str);
    }
    return fields;
  }

  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }
  /**
   * The three alternatives allow an optional 'Z', an offset up to 11:59, or exactly 12:00. The
   * year needs at least four digits and may have more.
   */
  static final String[] strPatterns = {"(-)?[0-9]*\\d{4}(Z)?","(-)?[0-9]*\\d{4}((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?","(-)?[0-9]*\\d{4}((\\+|-)(12:00))?"};
  static final PlugableRegex _pattern = PlugableRegex.create(0,VgYear.                 strPatterns);

}
