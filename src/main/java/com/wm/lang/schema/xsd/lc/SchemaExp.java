/*
 * For the redefine, rename and symbolize passes, hands each child element of the schema element to
 * XSDCompiler.SLAVE; text and other non-element nodes are skipped. Children are visited in
 * document order.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * Represents the XML Schema <code>schema</code> element: hands every pass to
 * the expressions of its child elements (the base class already does so for
 * prepare and translate).
 */
public class SchemaExp extends Expression {

    public SchemaExp() {
    }

    @Override
    public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        // The redefine and rename passes pass the incoming identifier to every child unchanged.
        for (Node work = node.getFirstChildWm(); work != null; work = work.getNextSiblingWm()) {
            if (work.getNodeType() == Node.ELEMENT_NODE) {
                XSDCompiler.SLAVE.redefine((ElementNode) work, workspace, baseIdentifier);
            }
        }
    }

    @Override
    public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        for (Node work = node.getFirstChildWm(); work != null; work = work.getNextSiblingWm()) {
            if (work.getNodeType() == Node.ELEMENT_NODE) {
                XSDCompiler.SLAVE.rename((ElementNode) work, workspace, baseIdentifier);
            }
        }
    }

    @Override
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
        for (Node work = node.getFirstChildWm(); work != null; work = work.getNextSiblingWm()) {
            if (work.getNodeType() == Node.ELEMENT_NODE) {
                ElementNode child = (ElementNode) work;
                // With no identifier given, each child gets its own identifier from
                // createIdentifier; a given identifier is shared by all children.
                XSDCompiler.SLAVE.symbolize(child, workspace,
                    baseIdentifier != null ? baseIdentifier : XSDCompiler.SLAVE.createIdentifier(child));
            }
        }
    }
}
