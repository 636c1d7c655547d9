/*
 * Holds either a list of named type references, resolved lazily against schemas and cached, or a
 * list of anonymous inline Datatypes, with _useAnonyType choosing which list the lookups read.
 * getDT resolves a named target from the owner schema, from an explicit owning namespace node, or
 * from the schemas that SchemaRegistry lists for the target namespace, and keeps the result in
 * _targets. Owner, namespace and schema domain set on this object are pushed down to the contained
 * types. getValues/setValues and getAsData/setFromData write and read the same keys, and reading
 * rebuilds the cache array so old lookups are dropped.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Base class for "DatatypeRef" and "DatatypeUnion". A DatatypeRef class is
 * re-presenting a reference to a real Datatype that is defined in a Schema.
 * DatatypeRef::targetNames maintains the reference to the definition.
 * DatatypeRef is merely a proxy and delegates all work to the type it is
 * referring to. DatatypeUnion represents a union of types.
 */
public abstract class InterDatatype extends Datatype implements IDataPortable {

    /**
     * Names of the referenced types; element i is resolved into _targets[i], so both arrays must
     * have the same length.
     */
    QName _targetNames[];
    /**
     * Lookup cache for _targetNames; a null slot means the name is not resolved yet or was not
     * found.
     */
    Datatype _targets[];
    /**
     * Inline Datatypes used instead of named references when _useAnonyType is true.
     */
    Datatype _targetTypes[];
    boolean _useAnonyType;
    NSName _targetOwnerNSName; // namespace holding the typeDefinition if
    // targetName owner is not same as this.owner
    String _schemaDomain;

    public static final String KEY_DTR_TARGETNAMES = "targetNames";
    public static final String KEY_DTR_TARGETTYPES = "targetTypes";
    public static final String KEY_DTR_TARGET_OWNER_NSNAME = "targetOwnerNSName";
    public static final String KEY_DTR_TARGET = "targetName";
    public static final String KEY_DTR_SCHEMA_DOMAIN = "schemaDomain";

    /**
     * Single named reference: a one-slot cache is made so getDT(0) can store its result.
     */
    protected InterDatatype(QName target, int internalType) {
        _internalType = internalType;
        _targetNames = new QName[1];
        _targetNames[0] = target;
        _targetTypes = null;
        _useAnonyType = false;
        _targets = new Datatype[1];
    }

    /**
     * The cache is sized to the names array, or left null when no names are given.
     */
    protected InterDatatype(QName[] targets, int internalType) {
        _internalType = internalType;
        _targetNames = targets;
        _targetTypes = null;
        _useAnonyType = false;
        _targets = (targets != null ? new Datatype[targets.length] : null);
    }

    /**
     * Anonymous form: _targetNames and _targets stay null, so every lookup goes through
     * _targetTypes.
     */
    protected InterDatatype(Datatype type) {
        _targetTypes = new Datatype[1];
        _targetTypes[0] = type;
        _useAnonyType = true;
    }

    protected InterDatatype(Datatype types[]) {
        _targetTypes = types;
        _useAnonyType = true;
    }

    InterDatatype(Values v) {
        setValues(v);
    }

    InterDatatype() {
    }

    /**
     * Number of target types: the anonymous types if those are used,
     * otherwise the named targets. Returns -1 if there are none.
     * 
     * @return
     */
    protected int size() {
        // Returns -1, not 0, when the active array is null, which tells "no array" apart from an
        // empty one.
        if (_useAnonyType) {
            return (_targetTypes != null ? _targetTypes.length : -1);
        } else {
            return (_targetNames != null ? _targetNames.length : -1);
        }
    }

    /**
     * Reads the anonymous array directly or resolves the named target; an index past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    Datatype getDataType(int index) throws ArrayIndexOutOfBoundsException {
        return (_useAnonyType ? _targetTypes[index] : getDT(index));
    }

    /**
     * Only the first target is used here, which is what a single reference such as DatatypeRef
     * delegates to.
     */
    Datatype getDatatype() {
        return (_useAnonyType ? _targetTypes[0] : getDT(0));
    }

