/*
 * Defines a plain field flagged as XML, as NSXmlModel.insertSimpleField creates.
 */
package com.wm.lang.ns;

public class NSXmlField extends NSField
{

    public NSXmlField(Namespace ns, String fname)
    {
        super(ns, fname);
        setXml(true);
    }
}
