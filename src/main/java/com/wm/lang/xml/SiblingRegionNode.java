package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * A synthetic element spanning the siblings from a first to a last node of the same parent,
 * such as a LINE of an HTML element or a region that Document.getRegionNode gives. The spanned
 * nodes are listed as foster children: they keep their own parent.
 */
class SiblingRegionNode extends CustomRegionNode
    {
    SiblingRegionNode(Document doc, Node first, Node last, Name name, HtmlType htmlType)
        {
        super(doc, name, htmlType);
        Node parent = first.getParent();
        Node n = first;
        // Stops at last or when the siblings run out. If last is not a later sibling of first, the
        // region runs to the end of the parent.
        while (n != null)
            {
            addFosterChild(n);
            if (n == last)
                break;
            // A parentless first is walked through its next links.
            n = (parent != null) ? parent.getNextLoadedChild(n) : n.next;
            }
        }
    }
