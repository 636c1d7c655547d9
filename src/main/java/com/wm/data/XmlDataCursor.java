package com.wm.data;

import javax.xml.namespace.QName;

/**
 * Cursor over the items of an XmlData document; methods taking a position vararg address one entry
 * of a repeating value.
 */
public interface XmlDataCursor
{
 ///////////////////////////////////////////////////////////////////////
 //  Cursor movement
 ///////////////////////////////////////////////////////////////////////

  //////////////////////////////////////////////////////////////////
  // Next and Previous traversal.
  //////////////////////////////////////////////////////////////////

  // Move the cursor to the next item.
  //   returns true if it is possible to move the cursor forward
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean next();

  // Move the cursor to the next occurance of an item with the
  // given index.
  //   returns true if it is possible to move the cursor forward
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean next(int position);

  // Move the cursor to the previous item.
  //   returns true if it is possible to move the cursor backward
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean previous();

  // Move the cursor to the previous occurance of an item with the
  // given index.
  //   returns true if it is possible to move the cursor backward
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean previous(int position);

  // Move the cursor to the first item.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean first();

  // Move the cursor to the first item with the given index.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean first(int position);

  // Move the cursor to the last item.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean last();

  // Move the cursor to the last item with the given index.
  //   returns true if it is possible to move the cursor
  //   otherwise, returns false, and the cursor is not repositioned.
  boolean last(int position);

  // Move the cursor to the home position.
  // It is in the same state it was in
  // after being created.
  void home();

  // returns true if the cursor is positioned "at home".
  boolean isHome();


  ////////////////////////////////////////////////////////////////////////
  // Next and Previous Element traversal
  ////////////////////////////////////////////////////////////////////////

  // Repositions the cursor to the next item with the
  // role ELEMENT.
  // returns false if there is no subsequent Element in the list
  boolean nextElement();


  // Repositions the cursor to the next Element on the list whose key
  // matches the provided key.
  // returns false if there is no subsequent Element in the list whose
  // key matches.
  boolean nextElement(Object key);

  // Repositions the cursor to the previous item with the
  // role ELEMENT.
  // returns false if there is no previous Element in the list
  boolean previousElement();

  // Repositions the cursor to the previous Element on the list whose key
  // matches the provided key.
  // returns false if there is no previous Element in the list whose
  // key matches.
  boolean previousElement(Object key);

  // Repositions the cursor to the first Element item.
  //   returns false if there is no Element in the list
  boolean firstElement();

  // Repositions the cursor to the first Element on the list whose key
  // matches the provided key.
  //   returns false if there is no Element in the list whose key matches
  boolean firstElement(Object key);

  // Repositions the cursor to the last Element item
  //   returns false if there is no Element in the list
  boolean lastElement();

  // Move the cursor to the last Element whose key
  // matches the provided key.
  //   returns false if there is no Element in the list whose key matches
  boolean lastElement(Object key);


  ////////////////////////////////////////////////////////////////////////
  //   cursor role based methods
  ////////////////////////////////////////////////////////////////////////

  // returns the current role of the
  // item at the current cursor position.
  int role();


  // returns true  the item at the 
  // current cursor location has the
  // role(s) specified otherwise, returns false.
  boolean hasRole(int role);


  // Returns the value of the item at the current cursor position,
  // optionally at the given index of a repeating value.
  Object getValue(int... position);


  // Returns the value of the item encountered as its 
  // String form
  String getValueAsString(int... position);


  // Returns the value of the item encountered as
  // an XmlData object  
  XmlData getValueAsXmlData(int... position);



  ////////////////////////////////////////////////////////////////////////
  // methods applicable to ELEMENT items
  ////////////////////////////////////////////////////////////////////////

  //  Returns the ELEMENT name as a java.lang.Object
  //  or null if the item is not an ELEMENT
  Object getKey();

  //  Returns the ELEMENT name as a javax.namespace.QName
  //  or null if the item is not an ELEMENT or the element name
  //  cannot be expressed as a QName.
  QName getKeyAsQName();

  //  Returns the ELEMENT name as a java.lang.String
  //  or null if the item is not an ELEMENT.
  String getKeyAsString();

  // Renames the item at the current cursor position.
  void rename(QName name);

  /**
   * Both overloads rename only the current item; the QName form carries a namespace.
   */
  void rename(String name);
  
  // Sets the value of the item at the current cursor position,
  // optionally at the given index of a repeating value.
  void setValue(Object value, int... position);


