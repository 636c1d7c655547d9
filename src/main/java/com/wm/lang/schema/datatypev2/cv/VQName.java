/*
 * Holds a QName canonical value, either resolved from a prefixed lexical form against an element
 * node's namespace context or set directly. It supports equality, size and a "name {namespace}"
 * string form.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class VQName extends CanonicalValue
{
    public VQName()
    {
    }

/**
 * Leaves the value unchanged when either argument is null. Document or runtime failures while
 * resolving the name are rethrown as NSException carrying the cause's text.
 */
public void setCanonicalValue(String lexRep, ElementNodeBase eNode) throws NSException
    {
    if (lexRep != null && eNode != null)
        {
        try
            {
            _value = QName.computeQName(lexRep, eNode);
            }
        catch (WMDocumentException wmde)
            {
            throw new NSException(wmde.toString());
            }
        catch (RuntimeException re)
            {
            throw new NSException(re.toString());
            }
        }
    }

public void setCanonicalValue(QName qname)
    {
    _value = qname;
    }

public void setCanonicalValue(String s) throws NSException
    {
    }

public boolean equals(CanonicalValue cValue)
    {
    // An unset value counts as equal to anything, including null. A set value matches only another
    // QNAME-typed value with an equal QName.
    if (_value != null)
        {
        if (cValue != null && cValue.getType() == TYPE_QNAME)
            {
            VQName vQName = (VQName) cValue;
            QName qn = vQName.getQName();
            return _value.equals(qn);
            }
        else
            {
            // else cValue is not a qname, or is null, so can't
            // possibly be equal
            return false;
            }
        }

    // qname isn't set
    return true;
    }

public int size()
    {
    // A size of -1 marks an unset value.
    return _value == null ? -1 : _value.size();   
    }

    public String toString()
    {
    if (_value != null) {
        String xmlns = _value.getNamespace();
        String ncName = _value.getNCName();
        // Local name item with namespace urn:a gives "item {urn:a}"; with no namespace the braces
        // stay empty, and an unset value gives null.
        return ncName + " {" + (xmlns != null ? xmlns : "") + "}";
    }
    return null;
    }

public QName getQName()
    {
    return _value;
    }

public int getType()
    {
    return TYPE_QNAME;
    }

QName _value = null;
}
