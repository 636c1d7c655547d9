/*
 * Implements IDataCursor over a MimeData's doubly linked list of DataElement nodes, reached
 * through data.first and data.last. The cursor's state is one node reference, now, where null
 * means positioned before the first element. From that home state, next starts at the head and
 * previous starts at the tail. Inserts and deletes edit the shared list through DataElement and
 * move the cursor onto the affected node. destroy parks the cursor in the owner's oldCursors list
 * instead of discarding it.
 */
package com.wm.net.mime;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.List;

class DataCursor implements IDataCursor {
    /**
     * Current element, or null when the cursor is at home and has no current element.
     */
    DataElement now;
    MimeData data;
    DataCursor(DataElement now, MimeData data) {
        init(now, data);
    }
    void init(DataElement now, MimeData data) {
        this.now = now;
        this.data = data;
    }

    /**
     * Error reporting is inert: no mode is stored, getLastError returns null and hasMoreErrors
     * returns false.
     */
    public void setErrorMode(int errMode) {
    }
    public DataException getLastError() {
        return null;
    }
    public boolean hasMoreErrors() {
        return false;
    }

    public void home() {
        now = null;
    }
    public String getKey() {
        if (now == null) return null;
        return now.key;
    }
    public Object getValue() {
        if (now == null) return null;
        return now.value;
    }
    public void setKey(String key) {
        if (now == null) return;
        now.setKey(key);
    }
    public void setValue(Object value) {
        if (now == null) return;
        now.value = value;
    }
    /**
     * Deleting moves the cursor to the following node if there is one, otherwise to the preceding
     * one, and returns whether a following node existed. Example: with A,B and the cursor on B,
     * delete leaves it on A and returns false; deleting a sole element leaves it at home.
     */
    public boolean delete() {
        // delete the current element
        if (now == null) return false;
        DataElement hold = now;
        boolean more = hold.next != null;
        if (more) {
            now = hold.next;
        } else {
            now = hold.prev;
        }
        hold.delete();
        return more;
    }
    public void insertBefore(String key, Object value) {
        if (now != null) {
            now = now.insertBefore(key, value);
        } else {
            // At home the new element goes to the list front and becomes current.
            now = new DataElement(data, key, value);
            now.addToFront();
        }
    }
    public void insertAfter(String key, Object value) {
        // handle headers
        if (key.equals("headers")) {
            IDataCursor idcS = data.getCursor();
            while (idcS.hasMoreData()) {
                idcS.next();
                String keytmp = idcS.getKey();
                if (keytmp.equals("headers")) {
                    // we will replace the value
                    idcS.setValue(value);
                    return;
                }
            }
            // we are here because no headers entry was found
            // will let it flow through
            idcS.destroy();
        }
        // normal flow
        if (now != null) {
            // The cursor moves onto the inserted element; at home the element is appended to the
            // end instead.
            now = now.insertAfter(key, value);
        } else {
            now = new DataElement(data, key, value);
            now.addToEnd();
        }
    }

    public IData insertDataBefore(String key) {
        // The new empty MimeData is inserted and also returned, so the caller can fill it through
        // its own cursor.
        IData nd = MimeData.create();
        insertBefore(key, nd);
        return nd;
    }

    public IData insertDataAfter(String key) {
        IData nd = MimeData.create();
        insertAfter(key, nd);
        return nd;
    }
    public boolean next() {
        DataElement newnow;
        if (now == null) {
            newnow = data.first;
        } else {
            newnow = now.next;
        }
        // At the end of the list the cursor keeps its current element and false is returned.
        if (newnow == null) return false;
        now = newnow;
        return now != null;
    }
    public boolean previous() {
        DataElement newnow = null;
        if (now == null) {
            newnow = data.last;
        } else {
            newnow = now.prev;
        }
        if (newnow == null) return false;
        now = newnow;
        return now != null;
    }
    public boolean next(String key) {
        if (now == null) {
            return _next(data.first, key);
        } else {
            return _next(now.next, key);
        }
    }
    /**
     * Walks forward from walk, inclusive, and moves now only on a match. A null key matches only
     * null keys, and the walk stops with false at the first element where exactly one of the two
     * keys is null. Example: keys "a", null, "b" searched for "b" from the head return false at
     * the null entry.
     */
    private boolean _next(DataElement walk, String key) {
        for (;walk != null; walk = walk.next) {
            if ((key != null && walk.key != null) || key == walk.key) {
                if (walk.key == key || walk.key.equals(key)) {
                    now = walk;
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }
    public boolean previous(String key) {
        if (now == null) {
            return _previous(data.last, key);
        } else {
            return _previous(now.prev, key);
        }
    }
    /**
     * Mirror of _next that walks backward through prev links under the same null-key rule.
     */
    private boolean _previous(DataElement walk, String key) {
        for (;walk != null; walk = walk.prev) {
            if ((key != null && walk.key != null) || key == walk.key) {
                if (walk.key == key || walk.key.equals(key)) {
                    now = walk;
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }
    public boolean first() {
        now = data.first;
        return now != null;
    }
    /**
     * Unlike first(), a failed search leaves the cursor where it was.
     */
    public boolean first(String key) {
        return _next(data.first, key);
    }
    public boolean last() {
        now = data.last;
        return now != null;
    }
    public boolean last(String key) {
        return _previous(data.last, key);
    }
    /**
     * Releases this cursor into the owner's pool of old cursors.
     */
    public void destroy() {
        // The pool list is created lazily, and a cursor already in the pool is not added twice.
        if (data.oldCursors == null) {
            data.oldCursors = new List();
        } else {
            if (data.oldCursors.contains(this)) return;
        }
        now = null;
        data.oldCursors.addElement(this);
    }
    public boolean hasMoreData() {
        if (now == null) {
            // From home there is more data exactly when the list is non-empty.
            if (data.first != null) {
                return true;
            } else {
                return false;
            }
        }
        return now.next != null;
    }
    public IDataCursor getCursorClone() {
        // The clone shares the list and starts on the same node but moves independently
        // afterwards.
        return new DataCursor(now, data);
    }
    public String toString() {
        if (now == null) return "IDataCursor:null";
        return "IDataCursor:" + now.key;
    }
}
