package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VgYearMonth extends CalendarValue {

 /** Returns integer corresponding this type.
   */
  public int getType() {return TYPE_GYEARMONTH;}


  /* converts a gYearMonth value in a String to its field
   * values dateyear, dateMonth and, if present,
   * dateIsUTC or dateTimeZone
   */
  Values toFieldValues( String str )throws com.wm.lang.ns.NSException{

    if (str==null) return null;
    Values fields=new Values();
    // Searching from position 1 skips a leading year sign, so de is the year/month separator;
    // "-2001-05" gives de 5.
    int de=str.indexOf('-',1);
    int index1=str.indexOf('Z');
    int index2=str.indexOf(':');
    boolean neg=false;
    if(str.charAt(0)=='-'){
      neg=true;
    }
    // The year keeps its sign; parseInt rejects "0000" and "-0000" alike.
    String year=str.substring(0,de);
    // make sure its not year 0000
    if(Integer.parseInt(year) == 0)
      throw new NSException(DatatypeMessageBundle.class,
        DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED,"");
    fields.put("dateyear",str.substring(0,de));
    // For a negative year the month is also stored with a '-' prefix.
    if(neg) fields.put("dateMonth","-"+str.substring(de+1,de+3));
    else fields.put("dateMonth",str.substring(de+1,de+3));
    if(index1!=-1){
      fields.put("dateIsUTC","true");
    }
    else if(index2!=-1){
      // The offset starts three characters before its colon, as in "2001-05+05:30".
      fields.put("dateTimeZone",str.substring(index2-3,index2+3));
    }
    return fields;

  }
  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }

  static final String[] strPatterns = {"(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))(Z)?","(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?","(-)?[0-9]*\\d{4}-((0[1-9])|(1[0-2]))((\\+|-)(12:00))?"};
  static final PlugableRegex _pattern = PlugableRegex.create(0,VgYearMonth.strPatterns);
}
