/*
 * Builds XML-flagged record references whose target is a name or a record.
 */
package com.wm.lang.ns;

public class NSXmlRecordRef extends NSRecordRef
{
    public NSXmlRecordRef(Namespace ns, String name, NSName targetName, int dim)
    {
        super(ns, name, targetName, dim);
        // The XML flag lets NSXmlRecord.addField accept it.
        setXml(true);
    }
    
    public NSXmlRecordRef(Namespace ns, String name, NSRecord target, int dim)
    {
        super(ns, name, target, dim);
        setXml(true);
    }
}
