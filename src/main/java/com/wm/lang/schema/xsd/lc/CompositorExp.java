package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * A model group of the kind the subclass gives (all, choice or sequence): its
 * children's models become its particles; the group and the element
 * declarations of the children go to the parent space.
 */
abstract class CompositorExp extends Expression {

    private final int modelType;

    CompositorExp(int modelType) {
        this.modelType = modelType;
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        // The group starts with bounds 1 and 1; applyOccurrence may then change them from the
        // node's attributes.
        ComplexModel group = (ComplexModel) Model.create(1, 1, modelType);
        applyOccurrence(group, node, workspace, baseIdentifier);
        // The children translate into their own space, so their models become particles of this
        // group rather than its siblings.
        Space localSpace = new Space();
        super.translate(node, workspace, localSpace, baseIdentifier);
        for (int i = 0; i < localSpace.models.size(); i++) {
            group.addModel((Model) localSpace.models.elementAt(i));
        }
        // The group doesn't keep the element declarations; they pass up to the enclosing space.
        copy(localSpace.elements, parentSpace.elements);
        parentSpace.models.addElement(group);
    }
}
