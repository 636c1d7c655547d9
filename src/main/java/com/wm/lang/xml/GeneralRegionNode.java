package com.wm.lang.xml;

import com.wm.util.List;

abstract class GeneralRegionNode extends SourceNode
	{
	/**
	 * List of child Nodes underneath this element, in document order.
	 */
	List children = new List(4) ;

	GeneralRegionNode (Document d)
		{
		super(d) ;
		}

	GeneralRegionNode (GeneralRegionNode n)
		{
		super(n) ;
		// The copy shares the same children List object, so adding or removing a child through
		// either node changes both.
		children = n.children ;
		}

	public boolean isComplete ()
		{
		return true ;
		}

	/**
	 * appends the generated markup for this node and its non-false
	 * children.
	 */
	public void appendGeneratedMarkup (StringBuffer buffer) throws WMDocumentException
		{
		Node child ;
		// The start tag is written first; its result says whether the element was emitted as
		// empty, in which case no end tag follows.
		boolean empty = appendGeneratedStartTag(buffer) ;
		int naked, i ;
		naked = children.size() ;

		for (i=0; i<naked; i++)
			{
			child = (Node)children.elementAt(i) ;
			if (!(child.isFalseNode()))
				child.appendGeneratedMarkup(buffer) ;
			}

		if (!empty)
			appendGeneratedEndTag(buffer) ;
		}

	/**
	 * Returns the first child that is not a false node, or null.
	 */
	public Node getFirstRealChild () throws WMDocumentException
		{
		int i ;
		Node result ;

		if (children.size() == 0) return null ;

		// The index is advanced inside the body so that the false-node test sees each child
		// exactly once.
		for (i=0; i<children.size();)
			{
			result = (Node)children.elementAt(i++) ;

			if (!result.isFalseNode())
				return result ;
			}

		return null ;
		}

	/**
	 * Returns the first child, false nodes included. Do not call unless
	 * you're willing to handle foster elements.
	 */
	public Node getFirstLoadedChild ()
		{
		return (children.size() == 0)?null:(Node)children.elementAt(0) ;
		}

	/**
	 * Returns the child that follows the given one, false nodes included,
	 * so you can use it repeatedly to retrieve all the children.
	 */
	public Node getNextLoadedChild (Node previous)
		{
		int i ;

		for (i = 0; i < children.size(); i++)
			{
			if (children.elementAt(i) == previous) break ;
			}

		// If previous is not found, i ends at size() and becomes size()+1 here, so the method
		// returns null instead of the first child.
		i++ ;

		return (i<children.size())?(Node)children.elementAt(i):null ;
		}

	public short getNodeType ()
		{
		return ELEMENT_NODE ;
		}

	/**
	 * Returns the last child that is not a false node, or null.
	 */
	public Node getLastRealChild () throws WMDocumentException
		{
		int i ;
		Node result ;

		if (children.size() == 0) return null ;
	
		// search from the end toward the beginning of the list
		for (i=children.size(); --i>=0; )
			{
			result = (Node)children.elementAt(i) ;
			if (!result.isFalseNode())
				return result ;
			}
			
		return null ;
		}

	/**
	 * returns the last non-false-node sibling underneath this parent
	 * which precedes the argument.
	 * <p>
	 * Returns null if there is no such sibling, or if the argument is not
	 * found among the children.
	 */
	public Node getPreviousRealSiblingOfChild (Node ref)
		{
		int i ;
		Node result ;

		result = null ;
		for (i=0; i<children.size(); i++)
			{
			// Returns the most recent real child seen before ref, which is null when ref is the
			// first real child.
			if (children.elementAt(i) == ref) return result ;
			if (!(((Node)children.elementAt(i)).isFalseNode())) result = (Node)children.elementAt(i) ;
			}
		
		return null ;
		}

	/**
 	 * finds the next non-false-nodish sibling of the indicated child node
 	 * returns null if that node is explicitly last in the children List,
 	 * or if we can't find Node argument anywhere among our children.
 	 */
	public Node getNextRealSiblingOfChild (Node previous)
		{
		int i ;
		Node result ;

		for (i = 0; i < children.size(); i++)
			{
			result = (Node)children.elementAt(i) ;

			if (result == previous)
				{
				// Advancing past previous; when it was the last child there is no next sibling.
				if (++i == children.size()) return null ;

				result = (Node)children.elementAt(i) ;

				while (result.isFalseNode())
					{
					if (++i == children.size()) break ;
					result = (Node)children.elementAt(i) ;
					}

				// If only false nodes followed previous, i reached size() and the last false node
				// must not be returned.
				return (i == children.size())?null:result ;
				}
			}

		// previous wasn't found anywhere in the list
		return null ;
		}

	public Node getLastLoadedChild ()
		{
		return (children.size() == 0)?null:(Node)children.elementAt(children.size() - 1) ;
		}

	public String getTextAsData () throws WMDocumentException
		{
		StringBuffer s = new StringBuffer() ;
		appendTextAsData(s,this) ;
		return s.toString() ;
		}

	public String getTextOfChildren() throws WMDocumentException
		{
		StringBuffer s = new StringBuffer() ;
		// NOTE that this method should not report the text of false children!
		appendSqueezedText(s,false,false) ;
		return s.toString() ;
		}

	/**
	 * This method is used by the document builder class to support text
	 * access by pulling text from the node's children. The all parameter
	 * indicates whether or not to decend into children if they're not TextNodes.
	 */
	void appendText (StringBuffer b,boolean all) throws WMDocumentException
		{
		int i, naked ;
		Node result ;

		naked = children.size() ;
		if (naked == 0) return ;

		for (i=0; i<naked; i++)
			{
			result = (Node)children.elementAt(i) ;
			if (result.isFalseNode()) continue ;
			// Without all, only direct text children contribute; with all, element children append
			// their own text too.
			if (all || result.isTextNode()) result.appendText(b,all);
			}
		}

	/**
	 * appends the whitespace-squeezed text of the non-false children and
	 * returns whether the text ends in whitespace.
	 */
	boolean appendSqueezedText (StringBuffer buffer,boolean descend,boolean ws) throws WMDocumentException
		{
		int i, naked ;
		Node result ;

		naked = children.size() ;
		if (naked == 0) return ws ;

		for (i=0; i<naked; i++)
			{
			result = (Node)children.elementAt(i) ;
			if (result.isFalseNode()) continue ;
			// The whitespace flag is threaded through each child so runs of whitespace across
			// child boundaries collapse into one.
			if (descend || result.isTextNode()) ws = result.appendSqueezedText(buffer,descend,ws) ;
			}

		return ws ;
		}

	}
