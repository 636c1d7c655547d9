package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;

/**
 * Iterates in document order over the elements below a node that meet any of the criteria,
 * loading the document as it goes. The subtree of a returned node is not searched. With a moving
 * window, each returned node is removed from the tree when the next one is asked for, so a large
 * document can be walked without keeping what was already seen.
 */
public class NodeIterator {
    Node top;
    NodeCriterion[] criteria;   // null means every node
    boolean movingWindow;
    Node result;                // last node returned, or null when done

    public NodeIterator(Node start, NodeCriterion[] criteria, boolean movingWindow) throws WMDocumentException {
        if (start == null)
            throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NODE_REFERENCE_NULL, "");
        this.top = start;
        this.criteria = criteria;
        this.movingWindow = movingWindow;
        this.result = start;
    }

    public Node getNextNode() throws WMDocumentException {
        if (result == null)
            return null;
        Node lastNode = result;
        // The previous result is detached only after the next node is found, because the walk goes
        // on from it. top is never released.
        Node released = (movingWindow && result != top) ? result : null;
        while (true) {
            Node testNode = null;
            // The children of a node that was returned are not searched. Only top and nodes passed
            // over are descended into.
            if (lastNode == top || lastNode != result)
                testNode = lastNode.getFirstChildWm();
            // A top with no children yields nothing. result is cleared so that later calls return
            // null at once.
            if (testNode == null && lastNode == top) {
                result = null;
                return null;
            }
            if (testNode == null) {
                testNode = lastNode.getNextSiblingWm();
                Node up = lastNode;
                while (testNode == null) {
                    up = up.getParent();
                    // Climbing back to top, or off the tree, ends the walk, since the siblings of
                    // top are outside it. The last result is still released.
                    if (up == null || up == top) {
                        release(released);
                        result = null;
                        return null;
                    }
                    testNode = up.getNextSiblingWm();
                }
            }
            lastNode = testNode;
            if (criteria == null)
                break;
            boolean found = false;
            // Criteria are tried from last to first, and any one match is enough.
            for (int i = criteria.length; --i >= 0 && !found;)
                found = criteria[i].isSatisfiedBy(testNode);
            if (found)
                break;
        }
        release(released);
        result = lastNode;
        return result;
    }

    void release(Node node) {
        // A node that is already detached is left as it is.
        if (node != null && node.getParent() != null)
            node.getParent().removeChild(node);
    }
}
