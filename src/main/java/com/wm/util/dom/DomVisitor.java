package com.wm.util.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Descends DOM nodes, counting the nodes, elements and attributes visited.
 *
 */
public class DomVisitor
{
	/**
	 * anchorNode is never read or written in this class.
	 */
	Node currentNode, anchorNode;
	int count = 0, ecount = 0, acount = 0;

	/**
	 *  Reset the visitor's counters to their initial state.
	 */
	public void reset()
	{
		count = 0;
		ecount = 0;
		acount = 0;
	}

	/**
	 *  Get the current or latest node visited.
	 *
	 * @return	current node for this visitor
	 */
	public Node getCurrent()
	{
		return currentNode;
	}

	/**
	 *  Set the current node for this visitor.
	 *
	 * @param	node	new node to be set for this visitor
	 */
	public void setCurrent(Node node)
	{
		currentNode = node;
	}

	/**
	 * Constructor of the DomVisitor class.
	 *
	 * @param	node_	node to traverse
	 */
	public DomVisitor(Node node_)
	{

		currentNode = node_;

	}

	/**
	 * Traverses the tree starting from the current node as root. Each next level of children will be checked
	 * for sibling nodes and traversed accordingly. Only the visited nodes are counted.
	 */
	public void visitAll()
	{
		// Recursion reads from currentNode and moves it to each child. Afterwards currentNode is
		// left on the last node visited, not the starting node.
		Node here, next;
		here = currentNode;

		for (next = here.getFirstChild(); next != null;)
		{
			currentNode = next;
			// The starting node itself is not counted, only its descendants. The counts add up
			// across calls until reset() is called.
			count++;
			visitAll();
			next = next.getNextSibling();
		}
	}

	/**
	 * Traverses the tree starting from the current node as root, reading the information of each node.
	 * Each next level of children will be checked for sibling nodes and traversed accordingly. Unlike
	 * visitAll(), this also counts the elements and attributes visited.
	 */
	public void getAll()
	{
		Node here, next;
		here = currentNode;

		short t;
		//
		here.getNodeValue();
		t = here.getNodeType();
		if (t == Node.ELEMENT_NODE)
		{
			//
			Element e = (Element) here;
			//
			ecount++;
			e.getLocalName();
			e.getNamespaceURI();
			//
			NamedNodeMap attribs = e.getAttributes();
			for (int index = 0; index < attribs.getLength(); index++)
			{
				acount++;
				Attr a = (Attr)attribs.item(index);
				a.getLocalName();
				a.getValue();
			}
		}

		for (next = here.getFirstChild(); next != null;)
		{
			currentNode = next;
			count++;
			getAll();
			next = next.getNextSibling();
		}
	}

	/**
	 * returns the amount of nodes (elements, text, etc.) visited on one traversing
	 * cycle. Invoked after a traversal.
	 *
	 * @return nodes count
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * returns the amount of elements in the document, visited on the traversing cycle
	 * Invoked after a traversal.
	 *
	 * @return element count
	 */
	public int getElementCount()
	{
		return ecount;
	}

	/**
	 * returns the amount of attributes in the document, visited on the traversing cycle
	 * Invoked after a traversal.
	 *
	 * @return attributes count
	 */
	public int getAttrCount()
	{
		return acount;
	}
}
