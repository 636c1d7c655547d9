package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Flat;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;
import java.util.Set;

/**
 * 
 *
 * Context interface.  Supports the getting/setting of common 
 * builder variables
 *
 */
public interface Context
{
	/**
	 * Contstant to be prepended to all attribute names
	 */
	static final String ATTR_PREFIX = "@";
	
//----------------------------------------------------------------------
//-- Setter methods
//----------------------------------------------------------------------

	/**
	 * Set the namespace
	 * @param ns Namespace object
	 */
	void setNamespace(Namespace ns);
	
	/**
	 * Set the NSPackage object 
	 * @param pkg NSPackage object
	 */
	void setNSPackage(NSPackage pkg);
	
	/**
	 * Set the interface name
	 * @param name
	 */
	void setInterfaceName(String name);
	
	/**
	 * Set the default record name 
	 * @param name
	 */
	void setRecordName(String name);
	
	/**
	 * 
	 * Set the field prefix for attributes
	 * @param aprefix
	 */
   void setAttributePrefix(String aprefix);
   
	/**
	 * Set the URI/Prefix pairs used by this converter
	 * @param pairs IData object of URI/Prefix pairs
	 */
	void setURIReferencePrefixPairs(IData pairs);
	
	/**
	 * Set the user-defined URI/Prefix pairs used by this converter
	 * 
	 * @param pairs IData object of user-defined URI/Prefix pairs
	 */
	void setUserDefinedURIReferencePrefixPairs(IData pairs); 
	
	/**
    * QNames assumed to be repeating.
    * Used to determine if maxOccur attribute is greater than one.
    * 
    * @param qnames Set of repeating qnames (may be null)
    */
	void setRepeatingQNames(HashSet qnames);

	/**
	 * Set the locale to be used when converting schemas
	 * @param locale
	 */
	void setLocale(Locale locale);
	
	/**
	 * Set the schema objects to be used throughout conversion.
	 * @param schemas An array of schemas
	 */
	void setSchemas(Schema[] schemas);
	
	/**
	 * Set whether to use the NCNameDecoder
	 * @param decode True if you want to use the NCNameDecoder
	 */
	void setUseNCNameDecoder(boolean decode);
	
	/**
	 * Set whether to create pipeline handlers for all types
	 * @param createDocs True to create pipeline handlers for all types
	 */
	void setCreateDocsForTypes(boolean createDocs);
	
   /**
    * Set whether all top level element refs should be made public and documents.
    * @param createAllElementRefsAsDocs True to create all top level element refs as public documents
    */
   void setCreateAllElementRefsAsDocs(boolean createAllElementRefsAsDocs);
   
	/**
	 * Set the schema domain to be used when generating Namespace objects
	 * @param domain
	 */
	void setSchemaDomain(String domain);
	
	/**
	 * Set the doctype domain string that will be used for representing doctype names. 
	 */
	void setDocTypeDomain(String domain);
	
	
   /**
    * Set whether doctypes should be created, when handling document types
    * @param registerDoctypes True if & when you want to create doctypes.
    */
   void setRegisterDoctypes(boolean registerDoctypes);
   
	/**
	 * Set schemaCompliant.  
	 * If true, then allow generation of Services with header and body.
	 * Also other new conversion routines will be activated.
	 * @param schemaCompliant
	 */
	void setSchemaCompliant(boolean schemaCompliant);
	
	/**
	 * Set textPreserved.  
	 * If true, then text and mixed content which do not conform to soap array
	 * style array representation would have text elements preserved as required 
	 * static fields in the associated pipeline record.
	 * @param textPreserved
	 */
	void setTextPreserved(boolean textPreserved);
	
	/**
	 * Set laxProcessing.  
     * If false, then text elements preserved as required static 
     * fields in the associated pipeline record are not allowed in the XML of the
     * composite type.  If true and the text element is not found during serialization, 
     * the field will stay null and no error will be generated.
     * If true and the text element is found during serialization, the xml
     * value will be set into the pipeline record field.
	 * Has no affect if textPreserved is false.
	 * @param laxProcessing
	 */
	void setLaxProcessing(boolean laxProcessing);

	/**
	 * Set namedText.  
	 * If true, then the name of the generated IS field for text node will be
	 * stored in the metadata as xmlnode.targetLocalName
	 * @param namedText
	 */
	void setNamedText(boolean namedText);

	/**
	 * Set leadingText.  
	 * If true, then leading text will be checked and added to the field
	 * @param leadingText
	 */
	void setLeadingText(boolean leadingText);

