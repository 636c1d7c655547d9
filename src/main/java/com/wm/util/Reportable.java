package com.wm.util;

/**
 * An object that can report its content as {@link Values}.
 */
public interface Reportable {

    public Values getReportable();
}
