/*
 * Holds an element declaration's nillable and form-qualified flags, both false until set, on top
 * of the scope and name passed to XSTag.
 */
package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * An element declaration.
 */
public class XSElement extends XSTag
{
    private boolean _nillable;

    private boolean _formQualified;

    XSElement(int scope, QName name)
    {
        super(scope, name);
    }

    /**
     * False for a declaration; XSElementReference overrides it to return true.
     */
    public boolean isReference()
    {
        return false;
    }

    public boolean isNillable()
    {
        return _nillable;
    }

    public void setNillable(boolean nillable)
    {
        _nillable = nillable;
    }

    public boolean isFormQualified()
    {
        return _formQualified;
    }

    public void setFormQualified(boolean formQualified)
    {
        _formQualified = formQualified;
    }
}
