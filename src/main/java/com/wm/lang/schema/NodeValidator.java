/*
 * Validation starts at validate(), which finds the root's declaration and passes it to
 * validateElement; that method then recurses down the tree, one element per call. All calls share
 * the one NodeWorkspace made in the constructor. Before each element's declaration is asked to
 * check it, that element's child names, text nodes and node are loaded into the workspace; the
 * check leaves its outcome there. Errors collect in the workspace, and once its error limit sets
 * completed, every pending call returns early, so validate() reports what was gathered up to then.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

/**
 * Validates an XML element against element declarations of schemas. The
 * declaration of the root element is looked up among the given schemas, or
 * else among the schemas registered for its namespace (in the validator's
 * domain and namespace); each child element is then checked against the
 * declaration its parent's type gives it, or that a wildcard lets it take.
 */
public class NodeValidator extends Validator
{
    /**
     * Root of the tree to check; a null root gives the NV-002 error rather than an exception.
     */
    ElementNodeBase _root;

    /**
     * Searched first by findGlobalElement; the array may be null and its null entries are skipped.
     */
    NSSchema[] _schemas;

    /**
     * Domain label handed to SchemaRegistry.resolve when the lookup falls back to registered
     * schemas.
     */
    String _domain;

    public NodeValidator(ElementNodeBase node)
    {
        this(node, (String)null);
    }

    public NodeValidator(ElementNodeBase node, String xmlSchemaDomainLabel)
    {
        // With no explicit schemas, every declaration lookup depends on the registered schemas
        // alone.
        this(node, null, xmlSchemaDomainLabel);
    }

    public NodeValidator(ElementNodeBase node, NSSchema[] schemas, String xmlSchemaDomainLabel)
    {
        // The workspace is made only here and validate() does not reset it, so errors and the
        // completed flag carry over between calls on the same instance.
        _workspace = new NodeWorkspace();
        _root = node;
        _schemas = schemas;
        _domain = xmlSchemaDomainLabel;
    }

    NodeWorkspace getWorkspace()
    {
        return (NodeWorkspace)_workspace;
    }

