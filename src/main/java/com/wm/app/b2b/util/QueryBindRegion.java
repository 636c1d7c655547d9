/*
 * Holds a region definition (name, pattern, a start query and an end query each with a query type
 * and an include flag, plus structured and onnull settings) and loads it from a Values or IData
 * map. Both loaders accept the start and end settings either as nested maps under "start" and
 * "end" with keys query, queryType and include, or as flat keys such as startQuery and endInclude,
 * and the nested map takes precedence. getValues writes only the flat form, with booleans as the
 * strings "true" or "false", so its output fed to setValues restores the same settings. The onnull
 * word and code conversion comes from QueryBindField.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class QueryBindRegion implements ValuesCodable {
  // Define keys
  public static final String KEY_REGION_NAME = "name",
                             KEY_STRUCTURED = "structured",
                             KEY_START = "start",
                             KEY_START_QUERY = "startQuery",
                             KEY_START_QUERY_TYPE = "startQueryType",
                             KEY_START_INCLUDE = "startInclude",
                             KEY_END = "end",
                             KEY_END_QUERY = "endQuery",
                             KEY_END_QUERY_TYPE = "endQueryType",
                             KEY_END_INCLUDE = "endInclude",
                             KEY_PATTERN = "pattern",
                             KEY_ONNULL = "onnull",
                             KEY_QUERY = "query",
                             KEY_QUERY_TYPE = "queryType",
                             KEY_INCLUDE = "include";

  // Members
  String name,
         pattern,
         startQuery,
         startQueryType,
         endQuery,
         endQueryType;
  /**
   * Onnull policy code from QueryBindField.stringToOnnull: 1, -1 or 0.
   */
  int    onnull;
  /**
   * These flags are false unless a case-insensitive "true" is supplied; structured in setIData is
   * read with IDataUtil.getBoolean instead of a string compare.
   */
  boolean startInclude,
          endInclude,
          structured;

	private QueryBindRegion(IData pipe) {
    setIData(pipe);  
  }

  /**
   * Null input yields null rather than an empty region.
   */
  public static QueryBindRegion create(IData pipe) {
    if (pipe == null) {
      return null;
    }
    return new QueryBindRegion(pipe);
  }

  // Interface methods

  public Values getValues() {
    Object o[][] = {
                     {KEY_REGION_NAME, name},
                     {KEY_STRUCTURED, (structured ? "true" : "false")},
                     {KEY_START_QUERY, startQuery},
                     {KEY_START_QUERY_TYPE, startQueryType},
                     {KEY_START_INCLUDE, (startInclude ? "true" : "false")},
                     {KEY_END_QUERY, endQuery},
                     {KEY_END_QUERY_TYPE, endQueryType},
                     {KEY_END_INCLUDE, (endInclude ? "true" : "false")},
                     {KEY_PATTERN, pattern},
                     {KEY_ONNULL, QueryBindField.onnullToString(onnull)}
                   };
    return new Values(o);
  }

  public void setValues(Values val) {
    if (val == null) {
      return;
    }
    name = val.getString(KEY_REGION_NAME);
    pattern = val.getString(KEY_PATTERN);
    // An absent onnull key yields 0 here, whereas setIData leaves the current value in place.
    onnull = QueryBindField.stringToOnnull(val.getString(KEY_ONNULL));
    String flag = val.getString(KEY_STRUCTURED);
    structured = ((flag != null && flag.equalsIgnoreCase("true")) ? true : false);
    // A nested "start" map wins; the flat startQuery, startQueryType and startInclude keys are
    // read only when it is absent, so input carrying both forms has its flat start keys ignored.
    Values tmp = val.getValues(KEY_START);
    if (tmp == null) {
      startQuery = val.getString(KEY_START_QUERY);
      startQueryType = val.getString(KEY_START_QUERY_TYPE); 
      flag = val.getString(KEY_START_INCLUDE); 
    } else {
      startQuery = tmp.getString(KEY_QUERY);
      startQueryType = tmp.getString(KEY_QUERY_TYPE);
      flag = tmp.getString(KEY_INCLUDE);
    }
    // Only a case-insensitive "true" sets the flag; "yes", "1" or a missing value all give false.
    startInclude = ((flag != null && flag.equalsIgnoreCase("true")) ? true : false);
    tmp = val.getValues(KEY_END);
    if (tmp == null) {
      endQuery = val.getString(KEY_END_QUERY);
      endQueryType = val.getString(KEY_END_QUERY_TYPE); 
      flag = val.getString(KEY_END_INCLUDE); 
    } else {
      endQuery = tmp.getString(KEY_QUERY);
      endQueryType = tmp.getString(KEY_QUERY_TYPE);
      flag = tmp.getString(KEY_INCLUDE);
    }
    endInclude = ((flag != null && flag.equalsIgnoreCase("true")) ? true : false);
  }

  // Public Methods

  /**
   * Adapter for using with IData to extract the
   * region members from the pipeline.
   */
  public void setIData(IData pipe) {
    if (pipe == null) {
      return;
    }
    IDataCursor id = pipe.getCursor();
    name = null;
    if (id.first(KEY_REGION_NAME)) {
      name = (String)id.getValue();
    }
    pattern = null;
    if (id.first(KEY_PATTERN)) {
      pattern = (String)id.getValue();
    }
    String tmp;
    String flag;
    // When onnull is absent the member is not reset and keeps its earlier value, 0 on a newly
    // built region.
    if (id.first(KEY_ONNULL)) {
      tmp = (String)id.getValue();
      onnull = QueryBindField.stringToOnnull(tmp);
    } 
    structured = false;
    if (id.first(KEY_STRUCTURED)) {
      // IDataUtil.getBoolean reads at the cursor's current position, which first has just moved to
      // the structured key.
      structured = IDataUtil.getBoolean(id);
    }
    IData itmp = null; 
    // A value under "start" must be an IData or the cast throws; when present its query, queryType
    // and include entries replace the flat start keys entirely, and any of them missing becomes
    // null.
    if (id.first(KEY_START)) {
      itmp = (IData)id.getValue();
    }
    if (itmp == null) {
      if (id.first(KEY_START_QUERY)) {
        startQuery = (String)id.getValue();
      } else {
        startQuery = null;
      }
      if (id.first(KEY_START_QUERY_TYPE)) {
        startQueryType = (String)id.getValue();
      } else {
        startQueryType = null;
      }
      if (id.first(KEY_START_INCLUDE)) {
        flag = (String)id.getValue();
      } else {
        flag = null;
      }
    } else {
      IDataCursor idt = itmp.getCursor();
      if (idt.first(KEY_QUERY)) {
        startQuery = (String)idt.getValue();
      } else {
        startQuery = null;
      }
      if (idt.first(KEY_QUERY_TYPE)) {
        startQueryType = (String)idt.getValue();
      } else {
        startQueryType = null;
      }
      if (idt.first(KEY_INCLUDE)) {
        flag = (String)idt.getValue();
      } else {
        flag = null;
      }
      // The nested cursor is released once its three entries are read; the outer cursor id stays
      // in use for the end settings.
      idt.destroy();
    }
    startInclude = ((flag != null && flag.equalsIgnoreCase("true")) ? true : false);
    // Reset so that the start map is not taken as the end map when "end" is absent.
    itmp = null; 
    if (id.first(KEY_END)) {
      itmp = (IData)id.getValue();
    } 
    if (itmp == null) {
      if (id.first(KEY_END_QUERY)) {
        endQuery = (String)id.getValue();
      } else {
        endQuery = null;
      }
      if (id.first(KEY_END_QUERY_TYPE)) {
        endQueryType = (String)id.getValue();
      } else {
        endQueryType = null;
      }
      if (id.first(KEY_END_INCLUDE)) {
        flag = (String)id.getValue();
      } else {
        flag = null;
      }
    } else {
      IDataCursor idt = itmp.getCursor();
      if (idt.first(KEY_QUERY)) {
        endQuery = (String)idt.getValue();
      } else {
        endQuery = null;
      }
      if (idt.first(KEY_QUERY_TYPE)) {
        endQueryType = (String)idt.getValue();
      } else {
        endQueryType = null;
      }
      if (idt.first(KEY_INCLUDE)) {
        flag = (String)idt.getValue();
      } else {
        flag = null;
      }
      idt.destroy();
    }
    // flag holds whichever include value the chosen branch found; null becomes false.
    endInclude = ((flag != null && flag.equalsIgnoreCase("true")) ? true : false);
  }

}
