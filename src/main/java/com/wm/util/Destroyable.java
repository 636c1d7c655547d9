package com.wm.util;

/**
 * An object that can be marked as destroyed, so that those who still hold it can tell it is no
 * longer in use.
 */
public interface Destroyable {

    public boolean isDestroyed();

    /**
     * One-way: the interface offers no call that clears the mark.
     */
    public void setDestroyed();
}
