/*
 * Holds the options and accumulated state of one schema-to-document conversion run. Setters fill
 * in the options before the run, getters read them during it, and several collections gather what
 * the run produces: records, remote and type records, used prefix pairs, errors and warnings.
 * Namespace prefixes resolve through three layers: user-defined pairs, then pairs taken from a
 * schema, then a small static default table. The type-derivation and substitution-group indexes
 * are built from the configured schemas plus those registered in each schema's domain, so
 * setSchemas and setNamespace must come before buildTypeDerivationMap or
 * getElementsSubstitutableFor.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * One instance carries state for a single run; the collections only grow or get replaced and are
 * never reset, so reuse carries earlier results forward.
 */
public class ContextImpl implements Context {

	/**
	 * Shared by every instance and never modified after creation. It is consulted last when
	 * resolving a URI and is overridden by both other tables when the pairs are merged.
	 */
	static final Hashtable _defaultURIReferencePrefixPairs = createDefaultURIReferencePrefixPairs();

	// constants
	private static final String	PROPERTY_ENABLE_SUBS_GROUPS = "watt.core.schema.generateSubstitutionGroups";
        private static final String     PROPERTY_GEN_ALL_TYPES = "watt.core.schema.generateAllTypeDocuments";

	// instance members
	String _ifcName;
	String _recordName;
	String _attrPrefix;
	Namespace _ns;
	NSPackage _pkg;
	/**
	 * May stay null. getElementsSubstitutableFor adds names to the set passed in, so the caller's
	 * set is changed in place.
	 */
	HashSet _repeatingQNames;
	Locale _locale;
	Schema[] _schemas;
	boolean _useNCNameDecoder;
	boolean _createDocsForTypes;
	boolean _genSubs;
	boolean _genAllElementRefs;
        boolean _genAllTypes;
	boolean _schemaCompliant;
	boolean _textPreserved;
	boolean _laxProcessing;
	boolean _optimizeForBase64Binary;
	boolean _namedText;
	boolean _leadingText;
	Vector _records;
	/**
	 * Both URI-to-prefix tables are keyed by namespace URI; the user-defined one takes precedence
	 * over this schema-derived one.
	 */
	Hashtable _uriReferencePrefixPairs;
	Hashtable _userDefinedURIReferencePrefixPairs;
	/**
	 * Keyed the other way round, prefix to URI, recording the pairs actually used during
	 * generation.
	 */
	IData _usedUriPrefixPairs;
	Hashtable _remoteRecords;
	Hashtable _typeRecords;
	/**
	 * Filled by updateExtended; getGeneratedTypes hands out this same live set rather than a copy.
	 */
	java.util.HashSet<QName>	_extendedTypes;
	Vector _errors;
	Vector _warnings;
	/**
	 * Stays null until the first getElementsSubstitutableFor call, then caches the whole index;
	 * schemas changed afterwards are not reflected.
	 */
	Map<QName,Set<WmElement>> _substitutionGroups=null;
	/**
	 * Maps a base type name to the names of types whose hierarchy lists it; filled only by
	 * buildTypeDerivationMap.
	 */
	HashMap<QName,java.util.HashSet<QName>> _derivedTypeIndex;
	/**
	 * Names of types that have at least one base other than themselves and anyType.
	 */
	java.util.HashSet<QName>		      _derivedList;
	/**
	 * Local record of the mappings passed to mapDocType; a later mapping for the same type
	 * replaces the earlier one.
	 */
	HashMap<QName,NSName>	_docTypeMap;

	Flat _currentFlatModel;
	boolean _creatingRemoteRecord;
	String	_schemaDomain;
	
	boolean _registerDoctypes;
	String	_doctypeDomain;

	ContextImpl() {
        super();
		_records = new Vector();
		_uriReferencePrefixPairs = new Hashtable();
		_userDefinedURIReferencePrefixPairs = new Hashtable();
		_usedUriPrefixPairs = IDataFactory.create();
		_remoteRecords = new Hashtable();
		_typeRecords = new Hashtable();
		_extendedTypes = new java.util.HashSet<QName>();
		_derivedTypeIndex = new HashMap<QName,java.util.HashSet<QName>>();
		_derivedList = new java.util.HashSet<QName>();
		_errors = new Vector();
		_warnings = new Vector();
		
		// Read once per instance at construction; Boolean.valueOf yields true only for the text
		// "true" (any case), so a missing or other value leaves substitution groups off.
		_genSubs = Boolean.valueOf (System.getProperty (PROPERTY_ENABLE_SUBS_GROUPS, "false")).booleanValue();
		_docTypeMap = new HashMap();
	}

