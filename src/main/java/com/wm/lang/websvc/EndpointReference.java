package com.wm.lang.websvc;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.util.ServerException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensionSerializer;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The WS-Addressing endpoint reference
 */
public class EndpointReference {

    // constant string for exception messages
    private final static String 
        METADATA_DISPLAY_NAME = "metadata",
        REFERENCE_PARAMETER_DISPLAY_NAME= "referenceParameter",
        EXTENSIBLE_ELEMENT_DISPLAY_NAME= "extensibleElement";
    /*
     * Input constants for the IData
     */
    public static final String
        ATTRIBUTES = "attributes",
        ADDRESS = "address", 
        REFERENCE_PARAMETERS = "referenceParameters", 
        METADATA = "metadata", 
        ELEMENTS = "elements", 
        EXTENSIBLE_ELEMENTS = "extensibleElements",
        VALUE = "value",
        LOCAL_NAME = "localName",
        NAMESPACE_NAME = "namespaceName",
        NAME = "name";  
    
    /**
     * Only attributes starts as an empty list; the other lists stay null until setIData finds
     * their keys, and getIData leaves out any that are null.
     */
    private List<Attribute> attributes = new ArrayList<Attribute>();
    private String address;
    private List<Attribute> addressAttributes;
    private List<String> referenceParameters;
    private List<String> metadataList;
    private List<Attribute> metadataAttributes;
    private List<String> extensibleElements;
    private String eprType;
    private WSEndpoint.WSEndpointAliasType endpointAliasType;    
    /**
     * Shared by all instances and set up once in the static block, so every builder made from it
     * is namespace aware and has external entities off.
     */
    private static DocumentBuilderFactory documentBuilderFactory;

    static {
        documentBuilderFactory =
            DocumentBuilderFactory.newInstance();

        // Namespace awareness is required so getNamespaceURI can tell reference parameters with no
        // namespace apart.
        documentBuilderFactory.setNamespaceAware(true);

        // Turns off external general and parameter entities and external DTD loading for the XML
        // strings passed in.
        try {
            // keep user-supplied XML from resolving external entities
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException pce) {
            // the parser does not support these features
        }
    }

    /**
     * Constructor
     *
     * @param  eprType  the identifier of the endpoint reference
     */
    public EndpointReference(String eprType, WSEndpoint.WSEndpointAliasType endpointAliasType) {
        // eprType is only placed into error messages to name which endpoint reference failed.
        this.eprType = eprType;
        this.endpointAliasType = endpointAliasType;
    }
    
    /**
     * The Attribute class that represents Qname as per Java data type of
     * xs:anyAttribute.
     */
    public class Attribute {
        /**
         * namespaceName may be null for an attribute without a namespace; localName and value come
         * from required pipeline keys.
         */
        private String namespaceName, localName, value;

        /**
         * Parse the iData of the Attribute, and set the values
         * of class members.
         * 
         * @param  idata                the IData with the Attribute contents
         * @throws ServerException      throws the error while evaluating the
         *                              iData.
         */
        public void setIData(IData idata) throws ServerException {
            // Expects a "name" document holding "localName" and an optional "namespaceName", next
            // to a "value" string.
            IDataMap dataMap = new IDataMap(idata);
            
            IData nameData = (IData) ValidationsUtil.getObject(dataMap, EndpointReference.NAME, IData.class);
            IDataMap nameMap = new IDataMap(nameData);
            
            // Passed through WSEndpoint.getNullString, unlike localName and value, which go
            // through ValidationsUtil.getString.
            namespaceName = WSEndpoint.getNullString(nameMap.getAsString(EndpointReference.NAMESPACE_NAME));
            localName = ValidationsUtil.getString(nameMap, EndpointReference.LOCAL_NAME);
            value = ValidationsUtil.getString(dataMap, EndpointReference.VALUE);
        }
        
        /**
         * Generate the Attribute iData and return its reference.
         * 
         * @return                      the Attribute iData reference
         */
        public IData getIData() {
            // Builds the same shape that setIData reads, so a round trip keeps name and value.
            IDataMap dataMap = new IDataMap();
            IDataMap nameMap = new IDataMap();
            
            // namespaceName is left out when null, so setIData reads it back as missing rather
            // than as text.
            if (namespaceName != null) {
                nameMap.put(EndpointReference.NAMESPACE_NAME, this.namespaceName);
            }
            
            nameMap.put(EndpointReference.LOCAL_NAME, this.localName);
            
            dataMap.put(EndpointReference.NAME, nameMap.getIData());
            dataMap.put(EndpointReference.VALUE, this.value);
            
            return dataMap.getIData();
        }

