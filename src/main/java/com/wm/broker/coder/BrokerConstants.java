package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Names and defaults shared by the broker coders.
 */
interface BrokerConstants{

  /**
   * The final XML Schema namespace, then three earlier draft ones.
   * DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE uses the final one. STRUCTURE_DEFAULT_VALUE is one shared
   * IData.
   */
  Name SCHEMA_10_NS = Name.create("http://www.w3.org/2001/XMLSchema");
  Name SCHEMA_OCTOBER_2000_NS = Name.create("http://www.w3.org/2000/10/XMLSchema");
  Name SCHEMA_SEPTEMBER_2000_NS = Name.create("http://www.w3.org/2000/09/XMLSchema");
  Name SCHEMA_APRIL_2000_NS = Name.create("http://www.w3.org/1999/XMLSchema");
  /** Namespace of the coders' own types (ISOLatin1String, ISOLatin1Character). */
  Name WEBM_NS = Name.create("urn:com.wm.broker.encoding");

  /** The type of a string field whose schema type has no coder. */
  QName DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE = QName.create(SCHEMA_10_NS, Name.create("string"));
  /** The Java type whose coder writes structures. */
  Class DEFAULT_COMPLEX_WRAPPER_TYPE = ISMemDataImpl.class;
  /** The structure written in place of a null or referenced one. */
  IData STRUCTURE_DEFAULT_VALUE = IDataFactory.create();
}
