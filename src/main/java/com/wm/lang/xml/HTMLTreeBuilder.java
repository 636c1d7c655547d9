package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.util.BooleanList;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

class HTMLTreeBuilder extends DocumentTreeBuilder
	{
	/**
	 * Positions grow in steps of 256, which leaves room for positions between two nodes that were
	 * already numbered.
	 */
	static final int POSITION_DELTA = 256 ;

	// parent is the current parent -- the currently open element that either
	// would receive the next completed element, or (on a close tag) be a
	// possible matching target for an open tag.
	Node parent ;
	// The logical current location -- remember!  Current can be the root node
	// at index 0 in the openAtoms list, and the parent may momentarily be
	// null!  Remember to check for both depending on which one you want to
	// call to have a non-null result.
	Token next ;
	HtmlType nextHtmlType ;
	long lastEndSourceIndex ;
	Node current ;

	// Stack of the elements that are still open, innermost last; the root
	// is at index 0. The depth field follows its size.
	List openAtoms ;

	int depth ;
	BooleanList lastSiblingStack = new BooleanList() ;

	static HtmlType pID, bID, dID, bsID, lineID ;
	static Name pName = Name.create("P") ;
	static Name aName = Name.create("A") ;
	static Name brName = Name.create("BR") ;
	static Name linkName = Name.create("LINK") ;
	static Name lineName = Name.create("LINE") ;
	static Name hrefName = Name.create("HREF") ;

	HTMLTreeBuilder (Document d)
		{
		super(d) ;
		init() ;
		}

	HTMLTreeBuilder (DocumentTreeBuilder q)
		{
		super(q) ;
		init() ;
		}

	final void init ()
		{
		// indicate to the root that we're dealing with an HTML document
		// which does not have its document ends syntactically enclosed.
		root.isXML(false) ;
		// The root takes the first position before anything else is built, so every later node
		// sorts after it.
		root.position = getNextPosition() ;
		openAtoms = new List() ;
		openAtoms.addElement(root) ;
		setParent(root) ;
		depth = 1 ;

		// The shared type constants are looked up once, by the first builder created, and reused
		// by every builder after it.
		if (pID == null)
			{
			pID = HtmlType.getType("P") ;
			bID = HtmlType.getType("BR") ;
			dID = HtmlType.getType("_DOCUMENT_") ;
			bsID = HtmlType.getType("BASE") ;
			lineID = HtmlType.getType("LINE") ;
			}
		}

	/**
	 * set the parent field, and change the current field appropriately.
	 * If argument is null, current returns to the document root and the
	 * parent field keeps its value.
	 */
	void setParent (Node n)
		{
		if (n == null)
			{
			current = root ;
			}

		else
			parent = current = n ;
		}

	/**
 	 * Process the most recent token that was pulled out of the Scanner.
 	 * Note that this one's called on Tokens that represent <b>all</b>
 	 * types of tokens rather than just StartTag/EndTag tokens, the
 	 * way the XML one would get.
 	 */
	public void processNextToken (Token n) throws IOException, TokenException
		{
		boolean isEndTag ;
		boolean needToStartParent, needToEndParent ;
		int tokenType ;

		next = n ;
		tokenType = n.type ;

		// text token
		if (tokenType == Token.TEXT)
			{
			Node r = new TextNode(root,n) ;
			r.position = getNextPosition() ;
			r.isComplete(true) ;
			current.addChild(r) ;
			}

		// start, end or empty tag
		else if ((tokenType == Token.STARTELEMENT) || (tokenType == Token.ENDELEMENT) || (tokenType == Token.EMPTYELEMENT))
			{
			// type determination
			isEndTag = (tokenType == Token.ENDELEMENT) ;

			// determine what the current token's type is
			nextHtmlType = HtmlType.getType(n.localName) ;
			needToStartParent = needToEndParent = false ;

			// step 1: close tag handling before new-token processing
			if (parent != null)
				{
				// set up the basic conditions of needToStartParent and needToEndParent
				needToStartParent = parent.getLocalNameWm() == n.localName ;
				needToEndParent = parent.getHtmlType().willEndTag(n,nextHtmlType) ;
				}

			// An end tag that matches the parent, or a start tag that both matches the parent and
			// is ended by it, closes just the innermost element.
			if (((isEndTag && needToStartParent) || (!isEndTag && needToEndParent && needToStartParent)))
				// in there we know we have to close the current parent.
				closeParent(openAtoms.size()-1) ;

			else
				{
				if (needToEndParent)
					{
					int naked = openAtoms.size() ;
					// Open elements are popped from the innermost outward while the parent's type
					// says the new tag ends it, stopping right after the element with the same
					// name is closed.
					while (needToEndParent && (naked > 0) && (!needToStartParent))
						{
						needToStartParent = parent.getLocalNameWm() == n.localName ;
						closeParent(naked-1) ;
						naked -- ;

						if (parent != null)
							needToEndParent = parent.getHtmlType().willEndTag(n,nextHtmlType) ;
						}
					}
				else
				if (isEndTag)
					{
					// find the innermost open element with this name, if any
					Node open = findOpenTag(n.localName) ;

					// An end tag with no matching open element is ignored.
					if (open != null)
						{
						closeSpecific(open) ;
						}
					}
				}

			// step 2: next-token handling: create new Node from the token

			if (!isEndTag)
				{
				Node r = new HtmlElementNode(root,n,nextHtmlType) ;

				// sub-element promotion section
				if (nextHtmlType.wantsParent != null)
					{
					// When the element wants a parent other than the current one, a proxy is also
					// added under the nearest open element with that name; the real node still
					// goes under the current parent.
					if (nextHtmlType.wantsParent != parent.getLocalNameWm())
						 {
						// also list it under the nearest open element it wants as parent
						Node p = findOpenTag(nextHtmlType.wantsParent) ;

						if (p != null) p.addChild(new ProxyNode(r)) ;
						}
					}

				// step 3: add the new Node to the appropriate parent
				if (parent != null)
					{
					// Wrapping the parent's earlier content in an implied paragraph and handling
					// breaks must happen before the new node is added, or it would be wrapped as
					// well.
					if (nextHtmlType == pID) processParagraph(parent) ;
					if (nextHtmlType == bID) processBreak(parent,false) ;

					r.position = getNextPosition() ;
					current.addChild(r) ;

					HtmlType aliasID = nextHtmlType ;

					Name alias = HtmlType.getAlsoAddAs(n.localName) ;

					if (alias != null)
						{
						current.addChild(new NamedProxyNode(alias,r)) ;
						// The alias proxy is placed under the root as well, so aliased elements
						// can be found from the document level; at the root one proxy is enough.
						if (current != root) root.addChild(new NamedProxyNode(alias,r)) ;
						}
					}

				// Empty elements are complete right away; others become the
				// new parent and stay open until they are closed.
				if ((nextHtmlType == null) || nextHtmlType.isEmpty)
					r.isComplete(true) ;

				else
					{
					// a paragraph under a parent that allows no paragraphs
					// is not opened
					if ((nextHtmlType == pID) && (!parent.getHtmlType().allowPara))
						r.isComplete(true) ;

					else
						{
						depth ++ ;
						setParent(r) ;
						openAtoms.addElement(r) ;
						}
					}
				}
			}

		lastEndSourceIndex = n.endSourceOffset ;
		}

	void completeDocumentTree () throws TokenException
		{
 		Node o ;

		next = null ;
		// Links are gathered while current is still the innermost open element, before the closing
		// loop below moves it.
		tokenSource.close() ;

		// root is done at this point.
		root.isComplete(true) ;
		processLinks() ;

		// Close all open tags
		for (int i=openAtoms.size()-1; i>=0; i--)
			closeParent(i) ;

		// search for the last non-false child to give our end-point
		o = root.getLastLoadedChild() ;
		while ((o != null) && (o.isFalseNode())) o = root.getPreviousSiblingOfChild(o) ;
		if ((o != null) && (o.getEndSourceIndex() >= 0L))
			{
			root.startSourceIndex = 0L ;
			root.endSourceIndex = o.getEndSourceIndex() ;
			}
		}

	/**
	 * Wraps the non-false children of parent into an implied paragraph,
	 * unless parent allows no paragraphs, has no non-false children, or
	 * already has a paragraph among its children.
	 */
	void processParagraph (Node parent) throws TokenException
		{
		Node o, c, n ;

		if (!parent.getHtmlType().allowPara) return ;

		// skip over false nodes
		o = parent.getFirstLoadedChild() ;
		while ((o != null) && (o.isFalseNode())) o = o.next ;
		if (o == null) return ;

		do
			{
			// nothing to do if there already is a paragraph
			if (o.getLocalNameWm() == pName) return ;
			o = o.next ;
			}
		while (o != null) ;

		o = new CustomRegionNode(root,pName,pID) ;
		o.position = getNextPosition() ;

		c = parent.getFirstLoadedChild() ;

		while (c != null)
			{
			// if we have any <br>'s in the stuff we're
			// copying, process them right now.
			n = c.next ;

			if (!c.isFalseNode ()) 
				{
				if (c.getHtmlType() == bID) processBreak(o,false) ;
				o.addChild(c) ;
				}

			c = n ;
			}

		// append a line to the newly-created paragraph
		processBreak(o,true) ;

		// Add the paragraph in.
		parent.addChild(o) ;
		}

		/**
		 * Scans the children of the current node for <a> elements whose
		 * href contains a '#' and adds a LINK proxy for each of them.
		 */
		private void processLinks () throws TokenException
			{
			Node o, lasterChild ;
			String href ;

			o = current.getFirstLoadedChild() ;

			if (o != null)
				{
				try
					{
					lasterChild = current.getLastLoadedChild() ;

					while (o != null)
						{
						if (o.getLocalNameWm() == aName)
							{
							href = o.getAttributeValue(null,hrefName) ;
							if ((href != null) && (href.indexOf('#') >= 0))
								current.addChild(new NamedProxyNode(linkName,o)) ;
							}

						// Iteration stops at the child that was last when the loop began, so
						// proxies appended during the loop are not visited themselves.
						if (o == lasterChild) o = null ;
						else o = current.getNextSiblingOfChild(o) ;
						}
					}

				catch (WMDocumentException x)
					{
					throw new TokenException(x.getMessage()) ;
					}
				}
			}

	/**
	 * Adds a LINE node as a foster child of parent, spanning the children
	 * that follow its last break.
	 * <p>
	 * closeIt indicates that the argument <code>parent</code> is
	 * being closed; then nothing is added unless parent has a BR child
	 * that is not its last child.
	 */
	void processBreak (Node parent,boolean closeIt) throws TokenException
		{
		Node n ;
		Node b ;

		// skip over false nodes; nothing to do without a real child
		n = parent.getFirstLoadedChild() ;
		while ((n != null) && (n.isFalseNode())) n = n.next ;
		if (n == null) return ;

		b = parent.getLastLoadedChild() ;

		if (closeIt)
			{
			// find the first BR node which is a child of parent
			try
				{
				// Returns when no BR is found before the last child; a BR found there is handled
				// by the check on the last break further down.
				while (n.getLocalNameWm() != brName)
					{
					if (n == b) return ;
					n = parent.getNextSiblingOfChild(n) ;
					}
				}

			catch (WMDocumentException x)
				{
				throw new TokenException(x.getMessage()) ;
				}
			}

		// find the last break among the children
		n = b ;
		while (n != null)
			{
			if (!n.isFalseNode() && (n.getHtmlType() == bID)) break ;
			n = parent.getPreviousSiblingOfChild(n) ;
			}

		// if the last child is a break, skip
		if (closeIt && (n == b)) return ;

		// the line starts after that break, or at the first child
		if (n == null)
			{
			n = parent.getFirstLoadedChild() ;
			}

		else
			n = parent.getNextLoadedChild(n) ;

		// When nothing follows the last break, an empty complete LINE placeholder is used instead
		// of a region.
		if (n == null)
			{
			n = new FalseElementNode(root,lineName,lineID) ;
			n.isComplete(true) ;
			}

		else
			n = new SiblingRegionNode(root,n,b,lineName,lineID) ;

		n.position = getNextPosition() ;
		// A foster child is linked in without becoming owned by parent, so the LINE does not take
		// over the nodes it spans.
		parent.addFosterChild(n) ;
		}

	void closeSpecific (Node n) throws TokenException
		{
		int pos = openAtoms.indexOf(n) ;
		if (pos < 0) return ;

		pos ++ ;

		// Every element opened inside n is marked complete without being closed itself, and those
		// entries are removed from the stack here before n is closed.
		for (int i=openAtoms.size(); --i>=pos; )
			{
			((Node)openAtoms.elementAt(i)).isComplete(true) ;
			openAtoms.removeElementAt(i) ;
			depth -- ;
			}

		setParent(n) ;
		// pos-1 is n's own index on the open stack.
		closeParent(pos-1) ;
		}

	void closeParent (int pos) throws TokenException
		{
		// THIS METHOD ASSUMES THAT PARENT IS VALID AND THAT PARENT
		// OUGHT NOW TO BE COMPLETED. IT IS LIABLE TO THROW AN ERROR
		// IF ASSUMPTIONS ARE VIOLATED!

		String txt ;
		Node n ;
		Node l ;
		Node line ;
		String nextLine ;
		int i, pos2 ;
		boolean done ;

		// An end tag matching parent ends it at the token's end offset;
		// otherwise parent ends where the previous token ended.
		if ((next != null) && (parent.getLocalNameWm() == next.localName) &&
			(next.type == Token.ENDELEMENT))
			((ElementNodeBase)parent).endSourceIndex = next.endSourceOffset ;
		else
			((ElementNodeBase)parent).endSourceIndex = lastEndSourceIndex ;

		// Removing by pos assumes pos is parent's index on the open stack, normally the top.
		openAtoms.removeElementAt(pos) ;
		n = parent.getLastLoadedChild() ;

		// On a start or end tag, split the text of parent into LINE nodes,
		// one for each line.
		if ((next != null) && ((next.type == Token.STARTELEMENT) || (next.type == Token.ENDELEMENT)) &&
			(!nextHtmlType.squeeze))
			{
			if (n != null)
				{
				// Temporarily mark the chain of last loaded children as last
				// siblings while the text is read, saving the old flags.
				lastSiblingStack.reset() ;
				l = n ;
				do
					{
					lastSiblingStack.addBoolean(l.isLastSibling()) ;
					l.isLastSibling(true) ;
					l = l.getLastLoadedChild() ;
					}
				while (l != null) ;

				try
					{
					// Replacing \r with \n turns \r\n into two newlines; the loop below skips the
					// second one.
					txt = parent.getText().replace('\r','\n') ;
					}

				catch (WMDocumentException x)
					{
					throw new TokenException(x.getMessage()) ;
					}
				}

			else txt = "" ;

			// restore the saved last-sibling flags
			if (n != null)
				{
				l = n ;
				for (i=0; i<lastSiblingStack.size(); i++)
					{
					l.isLastSibling(lastSiblingStack.booleanAt(i)) ;
					l = l.getLastLoadedChild() ;
					}
				}

			nextLine = null ;
			pos2 = 0 ;
			i = 0 ;

			done = false ;
			while (!done && (i < txt.length()))
				{
				pos2 = txt.indexOf('\n',i) ;

				if (pos2 >= 0)
					{
					// we found a newline
					nextLine = txt.substring(i,pos2) ;
					i = pos2 + 1 ;
					// a \r\n line ending has become two newlines;
					// skip the second one.
					if ((pos2 + 1 < txt.length() - 1) && (txt.charAt(pos2+1) == '\n')) i ++ ;
					}

				else if (i < txt.length())
					{
					// we did NOT find a newline
					nextLine = txt.substring(i) ;
					done = true ;
					// pos2 is -1 here, so i becomes 0; the done flag is what ends the loop.
					i = pos2 + 1 ;
					}

				// nextLine keeps its earlier value when no branch sets it, so each pass of the
				// loop adds a line.
				if (nextLine != null)
					{
					line = new FalseTextElementNode(root,nextLine,lineName,lineID) ;
					line.position = getNextPosition() ;
					parent.addChild(line) ;
					}
				}
			}

		// A line after the last break is added for each closed element.
		processBreak(parent,true) ;

		// tree completion point
		parent.isComplete(true) ;

		if (openAtoms.size() > 0)
			{
			setParent((Node)openAtoms.lastElement()) ;
			}

		else
			setParent(null) ;

		// depth moves with the open-stack pops; after the root is closed, current falls back to
		// root.
		depth -- ;
		}

	Node findOpenTag (Name key)
		{
		int i ;
		Node n ;

		// The search runs from the innermost open element outward, so the nearest match wins.
		for (i=openAtoms.size(); i>0; i--)
			{
			n = (Node)openAtoms.elementAt(i-1) ;

			if (key == n.getLocalNameWm())
				return n ;
			}

		return null ;
		}
		
	/** 
	 * Useful for debugging.
	 */
	String listOpen ()
		{
		StringBuffer sb = new StringBuffer() ;

		for (int i=0; i<openAtoms.size(); i++)
			{
			sb.append("<" + ((Node)openAtoms.elementAt(i)).getLocalNameWm() + "> ") ;
			}

		sb.append(" -- <" + next.localName +">") ;

		return sb.toString() ;
		}

	int getNextPosition ()
		{
		// Positions are counted per document through the root, not per builder.
		root.lastPosition += POSITION_DELTA ;
		return root.lastPosition ;
		}
	}
