/*
 * Defines an attribute flagged as XML, so NSXmlRecord.addField accepts it.
 */
package com.wm.lang.ns;

public class NSXmlAttribute extends NSAttribute
{
    public NSXmlAttribute(Namespace ns, String fname)
    {
        super(ns, fname);
        setXml(true);
    }
}
