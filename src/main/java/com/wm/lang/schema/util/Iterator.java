package com.wm.lang.schema.util;

/**
 * Iterator over schema collections. next() returns null once the
 * elements are used up (see IteratorImpl).
 */
public interface Iterator<E> extends java.util.Iterator<E>
{
    public boolean hasNext();

    /**
     * Past the last element this returns null, not an exception.
     */
    public E next();
}
