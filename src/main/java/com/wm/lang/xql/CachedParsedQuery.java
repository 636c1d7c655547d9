package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * Object representing a valid parsed query.  While the query is parsed, its
 * parse tree nodes register the sizes of the integer arrays and subscript
 * argument arrays they need, and the relation specs they use.  Once parsing is
 * done, these are copied into arrays held by the query.
 */
final class CachedParsedQuery extends CachedParsedExpression {

  /**
   * Root operand of the parsed query.
   */
  CachedParsedExpression operand;
  
  /**
   * List of integer array sizes, their lengths, that will be referenced in 
   * various parts of a parsed query.  This list should always be compacted.
   */
  List integerArraySizeList = new List();
  
  /**
   * List of all relation specs that will be referenced in various parts of a 
   * parsed query.
   */
  List relationSpecList = new List();
  
  /**
   * List of arrays of subscript arguments needed in subscripted expressions.  
   * This list should always be compacted.
   */
  List subscriptArgArraySizeList = new List();
  
  /**
   * Result type of parsed expression.
   */
  int resultType;
  
  /**
   * Integer array sizes, large enough to contain an integer array for each 
   * valid reference obtained from addIntegerArray().
   */
  int[] integerArraySizes;
  
  /**
   * Array of parsed relation specs.
   */
  CachedRelationSpec[] relationSpecArray;
  
  /**
   * Array sizes of subscript argument arrays.
   */
  int[] subscriptArgArraySizes;
  
  /**
   * Set to true if any parse tree node needs to know the position number of 
   * objects in their dynamically constructed or modified set.
   */
  boolean needNodePositions;
  
  //--------------------------------------------------------------------------
  // CONSTRUCTOR
  //--------------------------------------------------------------------------
   