        /**
         * Return the class member namespace
         * 
         * @return                      the namespace name
         */
        public String getNamespaceName() {
            return this.namespaceName;
        }
        
        /**
         * Return the class member local name
         * 
         * @return                      the local name
         */
        public String getLocalName() {
            return this.localName;
        }
        
        /**
         * Return the class member value
         * 
         * @return                      the value
         */
        public String getValue() {
            return this.value;
        }

        /**
         * Converts this Attribute object into String representation.
         */
        public String toString()
        {
            // Clark notation: with namespace "urn:a" and local name "id" this gives "{urn:a}id";
            // with no namespace it gives just "id".
            return this.namespaceName == null ? this.localName : "{" 
            + this.namespaceName + "}" + this.localName;
        }
    }
    
    /**
     * Take the xml string and builds the DOM. Also validates whether the DOM string has a
     * namespace or not.
     * 
     * @param epr                       the EPR object, Dynamic EPR
     * @param documentBuilder           The DOM parser
     * @param xmlString                 the XML string that is to be converted into DOM element
     * @param isReferenceParameter      whether xmlString is a reference parameter
     * @return                          DOM element parsed by DOM parser
     * @exception ServerException       a generic exception that wraps th3 message as a
     *                                  server exception
     */
    private static Element validateXMLString(EndpointReference epr,
                                             DocumentBuilder   documentBuilder,
                                             String            xmlString,
                                             String            elementName,
                                             boolean           isReferenceParameter)
                                             throws ServerException {
        // Parses one string and returns its root element; a parse failure becomes
        // INVALID_XML_PROVIDED, and a reference parameter without a namespace becomes
        // INVALID_REFERENCE_PARAMETER_PROVIDED.
        Element element = null;
        
        try {
            element = documentBuilder.parse(new InputSource(new StringReader(xmlString))).getDocumentElement();
            
            // Only reference parameters need a namespace-qualified root; metadata and extensible
            // elements may have none.
            if (isReferenceParameter && element.getNamespaceURI() == null) {
                throw new ServerException(UtilExceptionBundle.class,
                                          UtilExceptionBundle.INVALID_REFERENCE_PARAMETER_PROVIDED,
                                          null,
                                          new String[] {epr.eprType, elementName, xmlString});
            }
            
            return element;
        } catch (Exception e) {
            // The check above has its own message, so its ServerException must pass through and
            // not be wrapped as invalid XML.
            if (e instanceof ServerException) {
                throw (ServerException) e;
            } else {
                throw new ServerException(UtilExceptionBundle.class,
                                          UtilExceptionBundle.INVALID_XML_PROVIDED,
                                          null,
                                          e,
                                          new String[] {epr.eprType, elementName, e.getMessage(), xmlString});
            }
        }
    }
    
    /**
     * Return the class member attributes
     * 
     * @return                          the attributes
     */
    public List<Attribute> getAttributes() {
        return this.attributes;
    }

    /**
     * Return the endpoint
     * 
     * @return                          the endpoint
     */
    public String getAddress() {
        return this.address;
    } 
    
    /**
     * Return the class member address attributes
     * 
     * @return                          the address attributes
     */
    public List<Attribute> getAddressAttributes() {
        return this.addressAttributes;
    }
    
    /**
     * Return the class member reference parameters
     * 
     * @return                          the reference parameters
     */
    public List<String> getReferenceParameters() {
        return this.referenceParameters;
    }

    /**
     * Return the metadata list
     * 
     * @return                          the metadata list
     */
    public List<String> getMetadataList() {
        return this.metadataList;
    }
    
    /**
     * Return the metadata attributes
     * 
     * @return                          the metadata attributes
     */
    public List<Attribute> getMetadataAttributes() {
        return this.metadataAttributes;
    }
    
    /**
     * Return the extensible elements
     * 
     * @return                          elements
     */
    public List<String> getExtensibleElements() {
        return this.extensibleElements;
    }

