package com.wm.lang.schema.tx;

/**
 * A source that a schema can be translated from (NSSchema.create(Translator)).
 * No translator is provided; NSSchema.create returns null for one.
 */
public interface Translator
{
}
