/*
 * Defines a reference to a target field, flagged as XML.
 */
package com.wm.lang.ns;

public class NSXmlFieldRef extends NSFieldRef
{
    public NSXmlFieldRef(Namespace ns, String fname, NSField target, int dim)
    {
        super(ns, fname, target, dim);
        setXml(true);
    }
}
