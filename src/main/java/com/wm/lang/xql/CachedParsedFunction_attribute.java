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

/**
 * Read-only, cacheable version of <code>ParsedFunction_attribute</code>.  <p>
 *
 * Objects of this class are thread-safe for multi-threaded read access.
 *
 */
class CachedParsedFunction_attribute extends CachedParsedFunction {


    /** Prefic in XML document (possible wildcard "*") */
    Name           xmlPrefixName;

    /** Attribute Name whose value is to be retrieved. */
    Name           xmlName;

    /** If querying HTML then store Name of attribute to find here. */
    Name           htmlName;

    /**
     * Specifies if this function evaluates to an attribute as opposed to a
     * namespace declaration.
     */
    boolean        isAttribute;

    /**
     * URI that must match namespace prefix.  If the prefix cannot be
     * resolved, this holds the prefix itself so it is matched textually.
     */
    Name           xmlPrefixUri;

    /**
     * Parameter that describes match type of namespace prefix.
     * Either (wildcard=1, no prefix=2, resolved URI=0, or
     * unresolved prefix matched textually=4).
     */
    int            iPrefixType;

    /**
     * Parameter that descibes match type of attribute name.
     * Either (any name=6 or fixed name=0).
     */
    int            iNameType;

    /**
     * True if both wild cards are passed for prefix and attribute, in which
     * case no matching has to be done.
     */
    boolean        bBothWildCards;


	/**
	 * Create an instance of this class for evaluating an attribute call
     * when a parsed attribute call is presented in the tokens.
	 */
	CachedParsedFunction_attribute( TokenBuffer tokens, int dotResultType,
                                    Values namespaceHash )
        throws WattExpressionException {
        ExpressionToken t = tokens.getCurrent();
        if ( t == null || ( t.getType() != XqlTokenBuffer.TOKEN_WILDCARD &&
                            t.getType() != XqlTokenBuffer.TOKEN_NAME ) ) {
            throw new WattExpressionException( XqlExceptionBundle.class,
                XqlExceptionBundle.INVALID_OR_MISSING_ATTRI_NAME, "" );
        }
        String prefix;
        String attribute;
        if ( t.getType() == XqlTokenBuffer.TOKEN_WILDCARD ) {
            // A word token is rebuilt through XqlTokenBuffer, while a quoted string keeps its
            // literal text, so either form can name the prefix or the attribute.
            prefix = XqlTokenBuffer.toString( t );
        } else {
            prefix = t.getString();
        }
        // The first name is consumed before the lookahead; if no separator follows, it is
        // retreated over again below.
        tokens.advance();

        //
        // Get attribute name.
        //
        t = tokens.getCurrent();
        if ( t != null && t.getType() == XqlTokenBuffer.TOKEN_COLON ) {
            // Attribute name was included, use it.
            tokens.advance();
            // After a separator a name must follow; a missing or non-name token is reported with
            // the prefix already read.
            t = tokens.getCurrent();
            if ( t == null ) {
                throw new WattExpressionException( XqlExceptionBundle.class,
                    XqlExceptionBundle.INVALID_ATTRIBUTE_NAME, "", prefix );
            }
            if ( t.getType() == XqlTokenBuffer.TOKEN_WILDCARD ) {
                attribute = XqlTokenBuffer.toString( t );
            } else if ( t.getType() == XqlTokenBuffer.TOKEN_NAME ) {
                attribute = t.getString();
            } else {
                throw new WattExpressionException( XqlExceptionBundle.class,
                    XqlExceptionBundle.INVALID_ATTRIBUTE_NAME, "", prefix );
            }
        } else {
            // Attribute name was not included, use the current one.
            attribute = prefix;
            // With no separator the single name read so far is the attribute, and the prefix stays
            // null so init treats it as "no prefix" (type 2).
            prefix = null;
            // Steps back onto the first name token so the shared advance after init leaves the
            // buffer on the token following the whole attribute reference in both branches.
            tokens.retreat();
        }

        init( prefix, attribute, dotResultType, namespaceHash );

        // Moves past the last name token; both branches reach here positioned on it.
        tokens.advance();
    }


