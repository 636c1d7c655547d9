/*
 * Translates anyAttribute into an AnyAttribute whose Any model carries the admitted namespaces. It
 * is added to the parent's attributes rather than its models, so a complex type picks it up with
 * its other attributes. During the prepare pass it is translated only while an attribute group is
 * being created.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * Represents an XML Schema <code>anyAttribute</code> wildcard: an
 * AnyAttribute whose Any model tells the namespaces it admits goes to the
 * parent space.
 */
public class AnyAttributeExp extends Expression {

    public AnyAttributeExp() {
    }

    @Override
    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        // Outside an attribute group, prepare does nothing, and the wildcard is handled only in
        // the translate pass.
        if (workspace.isCreatingAttributeGroup())
            translate(node, workspace, parentSpace, baseIdentifier);
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        // Unlike AnyExp, no occurrence is applied here; the model only carries the namespace
        // constraints set by captureAny.
        Any any = Any.createAny(1, 1);
        captureAny(any, node, workspace);
        AnyAttribute attribute = new AnyAttribute();
        attribute.setModel(any);
        parentSpace.attributes.addElement(attribute);
    }
}
