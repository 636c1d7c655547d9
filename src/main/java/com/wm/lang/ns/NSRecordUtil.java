package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ProtoBufException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains utility methods related to the NSRecord object.
 */
public class NSRecordUtil {
  /**
   * This factory method creates a NSField from the basic properties passed
   * in.
   *
   * @param name Name of the NSField to create.
   * @param type The type of the NSField to create.
   * @param dim The dimensionality of the NSField to create.
   * @param ns Namespace to create the field in.
   * @param refName The name of the NSField to reference, or null if this
   * is not a referencing NSField.
   * @return the new field, or null for an unsupported type.
   */
  public static NSField createField(String name, int type, int dim, Namespace ns, String refName) {
    Object target;
    NSField newField = null;
    switch(type) {
      // Type codes match typeFromSample: 1 is a string, 2 is a record, 3 is any other object, and
      // 4 is a reference.
      case NSField.FIELD_STRING:
        newField = new NSField(ns, NSNode.NODE_UNKNOWN_TYPE,name,NSField.FIELD_STRING,dim);
        break;
      case NSField.FIELD_RECORDREF:
        if ( ns != null && refName != null ) {
          target = ns.getNode(NSName.create(refName));
          if (target != null) {
            // This throws ClassCastException if the named node is not an NSRecord.
            NSRecord targetRecord = (NSRecord)target;
            // The target is cloned so the new field does not share the namespace's record.
            targetRecord = (NSRecord)targetRecord.deepClone();
            newField = new NSRecordRef(ns,name,targetRecord,dim);
          } else {
            newField = new NSRecordRef(ns,name,NSName.create(refName),dim);
          }
          break;
        }
        // without a namespace or reference name, a plain record is created
      case NSField.FIELD_RECORD:
        newField = new NSRecord(ns);
        newField.setName(name);
        newField.setDimensions(dim);
        break;
      case NSField.FIELD_OBJECT:
        newField = new NSField(ns, NSNode.NODE_UNKNOWN_TYPE,name,NSField.FIELD_OBJECT,dim);
        break;
      default:
        newField = null;
        break;
    }
    return newField;
  }

  /**
   * Merge the fields in <i>from</i> record into the <i>into</i> NSRecord,
   * replacing fields of the same name.
   */
  public static void merge(NSRecord from, NSRecord into) {
    merge(from,into,true);
  }

  /**
   * Merge the fields in <i>from</i> record into the <i>into</i> NSRecord.
   *
   * @param from Specifies the source record of fields merged into <i>into</i>
   * record.
   * @param into Specifies the destination record of fields merging from <i>
   * from</i> record.
   * @param overwrite Specifies whether fields of identical name, but
   * mismatched type and dimension merge into <i>into</i> record (overwrite
   * is false), or replace fields in <i>into</i> record (overwrite is true).
   */
  public static void merge(NSRecord from, NSRecord into, boolean overwrite) {
    if (into == null || from == null) {
      return;
    }
    if (from.getFieldCount() < 1) {
      return;
    }
    // NB: This performs an ordered join.  The order of the elements is based
    // on "into" record.
    NSRecord cp = (NSRecord) from.clone();
    // Despite its name, fromFields holds into's fields, so the loop keeps into's order.
    NSField fromFields[] = into.getFieldNodes();
    for (int i = 0; i < fromFields.length; i++) {
      NSField f = cp.getFieldByName(fromFields[i].getName());
      if (f != null) {
        if (overwrite) {
          // Replace the field in the destination record
          into.removeField(fromFields[i]);
          // The replacement keeps the old position. For example, with into [a,b,c] and b in from,
          // the new b goes in at index 1.
          into.insertFieldAt(f, i);
        }
        else {
          // Merge fields only if their types are the same
          if (f.getType() == NSField.FIELD_RECORD &&
              fromFields[i].getType() == NSField.FIELD_RECORDREF) {
            // Both fields have the same name, but ...
            // f is a record, and fromFields[i] is a reference (ignore it)
          }
          else if (f.getType() == fromFields[i].getType() &&
              f.getDimensions() == fromFields[i].getDimensions()) {
              // Types of fields match, merge them
            if (!(fromFields[i] instanceof NSRecordRef) && fromFields[i] instanceof NSRecord) {
              merge((NSRecord)f, (NSRecord)fromFields[i], overwrite);
            }
          }
          else {
            // Types do not match, go ahead and add it
            into.addField(f);
          }
        }
        // Either way, remove the field from "clone"
        cp.removeField(f);
      }
    }
    if (cp.getFieldCount() < 1) {
      return;
    }
    // Add new fields from the from record to the TO record
    fromFields = cp.getFieldNodes();
    for (int i = 0; i < fromFields.length; i++) {
      // New fields go after into's existing fields, in from's order.
      into.addField(fromFields[i]);
    }
    return;
  }

