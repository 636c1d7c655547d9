/*
 * Scores a data PatternSet against one schema PatternSet. A different owner name or type gives
 * MATCH_NO (-1). Otherwise the score is MATCH_OWNER (0) plus one point for each data entry matched
 * in the u-list and in the l-list.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSField;

public class PatternSetMatcher {

  public static final int MATCH_OWNER = 0;
  public static final int MATCH_NO = -1;

  PatternSet schema;

  public PatternSetMatcher(PatternSet schema) {
    this.schema = schema;
  }

  public int match(PatternSet data) {
    int weight = matchOwner(data);
    if (weight < 0) {
      return weight;
    }
    weight += matchPattern(schema.getUNames(), schema.getUTypes(),
                          data.getUNames(), data.getUTypes());
    weight += matchPattern(schema.getLNames(), schema.getLTypes(),
                          data.getLNames(), data.getLTypes());
    return weight;
  }

  int matchOwner(PatternSet data) {
    if (!matchName(schema.getName(), data.getName())) {
      return MATCH_NO;
    }
    if (!matchType(schema.getType(), data.getType())) {
      return MATCH_NO;
    }
    return MATCH_OWNER;
  }

  int matchPattern(String[] sNames, int[] sTypes, String[] dNames, int[] dTypes) {
    int weight = 0;
    int index = 0;
    // index never moves back, so data entries must appear in schema order. Schema [a,b,c] with
    // data [c,a] scores 1. Because break leaves index on the matched entry, schema [a] with data
    // [a,a] scores 2.
    for (int i=0; i<dNames.length; i++) {
      String name = dNames[i];
      int type = dTypes[i];
      for (; index < sNames.length; index++) {
        if (matchName(sNames[index], name) && matchType(sTypes[index], type)) {
          weight++;
          break;
        }
      }
    }
    return weight;
  }

  public static boolean matchName(String schemaName, String dataName) {
    // A null schema name never matches, even a null data name.
    return (schemaName != null && schemaName.equals(dataName));
  }

  public static boolean matchType(int schemaType, int dataType) {
    // an object schema type matches any data type
    if (schemaType == NSField.FIELD_OBJECT) {
      return true;
    }
    if (schemaType == dataType) {
      return true;
    }
    // Any two record kinds match each other, so a record field fits a record-reference field.
    if (NSField.isRecordType(schemaType) && NSField.isRecordType(dataType)) {
      return true;
    }
    return false;
  }

}
