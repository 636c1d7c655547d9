/*
 * Writes the opening xsd:schema tag with each namespace declaration the document needs, and later
 * the matching closing tag. Declarations are added in a fixed order: the schema namespace, then
 * the SAG_URI namespace when the context reports useSagAttributes, then the target namespace, and
 * then each imported namespace.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.xsd.Expression;
import com.wm.util.Name;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;

public class SchemaCoder extends BaseComponentCoder implements IComponentCoder {

  public ITags createStartTags(Object component, IContext context) {
    ITags tags = getTags(context);

    XSSchema schema = (XSSchema)component;
    String   tns = schema.getTargetNamespace();
    XSImport[] imports = schema.imports();

    Name ns = null;

    StringBuffer buf = new StringBuffer();
    synchronized(buf) {
      buf.append('<');
      buf.append("xsd:schema");


      buf.append(composeNSDeclaration(XML_SCHEMA_NAMESPACE, context));

      if (context.useSagAttributes()) {
        buf.append(composeNSDeclaration(Expression.SAG_URI, context));
      }

      if (tns != null) {
        buf.append(composeAttribute("targetNamespace", tns));
        ns = Name.create(tns);
        buf.append(composeNSDeclaration(ns, context));
      }

      // The imports array is indexed directly, so schema.imports() must not return null. An import
      // without a namespace adds nothing.
      for (int i = 0; i < imports.length; i++) {
        ns = imports[i].getNamespace();
        if (ns != null) {
          buf.append(composeNSDeclaration(ns, context));
          // This is a reference comparison: only an import whose namespace is the very
          // SOAP_ENC_NAME object also declares WSDL_11_NAME, and an equal but distinct Name would
          // not.
          if (ns == SOAP_ENC_NAME) {
            buf.append(composeNSDeclaration(WSDL_11_NAME, context));
          }
        }
      }

      buf.append('>');
    }

    tags.add(buf.toString());

    return tags;
  }

  public ITags createEndTags(Object component, IContext context) {
    ITags tags = getTags(context);

    tags.add(composeEndTag("xsd:schema"));

    return tags;
  }
}
