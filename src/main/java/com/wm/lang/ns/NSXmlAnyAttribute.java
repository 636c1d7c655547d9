/*
 * Builds a record that stands for an XML any-attribute. It is named ANYATTRIBUTE, has dimension 1
 * and is flagged as XML. getFields returns a fresh one-element array holding a scalar string field
 * named "value" on each call.
 */
package com.wm.lang.ns;

public class NSXmlAnyAttribute extends NSRecord
{
 // fields
    static final String VALUE = "value";

    // CONSTRUCTORS
    public NSXmlAnyAttribute(Namespace ns)
    {
        super(ns);
        this.dim = 1;
        setName(ANYATTRIBUTE);
        setRecordType(NSField.RECORD_SUBTYPE_ANYATTRIBUTE);
        setXml(true);
    }

    public NSField[] getFields()
    {
        return new NSField[] {
            new NSField(ns, VALUE, NSField.FIELD_STRING, NSField.DIM_SCALAR),
        };
    }
}
