/*
 * Registers named model groups and leaves the definition silent. symbolize stores the definition
 * node itself in workspace.modelGroups, renamed when the current document is a redefine target.
 * ModelGroupRefExp looks that node up and translates it at each reference. Unlike attribute
 * groups, nothing is built ahead of time; the stored element is translated again at every use.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDExpressionUtil;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * Represents a named model group (<code>group name="..."</code>). Its
 * definition is entered into the symbol table; each reference translates
 * it in place.
 */
public class ModelGroupExp extends Expression {

    public ModelGroupExp() {
    }

    protected String composeRelativeIdentifier(ElementNode node) {
        return composeRelativeIdentifierUsingName(node);
    }

    @Override
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        QName name = QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME));
        // The same renaming as for attribute groups: a redefine target's definition is stored
        // under the workspace's new name when one exists.
        if (workspace.isCurrentRedefineTarget()) {
            QName newName = workspace.getGroupRename(name);
            if (newName != null) {
                name = newName;
            }
        }
        workspace.modelGroups.put(name, node);
    }

    @Override
    public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        if (workspace.isProcessingRedefine()) {
            // Registers a redefinition only while processing a redefine.
            workspace.redefineGroup(QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
        }
    }

    @Override
    public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        // Runs for every definition without checking isProcessingRedefine.
        workspace.renameGroup(QName.create(workspace.getCurrentTargetNamespace(), node.getAttributeValue(null, NAME)));
    }

    /**
     * A global definition produces nothing by itself.
     */
    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        // Group elements that are not global go through the base translation into the parent
        // space. ModelGroupRefExp calls the base translate on the definition directly, so a global
        // definition's content is produced there and not here.
        if (!XSDExpressionUtil.isGlobal(node)) {
            super.translate(node, workspace, parentSpace, baseIdentifier);
        }
    }

    @Override
    public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
    }
}
