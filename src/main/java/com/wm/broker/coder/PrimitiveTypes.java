/*
 * Resolves a bare type name to a qualified schema name: a fixed table sends a few names to older
 * schema namespaces or to string, and every other name is qualified in SCHEMA_10_NS unchanged.
 */
package com.wm.broker.coder;

import com.wm.util.Name;
import com.wm.util.QName;

import java.util.HashMap;
import java.util.Map;

class PrimitiveTypes{

  Map _primitiveTypes;

  PrimitiveTypes(){
    _primitiveTypes = new HashMap();

    Name timeDuration = Name.create("timeDuration");
    Name recurringDuration = Name.create("recurringDuration");
    Name binary = Name.create("binary");
    Name uriReference = Name.create("uriReference");

    Name ID = Name.create("ID");
    Name IDREF = Name.create("IDREF");
    Name ENTITY = Name.create("ENTITY");
    Name list = Name.create("list");
    Name union = Name.create("union");

    Name string = Name.create("string");

    _primitiveTypes.put(timeDuration, QName.create(BrokerConstants.SCHEMA_OCTOBER_2000_NS, timeDuration));
    _primitiveTypes.put(recurringDuration, QName.create(BrokerConstants.SCHEMA_OCTOBER_2000_NS, recurringDuration));
    _primitiveTypes.put(binary, QName.create(BrokerConstants.SCHEMA_OCTOBER_2000_NS, binary));
    _primitiveTypes.put(uriReference, QName.create(BrokerConstants.SCHEMA_OCTOBER_2000_NS, uriReference));

    // ID, IDREF and ENTITY go to the April 2000 namespace, as against the four names above in the
    // October 2000 one.
    _primitiveTypes.put(ID, QName.create(BrokerConstants.SCHEMA_APRIL_2000_NS, ID));
    _primitiveTypes.put(IDREF, QName.create(BrokerConstants.SCHEMA_APRIL_2000_NS, IDREF));
    _primitiveTypes.put(ENTITY, QName.create(BrokerConstants.SCHEMA_APRIL_2000_NS, ENTITY));

    // Treat these two as strings
    _primitiveTypes.put(list, QName.create(BrokerConstants.SCHEMA_10_NS, string));
    _primitiveTypes.put(union, QName.create(BrokerConstants.SCHEMA_10_NS, string));
  }

  /**
   * A table miss keeps the name: decimal gives (SCHEMA_10_NS, decimal), while list gives
   * (SCHEMA_10_NS, string) and binary gives the October 2000 namespace.
   */
  QName composeCoderPrimitiveType(Name sourceName){
    QName coderPrimitiveType = (QName)_primitiveTypes.get(sourceName);
    if(coderPrimitiveType == null){
      coderPrimitiveType = QName.create(BrokerConstants.SCHEMA_10_NS, sourceName);
    }
    return coderPrimitiveType;
  }

}
