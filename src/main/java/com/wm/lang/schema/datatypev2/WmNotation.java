/*
 * Describes a notation datatype. It reports fixed lists of accepted and rejected facet keys, gives
 * facet metadata for editing, compares string values exactly, and reports primitive type 18.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

public class WmNotation extends Datatype {
  
  /**
   * Instance field set to the same value that getPrimitiveType returns.
   */
  int    pType = 18;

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
   * The facet record is built on the first call and kept in a static field, so every WmNotation
   * shares one instance. It holds enumeration and pattern as string arrays, and length, minLength
   * and maxLength as scalars.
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
         nsf = new NSField( null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
         _nsRecord.addField( nsf);
      }
    return _nsRecord;
  }

  /**
   * Returns false if either argument is null, so equals(null, null) is false. Otherwise it is a
   * case-sensitive String.equals.
   */
  public boolean equals(String value1, String value2)
  {
    if(value1 != null && value2 != null)
      return (value1.equals(value2));
    else
      return false;
  }

  public int getPrimitiveType() {
      return 18;
  }
    
    
}
