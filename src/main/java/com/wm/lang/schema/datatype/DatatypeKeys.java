package com.wm.lang.schema.datatype;

/**
 * Keys of the version 1 datatypes.
 */
public interface DatatypeKeys
{
}
