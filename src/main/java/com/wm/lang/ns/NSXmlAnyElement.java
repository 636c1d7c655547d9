/*
 * Builds an XML record that stands for an any-element. It is named ANYFIELD, has dimension 1 and
 * carries the anyelement subtype. getFields returns a fresh array with a scalar string "name"
 * field and a scalar record "value" field.
 */
package com.wm.lang.ns;

public class NSXmlAnyElement extends NSXmlRecord
{
    // fields
    static final String VALUE = "value";
    static final String NAME = "name";

    public NSXmlAnyElement(Namespace ns)
    {
        super(ns);
        this.dim = 1;
        setName(ANYFIELD);
        setRecordType(NSField.RECORD_SUBTYPE_ANYELEMENT);
        setXml(true);
    }

    public NSField[] getFields()
    {
        return new NSField[] {
            new NSField(ns, NAME, NSField.FIELD_STRING, NSField.DIM_SCALAR),
            new NSField(ns, VALUE, NSField.FIELD_RECORD, NSField.DIM_SCALAR)
        };
    }

}
