/*
 * Builds a fixed list of six ur-type qualified names and answers membership queries against it.
 * The list holds anyType and anySimpleType in two schema namespaces, plus urType and urSimpleType
 * in the April 2000 namespace.
 */
package com.wm.broker.coder;

import com.wm.util.Name;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;

class URTypes
{
    List _urTypes;
    
    URTypes()
    {
        _urTypes = new ArrayList();
        
        Name nAnyType = Name.create("anyType");
        Name nAnySimpleType = Name.create("anySimpleType");
        Name nUrType = Name.create("urType");
        Name nUrSimpleType = Name.create("urSimpleType");
        
        _urTypes.add(QName.create(BrokerConstants.SCHEMA_10_NS, nAnyType));
        _urTypes.add(QName.create(BrokerConstants.SCHEMA_10_NS, nAnySimpleType));
        _urTypes.add(QName.create(BrokerConstants.SCHEMA_OCTOBER_2000_NS, nAnyType));
        _urTypes.add(QName.create(BrokerConstants.SCHEMA_OCTOBER_2000_NS, nAnySimpleType));
        _urTypes.add(QName.create(BrokerConstants.SCHEMA_APRIL_2000_NS, nUrType));
        _urTypes.add(QName.create(BrokerConstants.SCHEMA_APRIL_2000_NS, nUrSimpleType));
    }

    /**
     * Linear search that relies on the elements' equals, so only an equal QName matches.
     */
    boolean contains(Object qName)
    {
        return _urTypes.contains(qName);
    }
}
