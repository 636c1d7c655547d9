/*
 * Finds or places a field in an IData by validating its key order against a sequence model of the
 * record's fields, up to posItem's position. Repeated field names in the model get [n] suffixes.
 * find always renames the IData keys the same way, while put does so only when the model had
 * duplicates. Both append "$" and read the index that model.validate returns. put falls back to
 * IDataWmPathProcessor.put with the unchanged posItem when there is no model, no key list, a
 * negative index or an exception.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Sequence;
import com.wm.util.QName;

import java.util.HashSet;
import java.util.List;

public class SchemaProcessor {

  private static final boolean debug = false;

  public static final int FIND_NO = -1;
  public static final int FIND_YES = Integer.MAX_VALUE;


  Model model;
  /**
   * Set when any field name repeats, so that put suffixes the pipeline keys to match the model's
   * names.
   */
  boolean isDupModel = false;
  WmPathItem pathItem, posItem;

  /**
   * Builds a model from the record's fields up to posItem's position.
   *
   * @param record
   * @param pathItem
   * @param posItem
   */
  public SchemaProcessor(NSRecord record, WmPathItem pathItem, WmPathItem posItem) {
    // The items are kept before the null checks, so put can still fall back when no model is
    // built.
    this.pathItem = pathItem;
    this.posItem = posItem;
    if (record == null || pathItem == null || posItem == null) {
      return;
    }

    int pos = posItem.getPosition();
    // An out-of-range position leaves model null. Fields 0 through pos inclusive are then copied,
    // pos+1 in all.
    if (pos < 0 || pos >= record.getFieldCount()) {
      return;
    }
    NSField[] fields = new NSField[pos+1];
    for (int i=0; i<=pos; i++) {
      fields[i] = record.getField(i);
    }

    model = createModel(fields);
  }

  Model createModel(NSField[] fields) {
    if (fields == null || fields.length == 0) {
      return null;
    }
    int minOccurs = 0;
    int maxOccurs = 1;
    // Each child is optional and occurs at most once, in record order, inside a sequence that
    // occurs exactly once.
    final Sequence parent = (Sequence) Model.create(1, 1, Model.MODEL_SEQUENCE);
    HashSet dupList = new HashSet();
    for (int i=0; i<fields.length; i++) {
      String original = fields[i].getName();
      String name = original;
      int x = 1;
      // check whether we have seen this name before
      while (dupList.contains(name)) {
        // Names a,b,a become a,b,a[1]. A third a would become a[2].
        name = original + '[' + x + ']';
        isDupModel = true;
        x++;
      }
      dupList.add(name);
      Model child = Model.create(name, minOccurs, maxOccurs);
      parent.addModel(child);
    }
    return parent;
  }

  public int find(IData parent) {
    if (parent == null || model == null) {
      return FIND_NO;
    }

    List keyList = IDataWmPathProcessor.getKeyList(parent);
    if (keyList == null) {
      return FIND_NO;
    }
    HashSet dupList = new HashSet();

    QName[] input = new QName[keyList.size()+1];
    for (int i=0; i<keyList.size(); i++) {
      String original = (String) keyList.get(i);
      String name = original;
      int x = 1;
      // check whether we have seen this name before
      while (dupList.contains(name)) {
        name = original + '[' + x + ']';
        x++;
      }
      dupList.add(name);
      input[i] = QName.create(null, name);
    }
    // The "$" token follows the last key, so the input has one more entry than the key list.
    input[input.length-1] = QName.create(null, "$");
    int index;
    try {
      index = model.validate(input, false);
      // Only indexes from 1 to size-1 are accepted, and index-1 is the key's position.
      if (index <= 0 || index >= keyList.size()) {
        return FIND_NO;
      }
      // Make sure it's the right model for us...
      if (!pathItem.getName().equals(keyList.get(index - 1))) {
        return FIND_NO;
      }
    }
    catch (Exception e) {
      return FIND_NO;
    }
    // Return the position for this entry...
    return (index - 1);
  }

  public Object put(IData parent, Object value, IData origPipe) {
    if (parent == null) {
      return null;
    }
    if (model == null) {
      return IDataWmPathProcessor.put(parent, value, posItem, origPipe);
    }

    List keyList = IDataWmPathProcessor.getKeyList(parent);
    if (keyList == null) {
      return IDataWmPathProcessor.put(parent, value, posItem, origPipe);
    }
    QName[] input = new QName[keyList.size() + 1];
    HashSet dupList = new HashSet();
    for (int i = 0; i < keyList.size(); i++) {
      if(!isDupModel){
        input[i] = QName.create(null, (String) keyList.get(i));
      }
      else {
        String original = (String) keyList.get(i);
        String name = original;
        int x = 1;
        // check whether we have seen this name before
        while (dupList.contains(name)) {
          name = original + '[' + x + ']';
          x++;
        }
        dupList.add(name);
        input[i] = QName.create(null, name);
      }
    }
    input[input.length-1] = QName.create(null, "$");

    try {
      final int index = model.validate(input, false);
      if (index < 0) {
        return IDataWmPathProcessor.put(parent, value, posItem, origPipe);
      }

      // The clone keeps the shared posItem unchanged.
      WmPathItem posItem_clone = (WmPathItem) posItem.clone();
      // Index 0 sets position 0. For index > 0, the position becomes index only when the key
      // before it is not the path item's name. For example, index 3 with key "b" and path item "c"
      // gives position 3. Otherwise the original position stays.
      if (index > 0) {
        String piName = pathItem.getName();
        Object indxKey = keyList.get(index - 1);
        if (!piName.equals(indxKey)) {
          posItem_clone.setPosition(index);
        }
      }
      else {
        posItem_clone.setPosition(index);
      }
      return IDataWmPathProcessor.put(parent, value, posItem_clone, origPipe);
    }
    catch (Exception e) {
      return IDataWmPathProcessor.put(parent, value, posItem, origPipe);
    }
  }


}
