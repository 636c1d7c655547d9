package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * Represents an XML Schema <code>redefine</code>. In the redefine pass its
 * components are registered as redefinitions of the components of the
 * redefined document (which the rename pass then renames); in the other
 * passes its components are processed as global ones, with the workspace
 * marked as processing a redefine.
 */
public class RedefineExp extends Expression {

    public RedefineExp() {
    }

    @Override
    public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        // The redefine path is set before any child is visited.
        workspace.setCurrentRedefinePath(node, true);
        workspace.setProcessingRedefine(true);
        try {
            for (Node work = node.getFirstChildWm(); work != null; work = work.getNextSiblingWm()) {
                if (work.getNodeType() == Node.ELEMENT_NODE) {
                    XSDCompiler.SLAVE.redefine((ElementNode) work, workspace, baseIdentifier);
                }
            }
        } finally {
            // Cleared in finally so an error in one child doesn't leave later siblings of the
            // redefine treated as inside it.
            workspace.setProcessingRedefine(false);
        }
    }

    @Override
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        for (Node work = node.getFirstChildWm(); work != null; work = work.getNextSiblingWm()) {
            if (work.getNodeType() == Node.ELEMENT_NODE) {
                // Symbolize leaves the processing flag unset; the children are entered like other
                // global components.
                XSDCompiler.SLAVE.symbolize((ElementNode) work, workspace, baseIdentifier);
            }
        }
    }

    @Override
    public void prepare(ElementNode node, XSDWorkspace workspace, Space currentSpace, String identifier)
        throws WMDocumentException {
        // While the flag is set, refs inside the redefine keep the names as written and skip the
        // recorded renames. finally clears it even on error.
        workspace.setProcessingRedefine(true);
        try {
            super.prepare(node, workspace, currentSpace, identifier);
        } finally {
            workspace.setProcessingRedefine(false);
        }
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space currentSpace, String identifier)
        throws WMDocumentException {
        workspace.setProcessingRedefine(true);
        try {
            super.translate(node, workspace, currentSpace, identifier);
        } finally {
            workspace.setProcessingRedefine(false);
        }
    }
}
