/*
 * Translates an extension element into its parent's space. The base definition is processed into
 * one Space and the extension's own children into another. The two are then merged into the parent
 * in a fixed order, base first, so base particles, elements and attributes always come before the
 * extension's. The base's simple type, if any, becomes the parent's content type.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDExpressionUtil;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * Represents an XML Schema <code>extension</code> of simple or complex
 * content: the content of the base type followed by the extension's own
 * particles; its attributes are added to the base's.
 */
public class ExtensionExp extends RestrictionCommon {

    public ExtensionExp() {
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        // Without a base attribute the base space stays empty, and only the extension's own
        // content reaches the parent.
        spitOut(node, workspace);
        Space baseSpace = new Space();
        String base = node.getAttributeValue(null, BASE);
        if (base != null) {
            processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
        }
        // Kept apart from baseSpace so that the two sets of models can be ordered explicitly
        // below.
        Space localSpace = new Space();
        super.translate(node, workspace, localSpace, baseIdentifier);

        // the particles: those of the base, then the extension's own
        int count = baseSpace.models.size() + localSpace.models.size();
        // When only one model exists, for example none in the base and one sequence in the
        // extension, it is passed up without a wrapper. When there are two or more, for example
        // one in each, they are combined into a sequence of base models followed by local ones. A
        // count of zero adds no model.
        if (count == 1) {
            parentSpace.models.addElement(baseSpace.models.size() == 1 ? baseSpace.models.elementAt(0) : localSpace.models.elementAt(0));
        } else if (count > 1) {
            ComplexModel sequence = (ComplexModel) Model.create(1, 1, Model.MODEL_SEQUENCE);
            for (int i = 0; i < baseSpace.models.size(); i++) {
                sequence.addModel((Model) baseSpace.models.elementAt(i));
            }
            for (int i = 0; i < localSpace.models.size(); i++) {
                sequence.addModel((Model) localSpace.models.elementAt(i));
            }
            parentSpace.models.addElement(sequence);
        }
        // The base items are always copied before the local ones; ComplexTypeExp relies on this
        // order when it keeps the first element of each QName.
        copy(baseSpace.elements, parentSpace.elements);
        copy(localSpace.elements, parentSpace.elements);
        copy(baseSpace.attributes, parentSpace.attributes);
        copy(localSpace.attributes, parentSpace.attributes);
        copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
        // An OR, so a parent that is already mixed stays mixed.
        parentSpace.mixed |= baseSpace.mixed || localSpace.mixed;
        // Only the base's type is passed up; a type collected in localSpace is not.
        if (baseSpace.getType() != null) {
            parentSpace.put(baseSpace.getType());
        }
    }

    /**
     * A built-in base: its simple type is the content.
     */
    protected void createSimpleType(QName base, XSDWorkspace workspace, Space space, String baseIdentifier, ElementNode context)
        throws WMDocumentException {
        // For a base given as a built-in simple type, a reference to that type, and not a copy of
        // it, becomes the space's content type.
        space.put(XSDExpressionUtil.createSimpleTypeReference(base, workspace));
    }
}
