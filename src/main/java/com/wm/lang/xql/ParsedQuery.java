/*
 * Compiles an XQL query string into a tree and acts as the root of that tree during evaluation.
 * The constructor tokenizes the text and parses a disjunction, passing this object down so that
 * sub-expressions can register integer array sizes, relation specs and subscript argument array
 * sizes. It then freezes those lists into arrays and drops the lists. Evaluation forwards to the
 * root operand, first asking the model for node positions if any part of the tree requested them.
 * Any query type other than XQL is rejected.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

final class ParsedQuery 
  extends ParsedExpression
{

  // Instance fields (we store the ParsedExpression tree)
  ParsedExpression operand;

  int[] integerArraySizes;
  RelationSpec[] relationSpecArray;
  int[] subscriptArgArraySizes;

  // Collected while parsing, then unpacked into the arrays above.
  List integerArraySizeList     = new List();
  List relationSpecList         = new List();
  List subscriptArgArraySizeList = new List();

  int  resultType;
  boolean needNodePositions;


  ParsedQuery(String queryType, String query, Values namespaceHash) 
    throws WattExpressionException
  {
    if("XQL".equals(queryType))
    {
      XqlTokenBuffer tokens = new XqlTokenBuffer(query);
      operand  = ParsedDisjunction.createXql( tokens, this,  TypedValue.TYPE_NODE, namespaceHash);
      // A token left unread after the top-level parse makes the whole query invalid.
      if(tokens.getCurrent() != null)
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.PQ_CONTAIN_EX_TERMS, "");
      resultType = operand.getResultType();
      // Unpack compilations into arrays ...
      integerArraySizes = new int[integerArraySizeList.size()];
      int len = integerArraySizes.length;
      for(int x=0; x < len; x++)
        integerArraySizes[x] = ((Integer) integerArraySizeList.elementAt(x)).intValue();
      // With the list set to null, an add call after construction would throw a
      // NullPointerException, so registration works only while parsing.
      integerArraySizeList = null;

      relationSpecArray  =  new RelationSpec[relationSpecList.size()];
      len = relationSpecArray.length;
      for(int x=0; x < len; x++)
        relationSpecArray[x] = (RelationSpec) relationSpecList.elementAt(x);
      relationSpecList = null;  

      subscriptArgArraySizes = new int[subscriptArgArraySizeList.size()];
      len = subscriptArgArraySizes.length;
      for(int x=0; x < len; x++)
        subscriptArgArraySizes[x] = ((Integer) subscriptArgArraySizeList.elementAt(x)).intValue();
      subscriptArgArraySizeList = null;
    }
    else
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.PQ_INVALID_TYPE, "", queryType);
    }

  // Accessors; the add methods return the index of the new entry.
  int addIntegerArray(int i)
  {
    integerArraySizeList.addElement(new Integer(i));
    // Example: the first call returns 0 and the third returns 2, so a caller can keep that index
    // and later read the frozen array at it.
    return integerArraySizeList.size() - 1;
  }

  int addRelationSpec(RelationSpec rs)
  {
    relationSpecList.addElement(rs);
    return relationSpecList.size() - 1;
  }

  int addSubscriptArgumentArray(int i)
  {
    subscriptArgArraySizeList.addElement(new Integer(i));
    return subscriptArgArraySizeList.size() - 1;
  }

  int [] getIntegerArraySizes() { return integerArraySizes; }

  RelationSpec [] getRelationSpecs() { return relationSpecArray; }

  int [] getSubscriptArgArraySizes() { return subscriptArgArraySizes; }

  int     getResultType()        { return resultType; }
  boolean isRelative()           { return operand.isRelative(); }
  void needNodePositions()       { needNodePositions = true; }
  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    // needNodePositions() sets this flag during parsing, and it is passed to the model before the
    // operand runs.
    if(needNodePositions) cx.getModel().needNodePositions();
    operand.addToResults(cx, refNode, results);
  }

  boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    if(needNodePositions) cx.getModel().needNodePositions();
    return operand.getBoolean(cx, refNode);
  }

  // Methods for "toString()".
  public String toXmlString()   { return toXmlString(0); }
  String toXmlString(int t)     { return operand.toXmlString(t); }
  String toXqlString()          { return operand.toXqlString(); }

}
