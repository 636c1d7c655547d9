package com.wm.util.text;

/**
 * Brings text to a normal form, so that texts that mean the same compare equal.
 */
public interface Normalizer {

    /**
     * @param fix true to apply the corrections that precede normalization
     */
    public String normalize(String text, boolean fix);
}
