/*
 * Expands a model group reference in place. It finds the definition node stored by
 * ModelGroupExp.symbolize and translates that node's children into a local space through the base
 * class. It then moves the resulting models, with the reference's occurrence applied, and the
 * element declarations into the parent space.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * Represents a reference to a named model group (<code>group ref="..."</code>):
 * the group's model is translated in place, with the occurrence the
 * reference gives.
 */
public class ModelGroupRefExp extends Expression {

    public ModelGroupRefExp() {
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingRef(node);
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        QName name = computeQName(node.getAttributeValue(null, REF), node, workspace, baseIdentifier, true);
        // As with attribute groups, the renamed name is used only when redefines exist and this
        // reference is not inside a redefine.
        if (workspace.redefinesPresent()) {
            QName renamed = workspace.getGroupRename(name);
            if (renamed != null && !workspace.isProcessingRedefine()) {
                name = renamed;
            }
        }
        // An unknown name is reported, and nothing is added to the parent space.
        ElementNode definition = (ElementNode) workspace.modelGroups.get(name);
        if (definition == null) {
            workspace.addError(baseIdentifier, getSource(node), "XSDC-003",
                new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));
            return;
        }
        Space localSpace = new Space();
        // The state and current node are set only for translating the definition; the finally
        // block pops the node and resets the state even if translation throws.
        workspace.setState(State.CREATING_MODELGROUP);
        workspace.pushCurrent(definition);
        try {
            super.translate(definition, workspace, localSpace, baseIdentifier);
        } finally {
            workspace.popCurrent();
            workspace.reset();
        }
        for (int i = 0; i < localSpace.models.size(); i++) {
            Model model = (Model) localSpace.models.elementAt(i);
            // The occurrence comes from the reference, not the definition, and is applied to each
            // top-level model the definition produced.
            applyOccurrence(model, node, workspace, baseIdentifier);
            parentSpace.models.addElement(model);
        }
        // Element declarations are copied after the models, keeping both in their produced order.
        copy(localSpace.elements, parentSpace.elements);
    }
}
