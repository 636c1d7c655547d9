/*
 * Writes an xsd:import as one self-closing tag that carries the import's namespace and schema
 * location.
 */
package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSImport;

public class ImportCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    XSImport xsImport = (XSImport)component;

    // The namespace is written in its toString form. With no namespace, neither the namespace
    // attribute nor the fixed-location override below applies.
    String namespace = null;
    if (xsImport.getNamespace() != null) {
      namespace = xsImport.getNamespace().toString();
    }
    String schemaLocation = xsImport.getSchemaLocation();

    StringBuffer buf = new StringBuffer();
    synchronized(buf) {
      buf.append('<');
      buf.append("xsd:import");

      if (namespace != null) {
        buf.append(composeAttribute("namespace", namespace));
        // For the XML namespace and the SOAP 1.2 envelope namespace, a fixed location replaces
        // whatever the import carried, so these imports always get a location. Other namespaces
        // keep the import's own value, which is left out when null.
        if ("http://www.w3.org/XML/1998/namespace".equals(namespace)) {
          schemaLocation = "http://www.w3.org/2001/xml.xsd";
        } else if ("http://www.w3.org/2003/05/soap-envelope".equals(namespace)) {
          schemaLocation = "http://www.w3.org/2003/05/soap-envelope/";
        }
      }

      if (schemaLocation != null) {
        buf.append(composeAttribute("schemaLocation", schemaLocation));
      }
      buf.append("/>");
    }

    tags.add(buf.toString());
    tags.setEmptyTag(true);

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);

    tags.add(composeEndTag("xsd:import"));
    return tags;
  }
}
