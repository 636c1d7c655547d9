/*
 * Duration datatype that repeats CalendarType's facet key sets and facet metadata in its own
 * static fields and reports primitive type 5. It compares two lexical strings by parsing each into
 * a VDuration and comparing the parsed values.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.cv.gc.VDuration;

public class WmDuration extends CalendarType {
    int pType = 5;
    /**
     * Hides the CalendarType field of the same name and has the same contents, and getNumValidKeys
     * is overridden to return this copy.
     */
    private static int[] _nFacetKeys = {
        5, 6, 7,
        8, 11
    };
    private static int[] _invalidFacetKeys = {
        0, 1, 2, 9, 10
    };

    /**
     * Kept apart from CalendarType's private cache, so this class builds its own record on its
     * first getFacetsMetadata call.
     */
    private static NSRecord  _nsRecord         = null;

    @Override
    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    @Override
    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    /**
     * Returns a Namespace structure which contains meta data of
     * the facets supported.
     *
     * @return <code>NSRecord</code> structure that describes the valid
     *                               facets.
     */
    @Override
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            _nsRecord       = new NSRecord(null);

            NSField nsf     = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
            nsf             = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf             = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf             = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf             = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf             = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    @Override
    public boolean equals(String s1, String s2) {
        // A null on either side makes the pair unequal, even when both are null.
        if (s1 == null || s2 == null)
            return false;

        try {
            VDuration b1 = new VDuration();
            b1.setCanonicalValue(s1);

            VDuration b2 = new VDuration();
            b2.setCanonicalValue(s2);

            // Equality is decided by VDuration.equals on the parsed values, not by comparing the
            // text.
            return b1.equals(b2);

        } catch (NSException e) {
            return false;
        }
    }

    @Override
    public int getPrimitiveType() {
        return 5;
    }
}
