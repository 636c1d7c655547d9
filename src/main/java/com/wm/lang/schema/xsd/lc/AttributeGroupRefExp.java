/*
 * Expands an attribute group reference during translation by copying the group's attributes into
 * the parent space. It reads the group that AttributeGroupExp entered in workspace.attrGroups and
 * filled during prepare.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

/**
 * Represents a reference to an attribute group: the group's attributes go
 * to the parent space. (Inside a group definition the reference is taken
 * by AttributeGroupExp.)
 */
public class AttributeGroupRefExp extends Expression {

    public AttributeGroupRefExp() {
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingRef(node);
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        QName name = computeQName(node.getAttributeValue(null, REF), node, workspace, baseIdentifier, true);
        // The name is swapped for its rename only when redefines exist and this reference is not
        // inside a redefine, which matches the renamed key AttributeGroupExp stores. Inside a
        // redefine, the name is kept as written.
        if (workspace.redefinesPresent() && !workspace.isProcessingRedefine()) {
            QName renamed = workspace.getAttrGroupRename(name);
            if (renamed != null) {
                name = renamed;
            }
        }
        AttributeGroup group = (AttributeGroup) workspace.attrGroups.get(name);
        // An unknown group is reported, and nothing is copied to the parent space.
        if (group == null) {
            workspace.addError(baseIdentifier, getSource(node), "XSDC-003",
                new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));
            return;
        }
        // Nested references that prepare recorded are resolved here, at the point of use, before
        // the attributes are copied.
        group.resolveReferences();
        copy(group.getAttributes(), parentSpace.attributes);
    }
}
