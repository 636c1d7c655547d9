package com.wm.util.resources;

/**
 * Localization for {@link ValidationExceptionBundle}
 */
public class ValidationExceptionBundle_en extends ValidationExceptionBundle{

}
