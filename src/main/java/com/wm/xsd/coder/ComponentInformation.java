package com.wm.xsd.coder;

import com.wm.util.Name;

import java.util.Vector;

/**
 * A component being written, with the namespaces declared on it (which go
 * out of scope when it is left).
 */
class ComponentInformation
{
    private final Object _component;

    private Vector _declaredNamespaces;

    ComponentInformation(Object component)
    {
        _component = component;
    }

    Object getComponent()
    {
        return _component;
    }

    void addDeclaredNamespaces(Name namespace)
    {
        // The list is created on the first declaration; components without declarations keep none.
        if (_declaredNamespaces == null) {
            _declaredNamespaces = new Vector();
        }
        // A namespace is kept once, however often it is declared.
        if (!_declaredNamespaces.contains(namespace)) {
            _declaredNamespaces.addElement(namespace);
        }
    }

    void removeDeclaredNamespaces(Name namespace)
    {
        if (_declaredNamespaces != null) {
            _declaredNamespaces.removeElement(namespace);
        }
    }

    /**
     * The namespaces declared on the component, or null.
     */
    Name[] getDeclaredNamespaces()
    {
        // An empty list and a list that was never created both give null, so callers check for
        // null only.
        if (_declaredNamespaces == null || _declaredNamespaces.size() == 0) {
            return null;
        }
        Name[] names = new Name[_declaredNamespaces.size()];
        // The array is a copy, so changing it leaves the declarations unchanged.
        _declaredNamespaces.copyInto(names);
        return names;
    }
}
