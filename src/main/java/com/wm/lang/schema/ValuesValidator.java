/*
 * Checks an IData document tree against an NSRecord definition and collects errors in a
 * ValuesWorkspace, which validate() returns through createResult. validate() first seeds a root
 * namespace context when namespace declarations were set, then derives the attribute key prefix
 * from a top-level key ending in "version", and then walks the tree recursively. Records with the
 * unordered model are checked field by field in definition order, while every other model is
 * driven key by key through an EnhancedNavigator. Each field value is unwrapped, classified by
 * findType and findDim, and recursed into when it is a record or record list; otherwise it is
 * checked for null, dimension, Java wrapper class and string content. Most steps return early once
 * the workspace's completed flag is set, and the attribute prefix and xsi attribute names are
 * per-instance state that validate() fills before any recursive check reads them.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.JavaWrapperType;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.coder.IDataCodable;
import com.wm.util.pluggable.WmIDataList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 *         This class is used to validate IData against an [internal] NSRecord.
 */
public class ValuesValidator extends Validator {

    /**
     * IData (to be validated), NSRecord to validate against
     */
    public ValuesValidator(IData rtObject, NSRecord nsr) {
	// Wraps the input so the errors, the validity flag and the completed flag live in one
	// workspace that every recursive call shares.
	_workspace = new ValuesWorkspace(rtObject);
	_nsr = nsr;
        // Reads the system property named by SKIP_MANDATORY; Boolean parsing turns it on only for
        // a case-insensitive "true", and when on, absent mandatory fields are not reported in the
        // unordered pass.
        skipMandatoryFields = new Boolean(System.getProperty(SKIP_MANDATORY,"false")).booleanValue();
    }

    ////////////////////////////////////////////
    // namespace
    public void setUseDocNs( boolean value ) { _useDocNs = value; }
    /**
     * A non-null value turns on namespace handling in validate(), which is what isNsEnabled
     * reports.
     */
    public void setNsDecls( IData value ) { _nsDecls = value; }
    public boolean isUseDocNs() { return _useDocNs; }
    public IData getNsDecls() { return _nsDecls; }
    public boolean isNsEnabled() { return _nsDecls != null; }
    // namespace
    ////////////////////////////////////////////

