package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;

/**
 * Base class for all classes of nodes that contain source offsets. The purpose of this class is to
 * encapsulate the startSourceIndex and endSourceIndex for a lexical source token.
 */
public abstract class SourceNode extends Node {

    /**
     * -1 means there is no source range; appendOriginalMarkup then falls back to the generated
     * markup.
     */
    long startSourceIndex = -1;
    long endSourceIndex = -1;

    /**
     * Constructs a SourceNode object with no namespace position or source index.
     */
    SourceNode() {
        super();
    }

    /**
     * Constructs a SourceNode object with no namespace scope position.
     *
     * @param document		document to which this node belongs
     */
    public SourceNode(Document document) {
        super(document);
    }

    /**
     * Constructs a SourceNode object with no namespace scope position.
     *
     * @param document		document to which this node belongs
     * @param token			token to contribute all state for this node
     */
    protected SourceNode(Document document, Token token) {
        super(document);
        startSourceIndex = token.getStartSourceIndex();
        endSourceIndex = token.getEndSourceIndex();
    }

    /**
     * Constructs a SourceNode object from an existing SourceNode object.
     *
     * @param node		source node object from which to share state
     */
    protected SourceNode(SourceNode node) {
        super(node);
        startSourceIndex = node.startSourceIndex;
        endSourceIndex = node.endSourceIndex;
    }

    /**
     * Returns the start source index for this element.
     *
     * @return  the start source index
     */
    long getStartSourceIndex() {
        return startSourceIndex;
    }

    /**
     * Returns the end source index; or equivalently, the source index following the last
     * character of this element.
     *
     * @return  the end source index
     */
    long getEndSourceIndex() {
        return endSourceIndex;
    }

    public void appendOriginalMarkup(StringBuffer sb)
            throws WMDocumentException {
        DocumentTreeBuilder tb = document.getTreeBuilder();
        while (tb != null && !isComplete() && tb.processNextToken());
        if (startSourceIndex < 0)
            appendGeneratedMarkup(sb);
        else
            document.sourceBuffer.appendString(sb, startSourceIndex, endSourceIndex);
    }

}
