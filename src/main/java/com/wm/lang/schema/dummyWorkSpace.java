package com.wm.lang.schema;

/**
 * A scratch workspace: a type can be tried against a value without its
 * errors reaching the caller's workspace. It never stops early.
 */
public class dummyWorkSpace extends ValidationWorkspace
{
    public dummyWorkSpace()
    {
        maximumErrors = Validator.ALL_ERRORS;
    }
}
