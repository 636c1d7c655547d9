package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Rebuilds a content type (simple or complex) from its encoded form, as
 * written by its getValues or getAsData; the "contentType" key picks the kind.
 */
public class ContentTypeFactory
{
    private ContentTypeFactory()
    {
    }

    public static ContentType create(Namespace ns, Values values)
    {
        // Values is handed on as IData, so both encodings are decoded the same way.
        return create(ns, (IData)values);
    }

    /**
     * Returns null for a missing or unknown kind, or if the data cannot be
     * decoded.
     */
    public static ContentType create(Namespace ns, IData values)
    {
        if (values == null) {
            return null;
        }
        IDataCursor ic = values.getCursor();
        // A missing key reads as -1, which falls to the default branch and yields null.
        int contentType = IDataUtil.getInt(ic, "contentType", -1);
        ic.destroy();

        switch (contentType) {
        case ContentType.TYPE_SIMPLE:
            try {
                // A simple type that fails to decode gives null instead of an exception.
                return DatatypeFactory.create(ns, values);
            } catch (NSException e) {
                return null;
            }
        case ContentType.TYPE_COMPLEX:
            // Decoded without an owning schema.
            return WmComplexType.create((Schema)null, values);
        default:
            return null;
        }
    }
}
