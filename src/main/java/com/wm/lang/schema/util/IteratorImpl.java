package com.wm.lang.schema.util;

/**
 * Iterator (more precisely, Enumerator) implementation
 * over a fixed array.
 *
*/
public class IteratorImpl implements Iterator
{
    Object[] _array;
    int _currentIndex = 0;
    
    IteratorImpl(Object[] array)
    {
        _array=array;
    }
        
    public boolean hasNext()
    {
        // The array must not be null; it is used without a copy, so later changes to it show
        // through.
        return _currentIndex < _array.length;
    }
        
    /**
     * 
     * @return current or null
     */
    public Object next()
    {
        // Locking makes the check and the increment one step, so two threads never get the same
        // element.
        synchronized(this)
        {    
            if ( hasNext() )
                return _array[_currentIndex++];
        }
        
        // Null marks the end, which cannot be told apart from a null element in the array.
        return null;
    }
}
