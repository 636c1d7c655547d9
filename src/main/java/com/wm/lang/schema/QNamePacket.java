package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

/*
 * The packet carries a QName, an ElementNode and
 * an element declaration, together with the state of
 * any-content matching and the processContents property.
 */
class QNamePacket extends QName implements QNameComparable {

    /**
     * The wrapped name. hashCode and the namespace and NCName getters all delegate to it, so it
     * must be non-null before the packet is hashed or queried.
     */
    QName _name;

    ElementNode _node;

    WmElement _elementDecl;
    
    /**
     * Stays false until setMatchedByAny is called, because the constructor never sets it.
     */
    boolean _matchedByAny;

    /**
     * Only meaningful together with _matchedByAny. createString reads 0 as strict, 2 as lax and
     * any other value as skip. An unset packet therefore prints as strict.
     */
    int _processContents;


    /**
     * Create a packet containing a QName, an element node, and an element declaration.
     * The node may be null.
     */
    QNamePacket(QName name, ElementNode node, WmElement elementDecl) {
        _name = name;
        _node = node;
        _elementDecl = elementDecl;
    }


    /**
     * Get the underlying QName.
     */
    public QName getQName() {
        return _name;
    }

    /**
     * Get the namespace.
     */
    public String getNamespace() {
        return _name.getNamespace();
    }

    /**
     * Get the name.
     */
    public String getNCName() {
        return _name.getNCName();
    }

    /**
     * Check if the packet was matched by an any content.
     */
    boolean isMatchedByAny() {
        return _matchedByAny;
    }

    /**
     * Get the processContents property.
     */
    int getProcessContents() {
        return _processContents;
    }

    /**
     * Get the ElementNode.
     */
    ElementNode getElementNode() {
        return _node;
    }

    /**
     * Get the element declaration.
     */
    WmElement getElementDeclaration() {
        return _elementDecl;
    }


    /**
     * Set a new QName.
     */
    public void setQName(QName name) {
        _name = name;
    }


    /**
     * Set the element declaration.
     */
    public void setElementDeclaration(WmElement elementDecl) {
        _elementDecl = elementDecl;
    }

    /**
     * Set whether the packet was matched by an any content.
     *
     * @param isMatchedByAny a boolean indicating whether the packet
     *                       was matched by an any content.
     */
    void setMatchedByAny(boolean isMatchedByAny) {
        _matchedByAny = isMatchedByAny;
    }


    /**
     * Set the processContents property used in combination with matchedByAny.
     */
    void setProcessContents(int processContents) {
        _processContents = processContents;
    }


    /**
     * The hash code of the underlying QName.
     */
    public int hashCode() {
        return _name.hashCode();
    }

    /**
     * Equal to itself, to its underlying QName instance, or as the superclass decides.
     */
    public boolean equals(Object lhs) {
        // A packet equals the very QName instance it wraps, so a lookup keyed by that QName finds
        // the packet. hashCode delegates to _name to keep such lookups consistent.
        if (this == lhs)
            return true;
        if (getQName() == lhs)
            return true;
        return super.equals(lhs);
    }


    /**
     * Create a QNamePacket without an element declaration.
     */
    final static QNamePacket createPacket(QName name, ElementNode node) {
        return new QNamePacket(name, node, null);
    }

    /**
     * Get the packet in a printable string form.
     *
     * @return the packet as a printable string.
     */
    public String createString() {
        // 44 is only the starting capacity; the buffer grows as text is appended.
        StringBuffer sb = new StringBuffer(44);
        sb.append(getQName());
        sb.append(": decl=");
        sb.append((_elementDecl != null)? "present" : "absent");
        sb.append(" matched by any=");
        sb.append(_matchedByAny);
        sb.append(" processContents=");
        if (_processContents == 0) {
            sb.append("strict");
        }
        else {
            if (_processContents == 2)
                sb.append("lax");
            else
                sb.append("skip");
        }
        return sb.toString();
    }


    /**
     * Print the packet.
     */
    public String toString() {
        return createString();
    }

}
