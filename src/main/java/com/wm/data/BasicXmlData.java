/*
 * Keeps an XML-shaped document as a doubly linked list of BasicXmlDataEntry nodes, each with a
 * role, a key and a value. The package-level insert and delete methods keep the prev/next links
 * and the first/last ends in step, and cursors from getXmlDataCursor walk that list. An element
 * value may be a nested XmlData or an array of them. A nested document remembers the cursor that
 * points at it, so getTopDocument can climb to the root. equals and toString both walk the entries
 * in order, looking into each element's attribute cursor as well.
 */
package com.wm.data;

import java.io.Serializable;
import java.util.Arrays;

import javax.xml.namespace.QName;

public class BasicXmlData implements XmlData, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Head and tail of the entry list. isEmpty treats a null first with a non-null last as a
     * broken state and throws.
     */
    BasicXmlDataEntry first, last;

    /**
     * Indexes the roleName table by role number; a role outside that table's bounds throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String roleName(int role) {
        return roleName[role];
    }

    @Override
    public XmlData create() {
        return new BasicXmlData();
    }

    /**
     * Walks both documents in step with fresh cursors. Every position must have the same role and
     * key. When both values are String, String[], XmlData or XmlData[], they must be equal.
     * Elements must also agree on attribute presence, repetition and attribute sets.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof XmlData)) return false;
        XmlDataCursor us = getXmlDataCursor();
        XmlDataCursor them = ((XmlData) other).getXmlDataCursor();
        while (us.next()) {
            if (!them.next()) return false;
            if (us.role() != them.role()) return false;
            Object ourName = us.getKey(), theirName = them.getKey();
            if (!ourName.equals(theirName)) return false;
            Object ourValue = us.getValue(), theirValue = them.getValue();
            if (ourValue instanceof String && theirValue instanceof String) {
                if (!ourValue.equals(theirValue))
                    return false;
            } else if (ourValue instanceof String[] && theirValue instanceof String[]) {
                if (!Arrays.equals((String[]) ourValue, (String[]) theirValue))
                    return false;
            } else if (ourValue instanceof XmlData && theirValue instanceof XmlData) {
                if (!ourValue.equals(theirValue))
                    return false;
            } else if (ourValue instanceof XmlData[] && theirValue instanceof XmlData[]) {
                // Arrays.equals calls equals on each XmlData item, so nested documents are
                // compared recursively.
                if (!java.util.Arrays.equals((XmlData[]) ourValue, (XmlData[]) theirValue))
                    return false;
            }
            // only elements (role 1) carry attributes to compare
            if (us.role() != Role.ELEMENT) continue;
            boolean weHaveMeta = us.hasAttributes();
            boolean theyHaveMeta = them.hasAttributes();
            if (weHaveMeta != theyHaveMeta) return false;
            boolean weRecur = us.isRepeating();
            boolean theyRecur = them.isRepeating();
            if (weRecur != theyRecur) return false;
            // A repeating element has one attribute cursor per array item, compared index by index
            // over our count.
            if (weRecur) {
                for (int i = 0; i < us.count(); i++)
                    if (!metaEquals(us.getXmlAttributeCursor(i), them.getXmlAttributeCursor(i)))
                        return false;
            } else if (!metaEquals(us.getXmlAttributeCursor(), them.getXmlAttributeCursor()))
                return false;
        }
        // Our entries are used up, so any entry still left on their side means their document is
        // longer.
        if (them.next())
            return false;
        return true;
    }

    static final int MODE_DATA = 0;

    static final int MODE_METADATA = 1;

    /**
     * Cursor pointing at the entry whose value is this document, or null for a top-level document;
     * set only through setParentElement.
     */
    XmlDataCursor referringEntry;

    @Override
    public XmlDataCursor getParentElement() {
        return referringEntry;
    }

    @Override
    public XmlData getTopDocument() {
        XmlData x = this;
        XmlDataCursor c = x.getParentElement();
        while (c != null) {
            x = c.getDocument();
            c = x.getParentElement();
        }
        return x;
    }

    @Override
    public XmlDataCursor getXmlDataCursor() {
        return new BasicXmlDataCursor(null, this);
    }

    @Override
    public boolean isEmpty() {
        if (first == null) {
            if (last != null)
                throw new XmlDataException.InconsistentXmlDataState();
            return true;
        }
        return false;
    }

    /**
     * The cursor's value must be this very object (identity, not equals). What is stored is
     * cursor.getCopy(), not the caller's cursor, and null clears the parent.
     */
    @Override
    public void setParentElement(XmlDataCursor cursor) {
        if (cursor != null && cursor.getValue() != this)
            throw new XmlDataException.HierarchyError();
        if (cursor != null)
            cursor = cursor.getCopy();
        referringEntry = cursor;
    }

    @Override
    public void setParentElement(XmlDataCursor cursor, int index) {
        if (cursor != null && cursor.getValue(index) != this)
            throw new XmlDataException.HierarchyError();
        if (cursor != null)
            cursor = cursor.getCopy();
        referringEntry = cursor;
    }

    @Override
    public String toString() {
        String ans = "<-BasicXmlData: ";
        boolean pad = false;

        XmlDataCursor xic = getXmlDataCursor();
        while (xic.next()) {
            if (pad)
                ans += ", ";
            // Only a non-repeating element with attributes shows a single attribute block right
            // after its key.
            if (xic.role() == Role.ELEMENT && xic.hasAttributes() && !xic.isRepeating()) {
                XmlAttributeCursor xmc = xic.getXmlAttributeCursor();
                ans += roleID[xic.role()];
                Object val = xic.getValue();
                if (val instanceof Object[]) {
                    Object[] v = (Object[]) val;
                    StringBuffer ab = new StringBuffer();
                    for (int j = 0; j < v.length; j++)
                        ab.append("[" + j + "]=" + v[j] + (j < (v.length - 1) ? "," : ""));
                    val = ab.toString();
                }
                // A null value prints as #null only in this branch; the branch below prints it
                // through string concatenation.
                if (val == null)
                    val = "#null";
                ans += rolesep + formatKey(xic.getKey()) + "<" + formatMetadata(xmc) + ">" + "=" + val.toString();
            } else {
                Object val = xic.getValue();
                if (val instanceof Object[]) {
                    Object[] v = (Object[]) val;
                    StringBuffer ab = new StringBuffer();
                    // In the array branch each item shows its own attribute block, but only when
                    // the entry reports attributes and that item's cursor is not null.
                    boolean hasAnyMetadata = xic.hasAttributes();
                    for (int j = 0; j < v.length; j++) {
                        XmlAttributeCursor xm = xic.getXmlAttributeCursor(j);
                        ab.append("[" + j + "]" + (hasAnyMetadata ? (xm != null ? "<" + formatMetadata(xm) + ">" : "") : "") + "=" + v[j]
                                + (j < (v.length - 1) ? "," : ""));
                    }
                    val = ab.toString();
                }
                ans += roleID[xic.role()] + rolesep + formatKey(xic.getKey()) + "=" + val;
            }
            pad = true;
        }
        return ans + "->";
    }

    /**
     * Links entry after here; a null here appends to the end. entry must not already be linked,
     * because only the links on the joined sides are written. In an empty list, for example,
     * neither of entry's links is set.
     */
    void basicInsertAfter(BasicXmlDataEntry entry, BasicXmlDataEntry here) {
        if (here == null) {
            if (last == null)
                first = last = entry;
            else {
                entry.prev = last;
                last.next = entry;
                last = entry;
            }
        } else {
            BasicXmlDataEntry before = here.next;
            if (before != null) {
                before.prev = entry;
                entry.next = before;
                here.next = entry;
                entry.prev = here;
            } else {
                last = entry;
                entry.prev = here;
                here.next = entry;
            }
        }
    }

    /**
     * Mirror of basicInsertAfter: a null here prepends, and inserting before the head makes entry
     * the new first.
     */
    void basicInsertBefore(BasicXmlDataEntry entry, BasicXmlDataEntry here) {
        if (here == null) {
            if (first == null)
                last = first = entry;
            else {
                entry.next = first;
                first.prev = entry;
                first = entry;
            }
        } else {
            BasicXmlDataEntry after = here.prev;
            if (after != null) {
                after.next = entry;
                entry.next = here;
                here.prev = entry;
                entry.prev = after;
            } else {
                first = entry;
                entry.next = here;
                here.prev = entry;
            }
        }
    }

    /**
     * Joins item's neighbours to each other and moves first or last when item was at an end;
     * item's own prev and next are left unchanged.
     */
    void deleteEntry(BasicXmlDataEntry item) {
        BasicXmlDataEntry p = item.prev, n = item.next;
        if (p == null)
            first = n;
        else
            p.next = n;
        if (n == null)
            last = p;
        else
            n.prev = p;
    }

    /**
     * String keys print as they are; any other key is cast to QName. With no prefix,
     * QName.toString gives {uri}local, or local alone when the URI is empty. A prefix with an
     * empty URI gives prefix:local. For example, QName("urn:x", "id", "p") gives {urn:x}p:id.
     */
    String formatKey(Object key) {
        String px;

        if (key instanceof String)
            return (String) key;

        QName q = (QName) key;
        px = q.getPrefix();
        if (px.isEmpty())
            return q.toString();

        String uri = q.getNamespaceURI();
        String name = px + ":" + q.getLocalPart();
        if (uri.isEmpty())
            return name;

        return "{" + uri + "}" + name;
    }

    /**
     * Rewinds the cursor with home and lists its entries as role:key=value, separated by commas; a
     * null cursor gives an empty string.
     */
    String formatMetadata(XmlAttributeCursor c) {
        if (c == null) return "";
        c.home(); String ans = ""; boolean pad = false;
        while (c.next()) {
            if (pad) ans += ", ";
            ans += roleID[c.role()] + rolesep + formatKey(c.getKey()) + "=" + c.getValue();
            pad = true;
        }
        return ans;
    }

    /**
     * Both cursors must be null, or both non-null. Each entry in one set must be found in the
     * other by role and key through first, with an equal value; two nulls count as equal. Both
     * cursors are rewound and moved, so their positions afterwards are not kept.
     */
    boolean metaEquals(XmlAttributeCursor one, XmlAttributeCursor two) {
        if ((one == null) != (two == null)) return false;
        if (one == null) return true;

        one.home();
        while (one.next())
            if (!two.first(one.role(), one.getKey())) return false;
            else
                if (one.getValue() != null)
                    if (!one.getValue().equals(two.getValue())) return false;
                    else {}
                else if (two.getValue() != null) return false;

        // The reverse pass catches attributes that exist only in two.
        two.home();
        while (two.next())
            if (!one.first(two.role(), two.getKey())) return false;
            else
                if (two.getValue() != null)
                    if (!two.getValue().equals(one.getValue())) return false;
                    else {}
                else if (one.getValue() != null) return false;
        return true;
    }

    /**
     * Indexed by role number: 1 element "e", 2 text "t", 3 PI "p", and so on up to 8, the XML
     * declaration "d".
     */
    static String roleID[] = new String[] { "", "e", "t", "p", "c", "a", "n", "x", "d" };

    /**
     * Separator placed between the role letter and the key in toString and formatMetadata output.
     */
    static String rolesep = ":";
}