	/**
	 * Set generateXOPObjectForBase64Binary.  
	 * If true, then a field element of base64Binary schema type is generated as an object field
	 * @param generateXOPObjectForBase64Binary
	 */
   void setGenerateXOPObjectForBase64Binary(
         boolean generateXOPObjectForBase64Binary);

	
 //----------------------------------------------------------------------
//-- Getter methods
//----------------------------------------------------------------------

	/**
	 * Return the namespace
	 * @return Namespace object
	 */
	Namespace getNamespace();
	
	/**
	 * Return the NSPackage object
	 * @return NSPackage Object
	 */
	NSPackage getNSPackage();
	
	/**
	 * Return the interface name
	 * @return
	 */
	String getInterfaceName();
	
	/**
	 * Return the default record name 
	 * @return
	 */
	String getRecordName();
	
	/**
	 * Return the field prefix for attributes 
	 * @return
	 */
    String getAttributePrefix();
    
	/**
	 * Return the prefix value for a given URI reference
	 * @param uri URI to be resolved to a prefix
	 * @return Prefix value for a given URI reference
	 */
	String resolveURIReferenceToPrefix(String uri);
	
	/**
	 * Return the prefix/URI reference pairs used by this converter
	 * @return IData document of prefix/URI reference pairs
	 */
	IData getPrefixURIReferencePairs();
	
	/**
	 * Return the user defined prefix URI pairs
	 * if any
	 * 
	 * @return IData containing the user defined  prefix URI pairs.
	 * May be null.
	 */
	IData getUserDefinedPrefixURIReferencePairs();
	
	/**
    * Determines whether a qname is in the repeating names hashset.
    * 
    * @param qname QName to be tested.
    * @return True if qname is a member of the repeating qnames, False otherwise.
    */
	boolean isRepeatingQName(QName qname);
	
	/**
	 * Get the locale to be used when converting schemas
	 * @return A java Locale object
	 */
	Locale getLocale();

	/**
	 * Get the schemas being used by this converter
	 * @return An array of Schema objects
	 */
	Schema[] getSchemas();
	
	/**
	 * Get whether to use the NCNameDecoder
	 * @return True value 
	 */
	boolean useNCNameDecoder();
	
	/**
	 * Get whether to create pipeline handlers for all types
	 * @return True value 
	 */
	boolean createDocsForTypes();
	
   /**
    * Get whether to create all top level element refs public pipeline handlers
    * @return True value 
    */
   boolean createAllElementRefsAsDocs();
   
	/**
	 * Get the schema domain to be used when generating Namespace objects
	 * @return The schema object domain
	 */
	String getSchemaDomain();
	
	/**
	 * Get the value to be used for doctype domain for the import 
	 * @return The value to be used for the doctype domain
	 */
	String getDocTypeDomain();
	
	/**
	 * Get whether doc types should be registered, when handling document types
	 * @return
	 */
    boolean registerDoctypes();
    
	/**
	 * true if textPreserved is true
	 * @return boolean indicating whether textPreserved is true
	 */
	boolean textPreserved();
	
	/**
	 * true if schemaCompliant is true
	 * @return boolean indicating whether schemaCompliant is true
	 */
	boolean schemaCompliant();
	
	/**
	 * If false, then text elements preserved as required static 
	 * fields in the associated pipeline record are not allowed in the XML of the
	 * composite type.
	 * true if laxProcessing is true
	 * @return boolean indicating whether laxProcessing is true
	 */
	boolean laxProcessing();
	
	/**
	 * true if generateXOPObjectForBase64Binary is true
	 * @return boolean indicating whether generateXOPObjectForBase64Binary is true
	 */
   boolean isGenerateXOPObjectForBase64Binary();

	/**
	 * 
	 * @return boolean indicating whether namedText is true
	 */
	boolean namedText();
	
	/**
	 * 
	 * @return boolean indicating whether leadingText is true
	 */
	boolean leadingText();
	
	/**
    * Returns the flat model for the currently traversed node
    *
    * @return The current flat model
    */
	Flat getCurrentFlatModel();

    /**
     * Sets the current flat model to the given model
     * 
     * @param flatModel The new flat model
     */
	void setCurrentFlatModel(Flat flatModel);
	
	/**
	 * <P>Description:	Records a prefix/URI pair that was used.  </p>
	 * @param prefix
	 * @param uri
	 */
	void addUsedPrefixURIPair(String prefix, String uri);
	
	/**
	 * <P>Description:	Returns the prefix/URI pairs that were used.  </p>
	 * @return
	 */
	IData getUsedPrefixURIPairs();
	
	/**
	 * @return the records of the namespace record list
	 */
	NSRecord[] namespaceRecords();
	
