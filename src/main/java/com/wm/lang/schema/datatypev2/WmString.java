/*
 * Describes a string datatype. It declares the same accepted and rejected facet keys as the other
 * string-like types, adds a whiteSpace facet with fixed options to its metadata, and compares
 * values exactly. edges() joins the base type's graph edges with this type's own constraints, and
 * a local constraint replaces any inherited one of the same facet type.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.coder.ValuesCodable;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;

public class WmString extends Datatype implements ValuesCodable {
  
  int    pType = 0;

  private static int[] _nFacetKeys = {0,
                                      1,
                                      2,
                                      11
                                      };

  private static int[] _invalidFacetKeys = {5,
                                            6,
                                            7,
                                            8,
                                            9,
                                            10
                                            };

  private static NSRecord _nsRecord = null;
 
  public int[] getNumValidKeys() {
    return _nFacetKeys;
  }

  public int[] getNumInValidKeys() {
    return _invalidFacetKeys;
  }
    
  /**
   * Built once and cached in a static field shared by all WmString instances. It differs from the
   * other string-like types only by the whiteSpace field between maxLength and pattern.
   */
  public NSRecord getFacetsMetadata() {
    if(_nsRecord ==null)
      {
         _nsRecord = new NSRecord(null);
         NSField nsf = new NSField( null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
         _nsRecord.addField( nsf);
         nsf = new NSField( null, "length", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField( nsf);
         nsf = new NSField( null, "minLength", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField( nsf);
         nsf = new NSField( null, "maxLength", NSField.FIELD_STRING, NSField.DIM_SCALAR);
         _nsRecord.addField( nsf);
         nsf = new NSField( null, "whiteSpace", NSField.FIELD_STRING, NSField.DIM_SCALAR);

          // The first option is the empty string, so an editor can leave whiteSpace unset as well
          // as choose one of the three named modes.
          String[] options = new String[] {"","preserve","replace","collapse" };

         nsf.setStringOptions(options);
         _nsRecord.addField( nsf);
         nsf = new NSField( null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
         _nsRecord.addField( nsf);
      }
    return _nsRecord;
  }

  public boolean equals(String value1, String value2)
  {
    if(value1 != null && value2 != null)
      return (value1.equals(value2));
    else
      return false;
  }



    public int getPrimitiveType() {
        return 0;
    }

    /**
     * The base type's edges are collected recursively through baseType.edges(), so the result
     * holds the whole inherited chain, already filtered at each level.
     */
    public XSNode[] edges()
    {      
      ArrayList c = new ArrayList(); 
      ArrayList localConstraintTypes = new ArrayList();
      Datatype baseType = getBase();
      XSNode[] bEdges = new XSNode[0];
      
      // A type with no base starts from an empty edge array, so only its own constraints are
      // returned.
      if (baseType !=null)
      {
        bEdges = baseType.edges();  
      }
      
      Constraint[] constraints = getConstraints();
      for (int i=0; i<constraints.length; i++)
      {
          c.add(constraints[i]);
          // Facet types are boxed into Integers so that ArrayList.contains can compare them with
          // equals.
          localConstraintTypes.add(  Integer.valueOf(constraints[i].getFacetType() ));
      }
      
      // base edges are kept unless a local constraint of the same facet type overrides them
      ArrayList tEdgesList = new ArrayList();
      for (int count=0; count<bEdges.length; count++)
      {
        XSNode bEdge = bEdges[count];
        // Only Constraint edges can be overridden. Any other node from the base is always carried
        // through.
        if( bEdge instanceof Constraint )
        {
          if (localConstraintTypes.contains( Integer.valueOf(((Constraint) bEdge).getFacetType())) )
          {
            continue;
          }
        }
        tEdgesList.add(bEdge);
      }
      localConstraintTypes = null;

      // Local constraints come after the kept base edges. For example, base edges [pattern P1,
      // length L] with a local pattern P2 give [L, P2].
      tEdgesList.addAll(c);
      XSNode[] tEdges = new XSNode[tEdgesList.size()];
      tEdgesList.toArray(tEdges);
      tEdgesList = null;
      return tEdges;
    }

}