	/** INTERFACE IMPLEMENTATION **/

	public void setNamespace(Namespace ns) {
		_ns = ns;
	}

	public void setNSPackage(NSPackage pkg) {
		_pkg = pkg;
	}

	public void setInterfaceName(String ifcName) {
		_ifcName = ifcName;
	}

	public void setRecordName(String recordName) {
		_recordName = recordName;
	}

	public void setAttributePrefix(String attrPrefix) {
		_attrPrefix = attrPrefix;
	}
	
	public void setLocale(Locale locale) {
		_locale = locale;
	}

	public void setSchemas(Schema[] schemas) {
		_schemas = schemas;
	}

	public void setUseNCNameDecoder(boolean use) {
		_useNCNameDecoder = use;
	}

	public void setCreateDocsForTypes(boolean create) {
		_createDocsForTypes = create;
	}

	public boolean subsGroupsEnabled () {
		return _genSubs;
	}

	public void setCreateAllElementRefsAsDocs(boolean flag) {
		_genAllElementRefs = flag;
	}

	public boolean genAllTypes() {
		return _genAllTypes;
	}

	public void setGenAllTypes(boolean b) {
		_genAllTypes = b;
	}

	
	public void setSchemaDomain(String d) {
		_schemaDomain = d;
	}

	public void setDocTypeDomain(String d) {
		_doctypeDomain = d;
	}


	public void setRegisterDoctypes(boolean b) {
		_registerDoctypes = b;
	}

	public void setSchemaCompliant(boolean b) {
		_schemaCompliant = b;
	}

	public void setTextPreserved(boolean b) {
		_textPreserved = b;
	}

	public void setLaxProcessing(boolean b) {
		_laxProcessing = b;
	}

	public void setLeadingText(boolean b) {
		_leadingText = b;
	}

	public void setNamedText(boolean b) {
		_namedText = b;
	}

	public void setGenerateXOPObjectForBase64Binary(boolean b) {
		_optimizeForBase64Binary = b;
	}

	/**
	 * A null argument leaves the current table untouched; otherwise every earlier entry is dropped
	 * before copying. Hashtable rejects null keys or values, so such an entry throws.
	 */
	public void setURIReferencePrefixPairs(IData idata) {
		if (idata == null)
			return;
		_uriReferencePrefixPairs.clear();
		IDataCursor cursor = idata.getCursor();
		while (cursor.next())
			_uriReferencePrefixPairs.put(cursor.getKey(), cursor.getValue());
	}

	public void setRepeatingQNames(HashSet repeatingQNames) {
		_repeatingQNames = repeatingQNames;
	}

	public Namespace getNamespace() {
		return _ns;
	}

	public NSPackage getNSPackage() {
		return _pkg;
	}

	public String getInterfaceName() {
		return _ifcName;
	}

	public String getRecordName() {
		return _recordName;
	}

	/** Returns the attribute prefix, "@" when none has been set.
 	 */
	public String getAttributePrefix() {
          if ( _attrPrefix != null ) {
	    return _attrPrefix;
	  }
	  return "@";
	}
	
	public Locale getLocale() {
		return _locale;
	}

	public Schema[] getSchemas() {
		return _schemas;
	}

	public boolean useNCNameDecoder() {
		return _useNCNameDecoder;
	}

	public boolean createDocsForTypes() {
		return _createDocsForTypes;
	}

	public boolean createAllElementRefsAsDocs() {
		return _genAllElementRefs;
	}
	public String  getSchemaDomain() {
		return _schemaDomain;
	}

	public String  getDocTypeDomain() {
		return _doctypeDomain;
	}

	public boolean registerDoctypes() {
		return _registerDoctypes;
	}

	public boolean schemaCompliant() {
		return _schemaCompliant;
	}

	public boolean textPreserved() {
		return _textPreserved;
	}

	public boolean laxProcessing() {
		return _laxProcessing;
	}

	public boolean namedText() {
		return _namedText;
	}

	public boolean leadingText() {
		return _leadingText;
	}

