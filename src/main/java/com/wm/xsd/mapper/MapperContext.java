/*
 * Holds the mutable state of one mapping run: schemata keyed by target namespace, the
 * namespace-to-prefix table, schema file names, caches of generated complex, simple and array type
 * names, the wrapper type names for input document types, and collected warnings and errors.
 * getSchema creates a schema on first request for a namespace, assigning its prefix and file name,
 * and later requests reuse it. removeBogusSchemata and
 * removeWrapperComplexTypesForInputDocumentTypes prune that set. MapResult reads the final state
 * through the package-visible getters and fields.
 */
package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSNamedComponent;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSTypeDefinition;
import com.wm.xsd.mapper.resources.MapperExceptionBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

class MapperContext implements MapperConstants {

    /**
     * Prefix given by getSchema to a target namespace that has no prefix yet.
     */
    static final Name DEFAULT_PREFIX = Name.create("dx");

    /**
     * Target namespace string, which may be null, to its XSSchema.
     */
    private HashMap _xsSchemas;
    /**
     * Record id to a two-slot QName array of complex type names; the dim argument picks slot 0 or
     * 1.
     */
    private Hashtable _nsRecordQName;
    private HashMap<QName, QName> _createdElementQNames;
    /**
     * Simple type QName to a two-slot array of array type names, slot 0 for dimension 1 and slot 1
     * for dimension 2.
     */
    private Hashtable _simpleTypeArrayQNames;
    private Hashtable _simpleTypeQNames;
    /**
     * Static, so every context shares it; each constructor re-adds the same four Names, which the
     * set keeps once.
     */
    private static final HashSet _W3CSchemaNS = new HashSet(4);
    private Hashtable _schemaURLs;

    /**
     * The top entry is treated as the current schema by addImportToCurrentSchema and
     * getCurrentSchemaNS.
     */
    Stack _currentSchema;
    HashSet _typeNames;
    HashMap<QName, NSName> _xsdTypeNames;
    Vector _errors = null;
    Vector _warnings = null;
    Namespaces _namespaces;
    List _typeNamesForInputDocumentTypes;
	/**
	 * Created on first use by getUniqueName; holds the last suffix number handed out per base
	 * name.
	 */
	HashMap<String, Integer> _customizedNames = null;
	HashMap<QName, QName> _duplicatesResolved;

    public static final String WARNING_MSG = "warningMessage";
    public static final String ERROR_MSG = "errorMessage";

    MapperContext() {
        _xsSchemas = new HashMap(4);
        _nsRecordQName = new Hashtable(5);
        _simpleTypeArrayQNames = new Hashtable(5);
        _currentSchema = new Stack();
        _typeNames = new HashSet(6);
        _schemaURLs = new Hashtable(5);
        _namespaces = XSComponentFactory.createNamespaces();

        _W3CSchemaNS.add(SCHEMA_REC_10_NAME);
        _W3CSchemaNS.add(SCHEMA_10_2000_NAME);
        _W3CSchemaNS.add(SCHEMA_08_2000_NAME);
        _W3CSchemaNS.add(SCHEMA_1999_NAME);
        _typeNamesForInputDocumentTypes = new ArrayList();
        _simpleTypeQNames = new Hashtable(11);
        _duplicatesResolved = new HashMap<QName, QName>();
        _xsdTypeNames = new HashMap<QName, NSName>(5);
        _createdElementQNames = new HashMap<QName, QName>();
    }

    static MapperContext create() {
        return new MapperContext();
    }

