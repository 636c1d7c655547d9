/*
 * Holds a duration value. toFieldValues splits a string matching the duration pattern into year,
 * month, day, hour, minute and second fields, and puts a leading '-' on each one when the duration
 * is negative. Each comparison method parses the other value the same way. It then adds that value
 * and the held _value to four fixed reference date-times and compares the two results with
 * compareTo. A relation holds only if it holds at every reference date.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VDuration extends CalendarValue{


  /** Returns integer corresponding this type.
   */
  public int getType() {

    return TYPE_DURATION;
  }
  /* converts a duration value in a String to its field
   * values. Transformes the string to the dateyear,dateMonth,dateDay,dateHour,
   * dateMinute,dateSecond format
   */
  Values toFieldValues( String str ) throws com.wm.lang.ns.NSException{

    // A null string gives null, not an empty field set.
    if (str==null) return null;
    String value=null;
    boolean neg = false;
    // Each index is the first occurrence, or -1 when the letter is absent. The substring bounds
    // below rely on the designators appearing in the order the pattern enforces: P, Y, M, D, T, H,
    // M, S.
    int indexP=str.indexOf('P');
    int indexY=str.indexOf('Y');
    int indexD=str.indexOf('D');
    int indexH=str.indexOf('H');
    int indexS=str.indexOf('S');
    int indexT=str.indexOf('T');
    int indexM=-1;
    int indexMin=-1;
    int tempIndex=-1;

    // The pattern matches a bare "P" or "PT", since every field group is optional, so these two
    // strings are rejected here with NOT_MATCH_PATTERN_MSG.
    if(str.endsWith("T")||str.endsWith("P")){

      throw new NSException(DatatypeMessageBundle.class,
      DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG,"");

    }

    if(indexT==-1){
      indexM = str.indexOf('M');
    }
    else{
      // an 'M' after 'T' means minutes, before it means months
      indexMin = str.indexOf('M',indexT);
      // For "P1Y2MT3M", T is at 5. The first 'M' (4) comes before T, so it is months, and the 'M'
      // found from T (7) is minutes.
      tempIndex=str.indexOf('M');
      if(tempIndex<indexT) indexM=tempIndex;
    }

    Values fields=new Values();

    // The sign is only ever at position 0. indexP is then 1, so every substring starting at
    // indexP+1 skips "-P", e.g. "-P1Y" gives dateyear "-1".
    if(str.charAt(0)=='-'){
      neg = true;       //it's negaive duration

    }
    if(indexY!=-1){
      value=str.substring(indexP+1,indexY);
      if(neg) value='-'+value;
      fields.put("dateyear",value);
    }
    // Month digits start right after Y when a year is present, otherwise right after P.
    if(indexM!=-1){
      if(indexY!=-1){
        value=str.substring(indexY+1,indexM);
        if(neg) value='-'+value;
        fields.put("dateMonth",value);
      }
      else{
        value=str.substring(indexP+1,indexM);
        if(neg) value='-'+value;
        fields.put("dateMonth",value);
      }
    }

    // Day digits start after the nearest earlier designator that is present: the months 'M', else
    // Y, else P.
    if(indexD!=-1){
      if(indexM!=-1){
        value=str.substring(indexM+1,indexD);
        if(neg) value='-'+value;
        fields.put("dateDay",value);
      }
      else if(indexY!=-1){
        value=str.substring(indexY+1,indexD);
        if(neg) value='-'+value;
        fields.put("dateDay",value);
      }
      else {
        value=str.substring(indexP+1,indexD);
        if(neg) value='-'+value;
        fields.put("dateDay",value);
      }
    }
    // Hours can only appear in the time part, so their digits always start right after T.
    if(indexH!=-1){
      value=str.substring(indexT+1,indexH);
      if(neg) value='-'+value;
      fields.put("dateHour",value);
    }
    if(indexMin!=-1){
      if(indexH!=-1){
        value=str.substring(indexH+1,indexMin);
        if(neg) value='-'+value;
        fields.put("dateMinute",value);
      }
      else{
        value=str.substring(indexT+1,indexMin);
        if(neg) value='-'+value;
        fields.put("dateMinute",value);
      }
    }

    // Seconds start after minutes, else hours, else T. For "PT4.5S" this gives dateSecond "4.5".
    if(indexS!=-1){
      if(indexMin!=-1){
        value=str.substring(indexMin+1,indexS);
        if(neg) value='-'+value;
        fields.put("dateSecond",value);
      }
      else if(indexH!=-1){
        value=str.substring(indexH+1,indexS);
        if(neg) value='-'+value;
        fields.put("dateSecond",value);
      }
      else{
        value=str.substring(indexT+1,indexS);
        if(neg) value='-'+value;
        fields.put("dateSecond",value);
      }
    }
    return fields;
  }

  /** Returns a regex pattern object which is used by canonicalization.*/
  PlugableRegex getPattern() {

    return _pattern;
  }
  /**
   * The pattern is an optional sign, then P, optional Y, M and D groups, and an optional T section
   * with H, M and S groups. The digit runs may be empty, and seconds may carry a fraction.
   */
  static final String[] strPatterns = {"(-)?P([0-9]*Y)?([0-9]*M)?([0-9]*D)?(T([0-9]*H)?([0-9]*M)?([0-9]*([0-9]\\.[0-9][0-9]*)?S)?)?"};

  static final PlugableRegex _pattern = PlugableRegex.create(0,VDuration.strPatterns);


  /**
   * These are four UTC instants, each at the start of a month. In 1996, a leap year, the months
   * are September (30 days) and February (29 days). In 1903, a common year, they are March and
   * July (31 days each). This lets durations be compared across month and year lengths.
   */
  Values[] getStandardDateTime(){

    Values[] list=new Values[4];

    Values standardDateTime=null;
    VDateTime dt=new VDateTime();


    try{
      standardDateTime=dt.toFieldValues("1996-09-01T00:00:00Z");
      list[0]=standardDateTime;

      standardDateTime=dt.toFieldValues("1996-02-01T00:00:00Z");
      list[1]=standardDateTime;

      standardDateTime=dt.toFieldValues("1903-03-01T00:00:00Z");
      list[2]=standardDateTime;

      standardDateTime=dt.toFieldValues("1903-07-01T00:00:00Z");
      list[3]=standardDateTime;
    }
    catch(NSException ex){}
    return list;
  }

  // Override default behavior for comparison
  // as durations are not comparible the way other fields are.
  public boolean equals( CanonicalValue val ) {

    // P1M and P30D both end at 1996-10-01 when started from 1996-09-01. From 1996-02-01 they end
    // at 03-01 and 03-02, so equals returns false on the second reference date.
    int result=0;
    // Missing operands give false rather than an exception.
    if(val==null||_value==null||val.toString()==null) return false;
    try{
      Values v2 = null;
      v2 = toFieldValues(val.toString());
      Values _v2=null;
      Values[] list=getStandardDateTime();
      Values StandardDateTime = null;

      for(int i=0;i<list.length;i++){
        StandardDateTime=list[i];
        _v2=addDurationToDateTime(StandardDateTime,v2);
        Values _v1 = addDurationToDateTime(StandardDateTime,_value);
        result = compareTo(_v1,_v2);
        // Any result other than 0, at any reference date, means the durations are not equal.
        if(result!= 0) return false;
      }
      return true;
    }
    catch(NSException ex){System.out.println("exception in vDuraion: "+ex.toString());return false;}
  }
  // Do the same thing for greaterThan comparison.
  public boolean greaterThan( CanonicalValue val ) {

    int result=0;
    if(val==null||_value==null||val.toString()==null) return false;
    // Unlike the other comparisons, this one catches every Exception, so a runtime failure while
    // parsing or adding also yields false.
    try{
      Values v2 = null;
      v2 = toFieldValues(val.toString());
      Values _v2=null;
      Values[] list = getStandardDateTime();
      Values StandardDateTime=null;

      for(int i=0;i<list.length;i++){
        StandardDateTime=list[i];
        _v2=addDurationToDateTime(StandardDateTime,v2);
        Values _v1 = addDurationToDateTime(StandardDateTime,_value);
        result = compareTo(_v1,_v2);

        // The method stops at the first reference date where the held value is not strictly later.
        if(result!=1) return false;
      }
      return true;
    }catch(Exception ex){return false;}
  }
  // Do the same thing for lessThan comparison.
  public boolean lessThan( CanonicalValue val ) {
    int result=0;
    if(val==null||_value==null||val.toString()==null) return false;
    try{
      Values v2 = toFieldValues(val.toString());
      Values[] list=getStandardDateTime();
      Values standardDateTime=null;

      for(int i=0;i<list.length;i++){
        standardDateTime=list[i];
        Values _v2 = addDurationToDateTime(standardDateTime,v2);
        Values _v1 = addDurationToDateTime(standardDateTime,_value);
        result=compareTo(_v1,_v2);
        // Strictly less is required at every one of the four reference dates.
        if(result!=-1) return false;
      }
      return true;
    }catch(NSException ex){return false;}
  }
  // Do the same thing for greaterThanOrEqual comparison.
  public boolean greaterThanOrEqualTo( CanonicalValue val ) {

    int result=-2;
    if(val==null||_value==null||val.toString()==null) return false;
    try{
      Values v2 = toFieldValues(val.toString());
      Values _v2=null;
      Values[] list=getStandardDateTime();
      Values standardDateTime=null;

      for(int i=0;i<list.length;i++){
        standardDateTime=list[i];
        _v2=addDurationToDateTime(standardDateTime,v2);
        Values _v1 = addDurationToDateTime(standardDateTime,_value);
        result=compareTo(_v1,_v2);
        // Either 1 or 0 is accepted at each date independently, so being equal at one date and
        // greater at another still counts.
        if(result!=1&&result!=0) return false;
      }
      return true;
    }catch(NSException ex){ return false;}
  }

  // Do the same thing for lessThanOrEqual comparison.
  public boolean lessThanOrEqualTo( CanonicalValue val ) {

    int result=-2;
    if(val==null||_value==null||val.toString()==null) return false;
    try{
      Values v2 = toFieldValues(val.toString());
      Values _v2=null;
      Values[] list=getStandardDateTime();
      Values standardDateTime=null;

      for(int i=0;i<list.length;i++){
        standardDateTime=list[i];
        _v2=addDurationToDateTime(standardDateTime,v2);
        Values _v1 = addDurationToDateTime(standardDateTime,_value);
        result=compareTo(_v1,_v2);

        // Either -1 or 0 is accepted at each date, and any other result ends the check with false.
        if(result!=-1&&result!=0) return false;
      }
      return true;
    }catch(NSException ex){ return false;}
  }
}
