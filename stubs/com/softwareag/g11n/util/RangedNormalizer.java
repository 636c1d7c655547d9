/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls. Handed on to
 * java.text.Normalizer.
 */
package com.softwareag.g11n.util;

import java.text.Normalizer;

/**
 * Unicode normalization in a chosen form: mode 1 NFC (the default), 2 NFD, 3 NFKC,
 * 4 NFKD; mode 0 leaves the text as it is.
 */
public class RangedNormalizer {

    private int mode = 1;

    public void setMode(int mode) {
        if (mode < 0 || mode > 4)
            throw new IllegalArgumentException("mode " + mode);
        this.mode = mode;
    }

    public String normalize(String s) {
        if (s == null || mode == 0)
            return s;
        Normalizer.Form[] forms = { null, Normalizer.Form.NFC, Normalizer.Form.NFD, Normalizer.Form.NFKC, Normalizer.Form.NFKD };
        return Normalizer.normalize(s, forms[mode]);
    }
}
