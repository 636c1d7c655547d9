/*
 * Translates an element reference into a WmElementRef plus a particle for the parent space. It
 * uses the elementDecls table filled by ElementDeclExp.symbolize to report references to missing
 * declarations.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * Represents a reference to a global element (<code>element ref="..."</code>):
 * a WmElementRef and a simple model of the referenced name go to the parent
 * space.
 */
public class ElementRefExp extends Expression {

    public ElementRefExp() {
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingRef(node);
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        QName name = computeQName(node.getAttributeValue(null, REF), node, workspace, baseIdentifier, true);
        // Only names in the current target namespace are checked; a reference to another namespace
        // or to no namespace is accepted as is. A missing declaration is reported, but the
        // particle is still emitted.
        if (name.getNamespace() != null && name.getNamespace().equals(workspace.getCurrentTargetNamespace())
            && !workspace.elementDecls.containsKey(name)) {
            workspace.addError(baseIdentifier, getSource(node), "XSDC-004",
                new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DECLARATION, ""));
        }
        // As for declarations, the particle starts at one occurrence before the node's occurrence
        // attributes are applied.
        Model particle = Model.create(name, 1, 1);
        applyOccurrence(particle, node, workspace, baseIdentifier);
        parentSpace.elements.addElement(new WmElementRef(name));
        parentSpace.models.addElement(particle);
    }
}
