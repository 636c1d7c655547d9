package com.wm.lang.schema;

/**
 * A scratch workspace: a type can be tried against a value without its
 * errors reaching the caller's workspace. It stops at the first error, so
 * a failed check is not hidden by a later one that passes.
 */
public class dummyWorkSpace extends ValidationWorkspace
{
    public dummyWorkSpace()
    {
        // This limit of one is what makes this workspace stop at the first error.
        maximumErrors = 1;
    }
}
