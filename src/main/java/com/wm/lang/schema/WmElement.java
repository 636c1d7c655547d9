/*
 * Represents an XML Schema element declaration or element reference and serves three jobs: saving
 * and restoring its settings as Values or IData, validating an XML element node against it, and
 * converting it into NSField and NSRecord definitions. Validation starts in validate. It checks
 * abstractness, nil handling and, optionally, illegal characters, then hands off to the
 * simple-type path (which also handles xsi:type overrides) or to the complex type's own validate.
 * Conversion starts in createRecord, which goes to createSoapArrayRecord for SOAP-encoded arrays
 * and otherwise walks the type's flattened content model, recursing into child elements.
 * collectRepeatingQNames walks the same element tree to record element names that recur and to
 * report complex-type recursion.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.FieldBuilder;
import com.wm.lang.schema.conv.ObjectBuilder;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WmElement extends WmTag implements ValuesCodable, Destroyable {

    /**
     * Kind of declaration, one of ELEMENT_INSTANCE, ELEMENT_REFERENCE or ELEMENT_UNKNOWN.
     * create(Schema, IData) uses the same code to choose between WmElement and WmElementRef, and
     * the record builders check it on a substitution head to decide whether substitutes must be
     * wrapped as references.
     */
    int      _internalType;

    /**
     * Set from the "abstract" entry. An abstract element makes validate report NV-016 at once, and
     * it is skipped when createRecord and populate emit substitution-group members.
     */
    boolean  _isAbstract;
    /**
     * QNames of the heads this element may substitute for, built from the "equivClass" entry. It
     * is null rather than empty when that entry is missing. collectRepeatingQNames reads it when
     * substitution groups are enabled.
     */
    HashSet  _substitutableFor;
    /**
     * Drives every nil check in validateNillable and the nillable flag on generated simple fields.
     * getValues writes it under both "nullable" and "nillable".
     */
    boolean  _nullable;
    /**
     * Read back from the "nillable" entry by setValues and setFromData and written by getAsData,
     * but not read by the validation or record-building code in this class.
     */
    boolean  _nillable;
    static final boolean DEBUG = false;
    /**
     * Kept in step with the content type by setType, so validate and createID can branch on simple
     * content without re-inspecting _type.
     */
    boolean  _isSimpleType;

    /**
     * Codes stored in _internalType; _internalTypeEnum gives each one its external name
     * "instance", "reference" or "unknown".
     */
    static final int ELEMENT_INSTANCE            = 1;
    static final int ELEMENT_REFERENCE           = 2;
    static final int ELEMENT_UNKNOWN             = 10;

    /**
     * Prefix for the names of shared type records. createTypeRecord and the createDocsForTypes
     * branches append computeNamespaceName of the type's QName, so a type tns:Order gives
     * docTypeRef_tns_Order.
     */
    public static final String TYPEREF_PREFIX = "docTypeRef_";
    
    /**
     * System property key, read on every call to validate. Boolean parsing makes only the text
     * "true", in any letter case, enable the character check in validateNodeContent; a missing
     * property counts as false.
     */
    static final String W3C_CONFORMANT = "watt.core.validation.w3cConformant"; 

    /**
     * Same key as the literal "internalType" used by the serialization methods and create below.
     */
    public static final String KEY_ELEMENT_INTERNALTYPE = "internalType";

    /**
     * Two-way map between the internal type codes and their names. Callers pass "unknown" or
     * ELEMENT_UNKNOWN as the fallback for values that are not registered.
     */
    static final IntEnum _internalTypeEnum;
    /**
     * Each type name is kept for both the 2001 and the 2000/10 schema namespaces so older schemas
     * also match; createSoapArrayRecord and useSoapArray compare against these.
     */
    static final QName ANYTYPE_2001;
    static final QName ANYTYPE_2000;
    static final QName BASE64BINARY_2001;
    static final QName BASE64BINARY_2000;
    static final QName SOAP_ARRAY;
    static final QName SOAP_ARRAY_TYPE;
    static {
        // Registers the three codes in a static block, before any instance exists, because create
        // and setValues translate through this map.
        _internalTypeEnum = new IntEnum(0);
        _internalTypeEnum.addInt("instance",  ELEMENT_INSTANCE);
        _internalTypeEnum.addInt("reference", ELEMENT_REFERENCE);
        _internalTypeEnum.addInt("unknown",   ELEMENT_UNKNOWN);
        ANYTYPE_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "anyType");
        ANYTYPE_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "anyType");
        BASE64BINARY_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "base64Binary");
        BASE64BINARY_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "base64Binary");
        SOAP_ARRAY = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "Array");
        SOAP_ARRAY_TYPE = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
    }

    /**
     * Restores the element from serialized data through the superclass. Unlike the other
     * constructors it does not assign _internalType here; create(Schema, IData) reads internalType
     * first to pick between this class and WmElementRef.
     */
    public WmElement(Schema owner, IData values) {
        super(owner, values);
    }

    /**
     * A new element defaults to a local instance, not a reference.
     */
    public WmElement() {
        super();
        _internalType = ELEMENT_INSTANCE;
    }

    public WmElement(String ncName) {
        super(ncName);
        _internalType = ELEMENT_INSTANCE;
    }

    /**
     * Lets subclasses override the ELEMENT_INSTANCE default that this(ncName) has just set.
     */
    protected WmElement(String ncName, int internalType) {
        this(ncName);
        _internalType = internalType;
    }

    public boolean isAbstract() {
        return _isAbstract;
    }

    /**
     * Returns the stored set itself, which is null when no equivClass was given.
     */
    public HashSet getSubstitutableFor() {
        return _substitutableFor;
    }

    public boolean isNullable() {
        return _nullable;
    }

    public void setAbstract(boolean isAbstract) {
        _isAbstract = isAbstract;
    }

    /**
     * Stores the given set as it is; a later setValues or setFromData with an equivClass entry
     * adds to this same set.
     */
    public void setSubstitutableFor(HashSet substitutableFor) {
        _substitutableFor = substitutableFor;
    }

    /**
     * Controls whether validateNillable accepts an xsi:nil attribute and whether generated fields
     * are marked nillable.
     */
    public void setNullable(boolean nullable) {
        _nullable = nullable;
    }

    @Override
    public void setType(ContentType type) {
        // super.setType runs first so that _type holds the new value before _isSimpleType is
        // recomputed; a null type clears the flag.
        super.setType(type);
        if (_type != null && _type.getType() == ContentType.TYPE_SIMPLE) {
            _isSimpleType = true;
        }
        else {
            _isSimpleType = false;
        }
    }

    @Override
    public Values getValues() {
        // The abstract and nullable entries are written only when the flag is true; a false flag
        // becomes null. equivClass is converted with toArray, so each QName becomes its own
        // Values. The entries are merged into the superclass's Values with copyFrom, so these keys
        // sit alongside the ones written by WmTag.
        Object[][] entries = {
            { "internalType", _internalTypeEnum.getString(_internalType, "unknown")},
            { "abstract",     _isAbstract? "true": null },
            { "equivClass",   toArray(_substitutableFor) },
            { "nullable",     _nullable? "true": null },
            { "nillable",     _nullable? "true": null }
        };
        return super.getValues().copyFrom(new Values(entries));
    }

    @Override
    public void setValues(Values values) {
        // Superclass state is restored first. A missing or unrecognised internalType becomes
        // ELEMENT_UNKNOWN, which create would turn into null.
        super.setValues(values);
        _internalType   = _internalTypeEnum.getInt(values.getString("internalType"), ELEMENT_UNKNOWN);
        _isAbstract     = values.getBoolean("abstract");
        _nullable       = values.getBoolean("nullable");
        _nillable       = values.getBoolean("nillable");
        // equivClass may arrive as one Values or as an array of them; either way each entry
        // becomes a QName in the set. Entries are added to any set already present, so members
        // from earlier calls remain; only an absent entry resets the field to null.
        Object equivClass = values.get("equivClass");
        if (equivClass != null) {
            if (_substitutableFor == null) {
                _substitutableFor = new HashSet();
            }
            if (equivClass instanceof Object[]) {
                Object [] equivClassArray = (Object [])equivClass;
                for (int i=0; i<equivClassArray.length; i++) {
                    _substitutableFor.add(QName.create((Values)equivClassArray[i]));
                }
            }
            else {
                _substitutableFor.add(QName.create((Values)equivClass));
            }
        }
        else {
            _substitutableFor = null;
        }
    }


    @Override
    public IData getAsData() {
        // Inserts the element entries through a cursor on the superclass's IData, after the WmTag
        // keys. internalType is always written. abstract, nullable and nillable are written only
        // when true. equivClass is always written, holding null when there is no set.
        IData data = super.getAsData();
        IDataCursor cursor = data.getCursor();

        cursor.insertAfter("internalType", _internalTypeEnum.getString(_internalType, "unknown"));
        if (_isAbstract) {
            cursor.insertAfter("abstract", "true");
        }
        cursor.insertAfter("equivClass", toIDataArray(_substitutableFor));
        if (_nullable) {
            cursor.insertAfter("nullable", "true");
        }
        if (_nillable) {
            cursor.insertAfter("nillable", "true");
        }

        // Only the cursor is released; the IData stays live for the caller.
        cursor.destroy();

        return data;
    }


    @Override
    public void setFromData(IData values) {
        // Mirrors setValues for IData input. A missing boolean key resets its flag to false rather
        // than keeping the previous value, so the output of getAsData, which leaves false flags
        // out, reads back the same.
        super.setFromData(values);

        IDataCursor cursor = values.getCursor();

        _internalType = _internalTypeEnum.getInt(IDataUtil.getString(
                                                      cursor, "internalType"), ELEMENT_UNKNOWN);

        if (cursor.first("abstract")) {
            _isAbstract = IDataUtil.getBoolean(cursor);
        }
        else {
            _isAbstract = false;
        }

        if (cursor.first("nullable")) {
            _nullable = IDataUtil.getBoolean(cursor);
        }
        else {
            _nullable = false;
        }

        if (cursor.first("nillable")) {
            _nillable = IDataUtil.getBoolean(cursor);
        }
        else {
            _nillable = false;
        }

        // As in setValues, a single IData or an array of them is accepted. Members are added to an
        // existing set, and the set is reset to null only when the key is absent.
        Object equivClass = IDataUtil.get(cursor, "equivClass");
        if (equivClass != null) {
            if (_substitutableFor == null) {
                _substitutableFor = new HashSet();
            }
            if (equivClass instanceof Object[]) {
                Object [] equivClassArray = (Object [])equivClass;
                for (int i=0; i<equivClassArray.length; i++) {
                    _substitutableFor.add(QName.create((IData)equivClassArray[i]));
                }
            }
            else {
                _substitutableFor.add(QName.create((IData)equivClass));
            }
        }
        else {
            _substitutableFor = null;
        }
        cursor.destroy();

    }

    // if nillable, and nil, EIIS, AIIs are forbidden
    // check nil value here
    @Override
    public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
        // Returns at once when the workspace is already marked completed, so no further errors are
        // gathered for this element.
        if (workspace.completed) {
            return;
        }
        // An abstract element may not appear in an instance document, so it reports NV-016 and
        // nothing else is checked.
        if (isAbstract()) {
            workspace.addError(baseLocationPath, _ncName, "NV-016", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ABSTRACT_ELEMENT, null, getName()));
            return;
        }
        // In verbose mode a trace of this visit is written to workspace.sb around the checks.
        if (workspace.verbose) {
            workspace.bookmark();
            startSpittingOut(node, workspace);
        }
        // Runs before the content checks because it sets workspace.ignoreNilValue, which the
        // simple-type path reads to skip validating the empty value of a nil element.
        validateNillable(node, workspace, baseLocationPath);
        // check attribute values and text for characters not allowed in XML
        boolean isW3CConformant = new Boolean(System.getProperty(W3C_CONFORMANT, "false"));
        // The character check is skipped when workspace.ignoreContent is set, even if the property
        // is on.
        if(!workspace.ignoreContent && isW3CConformant) {
        	validateNodeContent(node, workspace, baseLocationPath);
        }
        if (workspace.verbose) {
            finishSpittingOut(workspace);
        }
        // Simple content goes to validateUsingSimpleType, which also handles xsi:type. Complex
        // content is delegated with this element's name appended to the path, so "/order" becomes
        // "/order/item" for an element named item. With no type at all, nothing further is
        // checked.
        if (_isSimpleType) {
            validateUsingSimpleType(node, workspace, baseLocationPath);
        }
        else if (_type != null) {
            ((ComplexType)_type).validate(node, workspace, baseLocationPath + "/" + _ncName);
        }
        if (workspace.verbose) {
            finishSpittingOut(workspace);
        }
    }


    private void validateUsingSimpleType(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
        // Reads xsi:type from the node; when it is absent, the last branch validates against the
        // declared simple type directly.
        String typeRef = Util.retrieveXSIType(node);
        TypeDef nominatedType = null;
        SimpleType declaredType = (SimpleType)getType();
        if (typeRef != null) {
            // An xsi:type override is accepted only when the declared type is a proxy; otherwise
            // NV-017 reports the type reference given.
            if (!declaredType.isProxy()) {
                workspace.addError(baseLocationPath, getName(), "NV-017", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_XSITYPE, null, typeRef));
                return;
            }
            else {
                // need instance based match validation here
                // first resolve typeRef to QName using ns at node
                QName typeName = null;
                try {
                    // Resolves the xsi:type string to a QName using the node; any exception
                    // becomes NV-013 and ends validation of this element.
                    typeName = QName.computeQName(typeRef, node);
                }
                catch (Exception ex) {
                    workspace.addError(baseLocationPath, getName(), "NV-013", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_UNABLE_TO_RESOLVE, null, typeRef));
                    return;
                }
                QName declaredTypeName = declaredType.getQName();
                // Naming the declared type itself has the same effect as giving no override.
                if (declaredTypeName.equals(typeName)) {
                    validateUsingSimpleType(node, workspace, baseLocationPath, declaredType);
                    return;
                }
                else {
                    // The element's own namespace is preferred for the lookup; only an unqualified
                    // element falls back to the namespace of the named type.
                    Name nsuri = node.getNamespaceUri();
                    if (nsuri == null) {
                        nsuri = typeName.getNamespaceName();
                    }
                    // Built-in and schema datatypes are tried first through DatatypeFactory. If no
                    // target exists, the name is retried as a user-defined complex type, and
                    // NV-011 is reported when neither resolves.
                    nominatedType = DatatypeFactory.createReference(nsuri, typeName);
                    nominatedType.setOwner(_owner);
                    if (!nominatedType.targetExists()) {
                        // check user defs
                        nominatedType = WmComplexType.create(typeName);
                        nominatedType.setOwner(getOwner());
                        if (!((WmComplexTypeRef)nominatedType).targetExists()) {
                            workspace.addError(baseLocationPath, getName(), "NV-011", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF, null));
                            return;
                        }
                    }
                    // Only a type validly derived from the declared one may replace it; that type
                    // is then used for validation, on the simple or the complex path as it
                    // requires.
                    if (nominatedType.isValidlyDerivedFrom(declaredTypeName)) {
                        if (nominatedType.getType() == ContentType.TYPE_SIMPLE) {
                            validateUsingSimpleType(node, workspace, baseLocationPath, (SimpleType)nominatedType);
                        }
                        else {
                            ((ComplexType)nominatedType).validate(node, workspace, baseLocationPath + "/" + _ncName);
                        }
                    }
                    else {
                        String sub1 = typeName.getNCName() + " {" + typeName.getNamespace()+ "}";
                        String sub2 = declaredTypeName.getNCName() + " {" + declaredTypeName.getNamespace()+ "}";
                        Object [] subs = {sub1, sub2};
                        workspace.addError(baseLocationPath, getName(), "NV-014", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TYPE_DERIVATION_NOK, null, subs));
                        return;
                    }
                }
            }
        }
        else {
            validateUsingSimpleType(node, workspace, baseLocationPath, declaredType);
        }
    }
    
    /**
     * Checks every attribute value, then the joined text of the children, for characters XML 1.0
     * does not allow. A WMDocumentException while reading them becomes NV-001, labelled with the
     * node's local name. A null node is not checked.
     */
    private void validateNodeContent(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
    	String text = null;
    	String attributeValue = null;
    	try {
    		if(null != node) {
    			NamedNodeMap attributeMap = node.getAttributes();
    			if(null != attributeMap) {
    				for (int i = 0; i < attributeMap.getLength(); i++) {
    					Node attribute = attributeMap.item(i);
    					attributeValue = attribute.getNodeValue();
    					checkUnsupportedChars(attributeValue, workspace, baseLocationPath);
    				}
    			}
    			text = node.getTextOfChildren();
    			checkUnsupportedChars(text, workspace, baseLocationPath);
    		}	
    	}
    	catch(WMDocumentException ex) {
    		workspace.addError(baseLocationPath, node.getLocalNameWm().toString(), "NV-001", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(workspace.getLocale())));					
    	}
    }
    
    private void checkUnsupportedChars(String text, NodeWorkspace workspace, String baseLocationPath) {
    	int strLen = 0;
    	int next = 0;
    	boolean isInvalidChar = false;
    	
    	if(null != text) {
    		strLen = text.length();
    		for(int i = 0; i < strLen; i++) {
    			next = (int)text.charAt(i);
    			isInvalidChar = (next >= 0x01 && next <= 0x08) || (next == 0x0B) || (next == 0x0C) || (next >= 0x0E && next <= 0x1F) || (next >= 0xD800 && next <= 0xDFFF);
    			if(isInvalidChar) {
    				workspace.addError(baseLocationPath, _ncName, "Contains invalid text", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_TEXT_CONTENT, null, getName()));
    			}
    		}
    	}	
    }

    private void validateUsingSimpleType(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath, SimpleType type) {
        // An element of simple type may not have element children. The check reports NV-005 when
        // workspace.childNames holds more than one entry.
        if ((workspace.childNames != null) && (workspace.childNames.length > 1)) {
            workspace.addError(baseLocationPath, getName(), "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));
        }
        TextNode[] tNodes = workspace.tNodes;
        // With no text chunks, the empty string is still validated against the type, unless the
        // element is nil or content checks are switched off.
        if (tNodes == null) {
            if (!workspace.ignoreNilValue && !workspace.ignoreContent) {
                // The type's validate receives only the value and the workspace, so the location
                // for any error is handed over through these workspace fields first.
                workspace.baseLocationPath = baseLocationPath;
                workspace.relativeLocationPath = this.getName();
                type.validate("", workspace);
            }
        }
        else {
            // Util.compose joins the separate text chunks into one value before any comparison.
            String data = Util.compose(tNodes);
            if (data.length() > 0) {
                // A fixed value is compared with String.equals, so the composed text must match it
                // exactly; a mismatch reports NV-008 and skips the type check.
                if ((_fixed != null) && (!data.equals(_fixed))) {
                    workspace.addError(baseLocationPath, getName(), "NV-008", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CII, null));
                }
                else {
                    if (!workspace.ignoreContent) {
                        workspace.baseLocationPath = baseLocationPath;
                        workspace.relativeLocationPath = this.getName();
                        type.validate(data, workspace);
                    }
                }
            }
            else {
                // Text nodes are present but their combined text is empty: if the element is
                // augmentable, augment writes the _CII value into the document.
                if (isAugmentable()) {
                    augment(node, workspace);
                }
            }
        }
        // The checks above may mark the workspace complete; the method stops then, before adding
        // more errors.
        if (workspace.completed) {
            return;
        }
        if ((workspace.childNames != null) && (workspace.childNames.length > 1) ) {
            workspace.addError(baseLocationPath, _ncName, "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));
        }
        if (workspace.completed) {
            return;
        }
        // Attributes are allowed only when their QName is in the set returned by
        // Reserve.current(). Only the first attribute outside it is reported (NV-004); the loop
        // also stops once the workspace completes.
        Attribute attr = node.getFirstAttribute();
        while (attr != null && !workspace.completed) {
            QName name = QName.create(attr.getNamespaceUri(), attr.getLocalNameWm());
            if( !(Reserve.current()).contains(name)) {
                workspace.addError(baseLocationPath, _ncName, "NV-004", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_AIIS_FOUND, null));
                break;
            }
            attr = attr.getNext();
        }
    }

    // used only when verbose == true
    private static final void startSpittingOut(ElementNodeBase node, NodeWorkspace workspace) {
        // Appends a readable trace of the element's name, its recorded children and its text
        // chunks to workspace.sb. Children are listed only when more than one is recorded.
        StringBuffer sb = workspace.sb;
        sb.append("### -- EII Visit -- \n");
        sb.append("{" + node.getNamespaceUri() + "} " + node.getLocalNameWm() + '\n');
        sb.append('\n');
        if ((workspace.childNames != null) && (workspace.childNames.length > 1)) {
            sb.append("QNames of EIIs in [children]: ");
            for (int i=0; i<workspace.childNames.length; i++) {
                sb.append("[" + i + "] {" + workspace.childNames[i].getNamespace() + "} " + workspace.childNames[i].getNCName() + ' ');
            }
            sb.append('\n');
            sb.append('\n');
        }
        if (workspace.tNodes != null) {
            sb.append("Chunks of CII: ");
            for (int j=0; j<workspace.tNodes.length; j++) {
                sb.append("[" + j + "]" + workspace.tNodes[j].getText() + ' ');
            }
            sb.append('\n');
            sb.append('\n');
        }
    }

    // used only when verbose == true
    private static final void finishSpittingOut(NodeWorkspace workspace) {
        // Appends the recorded attributes and any errors from retrieveErrorSnapshot, then a VALID
        // or INVALID verdict that depends only on whether that snapshot is null.
        StringBuffer sb = workspace.sb;
        if (workspace.attrNames != null) {
            sb.append("QNames of AIIs in [attributes]: ");
            for (int i=0; i<workspace.attrNames.length; i++) {
                sb.append("[" + i + "] {" + workspace.attrNames[i].getNamespace() + "} "+ workspace.attrNames[i].getNCName() + ' ');
            }
            sb.append('\n');
            sb.append('\n');
        }
        boolean valid = true;
        IData [] errors = workspace.retrieveErrorSnapshot();
        if (errors != null) {
            valid = false;
            sb.append("x-x-x-x-x-x-errors\n");
            for (int i=0; i<errors.length; i++) {
                sb.append(errors[i].toString() + '\n');
                // dump errors to stringBuffer
            }
            sb.append('\n');
            sb.append('\n');
        }
        sb.append("=== " + (valid ? "VALID" : "INVALID") + '\n');
        sb.append("### -- END EII Visit -- \n\n\n");
    }

    // checks the nil attribute against the element's nillability
    // and sets workspace.ignoreNilValue when the element is nil
    private void validateNillable(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
        // check for nillable here
        String nil = node.getAttributeValue(Name.create("http://www.w3.org/2001/XMLSchema-instance"), Name.create("nil"));
        // xsi:nil in the 2001 instance namespace is looked for first; only when it is absent is
        // the attribute named null in the 2000/10 namespace used.
        if (nil == null) {
            // trying the 2000 namespace
            nil = node.getAttributeValue(Name.create("http://www.w3.org/2000/10/XMLSchema-instance"), Name.create("null"));
        }
        // Starts as false on every call, so a value left in the workspace by another element never
        // carries over.
        boolean ignoreNilValue = false;
        if (this.isNullable()) {
            if (nil != null) { // nillable & nil specified
                // Only "true" and "1", the two true literals of xsd:boolean, mean nil. A nil
                // element with text, or with more than one recorded child, gets NV-021 but is
                // still treated as nil.
                if (nil.equals("true") || nil.equals("1")) {
                    // check if there is no character value
                    String text = null;
                    try {
                        // A failure to read the text is ignored and treated as no text.
                        text = node.getText();
                    }
                    catch (WMDocumentException ex) {
                        ;
                    }
                    if (text != null && !text.equals("")) {
                        // text not empty
                        workspace.addError(baseLocationPath, _ncName, "NV-021", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, getName()));
                    }
                    else if ((workspace.childNames != null) && (workspace.childNames.length > 1)) {
                        // does have child node(s)
                        workspace.addError(baseLocationPath, _ncName, "NV-021", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, getName()));
                    }
                    ignoreNilValue = true;
                }
                else if (!nil.equals("false") && !nil.equals("0")) {
                    // Any value other than the four boolean literals, e.g. "yes", gives NV-020,
                    // and the element is then validated as not nil.
                    workspace.addError(baseLocationPath, _ncName, "NV-020", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_NIL_VALUE, null, getName()));
                    // invalid nil value
                    // continue more checks but nil set to false
                }
            }
        }
        else {
            // element is not nillable, so no nil attribute is allowed
            if (nil != null) {
                // Only the presence of the attribute is checked, so even xsi:nil="false" on a
                // non-nillable element gives NV-019.
                workspace.addError(baseLocationPath, _ncName, "NV-019", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NIL_SHOULD_NOT_EXIST, null, getName()));
            }
        }
        // The result is passed to validateUsingSimpleType through the workspace.
        workspace.ignoreNilValue = ignoreNilValue;
    }

    /**
     * An element declaration has nothing to check on an attribute item, so this overload adds no
     * errors.
     */
    @Override
    public void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath) {
        // do nothing
    }

    @Override
    public void augment(ElementNodeBase node, NodeWorkspace workspace) {
        // Removes the first text chunk from the node and adds a new text node holding _CII; later
        // chunks are left as they are. Nothing changes when there are no chunks.
        TextNode[] tNodes = workspace.tNodes;
        if (tNodes != null && tNodes.length > 0) {
            TextNode tNode = tNodes[0];
            node.removeChild(tNode);
            tNode = TextNode.create(node.getDocument(), _CII);
            node.addChild(tNode);
        }
    }

    /**
     * Reads internalType through a temporary cursor. Instance codes yield WmElement, reference
     * codes yield WmElementRef, and anything else, including a missing key, yields null, so
     * callers must check the result.
     */
    public final static WmElement create(Schema owner, IData values) {
        IDataCursor cursor = values.getCursor();
        int internalType = _internalTypeEnum.getInt(IDataUtil.getString(cursor, "internalType"), ELEMENT_UNKNOWN);
        cursor.destroy();
        switch (internalType) {
            case ELEMENT_INSTANCE:
                return new WmElement(owner, values);
            case ELEMENT_REFERENCE:
                return new WmElementRef(owner, values);
        }
        return null;
    }

    public final static WmElement create(String ncName) {
        return new WmElement(ncName);
    }

    /**
     * Creates a reference to the global element targetNS:targetNCName instead of a local
     * declaration.
     */
    public final static WmElement create(String targetNS, String targetNCName) {
        return new WmElementRef(QName.create(targetNS, targetNCName));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        // Adds the internal type name, or "unknown", to the superclass's description.
        sb.append(" internalType = " + _internalTypeEnum.getString(_internalType, "unknown") + ';');
        return sb.toString();
    }

    @Override
    public NSField createRecord(Builder builder, Context context) {
        // The context's schemas are stored on the element before either path runs.
        setSchemas(context.getSchemas());
        
	    // soap arrays are generated by a dedicated path
	    if (useSoapArray()) {
	    	// SOAP-encoded arrays take the separate path and skip everything below, including the
	    	// final flag settings.
	    	return createSoapArrayRecord(builder, context);
	    }
        
        // The builder creates the base field. Only a record built for a complex type gets its
        // fields filled in here; other results go straight to the final flags.
        NSField nsf = builder.build(this, context);
        if ((nsf != null) && (nsf.getType() == NSField.FIELD_RECORD)) {
            NSRecord nsr = (NSRecord)nsf;
            ContentType type = getType();
            if ((type != null) && (type.getType() == ContentType.TYPE_COMPLEX)) {
                NSRecord typeRec = null;
                boolean populateTypeRec = false;
                
                ComplexType complexType = (ComplexType)type;
                // With createDocsForTypes, a named complex type becomes one shared record cached
                // in the context under docTypeRef_ plus its namespace-qualified name. The first
                // element that uses the type creates and fills the record; later elements reuse
                // the cached one and skip the model walk.
                if(context.createDocsForTypes() && (type instanceof WmComplexTypeRef)) {
                	WmComplexTypeRef ctref = (WmComplexTypeRef)type;
                	complexType = ctref.getComplexType();
                	QName target = ctref.getQName();
                	String typeRecordName = TYPEREF_PREFIX + computeNamespaceName(target, context);
                	if(context.containsTypeRecord(typeRecordName)) {
                		typeRec = context.getTypeRecord(typeRecordName);
                	}
                	else {
                		// populateTypeRec marks that this call created the record and must copy
                		// its fields into it afterwards.
                		typeRec = (NSRecord) createTypeRecord(context);                	
                		// This value would indicate whether the document contains fields or not.
                		populateTypeRec = true;
                		// Update extended definitions
                		context.updateExtended(ctref);
                	}
                }

                // extract attributes, elements, or hybrid, but only if we
                // are not a reference to an existing type, or we
                // are registered (which means we still need to put the fields in )
                if(typeRec == null || populateTypeRec) {
	                // Fields are always generated into nsr, even when a shared record was just
	                // created; they are copied into typeRec after the walk.
	                Model model = complexType.getContentModel();
	                if (model != null) {
	                    Flat [] flatModel = null;
	                    boolean compliant = false;
	                    ContentType simpleContentType = null;
	                    // When a compliant model is requested, its top-level group sets the
	                    // record's model type. An empty group while the builder already added
	                    // fields means simple content: the first field's content type is saved for
	                    // the text body field, and the record becomes MODEL_SIMPLE.
	                    if (((WmComplexType)complexType).genCompliantModel(context)) {
	                        CompliantModel cm = model.getCompliantModel();
	                        if(cm != null) {
	                            compliant = true;
	                            flatModel = cm.getFlattenedModel();
	                            Model m = cm.getModel();
	                            int mod = m.getType();
	                            switch(mod) {
	                                case Model.MODEL_SEQUENCE:
	                                    nsr.setModelType(NSRecord.MODEL_SEQUENCE);
	                                    break;
	                                case Model.MODEL_CHOICE:
	                                    nsr.setModelType(NSRecord.MODEL_CHOICE);
	                                    break;
	                                case Model.MODEL_ALL:
	                                    nsr.setModelType(NSRecord.MODEL_ALL);
	                                    break;
	                                case Model.MODEL_EMPTY:
	                                    if(nsr.getFieldCount() > 0) {
	                                        simpleContentType = nsr.getField(0).getContentType();
	                                        nsr.setModelType(NSRecord.MODEL_SIMPLE);
	                                    } 
	                                    else {
	                                        nsr.setModelType(NSRecord.MODEL_EMPTY);
	                                        // An empty model with no fields gets an empty flat
	                                        // model, so no element fields are added.
	                                        flatModel = new Flat[0];
	                                    }
	                                    break;
	                            }
	                        }
	                        else {
	                            // Without a compliant model, strict processing reports CONV-008
	                            // and abandons the whole record by returning null; lax processing
	                            // only warns and continues with the plain flattened model.
	                            if(!context.laxProcessing()) {
	                                QName component = getQName();
	                                String cname = (component != null ? component.toDisplayString() : "annonymous");
	                                context.addError("CONV-008", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "", cname));
	                                return null; // early termination
	                            }
	                            QName component = getQName();
	                            String cname = (component != null ? component.toDisplayString() : "annonymous");
	                            context.addWarning("CONV-008", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "", cname));
	                        }
	
	                    }
	                    // Falls back to the non-compliant flattened model when no compliant one
	                    // was produced.
	                    if (flatModel == null) {
	                        flatModel = model.getFlattenedModel();
	                    }
	
	                    // add attributes regardless of content model
	                    for (Enumeration attributes=complexType.attributes(); attributes.hasMoreElements();) {
	                        // Attributes are added before any element field. They are flagged as
	                        // attributes only for compliant models, so that marshalling can tell
	                        // them apart from elements in the same IData.
	                        WmAttribute oneAttr = (WmAttribute)attributes.nextElement();
	                        NSField f = oneAttr.createRecord(builder, context);
	
	                        // we need this b/c we've decided to expose
	                        // attributes in the IData but we still need
	                        // separate them in the marshalling
	                        if(f != null && compliant) {
	                            f.setAttribute(true);
	                        }
	
	                        nsr.addField(f);
	                    }
	
	                    if (flatModel != null) {
	                        // add elements
	
	                        // we need to add the field now; note that if this is
	                        // repeatable then we add the field as such. If not,
	                        // the model model will actually deal with the repeatability
	                        // of this chap if compliant==true.
	                        
	                        for (int i=0; i<flatModel.length; i++) {
	                            // For non-compliant models, wildcard entries are skipped entirely;
	                            // compliant models also pass wildcards through to the else branch
	                            // below.
	                            if (compliant || !flatModel[i].isAny()) {
	                                // The entry's symbol is looked up as an element of the complex
	                                // type; a null result means a text or wildcard entry, handled
	                                // in the else branch.
	                                WmElement element = complexType.getElement(flatModel[i].getSymbol());
	                                if (element != null) {
	                                	boolean isSubstitutableElement = false;
	                                    boolean isHeadAnElementReference = false;
	                                	WmElement headElement = element;
	                                    Set<WmElement> substitutableElements = null;
	                                    java.util.Iterator<WmElement> it = null;
	                                    
	                                    // With substitution groups enabled, each element that may
	                                    // substitute for this one is emitted next to it. Every
	                                    // member then becomes optional and carries the group name,
	                                    // because any one of them may appear in its place.
	                                    if(context.subsGroupsEnabled()) {
	                                    	substitutableElements = context.getElementsSubstitutableFor(headElement.getQName());
	                                    
	                                    	if(substitutableElements != null && (!(substitutableElements.isEmpty()))) {
	                                    			isSubstitutableElement = true;
	                                    		 
	                                    			it = substitutableElements.iterator();
	                                    			
	                                    			// If the head is itself a reference, local
	                                    			// substitutes are turned into references below, so
	                                    			// every complex member of the group is built as a
	                                    			// reference.
	                                    			if(headElement._internalType == ELEMENT_REFERENCE) {
	                                       			 isHeadAnElementReference = true;
	                                       		 }
	                                    	}
	                                    }
	                                     
	                                     // The body runs once for the head and then once per
	                                     // substitute, because the while condition moves element
	                                     // to it.next(). Abstract members produce nothing, but
	                                     // their substitutes still do: an abstract head with
	                                     // substitutes A and B yields fields for A and B only.
	                                     do{
	                                    	 if (!element.isAbstract()) {
	                                    			// Records the flat entry being processed in the
	                                    			// context before this member's field is built.
	                                    			context.setCurrentFlatModel(flatModel[i]);
	                                    			ContentType ct = element.getType();
			                                        if (ct == null) {
			                                            // An element with no type becomes a plain string
			                                            // field: repeatable entries become arrays and
			                                            // non-required ones optional.
			                                            NSField fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, element.getName(), NSField.FIELD_STRING, NSField.DIM_SCALAR);
			                                            if (flatModel[i].isRepeatable()) {
			                                                fld.setDimensions(NSField.DIM_ARRAY);
			                                            }
			                                            if (!flatModel[i].isRequired()) {
			                                                fld.setOptional(true);
			                                            }
			
			                                            // if any element in substitutable set is referenced; then entire element has to be optional
			                                            if(context.subsGroupsEnabled() && isSubstitutableElement) {
			                                            	fld.setOptional(true);
				                                    			fld.setSubstitutionGroupName(context.computeSubstitutionGroupName(element));
				                                    		}
	
			                                            nsr.addField(fld);
			                                        }
			                                        else {
			                                        	// SOAP-encoding datatypes are mapped to their XSD
			                                        	// equivalents before the simple/complex split.
			                                        	ct = Util.mapSoapEncDataTypeToXsdDataType(context, ct);
			                                            if (ct.getType() == ContentType.TYPE_SIMPLE) {
			                                            	// The field name is the element name, NCName-decoded
			                                            	// when configured, prefixed with the prefix mapped
			                                            	// to its namespace. For example, prefix ns1 and name
			                                            	// price give ns1:price, and the prefix/URI pair is
			                                            	// recorded as used.
			                                            	String fn = (context.useNCNameDecoder()) ? NCName.decode(element.getName()) : element.getName();
			                                                Name tns = element.getQName().getNamespaceName();
			                                                if(tns != null) {
			                                                	String prefix = context.resolveURIReferenceToPrefix(tns.toString());
			                                                	if(prefix != null) 
			                                                	{
			                                                		fn = prefix + ":" + fn;
			                                                		context.addUsedPrefixURIPair(prefix, tns.toString());
			                                        	    	}
			                                                } 
			                                                NSField fld = null;
			                                                // base64Binary becomes an object field when XOP
			                                                // generation is on. Otherwise the field is a string
			                                                // carrying a clone of the simple type; if cloning
			                                                // throws, the exception is swallowed and the field's
			                                                // content type is set to null.
			                                                if(ct instanceof Datatype && ((Datatype)ct).getPrimitiveType() == Datatype.TYPE_BASE64BINARY && context.isGenerateXOPObjectForBase64Binary()) {
			                                                	fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
			                                                	fld.setJavaWrapperType(13);
			                                                } else {
			                                                	fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, NSField.FIELD_STRING, NSField.DIM_SCALAR);
			                                                	SimpleType st = null;
			                                                	try {
																	st = SimpleTypeUtil.cloneSmartly(context.getNamespace(), (SimpleType)ct, context.getSchemaDomain());
			                                                	} catch (Exception ex) {
			                                                		;
																}
			                                                	fld.setContentType(st);			                                     
			                                                }
			                                                
			                                                // Unlike the untyped case, optionality is set both
			                                                // ways, so a required entry explicitly clears it.
			                                                if(flatModel[i].isRepeatable()) {
			                                                    fld.setDimensions(NSField.DIM_ARRAY);
			                                                }
			                                                if(!flatModel[i].isRequired()) {
			                                                    fld.setOptional(true);
			                                                } else {
			                                                    fld.setOptional(false);
			                                                }
			
			                                                // [1] if compliant but elem is an array (and soap array encoding
			                                                // is used), then field::_sae will be set to true. We should not
			                                                // change min/max dims through the field for elemental array types.
			                                                // [2] if not compliant, then obvs min/max are untouched.
			                                                // field max
			                                                if (compliant && !fld.isSoapArrayEncodingUsed()) {
			                                                    fld.setMax(flatModel[i].getMax());
			                                                    fld.setMin(flatModel[i].getMin());
			                                                }
			                                                // Nillability comes from the element's _nullable
			                                                // flag.
			                                                fld.setNillable(element.isNullable());
			                                                Util.setXmlNamespace(fld, tns);
	
			                                                // if substitutable and any element in substitutable set is referenced; then entire element has to be optional
			                                                if(context.subsGroupsEnabled() && isSubstitutableElement) {
	                                                			fld.setOptional(true);
	                                                			fld.setSubstitutionGroupName(context.computeSubstitutionGroupName(element));
			                                        		}
			                                                // A field counts as form-qualified only when the
			                                                // element is qualified and its namespace URI is
			                                                // non-empty; a qualified element without a namespace
			                                                // is written unqualified.
			                                                fld.setFormQualified(element.isFormQualified() && (element.getNamespaceURI() != null && !(element.getNamespaceURI().isEmpty())));
			                                                fld.setGlobal(element.isGlobal());
			                                                nsr.addField(fld);
			                                            }
			                                            else {
			                                            	
			                                            	// Complex member under a reference head: a local
			                                            	// substitute is replaced by a new WmElementRef to
			                                            	// its QName, with the same owner and schemas, so its
			                                            	// record is built the same way as the head's.
			                                            	if( isHeadAnElementReference == true  &&   element._internalType != ELEMENT_REFERENCE ) {
			                                            		WmElement elementRef = new WmElementRef(element.getQName());
			                                            		elementRef.setOwner(element.getOwner());
			                                            		elementRef.setSchemas(element.getSchemas());
			                                            		element = elementRef;
			                                            	}
			                                                
			                                                // Recurses into the member's own createRecord, which
			                                                // may take the SOAP array path or return null after
			                                                // a strict failure; a null record is left out.
			                                                NSField record = element.createRecord(builder, context);
			                                                
			                                                if(record != null) {
			                                                	if(context.subsGroupsEnabled() && isSubstitutableElement) {
			                                            			//if one is optional whole record should be optional
			                                            			record.setOptional(true);
				                                            			record.setSubstitutionGroupName(context.computeSubstitutionGroupName(element));
			                                                	}
			                                                	record.setFormQualified(element.isFormQualified() && (element.getNamespaceURI() != null && !(element.getNamespaceURI().isEmpty())));
			                                                	record.setGlobal(element.isGlobal());
			                                                	 // if not soap array encoding then set min/max for record
			                                                	if (compliant && !record.isSoapArrayEncodingUsed()) {
			                                                		 // Occurrence bounds from the flat entry, e.g.
			                                                		 // maxOccurs 5 giving max 5, are applied only for
			                                                		 // compliant models and only to records not marked as
			                                                		 // SOAP-array encoded.
			                                                		 record.setMax(flatModel[i].getMax());
			                                                		 record.setMin(flatModel[i].getMin());
			                                                	 }
			                                                	nsr.addField(record);
			                                                }
			                                            }
			                                        }
	                                        }
	                                     } while (it != null && it.hasNext() && (element = it.next()) != null);
	                                }
	                                else {
	                                    // Java precedence groups this test as (i == 0 and not a
	                                    // wildcard) or (compliant and mixed text and
	                                    // genPreservedText). In those cases makeStarBody adds a
	                                    // text body field, which takes the saved simple content
	                                    // type when there is one.
	                                    if (i == 0 && !flatModel[i].isAny() ||
	                                        (compliant && flatModel[i].isMixedText()) && ((WmComplexType)complexType).genPreservedText(context)) {
	                                        WmComplexType.makeStarBody(((WmComplexType)complexType) , flatModel, i, context, nsr);
	                                        if (simpleContentType != null) {
	                                            nsr.getField(nsr.getFieldCount() - 1).setContentType(simpleContentType);
	                                        }
	                                    }
	                                    else if(compliant && flatModel[i].isAny()) {
	                                        // assume this is an <any in the content
	                                        int d = 0;
	                                        // In compliant models a wildcard becomes a *any field:
	                                        // dimension 1 when repeatable, else 0, with the
	                                        // wildcard mode, the namespaces and the occurrence
	                                        // bounds.
	                                        if(flatModel[i].isRepeatable()) {
	                                            d = 1;
	                                        }
	                                    NSField f = new NSField(context.getNamespace(), "*any", 3, d);
	                                        f.setAnyMode(flatModel[i].anyMode(), flatModel[i].anyURIs());
	                                        f.setMax(flatModel[i].getMax());
	                                        f.setMin(flatModel[i].getMin());
	                                        nsr.addField(f);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
                }

	                // using typeRec as this may be different from nsr
	                if (typeRec != null) {
	                	// Only a record created by this call receives the fields built in nsr,
	                	// together with its model type and text flags; a reused record is left
	                	// untouched.
	                	if(populateTypeRec) {
		                	typeRec.setModelType(nsr.modelType());
		                	int fnum = nsr.getFieldCount(); 
		                	for(int i=0; i<fnum; i++) {
		                		NSField f = nsr.getField(i);
		                		typeRec.addField(f);
		                	}
	                        typeRec.setPreserveText(nsr.isPreserveText());
	                        typeRec.setNamedText(nsr.isNamedText());
	                        typeRec.setLeadingText(nsr.isLeadingText());
	                	}
	                	String name = nsf.getName();
	                	// The result is replaced by a reference record pointing at the shared type
	                	// record. It copies the name, XML namespace, nillability, bounds and flags
	                	// from the field the builder produced; 0 is passed where
	                	// createSoapArrayRecord passes its array dimension.
	                	NSRecord rec = new NSRecordRef(context.getNamespace(), name, typeRec, 0);
	                	Name xmlns = getQName().getNamespaceName(); 
	                	Util.setXmlNamespace(rec, xmlns);
	                	rec.setModelType(typeRec.modelType());
	                	rec.setNillable(nsf.isNillable());
	                	rec.setMax(nsf.getMax());
	                	rec.setMin(nsf.getMin());
			            rec.setFormQualified(nsf.isFormQualified() && xmlns != null);
	                	rec.setGlobal(nsf.isGlobal());
                        rec.setClosed(nsr.isClosed());
	                	rec.setPreserveText(nsr.isPreserveText());
	                	rec.setNamedText(nsr.isNamedText());
	                	rec.setLeadingText(nsr.isLeadingText());
	                	nsf = rec;
	                }            
            }
        }

        // Applies to every result that reaches this point: it is not SOAP-array encoded, it is
        // form-qualified only with a non-empty namespace URI, and it is global as this declaration
        // is.
        nsf.setSoapArrayEncodingUsed(false);
        nsf.setFormQualified(isFormQualified() && (getNamespaceURI() != null && !(getNamespaceURI().isEmpty())));
        nsf.setGlobal(isGlobal());
        return nsf;
    }
    
    
    /**
     * <P>
     * Method serves the same purpose as Element.createRecord(), but generates SoapArray records instead.
     * <P>
     * This method is a special case where SOAP encoding for arrays is enabled.
     * Different work flow
     * Check the type to find if it is of ComplexType
     *		Check for a proxy attribute with a default value and take that value
     *		Count the dimension of the array
     * Generates the schema record
     *
     * @param builder the builder
     * @param context current Builder context
     *
     * @return returns the NSField derived from this Element
     */
    public NSField createSoapArrayRecord(Builder builder, Context context) {
    	// Finds the array dimension in the default value of the first proxy attribute that has one
    	// (such as an arrayType default), then builds a field or record for each member element.
    	// createRecord calls this whenever useSoapArray is true.
    	NSField nsf = null;
    	NSRecord nsr = null;
    	ContentType type = null;
    	ComplexType complexType = (ComplexType)getType(); // top level type not flatterened model
    	WmAttribute attr = null;
    	// dim is the resulting dimension. count starts at 1 and gains one per comma; bracketCount
    	// counts closing brackets.
    	int dim = 1, count = 1, bracketCount = 0;
    	Enumeration attributes = complexType.attributes();
    	
    	// find the array value: Dimension or Data type or Record
    	String defaultValue = null;
        // Proxy attributes without a default value are skipped, and scanning stops at the first
        // one that has a default.
        while (attributes.hasMoreElements()) {
        	attr = (WmAttribute)attributes.nextElement();
        	if( attr != null && attr.isProxy()) {
        		defaultValue = attr.getDefaultValue();
        		if(defaultValue == null) {
        			continue;
        		} else {
        			char[] ca =  defaultValue.toCharArray();
                	for(int i=0; i<ca.length; i++) {
                		if(ca[i] == ',') {
                			count++;
                		} else if(ca[i] == ']') {
                			bracketCount++;
                		}
                	}
                	break;
        		}    		
            }
        }
        // Worked values: "xsd:string[]" gives count 1 and bracketCount 1, so dim stays 1.
        // "xsd:string[,]" gives count 2 and "xsd:string[][]" gives bracketCount 2, and either
        // makes dim 2. "xsd:string[,,]" gives count 3, which reports a dimension overflow error
        // and leaves dim at 1.
        if(count > 2 || bracketCount > 2) {
        	context.addError(ConverterMessageBundle.DIMENSION_OVER_FLOW, new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.DIMENSION_OVER_FLOW, "", defaultValue));
        } else if (count == 2 || bracketCount == 2) {
        	dim = 2;
        }
        
        WmElement element = null;
        Enumeration elements = complexType.elements();
        
        // With neither a default value nor member elements, the array becomes a generic object
        // field of the computed dimension.
        if(defaultValue == null && !(elements.hasMoreElements())) {
        	ObjectBuilder obuilder = new ObjectBuilder();
        	nsf = obuilder.build(this, context);
        	nsf.setDimensions(dim);
        }
        
        // Each member element is processed in turn and overwrites nsf, so with several members the
        // last one processed determines the result.
        while (elements.hasMoreElements()) {
        	element = (WmElement)elements.nextElement();
        	type = Util.mapSoapEncDataTypeToXsdDataType(context, element.getType());
        	ContentType ct = null;
	        // handle the simple type here
	        if(type.getType() != ContentType.TYPE_COMPLEX) {
	        	if (type.getType() == ContentType.TYPE_SIMPLE) {
					builder = new FieldBuilder();
					nsf = builder.build(this, context);
					QName qName = ((SimpleType)type).getQName();
					// anyType members become object fields. The comparison uses ==, so it matches
					// only when getQName returns one of these constant instances. Object fields
					// here have at most one dimension, so a two-dimensional array drops to 1.
					if (qName == ANYTYPE_2001 || qName == ANYTYPE_2000) {
						nsf.setType(NSField.FIELD_OBJECT);
						if (dim == 2) {
							dim = 1;
						}
						nsf.setDimensions(dim);
					} else if ((qName == BASE64BINARY_2000 || qName == BASE64BINARY_2001) && context.isGenerateXOPObjectForBase64Binary()) {
						nsf.setType(NSField.FIELD_OBJECT);
						if (dim == 2) {
							dim = 1;
						}
						nsf.setDimensions(dim);
						nsf.setJavaWrapperType(13);
					} 
					else {
						// Any other simple member keeps its type as the field's content type and
						// takes the array dimension.
						nsf.setContentType(type);
						nsf.setDimensions(dim);
					}
	        	}
	    		continue;
	    	}
	    	
	        ComplexType cType = (ComplexType)type;      
	        
	        NSRecord typeRec = null;
			boolean populateTypeRec = false;
            // Complex members share type records as in createRecord, but the record name and the
            // new record are computed through the member element.
            if(context.createDocsForTypes() && (type instanceof WmComplexTypeRef)) {
            	WmComplexTypeRef ctref = (WmComplexTypeRef)type;
            	QName target = ctref.getQName();
            	String typeRecordName = TYPEREF_PREFIX + element.computeNamespaceName(target, context);
            	if(context.containsTypeRecord(typeRecordName)) {
            		typeRec = context.getTypeRecord(typeRecordName);
            	}
            	else {
            		typeRec = (NSRecord) element.createTypeRecord(context);                	
            		// This value would indicate whether the document contains fields or not.
            		populateTypeRec = true;
            		// Update extended definitions
            		context.updateExtended(ctref);
            	}
            }
    		
    		// Check for anyType datatype
    		String tagTypeName = null;
    		// A complex member whose local name is anyType, in any namespace, becomes an object
    		// field and ends the member loop.
    		if(cType.getQName() != null) {
    			tagTypeName = cType.getQName().getNCName();
    		}
    		if(tagTypeName != null && tagTypeName.equals("anyType")) {
	        	ObjectBuilder obuilder = new ObjectBuilder();
	        	nsf = obuilder.build(this, context);
	        	nsf.setDimensions(dim);
	        	break;
	        }
    		
    		// The outer array element is built by the caller's builder with the array dimension,
    		// and the member's content is filled into it below.
    		nsf = builder.build(this, context);
    		nsf.setDimensions(dim);
    		
    		nsr = (NSRecord)nsf;
	        
    		// using typeRec as this may be different from nsr
    		if(typeRec == null || populateTypeRec) {
    			
    			// Attributes and the content model come from the member type cType, while the
    			// compliance checks and makeStarBody use the outer array type complexType.
    			attributes = cType.attributes();
    			Model model = cType.getContentModel();
				if (model != null) {
					Flat[] flatModel = null;
					boolean compliant = false;
					ContentType simpleContentType = null;
					if (((WmComplexType) complexType).genCompliantModel(context)) {
						CompliantModel cm = model.getCompliantModel();
						if (cm != null) {
							compliant = true;
							flatModel = cm.getFlattenedModel();
							Model m = cm.getModel();
							int mod = m.getType();
							switch (mod) {
							case Model.MODEL_SEQUENCE:
								nsr.setModelType(NSRecord.MODEL_SEQUENCE);
								break;
							case Model.MODEL_CHOICE:
								nsr.setModelType(NSRecord.MODEL_CHOICE);
								break;
							case Model.MODEL_ALL:
								nsr.setModelType(NSRecord.MODEL_ALL);
								break;
							case Model.MODEL_EMPTY:
								if (nsr.getFieldCount() > 0) {
									simpleContentType = nsr.getField(0).getContentType();
									nsr.setModelType(NSRecord.MODEL_SIMPLE);
								} else {
									nsr.setModelType(NSRecord.MODEL_EMPTY);
									flatModel = new Flat[0];
								}
								break;
							}
						} else {
							// Unlike createRecord, an explicitly compliant outer type also fails
							// strictly under lax processing, returning null.
							if (!context.laxProcessing() || ((WmComplexType) complexType).isExplicitCompliant()) { 
								QName component = getQName();
								String cname = (component != null ? component.toDisplayString() : "annonymous");
								context.addError("CONV-008",
										new LocalizedMessage(ConverterMessageBundle.class,
												ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "",
												cname));
								return null; // early termination
							}
							QName component = getQName();
							String cname = (component != null ? component.toDisplayString() : "annonymous");
							context.addWarning("CONV-008",
									new LocalizedMessage(ConverterMessageBundle.class,
											ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "", cname));
						}

					}
					if (flatModel == null) {
						flatModel = model.getFlattenedModel();
					}

					// add attributes regardless of content model
					while (attributes.hasMoreElements()) {
						WmAttribute oneAttr = (WmAttribute) attributes.nextElement();
						NSField f = oneAttr.createRecord(builder, context);
						if (f != null && compliant) {
							f.setAttribute(true);
						}
						nsr.addField(f);
					}

					if (flatModel != null) {

						for (int i = 0; i < flatModel.length; i++) {
							if (compliant || !flatModel[i].isAny()) {
								// Member content gets no substitution-group expansion here. Simple
								// children become fields named as in createRecord, with the XML
								// namespace set before the type is cloned.
								WmElement we = cType.getElement(flatModel[i].getSymbol());
								if (we != null) {
									context.setCurrentFlatModel(flatModel[i]);
									ct = Util.mapSoapEncDataTypeToXsdDataType(context, we.getType());
									if (ct.getType() == ContentType.TYPE_SIMPLE) {
										String fieldName = we.getName();
										if(context.useNCNameDecoder()) {			
											fieldName = NCName.decode(fieldName);
										}
	                                    Name tns = we.getQName().getNamespaceName();
	                                    if(tns != null) {	                                    
		                                    String prefix = context.resolveURIReferenceToPrefix(tns.toString());
		                                    if(prefix != null) 
		                                    {
		                                    	fieldName = prefix + ":" + fieldName;
		                                    	context.addUsedPrefixURIPair(prefix, tns.toString());
		                            	    }
	                                    }
	                                    NSField fld = null;
									    if(ct instanceof Datatype && ((Datatype)ct).getPrimitiveType() == Datatype.TYPE_BASE64BINARY && context.isGenerateXOPObjectForBase64Binary()) {
									    	fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fieldName, NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
									    	fld.setJavaWrapperType(13);
									    } else {
									    	fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fieldName, NSField.FIELD_STRING, NSField.DIM_SCALAR);
									    	SimpleType st = null;
									    	try {
												Util.setXmlNamespace(fld, we.getQName().getNamespaceName());
												st = SimpleTypeUtil.cloneSmartly(context.getNamespace(), (SimpleType)ct, context.getSchemaDomain());
									    	} catch (Exception ex) {
									    		;
											}
									    	fld.setContentType(st);	
									    }
									    
									   
										// Repeatability is not turned into array dimensions on
										// these child fields; only optionality and, for compliant
										// models, occurrence bounds are copied.
										if (!flatModel[i].isRequired()) {
									    	fld.setOptional(true);
									    } else {
									    	 fld.setOptional(false);
									    }
	
										if (compliant && !fld.isSoapArrayEncodingUsed()) {
											fld.setMax(flatModel[i].getMax());
											fld.setMin(flatModel[i].getMin());
										}
										fld.setNillable(we.isNullable());
	
										fld.setFormQualified(we.isFormQualified() && (we.getNamespaceURI() != null && !we.getNamespaceURI().isEmpty()));
										fld.setGlobal(we.isGlobal());
										nsr.addField(fld);
									} else {
										// Complex children recurse through their own createRecord.
										NSField f = we.createRecord(builder, context);
										nsr.addField(f);
									}
								} else if (i == 0 && !flatModel[i].isAny()
										|| (compliant && flatModel[i].isMixedText()) && ((WmComplexType)complexType).genPreservedText(context)) {
									// Same grouping as in createRecord: a first non-wildcard
									// entry, or compliant mixed text with preserved text on the
									// outer type, gets a text body field.
									WmComplexType.makeStarBody(((WmComplexType) complexType), flatModel, i, context, nsr);
									if (simpleContentType != null) {
										nsr.getField(nsr.getFieldCount() - 1).setContentType(simpleContentType);
									}
								} else if (compliant && flatModel[i].isAny()) {
									// assume this is an <any in the content
									int d = 0;
									if (flatModel[i].isRepeatable()) {
										d = 1;
									}
									NSField f = new NSField(context.getNamespace(), "*any", 3, d);
									f.setAnyMode(flatModel[i].anyMode(), flatModel[i].anyURIs());
									f.setMax(flatModel[i].getMax());
									f.setMin(flatModel[i].getMin());
									nsr.addField(f);
								}
							}
						}
					}
				}
    		}

			// using typeRec as this may be different from nsr
			if (typeRec != null) {
				// As in createRecord, only a record created by this call receives the fields and
				// text flags from nsr.
				if (populateTypeRec) {
					typeRec.setModelType(nsr.modelType());
					int fnum = nsr.getFieldCount();
					for (int i = 0; i < fnum; i++) {
						NSField f = nsr.getField(i);
						typeRec.addField(f);
					}
					typeRec.setPreserveText(nsr.isPreserveText());
					typeRec.setNamedText(nsr.isNamedText());
					typeRec.setLeadingText(nsr.isLeadingText());
				}
				String name = nsf.getName();
				// Unlike createRecord, the reference record carries the array dimension dim.
				NSRecord rec = new NSRecordRef(context.getNamespace(), name, typeRec, dim);
				Name xmlns = getQName().getNamespaceName();
				Util.setXmlNamespace(rec, xmlns);
				rec.setModelType(typeRec.modelType());
				rec.setNillable(nsf.isNillable());
				rec.setMax(nsf.getMax());
				rec.setMin(nsf.getMin());
				rec.setFormQualified(nsf.isFormQualified() && xmlns != null);
				rec.setGlobal(nsf.isGlobal());
                rec.setClosed(nsr.isClosed());
				rec.setPreserveText(nsr.isPreserveText());
				rec.setNamedText(nsr.isNamedText());
				rec.setLeadingText(nsr.isLeadingText());
				nsf = rec;
			}
        }
        
        // Any non-scalar result is marked as SOAP-array encoded, which makes parent records skip
        // copying occurrence bounds onto it.
        if(nsf.getDimensions() != NSField.DIM_SCALAR) {
        	nsf.setSoapArrayEncodingUsed(true);
        } 
        nsf.setFormQualified(isFormQualified() && (getNamespaceURI() != null && !(getNamespaceURI().isEmpty())));
        nsf.setGlobal(isGlobal());
        return nsf;
    }

    @Override
    public Integer createID() {
        // Combines this element's simple-type flag with the profile of its complex type, when one
        // is returned, into one Profiler and returns that profiler's ID. The cast expects any
        // complex type here to be a WmComplexType.
        Profiler profiler = Profiler.create();
        if (_isSimpleType) {
            profiler.setHasSimpleType();
        }
        ContentType type = getType();
        if (type != null && type.getType() == ContentType.TYPE_COMPLEX) {
            WmComplexType complexType = (WmComplexType)type;
            Profiler p = complexType.createProfile();
            if (p != null) {
                profiler.combine(p);
            }
        }
        return profiler.createID();
    }

	/**
	 * Fills an existing record from this element's complex type with the same model walk as
	 * createRecord, but without shared type records and without building simple fields itself:
	 * every member element, simple or complex, is added through its own createRecord. Nothing
	 * happens unless the type is complex and has a content model.
	 */
	protected void populate(NSRecord nsr, Builder builder, Context context) {
		ContentType type = getType();
		if (type != null && type.getType() == ContentType.TYPE_COMPLEX) {
			ComplexType complexType = (ComplexType) type;
			Model model = complexType.getContentModel();
			if (model != null) {
				Flat[] flatModel = null;
				boolean compliant = false;
				ContentType simpleContentType = null;
				if (((WmComplexType) complexType).genCompliantModel(context)) {
					CompliantModel cm = model.getCompliantModel();
					if (cm != null) {
						compliant = true;
						flatModel = cm.getFlattenedModel();
						Model m = cm.getModel();
						int mod = m.getType();
						switch (mod) {
						case Model.MODEL_SEQUENCE:
							nsr.setModelType(NSRecord.MODEL_SEQUENCE);
							break;
						case Model.MODEL_CHOICE:
							nsr.setModelType(NSRecord.MODEL_CHOICE);
							break;
						case Model.MODEL_ALL:
							nsr.setModelType(NSRecord.MODEL_ALL);
							break;
						case Model.MODEL_EMPTY:
							if (nsr.getFieldCount() > 0) {
								simpleContentType = nsr.getField(0).getContentType();
								nsr.setModelType(NSRecord.MODEL_SIMPLE);
							}
							else {
								nsr.setModelType(NSRecord.MODEL_EMPTY);
								flatModel = new Flat[0];
							}
							break;
						}
					} else {
						// An explicitly compliant type fails strictly even under lax processing;
						// the error leaves nsr partly filled, as the model type may not yet be
						// set.
						if (!context.laxProcessing() || ((WmComplexType) complexType).isExplicitCompliant()) {
							QName component = getQName();
							String cname = (component != null ? component.toDisplayString() : "annonymous");
							context.addError("CONV-008", new LocalizedMessage(ConverterMessageBundle.class,
							        ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "", cname));
							return; // early termination
						}
						QName component = getQName();
						String cname = (component != null ? component.toDisplayString() : "annonymous");
						context.addWarning("CONV-008", new LocalizedMessage(ConverterMessageBundle.class,
						        ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE, "", cname));
					}
				}
				if (flatModel == null) {
					flatModel = model.getFlattenedModel();
				}

				// extract attributes, elements, or hybrid
				// add attributes regardless of content model
				for (Enumeration attributes = complexType.attributes(); attributes.hasMoreElements();) {
					WmAttribute oneAttr = (WmAttribute)attributes.nextElement();
					NSField f = oneAttr.createRecord(builder, context);
					// we need this b/c we've decided to expose
					// attributes in the IData but we still need
					// separate them in the marshalling
					if (f != null && compliant) {
						f.setAttribute(true);
					}
					nsr.addField(f);
				}

				if (flatModel != null) {
					// add elements
					// we need to add the field now; note that if this
					// is repeatable then we add the field as such. If
					// not, the model model will actually deal with the
					// repeatability of this chap if compliant==true.
					for (int i = 0; i < flatModel.length; i++) {
						if (compliant || !flatModel[i].isAny()) {
							WmElement element = complexType.getElement(flatModel[i].getSymbol());
							if (element != null) {
								boolean isSubstitutableElement = false;
								boolean isHeadAnElementReference = false;
								WmElement headElement = element;
								Set<WmElement> substitutableElements = null;
								java.util.Iterator<WmElement> it = null;

								if (context.subsGroupsEnabled()) {
									substitutableElements = context.getElementsSubstitutableFor(headElement.getQName());

									if (substitutableElements != null && (!(substitutableElements.isEmpty()))) {
										isSubstitutableElement = true;

										it = substitutableElements.iterator();

										if (headElement._internalType == ELEMENT_REFERENCE) {
											isHeadAnElementReference = true;
										}
									}
								}

								do {
									if (!element.isAbstract()) {
										context.setCurrentFlatModel(flatModel[i]);
										// As in createRecord, substitutes of a reference head are
										// rebuilt as references before their records are created.
										if (isHeadAnElementReference == true
												&& element._internalType != ELEMENT_REFERENCE) {
											WmElement elementRef = new WmElementRef(element.getQName());
											elementRef.setOwner(element.getOwner());
											elementRef.setSchemas(element.getSchemas());
											element = elementRef;
										}
										NSField record = element.createRecord(builder, context);
										if (record != null) {
											if (context.subsGroupsEnabled() && isSubstitutableElement) {
												// if one is optional whole record should be optional
												record.setOptional(true);
												record.setSubstitutionGroupName(context.computeSubstitutionGroupName(element));
											}
											if (compliant && !record.isSoapArrayEncodingUsed()) {
												record.setMax(flatModel[i].getMax());
												record.setMin(flatModel[i].getMin());
											}
											nsr.addField(record);
										}
									}
								} while (it != null && it.hasNext() && (element = it.next()) != null);
							} else {
								// Here the text body depends on context.textPreserved() rather
								// than on the type's genPreservedText.
								if (i == 0 && !flatModel[i].isAny()
								        || (compliant && flatModel[i].isMixedText()) && context.textPreserved()) {
									WmComplexType.makeStarBody(((WmComplexType) complexType), flatModel, i, context,
									        nsr);
									if (simpleContentType != null) {
										nsr.getField(nsr.getFieldCount() - 1).setContentType(simpleContentType);
									}
								} else if (compliant && flatModel[i].isAny()) {
									// assume this is an <any in the content
									int d = 0;
									if (flatModel[i].isRepeatable()) {
										d = 1;
									}
									NSField f = new NSField(context.getNamespace(), "*any", 3, d);
									f.setAnyMode(flatModel[i].anyMode(), flatModel[i].anyURIs());
									f.setMax(flatModel[i].getMax());
									f.setMin(flatModel[i].getMin());
									nsr.addField(f);
								}
							}
						}
					}
				}
			}
		}
	}

    // we need the same path as in createRecord
    public void collectRepeatingQNames(Context context, HashSet repeatableQNames, HashSet repeatingQNames, Schema [] schemas, HashSet repeatableCTypes) throws LocalizedException {
        // Global elements are tracked by QName in repeatableQNames, which only grows. Meeting a
        // name again anywhere in the walk adds it to repeatingQNames and stops descending at that
        // point, which also ends cycles through element references.
        if (isInTopSymbolSpace()) {
            QName name = getQName(); // may be reference
            if (repeatableQNames.contains(name)) {
                repeatingQNames.add(name);
                return;
            }
            else {
                repeatableQNames.add(getQName());
                // With substitution groups enabled, an element is also marked repeating when any
                // of its heads has already been seen.
                if (context.subsGroupsEnabled() && getSubstitutableFor() != null && getSubstitutableFor().size() > 0) {
                    com.wm.lang.schema.util.Iterator it = getSubstitutableFor().iterator();
                    while (it.hasNext()) {
                        if (repeatableQNames.contains(it.next())) {
                            repeatingQNames.add(name); // here there will be repeats
                        }
                    }
                }
            }
        }
        ContentType type = getType();
        ComplexType complexType = null;
        if ((type != null) && (type.getType() == ContentType.TYPE_COMPLEX)) {
            complexType = (ComplexType)type;
            // A type reference is resolved against the schemas argument so that its elements can
            // be listed.
            if (complexType instanceof WmComplexTypeRef) {
                // resolve to actual complex type for iterating all the enumerated elements
                complexType = ((WmComplexTypeRef)complexType).getComplexType(schemas);
            }
            QName name = complexType.getQName();
            if (name != null) {
                // repeatableCTypes holds the named complex types on the current walk. Meeting one
                // again means a type contains itself: with createDocsForTypes this is accepted and
                // the walk stops, otherwise CONV-005 reports the recursion.
                if (repeatableCTypes.contains(name)) {
                    if(context.createDocsForTypes()) {
                    	return;
                    }
                	context.addError("CONV-005", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.CONTENT_TYPE_RECURSION, "", name.toDisplayString()));
                    return;
                }
                else {
                    repeatableCTypes.add(name);
                }
            }
            Enumeration elements = complexType.elements();
            if (elements != null) {
                while (elements.hasMoreElements()) {
                    WmElement el = (WmElement)elements.nextElement();
                    el.collectRepeatingQNames(context, repeatableQNames, repeatingQNames, schemas, repeatableCTypes);
                    // Stops at the first error raised in a nested walk, leaving the sets as they
                    // are.
                    if (!context.isSuccessful()) {
                        return;
                    }
                }
                // With createDocsForTypes the name stays in the set after the walk, so each named
                // type is walked only once. Otherwise it is removed, so a sibling that uses the
                // same type is walked again.
                if(!(context.createDocsForTypes())) {
                	repeatableCTypes.remove(name);
                }
            }
            else {
                repeatableCTypes.remove(name);
            }
        }
    }

    // used by top level schema only
    public void collectAllRepeatingQNames(Context context, HashSet repeatableQNames, HashSet repeatingQNames, Schema [] schemas, HashSet repeatableCTypes) throws LocalizedException {
        // Does not use this element's own state. For every complex type in every schema of the
        // context, each element it declares is walked with collectRepeatingQNames, sharing the
        // same three sets. Unlike the single-element walk, it carries on after errors.
        for (int i=0; i<context.getSchemas().length; i++ ) {
            Schema s = context.getSchemas()[i];
            for (Enumeration e = s.types(); e.hasMoreElements(); ) {
                ContentType ct = (ContentType)e.nextElement();
                if (ct.getType() != ContentType.TYPE_COMPLEX) {
                    continue;
                }
                WmComplexType complexType = (WmComplexType)ct;
                // References are resolved against the schemas argument; a reference that resolves
                // to null is skipped.
                if (complexType instanceof WmComplexTypeRef) {
                    // resolve to actual complex type for iterating all the enumerated elements
                    complexType = ((WmComplexTypeRef)complexType).getComplexType(schemas);
                }
                Enumeration elements = null;
                if (complexType != null) {
                    elements = complexType.elements();
                }
                if (elements != null) {
                    while (elements.hasMoreElements()) {
                        WmElement el = (WmElement)elements.nextElement();
                        el.collectRepeatingQNames(context, repeatableQNames, repeatingQNames, schemas, repeatableCTypes);
                    }
                }
            }
        }
    }

    /**
     * Turns the set into an array in iterator order, each member contributing its own Values. A
     * null set gives null and an empty set gives an empty array; members must implement
     * ValuesCodable.
     */
    private final static Values[] toArray(HashSet set) {
        if (set == null) {
            return null;
        }
        Values [] valArray = new Values[set.size()];
        com.wm.lang.schema.util.Iterator it = set.iterator();
        int i=0;
        while (it.hasNext()) {
            valArray[i] = ((ValuesCodable)it.next()).getValues();
            i++;
        }
        return valArray;
    }

    /**
     * Same conversion to IData; members must implement IDataPortable.
     */
    private final static IData[] toIDataArray(HashSet set) {
        if (set == null) {
            return null;
        }
        IData [] valArray = new IData[set.size()];
        com.wm.lang.schema.util.Iterator it = set.iterator();
        int i=0;
        while (it.hasNext()) {
            valArray[i] = ((IDataPortable)it.next()).getAsData();
            i++;
        }
        return valArray;
    }
    
	// determines whether this element's complex type is a soap array
	@Override
	public final boolean useSoapArray() {
		// A complex type without a recorded hierarchy counts as a SOAP array when it declares the
		// soapenc:arrayType attribute. Otherwise its hierarchy is scanned from the last entry
		// backwards for the SOAP Array type, compared with ==. Simple or missing types never
		// count.
		ContentType type = this.getType();
		if (type != null && type.getType() == ContentType.TYPE_COMPLEX) {
			ComplexType ct = (ComplexType) type;
			HashSet typeHeirarchy = ct.getTypeHeirarchy();
			if (typeHeirarchy == null) {
				return (ct.getAttribute(SOAP_ARRAY_TYPE) != null);
			} else {
				Object[] heirarchy = typeHeirarchy.toArray();
				for (int i = heirarchy.length - 1; i > -1; i--) {
					QName baseType = (QName) heirarchy[i];
					if (baseType == SOAP_ARRAY) {
						return true;
					}
				}
			}
		}
		return false;
	}

    public NSField createTypeRecord(Context context) {
    	// Requires the element's type to be a WmComplexTypeRef, which the callers check first.
    	// Creates an empty record named docTypeRef_ plus the qualified type name inside the
    	// context's interface, and adds it to the context's namespace records and its type-record
    	// cache. With registerDoctypes it also maps the schema type to the record. Callers fill in
    	// the fields.
    	QName target = ((WmComplexTypeRef)getType()).getQName();
    	String typeRecordName = TYPEREF_PREFIX + computeNamespaceName(target, context);
    	NSRecord rec = new NSRecord(context.getNamespace());
		rec.setNSName(NSName.create(context.getInterfaceName(), typeRecordName));
		rec.setSchemaDomain(context.getSchemaDomain());
		rec.setPackage(context.getNSPackage());
		rec.setSchemaTypeName(target);
		if (context.registerDoctypes()) {
			rec.setSchemaRegistered(true);
			rec.setDocTypeDomain(context.getDocTypeDomain());
			context.mapDocType(target, rec);
		} 
    	context.addNamespaceRecord(rec);
    	context.putTypeRecord(typeRecordName, rec);
    	return rec;
    }

	/**
	 * Builds prefix:ncname when the namespace maps to a known prefix, recording the pair as used;
	 * otherwise just the local name. The local name is NCName-decoded when the context asks for
	 * it.
	 */
	protected String computeName(QName name, Context context) {
		StringBuffer sb = new StringBuffer();
		String xmlns = name.getNamespace();
		if (xmlns != null) {
			String prefix = context.resolveURIReferenceToPrefix(xmlns);
			if (prefix != null) {
				sb.append(prefix);
				context.addUsedPrefixURIPair(prefix, xmlns);
				sb.append(':');
			}
		}
		sb.append(context.useNCNameDecoder() ? NCName.decode(name.getNCName()) : name.getNCName());
		return sb.toString();
	}

	/**
	 * Replaces every colon with an underscore, e.g. tns:Order becomes tns_Order, which
	 * createTypeRecord turns into docTypeRef_tns_Order.
	 */
	protected String computeNamespaceName(QName qname, Context context) {
		String name = computeName(qname, context);		
		name = name.replace(':', '_');		
		return name;
	}
}
