/*
 * Merges one WSDL into another by moving nodes out of the parsed internal document into the parsed
 * external document, then returns the external document as text; it also rewrites relative schema
 * and import locations of a WSDL against a base URI. mergeWSDL moves schema children or whole
 * schemas keyed by targetNamespace and moves wsdl:message elements. Then, for each moved message
 * name, it moves the soap headers, portType faults and binding faults that refer to it into the
 * external operations whose names match. For the WSDL-first type it also copies soapAction values,
 * swaps the wsdl:service element and copies root namespace declarations. Every XQL query here
 * resolves prefixes through one lazily built static map from getNSDecls, and a static flag from a
 * system property switches console tracing; convertRelativeURIs hands each schema element under
 * wsdl:types to updateSchemaLocation once per element kind.
 */
package com.wm.lang.wsdl;

import com.wm.dom.AttributeNamedNodeMap;
import com.wm.dom.NodeListImpl;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.widl.WattException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.token.TokenSourceFactory;
import com.wm.lang.xql.XqlQuery;
import com.wm.util.URIParser;
import com.wm.util.Values;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The class keeps no instance fields; its methods share only the static debug flag and the static
 * prefix map, so every instance behaves the same.
 */
public class WsdlMergerCompatibility {

    /**
     * Read once when the class loads. Boolean's string constructor yields true only for "true" in
     * any letter case, so any other value, or a missing property, keeps tracing off, and setting
     * the property later has no effect.
     */
    private static boolean debug = (new Boolean(System.getProperty("watt.server.WSDL.debug", "false")));


