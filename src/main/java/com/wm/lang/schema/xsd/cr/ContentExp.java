package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * Represents <code>simpleContent</code> and <code>complexContent</code>: its
 * extension or restriction fills the complex type's space; mixed
 * complex content marks the space mixed.
 */
public class ContentExp extends Expression {

    public ContentExp() {
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        // parentSpace is the complex type's own space, so mixed and the extension or restriction
        // land directly on it.
        if (retrieveMixed(node)) {
            parentSpace.mixed = true;
        }
        super.translate(node, workspace, parentSpace, baseIdentifier);
    }
}
