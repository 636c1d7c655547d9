/*
 * Exposes a tree of IData maps to the XQL evaluator as an ObjectModel: each non-null entry value
 * of an IData, and each non-null element of an IData[], counts as an element child. Attributes,
 * comments, processing instructions, node names and regions are not modelled, so those methods
 * return null, false or nothing, or throw WMDocumentException. Text is read by walking the tree
 * depth first, either joining leaf values raw or trimming scalar leaves and separating them with
 * single spaces. Document-order positions are optional: needNodePositions numbers every entry
 * once, depth first, into a map keyed by parent, and later child additions look their positions up
 * there, otherwise every position is 0. The same numbering walk rejects a tree that contains one
 * of its own ancestors, reporting a path built by buildQueryFromList.
 */
package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.util.HashMap;

/**
 * The constructor is private, so instances come from getObjectModel; each wraps one root IData and
 * owns its own position table.
 */
public class IDataModel
implements ObjectModel
{
    // general model methods

    static ObjectModel getObjectModel (IData tree) { return new IDataModel(tree); }



    /**
     * Appends every non-null leaf beneath target in cursor order with no separators: nested IData
     * values and IData[] elements are descended, String[] elements are appended one after another,
     * and any other value goes through toString. Null entries and null array elements are skipped.
     * Example: {a:" x ", b:{c:"y"}} yields " x y".
     */
    static void recurseAppendRawText (StringBuffer sb, IData target) {
        IDataCursor cursor = target.getCursor();
        while (cursor.next()) {
            Object value = cursor.getValue();
            if (value != null) {
                if (value instanceof IData) {
                    recurseAppendRawText(sb, (IData)value);
                } else if (value instanceof IData[]) {
                    IData[] array = (IData[])value;
                    int len = array.length;
                    for (int i = 0; i < len; i++) {
                        if (array[i] != null) recurseAppendRawText(sb, array[i]);
                    }
                } else if (value instanceof String[]) {
                    String[] array = (String[])value;
                    int len = array.length;
                    for (int i = 0; i < len; i++) {
                        sb.append(array[i]);
                    }
                } else {
                    sb.append(value.toString());
                }
            }
        }
        cursor.destroy();
    }

    /**
     * Like recurseAppendRawText, but scalar leaves pass through appendTrimmedText, so they are
     * trimmed and separated by one space. The flag is threaded through the recursion and returned,
     * so the next value in the caller, even one in a sibling subtree, knows whether a space must
     * come first. String[] elements are appended as they are, with no trimming or separator, and
     * leave the flag unchanged.
     */
    static boolean recurseAppendTextAsData (StringBuffer sb, IData target, boolean sepNeeded) {
        IDataCursor cursor = target.getCursor();
        while (cursor.next()) {
            Object value = cursor.getValue();
            if (value != null) {
                if (value instanceof IData) {
                    sepNeeded = recurseAppendTextAsData(sb, (IData)value, sepNeeded);
                } else if (value instanceof IData[]) {
                    IData[] array = (IData[])value;
                    int len = array.length;
                    for (int i = 0; i < len; i++) {
                        if (array[i] != null) sepNeeded = recurseAppendTextAsData(sb, array[i], sepNeeded);
                    }
                } else if (value instanceof String[]) {
                    String[] array = (String[])value;
                    int len = array.length;
                    for (int i = 0; i < len; i++) {
                        sb.append(array[i]);
                    }
                } else {
                    sepNeeded = appendTrimmedText(sb, value.toString(), sepNeeded);
                }
            }
        }
        cursor.destroy();
        return sepNeeded;
    }

    /**
     * Appends text with leading and trailing whitespace (per Character.isWhitespace) removed,
     * preceded by one space when sepNeeded is set, and returns true. If text is empty or all
     * whitespace, nothing is appended and false is returned. Example: "  ab c " with sepNeeded
     * true appends " ab c"; for "" out starts at -1 and both scans are skipped.
     */
    static boolean appendTrimmedText (StringBuffer sb, String text, boolean sepNeeded) {
        int in = 0;
        int out = text.length()-1;
        while (in <= out) {
            char c = text.charAt(in);
            if (Character.isWhitespace(c)) {
                in++;
            } else {
                break;
            }
        }
        // Reaching here means the character at in is not whitespace, so the backward scan stops at
        // in at the latest and cannot run past the start of the string.
        if (in <= out) {
            while (Character.isWhitespace(text.charAt(out))) {
                out--;
            }
            if (in <= out) {
                if (sepNeeded) sb.append(' ');
                do {
                    sb.append(text.charAt(in));
                } while (++in <= out);
                return true;
            }
        }
        return false;
    }



    // event queries

    @Override
    public com.wm.lang.xql.Relation getRelation (RelationSpec spec) {
        // Casters are set on a clone of spec.sourceRelation, not on it directly. An HTML-typed
        // side has its caster wrapped in a CastIDataNodeToString bound to this model, a
        // null-or-asterisk side gets an IllegalCast, and any other side keeps the spec's caster
        // unchanged.
        com.wm.lang.xql.Relation r = spec.sourceRelation.getClone();
        if (spec.leftType == TYPE_HTML) {
            r.setLCaster( new CastIDataNodeToString(spec.leftCaster, this) );
        } else if (spec.leftType == TYPE_NULL_OR_ASTERISK) {
            r.setLCaster( new IllegalCast() );
        } else {
            r.setLCaster( spec.leftCaster );
        }
        if (spec.rightType == TYPE_HTML) {
            r.setRCaster( new CastIDataNodeToString(spec.rightCaster, this) );
        } else if (spec.rightType == TYPE_NULL_OR_ASTERISK) {
            r.setRCaster( new IllegalCast() );
        } else {
            r.setRCaster( spec.rightCaster );
        }
        return r;
    }

    // navigation

    static final int INITIAL_PARENT_ESTIMATE = 20;

    /**
     * Root handed in at creation; position numbering starts from its entries.
     */
    IData tree;
    /**
     * Set by needNodePositions and never cleared, so numbering runs at most once per model and
     * later changes to the tree are not renumbered.
     */
    boolean needNodePositions = false;
    /**
     * Maps each IData or IData[] that has at least one entry to an int[] of the document-order
     * numbers of its entries, indexed by cursor or array position, with null entries included.
     * Null until needNodePositions runs.
     */
    HashMap childPositionsHash = null;

    private IDataModel (IData tree) {
        this.tree = tree;
    }


    // retrieval methods

    @Override
    public void needNodePositions ()
    throws WattEvaluationException {
        // Numbering starts at 0 with the root's first entry; the root itself has no number. The
        // flag is set before the walk, so if a recursive tree makes assignChildPositions throw, a
        // later call does not walk again.
        if (!needNodePositions) {
            needNodePositions = true;
            childPositionsHash = new HashMap(INITIAL_PARENT_ESTIMATE);
            assignChildPositions(new List(), tree, 0);
        }
    }

    /**
     * IData has no attributes, so both overloads add nothing.
     */
    @Override
    public void addAttributes (Object node, ResultSet results) {
    }

    @Override
    public void addAttributes (Object node, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName, ResultSet results) {
    }

    /**
     * Only element children exist in this model, so all children are element children.
     */
    @Override
    public void addChildren (Object parent, ResultSet results)
    throws WMDocumentException {
        addElementChildren(parent, results);
        // don't add Comments or PIs
    }

    /**
     * IData parents contribute their non-null entry values in cursor order and IData[] parents
     * their non-null elements; any other value is a leaf and adds nothing.
     */
    @Override
    public void addElementChildren (Object parentObj, ResultSet results)
    throws WMDocumentException {
        if (parentObj instanceof IData) {
            IData parent = (IData)parentObj;
            IDataCursor cursor = parent.getCursor();
            if (needNodePositions) {
                // No array is stored for a parent with no entries or one outside the numbered
                // tree; its children then get position 0.
                int[] positions = (int[])childPositionsHash.get(parent);
                int i = 0;
                while (cursor.next()) {
                    Object value = cursor.getValue();
                    if (value != null) {
                        results.addValue(value, (positions != null) ? positions[i] : 0);
                    }
                    // Advanced for null values too, because assignChildPositions gave every entry
                    // a slot, which keeps positions[i] aligned with the cursor.
                    ++i;
                }
            } else {
                while (cursor.next()) {
                    Object value = cursor.getValue();
                    if (value != null) {
                        results.addValue(value, 0);
                    }
                }
            }
            cursor.destroy();
        } else if (parentObj instanceof IData[]) {
            IData[] parentArray = (IData[])parentObj;
            int count = parentArray.length;
            if (needNodePositions) {
                int[] positions = (int[])childPositionsHash.get(parentArray);
                for (int i = 0; i < count; i++) {
                    Object value = parentArray[i];
                    if (value != null) {
                        results.addValue(value, (positions != null) ? positions[i] : 0);
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    Object value = parentArray[i];
                    if (value != null) {
                        results.addValue(value, 0);
                    }
                }
            }
        }
    }

    /**
     * Only unqualified name tests (left side asterisk or null) can match; any other left type adds
     * nothing. A null-or-asterisk right side takes every child; otherwise only IData entries whose
     * key equals rightName are added, so an IData[] parent contributes nothing to a named test.
     */
    @Override
    public void addElementChildren (Object parent, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName, ResultSet results)
    throws WMDocumentException {
        if (leftType == TYPE_ASTERISK || leftType == TYPE_NULL) {
            if (rightType == TYPE_NULL_OR_ASTERISK) {
                addElementChildren(parent, results);
            } else if (parent instanceof IData) {
                IDataCursor cursor = ((IData)parent).getCursor();
                if (needNodePositions) {
                    int[] positions = (int[])childPositionsHash.get(parent);
                    int i = 0;
                    while (cursor.next()) {
                        String key = cursor.getKey();
                        if (key != null) {
                            if (key.equals(rightName.toString())) {
                                Object value = cursor.getValue();
                                if (value != null) {
                                    results.addValue(value, (positions != null) ? positions[i] : 0);
                                }
                            }
                        }
                        // Incremented for every entry, as in addElementChildren, so the index
                        // follows the cursor positions stored in the table.
                        ++i;
                    }
                } else {
                    while (cursor.next()) {
                        String key = cursor.getKey();
                        if (key != null) {
                            if (key.equals(rightName.toString())) {
                                Object value = cursor.getValue();
                                if (value != null) {
                                    results.addValue(value, 0);
                                }
                            }
                        }
                    }
                }
                cursor.destroy();
            }
        }
    }

    /**
     * Text children are the String-valued entries of an IData; String[] and other scalar values do
     * not count, and non-IData parents add nothing.
     */
    @Override
    public void addTextChildren (Object parent, ResultSet results)
        throws WMDocumentException {
        if (parent instanceof IData) {
            if (results == null) {
                throw new RuntimeException("IDataModel.addTextChildren got IData and results is null");
            }
            IDataCursor cursor = ((IData)parent).getCursor();
            if (needNodePositions) {
                if (childPositionsHash == null) {
                    throw new RuntimeException("IDataModel.addTextChildren needNodePositions and childPositionsHash is null");
                }
                int[] positions = (int[])childPositionsHash.get(parent);
                // Unlike the element methods, a parent with no positions array adds no text
                // children at all, rather than adding them at position 0.
                if (positions != null) {
                    int i = 0;
                    while (cursor.next()) {
                        Object value = cursor.getValue();
                        if (value instanceof String) {
                            results.addValue(value, positions[i]);
                        }
                        ++i;
                    }
                }
            } else {
                while (cursor.next()) {
                    Object value = cursor.getValue();
                    if (value instanceof String) {
                        results.addValue(value, 0);
                    }
                }
            }
            cursor.destroy();
        }
    }

    @Override
    public void addCommentChildren (Object parent, ResultSet results)
    throws WMDocumentException {
    }

    @Override
    public void addPIChildren (Object parent, ResultSet results)
    throws WMDocumentException {
    }

    /**
     * Regions have no meaning for IData, so addRegionNode and containsRegion always throw.
     */
    @Override
    public void addRegionNode (Object container, Object startNodeObj, boolean isAttributeMatch, Object endNodeObj, boolean isInclusiveEnd, ResultSet results)
    throws WMDocumentException {
        throw new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_REGION_UNSUPPORTED, "");
    }

    // ------
    // seeing
    // ------

    @Override
    public String getAttributeName      (Object obj) { return null; }
    @Override
    public String getAttributeNamePrefix(Object obj) { return null; }
    @Override
    public String getAttributeNamespaceUri (Object obj) { return null; }
    @Override
    public String getAttributeNameBase  (Object obj) { return null; }
    @Override
    public String getAttributeRawText   (Object obj) { return null; }
    @Override
    public String getAttributeText      (Object obj) { return null; }
    @Override
    public Object getAttributeValue     (Object obj) { return null; }

    /**
     * Names, prefixes and namespaces are null for every node, even though IData entries have keys.
     */
    @Override
    public String getNodeName       (Object node) { return null; }
    @Override
    public String getNodeNamePrefix (Object node) { return null; }
    @Override
    public String getNodeNameBase   (Object node) { return null; }
    @Override
    public String getNodeNamespaceUri   (Object node) { return null; }
    /**
     * Raw text is the unmodified concatenation of all leaves below node. IData[] elements are
     * joined without separators and null elements are skipped; a String or any other leaf gives
     * its own toString.
     */
    @Override
    public String getNodeRawText(Object node)
    throws WMDocumentException {
        if (node instanceof IData) {
            StringBuffer sb = new StringBuffer();
            recurseAppendRawText(sb, (IData)node);
            return sb.toString();
        } else if (node instanceof IData[]) {
            StringBuffer sb = new StringBuffer();
            IData[] array = (IData[])node;
            int len = array.length;
            for (int i = 0; i < len; i++) {
                IData data = array[i];
                if (data != null) recurseAppendRawText(sb, data);
            }
            return sb.toString();
        } else if (node instanceof String[]) {
            StringBuffer sb = new StringBuffer();
            String[] array = (String[])node;
            int len = array.length;
            for (int i = 0; i < len; i++) {
                sb.append(array[i]);
            }
            return sb.toString();
        }
        return node.toString();
    }
    @Override
    public String getCommentText    (Object node) throws WMDocumentException { return null; }
    @Override
    public String getNodeSource    (Object node) throws WMDocumentException {
        throw new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_SOURCE_UNAVAILABLE, "");
    }
    /**
     * Same shape as getNodeRawText, but scalar leaves are trimmed and space-separated, and the
     * separator flag carries across array elements. Example: [{a:" x "},{b:"y"}] gives "x y",
     * where raw text gives " x y". A String or other leaf is returned through toString, untrimmed.
     */
    @Override
    public String getNodeText       (Object node)
    throws WMDocumentException {
        if (node instanceof IData) {
            StringBuffer sb = new StringBuffer();
            recurseAppendTextAsData(sb, (IData)node, false);
            return sb.toString();
        } else if (node instanceof IData[]) {
            StringBuffer sb = new StringBuffer();
            IData[] array = (IData[])node;
            int len = array.length;
            boolean sepNeeded = false;
            for (int i = 0; i < len; i++) {
                IData data = array[i];
                if (data != null) sepNeeded = recurseAppendTextAsData(sb, data, sepNeeded);
            }
            return sb.toString();
        } else if (node instanceof String[]) {
            StringBuffer sb = new StringBuffer();
            String[] array = (String[])node;
            int len = array.length;
            for (int i = 0; i < len; i++) {
                sb.append(array[i]);
            }
            return sb.toString();
        }
        return node.toString();
    }

    /**
     * Only IData and IData[] have codes of their own; Strings, String[] and other leaves report
     * unknown.
     */
    @Override
    public Integer getNodeTypeInteger (Object obj) {
        if (obj instanceof IData) {
            return TYPE_INT_IDATA;
        } else if (obj instanceof IData[]) {
            return TYPE_INT_IDATA_ARRAY;
        }
        return TYPE_INT_UNKNOWN;
    }

    @Override
    public String getNodeTypeString (Object obj) {
        if (obj instanceof IData) {
            return TYPE_STR_IDATA;
        } else if (obj instanceof IData[]) {
            return TYPE_STR_IDATA_ARRAY;
        }
        return TYPE_STR_UNKNOWN;
    }

    /**
     * A node's value is its trimmed, space-joined text, not the object itself.
     */
    @Override
    public Object getNodeValue (Object node) throws WMDocumentException {
        return getNodeText(node);
    }

    @Override
    public boolean hasAttributes (Object node) { return false; }
    @Override
    public boolean hasAttributes (Object node, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName) throws WMDocumentException { return false; }
    @Override
    public boolean hasCommentChildren(Object parent) throws WMDocumentException { return false; }
    @Override
    public boolean hasPIChildren    (Object parent) throws WMDocumentException { return false; }

    @Override
    public boolean hasChildren (Object parent) throws WMDocumentException {
        return hasElementChildren(parent);
    }

    /**
     * True as soon as one non-null entry or element is found; the cursor is destroyed on the early
     * return as well as after a full scan.
     */
    @Override
    public boolean hasElementChildren (Object parentObj) throws WMDocumentException {
        if (parentObj instanceof IData) {
            IDataCursor cursor = ((IData)parentObj).getCursor();
            while (cursor.next()) {
                Object value = cursor.getValue();
                if (value != null) {
                    // without traversing entire tree...
                    cursor.destroy();
                    return true;
                }
            }
            cursor.destroy();
        } else if (parentObj instanceof IData[]) {
            IData[] parentArray = (IData[])parentObj;
            int count = parentArray.length;
            for (int i = 0; i < count; i++) {
                if (parentArray[i] != null) return true;
                    // supposedly, arrays aren't sparse
            }
        }
        return false;
    }

    /**
     * Mirrors the filtered addElementChildren: true only for an unqualified left side, and for a
     * named right side only if an IData entry with that key has a non-null value.
     */
    @Override
    public boolean hasElementChildren (Object parent, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName) throws WMDocumentException {
        if (leftType == TYPE_ASTERISK || leftType == TYPE_NULL) {
            if (rightType == TYPE_NULL_OR_ASTERISK) {
                return hasElementChildren(parent);
            } else if (parent instanceof IData) {
                IDataCursor cursor = ((IData)parent).getCursor();
                while (cursor.next()) {
                    if (cursor.getKey().equals(rightName.toString())) {
                        if (cursor.getValue() != null) { cursor.destroy(); return true; }
                    }
                }
                cursor.destroy();
            }
        }
        return false;
    }

    /**
     * True if any entry value is a String; only IData parents can have text children.
     */
    @Override
    public boolean hasTextChildren (Object parent)
    throws WMDocumentException {
        if (parent instanceof IData) {
            IDataCursor cursor = ((IData)parent).getCursor();
            while (cursor.next()) {
                Object value = cursor.getValue();
                if (value != null) {
                    if (value instanceof String) { cursor.destroy(); return true; }
                }
            }
            cursor.destroy();
        }
        return false;
    }

    @Override
    public boolean containsRegion (Object containerObj, Object startNodeObj, boolean isExclusiveStart, Object endNodeObj, boolean isInclusiveEnd)
        throws WMDocumentException {
        throw new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_REGION_UNSUPPORTED, "");
    }

    @Override
    public boolean isHtml (Object node) throws WMDocumentException { return false; }

    /**
     * IDs are not supported, so lookup always returns null.
     */
    @Override
    public Node getNodeById (QueryContext cx, String idString)
    throws WattEvaluationException, WMDocumentException {
        return null;
    }



    /**
     * Numbers parent's entries depth first in document order: each entry takes nextPosition, then
     * its IData or IData[] subtree is numbered before the next sibling, and the first unused
     * number is returned. Example from 0: {a:{b:"x"}, c:"y"} gives a 0, b 1 and c 2, returns 3,
     * and stores [0,2] for the root and [1] for the inner map. ancestors holds the path from the
     * root and is restored before returning.
     */
    int assignChildPositions (List ancestors, IData parent, int nextPosition)
    throws WattEvaluationException {
        ancestors.addElement(parent);
        IDataCursor cursor = parent.getCursor();
        // Size is counted first to allocate the positions array; counting moves the cursor, so it
        // is sent home before the entries are numbered.
        int childCount = IDataUtil.size(cursor);
        cursor.home();
        // An empty parent stores no array, which the add methods read as position 0.
        if (childCount > 0) {
            int[] childPositions = new int[childCount];
            int childNum = 0;
            while (cursor.next()) {
                // Every entry is numbered, including null values and leaves, so array slots line
                // up with cursor positions.
                childPositions[childNum++] = nextPosition++;
                Object child = cursor.getValue();
                if (child != null) {
                    // A child already on the path closes a cycle; without this check the recursion
                    // would not end.
                    if (ancestors.contains(child)) failDueToRecursion(ancestors, child);  // Throws WattEvalEx
                    if (child instanceof IData) {
                        nextPosition = assignChildPositions(ancestors, (IData)child, nextPosition);
                    } else if (child instanceof IData[]) {
                        nextPosition = assignChildPositions(ancestors, (IData[])child, nextPosition);
                    }
                }
            }
            childPositionsHash.put(parent, childPositions);
        }
        cursor.destroy();
        ancestors.removeLastElement();
        return nextPosition;
    }

    /**
     * Same numbering for an array: each element, null or not, takes the next number, and non-null
     * elements are descended as IData.
     */
    int assignChildPositions (List ancestors, IData[] parent, int nextPosition)
    throws WattEvaluationException {
        ancestors.addElement(parent);
        int childCount = parent.length;
        if (childCount > 0) {
            int[] childPositions = new int[childCount];
            int childNum = 0;
            // A do-while is safe because childCount > 0 was checked.
            do {
                IData child = parent[childNum];
                childPositions[childNum++] = nextPosition++;
                if (child != null) {
                    if (ancestors.contains(child)) failDueToRecursion(ancestors, child);  // Throws WattEvalEx
                    nextPosition = assignChildPositions(ancestors, child, nextPosition);
                }
            } while (childNum < childCount);
            childPositionsHash.put(parent, childPositions);
        }
        ancestors.removeLastElement();
        return nextPosition;
    }

    /**
     * The repeated child is appended so the reported path ends at the node that closes the cycle;
     * the path from the root is then rendered as a query.
     */
    void failDueToRecursion (List ancestors, Object child)
    throws WattEvaluationException {
        ancestors.addElement(child);
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_HAS_RECURSION, "", buildQueryFromList(ancestors));
    }


    
    /**
     * Root-first order, as failDueToRecursion builds the list.
     */
    public static String buildQueryFromList (List ancestors) {
        return buildQueryFromList(ancestors, true);
    }

    /**
     * Renders each adjacent pair in ancestors as one query step. With fromTop the list runs from
     * root to leaf; otherwise element i+1 is taken as the parent of element i, and steps are still
     * appended in list order. A list with fewer than two elements yields an empty string.
     */
    public static String buildQueryFromList (List ancestors, boolean fromTop) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ancestors.size()-1; i++) {
            Object parent,child;
            if (fromTop) {
                parent = ancestors.elementAt(i);
                child = ancestors.elementAt(i+1);
            } else {
                parent = ancestors.elementAt(i+1);
                child = ancestors.elementAt(i);
            }
            // For an IData parent, the step is the child's key followed by a bracketed count taken
            // over entries that share that key; the child is located by identity, not equals.
            if (! (parent instanceof IData[])) {
                IDataCursor cursor = ((IData)parent).getCursor();
                while (cursor.next()) {
                    if (cursor.getValue() == child) {
                        break;
                    }
                }
                int sibling = -1;
                String childName = cursor.getKey();
                cursor.first();
                String tmp;
                while (true) {
                    tmp = cursor.getKey();
                    // Check first for efficiency sake, then for same string
                    if ((childName == tmp) || (childName.equals(tmp))) {
                        ++sibling;
                    }
                    if ((!cursor.next()) || (cursor.getValue() == child)) {
                        break;
                    }
                }
                sb.append("/" + childName + "[" + sibling + "]");
                cursor.destroy();
            } else {
                IData[] parentArray = (IData[])parent;
                int j = 0;
                while (parentArray[j] != child) { j++; }
                sb.append("/*[" + j + "]");
            }
        }
        return sb.toString();
    }

}