    /**
     * Validate the workspace's top IData against the record.
     */
    @Override
    public IData validate() {
	
        ////////////////////////////////////////////
        // NS
	// ensure that xsi is in nsdecls arrays
        //
        if( _nsDecls != null ) {

	    IData orgNSdeclsList = IDataFactory.create();
            IDataUtil.copy(_nsDecls, orgNSdeclsList);

            // Puts the XML Schema instance namespace under the prefix xsi at the front of the
            // declarations, so it is part of the URI list built below; this changes the IData
            // given to setNsDecls.
            IDataCursor idc = _nsDecls.getCursor();
            idc.first();
            idc.insertBefore("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            idc.destroy();

	    if( _nsDecls != null && _nsDecls instanceof IData ) {
                IDataCursor idc1 = _nsDecls.getCursor();
                idc1.first();
                idc1.insertBefore("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                idc1.destroy();
	    } 

	    // makeURIList turns prefix-to-URI declarations into a list keyed by URI with the prefix as
	    // a Name value; the root namespace context built from it is pushed onto
	    // namespaceContextStack.
	    IData uriDecls = makeURIList(_nsDecls);
	    createRootNamespaceContext(uriDecls);
	}
	// namespace
        ///////////////////////////////////////////////

        // derive the attribute prefix from the key ending in "version"
        String[] keys = ValuesEmulator.getKeys(((ValuesWorkspace)_workspace).top);
        // Every top-level key ending in "version" rewrites attrPrefix with the text before its
        // last "version", so the last such key wins; for example "@version" gives "@". With no
        // such key, or no keys at all, the prefix stays as it was, initially "@".
        if (keys != null) {
            for (int i=0; i<keys.length; i++) {
                if (keys[i].endsWith("version")) {
                    attrPrefix = keys[i].substring(0,keys[i].lastIndexOf("version"));
                }
            }
            if (attrPrefix == null)
                attrPrefix = "@";
        }

        // Builds the full key names of the four xsi attributes, e.g. "@xsi:nil" with prefix "@";
        // enhancedValidate and validateOpenness compare keys with these exactly, so they must be
        // set before the recursive walk starts.
        String ignoreAttributePrefix = attrPrefix+"xsi:";
        
        nilAttribute = ignoreAttributePrefix + "nil";
        typeAttribute = ignoreAttributePrefix + "type";
        schemaLocationAttribute = ignoreAttributePrefix + "schemaLocation";
        noNamespaceSchemaLocationAttribute = ignoreAttributePrefix + "noNamespaceSchemaLocation";
        
	// Starts at the top IData with an empty location path; nested calls append "/name", "(n)" and
	// "[i]" segments to it.
	validate(((ValuesWorkspace)_workspace).top, _nsr, "");
	return createResult(_workspace.valid, _workspace.getErrors(), null);
    }

    /**
     * Validates one IData record instance. After a possible *doctype substitution the record's
     * model type picks the path: unordered records go through the field-by-field loop below, and
     * every other model is handed to enhancedValidate. The VV-007 and NV-020 nil checks, the nil
     * state and the closedness check of unordered closed records are handled here.
     */
    private void validate(IData values, NSRecord record, String baseLocationPath) {

	// Once the workspace marks validation as completed, no further records are visited; the same
	// test guards the loops and helpers below.
	if (_workspace.completed)
	    return;

	IDataCursor idc = values.getCursor();
	String recordName = record.getName();

	// for *doctype
	record = (NSRecord)lookupStarDocType(record, idc);

	// Takes the field list after *doctype substitution, so a derived record's fields replace the
	// declared ones.
	NSField[] children = record.getFieldNodes();

	// Collects every defined field name the legacy loop visits; it exists only for closed
	// unordered records, and validateOpenness then reports any data key outside it.
	HashSet names = null;

	boolean closed = record.isClosed();
	boolean tagPresent = false;
        
        int model = record.modelType();
        // True for every model other than MODEL_UNORDERED, whatever the fields themselves are
        // marked as.
        boolean enhanced = model != NSRecord.MODEL_UNORDERED;

	if (!enhanced && closed) {
	    if (children.length > 0)
		names = new HashSet(children.length);
	    else
		names = new HashSet(1);
	}

	// Read with the derived prefix, so with "@" the key looked up is "@xsi:nil".
	String nilAttrValue = (String)IDataUtil.get(idc,attrPrefix+"xsi:"+"nil");

	// error VV-007
	if ((!record.isNillable()) && nilAttrValue != null) {
	    _workspace.addError(baseLocationPath, "xsi:nil", CODE_NIL_SHOULD_NOT_EXIST, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NIL_SHOULD_NOT_EXIST, null, recordName));
	}

	// error NV-020
	if (nilAttrValue != null) {
	    checkNilAttrValue(record, recordName, baseLocationPath, nilAttrValue);
	}

	// Nil applies only to nillable records: an xsi:nil of "true" or "1", or else a "*body" key
	// whose value read as a string is null; "false", "0" or no attribute leave the record non-nil.
	boolean isNilAttr = record.isNillable() && ("true".equals(nilAttrValue) || "1".equals(nilAttrValue));
        if (!isNilAttr) {
            isNilAttr = record.isNillable() && idc.first("*body") && IDataUtil.getString(idc, "*body") == null;
        }

        // fields
        if (enhanced) {
            ((ValuesWorkspace)_workspace).isNilAttr = isNilAttr;
            // The nil state goes through the workspace because enhancedValidate takes no nil flag;
            // that path reports its own orphan keys, so the closedness check at the end is not
            // run, and the cursor is destroyed here because enhancedValidate leaves it open.
            enhancedValidate(values, record, baseLocationPath, idc);
            idc.destroy();
            return;
        }

        //////////////////////////////////////////////////////////
        // legacy validate
        for (int index = 0; index < children.length; index++) {
            if (_workspace.completed)
                break;
            // Set when a mandatory repeated name has fewer occurrences in the data than
            // definitions up to this one; the field is then skipped.
            boolean missDupField = false;
	    // Definitions are visited in their own order and located by name, so the order of keys in
	    // the data does not matter on this path.
	    NSField child = children[index];
	    String nodeName = child.getName();
	        
            // Only tells whether the key exists at all; the exact occurrence for repeated names is
            // chosen below.
            tagPresent = idc.first(nodeName);

	    if (tagPresent) {

                // Inside a nilled record every present non-attribute field is an error, except a
                // "*body" key holding null; such fields are still marked as seen so the closedness
                // check does not report them again.
                if( isNilAttr && (!nodeName.startsWith(attrPrefix)) && (!nodeName.equals("*body") || idc.getValue() != null) ) {
                    _workspace.addError(baseLocationPath, child.getName(), CODE_ORPHAN_OBJECT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, recordName));
                    if (closed)
                        names.add(nodeName);
                    continue;
                }
            
                // Validate duplicate fields
                idc.home();

                int count = 0;

                // Counts definitions with this name up to and including the current one, so the
                // nth definition of a repeated name matches the nth occurrence in the data.
                // Example: fields a, b, a; at index 2 the count is 2, the cursor stops on the
                // second "a" key and paths get the suffix "(2)".
                for (int idx=0; idx<=index; idx++) {

                    if (children[idx].getName().equals(nodeName)) {
                        count++;
                    }
                }

                String countString;
                if (count > 1) {
                    countString = "("+Integer.toString(count)+")";
                } else {
                    countString = "";
                }

                // Advances once per occurrence; if the data runs out first, a mandatory field gets
                // VV-005 and is skipped, while an optional one is not reported here.
                while (count > 0) {

                    if (idc.next(nodeName)) {
                        count--;
                    } else {

                        // Error if child is not optional
                        if (!child.isOptional()) {
                            _workspace.addError(baseLocationPath, child.getName(), CODE_TAG_IS_ABSENT, new LocalizedMessage(ValidationMessageBundle.class, 
                                    ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
                            missDupField = true;
                        }
                        break;
                    }
                }

                if (missDupField) continue;
 
		// Wrapper types are unwrapped before classification: a WmIDataList becomes its items, an
		// IDataCodable its IData and an IDataPortable its getAsData() result, so each is checked
		// like plain IData.
		Object value = idc.getValue();
		if( value instanceof WmIDataList ) {
		    value = ((WmIDataList)value).getItems();
		} else if( value instanceof IDataCodable ) {
		    value = ((IDataCodable)value).getIData();
		} else if( value instanceof IDataPortable ) {
		    value = ((IDataPortable)value).getAsData();
		}

		// For example an IData[] gives TYPE_VALUES with DIM_ARRAY, and a String[][] gives
		// TYPE_STRING with DIM_TABLE.
		int objectType = findType(value);
		int objectDim = findDim(value);

		// A single nested record can carry its own *doctype, which may swap the child definition
		// before it is used below.
		if (objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
		    child = lookupStarDocType(child, ((IData)value).getCursor());
		}

                if (objectType != TYPE_NULL) {

                    // translate from the XML types as best you can.
                    if ((child.getType() == TYPE_VALUES || child.getType() == NSField.FIELD_RECORDREF) &&
                            (objectType == TYPE_VALUES && objectDim == DIM_SCALAR)) {
			// Recurses with the path extended by "/name" and any duplicate suffix; control then
			// still falls through to the dimension and type check below.
			validate((IData)value, (NSRecord)child,baseLocationPath+"/"+nodeName+countString);
                    } else if ((child.getType() == TYPE_VALUES || child.getType() == NSField.FIELD_RECORDREF) &&
                            (objectType == TYPE_VALUES && objectDim == DIM_ARRAY)) {
			// Each element of a record list is validated with an "[i]" index appended to the path.
			validate((IData[])value, (NSRecord)child,baseLocationPath+"/"+nodeName+countString);
                    } else if (child.getType() == TYPE_STRING &&
				objectType == TYPE_VALUES &&
				objectDim == DIM_SCALAR) {

			// if value is now an IData, try to find these xsinil, nillableTag attributes
			    IDataCursor childIdc = ((IData)value).getCursor();

			    // A string field given as an IData passes only as a nilled element: the field must
			    // be nillable and the nested xsi:nil "true" or "1", and then only attribute keys
			    // may be present. Any other IData falls through and the generic check reports a
			    // type mismatch.
			    String nilValue = (String)IDataUtil.get(childIdc,attrPrefix+"xsi:"+"nil");

                if (child.isNillable() && ("true".equals(nilValue) || "1".equals(nilValue))) {
				    checkDataExists(childIdc, baseLocationPath, child);
                    if (closed)
                        names.add(nodeName);
                    continue;
                }
                    } else if (child.getType() == TYPE_STRING && child.getDimensions() == DIM_ARRAY && 
                            objectDim == DIM_ARRAY && objectType == TYPE_VALUES) {
                        // A string list given as a list of IData is treated as repeated elements
                        // with attributes, each checked against a synthetic record with an
                        // optional "*body" string.
                        validateIDataArrStringArr(value, child, baseLocationPath+"/"+nodeName+countString, countString);
                        if (closed)
                            names.add(nodeName);
                        continue;
                    }
			}
		    // check dimension, type and content of the field value
		    validate(value,objectType, objectDim, child,baseLocationPath,countString);
		} else if (!child.isOptional() && !skipMandatoryFields) {
		    // Absent attributes are reported even in a nilled record; absent elements only when
		    // the record is not nilled.
		    if (nodeName.startsWith(attrPrefix)) {
                _workspace.addError( baseLocationPath, 
                                     child.getName(), 
                                     CODE_TAG_IS_ABSENT, 
                                     new LocalizedMessage(ValidationMessageBundle.class,
                                          ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
            } else if (!isNilAttr) {
                _workspace.addError( baseLocationPath, 
                                     child.getName(), 
                                     CODE_TAG_IS_ABSENT,
                                     new LocalizedMessage(ValidationMessageBundle.class,
                                                          ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
            }
		}
	    // Every definition is marked as seen whether present or not, so a closed record's own
	    // field names never count as orphan keys.
	    if (closed) {
		names.add(nodeName);
	    }
	}

        //////////////////////////////////////////////////////////
        
        idc.destroy();

	// check closedness
	//
        if (closed && (_workspace.completed == false)) {
	    // Keys outside a closed record can only be found once all definitions are processed;
	    // skipped once validation is completed.
	    validateOpenness(values, names, baseLocationPath);
	}
    }

    /**
     * Walks the data keys in their own order and asks an EnhancedNavigator built from the record
     * which definition each key matches. Attributes are checked against the attribute definitions
     * and elements through matchElement; the first count or orphan error ends the method, so later
     * keys of the same record are not checked. Afterwards checkLast and checkRequired report
     * missing content.
     */
    private void enhancedValidate (IData values, NSRecord record, String baseLocationPath, IDataCursor idc) {

	record.isClosed();

        EnhancedNavigator en = new EnhancedNavigator(record, this);

        if (!idc.first()) {
        }

        // Rewinds so the loop's first next() lands on the first key.
        idc.home();

        while (idc.next()) {
            NSField child = null;
            String countString = "";

            String name = idc.getKey();

            // attribute
            if (name.startsWith(attrPrefix)) {

                // this covers top level xmls
                if (values == ((ValuesWorkspace)_workspace).top &&
                    (name.endsWith("version") || name.endsWith("encoding") || name.endsWith("standalone"))) {
                    // Keys such as "@version" or "@encoding" come from the XML declaration and
                    // exist only on the top IData, outside any record definition.
                    continue;
                }
                // xsi attributes and namespace declarations are never matched against definitions.
                if (name.equals(nilAttribute) || 
                    name.equals(typeAttribute) || 
                    name.equals(schemaLocationAttribute) || 
                    name.equals(noNamespaceSchemaLocationAttribute) ||
                    name.equals(attrPrefix+"xmlns") ||
                    name.startsWith(attrPrefix+"xmlns:")) {
                    continue;
                }

                // A repeat of an attribute already seen gives VV-008 and an attribute without a
                // definition gives VV-002; either ends validation of this record.
                if (en.alreadyHasAttribute(name)) {
                    _workspace.addError(baseLocationPath, name, CODE_FIELD_COUNT_MAXOCCURS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MAXOCCURS, null));
                    return;
                } else if (!en.hasAttributeDef(name)) {
                    _workspace.addError(baseLocationPath, name, CODE_ORPHAN_OBJECT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT, null));
                    return;
                }
                // Attribute definitions are looked up by the full key name, prefix included.
                child = record.getFieldByName(name);
            // element
            } else {


                // "*doctype" is skipped only when the navigator reports a *doctype definition;
                // otherwise it goes to matchElement like any element. Keys starting with "*body"
                // hold text content and are always skipped.
                if (en.hasStarDoctype() && name.equals("*doctype")) {
                    continue;
                }
                if (name.startsWith("*body")) {
                    continue;
                }
                child = en.matchElement(name);
                
                // A null match makes the key an orphan, VV-002.
                if (child == null) {
                    _workspace.addError(baseLocationPath, name, CODE_ORPHAN_OBJECT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT, null));
                    return;
                }
            }

            // countString stays empty on this path, so nested paths get no "(n)" suffix and
            // generic error names end in "?".
            String nodeName = child.getName();
	        
            Object value = idc.getValue();
		    if( value instanceof WmIDataList ) {
		        value = ((WmIDataList)value).getItems();
		    } else if( value instanceof IDataCodable ) {
		        value = ((IDataCodable)value).getIData();
		    } else if( value instanceof IDataPortable ) {
		        value = ((IDataPortable)value).getAsData();
		    }

		    int objectType = findType(value);
		    int objectDim = findDim(value);

		    if (objectType == TYPE_VALUES && objectDim == DIM_SCALAR) {
		        child = lookupStarDocType(child, ((IData)value).getCursor());
		    }

            if (objectType != TYPE_NULL) {

                // translate from the XML types as best you can.
                if ((child.getType() == TYPE_VALUES || child.getType() == NSField.FIELD_RECORDREF) &&
                        (objectType == TYPE_VALUES && objectDim == DIM_SCALAR)) {
		            validate((IData)value, (NSRecord)child,baseLocationPath+"/"+nodeName+countString);
                } else if ((child.getType() == TYPE_VALUES || child.getType() == NSField.FIELD_RECORDREF) &&
                        (objectType == TYPE_VALUES && objectDim == DIM_ARRAY)) {

                    // For a record list on an enhanced field the element count is checked before
                    // recursing: below getMin() gives VV-009, above getMax() gives VV-008, and a
                    // max of 0 or less means no upper bound. Example: min 1, max 3 and four
                    // elements gives VV-008 and ends this record.
                    if (child != null) {
                        if (child.isEnhanced()) {
                            int num = ((Object[])value).length;
                            if (num < child.getMin()) {
                                _workspace.addError(baseLocationPath, child.getName(), CODE_FIELD_COUNT_MINOCCURS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MINOCCURS, null));
                                return;
                            }
                            if (num > child.getMax() && child.getMax() > 0) {
                                _workspace.addError(baseLocationPath, child.getName(), CODE_FIELD_COUNT_MAXOCCURS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MAXOCCURS, null));
                                return;
                            }
                        }
                    }
		            validate((IData[])value, (NSRecord)child,baseLocationPath+"/"+nodeName+countString);
                } else if (child.getType() == TYPE_STRING &&
	    		        objectType == TYPE_VALUES &&
	    		        objectDim == DIM_SCALAR) {

    			    // if value is now an IData, try to find these xsinil, nillableTag attributes
    			    //
	    		        IDataCursor childIdc = ((IData)value).getCursor();

	    		        // Same nilled-string rule as in the legacy loop: a nillable string field
	    		        // may be an IData holding xsi:nil "true" or "1" and only attribute keys.
	    		        String nilValue = (String)IDataUtil.get(childIdc,attrPrefix+"xsi:"+"nil");

                        if (child.isNillable() && ("true".equals(nilValue) || "1".equals(nilValue))) {
				            checkDataExists(childIdc, baseLocationPath, child);
                            continue;
                        }
			    } else if (child.getType() == TYPE_STRING && child.getDimensions() == DIM_ARRAY && 
			            objectDim == DIM_ARRAY && objectType == TYPE_VALUES) {
			        validateIDataArrStringArr(value, child, baseLocationPath+"/"+nodeName+countString, countString);
			        continue;
			    }
		    }

		    // check dimension, type and content of the field value
            validate(value, objectType, objectDim, child,baseLocationPath,"?");
        }

        // check count of last element
        String missing = en.checkLast();
        // A non-null result from checkLast names a field whose count is too low once all keys are
        // read; it is reported as VV-009 and the return skips checkRequired.
        if (missing != null) {
            _workspace.addError(baseLocationPath, missing, CODE_FIELD_COUNT_MINOCCURS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MINOCCURS, null));
            return;
        }

        // check required elements/attributes that are absent
        checkRequired(en, baseLocationPath);
    }