    /**
     * Retrieve the endpoint reference as a string.
     *
     * @return  the endpoint reference as a string
     */
    public String toString() {
        // Shows the IData form, so an empty address field still appears as an address entry.
        return this.getIData().toString();
    }

    /**
     * Convert this endpoint reference into a WSDL element.
     * 
     * @param  epr                  the endpoint reference
     * @param  definition           the WSDL definition
     * @param  wsd                  the Web Service descriptor
     * @param  wsdc                 the Web Service context
     * @param  binder               the Web Service binder
     * @return                      the WSDL element
     * @throws WSDLException        WSDL exception
     * @throws ServerException      a generic exception that wraps an internal error
     *                              as a server exception
     */
    public static ExtensibilityElement toDefinition(EndpointReference epr,
                                                    Definition definition,
                                                    NSWSDescriptor wsd,
                                                    WSContext wsdc,
                                                    WSBinder binder) throws WSDLException, ServerException {
        // The address element always comes from binder.buildLocationURI, not from epr.getAddress,
        // so a null epr still yields an EndpointReference with an Address.
        String wsa_NamespaceURI = wsd.getWSA_NamespaceURI();
        // Uses the WSDL definition's existing prefix for the WS-Addressing namespace, with "wsa"
        // as the fallback.
        String wsa_prefix = JavaxWSDLUtils.getPrefixForNamespaceURI(definition, wsa_NamespaceURI, "wsa");

        // One builder serves the new document and every string parsed below.
        DocumentBuilder documentBuilder = createDocumentBuilder();
        
        Document newDocument = documentBuilder.newDocument();

        Element endpointRefElement = newDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":" + "EndpointReference");
        Element addressElement = newDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":" + "Address");
        String addressURI = binder.buildLocationURI();
        addressElement.setTextContent(addressURI);
        endpointRefElement.appendChild(addressElement);
                
        // A ReferenceParameters element is written only when there is at least one entry, so an
        // empty list leaves it out.
        if (epr != null && epr.getReferenceParameters() != null && !epr.getReferenceParameters().isEmpty()) {
            Element referenceParamElement = newDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":" + "ReferenceParameters");
            
            // verify that the reference parameter(s) are valid
            for (String referenceParameter : epr.getReferenceParameters()) {    
                // Strings are parsed again here, since the lists can hold values not checked by
                // setIData; each root is deep-copied into newDocument because nodes from another
                // parse can't be appended directly.
                referenceParamElement.appendChild(newDocument.importNode(validateXMLString(epr,
                                                                                           documentBuilder,
                                                                                           referenceParameter,
                                                                                           EndpointReference.REFERENCE_PARAMETER_DISPLAY_NAME,
                                                                                           true),
                                                                         true));
            }

            endpointRefElement.appendChild(referenceParamElement);
        }

       
        // Metadata attributes are not written here, only the metadata element strings.
        if (epr != null && epr.getMetadataList() != null && !epr.getMetadataList().isEmpty()) {
            Element metadataElement = newDocument.createElementNS(wsa_NamespaceURI, wsa_prefix + ":" + "Metadata");
            
            // verify that the meta data string provided
            for (String metadataElementStr : epr.getMetadataList()) {     
                metadataElement.appendChild(newDocument.importNode(validateXMLString(epr,
                                                                                     documentBuilder,
                                                                                     metadataElementStr,
                                                                                     EndpointReference.METADATA_DISPLAY_NAME,
                                                                                     false),
                                                                   true));
            }

            endpointRefElement.appendChild(metadataElement);
        }

    
        // Extensible elements go straight under EndpointReference, after Address,
        // ReferenceParameters and Metadata, in list order.
        if (epr != null && epr.getExtensibleElements() != null && !epr.getExtensibleElements().isEmpty()) {     
            // verify that the extensible element provided are valid

            for (String extensibleElement : epr.getExtensibleElements()) {
                endpointRefElement.appendChild(newDocument.importNode(validateXMLString(epr,
                                                                                        documentBuilder,
                                                                                        extensibleElement,
                                                                                        EndpointReference.EXTENSIBLE_ELEMENT_DISPLAY_NAME,
                                                                                        false),
                                                                      true));
            }
        }

        UnknownExtensibilityElement extensibilityElement = new UnknownExtensibilityElement();
        javax.xml.namespace.QName elementTypeQName = new javax.xml.namespace.QName(wsa_NamespaceURI, "EndpointReference", wsa_prefix);
        // Registers a serializer for this element type on Port so the WSDL writer can write the
        // unknown element out.
        definition.getExtensionRegistry().registerSerializer(Port.class, elementTypeQName, new UnknownExtensionSerializer());
        extensibilityElement.setElement(endpointRefElement);
        extensibilityElement.setElementType(elementTypeQName);

        return extensibilityElement;
    }

    /**
     * Create the document builder
     * 
     * @return                          the document builder
     * @throws ServerException          a generic exception that wraps an internal error
     *                                  as a server exception
     */
    private static DocumentBuilder createDocumentBuilder() throws ServerException {
        try {
            // A new builder per call, since a DocumentBuilder is not meant to be shared across
            // threads.
            return documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            throw new ServerException(pce);
        }
    }
    
    /**
     * Populate the endpoint reference attributes
     * 
     * @param  idata                the IData with the endpoint reference contents
     * @throws ServerException      a generic exception that wraps an internal error
     *                              as a server exception
     */
    public void setIData(IData idata) throws ServerException {
        // Each optional part is read only when its key is present; fields whose keys are missing
        // are set to null, not empty.
        IDataMap dataMap = new IDataMap(idata);
        
        this.attributes = this.getAttributesFromPipeline(dataMap);
        
        // Providers skip reading the address, so address and addressAttributes keep their earlier
        // values.
        if (this.endpointAliasType != WSEndpoint.WSEndpointAliasType.PROVIDER) {
            // Passes a display name such as "<eprType> address" so a failure message names the
            // endpoint reference.
            IData addressData = (IData) ValidationsUtil.getObject(dataMap, EndpointReference.ADDRESS, this.eprType + " " + EndpointReference.ADDRESS, IData.class);
        
            if (addressData != null) {
                IDataMap addressDataMap = new IDataMap(addressData);
                
                this.addressAttributes = this.getAttributesFromPipeline(addressDataMap);
                this.address = ValidationsUtil.getString(addressDataMap, EndpointReference.VALUE, "address value");
            }
        }
        
        this.referenceParameters = this.validateXMLStrings(dataMap, EndpointReference.REFERENCE_PARAMETERS, EndpointReference.REFERENCE_PARAMETER_DISPLAY_NAME, true);
        
        // Metadata is optional; if it is missing, metadataList and metadataAttributes keep their
        // earlier values.
        IData metadata = dataMap.getAsIData(EndpointReference.METADATA);
        
        if (metadata != null) {
            IDataMap metadataMap = new IDataMap(metadata);
            
            this.metadataAttributes = this.getAttributesFromPipeline(metadataMap);
            this.metadataList = this.validateXMLStrings(metadataMap, EndpointReference.ELEMENTS, EndpointReference.METADATA_DISPLAY_NAME, false);
        }

        this.extensibleElements = this.validateXMLStrings(dataMap, EndpointReference.EXTENSIBLE_ELEMENTS, EndpointReference.EXTENSIBLE_ELEMENT_DISPLAY_NAME, false);
    }

    /**
     * Validate the XML strings
     * 
     * @param  dataMap                  the IData with the XML strings
     * @param  paramKey                 the IData key
     * @param  elementName              the name of the element
     * @param  isReferenceParameter     whether the element is a reference parameter
     * @return                          the non-empty valid XML strings, or null if the key is absent
     * @throws ServerException          a generic exception that wraps an internal error
     *                                  as a server exception
     */
    private List<String> validateXMLStrings(IDataMap dataMap, String paramKey, String elementName, boolean isReferenceParameter) throws ServerException {
        // The key may hold one String or a String array; any other type fails the cast below.
        Object object = dataMap.get(paramKey);

        // A missing key gives null, which is not the same as an empty list of strings.
        if (object == null) {
            return null;
        }

        List<String> xmlStrings;
        
        if (object instanceof String[]) {
            xmlStrings = Arrays.<String>asList((String[]) object);
        } else {
            xmlStrings = Arrays.<String>asList((String) object);
        }
        
        List<String> validXMLStrings = new ArrayList<>();
        DocumentBuilder documentBuilder = createDocumentBuilder();
        
        for (String xmlString : xmlStrings) {
            // Null and empty strings are dropped rather than rejected, so a list holding only
            // blanks gives an empty list.
            if ((xmlString == null) || (xmlString.length() == 0)) {
                continue;
            }
            
            // Validate the XML string
            validateXMLString(this, documentBuilder, xmlString, elementName, isReferenceParameter);

            // add the valid xml string into a list
            validXMLStrings.add(xmlString);
      }

      return validXMLStrings;
    }

    /**
     * Return the attributes as a list of class Attribute
     * 
     * @param  dataMap                  the IData with the attributes contents
     * @return                          the attributes for this class
     * @throws ServerException          a generic exception that wraps an internal error
     *                                  as a server exception
     */
    private List<Attribute> getAttributesFromPipeline(IDataMap dataMap) throws ServerException {
        // A missing "attributes" key gives null, so getIData writes no attributes key back.
        IData[] attributesData = dataMap.getAsIDataArray(EndpointReference.ATTRIBUTES);
        
        if (attributesData == null) {
            return null;
        }
        
        List<Attribute> attributes = new ArrayList<>();
        
        // Each entry needs a name document and value; a missing one stops the whole list with a
        // ServerException.
        for (IData attributeData : attributesData) {
            Attribute attribute = new Attribute();
            
            attribute.setIData(attributeData);
            attributes.add(attribute);
        }
        
        return attributes;
    }

    /**
     * Set up attributes in the output IData
     * 
     * @param  dataMap                      the IData to contain the attributes contents
     * @param  attributeList                the attributes list
     */
    private void setAttributesToPipeline(IDataMap dataMap, List<Attribute> attributeList) {
        // Null means no attributes key is written; an empty list still writes an empty array.
        if (attributeList == null) {
            return;
        }
        
        List<IData> attributeDataList = new ArrayList<>();
        
        for (Attribute attribute : attributeList) {
            attributeDataList.add(attribute.getIData());
        }
        
        dataMap.put(EndpointReference.ATTRIBUTES, attributeDataList.toArray(new IData[attributeDataList.size()]));
    }

    /**
     * Retrieve the endpoint reference as IData.
     *
     * @return  the endpoint reference as IData
     */
    public IData getIData() {
        // Builds the pipeline shape that setIData reads, so its output can be fed back in.
        IDataMap dataMap = new IDataMap();
        
        this.setAttributesToPipeline(dataMap, this.attributes);
        
        // The address entry is always written, even when address is null and there are no address
        // attributes.
        IDataMap addressMap = new IDataMap();
        
        this.setAttributesToPipeline(addressMap, this.addressAttributes);
        addressMap.put(EndpointReference.VALUE, this.address);
        dataMap.put(EndpointReference.ADDRESS, addressMap.getIData());

        this.setElementsToPipeline(dataMap, this.referenceParameters, EndpointReference.REFERENCE_PARAMETERS);

        IDataMap metadataMap = new IDataMap();
        
        this.setAttributesToPipeline(metadataMap, this.metadataAttributes);
        this.setElementsToPipeline(metadataMap, this.metadataList, EndpointReference.ELEMENTS);

        // Metadata is written only when it has attributes or elements, so an endpoint reference
        // with no metadata has no metadata key.
        if (!metadataMap.isEmpty()) {
            dataMap.put(EndpointReference.METADATA, metadataMap.getIData());
        }

        this.setElementsToPipeline(dataMap, this.extensibleElements, EndpointReference.EXTENSIBLE_ELEMENTS);
        
        return dataMap.getIData();
    }

    /**
     * Set up a list of elements in the output IData
     * 
     * @param  dataMap                      the IData to contain the elements contents
     * @param  elementList                  the list of elements
     * @param  paramKey                     the IData key
     */
    private void setElementsToPipeline(IDataMap dataMap, List<String> elementList, String paramKey) {
        // Null and empty lists are both left out, so an empty list does not round-trip as an empty
        // array.
        if (elementList == null || elementList.isEmpty()) {
            return;
        }
        
        dataMap.put(paramKey, elementList.toArray(new String[elementList.size()]));
    }
}