    XSSchema getSchema(String targetNS) {
        XSSchema schema = (XSSchema)_xsSchemas.get(targetNS);
        if (schema == null) {
            String fileName = NO_TNS_FILE_NAME;
            Name namespace = null;
            if (targetNS != null) {
                namespace = Name.create(targetNS);
                // A namespace with no prefix yet is given dx; Namespaces.put appends a number when
                // dx is taken, so each such namespace gets its own prefix.
                if (!_namespaces.contains(namespace)) {
                    // we have to make up a prefix for the namespace
                    _namespaces.put(namespace, DEFAULT_PREFIX);
                }
                // The file name is the prefix plus .xsd, so a namespace whose prefix is dx gets
                // dx.xsd.
                Name prefix = _namespaces.getPrefix(namespace);
                fileName = Strings.cat(prefix.toString(), XSD_POSTFIX);
            }

            schema = XSComponentFactory.createSchema(targetNS);
            // addSchemaURL keeps the first file name per namespace, and caching the schema makes
            // later calls return this same instance.
            addSchemaURL(targetNS, fileName);

            _xsSchemas.put(targetNS, schema);
        }
        return schema;
    }

    /**
     * Adds a global element to the schema for qName's namespace. Returns null when
     * addElementDeclaration returns no XSElement, or when it does and the type was already in the
     * schema before this call and both elements' type QNames and type namespaces match; otherwise
     * returns the QName of the element addElementDeclaration returned.
     */
    QName addGlobleElementToSchema(QName qName, XSElement element) {
        XSSchema schema = getSchema(qName.getNamespace());
        // Taken before the add so the test reflects the schema as it was prior to this call.
        boolean typeWasPresent = schema.containsTypeDefinition(element.getTypeDefinition().getQName());
        Object existingElement = schema.addElementDeclaration(element);
        if (existingElement instanceof XSElement) {
	        // make sure the existing element has the same type QName as the one being added
	        if (typeWasPresent && element.getTypeDefinition().getQName().equals(((XSElement)existingElement).getTypeDefinition().getQName())
	            	&& ((XSElement)existingElement).getTypeDefinition().getQName().getNamespace().equals(element.getTypeDefinition().getQName().getNamespace())) {
	        	return null;
	        }
	        return ((XSNamedComponent)existingElement).getQName();	        
        }
        return null;
    }

    void addGlobleAttrToSchema(QName qName, XSAttribute attr) {
        XSSchema schema = getSchema(qName.getNamespace());
        schema.addAttributeDeclaration(attr);
    }

    void addGlobleTypesToSchema(QName typeName, XSTypeDefinition type) {
        XSSchema schema = getSchema(typeName.getNamespace());
        schema.addTypeDefinition(type);
    }

    /**
     * Returns the name stored for id in slot dim, or null for an unknown id; dim must be 0 or 1
     * because the array has two slots.
     */
    QName getComplexTypeQName(Object id, int dim) {
        if (_nsRecordQName.containsKey(id)) {
            QName[] qNameArray = (QName[])_nsRecordQName.get(id);
            return qNameArray[dim];
        }
        return null;
    }

    /**
     * First writer wins per slot: a filled slot is left unchanged and a dim of 2 or more is
     * ignored. For example, adding A then B for the same id at dim 0 keeps A, while adding B at
     * dim 1 fills the other slot.
     */
    void addComplexTypeQName(Object id, QName typeName, int dim) {
        QName[] qNameArray = null;

        /** dim constrained to be one of 0, 1 */
        if (dim >= 2) {
            return;
        }

        if (!_nsRecordQName.containsKey(id)) {
            qNameArray = new QName[2];
            qNameArray[dim] = typeName;
            _nsRecordQName.put(id, qNameArray);
        } else {
            qNameArray = (QName[])_nsRecordQName.get(id);
            if (qNameArray[dim] == null) {
                qNameArray[dim] = typeName;
            }
        }
    }

    /**
     * Non-null only for a QName passed earlier to addCreatedElementQName, since each name is
     * stored as its own value.
     */
    QName getCreatedElementQName(QName elementQName) {
    	return _createdElementQNames.get(elementQName);
    }
    
    void addCreatedElementQName(QName elementQName) {
    	_createdElementQNames.put(elementQName, elementQName);
    }
    