    /**
     * Key that holds an element's text content.
     */
    private static final String OUT_STAR_BODY = "*body";

    /**
     * When the field is a record defining "*doctype" and the data carries a "*doctype" value, the
     * node of that name in the field's namespace replaces the field. It is used only if it is a
     * record that itself defines "*doctype", and setClosed copies the original's closed flag onto
     * a clone rather than the namespace node; in every other case the field comes back unchanged.
     */
    private NSField lookupStarDocType(NSField field, IDataCursor idc) {
	    // support *doctype
	    if (field instanceof NSRecord &&
	        ((NSRecord)field).getFieldByName("*doctype") != null) {
		
	        // retrieve the value of the *doctype attribute
            String docType = (String) IDataUtil.get(idc, "*doctype");
            if (docType != null) {
                Namespace ns = field.getNamespace();

                // access the node and return a clone for validation
                    NSNode derivedTypeNode = ns.getNode(NSName.create(docType));
                    if (derivedTypeNode != null && derivedTypeNode.getNodeTypeObj().equals(NSRecord.TYPE)) {
                        NSRecord derivedTypeField = (NSRecord)((NSRecord)derivedTypeNode).clone();
                        if (field instanceof NSRecord) {
                            derivedTypeField.setClosed(((NSRecord)field).isClosed());
                        }

                        // only derived types with *doctype attribute can be validated
                        if (derivedTypeField.getFieldByName("*doctype") != null)
                            return (NSField)derivedTypeField;
                    }
            }
		}
	    return field;
    }

