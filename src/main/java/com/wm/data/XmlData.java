package com.wm.data;

public interface XmlData
{
  // RoleSelctors
  static final int ANYROLE       = 0;
  /**
   * Role codes run from 1 to 8; ANYROLE, which is 0, matches any role in the cursor selectors.
   */
  static final int ELEMENT       = 1;
  static final int TEXT          = 2;
  static final int PI            = 3;
  static final int COMMENT       = 4;
  static final int ATTRIBUTE     = 5;
  static final int NSDECLARATION = 6;
  static final int XSIDIRECTIVE  = 7;
  static final int XMLDECLARARION= 8;
  /**
   * The limit equals the highest role code, so valid roles are 1 to XMLROLELIMIT inclusive.
   */
  static final int XMLROLELIMIT  = 8;

  // some common values
  static final String EMPTY = "";
  /**
   * The next names are local attribute names used for xsi directives.
   */
  static final String NIL = "nil";
  static final String TYPE = "type";
  static final String SCHEMA_LOCATION = "schemaLocation";
  static final String NO_NAMESPACE_SCHEMA_LOCATION = "noNamespaceSchemaLocation";

  /**
   * This array is used to convert roles to strings.
   */
  static final String roleName[] = { "",
                                    "element",
                                    "text",
                                    "pi",
                                    "comment",
                                    "attribute",
                                    "nsDeclartion",
                                    "xsiDirective",
                                    "xmlDeclaration",
                          };

  ///////////////////////////////////
  // factory method
  XmlData create();

  
  ////////////////////////////////
  // parent XML element handling

  // setters
  void setParentElement(XmlDataCursor parentElement);
   
  /**
   * The role argument chooses the role under which the parent link is stored.
   */
  void setParentElement(XmlDataCursor parentElement, int role);

  // getters
  XmlDataCursor getParentElement();
   
  /**
   * Returns the outermost document that contains this one.
   */
  XmlData getTopDocument();

  XmlDataCursor getXmlDataCursor();

  // node identity
  public boolean equals(Object o);

  // indicates if the document contains nothing
  // that would cause it to be serialized as anything 
  // more than an empty string.
  boolean isEmpty();
}
