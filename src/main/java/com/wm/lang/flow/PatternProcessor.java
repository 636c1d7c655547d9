/*
 * Finds the IData entry whose key/value layout best fits a record's schema pattern for a path
 * item. PatternSource turns the schema and the entry's keys and values into PatternSets, and
 * PatternSetMatcher scores each one. find returns the position of the best-scoring set, or -1.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.WmPathItem;

import java.util.Vector;

public class PatternProcessor {

  PatternSource source;
  PatternSetMatcher matcher;

  /**
   * Does nothing unless both record and pathItem are given.
   *
   * @param record
   * @param pathItem
   */
  public PatternProcessor(NSRecord record, WmPathItem pathItem) {
    // If either argument is null, source and matcher stay null, so find always returns -1.
    if (record == null || pathItem == null) {
      return;
    }

    source = new PatternSource(record, pathItem);
    matcher = new PatternSetMatcher(source.getSchemaPattern());
  }

  public int find(IData parent) {
    if (source == null || matcher == null) {
      return -1;
    }

    // Keys and values are collected into parallel arrays in cursor order, so index i of both
    // refers to one entry.
    IDataCursor cursor = parent.getCursor();

    Vector keys = new Vector();
    Vector values = new Vector();
    while (cursor.next()) {
      keys.addElement(cursor.getKey());
      values.addElement(cursor.getValue());
    }
    if (keys.isEmpty()) {
      return -1;
    }
    String[] keyList = new String[keys.size()];
    Object[] valueList = new Object[values.size()];
    keys.copyInto(keyList);
    values.copyInto(valueList);

    PatternSet[] sets = source.getDataPatternSets(keyList, valueList);
    if (sets == null) {
      return -1;
    }

    int match = -1;
    int pos = -1;
    // The strict comparison keeps the earliest set on ties. Sets scoring MATCH_NO never beat the
    // initial -1.
    for (int i = 0; i < sets.length; i++) {
      int k = matcher.match(sets[i]);
      if (k > match) {
        match = k;
        pos = i;
      }
    }

    return (match > PatternSetMatcher.MATCH_NO)? sets[pos].getPosition(): -1;
  }

}