	public boolean isGenerateXOPObjectForBase64Binary() {
		return _optimizeForBase64Binary;
	}

	/**
	 * Lookup order is user-defined, then schema-derived, then defaults; the first non-null prefix
	 * wins, and a null URI or an unknown one gives null.
	 */
	public String resolveURIReferenceToPrefix(String xmlns) {
		if (xmlns != null) {
			String prefix = null;
			// check user defined pairs first
			prefix = (String) _userDefinedURIReferencePrefixPairs.get(xmlns);
			if (prefix == null)
			// then the schema ns -> prefix definitions
				prefix = (String)_uriReferencePrefixPairs.get(xmlns);
			if (prefix == null)
				prefix = (String) _defaultURIReferencePrefixPairs.get(xmlns);
			return prefix;
		}
		return null;
	}

	/**
	 * putAll runs in reverse priority so later layers overwrite earlier ones. If a URI is mapped
	 * to "d" by default and "u" by the user, the result holds "u", matching
	 * resolveURIReferenceToPrefix.
	 */
	public IData getPrefixURIReferencePairs() {
		Hashtable consolidatedURIRefPairs = new Hashtable();
		consolidatedURIRefPairs.putAll(_defaultURIReferencePrefixPairs);
		consolidatedURIRefPairs.putAll(_uriReferencePrefixPairs);
		consolidatedURIRefPairs.putAll(_userDefinedURIReferencePrefixPairs);
		IData data = IDataFactory.create(consolidatedURIRefPairs.size());
		IDataCursor dataCursor = data.getCursor();
		Map.Entry mapEntry = null;
		Iterator iter = consolidatedURIRefPairs.entrySet().iterator();
		while( iter.hasNext() ) {
			mapEntry = (Map.Entry) iter.next();
			ValuesEmulator.put(dataCursor, (String) mapEntry.getKey(), (String) mapEntry.getValue());
		}
		return data;
	}

	/**
	 * Stored prefix first, the reverse of the lookup tables.
	 */
	public void addUsedPrefixURIPair(String prefix, String uri) {
		IDataCursor idc = _usedUriPrefixPairs.getCursor();
		IDataUtil.put(idc, prefix, uri);
	}

	public IData getUsedPrefixURIPairs() {
		return _usedUriPrefixPairs;
	}

	/**
	 * With no repeating set configured, no name counts as repeating.
	 */
	public boolean isRepeatingQName(QName name) {
		if (_repeatingQNames != null)
			return _repeatingQNames.contains(name);
		else
			return false;
	}

	public Flat getCurrentFlatModel() {
		return _currentFlatModel;
	}

	public void setCurrentFlatModel(Flat flat) {
		_currentFlatModel = flat;
	}

	/**
	 * Returns a new array in the order the records were added; changing it does not affect the
	 * stored vector.
	 */
	public NSRecord[] namespaceRecords() {
		NSRecord[] recordArray = new NSRecord[_records.size()];
		_records.copyInto(recordArray);
		return recordArray;
	}

	public void addNamespaceRecord(NSRecord record) {
		_records.addElement(record);
	}
	
	/**
	 * Remote records and type records sit in separate tables, so the same name can be present in
	 * one and absent from the other.
	 */
	public boolean containsRemoteRecord(String remoteRecordName) {
		return _remoteRecords.containsKey(remoteRecordName);
	}
	
	public void putRemoteRecord(String name, NSRecord remoteRecord) {
		_remoteRecords.put(name, remoteRecord);
	}
	
	public NSRecord getRemoteRecord(String name) {
		return (NSRecord) _remoteRecords.get(name);
	}

	public boolean containsTypeRecord(String remoteRecordName) {
		return _typeRecords.containsKey(remoteRecordName);
	}
	
	public void putTypeRecord(String name, NSRecord remoteRecord) {
		_typeRecords.put(name, remoteRecord);
	}
	
	public NSRecord getTypeRecord(String name) {
		return (NSRecord) _typeRecords.get(name);
	}

	/**
	 * A plain flag with no count: a nested set followed by one reset clears it for the outer
	 * caller too.
	 */
	public void setCreatingRemoteRecord() {
		_creatingRemoteRecord = true;
	}

	// Collect all extended types
	public void updateExtended(WmComplexTypeRef type) {
		QName typeName = type.getQName();
		_extendedTypes.add(typeName);
	}