  /**
   * Merge the fields in <i>from</i> record into the <i>into</i> record.
   * Fields which do not exist in the destination record are added.
   *
   * @param from Specifies the source of fields merged into the <i>into</i>
   * record.
   * @param into Specifies the destination record of the merged field(s).
   */
  public static void mergeRecord(NSRecord from, NSRecord into) {
    if (into == null || from == null) {
      return;
    }
    NSField[] fields = from.getFieldNodes();

    if (fields == null || fields.length == 0) {
      return;
    }
    for (int i = 0; i < fields.length; i++ ) {
      mergeField(fields[i], into, into);
    }
  }


  public static void mergeField(NSField field, NSRecord into) {
    mergeField(field,into,into);
  }


  /** 
   * Merges a single field into a parent NSRecord (<i>into</i> record).
   */
  public static void mergeField(NSField field, NSRecord into, NSRecord ultimateOuter) {
    // Name, type and dimension must all match. A same-named field of another type counts as absent
    // and is added next to it.
    NSField toField = into.getField(field.getName(), field.getType(), field.getDimensions());
    // Does a matching field exist in the destination record?
    if (toField == null) {
      // No it does not, just add the field
      into.addField(field);
    }
    else {
      // Destination field exists, do not merge references
      if (toField instanceof NSRecordRef) {
        return;
      }
      // Destination field is a record
      if (toField instanceof NSRecord && field instanceof NSRecord) {
        NSRecord targetRecord = null;
        if (field instanceof NSRecordRef) {
          targetRecord = ((NSRecordRef)field).getNSRecord();
        }
        else {
          targetRecord = (NSRecord)field;
        }
        // Can't merge children of the same NSRecord instance (recursive record)
        if (targetRecord.isIdenticalTo(ultimateOuter)) {
          return;
        }
        // For a reference, this reads the resolved target's fields through NSRecordRef's
        // delegation.
        NSField[] fields = ((NSRecord)field).getFieldNodes();
        // If the record to merge has fields, merge them.
        if (fields != null) {
          for ( int i = 0; i < fields.length; i++ ) {
            mergeField(fields[i],((NSRecord)toField),ultimateOuter);
          }
        }
      }
      // No merge required for non-structural
    }
    return;
  }

  // ********************************************************************************
  // Methods for creating NSField hierarchies from a sample object.
  // ********************************************************************************

  /**
   * Create an NSField from a sample of data.
   */
  public static NSField createFromSample(Object sample) {
    return NSRecordUtil.createFromSample(null,sample,null);
  }
  
  /**
   * Create an NSField named 'name' from a sample of data.
   */
  public static NSField createFromSample(Object sample, String name) {
    return NSRecordUtil.createFromSample(null,sample,name);
  }

