/*
 * Compiles an attribute step of an XQL query into a matcher over the context node's attributes;
 * the step comes either as tokens (name, prefix:name, or wildcards) or as a single quoted-string
 * argument. Both constructors end in init, which checks that the input type is a node, classifies
 * the prefix and local name as wildcard or given, and resolves the prefix through the global
 * namespace map. At evaluation, addToResults collects matching attributes through the query
 * context's object model, and getBoolean answers whether any exist. A prefix of xmlns switches
 * both methods to reporting the namespace URIs declared on the node instead.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

//------------------------------------------------------------------------------

class ParsedFunction_attribute extends ParsedFunction
{
	//--------------------------------------------------------------------------
	// Ctors
	//--------------------------------------------------------------------------

	ParsedFunction_attribute (TokenBuffer tokenbuf,int inType,Values glblNSMap)
		throws WattExpressionException
	{
	  String sPrefix = null;
	  String sLocal = null;
	  // The name arrives either as TOKEN_WILDCARD, converted through XqlTokenBuffer, or as
	  // TOKEN_NAME, whose text is read directly; any other token is rejected.
	  ExpressionToken xet1 = tokenbuf.getCurrent();

		// TOKEN_WILDCARD and TOKEN_NAME are the two name token forms
		if (xet1 == null ||
			(xet1.getType() != XqlTokenBuffer.TOKEN_WILDCARD
			&& xet1.getType() != XqlTokenBuffer.TOKEN_NAME))
	    {
		  throw new WattExpressionException(
			  XqlExceptionBundle.class, XqlExceptionBundle.INVALID_OR_MISSING_ATTRI_NAME, "");
	    }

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
         // the local name; a wildcard is accepted on either side.
         sPrefix = sLocal;
         tokenbuf.advance();
         xet1 = tokenbuf.getCurrent();
         if (xet1 == null)
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_ATTRIBUTE_NAME, "", sPrefix);

         if (xet1.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
            sLocal = XqlTokenBuffer.toString(xet1);
         else if (xet1.getType() == XqlTokenBuffer.TOKEN_NAME)
            sLocal = xet1.getString();
         else
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.INVALID_ATTRIBUTE_NAME, "", sPrefix);
	  }
      else
         tokenbuf.retreat();

      init (sPrefix, sLocal, inType, glblNSMap);
	  // On both paths the current token here is the last name token, so this advance leaves the
	  // buffer just past the step for the caller.
	  tokenbuf.advance();
	}

	//---------------------------------------------------------------

	ParsedFunction_attribute (List plstParameters, int inType, Values glblNSMap)
		throws WattExpressionException
	{
		ParsedExpression pel;
		String sPrefix, sName;

		sPrefix = null;
		sName = null;

		// A null parameter list leaves prefix and name null, which init treats as any attribute,
		// rendered as @*.
		if (plstParameters != null)
		{
			if (plstParameters.size() > 1)
				reportInvalidParamCount("attribute");

			// Make sure parameter is a literal string
			pel = (ParsedExpression) plstParameters.elementAt(0);
			// The name is split and validated here at parse time, so only a literal string
			// parameter is accepted.
			if (!(pel instanceof ParsedText))
				throw new WattExpressionException(
					XqlExceptionBundle.class, XqlExceptionBundle.FUNC_ATTR_QUOTED_STRING, "");

			sName = ((ParsedText) pel).getText();
			sName = sName.trim();

			// A blank or whitespace-only string goes to the else below and sets the name to null,
			// so it matches any attribute.
			if (sName.length() > 0)
			{
				int i;
				i = sName.indexOf(':');
				// Example: " x:id " trims to "x:id", i is 1, the prefix is "x" and the name is
				// "id". A leading colon (i == 0) and a trailing one ("x:") are both rejected, and
				// either part may be "*".
				if (i > 0)
				{
					sPrefix = sName.substring(0, i);

					// Verify prefix name
					if (!sPrefix.equals("*") && !XqlTokenBuffer.isValidName(sPrefix))
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", sName);

					if (sName.length() <= i + 1)
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", sName);

					// If the local name is invalid, the error quotes the whole original parameter
					// text rather than the split-off part.
					sName = sName.substring(i + 1);
					if (!sName.equals("*") && !XqlTokenBuffer.isValidName(sName))
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", ((ParsedText) pel).getText());
				}
				else if (i == 0)
				{
					throw new WattExpressionException(
						XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", sName);
				}
				else {
					// Verify name
					if (!sName.equals("*") && !XqlTokenBuffer.isValidName(sName))
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "", sName);
				}
			}
			else sName = null;
		}
		
		init (sPrefix, sName, inType, glblNSMap);
	}

	//--------------------------------------------------------------------------
	// Implementation
	//--------------------------------------------------------------------------

	Name xmlPrefixName;
	/**
	 * xmlName is the local name as written, and htmlName is its upper-cased form, used in its
	 * place when HTML is queried; both are null for a wildcard name.
	 */
	Name xmlName;
	Name htmlName;
	/**
	 * False only when the prefix is xmlns; the step then yields namespace URI strings instead of
	 * attributes.
	 */
	boolean isAttribute;

	/**
	 * Holds the namespace URI found for the prefix, or the prefix text itself when the lookup
	 * fails; iPrefixType tells which.
	 */
	Name xmlPrefixUri;
	int iPrefixType;
	int iNameType;
	/**
	 * Set when neither prefix nor name narrows the match, so the unfiltered object-model calls are
	 * used; read only when isAttribute is true.
	 */
	boolean bBothWildCards;
    
    //---------------------------------------------------------------

    int getResultType ()
    {
       // 6: attribute, 3: string (namespace URI)
       return isAttribute ? TypedValue.TYPE_ATTRIBUTE : TypedValue.TYPE_STRING;
     }

	//---------------------------------------------------------------
	
	boolean isRelative() { return true; }
	
	//---------------------------------------------------------------
    
	void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet refResults)
		throws WattEvaluationException
	{
		if (isAttribute)
		{
			if ( bBothWildCards)
			{
				cx.getModel().addAttributes (refNode.getNode(), refResults);
			}
			else
			{
				// When an HTML document is queried, the upper-cased name is used in place of
				// xmlName for this evaluation only.
				Name name = xmlName;
				if ( cx.queryingHtml())
					name = htmlName;
				cx.getModel().addAttributes (refNode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name, refResults);
			}
		}
		else
		{
			Node iNode;
			NamespaceDecl ns;
			
			iNode = (Node) refNode.getNode();
			ns = iNode.getFirstNamespaceDecl();
			
			// If the node has no namespace declaration, nothing is added, whatever the name.
			if ( ns != null)
			{
				// For xmlns:* each declaration's URI is added, all at the context node's position,
				// so one node can contribute several strings.
				if ( iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
				{
					// Any namespace
					for (; ns != null; ns = iNode.getNextNamespaceDecl(ns))
					{
						Name uri;
						uri = ns.getUri();
						refResults.addValue (uri.toString(), refNode.getPosition());
					}
				}
				else
				{
					// Specific namespace
					Name uri;
					// For a named xmlns lookup, at most one URI is added: the one the first
					// declaration's getUri returns for xmlName.
					uri = ns.getUri( xmlName);
					if ( uri != null)
						refResults.addValue (uri.toString(), refNode.getPosition());
				}
			}
		}
	}

	//---------------------------------------------------------------

	boolean getBoolean (QueryContext cx, ReferenceNode refNode)
		throws WattEvaluationException, WMDocumentException
	{
	  // An xmlns lookup is true when the node has a declaration in scope for the prefix (any
	  // declaration for "xmlns:*").
	  boolean bResult = false;
		if (isAttribute)
		{
			if ( bBothWildCards)
			{
				bResult = cx.getModel().hasAttributes (refNode.getNode());
			}
			else
			{
				Name name = xmlName;
				if ( cx.queryingHtml())
					name = htmlName;
				bResult = cx.getModel().hasAttributes (refNode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name);
			}
		}
		else if (refNode.getNode() instanceof Node)
		{
			NamespaceDecl ns = ((Node) refNode.getNode()).getFirstNamespaceDecl();
			// Mirrors addToResults. If the reference's node is not a Node, the result is false.
			bResult = ns != null && (iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK || ns.getUri( xmlName) != null);
		}
		return bResult;
	}

	//---------------------------------------------------------------

   // Name types: 6 any name, 0 given name.
   // Prefix types: 2 no prefix, 1 any prefix, 0 resolved namespace, 4 unresolved prefix.
   final void init (String sPrefix,String sName,int inType,Values glblNSMap)
      throws WattExpressionException
   {
      // Attributes exist only on nodes, so an input type other than TYPE_NODE fails at parse time.
      if ( inType != TypedValue.TYPE_NODE)
         throw new WattExpressionException(
            XqlExceptionBundle.class, XqlExceptionBundle.ONLY_NODE_HAS_ATTRIBUTE, "");

      xmlName = null;
      iNameType = ObjectModel.TYPE_NULL_OR_ASTERISK;
      
      // Both a null name and "*" give the wildcard name type.
      if ( (sName != null) && sName.equals( "*"))
         iNameType = ObjectModel.TYPE_NULL_OR_ASTERISK;
      else if (sName != null)
      {
         // Example: "href" gives htmlName HREF and xmlName href.
         htmlName = Name.create(sName.toUpperCase());
         xmlName = Name.create(sName);
         iNameType = ObjectModel.TYPE_NAME;
      }

      isAttribute = true;

      xmlPrefixName = null;
      if (sPrefix == null)
         iPrefixType = ObjectModel.TYPE_NULL;
      else if (sPrefix.equals("*"))
         iPrefixType = ObjectModel.TYPE_ASTERISK;
      else if (sPrefix != null)
      {
         xmlPrefixName = Name.create(sPrefix);
         // The xmlns prefix is not looked up in the namespace map; instead it switches the step to
         // namespace lookup, with xmlName passed to the declaration's getUri.
         if (sPrefix.equals("xmlns"))
            isAttribute = false;
         else
         {
            isAttribute = true;
            if (glblNSMap != null)
            {
               // The map is keyed by the prefix string. A hit stores the URI and marks the prefix
               // TYPE_NAME.
               xmlPrefixUri = (Name) glblNSMap.get(xmlPrefixName.toString());
               if ( xmlPrefixUri != null )
               	iPrefixType = ObjectModel.TYPE_NAME;
            }
            // If the prefix is unmapped or there is no map, the prefix text itself goes into
            // xmlPrefixUri, marked TYPE_PREFIX, so the object model receives a prefix rather than
            // a URI.
            if ( xmlPrefixUri == null)
            {
               xmlPrefixUri = xmlPrefixName;
               iPrefixType = ObjectModel.TYPE_PREFIX;
            }
         }
      }
      // Example: "@*" and "@*:*" both set this flag, while "@x:*" and "@*:id" do not.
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
		// Prefixed forms print the prefix as written, not the URI it resolved to.
		if (iPrefixType == ObjectModel.TYPE_NULL &&
			iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return tab(indent) + "<ANY-ATTRIBUTE/>\n";
		else if( iPrefixType == ObjectModel.TYPE_ASTERISK &&
				 iNameType == ObjectModel.TYPE_NAME)
			return tab(indent) + "<ATTRIBUTE>*:" + xmlName + "</ATTRIBUTE>\n";
		else if (iPrefixType == ObjectModel.TYPE_ASTERISK &&
				 iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return tab(indent) + "<ATTRIBUTE>*:*</ATTRIBUTE>\n";
		else if( iPrefixType == ObjectModel.TYPE_NULL &&
				 iNameType == ObjectModel.TYPE_NAME)
			return tab(indent) + "<ATTRIBUTE>" + xmlName + "</ATTRIBUTE>\n";
		else if (( iPrefixType == ObjectModel.TYPE_NAME ||
				   iPrefixType == ObjectModel.TYPE_PREFIX) &&
				 iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return tab(indent) + "<ATTRIBUTE>" + xmlPrefixName + ":*</ATTRIBUTE>\n";
		else
			return tab(indent) + "<ATTRIBUTE>" + xmlPrefixName + ":" + xmlName + "</ATTRIBUTE>\n";
	}

	//---------------------------------------------------------------

	String toXqlString()
	{
		// Example: prefix "x" with name "id" prints @x:id, whether or not x was found in the
		// namespace map.
		if (iPrefixType == ObjectModel.TYPE_NULL &&
			iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return "@*";
		else if( iPrefixType == ObjectModel.TYPE_ASTERISK &&
				 iNameType == ObjectModel.TYPE_NAME)
			return "@*:" + xmlName;
		else if (iPrefixType == ObjectModel.TYPE_ASTERISK &&
				 iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return "@*:*";
		else if( iPrefixType == ObjectModel.TYPE_NULL &&
				 iNameType == ObjectModel.TYPE_NAME)
			return "@" + xmlName;
		else if (( iPrefixType == ObjectModel.TYPE_NAME ||
				   iPrefixType == ObjectModel.TYPE_PREFIX) &&
				 iNameType == ObjectModel.TYPE_NULL_OR_ASTERISK)
			return "@" + xmlPrefixName + ":*";
		else
			return "@" + xmlPrefixName + ":" + xmlName;
	}
}
