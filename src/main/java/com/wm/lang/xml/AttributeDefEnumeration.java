/*
 * Steps through a linked chain of `AttributeDef` objects via `getNext`, returning each in order;
 * `nextElement` returns null instead of throwing once the chain ends.
 */
package com.wm.lang.xml;

import java.util.Enumeration;

class AttributeDefEnumeration implements Enumeration
    {
    AttributeDef current;

    AttributeDefEnumeration(AttributeDef firstAttributeDef)
        {
        current = firstAttributeDef;
        }

    public boolean hasMoreElements()
        {
        return current != null;
        }

    public Object nextElement()
        {
        AttributeDef next = current;
        if (current != null)
            {
            current = current.getNext();
            }
        return next;
        }

    }
