package com.wm.xsd.coder;

import java.util.Hashtable;

/**
 * The component coders of an XSD version, by component class. A class
 * without a coder of its own uses the coder of its nearest registered
 * superclass.
 */
class EncodingRegistry
{
    private final Hashtable _coders = new Hashtable(37);

    EncodingRegistry()
    {
    }

    void register(Class componentClass, IComponentCoder coder)
    {
        // Registering the same class again replaces its coder.
        _coders.put(componentClass, coder);
    }

    /**
     * The coder for the class, or null if neither it nor a superclass has one.
     */
    IComponentCoder getComponentCoder(Class componentClass)
    {
        // Only the superclass chain is walked, not interfaces. A coder registered under an
        // interface is found only when that exact interface is asked for.
        for (Class c = componentClass; c != null; c = c.getSuperclass()) {
            IComponentCoder coder = (IComponentCoder)_coders.get(c);
            if (coder != null) {
                return coder;
            }
        }
        return null;
    }
}
