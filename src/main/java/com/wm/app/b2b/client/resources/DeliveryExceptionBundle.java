/*
 * Maps two guaranteed-delivery error keys to message text under facility 37, served through the
 * shared list-bundle base class.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Exception messages for guaranteed delivery.
 */
public class DeliveryExceptionBundle extends B2BListResourceBundle {
    /**
     * Keys are the decimal text of the numbers; ServiceExceptionBundle reuses 9101 and 9102, so
     * the bundle class passed with a key decides which message it yields.
     */
    public static final String GD_DISABLED = String.valueOf(9101);
    public static final String GD_NOT_LICENSED = String.valueOf(9102);

    @Override
    public int getFacility() {
        return 37;
    }

    @Override
    public Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
        {GD_DISABLED,       "Guaranteed Delivery Disabled - Please correct error and reinitialize"},
        {GD_NOT_LICENSED,   "To use guaranteed delivery, your Integration Server must be equipped with a license from Software AG. Obtain the appropriate license from Software AG Global Support or contact your administrator."}
    };
}
