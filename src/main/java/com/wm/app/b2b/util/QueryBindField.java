/*
 * Holds one query-binding field definition (a query and its query type, a result name and result
 * type, optional nested field definitions and an onnull policy) and converts it to and from Values
 * or IData maps. The factory methods return null for null input and otherwise fill the object
 * through setIData, while getValues writes the same keys back with the onnull code turned into its
 * word form. The static stringToOnnull and onnullToString translate the onnull policy between word
 * and integer and are shared with the other classes in this package.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

public class QueryBindField implements ValuesCodable {
  // Define keys
  public static final String KEY_QUERY = "query",
                             KEY_QUERY_TYPE = "queryType",
                             KEY_FIELD_NAME = "name",
                             KEY_FIELD_TYPE = "resultType",
                             KEY_ONNULL = "onnull",
                             KEY_FIELDS = "fields";

  // Define field types
  public static final String FIELD_TYPE_STRING = "String",
                             FIELD_TYPE_STRINGARRAY = "String[]",
                             FIELD_TYPE_STRINGTABLE = "String[][]",
                             FIELD_TYPE_RECORD = "Record",
                             FIELD_TYPE_RECORDARRAY = "Record[]",
                             FIELD_TYPE_OBJECT = "Object",
                             FIELD_TYPE_OBJECTARRAY = "Object[]";

  // Members
  String query,
         fieldName,
         fieldType,
         queryType,
         nodeName;
  /**
   * Onnull policy code as produced by stringToOnnull: 1 for "succeed", -1 for "fail", 0 for
   * anything else.
   */
  int    onnull;
  /**
   * Nested field definitions read from the fields key; null when the key is absent.
   */
  IData fields[];
  Vector children;

  // Private Constructor
	private QueryBindField(IData val) {
    setIData(val);
  }

  // Public Factory Method
  public static QueryBindField create(Values val) {
    if (val == null) {
      return null;
    }
    return new QueryBindField(val);
  }

  public static QueryBindField create(IData val) {
    if (val == null) {
      return null;
    }
    return new QueryBindField(val);
  }

  // Interface methods
  public Values getValues() {
    Object o[][] = {
                     {KEY_QUERY, query},
                     {KEY_QUERY_TYPE, queryType},
                     {KEY_FIELD_NAME, fieldName},
                     {KEY_FIELD_TYPE, fieldType},
                     {KEY_FIELDS, fields},
                     {KEY_ONNULL, onnullToString(onnull)}
                   };
    return new Values(o);
  }

  public void setValues(Values val) {
    if (val == null) {
      return;
    }
    query = val.getString(KEY_QUERY);
    queryType = val.getString(KEY_QUERY_TYPE);
    fieldName = val.getString(KEY_FIELD_NAME);
    fieldType = val.getString(KEY_FIELD_TYPE);
    fields = val.getValuesArray(KEY_FIELDS);
    // A missing onnull key passes null here, which stringToOnnull maps to 0.
    onnull = stringToOnnull(val.getString(KEY_ONNULL));
  }

  // Private Methods
  private void setIData(IData val) {
    if (val == null) {
      return;
    }
    // Each key is read on its own and a missing key resets its member to null (onnull to 0), so a
    // reused object keeps nothing from earlier input; present values must be Strings, and fields
    // an IData[], or the casts throw ClassCastException.
    IDataCursor id = val.getCursor();
    if (id.first(KEY_QUERY)) {
      query = (String)id.getValue();
    } else {
      query = null;
    }
    if (id.first(KEY_QUERY_TYPE)) {
      queryType = (String)id.getValue();
    } else {
      queryType = null;
    }
    if (id.first(KEY_FIELD_NAME)) {
      fieldName = (String)id.getValue();
    } else {
      fieldName = null;
    }
    if (id.first(KEY_FIELD_TYPE)) {
      fieldType = (String)id.getValue();
    } else {
      fieldType = null;
    }
    if (id.first(KEY_FIELDS)) {
      fields = (IData[])id.getValue();
    } else {
      fields = null;
    }
    if (id.first(KEY_ONNULL)) {
      onnull = stringToOnnull((String)id.getValue());
    } else {
      onnull = 0;
    }
  }

  // Public Methods
  public static int stringToOnnull(String strNull) {
    int onnull;
    // Matching ignores case, so "FAIL" gives -1 and "Succeed" gives 1; null, empty or unknown
    // words fall through to 0.
    if (strNull != null && strNull.equalsIgnoreCase("succeed")) {
        onnull = 1;
    } else if (strNull != null && strNull.equalsIgnoreCase("fail")) {
        onnull = -1;
    } else {
      onnull = 0;  // default onnull
    }
    return onnull;
  }

  public static String onnullToString(int onnull) {
    String strNull;
    // Any code other than 0 or -1 becomes "succeed", so for example 5 turns into "succeed", which
    // stringToOnnull reads back as 1.
    if (onnull == 0) {
      strNull = "continue";
    } else if (onnull == -1) {
      strNull = "fail";
    } else {
      strNull = "succeed";
    }
    return strNull;
  }

}
