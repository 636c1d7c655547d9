package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * Relative child path X/Y: the right operand is evaluated with each member of the left set as its
 * context node.
 */
class ParsedRelativeChildPath extends ParsedExpression {
  
  /**
   * Produces the context nodes; it is evaluated once per call.
   */
  ParsedExpression leftOperand;
  /**
   * Evaluated once per left member, with refNode pointing at that member.
   */
  ParsedExpression rightOperand;
  
  //--------------------------------------------------------------------------
  // CONSTRUCTOR
  //--------------------------------------------------------------------------
    
  static ParsedExpression createXql(TokenBuffer tb, ParsedQuery parsedQueryRoot, int operandResultType, Values namespaceHash) 
    throws WattExpressionException {

    // Parses the left side at the next higher precedence level, so '/' binds tighter than the
    // levels that call this method.
    ParsedExpression parse = ParsedMethod.createXql(tb, parsedQueryRoot, operandResultType, namespaceHash);
    // A null token means the input has ended. Only a following slash makes this a child path.
    ExpressionToken token = tb.getCurrent();
    // TOKEN_SLASH is the child operator.
    if (token != null && token.getType() == XqlTokenBuffer.TOKEN_SLASH) {
      
      // The left operand must be a node set or an attribute node set.
      if (parse.getResultType() != TypedValue.TYPE_NODE &&
          parse.getResultType() != TypedValue.TYPE_ATTRIBUTE) {
        // The right operand is evaluated relative to each left member, so the left side must
        // produce nodes.
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.RCPATH_NODE_ATTRI, "");
      }
        
      // Consumes the slash so that the recursive call starts at the first token of the right
      // operand.
      tb.advance();
      // The recursion parses the rest of the chain, so a/b/c builds as a/(b/c); the right side is
      // parsed with the left side's type as its operand type.
      parse = new ParsedRelativeChildPath(parse, createXql(tb, parsedQueryRoot, parse.getResultType(), namespaceHash));
      // Relativity is decided by the right operand only, so a chain whose right side is absolute
      // is rejected.
      if (!parse.isRelative())
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.RCPATH_ONLY_RELATIVE, "");
    }
    
    // Without a slash, the result of ParsedMethod.createXql is returned unchanged.
    return parse;
  }

  /**
   * Default constructor.
   */
  ParsedRelativeChildPath(ParsedExpression leftOperand, 
    ParsedExpression rightOperand) {
    
    // The operands are stored as given. The node-type and relativity checks run only in createXql,
    // so direct callers must enforce them.
    this.leftOperand = leftOperand;
    this.rightOperand = rightOperand;
  }
    
  //--------------------------------------------------------------------------
  // PARSE TREE API
  //--------------------------------------------------------------------------
    
  /**
   * Return the type of the right hand operand.
   */
  @Override
  int getResultType() {
    // The path yields whatever the right side yields for each context node.
    return rightOperand.getResultType();
  }
  
  /**
   * Return whether the right hand operand is relative to the context node.
   */
  @Override
  boolean isRelative() {
    // Only the right side decides this; the left operand is not consulted.
    return rightOperand.isRelative();
  }

  /**
   * Add each member of this node's result set to an aggregate result set.
   */
  @Override
  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) 
    throws WattEvaluationException, WMDocumentException {

    // The set from getResults() is copied into results and then handed back to the cache, so it
    // must not be used after this.
    ResultSet rset = getResults(cx, refNode);
    results.addValues(rset);
    cx.putResultSet(rset);
  }
  
  /**
   * Return true if the right hand operand is true for at least one member of
   * the left hand operand set.
   */
  @Override
  boolean getBoolean(QueryContext cx, ReferenceNode refNode) 
    throws WattEvaluationException, WMDocumentException {
    
    // Evaluate the left hand operand.
    ResultSet leftOperandSet = leftOperand.getResults(cx, refNode);
    // refNode is moved to each left member and is not restored. It stays on the member that
    // decided the result, or on the last member.
    int leftOperandResultSize = leftOperandSet.getSize();
    
    // If the left operand has no members, then return.
    if (leftOperandResultSize == 0) {
      // The borrowed set is returned on every exit, including this early one.
      cx.putResultSet(leftOperandSet);
      return false;
    }
    
    // Loop through each of the left operand result set elements and get at least
    // one right operand boolean value that is true.
    for (int iCtr = 0; iCtr < leftOperandResultSize; iCtr++) {
      
      // Assign the effective root node as this set.
      refNode.assign(leftOperandSet, iCtr);
      
      // Return true if the right operand is true for this node.
      if (rightOperand.getBoolean(cx, refNode)) {
        cx.putResultSet(leftOperandSet);
        return true;
      }
    }
    
    // Return the value.
    cx.putResultSet(leftOperandSet);
    return false;
  }
  
  /**
   * Return a decorated nodeset containing all nodes that are instances of child
   * relationships between members of the left hand operand set and the binding
   * reference node.
   * @param cx the cache context object used for this evaluation.
   * @param refNode the reference node to the object that is the context to which
   *        is effectively rerooted by the node member of the reference node.
   */
  @Override
  ResultSet getResults(QueryContext cx, ReferenceNode refNode) 
    throws WattEvaluationException, WMDocumentException {
 
    // Evaluate the left hand operand.
    ResultSet leftOperandSet = leftOperand.getResults(cx, refNode);
    // An empty left set returns the shared emptySet and keeps the borrowed set; callers such as
    // addToResults() then pass emptySet to putResultSet().
    int leftOperandResultSize = leftOperandSet.getSize();
    
    // If the left operand has no members, then set the values as such and
    // return.
    if (leftOperandResultSize == 0)
      return emptySet;
    
    // Create a result set that will be returned.  It will be populated for
    // each lho result set member as seen via the reference node by
    // passing down the assigned reference node.
    ResultSet results = cx.getResultSet();
    
    // Loop through all the left hand operand result set elements and call the
    // internal method.
    for (int iCtr = 0; iCtr < leftOperandResultSize; iCtr++) {
      
      // Assign the effective root node as this set.
      refNode.assign(leftOperandSet, iCtr);
      
      // If the reference node is not broken, then add to the result set.
      if (refNode.getNode() != null)
        rightOperand.addToResults(cx, refNode, results);
    }
    
    // Return the value.
    cx.putResultSet(leftOperandSet);
    // The caller owns results and must return it to the cache; refNode is left on the last left
    // member.
    return results;
  }
  
  /**
   * Return an XML string representing this node.
   */
  @Override
  String toXmlString(int t) {
    
    // Operands are nested one tab deeper. For t = 0, "a/b" prints <CHILD>, then both operands
    // indented by one tab, then </CHILD>.
    StringBuffer sb = new StringBuffer();
    
    // Start printing the document.
    sb.append(tab(t) + "<CHILD>\n");
    sb.append(leftOperand.toXmlString(t + 1));
    sb.append(rightOperand.toXmlString(t + 1));
    sb.append(tab(t) + "</CHILD>\n");
    
    // Return the string value.
    return sb.toString();
  }
  
  /**
   * Return the equivalent XQL tree string.
   */
  @Override
  String toXqlString() {
    // For example, a left side of "a" and a right side of "b" print as "a/b".
    return leftOperand.toXqlString() + "/" + rightOperand.toXqlString();
  }
}
