package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.List;

import java.util.ResourceBundle;

/**
 * This class implements the {@link IDataCursor} interface for use
 * with a {@link BasicData} object.
 * @see IDataCursor
 */
class DataCursor implements IDataCursor {

    DataElement now;   // Current document position.  null = before first item

    BasicData data;    // Document this cursor is navigating on

    /**
     * Create a cursor on the specified document, positioned at "now".
     */
    DataCursor(DataElement now, BasicData data) {
        init(now, data);
    }

    /*
     * (Re)initialize the cursor so it is navigating the specified document at
     * the specified "now" position.
     */
    final void init(DataElement now, BasicData data) {
        this.now = now;
        this.data = data;
    }

    @Override
    public void home() {
        now = null;
    }

    @Override
    @SuppressWarnings("squid:S1172")
    public void setErrorMode(int m) { }

    @Override
    public DataException getLastError() {
        return null;
    }

    @Override
    public boolean hasMoreErrors() {
        return false;
    }

    @Override
    public String getKey() {
        if (now == null)
            return null;
        return now.key;
    }

    @Override
    public Object getValue() {
        return now == null ? null : now.value;
    }

    @Override
    public void setKey(String key) {
        if (now != null)
            now.setKey(key);
    }

    @Override
    public void setValue(Object value) {
        if (now != null)
            now.value = value;
    }

    /**
     * Moves to the next entry, or to the previous one when deleting the last; returns true only
     * when a next entry existed.
     */
    @Override
    public boolean delete() {
        if (now == null)
            return false;
        // Delete the current element from the data structure
        DataElement hold = now;
        boolean more = hold.next != null;
        if (more)
            now = hold.next;
        else
            now = hold.prev;
        hold.delete();
        return more;
    }

    @Override
    public void insertBefore(String key, Object value) {
        if (now != null)
            now = now.insertBefore(key, value);
        else {
            // With no position, a new entry goes at the front; insertAfter puts it at the end.
            // Both leave the cursor on the new entry.
            now = new DataElement(data, key, value);
            now.addToFront();
        }
    }

    @Override
    public void insertAfter(String key, Object value) {
        if (now != null)
            now = now.insertAfter(key, value);
        else {
            now = new DataElement(data, key, value);
            now.addToEnd();
        }
    }

    @Override
    public IData insertDataBefore(String key) {
        IData nd = BasicData.create();
        insertBefore(key, nd);
        return nd;
    }

    @Override
    public IData insertDataAfter(String key) {
        IData nd = BasicData.create();
        insertAfter(key, nd);
        return nd;
    }

    @Override
    public boolean next() {
        if (now == null)
            now = data.first;
        else {
            // At the end the cursor stays on the last entry and does not go back to before-first.
            if (now.next == null)
                return false;
            now = now.next;
        }
        return now != null;
    }

    @Override
    public boolean next(String key) {
        if (now == null)
            return _next(data.first, key);
        return _next(now.next, key);
    }

    private boolean _next(DataElement walk, String key) {
        while (walk != null) {
            // The next lines do key matching while minimizing String compares.
            // Keys match when they are identical or text-equal.
            if (key == null || walk.key == null) {
                // When only one of the two keys is null they cannot match, so the search stops and
                // returns false instead of going on.
                if (key != walk.key) // xor: if not eq => not ok
                    break;
            }
            // The identity check first skips equals for shared interned keys.
            if (walk.key == key || walk.key.equals(key)) {
                now = walk;
                return true;
            }
            walk = walk.next;
        }
        return false;
    }

    @Override
    public boolean previous() {
        if (now == null)
            now = data.last;
        else {
            if (now.prev == null)
                return false;
            now = now.prev;
        }
        return now != null;
    }

    @Override
    public boolean previous(String key) {
        if (now == null)
            return _previous(data.last, key);
        return _previous(now.prev, key);
    }

    private boolean _previous(DataElement walk, String key) {
        while (walk != null) {
            // The next lines do key matching while minimizing String compares.
            // Keys match when they are identical or text-equal.
            if (key == null || walk.key == null) {
                if (key != walk.key) // xor: if not eq => not ok
                    break;
            }
            if (walk.key == key || walk.key.equals(key)) {
                now = walk;
                return true;
            }
            walk = walk.prev;
        }
        return false;
    }

    @Override
    public boolean first() {
        now = data.first;
        return now != null;
    }

    @Override
    public boolean first(String key) {
        // On a miss the position is left unchanged.
        return _next(data.first, key);
    }

    @Override
    public boolean last() {
        now = data.last;
        return now != null;
    }

    @Override
    public boolean last(String key) {
        return _previous(data.last, key);
    }

    /**
     * Get rid of a cursor and recycle its data structure.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void destroy() {
        // Locks on the document so cursors sharing it can return to and take from the same pool
        // safely; a cursor already in the pool is not added twice.
        synchronized (data) {
            if (data.oldCursors == null)
                data.oldCursors = new List();
            else
                if (data.oldCursors.contains(this))
                    return;

            // Move this cursor into the empty state so it won't
            // hold onto data.
            now = null;
            // Return it to the pool
            data.oldCursors.addElement(this);
        }
    }

    @Override
    public boolean hasMoreData() {
        if (now == null)
            return data.first != null;
        return now.next != null;
    }

    /**
     * Create a clone of the specified cursor positioned at
     * the same place.  The clone is recycled from a previously
     * destroyed cursor object when one is available.
     *
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized IDataCursor getCursorClone() {
        DataCursor clone = null;
        synchronized (data) {
            if (data.oldCursors != null && data.oldCursors.size() > 0)
                clone = (DataCursor) data.oldCursors.removeLastElement();
        }
        if (clone == null)
            clone = new DataCursor(now, data);
        else
            clone.init(now, data);
        return clone;
    }

    @Override
    public String toString() {
        ResourceBundle bundle = BasicData.bundle;
        if (now == null)
            return bundle.getString(BasicDataBundle.IDATACURSOR_NULL);
        return bundle.getString(BasicDataBundle.IDATACURSOR) + ":"+now.key;
    }
}
