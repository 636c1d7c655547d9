package com.wm.xsd.util;

/**
 * Constants of CreateXSD: the keys of its pipeline.
 */
public interface CreateXSDConstants
{
    String KEY_IS_SUCCESSFUL = "isSuccessful";
    String KEY_XSD = "xsd";
    String KEY_ERRORS = "errors";
    String KEY_WARNINGS = "warnings";
}
