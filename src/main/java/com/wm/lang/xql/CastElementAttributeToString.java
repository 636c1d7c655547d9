/*
 * Turns an attribute from either node model into its string value and passes it on to the wrapped
 * Typecaster, which sets the result type.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

class CastElementAttributeToString extends Typecaster 
{
	Typecaster nextTypecaster;
	
	CastElementAttributeToString(Typecaster nextTypecaster)
	{
		super();
		this.nextTypecaster = nextTypecaster;
	}

    void setValue(TypedValue typedValue, Object value) throws WattEvaluationException, WMDocumentException
    {
		String stringValue = null;
		// Any Node reaching here is cast to Attribute, while AttrImpl covers the cached model.
		if (value instanceof Node)
		{
			stringValue = ((Attribute)value).getValue();
		}
		else
		if (value instanceof AttrImpl)
		{
			stringValue = ((AttrImpl)value).getValue();	
		}
        // Any other value type leaves stringValue null, and that null is passed on unchanged.
        nextTypecaster.setValue(typedValue, stringValue);
    }
    
    int getResultType()
    {
        return nextTypecaster.getResultType();
    }
}