	public java.util.HashSet<QName> getGeneratedTypes() {
		return _extendedTypes;
	}

	/**
	 * Returns the live set of types listing this one as a base, or null when none were recorded,
	 * including when buildTypeDerivationMap never ran or returned early.
	 */
	public java.util.HashSet<QName> getExtended(QName type) {
		return  _derivedTypeIndex.get(type);
	}

	public boolean isDerivedType(QName type) {
		return _derivedList.contains(type);
	}

	public void resetCreatingRemoteRecord() {
		_creatingRemoteRecord = false;
	}

	public boolean isCreatingRemoteRecord() {
		return _creatingRemoteRecord;
	}
	
	/*
	  Each complexType holds its type hierarchy (the set of its base types).
	  The logic here inverts this index by building the link from parent to child.
	*/
	public void buildTypeDerivationMap() {
		// Only needed if we are generating doc refs for types
		if (!_createDocsForTypes) return;  
		// When all types are generated and doctypes are not registered, the index is skipped, so
		// getExtended returns null and isDerivedType false for every type.
		if (_genAllTypes && !_registerDoctypes) return;
		Name ANY_TYPE = Name.create("anyType");
		// Takes in domain schemas as well, so derivations declared in a registered schema of the
		// same domain are indexed too.
		Schema[] all = getAllSchemas();
		for (int i = 0; i < all.length; i++ ) {
			Schema s = all[i];
			Enumeration e = s.types();
			while (e.hasMoreElements()) {
				ContentType ct = (ContentType) e.nextElement();
				// 2 = complex type
				if(ct.getType() != ContentType.TYPE_COMPLEX) continue;
				WmComplexType wmct = (WmComplexType)ct;
				HashSet hs = wmct.getTypeHeirarchy();
				QName us = wmct.getQName();
				// A type with no hierarchy recorded is neither indexed nor marked derived.
				if (hs==null) continue;
				com.wm.lang.schema.util.Iterator hsi = hs.iterator();
				boolean isDerived = false;
				while (hsi.hasNext()) {
					QName superType = (QName)hsi.next();
					// Reference comparison: the type's own name is skipped only when the hierarchy
					// holds that same QName object.
					if (superType==us) continue;
					if (superType.getLocalName() == ANY_TYPE) continue;
					java.util.HashSet<QName> sths = _derivedTypeIndex.get(superType);
					if (sths==null) {
						sths = new java.util.HashSet<QName>();
						_derivedTypeIndex.put(superType,sths);
					}
					// Example: if type C's hierarchy holds C, B and A, C is added to the sets
					// under both B and A, and C then goes into the derived list.
					sths.add(us);
					isDerived = true;
				}
				if (isDerived) _derivedList.add(us);
				
			}
		}
	}
	
	// Registered schemas of each schema's domain, followed by the schema itself
	private Schema[] getAllSchemas() { 
		// Requires setSchemas and setNamespace first. For each configured schema, the schemas
		// registered for its target namespace and domain come before the schema itself, with no
		// removal of duplicates.
		int ni = _schemas.length;
		ArrayList<Schema> allSchemas = new ArrayList();
		for (int ix = 0; ix < ni; ix++){
			String targetNS = _schemas[ix].getTargetNamespace();
			String domain   = _schemas[ix].getSchemaDomain();
			NSName[] names = SchemaRegistry.resolveDomain (targetNS, domain);
			if (names != null) {
				for(int jx = 0;  jx<names.length; jx++) {
					// The node is cast to NSSchema without checking its type.
					NSSchema s = (NSSchema)_ns.getNode(names[jx]);
					allSchemas.add(s);
				}
			}
			allSchemas.add(_schemas[ix]);
		}
		Schema[] all = new Schema[allSchemas.size() ]; 
		all = allSchemas.toArray (all);
		return all;
	}


