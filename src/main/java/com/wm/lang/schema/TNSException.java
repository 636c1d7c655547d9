package com.wm.lang.schema;

import com.wm.lang.ns.NSException;

/**
 * A name in a schema collides with a declaration of another schema of the
 * same target namespace.
 */
public class TNSException extends NSException
{
    private String _schemaName;

    public TNSException(String message, String detail)
    {
        // Example: message "dup" with detail "x" gives "dup: x"; a null detail leaves the message
        // alone.
        super(detail == null ? message : message + ": " + detail);
    }

    public TNSException(Class bundleClass, String bundleKey, String sourceID, String substitution, String foundAt)
    {
        super(bundleClass, bundleKey, sourceID, new Object[] {substitution, foundAt});
        // Only this constructor records the schema name; the other constructor leaves it null.
        _schemaName = foundAt;
    }

    /**
     * The name of the schema that already declares the name, or null.
     */
    public String getSchemaName()
    {
        return _schemaName;
    }
}
