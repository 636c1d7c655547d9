package com.wm.validator.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the input validators, loaded by name
 * ("com.wm.validator.resources.ValidatorMessages") by ValidatorFactory.
 */
public class ValidatorMessages extends B2BListResourceBundle {

    /**
     * Each row is a key and its message. Callers look messages up by key, so renaming a key breaks
     * the lookup.
     */
    static final Object[][] contents = {
        { "ValidatorNotFound", "No validator exists for the given validator type" },
    };

    @Override
    public int getFacility() {
        return 77;
    }

    @Override
    public Object[][] getContents() {
        return contents;
    }
}
