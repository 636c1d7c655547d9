package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.Strings;

import java.util.Enumeration;
import java.util.Hashtable;

class XSDContext
extends WSDWorkspace
implements WSDLKeys{


  static final int PADDING = 1;
  // -------------------------------------------------------------------------
  // Instance variables
  // -------------------------------------------------------------------------

  private int _nextID = PADDING;


  static final String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "ST";

  static final String XML_PROLOG = "<?xml version=\"1.0\"?>\n";

  static final String SCHEMA_OPEN = "<xsd:schema";
  static final String ELEMENT_FORM_DEFAULT = "elementFormDefault=\"qualified\"";
  static final String ATTRIBUTE_FORM_DEFAULT = "attributeFormDefault=\"qualified\"";
  static final String HTTP = " \"http://";
  static final String CLOSE = "/\">\n";


  static final String IMPORT = "<xsd:import namespace=\"";
  static final String IMPORT_NO_NS = "<xsd:import ";
  static final String SCHEMA_LOCATION = " schemaLocation=\"";
  static final String SCHEMA_CLOSE = "\n</xsd:schema>";
  static final String XSD_FILE_EXT = ".xsd";
  static final String XMLNS = "xmlns:";
  static final String DEFAULT_XMLNS = "xmlns=\"";


  static final String SOAP_ENC_NS = "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"";
  static final String IMPORT_SOAP_ENC = "<xsd:import namespace=\"http://schemas.xmlsoap.org/soap/encoding/\" " +
                                           "schemaLocation=\"http://schemas.xmlsoap.org/soap/encoding/\"/>";

  static final String TARGET_NAMESPACE = "targetNamespace=\"";


  private String _defName = "default";

  // Hashtable of Name(URI) -> Name(Prefix)
  private Hashtable _namespaceDecls;

  //Hashtable of (Name(URI) -> StringBuffer(XSDSource))
  Hashtable _tnsXSD;

  // Hashtable of Name(URI) -> HashSet(TNS-prefixes)
  Hashtable _tnsPrefixes;

  // Hashtable of Name(URI) -> String(padding)
Hashtable _tnsPadding;

// a temporary holder for target names
  HashSet _targetHoler;

  // counter for storing the number of fields with the same name in the top level
  Hashtable _dupTopFields;

  // counter for storing the number of terms with the same name in the schema
  Hashtable _dupSoapNames;

  // set to hold the MessageSrcBuilder simple type instances, so they only get created once
  HashSet _dupSimpleType;

  // hashtable to store previously built non-namespace simple types
  Hashtable _topNoNsST;

  Hashtable _tnsDeclaredTypes;
  Hashtable _tnsDeclaredElements;

  boolean _hasTopAlready = false;

  Name _rootUri; // the Name for the default URI

  private boolean _useSoapArray;
  private boolean _isWSDL;

  private int _nextPrefix = 1;

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------


  XSDContext()
  {
    _namespaceDecls = new Hashtable(11);
    _tnsXSD = new Hashtable(11);
    _tnsPrefixes = new Hashtable(11);
    _tnsPadding = new Hashtable(11);
    _targetHoler = new HashSet();
    _dupTopFields = new Hashtable();
    _dupSoapNames = new Hashtable();
    _dupSimpleType = new HashSet();
    _topNoNsST = new Hashtable(5);
    _useSoapArray = true;
    _isWSDL = false;
    _tnsDeclaredTypes = new Hashtable();
    _tnsDeclaredElements = new Hashtable();
    // add the prefixes here
    addNamespacePrefix(SCHEMA_REC_NS, MessageSrcBuilder.XSD_PREFIX);
    addNamespacePrefix(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
  }


  XSDContext(boolean useSoapArray)
  {
    _namespaceDecls = new Hashtable(11);
    _tnsXSD = new Hashtable(11);
    _tnsPrefixes = new Hashtable(11);
    _tnsPadding = new Hashtable(11);
    _targetHoler = new HashSet();
    _dupTopFields = new Hashtable();
    _dupSoapNames = new Hashtable();
    _dupSimpleType = new HashSet();
    _topNoNsST = new Hashtable(5);
    _useSoapArray = useSoapArray;
    _tnsDeclaredTypes = new Hashtable();
    _tnsDeclaredElements = new Hashtable();
    _isWSDL = false;
    // add the prefixes here
    addNamespacePrefix(SCHEMA_REC_NS, MessageSrcBuilder.XSD_PREFIX);
    if (useSoapArray) {
      addNamespacePrefix(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
    }
  }


  // -------------------------------------------------------------------------
  // instance methods
  // -------------------------------------------------------------------------


  void setRootUri(Name uri) {
    _rootUri = uri;
  }


  Name getRootUri() {
    if (_rootUri == null) {
      return SoapConstants.WEBM_DEFAULT_NAMESPACE;
    }
    return _rootUri;
  }




  /**
   * set the name for the service or doctype this is the based on.
   */
  void setName(String name) {
    _defName = name;
  }


  /**
   * get the name for the service or doctype this is the based on.
   */
  String getName() {
    return _defName;
  }


  /**
   * Given a namespace URI,
   * create a prefix for it by appending the next unique integer to
   * the prefix string "ST".
   */
  String createNamespacePrefix(Name uri) {
    return createNamespacePrefix(uri, null);
  }

  /**
   * Given a namespace URI and a preferred prefix string,
   * use that prefix string unless it's already in use;
   * otherwise, create a prefix by appending the next unique integer to
   * the default prefix string "ST".
   */
  String createNamespacePrefix(Name uri, Name preferredPrefix) {
    Name prefix = (Name)_namespaceDecls.get(uri);

    if (prefix == null) {
      // A preferred prefix is used only if no other URI already holds it. Otherwise a generated
      // prefix such as "ST1", then "ST2", is used. Once a URI has a prefix, later calls return it
      // unchanged.
      if ((preferredPrefix == null) || isValueInHash(_namespaceDecls, preferredPrefix)) {
        prefix = Name.create(PREFIX_FOR_GENERATED_NAMESPACE_PREFIX + Integer.toString(_nextPrefix++));
      }
      else {
        prefix = preferredPrefix;
      }
      _namespaceDecls.put(uri, prefix);
    }

    return prefix.toString();
  }

  /**
   * This is a linear scan over all values, since a Hashtable indexes only by key.
   */
  private static boolean isValueInHash(Hashtable ht, Object value) {
    for (Enumeration e = ht.elements(); e.hasMoreElements();) {
      Object object = e.nextElement();
      if (value.equals(object)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the prefix for a namespace uri.
   * Return null if not yet declared.
   * We don't create one automatically because we want to be able
   * to tell the difference between a already defined namespace,
   * versus one that needs to be created.
   */
  public Name getNamespacePrefix(Name uri) {
    return (Name)_namespaceDecls.get(uri);
  }

  /**
   * Add the namespace prefix to add the namespace uri.
   * Put it in the the HashTable '_namespaceDecls'
   */
  public final void addNamespacePrefix(Name uri, Name prefix) {
    _namespaceDecls.put(uri, prefix);
  }


  /**
   * return and int value that indicates how much to indent the new lines
   */
  int getPadding(Name uri) {
      Object temp = _tnsPadding.get(uri);
      if (temp == null) {
        _tnsPadding.put(uri, Integer.toString(PADDING));
        return PADDING;
      }
      else {
        return Integer.parseInt(temp.toString());
      }
  }

  /**
   * Store the padding value that indicates how much to indent the new lines
   */
  void putPadding(Name uri, int padding) {
    _tnsPadding.put(uri, Integer.toString(padding));
  }


  /**
   * The counts are stored as decimal strings; the first call for a name stores "1", and each later
   * call adds one.
   */
  void addDupSoapNameCount(String name) {
    int count = 1;
    if (_dupSoapNames.get(name) != null) {
      count = Integer.parseInt((String)_dupSoapNames.get(name));
      count++;
    }
    _dupSoapNames.put(name, Integer.toString(count));
  }


  /**
   * Store the actual short name of the top-level  typeis and elements
   * @param uri the namespace name
   * @param typeName the name of the type or element (which has a signature of prefix:type-name),
   *        but we only store the type-name
   */
  void addDeclaredType(Name uri, String typeName) {
    HashSet typeList = (HashSet)_tnsDeclaredTypes.get(uri);
    if (typeList == null) {
      typeList = new HashSet();
      _tnsDeclaredTypes.put(uri, typeList);
    }
    String name = null;
    // Only the text after the first ':' is kept; for example, "ST1:Order" is stored as "Order".
    // isDeclaredType expects a name already stripped this way.
    int index = typeName.indexOf(':');
    if (index != -1) {
      name =  typeName.substring(index+1);
    }
    else {
      name = typeName;
    }
    typeList.add(name);
  }

  /**
   * Return true if the type name is already used
   * Returns false if not
   * @param uri the namespace name
   * @param typeName the short name, without the namespace prefix
   */
  boolean isDeclaredType(Name uri, String typeName) {
    boolean ret = false;
    HashSet typeList = (HashSet)_tnsDeclaredTypes.get(uri);
    if ((typeList != null) && (typeList.contains(typeName))) {
      ret = true;
    }
    return ret;
  }



  /**
   * Store the actual short name of the top-level elements
   * @param uri the namespace name
   * @param eName the name of the element (which has a signature of prefix:element-name),
   *        but we only store the element-name
   */
  void addDeclaredElement(Name uri, String eName) {
    HashSet eList = (HashSet)_tnsDeclaredElements.get(uri);
    if (eList == null) {
      eList = new HashSet();
      _tnsDeclaredElements.put(uri, eList);
    }
    String name = null;
    // Stripping follows the same rule as in addDeclaredType, so "ST2:item" is recorded as "item".
    int index = eName.indexOf(':');
    if (index != -1) {
      name =  eName.substring(index+1);
    }
    else {
      name = eName;
    }
    eList.add(name);
  }

  /**
   * Return true if the element name is already used
   * Returns false if not
   * @param uri the namespace name
   * @param eName the short name, without the namespace prefix
   */
  boolean isDeclaredElement(Name uri, String eName) {
    boolean ret = false;
    HashSet eList = (HashSet)_tnsDeclaredElements.get(uri);
    if ((eList != null) && (eList.contains(eName))) {
      ret = true;
    }
    return ret;
  }



  /**
   * Store the XSD source by it name space
   * Put it in the the HashTable '_tnsXSD'
   */
  void putXSDSrc(Name uri, StringBuffer xsdSrc) {
    _tnsXSD.put(uri, xsdSrc);
  }


  /**
   * Retrieve the XSD source by a namespace
   */
  StringBuffer getXSDSrc(Name uri) {
    return (StringBuffer)_tnsXSD.get(uri);
  }


  /**
   * Stores the prefixes declared in a namespace
   * Put it in the the HashTable '_tnsPrefixes'
   */
  void putTNSPrefixes(Name uri, HashSet tnsPrefix) {
    _tnsPrefixes.put(uri, tnsPrefix);
  }


  /**
   * Retrieves the set of prefixes  declared in a namespace
   * Return a empty HashSet if none found
   */
  HashSet getTNSPrefixes(Name uri) {
    HashSet prefixes = (HashSet)_tnsPrefixes.get(uri);
    if (prefixes == null) {
      prefixes = new HashSet();
      putTNSPrefixes(uri, prefixes);
    }
    return prefixes;
  }


    /**
     * Returns <code>true</code> if the {@link com.wm.lang.schema.SchemaBuilder SchemaBuilder}
     * should reference the SOAP 1.1 encoding namespace for the addition of SOAP attributes.
     * @return <code>true</code> or <code>false</code> based on the current state.
     * @see #setUseSoapArray
     */
    public boolean isUseSoapArray() {
      return _useSoapArray;
    }

    /**
     * Set to <code>true</code> if the {@link com.wm.lang.schema.SchemaBuilder SchemaBuilder}
     * should reference the SOAP 1.1 encoding namespace for the addition of SOAP attributes.
     * @param use Either <code>true</code> or <code>false</code> based on the current state choice.
     */
    public void setUseSoapArray(boolean use) {
      // Turning SOAP arrays on registers the encoding prefix, but turning them off leaves any
      // existing declaration in place.
      if(use)
        addNamespacePrefix(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);

      _useSoapArray = use;
    }

    /**
     * returns whether services output should match the proper
     * schema imports needed for wsdl output
     */
    public boolean isWSDL() {
      return _isWSDL;
    }

    /**
     * sets the value so that services output match the proper
     * schema imports needed for wsdl output
     */
    public void setIsWSDL(boolean isWSDL) {
      _isWSDL = isWSDL;
    }



  // -------------------------------------------------------------------------
  // Package method(s)
  // -------------------------------------------------------------------------
  /**
   * packages the results and, if successful, adds the generated XSD sources.
   */
  IData packageXSD() {
    // isSuccessful may come back as a Boolean or a String, and any other type or a missing value
    // counts as failure. On failure the results are returned without schema sources.
    IData data = packageResults();
    IDataCursor idc  = data.getCursor();
    boolean isSuccessful = false;
    Object o = IDataUtil.get(idc, "isSuccessful");
    idc.destroy();

    if (o instanceof Boolean) {
      isSuccessful = ((Boolean)o).booleanValue();
    } else if (o instanceof String) {
      isSuccessful = Boolean.valueOf(o.toString()).booleanValue();
    }

    if(isSuccessful)
      data = createXSDStrings(data);
    return data;
  }






  // -------------------------------------------------------------------------
  // private method(s)
  // -------------------------------------------------------------------------

  // create the opening tag for the xsd tag
  String createOpenSchemaTag(Name targetNS, HashSet prefixes) {
    String src = null;
    StringBuffer sb = new StringBuffer();
    StringBuffer importSB = new StringBuffer();
    String padding = "\n            ";


    sb.append(XML_PROLOG);
    sb.append(SCHEMA_OPEN);

    // Namespaces are compared by reference, so the top-level branch is taken only for the
    // SourceBuilders.NULLNS_NAME instance itself.
    if(targetNS != SourceBuilders.NULLNS_NAME) {
      src = Strings.cat(padding, TARGET_NAMESPACE, targetNS.toString(), "\"");
      sb.append(src);

      src = Strings.cat(padding, DEFAULT_XMLNS, targetNS.toString(), "\"");
      sb.append(src);
    }
    // for the top level set the namespaces to webMethods
    else {
      src = Strings.cat(padding, TARGET_NAMESPACE, W3CNamespaces.WEBM_DEFAULT_NAMESPACE_STRING, "\"");
      sb.append(src);
      src = Strings.cat(padding, DEFAULT_XMLNS, W3CNamespaces.WEBM_DEFAULT_NAMESPACE_STRING, "\"");
      sb.append(src);
    }

    createXmlnsStrings(padding, targetNS, sb);

    // add the import statements

    //check if we need to import soap encoding:
    if (_useSoapArray) {
      importSB.append(padding);
      importSB.append(IMPORT_SOAP_ENC);
    }
    else {
    // if in wsdl mode, these are generated by the wsdl org framework
      if (!isWSDL()) {
        addXmlnsImportStrings(padding, targetNS, importSB);
      }
    }

    sb.append(">");

    // The import statements are appended after the closing '>' of the schema tag, so they become
    // the schema's first children.
    src = Strings.cat(sb.toString(), importSB.toString());


    //  add simple types from the top level if we are at the top
    if (targetNS == SourceBuilders.NULLNS_NAME) {
      SourceBuilders.initialize(targetNS, this);
      StringBuffer stBuffer = getXSDSrc(targetNS);

      Enumeration en = _topNoNsST.elements();
      while(en.hasMoreElements()) {
        stBuffer.append(en.nextElement());
      }
      putXSDSrc(targetNS, stBuffer);
    }

    return src;

  }

  // create the xsd:strings for the XSD src and the opening tag
  private IData createXSDStrings(IData data){
    StringBuffer sb = null;
    HashSet hset = null;
    String openTag = null;
    String src = null;



    // The root schema comes from getRootUri(), which falls back to the default namespace when none
    // has been set.
    Name skipKey = getRootUri();

    IDataCursor idc = data.getCursor();
    // the root URI provides the main schema

    hset = getTNSPrefixes(skipKey);
    openTag = createOpenSchemaTag(skipKey, hset);
    sb = getXSDSrc(skipKey);

    // If no prefix is declared for the namespace, the service or doctype name is used to form the
    // file name, "default.xsd" unless setName was called.
    Name prefix = (Name)_namespaceDecls.get(skipKey);
    if(prefix == null) {
      // hopefully the user can configure this later
      prefix = Name.create(getName());
    }
    if (sb != null) {
      String body  = sb.toString();
      src = Strings.cat(openTag, body, "\n</xsd:schema>");
      IDataUtil.put(idc, "url", prefix + ".xsd");
      IDataUtil.put(idc, "source", src);
    }

    Enumeration en = _tnsXSD.keys();
    while(en.hasMoreElements()) {
      Name key = (Name)en.nextElement();
      // Keys are compared by reference, so this skip depends on the root URI being the same Name
      // instance stored in _tnsXSD; an equal but distinct Name would emit the root schema twice.
      if(key != skipKey)
      {
        hset = getTNSPrefixes(key);
        openTag = createOpenSchemaTag(key, hset);
        sb = getXSDSrc(key);
        if (sb != null) {
          String body  = sb.toString();
          if (body.length() > 0) {
            src = Strings.cat(openTag, body, "\n</xsd:schema>");
            // add the map

            prefix = (Name)_namespaceDecls.get(key);
            if(prefix == null) {
               // hopefully the user can configure this later
               prefix = Name.create(getName());
            }
            Object[][] o = {{"url", prefix + ".xsd"},
                            {"source",  src}};
            IData tempData = IDataFactory.create(o);
            // add the import statements
            idc.insertAfter("import-xsd", tempData);
          }
        }
      }
    }
    idc.destroy();
    return data;
  }

  // add all the needed xmlns import statement for the current namespace
  private void addXmlnsImportStrings(String padding, Name currentUri, StringBuffer sb) {

      HashSet uriRefs = getTNSPrefixes(currentUri);
      for (Iterator itr = uriRefs.iterator(); itr.hasNext(); ) {
        Name uri = (Name)itr.next();
        // The empty namespace is imported under the default namespace URI, because
        // createOpenSchemaTag gives the top-level schema that target namespace.
        if (SourceBuilders.NULLNS_NAME == uri) {
          uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
        }
        // Self references and all three XML Schema namespace variants are skipped. Every other
        // referenced URI must already have a prefix in _namespaceDecls, or prefix.toString() fails
        // on null.
        if ((uri != currentUri) &&
            (uri != SCHEMA_LC_NS) &&
            (uri != SCHEMA_CR_NS) &&
            (uri != SCHEMA_REC_NS)) {
          Name prefix = (Name)_namespaceDecls.get(uri);
          sb.append(padding);
          sb.append(IMPORT);
          sb.append(uri.toString());
          sb.append("\" ");

          // The schema location is derived from the prefix; for example, prefix ST3 gives
          // "ST3.xsd", which matches the url that createXSDStrings assigns to that namespace's
          // document.
          sb.append(SCHEMA_LOCATION);
          sb.append(prefix.toString());
          sb.append(XSD_FILE_EXT);
          sb.append("\"/>");
        }
      }
  }



  /**
   * Every declared prefix is written on every schema tag, whether or not that schema refers to it.
   */
  private void createXmlnsStrings(String padding, Name currentUri, StringBuffer sb) {
    // add all the xmlns statements to the SCHEMA_OPEN tag
    Enumeration en = _namespaceDecls.keys();
    while(en.hasMoreElements()) {
      Name uri = (Name)en.nextElement();
      Name prefix = (Name)_namespaceDecls.get(uri);

      // Mapping the null namespace here makes xmlns declarations for it point to the default
      // namespace URI instead of an empty string.
      if (SourceBuilders.NULLNS_NAME == uri) {
        uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
      }
        String src = Strings.cat(padding, XMLNS, prefix.toString(), "=\"", uri.toString(), "\" ");
        sb.append(src);
    }
  }


}
