package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * A synthetic element that the HTML tree builder adds, such as an empty LINE after the last
 * break of an element. It is not part of the source markup, but can be found by queries.
 */
class FalseElementNode extends CustomRegionNode
    {
    FalseElementNode(Document doc, Name name, HtmlType htmlType)
        {
        super(doc, name, htmlType);
        }

    public String toString()
        {
        // The suffix marks it as synthetic, so a printed tree tells it apart from elements parsed
        // from the source.
        return ELEMENT_STR + " " + localname + " (synthetic)";
        }
    }
