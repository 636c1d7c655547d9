package com.wm.lang.wsdl.generator;

import com.wm.util.Name;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;

/**
 * The qualified names of the ur-types (anyType, anySimpleType and their earlier draft names)
 * across the three XML Schema namespaces; a base type that is one of them is not written.
 */
class URTypes
{
    private final List _urTypes;

    URTypes()
    {
        _urTypes = new ArrayList();
        // The four local names are created once and shared across the namespaces.
        Name nAnyType = Name.create("anyType");
        Name nAnySimpleType = Name.create("anySimpleType");
        Name nUrType = Name.create("urType");
        Name nUrSimpleType = Name.create("urSimpleType");
        // The REC and CR namespaces use anyType and anySimpleType. The LC namespace uses urType
        // and urSimpleType.
        _urTypes.add(QName.create(SourceBuilders.SCHEMA_REC_NS, nAnyType));
        _urTypes.add(QName.create(SourceBuilders.SCHEMA_REC_NS, nAnySimpleType));
        _urTypes.add(QName.create(SourceBuilders.SCHEMA_CR_NS, nAnyType));
        _urTypes.add(QName.create(SourceBuilders.SCHEMA_CR_NS, nAnySimpleType));
        _urTypes.add(QName.create(SourceBuilders.SCHEMA_LC_NS, nUrType));
        _urTypes.add(QName.create(SourceBuilders.SCHEMA_LC_NS, nUrSimpleType));
    }

    /** True only for an equal QName. */
    boolean contains(Object qName)
    {
        // A linear scan of six entries, matching by QName equality.
        return _urTypes.contains(qName);
    }
}
