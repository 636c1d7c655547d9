/*
 * Turns a list element into a simple type placed in the parent space: a named item type becomes a
 * factory-made list, a nested simple type becomes a WmList around it, and with neither the ur-type
 * definition is used.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * Represents an XML Schema <code>list</code>: a list type of the item type
 * it names (or of the nested simple type itself) goes to the parent space.
 */
public class ListExp extends Expression {

    public ListExp() {
    }

    @Override
    public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier)
        throws WMDocumentException {
        // When itemType is present, the nested children are not translated at all; the prefixed
        // name is resolved against the node's namespace declarations and then checked.
        spitOut(node, workspace);
        String itemType = node.getAttributeValue(null, ITEM_TYPE);
        QName itemName = null;
        if (itemType != null) {
            itemName = computeQName(itemType, node, workspace, baseIdentifier, true);
            check(itemName, 1, node, workspace, baseIdentifier);
        } else {
            // The nested type is wrapped directly, so this path never goes through
            // DatatypeFactory.
            Space localSpace = new Space();
            super.translate(node, workspace, localSpace, baseIdentifier);
            if (localSpace.getType() != null) {
                parentSpace.put(new WmList((Datatype) localSpace.getType()));
                return;
            }
        }
        // Reached only when there is no itemType and the children produced no type.
        if (itemName == null) {
            parentSpace.put(createURTypeDefinition(node));
            return;
        }
        // The list is created in the namespace of the list element itself and refers to the item
        // type by name.
        SimpleType list = DatatypeFactory.createList(node.getNamespaceUri(), itemName);
        parentSpace.put(list);
    }
}
