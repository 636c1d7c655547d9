/*
 * Forwards every navigation and edit call to the wrapped cursor inside a try block. On
 * DataException the call returns null or false in place of a result; delete moves on with next
 * instead. Errors are read back with getLastError, which pops them newest first, so each read
 * removes one. hasMoreErrors reports whether any are left. destroy and toString are forwarded
 * without a catch.
 */
package com.wm.data;

import java.util.Stack;

/**
 * Wraps an {@link IDataSharedCursor} as an {@link IDataCursor}, collecting
 * thrown {@link DataException}s on an error stack instead of propagating them.
 * In the default error mode (1) only the most recent error is kept.
 */
public final class DataCursorEmulator implements IDataCursor {
    /**
     * Wrapped cursor; setCursor swaps it and leaves the error stack as it is.
     */
    private IDataSharedCursor cursor;

    /**
     * Raw Stack of DataException with the newest on top, shared by all calls on this emulator.
     */
    private Stack errors;

    /**
     * With mode 1 the stack is cleared before each push; with any other value errors pile up.
     * setErrorMode takes any int without checking it.
     */
    private int errMode;

    /**
     * Generate an emulator on the supplied cursor.
     * @param c IDataSharedCursor The cursor on which operations are to be performed.
     *
     */
    public static DataCursorEmulator create(IDataSharedCursor c) {
        // c is not checked; with a null cursor each later forwarded call throws
        // NullPointerException, which is not a DataException and so is not caught.
        return new DataCursorEmulator(c);
    }

    private DataCursorEmulator(IDataSharedCursor cursor) {
        this.cursor = cursor;
        errors = new Stack();
        errMode = 1;
    }

    /**
     * Obtain the cursor under control.
     *
     */
    public IDataSharedCursor getCursor() {
        return cursor;
    }

    /**
     * Set the cursor under control.
     * @param cursor IDataSharedCursor The cursor on which operations are to be performed.
     *
     */
    public void setCursor(IDataSharedCursor cursor) {
        this.cursor = cursor;
    }

    /**
     * In any other mode errors pile up: for example, three failing calls in mode 0 leave three
     * errors, and getLastError returns them newest first.
     */
    private void pushError(DataException e) {
        // mode 1 keeps only the latest error
        if (errMode == 1) {
            while (!errors.empty())
                errors.pop();
        }
        errors.push(e);
    }

    @Override
    public void setErrorMode(int m) {
        errMode = m;
    }

    /**
     * Reading an error removes it; the next call returns the next older error, or null once the
     * stack is empty.
     */
    @Override
    public DataException getLastError() {
        if (!errors.empty())
            return ((DataException) errors.pop()); // Get the last error off the stack
        return null;
    }

    @Override
    public boolean hasMoreErrors() {
        return !(errors.empty());
    }

    @Override
    public void home() {
        try {
            cursor.home();
        } catch (DataException e) {
            pushError(e);
        }
    }
  
    /**
     * A null result may mean a failure; hasMoreErrors tells whether one was recorded.
     */
    @Override
    public String getKey() {
        try {
            return cursor.getKey();
        } catch (DataException e) {
           pushError(e);
           return null;
        }
    }

    @Override
    public Object getValue() {
        try {
            return cursor.getValue();
        } catch (DataException e) {
           pushError(e);
           return null;
        }
    }

    @Override
    public void setKey(String key) {
        try {
            cursor.setKey(key);
        } catch (DataException e) {
           pushError(e);
        }
    }

    @Override
    public void setValue(Object value) {
        try {
            cursor.setValue(value);
        } catch (DataException e) {
           pushError(e);
        }
    }

    /**
     * If delete fails, the error is pushed and the cursor is moved with next, whose result is
     * returned instead. If next also fails, a second error is pushed, and in mode 1 it replaces
     * the first.
     */
    @Override
    public boolean delete() {
        try {
            return cursor.delete();
        } catch (DataException e) {
           pushError(e);
           return this.next(); // Move next

        }
    }

    @Override
    public void insertBefore(String key, Object value) {
        try {
            cursor.insertBefore(key, value);
        } catch (DataException e) {
           pushError(e);
        }
    }

    @Override
    public void insertAfter(String key, Object value) {
        try {
            cursor.insertAfter(key, value);
        } catch (DataException e) {
           pushError(e);
        }
    }

    @Override
    public IData insertDataBefore(String key) {
        try {
            return cursor.insertDataBefore(key);
        } catch (DataException e) {
           pushError(e);
           return null;
        }
    }

    @Override
    public IData insertDataAfter(String key) {
        try {
            return cursor.insertDataAfter(key);
        } catch (DataException e) {
           pushError(e);
           return null;
        }
    }

    /**
     * A failure returns false, the same result as reaching the end, so a loop over next stops
     * quietly on an error.
     */
    @Override
    public boolean next() {
        try {
            return cursor.next();
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean next(String key) {
        try {
            return cursor.next(key);
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean previous() {
        try {
            return cursor.previous();
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean previous(String key) {
        try {
            return cursor.previous(key);
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean first() {
        try {
            return cursor.first();
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean first(String key) {
        try {
            return cursor.first(key);
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean last() {
        try {
            return cursor.last();
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean last(String key) {
        try {
            return cursor.last(key);
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    @Override
    public boolean hasMoreData() {
        try {
            return cursor.hasMoreData();
        } catch (DataException e) {
           pushError(e);
           return false;
        }
    }

    /**
     * Forwarded without a catch, so nothing is pushed onto the error stack here.
     */
    @Override
    public void destroy() {
        cursor.destroy();
    }

    /**
     * The clone wraps a clone of the underlying cursor in a new emulator. It starts with an empty
     * error stack and mode 1, not this emulator's mode.
     */
    @Override
    public IDataCursor getCursorClone() {
        try {
            return new DataCursorEmulator(cursor.getCursorClone());
        } catch (DataException e) {
           pushError(e);
           return null;
        }
    }

    @Override
    public String toString() {
      	// Shows only the wrapped cursor's text, not the error state.
      	return cursor.toString();
    }

}
