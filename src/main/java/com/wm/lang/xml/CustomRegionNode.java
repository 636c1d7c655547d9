/*
 * Acts as an element-typed region node named by `localname`, with optional HTML type settings and
 * children kept in the inherited `children` vector. It reports itself as a false node that is
 * always complete and query-returnable. Generated tags are a bare `<name>` and `</name>`, while
 * original markup is just the children's original markup in order. Sibling lookups scan the vector
 * by identity, and text extraction squeezes whitespace unless the HTML type turns squeezing off.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

class CustomRegionNode extends GeneralRegionNode
    {
    Name localname;
    HtmlType htmlType;

    CustomRegionNode(Document doc, Name name, HtmlType htmlType)
        {
        super(doc);
        this.localname = name;
        this.htmlType = htmlType;
        }


    /**
     * Copies the name and HTML type references; the child list is left to the superclass copy
     * constructor.
     */
    private CustomRegionNode(CustomRegionNode node)
        {
        super(node);
        this.localname = node.localname;
        this.htmlType = node.htmlType;
        }


    public boolean isFalseNode()
        {
        return true;
        }


    public boolean isQueryReturnable()
        {
        // custom regions are always query-returnable
        return true;
        }


    public boolean isComplete()
        {
        return true;
        }


    public boolean appendGeneratedStartTag(StringBuffer sb)
        {
        // Writes only the name, never attributes, for example `<td>`.
        sb.append('<');
        sb.append(this.localname);
        sb.append('>');

        return false;
        }


    void appendGeneratedEndTag(StringBuffer sb)
        {
        sb.append("</");
        sb.append(this.localname);
        sb.append('>');
        }


    public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException
        {
        // Adds no tags of its own and emits each child's original markup in vector order.
        for (int i = 0; i < this.children.size(); i++)
            {
            ((Node)children.elementAt(i)).appendOriginalMarkup(sb);
            }
        }

    // ElementNode implementation ************************************************************************

    public Name getLocalNameWm()
        {
        return this.localname;
        }


    public short getNodeType()
        {
        return ELEMENT_NODE;
        }


    public HtmlType getHtmlType()
        {
        return this.htmlType;
        }


    public Node getFirstChildWm() throws WMDocumentException
        {
        // Children come from the vector, so an empty region gives null.
        return (children.size() == 0) ? null : ((Node)children.elementAt(0));
        }


    public Node getLastChildWm() throws WMDocumentException
        {
        return (children.size() == 0) ? null : ((Node)children.elementAt(children.size() - 1));
        }    


    /**
     * Linear scan with reference equality: for children [a, b, c], b gives a. The first child, or
     * a node that is not a child, gives null.
     */
    public Node getPreviousSiblingOfChild(Node child)
        {
        int childCount = children.size();
        Node previous = null;

        for (int i = 0; i < childCount; i++)
            {
            Node current = (Node)children.elementAt(i);
            if (current == child)
                {
                return previous;
                }
            else
                {
                previous = current;
                }
            }

        return null;
        }


    /**
     * Same scan as above: for [a, b, c], b gives c, while c or a node that is not a child gives
     * null.
     */
    public Node getNextSiblingOfChild(Node child)
        {
        int childCount = children.size();
        for (int i = 0; i < childCount; i++)
            {
            Node current = (Node)children.elementAt(i);
            if (current == child)
                {
                // found current. return next
                i++;
                if (i == childCount)
                    {
                    // there is no next
                    return null;
                    }
                else
                    {
                    return (Node)children.elementAt(i);
                    }
                }
            }

        return null;
        }


    public String getText() throws WMDocumentException
        {
        StringBuffer sb = new StringBuffer();
        // Squeezed text is used when there is no HTML type or its `squeeze` flag is set; otherwise
        // the text is kept as is.
        if ((htmlType == null) || htmlType.squeeze)
            {
            appendSqueezedText(sb, true, false);
            }
        else
            {
            appendText(sb, true);
             }
        return sb.toString();
        }


    public Node getClone()
        {
        return new CustomRegionNode(this);
        }


    /**
     * Appends the node and makes this region its parent.
     */
    public void addChild(Node node)
        {
        this.children.addElement(node);
        node.parent = this;
        }


    /**
     * Appends without changing the node's `parent`, so it stays attached to its previous parent.
     */
    public void addFosterChild(Node node)
        {
        this.children.addElement(node);
        }
    }
