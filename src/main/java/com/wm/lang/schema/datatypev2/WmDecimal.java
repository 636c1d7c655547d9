/*
 * Describes the decimal datatype to the rest of the datatype code: which facet keys it accepts and
 * refuses, a shared record listing its eight settable facets, equality by numeric value through
 * VDecimal, and its constraint edges in the XSD graph, where a derived type lists its base's edges
 * before its own constraints.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The decimal datatype (and, through the type name, the integer types
 * derived from it). The range, digit, enumeration and pattern facets apply.
 */
public class WmDecimal extends Datatype {
    /**
     * Holds 4, the same number getPrimitiveType returns.
     */
    int pType = 4;

    /**
     * Seven accepted keys, 5 to 11; the three refused keys are 0, 1 and 2, so keys 3 and 4 fall in
     * neither list.
     */
    private static int[] _nFacetKeys = {5, 6, 7, 8, 9, 10, 11};

    private static int[] _invalidFacetKeys = {0, 1, 2};

    private static NSRecord _nsRecord = null;

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    /**
     * Built once on the first call and shared by every instance through the static field.
     * Enumeration and pattern are array fields since each may hold several values; the six range
     * and digit facets are scalar strings.
     */
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "totalDigits", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "fractionDigits", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    /**
     * Compares the decimal values, so "1.0" equals "1". A value that does
     * not parse is equal to nothing.
     */
    public boolean equals(String s1, String s2) {
        if (s1 == null || s2 == null)
            return false;
        try {
            VDecimal b1 = new VDecimal();
            b1.setCanonicalValue(s1);
            VDecimal b2 = new VDecimal();
            b2.setCanonicalValue(s2);
            // Equality is left to VDecimal.equals on the two parsed values; either string failing
            // to parse gives false instead of an exception.
            return b1.equals(b2);
        } catch (NSException e) {
            return false;
        }
    }

    public int getPrimitiveType() {
        return 4;
    }

    /**
     * The base edges followed by this type's own constraints; none without a
     * base.
     */
    public XSNode[] edges() {
        Datatype baseType = getBase();
        if (baseType == null) {
            return new XSNode[0];
        }
        List<XSNode> nodes = new ArrayList<XSNode>();
        XSNode[] bEdges = baseType.edges();
        for (int i = 0; i < bEdges.length; i++) {
            nodes.add(bEdges[i]);
        }
        // Own constraints are appended after the base's edges, so along a chain of derivations the
        // constraints nearest the root come first.
        Constraint[] constraints = getConstraints();
        for (int i = 0; i < constraints.length; i++) {
            nodes.add(constraints[i]);
        }
        return nodes.toArray(new XSNode[nodes.size()]);
    }
}
