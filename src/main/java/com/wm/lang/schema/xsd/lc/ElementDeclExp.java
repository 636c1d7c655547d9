/*
 * Turns element declarations into WmElement objects. symbolize records each global declaration
 * node by qualified name in workspace.elementDecls, which ElementRefExp checks later. translate
 * takes the type from a type attribute or from the children's local space, then sets the element's
 * flags. A global element then goes into workspace.cSchema; a local one goes, with a particle
 * naming it, into the parent space.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.xsd.BuiltIns;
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
 * Represents an XML Schema <code>element</code> declaration. A global one is
 * entered into the schema; a local one goes with a simple model of its name
 * to the parent space.
 */
public class ElementDeclExp extends Expression {

    public ElementDeclExp() {
        setBaseIdentifier("element");
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    /**
     * The name of the attribute that makes an element nillable.
     */
    protected com.wm.util.Name getNillableName() {
        // This class reads the attribute named by NULLABLE; the rec subclass overrides this method
        // to return NILLABLE.
        return NULLABLE;
    }

    @Override
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        // Local declarations are not entered; only global ones are, qualified with the target
        // namespace and without the renaming applied to groups.
        if (XSDExpressionUtil.isGlobal(node)) {
            QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
            workspace.elementDecls.put(name, node);
        }
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        String ncName = node.getAttributeValue(null, NAME);
        boolean global = XSDExpressionUtil.isGlobal(node);
        String tns = workspace.getCurrentTargetNamespace();

        ContentType type;
        String typeRef = node.getAttributeValue(null, TYPE);
        if (typeRef != null) {
            QName typeName = computeQName(typeRef, node, workspace, baseIdentifier, true);
            // Built-in type names bypass check; every other name goes through check before a type
            // reference to it is created.
            if (!BuiltIns.current().containsKey(typeName)) {
                check(typeName, -1, node, workspace, baseIdentifier);
            }
            type = XSDExpressionUtil.createTypeReference(typeName, workspace);
        } else {
            // Without a type attribute, an anonymous type among the children is translated into a
            // local space and taken from it by getType.
            Space localSpace = new Space();
            super.translate(node, workspace, localSpace, baseIdentifier);
            type = localSpace.getType();
            if (type == null) {
                // no type: the ur-type, any content
                type = WmComplexType.create(QName.create(node.getNamespaceUri(), ANY_TYPE));
            }
        }

        WmElement element = new WmElement(ncName);
        element.setType(type);
        String nillable = node.getAttributeValue(null, getNillableName());
        // Only the exact value "true" sets the flag; any other value, or a missing attribute,
        // leaves it false.
        element.setNullable(nillable != null && nillable.equals("true"));
        String abstrat = node.getAttributeValue(null, ABSTRACT);
        // abstract follows the same exact-"true" rule.
        element.setAbstract(abstrat != null && abstrat.equals("true"));
        // Default and fixed values are passed on as written, or as null when the attribute is
        // absent.
        element.setDefaultValue(node.getAttributeValue(null, DEFAULT));
        element.setFixedValue(node.getAttributeValue(null, FIXED));

        // Global elements are put into the compiled schema and add no particle, so they never
        // enter the parent's content model.
        if (global) {
            element.setGlobal(true);
            element.setIsInTopSymbolSpace();
            element.setOwner(workspace.cSchema);
            try {
                // A non-null result from put means this schema already has a declaration of that
                // name; this is reported as an error and the method still returns normally.
                if (workspace.cSchema.put(element) != null) {
                    workspace.addError(baseIdentifier, getSource(node), "XSDC-002",
                        new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, null));
                }
            } catch (TNSException e) {
                // A TNSException, which carries the other schema's name, is reported only as a
                // warning.
                workspace.addWarning(baseIdentifier, getSource(node), "XSDC-081",
                    new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, null, e.getSchemaName()));
            }
            return;
        }

        String form = node.getAttributeValue(null, FORM);
        // A form attribute overrides the schema's elementFormDefault. For example,
        // form="unqualified" under a qualified default gives qualified false, so both the element
        // and its particle have no namespace.
        boolean qualified = form != null ? form.equals("qualified") : workspace.getCurrentElementFormDefaultQualified();
        // Without a target namespace, the element stays unqualified even when form asks for
        // qualified.
        if (qualified && tns != null) {
            element.setNamespaceURI(tns);
            element.setFormQualified(true);
        }
        // The particle starts at exactly one occurrence, and applyOccurrence then applies the
        // node's occurrence attributes. For example, a qualified "item" under target namespace T
        // gives the particle the name {T}item.
        Model particle = Model.create(QName.create(qualified ? tns : null, ncName), 1, 1);
        applyOccurrence(particle, node, workspace, baseIdentifier);
        // The element and its particle are added as a pair, in matching order.
        parentSpace.elements.addElement(element);
        parentSpace.models.addElement(particle);
    }
}