    /**
     * Dimensions 1 and 2 map to slots 0 and 1; any other dim, or an unknown stQName, yields null.
     */
    QName getSimpleTypeArrayQName(QName stQName, int dim) {
        QName[] qArray = null;
        if (dim > 2 || dim < 1) {
            return null;
        }
        if (_simpleTypeArrayQNames.containsKey(stQName)) {
            qArray = (QName[])_simpleTypeArrayQNames.get(stQName);
            if (qArray != null) {
                return qArray[dim - 1];
            }
        }
        return null;
    }

    /**
     * Same first-writer rule as addComplexTypeQName: setting X then Y for dim 2 leaves X in slot
     * 1. The array is put back even when it was already stored.
     */
    void setSimpleTypeArrayQName(QName stQName, QName arrayQName, int dim) {
        QName[] qArray = null;

        if (dim > 2 || dim < 1) {
            return;
        }

        if (_simpleTypeArrayQNames.containsKey(stQName)) {
            qArray = (QName[])_simpleTypeArrayQNames.get(stQName);
        } else {
            qArray = new QName[2];
        }

        if (qArray[dim - 1] == null) {
            qArray[dim - 1] = arrayQName;
        }

        _simpleTypeArrayQNames.put(stQName, qArray);
    }

    /**
     * Stores the message, localized to the JVM default locale, in a new IData under
     * warningMessage; createError does the same under errorMessage.
     */
    IData createWarning(LocalizedMessage msg) {
        IData warning = IDataFactory.create();
        IDataCursor idc = warning.getCursor();
        IDataUtil.put(idc, WARNING_MSG, msg.getLocalizedMessage(Locale.getDefault()));
        idc.destroy();
        return warning;
    }

    IData createError(LocalizedMessage msg) {
        IData error = IDataFactory.create();
        IDataCursor idc = error.getCursor();
        IDataUtil.put(idc, ERROR_MSG, msg.getLocalizedMessage(Locale.getDefault()));
        idc.destroy();
        return error;
    }

    /**
     * Errors keep the exception objects themselves, while warnings are turned into IData at once;
     * both vectors stay null until their first entry.
     */
    void addError(XSDMapperException e) {
        if (_errors == null) {
            _errors = new Vector();
        }
        _errors.addElement(e);
    }

    void addWarning(LocalizedMessage msg) {
        if (_warnings == null) {
            _warnings = new Vector();
        }
            _warnings.add(createWarning(msg));
    }

    void addNamespace(Name uri, String prefix, String fieldName)
        throws XSDMapperException {
        if (_namespaces.contains(uri)) {
            // already defined
            return;
        }

        if (prefix.startsWith(ATTRIBUTE_PREFIX)) {
            prefix = prefix.substring(1);
        }

        if (!NCName.validate(prefix)) {
            throw new XSDMapperException(
                MapperExceptionBundle.class,
                MapperExceptionBundle.INVALID_NC_NAME_PRFX,
                null,
                new String[] { prefix, fieldName });
        }

        _namespaces.put(uri, Name.create(prefix));
    }


    /**
     * Adds impor to the top schema unless that schema already imports the same namespace; a null
     * import or an empty stack is ignored.
     */
    void addImportToCurrentSchema(XSImport impor) {
        if (impor == null) {
            return;
        }
        if (!_currentSchema.isEmpty()) {
            XSSchema cs = (XSSchema)_currentSchema.peek();
            if (!cs.containsImport(impor.getNamespace())) {
                cs.addImport(impor);
            }
        }
    }

    XSSchema getCurrentSchema() {
        if (!_currentSchema.isEmpty()) {
            return (XSSchema)_currentSchema.peek();
        }
        return null;
    }

