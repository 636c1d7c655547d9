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

/**
 * Selects the element children of the reference node, optionally
 * constrained by namespace prefix and local name.
 */
class CachedParsedFunction_element extends CachedParsedFunction {
  /**
   * xmlPrefixUri holds the namespace URI resolved from namespaceHash, or the prefix name itself
   * when no URI is bound (iPrefixType 4).
   */
  Name xmlPrefixName, xmlPrefixUri;
  Name xmlName, htmlName;
  /**
   * iPrefixType: 0 bound prefix, 1 any prefix, 2 no prefix, 4 unbound prefix. iNameType: 0 exact
   * name, 6 any name.
   */
  int iPrefixType, iNameType;
  /**
   * True when neither prefix nor name constrains the match, so evaluation can use the plain
   * element-children calls.
   */
  boolean bBothWildCards;

  /**
   * @param tokens the tokens holding the element name
   * @exception WattExpressionException thrown if something goes bad with formatting
   */
  CachedParsedFunction_element(TokenBuffer tokens, int dotResultType, Values namespaceHash) throws WattExpressionException {
    String ns=null, lname;

    ExpressionToken token = tokens.getCurrent();

    // We better be looking at a name

    if (token != null && (token.getType() == XqlTokenBuffer.TOKEN_WILDCARD || token.getType() == XqlTokenBuffer.TOKEN_NAME)) {
      // The name may arrive in either token form, and each form yields its text differently.
      if (token.getType() == XqlTokenBuffer.TOKEN_WILDCARD)
        ns = XqlTokenBuffer.toString(token);
      else
        ns = token.getString();

      tokens.advance();
      token = tokens.getCurrent();

      // A TOKEN_COLON token after the first name marks it as a prefix, so a second name must follow.
      if (token != null && token.getType() == XqlTokenBuffer.TOKEN_COLON) {
        // It looks like we're dealing with a namespace qualifer

        tokens.advance();
        token = tokens.getCurrent();

        if (token == null) {
          // The name after a namespace separator is not present
          throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_NAME, "", ns);
        }

        else if (token.getType() == XqlTokenBuffer.TOKEN_WILDCARD) {
          // Name after a namespace separator is in a function name format
          lname = XqlTokenBuffer.toString(token);
          // These iPrefixType values are set while parsing but init() always assigns iPrefixType
          // again from the prefix string.
          iPrefixType = CachedObjectModel.TYPE_ASTERISK;
        }
        else if (token.getType() == XqlTokenBuffer.TOKEN_NAME) {
          // Name after a namespace separator is in a quoted string format
          lname = token.getString();
          iPrefixType = CachedObjectModel.TYPE_NAME;
        }
        else {
          // Name after a namespace separator must be either a function name or a quoted string
          throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_NAME, "", ns);
        }
      }

