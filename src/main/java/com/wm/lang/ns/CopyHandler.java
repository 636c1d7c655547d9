/*
 * Declares a single copy operation between two directories that may throw IOException.
 */
package com.wm.lang.ns;

import java.io.File;
import java.io.IOException;

public interface CopyHandler {
    public void copy(File fromDir, String name, File toDir, String find, boolean inclSubPath) throws IOException;
}
