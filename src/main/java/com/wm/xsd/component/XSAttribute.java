/*
 * Holds an attribute declaration's scope and name (passed to XSTag), a required flag and an
 * optional wsdl:arrayType QName, both set after construction through plain setters.
 */
package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * An attribute declaration; it may carry a wsdl:arrayType value.
 */
public class XSAttribute extends XSTag
{
    private boolean _required;

    private QName _arrayTypeValue;

    XSAttribute(int scope, QName name)
    {
        super(scope, name);
    }

    /**
     * False for a declaration; XSAttributeReference overrides it to return true.
     */
    public boolean isReference()
    {
        return false;
    }

    public boolean getRequired()
    {
        return _required;
    }

    public void setRequired(boolean required)
    {
        _required = required;
    }

    public QName getArrayTypeValue()
    {
        return _arrayTypeValue;
    }

    public void setArrayTypeValue(QName arrayTypeValue)
    {
        _arrayTypeValue = arrayTypeValue;
    }
}
