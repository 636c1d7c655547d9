package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * Represents a facet of a simple type restriction (length, pattern,
 * enumeration, ...): its value is collected in the workspace, where the
 * restriction composes the constraints after its children.
 */
public class FacetExp extends Expression {

    public FacetExp() {
    }

    /**
     * Whether the facet is fixed; the drafts before the recommendation have
     * no fixed facets.
     */
    protected boolean isFixed(ElementNode node) {
        // Subclasses for later drafts override this.
        return false;
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        String value = node.getAttributeValue(null, VALUE);
        // A facet without a value attribute is ignored. The facet's local name is its kind; for
        // example, a pattern facet is stored under "pattern".
        if (value != null) {
            workspace.facets.add(node.getLocalNameWm().toString(), value, isFixed(node));
        }
    }
}
