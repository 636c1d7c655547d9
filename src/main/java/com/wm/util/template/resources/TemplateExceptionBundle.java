package com.wm.util.template.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages of the template Reporter, facility 72 ("Reporter").
 */
public class TemplateExceptionBundle extends B2BListResourceBundle {

    public static final String REPORTER_1 = String.valueOf(9001);
    public static final String REPORTER_2 = String.valueOf(9002);

    static final Object[][] contents = {
        { REPORTER_1, "Service {0} not found" },
        { REPORTER_2, "Cannot read template: {0}" },
    };

    @Override
    public int getFacility() {
        return 72;
    }

    @Override
    public Object[][] getContents() {
        return contents;
    }
}