    /**
     * Returns {isValid, errors}; verbose mode adds the trace as message.
     */
    public IData validate() throws WMDocumentException
    {
        NodeWorkspace ws = getWorkspace();
        // A missing root is recorded with an empty path and name, so the result still says the
        // document is invalid.
        if (_root == null) {
            ws.addError("", "", "NV-002", new LocalizedMessage(ValidationMessageBundle.class,
                ValidationMessageBundle.MESSAGE_MISSING_ROOT_EII, null));
        } else {
            // The lookup uses the namespace URI and local name only; the prefix plays no part.
            QName name = QName.create(_root.getNamespaceUri(), _root.getLocalNameWm());
            WmElement decl = findGlobalElement(name);
            if (decl == null) {
                // composePath("", name) gives "/" + name, e.g. a root named order is reported at
                // "/order".
                ws.addError("", name.getNCName(), "NV-003", new LocalizedMessage(ValidationMessageBundle.class,
                    ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
            } else {
                // The root starts with an empty base path; its children are then reported under
                // "/" plus the root declaration's name.
                validateElement(_root, decl, "");
            }
        }
        // The trace is returned only in verbose mode; getErrors gives null when nothing was
        // recorded.
        return createResult(ws.valid, ws.getErrors(), ws.verbose ? ws.sb.toString() : null);
    }

    /**
     * The global element declaration of the name, from the given schemas or
     * the schemas registered for its namespace; null if there is none.
     */
    WmElement findGlobalElement(QName name)
    {
        // A null tns, meaning no namespace, matches only schemas whose target namespace is also
        // null, and it skips the registry step below.
        String tns = name.getNamespace();
        if (_schemas != null) {
            for (int i = 0; i < _schemas.length; i++) {
                if (_schemas[i] == null) {
                    continue;
                }
                String stns = _schemas[i].getTargetNamespace();
                if (tns == null ? stns == null : tns.equals(stns)) {
                    WmElement e = _schemas[i].getElement(name.getNCName());
                    if (e != null) {
                        return e;
                    }
                }
            }
        }
        // Registered schemas are tried only when there is a namespace (_ns) and the name is
        // qualified; the first schema that declares the local name wins.
        if (_ns != null && tns != null) {
            NSName[] names = SchemaRegistry.resolve(tns, _domain);
            for (int i = 0; names != null && i < names.length; i++) {
                NSNode node = _ns.getNode(names[i]);
                // Missing nodes, or nodes of another type, are skipped so that the cast to Schema
                // holds.
                if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                    WmElement e = ((Schema)node).getElement(name.getNCName());
                    if (e != null) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks one element against its declaration, then its child elements.
     */
    void validateElement(ElementNodeBase node, WmElement decl, String baseLocationPath) throws WMDocumentException
    {
        NodeWorkspace ws = getWorkspace();
        // Once the error limit is reached the whole recursion unwinds with no further checks.
        if (ws.completed) {
            return;
        }
        Vector names = new Vector();
        Vector texts = new Vector();
        Vector children = new Vector();
        // A single pass sorts the children: element children go into two parallel vectors in
        // document order, and text goes into a third. Other node kinds are ignored.
        for (Node child = node.getFirstChildWm(); child != null; child = child.getNextSiblingWm()) {
            if (child instanceof ElementNode) {
                ElementNode e = (ElementNode)child;
                // Wrapping each name in a QNamePacket lets the content model check mark whether a
                // wildcard matched it, and with what processContents.
                names.addElement(QNamePacket.createPacket(QName.create(e.getNamespaceUri(), e.getLocalNameWm()), e));
                children.addElement(e);
            } else if (child instanceof TextNode) {
                texts.addElement(child);
            }
        }
        // There is one extra slot for the QName.END marker, e.g. children a and b give {a, b,
        // END}.
        QName[] childNames = new QName[names.size() + 1];
        names.copyInto(childNames);
        childNames[names.size()] = QName.END;
        // tNodes stays null, not empty, when the element has no text.
        TextNode[] tNodes = null;
        if (texts.size() > 0) {
            tNodes = new TextNode[texts.size()];
            texts.copyInto(tNodes);
        }

        // These fields describe only the element being checked now. ignoreNilValue and attrNames
        // are reset so that nothing left over from the previous element leaks in.
        ws.currentNode = node;
        ws.childNames = childNames;
        ws.tNodes = tNodes;
        ws.attrNames = null;
        ws.ignoreNilValue = false;
        decl.validate(node, ws, baseLocationPath);
        // A nil element has no content to descend into.
        if (ws.completed || ws.ignoreNilValue) {
            return;
        }

        // A reference takes its type from its target; an unresolved reference gives null, and the
        // descent ends.
        ContentType type = decl.getType();
        if (decl instanceof WmElementRef) {
            WmElement target = ((WmElementRef)decl).getTargetElement();
            type = target != null ? target.getType() : null;
        }
        // Only a complex type can supply child declarations, so a simple or unresolved type ends
        // the descent.
        if (!(type instanceof ComplexType)) {
            return;
        }
        ComplexType complexType = (ComplexType)type;
        // Paths grow one declaration name per level, e.g. base "" with order gives "/order", and
        // one level down item gives "/order/item".
        String childBase = baseLocationPath + "/" + decl.getName();
        for (int i = 0; i < children.size() && !ws.completed; i++) {
            // childNames[i] matches children.elementAt(i) because both were filled in the same
            // order; i never reaches the trailing END slot.
            QNamePacket packet = (QNamePacket)childNames[i];
            ElementNode child = (ElementNode)children.elementAt(i);
            // A child matched by a wildcard skips the type's local declarations and goes straight
            // to the global lookup.
            WmElement childDecl = packet.isMatchedByAny() ? null : complexType.getElement(packet.getQName());
            if (childDecl == null) {
                // processContents skip: neither the child nor its subtree is validated.
                if (packet.isMatchedByAny() && packet.getProcessContents() == Any.PC_SKIP) {
                    continue;
                }
                childDecl = findGlobalElement(packet.getQName());
                if (childDecl == null) {
                    // Only a strict wildcard reports a missing declaration. A lax wildcard, or a
                    // name that is neither declared nor matched by a wildcard, is passed over
                    // here.
                    if (packet.isMatchedByAny() && packet.getProcessContents() == Any.PC_STRICT) {
                        ws.addError(childBase, packet.getNCName(), "NV-003", new LocalizedMessage(ValidationMessageBundle.class,
                            ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
                    }
                    continue;
                }
            }
            // Records on the packet which declaration the child is checked against, before
            // recursing into it.
            packet.setElementDeclaration(childDecl);
            validateElement(child, childDecl, childBase);
        }
    }
}
