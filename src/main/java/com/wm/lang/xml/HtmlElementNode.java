package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xml.token.Token;
import com.wm.util.Name;

class HtmlElementNode extends ElementNode
	{
	HtmlType htmlType ;

	HtmlElementNode (Document d,Token n,HtmlType ht)
		{
		super(d,n) ;

		htmlType = ht ;

		// a BASE element with a non-empty URL attribute sets the
		// document's base URL.
		if (ht == HTMLTreeBuilder.bsID)
			{
			String s = getAttributeValue(null,HTMLTreeBuilder.bsID.urlAttribute) ;
			if ((s != null) && (s.length() != 0)) document.setBaseURL(s) ;
			}
		qualifyUrls() ;
		}

	HtmlElementNode (Document d,Name key,HtmlType ht)
		{
		super(d,null,key) ;
		htmlType = ht ;
		}

	HtmlElementNode (HtmlElementNode o)
		{
		super(o) ;
		htmlType = o.htmlType ;
		}

	public Node getClone ()
		{
		return new HtmlElementNode(this) ;
		}

	public HtmlType getHtmlType ()
		{
		return htmlType ;
		}

	/**
 	 * Adds the given child using a tiny subset of addChild()'s entire
 	 * logic: it is linked in at the end of the child list, without
 	 * being given this node as parent. Used for "foster parenting".
	 */
	public void addFosterChild (Node o)
		{
		// Only this node's sibling links are updated; o keeps its own parent and any earlier next
		// link.
		if (firstChild == null)
			{
			// special case: this is the first child.
			firstChild = o ;
			lastChild = o ;
			}

		else
			{
			lastChild.next = o ;
			o.prev = lastChild ;
			lastChild = o ;
			}
		}

	/**
	 * Get the textual data for this element and all of its children.
	 * The text is whitespace-squeezed for HTML elements whose type
	 * squeezes or is unknown.
	 */
	public String getText () throws WMDocumentException
		{
		StringBuffer fb = new StringBuffer() ;

		if (getFirstChildWm() == null) return("") ;

		// add the text to the end of fb.
		if (isXML() ||
			((htmlType != null) && !htmlType.squeeze))
			{
			appendText(fb,true) ;
			}
		else
			appendSqueezedText(fb,true,false) ;

		return fb.toString() ;
		}

	public final void qualifyUrls ()
		{
		// qualify the URL attribute of this element, if any, against the
		// document's base URL.
		String s = document.getBaseURL() ;

		if ((s != null) && (htmlType != null) && (htmlType.urlAttribute != null) && (firstAttribute != null))
			{
			Attribute a = findAttribute(null,htmlType.urlAttribute) ;

			if (a != null)
				{
				a.setValue(qualifyUrl(s,a.getValue())) ;
				// Sets flag bit 0x10 once the URL attribute has been rewritten.
				multiflags |= 0x10 ;
				}
			}
		}
	}
