package com.wm.lang.schema.xsd.rec;

/**
 * Represents a model group reference of the 2001 recommendation.
 */
public class ModelGroupRefExp extends com.wm.lang.schema.xsd.lc.ModelGroupRefExp {

    /**
     * Nothing is overridden; all behaviour is inherited from the lc class.
     */
    public ModelGroupRefExp() {
    }
}