  /**
   * Create a top-level NSField in namespace NS  from a sample of data.
   */
  public static NSField createFromSample(Namespace ns, Object sample, String name) {
    if (sample == null) {
      return null;
    }
    // UNWRAP TABLE, IDATACODABLE(S), IDATAPORTABLE(S)
    if (sample instanceof Table) {
      sample = ((Table)sample).getItems();
    }
    else if (!(sample instanceof IData) && sample instanceof IDataCodable) {
      sample = ((IDataCodable)sample).getIData();
    }
    else if (!(sample instanceof IData[]) && sample instanceof IDataCodable[]) {
      IDataCodable[] idca = (IDataCodable[])sample;
      IData[] ida = new IData[idca.length];
      for (int i=0; i<idca.length; i++) {
        ida[i] = idca[i].getIData();
      }
      sample = ida;
    }
    else if (!(sample instanceof IData) && sample instanceof IDataPortable) {
      sample = ((IDataPortable)sample).getAsData();
    }
    else if (!(sample instanceof IData[]) && sample instanceof IDataPortable[]) {
      IDataPortable[] idca = (IDataPortable[])sample;
      IData[] ida = new IData[idca.length];
      for (int i=0; i<idca.length; i++) {
        ida[i] = idca[i].getAsData();
      }
      sample = ida;
    }
    int type = NSRecordUtil.typeFromSample(sample);
    int dimension = NSRecordUtil.dimFromSample(sample);
    // Type 2 only comes with dimension 0 or 1, since arrays of arrays of records are typed 3.
    if (type == NSField.FIELD_RECORD) {
      NSRecord record = new NSRecord(ns,name,dimension);
      IData idata=null;
      if (dimension == NSField.DIM_ARRAY) {
        if ( ((IData[])sample).length == 0 ) {
          // no example, no fields
          return record;
        }
        else {
          idata = ((IData[])sample)[0];
          NSRecordUtil.createFromSample((IData[])sample,record);
          return record;
        }
      }
      else {
        // build fields then add to field record
        idata = (IData)sample;
        IDataCursor idc = idata.getCursor();
        NSField field = null;
        while (idc.next()) {
          // Nested fields are built without a namespace.
          field = NSRecordUtil.createFromSample(idc.getValue(),idc.getKey());
          if (field != null) {
            record.addField(field);
          }
        }
        idc.destroy();
        return record;
      }
    }
    else { // field <NSField>
      // The field gets no namespace even when ns is given.
      NSField field = new NSField(null,NSNode.NODE_UNKNOWN_TYPE,name,type,dimension);
      if (type == NSField.FIELD_OBJECT) {
        NSRecordUtil.setJavaWrapperType(sample,field);
      }
      return field;
    }
  }
  
  private static void setJavaWrapperType(Object sample, NSField field) {
    // A boxed type and its array get the same code. byte[] has its own code 10 while Byte[] gets
    // 2. Other primitive arrays get no code.
    if (sample instanceof Integer || sample instanceof Integer[]) {
      field.setJavaWrapperType(6);
    }
    else if (sample instanceof Long || sample instanceof Long[]) {
      field.setJavaWrapperType(7);
    }
    else if (sample instanceof Short || sample instanceof Short[]) {
      field.setJavaWrapperType(8);
    }
    else if (sample instanceof Float || sample instanceof Float[]) {
      field.setJavaWrapperType(5);
    }
    else if (sample instanceof Double || sample instanceof Double[]) {
      field.setJavaWrapperType(4);
    }
    else if (sample instanceof Boolean || sample instanceof Boolean[]) {
      field.setJavaWrapperType(1);
    }
    else if (sample instanceof Byte || sample instanceof Byte[]) {
      field.setJavaWrapperType(2);
    }
    else if (sample instanceof Character || sample instanceof Character[]) {
      field.setJavaWrapperType(3);
    }
    else if (sample instanceof byte[] ) {
      field.setJavaWrapperType(10);
    }
    else if (sample instanceof Date || sample instanceof Date[]) {
      field.setJavaWrapperType(9);
    }
  }
  
  /**
   * Build the fields of a record from an array of sample rows.
   */
  public static void createFromSample(IData[] sample, NSRecord record) {
    if (sample == null) {
      return;
    }

    // Don't re-add an existing field; the value tells whether it is in every row
    Map<String, Boolean> names = new HashMap<String, Boolean>();
    for (int count = 0; count < sample.length; count++) {
      IData idata = sample[count];
      // Null rows are skipped and mark nothing optional.
      if (idata != null) {
        IDataCursor idc = idata.getCursor();
        // fields missing from this row are not in every row
        for (Map.Entry<String, Boolean> oneEntry : names.entrySet() ) {
          String key = oneEntry.getKey();
          if (!idc.first(key)) {
            oneEntry.setValue(false);
          }
          idc.first();
        }
        // start again before the first entry so no key is skipped
        idc.destroy();
        idc = idata.getCursor();

        NSField field = null;
        while (idc.next()) {
          String key = idc.getKey();
          if (!names.containsKey(key)) {
            field = NSRecordUtil.createFromSample(idc.getValue(), key);
            if (field != null) {
              record.addField(field);
            }

            // fields first seen after the first row are not in every row
            if (count == 0) {
              // Fields from the first row start as present and turn false if a later row lacks
              // them. For rows {a,b} and {a}, b becomes optional.
              names.put(key, true);
            }
            else {
              // A field first seen in a later row was missing from earlier rows.
              names.put(key, false);
            }
          }
        }
        idc.destroy();
      }
    }
    // Fields not present in every row become optional
    for (NSField oneField : record.getFields()) {
      String name = oneField.getName();
      if (Strings.isEmpty(name)==false ) {
        Boolean present = names.get(name);
        if (present==false) {
          oneField.setOptional(true);
        }

      }
    }
  }
 
