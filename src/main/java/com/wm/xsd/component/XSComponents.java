/*
 * Keys each named component by its own QName in the ordered list.
 */
package com.wm.xsd.component;

import com.wm.util.QName;

class XSComponents extends XSList
{
    Object add(XSNamedComponent component)
    {
        QName name = component.getQName();
        return add(name, component);
    }
}
