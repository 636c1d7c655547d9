/*
 * Wraps another Typecaster as one step in a chain: it turns a cached node into its XQL text
 * content and passes that string on to the wrapped typecaster.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

class CastCachedElementNodeToString extends Typecaster 
{
	Typecaster nextTypecaster;
	
	/**
	 * nextTypecaster must not be null, since setValue and getResultType both delegate to it.
	 */
	CastCachedElementNodeToString(Typecaster nextTypecaster)
	{
		super();
		this.nextTypecaster = nextTypecaster;
	}

    void setValue(TypedValue typedValue, Object value) throws WattEvaluationException, WMDocumentException
    {
		String stringValue = ((CachedNodeImpl)value).getXqlTextContent();
        nextTypecaster.setValue(typedValue, stringValue);
    }
    
    int getResultType()
    {
        return nextTypecaster.getResultType();
    }
}
