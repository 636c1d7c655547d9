package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;

/**
 * Represents an XML Schema <code>sequence</code> model group (see CompositorExp).
 */
public class SequenceExp extends CompositorExp {

    public SequenceExp() {
        // Sequence differs from the other compositors only in the model kind passed here.
        super(Model.MODEL_SEQUENCE);
    }
}
