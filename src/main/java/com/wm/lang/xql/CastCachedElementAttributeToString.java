/*
 * Wraps another Typecaster as one step in a chain: it reads the string value of a cached attribute
 * and passes that string on to the wrapped typecaster.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

class CastCachedElementAttributeToString extends Typecaster 
{
	Typecaster nextTypecaster;
	
	CastCachedElementAttributeToString(Typecaster nextTypecaster)
	{
		super();
		this.nextTypecaster = nextTypecaster;
	}

    void setValue(TypedValue typedValue, Object value) throws WattEvaluationException, WMDocumentException
    {
        String stringValue = ((AttrImpl)value).getValue();
        nextTypecaster.setValue(typedValue, stringValue);
    }
    
    int getResultType()
    {
        // The result type is whatever the wrapped typecaster reports, because this step only turns
        // the value into a string.
        return nextTypecaster.getResultType();
    }
}