	/**
     * Get all elements that may substitute for an element with a certain QName
     *
     * @param headElementName QName with substitutionGroup name
     *
     * @return Set<WmElement> elements substitutable for this group name
     */
	public Set<WmElement> getElementsSubstitutableFor(QName headElementName) {
		// The index covers every element of every schema from getAllSchemas and is built once, on
		// the first call.
		if (_substitutionGroups == null) {
			_substitutionGroups = new HashMap();
			// enumerate all elements from namespace
			Schema[] all = getAllSchemas();
			for(Schema eachSchema :all) {
				for(WmElement eachElement:eachSchema.getElements()) {
					if (eachElement.getSubstitutableFor() != null) {
						com.wm.lang.schema.util.Iterator it = eachElement.getSubstitutableFor().iterator();
						while (it.hasNext()) {
							QName substitutableElementName = (QName)it.next();
							// An element naming several heads is added under each one, so the same
							// element can appear in more than one group.
							Set<WmElement> substitutingElements = (Set)_substitutionGroups.get(substitutableElementName);
							if (substitutingElements == null) {
								substitutingElements = new java.util.HashSet<WmElement>();
								_substitutionGroups.put(substitutableElementName,substitutingElements);
							}
							substitutingElements.add(eachElement);
							// A substitute for a repeating head becomes repeating itself. The
							// branch is reached only when the repeating set exists, because
							// isRepeatingQName returns false otherwise.
							if (isRepeatingQName(substitutableElementName)) {
								_repeatingQNames.add(eachElement.getQName());
							}
						}
					}
				}
			}
		}
		// Null when no element names this head, rather than an empty set.
		return _substitutionGroups.get(headElementName);
	}




     /**
     * Register a doctype to handle all instances of this type
     *
     * @param schemaType QName which denotes heirarchial type
     * @param rec NSRecord which denotes doctype
     *
     * @return true
     */
	public boolean mapDocType(QName schemaType,NSRecord rec) {
		// Registers the mapping with the shared registry first, then records it locally for
		// getDocTypeForSchemaType; the return value is always true.
		SchemaDoctypeRegistry.resolve (schemaType,rec);
		_docTypeMap.put(schemaType,rec.getNSName());
		return true;
	}

	public NSName getDocTypeForSchemaType(QName schemaType) {
		return _docTypeMap.get(schemaType);
	}

	/**
	 *  Compute a substitution element name.  Examine XSD to determine what
	 *  substitution name should be given instead of one which combines the
 	 *  all parent element names
	 */
	public String	computeSubstitutionGroupName (WmElement element) {
		// No heads gives null; a single head gives that head's display name directly.
		if (element.getSubstitutableFor() == null || 
			element.getSubstitutableFor().size() == 0) return null;
	        if (element.getSubstitutableFor().size() == 1) {
			return ((QName)element.getSubstitutableFor().iterator().next()).toDisplayString();
		} else { // multiply derived element.  Let's try to determine best name
			com.wm.lang.schema.util.Iterator it1 = element.getSubstitutableFor().iterator();
			while (it1.hasNext()) {
				QName substitutableElementName = (QName)it1.next();
				WmElement substitutableElement = retrieveElement(substitutableElementName);
				// With several heads, the chosen name is the head whose own substitution list is
				// exactly one shorter than this element's, that is, its nearest head in the chain.
				// For example, an element listing 3 heads picks the head that lists 2. If none
				// matches, the result is null. A head that retrieveElement cannot find is
				// skipped.
				if (substitutableElement != null &&
				    substitutableElement.getSubstitutableFor() != null &&
				    substitutableElement.getSubstitutableFor().size() == 
					element.getSubstitutableFor().size() - 1) {
					return substitutableElementName.toDisplayString();
				}
			}
			return null;
		}
	}

