/*
 * Turns an attribute reference element into a WmAttributeRef and records it in the parent space,
 * either as an attribute use or, when use="prohibited", only as a prohibited name. prepare
 * translates only while the workspace is building an attribute group; otherwise the work happens
 * in translate. The fixed and default values come from the protected getFixed and getDefault,
 * which here read one "value" attribute chosen by use; a wsdl:arrayType attribute replaces the
 * default. Once the attribute is added, its name is checked against workspace.attributeNames, and
 * an XSDC-004 error is recorded if it is absent.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmAttributeRef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Represents an XML Schema <code>attribute</code> state.
 *
 */
public class AttributeRefExp extends Expression {
	private static final boolean debug = false;

	/**
	 * Namespace used with _arrayType to read the wsdl:arrayType attribute from the reference node.
	 */
	static final Name _wsdlUri = Name.create("http://schemas.xmlsoap.org/wsdl/");
	static final Name _arrayType = Name.create("arrayType");

    public AttributeRefExp() {
    }

	/**
	 * Does nothing unless an attribute group is being created, in which case the reference is
	 * translated in this earlier pass.
	 */
	@Override
	public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) 
		throws WMDocumentException {
		if (workspace.isCreatingAttributeGroup())
			translate(node, workspace, parentSpace, baseIdentifier);
	}


	@Override
	public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
		throws WMDocumentException {
		
        spitOut(node, workspace);
		// The ref attribute is resolved to the QName that identifies the referenced declaration
		// and is used for every list and lookup below.
		QName name = computeQName(node.getAttributeValue(null, REF), node, workspace, baseIdentifier, true);
		WmAttribute attr = new WmAttributeRef(name);
		String use = node.getAttributeValue(null, USE);
		String fixed = getFixed(node);
		String defaultValue = getDefault(node);
		String wsdlArrayType = node.getAttributeValue(_wsdlUri, _arrayType);
		// an attribute reference may carry a wsdl:arrayType attribute, which becomes its default value
		if (wsdlArrayType != null) {
			defaultValue = wsdlArrayType;
			attr.setUseWsdlArrayType(true);
			// Along with the flag, the node's first namespace declaration is stored on the
			// attribute.
			attr.setFirstNamespaceDecl(node.getFirstNamespaceDecl());
		}
		attr.setDefaultValue(defaultValue);
		attr.setFixedValue(fixed);
		if (use != null) {
			// "required" sets the required flag, while "prohibited" records only the name and
			// returns before the attribute is added or checked for a declaration.
			if (use.equals("required"))
				attr.setRequired(true);
			else if (use.equals("prohibited")) {
					parentSpace.prohibited.addElement(name);
					return;
			}
			// Reached for any use value other than "prohibited", including "optional", "fixed",
			// "default" and unrecognised values.
			attr.setUsageSpecified();
		}
		parentSpace.attributes.addElement(attr);
		// The check runs after the add, so an undeclared reference stays in parentSpace.attributes
		// and an error is also recorded.
		if (!workspace.attributeNames.contains(name)) {
				workspace.addError(
				    baseIdentifier,
				    getSource(node),
				    "XSDC-004",
				    new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION, ""));
		}
	}

	protected String getFixed(ElementNode node) {
    	//if use=fixed, grab the fixed value
		String use = node.getAttributeValue(null, USE);
	    String value = node.getAttributeValue(null, VALUE);
    	// For example, use="fixed" value="x" gives "x" here and null from getDefault, while
    	// use="default" value="x" gives the reverse.
    	return (use != null  &&  use.equals("fixed"))  ?  value : null;
	}

	protected String getDefault(ElementNode node) {
    	//if use=default, grab the default value
		String use = node.getAttributeValue(null, USE);
	    String value = node.getAttributeValue(null, VALUE);
    	return (use != null  &&  use.equals("default"))  ?  value : null;
	}
}
