/*
 * Describes the boolean datatype to the rest of the datatype code: which facet keys it accepts and
 * refuses, a record naming its one settable facet, equality by truth value, and its constraint
 * edges in the XSD graph.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.cv.VBoolean;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The boolean datatype: "true", "false", "1" or "0". Only the pattern and
 * whiteSpace facets apply.
 */
public class WmBoolean extends Datatype {
    /**
     * Holds 1, the same number getPrimitiveType returns.
     */
    int pType = 1;

    /**
     * The one facet key this type accepts; the ten keys in _invalidFacetKeys are refused, and key
     * 3 is in neither list.
     */
    private static int[] _nFacetKeys = {11};

    private static int[] _invalidFacetKeys = {0, 1, 2, 4, 5, 6, 7, 8, 9, 10};

    private static NSRecord _nsRecord = null;

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    /**
     * Built on the first call and kept in a static field, so every WmBoolean shares one record
     * holding a single "pattern" array field.
     */
    public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    /**
     * Compares the boolean values, so "1" equals "true". A value that does
     * not parse is equal to nothing.
     */
    public boolean equals(String s1, String s2) {
        if (s1 == null || s2 == null)
            return false;
        try {
            VBoolean b1 = new VBoolean();
            b1.setCanonicalValue(s1);
            VBoolean b2 = new VBoolean();
            b2.setCanonicalValue(s2);
            // Both sides go through VBoolean first, so "1" and "true" both read as true and
            // compare equal, and "0" and "false" likewise.
            return truth(b1.toString()) == truth(b2.toString());
        } catch (NSException e) {
            return false;
        }
    }

    private static boolean truth(String value) {
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public int getPrimitiveType() {
        return 1;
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
        // Base edges go in first, so inherited constraints come before this type's own.
        List<XSNode> nodes = new ArrayList<XSNode>();
        XSNode[] bEdges = baseType.edges();
        for (int i = 0; i < bEdges.length; i++) {
            nodes.add(bEdges[i]);
        }
        Constraint[] constraints = getConstraints();
        for (int i = 0; i < constraints.length; i++) {
            nodes.add(constraints[i]);
        }
        return nodes.toArray(new XSNode[nodes.size()]);
    }
}
