package com.wm.data;

/**
 * A cursor used for lookups by key, through <code>first(key)</code>, <code>next(key)</code> and
 * the like.
 */
public interface IDataHashCursor extends IDataCursor {
}
