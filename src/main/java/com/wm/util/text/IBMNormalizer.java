/*
 * Implements Normalizer by optionally passing the text through EncUtil.fixRaceCases, then applying
 * ICU compatibility composition (NFKC).
 */
package com.wm.util.text;

import com.wm.util.EncUtil;

/**
 * Normalize using IBM ICU
 *
 */
public class IBMNormalizer implements Normalizer {

    public String normalize(String theXML) {
        // The single-argument form always runs the fixRaceCases step.
        return normalize(theXML, true);
    }

    public String normalize(String theXML, boolean fix) {
        String results = theXML;
        if (fix) results = EncUtil.fixRaceCases(theXML);
        return com.ibm.icu.text.Normalizer.normalize(results, com.ibm.icu.text.Normalizer.COMPOSE_COMPAT, 0);
    }
}
