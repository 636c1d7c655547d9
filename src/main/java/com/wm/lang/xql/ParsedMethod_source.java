/*
 * Implements the source() method on a left operand; it takes no arguments and reports the model's
 * source for a node as a string.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_source 
  extends ParsedMethod
{
  ParsedMethod_source(ParsedExpression leftOperand, List paramList, int dotResultType)
    throws WattExpressionException
  {
    // ParsedMethod receives the operand and the dot result type, while this constructor only
    // rejects a non-null argument list.
    super(leftOperand, dotResultType);
    // source()?
    if(paramList != null) 
      reportInvalidParamCount("source");
  } 


  // Attributes have no source.
  int getResultType() { return TypedValue.TYPE_STRING; }
  /**
   * For a node target the lookup goes to the object model.
   */
  Object getValue(ObjectModel model, Object target) 
    throws WMDocumentException
   { return (targetType == TypedValue.TYPE_ATTRIBUTE) ? null : model.getNodeSource(target); }

  String toXmlString(int t) { return tab(t) + "<SOURCE/>\n"; }
  String toXqlString()      { return getOperandXql() + "source" + "()"; }

}
