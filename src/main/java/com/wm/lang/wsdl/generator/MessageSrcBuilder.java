/*
 * Emits the wsdl:message element for one Message into the WSD source buffer held by the context,
 * with one wsdl:part per part. Parts come from the message's Part array when it has any. Otherwise
 * they are derived from its NSRecord, as type references under SOAP RPC and as element references
 * otherwise. Namespaced references are written as prefix:localName, using prefixes the context
 * creates as the buffer grows.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Vector;

public class MessageSrcBuilder extends SourceBuilders {
    final static String MSG_OPEN = "<wsdl:message name=\"";
    final static String PART_OPEN = "<wsdl:part name=\"";
    final static String ELEMENT = "\" element=\"";
    final static String MSG_CLOSE = "</wsdl:message>";
    final static Name  XSD_PREFIX = Name.create("xsd");
    final static String STRING_TYPE = "xsd:string";
    private static final String COLON = ":";

    static void generate(Message msg, WSDContext context) {
        String messageName = getComponentName(msg, context);
        boolean useRPC = msg.useSoapRpc();
        Part[] parts = msg.getParts();
        NSRecord rec = msg.getNSRecord();
        int depth = 1;
        StringBuffer wsdSrc = context._wsdSrc;

        //expose XSD url(references) in WSD
        Vector urlPairs = msg.getXSDUrlPairs();
        // XSD URL pairs are queued in the context so schema locations can be exposed in the WSD; a
        // null vector adds nothing.
        if (urlPairs != null)
            context._xsdURLs.addElement(urlPairs);

        wsdSrc.append(composePadding(depth));
        // With neither parts nor a record, the message is written as a self-closing element and
        // the method returns early, skipping the closing tag below.
        if (parts.length <= 0 && rec == null) {
            wsdSrc.append(composePadding(depth));
            wsdSrc.append(MSG_OPEN);
            wsdSrc.append(messageName);
            wsdSrc.append("\"/>");
            context.setWSDSrc(wsdSrc);
            return;
        }

        wsdSrc.append(composePadding(depth));
        wsdSrc.append(MSG_OPEN);
        wsdSrc.append(messageName);
        wsdSrc.append("\">");
        depth ++;

        String tempSrc = "";
        String partName = "";
        String partType = "";
        Name  partUri = null;
        QName qNameElement = null;
        QName qNameType = null;
        String prefix = null;

        // Explicit parts take precedence; the record is consulted only when the part array is
        // empty.
        if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; i++) {
                partName = parts[i].getName();
                //select element over type if both present
                qNameElement = parts[i].getElement();
                if (qNameElement != null) {
                    partUri = qNameElement.getNamespaceName();
                    partType = qNameElement.getNCName();
                    // A reference without a namespace is written as the bare local name; otherwise
                    // the context supplies a prefix. For example, part "in" with element
                    // {urn:a}Req and prefix ns1 gives name="in" element="ns1:Req".
                    prefix   = (partUri == null) ? partType :
                    		   Strings.cat(context.createNamespacePrefix(partUri), COLON, partType);
                    tempSrc  = ELEMENT;
                }
                else { //type case
                    qNameElement = parts[i].getType();
                    partUri = qNameElement.getNamespaceName();
                    partType = qNameElement.getNCName();
                    prefix = (partUri == null) ? partType :
                    		Strings.cat(context.createNamespacePrefix(partUri), COLON, partType);
                    tempSrc = "\" type=\"";
                }
                tempSrc = Strings.cat(composePadding(depth), PART_OPEN,
                                     partName, tempSrc, prefix, "\"/>");
                wsdSrc.append(tempSrc);
            }//end of for
        } else if(rec != null){
        	// Each list entry is a QName pair: index 0 gives the part name and the element
        	// namespace, and index 1 gives the type used under RPC.
        	ArrayList typeInfoList = msg.getPartInfoFromRecord();
        	for (int i=0; i < typeInfoList.size(); i++){
        		QName[] qNames = (QName[])typeInfoList.get(i);
        		qNameElement = qNames[0];
        		qNameType    = qNames[1];
                partName = qNameElement.getNCName();  //first item is the part name
                if (useRPC) {
                	tempSrc  = PART_OPEN + partName + "\" type=\"";
                	partUri = qNameType.getNamespaceName();
                	partType = qNameType.getNCName();
                }
                else {
                    // Document style references the element whose local name is the part name
                    // itself, qualified by the element's namespace.
                    tempSrc  = PART_OPEN + partName + ELEMENT;
                    partUri = qNameElement.getNamespaceName();
                    partType = partName;
                }

                prefix   = (partUri == null) ? partType :
                		   Strings.cat(context.createNamespacePrefix(partUri), COLON, partType);
                tempSrc = Strings.cat(composePadding(depth), tempSrc, prefix, "\"/>");
                wsdSrc.append(tempSrc);
        	}
        }

        depth -= 1;

        wsdSrc.append(composePadding(depth));
        wsdSrc.append(MSG_CLOSE);
        context.setWSDSrc(wsdSrc);
    }
}
