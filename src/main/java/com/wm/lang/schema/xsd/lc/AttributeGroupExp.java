/*
 * Builds named attribute groups over several compiler passes that share one workspace. symbolize
 * stores an empty AttributeGroup in workspace.attrGroups under the group's qualified name.
 * redefine and rename report the name to the workspace, and prepare later looks up that same entry
 * and fills it. symbolize and prepare both compute the key through name(), so they agree on it; if
 * prepare finds no entry, it returns silently. Nested group references are only recorded here, and
 * AttributeGroupRefExp resolves them when the group is used, so translation relies on prepare
 * having run.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.xsd.AttributeGroup;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * Represents a named attribute group (<code>attributeGroup name="..."</code>).
 * It is entered into the symbol table in the first pass and filled in the
 * second, with its attributes and the groups it refers to.
 */
public class AttributeGroupExp extends Expression {

    public AttributeGroupExp() {
        setBaseIdentifier("attributeGroup");
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    /**
     * Qualifies the name attribute with the current target namespace. When the current document is
     * a redefine target and the workspace holds a new name for this group, the entry is keyed by
     * that new name instead.
     */
    private QName name(ElementNode node, XSDWorkspace workspace) {
        QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        if (workspace.isCurrentRedefineTarget()) {
            QName newName = workspace.getAttrGroupRename(name);
            if (newName != null) {
                name = newName;
            }
        }
        return name;
    }

    @Override
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        QName name = name(node, workspace);
        // Only an empty group is created in this pass; it receives the shared attrGroups table
        // itself, and prepare adds the attributes later.
        workspace.attrGroups.put(name, new AttributeGroup(workspace.attrGroups));
    }

    @Override
    public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        if (workspace.isProcessingRedefine()) {
            // The definition is registered as a redefinition only while the workspace is
            // processing a redefine; elsewhere this pass does nothing.
            workspace.redefAttrGroup(QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
        }
    }

    @Override
    public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        // Unlike redefine, this runs for every definition without checking isProcessingRedefine.
        workspace.renameAttrGroup(QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
    }

    @Override
    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        // If no entry exists under the computed key, the definition is skipped without reporting
        // an error.
        AttributeGroup group = (AttributeGroup) workspace.attrGroups.get(name(node, workspace));
        if (group == null) {
            return;
        }
        // The state is set before the children run; the finally block calls reset even if a child
        // throws.
        workspace.setState(State.CREATING_ATTRIBUTEGROUP);
        // Children write into a fresh space rather than the parent's, so their attributes are
        // captured for the group and not emitted where the definition stands.
        Space localSpace = new Space();
        try {
            super.prepare(node, workspace, localSpace, baseIdentifier);
        } finally {
            workspace.reset();
        }
        // Attributes go into the group in the order the children produced them.
        for (int i = 0; i < localSpace.attributes.size(); i++) {
            group.addAttribute((WmAttribute) localSpace.attributes.elementAt(i));
        }
        // references to other groups are resolved once all groups are prepared
        for (Node work = node.getFirstChildWm(); work != null; work = work.getNextSiblingWm()) {
            // Only child elements whose local name equals the definition's own are treated as
            // references; such a child without a ref attribute is ignored.
            if (work.getNodeType() == Node.ELEMENT_NODE && node.getLocalNameWm().equals(work.getLocalNameWm())) {
                String ref = work.getAttributeValue(null, REF);
                if (ref != null) {
                    group.addReference(computeQName(ref, (ElementNode) work, workspace, baseIdentifier, true));
                }
            }
        }
    }

    /**
     * A definition produces nothing where it stands; references use it.
     */
    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
    }
}
