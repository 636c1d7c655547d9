package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * This class validates that the canonical form of a value meets the requirements
 * of the datatype NOTATION
 * 
 */

public class VNotation extends CanonicalValue
{
	QName _value = null;
	
	public VNotation() {	}
        
    public void setCanonicalValue(
            String lexRep, ElementNodeBase eNode) throws NSException
    {
        if (lexRep != null && eNode != null)
        {
            try {
                // A prefix in lexRep is resolved against namespace declarations in scope at eNode.
                // If either is null, the value is left unchanged.
                _value = QName.computeQName(lexRep, eNode);
            } catch (WMDocumentException e) {
                // NB: occurs if lexRep or eNode is null, so shouldn't
                throw new NSException(e.toString());
            } catch (RuntimeException re) {
                // NB: occurs if eNode is in an invalid state re namespaces
                throw new NSException(re.toString());
            }
        }
    }

    public void setCanonicalValue(QName qname) throws NSException
    {
        _value = qname;
    }

	public void setCanonicalValue(String lexRep) throws NSException
	{}

    public boolean equals(CanonicalValue cValue)
    {
		if (_value != null) 
		{
			// 18 = NOTATION
			if( !(cValue != null && cValue.getType() == TYPE_NOTATION) )
            {
				return false;
            }
			//  compare the two QName values
			QName qn = ((VNotation)cValue).getQName();
			return _value.equals(qn);
		}
		else 
			return true;
    }

    public int size()
    {
        return _value == null ? -1 : _value.size();
    }

	public String toString()
	{
        if (_value != null) 
        {
            String xmlns = _value.getNamespace();
            String ncName = _value.getNCName();
            // Example: NCName "png" in namespace "urn:x" displays as "png {urn:x}". equals for
            // other types compares against this text.
            return
            	ncName + " {" + (xmlns != null ? xmlns : "") + "}";
        }
        else
            return null;
	}
	
	public QName getQName()
	{
		return _value;
	}
	
	public int getType()
	{
		return TYPE_NOTATION;
	}
}
