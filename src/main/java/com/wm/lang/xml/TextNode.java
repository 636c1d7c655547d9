package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

import org.w3c.dom.Text;

/**
 * A text node represents the text of the document. Text nodes either reference the
 * source buffer or use a String object. When deriving a text node from this one, the
 * derived text node should understand how to interpret constructors based on a source
 * buffer (startSourceIndex, endSourceIndex, sourceBuffer) and a variant given a text string.
 *
 */
public class TextNode extends TextNodeBase implements Text {

    public TextNode(Document doc, String inputtext) {
        super(doc, inputtext);
    }

    /**
     * Constructs a TextNode from a token. Text is copied from the token if available, otherwise
     * the source extents are copied from the supplied token.
     *
     * @param doc		document to which this node belongs
     * @param token		token to use for source position or for text
     */
    public TextNode(Document doc, Token token) {
        super(doc, token);
        // The superclass constructor already sets these fields the same way; they are set again
        // here with the same values.
        text = token.getText();
        startTextIndex = token.getStartTextIndex();
        endTextIndex = token.getEndTextIndex();
        // When the token has no text offsets, the whole source range stands in as the text.
        if (startTextIndex == -1) {
            startTextIndex = token.getStartSourceIndex();
            endTextIndex = token.getEndSourceIndex();
        }
    }

    /**
     * Constructs TextNode from an existing TextNode object.
     *
     * @param node		source node to copy state from
     */
    protected TextNode(TextNode node) {
        super(node);
        text = node.getText();
        setStartTextIndex(node.getStartTextIndex());
        setEndTextIndex(node.getEndTextIndex());
    }

  /**
   * Returns the type of the node.
   *
   * @return the type of this node
   */
    public short getNodeType() {
        // 3 is the DOM node type code for a text node.
        return org.w3c.dom.Node.TEXT_NODE;
    }

    /**
     * All classes derived from TextNode are text nodes.
     *
     * @return true
     */
    public boolean isTextNode() {
        return true;
    }

    /**
     * Returns a clone of this TextNode.
     *
     * @return the cloned TextNode
     */
    public Node getClone() {
        return new TextNode(this);
    }

    public static final TextNode create(Document doc, String inputText) {
        return new TextNode(doc, inputText);
    }

    public String getNodeName(){
        return "#text";
    }
    public org.w3c.dom.Node cloneNode(boolean deep){
        return new TextNode(this);
    }

    protected Text createSameTypeNode(String text) {
        // splitText creates its second half through this method, so the new node is a plain text
        // node from the owning document.
        return getDocument().createTextNode(text);
    }

}
