/*
 * Cursor over the metadata entries of a BasicXmlData, created in metadata mode so
 * insertMetadataAfter works. Its role-taking moves accept only attribute, xsi or XML-declaration
 * roles, and otherwise reuse the common role-and-key searches.
 */
package com.wm.data;

import javax.xml.namespace.QName;

class BasicXmlAttributeCursor extends BasicCommonCursor implements XmlAttributeCursor
{

    BasicXmlAttributeCursor(BasicXmlDataEntry here, BasicXmlData data) 
    { 
        super(here, data, BasicXmlData.MODE_METADATA);
    }


    // -----------------------------------------------------------------------
    // --- From XmlAttributeCursor
    // -----------------------------------------------------------------------


    // Accepted roles: 0 = any, otherwise 5, 7 or 8
    public boolean first(int role)
    {
        // Role.ANY falls back to the unfiltered move, which can land on an entry of any role.
        if (role == Role.ANY)
            return first();
        if (role != Role.ATTRIBUTE && role != Role.XSI && role != XmlData.XMLDECLARARION)
            throw new XmlDataException.InvalidRole();
        return firstItem(role, null);
    }


    /**
     * Unlike first(int), this overload does not check the role, and the key filter applies
     * whenever role is not ANY.
     */
    public boolean first(int role, Object key)
    {
        return firstItem(role, key);
    }
    

    public QName getKeyAsQName()
    {
        if (current == null)
            throw new XmlDataException.UnpositionedCursor();
        // Only attributes carry QName keys; other roles throw KeyIsNotQName.
        if (current.role() != Role.ATTRIBUTE)
            throw new XmlDataException.KeyIsNotQName();
        return (QName)current.key;
    }


    public String getKeyAsString() 
    {
        if (current == null) throw new XmlDataException.UnpositionedCursor();
        // Keys of other roles are returned as Strings by cast.
        if (current.role() != Role.ATTRIBUTE)
            return (String)current.key;
        QName qn = (QName)current.key;
        // An attribute key converts only if it has neither a namespace nor a prefix: QName("id")
        // gives "id", while a namespaced or prefixed name throws KeyIsNotString.
        if (qn.getNamespaceURI().isEmpty() && qn.getPrefix().isEmpty())
            return qn.getLocalPart();
        throw new XmlDataException.KeyIsNotString();
    }


    public boolean last(int role) {
        if (role == Role.ANY) return last();
        if (role != Role.ATTRIBUTE && role != Role.XSI && role != XmlData.XMLDECLARARION) 
            throw new XmlDataException.InvalidRole();
        return lastItem(role, null);
    }


    public boolean next(int role)
    {
        if (role == Role.ANY)
            return next();
        if (role != Role.ATTRIBUTE && role != Role.XSI && role != XmlData.XMLDECLARARION)
            throw new XmlDataException.InvalidRole();
        if (current == null) return firstItem(role, null);
        return nextItem(role, null);
    }


    public boolean previous(int role)
    {
        if (role == Role.ANY)
            return previous();
        if (role != Role.ATTRIBUTE && role != Role.XSI && role != XmlData.XMLDECLARARION)
            throw new XmlDataException.InvalidRole();
        // From home, previous with a role begins at the last entry.
        if (current == null) return lastItem(role, null);
        return prevItem(role, null);
    }


    // -----------------------------------------------------------------------
}
