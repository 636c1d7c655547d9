/*
 * Describes a datatype whose values are parsed as Java doubles. It reports which facet keys are
 * accepted or rejected and lazily builds one shared record describing the enumeration, bound and
 * pattern facets. It compares lexical values numerically rather than as text, and lists its graph
 * edges as the base type's edges followed by its own constraints.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class WmDouble extends Datatype {
    int pType= 3;

    // set up key array
    private static int[] _nFacetKeys = {5, 6, 7, 8, 11};

    private static int[] _invalidFacetKeys = {0, 1, 2, 9, 10};
    /**
     * Built on the first getFacetsMetadata call and then returned by every later call from any
     * instance, because the field is static.
     */
    private static NSRecord _nsRecord = null;

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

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
            nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    public boolean equals(String s1, String s2) {
        if (s1 == null || s2 == null)
            return false;
        // Double.valueOf trims surrounding whitespace and throws NumberFormatException for text it
        // cannot parse, so unparsable input ends the call with that exception rather than
        // returning false.
        Double d1 = Double.valueOf(s1);
        Double d2 = Double.valueOf(s2);

        // Double.equals compares bit patterns, so "1.0" and "1e0" are equal, NaN equals NaN, and
        // "0.0" differs from "-0.0".
        return (d1.equals(d2));
    }

    public int getPrimitiveType() {
        return 3;
    }

    public XSNode[] edges() {
        List c = new ArrayList();
        Datatype baseType = getBase();
        XSNode[] bEdges =  new XSNode[0];

        // A type with no base contributes no edges at all, not even its own constraints.
        if (baseType ==null) {
            return new XSNode[0];
        }
        bEdges = baseType.edges();

        Constraint[] constraints = getConstraints();

        for(int i = 0; i<constraints.length; i++)
            c.add(constraints[i]);

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        // Base edges come first, then this type's constraints; for example, two base edges and one
        // constraint give a three-element array with the constraint at index 2.
        XSNode[] tEdges = new XSNode[bEdges.length + edges.length];
        int count = 0;

        while (count < bEdges.length) {
                tEdges[count] = bEdges[count];
                count++;
        }

        while (count < tEdges.length) {
                tEdges[count] = edges[count - bEdges.length];
                count++;
        }
        return tEdges;
    }

}
