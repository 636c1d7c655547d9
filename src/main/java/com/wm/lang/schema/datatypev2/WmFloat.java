/*
 * Describes a datatype whose values are parsed as Java floats. It exposes the accepted and
 * rejected facet keys and lazily builds one static record describing the enumeration, bound and
 * pattern facets. It compares lexical values after float rounding, and builds its edge list by
 * appending its own constraints to the base type's edges.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class WmFloat extends Datatype {
    int pType= 2;

    // set up key array
    private static int[] _nFacetKeys = {5, 6, 7, 8, 11};

    private static int[] _invalidFacetKeys = {0, 1, 2, 9, 10};
    /**
     * Static, so the record built by the first getFacetsMetadata call is shared by all instances.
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
        // Float.valueOf rounds to the nearest float and throws NumberFormatException on unparsable
        // text, so distinct strings can compare equal, e.g. "16777217" and "16777216" both become
        // 16777216f.
        Float d1 = Float.valueOf(s1);
        Float d2 = Float.valueOf(s2);

        // Float.equals compares bit patterns: NaN equals NaN, while "0.0" and "-0.0" are unequal.
        return (d1.equals(d2));
    }

    public int getPrimitiveType() {
        return 2;
    }

    public XSNode[] edges() {
        List c = new ArrayList();
        Datatype baseType = getBase();
        XSNode[] bEdges =  new XSNode[0];

        // Without a base the result is empty, even if constraints exist.
        if (baseType ==null) {
            return new XSNode[0];
        }
        bEdges = baseType.edges();

        Constraint[] constraints = getConstraints();

        for(int i = 0; i<constraints.length; i++)
            c.add(constraints[i]);

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        // The result holds the base edges first, then the constraints; 3 base edges plus 2
        // constraints fill indexes 0 to 2 and then 3 to 4.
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
