/*
 * Splits a whitespace separated string into item values, one per token, each made by
 * createCanonicalValue for the item type. It keeps the array together with the source string and
 * the element node. size, equals and toString read only that array. Until setCanonicalValue runs,
 * the array is null: size is then -1 and equals is false.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The value of a list type: the whitespace separated items, each a
 * canonical value of the item type. Its size is the number of items.
 */
public class VList extends CanonicalValue
{
    private CanonicalValue[] _values;

    private String _lexRep;

    private ElementNode _eNode;

    public VList()
    {
    }

    /**
     * Without an item type the items are kept as strings.
     */
    public void setCanonicalValue(String lexRep) throws NSException
    {
        setCanonicalValue(lexRep, TYPE_STRING);
    }

    public void setCanonicalValue(String lexRep, int pType) throws NSException
    {
        setCanonicalValue(lexRep, pType, null, null);
    }

    public void setCanonicalValue(String lexRep, int pType, ElementNodeBase eNode, QName qname) throws NSException
    {
        _lexRep = lexRep;
        // Only an ElementNode is kept here; any other ElementNodeBase is stored as null, though it
        // is still passed to the item parsing below.
        _eNode = eNode instanceof ElementNode ? (ElementNode)eNode : null;
        Vector items = new Vector();
        if (lexRep != null) {
            // The default delimiters are space, tab, newline, carriage return and form feed, so "
            // a\tb " gives two items and a null or blank string gives none.
            StringTokenizer st = new StringTokenizer(lexRep);
            while (st.hasMoreTokens()) {
                String item = st.nextToken();
                // QName and NOTATION items carry prefixes, so they are resolved with the node and
                // QName; other types are parsed from the text alone.
                CanonicalValue cv = (pType == TYPE_QNAME || pType == TYPE_NOTATION)
                    ? createCanonicalValue(pType, item, eNode, qname)
                    : createCanonicalValue(pType, item);
                items.addElement(cv);
            }
        }
        _values = new CanonicalValue[items.size()];
        items.copyInto(_values);
    }

    public CanonicalValue[] getValueArray()
    {
        return _values;
    }

    public ElementNode getElementNode()
    {
        return _eNode;
    }

    public int size()
    {
        return _values == null ? -1 : _values.length;
    }

    /**
     * Equal when both lists have the same number of items and the items are
     * pairwise equal.
     */
    public boolean equals(CanonicalValue cValue)
    {
        // An unset list equals nothing, not even another unset list. Items are compared by
        // position, so "a b" and "b a" differ.
        if (!(cValue instanceof VList) || _values == null) {
            return false;
        }
        CanonicalValue[] other = ((VList)cValue)._values;
        if (other == null || other.length != _values.length) {
            return false;
        }
        for (int i = 0; i < _values.length; i++) {
            if (_values[i] == null || !_values[i].equals(other[i])) {
                return false;
            }
        }
        return true;
    }

    public int getType()
    {
        return TYPE_LIST;
    }

    public String toString()
    {
        if (_values == null) {
            return _lexRep;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _values.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(_values[i]);
        }
        return sb.toString();
    }
}
