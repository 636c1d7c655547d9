package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * Turns an IData node value into its text, as the model gives it, before passing it down the
 * chain.
 */
class CachedCastIDataNodeToString extends Typecaster 
{
	Typecaster nextTypecaster;
	CachedIDataModel model;
	
	CachedCastIDataNodeToString(Typecaster nextTypecaster, CachedIDataModel model)
	{
		super();
		this.nextTypecaster = nextTypecaster;
		this.model = model;
	}

    /**
     * A null value goes down the chain as null rather than as text. Any other value becomes the
     * model's node text.
     */
    void setValue(TypedValue typedValue, Object value) throws WattEvaluationException, WMDocumentException
    {
		String stringValue = (value == null) ? null : model.getNodeText(value);
        nextTypecaster.setValue(typedValue, stringValue);
    }
    
    /**
     * This step only converts to text, so the result type is that of the end of the chain.
     */
    int getResultType()
    {
        return nextTypecaster.getResultType();
    }
}