  /**
   * Determine what type, string, record, object, ... of NSField to create
   * based on sample.
   */
  public static int typeFromSample(Object sample) {
    int type;
    // String[][] is also a string type; dimFromSample gives it dimension 2.
    if ((sample instanceof String) || (sample instanceof String[]) || (sample instanceof String[][])) {
      type = NSField.FIELD_STRING;
    }
    else if ((sample instanceof IData) || (sample instanceof IData[])) {
      type = NSField.FIELD_RECORD;
    }
    else if ((sample instanceof IDataCodable) || (sample instanceof IDataCodable[])) {
      type = NSField.FIELD_RECORD;
    }
    else if ((sample instanceof IDataPortable) || (sample instanceof IDataPortable[])) {
      type = NSField.FIELD_RECORD;
    }
    else {
      type = NSField.FIELD_OBJECT;
    }
    return type;
  }


  /**
   * Determine what dimension, scalar, array ... of NSField to create
   * based on sample.
   */
  public static int dimFromSample(Object sample) {
    int dimensions;
    // Object[][] is tested first because it is also an Object[]. String[][] gives 2, String[]
    // gives 1, and String gives 0. Primitive arrays such as byte[] are not Object[] and give 0.
    if (sample instanceof Object[][]) {
      dimensions = NSField.DIM_TABLE;
    }
    else if ((sample instanceof Object[]) || (sample instanceof Table)) {
      dimensions = NSField.DIM_ARRAY;
    }
    else {
      dimensions = NSField.DIM_SCALAR;
    }
    return dimensions;
  }

  /**
   * This walks up the parent records and is true if any enclosing record is a reference.
   */
  public static boolean isRecordRefAncester(NSField field) {
    if (field == null) {
      return false;
    }

    NSRecord nsr = field.getParentRecord();
    while (nsr != null) {
      if (nsr instanceof NSRecordRef) {
        return true;
      }

      nsr = nsr.getParentRecord();
    }

    return false;
  }

  public static NSRecord deepClone(NSRecord r, boolean deepCloneContentTypes) {
    if (r == null) {
      return null;
    }
    return (NSRecord)r.deepClone( deepCloneContentTypes );
  }
  public static NSRecord deepClone(NSRecord r) {
    if (r == null) {
      return null;
    }
    return (NSRecord)r.deepClone(false);
  }

  public static NSRecord fastDeepClone(NSRecord r) {
    if (r == null) {
      return null;
    }
    if (r instanceof NSRecordRef) {
      // The reference's stored target is copied as it is, without resolving it through the
      // namespace. It uses no clone map and sets no deepClonedTargets.
      NSRecordRef ref = (NSRecordRef)r;
      NSRecordRef clone = (NSRecordRef)ref.clone();
      clone.target = NSRecordUtil.fastDeepClone(clone.target);
      if (clone.target != null) {
        clone.target.setParent(clone);
      }
      clone.setDeepClone(true);
      return clone;
    }
    NSRecord clone = (NSRecord)r.clone();
    int count = r.getFieldCount();
    if (count == 0) {
      return clone;
    }
    clone.removeAllFields();
    // Each field is re-added as a copy, and nested records recurse through this method.
    for (int i = 0; i < count; i++) {
      NSField field = r.getField(i);
      if (field instanceof NSRecord) {
        field = fastDeepClone((NSRecord)field);
      }
      else {
        field = (NSField)field.clone();
      }
      clone.addField(field);
    }
    return clone;
  }

  public static void transform(NSRecord r, EventDescription ed)
  	throws ProtoBufException {

    r.eventDescription = ed;
    // A null description also clears any protobuf descriptor bytes.
    if (ed == null) {
      // remove bytes from the record if it's there
      r.setProtoBufDescriptorBytes(null);
    }
  }
}
