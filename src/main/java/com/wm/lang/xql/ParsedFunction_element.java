/*
 * Compiles an element step of an XQL query into a selector over the context node's element
 * children; the step comes from tokens (name, prefix:name, or wildcards) or from one quoted-string
 * argument. Both constructors end in init, which checks that the input is a node, classifies
 * prefix and local name as wildcard or given, and resolves the prefix through the global namespace
 * map. Through the query context's object model, addToResults adds matching children and
 * getBoolean tests whether any exist. When HTML is being queried, both use the HTML form of the
 * name. toXmlString and toXqlString render the step back as text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

//------------------------------------------------------------------------------

class ParsedFunction_element extends ParsedFunction
{
	//--------------------------------------------------------------------------
	// Ctors
	//--------------------------------------------------------------------------

	ParsedFunction_element (TokenBuffer tokenbuf,int inType,Values glblNSMap)
		throws WattExpressionException
	{
	  String sPrefix = null;
	  String sLocal = null;
	  ExpressionToken xet1 = tokenbuf.getCurrent();

		// TOKEN_WILDCARD and TOKEN_NAME are the two name token forms
		if (xet1 == null ||
			(xet1.getType() != XqlTokenBuffer.TOKEN_WILDCARD
			&& xet1.getType() != XqlTokenBuffer.TOKEN_NAME))
	    {
		  throw new WattExpressionException(
			  XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_OR_MISSING_NAME, "");
	    }

		// A TOKEN_WILDCARD name token is converted through XqlTokenBuffer, while a TOKEN_NAME token provides its
		// text directly.
		if (xet1.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
	      sLocal = XqlTokenBuffer.toString(xet1);
	    else if (xet1.getType() == XqlTokenBuffer.TOKEN_NAME)
	      sLocal = xet1.getString();

		// Check for ':' operator (TOKEN_COLON) ... if found, retrieve the local name
      tokenbuf.advance();
      // One token of lookahead: only a following TOKEN_COLON turns the name just read into a
      // prefix; otherwise the buffer is retreated back onto the name.
      xet1 = tokenbuf.getCurrent();
	  if (xet1 != null && xet1.getType() == XqlTokenBuffer.TOKEN_COLON)
	  {
         // In a:b the token already read becomes the prefix and the token after the colon becomes
         // the local name.
         sPrefix = sLocal;
         tokenbuf.advance();
         xet1 = tokenbuf.getCurrent();
         if (xet1 == null)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_NAME, "", sPrefix);

         // TOKEN_WILDCARD after the colon sets iPrefixType to TYPE_ASTERISK, and TOKEN_NAME sets it to TYPE_NAME. init always
         // assigns iPrefixType again, so these values do not survive.
         if (xet1.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
         {
            sLocal = XqlTokenBuffer.toString(xet1);
            iPrefixType = ObjectModel.TYPE_ASTERISK;
         }
         else if (xet1.getType() == XqlTokenBuffer.TOKEN_NAME)
         {
            sLocal = xet1.getString();
            iPrefixType = ObjectModel.TYPE_NAME;
      	}
      	else
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_NAME, "", sPrefix);
	  }
      else
      {
         iPrefixType = ObjectModel.TYPE_NULL;
         tokenbuf.retreat();
      }

      init (sPrefix, sLocal, inType, glblNSMap);
	  // On both paths the current token here is the last name token, so this advance leaves the
	  // buffer just past the step.
	  tokenbuf.advance();
	}

	//---------------------------------------------------------------

	ParsedFunction_element (List plstParameters, int inType, Values glblNSMap)
		throws WattExpressionException
	{
		ParsedExpression pel;
		String sPrefix, sName;

		sPrefix = null;
		sName = null;

		// A null parameter list leaves prefix and name null, which init treats as any element
		// child, rendered as *.
		if (plstParameters != null)
		{
			if (plstParameters.size() > 1)
				reportInvalidParamCount("element");

			// Make sure parameter is a literal string
			pel = (ParsedExpression) plstParameters.elementAt(0);
			// The name is split and validated here at parse time, so only a literal string
			// parameter is accepted.
			if (!(pel instanceof ParsedText))
				throw new WattExpressionException(
					XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_QUOTED_STRING, "");

			sName = ((ParsedText) pel).getText();
			sName = sName.trim();

			// A blank or whitespace-only string sets the name to null, so it matches any element.
			if (sName.length() > 0)
			{
				int i;
				i = sName.indexOf(':');
				// Example: "ns:item" gives i = 2, prefix "ns" and name "item". A leading colon and
				// a trailing colon are both rejected, and either part may be "*".
				if (i > 0)
				{
					sPrefix = sName.substring(0, i);

					// Verify prefix name
					if (!sPrefix.equals("*") && !XqlTokenBuffer.isValidName(sPrefix))
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);

					if (sName.length() <= i + 1)
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);

					// If the local name is invalid, the error quotes the whole original parameter
					// text.
					sName = sName.substring(i + 1);
					if (!sName.equals("*") && !XqlTokenBuffer.isValidName(sName))
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", ((ParsedText) pel).getText());
				}
				else if (i == 0)
				{
					throw new WattExpressionException(
						XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);
				}
				else {
					// Verify name
					if (!sName.equals("*") && !XqlTokenBuffer.isValidName(sName))
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", sName);
				}
			}
			else sName = null;
		}

        init(sPrefix, sName, inType, glblNSMap);
	}

	//--------------------------------------------------------------------------
	// Implementation
	//--------------------------------------------------------------------------

	Name xmlPrefixName;
	/**
	 * Holds the namespace URI for the prefix, or the prefix text itself when unmapped; iPrefixType
	 * tells which.
	 */
	Name xmlPrefixUri;
	Name xmlName;
	/**
	 * Used in place of xmlName whenever the context is querying HTML.
	 */
	Name htmlName;
	int iPrefixType;
	int iNameType;
	/**
	 * Set when neither prefix nor name narrows the match, so the unfiltered child calls are used.
	 */
	boolean bBothWildCards;

	//---------------------------------------------------------------

	int getResultType ()
	{
		return TypedValue.TYPE_NODE;
	}

	//---------------------------------------------------------------
    
    boolean isRelative()
    {
	  return true;
    }
			
	//---------------------------------------------------------------
	
	void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet refResults)
		throws WattEvaluationException, WMDocumentException
	{
		// With both parts wildcards, every element child is added without filtering.
		if ( bBothWildCards)
		{
			cx.getModel().addElementChildren (refNode.getNode(), refResults);
		}
		else
		{
			// The HTML form of the name is used for this call only when querying HTML.
			Name name = cx.queryingHtml() ? htmlName : xmlName;
			cx.getModel().addElementChildren (refNode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name, refResults);
		}
	}

	//---------------------------------------------------------------

	boolean getBoolean (QueryContext cx, ReferenceNode refNode)
		throws WattEvaluationException, WMDocumentException
	{
		if (bBothWildCards)
			return cx.getModel().hasElementChildren( refNode.getNode());
		else
		{
			Name name = cx.queryingHtml() ? htmlName : xmlName;
			// Takes the same filter arguments as addElementChildren, so the two methods agree on
			// which children match.
			return cx.getModel().hasElementChildren( refNode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name);
		}
	}

	//---------------------------------------------------------------

	// Name types: 6 any name, 0 given name.
	// Prefix types: 2 no prefix, 1 any prefix, 0 resolved namespace, 4 unresolved prefix.
	final void init (String sPrefix,String sName,int inType,Values glblNSMap)
		throws WattExpressionException
	{
		// Only nodes have children, so a non-node input type fails at parse time.
		if (inType != TypedValue.TYPE_NODE)
			throw new WattExpressionException(
				XqlExceptionBundle.class, XqlExceptionBundle.ONLY_NODE_HAS_CHILD, "");

		// Both a null name and "*" give the wildcard name type.
		if ( sName == null)
		{
			xmlName = null;
			iNameType = ObjectModel.TYPE_NULL_OR_ASTERISK;
		}
		else if( sName.equals( "*"))
		{
			iNameType = ObjectModel.TYPE_NULL_OR_ASTERISK;
		}
		else
		{
			// The HTML name comes from HtmlType.equivalent applied to the upper-cased name, unlike
			// xmlName, which keeps the text as written.
			htmlName = HtmlType.equivalent(sName.toUpperCase());
			xmlName = Name.create(sName);
			iNameType = ObjectModel.TYPE_NAME;
		}

		//determine the prefixType
		if ( sPrefix == null)
		{
			xmlPrefixName = null;
			iPrefixType = ObjectModel.TYPE_NULL;
		}
		else if ( sPrefix.equals( "*"))
		{
			iPrefixType = ObjectModel.TYPE_ASTERISK;
		}
		else
		{
			xmlPrefixName = Name.create(sPrefix);
			{
				// The map is keyed by the prefix string; without a map the prefix counts as
				// unmapped.
				if (glblNSMap != null)
					xmlPrefixUri = (Name) glblNSMap.get(xmlPrefixName.toString());
				else
					xmlPrefixUri = null;

				// An unmapped prefix is passed on as TYPE_PREFIX, with the prefix text itself in
				// xmlPrefixUri.
				if (xmlPrefixUri == null)
				{
					// Namespace prefix not found in current context...
					iPrefixType = ObjectModel.TYPE_PREFIX;
					xmlPrefixUri = xmlPrefixName;
				}
				else iPrefixType = ObjectModel.TYPE_NAME;
			}
		}
		
      // Example: "*" and "*:*" set this flag, while "x:*" and "*:item" do not.
      if ( (iPrefixType == ObjectModel.TYPE_NULL ||
            iPrefixType == ObjectModel.TYPE_ASTERISK)
           && iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
         bBothWildCards = true;
      else
         bBothWildCards = false;
   }

	//--------------------------------------------------------------------------
	// Debugging
	//--------------------------------------------------------------------------

	String toXmlString (int indent)
	{
		// Prefixed forms print the prefix as written, not its resolved URI.
		if (iPrefixType == ObjectModel.TYPE_NULL &&
			iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return tab(indent) + "<ANY-ELEMENT/>\n";
		else if( iPrefixType == ObjectModel.TYPE_ASTERISK &&
				 iNameType == ObjectModel.TYPE_NAME)
			return tab(indent) + "<ELEMENT>*:" + xmlName + "</ELEMENT>\n";
		else if (iPrefixType == ObjectModel.TYPE_NULL &&
				 iNameType == ObjectModel.TYPE_NAME)
			return tab(indent) + "<ELEMENT>" + xmlName + "</ELEMENT>\n";
		else if (( iPrefixType == ObjectModel.TYPE_NAME ||
				   iPrefixType == ObjectModel.TYPE_PREFIX) &&
				 iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return tab(indent) + "<ELEMENT>" + xmlPrefixName + ":*</ELEMENT>\n";
		else
			return tab(indent) + "<ELEMENT>" + xmlPrefixName + ":" + xmlName + "</ELEMENT>\n";
	}

	//---------------------------------------------------------------

	String toXqlString()
	{
		// Example: prefix "x" with name "item" prints x:item, whether or not x was found in the
		// namespace map.
		if (iPrefixType == ObjectModel.TYPE_NULL &&
			iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return "*";
		else if( iPrefixType == ObjectModel.TYPE_ASTERISK &&
				 iNameType == ObjectModel.TYPE_NAME)
			return "*:" + xmlName.toString();
		else if( iPrefixType == ObjectModel.TYPE_NULL &&
				 iNameType == ObjectModel.TYPE_NAME)
			return xmlName.toString();
		else if (( iPrefixType == ObjectModel.TYPE_NAME ||
				   iPrefixType == ObjectModel.TYPE_PREFIX) &&
				 iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return xmlPrefixName + ":*";
		else
			return xmlPrefixName + ":" + xmlName;
	}
}
