package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.HashMap;

/** NamespaceRecordReference. A record field that refers by name to another
    NSRecord in the Namespace.
*/
public class NSRecordRef
    extends NSRecord {
  NSName target_name;
  NSRecord target;
  boolean target_exists;
  private static boolean alwaysDeepClone = false;
  private boolean instanceDeepClone = false;
  private HashMap <NSName, NSRecord> deepClonedTargets;
  public static final String KEY_REFERENCE_NAME = "ref_name";
  public static final String KEY_NSR_REFERENCE = "rec_ref";

  /**
   * Set whether NSRecordRef objects deep clone references.
   *
   * @param turnItOn If true, then every reference that is resolved is deep cloned.
   * For recursive references met while deep cloning, the target is left NULL.
   */
  public static void setAlwaysDeepClone(boolean turnItOn) {
    NSRecordRef.alwaysDeepClone = turnItOn;
  }

  /**
   * Sets whether this NSRecordRef was deep cloned.  This occurs when the
   * enclosing NSRecord is deep cloned.  A resolved target is then deep cloned
   * using the clone stack.
   */
  public void setDeepClone(boolean turnItOn) {
    this.instanceDeepClone = turnItOn;
  }

  /** Creates a namespace node reference to the specified
      namespace node and sets the name of this node to the specifed
      name. The parent of the specified reference is left alone. */
  public NSRecordRef(Namespace ns, String name, NSRecord target, int dimension) {
    // 4 is the field type that NSRecordUtil.createField turns into a record reference.
    super(ns, TYPE, name, NSField.FIELD_RECORDREF, dimension);
    this.target = target;
    // The target must be non-null; its name becomes the reference name and the reference starts
    // out resolved.
    this.target_name = target.getNSName();
    this.target_exists = true;
  }

  /** Creates a namespace node reference to the specified
      NSName and sets the name of this node to the specifed
      name. The parent of the specified reference is left alone. */
  public NSRecordRef(Namespace ns, String name, NSName target_name,
                     int dimension) {
    super(ns, TYPE, name, NSField.FIELD_RECORDREF, dimension);
    this.target = null;
    this.target_name = target_name;
    this.target_exists = false;
  }

  /** Creates a namespace node reference from the specified IData */
  private NSRecordRef(Namespace ns, IData is) {
    super(ns, is);
    // The target is still null while target_exists is true, so the first getNSRecord call falls
    // through to the namespace lookup.
    this.target_exists = true;
  }

  /** Creates a namespace node reference from the specified Values */
  private NSRecordRef(Namespace ns, Values is) {
    super(ns, is);
    this.target_exists = true;
  }

  public static NSRecordRef createRecordRef(Namespace ns, IData is) {
    return (ns != null && is != null) ? new NSRecordRef(ns, is) : null;
  }

  public static NSRecordRef createRecordRef(Namespace ns, Values nsm) {
    return (ns != null && nsm != null) ? new NSRecordRef(ns, nsm) : null;
  }

  public Values getValues() {
    this.fields = null; // field vector is not valid
    // The reference name is stored under rec_ref so setValues and setFromData can read it back.
    Object[][] ai = {{KEY_NSR_REFERENCE, target_name}};
    return super.getValues().copyFrom(new Values(ai));
  }

  public void setValues(Values v) {
    super.setValues(v);
    try {
      // A missing or bad name is only printed, and the previous target_name is kept.
      this.target_name = NSName.create(v.getString(KEY_NSR_REFERENCE));
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    this.fields = null;
  }

  public IData getAsData() {
    this.fields = null; // field vector is not valid
    IData is = super.getAsData();
    IDataCursor c = is.getCursor();

    c.insertAfter(KEY_NSR_REFERENCE, target_name);

    c.destroy();
    return is;
  }

  public void setFromData(IData is) {
    super.setFromData(is);

    IDataCursor c = is.getCursor();
    // The value may be an NSName, as getAsData writes it, or a string from a serialized form.
    Object o = IDataUtil.get(c, KEY_NSR_REFERENCE);
    if (o instanceof NSName) {
      this.target_name = (NSName)o;
    }
    else {
      this.target_name = NSName.create(IDataUtil.getString(c, KEY_NSR_REFERENCE));
    }
    c.destroy();
    this.fields = null;
  }

  /** Gets the reference to the target NamespaceRecord (and fetches it from the
      Namespace explicitly)
   */
  public NSRecord getNSRecord() {
    // Resolution runs when there is no target, or when the target is only the empty record built
    // for an unknown name. In the second case every call retries the namespace.
    if (this.target == null || !this.target_exists) {
      if (this.deepClonedTargets != null) {
        // This replaces the target even with null, so a name missing from the map drops an
        // existing empty record, and it is rebuilt below.
        this.target = this.deepClonedTargets.get(this.target_name);
      }

      // A target found among the deep cloned targets is used directly
      if (this.target != null && this.target_exists) {
        if (alwaysDeepClone) {
          this.target = (NSRecord)this.target.deepClone(false);
          this.target.setParent(this);
        }
        else if (this.instanceDeepClone) {
          // The shared map is passed on, so nested references whose names are already in it are
          // not cloned again (see deepClone).
          this.target = this.target.deepClone(this.deepClonedTargets == null ? new HashMap() : this.deepClonedTargets, false);
          this.target.setParent(this);
        }
        return this.target;
      }

      // Since we are NSNode, we may be contained in a Namespace from
      //  which we may be able to fetch the target Node ... if it exists.
      Object o = getNamespace().getNode(this.target_name);
      if (o instanceof NSRecord) {
        this.target = (NSRecord) o;
        this.target_exists = true;
        if (alwaysDeepClone) {
          this.target = (NSRecord)this.target.deepClone(false);
          this.target.setParent(this);
        }
        else if (this.instanceDeepClone) {
          this.target = this.target.deepClone(this.deepClonedTargets == null ? new HashMap() : this.deepClonedTargets, false);
          this.target.setParent(this);
        }
      }
      else if (this.target_exists || this.target == null) {
        this.target_exists = false;
        String name = this.target_name != null ? this.target_name.toString() : "";
        this.target = new NSRecord(getNamespace(), name, 0);
        this.target.setParent(this);
      }
    }

    return this.target;
  }

  /** Gets the source NSName used to reference the target record.  This is
   * the actual name used to resolve the target, which may contain separators
   * for namespace and folder/interface.
 */
  public NSName getTargetName() {
    return this.target_name;
  }

  /** Sets the source NSName used to reference the target record.
   */
  public void setTargetName(NSName targetName) {
    this.target_name = targetName;
  }

  /** Gets a flag indicating whether the source NSName used to reference the
   * target record resolves to an actual NSNode in the bound namespace.
 */
  public boolean targetExists() {
    return ( target_exists );
  }

  /**
   * Unlike targetExists, this asks the namespace on every call and ignores the cached flag.
   */
  public boolean targetReallyExistsInNamespace() {
    Namespace namespace = getNamespace();
    return namespace.nodeExists(getTargetName());
  }

  public String toString() {
    return "ref: name=" + this.target_name;
  }

  /**
   * This and the accessors below act on the resolved target. Without deep cloning, that target is
   * the namespace's own record, so edits change it for every reference to it.
   */
  public String[] getStringOptions() {
    return getNSRecord().getStringOptions();
  }

  public IData[] getValueOptions() {
    return getNSRecord().getValueOptions();
  }

  public NSField getField(int index) {
    return getNSRecord().getField(index);
  }

  public NSField getField(String name, int type, int dimension) {
    return getNSRecord().getField(name, type, dimension);
  }

  public NSField[] getFieldNodes() {
    return getNSRecord().getFieldNodes();
  }

  public NSField[] getFields() {
    return getNSRecord().getFields();
  }

  public int getFieldCount() {
    return getNSRecord().getFieldCount();
  }

  public NSField getFieldByName(String name) {
    return getNSRecord().getFieldByName(name);
  }

  public NSField[] getFieldsByName(String name) {
    return getNSRecord().getFieldsByName(name);
  }

  public void setValueOptions(IData[] record_options) {
    getNSRecord().setValueOptions(record_options);
  }

  public NSField addField(String name, int type, int dimension) {
    return getNSRecord().addField(name, type, dimension);
  }

  public NSField addField(String name, int type, int dimension,
                                 String referenceName) {
    return getNSRecord().addField(name, type, dimension, referenceName);
  }

  public NSField addField(NSField field) {
    return getNSRecord().addField(field);
  }

  public NSField insertFieldAt(NSField field, int index) {
    return getNSRecord().insertFieldAt(field, index);
  }

  public void removeField(NSField field) {
    getNSRecord().removeField(field);
  }

  public void removeAllFields() {
    getNSRecord().removeAllFields();
  }

  public void orderField(NSField field, int before_index) {
    getNSRecord().orderField(field, before_index);
  }

  public void reorderField(NSField field, int order) {
    getNSRecord().reorderField(field, order);
  }

  public NSField findFromPath(String path) {
    return getNSRecord().findFromPath(path);
  }

  public void mergeRecord(NSRecord from) {
    getNSRecord().mergeRecord(from);
  }

  public void mergePath(String path, Namespace from) {
    getNSRecord().mergePath(path, from);
  }

  public ContentType getContentType() {
    return getNSRecord().getContentType();
  }

  public void validateContent(String content, Object obj) {
    getNSRecord().validateContent(content, obj);
  }

  public Values getReportable() {
    Values nsrVals = getValues();

    // add the node name of the referenced record
    nsrVals.put(KEY_REFERENCE_NAME, this.target_name.getNodeName().toString());
    NSField[] nsFields = getFieldNodes();
    nsrVals.put("rec_fields", nsFields);

    return nsrVals;
  }

  public void setSchemaTypeName(QName sttype_name) {
  }

  public QName getSchemaTypeName() {
    return getNSRecord().getSchemaTypeName();
  }

  public String getSchemaDomain() {
    return getNSRecord().getSchemaDomain();
  }

  public boolean isPublishable() {
    return getNSRecord().isPublishable();
  }

  public EventDescription getEventDescription() {
   return (getNSRecord().getEventDescription());
  }

  public void transform(EventDescription ed) {
  }

  public boolean isRecursive() {
    // This wraps a copy of this reference as the only field of a new record and asks that record.
    Object o = deepClone();
    NSField f = (NSField)o;
    NSRecord parent = new NSRecord(this.ns);
    parent.addField(f);
    return parent.isRecursive();
  }
  
  /**
   * The first time a target name is met, its target is cloned with the shared map. A repeat name
   * reuses the clone from the map, or gets a null target when alwaysDeepClone is set. This method
   * never adds to the map itself.
   */
  protected NSRecord deepClone(HashMap<NSName, NSRecord> deepCloned, boolean deepCloneContentType) {
    NSRecordRef nsRecordRef = (NSRecordRef)this.clone();
    NSName targetName = getTargetName();
    if (!deepCloned.containsKey(targetName)) {
      nsRecordRef.target = (this.target == null ? null :
                            this.target.deepClone(deepCloned, deepCloneContentType));
      if (nsRecordRef.target != null) {
        nsRecordRef.target.setParent(nsRecordRef);
      }
    }
    else if (alwaysDeepClone) {
      nsRecordRef.target = null;
    }
    else {
      NSRecord dct = deepCloned.get(targetName);
      nsRecordRef.target = dct;
    }
    // The map is kept so later getNSRecord calls resolve against the same clones.
    nsRecordRef.deepClonedTargets = deepCloned;
    nsRecordRef.setDeepClone(true);
    return nsRecordRef;
  }

  public NSRecord deepCloneForDeveloper() {
    NSRecordRef nsRecordRef = (NSRecordRef)this.clone();
    getTargetName();
    nsRecordRef.target = (this.target == null ? null : this.target.deepCloneForDeveloper());
    if (nsRecordRef.target != null) {
      nsRecordRef.target.setParent(nsRecordRef);
    }
    nsRecordRef.setDeepClone(true);
    return nsRecordRef;
  }

  public boolean isSchemaCompliant() {
    return (getNSRecord().schemaCompliant);
  }

  public byte modelType() {
    return (getNSRecord().modelType);
  }

  public String modelTypeName() {
    // modelType() indexes modelNames directly, so a value outside its range throws.
    return (modelNames[modelType()]);
  }

  public boolean isPreserveText() {
    return (getNSRecord().isPreserveText());
  }

  public boolean isNamedText() {
    return (getNSRecord().isNamedText());
  }

  public boolean isLeadingText() {
    return (getNSRecord().isLeadingText());
  }
}
