/*
 * Describes a hex-binary datatype: it reports accepted and rejected facet keys, and lazily builds
 * one static record listing the enumeration, length, minLength, maxLength and pattern facets. It
 * compares values as text ignoring letter case. Its edge list is the base type's edges followed by
 * its own constraints.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class WmHexBinary extends Datatype {
    int pType = 14;

    // set up key array
    private static int[] _nFacetKeys = {0, 1, 2, 11};

    private static int[] _invalidFacetKeys = {5, 6, 7, 8, 9, 10};

    /**
     * Static, so it is filled once by the first getFacetsMetadata call and shared by every
     * instance afterwards.
     */
    private static NSRecord _nsRecord = null;

     public NSRecord getFacetsMetadata() {
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            
            NSField nsf = new NSField(null,"enumeration",NSField.FIELD_STRING,NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"length",NSField.FIELD_STRING,NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"minLength",NSField.FIELD_STRING,NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"maxLength",NSField.FIELD_STRING,NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null,"pattern",NSField.FIELD_STRING,NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        
        return _nsRecord;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public boolean equals(String s1, String s2) {
        // Null on either side yields false, even when both are null.
        if (s1 == null || s2 == null) {
            return false;
        }
        
        // The comparison ignores letter case, so hex digits in a different letter case compare
        // equal.
        return s1.equalsIgnoreCase(s2);
    }

    public int getPrimitiveType() {
        return 14;
    }

    public XSNode[] edges() {
        List c = new ArrayList();
        Datatype baseType = getBase();
        XSNode[] bEdges = new XSNode[0];

        // A type with no base yields an empty array, so its own constraints are not listed either.
        if (baseType == null) {
            return new XSNode[0];
        }
        
        bEdges = baseType.edges();

        Constraint[] constraints = getConstraints();

        for(int i = 0; i < constraints.length; i++) {
            c.add(constraints[i]);
        }
            
        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        // Base edges fill the front of the array and constraints the rest; 1 base edge and 2
        // constraints give the constraints at indexes 1 and 2.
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
