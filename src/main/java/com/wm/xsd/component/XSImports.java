package com.wm.xsd.component;

/**
 * The imports of a schema, one per namespace.
 */
class XSImports extends XSList
{
    Object add(XSImport impor)
    {
        // The import's namespace is its key in the list.
        return add(impor.getNamespace(), impor);
    }
}
