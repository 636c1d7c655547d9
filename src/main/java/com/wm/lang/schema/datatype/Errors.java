package com.wm.lang.schema.datatype;

/**
 * Error codes of the datatype datatypes.
 */
public interface Errors
{
}
