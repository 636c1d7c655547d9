/*
 * Resolves one path item against an IData with help from the NSRecord it was built from, to choose
 * among entries that share a name. init runs once and fixes the item's absolute position, the
 * fields before it, an ambiguity flag and an access type. get, find and put branch on that access
 * type and compare the live duplicate count with the schema's count. A SchemaProcessor supplies
 * positions when the counts differ, and a plain IDataWmPathProcessor lookup is the fallback.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathItem;

import java.util.ArrayList;
import java.util.List;

public class WmPathItemProcessor
{
  private static final boolean debug = false;
  /**
   * Strategies chosen by dataAccessType and read by get, find and put. 0 is also what remains when
   * init fails before setting the type.
   */
  static final int ACCESS_DEFAULT = 0;
  static final int ACCESS_NODUPS = 1;
  static final int ACCESS_NOSCHEMA = 2;
  static final int ACCESS_DATATYPE = 3;
  WmPathItem pathItem;
  /**
   * Absolute index of the item among the record's fields; negative when it could not be resolved.
   */
  int position;
  WmPathItem posItem;
  /**
   * Scratch copy whose position getByPosition and setByPosition overwrite on every call, so all
   * position lookups through this instance share one object.
   */
  WmPathItem posItem_clone;
  /**
   * Count of record fields with the item's name. dataAccessType sets it only when it reaches the
   * duplicate scan; otherwise it stays 0.
   */
  int numDups;
  /**
   * Fields before the item in the record, or null when the item is first or unresolved.
   */
  ArrayList<NSField> fieldList;
  boolean ambiguity;
  int accessType;
  PatternProcessor pProcessor;
  SchemaProcessor sProcessor;
  
  WmPathItemProcessor(NSRecord record, WmPathItem pathItem)
  {
    this(record, pathItem, true);
  }
  
  WmPathItemProcessor(NSRecord record, WmPathItem pathItem, boolean checkTypeAndDim) {
    this.pathItem = pathItem;
    // An exception from init is printed and swallowed, and fields not yet set keep their defaults.
    try {
      init(record, checkTypeAndDim);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  void init(NSRecord record, boolean checkTypeAndDim)
  {
    this.position = NSRecordWmPathProcessor.getAbsPosition(record, this.pathItem, checkTypeAndDim);
    // An unresolved item keeps its own path. A resolved item gets a position-typed clone at the
    // absolute index, which put uses when no entry exists yet.
    if (this.position < 0)
    {
      this.posItem = this.pathItem;
    } else {
      this.posItem = ((WmPathItem)this.pathItem.clone());
      this.posItem.setPosition(this.position);
      this.posItem.setPathType(WmPathItem.PATH_POSITION);
      
      // remember the fields that precede the item in the record
      ArrayList<NSField> list = new ArrayList();
      for (int i = 0; i < this.position; i++) {
        list.add(record.getField(i));
      }
      if (list.size() > 0) {
        this.fieldList = list;
      }
    }
    
    this.posItem_clone = ((WmPathItem)this.posItem.clone());
    this.ambiguity = checkForAmbiguity(record);
    this.accessType = dataAccessType(record);
    this.sProcessor = new SchemaProcessor(record, this.pathItem, this.posItem);
  }
  
  public int getAccessType() {
    return this.accessType;
  }
  
  public void setAccessType(int type)
  {
    this.accessType = type;
  }
  
  int dataAccessType(NSRecord record)
  {
    if (record == null)
    {
      return ACCESS_NOSCHEMA;
    }
    
    if (this.pathItem.getPosition() < 0)
    {
      return ACCESS_NODUPS;
    }
    
    NSField[] fields = record.getFieldsByName(this.pathItem.getName());
    NSField find = NSRecordWmPathProcessor.get(record, this.pathItem);
    if ((fields == null) || (find == null)) {
      return ACCESS_DEFAULT;
    }
    
    // Example: with two record fields named a, numDups is 2, and the loop tests the other a
    // against the found field's type.
    this.numDups = fields.length;
    int type = find.getType();
    
    // Data-type access is chosen only when no other same-named field matches the found field's
    // type under PatternSetMatcher.
    for (int i = 0; i < fields.length; i++) {
      if ((PatternSetMatcher.matchType(type, fields[i].getType())) && 
        (find != fields[i])) {
        return ACCESS_DEFAULT;
      }
    }
    return ACCESS_DATATYPE;
  }
  
  /**
   * True when an optional field with the item's name is followed by another field of that name
   * with only optional fields in between. Optional a, optional b, a gives true; optional a,
   * required b, a gives false, because the required b ends the scan.
   */
  boolean checkForAmbiguity(NSRecord record)
  {
    if (record == null) {
      return false;
    }
    NSField[] fields = record.getFieldNodes();
    
    if ((fields == null) || (fields.length == 0))
    {
      return false; }
    String name = this.pathItem.getName();
    for (int i = 0; i < fields.length; i++) {
      if ((name.equals(fields[i].getName())) && 
        (isOptional(fields[i])))
      {
        boolean found = false;
        boolean next = false;
        for (int j = i + 1; j < fields.length; j++) {
          boolean sameName = name.equals(fields[j].getName());
          boolean optional = isOptional(fields[j]);
          if ((!optional) && (!sameName)) {
            found = true;
            break;
          }
          if (sameName) {
            next = true;
            break;
          }
        }
        if ((next) && 
          (!found))
          return true;
      }
    }
    return false;
  }
  
  /**
   * Only fields for which isRecordRefAncester is true use their own optional flag; all others
   * count as optional.
   */
  boolean isOptional(NSField field) {
    boolean isRecordRef = NSRecordUtil.isRecordRefAncester(field);
    if (isRecordRef) return field.isOptional();
    return true;
  }
  
  public Object get(IData parent, IData origPipe)
  {
    if (parent == null) return null;
    
    if (this.accessType == ACCESS_NODUPS)
      return IDataWmPathProcessor.get(parent, this.pathItem, origPipe);
    if (this.accessType == ACCESS_NOSCHEMA) {
      return IDataWmPathProcessor.get(parent, this.pathItem, origPipe);
    }
    if (this.accessType == ACCESS_DATATYPE)
    {
      int pos = IDataWmPathProcessor.findByType(parent, this.pathItem);
      if (pos > -1) {
        return getByPosition(parent, pos, origPipe);
      }
      return IDataWmPathProcessor.get(parent, this.pathItem, origPipe);
    }
    
    // Default access compares the live count of same-named entries with numDups. When they match,
    // the plain lookup at the end is used.
    int[] dups = IDataWmPathProcessor.findByName(parent, this.pathItem.getName());
    if ((dups == null) || (dups.length != this.numDups))
    {
      if (this.ambiguity) {
        return IDataWmPathProcessor.get(parent, this.pathItem, origPipe);
      }
      
      int pos = this.sProcessor.find(parent);
      if (pos != -1) {
        return getByPosition(parent, pos, origPipe);
      }
      
      return IDataWmPathProcessor.get(parent, this.pathItem, origPipe);
    }
    
    return IDataWmPathProcessor.get(parent, this.pathItem, origPipe);
  }
  
  public boolean find(IData parent)
  {
    if (parent == null) return false;
    
    if (this.accessType == ACCESS_NODUPS)
      return IDataWmPathProcessor.find(parent, this.pathItem);
    if (this.accessType == ACCESS_NOSCHEMA) {
      return IDataWmPathProcessor.find(parent, this.pathItem);
    }
    // Unlike get, ambiguity is checked here before data-type access, so an ambiguous item never
    // uses findByType in find.
    if (this.ambiguity) {
      return IDataWmPathProcessor.find(parent, this.pathItem);
    }
    if (this.accessType == ACCESS_DATATYPE)
    {
      int pos = IDataWmPathProcessor.findByType(parent, this.pathItem);
      if (pos > -1) {
        return true;
      }
      return IDataWmPathProcessor.find(parent, this.pathItem);
    }
    
    int[] dups = IDataWmPathProcessor.findByName(parent, this.pathItem.getName());
    if ((dups == null) || (dups.length != this.numDups))
    {
      int pos = this.sProcessor.find(parent);
      if (pos != -1) {
        return true;
      }
      
      return IDataWmPathProcessor.find(parent, this.pathItem);
    }
    
    return IDataWmPathProcessor.find(parent, this.pathItem);
  }
  
  public Object put(IData parent, Object value, IData origPipe)
  {
    Object putObj = null;
    IDataCursor cursor = null;
    
    if (parent == null) return null;
    
    // Schemaless or ambiguous items skip this block and go to the final one: overwrite an existing
    // entry or insert through posItem.
    if ((this.accessType != ACCESS_NOSCHEMA) && (!this.ambiguity))
    {
      if (this.accessType == ACCESS_NODUPS)
      {
        // With no existing entry, no-dups access falls through to the shared checks below instead
        // of inserting here.
        cursor = IDataWmPathProcessor.findCursor(parent, this.pathItem);
        if (cursor != null)
        {
          putObj = IDataWmPathProcessor.putAtCursor(parent, cursor, value, this.pathItem, origPipe);
          cursor.destroy();
          return putObj;
        }
      }
      else if (this.accessType == ACCESS_DATATYPE)
      {
        // When no entry matches by type, data-type access falls through to the checks shared with
        // default access.
        int pos = IDataWmPathProcessor.findByType(parent, this.pathItem);
        if (pos > -1) {
          return setByPosition(parent, value, pos, origPipe);
        }
      }
      
      int[] dups = IDataWmPathProcessor.findByName(parent, this.pathItem.getName());
      if ((dups != null) && (dups.length == this.numDups))
      {
        cursor = IDataWmPathProcessor.findCursor(parent, this.pathItem);
        if (cursor != null)
        {
          putObj = IDataWmPathProcessor.putAtCursor(parent, cursor, value, this.pathItem, origPipe);
          cursor.destroy();
          return putObj;
        }
      }
      
      // every key already in the parent must match one of the fields preceding the item
      List keyList = IDataWmPathProcessor.getKeyList(parent);
      // The name match needs a key list, a preceding-field list, and no more keys than preceding
      // fields; otherwise SchemaProcessor places the value.
      if ((keyList != null) && (this.fieldList != null) && (keyList.size() <= this.fieldList.size()))
      {
        boolean find = true;
        // Each match is removed from the clone, so each field pairs with at most one key. With
        // preceding fields a, b, a, keys a, a pass, but keys a, a, a fail on the third a.
        ArrayList list = (ArrayList)this.fieldList.clone();
        
        for (int i = 0; i < keyList.size(); i++) {
          int len = list.size();
          boolean findj = false;
          for (int j = 0; j < len; j++) {
            NSField field = (NSField)list.get(j);
            if (field.getName().equals(keyList.get(i)))
            {
              list.remove(j);
              findj = true;
              break;
            }
          }
          if (!findj)
          {
            find = false;
            break;
          }
        }
        
        if (find)
        {
          cursor = IDataWmPathProcessor.findCursor(parent, this.pathItem);
          if (cursor != null)
          {
            putObj = IDataWmPathProcessor.putAtCursor(parent, cursor, value, this.pathItem, origPipe);
            cursor.destroy();
          }
          else
          {
            // Here cursor is null, so there is nothing to destroy, and the value is placed through
            // posItem from init.
            putObj = IDataWmPathProcessor.putAtCursor(parent, cursor, value, this.posItem, origPipe);
          }
        }
        else
        {
          // Some key has no free preceding field of that name, so SchemaProcessor decides the
          // placement.
          putObj = this.sProcessor.put(parent, value, origPipe);
        }
        return putObj;
      }
      
      return this.sProcessor.put(parent, value, origPipe);
    }
    cursor = IDataWmPathProcessor.findCursor(parent, this.pathItem);
    if (cursor != null)
    {
      putObj = IDataWmPathProcessor.putAtCursor(parent, cursor, value, this.pathItem, origPipe);
      cursor.destroy();
    }
    else
    {
      putObj = IDataWmPathProcessor.putAtCursor(parent, cursor, value, this.posItem, origPipe);
    }
    
    return putObj;
  }
  
  final Object getByPosition(IData parent, int pos, IData origPipe)
  {
    // posItem_clone keeps posItem's path type, which is PATH_POSITION whenever init resolved the
    // item.
    this.posItem_clone.setPosition(pos);
    return IDataWmPathProcessor.get(parent, this.posItem_clone, origPipe);
  }
  
  final Object setByPosition(IData parent, Object value, int pos, IData origPipe)
  {
    this.posItem_clone.setPosition(pos);
    return IDataWmPathProcessor.put(parent, value, this.posItem_clone, origPipe);
  }
  
  public int getAbsPosition() {
    return this.position;
  }
  
  public WmPathItem getPathItem() {
    return this.pathItem;
  }
  
  public WmPathItem getPosPathItem() {
    return this.posItem;
  }
}
