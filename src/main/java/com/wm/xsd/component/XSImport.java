/*
 * Records the namespace of an import, fixed at construction, and a schema location that may be set
 * later; XSImports keys imports by this namespace.
 */
package com.wm.xsd.component;

import com.wm.util.Name;

/**
 * An import of another namespace, with an optional schema location.
 */
public class XSImport extends XSComponent
{
    private Name _namespace;

    private String _schemaLocation;

    XSImport(Name namespace)
    {
        super();
        _namespace = namespace;
    }

    public Name getNamespace()
    {
        return _namespace;
    }

    /**
     * Null until setSchemaLocation is called.
     */
    public String getSchemaLocation()
    {
        return _schemaLocation;
    }

    public void setSchemaLocation(String schemaLocation)
    {
        _schemaLocation = schemaLocation;
    }
}
