/*
 * Implements not(x) over exactly one parsed argument. getBoolean evaluates the argument's boolean
 * against the same reference node and inverts it. addToResults stores that inverted value as a
 * Boolean at the reference node's position. Whether the call is relative depends only on the
 * argument.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedFunction_not 
  extends ParsedFunction
{
  // Instance fields
  ParsedExpression parameter;


  // Constructor
  ParsedFunction_not(List paramList, int dotResultType)
    throws WattExpressionException
  {
    // "not(parameter1)"?
    if(paramList == null || paramList.size() != 1) 
      reportInvalidParamCount("not");
    parameter = (ParsedExpression)paramList.elementAt(0);
  } 


  int     getResultType()         { return TypedValue.TYPE_BOOLEAN; }
  boolean isRelative()            { return parameter.isRelative(); }

  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    // getBoolean already inverts the parameter.
    results.addValue(new Boolean(getBoolean(cx, refNode)), refNode.getPosition());
  }


  boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
    // Example: with a true() argument this returns false, and addToResults then stores
    // Boolean.FALSE.
    return !(parameter.getBoolean(cx, refNode));
  }


  // Method for "toString()".

  String toXmlString(int t) 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(tab(t)).append("<NOT>\n");
    // The argument is rendered one tab level deeper, so nested calls produce nested NOT elements.
    sb.append(parameter.toXmlString(t+1));
    sb.append(tab(t)).append("</NOT>\n");
    return sb.toString();
  }

  String toXqlString()
  { 
    return "not(" + parameter.toXqlString() + ")";
  }

}
