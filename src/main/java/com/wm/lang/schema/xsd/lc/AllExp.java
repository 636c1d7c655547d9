package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;

/**
 * Represents an XML Schema <code>all</code> model group (see CompositorExp).
 */
public class AllExp extends CompositorExp {

    public AllExp() {
        // The all compositor; everything else is as in CompositorExp.
        super(Model.MODEL_ALL);
    }
}
