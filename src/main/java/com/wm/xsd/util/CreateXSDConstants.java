package com.wm.xsd.util;

/**
 * The constants interface that CreateXSD implements; CreateXSD names its pipeline keys itself.
 */
public interface CreateXSDConstants
{
}
