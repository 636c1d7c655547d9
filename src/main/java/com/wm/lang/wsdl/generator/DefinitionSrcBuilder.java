package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.WSD;
import com.wm.util.Name;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps the generated source in the wsdl:definitions element, with the XML declaration, the
 * name, the target namespace and a declaration for every namespace used. Written last, once all
 * namespaces are known.
 */
public class DefinitionSrcBuilder extends SourceBuilders {
	final static String DEFINITIONS_OPEN = "<wsdl:definitions";
	final static String DEFINITIONS_CLOSE = "\n</wsdl:definitions>\n";

	static void generate(WSD wsd, WSDContext context) {
		// The WSD's own name wins over the context's name, which PortTypeSrcBuilder.setName may
		// have set from the port type.
		String name = wsd.getName() != null ? wsd.getName() : context.getName();
		// The 512 extra characters leave room for the declaration and the namespace attributes.
		StringBuffer sb = new StringBuffer(context._wsdSrc.length() + 512);
		sb.append(XML_DECLARATION);
		sb.append(DEFINITIONS_OPEN);
		if (name != null) {
			sb.append(" name=\"").append(name).append('"');
		}
		Name targetNS = context.getTargetNS();
		if (targetNS != null) {
			sb.append(" targetNamespace=\"").append(targetNS).append('"');
		}
		Hashtable decls = context.getNSDecls();
		// Keys are namespace uris and values are their prefixes. Hashtable enumeration order is
		// unspecified, so the xmlns attributes come out in no fixed order.
		for (Enumeration e = decls.keys(); e.hasMoreElements();) {
			Name uri = (Name) e.nextElement();
			sb.append("\n\txmlns:").append(decls.get(uri)).append("=\"").append(uri).append('"');
		}
		sb.append('>');
		// The body must be complete before this call, because every namespace it uses has to be
		// declared above.
		sb.append(context._wsdSrc);
		sb.append(DEFINITIONS_CLOSE);
		context.setWSDSrc(sb);
	}
}
