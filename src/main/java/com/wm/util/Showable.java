package com.wm.util;

/**
 * An object that can show its content as a {@link Values} view.
 */
public interface Showable {

    public Values getView();
}
