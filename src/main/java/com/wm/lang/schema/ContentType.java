package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * The content of an element or attribute declaration: a simple type, a
 * complex type or any content.
 */
public interface ContentType extends ValuesCodable, IDataPortable
{
    /**
     * These codes are the values read from the "contentType" key by ContentTypeFactory, which
     * rebuilds only simple and complex content.
     */
    int TYPE_SIMPLE  = 1;
    int TYPE_COMPLEX = 2;
    int TYPE_ANY     = 3;

    /**
     * One of TYPE_SIMPLE, TYPE_COMPLEX or TYPE_ANY.
     */
    int getType();

    String getName();

    /**
     * Checks character data against this content; context is a ValidationWorkspace.
     */
    boolean validate(String data, Object context);

    Values getValues();

    void setValues(Values values);

    IData getAsData();

    void setFromData(IData values);
}
