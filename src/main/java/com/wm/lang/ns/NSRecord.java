package com.wm.lang.ns;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ProtobufUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
* This class represents a <code>NSRecord</code> object. A <code>NSRecord</code> object holds as zero, one or more <a href="com.wm.lang.ns.NSField.html">NSField</a>.
*/
public class NSRecord
    extends NSField
  implements UniversalNamedNSNode, Modifiable, HasOriginURI
{
    public static final String TYPE_KEY = "record";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    public static final String NS_EXCEPTION_BUNDLE_BASE_NAME =
        "com.wm.lang.ns.resources.NSExceptionBundle";

    public static final String WATT_SERVER_NS_SYNCHRONIZED = "watt.server.ns.synchronized";
    public static final String WATT_SERVER_PROTOBUF_DEFAULT = "watt.server.protobuf.disableByDefault";
    public static final boolean DEFAULT_PROTOBUF_DISABLED = true;
    public static final boolean DEFAULT_NS_SYNCHRONIZED = true;
    public static final String DEFAULT_SERVER_CONFIG_NS_SYNCHRONIZED = "false";
    static boolean shouldSynchronize = Config.getBooleanProperty(DEFAULT_NS_SYNCHRONIZED, WATT_SERVER_NS_SYNCHRONIZED);

    private byte[] _protoBufDescriptor; //cache the proto buffer descriptor bytes as a byte array
    private boolean _disableProtoBuf; //track if user has protobuf mode enabled or not

    TreeMap fieldHash;
    protected ArrayList<NSField> fields;
    boolean closed;
    EventDescription eventDescription;
    boolean expand;
    QName universalName;
    boolean schemaCompliant;
    boolean preserveText;
    boolean namedText;
    boolean leadingText;
    byte modelType;
    EnhancedRecordMap enhMap;
    String originURI;
    String modifiable;


    public static final byte MODEL_UNORDERED = 0;
    public static final byte MODEL_SEQUENCE = 1;
    public static final byte MODEL_CHOICE = 2;
    public static final byte MODEL_ALL = 3;
    public static final byte MODEL_EMPTY = 4;
    public static final byte MODEL_SIMPLE = 5;

    public static final String[] modelNames = {
        "unordered",  //MODEL_UNORDERED
        "sequence",  //MODEL_SEQUENCE
        "choice",  //MODEL_CHOICE
        "all",  //MODEL_ALL
        "empty",  //MODEL_EMPTY
        "simple"  //MODEL_SIMPLE
    };

    public static final String[] textModeNames = {
        "combine",  //default
        "preserve",
        "preserveLeading",
        "preserveTtrailing"
    };

    NSField currentField;


    public static final String KEY_NSR_NANO = "nanostamp";
    public static final String KEY_NSR_FIELDS = "rec_fields";
    public static final String KEY_NSR_CLOSED = "rec_closed";
    public static final String KEY_NSR_EVENT_DESCRIPTION = "eventDescription";
    public static final String KEY_NSR_EXPAND = "expand";
    public static final String KEY_NSR_SCHEMA_COMPLIANT = "schemaCompliant";
    public static final String KEY_NSR_PRESERVE_TEXT = "preserveText";
    public static final String KEY_NSR_NAMED_TEXT = "namedText";
    public static final String KEY_NSR_LEADING_TEXT = "leadingText";
    public static final String KEY_NSR_MODEL_TYPE = "modelType";
    private QName schemaTypeName;
    private boolean schemaRegistered;
    private String schemaDomain;
    private String docTypeDomain;
    public static final String KEY_NSR_SCHEMA_TYPE = "schemaType";
    public static final String KEY_NSR_SCHEMA_DOMAIN = "schemaDomain";
    public static final String KEY_NSR_DOCTYPE_DOMAIN = "docTypeDomain";
    public static final String KEY_NSR_SCHEMA_REGISTERED = "schemaRegistered";
    public static final String KEY_NSR_ORIGIN_URI = "originURI";
    public static final String KEY_NSR_MODIFIABLE = "modifiable";
    public static final String KEY_NSR_ENABLE_PROTOBUF = "enableProtoBuf";
    public static final String KEY_NSR_PROTOBUF_DESCRIPTOR = "protoBufDescriptor";

    /**
     * The path to a record is specified using a "/" delimited syntax such
     * as "path1/path2/path3". The string to be searched for is the last
     * element in the path. The rest of the path establishes the hierarchy.
     */
    public static final String SEARCH_DELIMITER = "/";

    /**
     * NSRecord constructor comment.
     * @param ns com.wm.lang.ns.Namespace
     */
    public NSRecord(Namespace ns) {
        this(ns, null, NSField.DIM_SCALAR);
    }

    /**
     * NSRecord constructor comment.
     * @param ns com.wm.lang.ns.Namespace
     * @param name java.lang.String
     * @param dim int
     */
    public NSRecord(Namespace ns, String name, int dim) {
        super(ns, TYPE, name, NSField.FIELD_RECORD, dim);
        fields = new ArrayList<NSField>();
        closed=false;
        modifiable="true";
        _disableProtoBuf=Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
    }

    /**
     * NSRecord constructor comment.
     * @param ns com.wm.lang.ns.Namespace
     * @param values com.wm.data.IData
     */
    NSRecord(Namespace ns, IData values) {
        super(ns, values);
    }

    /**
     * NSRecord constructor comment.
     * @param ns com.wm.lang.ns.Namespace
     * @param values com.wm.util.Values
     */
    NSRecord(Namespace ns, Values values) {
        super(ns, (IData)values);
    }

    /**
     * NSRecord constructor comment.
     * @param ns com.wm.lang.ns.Namespace
     * @param ntype com.wm.lang.ns.NSType
     * @param fname java.lang.String
     * @param ftype int
     * @param dim int
     */
    NSRecord(
        Namespace ns,
        NSType    ntype,
        String    fname,
        int       ftype,
        int       dim) {

        super(ns, ntype, fname, ftype, dim);
        fields = new ArrayList<NSField>();
        closed=false;
        modifiable="true";
        _disableProtoBuf=Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
    }

   /**
    * Creates a sample NSRecord from an IData structure
    * @param ns a Namespace (can be null)
    * @param values An IData that repesents the record
    * @return NSRecord, or null if values is null
    *
    */
    public static NSRecord createRecord(Namespace ns, IData values) {
        return (values==null) ? null :new NSRecord(ns, values);
    }

    /**
     * Creates a sample NSRecord from an IData structure
     *
     * @param ns a Namespace (can be null)
     * @param values A Values object repesenting the record
     * @return NSRecord, or null if values is null
    */
    public static NSRecord createRecord(Namespace ns, Values values) {
        return (values==null) ? null :new NSRecord(ns, values);
    }

    /**
    *
    * Returns the record object represented as a Values object.
    * @return the Values object for this NSRecord
    *
    */
    @Override
    public Values getValues() {
        Values fieldList[] = null;
        if (fields != null) {
              fieldList = new Values[fields.size()];
              int idx = 0;
              for (NSField nsField : fields) {
                  if (nsField != null) {
                      fieldList[idx] = nsField.getValues();
                  }
                  idx++;
              }
        }

        // Entries with null values are kept out of the result, so a false flag is written as null
        // rather than "false" and is left out of the data.
        Object[][] o = {
            { KEY_NSR_NANO, eventDescription != null ? System.nanoTime() : null },
            { KEY_NSR_FIELDS, fieldList },
            { KEY_NSR_CLOSED, closed ? "true" : null },
            { KEY_NSR_SCHEMA_TYPE, (schemaTypeName != null) ? schemaTypeName.getValues() : null },
            { KEY_NSR_SCHEMA_DOMAIN, schemaDomain },
            { KEY_NSR_EVENT_DESCRIPTION, (eventDescription != null) ? eventDescription.getValues() : null },
            { "svc_universal_name", (universalName != null) ? universalName.getValues() : null },
            { KEY_NSR_SCHEMA_REGISTERED, schemaRegistered ? "true" : null },
            { KEY_NSR_DOCTYPE_DOMAIN, docTypeDomain },
            { KEY_NSR_SCHEMA_COMPLIANT, schemaCompliant ? "true" : null },
            { KEY_NSR_PRESERVE_TEXT, preserveText ? "true": null },
            { KEY_NSR_ORIGIN_URI, originURI },
            { KEY_NSR_MODIFIABLE, modifiable },
            { KEY_NSR_PROTOBUF_DESCRIPTOR, _protoBufDescriptor },
            { KEY_NSR_ENABLE_PROTOBUF, _disableProtoBuf ? null : "true" }
        };

        if (enhanced) {
            Object[][] o2 = {
                { KEY_NSR_MODEL_TYPE, String.valueOf(modelType) },
                { KEY_NSR_PRESERVE_TEXT, String.valueOf(preserveText) },
                { KEY_NSR_NAMED_TEXT, String.valueOf(namedText) },
                { KEY_NSR_LEADING_TEXT, String.valueOf(leadingText) },
            };
            // Both tables are joined into one array so that a single Values is built; for example
            // 15 base rows plus 4 enhanced rows give 19.
            Object[][] tempA = new Object[o.length + o2.length][2];
            System.arraycopy(o, 0, tempA, 0, o.length);
            System.arraycopy(o2, 0, tempA, o.length, o2.length);
            o = tempA;
        }

        return super.getValues().copyFrom(new Values(o));
    }

    /**
    *
    * Populates the field of a NSrecord from an IData structure
    * @param val a Values object representing the record
    *
    */
    @Override
    @SuppressWarnings({"unchecked"})
    public void setValues(Values val) {
        super.setValues(val);

        Values temp = val.getValues("svc_universal_name");
        if (temp != null) {
            universalName = QName.create(temp);
        } else {
            universalName = null;
        }

        closed = val.getBoolean(KEY_NSR_CLOSED);
        schemaRegistered = val.getBoolean(KEY_NSR_SCHEMA_REGISTERED);

        Object f = val.get(KEY_NSR_FIELDS);
        Values schemaType = val.getValues(KEY_NSR_SCHEMA_TYPE);

        schemaDomain=val.getString(KEY_NSR_SCHEMA_DOMAIN);
        docTypeDomain=val.getString(KEY_NSR_DOCTYPE_DOMAIN);

        Values ed = val.getValues(KEY_NSR_EVENT_DESCRIPTION);

        schemaCompliant = val.getBoolean(KEY_NSR_SCHEMA_COMPLIANT);

        preserveText = val.getBoolean(KEY_NSR_PRESERVE_TEXT);
        namedText = val.getBoolean(KEY_NSR_NAMED_TEXT);
        leadingText = val.getBoolean(KEY_NSR_LEADING_TEXT);

        modelType = (byte)val.getInt(KEY_NSR_MODEL_TYPE, MODEL_UNORDERED);
        originURI=val.getString(KEY_NSR_ORIGIN_URI);

        modifiable=val.getNonEmptyString(KEY_NSR_MODIFIABLE);

        // An explicit flag in the data wins; if it is absent, the server-wide default decides, so
        // a record saved with protobuf on stays on whatever the default.
        if(val.containsKey(KEY_NSR_ENABLE_PROTOBUF))
          _disableProtoBuf=!val.getBoolean(KEY_NSR_ENABLE_PROTOBUF);
        else
          _disableProtoBuf=Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);

        // A missing field list becomes an empty list; an unsupported container type fails instead
        // of silently dropping fields.
        if (f instanceof Vector || f == null) {
            fields = createFields((Vector) f);
        } else if (f instanceof ArrayList) {
            fields = createFields((ArrayList) f);
        } else if (f instanceof IData[]) {
            fields = createFields((IData[]) f);
        } else {
            LocalizedExceptionInfo lei = new LocalizedExceptionInfo(
                NS_EXCEPTION_BUNDLE_BASE_NAME,
                NSExceptionBundle.UNKNOWN_FIELD_TYPE, null);
             throw new RuntimeException(lei.formatMsgOnly());
        }


        if (schemaType != null) {
            schemaTypeName = QName.create(schemaType);
        }

        if (ed != null) {
            eventDescription = EventDescription.create(ed);
        }

        f = val.get(KEY_NSR_PROTOBUF_DESCRIPTOR);
        if(f != null && f instanceof byte[])
        {
          _protoBufDescriptor=(byte[])f;
        }else
          _protoBufDescriptor=null;


        // New fields invalidate the cached name map.
        fieldHash = null;
    }



    /**
     * Returns the record object represented as a IData.
     * @return IData
     */
    @Override
    public IData getAsData() {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();

        IData fieldList[] = null;
        if (fields != null) {
            fieldList = new IData[fields.size()];
            int idx = 0;
            for (NSField nsField : fields) {
                if (nsField != null) {
                    fieldList[idx] = nsField.getAsData();
                }
                idx++;
            }
        }

        if (eventDescription != null) {
            // The nanostamp is written only for publishable records and is a fresh time on each
            // call, not a stored value.
            ic.insertAfter(KEY_NSR_NANO, System.nanoTime());
        }
        ic.insertAfter(KEY_NSR_FIELDS, fieldList);
        ic.insertAfter(KEY_NSR_CLOSED, closed ? "true" : null);
        ic.insertAfter(KEY_NSR_SCHEMA_REGISTERED, schemaRegistered ? "true" : null);
        if (schemaTypeName != null) {
            ic.insertAfter(KEY_NSR_SCHEMA_TYPE, schemaTypeName.getValues());
        }

        if (schemaDomain != null) {
            ic.insertAfter(KEY_NSR_SCHEMA_DOMAIN, schemaDomain);
        }

        if (docTypeDomain != null) {
            ic.insertAfter(KEY_NSR_DOCTYPE_DOMAIN, docTypeDomain);
        }

        if (eventDescription != null) {
            ic.insertAfter(KEY_NSR_EVENT_DESCRIPTION, eventDescription.getValues());
        }

        if (originURI != null) {
            ic.insertAfter(KEY_NSR_ORIGIN_URI, originURI);
        }

        if (modifiable != null) {
            ic.insertAfter(KEY_NSR_MODIFIABLE, modifiable);
        }

        ic.insertAfter(KEY_NSR_SCHEMA_COMPLIANT, schemaCompliant ? "true" : null);
        if (enhanced) {
                ic.insertAfter(KEY_NSR_MODEL_TYPE, String.valueOf(modelType));

                ic.insertAfter(KEY_NSR_PRESERVE_TEXT, preserveText ? "true" : null);
                ic.insertAfter(KEY_NSR_NAMED_TEXT, namedText ? "true" : null);
                ic.insertAfter(KEY_NSR_LEADING_TEXT, leadingText ? "true" : null);
        }

        if (universalName != null) {
            ic.insertAfter("svc_universal_name", universalName.getAsData());
        }

	// Add ProtoBuf Descriptor
	if(_protoBufDescriptor != null)
	{
	  ic.insertAfter(KEY_NSR_PROTOBUF_DESCRIPTOR, _protoBufDescriptor);
	}
	
	if(!_disableProtoBuf){
	  ic.insertAfter(KEY_NSR_ENABLE_PROTOBUF,"true");
	}

        ic.destroy();

        return val;
    }

    /**
     * Populates the field of a NSrecord from an IData structure
     * @param val IData representing the record
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public void setFromData(IData val) {
        // Let NSField do the common stuff
        super.setFromData(val);
        IDataCursor ic = val.getCursor();

        if (ic.first(KEY_NSR_CLOSED)) {
            closed = IDataUtil.getBoolean(ic);
        }

        Object f = IDataUtil.get(ic, KEY_NSR_FIELDS);
        IData schemaType = (IData) IDataUtil.get(ic, KEY_NSR_SCHEMA_TYPE);
        IData ed = (IData) IDataUtil.get(ic, KEY_NSR_EVENT_DESCRIPTION);

        if (f instanceof Vector || f == null) {
            fields = createFields((Vector) f);
        } else if (f instanceof ArrayList) {
            fields = createFields((ArrayList) f);
        } else if (f instanceof IData[]) {
            fields = createFields((IData[]) f);
        } else {
            LocalizedExceptionInfo lei = new LocalizedExceptionInfo(
                                             NSExceptionBundle.class,
                                             NSExceptionBundle.UNKNOWN_FIELD_TYPE,
                                             null);
            throw new RuntimeException(lei.formatMsgOnly());
        }

        if (schemaType != null) {
            schemaTypeName = QName.create(schemaType);
        }

        if (ed != null) {
            eventDescription = EventDescription.create(ed);
        }


        if (ic.first(KEY_NSR_SCHEMA_REGISTERED)) {
            schemaRegistered = IDataUtil.getBoolean(ic);
        }

        if (ic.first(KEY_NSR_SCHEMA_COMPLIANT)) {
            schemaCompliant = IDataUtil.getBoolean(ic);
        }

        if (ic.first(KEY_NSR_PRESERVE_TEXT)) {
            preserveText = IDataUtil.getBoolean(ic);
        }

        if (ic.first(KEY_NSR_NAMED_TEXT)) {
            namedText = IDataUtil.getBoolean(ic);
        }

        if (ic.first(KEY_NSR_LEADING_TEXT)) {
            leadingText = IDataUtil.getBoolean(ic);
        }

        if (ic.first(KEY_NSR_ORIGIN_URI)) {
            originURI = IDataUtil.getString(ic);
        }

        // A missing modifiable key resets the record to modifiable, unlike setValues, which leaves
        // whatever getNonEmptyString returns.
        if (ic.first(KEY_NSR_MODIFIABLE)) {
            modifiable = IDataUtil.getNonEmptyString(ic, KEY_NSR_MODIFIABLE);
        } else {
            modifiable = "true";
        }

        // The model type is changed only when the key is present, so a record read without it
        // keeps its earlier model.
        if (ic.first(KEY_NSR_MODEL_TYPE)) {
            modelType = (byte)IDataUtil.getInt(ic, MODEL_UNORDERED);
        }

        if (ic.first(KEY_NSR_SCHEMA_DOMAIN)) {
            schemaDomain = IDataUtil.getString( ic );
        }

        if (ic.first(KEY_NSR_DOCTYPE_DOMAIN)) {
            docTypeDomain = IDataUtil.getString( ic );
        }

        IData temp = (IData) IDataUtil.get(ic, "svc_universal_name");
        if (temp != null) {
            universalName = QName.create(temp);
        } else {
            universalName = null;
        }

        Object pbd = IDataUtil.get(ic, KEY_NSR_PROTOBUF_DESCRIPTOR );
        if(pbd != null && pbd instanceof byte[])
        {
          _protoBufDescriptor=(byte []) pbd;
        }else
          _protoBufDescriptor=null;

        if (ic.first(KEY_NSR_ENABLE_PROTOBUF))
        {
          _disableProtoBuf=!IDataUtil.getBoolean(ic);
        }
        else
        {
          _disableProtoBuf=Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
        }

        ic.destroy();

        fieldHash = null;
    }

    public boolean isDisableProtoBuf() {
      return _disableProtoBuf;
    }

    public void setDisableProtoBuf(boolean disable) {
      this._disableProtoBuf = disable;
    }

    public void setProtoBufDescriptorBytes(byte[] pbd) {
      this._protoBufDescriptor = pbd;
    }

    public byte[] getProtoBufDescriptorBytes() {
      return _protoBufDescriptor;
    }

    public Descriptors.Descriptor getProtoBufDescriptor() {
      String name = (getNSName() != null)?getNSName().toString():"";
      return getProtoBufDescriptor(name);
    }

    public Descriptors.Descriptor getProtoBufDescriptor(String name) {
        Descriptors.Descriptor desc = null;
        // The name is encoded the same way as the descriptor message names before matching. If the
        // bytes are absent or fail to parse, the result is null.
        name = ProtobufUtil.encodeISName(name);

        if (_protoBufDescriptor != null) {
            try {
                //First parse into the FileDescriptorSet
                DescriptorProtos.FileDescriptorSet descriptorSet = DescriptorProtos.FileDescriptorSet.parseFrom(_protoBufDescriptor);

                //Run through the message types, matching the encoded name against either the
                //full descriptor name or the simple name
                for (DescriptorProtos.FileDescriptorProto fdp : descriptorSet.getFileList()) {
                    // Each file is built with no dependencies, so a message type from a file that
                    // imports another file cannot be resolved and ends up in the catch.
                    Descriptors.FileDescriptor fd = Descriptors.FileDescriptor.buildFrom(fdp, new Descriptors.FileDescriptor[0]);
                    for (Descriptors.Descriptor descriptor : fd.getMessageTypes()) {
                        if (name.equals(descriptor.getFullName()) ||
                            name.equals(descriptor.getName())) {
                            desc = descriptor;
                            // The break leaves only the inner loop, so a later file with a
                            // matching message replaces an earlier match.
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return desc;
    }

    /**
     * Quick test to see if we have a ProtoBuf descriptor and it is enabled
     * @return true if a descriptor is present and ProtoBuf is not disabled
     */
    public boolean isProtobuf() {
        // A stored descriptor is used only when protobuf is also enabled on this record.
        return (_protoBufDescriptor != null && !_disableProtoBuf);
    }

    private ArrayList<NSField> createFields(IData[] v) {
        if (v == null) {
            return new ArrayList<NSField>();
        }
        ArrayList<NSField> nv = new ArrayList<NSField>(v.length);
        for (IData idata : v) {
            // Entries that cannot be turned into a field are left out, so the result may be
            // shorter than the input.
            NSField fld = create(ns, idata);
            if (fld != null) {
                fld.setParent(this);
                nv.add(fld);
            }
        }
        return nv;
    }

    private ArrayList<NSField> createFields(Vector v) {
        if (v == null) {
            return new ArrayList<NSField>();
        }
        int vSize = v.size();
        ArrayList<NSField> nv = new ArrayList<NSField>(vSize);

        for (int i = 0; i < vSize; i++) {
            Object o = v.get(i);
            NSField fld = null;

            // Elements that are not IData are skipped rather than failing.
            if (o instanceof IData) {
                fld = NSField.create(ns, (IData) o);
            }
            if (fld != null) {
                fld.setParent(this);
                nv.add(fld);
            }
        }
        return nv;
    }

    private ArrayList<NSField> createFields(ArrayList v) {
        if (v == null) {
            return new ArrayList<NSField>();
        }
        int vSize = v.size();
        ArrayList nv = new ArrayList<NSField>(vSize);

        for (int i = 0; i < vSize; i++) {
            Object o = v.get(i);
            NSField fld = null;

            if (o instanceof IData) {
                fld = NSField.create(ns, (IData) o);
            }
            if (fld != null) {
                fld.setParent(this);
                nv.add(fld);
            }
        }
        return nv;
    }

    private synchronized void createFieldHash() {
        if (fields == null) {
            fieldHash = new TreeMap();
            return;
        }

        int fSize = fields.size();
        TreeMap myFieldHash = new TreeMap();
        // Filling from the end means that for duplicate names the earliest field wins, matching
        // the first-occurrence result of the linear search.
        for (int i=fSize-1; i>=0; i--) {
            NSField fld = fields.get(i);
            myFieldHash.put(fld.getName(), fld);
        }
        // The map is built locally and then published in one assignment, so readers never see a
        // half-filled map.
        fieldHash = myFieldHash;
    }

    /**
     * Override base NSNode method.
     * A <code>NSRecord</code> cannot have string options.
     * @return always null
     */
    @Override
    public String[] getStringOptions() {
        return null;
    }


    /**
     * Returns the value options for this record
     * @return IData[]
     */
    public IData[] getValueOptions() {
        return (options instanceof IData[]) ? (IData[]) options : null;
    }



   /**
     * Returns a copy of the fields of this record as an NSField array.
     * @return NSField[]
     * @exclude
     */
    public NSField[] getFieldNodes() {
        // Whether reads lock the list is decided once at class load from the server property; the
        // default is to lock.
        if(shouldSynchronize){
        synchronized(fields){
            return getFields();
        }
        }else
        return getFields();
    }


   /**
     * Returns the NSField array in the record. Modifing the array returned does
     * not modify the fields of the record.
     * @return NSField[]
     */
    public NSField[] getFields() {
         return fields == null ? null : fields.toArray(new NSField[fields.size()]);
    }

    /**
     * Returns the number of NSField objects in the record.
     * @return int number of NSField objects in the record
     */
    public int getFieldCount() {
        if(shouldSynchronize) {
        synchronized (fields) {
            return getFieldCountUnsychronized();
        }
        }else
          return getFieldCountUnsychronized();
    }

    private int getFieldCountUnsychronized() {
        return fields == null ? 0 : fields.size();
    }

    /**
     * Returns the first occurence of a NSField object with a name
     * @param		name			The name of to search for.
     * @return NSField the first occurence of a NSField object with the name specified.
     */
    public NSField getFieldByName(String name) {
        if(shouldSynchronize) {
        synchronized (fields) {
            return getFieldByNameUnsynchronized(name);
        }
        } else {
          // With synchronization off, lookups go through the cached name map, which every change
          // to the list clears.
          return getFieldByNameHash(name);
        }
    }

    private NSField getFieldByNameUnsynchronized(String name) {
        if (fields == null) {
            return null;
        }
        int iSize = fields.size();
        for (int i=0; i<iSize; i++) {
            NSField nsf =fields.get(i);
            String nm = nsf.getName();
            if (nm != null && nm.equals(name)) {
                return nsf;
            }
        }
        return null;
    }

    private NSField getFieldByNameHash(String name) {
        if (fieldHash == null) {
            createFieldHash();
        }

        return (NSField)fieldHash.get(name);
    }

    /**
     * Returns an array of NSFields with the name specified.
     * @param	name the name to search for.
     * @return NSField[] with names specified.
     */
    public NSField[] getFieldsByName(String name) {
        ArrayList v;

        if(shouldSynchronize) {
            synchronized (fields) {
                v = getFieldsByNameUnsynchronized(name);
            }
        } else {
            v = getFieldsByNameUnsynchronized(name);
        }

        return (v == null || v.isEmpty())
                   ? null
                   : (NSField[]) v.toArray(new NSField[v.size()]);
    }

    private ArrayList getFieldsByNameUnsynchronized(String name) {
        if (fields == null || fields.isEmpty()) {
            return null;
        }

        ArrayList v = new ArrayList(fields.size());
        int iSize = fields.size();
        for (int i=0; i<iSize; i++) {
            NSField nsf =fields.get(i);
            String nm = nsf.getName();
            if (nm != null && nm.equals(name)) {
                v.add(nsf);
            }
        }

        return v;
    }

    /**
     * Returns flag that indicates that there can't be any more fields added
     * to an actual XML document
     * @return boolean
     */
    public boolean isClosed() {
        return closed;
    }

    public boolean isSchemaCompliant() {
        return schemaCompliant;
    }

    public boolean isPreserveText() {
        return preserveText;
    }

    public boolean isNamedText() {
        return namedText;
    }

    public boolean isLeadingText() {
        return leadingText;
    }

    public byte modelType() {
        return modelType;
    }

    public String modelTypeName() {
        return modelNames[modelType];
    }

    public static int getModelType(String name) {

        // Index starts at -1 and is raised before each compare, so the first name maps to 0; an
        // unknown name gives -1.
        int mod = -1;

        for (String s : modelNames) {
            mod++;
            if (s.equals(name)) {
                return mod;
            }
        }
        return -1;
    }

    public boolean isCanonicalModelType() {
        final String modelTypeName = this.modelTypeName();
        return modelTypeName != null && !modelTypeName.equals("unordered");
    }

    public NSField getSelectedField() {
        return currentField;
    }

   /**
     * Returns this NSRecord's EnhancedRecordMap, creating one if there
     * isn't one yet.
     */
    public synchronized EnhancedRecordMap getEnhancedRecordMap() {
        if (enhMap == null) {
            enhMap = new EnhancedRecordMap(this);
        }
        return enhMap;
    }

    /**
     * Sets the value options for this record.
     * @param val The array of value options to set.
     */
    public void setValueOptions(IData[] val) {
        options = val;
    }

    /**
     * Creates a new field object, initializes its type and dimensions to
     * the values passed in, and adds it to the record.
     * @param		fName	The name of the NSField.
     * @param		fType The type of the NSField.
     * @param		dim	The dimensions of the NSField.
     * @return	NSField added to this record.
     */
    public NSField addField(String fName, int fType, int dim) {
        return addField(fName, fType, dim, null);
    }
    public NSField addField(String fName, int fType, int dim, String symbol) {
        NSField field = createField(fName, fType, dim, symbol);
        return addField(field);
    }

   /**
    * Creates a new field object of the requested type and dimensions. The field
    * will be associated with the Namespace object that the original record
    * belongs to. This is not added to the record.
    * @param		fName	String to name the field.
    * @param		fType	The type of the field.
    * @param		dim		The dimensions of the field (single, 1-d or 2-d)
    * @return	NSField new field
    */
    public NSField createField(String fName, int fType, int dim, String symbol) {
        return NSRecordUtil.createField(fName, fType, dim, getNamespace(), symbol);
    }

    /**
    * Adds a NSField object to the record.
    * @param		field The NSField to be added to the record.
    * @return	The field specified.
    */
    public NSField addField(NSField field) {
        // The lock is taken on the list object, so the null check below can never run: a null list
        // would already have thrown here.
        synchronized (fields) {
            if (field == null) {
                return null;
            }
            if (field.isXmlContent && !isXmlContent) {
                throw new NSRecordHierarchyException("improperParent");
            }
            if (enhanced) {
                field.setEnhanced(true);
            }
            field.setParent(this);
            if (fields == null) {
                fields = new ArrayList<NSField>();
            }
            fields.add(field);
            // Every change to the field list clears the name map so that it is rebuilt on the next
            // hash lookup.
            fieldHash = null;
            return field;
        }
    }

    public NSField insertFieldAt(NSField field, int index) {
        synchronized (fields) {
            if (field == null) {
                return null;
            }
            field.setParent(this);
            if (fields == null) {
                fields = new ArrayList<NSField>();
            }
            fields.add(index, field);
            fieldHash = null;
            return field;
        }
    }

    /**
    * Removes a field from the record.
    * @param		field The NSField to the removed.
    */
    public void removeField(NSField field) {
        if (fields != null) {
            synchronized (fields) {
                fields.remove(field);
                fieldHash = null;
            }
        }
    }

    /**
    * Removes all the fields from a record.
    */
    public void removeAllFields() {
        if (fields != null) {
            synchronized (fields) {
                fields.clear();
                fieldHash = null;
            }
        }
    }

    /**
    * Orders a field at a new position within a record.
    * @param		field The NSField to be moved.
    * @param		index index from current position.
    */
    public void orderField(NSField field, int index) {
        if (fields != null) {
            synchronized (fields) {
                try {
                    int idx = fields.indexOf(field);
                    if (idx >= 0) {
                        int newIdx = idx + index;
                        // The relative index is added to the current position. When moving forward
                        // the field is inserted first, so the old slot stays at idx; when moving
                        // back the insertion shifts the old slot to idx + 1. For example, field at
                        // 2 with index -1: add at 1, then remove at 3.
                        if (newIdx > idx) {
                            fields.add(newIdx + 1, field);
                            fields.remove(idx);
                        } else if (newIdx < idx) {
                            fields.add(newIdx, field);
                            fields.remove(idx + 1);
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
    * Sets flag that indicates this record is closed and no fields can be
    * added during actual XML document processing.
    * @param isClosed boolean
    */
    public void setClosed(boolean isClosed) {
        closed = isClosed;
    }

    public void setSchemaCompliant(boolean b) {
        schemaCompliant = b;
    }

    public void setPreserveText(boolean b) {
        preserveText = b;
    }

    public void setNamedText(boolean b) {
        namedText = b;
    }

    public void setLeadingText(boolean b) {
        leadingText = b;
    }

    public void setModelType(int i) {
        // changing the model type discards any existing fields

        if (modelType != i && fields != null && !fields.isEmpty()) {
            fields = new ArrayList<NSField>();
        }

        modelType = (byte)i;
        // Only the unordered model leaves the record un-enhanced; any other model turns on the
        // enhanced keys during serialization.
        enhanced = (modelType != MODEL_UNORDERED);
    }

    public void setSelectedField(NSField field) {
        currentField = field;
    }

   /**
     * Creates field with one object in it.
     */
    public static NSField createFromSample(Object value) {
        return NSRecordUtil.createFromSample(null, value, null);
    }

    /**
     * Creates field with one object in it.
     * @param o object to create NSField object from
     * @param name if object is to be used as a sample for constructing a
     * field with a complex type this value will be used as the name for
     * the object.
     * @return NSField created from the object.
     */
    public static NSField createFromSample(Object o, String name) {
        return NSRecordUtil.createFromSample(null, o, name);
    }

    /**
     * Creates field with one object in it.
     * @param ns a namespace in which to register newly created NSName objects
     * @param o object to create NSField object from
     * @param name if object is to be used as a sample for constructing a
     * field with a complex type this value will be used as the name for
     * the object.
     * @return NSField created from the object.
     */
    public static NSField createFromSample(Namespace ns, Object o, String name) {
        return NSRecordUtil.createFromSample(ns, o, name);
    }

    /**
    * re-orders a field within a record to the new location. Nothing happens if
    * the field is not in the record or the index is not a valid position.
    * @param field - field to reorder.  The field must be in the record.
    * @param index - 0 based index of position to move the node to.
    */
    public void reorderField(NSField field, int index) {
      if (fields != null) {
          synchronized (fields) {
              try {
                  int idx = fields.indexOf(field);
                  if (idx > -1 && idx != index) {
                    // Only targets inside the current size are accepted; since the removal happens
                    // first, index size-1 puts the field at the end.
                    if((index < fields.size())) {
                        fields.remove(idx);
                        fields.add(index, field);
                    }
                  }
              } catch (Exception e) {
                  // do nothing
              }
          }
      }
    }

    /**
        * Finds a node in this record using its full path.
        */
    public NSField findFromPath(String path) {
        return NSRecordWmPathProcessor.get(this, path);
    }

    /**
        * merges a record into this record.
        */
    public void mergeRecord(NSRecord record) {
      NSRecordUtil.mergeRecord(record, this);
    }

    /**
        * merges a path into this record instance
        */
    public void mergePath(String fieldPath, Namespace ns) {
       mergePath(this, fieldPath, ns);
    }

    /**
    * Returns the field with the name, type and dimension specified of the first
    * occurrence.
    * @param		name	Used to match the name of the NSField.
    * @param		type	Used to match the type of the NSField.
    * @param		dim		Used to match the dimension of the NSField.
    * @return	NSField to be returned.
    */
    public NSField getField(String name, int type, int dim) {
        if(shouldSynchronize) {
            synchronized (fields) {
                return getFieldUnsychronized(name, type, dim);
            }
          } else {
            return getFieldHash(name, type, dim);
          }
    }

    private NSField getFieldUnsychronized(String name, int type, int dim) {
        if (fields == null) {
            return null;
        }
        int iSize = fields.size();

        for (int i=0; i<iSize; i++) {
            NSField field =fields.get(i);
            String nm = field.getName();
            if (nm != null && nm.equals(name) &&
                type == field.getType() &&
                dim == field.getDimensions())
            {
                return field;
            }
        }
        return null;
    }

    private NSField getFieldHash(String name, int type, int dim) {
        if (fields == null) {
            return null;
        }

        NSField field = getFieldByNameHash(name);
        if (field == null) {
            return null;
        }

        if (type == field.getType() &&
            dim == field.getDimensions())
        {
            return field;
        }
        //check in case there are multiple with the same name
        return getFieldUnsychronized(name, type, dim);
    }

    /**
     * Get an NSField from this record by index, or null if out of range.
     * @exclude
     */
    public NSField getField(int index) {
        // Reads by index take no lock and return null when out of range, which is how traversal
        // detects the end of a record's children.
        if (fields != null &&
          index >= 0 && index < fields.size()) {
            return fields.get(index);
        }
        return null;
    }

    /**
     * Remove an NSField from this record by index.
     * @exclude
     */
    public void removeField(int index) {
        if (fields != null) {
            synchronized (fields) {
                // An out-of-range index is ignored rather than throwing.
                if (index >= 0 && index < fields.size()) {
                    fields.remove(index);
                    fieldHash = null;
                }
            }
        }
    }

    /**
     * merges an individual field into the given record
     * @exclude
     */
    public static void mergeField(NSRecord record, NSField field) {
      mergeField(record, field, record);
    }

    private static void mergeField(
      NSRecord record, NSField field, NSRecord possibleRecursiveRecord)
    {
      NSRecordUtil.mergeField(field, record, possibleRecursiveRecord);
    }

    /**
     * processes a path delete in the target NSRecord
     * @exclude
     */
    public static void deletePath(NSRecord record, String path) {
      NSRecordWmPathProcessor.delete(record, path);
    }


    /**
        * merges a path into the target NSRecord instance
        * @exclude
        */
    public static void mergePath(NSRecord record, String path, Namespace ns) {
        NSRecordWmPathProcessor.create(record, path);
    }

    /**
     * Finds a node in the given record using its full path.
     * @exclude
     */
    public static NSField findFromPath(NSRecord record, String path) {
        return NSRecordWmPathProcessor.get(record, path);
    }

    /**
     * Finds a node in this record using a path of names.
     * @exclude
     */
    public NSField findFromPathName(String path) {
      return NSRecordWmPathProcessor.getByPathName(this, path);
    }

    /**
    * String rep of this record
    * @return The String rep of the record.
    */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(super.toString());
        sb.append("}[M=");
        // The model type indexes modelNames directly, so only values 0 to 5 are valid here and in
        // modelTypeName.
        sb.append(modelNames[(int)modelType]);
        sb.append(']');
        sb.append(fields);
        return sb.toString();
    }

    /**
     * Create a shallow clone of this record. The list of fields is copied,
     * but the NSField objects in it are shared with this record.
     * @return Object the shallow clone of the record
     */
    @Override
    public Object clone() {
        // The clone is shallow: the list is new but shares its fields; only the event description
        // is copied.
        NSRecord clone = (NSRecord) super.clone();
        if (fields != null) {
            if(shouldSynchronize){
                synchronized (fields) {
                    clone.fields = (ArrayList) fields.clone();
                }
            } else {
               clone.fields = (ArrayList) fields.clone();
            }
        }
        if (eventDescription != null) {
            clone.eventDescription = (EventDescription) eventDescription.clone();
        }
        return clone;
    }


    /**
     * Run through the keys of NSRecord
     * Perform deep clone on fields that are NSRecord's.
     * Use a fast clone for everything else.
     * @return NSRecord
     * @see NSRecord#deepClone(boolean)
     */
    @Override
    public Object deepClone() {
        return deepClone(new HashMap<NSName, NSRecord>(), false);
    }

    /**
     * @param cloneContentType Set to true if a new NSContentType should be created that is a
     *        clone of each of the fields in the nested tree.
     * @return Object The deep clone of the NSRecord
     * @see NSRecord#deepClone()
     */
    public Object deepClone(boolean cloneContentType) {
        return this.deepClone(new HashMap<NSName, NSRecord>(), cloneContentType);
    }


    /**
     * Deep cloning method that keeps a stack that makes sure that no circular references
     * will result in a stack overflow.
     * @param stack HashMap containing the stack of previously cloned NSRecord's
     * @param cloneContentType Set to true if a new NSContentType should be created that is a
     *        clone of each of the fields in the nested tree.
     * @return NSRecord deep clone of this NSRecord
     */
    @SuppressWarnings({ "unchecked" })
    protected NSRecord deepClone(HashMap<NSName, NSRecord> stack, boolean cloneContentType) {
        NSName nsname = getNSName();

        // Records are keyed by name, so a record reached again through a cycle reuses its clone
        // instead of recursing without end. Unnamed records are never put in the map.
        if (nsname != null && stack.containsKey(nsname)) {
          return stack.get(nsName);  //return previously processed record object
        }

        NSRecord clone = (NSRecord)clone();
        // The clone is stored before its children are cloned, so a nested self-reference finds it
        // instead of starting another clone.
        if(nsname != null) {
          stack.put(nsname, clone);
        }
        int count = getFieldCount();

        if (count == 0) {
            return clone;
        }
        // clone() copies the field list but shares the fields themselves, so the list is cleared
        // and refilled with copies of each field.
        clone.removeAllFields();
        for (int i=0; i<count; i++) {
            NSField field = getField(i);
            if (field instanceof NSRecord) {
                field = ((NSRecord) field).deepClone(stack, cloneContentType);
            } else {
                if (cloneContentType) {
                    //use the deep clone method on the field
                    field = (NSField) field.clone();
                } else {
                    field = (NSField) field.fastClone();
                }
            }
            clone.addField(field);
        }
        return clone;
    }


    /**
     * Run through the keys of NSRecord
     * Perform deep clone on fields that are NSRecord's.
     * Use a fast clone for everything else.
     * @return NSRecord
     * @see NSRecord#deepClone(boolean)
     */
    public NSRecord deepCloneForDeveloper() {
        NSRecord clone = (NSRecord)clone();
        int count = getFieldCount();

        if (count == 0) {
            return clone;
        }
        clone.removeAllFields();
        for (int i=0; i<count; i++) {
            NSField field = getField(i);
            if (field instanceof NSRecord) {
                field = ((NSRecord) field).deepCloneForDeveloper();
            } else {
                field = (NSField) field.fastClone();
            }
            clone.addField(field);
        }
        return clone;
    }

    public boolean isIdenticalTo(NSRecord anotherRecord) {
      if (anotherRecord == null) {
          return false;
      }
      // Two records count as identical only when both share the same name object and that name is
      // not null; two unnamed records never match.
      return ((getNSName()!=null) &&  (getNSName() == anotherRecord.getNSName()));
    }

    @Override
    public void setSchemaTypeName(QName schemaTypeName) {
        this.schemaTypeName = schemaTypeName;
    }

    @Override
    public QName getSchemaTypeName() {
        return schemaTypeName;
    }

    public void setSchemaRegistered(boolean b){
        schemaRegistered=b;
    }

    public boolean isSchemaRegistered(){
        return schemaRegistered;
    }

    public void setSchemaDomain(String s){
        schemaDomain=s;
    }

    public void setDocTypeDomain(String s){
        docTypeDomain=s;
    }

    public String getSchemaDomain(){
        return schemaDomain;
    }

    public String getDocTypeDomain(){
        return docTypeDomain;
    }

    @Override
    public String getOriginURI()
    {
        return originURI;
    }

    @Override
    public void setOriginURI(String originURI)
    {
        this.originURI=originURI;
    }

    @Override
    public boolean isModifiable()
    {
        // A missing value counts as modifiable; only the exact string "true" counts otherwise.
        return modifiable==null || modifiable.equals("true");
    }

    @Override
    public void setModifiable(boolean modifiable)
    {
        this.modifiable=Boolean.toString(modifiable);
    }

    public NSField[] findAll(String test, boolean isCase, boolean isWholeWord, boolean includeStart) {
        ArrayList nodes = new ArrayList();

        for (NSField found = find(test, null, isCase, isWholeWord, includeStart);
             found != null;
             found = find(test, found, isCase, isWholeWord, includeStart)) {
            nodes.add(found);
        }

        return nodes.isEmpty() ? null : (NSField[])nodes.toArray(new NSField[nodes.size()]);
    }

    public NSField find(String test, NSField start, boolean isCase, boolean isWholeWord, boolean includeStart) {
        if (test == null) {
            return null;
        }

        if (!isCase) {
            // Upper-casing here and in test() makes the match case-insensitive, using the default
            // locale on both sides.
            test = test.toUpperCase(Locale.getDefault());
        }

        String tokens[] = getTokens(test);
        // Only the last path segment is searched for; the earlier segments are checked later
        // against the ancestors of each candidate.
        test = tokens[tokens.length - 1];  // last token in path

        if (start == null) {
            start = this;
        }

        if (includeStart && test(start.getName(), test, isCase, isWholeWord)) {
            if (tokens.length == 1) {
                return start;
            } else if (checkPath(start, tokens, isCase, isWholeWord)) {
                return start;
            }
        }

        // A candidate whose ancestors do not match the path is used as the new start, so the
        // search moves on and ends when find returns null.
        while (true) {
            NSField fndField = find(test, start, isCase, isWholeWord);
            if (fndField == null) {
                return null;
            }

            if (tokens.length == 1) {
                return fndField;  // only one token in path
            }

            if (checkPath(fndField, tokens, isCase, isWholeWord)) {
                return fndField;  // path matched so return as found
            }

            // keep looking using current, reset to next starting position
            start = fndField;
        }
    }

    boolean checkPath(NSField fndField, String tokens[], boolean isCase, boolean isWholeWord) {
        // path to match starts with parent of our found field (skip last field, already compared)
        for (int i = tokens.length - 2; i >= 0; i--) {
            // iterate up hierarchy, comparing names with path directory names
            NSRecord rec = fndField.getParentRecord();
            if (rec == null) {
                return false;
            }
            String testName = rec.getName();
            // An anonymous record reached through a reference takes the reference's name, so a
            // path such as "ref/field" still matches.
            if (testName == null && rec.getParentRecord() instanceof NSRecordRef) {
                // for a “fake” record derived via a record ref, in place of an anonymous record, we
                // allow the ref name to match the path name too
                testName = rec.getParentRecord().getName();
            }

            if (!test(testName, tokens[i], isCase, isWholeWord)) {
                return false;
            }

            fndField = rec;
        }

        return true;
    }

    String[] getTokens(String str) {
        // A lone "/" would yield zero tokens from the tokenizer and make tokens[tokens.length - 1]
        // fail, so it is kept as a single token.
        if (str.equals(NSRecord.SEARCH_DELIMITER)) {
            String[] tokens = { str };
            return tokens;
        }
        StringTokenizer tknzr = new StringTokenizer(str, NSRecord.SEARCH_DELIMITER);
        String[] tokens = new String[tknzr.countTokens()];
        for (int i=0; tknzr.hasMoreTokens(); i++) {
            tokens[i] = tknzr.nextToken();
        }
        return tokens;
    }

    NSField find(String test, NSField start, boolean isCase, boolean isWholeWord) {
        String compare;
        // The recursion map is made only when this record can reach itself through references;
        // without recursion, plain traversal always ends.
        HashMap recurs=null;
        if(isRecursive()){
            recurs=new HashMap();
        }

        do {
            start = getNextField(start, recurs);
            if (start == null) {
                return null;
            }

            compare = start.getName();
        }
        while (!test(compare, test, isCase, isWholeWord));

        return start;
    }

    private NSField getNextField(NSField current, HashMap recurs) {
        if (current instanceof NSRecordRef) {
            // set this record ref as parent of its record to create a
            // “fake” record we can navigate
            ((NSRecordRef)current).getNSRecord().setParent((NSRecord)current);

            if (recurs != null) {
                String refName=((NSRecordRef)current).getTargetName().getFullName();
                // A reference whose target is already open higher on the current branch is skipped
                // rather than entered, which keeps the walk from looping forever through recursive
                // references.
                if(recurs.containsKey(refName)){
                    return getNextRecurs(current, recurs);
                }
                recurs.put(refName, current.getPath());
            }
        }
        if (current instanceof NSRecord) {
            NSRecord currentRec = (NSRecord) current;
            NSField next = currentRec.getField(0);
            if (next != null) {
                return next;
            }
        }

        return getNextRecurs(current, recurs);
    }

    private NSField getNextRecurs(NSField current, HashMap recurs) {
        NSRecord parent = current.getParentRecord();
        if(parent==null)
            return null;
        // Parents that are references are only traversal links set by getNextField; the walk goes
        // on past them to the real enclosing record, because the reference itself has no siblings
        // inside its target.
        if (parent instanceof NSRecordRef) {
            if (recurs != null) {
                String refName=((NSRecordRef)parent).getTargetName().getFullName();
                // Leaving a reference closes its target on this branch, so a later sibling
                // reference to the same target can still be entered.
                recurs.remove(refName);
            }
            return getNextRecurs(parent, recurs);
        }
        int count = parent.indexOfField(current) + 1;
        NSField next = parent.getField(count);
        if (next != null) {
            return next;
        }
        return getNextRecurs(parent, recurs);
    }

    boolean test(String compare, String test, boolean isCase, boolean isWholeWord) {
        if (compare == null) {
            return false;
        }

        if (!isCase) {
            compare = compare.toUpperCase(Locale.getDefault());
        }

        if (!isWholeWord) {
            // Without whole-word matching any substring counts, e.g. "ord" matches "ORDER" once
            // both are upper-cased.
            return compare.indexOf(test) >= 0;
        } else {
            return test.equals(compare);
        }
    }

    public int indexOfField(NSField field) {
        return fields.indexOf(field);
    }

   /**
     * Recursively checks this node for recursion.
     * It doesn't pick the case where the NSNode tree
     * contains recursion, but is not traversed to reveal it.
     */
    public boolean isRecursive() {
        // set parent temporarily to null in case we traverse to record refs
        NSRecord parentRef = this.parent;
        // The parent link is cleared during the walk so that climbing back up stops at this record
        // instead of leaving into the enclosing tree; every return path below restores it.
        this.parent = null;

        HashMap hs = new HashMap();

        NSName thisName = this.getNSName();
        if (thisName != null) {
            String thisFullName = thisName.getFullName();
            hs.put(thisFullName, this.getPath());
        }

        NSField start = this;
        while (true) {
            NSRecordRef next = getNextRecordRef(start);
            if (next == null) {
                break;  // no more possibilities
            }

            String path = next.getPath();
            String nextTarget = next.getTargetName().getFullName();  // referenced record UID

            // A target seen before is recursion only when the new reference sits under the earlier
            // one's path; two siblings pointing at the same record do not match this prefix test.
            if (hs.containsKey(nextTarget)) {
                String path1 = (String) hs.get(nextTarget);

                // allow sibling records to use the same target (but not nested ones)
                if (path != null && path.startsWith(path1)) {
                    // The parent must be restored before this early return, or the record would
                    // stay detached from its enclosing record.
                    this.parent = parentRef;
                    return true;
                }
            }

            // Recording the target after the check means a second sibling reference to the same
            // target only overwrites the stored path; only a reference whose path starts with an
            // earlier path for that target counts as nested recursion.
            hs.put(nextTarget, path);

            start = next;
        }

        this.parent = parentRef;  // reset temporary parent
        return false;
    }

    NSRecordRef getNextRecordRef(NSField current) {
        if (current instanceof NSRecord) {
            NSRecord currentRec = (NSRecord) current;
            NSField next = currentRec.getField(0);
            if (next == null) {
                return getNextRecordRefRecurs(currentRec);
            }
            if (next instanceof NSRecordRef) {
                return (NSRecordRef) next;
            }
            return getNextRecordRef(next);
        }
        if (current == null) {
            return null;
        }

        return getNextRecordRefRecurs(current);
    }

    NSRecordRef getNextRecordRefRecurs(NSField current) {
        NSRecord parent = current.getParentRecord();
        if(parent==null)
            return null;
        if (parent instanceof NSRecordRef) {
            return getNextRecordRefRecurs(parent);
        }
        int count = parent.indexOfField(current) + 1;
        NSField next = parent.getField(count);
        while (next != null) {
            if (next instanceof NSRecordRef) {
                return (NSRecordRef) next;
            }
            if (next instanceof NSRecord) {
                return getNextRecordRef(next);
            }
            count++;
            next = parent.getField(count);
        }

        return getNextRecordRefRecurs(parent);
    }

    public boolean isPublishable() {
        return (eventDescription != null);
    }

    public EventDescription getEventDescription() {
        return eventDescription;
    }


    public boolean isClientValidation() {
        // This throws for records that have no event description, that is, ones that are not
        // publishable.
        return eventDescription.isClientValidation();
    }

    public void setExpanded(boolean expand) {
        this.expand = expand;
    }

    public boolean isExpanded() {
        return this.expand;
    }

    /**
     * Registers this record with the event type and schema doctype registries
     * where applicable, and registers its universal name.
     */
    @Override
    public boolean register() {
        if (isPublishable()) {
            EventTypeRegistry.current().register(this);
        }

        if (isSchemaRegistered()) {
          SchemaDoctypeRegistry.register(this);
        }

        return registerUUID();
    }

    /**
     * Registers the universal name of this record.
     */
    public boolean registerUUID() {
        boolean success = false;

        try {
            success = UIDRegistry.register(this.getUniversalName(), this.getNSName());
        } catch (Exception e) {
            success = false;
        }

        return success;
    }


    /**
     * Unregisters this record from the event type and schema doctype registries
     * where applicable, and unregisters its universal name.
     */
    @Override
    public boolean unregister() {
        if (isPublishable()) {
            EventTypeRegistry.current().unregister(this);
        }

        if (isSchemaRegistered()) {
          SchemaDoctypeRegistry.unregister(this);
        }

        return unregisterUUID();
    }

    /**
     * Unregister the universal name of this record.
     */
    public boolean unregisterUUID() {
        boolean success = true;

        QName uid = this.getUniversalName();
        if (uid != null) {
            NSName other = UIDRegistry.find(uid);
            if (other != null) {
                // The universal name is removed only when it still maps to this record's name; an
                // entry that points to another node is logged and left in place.
                if (other.equals(this.getNSName())) {
                    success = UIDRegistry.unregister(uid);
                } else {
                    /* The universal name is registered for a different node.
                     * Should not happen, but just in case, log an error so that
                     * in future if this condition is enountered, the problem can
                     * be narrowed down easily
                     */
                    success = false;
                    JournalLogger.logError(4, JournalLogger.FAC_NS, new Object[] {uid.toString(), other.toString(), this.getNSName().toString()});
                }
            } else {
                // No registry entry counts as success, since nothing needs removing.
                success = true;   // no entry means it either has a none value for the UUID or the UUID did not change
            }
        }

        return success;
    }

    /**
    * @return the universal name of this node, or null if none is set
    */
    @Override
    public QName getUniversalName() {
        return universalName;
    }

    /**
    * Sets the Universal ID for this node.
    */
    @Override
    public void setUniversalName(QName qname) {
        universalName = qname;
    }


    @Override
    public boolean validateUniversalName() {
        boolean valid = true;

        QName universalName = getUniversalName();

        if (universalName != null) {
            // Check NSName
            if (UIDRegistry.find(universalName) != null) {
                valid = false;
            }
            // Check Namespace
            else if (universalName.getNamespace() != null) {
                NSName name = NSName.create(universalName.getNamespace(), universalName.getNCName());

                if (getNamespace().nodeExists(name)) {
                    valid = false;
                }
            }
        }

        return valid;
    }
    protected static String ELEMENT = "xmlnode_model";
    protected static String MODEL = "content_model";
    protected static String ATTRIBUTES = "attribute_model";
    protected static String ANYATTRIBUTE = "anyAttribute";
    protected static String ANYFIELD = "anyField";

    /**
     * Returns the complex type of this record if one has already been created.
     * @return the existing complex type, or null
     */
    public NSXmlComplexType getExistingXmlComplexType() {
      return xmlComplexType;
    }


    private NSXmlComplexType xmlComplexType;

    public NSXmlComplexType getXmlComplexType() {
        if (xmlComplexType == null) {
            // The complex type is made lazily on first use and reused afterward.
            xmlComplexType = new NSXmlComplexType(ns);
        }
        return xmlComplexType;
    }
}
