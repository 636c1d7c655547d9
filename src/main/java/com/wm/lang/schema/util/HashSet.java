/*
 * A java.util.HashSet whose iterator is wrapped as the schema Iterator type, passing each call on
 * to the set's own iterator.
 */
package com.wm.lang.schema.util;

/**
 * A hash set whose iterator is a schema Iterator.
 */
public class HashSet<E> extends java.util.HashSet<E>
{
    public HashSet()
    {
        super();
    }

    public HashSet(int initialCapacity)
    {
        super(initialCapacity);
    }

    public Iterator<E> iterator()
    {
        final java.util.Iterator<E> it = super.iterator();
        return new Iterator<E>() {
            public boolean hasNext()
            {
                return it.hasNext();
            }

            public E next()
            {
                // Gives null rather than throwing NoSuchElementException once the elements are
                // used up.
                return it.hasNext() ? it.next() : null;
            }

            public void remove()
            {
                it.remove();
            }
        };
    }
}
