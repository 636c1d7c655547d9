package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VList;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * One value of the enumeration schema facet; a value is valid when it
 * equals it. A datatype keeps one FEnumeration per enumerated value. For a
 * list type the value is a VList.
 */
public class FEnumeration extends FMinExclusive
{
    public FEnumeration()
    {
    }

    /**
     * QName and NOTATION values are resolved through the element node, or
     * taken from the given QName.
     */
    public void setFacetValue(String facetRep, int pType, ElementNodeBase eNode, QName qname)
    {
        try {
            // An unparsable value is dropped, and _cValue keeps its previous value (null on a new
            // facet).
            _cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode, qname);
        } catch (NSException e) {
        }
    }

    /**
     * With isList, the value is a list of items of the primitive type.
     */
    public void setFacetValue(String facetRep, int pType, ElementNode eNode, QName qname, boolean isList)
    {
        if (!isList) {
            setFacetValue(facetRep, pType, eNode, qname);
            return;
        }
        try {
            VList list = new VList();
            // A failure on any item likewise leaves the previous value.
            list.setCanonicalValue(facetRep, pType, eNode, qname);
            _cValue = list;
        } catch (NSException e) {
        }
    }

    @Override
    public boolean validate(String lexicalRep, CanonicalValue cValue)
    {
        // This compares canonical values, not lexical forms; an unset facet matches nothing.
        return (_cValue != null) && _cValue.equals(cValue);
    }

    @Override
    public void setValues(Values value)
    {
        // List facets skip super and read only facetFixed and lexRep.
        if (value.getInt("primitiveType") == TYPE_LIST) {
            _isFixed = value.getBoolean("facetFixed");
            setList(value.getString("lexRep"));
        } else {
            super.setValues(value);
        }
    }

    @Override
    public void setFromData(IData value)
    {
        IDataCursor ic = value.getCursor();
        int pType = IDataUtil.getInt(ic, "primitiveType", -1);
        ic.destroy();
        // The list value is set after super, so it replaces what super set whenever lexRep is
        // present and parses.
        super.setFromData(value);
        if (pType == TYPE_LIST) {
            ic = value.getCursor();
            setList(IDataUtil.getString(ic, "lexRep"));
            ic.destroy();
        }
    }

    private void setList(String lexRep)
    {
        if (lexRep != null) {
            // Items are kept as strings with no namespace context, whatever the list's item type.
            setFacetValue(lexRep, TYPE_STRING, null, null, true);
        }
    }
}