    /**
     * Builds a closed scalar record named after the string field, with its nillable flag and one
     * optional "*body" field cloned from it as a scalar string, then validates every IData of the
     * array against that record. Extra keys in an element are judged by that record's closedness.
     */
    private void validateIDataArrStringArr(Object value, NSField child, String baseLocationPath, String countString) {
        IData[] dataArray = (IData[])value;
        NSRecord nsRecord = new NSRecord(child.getNamespace());
        nsRecord.setNillable(child.isNillable());
        nsRecord.setName(child.getName());
        nsRecord.setDimensions(DIM_SCALAR);  // set single IData
        nsRecord.setClosed(true);
        NSField bodyField = (NSField)child.clone();
        bodyField.setName("*body");
        bodyField.setDimensions(DIM_SCALAR); // child IData contains single string
	    bodyField.setOptional(true);
        nsRecord.addField(bodyField);
        validate(dataArray, nsRecord, baseLocationPath);
    }

    /**
     * Only nillable records get a value check here; the value must equal "true", "1", "false" or
     * "0" exactly, so "TRUE" gives NV-020. Non-nillable records were already reported as VV-007.
     */
    private void checkNilAttrValue(NSRecord record, String recordName, String baseLocationPath, String nilAttrValue) {
	    if (record.isNillable()) {
	        for (int i =0; i < XSINIL_VALID_VALUES.length; i++) {
		        if (XSINIL_VALID_VALUES[i].equals(nilAttrValue)) {
		            return;
                }
            }
	        _workspace.addError(baseLocationPath, "xsi:nil", "NV-020", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_NIL_VALUE, null, recordName));
        }
    }

    /**
     * Reports VV-002 once per non-attribute key of a nilled element, so two child keys give two
     * errors.
     */
    private void checkDataExists(IDataCursor childIdc, String baseLocationPath, NSField child) {
	    childIdc.home();
	    while (childIdc.next()) {
	        String key = childIdc.getKey();
	        if (key.startsWith(attrPrefix)) {
	            continue;
	        }
            _workspace.addError(baseLocationPath, child.getName(), CODE_ORPHAN_OBJECT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, child.getName()));
        }
    }

    /**
     * Null elements are skipped without an error, and the loop stops mid-array once validation is
     * completed.
     */
    private void validate(IData[] vArray, NSRecord record, String baseLocationPath) {

	if (_workspace.completed)
	    return;

	for (int index=0; index < vArray.length; index++) {
		if( _workspace.completed )
		    break;
		if( vArray[index] != null )
		    validate(vArray[index],record,baseLocationPath+"["+index+"]");
		}
    }

    /**
     * Generic check of one value against its definition, in order: null, untyped shortcuts,
     * dimension, type and Java wrapper class, then string content. A dimension mismatch does not
     * stop the type check; only the completed flag does.
     */
    private void validate(Object value, int objectType, int objectDim, NSField child, String baseLocationPath, String countString) {

	if (_workspace.completed)
	    return;

	child.isNillable();

	// A null value is an error only for non-nillable fields, and no dimension or type check
	// follows.
	if (objectType == TYPE_NULL) { // handle NULL in instance document

	    if (!child.isNillable())
		_workspace.addError(baseLocationPath, child.getName()+countString, CODE_VALUE_IS_NULL, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL, null));

	    return;
	}

	int type = child.getType();
	int dimension = child.getDimensions();
	int wrapperType = child.getJavaWrapperType();

	// 
	// objects without a wrapper type need no further checks

	if (type == TYPE_UNKNOWN && dimension == DIM_SCALAR && wrapperType == 0) {
	    // An untyped scalar field without a wrapper type accepts any value, even a list.
	    return;
	}

	// An untyped list field without a wrapper type accepts any list or table, while a scalar value
	// still gets the dimension error below.
	if (type == TYPE_UNKNOWN && dimension == DIM_ARRAY && wrapperType == 0 && objectDim >= DIM_ARRAY) {
	    return;
	}

	//
	// check dimension

	if (dimension != objectDim) {

	    // The message names the dimension the definition expects, e.g. a String[] for a scalar
	    // field gets the single-item-expected message.
	    if (dimension == DIM_SCALAR) {
		_workspace.addError(baseLocationPath, child.getName()+countString, CODE_DIMENSION_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_SCALAR_EXPECTED, null));
	    } else if (dimension == DIM_ARRAY) {
		_workspace.addError(baseLocationPath, child.getName()+countString, CODE_DIMENSION_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, null));
	    } else if (dimension == DIM_TABLE) {
		_workspace.addError(baseLocationPath, child.getName()+countString, CODE_DIMENSION_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TABLE_EXPECTED, null));
	    }
	}
	if (_workspace.completed)
	    return;

	//
	// check type

	if (type == NSField.FIELD_RECORDREF) // record-like type is checked as a record
            type = TYPE_VALUES;

	// Record references were mapped to TYPE_VALUES just above, so an IData for a record-reference
	// field counts as a match.
	if (objectType == type) {

	    // For untyped fields the class from getObjectClass, which looks inside arrays, must equal
	    // the entry of JavaWrapperType.getClasses() at the field's wrapper type number; a wrapper
	    // type of 0 skips this.
	    if (type == TYPE_UNKNOWN) {
		Class[] wrapper_type_class = JavaWrapperType.getClasses();
		Class clazz = getObjectClass(value);
		if (wrapperType != 0 && clazz != wrapper_type_class[wrapperType]) {
		    _workspace.addError(baseLocationPath, child.getName()+countString, CODE_TYPE_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED, "", new Object[] {child.getJavaWrapperTypeString(),clazz.getName()}));
		}
	    }
	} else {

            // The message names what the definition expects; an untyped field with a wrapper type
            // gets the same class comparison as above.
            if (type == TYPE_VALUES || type == NSField.FIELD_RECORDREF) {
		_workspace.addError(baseLocationPath, child.getName()+countString, CODE_TYPE_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUES_EXPECTED, null));
	    } else if (type == TYPE_STRING) {
		_workspace.addError(baseLocationPath, child.getName()+countString, CODE_TYPE_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_STRING_EXPECTED, null));
	    } else if (type == TYPE_UNKNOWN) {
		Class[] wrapper_type_class = JavaWrapperType.getClasses();
		Class clazz = getObjectClass(value);
		if (wrapperType != 0 && clazz != wrapper_type_class[wrapperType]) {
		    _workspace.addError(baseLocationPath, child.getName()+countString, CODE_TYPE_MISMATCH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED, "", new Object[] {child.getJavaWrapperTypeString(),clazz.getName()}));
		}
	    }
	}

	if (_workspace.completed)
	    return;

	// Only string values get content checks, and none when the workspace's ignoreContent is set.
	if (objectType == TYPE_STRING && _workspace.ignoreContent == false) {
            requestContentValidation(value, objectDim, child, baseLocationPath);
	}
    }

    /**
     * Scalars are checked directly; lists first get the count check when the field is enhanced,
     * then each element with an "[i]" suffix; tables get each cell with "[row][col]". Example:
     * ["x", null] for field "f" checks "f[0]" and "f[1]".
     */
    private void requestContentValidation(Object value, int objectDim, NSField child, String baseLocationPath) {

        if (objectDim == DIM_SCALAR) {
	        validateContent((String)value,child,baseLocationPath, child.getName());
        } else if (objectDim == DIM_ARRAY) {

            // Same count rule as for record lists: a max of 0 or less means no upper bound, and
            // either count error skips the element checks.
            if (child != null) {
                if (child.isEnhanced()) {
                    int num = ((Object[])value).length;
                    if (num < child.getMin()) {
                        _workspace.addError(baseLocationPath, child.getName(), CODE_FIELD_COUNT_MINOCCURS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MINOCCURS, null));
                        return;
                     }
                     if (num > child.getMax() && child.getMax() > 0) {
                         _workspace.addError(baseLocationPath, child.getName(), CODE_FIELD_COUNT_MAXOCCURS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_FIELD_COUNT_MAXOCCURS, null));
                         return;
                    }
                 }
             }
             String[] list = (String[])value;
	         String name = null;
	         name = child.getName();
	         for (int index=0; index < list.length; index++) {
		         if (_workspace.completed)
		             break;
		         validateContent(list[index],child,baseLocationPath, name+"["+index+"]");
	         }
         } else if (objectDim == DIM_TABLE) {
	         String[][] table = (String[][])value;
	         String name = child.getName();
	         // Unlike the list loop, the table loop does not stop on the completed flag.
	         for (int row = 0; row < table.length; row++) {
		         for (int col = 0; col < table[row].length; col++) {
		             validateContent(table[row][col],child,baseLocationPath, name+"["+row+"]["+col+"]");
		         }
	         }
         } else
	         return;
    }

    /**
     * A null that is nillable ends here; otherwise it is reported as VV-006 and still passed on to
     * the field's content check.
     */
    private void validateContent(String data, NSField child, String baseLocationPath, String relativeLocationPath) {

        if (data == null) {
            if (!(child.isNillable())) {
                _workspace.addError(baseLocationPath, relativeLocationPath, CODE_VALUE_IS_NULL, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL, null));
            } else {
                return;
            }
        }

        // The field's content check receives only the workspace, so the error location travels
        // through these two workspace fields and must be set before each call.
        _workspace.baseLocationPath = baseLocationPath;
        _workspace.relativeLocationPath = relativeLocationPath;
	    child.validateContent(data, _workspace);
    }

    /**
     * Reports VV-002 for each key of a closed record that matched no definition, skipping the xsi
     * attributes, namespace declarations and "*doctype".
     */
    private void validateOpenness(IData list, HashSet closedSet, String baseLocationPath) {

	IDataCursor idc = list.getCursor();
	while (idc.next() && _workspace.completed == false) {
            
	    String key = idc.getKey();
            if (!closedSet.contains(key) && 
		!key.equals(nilAttribute) &&
		!key.equals(typeAttribute) &&
		!key.equals(schemaLocationAttribute) &&
		!key.equals(noNamespaceSchemaLocationAttribute) && 
                !key.equals(attrPrefix+"xmlns") &&
                !key.startsWith(attrPrefix+"xmlns:") &&
		!key.equals("*doctype")) {
		_workspace.addError(baseLocationPath, key, CODE_ORPHAN_OBJECT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ORPHAN_OBJECT, null));
	    }
	}
	idc.destroy();
    }

    /**
     * For MODEL_ALL records the first missing required element is reported and the method returns,
     * so attributes are checked only when no element is missing. At most one missing attribute is
     * reported, and because the names come from a HashSet, which one is reported first is not
     * fixed.
     */
    void checkRequired (EnhancedNavigator en, String path) {
        if (en._record.modelType() == NSRecord.MODEL_ALL) {
            HashSet mre = en.getMissingRequiredElements();
            if (mre != null) {
                Iterator iterator = mre.iterator();
                while (iterator.hasNext()) {
                    String name = (String)iterator.next();
                    _workspace.addError(path, name, CODE_TAG_IS_ABSENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
                    return; // just show first error
                }
            }
        }
        HashSet mra = en.getMissingRequiredAttributes();
        if (mra != null) {
            Iterator iterator = mra.iterator();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                _workspace.addError(path,  name, CODE_TAG_IS_ABSENT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
                return; // just show first error
            }
        }
    }

    // classify a value as null, string, record or other object
    private static int findType(Object value) {

	// null gives TYPE_NULL; String, String[] and String[][] give TYPE_STRING; IData and IData[]
	// give TYPE_VALUES; anything else, including IData[][] or byte[], gives TYPE_UNKNOWN.
	if (value == null)
	    return TYPE_NULL;	

        if (value instanceof String
            || value instanceof String[]
            || value instanceof String[][])
            return TYPE_STRING;

        if (value instanceof IData
            || value instanceof IData[])
            return TYPE_VALUES;
        
        return TYPE_UNKNOWN;
    }

    /**
     * Any two-level object array is a table and any object array a list; primitive arrays such as
     * byte[] are not Object[], so they count as scalars.
     */
    private static int findDim(Object value) {
        if (value instanceof Object[][])
            return DIM_TABLE;
        else if (value instanceof Object[])
            return DIM_ARRAY;
        else
            return DIM_SCALAR;
    }

    /**
     * Finds the class used for the wrapper-type check: byte[] stays byte[], an object array
     * reports the class of its first non-null element, recursing into nested arrays, and an
     * all-null array its component type. Example: new Object[]{null, 5} gives Integer.
     */
    private static Class getObjectClass(Object value) {

	Class clazz = value.getClass();

	if (clazz == byte[].class)
	    return clazz;

	if (clazz.isArray()) {

	    Object[] objects = (Object[])value;

	    for (int i=0; i < objects.length; i++) {
		if (objects[i] != null) {
		    return getObjectClass(objects[i]);
		}
	    }
	    return clazz.getComponentType();
	}

	return clazz;
    }


    // namespace

    private void createRootNamespaceContext(IData uriDecls)
    {
	// Set all the nsdecl values in this root context object
	IDataCursor idc = uriDecls.getCursor();
	NamespaceContext currentNamespaceContext = new NamespaceContext(null, true);
	while(idc.next())
	{
        // Each entry is registered as prefix text and URI, since makeURIList stored the URI as the
        // key and the prefix Name as the value.
        currentNamespaceContext.addNamespace(idc.getValue().toString(), idc.getKey());
	}

	//Push this context object into stack
	namespaceContextStack.push(currentNamespaceContext);
    }

    /**
     * Returns null for null input; otherwise copies each declaration in order into a new IData
     * whose key is the declared value and whose value is Name.create(prefix). A Name or String
     * value is used as text and any other value gives a null key; example: "tns" with "urn:a"
     * becomes key "urn:a" with Name "tns".
     */
    private static IData makeURIList(IData nsdeclList)
    {
        IData uriList = null;

	if( nsdeclList != null )
	{
	    uriList = IDataFactory.create(4);

	    IDataCursor idc = nsdeclList.getCursor();
	    IDataCursor uriListCursor = uriList.getCursor();
	    String nextkey;
	    Object val;

	    //Build the uriList object
	    while( idc.next() )
	    {
		nextkey = idc.getKey();
		val = idc.getValue();
		String value;
		if( val instanceof Name )
		{
		    value = ((Name)val).toString();
		}
		else if( val instanceof String )
		{
		    value = (String)val;
		}
		else
		{
		    value = null;
		}

		//Even if value is null, insert it into uriList

		uriListCursor.last();
		uriListCursor.insertAfter(value, Name.create(nextkey));
	    }

	    idc.destroy();
	    uriListCursor.destroy();
	}

	return uriList;
    }

    String getPrefixFromFieldName(String fieldName, String attrPrefix)
    {
        // Get prefix part from the fieldname if present
        int colonPos = fieldName.indexOf(":");
        String prefix = null;

        if( colonPos != -1 )
        {
            prefix = fieldName.substring(0, colonPos);
            if( prefix.startsWith(attrPrefix))
	        prefix = prefix.substring(1); // strip off the attrPrefix char
        }
        return prefix;
    }

    ////////////////////////////////////////////
    NSRecord _nsr;
    /**
     * Stored and read back only through its accessors within this class.
     */
    boolean _useDocNs;
    /**
     * Null leaves namespace handling off; a non-null value is changed by validate(), which inserts
     * the xsi declaration into it.
     */
    IData _nsDecls;
    // namespace

    public Stack<NamespaceContext>	namespaceContextStack = new Stack<NamespaceContext>();  

    /**
     * Value classes from findType; TYPE_VALUES and TYPE_STRING are compared directly with
     * NSField.getType(), so they must equal the field type numbers.
     */
    static final int TYPE_UNKNOWN = 3;
    static final int TYPE_NULL    = -1;
    static final int TYPE_STRING = 1;
    static final int TYPE_VALUES = 2;

    /**
     * Dimension classes from findDim, compared directly with NSField.getDimensions().
     */
    static final int DIM_SCALAR = 0;
    static final int DIM_ARRAY = 1;
    static final int DIM_TABLE = 2;

    //
    // new-style codes and messages

    private static final String CODE_MISSING_OBJECT				    = "VV-001";
    /**
     * Codes stored with each workspace error; the NV-020 code for a bad nil value is written
     * inline in checkNilAttrValue.
     */
    private static final String CODE_ORPHAN_OBJECT					= "VV-002";
    private static final String CODE_DIMENSION_MISMATCH				= "VV-003";
    private static final String CODE_TYPE_MISMATCH					= "VV-004";
    private static final String CODE_TAG_IS_ABSENT					= "VV-005";
    private static final String CODE_VALUE_IS_NULL					= "VV-006";
    private static final String CODE_NIL_SHOULD_NOT_EXIST			= "VV-007";
    private static final String CODE_FIELD_COUNT_MAXOCCURS          = "VV-008";
    private static final String CODE_FIELD_COUNT_MINOCCURS          = "VV-009";

    private static final String MESSAGE_MISSING_OBJECT 			    = "Missing Object";
    private static final String MESSAGE_ORPHAN_OBJECT			    = "Undefined Object found";
    private static final String MESSAGE_DIMENSION_MISMATCH		    = "Dimension mismatch";
    private static final String MESSAGE_TYPE_MISMATCH			    = "Type mismatch";
    private static final String MESSAGE_TAG_IS_ABSENT			    = "Field is absent, field must exist";
    private static final String MESSAGE_VALUE_IS_NULL			    = "Value cannot be null, allow null value=false";
    private static final String MESSAGE_ARRAY_EXPECTED		        = ", List expected";
    private static final String MESSAGE_SCALAR_EXPECTED			    = ", Single item expected";
    private static final String MESSAGE_TABLE_EXPECTED			    = ", Table expected";
    private static final String MESSAGE_STRING_EXPECTED			    = ", String expected";
    private static final String MESSAGE_VALUES_EXPECTED			    = ", Record expected";
    private static final String MESSAGE_OBJECT_EXPECTED			    = ", Object expected";

    /**
     * Replaced in validate() from a top-level "version" key; every attribute test in this class
     * builds on it.
     */
    private String attrPrefix = "@";    //  attribute prefix in IData

    /////////////////////////////////////////////////

    // names of the xsi attributes, built from the attribute prefix
    String nilAttribute;
    String typeAttribute;
    String schemaLocationAttribute;
    String noNamespaceSchemaLocationAttribute;

    /**
     * Property read once in the constructor into skipMandatoryFields.
     */
    private static final String SKIP_MANDATORY = "watt.core.validation.skipMandatoryFields";
    boolean skipMandatoryFields;

    /**
     * Exact spellings accepted for xsi:nil; only "true" and "1" actually nil a record or element.
     */
    private static final String[] XSINIL_VALID_VALUES = {"true", "1", "false", "0"};

}
