package com.wm.util;

/**
 * Marks objects that stand for a {@link QName} and decide themselves whether they equal one:
 * {@link QName#equals} hands the comparison to them.
 */
public interface QNameComparable {
}
