package com.wm.lang.schema.datatypev2;

/**
 * Error codes of the datatypev2 datatypes.
 */
public interface Errors
{
}
