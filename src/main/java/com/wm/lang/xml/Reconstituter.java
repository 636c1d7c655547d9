package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;

/**
 * Base class for reconstituting a document into a StringBuffer. When reconstituting a document for a subset of
 * filters, the nodes not impacted by the modification are output using the immediate source, rather than
 * having their markup re-generated.
 * <p>
 * To use a Reconstituter, the caller must subclass the Reconstituter and override the
 * updateNode() method. This method determines whether the specific type of node has been modified or
 * contains a modification.
 * </p>
 */
public abstract class Reconstituter {

    Document doc;
    StringBuffer sb;
    /**
     * This is the source offset up to which the output has been written; source text from here on
     * has not been copied yet.
     */
    long sourceStart = 0;

    /**
     * Creates a new Reconstituter that regenerates based on changes to the targeted document
     *
     * @param targetDoc	the document to be potentially targeted
     * @exception	WMDocumentException	a document-related error occurred during the processing
     */
    public Reconstituter(Document targetDoc) throws WMDocumentException {
        // Reconstitution needs source offsets kept by the WM parser; a document built any other
        // way is turned down here, before any state is set.
        if (!targetDoc.usesWMParser()) {
            throw new WMDocumentException(
                    WMDocumentExceptionBundle.class,
                    WMDocumentExceptionBundle.SAX_NO_INFO_FOR_WEBTAP,
                    "");
        }
        doc = targetDoc;
    }

    /**
     * Reconstitutes a source document into a StringBuffer, by traversing the document tree and outputting
     * nodes that either contain the modification or are part of regeneration.
     *
     * @param targetSb	StringBuffer to hold the markup
     * @exception	WMDocumentException	a document-related error occurred during the processing
     */
    public void reconstitute(StringBuffer targetSb)
            throws WMDocumentException {
        sb = targetSb;
        // Resetting to 0 lets the same instance be used again for another buffer.
        sourceStart = 0;
        recurse(doc);
        // This copies the source text after the last regenerated node, for example a trailing
        // comment or whitespace after the root.
        if (sourceStart < doc.sourceBuffer.size())
            doc.sourceBuffer.appendString(sb, sourceStart, doc.sourceBuffer.size());
    }

    /**
     * Processes an individual node that is being reconstituted. This method determines whether the node
     * must have its markup regenerated.
     *
     * @param node	node to process
     * @return	false if the node is not contributing to the matching, else true.
     * @exception	WMDocumentException	a document-related error occurred during the processing
     */
    public abstract boolean updateNode(Node node) throws WMDocumentException;

    void recurse(Node node) throws WMDocumentException {
        for (node = node.getFirstChildWm(); node != null; node = node.getNextSiblingWm()) {
            if (!node.isFalseNode()) {
                // A node is regenerated when the subclass reports a change or when the node is
                // qualified; otherwise its source stays in the gap and is copied later.
                if (updateNode(node) || node.isQualified()) {
                    long nodeStart = node.getStartSourceIndex();
                    // Unchanged source between the last output point and this node is copied
                    // through as it stands.
                    if (sourceStart < nodeStart)
                        doc.sourceBuffer.appendString(sb, sourceStart, nodeStart);
                    // element nodes regenerate only their start tag
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        node.appendGeneratedStartTag(sb);
                        // Only the start tag is regenerated, so output resumes at the end of the
                        // start tag and the children are handled by the recursion below.
                        sourceStart = Math.max(sourceStart, node.getEndStartTagIndex());
                    } else {
                        node.appendGeneratedMarkup(sb);
                        // Non-element nodes are regenerated whole, so their full source range is
                        // skipped.
                        sourceStart = Math.max(sourceStart, node.getEndSourceIndex());
                    }
                }
                // Descendants are visited even when this node was regenerated; for non-elements
                // their source lies before sourceStart, so it is not copied a second time.
                recurse(node);
            }
        }
    }
}
