/*
 * A Typecaster that ends a chain for a conversion that is not allowed: setValue always throws an
 * illegal-cast evaluation error, and the result type is unknown.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class IllegalCast extends Typecaster {
    IllegalCast() {
    }

    void setValue(TypedValue v, Object o) throws WattEvaluationException, WMDocumentException {
        throw (new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_ILLEGAL_CAST, ""));
    }

    int getResultType() {
        return (TypedValue.TYPE_UNKNOWN);
    }
}