      else {
        // It's another name
        lname = ns;
        // A single name has no prefix, so the prefix slot is cleared and the name moves to lname.
        ns = null;
        iPrefixType = CachedObjectModel.TYPE_NULL;

        // Let's back up, as we've already seen the next token
        tokens.retreat();
      }
    }


    else {
      // Not a function name or quoted string following 'element'
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INVALID_OR_MISSING_NAME, "");
    }

    // init() validates dotResultType and fills the match fields, so it must run before the final
    // advance leaves the name token.
    init(ns, lname, dotResultType, namespaceHash);

    // We'll advance the tokens before we return
    tokens.advance();
  }


  /**
   * Builds the filter from a quoted string such as "n:t", "*:t", "n:*" or "t"; with no parameters
   * it matches every element child.
   */
  CachedParsedFunction_element(List paramList, int dotResultType, Values namespaceHash) throws WattExpressionException {
    String ns=null, lname=null;

    if (paramList != null) {
      // Only a count above one is rejected here, so an empty list reaches elementAt(0).
      if (paramList.size() > 1)
        reportInvalidParamCount("element");

      CachedParsedExpression parsedParameter = ((CachedParsedExpression) paramList.elementAt(0));

      if (parsedParameter instanceof CachedParsedText) {
        lname = ((CachedParsedText) parsedParameter).getText();

        {
          // Surrounding whitespace is dropped before the colon split, so " n:t " behaves like
          // "n:t".
          lname = lname.trim();

          // Validate that we have legal characters.  If
          // a namespace separator (i.e. :) is used, there
          // had better be a prefix and non-empty tagname
          // following it.

          if (lname.length() > 0) {
            // Only the first colon splits, so in "a:b:c" the prefix is "a" and "b:c" must pass the
            // name check.
            int ofs = lname.indexOf(':');

            if (ofs > 0) {
              // Format is like n:t
              ns = lname.substring(0, ofs);

              // The namespace portion is not "*" and is
              // not a valid NMTOKEN, then it's a syntax error,
              // regardless of whether we're pedantic or not.
              if (!ns.equals("*") && !XqlTokenBuffer.isValidName(ns))
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", lname);

              // The tagname portion must be non-empty.
              if (lname.length() <= (ofs+1))
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", lname);

              // For "n:t", ofs is 1 and lname becomes "t"; the error message still reports the
              // full original text.
              lname = lname.substring(ofs+1);
              if (!lname.equals("*") && !XqlTokenBuffer.isValidName(lname))
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", ((CachedParsedText) parsedParameter).getText());

            }
            else if (ofs == 0) {
              // No namespace portion, but just a format of :foo
              throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", lname);
            }
            else {
              // Not a namespace, and dosn't start with a colon, then this
              // is just your normal, non-fully-qualified tag name
              if (!lname.equals("*") && !XqlTokenBuffer.isValidName(lname))
                throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_INCORRECT_NAME, "", lname);
            }
          }
          else {
            // An empty or all-blank string is treated as no name, which init() turns into a
            // wildcard.
            lname = null;
          }
        }
      }
      else {
        // Only a quoted string is accepted as the element name
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ELEMENT_QUOTED_STRING, "");
      }
    }

    init(ns, lname, dotResultType, namespaceHash);
  }

  int getResultType() {
    return TypedValue.TYPE_NODE;
  }

  boolean isRelative() {
    return true;
  }

  /**
   * Selects the matching element children of the reference node into results.
   */
  void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException,WMDocumentException {

    if (bBothWildCards)
      cx.getModel().addElementChildren(refNode.getNode(), results);

    else {
      // In HTML mode the HTML-equivalent name is used in place of xmlName for this evaluation
      // only.
      Name name = xmlName;
      if (cx.queryingHtml())
        name = htmlName;

      cx.getModel().addElementChildren(refNode.getNode(),iPrefixType,xmlPrefixUri,iNameType,name,results);
    }
  }

  boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) throws WattEvaluationException,WMDocumentException {
    if (bBothWildCards)
      return cx.getModel().hasElementChildren(refNode.getNode());

    else {
      Name name = xmlName;
      if (cx.queryingHtml()) {
        name = htmlName;
      }

      return cx.getModel().hasElementChildren(refNode.getNode(), iPrefixType, xmlPrefixUri, iNameType, name);
    }
  }

  /**
   * init() sets up some of the common items for the constructors
   */
  final void init(String prefixName, String name, int dotResultType, Values namespaceHash) throws WattExpressionException {
    // Children can only be selected from a node-valued context (result type 5).
    if (dotResultType != TypedValue.TYPE_NODE)
      throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ONLY_NODE_HAS_CHILD, "");

    if (name == null) {
      xmlName = null;
      iNameType = CachedObjectModel.TYPE_NULL_OR_ASTERISK;
    }

    else if (name.equals("*")) {
      iNameType = CachedObjectModel.TYPE_NULL_OR_ASTERISK;
    }

    else {
      // Both forms are kept so evaluation can switch to the HTML name without re-parsing.
      htmlName = HtmlType.equivalent(name.toUpperCase());  // Remember for HTML
      xmlName = Name.create(name);
      iNameType = CachedObjectModel.TYPE_NAME;
    }

    if (prefixName == null) {
      xmlPrefixName = null;
      iPrefixType = CachedObjectModel.TYPE_NULL;
    }

    else if (prefixName.equals("*")) {
      iPrefixType = CachedObjectModel.TYPE_ASTERISK;
    }

    else {
      xmlPrefixName = Name.create(prefixName);

      if (namespaceHash!=null)
        xmlPrefixUri = (Name) namespaceHash.get(xmlPrefixName.toString());

      else
        xmlPrefixUri = null;

      // An unbound prefix is kept by its literal name so matching can still compare against it.
      if (xmlPrefixUri==null) {
        // No namespace associated yet, so store
        // this as if it were "empty"
        iPrefixType = CachedObjectModel.TYPE_PREFIX;
        xmlPrefixUri = xmlPrefixName;
      }

      else {
        iPrefixType = CachedObjectModel.TYPE_NAME;
      }
    }

    // Only a missing or "*" prefix together with "*" name counts as fully wild; a named prefix
    // with "*" still filters.
    if ((iPrefixType == CachedObjectModel.TYPE_NULL || iPrefixType==CachedObjectModel.TYPE_ASTERISK) && iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK)
      bBothWildCards = true;

    else
      bBothWildCards = false;
  }

  /**
   * The branches must follow the iPrefixType and iNameType pairs set by init(); the last branch
   * covers an exact prefix with an exact name.
   */
  String toXmlString(int tabdepth) {

    if (iPrefixType == CachedObjectModel.TYPE_NULL && iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK)
      return tab(tabdepth) + "<ANY-ELEMENT/>\n";

    else if (iPrefixType == CachedObjectModel.TYPE_ASTERISK && iNameType == CachedObjectModel.TYPE_NAME)
      return tab(tabdepth) + "<ELEMENT>" + "*:" + xmlName + "</ELEMENT>\n";

    else if (iPrefixType == CachedObjectModel.TYPE_NULL && iNameType == CachedObjectModel.TYPE_NAME)
      return tab(tabdepth) + "<ELEMENT>" + xmlName + "</ELEMENT>\n";

    else if ((iPrefixType == CachedObjectModel.TYPE_NAME || iPrefixType == CachedObjectModel.TYPE_PREFIX) && iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK)
      return tab(tabdepth) + "<ELEMENT>" + xmlPrefixName + ":*</ELEMENT>\n";

    else
      return tab(tabdepth) + "<ELEMENT>" + xmlPrefixName + ":" + xmlName + "</ELEMENT>\n";
  }

  String toXqlString() {

    if (iPrefixType == CachedObjectModel.TYPE_NULL && iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK)
      return "*";

    else if (iPrefixType == CachedObjectModel.TYPE_ASTERISK && iNameType == CachedObjectModel.TYPE_NAME)
      return "*:" + xmlName.toString();

    else if (iPrefixType == CachedObjectModel.TYPE_NULL && iNameType == CachedObjectModel.TYPE_NAME)
      return xmlName.toString();

    else if ((iPrefixType == CachedObjectModel.TYPE_NAME || iPrefixType == CachedObjectModel.TYPE_PREFIX) && iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK)
      return xmlPrefixName + ":*";

    else
      return xmlPrefixName + ":" + xmlName;
  }
}
