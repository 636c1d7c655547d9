package com.wm.util;

import com.wm.data.BasicData;
import com.wm.data.IData;

/**
 * The document form of a {@link BasisException} (see BasisException.getAsData). It has its
 * own class so that the binary coders, which record the class of each document and call its
 * static create() when decoding, bring it back as the same kind of document.
 */
public class BasisExceptionData extends BasicData {

    /**
     * Fixed so that serialized documents of this class stay readable across builds.
     */
    static final long serialVersionUID = -6108931418846372713L;

    public static IData create() {
        return new BasisExceptionData();
    }
}
