package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import java.math.BigDecimal;

/**
 * Implements integer(x), which converts each value of its single argument to an Integer by
 * dropping the fraction.
 */
class ParsedFunction_integer 
  extends ParsedFunction
{
  // Instance fields
  ParsedExpression parameter;


  // Constructor
  ParsedFunction_integer(List paramList, int dotResultType)
    throws WattExpressionException
  {
    // integer()?
    if(paramList == null || paramList.size() != 1) 
      reportInvalidParamCount("integer");
    // Reached only when exactly one parameter is given, assuming reportInvalidParamCount throws.
    parameter = (ParsedExpression)paramList.elementAt(0);
  } 

  int getResultType() { return TypedValue.TYPE_INTEGER; }
  boolean isRelative() { return parameter.isRelative(); }

  // Drops everything from the decimal point on.
  String truncateNumber(String data)
  {
    // Examples: "3.7" becomes "3" and ".5" becomes "0". Text with no '.', such as " 12 ", is only
    // trimmed.
    int i = data.indexOf('.');
    if(i >= 1)
      data = data.substring(0,i);
    else if(i == 0)
      data = "0";
    return data.trim();
  }

  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    // The parameter's results are fetched again on every pass through the loop and again for each
    // value.
    for(int iCtr=0; iCtr < parameter.getResults(cx,refNode).getSize(); iCtr++)
    {
        Object value = parameter.getResults(cx,refNode).getValue(iCtr);
        try
        {
          switch(parameter.getResultType())
          {
            // string
            case TypedValue.TYPE_STRING:
              // The text must be an integer once the fraction is cut off, or the Integer constructor
              // throws NumberFormatException, raised below as an evaluation error. For example, "abc"
              // and "1e3" both fail.
              results.addValue(new Integer(truncateNumber(((String) value).toString())),refNode.getPosition());
            break;
  
            // integer
            case TypedValue.TYPE_INTEGER:
              results.addValue(value,refNode.getPosition());
            break;
  
            // real
            case TypedValue.TYPE_FLOAT:
            // Float.toString output is expanded to plain notation first, so a value like 1.0E7 becomes
            // "10000000" before everything from the '.' on is dropped.
            results.addValue(new Integer(truncateNumber(new BigDecimal(((Float) value).toString()).toPlainString())),refNode.getPosition());
            break;

            // entity
            case TypedValue.TYPE_NODE:
              results.addValue(new Integer(truncateNumber(cx.getModel().getNodeText(value))),refNode.getPosition());
            break;
  
            // attribute
            case TypedValue.TYPE_ATTRIBUTE:
              results.addValue(new Integer(truncateNumber(cx.getModel().getAttributeText(value))),refNode.getPosition());
            break;
  
            // Any other result type raises INTEGER_INVALID_TYPE, with the type code as the argument.
            default:
              throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.INTEGER_INVALID_TYPE, "", Integer.toString(parameter.getResultType()));
          }
        }
        catch(NumberFormatException pe)
        {
          throw new WattEvaluationException(pe.toString());
        }
    }
  }

  boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException
  {
    // Always true, whatever the argument's value.
    return true;
  }

  // Methods for "toString()".

  String toXmlString(int t) 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(tab(t)).append("<INTEGER>\n");
    sb.append(parameter.toXmlString(t+1));
    sb.append(tab(t)).append("</INTEGER>\n");
    return sb.toString();
  }

  String toXqlString() 
  {
    return "integer(" + parameter.toXqlString() + ")";
  }

}
