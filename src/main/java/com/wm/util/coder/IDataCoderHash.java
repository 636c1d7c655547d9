package com.wm.util.coder;

// maps objects to int values, comparing keys by identity
// (or by equals() for strings and boxed primitives).

final class IDataCoderHash
{
	IDataCoderHashEntry[] hash;
	int count;
	boolean rehashed;

    IDataCoderHash() {
	// 113 buckets to start; after one rehash the table grows to 113*16+1 = 1809 buckets and never
	// grows again.
	hash = new IDataCoderHashEntry[113];
	count = 0;
	rehashed = false;
    }

    void put(Object key, int value) {
	int i, hc;
        boolean useEqMethod = false;
	IDataCoderHashEntry[] h = hash;
	IDataCoderHashEntry e;

	// The sign bit is masked so the modulo gives a bucket index in 0..length-1 even for negative
	// hash codes.
	hc = key.hashCode();
	i = ((hc & 0x7FFFFFFF) % h.length);

        // we need to determine whether the item we're inserting
        // into the hash already has an equals()-type method defined.
        // we should use this method rather than the '==' comparison
        // whenever possible in order to make the hash behave nicely.

        if(key instanceof String ||
           key instanceof Double ||
           key instanceof Integer ||
           key instanceof Long ||
           key instanceof Float ||
           key instanceof Boolean ||
           key instanceof Byte ||
           key instanceof Character ||
           key instanceof Short) {
            useEqMethod = true;
        }

        if(useEqMethod) {
            // if the '==' doesn't succeed, we try the equals method.
            for (e = h[i] ; e != null ; e = e.next)
                if (e.hc == hc && (e.key == key || e.key.equals(key))) {
                    // An existing key keeps its entry and only has its value overwritten; count
                    // does not change.
                    e.value = value;
                    return;
                }
        } else {
            // this is the uncivilized method.  we only honor '=='
            for (e = h[i] ; e != null ; e = e.next)
                if (e.hc == hc && e.key == key) {
                    e.value = value;
                    return;
                }
        }

	// Grows once, when entries reach the bucket count; the rehashed flag is never set here, so
	// this does not stop a second growth.
	if (count >= h.length && !rehashed)
	{
	    rehash();
	    // the table size changed, so the bucket index must be recomputed
	    i = ((hc & 0x7FFFFFFF) % hash.length);
	}

	e = new IDataCoderHashEntry();
	e.hc	= hc;
	e.key	= key;
	e.value = value;
	// New entries go at the head of the bucket chain.
	e.next	= hash[i];
	hash[i] = e;
	count++;
    } 

    /**
     * Returns -1 for an absent key, so -1 cannot be stored as a real value.
     */
    int get(Object key)
    {
	int hc, i;
        boolean useEqMethod = false;
	IDataCoderHashEntry[] h = hash;
	hc = key.hashCode();
	i = ((hc & 0x7FFFFFFF) % h.length);

        if(key instanceof String ||
           key instanceof Double ||
           key instanceof Integer ||
           key instanceof Long ||
           key instanceof Float ||
           key instanceof Boolean ||
           key instanceof Byte ||
           key instanceof Character ||
           key instanceof Short) {
            useEqMethod = true;
        }

        if(useEqMethod) {
            for (IDataCoderHashEntry e = h[i] ; e != null ; e = e.next)
                if (e.hc == hc && (e.key == key || e.key.equals(key)))
                    return e.value;
        } else {
            for (IDataCoderHashEntry e = h[i] ; e != null ; e = e.next)
                if (e.hc == hc && e.key == key)
                    return e.value;
        }

	return -1;
    } 

    /**
     * rehash all objects in the hashtable.
     */
    protected void rehash()
    {
	int i;
	IDataCoderHashEntry old;
	IDataCoderHashEntry e;

	int oldCapacity = hash.length;
	IDataCoderHashEntry[] oldTable = hash;

	// Example: 113 buckets become (113<<4)+1 = 1809.
	int newCapacity = (oldCapacity << 4) + 1;
	IDataCoderHashEntry[] newTable = new IDataCoderHashEntry[newCapacity];

	hash = newTable;

	for (i = oldCapacity ; i-- > 0 ;)
	{
	    for (old = oldTable[i] ; old != null ;)
	    {
		e = old;
		old = old.next;

		// Recomputes the hash code rather than reusing e.hc, so keys whose hashCode changed since
		// insertion can land in a different bucket.
		int index = (e.key.hashCode()&0x7FFFFFFF) % newCapacity;
		e.next = newTable[index];
		newTable[index] = e;
	    }
	}
    } 
}