    /**
     * Returns the serialized external document after internal nodes have been moved into it; both
     * texts are parsed fresh on every call and the internal tree is only a source of nodes. When
     * anything in the try block throws, the method returns _externalWSDL instead. That is the text
     * loaded from _externalWSDLURL if loading had finished, or the value passed in otherwise,
     * possibly null, and every edit already made to the external tree is discarded.
     */
    public String mergeWSDL(String _internalWSDL, String _externalWSDL,
                            String _internalWSDLURL, String _externalWSDLURL,
                            int wsdType) {

        // Names of the internal wsdl:message elements moved across, index-aligned with the
        // internal message array. A slot stays null when its message has no name attribute, and
        // the whole array stays null when either document has no messages or the external root is
        // not found, which makes the header and fault stage do nothing.
        String[] newMessages = null;
        // Fallback prefix spliced into the soap:header and soap:operation query paths; it is
        // replaced below by the prefix of the address element in the internal document's first
        // port when that prefix is non-blank.
        String soapPrefix = "soap";
        // Set once the internal document turns out to declare messages; together with the
        // WSDL-first type it decides whether the root namespace declarations get copied at the
        // end.
        boolean mergeMessage = false;
        // Provider descriptors get the internal text back untouched, without parsing either
        // document or opening the external URL.
        if(wsdType==NSWSDescriptor.TYPE_PROVIDER){
            return _internalWSDL;
        }

        XqlQuery xqlquery = null;
        try {
//load the external wsdl from its url if it is not cached
            if ((_externalWSDL == null) && (_externalWSDLURL != null)) {
                if (debug) {
                    System.out.println("WsdlMerger : cached external wsdl is null.Try to stream in the external wsdl from external wsdl url");
                }
                // Only reached when no cached text was passed but a URL was. The stream comes from
                // the host services of Document and is parsed as XML, then serialized back to a
                // string so the rest of the method can parse it exactly like a cached text.
                // Reassigning the parameter also changes what the catch block returns.
                InputStream is =
                    Document.getHostServices().getInputStream(_externalWSDLURL);
                InputStreamReader isr = new InputStreamReader(is);
                Document wsdlDoc = new Document(isr, _externalWSDLURL, null, TokenSourceFactory.SYNTAX_XML);

                // appendGeneratedMarkup writes the parsed tree into the buffer; the buffer's text
                // becomes the external WSDL string used from here on.
                StringBuffer sb = new StringBuffer();
                wsdlDoc.appendGeneratedMarkup(sb);
                _externalWSDL = sb.toString();
            }

//retriving /wsdl:definitions/wsdl:types
            xqlquery =
                    new XqlQuery("/wsdl:definitions/wsdl:types", getNSDecls());
            // Both documents go through the same constructor with the same flags, and the
            // wsdl:types query object is reused on each of them.
            Document internalWsdlDoc =
                new Document(_internalWSDL, _internalWSDLURL, null, false,
                             true);

            // Null when the internal document has no wsdl:types, in which case no schema is merged
            // or moved.
            Node intType = xqlquery.getNode(internalWsdlDoc);
            Node intSchemaNode = null;
            
            Document externalWsdlDoc = new Document(_externalWSDL, _externalWSDLURL, null, false, true);
            

            // Null when the external document has no wsdl:types; internal schemas with no
            // namespace match are then detached but placed nowhere.
            Node extType = xqlquery.getNode(externalWsdlDoc);
            Node extSchemaNode = null;
//check for internal wsdl messages
            xqlquery =
                    new XqlQuery("/wsdl:definitions/wsdl:message", getNSDecls());
            Node[] intMessageTest = null;
            // Only whether this array is non-empty matters here: it gates the schema, message,
            // header and fault merging as a whole.
            intMessageTest = xqlquery.getNodeArray(internalWsdlDoc);
//take the soap prefix from the address element of the first wsdl:port
            xqlquery =
                    new XqlQuery("/wsdl:definitions/wsdl:service/wsdl:port",
                                 getNSDecls());
            // Only the first port found is inspected; with no ports at all the default prefix
            // stays.
            Node port[] = xqlquery.getNodeArray(internalWsdlDoc);

            Node soapAdd = null;
            if (port.length > 0)
                soapAdd = (Node)port[0].getFirstChild();
            
            // Walks the port's children in order and stops at the first element whose local name
            // is "address" in any letter case. For example a child written as soap12:address sets
            // the prefix to "soap12", while an unprefixed address keeps "soap".
            for (; soapAdd != null;) {

                Node tempNode = soapAdd.getNextSiblingWm();
                if (soapAdd instanceof ElementNode &&
                    soapAdd.getLocalName() != null &&
                    soapAdd.getLocalName().equalsIgnoreCase("address")) {

                    String sp = soapAdd.getPrefix();
                    // A null, empty or all-blank prefix is ignored, but the loop still stops at
                    // that address element.
                    if (sp != null && !sp.trim().equals("")) {
                        soapPrefix = sp;
                    }
                    break;
                }
                soapAdd = tempNode;
            }

            if (debug) {
                System.out.println("WsdlMerger : saop prefix=" +
                                   soapPrefix);
            }
            // The merging of schemas, messages, headers and faults runs only when the internal
            // document declares at least one wsdl:message; with none, only the WSDL-first steps
            // and serialization follow.
            if ((intMessageTest != null && intMessageTest.length > 0)) {
                mergeMessage = true;
//merge schema element
                if (intType != null) {
                    // Each child of the internal wsdl:types is treated as a candidate schema; text
                    // and comment children fail the ElementNode test and are skipped.
                    intSchemaNode = (Node) intType.getFirstChild();
                }
                for (; intSchemaNode != null;) {
                    String intTns = null;
                    // The next sibling is taken before the body runs because the current schema
                    // may be detached below, and the walk must still continue over the remaining
                    // internal children.
                    Node tempNode =
                        intSchemaNode.getNextSiblingWm();

                    if (intSchemaNode instanceof ElementNode) {

                        AttributeNamedNodeMap intAttributes =
                            (AttributeNamedNodeMap) intSchemaNode.getAttributes();
                        if (intAttributes != null) {
                            Attribute intAttr =
                                (Attribute) intAttributes.getNamedItem("targetNamespace");
                            // A schema element without a targetNamespace attribute is neither
                            // merged nor moved, so it stays in the internal tree and does not
                            // appear in the returned text.
                            if (intAttr != null) {
                                intTns = intAttr.getNodeValue();
//search for ext schema element
                                if (extType != null)
                                    extSchemaNode = (Node) extType.getFirstChild();
                                boolean matchingNSFound = false;
                                // Matches on exact string equality of targetNamespace: an internal
                                // schema with "urn:a" pairs with the first external schema whose
                                // attribute is also "urn:a", and the scan stops there, leaving
                                // extSchemaNode on that schema.
                                for (; extSchemaNode != null; ) {
                                    String extTns = null;
                                    Node tempNode1 =
                                        extSchemaNode.getNextSiblingWm();

                                    if (extSchemaNode instanceof ElementNode) {

                                        AttributeNamedNodeMap extAttributes =
                                            (AttributeNamedNodeMap) extSchemaNode.getAttributes();
                                        if (extAttributes != null) {
                                            Attribute extAttr =
                                                (Attribute) extAttributes.getNamedItem("targetNamespace");
                                            if (extAttr != null) {
                                                extTns =
                                                        extAttr.getNodeValue();
                                                if (extTns != null &&
                                                    extTns.equals(intTns)) {
                                                    if (debug) {
                                                        System.out.println("WsdlMerger : found matching schema element in internal wsdl for tns=[" +
                                                                           intTns +
                                                                           "].");
                                                    }
                                                    matchingNSFound = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    extSchemaNode = tempNode1;
                                }
//merge schema
                                if (matchingNSFound && extSchemaNode != null) {

                                    Node intSchemaElement =
                                        (Node) intSchemaNode.getFirstChild();
                                    if (debug) {
                                        System.out.println("WsdlMerger : merging schema element for tns=[" +
                                                           intTns + "].");
                                    }
                                    // Every child of the internal schema is detached, then
                                    // inserted ahead of the external schema's last child unless
                                    // alreadyExist finds a child with the same tag name and the
                                    // same first-attribute value. An internal xsd:element whose
                                    // first attribute is "Req" is dropped when the external schema
                                    // already has an xsd:element whose first attribute is "Req".
                                    // Detaching happens in both cases.
                                    for (; intSchemaElement != null; ) {
                                        // Captured before removeChild because the current child is
                                        // about to leave the internal schema and the walk must
                                        // reach the rest.
                                        Node tempNode2 =
                                            intSchemaElement.getNextSiblingWm();
                                        Node parent = intSchemaElement.getParent();
                                        parent.removeChild(intSchemaElement);
                                        if (!alreadyExist(extSchemaNode,
                                                          intSchemaElement)) {
                                            extSchemaNode.insertBefore(intSchemaElement,
                                                                       extSchemaNode.getLastChild());
                                        }
                                        intSchemaElement = tempNode2;
                                    }

                                    // Each namespace declaration of the internal schema element is
                                    // assigned on the external schema element, so prefixes used
                                    // inside the moved children resolve in their new parent.
                                    for (NamespaceDecl nsd =
                                         intSchemaNode.getFirstNamespaceDecl();
                                         nsd != null;
                                         nsd = intSchemaNode.getNextNamespaceDecl(nsd)) {
                                        com.wm.util.Name name
                                            = nsd.getPrefixWm();
                                        com.wm.util.Name uri = nsd.getUri();
                                        extSchemaNode.assignNamespaceDecl(name,
                                                                      uri);
                                    }
                                }
//add schema element
                                else {
                                    // No external schema shares this namespace, so the whole
                                    // internal schema is moved and placed ahead of the last child
                                    // of the external wsdl:types; when the external document has
                                    // no wsdl:types it is only detached.
                                    Node parent = intSchemaNode.getParent();
                                    parent.removeChild(intSchemaNode);
                                    if (extType != null)
                                        extType.insertBefore(intSchemaNode,
                                                             extType.getLastChild());
                                }
                                // Traced for both the merged and the moved case.
                                if (debug) {
                                    System.out.println("WsdlMerger : added external schema element for tns=[" +
                                                       intTns + "].");
                                }
                            }
                        }
                    }
                    intSchemaNode = tempNode;
                }
                xqlquery =
                        new XqlQuery("/wsdl:definitions", getNSDecls());
                // Root of the external document; moved messages are inserted under it.
                Node extDefination = xqlquery.getNode(externalWsdlDoc);

//add /wsdl:definitions/wsdl:message  of internal wsdl to external wsdl
                xqlquery =
                        new XqlQuery("/wsdl:definitions/wsdl:message", getNSDecls());
                // Both message queries run after the schema step, which moved nothing out of the
                // internal messages, so intMessages lists the same elements that intMessageTest
                // found.
                Node[] extMessages = xqlquery.getNodeArray(externalWsdlDoc);
                
                xqlquery =
                        new XqlQuery("/wsdl:definitions/wsdl:message", getNSDecls());
                Node[] intMessages = xqlquery.getNodeArray(internalWsdlDoc);                
                // Messages are moved only when the external document already has at least one
                // message, because each one is placed before the first existing external message;
                // otherwise newMessages stays null and the header and fault stage does nothing.
                if (extDefination != null && extMessages != null &&
                    intMessages != null && extMessages.length > 0 &&
                    intMessages.length > 0) {
                    // One slot per internal message, filled with the value of its name attribute.
                    newMessages = new String[intMessages.length];
                    for (int i = 0; i < intMessages.length; i++) {
                        if (intMessages[i] != null) {
                            AttributeNamedNodeMap intMessageAttributes =
                                (AttributeNamedNodeMap) intMessages[i].getAttributes();
                            if (intMessageAttributes != null &&
                                intMessageAttributes.getNamedItem("name") !=
                                null) {
                                newMessages[i] =
                                        ((Attribute) intMessageAttributes.getNamedItem("name")).getNodeValue();
                            }                        
                            if (debug) {                            
                                System.out.println("WsdlMerger :  adding wsdl:message [" +
                                                   i + "/" +
                                                   intMessages.length +
                                                   "] = " + newMessages[i]);
                            }                            
                            // The message is detached before the duplicate test, and its name was
                            // recorded above either way, so headers and faults that refer to a
                            // message the external document already has are still moved.
                            Node parent = intMessages[i].getParent();
                            parent.removeChild(intMessages[i]);
                            // The test runs against the external messages as queried before this
                            // loop, not against messages inserted in earlier iterations; a match
                            // means the same tag name and the same first-attribute value.
                            if (!alreadyExist(extMessages, intMessages[i])) {
                                // Inserting every message before the same original first external
                                // message keeps the internal order and puts all moved messages
                                // ahead of the external ones: internal A and B before external X
                                // give A, B, X.
                                extDefination.insertBefore(intMessages[i],
                                                           extMessages[0]);
                            }
                        }
                    }
                }

//move the headers and faults that use the new messages to the external wsdl
                for (int i = 0;
                     newMessages != null && i < newMessages.length; i++) {

//add /wsdl:definitions/wsdl:binding/wsdl:operation/wsdl:input/soap:header
                    XqlQuery xqlquery0 =
                        new XqlQuery("/wsdl:definitions/wsdl:binding/wsdl:operation/wsdl:input/" +
                                     soapPrefix + ":header", getNSDecls());
                    // The port's prefix decides the path; with the default prefix it ends in
                    // wsdl:input/soap:header.
                    Node[] intSoapHeader =
                        xqlquery0.getNodeArray(internalWsdlDoc);
                    for (int j = 0;
                         intSoapHeader != null && j < intSoapHeader.length;
                         j++) {
                        if (debug) {
                            System.out.println("WsdlMerger : Scrolling node type:" +
                                               intSoapHeader[j].getLocalName() +
                                               "==" +
                                               intSoapHeader[j].getLocalNameWm());
                        }
                        // Only nodes whose local name is exactly "header" are handled.
                        if (intSoapHeader[j].getLocalName() != null &&
                            intSoapHeader[j].getLocalName().equals("header")) {
                            AttributeNamedNodeMap intSoapHeaderAttributes =
                                (AttributeNamedNodeMap) intSoapHeader[j].getAttributes();
                            String tmpMsgName = null;
                            String tmpOperationName = null;
                            String tmpBindingName = null;

                            if (intSoapHeaderAttributes != null &&
                                intSoapHeaderAttributes.getNamedItem("message") !=
                                null) {
                                tmpMsgName =
                                        ((Attribute) intSoapHeaderAttributes.getNamedItem("message")).getNodeValue();
                            }
                            if (tmpMsgName != null) {
                                // Drops the QName prefix up to the first colon so the reference
                                // can be compared with the bare name attribute of a message:
                                // "tns:AuthHeader" becomes "AuthHeader".
                                if (tmpMsgName.indexOf(':') > -1) {
                                    tmpMsgName =
                                            tmpMsgName.substring(tmpMsgName.indexOf(':') +
                                                                 1);
                                }
                                if (debug) {
                                    System.out.println("WsdlMerger : Scrolling input Header/fault of internal wsdl:" +
                                                       tmpMsgName);
                                }
                                // A null slot in newMessages never equals a name, so headers
                                // referring to nameless messages stay behind.
                                if (tmpMsgName.equals(newMessages[i])) {
                                    try {
                                        // The header's parent is the wsdl:input, its grandparent
                                        // the binding operation and its great-grandparent the
                                        // wsdl:binding. A missing element or name attribute on
                                        // that chain throws, and the rethrown exception with its
                                        // context text makes the outer catch return the external
                                        // text.
                                        tmpOperationName =
                                                intSoapHeader[j].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                        tmpBindingName =
                                                intSoapHeader[j].getParent().getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                        if (debug) {
                                            System.out.println("WsdlMerger : Matching input Header found in internal wsdl :" +
                                                               tmpMsgName +
                                                               ",in operation:" +
                                                               tmpOperationName +
                                                               ",in binding:" +
                                                               tmpBindingName);
                                        }
                                    } catch (Exception e) {
                                        String msg =
                                            "WsdlMerger_Error in retriving matched input Header in internal wsdl :" +
                                            tmpMsgName + ",in operation:" +
                                            tmpOperationName + ",in binding:" +
                                            tmpBindingName;
                                        if (debug) {
                                            System.out.println(msg);
                                        }
                                        throw new Exception(msg + "---" +
                                                            e.getMessage());
                                    }

                                    //find the matching wsdl:input of the external wsdl
                                    XqlQuery xqlquery1 =
                                        new XqlQuery("/wsdl:definitions/wsdl:binding/wsdl:operation/wsdl:input",
                                                     getNSDecls());
                                    // Every wsdl:input of every external binding operation is a
                                    // candidate destination; the external document is queried
                                    // again for each matching header.
                                    Node[] tmpExtNode =
                                        xqlquery1.getNodeArray(externalWsdlDoc);

                                    for (int cntExtNode = 0;
                                         tmpExtNode != null &&
                                         cntExtNode < tmpExtNode.length;
                                         cntExtNode++) {
                                        String tgtExtOperation = null;
                                        String tgtExtBinding = null;
                                        try {
                                            // External names are read one and two levels above the
                                            // wsdl:input; any missing name attribute aborts the
                                            // whole merge through the outer catch.
                                            tgtExtOperation =
                                                    tmpExtNode[cntExtNode].getParent().getAttributes().getNamedItem("name").getNodeValue();
                                            tgtExtBinding =
                                                    tmpExtNode[cntExtNode].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                        } catch (Exception e) {
                                            String msg =
                                                "WsdlMerger_Error in scrolling through input Header in external wsdl :" +
                                                tmpMsgName + ",in operation:" +
                                                tgtExtOperation +
                                                ",in binding:" + tgtExtBinding;
                                            if (debug) {
                                                System.out.println(msg);
                                            }
                                            throw new Exception(msg + "---" +
                                                                e.getMessage());
                                        }

                                        // Exact string comparison on both names; the first
                                        // external input that passes receives the header and the
                                        // loop ends, so a header is moved at most once.
                                        if (tmpOperationName.equals(tgtExtOperation) &&
                                            tmpBindingName.equals(tgtExtBinding)) {
                                            Node parent =
                                                intSoapHeader[j].getParent();
                                            parent.removeChild(intSoapHeader[j]);
                                            // The header lands ahead of the external input's last
                                            // child rather than after it.
                                            tmpExtNode[cntExtNode].insertBefore(intSoapHeader[j],
                                                                       tmpExtNode[cntExtNode].getLastChild());
                                            if (debug) {
                                                System.out.println("WsdlMerger : Matching input Header inserted  in external wsdl :" +
                                                                   tmpMsgName +
                                                                   ",in operation:" +
                                                                   tmpOperationName +
                                                                   ",in binding:" +
                                                                   tmpBindingName);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //add  wsdl:operation/wsdl:output/soap:header
                    xqlquery0 =
                            new XqlQuery("/wsdl:definitions/wsdl:binding/wsdl:operation/wsdl:output/" +
                                         soapPrefix + ":header",
                                         getNSDecls());
                    // Output headers follow the same matching as input headers, this time against
                    // every wsdl:output of the external bindings; here no local-name check is
                    // applied to the matched nodes.
                    intSoapHeader = xqlquery0.getNodeArray(internalWsdlDoc);
                    for (int j = 0;
                         intSoapHeader != null && j < intSoapHeader.length;
                         j++) {
                        AttributeNamedNodeMap intSoapHeaderAttributes =
                            (AttributeNamedNodeMap) intSoapHeader[j].getAttributes();
                        String tmpMsgName = null;
                        String tmpOperationName = null;
                        String tmpBindingName = null;

                        if (intSoapHeaderAttributes != null) {
                            tmpMsgName =
                                    ((Attribute) intSoapHeaderAttributes.getNamedItem("message")).getNodeValue();
                        }
                        if (tmpMsgName != null) {
                            // Same prefix stripping as for input headers: "tns:Out" becomes "Out".
                            if (tmpMsgName.indexOf(':') > -1) {
                                tmpMsgName =
                                        tmpMsgName.substring(tmpMsgName.indexOf(':') +
                                                             1);
                            }
                            if (debug) {
                                System.out.println("WsdlMerger : Scrolling output Header of internal wsdl:" +
                                                   tmpMsgName);
                            }
                            if (tmpMsgName.equals(newMessages[i])) {
                                try {

                                    // Operation and binding names come from two and three levels
                                    // above the header, as for inputs.
                                    tmpOperationName =
                                            intSoapHeader[j].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                    tmpBindingName =
                                            intSoapHeader[j].getParent().getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                    if (debug) {
                                        System.out.println("WsdlMerger : Matching output Header found in internal wsdl :" +
                                                           tmpMsgName +
                                                           ",in operation:" +
                                                           tmpOperationName +
                                                           ",in binding:" +
                                                           tmpBindingName);
                                    }
                                } catch (Exception e) {
                                    String msg =
                                        "WsdlMerger_Error in retriving matched output Header in internal wsdl :" +
                                        tmpMsgName + ",in operation:" +
                                        tmpOperationName + ",in binding:" +
                                        tmpBindingName;
                                    if (debug) {
                                        System.out.println(msg);
                                    }
                                    throw new Exception(msg + "---" +
                                                        e.getMessage());
                                }

                                //find the matching wsdl:output of the external wsdl
                                XqlQuery xqlquery1 =
                                    new XqlQuery("/wsdl:definitions/wsdl:binding/wsdl:operation/wsdl:output",
                                                 getNSDecls());
                                Node[] tmpExtNode =
                                    xqlquery1.getNodeArray(externalWsdlDoc);

                                // Candidates are every wsdl:output of the external binding
                                // operations, queried afresh for each matching header.
                                for (int cntExtNode = 0; tmpExtNode != null &&
                                                         cntExtNode <
                                                         tmpExtNode.length;
                                                         cntExtNode++) {
                                    String tgtExtOperation = null;
                                    String tgtExtBinding = null;
                                    try {
                                        tgtExtOperation =
                                                tmpExtNode[cntExtNode].getParent().getAttributes().getNamedItem("name").getNodeValue();
                                        tgtExtBinding =
                                                tmpExtNode[cntExtNode].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                    } catch (Exception e) {
                                        String msg =
                                            "WsdlMerger_Error in scrolling through output Header in external wsdl :" +
                                            tmpMsgName + ",in operation:" +
                                            tgtExtOperation + ",in binding:" +
                                            tgtExtBinding;
                                        if (debug) {
                                            System.out.println(msg);
                                        }
                                        throw new Exception(msg + "---" +
                                                            e.getMessage());
                                    }

                                    // The first external output with equal operation and binding
                                    // names receives the header, placed ahead of its last child,
                                    // and the search ends.
                                    if (tmpOperationName.equals(tgtExtOperation) &&
                                        tmpBindingName.equals(tgtExtBinding)) {
                                        if (debug) {
                                            System.out.println("WsdlMerger : Matching Header/fault destination found in external wsdl :" +
                                                               tmpMsgName +
                                                               ",in operation:" +
                                                               tmpOperationName +
                                                               ",in binding:" +
                                                               tmpBindingName);
                                        }
                                        Node parent =
                                            intSoapHeader[j].getParent();
                                        parent.removeChild(intSoapHeader[j]);
                                        tmpExtNode[cntExtNode].insertBefore(intSoapHeader[j],
                                                                        tmpExtNode[cntExtNode].getLastChild());
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    //add /wsdl:definitions/wsdl:portType/wsdl:operation/wsdl:fault
                    xqlquery0 =
                            new XqlQuery("/wsdl:definitions/wsdl:portType/wsdl:operation/wsdl:fault",
                                         getNSDecls());
                    // A portType fault is matched by its message reference. A match is moved to
                    // the external portType operation with the same operation and portType names,
                    // then its binding counterpart is looked up in the internal document and moved
                    // to an external binding operation.
                    Node[] wsdlFaults =
                        xqlquery0.getNodeArray(internalWsdlDoc);
                    for (int j = 0; wsdlFaults != null && j < wsdlFaults.length;
                         j++) {
                        AttributeNamedNodeMap intWsdlFaultAttributes =
                            (AttributeNamedNodeMap) wsdlFaults[j].getAttributes();
                        String tmpMsgName = null;
                        String tmpOperationName = null;
                        String tmpBindingName = null;
                        String tmpFaultName = null;
                        String tmpPortTypeName = null;

                        if (intWsdlFaultAttributes != null) {
                            tmpMsgName =
                                    ((Attribute) intWsdlFaultAttributes.getNamedItem("message")).getNodeValue();
                        }
                        if (tmpMsgName != null) {
                            // Prefix stripping as for headers.
                            if (tmpMsgName.indexOf(':') > -1) {
                                tmpMsgName =
                                        tmpMsgName.substring(tmpMsgName.indexOf(':') +
                                                             1);
                            }
                            if (debug) {
                                System.out.println("WsdlMerger : Scrolling input fault of internal wsdl:" +
                                                   tmpMsgName);
                            }
                            // Slots of newMessages are compared one pass at a time, so a fault
                            // moves in the pass whose name equals its stripped message reference.
                            if (tmpMsgName.equals(newMessages[i])) {
                                try {
                                    // The fault's own name, its operation's name and its
                                    // portType's name are all needed: the last two identify the
                                    // destination portType operation, and all three select the
                                    // binding fault below.
                                    tmpFaultName =
                                            wsdlFaults[j].getAttributes().getNamedItem("name").getNodeValue();
                                    tmpOperationName =
                                            wsdlFaults[j].getParent().getAttributes().getNamedItem("name").getNodeValue();
                                    tmpPortTypeName =
                                            wsdlFaults[j].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                                    if (debug) {
                                        System.out.println("WsdlMerger : Matching fault found in internal wsdl :" +
                                                           tmpMsgName +
                                                           ",in operation:" +
                                                           tmpOperationName +
                                                           ",in portType:" +
                                                           tmpPortTypeName);
                                    }
                                } catch (Exception e) {
                                    String msg =
                                        "WsdlMerger_Error in retriving matched fault in internal wsdl :" +
                                        tmpMsgName + ",in operation:" +
                                        tmpOperationName + ",in portType:" +
                                        tmpPortTypeName;
                                    if (debug) {
                                        System.out.println(msg);
                                    }
                                    throw new Exception(msg + "---" +
                                                        e.getMessage());
                                }

                                //find the matching portType operation of the external wsdl
                                XqlQuery xqlquery1 =
                                    new XqlQuery("/wsdl:definitions/wsdl:portType/wsdl:operation",
                                                 getNSDecls());
                                Node[] tmpExtNode =
                                    xqlquery1.getNodeArray(externalWsdlDoc);

                                // Candidates are all external portType operations; the operation
                                // element carries its own name and its parent the portType name.
                                for (int cntExtNode = 0; tmpExtNode != null &&
                                                         cntExtNode < tmpExtNode.length;
                                                         cntExtNode++) {
                                    String tgtExtOperation = null;
                                    String tgtExtPortType = null;

                                    try {
                                        tgtExtOperation =
                                                tmpExtNode[cntExtNode].getAttributes().getNamedItem("name").getNodeValue();
                                        tgtExtPortType =
                                                tmpExtNode[cntExtNode].getParent().getAttributes().getNamedItem("name").getNodeValue();
                                    } catch (Exception e) {
                                        String msg =
                                            "WsdlMerger_Error in scrolling through portType fault in external wsdl :" +
                                            tmpMsgName + ",in operation:" +
                                            tmpOperationName +
                                            ",in portType:" +
                                            tmpPortTypeName;
                                        if (debug) {
                                            System.out.println(msg);
                                        }
                                        throw new Exception(msg + "---" +
                                                            e.getMessage());
                                    }

                                    // Skips every candidate until both the operation name and the
                                    // portType name equal the internal ones.
                                    if (!tmpOperationName.equals(tgtExtOperation) ||
                                        !tmpPortTypeName.equals(tgtExtPortType)) {
                                        continue;
                                    }

                                    // The fault is detached and moved into the first matching
                                    // operation, ahead of its last child, and the search ends.
                                    Node parent = wsdlFaults[j].getParent();
                                    parent.removeChild(wsdlFaults[j]);
                                    tmpExtNode[cntExtNode].insertBefore(wsdlFaults[j],
                                                               tmpExtNode[cntExtNode].getLastChild());
                                    if (debug) {
                                        System.out.println("WsdlMerger : Matching portType fault inserted in external wsdl :" +
                                                           tmpMsgName +
                                                           ",in operation:" +
                                                           tmpOperationName +
                                                           ",in portType:" +
                                                           tmpPortTypeName);
                                    }
                                    break;
                                }

                                XqlQuery xqlquery2 =
                                    new XqlQuery("/wsdl:definitions/wsdl:binding/wsdl:operation/wsdl:fault",
                                                 getNSDecls());
                                // Binding faults are searched in the internal document even when
                                // no external portType operation matched above.
                                Node[] tmpIntNode =
                                    xqlquery2.getNodeArray(internalWsdlDoc);
                                //get right binding fault
                                Node targetInternalBindingfault = null;

                                // A binding fault qualifies when its operation's name equals the
                                // fault's operation, its own name equals the portType fault's
                                // name, and the type attribute of its wsdl:binding ends with the
                                // portType name.
                                for (int cntIntNode = 0; tmpIntNode != null &&
                                                         cntIntNode < tmpIntNode.length;
                                                         cntIntNode++) {
                                    String tgtIntOperation = null;
                                    String tgtIntPortType = null;
                                    String tgtFaultName = null;

                                    try {
                                        tgtIntOperation =
                                                tmpIntNode[cntIntNode].getParent().getAttributes().getNamedItem("name").getNodeValue();
                                        tgtIntPortType =
                                                tmpIntNode[cntIntNode].getParent().getParent().getAttributes().getNamedItem("type").getNodeValue();
                                        tgtFaultName =
                                                tmpIntNode[cntIntNode].getAttributes().getNamedItem("name").getNodeValue();
                                    } catch (Exception e) {
                                        String msg =
                                            "WsdlMerger_Error in scrolling through corresponding binding fault in internal wsdl :" +
                                            tmpMsgName + ",in operation:" +
                                            tgtIntOperation + ",in portType:" +
                                            tgtIntPortType;
                                        if (debug) {
                                            System.out.println(msg);
                                        }
                                        throw new Exception(msg + "---" +
                                                            e.getMessage());
                                    }

                                    // This suffix test carries no colon, so a type of
                                    // "tns:OrderPT" matches portType "OrderPT", as would an
                                    // unprefixed "OrderPT".
                                    if (!tgtIntPortType.endsWith(tmpPortTypeName) ||
                                        !tmpOperationName.equals(tgtIntOperation) ||
                                        !tmpFaultName.equals(tgtFaultName)) {
                                        continue;
                                    }
                                    if (debug) {
                                        System.out.println("WsdlMerger : found right binding fault in internal wsdl:" +
                                                           tmpMsgName +
                                                           ",in operation:" +
                                                           tgtIntOperation +
                                                           ",in portType:" +
                                                           tgtIntPortType);
                                    }

                                    // The first qualifying binding fault is kept and the search
                                    // ends.
                                    targetInternalBindingfault =
                                            tmpIntNode[cntIntNode];
                                    break;
                                }

                                //merge right binding fault to external destination

                                XqlQuery xqlquery3 =
                                    new XqlQuery("/wsdl:definitions/wsdl:binding/wsdl:operation",
                                                 getNSDecls());
                                // Every external binding operation is now a candidate destination;
                                // the array variable is reused for this second query.
                                tmpExtNode =
                                        xqlquery3.getNodeArray(externalWsdlDoc);

                                for (int cntExtNode = 0; tmpExtNode != null &&
                                                         cntExtNode < tmpExtNode.length;
                                                         cntExtNode++) {
                                    String tgtExtOperation = null;
                                    String tgtExtPortType = null;
                                    try {
                                        tgtExtOperation =
                                                tmpExtNode[cntExtNode].getAttributes().getNamedItem("name").getNodeValue();
                                        tgtExtPortType =
                                                tmpExtNode[cntExtNode].getParent().getAttributes().getNamedItem("type").getNodeValue();
                                    } catch (Exception e) {
                                        String msg =
                                            "WsdlMerger_Error in scrolling through binding fault in external wsdl :" +
                                            tmpMsgName + ",in operation:" +
                                            tgtExtOperation +
                                            ",in portType:" + tgtExtPortType;
                                        if (debug) {
                                            System.out.println(msg);
                                        }
                                        throw new Exception(msg + "---" +
                                                            e.getMessage());
                                    }

                                    // Here the binding's type must end with a colon followed by
                                    // the portType name, so "tns:OrderPT" matches "OrderPT" but an
                                    // unprefixed "OrderPT" does not.
                                    if (!tgtExtPortType.endsWith(":" +
                                                                 tmpPortTypeName) ||
                                        !tmpOperationName.equals(tgtExtOperation)) {
                                        continue;
                                    }
                                    // The chosen binding fault is detached from its internal
                                    // binding and placed ahead of the destination operation's last
                                    // child; only the first matching destination receives it.
                                    Node parent =
                                        targetInternalBindingfault.getParent();
                                    parent.removeChild(targetInternalBindingfault);
                                    tmpExtNode[cntExtNode].insertBefore(targetInternalBindingfault,
                                                               tmpExtNode[cntExtNode].getLastChild());
                                    if (debug) {
                                        System.out.println("WsdlMerger : matching wsdl:binding/wsdl:operation/wsdl:fault inserted to external wsdl :" +
                                                           tmpMsgName +
                                                           ",in operation:" +
                                                           tgtExtOperation +
                                                           ",in portType:" +
                                                           tgtExtPortType);
                                    }
                                    break;
                                }

                            }

                        }
                    }
                }

            } else if (debug) {
                System.out.println("WsdlMerger :  No new header/fault added; no megring done for header/fault. wsdl:message=[" +
                                   intMessageTest + "].wsdl:type[" + intType +
                                   "].");
            }
            //merge soap action and wsdl:service
            if (wsdType==NSWSDescriptor.TYPE_WSDL_FIRST) {
                // For the WSDL-first type, soapAction values of the internal soap:operation
                // elements are carried over to the matching external ones, and the external
                // wsdl:service is replaced by the internal one; both documents are queried with
                // the same path and soap prefix.
                xqlquery =
                        new XqlQuery("/wsdl:definitions/wsdl:binding /wsdl:operation/" +
                                     soapPrefix + ":operation",
                                     getNSDecls());
                Node[] soapOperation =
                    xqlquery.getNodeArray(internalWsdlDoc);

                xqlquery =
                        new XqlQuery("/wsdl:definitions/wsdl:binding /wsdl:operation/" +
                                     soapPrefix + ":operation",
                                     getNSDecls());
                Node[] soapExtOperation =
                    xqlquery.getNodeArray(externalWsdlDoc);

                for (int cnt = 0;
                     soapOperation != null && cnt < soapOperation.length;
                     cnt++) {

                    // Each internal soap:operation is identified by the name of its binding
                    // operation and the name of its wsdl:binding; a missing name attribute aborts
                    // the merge through the outer catch.
                    String operation =
                        soapOperation[cnt].getParent().getAttributes().getNamedItem("name").getNodeValue();
                    String binding = soapOperation[cnt].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();

                    String soapAction = null;
                    AttributeNamedNodeMap SOAttributes =
                        (AttributeNamedNodeMap) soapOperation[cnt].getAttributes();
                    Attribute soapActionAttr = null;
                    if (SOAttributes != null) {
                        soapActionAttr =
                                (Attribute) SOAttributes.getNamedItem("soapAction");
                    }
                    // Without a soapAction attribute, soapAction stays null and the inner loop
                    // does not run, so the external operation keeps whatever it has.
                    if (soapActionAttr != null) {
                        soapAction = soapActionAttr.getNodeValue();
                    }
                    // The first external soap:operation with the same operation and binding names
                    // is updated and the search ends.
                    for (int cnt1 = 0;
                         soapAction != null && soapExtOperation != null &&
                         cnt1 < soapExtOperation.length;
                         cnt1++) {
                        if (soapExtOperation[cnt1] != null) {
                            String extoperation =
                                soapExtOperation[cnt1].getParent().getAttributes().getNamedItem("name").getNodeValue();
                            String extbinding =
                                soapExtOperation[cnt1].getParent().getParent().getAttributes().getNamedItem("name").getNodeValue();
                            if (operation.equals(extoperation) &&
                                binding.equals(extbinding)) {
                                AttributeNamedNodeMap extSOAttributes =
                                    (AttributeNamedNodeMap) soapExtOperation[cnt1].getAttributes();
                                Attribute extSoapActionAttr = null;
                                if (extSOAttributes != null) {
                                    extSoapActionAttr =
                                            (Attribute) extSOAttributes.getNamedItem("soapAction");
                                }
                                // An existing external soapAction takes the internal value;
                                // otherwise the internal attribute node itself is set into the
                                // external element's attribute map.
                                if (extSoapActionAttr != null) {

                                    extSoapActionAttr.setNodeValue(soapAction);

                                    if (debug) {
                                        System.out.println("WsdlMerger : SoapAction update to :" +
                                                           soapAction +
                                                           "in operation:" +
                                                           extoperation +
                                                           ",in binding:" +
                                                           extbinding);
                                    }
                                } else if (extSOAttributes != null) {
                                    extSOAttributes.setNamedItem(soapActionAttr);
                                    if (debug) {
                                        System.out.println("WsdlMerger : SoapAction added to :" +
                                                           soapAction +
                                                           "in operation:" +
                                                           extoperation +
                                                           ",in binding:" +
                                                           extbinding);
                                    }
                                }
                                // Clearing the slot marks this external soap:operation as done, so
                                // the null check above skips it and no later internal operation
                                // with the same names can change it again.
                                soapExtOperation[cnt1] = null;
                                break;
                            }
                        }
                    }

                }
                // replace the wsdl:service of the external wsdl with the internal one

                xqlquery =
                        new XqlQuery("/wsdl:definitions/wsdl:service",
                                     getNSDecls());
                // Only the first wsdl:service of each document takes part.
                Node extService =
                    xqlquery.getNode(externalWsdlDoc);

                xqlquery =
                        new XqlQuery("/wsdl:definitions/wsdl:service",
                                     getNSDecls());
                Node intService =
                    xqlquery.getNode(internalWsdlDoc);

                xqlquery =
                        new XqlQuery("/wsdl:definitions",
                                     getNSDecls());
                Node extDef =
                    xqlquery.getNode(externalWsdlDoc);

                // The internal service is detached and inserted where the external service stands,
                // and only then is the external service removed; insertion must come first because
                // the external service is the reference node for insertBefore, and the replacement
                // keeps its position.
                Node parent =
                    intService.getParent();
                parent.removeChild(intService);
                extDef.insertBefore(intService,extService);
                extDef.removeChild(extService);
                if (debug) {
                    System.out.println("WsdlMerger : wsdl:service updated");
                }
            }
            // Runs when the internal document had messages or the type is WSDL-first. Each
            // declaration on the internal root is assigned on the external root, so prefixes in
            // moved QName references such as message="tns:AuthHeader" can resolve in the external
            // document.
            if ((mergeMessage) ||(wsdType==NSWSDescriptor.TYPE_WSDL_FIRST)) {
                xqlquery =
                        new XqlQuery("/wsdl:definitions",
                                     getNSDecls());
                Node extDef =
                    xqlquery.getNode(externalWsdlDoc);

                xqlquery =
                        new XqlQuery("/wsdl:definitions",
                                     getNSDecls());
                Node intDef =
                    xqlquery.getNode(internalWsdlDoc);
                for (NamespaceDecl nsd = intDef.getFirstNamespaceDecl();
                     nsd != null; nsd = intDef.getNextNamespaceDecl(nsd)) {
                    com.wm.util.Name name = nsd.getPrefixWm();
                    com.wm.util.Name uri = nsd.getUri();
                    extDef.assignNamespaceDecl(name, uri);
                    if (debug) {
                        System.out.println("WsdlMerger : NamespaceDecl updated in external wsdl defination = prefix:" +
                                           name + "-" + uri);
                    }
                }
            }
            // The external tree, now holding the moved nodes, is serialized as the result.
            StringBuffer sb = new StringBuffer();
            externalWsdlDoc.appendGeneratedMarkup(sb);
            return sb.toString();
        } catch (Exception e) {
            if (debug) {
                System.out.println("WsdlMerger_Erorr!!! in merging wsdl. Dumping internal  wsdl for refrence:---\n" +
                                   _internalWSDL);
            }
            if (debug) {
                System.out.println("WsdlMerger_Erorr!!! in merging wsdl. Returning unmerged external wsdl-------\n" +
                                   e);
            }
            return _externalWSDL;
        }
    }

    // name space declarations ...
    private static Values nsDecls = null;

    /**
     * Synchronized so the map is created and filled only once even when first calls overlap; the
     * shared instance itself is returned. It binds only the wsdl, xsd, xml and xsi prefixes.
     */
    public static synchronized Values getNSDecls() {

        if (nsDecls == null) {

            nsDecls = new Values();

            nsDecls.put("wsdl",
                        com.wm.util.Name.create("http://schemas.xmlsoap.org/wsdl/"));
            nsDecls.put("xsd",
                        com.wm.util.Name.create("http://www.w3.org/2001/XMLSchema"));
            nsDecls.put("xml",
                        com.wm.util.Name.create("http://www.w3.org/XML/1998/namespace"));
            nsDecls.put("xsi",
                        com.wm.util.Name.create("http://www.w3.org/2001/XMLSchema-instance"));

        }

        return nsDecls;
    }

    /**
     * True when any child of destinationParent is an element that compare treats as equal to
     * sourceChild; used for the children of a schema.
     */
    private boolean alreadyExist(Node destinationParent,
                                 Node sourceChild) {

        boolean exist = false;
        NodeListImpl allNodes =
            (NodeListImpl) destinationParent.getChildNodes();
        for (int i = 0;
             allNodes != null && i < allNodes.getLength(); i++) {

            // Items that are not Node instances are skipped.
            if (allNodes.item(i) instanceof Node) {
                if (compare((Node) allNodes.item(i),
                            sourceChild)) {

                    return true;
                }
            }
        }
        return exist;
    }

    /**
     * The same test over an array of candidates, used for messages; null entries never match
     * because compare rejects them.
     */
    private boolean alreadyExist(Node[] allNodes,
                                 Node sourceChild) {

        boolean exist = false;
        for (int i = 0; allNodes != null && i < allNodes.length; i++) {
            if (compare(allNodes[i],
                        sourceChild)) {
                return true;
            }
        }
        return exist;
    }

    /**
     * Treats two elements as the same when their tag names are equal and the values of their first
     * attributes are equal; attribute names are not compared. For two wsdl:message elements whose
     * first attributes are both name="Req" it returns true; if either node is null or not an
     * element it returns false.
     */
    private boolean compare(Node destChild,
                            Node sourceChild) {
        boolean exist = false;
        if (sourceChild == null ||
            !(sourceChild instanceof ElementNode) ||
            destChild == null || !(destChild instanceof ElementNode)) {
            return exist;
        }

        ElementNode sourceNode =
            (ElementNode) sourceChild;
        ElementNode tmpNode = (ElementNode) destChild;
        if (tmpNode.getTagName().equals(sourceNode.getTagName())) {
            String tmpAtt = null;
            String sourceAtt = null;
            if (tmpNode.getFirstAttribute() != null) {
                tmpAtt =
                        tmpNode.getFirstAttribute().getValue();
            }
            if (sourceNode.getFirstAttribute() != null) {
                sourceAtt =
                        sourceNode.getFirstAttribute().getValue();
            }
            // A destination element with no attributes never matches, even when the source has
            // none either.
            if (tmpAtt != null && tmpAtt.equals(sourceAtt)) {
                return true;
            }

        }
        return exist;
    }

    /**
     * Converts the relative URIs in the schemas of the wsdl:types of a given
     * WSDL Document to absolute URIs resolved against the base URI. The URIs
     * are taken from the following XML elements:
     *  1.  xsd:import/@schemaLocation
     *  2.  xsd:include/@schemaLocation
     *  3.  xsd:redefine/@schemaLocation
     *  4.  wsdl:import/@location
     *  5.  wsdl:include/@location
     *
     * @param wsdlDoc the WSDL document to update
     * @param baseURI the URI the relative locations are resolved against
     * @return the document if any location was changed, otherwise null
     */
    public Document convertRelativeURIs(Document wsdlDoc,
                                        String baseURI) throws WSDException {
        // Stays null unless at least one location attribute was rewritten, letting callers tell
        // whether the document changed.
        Document retDoc = null;
        // With a null document or base there is nothing to resolve, so null is returned.
        if (wsdlDoc == null || baseURI == null)
            return retDoc;
        try {
            XqlQuery xqlquery = null;
            //Get the wsdl:types schema nodes
            xqlquery =
                    new XqlQuery("/wsdl:definitions/wsdl:types", getNSDecls());
            Node types =
                xqlquery.getNode(wsdlDoc);
            Node schemaNode = null;
            if (types != null) {
                // Walks every child of wsdl:types, skipping non-element children; with no
                // wsdl:types the result stays null.
                for (schemaNode = (Node) types.getFirstChild();
                     schemaNode != null; ) {
                    Node tempNode =
                        schemaNode.getNextSiblingWm();
                    if (schemaNode instanceof ElementNode) {
                        //process /xsd:schema nodes
                        if (updateSchemaLocation("/xsd:import",
                                                 "schemaLocation",
                                                 schemaNode,
                                                 wsdlDoc,
                                                 baseURI))
                            retDoc = wsdlDoc;


                        if (updateSchemaLocation("/xsd:include",
                                                 "schemaLocation",
                                                 schemaNode,
                                                 wsdlDoc,
                                                 baseURI))
                            retDoc = wsdlDoc;
                        if (updateSchemaLocation("/xsd:redefine",
                                                 "schemaLocation",
                                                 schemaNode,
                                                 wsdlDoc,
                                                 baseURI))
                            retDoc = wsdlDoc;

                        //process /wsdl:import  nodes
                        if (updateSchemaLocation("/wsdl:import",
                                                 "location",
                                                 schemaNode,
                                                 wsdlDoc,
                                                 baseURI))
                            retDoc = wsdlDoc;
                        if (updateSchemaLocation("/wsdl:include",
                            "location",
                            schemaNode,
                            wsdlDoc,
                            baseURI))
                            retDoc = wsdlDoc;
                    }
                    schemaNode = tempNode;
                }
            }
        } catch (WattException ex) {
                if (debug) {
                    System.out.println("WsdlMerger_Erorr!!! in ConvertRelativeURI:---\n");
                    ex.printStackTrace();
                }
                throw new WSDException(ex);
        }
        return retDoc;
    }

    /**
     * Rewrites in place each relative value of attributeName on the nodes that elementName selects
     * under schemaNode, and reports whether any value changed.
     */
    private boolean updateSchemaLocation(String elementName,
                                         String attributeName,
                                         Node schemaNode,
                                         Document wsdlDoc,
                                         String base) throws WSDException {


        boolean replaced = false;
        Node[] nodes = null;
        try {
            XqlQuery xqlquery =
                new XqlQuery(elementName, getNSDecls());
            // A query failure is wrapped as WSDException before any attribute is touched.
            nodes = xqlquery.getNodeArray(schemaNode);
        } catch (WattException ex) {
            if (debug)
                ex.printStackTrace();
            throw new WSDException(ex);
        }
        // Nodes lacking the attribute, or whose attribute has no value, are skipped.
        for (int i = 0; nodes != null && nodes.length > i; i++) {
            AttributeNamedNodeMap attributes =
                (AttributeNamedNodeMap) nodes[i].getAttributes();
            if (attributes != null) {
                Attribute attr =
                    (Attribute) attributes.getNamedItem(attributeName);
                if (attr != null) {
                    String schemaLoc = null;
                    schemaLoc = attr.getNodeValue();
                    if (schemaLoc != null) {
                        URI locUri = null;
                        try {
                            locUri = new URI(schemaLoc);
                            // Absolute locations, those that carry a scheme, are left alone and do
                            // not count as a change.
                            if (!locUri.isAbsolute()) {
                                // The base is normalized by URIParser before parsing, and
                                // java.net.URI.resolve then merges the relative location into it:
                                // a base whose path is /svc/main.wsdl with location "types/b.xsd"
                                // gives the path /svc/types/b.xsd, and "../b.xsd" gives /b.xsd.
                                URI baseUri =
                                    new URI(URIParser.normalizeFileURL(base));
                                locUri = baseUri.resolve(locUri);
                                if (debug) {
                                    System.out.println(elementName + " " +
                                                       attributeName + " " +
                                                       schemaLoc +
                                                       " changed to:" +
                                                       locUri.toString());
                                }
                                // The resolved URI is normalized again before being written back,
                                // and the flag records that this document changed.
                                attr.setNodeValue(URIParser.normalizeFileURL(locUri.toString()));
                                replaced = true;
                            }

                        } catch (URISyntaxException ex) {
                            if (debug) {
                                System.out.println("WsdlMerger_Erorr!!! in ConvertRelativeURI:---\n");
                                ex.printStackTrace();
                            }
                            // A location or base that java.net.URI cannot parse aborts the whole
                            // conversion, with the attribute name, element name, base and location
                            // as message arguments; attributes rewritten before it keep their new
                            // values.
                            throw new WSDException(WSDMessageBundle.class,
                                                   WSDMessageBundle.INVALID_URI_SYNTAX,
                                                   "",
                                                   new String[] { attributeName,
                                                   elementName, base,
                                                   schemaLoc });

                        }
                    }
                }
            }
        }
        // True if at least one attribute under this schema element was rewritten.
        return replaced;
    }


}
