package com.wm.data;

import java.io.Serializable;

/**
 * One entry of a {@link BasicData} document: a key, a value and the links of the doubly linked
 * list that the document keeps from <code>first</code> to <code>last</code>.
 */
final class DataElement implements Serializable
{
    static final long serialVersionUID = -2954180633180736853L;

    BasicData data;
    String key;
    Object value;
    DataElement prev;
    DataElement next;

    /**
     * Creates an entry of the document that is not linked in yet; addToFront, addToEnd or the
     * insert methods link it.
     */
    DataElement(BasicData data, String key, Object value)
    {
        this.data = data;
        this.key = key;
        this.value = value;
    }

    void setKey(String key)
    {
        this.key = key;
    }

    /** Links this entry in as the first of the document. */
    void addToFront()
    {
        // Call only on an unlinked entry. Each call adds one to the size.
        prev = null;
        next = data.first;
        if (next != null)
            next.prev = this;
        else
            data.last = this;
        data.first = this;
        data.size++;
    }

    /** Links this entry in as the last of the document. */
    void addToEnd()
    {
        // Call only on an unlinked entry. Each call adds one to the size.
        next = null;
        prev = data.last;
        if (prev != null)
            prev.next = this;
        else
            data.first = this;
        data.last = this;
        data.size++;
    }

    /** Links a new entry in before this one and returns it. */
    DataElement insertBefore(String key, Object value)
    {
        // This entry must be linked. The new entry joins the same document.
        DataElement e = new DataElement(data, key, value);
        e.next = this;
        e.prev = prev;
        if (prev != null)
            prev.next = e;
        else
            data.first = e;
        prev = e;
        data.size++;
        return e;
    }

    /** Links a new entry in after this one and returns it. */
    DataElement insertAfter(String key, Object value)
    {
        DataElement e = new DataElement(data, key, value);
        e.prev = this;
        e.next = next;
        if (next != null)
            next.prev = e;
        else
            data.last = e;
        next = e;
        data.size++;
        return e;
    }

    /** Unlinks this entry from the document. */
    void delete()
    {
        // Call only on a linked entry. On an unlinked one, prev and next are null, so first and
        // last would both be cleared and size lowered.
        if (prev != null)
            prev.next = next;
        else
            data.first = next;
        if (next != null)
            next.prev = prev;
        else
            data.last = prev;
        // The links are cleared so the removed entry no longer refers to its neighbours.
        prev = null;
        next = null;
        data.size--;
    }
}
