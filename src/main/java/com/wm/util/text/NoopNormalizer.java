/*
 * Normalizer that returns its input unchanged from both overloads and ignores the fix flag.
 */
package com.wm.util.text;

/**
 * Null Normalizer - Normalize not available
 *
 */
public class NoopNormalizer implements Normalizer {

    public String normalize(String theXML) {
        return theXML;
    }

    public String normalize(String theXML, boolean fix) {
        return theXML;
    }
}
