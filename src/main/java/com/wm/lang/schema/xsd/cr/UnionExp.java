package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents an XML Schema <code>union</code>: a union type of the member
 * types it names goes to the parent space.
 */
public class UnionExp extends Expression {

    public UnionExp() {
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        spitOut(node, workspace);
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
        if (names.size() == 0) {
            parentSpace.put(createURTypeDefinition(node));
            return;
        }
        QName[] qnames = new QName[names.size()];
        names.copyInto(qnames);
        SimpleType union = DatatypeFactory.createUnion(node.getNamespaceUri(), qnames);
        parentSpace.put(union);
    }
}
