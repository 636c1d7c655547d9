package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * A synthetic element holding one line of the text of an HTML element, as a single text child.
 */
class FalseTextElementNode extends FalseElementNode
    {
    FalseTextElementNode(Document doc, String text, Name name, HtmlType htmlType)
        {
        super(doc, name, htmlType);
        TextNode textNode = new TextNode(doc, text);
        // Marked complete before it is added, as the node holds its whole text from the start.
        textNode.isComplete(true);
        addChild(textNode);
        }
    }
