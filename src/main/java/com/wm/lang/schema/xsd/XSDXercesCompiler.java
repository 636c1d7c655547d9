package com.wm.lang.schema.xsd;

import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.URIParser;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.xerces.jaxp.validation.XMLSchemaFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validates XSD sources with Xerces through the JAXP SchemaFactory API.
 * 
 * The entry point is {@link XSDXercesCompiler#compile(XSDSource[], boolean)}.
 * When requested, it also injects the default WSDL/XSD imports into the
 * schemas before validating them.
 */
public class XSDXercesCompiler {

    // System property using which custom WSDL/XSD imports for processing in
    // Xerces can be defined.
    // For e.g. if watt.server.wsdl.importXSDForXerces contains value
    // ns1=abc.xsd;ns2=def.xsd, then while performing validation using Xerces,
    // ns1=abc.xsd will be added in the Schema as one of the imports to begin
    // with.
    private static final String WSDL_IMPORT_XSD_FOR_XERCES = "watt.server.wsdl.importXSDForXerces";

    // Enables or disables the injection of the default imports for Xerces.
    private static final String ENABLE_WSDL_IMPORT_XSD_FOR_XERCES = "watt.server.wsdl.enableImportXSDForXerces";

    private static boolean _validateIncomingXSDUsingXerces = true;

    /**
     * Validates the given schemas using Xerces.
     * 
     * @param xsdArray the schemas to validate
     * @param addDefaultImportsForWSDL whether the default WSDL imports are injected
     * @return {@link Values} holding the validation results.
     * @throws WMDocumentException
     * @throws IOException
     */
    public final static synchronized Values compile(XSDSource[] xsdArray, boolean addDefaultImportsForWSDL) throws WMDocumentException,
            IOException {
        if(addDefaultImportsForWSDL) {
            // The SOAP encoding schema is dropped before wrapping, so it is neither compiled nor
            // offered by the resolver's URL or namespace lookups.
            xsdArray = removeSOAPEncodingSource(xsdArray);
        }
        
        ExtendedXSDSource[] eXSDArray = convertToExtendedXSDSource(xsdArray);

        WMXercesErrorHandler errorHandler = new WMXercesErrorHandler();

        for (int i = 0; i < eXSDArray.length; i++) {
            if (!XSDSourceBuilder.SCHEMA_2001.toString().equals(eXSDArray[i].xsdSource.getSchemaVersion())) {
                // A single source whose version is not the 2001 schema skips validation for the
                // whole array. At this point nothing has been reported, so the result has
                // isSuccessful "true" and empty error and warning lists.
                return errorHandler.packageResults();
            }
        }

        // Using JAXP 1.3 SchemaFactory API
        SchemaFactory schemaFactory = new XMLSchemaFactory();
        schemaFactory.setErrorHandler(errorHandler);

        // Obtain StreamSource[] which might have import tags injected into it,
        // since passing these to the validation API via newSchema will bypass
        // any resource resolution.
        StreamSource[] sources = convertGivenSources(eXSDArray, addDefaultImportsForWSDL);

        // Setting ResourceResolver.
        WMLSResourceResolver lsResourceResolver = new WMLSResourceResolver(eXSDArray);
        // The resolver must be set before newSchema so imports and includes are served from the
        // in-memory schemas first.
        schemaFactory.setResourceResolver(lsResourceResolver);

        // For each source apply SchemaFactory.newSchema
        for (int i = 0; i < eXSDArray.length; i++) {
            try {
                if (eXSDArray[i].xsdSource != null && eXSDArray[i].xsdSource.getType() == XSDSource.TYPE_GIVEN) {
                    // sources[i] lines up with eXSDArray[i] because convertGivenSources builds
                    // exactly one StreamSource per entry, in the same order. Only TYPE_GIVEN
                    // sources are compiled directly; the others are reached only through the
                    // resolver.
                    schemaFactory.newSchema(sources[i]);
                }
            } catch (SAXException e) {
                // Some issue with the wsdl resulting in malformed Schema
                return errorHandler.packageResults();
            }
        }

        // return the collected errors and warnings
        return errorHandler.packageResults();
    }

    /**
     * Wraps each incoming schema into an ExtendedXSDSource.
     */
    private static ExtendedXSDSource[] convertToExtendedXSDSource(XSDSource[] xsdArray) {
        ExtendedXSDSource[] eXSDSource = new ExtendedXSDSource[xsdArray.length];
        for (int i = 0; i < xsdArray.length; i++) {
            // modifiedSource starts null and is filled in only when imports are injected into this
            // source.
            eXSDSource[i] = new ExtendedXSDSource(xsdArray[i], null);
        }

        return eXSDSource;
    }

    /**
     * Remove any http://schemas.xmlsoap.org/soap/encoding/ from the incoming
     * schemas.
     */
    private static XSDSource[] removeSOAPEncodingSource(XSDSource[] xsdArray) {
        ArrayList<XSDSource> newList = new ArrayList<XSDSource>();
        // Excluding the xsdSource with the URL:
        // http://schemas.xmlsoap.org/soap/encoding/
        for (int i = 0; i < xsdArray.length; i++) {
            if (!"http://schemas.xmlsoap.org/soap/encoding/".equals(xsdArray[i].getURL())) {
                newList.add(xsdArray[i]);
            }
        }
        return newList.toArray(new XSDSource[0]);
    }

    /**
     * The method which injects the wsdl imports for Xerces.
     * 
     * @return the modified schema, or null if there are no imports to add
     * @throws WMDocumentException
     * @throws IOException
     */
    private static final String addWSDLImportsForXerces(final ExtendedXSDSource eXSDSource, HashMap<String, String> defaultImportsForXerces)
            throws WMDocumentException, IOException {
        XSDSource xsdSource = eXSDSource.xsdSource;

        // Returning null tells convertGivenSources to feed the unmodified source.
        if (defaultImportsForXerces == null || defaultImportsForXerces.size() == 0)
            return null;

        // Package up this source into a WM Document because that is what
        // we need to inject the imports into ie. access elements,
        // attributes, etc.
        Document doc = null;

        if (xsdSource.getOriginalSource() != null) {
            doc = new Document(new ByteArrayInputStream(xsdSource.getOriginalSource()), xsdSource.getURL(), null, true, true);
        } else {
            doc = new Document(new StringReader(xsdSource.getSource()), xsdSource.getURL(), null, true);
        }

        doc.completeLoad();

        Element eNode = doc.getDocumentElement();
        // The root's prefix is reused so the injected element has the same qualified form as the
        // schema's own children, for example "xs:import". An unprefixed root gives plain "import".
        String prefix = (eNode.getPrefix() != null) ? eNode.getPrefix() + ":" : "";

        // remove targetNamespace from defaultImportsForXerces
        defaultImportsForXerces = removeTargetNSImports(eNode, defaultImportsForXerces);

        // insert the wsdl imports
        Set<String> keySet = defaultImportsForXerces.keySet();
        for (String namespace : keySet) {
            // Create the node
            Element importElement = doc.createElementNS(eNode.getNamespaceURI(), prefix + "import");

            // Create the attributes
            importElement.setAttributeNS(eNode.getNamespaceURI(), "namespace", namespace);
            if (defaultImportsForXerces.get(namespace) != null)
                importElement.setAttributeNS(eNode.getNamespaceURI(), "schemaLocation", defaultImportsForXerces.get(namespace));

            // Add the Element
            Node firstChild = eNode.getFirstChild();
            // Each import is inserted before the current first child, so all injected imports come
            // before the schema's existing content, as XSD requires imports to precede other
            // declarations. Their final order is the reverse of the map's iteration order.
            eNode.insertBefore(importElement, firstChild);
        }

        // Render this doc to a String
        StringBuffer sb = new StringBuffer();

        doc.appendGeneratedMarkup(sb);

        return sb.toString();
    }

    /**
     * It discards any imports that is on its own namespace.
     */
    private static HashMap<String, String> removeTargetNSImports(final Element schemaElement, HashMap<String, String> defaultImportsForXerces) {
        Attr targetNamespace = schemaElement.getAttributeNode("targetNamespace");

        if (targetNamespace == null) {
            // The unqualified attribute is tried first. The namespaced form is looked up only when
            // that is absent.
            targetNamespace = schemaElement.getAttributeNodeNS(schemaElement.getNamespaceURI(), "targetNamespace");
        }

        if (targetNamespace == null) {
            return defaultImportsForXerces;
        } else if (defaultImportsForXerces.containsKey(targetNamespace.getValue())) {
            // The map is cloned before removal because the same map is passed for every source.
            // Removing from it directly would drop the import from all later schemas.
            HashMap<String, String> updated = (HashMap<String, String>) defaultImportsForXerces.clone();
            updated.remove(targetNamespace.getValue());
            return updated;
        } else {
            return defaultImportsForXerces;
        }
    }

    /**
     * Xerces Error Handler
     */
    private static class WMXercesErrorHandler implements ErrorHandler {
        private ArrayList<Values> _errors;

        private ArrayList<Values> _warnings;

        public WMXercesErrorHandler() {
            _errors = new ArrayList<Values>();
            _warnings = new ArrayList<Values>();
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            handleErrorOrWarning(_errors, true, exception);
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            // Fatal errors are recorded like ordinary errors and not rethrown. If Xerces still
            // aborts, compile catches the SAXException and returns what was collected.
            handleErrorOrWarning(_errors, true, exception);
        }

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            handleErrorOrWarning(_warnings, false, exception);
        }

        public Values[] getErrors() {
            return _errors.toArray(new Values[0]);
        }

        public Values[] getWarnings() {
            return _warnings.toArray(new Values[0]);
        }

        public Values packageResults() {
            Values result = new Values(4);
            // isSuccessful is the string "true" exactly when no errors were recorded; warnings do
            // not affect it. The message is filled in whether or not validation succeeded.
            result.put("isSuccessful", Boolean.toString(_errors.size() > 0 ? false : true));
            result.put("errors", getErrors());
            result.put("warnings", getWarnings());
            result.put("message", new LocalizedMessage(XSDCompilerMessageBundle.class,
                    XSDCompilerMessageBundle.MESSAGE_INVALID_SCHEMA_FROM_XERCES, null).getLocalizedMessage());
            return result;
        }

        private static void handleErrorOrWarning(ArrayList<Values> errorsOrWarnings, boolean isError, SAXParseException exception) {
            // An entry is a duplicate only when position, message and system id all match an
            // earlier entry of the same kind.
            if (isDuplicate(errorsOrWarnings, isError, exception)) return;
            
            Values valObj = new Values(3);

            if (exception.getSystemId() != null) valObj.put("identifier", exception.getSystemId());
            valObj.put("lineNumber:columnNumber", exception.getLineNumber() + ":" + exception.getColumnNumber());
            if (isError) {
                valObj.put("errorMessage", exception.getMessage());
            } else {
                valObj.put("warningMessage", exception.getMessage());
            }

            errorsOrWarnings.add(valObj);
        }

        private static boolean isDuplicate(ArrayList<Values> errorsOrWarnings, boolean isError, SAXParseException exception) {
            for (Values value : errorsOrWarnings) {
                String lineNo = (String)value.get("lineNumber:columnNumber");
                String msg = isError ? (String)value.get("errorMessage") : (String)value.get("warningMessage");
                String identifier = (String)value.get("identifier");
                // Entries stored without an identifier never match, so repeats from a source with
                // a null system id are all kept.
                if (lineNo.equals(exception.getLineNumber() + ":" + exception.getColumnNumber()) &&
                        msg != null && msg.equals(exception.getMessage()) &&
                        identifier != null && identifier.equals(exception.getSystemId())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The method which created the relevant wsdl imports for Xerces
     * 
     * @throws WMDocumentException
     * @throws IOException
     */
    private static StreamSource[] convertGivenSources(final ExtendedXSDSource[] eXSDArray, boolean addDefaultImportsForWSDL) throws WMDocumentException,
            IOException {
        ArrayList<StreamSource> ssArrayList = new ArrayList<StreamSource>();
        HashMap<String, String> defaultImportsForXerces = null;
        if(addDefaultImportsForWSDL) {
            defaultImportsForXerces = getWSDLImportsForXerces();
        }

        for (int i = 0; i < eXSDArray.length; i++) {
            StreamSource ss = new StreamSource();
            // Storing the rewritten text in modifiedSource matters beyond this loop. When another
            // schema imports this one, the resolver hands out the same ExtendedXSDSource, and
            // LSInputImpl serves modifiedSource ahead of the original bytes.
            String s = addWSDLImportsForXerces(eXSDArray[i], defaultImportsForXerces);
            if (s != null) {
                eXSDArray[i].modifiedSource = s;
                ss = new StreamSource(new StringReader(s));
            } else {
                if (eXSDArray[i].xsdSource.getOriginalSource() != null) {
                    ss = new StreamSource(new ByteArrayInputStream(eXSDArray[i].xsdSource.getOriginalSource()));
                } else {
                    ss = new StreamSource(new StringReader(eXSDArray[i].xsdSource.getSource()));
                }
            }
            // The system id is set on every source. It lets relative imports in the schema resolve
            // and fills the "identifier" of reported errors.
            ss.setSystemId(eXSDArray[i].xsdSource.getURL());
            ssArrayList.add(ss);
        }

        return ssArrayList.toArray(new StreamSource[0]);
    }

    /**
     * Resolves schema references against the in-memory schemas.
     */
    private static class WMLSResourceResolver implements LSResourceResolver {
        private ExtendedXSDSource[] eXSDArray = null;

        public WMLSResourceResolver(ExtendedXSDSource[] eXSDArray) {
            this.eXSDArray = eXSDArray;
        }

        @Override
        public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
            // Without a base URI, the URL of the first TYPE_GIVEN source is used as the base. If
            // there is none, baseURI stays null.
            if (baseURI == null) {
                for (int i = 0; i < eXSDArray.length; i++) {
                    if (eXSDArray[i].xsdSource.getType() == XSDSource.TYPE_GIVEN) {
                        baseURI = eXSDArray[i].xsdSource.getURL();
                        break;
                    }
                }
            }

            // If the custom imports map (XSDSourcePackagerHack.schemaMap) has
            // the namespace that Xerces is asking for, that schema is returned
            // regardless of whether it is a part of the incoming XSDSource[].
            if (XSDSourcePackagerHack.schemaMap.get(namespaceURI) != null) {
                String s = (String) XSDSourcePackagerHack.schemaMap.get(namespaceURI);
                // The mapped string becomes modifiedSource with a null xsdSource. getByteStream
                // then returns null, and the string is the only input Xerces reads.
                return new LSInputImpl(new ExtendedXSDSource(null, s), baseURI, systemId, publicId);
            }

            // Case: An external schema defining multiple namespaces specified
            // to be imported by different prefixes in the importing/ including
            // schema.
            ArrayList<Integer> schemaLocationMatchingIds = new ArrayList<Integer>();
            for (int i = 0; i < eXSDArray.length; i++) {
                if (systemId != null && eXSDArray[i].xsdSource.getSchemaLocation() != null && systemId.equals(eXSDArray[i].xsdSource.getSchemaLocation())) {
                    schemaLocationMatchingIds.add(i);
                }
            }
            // Only an unambiguous schemaLocation match is used. With two or more matches,
            // resolution falls through to the URL and then the namespace lookup.
            if (schemaLocationMatchingIds.size() == 1) {
                int id = schemaLocationMatchingIds.get(0);
                return new LSInputImpl(eXSDArray[id], baseURI, systemId, publicId);
            }

            // Xerces is asking for the schema by a relative URI, so resolve it
            // and compare against the URLs of the in-memory schemas
            try {
                if (systemId != null) {
                    URL givenCompleteURI = URIParser.getURL(baseURI, systemId);

                    for (int i = 0; i < eXSDArray.length; i++) {
                        URL inMemoryCompleteURI = URIParser.getURL(null, eXSDArray[i].xsdSource.getURL());

                        if (inMemoryCompleteURI != null && inMemoryCompleteURI.equals(givenCompleteURI)) {
                            return new LSInputImpl(eXSDArray[i], baseURI, systemId, publicId);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URI is only printed; resolution continues with the namespace lookup
                // below.
                e.printStackTrace();
            }

            // Xerces is looking for a schema based on namespace, because no URI
            // has been provided in the import of xsd:schema
            if (namespaceURI != null) {
                for (int i = 0; i < eXSDArray.length; i++) {
                    // The first source whose target namespace matches wins, even if several
                    // in-memory schemas share that namespace.
                    if (namespaceURI.equals(eXSDArray[i].xsdSource.getTargetNamespace())) {
                        return new LSInputImpl(eXSDArray[i], baseURI, systemId, publicId);
                    }
                }
            }

            // returning null means that we will allow the dereferncing of the
            // import locations of those schemas.
            return null;
        }
    }

    /**
     * LSInputImpl
     */
    private static class LSInputImpl implements LSInput {
        private ExtendedXSDSource eXSDSource = null;

        private final String baseURI;

        private final String systemId;

        private final String publicId;

        public LSInputImpl(ExtendedXSDSource eXSDSource, String baseURI, String systemId, String publicId) {
            super();
            this.eXSDSource = eXSDSource;
            this.baseURI = baseURI;
            this.systemId = systemId;
            this.publicId = publicId;
        }

        @Override
        public String getBaseURI() {
            return baseURI;
        }

        @Override
        public InputStream getByteStream() {
            if (eXSDSource.xsdSource != null && eXSDSource.xsdSource.getOriginalSource() != null) return new ByteArrayInputStream(
                    eXSDSource.xsdSource.getOriginalSource());
            else return null;
        }

        @Override
        public boolean getCertifiedText() {
            return false;
        }

        @Override
        public Reader getCharacterStream() {
            // LSInput consumers use the character stream before the byte stream. A modified source
            // therefore overrides the original bytes.
            if (eXSDSource.modifiedSource != null)
                return new StringReader(eXSDSource.modifiedSource);
            else {
                // With original bytes present, no reader is offered, so the byte stream from
                // getByteStream is parsed.
                if (eXSDSource.xsdSource.getOriginalSource() != null)
                    return null;
                else
                    return new StringReader(eXSDSource.xsdSource.getSource());
            }
        }

        @Override
        public String getEncoding() {
            return null;
        }

        @Override
        public String getPublicId() {
            return publicId;
        }

        @Override
        public String getStringData() {
            return null;
        }

        @Override
        public String getSystemId() {
            return systemId;
        }

        @Override
        public void setBaseURI(String baseURI) {
        }

        @Override
        public void setByteStream(InputStream byteStream) {
        }

        @Override
        public void setCertifiedText(boolean certifiedText) {
        }

        @Override
        public void setCharacterStream(Reader characterStream) {
        }

        @Override
        public void setEncoding(String encoding) {
        }

        @Override
        public void setPublicId(String publicId) {
        }

        @Override
        public void setStringData(String stringData) {
        }

        @Override
        public void setSystemId(String systemId) {
        }
    }

    private static HashMap<String, String> getWSDLImportsForXerces() {
        // Injection is on unless the property is set to something other than "true", compared
        // case-insensitively.
        boolean enableXSDImportsForXerces = Boolean.valueOf(System.getProperty(ENABLE_WSDL_IMPORT_XSD_FOR_XERCES, "true"));

        // if flag is not set no imports for Xerces are done
        if (enableXSDImportsForXerces == false) {
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        // Including the hardcoded imports even when the property is present.
        map.put("http://www.w3.org/2001/XMLSchema", null);
        map.put("http://schemas.xmlsoap.org/soap/encoding/", null);

        // fetch the other imports from the property
        if (System.getProperties().containsKey(WSDL_IMPORT_XSD_FOR_XERCES)) {
            String s = System.getProperty(WSDL_IMPORT_XSD_FOR_XERCES);

            // parse the inputs - allows for the namespace and location to
            // include escaped special characters
            EscapeCharTokenizer ect = new EscapeCharTokenizer(s, ";", '\\');

            // Example: "ns1=abc.xsd;ns2" yields {ns1=abc.xsd, ns2=null}. Empty segments such as
            // ";;" are dropped by addToken.
            String[] importTags = ect.getTokens();
            // add each entry to map
            for (int i = 0; i < importTags.length; i++) {
                EscapeCharTokenizer ect2 = new EscapeCharTokenizer(importTags[i], "=", '\\');
                String[] namespaceTokens = ect2.getTokens();

                // if only a namespace is sent in add it without a location
                if (namespaceTokens.length == 1) {
                    map.put(namespaceTokens[0], null);
                }

                // if a namespace and location is sent in add it to the map
                if (namespaceTokens.length == 2) {
                    map.put(namespaceTokens[0], namespaceTokens[1]);
                }
            }
        }

        return map;
    }

    private static class ExtendedXSDSource {
        String modifiedSource = null;

        XSDSource xsdSource = null;

        public ExtendedXSDSource(XSDSource xsdSource, String modifiedSource) {
            super();

            this.xsdSource = xsdSource;
            this.modifiedSource = modifiedSource;
        }
    }

    // Splits a string on a delimiter; delimiters preceded by an odd number of
    // escape characters are kept as part of the token.
    private static class EscapeCharTokenizer {

        private String inputString = null;

        private String delimiter = " ";

        private char escapeChar;

        private int escValue = -1;

        private boolean trimTokens = false;

        private boolean allowNulls = false;

        private String nullReplacement;

        private ArrayList list;

        public EscapeCharTokenizer(String inputString, String delimiter) {
            super();
            this.inputString = inputString;
            this.delimiter = delimiter;
            list = new ArrayList(1);
        }

        public EscapeCharTokenizer(String inputString, String delimiter, char escapeChar) {
            this(inputString, delimiter);
            this.escapeChar = escapeChar;
            this.escValue = (int) escapeChar;
        }

        public String[] getTokens() {
            if (inputString == null) return null;

            int length = inputString.length();
            int start = 0;
            int end = -1;
            int starttemp = 0;
            int endtemp = -1;
            int escapeCharCount = 0;
            // An empty input adds an empty token, which addToken drops, so the result is an empty
            // array. A null input returns null instead.
            if (length == 0)
                addToken(inputString);
            else if (escValue == -1) {
                do {
                    end = inputString.indexOf(delimiter, start);
                    if (end == -1) {
                        addToken(inputString.substring(start, length));
                        break;
                    }
                    addToken(inputString.substring(start, end));
                    start = end + delimiter.length();
                } while (start <= length);
            } else {
                while (true) {
                    end = inputString.indexOf(delimiter, starttemp);
                    if (end == -1) {
                        addToken(processEscapeChar(inputString.substring(start, length)));
                        break;
                    }

                    endtemp = end;
                    escapeCharCount = 0;

                    // This counts the escape characters directly before the delimiter. An odd
                    // count means the delimiter itself is escaped.
                    while (((endtemp - 1) != -1) && inputString.charAt(endtemp - 1) == escapeChar) {
                        endtemp--;
                        escapeCharCount++;
                    }

                    // An escaped delimiter only moves the search position; start stays put so the
                    // token keeps growing. Example: "a\;b;c" gives "a;b" and "c".
                    if (escapeCharCount % 2 != 0) {
                        starttemp = end + delimiter.length();
                        continue;
                    }
                    if (end != -1) {
                        addToken(processEscapeChar(inputString.toString().substring(start, end)));
                        start = end + delimiter.length();
                        starttemp = end + delimiter.length();
                    } else {
                        addToken(processEscapeChar(inputString.substring(start, length)));
                        break;
                    }
                    if (start > length) break;
                }
            }
            return getArray();
        }

        public void setTrimTokens(boolean bool) {
            trimTokens = bool;
        }

        public void setAllowNulls(boolean bool) {
            allowNulls = bool;
        }

        /**
         * Setting a replacement also turns on allowNulls.
         */
        public void setNullReplacement(String nullReplacement) {
            allowNulls = true;
            this.nullReplacement = nullReplacement;
        }

        private void addToken(String token) {
            if (trimTokens) token = token.trim();
            // Empty tokens, after optional trimming, are dropped unless allowNulls is set. When
            // allowed, they are replaced by nullReplacement, which may be null.
            if (token.length() > 0)
                list.add(token);
            else if (allowNulls) list.add(this.nullReplacement);
        }

        private String[] getArray() {
            String[] s = new String[list.size()];
            return (String[]) list.toArray(s);
        }

        private String processEscapeChar(String input) {
            StringBuffer temp = new StringBuffer(input);

            int end = temp.toString().indexOf(this.escapeChar, 0);
            if (end == -1) return temp.toString();

            while (end != -1 & (end + 1) < temp.toString().length()) {
                // An escape character is removed when it precedes another escape character or the
                // delimiter. So "\\" becomes "\" and "\;" becomes ";".
                if (temp.toString().charAt(end + 1) == escapeChar || String.valueOf(temp.toString().substring((end + 1), (end + 1 + delimiter.length()))).equals(delimiter)) {
                    temp = temp.deleteCharAt(end);
                    // Stepping back by the delimiter length, then searching from end + 2, resumes
                    // just past the character that was kept. This way a kept escape character is
                    // not treated as a new escape. With ";" as the delimiter, a deletion at 1
                    // resumes the search at 2.
                    end = end - delimiter.length();
                }
                end = temp.toString().indexOf(this.escapeChar, end + 2);
                if (end == -1) break;
            }
            return temp.toString();
        }
    }
}
