/*
 * Keeps components in insertion order in two parallel lists, where the same index in each holds
 * one name and its component. Every lookup finds its index with indexOf, which compares by equals.
 * Null names are never stored.
 */
package com.wm.xsd.component;

import com.wm.util.QName;

import java.util.ArrayList;
import java.util.List;

class XSList
{
    private List _names;
    private List _components;

    XSList()
    {
        super();
        _names = new ArrayList();
        _components = new ArrayList();
    }

    boolean contains(Object name)
    {
        if (name == null) return false;

        return _names.contains(name);
    }

    /**
     * An existing name is replaced in place and the displaced component is returned; a new name is
     * appended and null is returned. Example: adding A, then B, then A again leaves the order A, B
     * and returns the first A.
     */
    protected Object add(Object name, XSComponent component)
    {
        Object curComponent = null;

        if (name == null) return curComponent;

        int index = _names.indexOf(name);
        if (index > -1)
        {
            _names.set(index, name);
            curComponent = _components.get(index);
            _components.set(index, component);
        }
        else
        {
            _names.add(name);
            _components.add(component);
        }

        return curComponent;
    }

    Object[] toArray(Object[] a)
    {
        return _components.toArray(a);
    }

    int size()
    {
        return _components.size();
    }

    XSComponent get (QName name)
    {
        if (name == null) return null;

        XSComponent component = null;
        int index = _names.indexOf(name);
        if (index > -1)
        {
            component = (XSComponent) _components.get(index);
        }

        return component;
    }

    void remove (QName name)
    {
        if (name == null) return;

        int index = _names.indexOf(name);
        if (index > -1)
        {
            _names.remove(index);
            _components.remove(index);
        }
    }
}
