package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * Represents an XML Schema <code>any</code> element wildcard: an Any model
 * with its namespaces and processContents goes to the parent space.
 */
public class AnyExp extends Expression {

    public AnyExp() {
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        // Starts at one occurrence; the node's occurrence attributes are applied after the
        // namespaces.
        Any any = Any.createAny(1, 1);
        captureAny(any, node, workspace);
        applyOccurrence(any, node, workspace, baseIdentifier);
        parentSpace.models.addElement(any);
    }
}
