/*
 * Turns a union element into a simple type placed in the parent space. The named memberTypes are
 * resolved first, and then every element child is translated separately through XSDCompiler.SLAVE.
 * If any child yields a type, a WmUnion is built with the named references first and the nested
 * types after them. Otherwise only names give a factory union, and with neither the ur-type
 * definition is used.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDExpressionUtil;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents an XML Schema <code>union</code>: a union type of the member
 * types it names goes to the parent space; with nested simple types, a union
 * of references to the named members followed by the nested types.
 */
public class UnionExp extends Expression {

    public UnionExp() {
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
        // memberTypes is split on whitespace, so for example a:x followed by b:y on a new line
        // gives two names, kept in their written order.
        Vector names = new Vector();
        String memberTypes = node.getAttributeValue(null, MEMBER_TYPES);
        if (memberTypes != null) {
            StringTokenizer st = new StringTokenizer(memberTypes);
            while (st.hasMoreTokens()) {
                QName name = computeQName(st.nextToken(), node, workspace, baseIdentifier, true);
                check(name, 1, node, workspace, baseIdentifier);
                names.addElement(name);
            }
        }
        // Each child gets its own space, so the types of several nested simpleTypes are collected
        // one per child; a child that yields no type is skipped.
        Vector types = new Vector();
        for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Space memberSpace = new Space();
                XSDCompiler.SLAVE.translate((ElementNode) child, workspace, memberSpace, baseIdentifier);
                if (memberSpace.getType() != null) {
                    types.addElement(memberSpace.getType());
                }
            }
        }
        // Inserting each reference at index i places the named members ahead of the nested ones in
        // their original order. For example, names x and y with one nested S give the list ref x,
        // ref y, S.
        if (types.size() > 0) {
            for (int i = 0; i < names.size(); i++) {
                types.insertElementAt(XSDExpressionUtil.createSimpleTypeReference((QName) names.elementAt(i), workspace), i);
            }
            Datatype[] members = new Datatype[types.size()];
            types.copyInto(members);
            parentSpace.put(new WmUnion(members));
            return;
        }
        // Neither member names nor nested types: the union falls back to the ur-type definition.
        if (names.size() == 0) {
            parentSpace.put(createURTypeDefinition(node));
            return;
        }
        // Only named members: the union refers to them by QName in the namespace of the union
        // element.
        QName[] qnames = new QName[names.size()];
        names.copyInto(qnames);
        SimpleType union = DatatypeFactory.createUnion(node.getNamespaceUri(), qnames);
        parentSpace.put(union);
    }
}