  /**
   * Parse an XQL query; any other query type is rejected.
   */
  CachedParsedQuery(String queryType, String query, Values namespaceHash)
    throws WattExpressionException {
      
    // Skip parsing of query if type is not valid.
    if ("XQL".equals(queryType)) {
      
      // Construct a token buffer and parse the object.
      XqlTokenBuffer tokens = new XqlTokenBuffer(query);
      
      // Parse tokens as an XQL expression.
      operand = CachedParsedDisjunction.createXql(tokens, 
        this, 
        TypedValue.TYPE_NODE,
        namespaceHash);
      
      // Make sure all tokens were used in parse.
      if (tokens.getCurrent() != null)
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.PQ_CONTAIN_EX_TERMS, "");
        
      // Keep the result type of the parsed operand.
      resultType = operand.getResultType();
      
      // Map entries from integer array list to array, and remove compacted
      // integer array sizes.
      integerArraySizes = new int[integerArraySizeList.size()];
      // Each entry is a size registered through addIntegerArray(), and its index is the handle
      // returned to the parse node, so order must be kept exactly; an empty list gives a
      // zero-length array.
      int len = integerArraySizes.length;
      for (int i = 0; i < len; i++) {
        integerArraySizes[i] =
          ((Integer)integerArraySizeList.elementAt(i)).intValue();
      }
      // The list is dropped once copied, so addIntegerArray() must only be called during parsing;
      // a later call would fail on the null list.
      integerArraySizeList = null;
      
      // Map entries from relation spec objects to array.
      relationSpecArray = new CachedRelationSpec[relationSpecList.size()];
      // Positions here match the indexes returned by addRelationSpec(), so the array must not be
      // reordered or filtered.
      len = relationSpecArray.length;
      for (int i = 0; i < len; i++)
        relationSpecArray[i] = (CachedRelationSpec)relationSpecList.elementAt(i);
      // Registration closes here too; addRelationSpec() after construction would fail on the null
      // list.
      relationSpecList = null;

      // Map entries from subscript list to integer array.
      subscriptArgArraySizes = new int[subscriptArgArraySizeList.size()];
      // Positions here match the indexes returned by addSubscriptArgumentArray().
      len = subscriptArgArraySizes.length;
      for (int i = 0; i < len; i++) {
        subscriptArgArraySizes[i] =
          ((Integer)subscriptArgArraySizeList.elementAt(i)).intValue();
      }
      // Registration closes here too; addSubscriptArgumentArray() after construction would fail on
      // the null list.
      subscriptArgArraySizeList = null;
    }
    else {
      // Throw an exception.
      throw new WattExpressionException(XqlExceptionBundle.class,
        XqlExceptionBundle.PQ_INVALID_TYPE, "", queryType);
    }
  }
  
  /**
   * Add an integer array of a certain size.
   */
  int addIntegerArray(int size) {
    
    // Add the size to the next slot and return its position.
    integerArraySizeList.addElement(new Integer(size));
    // The returned index stays valid only because entries are appended and never removed; for
    // example, the third registration returns 2.
    return integerArraySizeList.size() - 1;
  }

  /**
   * Add a relation spec.
   */
  int addRelationSpec(CachedRelationSpec cs) {
    
    // Add the relation spec to the next slot and return its position.
    relationSpecList.addElement(cs);
    // Index of the spec in relationSpecArray once parsing ends; duplicates get separate slots.
    return relationSpecList.size() - 1;
  }

  /**
   * Add a subscript argument array of a certain size.
   */
  int addSubscriptArgumentArray(int size) {
    
    // Add the size to the next slot and return its position.
    subscriptArgArraySizeList.addElement(new Integer(size));
    // Index of the size in subscriptArgArraySizes once parsing ends.
    return subscriptArgArraySizeList.size() - 1;
  }

  /**
   * Return the sizes of the registered integer arrays.
   */
  int[] getIntegerArraySizes() {
    // Null if the query type was rejected; the constructor throws in that case, so a built query
    // always has an array.
    return integerArraySizes;
  }
  
  /**
   * Allow recursive parse nodes access to array of relation specifier objects.
   */
  CachedRelationSpec[] getRelationSpecs() {
    return relationSpecArray;
  }
  
  /**
   * Allow recursive parse nodes access to the sizes of subscript argument arrays.
   */
  int[] getSubscriptArgArraySizes() {
    return subscriptArgArraySizes;
  }
  
  //--------------------------------------------------------------------------
  // CONCRETE PARSE TREE API
  //--------------------------------------------------------------------------
    
  /**
   * Return the result type of the parsed operand.
   */
  @Override
  int getResultType() {
    return resultType;
  }
  
  /**
   * Return whether the operand is relative to the context node.
   */
  @Override
  boolean isRelative() {
    return operand.isRelative();
  }
  
  /**
   * Set flag that subsequent modifications to result set need node positions.
   */
  void needNodePositions() {
    needNodePositions = true;
  }
  
  /**
   * Add each member of the operand's result set, as seen by this node, to an
   * aggregate result set.
   */
  @Override
  void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) 
    throws WattEvaluationException, WMDocumentException {

    // The model is told before evaluation starts, so positions are kept while the operand builds
    // or changes sets.
    if (needNodePositions)
      cx.getModel().needNodePositions();
    
    // Invoke addToResults method of operand.
    operand.addToResults(cx, refNode, results);
  }
  
  /**
   * Return the boolean value of the operand as seen by this node.
   */
  @Override
  boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) 
    throws WattEvaluationException, WMDocumentException {

    // Make the model keep node positions if the parse tree needs them.
    if (needNodePositions)
      cx.getModel().needNodePositions();
    
    // Get the parse tree operand and return it's boolean value.
    return operand.getBoolean(cx, refNode);
  }
  
  /**
   * Return an XML string of this parse tree.
   */
  public String toXmlString() {
    return toXmlString(0);
  }
  
  /**
   * Return an XML string of this parse tree with optional outline depth.
   */
  @Override
  String toXmlString(int t) {
    return operand.toXmlString(t);
  }
  
  /**
   * Return the equivalent XQL tree string.
   */
  @Override
  String toXqlString() {
    return operand.toXqlString();
  }
}
