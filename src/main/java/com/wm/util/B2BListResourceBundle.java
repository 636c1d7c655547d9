package com.wm.util;

import java.util.ListResourceBundle;

/**
 * Base of the message bundles. Each key is a decimal message number; each bundle tells which
 * facility its messages belong to, and the product group and component that form the message id
 * ("{group}{component}.{facility}.{key}", for example ISC.0077.9001).
 */
public abstract class B2BListResourceBundle extends ListResourceBundle {

    /** The facility number of the messages of this bundle. */
    public abstract int getFacility();

    /** The product group of the message ids. */
    public String getProdGroup() {
        // Group "IS" and component "C" together give the "ISC" prefix of every message id.
        return "IS";
    }

    /** The product component of the message ids: "C" for the core classes. */
    public String getProdComponent() {
        return "C";
    }
}
