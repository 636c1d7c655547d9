/*
 * Builds the attributes record that NSXmlComplexType.getExistingAttributes looks up by name.
 */
package com.wm.lang.ns;

public class NSXmlAttributes extends NSXmlRecord
{
    public NSXmlAttributes(Namespace ns)
    {
        super(ns);
        setName(NSRecord.ATTRIBUTES);
        setRecordType(NSField.RECORD_SUBTYPE_ATTRIBUTES);
    }
}