  ////////////////////////////////////////////////////////////////////////
  // API for changing and querying repeating values
  ////////////////////////////////////////////////////////////////////////

  // tests to see if the item at the 
  // current cursor location is a repeating item
  // returns true if the node is repeating
  // returns false if not.
  boolean isRepeating();


  // Returns number of values in an array.
  int count();


  // Returns array of values 
  Object[] getRepeatingValues();


  // Replaces the value under the current key.
  void replaceValue(Object o, int... position);

  // Appends a value at the END of an array.
  void appendValue(Object o);

  // deletes value of an array.
  void delete(int... position);


  // Check for value identity,
  boolean equals(XmlDataCursor cursor);

  // returns the document for which this
  // instance of the cursor is responsible.
  XmlData getDocument();


  // factory method for the current cursor
  XmlDataCursor getCopy();  // returns a fully active cursor


  ////////////////////////////////////////////////////////////////////////
  // Insert operations
  ////////////////////////////////////////////////////////////////////////

  // inserts a new item with the specified
  // role and key

  void insertItemBefore(int role, Object key, Object value);
  /**
   * role is one of the XmlData role codes from 1 to 8.
   */
  void insertItemAfter(int role, Object key, Object value);

  // inserts a new element.
  void insertElementBefore(Object key, Object value);
  /**
   * The key may be a String or a QName, as with the getKey forms.
   */
  void insertElementAfter(Object key, Object value);

  // inserts a new value with the given role
  // before or after the current item
  void insertValueBefore(Object value, int role);
  /**
   * The value is inserted with the given role, relative to the current item.
   */
  void insertValueAfter(Object value, int role);

  // insert text
  void insertTextBefore(String key, String text);
  /**
   * The key names the text item, as with the other insert forms.
   */
  void insertTextAfter(String key, String text);



  // Inserts a new empty data element
  XmlData insertNewDataElementBefore(Object key);
  /**
   * The returned XmlData is the new child, ready to be filled.
   */
  XmlData insertNewDataElementAfter(Object key);  

  // insert a named processing
  // instruction before or after the current item
  void insertPIBefore(String pITarget, String[] pI);
  /**
   * pI carries the instruction content for the target.
   */
  void insertPIAfter(String pITarget, String[] pI);

  // insert comment
  void insertCommentBefore(String key, String comment);
  /**
   * Inserts a comment item before or after the current item.
   */
  void insertCommentAfter(String key, String comment);
  
  // Insert XML Declaration
  void insertXmlDeclarationBefore(String version);


  ///////////////////////////////////////////////////////////////////
  //  methods applicable to ATTRIBUTE items. Note that while 
  //  a cursor is positioned on a repeating element, the cursor has 
  //  impliclty an index. This index conforms to the index 
  //  positions in the attible tables.
  ////////////////////////////////////////////////////////////////////

  // Returns true if the current element node 
  // has attributes set
  boolean hasAttributes(int... position);

  // Removes any value for the attribute with 
  // the given attribute name.
  // returns true if the value has been removed
  // returns false if the value was not previously seen
  boolean removeAttribute(Object key, int... position);


  // Sets an attribute item at the current cursor
  // using an QName.
  void setAttributeValue(Object key, String textValue, int... position);


  // Returns the specified attribute on the current
  // cursor position
  String getAttributeValue(Object key, int... position);


  // return an attribute cursor for the current 
  // cursor position
  XmlAttributeCursor getXmlAttributeCursor(int... position);


  ////////////////////////////////////////////////////////////////////
  // methods which modify or inspect namespace declaration items, or
  // methods which resolve QName instances to strings in the present
  // context.
  ///////////////////////////////////////////////////////////////////

  // Sets the namespace uri of the namespace
  // declaration with the given prefix at the 
  // current cursor position.
  void setNsDeclaration(String prefix, String namespaceURI, int... position);

  // Returns a namespace URI for the given namespace prefix.
  String getNsDeclaration(String prefix, int... position);

  // removes the namespace declaration with the specified 
  // namespace prefix from the xml document at the current 
  // cursor position. 
  boolean removeNsDeclaration(String prefix, int... position);


  // API for modifying and querying xsi directives
  void setXsiValue(String directive, String value, int... position);

  /**
   * Directive names are the local names such as type, nil or schemaLocation defined in XmlData.
   */
  String getXsiValue(String directiveName, int... position);
  
  /**
   * Returns true when a directive with that name was removed.
   */
  boolean removeXsi(String directiveName, int... position);

}
