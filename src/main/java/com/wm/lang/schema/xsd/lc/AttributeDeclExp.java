/*
 * Translates an attribute declaration. Its type comes from the type attribute as a reference, or
 * from a nested simple type. The use value sets required, marks the name prohibited, or records
 * that usage was given. A global declaration is always qualified and goes into the schema, with a
 * warning if entering it fails. A local one is qualified by form or by the attribute form default
 * and is added to the parent space. In symbolize, global names are recorded early so that
 * references to them can be checked.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDExpressionUtil;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * Represents an XML Schema <code>attribute</code> declaration. A global one
 * is entered into the schema, a local one is handed to the parent space.
 */
public class AttributeDeclExp extends Expression {

    /**
     * The base identifier names attributes in the identifiers built for them.
     */
    public AttributeDeclExp() {
        setBaseIdentifier("attribute");
    }

    /**
     * Identifiers are built from the name attribute.
     */
    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    /**
     * Enters the names of global attributes, so references to them can be
     * checked.
     */
    @Override
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
        throws WMDocumentException {
        // Entered under the current target namespace, so with no target namespace the QName has a
        // null namespace.
        if (XSDExpressionUtil.isGlobal(node)) {
            workspace.attributeNames.add(QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
        }
    }

    @Override
    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        // As with anyAttribute, prepare translates only inside an attribute group.
        if (workspace.isCreatingAttributeGroup())
            translate(node, workspace, parentSpace, baseIdentifier);
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        String ncName = node.getAttributeValue(null, NAME);
        boolean global = XSDExpressionUtil.isGlobal(node);

        // the type: named, or defined by a nested simpleType
        SimpleType type = null;
        String typeRef = node.getAttributeValue(null, TYPE);
        // A named type wins; nested children are then not translated.
        if (typeRef != null) {
            QName typeName = computeQName(typeRef, node, workspace, baseIdentifier, true);
            check(typeName, 1, node, workspace, baseIdentifier);
            type = XSDExpressionUtil.createSimpleTypeReference(typeName, workspace);
        } else {
            // A nested child that yields anything other than a SimpleType leaves the type null.
            Space localSpace = new Space();
            super.translate(node, workspace, localSpace, baseIdentifier);
            if (localSpace.getType() instanceof SimpleType) {
                type = (SimpleType) localSpace.getType();
            }
        }

        WmAttribute attr = new WmAttribute(ncName, false, getDefault(node), getFixed(node), type);
        String use = node.getAttributeValue(null, USE);
        // A prohibited attribute is not created; only its QName is recorded, and the method
        // returns. Any other value, including required, optional, fixed or default, marks the
        // usage as given. Without a use attribute it stays unmarked.
        if (use != null) {
            if (use.equals("required")) {
                attr.setRequired(true);
            } else if (use.equals("prohibited")) {
                parentSpace.prohibited.addElement(QName.create(workspace.getCurrentTargetNamespace(), ncName));
                return;
            }
            attr.setUsageSpecified();
        }

        // Global is always qualified; a local attribute follows form and otherwise the attribute
        // form default. For example, form set to unqualified on a local attribute leaves it
        // without a namespace. Even a qualified attribute gets no namespace when the target
        // namespace is null.
        String form = node.getAttributeValue(null, FORM);
        boolean qualified = global || (form != null ? form.equals("qualified") : workspace.getCurrentAttributeFormDefaultQualified());
        if (qualified && workspace.getCurrentTargetNamespace() != null) {
            attr.setNamespaceURI(workspace.getCurrentTargetNamespace());
        }

        // If cSchema.put throws TNSException, the attribute is not entered and a
        // duplicate-definition warning is reported instead of an error, so translation goes on.
        if (global) {
            try {
                attr.setIsInTopSymbolSpace();
                attr.setOwner(workspace.cSchema);
                workspace.cSchema.put(attr);
            } catch (TNSException e) {
                workspace.addWarning(baseIdentifier, getSource(node), "XSDC-002",
                    new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, null));
            }
        } else {
            // Local attributes are left to the enclosing type, for example a complex type, to add.
            parentSpace.attributes.addElement(attr);
        }
    }

    /**
     * The value attribute supplies either the fixed or the default value, depending on use. For
     * example, use fixed with value 1 gives a fixed value of 1 and a null default.
     */
    protected String getFixed(ElementNode node) {
        //if use=fixed, grab the fixed value
        String use = node.getAttributeValue(null, USE);
        String value = node.getAttributeValue(null, VALUE);
        return (use != null && use.equals("fixed")) ? value : null;
    }

    /**
     * The counterpart of getFixed: the value attribute is returned only when use is default, so at
     * most one of the two methods returns a value for a node.
     */
    protected String getDefault(ElementNode node) {
        //if use=default, grab the default value
        String use = node.getAttributeValue(null, USE);
        String value = node.getAttributeValue(null, VALUE);
        return (use != null && use.equals("default")) ? value : null;
    }
}
