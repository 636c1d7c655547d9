package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Display names of the flow step types. The keys are the type strings of the flow elements
 * (FlowElement.getType()); FlowElement.getDisplayType loads this bundle by name.
 */
public class FlowTypesBundle extends B2BListResourceBundle {

    public int getFacility()
    {
        // Same facility 49 as ExpressionEvaluatorExceptionBundle.
        return 49;
    }

    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Keys must match the type strings exactly, case included; MAPCOPY shows as Link and RETRY as
     * Repeat.
     */
    static final Object[][] contents = {
        {"BRANCH", "Branch"},
        {"EXIT", "Exit"},
        {"INVOKE", "Invoke"},
        {"LOOP", "Loop"},
        {"MAP", "Map"},
        {"MAPCOPY", "Link"},
        {"MAPDELETE", "Drop"},
        {"MAPINVOKE", "Transformer"},
        {"MAPSET", "Set Value"},
        {"NOTIFY", "Notify"},
        {"RETRY", "Repeat"},
        {"ROOT", "Root"},
        {"SEQUENCE", "Sequence"},
        {"SPAWN", "Spawn"},
        {"WAIT", "Wait"},
    };
}
