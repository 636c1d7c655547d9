/*
 * Describes a QName datatype in the same form as the other string-like types. It returns static
 * arrays of accepted and rejected facet keys, builds one shared facet-metadata record on first
 * use, compares values exactly, and reports primitive type 17.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

/**
 * Class WmQName extends Datatype &
 * defines all the Facets applicable on the QName type. 
 */

public class WmQName extends Datatype {

  int    pType = 17;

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

  /**
   * Shared by all WmQName instances. It stays null until getFacetsMetadata first fills it.
   */
  private static NSRecord _nsRecord = null;

    public int[] getNumValidKeys() {
       return _nFacetKeys;
     }

  public int[] getNumInValidKeys() {
    return _invalidFacetKeys;
  }
  
  /**
   * The record's fields are added in this order: enumeration, length, minLength, maxLength,
   * pattern. Callers that walk the fields see that order.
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
   * A null on either side gives false rather than an exception. Two equal non-null strings, such
   * as "a:b" and "a:b", give true.
   */
  public boolean equals(String value1, String value2)
  {
    if(value1 != null && value2 != null)
      return (value1.equals(value2));
    else
      return false;
  }

  /**
   * Matches the pType field's value of 17.
   */
  public int getPrimitiveType() {
      return 17;
  }
    
}
