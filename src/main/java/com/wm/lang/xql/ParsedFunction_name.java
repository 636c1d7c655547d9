package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

/**
 * Returns name constraint.  The name must be given as a quoted
 * string in the function call.
 */

class ParsedFunction_name extends ParsedFunction {
  /**
   * Every constructor path either sets this or throws, so it is never null on a built instance.
   */
  Name name;

/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
ParsedFunction_name(List paramList, int dotResultType) throws WattExpressionException {
  String nameStr;

	// name() needs exactly one argument; a null list is rejected in the else branch.
	if (paramList != null) {
		// reportInvalidParamCount throws, so elementAt(0) is reached only with exactly one
		// argument.
		if (paramList.size() != 1) {
			reportInvalidParamCount("name");
		}

    ParsedExpression param = (ParsedExpression) paramList.elementAt(0);
		if (!(param instanceof ParsedText)) {
      throw new WattExpressionException(XqlExceptionBundle.class,
        XqlExceptionBundle.NAME_QUOTED_STRING,"");
		}

    else {
      // Extract the explicit name, and validate it.
      nameStr = ((ParsedText) param).getText();

      // name("") is rejected at parse time.
      if (nameStr.length() == 0) {
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.NAME_NON_EMPTY_STRING,"");
      }

      // Children can only be selected from a node-valued context.
      if (dotResultType != TypedValue.TYPE_NODE) {
        throw new WattExpressionException(XqlExceptionBundle.class,
          XqlExceptionBundle.ONLY_NODE_HAS_CHILD,"");
      }

      name = Name.create(nameStr);
    }
  }

	else {
		reportInvalidParamCount("name");
	}
}

int getResultType() {
	return TypedValue.TYPE_NODE;
}

boolean isRelative() {
	return true;
}

void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) 
    throws WattEvaluationException,WMDocumentException {

    // Prefix type 1 with a null URI ignores the namespace, so name("t") matches t under any
    // prefix.
    cx.getModel().addElementChildren(refNode.getNode(), ObjectModel.TYPE_ASTERISK, null, ObjectModel.TYPE_NAME, name, results);
}

boolean getBoolean(QueryContext cx, ReferenceNode refNode) 
    throws WattEvaluationException,WMDocumentException {

    return cx.getModel().hasElementChildren(refNode.getNode(), ObjectModel.TYPE_ASTERISK, null, ObjectModel.TYPE_NAME, name);
}

String toXmlString(int tabdepth) {
	return tab(tabdepth) + "<NAME>" 
		+ name
		+ "</NAME>\n";
}

String toXqlString() {
  // Use single quotes when the name contains a double quote
  if (name.toString().indexOf('"') > 0)
	  return "name('" + name + "')";
  else
    return "name(\"" + name + "\")";
}
}