    /**
     * Resolves the named target at the given index. If it has not been looked
     * up yet, the actual Datatype object is found in the schema and cached in
     * _targets so subsequent calls find it without a new lookup.
     * 
     * @param index
     * @return
     */
    Datatype getDT(int index) {

        // if the _target is destroyed, null it
        if (_targets[index] != null && _targets[index].isDestroyed()) {
            // A cached type that has since been destroyed is dropped so the name is looked up
            // again.
            _targets[index] = null;
        }

        // if _targets is null
        if (_targets[index] == null) {

            // With neither an owner schema nor a namespace there is nothing to search; null is
            // returned and nothing is cached.
            if (_owner == null && isNamespaceAvailable() == false) {
                return null;
            }

            // An unqualified name is looked up by local name only, in the owner schema or in the
            // explicit owner node.
            if (_targetNames[index].getNamespace() == null) {
                // no target namespace: look in the owner schema or in the
                // explicit target owner
                if (_targetOwnerNSName == null) {
                    if (_owner == null) {
                        return null;
                    }
                    SimpleType type = _owner
                            .getSimpleType(_targetNames[index].getNCName());
                    // Only a Datatype is cached; any other SimpleType leaves the slot null and the
                    // lookup is retried on the next call.
                    if (type instanceof Datatype) {
                        _targets[index] = (Datatype) type;
                    }
                } else {
                    _targets[index] = retrieve(_targetOwnerNSName,
                            _targetNames[index].getNCName());
                }
            } else {

                // look in the schemas registered for the target namespace
                String domain = (_owner != null ? _owner.getSchemaDomain()
                        : getSchemaDomain());
                // The owner schema's domain is used when there is an owner, so _schemaDomain only
                // matters for an object that has no owner.
                NSName[] names = SchemaRegistry.resolve(
                        _targetNames[index].getNamespace(), domain);

                if (names != null) {
                    // Schemas are tried in the order the registry returns them; the first one
                    // defining a Datatype with this local name wins and the loop stops.
                    for (int i = 0; i < names.length; i++) {
                        NSNode node = getNamespace().getNode(names[i]);
                        // Registered names whose node is missing or is not a schema are skipped.
                        if (node != null
                                && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                            Schema schema = (Schema) node;
                            SimpleType type = schema
                                    .getSimpleType(_targetNames[index]
                                            .getNCName());

                            if (type != null && type instanceof Datatype) {
                                _targets[index] = (Datatype) type;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return _targets[index];
    }

    /**
     * Returns null when the owner node is missing or is not a schema; a found type is cast to
     * Datatype.
     */
    private Datatype retrieve(NSName ownerNS, String name) {
        NSNode node = getNamespace().getNode(ownerNS);
        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
            Schema schema = (Schema) node;
            return (Datatype) schema.getSimpleType(name);
        }
        return null;
    }

    /**
     * Set the owner of this node
     * 
     * @param schema
     */
    public void setOwner(Schema schema) {

        // The owner is passed to each anonymous type and to the base type, so they resolve their
        // own references in the same schema.
        super.setOwner(schema);

        if (_targetTypes != null) {
            for (int i = 0; i < _targetTypes.length; i++) {
                _targetTypes[i].setOwner(schema);
            }
        }

        Datatype baseType = getBase();

        if (baseType != null) {
            baseType.setOwner(schema);
        }
    }

    /**
     * The ns is set in the validator as a means of bring in a parent context
     * 
     * @see Datatypes
     * @see ComplexType
     * @param ns
     */
    public void setNamespace(Namespace ns) {
        super.setNamespace(ns);

        // Unlike setOwner, the base type gets the namespace only when there are no anonymous
        // types.
        if (_targetTypes != null) {
            for (int i = 0; i < _targetTypes.length; i++) {
                _targetTypes[i].setNamespace(ns);
            }
        } else {
            Datatype baseType = getBase();
            if (baseType != null) {
                baseType.setNamespace(ns);
            }
        }
    }

    public String getSchemaDomain() {
        return _schemaDomain;
    }

    public void setSchemaDomain(String sd) {
        _schemaDomain = sd;

        // Only cached or anonymous entries that are themselves DatatypeRef receive the domain;
        // other Datatypes are left unchanged.
        if (_targets != null && _targets.length > 0) {
            for (int i = 0; i < _targets.length; i++) {
                if (_targets[i] != null && _targets[i] instanceof DatatypeRef) {
                    ((DatatypeRef) _targets[i]).setSchemaDomain(sd);
                }
            }
        }

        if (_targetTypes != null && _targetTypes.length > 0) {
            for (int i = 0; i < _targetTypes.length; i++) {
                if (_targetTypes[i] != null
                        && _targetTypes[i] instanceof DatatypeRef) {
                    ((DatatypeRef) _targetTypes[i]).setSchemaDomain(sd);
                }
            }
        }

    }

    public Values getValues() {
        // Names and anonymous types are stored as arrays of Values, and a null array is stored as
        // a null entry; these are the keys setValues reads back.
        Object[][] superContents = {
                { KEY_DTR_TARGETNAMES, toArray(_targetNames) },
                { KEY_DTR_TARGETTYPES, toArray(_targetTypes) },
                { KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName },
                { KEY_DTR_SCHEMA_DOMAIN, _schemaDomain } };

        // Entries of this class are copied onto the superclass Values, so one Values holds both
        // levels.
        return super.getValues().copyFrom(new Values(superContents));
    }

    public void setValues(Values v) {
        super.setValues(v);

        // Namespace name of the OWNER of the target.
        String ownerName = v.getString(KEY_DTR_TARGET_OWNER_NSNAME);
        // The owner name is only overwritten when the key is present; otherwise any earlier value
        // stays.
        if (ownerName != null) {
            _targetOwnerNSName = NSName.create(ownerName);
        }

        Object[] targetNames = (Object[]) v.get(KEY_DTR_TARGETNAMES);
        if (targetNames != null) {
            // A new array is allocated only when none exists yet.
            if (_targetNames == null) {
                _targetNames = new QName[targetNames.length];
            }
            for (int i = 0; i < targetNames.length; i++) {
                _targetNames[i] = QName.create((Values) (targetNames[i]));
            }
        } else {
            // A missing names key clears the names, so the legacy key below can supply them.
            _targetNames = null;
        }

        // for backwards compatibility.
        Values targetName = v.getValues(KEY_DTR_TARGET);

        // Legacy single-name form: used only when the array key gave no names.
        if (_targetNames == null && targetName != null) {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetName);
        }

        Object[] targetTypes = (Object[]) v.get(KEY_DTR_TARGETTYPES);
        if (targetTypes != null) {
            if (_targetTypes == null) {
                _targetTypes = new Datatype[targetTypes.length];
            }
            // If one element fails to build, the anonymous types are cleared, so no partly built
            // list is used.
            try {
                for (int i = 0; i < targetTypes.length; i++) {
                    _targetTypes[i] = Datatype.create((Values) targetTypes[i]);
                }
            } catch (NSException nse) {
                // If one element fails to build, the anonymous types are cleared, so no partly
                // built list is used.
                _targetTypes = null;
            }
        } else {
            _targetTypes = null;
        }

        // Anonymous types take precedence over names. With names, a fresh cache is made, which
        // drops any earlier lookups. With neither, _useAnonyType keeps its old value.
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else if (_targetNames != null) {
            _useAnonyType = false;
            _targets = new Datatype[_targetNames.length];
        }

        String schemaDomain = v.getString(KEY_DTR_SCHEMA_DOMAIN);
        // Set even when the key is absent, which clears any earlier domain.
        _schemaDomain = schemaDomain;
    }

    // IDataPortable

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.data.IDataPortable#getAsData()
     */
    public IData getAsData() {

        Object[][] superContents = {
                { KEY_DTR_TARGETNAMES, toIDataArray(_targetNames) },
                { KEY_DTR_TARGETTYPES, toIDataArray(_targetTypes) },
                { KEY_DTR_TARGET_OWNER_NSNAME, _targetOwnerNSName },
                { KEY_DTR_SCHEMA_DOMAIN, _schemaDomain } };

        // The keys of this class are merged with the superclass data, and the parent object is
        // returned.
        IData parent = super.getAsData();
        IDataUtil.merge(IDataFactory.create(superContents), parent);
        return parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
     */
    public void setFromData(IData data) {
        super.setFromData(data);

        // Mirrors setValues, reading the same keys from an IData cursor; names and anonymous types
        // come in as IData elements.
        IDataCursor dc = data.getCursor();
        String ownerName = IDataUtil.getString(dc,
                KEY_DTR_TARGET_OWNER_NSNAME);
        if (ownerName != null) {
            _targetOwnerNSName = NSName.create(ownerName);
        }

        // As in setValues, a missing key clears the names before the legacy key is checked.
        Object[] targetNames = (Object[]) IDataUtil.get(dc, KEY_DTR_TARGETNAMES);
        if (targetNames != null) {
            if (_targetNames == null) {
                _targetNames = new QName[targetNames.length];
            }
            for (int i = 0; i < targetNames.length; i++) {
                _targetNames[i] = QName.create((IData) (targetNames[i]));
            }
        } else {
            _targetNames = null;
        }
        // for backwards compatibility.
        IData targetName = (IData) IDataUtil.get(dc, KEY_DTR_TARGET);

        if (_targetNames == null && targetName != null) {
            _targetNames = new QName[1];
            _targetNames[0] = QName.create(targetName);
        }

        // A failed create clears the anonymous types, the same as in setValues.
        Object[] targetTypes = (Object[]) IDataUtil.get(dc, KEY_DTR_TARGETTYPES);
        if (targetTypes != null) {
            if (_targetTypes == null) {
                _targetTypes = new Datatype[targetTypes.length];
            }
            try {
                for (int i = 0; i < targetTypes.length; i++) {
                    _targetTypes[i] = Datatype.create((IData) targetTypes[i]);
                }
            } catch (NSException nse) {
                _targetTypes = null;
            }
        } else {
            _targetTypes = null;
        }

        // The same precedence as setValues: anonymous types first, otherwise names with a new
        // cache sized to them.
        if (_targetTypes != null) {
            _useAnonyType = true;
        } else if (_targetNames != null) {
            _useAnonyType = false;
            _targets = new Datatype[_targetNames.length];
        }

        String schemaDomain = IDataUtil.getString(dc, KEY_DTR_SCHEMA_DOMAIN);
        // Overwritten even when absent, the same as in setValues.
        _schemaDomain = schemaDomain;
    }

    // Helpers

    private static final Values[] toArray(Datatype[] t) {
        // Returns null for a null array; otherwise each element is converted in order, so the
        // output keeps its indexes.
        if (t == null) {
            return null;
        }
        int size = t.length;
        Values v[] = new Values[size];
        for (int i = 0; i < size; i++) {
            v[i] = t[i].getValues();
        }

        return v;
    }

    private static final Values[] toArray(QName[] t) {
        if (t == null) {
            return null;
        }
        int size = t.length;
        Values v[] = new Values[size];
        for (int i = 0; i < size; i++) {
            v[i] = t[i].getValues();
        }
        return v;
    }

    /**
     * The IData counterpart of toArray, used by getAsData.
     */
    private final static IData[] toIDataArray(Datatype[] t) {
        if (t == null) {
            return null;
        }
        int size = t.length;
        IData[] v = new IData[size];
        for (int i = 0; i < size; i++) {
            v[i] = t[i].getAsData();
        }
        return v;
    }

    private final static IData[] toIDataArray(QName[] t) {
        if (t == null) {
            return null;
        }
        int size = t.length;
        IData[] v = new IData[size];
        for (int i = 0; i < size; i++) {
            v[i] = t[i].getAsData();
        }
        return v;
    }

    /**
     * Compares two values using the referenced datatype; false if the
     * reference cannot be resolved.
     * 
     * @param s1
     * @param s2
     * @return
     */
    public boolean equals(String s1, String s2) {
        // Delegates the comparison to the first target; an unresolved reference compares as
        // unequal, even when both strings are the same.
        Datatype dt = getDatatype();
        return (dt != null ? dt.equals(s1, s2) : false);
    }

    /**
     * Returns only the explicitly set owner, with no fallback to the owner schema's name as in
     * DatatypeRef.getTargetOwnerNSName.
     */
    public NSName getTargetOwnerName() {
        return _targetOwnerNSName;
    }

}
