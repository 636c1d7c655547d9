/*
 * Base for calendar datatypes. It declares which facet keys apply and describes the supported
 * facets in an NSRecord that is built on first use. It also builds graph edges from the base
 * type's edges followed by this type's own constraints.
 */
package com.wm.lang.schema.datatypev2.gcType;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public abstract class CalendarType extends Datatype {
    /**
     * The valid and invalid key sets share no value, and between them they list ten keys.
     */
    private static int[] _nFacetKeys = {
        5, 6, 7,
        8, 11
    };

    private static int[] _invalidFacetKeys = {
        0, 1, 2, 9, 10
    };

    /**
     * Built on the first getFacetsMetadata call and reused afterwards. It is private, so a
     * subclass that overrides the method keeps its own record.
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

            // The enumeration and pattern fields take string arrays, while the four bound facets
            // each take a single string.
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
    public XSNode[] edges() {
        List c = new ArrayList();

        Datatype baseType   = getBase();
        XSNode[] bEdges     = new XSNode[0];

        // Without a base type no edges are returned, even when this type has constraints.
        if(baseType == null)
            return new XSNode[0];
        
        bEdges              = baseType.edges();
        Constraint[] constraints = getConstraints();
        for (int i = 0; i < constraints.length; i++){
          c.add(constraints[i]);
        }
        XSNode[] edges      = new XSNode[c.size()];
        c.toArray(edges);
        
        // Base edges come first and constraints follow. With 2 base edges and 3 constraints the
        // result has 5 entries: indexes 0 and 1 come from the base, and 2 to 4 from the
        // constraints.
        XSNode[] tEdges      = new XSNode[bEdges.length + edges.length];
        for(int count = 0; count < bEdges.length; count++){
            tEdges[count] = bEdges[count];
        }

        for(int count = bEdges.length; count < tEdges.length; count++){
            tEdges[count] = edges[count - bEdges.length];
        }
        return tEdges;
    }
}