    /**
     * Null when there is no current schema or its target namespace is null.
     */
    Name getCurrentSchemaNS() {
        XSSchema schema = getCurrentSchema();
        if (schema != null) {
            String tns = schema.getTargetNamespace();
            if (tns == null) {
                return null;
            }
            return com.wm.util.Name.create(tns);
        }
        return null;
    }

    /**
     * Copies the cached schemata into a new array ordered by HashMap iteration, not by creation.
     */
    XSSchema[] getSchemata() {
        Iterator schemaIterator = _xsSchemas.values().iterator();
        XSSchema[] result = new XSSchema[_xsSchemas.size()];
        for (int i = 0; schemaIterator.hasNext(); i++) {
            result[i] = (XSSchema)schemaIterator.next();
        }
        return result;
    }

    Namespaces getNamespaces() {
        return _namespaces;
    }

    boolean isFromW3CSchemaNS(Name namespace) {
        return _W3CSchemaNS.contains(namespace);
    }

    Hashtable getSchemaURLs() {
        return _schemaURLs;
    }

    void addSchemaURL(String tns, String url) {
        // put in magic name for NULL target NS if there isn't a key for it yet
        Object targetNS;
        // A null tns is stored under IResult.NULL because Hashtable rejects null keys.
        if (tns == null) {
            targetNS = com.wm.xsd.mapper.IResult.NULL;
        } else {
            targetNS = tns;
        }
        if (!_schemaURLs.containsKey(targetNS)) {
            _schemaURLs.put(targetNS, url);
        }
    }

    void addTypeNameForInputDocumentType(QName name) {
        _typeNamesForInputDocumentTypes.add(name);
    }

    /**
     * Returns a new array each time, so callers cannot change the list through it.
     */
    QName[] getTypeNamesForInputDocumentTypes() {
        QName[] typeNames = new QName[_typeNamesForInputDocumentTypes.size()];
        _typeNamesForInputDocumentTypes.toArray(typeNames);
        return typeNames;
    }

    QName getSimpleTypeQName(QName name) {
        return (QName)_simpleTypeQNames.get(name);
    }

    void putSimpleTypeQName(QName name, QName generatedName) {
        _simpleTypeQNames.put(name, generatedName);
    }

    // remove schemata that ended up empty
    void removeBogusSchemata() {
        // Loops over the array from getSchemata, so removing entries from _xsSchemas inside the
        // loop does not disturb the iteration.
        XSSchema[] schemata = getSchemata();
        for (int i = 0; i < schemata.length; i++) {
            if (schemata[i].isEmpty()) {
                _xsSchemas.remove(schemata[i].getTargetNamespace());
            }
        }
    }

    // remove wrapper types from all schemata in which we created them
    void removeWrapperComplexTypesForInputDocumentTypes() {
        // Each wrapper name is removed from the schema of its own namespace, skipping namespaces
        // with no schema; the list is then cleared, so getTypeNamesForInputDocumentTypes returns
        // an empty array.
        QName[] typeNames = getTypeNamesForInputDocumentTypes();
        for (int i = 0; i < typeNames.length; i++) {
            XSSchema schema = (XSSchema)_xsSchemas.get(typeNames[i].getNamespace());
            if (schema != null) {
                schema.removeTypeDefinition(typeNames[i]);
            }
        }
        _typeNamesForInputDocumentTypes.clear();
    }

    /**
     * Returns base the first time it is seen, then base_1, base_2 and so on, because the stored
     * count starts at 0 and each later call stores the next number. For example, three calls with
     * Foo give Foo, Foo_1 and Foo_2.
     */
    String getUniqueName(String base) {
    	String newName = base;
    	int cur = 0;
    	if ( _customizedNames == null ) {
    		_customizedNames = new HashMap<String, Integer>();
    	}
        Integer curCount = _customizedNames.get(base);
        if ( curCount != null ) {
        	cur = curCount.intValue() + 1;
        	newName = newName + "_" + cur;
        }
        _customizedNames.put(base, new Integer(cur));
    	return newName;
    }
}