	/** take qualfied name and retrieve element from namespace.
	 * @param elementName 
	 * @return the element, or null if it is not found
	 */
	public WmElement retrieveElement(QName elementName) {
		// Search scope depends on the name: with a namespace, the schemas registered for it in the
		// schema domain; without one, only configured schemas that have no target namespace.
		Namespace ns = getNamespace();
		Schema[] schemaArray = getSchemas();
		String xmlns = elementName.getNamespace();
		WmElement element = null;
		NSSchema schema = null;
		if ( xmlns != null ){
			NSName[] qnames = SchemaRegistry.resolve(xmlns, getSchemaDomain());
			// loop through the resolved schemas till we find the element
			if ( qnames != null ) {
				for ( int index = 0; index < qnames.length; index++ ) {
					NSNode node = ns.getNode(qnames[index]);
					// Resolved names whose node is missing or is not a schema are passed over; the
					// first schema holding the local name wins.
					if ( node != null && node.getNodeTypeObj().equals(NSSchema.TYPE) ) {
						schema = (NSSchema)node;
						element = schema.getElement(elementName.getNCName());
						if (element != null) 
							break;
					}
				}
			}
		} else {
			if ( schemaArray != null ) {
				for (int i = 0; i < schemaArray.length; i++ ) {
					if (schemaArray[i].getTargetNamespace() == null) {
						element = schemaArray[i].getElement(elementName.getNCName());
						if (element != null) {
							// The configured schema is cast to NSSchema so its prefix pairs can be
							// read below.
							schema = (NSSchema)schemaArray[i];
							break;
						}
					}
				}
			}
		}
		if (element != null) {
			// A successful lookup replaces the schema-derived prefix table with the found schema's
			// pairs, which changes what later resolveURIReferenceToPrefix calls return.
			setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());
		}
		return element;
	}

	/**
	 * Builds the static fallback table of fixed namespace URIs and their prefixes.
	 */
	private static final Hashtable createDefaultURIReferencePrefixPairs() {
		Hashtable _default = new Hashtable();
		_default.put("http://www.w3.org/XML/1998/namespace", "xml");
		_default.put("urn:uuid:C2F41010-65B3-11d1-A29F-00AA00C14882/", "dt");
		return _default;
	}

	public void addError(String errorCode, String errorMessage) {
		// Each error is stored as a Values record with the keys errorCode and errorMessage;
		// getErrors returns these records.
		Object[][] o = { {"errorCode", errorCode}, {"errorMessage", errorMessage}};
		Values error = new Values(o);
		_errors.addElement(error);
	}

	public void addError(String errorCode, LocalizedMessage errorMessage) {
		// The message is localized with the locale current at the time of the call, so setLocale
		// must come before errors are added.
		Object[][] o = { {"errorCode", errorCode}, {"errorMessage", errorMessage.getLocalizedMessage(_locale)}};
		Values error = new Values(o);
		_errors.addElement(error);
	}

	public void addWarning(String errorCode, LocalizedMessage errorMessage) {
		Object[][] o = { {"errorCode", errorCode}, {"errorMessage", errorMessage.getLocalizedMessage(_locale)}};
		Values error = new Values(o);
		// Warnings use the same record shape as errors but are kept apart and do not affect
		// isSuccessful.
		_warnings.addElement(error);
	}

	public IData[] getErrors() {
		// Returns null, not an empty array, when nothing was recorded; callers must check for
		// null.
		if (_errors.isEmpty())
			return null;
		IData[] idataArray = new IData[_errors.size()];
		_errors.copyInto(idataArray);
		return idataArray;
	}

	public IData[] getWarnings() {
		if (_warnings.isEmpty())
			return null;
		IData[] idataArray = new IData[_warnings.size()];
		_warnings.copyInto(idataArray);
		return idataArray;
	}

	public boolean isSuccessful() {
		// True only while no error has been added; warnings do not count.
		return _errors.isEmpty();
	}

	public IData getUserDefinedPrefixURIReferencePairs() {
		if (_userDefinedURIReferencePrefixPairs == null)
			return null;
		// Returns a fresh IData holding only the user-defined pairs, keyed by URI, without the
		// schema or default layers.
		IData data = IDataFactory.create();
		IDataCursor dataCursor = data.getCursor();
		Map.Entry entrySetVal = null;
		Iterator iter = _userDefinedURIReferencePrefixPairs.entrySet().iterator();
		while( iter.hasNext() ) {
			entrySetVal = (Map.Entry) iter.next();
			ValuesEmulator.put(dataCursor, (String) entrySetVal.getKey(), entrySetVal.getValue());
		}
		return data;
	}

	public void setUserDefinedURIReferencePrefixPairs(IData idata) {
		if (idata == null)
			return;
		// Like setURIReferencePrefixPairs: null is ignored, anything else fully replaces the
		// user-defined table.
		_userDefinedURIReferencePrefixPairs.clear();
		IDataCursor cursor = idata.getCursor();
		while (cursor.next())
			_userDefinedURIReferencePrefixPairs.put(cursor.getKey(), cursor.getValue());
	}

	/**
	 * Prints each name collected by updateExtended to standard output, one line per type, in
	 * hash-set order.
	 */
	public void dumpExtended() {
		Iterator<QName> i = _extendedTypes.iterator();
		while (i.hasNext()) {
			System.out.println("init gen: " + i.next());
		}
	}
	
}