	/**
	 * <P>Description:	Add this record to the namespace record list.  </p>
	 * @param nsr
	 */
	void addNamespaceRecord(NSRecord nsr);
	
	/**
    * We need to keep track of the NSRecords defined for the remote objects.
    * <p>This method stores the NSRecord under the given name which is the local part of the qname.
    *
    * @param qname - qname of a WmTag for a complex type used to create the object.
    * @param nsr the record to store
    */
	void putRemoteRecord(String qname, NSRecord nsr);
	
	/**
	 * 
	 * @param qname local part of an element name or a complex type name
	 */
	boolean containsRemoteRecord(String qname);
	
	/**
	 * Gets the NSRecord saved for the given QName of the WmTag.
	 *
	 * @param qname local part of an element name or a complex type name
	 */
	NSRecord getRemoteRecord(String qname);
	
   /**
    * Marks that a remote record is being created.
    */
	void setCreatingRemoteRecord();
	/**
	 * Resets the flag set by setCreatingRemoteRecord. Callers pair the two around building a
	 * remote record.
	 */
	void resetCreatingRemoteRecord();
	/**
	 * Returns true between setCreatingRemoteRecord and resetCreatingRemoteRecord.
	 */
	boolean isCreatingRemoteRecord();


	 /**
    * Maps the given alias to an NSRecord created for a type.
    */
    void putTypeRecord(String alias, NSRecord rec);

	 /**
    * Returns whether we have created an NSRecord for a type yet.
    *
    * @param alias -- String representation of the QName
    */
	 boolean containsTypeRecord(String alias);
	 
	 /**
    * Returns an NSRecord we have created for a type.
    *
    * @param alias -- String representation of the QName
    */
	NSRecord getTypeRecord(String alias);
    
    /**
  	 * Updates the derivation information for the given complex type reference.
  	 */
  	void updateExtended(WmComplexTypeRef awmComplexType);
  	
  	/**
  	 * @return Collection of generated type qnames.
  	 */
  	java.util.HashSet<QName> getGeneratedTypes();
    
    /**
     * @return Collection of descendants of the passed in qname.
     */
     java.util.HashSet<QName> getExtended(QName qname);
  	
  	/**
     * @return true if the given type is derived
     */
    boolean isDerivedType(QName qname);
  	
  	/**
  	 * Returns the elements substitutable for the given qname.
  	 * 
  	 * @param refQName
  	 * @return
  	 */
  	Set<WmElement> getElementsSubstitutableFor(QName refQName);

  	/**
  	 * Computes the substitution group name for the given element.
  	 * @param element
  	 * @return
  	 */
  	String computeSubstitutionGroupName(WmElement element);
  	
  	/**
  	 * Retrieves the wmElement from the given schemas for the given qname
  	 * @param qname
  	 * @return
  	 */
  	WmElement retrieveElement(QName qname);

  	/**
  	 * @return true if substitution groups are enabled
  	 */
  	boolean subsGroupsEnabled();
  	
  	/**
      * Builds the type derivation map.
      */
     void buildTypeDerivationMap();
     
    /**
     * fn for creating field refs for all seen complex types
     *
     */
    public boolean genAllTypes();

    /**
     * setter method for the genAllTypes flag
     * @param aval
     */
    void setGenAllTypes(boolean aval);

    /**
     * @param docType -- QName of schema type to be mapped.
     * @param record -- PipeLine record to be used as pipeline
     */
    public boolean mapDocType(QName docType, NSRecord record);

    /**
     * @param docType -- QName of schema type for which a doctype
     * was registered
     */
    public NSName getDocTypeForSchemaType(QName docType);

    /**
     * Add a fatal error message to the collection
     * @param errorCode Error code identifier for this message. Use ErrorMessage.NO_ERROR_CODE if you wish to bypass error code.
     * @param message
     */
	void addError(String errorCode, String message);

    /**
     * Add a fatal error message to the collection
     * @param errorCode Error code identifier for this message. Use ErrorMessage.NO_ERROR_CODE if you wish to bypass error code.
     * @param message
     */
	void addError(String errorCode, LocalizedMessage message);

    /**
     * Add a warning message to the collection
     * @param errorCode Error code identifier for this message. Use ErrorMessage.NO_ERROR_CODE if you wish to bypass error code.
     * @param message
     */
	void addWarning(String errorCode, LocalizedMessage message);

	/**
	 * getter method for error
	 * @return
	 */
	IData[] getErrors();
	
	/**
	 * getter method for warnings
	 * @return
	 */
	IData[] getWarnings();
	
	/**
	 * getter method for Status
	 * @return
	 */
    boolean isSuccessful();
    
}
