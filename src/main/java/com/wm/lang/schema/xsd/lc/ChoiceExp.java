package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.Model;

/**
 * Represents an XML Schema <code>choice</code> model group (see CompositorExp).
 */
public class ChoiceExp extends CompositorExp {

    public ChoiceExp() {
        // Choice differs from the other compositors only in the model kind passed here.
        super(Model.MODEL_CHOICE);
    }
}
