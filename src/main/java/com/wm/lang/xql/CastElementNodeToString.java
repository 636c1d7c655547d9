/*
 * Converts an XML Node value to its text with getTextAsData and passes the string to the next
 * Typecaster in the chain, which sets the value and reports the result type.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

/**
 * Turns a com.wm.lang.xml node into its text before passing it down the chain.
 */
class CastElementNodeToString extends Typecaster 
{
	Typecaster nextTypecaster;
	
	CastElementNodeToString(Typecaster nextTypecaster)
	{
		super();
		this.nextTypecaster = nextTypecaster;
	}

    void setValue(TypedValue typedValue, Object value) throws WattEvaluationException, WMDocumentException
    {
		// A null value is passed on as null. Any other value must be a Node, or the cast throws
		// ClassCastException.
		String stringValue = (value == null) ? null : ((Node)value).getTextAsData();
        nextTypecaster.setValue(typedValue, stringValue);
    }
    
    int getResultType()
    {
        return nextTypecaster.getResultType();
    }
}