    /**
     * Create an instance of this class for a parsed xql function call
     * where the function name and schema are passed.
     */
	CachedParsedFunction_attribute( List params, int dotResultType,
                                    Values namespaceHash )
        throws WattExpressionException {
        // A null parameter list leaves both names null, which init treats as "@*": any attribute
        // with no prefix.
        String attribute = null, prefix = null;

        if ( params != null ) {
            if ( params.size() > 1 ) {
                reportInvalidParamCount( "attribute" );
            }
            // Only the first parameter is read; more than one is rejected by
            // reportInvalidParamCount above.
            CachedParsedExpression param = (CachedParsedExpression)params.elementAt( 0 );
            if ( !(param instanceof CachedParsedText) ) {
                throw new WattExpressionException( XqlExceptionBundle.class,
                    XqlExceptionBundle.FUNC_ATTR_QUOTED_STRING, "" );
            }
            attribute = ((CachedParsedText)param).getText();
            // Surrounding blanks are dropped, so "  " counts as empty and means "any attribute".
            attribute = attribute.trim();
            if ( attribute.length() > 0 ) {
                // Only the first colon splits the text; "a:b:c" gives prefix "a" and name "b:c",
                // which must then pass isValidName.
                int ix = attribute.indexOf( ':' );
                if ( ix > 0 ) {
                    prefix = attribute.substring( 0, ix );
                    if ( !prefix.equals( "*" ) &&
                         !XqlTokenBuffer.isValidName( prefix ) ) {
                        throw new WattExpressionException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "",
                            attribute );
                    }
                    // A trailing colon, as in "p:", leaves no name after the prefix and is
                    // rejected.
                    if ( attribute.length() <= ix+1 ) {
                        throw new WattExpressionException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "",
                            attribute );
                    }
                    attribute = attribute.substring( ix+1 );
                    if ( !attribute.equals( "*" ) &&
                         !XqlTokenBuffer.isValidName( attribute ) ) {
                        throw new WattExpressionException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "",
                            ((CachedParsedText)param).getText() );
                    }
                } else if ( ix == 0 ) {
                    // A leading colon, as in ":x", means an empty prefix and is rejected.
                    throw new WattExpressionException( XqlExceptionBundle.class,
                        XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "",
                        attribute );
                } else if ( !attribute.equals( "*" ) &&
                            !XqlTokenBuffer.isValidName( attribute ) ) {
                    throw new WattExpressionException( XqlExceptionBundle.class,
                        XqlExceptionBundle.INCORRECT_ATTRIBUTE_NAME, "",
                        attribute );
                }
            } else {
                // Empty text after trimming behaves like no parameter: any attribute, no prefix.
                attribute = null;
            }
        }

        init( prefix, attribute, dotResultType, namespaceHash );
    }


    /**
     * Returns the query result type as in <code>ResultSet</code>
     * (6 for attributes, 3 for strings).
     */
    int getResultType()
    { return isAttribute ? TypedValue.TYPE_ATTRIBUTE : TypedValue.TYPE_STRING; }


    /**
     * Indicates whether this is a relative query.
     * <b>Note:</b> A query is a parsed expression.
     */
    boolean isRelative() { return true; }


    /**
     * Adds all results for this query, for the current context node and
     * its corresponding cached result set, to the given result set.
     *
     * @exception WattEvaluationException  Thrown when the expression could not
     *          be evaluated due to a parameter that cannot be converted to
     *          the correct type or a function call using the wrong
     *          number of parameters.
     */
    void addToResults( CachedQueryContext cx, ReferenceNode refNode,
                       ResultSet results ) throws WattEvaluationException {
        if ( isAttribute ) {
            if ( bBothWildCards ) {
                // Add all attributes.
                cx.getModel().addAttributes( refNode.getNode(), results );
            } else {
                Name name = cx.queryingHtml() ? htmlName : xmlName;
                // Add only the matching attributes.
                cx.getModel().addAttributes( refNode.getNode(), iPrefixType,
                    xmlPrefixUri, iNameType, name, results );
            }
        } else {
            // Namespace declarations are read straight from the Node rather than through the
            // model, so the reference node must be a Node here.
            Node node = (Node)refNode.getNode();
            NamespaceDecl decl = node.getFirstNamespaceDecl();
            if ( decl != null ) {
                // "xmlns:*" lists the URI of every declaration on the node; "xmlns:name" adds at
                // most one URI, for the declared prefix name.
                if ( iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
                    for ( ; decl != null; decl = node.getNextNamespaceDecl( decl ) )
                    {
                        Name xmlUri = decl.getUri();
                        results.addValue( xmlUri.toString(),
                                          refNode.getPosition() );
                    }
                } else {
                    Name xmlUri = decl.getUri( xmlName );
                    if ( xmlUri != null ) {
                        results.addValue( xmlUri.toString(),
                                          refNode.getPosition() );
                    }
                }
            }
        }
    }


    /**
     * Returns if this is true for any of the query results for the
     * current context.
     *
     * @exception WattEvaluationException  Thrown when the expression could not
     *          be evaluated due to a parameter that cannot be converted to
     *          the correct type or a function call using the wrong
     *          number of parameters.
     */
    boolean getBoolean( CachedQueryContext cx, ReferenceNode refNode )
        throws WattEvaluationException, WMDocumentException {
        if ( isAttribute ) {
            if ( bBothWildCards ) {
                // Check for any attribute.
                return cx.getModel().hasAttributes( refNode.getNode() );
            } else {
                Name name = cx.queryingHtml() ? htmlName : xmlName;
                // Check only the matching attributes.
                return cx.getModel().hasAttributes( refNode.getNode(),
                    iPrefixType, xmlPrefixUri, iNameType, name );
            }
        } else {
            // Namespace declaration queries count as true only when the node (a cached DOM
            // element; IData has none) or an ancestor declares the prefix; "xmlns:*" still
            // counts as true.
            if ( iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
                return true;
            }
            for ( Object n = refNode.getNode(); n instanceof org.w3c.dom.Element;
                  n = ((org.w3c.dom.Element)n).getParentNode() ) {
                if ( ((org.w3c.dom.Element)n).hasAttribute( "xmlns:" + xmlName ) ) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Sets all match fields from prefix and attribute; both constructors end here, and the fields
     * are not changed afterwards, which is what keeps the object safe for shared reads.
     */
    final void init( String prefix, String attribute, int dotResultType,
                     Values namespaceHash )
        throws WattExpressionException {

        // Attributes are only available on node results (5).
        if ( dotResultType != TypedValue.TYPE_NODE ) {
            throw new WattExpressionException( XqlExceptionBundle.class,
                XqlExceptionBundle.ONLY_NODE_HAS_ATTRIBUTE, "" );
        }


        // Initialize attribute name.
        this.xmlName = null;
        // A null or "*" name means any name (6); only a fixed name sets type 0 and the two Name
        // fields.
        this.iNameType = CachedObjectModel.TYPE_NULL_OR_ASTERISK;
        if ( attribute != null && attribute.equals( "*" ) )
        {
            this.iNameType = CachedObjectModel.TYPE_NULL_OR_ASTERISK;
        }
        else if ( attribute != null )
        {
            // HTML attribute names are matched in upper case, so "href" is also stored as "HREF"
            // for HTML queries.
            this.htmlName = Name.create( attribute.toUpperCase() );
            this.xmlName = Name.create( attribute );
            this.iNameType = CachedObjectModel.TYPE_NAME;
        }

        // Search namespaces table for prefix if we have a namespace table.
        this.isAttribute = true;
        // The remaining branch always has a non-null prefix, so its null check always passes.
        this.xmlPrefixName = null;
        if ( prefix == null ) {
            this.iPrefixType = CachedObjectModel.TYPE_NULL;  // no prefix specified
        } else if ( prefix.equals( "*" ) ) {
            this.iPrefixType = CachedObjectModel.TYPE_ASTERISK;
        } else if ( prefix != null ) {
            this.xmlPrefixName = Name.create( prefix );
            // An "xmlns" prefix never gets a prefix URI or type; only isAttribute and the name are
            // used in that case.
            if ( prefix.equals( "xmlns" ) ) {
                // The xmlns prefix queries namespace declarations, not attributes.
                this.isAttribute = false;
            } else {
                this.isAttribute = true;
                if ( namespaceHash != null ) {
                    // A prefix found in the namespace table is matched by its URI (type 0);
                    // otherwise the prefix text is matched as written (type 4).
                    this.xmlPrefixUri = (Name)namespaceHash.get(
                        this.xmlPrefixName.toString() );
                    if ( this.xmlPrefixUri != null ) {
                        this.iPrefixType = CachedObjectModel.TYPE_NAME;
                    }
                }
                // if xmlPrefixUri == null then just use textual matching.
                if ( this.xmlPrefixUri == null ) {
                    this.xmlPrefixUri = this.xmlPrefixName;
                    this.iPrefixType = CachedObjectModel.TYPE_PREFIX;
                }
            }
        }

        // If both wildcards then no need to do matching later.
        if ( ( this.iPrefixType == CachedObjectModel.TYPE_NULL ||
               this.iPrefixType == CachedObjectModel.TYPE_ASTERISK ) &&
             this.iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
            // Only "@*" and "@*:*" skip matching; a fixed prefix with a "*" name still needs
            // per-attribute prefix checks.
            bBothWildCards = true;
        } else {
            bBothWildCards = false;
        }
    }


	/**
	 * Returns to XML schema string representation of this Tamino function.
     * @param   t  Number of tabs to be added before element open tag.
     * @return  XML schema string representation.
	 */
	String toXmlString( int t ) {
        // Each branch mirrors one prefix-type and name-type pair; type 4 prints the same as type 0
        // because xmlPrefixName holds the prefix text in both.
        if ( iPrefixType == CachedObjectModel.TYPE_NULL &&
             iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {  // @*
            return tab(t)+"<ANY-ATTRIBUTE/>\n";
        } else if ( iPrefixType == CachedObjectModel.TYPE_ASTERISK &&
                    iNameType == CachedObjectModel.TYPE_NAME ) {
            // @*:"foo".
            return tab(t)+"<ATTRIBUTE>*:"+ xmlName+"</ATTRIBUTE>\n";
        } else if ( iPrefixType == CachedObjectModel.TYPE_ASTERISK &&
                    iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
            // @*:*.
            return tab(t)+"<ATTRIBUTE>*:*</ATTRIBUTE>\n";
        } else if ( iPrefixType == CachedObjectModel.TYPE_NULL &&
                    iNameType == CachedObjectModel.TYPE_NAME ) {
            // @"foo".
            return tab(t)+"<ATTRIBUTE>"+ xmlName+"</ATTRIBUTE>\n";
        } else if ( ( iPrefixType == CachedObjectModel.TYPE_NAME ||
                      iPrefixType == CachedObjectModel.TYPE_PREFIX ) &&
                    iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
            // @"foo":*.
            return tab(t)+"<ATTRIBUTE>"+ xmlPrefixName+":*</ATTRIBUTE>\n";
        } else {
            // @"foo":"bar".
            return tab(t)+"<ATTRIBUTE>"+xmlPrefixName+":"+xmlName+"</ATTRIBUTE>\n";
        }
    }


	/**
	 * Returns to XQL string representation of this Tamino function.
     * @return  String representation of equivalent XQL.
	 */
	String toXqlString() {
        // Prints the prefix text, not the resolved URI, so type 0 and type 4 give the same XQL.
        if ( iPrefixType == CachedObjectModel.TYPE_NULL &&
             iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {  // @*
            return "@*";
        } else if ( iPrefixType == CachedObjectModel.TYPE_ASTERISK &&
                    iNameType == CachedObjectModel.TYPE_NAME ) {
            // @*:"foo".
            return "@*:"+ xmlName;
        } else if ( iPrefixType == CachedObjectModel.TYPE_ASTERISK &&
                    iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
            // @*:*.
            return "@*:*";
        } else if ( iPrefixType == CachedObjectModel.TYPE_NULL &&
                    iNameType == CachedObjectModel.TYPE_NAME ) {
            // @"foo".
            return "@"+ xmlName;
        } else if ( ( iPrefixType == CachedObjectModel.TYPE_NAME ||
                      iPrefixType == CachedObjectModel.TYPE_PREFIX ) &&
                    iNameType == CachedObjectModel.TYPE_NULL_OR_ASTERISK ) {
            // @"foo":*.
            return "@"+ xmlPrefixName+":*";
        } else {
            // @"foo":"bar".
            return "@"+xmlPrefixName+":"+xmlName;
        }
    }


}
