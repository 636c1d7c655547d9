package com.wm.broker.coder;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.Name;
import com.wm.util.QName;

class SchemaUtil {

  private static final URTypes UR_TYPES = new URTypes();
  private static final PrimitiveTypes PRIMITIVE_TYPES = new PrimitiveTypes();

  /**
   * For a given type, determine what the QName is of its closest base type
   * that has a registered type coder, falling back to its source name.
   *
   * @param st the simple type
   * @param er the registry used to look up type coders
   *
   * @return the QName of the type's closest base type
   */
  static final QName computeCoderPrimitiveType( SimpleType st, BrokerEncodingRegistry er ) {
    HashSet typeHierarchy = st.getTypeHeirarchy();
    if( typeHierarchy != null ) {
      // The last entry is checked first, so it is treated as the closest base.
      Object[] hierarchy = typeHierarchy.toArray(); // copy order for iteration; check in reverse
      for( int i = hierarchy.length-1;i > -1;i-- ) {
        QName coderPrimitiveType = (QName) hierarchy[i];
        if( !UR_TYPES.contains( coderPrimitiveType ) ) {
          // UR types are skipped even when a coder exists for them, so a more specific type or the
          // source name is used instead.
          if( er.getTypeCoder( coderPrimitiveType ) != null ) return coderPrimitiveType;
        }
      }
    }
    Name sourceName = Name.create( st.getSourceName() );
    return PRIMITIVE_TYPES.composeCoderPrimitiveType( sourceName );
  }

}
