/*
 * Exposes an IData tree to the XQL query engine as an object model in which IData and IData[]
 * values act as element nodes, their non-null values act as children, and String values of an
 * IData act as text children. Attributes, comments, processing instructions, names, ids and
 * regions are absent or rejected. A node's text is built by recursive walks: raw text joins every
 * value with no separators, while node text trims each scalar and joins the pieces with single
 * spaces. Node positions are optional: needNodePositions numbers the whole tree once and caches a
 * per-container int array in childPositionsHash, which the child-adding methods pass to the
 * ResultSet; otherwise every value gets position 0. The numbering walk keeps the chain of
 * ancestors so that a value nested inside itself stops the walk, and the error carries a path
 * built by buildQueryFromList.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.util.HashMap;

/**
 * This class exists to implement the CachedObjectModel interface for IData. It must be instantiated with a
 * reference to an IData before any of its instance methods are called.
 */
public class CachedIDataModel implements CachedObjectModel {

    /**
     * Initial capacity of childPositionsHash; it only sizes the map and limits nothing.
     */
    static final int INITIAL_PARENT_ESTIMATE = 20;

    /**
     * Appends the non-null values under document depth-first in cursor order with no separators:
     * nested IData and non-null IData[] elements are descended into, String[] items are appended
     * one after another, and any other value is appended via toString.
     */
    static void recurseAppendRawText(StringBuffer sB, IData document) {
        IDataCursor c = document.getCursor();
        while (c.next()) {
            Object o = c.getValue();
            if (o != null) {
                if (o instanceof IData) {
                    recurseAppendRawText(sB, (IData) o);
                    continue;
                }
                if (o instanceof IData[]) {
                    IData[] aDiD = (IData[]) o;
                    int cd = aDiD.length;
                    for (int i = 0; i < cd; i++) {
                        if (aDiD[i] != null) recurseAppendRawText(sB, aDiD[i]);
                    }
                    continue;
                }
                if (o instanceof String[]) {
                    String[] aS = (String[]) o;
                    int aSc = aS.length;
                    for (int i = 0; i < aSc; i++) {
                        sB.append(aS[i]);
                    }
                    continue;
                }

                sB.append(o.toString());
            }
        }
        // The cursor is released only after the walk, including after recursive calls have
        // released their own.
        c.destroy();
    }

    /**
     * Works like recurseAppendRawText, but scalar values go through appendTrimmedText and the
     * haveSpace flag is threaded through the recursion. A nested value is then spaced against text
     * written by an earlier sibling. String[] items are appended untrimmed and leave the flag
     * unchanged. The returned flag lets the caller carry on the same run.
     */
    static boolean recurseAppendTextAsData(StringBuffer sB, IData document, boolean haveSpace) {
        IDataCursor c = document.getCursor();
        while (c.next()) {
            Object o = c.getValue();
            if (o != null) {
                if (o instanceof IData) {
                    haveSpace = recurseAppendTextAsData(sB, (IData) o, haveSpace);
                    continue;
                }
                if (o instanceof IData[]) {
                    IData[] aDiD = (IData[]) o;
                    int cd = aDiD.length;
                    for (int i = 0; i < cd; i++) {
                        if (aDiD[i] != null) haveSpace = recurseAppendTextAsData(sB, aDiD[i], haveSpace);
                    }
                    continue;
                }
                if (o instanceof String[]) {
                    String[] aS = (String[]) o;
                    int aSc = aS.length;
                    for (int i = 0; i < aSc; i++) {
                        sB.append(aS[i]);
                    }
                    continue;
                }
                haveSpace = appendTrimmedText(sB, o.toString(), haveSpace);
            }
        }
        c.destroy();
        return haveSpace;
    }

    /**
     * Strips leading and trailing Character.isWhitespace characters from s and appends what
     * remains, after one space if haveSpace is set. Example: sB "a", s "  b c ", haveSpace true:
     * i=2, l starts at 5 and drops to 4, so " b c" is appended, sB becomes "a b c", and the method
     * returns true.
     */
    static boolean appendTrimmedText(StringBuffer sB, String s, boolean haveSpace) {
        int i = 0;
        int l = s.length() - 1;

        while (i <= l && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        // For an empty or all-whitespace string nothing is appended. Returning here also
        // guarantees the trailing loop below meets a non-whitespace character before l goes
        // negative.
        if (i > l) return false;

        while (Character.isWhitespace(s.charAt(l))) {
            l--;
        }

        if (haveSpace) {
            sB.append(' ');
        }
        while (i <= l) {
            sB.append(s.charAt(i++));
        }

        return true;
    }

    /**
     * Factory for the model; the constructor is private, so this is how an instance bound to a
     * tree is made.
     */
    static CachedObjectModel getObjectModel(IData d) {
        return new CachedIDataModel(d);
    }

    /**
     * Root of the model, used as the starting point when positions are numbered.
     */
    IData tree;
    /**
     * Set once by needNodePositions. While true, the child-adding methods read positions from
     * childPositionsHash.
     */
    boolean needNodePositions = false;
    /**
     * Maps each numbered IData or IData[] container to an array with one position per entry, in
     * cursor or index order. It stays null until needNodePositions runs, and empty containers get
     * no entry.
     */
    HashMap childPositionsHash = null;

    private CachedIDataModel(IData d) {
        tree = d;
    }


    /**
     * Node-typed operands get a caster that wraps the spec's caster together with this model.
     * Attribute-typed operands get an IllegalCast, since this model has no attributes. Other
     * operands keep the spec's caster unchanged.
     */
    public Relation getRelation(CachedRelationSpec s) {
        Relation r = s.sourceRelation.getClone();

        if (s.leftType == TypedValue.TYPE_NODE) {
            r.setLCaster(new CachedCastIDataNodeToString(s.leftCaster, this));
        } else if (s.leftType == TypedValue.TYPE_ATTRIBUTE) {
            r.setLCaster(new IllegalCast());
        } else {
            r.setLCaster(s.leftCaster);
        }

        if (s.rightType == TypedValue.TYPE_NODE) {
            r.setRCaster(new CachedCastIDataNodeToString(s.rightCaster, this));
        } else if (s.rightType == TypedValue.TYPE_ATTRIBUTE) {
            r.setRCaster(new IllegalCast());
        } else {
            r.setRCaster(s.rightCaster);
        }

        return (r);
    }

    /**
     * Numbering happens at most once per model, starting at 0 from the root with an empty ancestor
     * list. A WattEvaluationException is thrown if a value is found nested inside itself.
     */
    public void needNodePositions() throws WattEvaluationException {
        if (needNodePositions) return;
        needNodePositions = true;
        childPositionsHash = new HashMap(INITIAL_PARENT_ESTIMATE);
        assignChildPositions(new List(), tree, 0);
    }

    public void addAttributes(Object n, ResultSet rs) {
    }

    public void addAttributes(Object n, int t, Name nPorU, int p, Name n2, ResultSet rs) {
    }

    public void addChildren(Object n, ResultSet rs) throws WMDocumentException {
        addElementChildren(n, rs);
    }

    /**
     * Adds each non-null value of an IData in cursor order, or each non-null element of an
     * IData[], to rs. Any other node adds nothing. When a container has no entry in
     * childPositionsHash, its children get position 0.
     */
    public void addElementChildren(Object n, ResultSet rs) throws WMDocumentException {

        if (n instanceof IData) {
            IDataCursor c = ((IData) n).getCursor();
            if (needNodePositions) {
                int[] nP = (int[]) childPositionsHash.get(n);
                int i = 0;
                while (c.next()) {
                    Object o = c.getValue();
                    if (o != null) rs.addValue(o, nP != null ? nP[i] : 0);
                    // The counter also advances past null values, so that it stays aligned with
                    // the positions array, which numbers every entry.
                    i++;
                }
            } else {
                while (c.next()) {
                    Object o = c.getValue();
                    if (o != null) rs.addValue(o, 0);
                }
            }
            c.destroy();
            return;
        }

        if (n instanceof IData[]) {
            IData[] aDiD = (IData[]) n;
            int cd = aDiD.length;
            if (needNodePositions) {
                int[] nP = (int[]) childPositionsHash.get(n);
                for (int i = 0; i < cd; i++) {
                    Object o = aDiD[i];
                    if (o != null) rs.addValue(o, nP != null ? nP[i] : 0);
                }
            } else {
                for (int i = 0; i < cd; i++) {
                    Object o = aDiD[i];
                    if (o != null) rs.addValue(o, 0);
                }
            }
            return;
        }

    }

    /**
     * Only prefix types TYPE_ASTERISK and TYPE_NULL can have IData children here. TYPE_NULL_OR_ASTERISK means any name; otherwise
     * only values whose key equals n2 are added. IData[] nodes yield nothing on this path.
     */
    public void addElementChildren(Object n, int t, Name nPorU, int p, Name n2, ResultSet rs) throws WMDocumentException {
        if (t != TYPE_ASTERISK && t != TYPE_NULL) {
            return;
        }

        // The wildcard name goes to the unfiltered method, so on this branch IData[] elements are
        // added too.
        if (p == TYPE_NULL_OR_ASTERISK) {
            addElementChildren(n, rs);
            return;
        }

        if (n instanceof IData) {
            IDataCursor c = ((IData) n).getCursor();
            if (needNodePositions) {
                int[] nP = (int[]) childPositionsHash.get(n);
                int i = 0;
                while (c.next()) {
                    String s = c.getKey();
                    // The key is compared with n2's string form. i advances on every entry,
                    // matched or not, to keep positions aligned.
                    if (s != null && s.equals(n2.toString())) {
                        Object o = c.getValue();
                        if (o != null) rs.addValue(o, nP != null ? nP[i] : 0);
                    }
                    i++;
                }
            } else {
                while (c.next()) {
                    String s = c.getKey();
                    if (s == null || !s.equals(n2.toString())) continue;
                    Object o = c.getValue();
                    if (o != null) rs.addValue(o, 0);
                }
            }
            c.destroy();
        }
    }

    /**
     * Only String values of an IData count as text children; String[] values, other scalars and
     * IData[] nodes add nothing. With positions on, an IData missing from the map adds no text at
     * all, rather than falling back to 0. A null rs, or a missing map while positions are on,
     * raises a RuntimeException.
     */
    public void addTextChildren(Object n, ResultSet rs) throws WMDocumentException {

        if (n instanceof IData) {
            if (rs == null) {
                throw new RuntimeException("IDataModel.addTextChildren got IData and results is null");
            }
            IDataCursor c = ((IData) n).getCursor();
            if (needNodePositions) {
                if (childPositionsHash == null) {
                    throw new RuntimeException("IDataModel.addTextChildren needNodePositions and childPositionsHash is null");
                }
                int[] nP = (int[]) childPositionsHash.get(n);
                if (nP != null) {
                    int i = 0;
                    while (c.next()) {
                        Object o = c.getValue();
                        if (o instanceof String) rs.addValue(o, nP[i]);
                        i++;
                    }
                }
            } else {
                while (c.next()) {
                    Object o = c.getValue();
                    if (o instanceof String) rs.addValue(o, 0);
                }
            }
            c.destroy();
        }

    }

    public void addCommentChildren(Object n, ResultSet rs) throws WMDocumentException {
    }

    public void addPIChildren(Object n, ResultSet rs) throws WMDocumentException {
    }

    public void addRegionNode(Object o, Object o2a, boolean b, Object o2b, boolean b2, ResultSet rs) throws WMDocumentException {
        // Regions are not supported for IData, so any region request fails with a document
        // exception.
        throw (new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_REGION_UNSUPPORTED, ""));
    }

    /**
     * This getter and the ones after it, through getNodeNamespaceUri, return null: the model
     * reports no attributes and no node names.
     */
    public String getAttributeName(Object n) {
        return (null);
    }

    public String getAttributeNamePrefix(Object n) {
        return (null);
    }

    public String getAttributeNamespaceUri(Object n) {
        return (null);
    }

    public String getAttributeNameBase(Object n) {
        return (null);
    }

    public String getAttributeRawText(Object n) {
        return (null);
    }

    public String getAttributeText(Object n) {
        return (null);
    }

    public Object getAttributeValue(Object n) {
        return (null);
    }

    public String getNodeName(Object n) {
        return (null);
    }

    public String getNodeNamePrefix(Object n) {
        return (null);
    }

    public String getNodeNameBase(Object n) {
        return (null);
    }

    public String getNodeNamespaceUri(Object n) {
        return (null);
    }

    /**
     * IData uses the raw recursive walk. IData[] joins its non-null elements, String[] joins its
     * items, and any other node uses toString. Example: {a:"x", b:{c:"y"}} yields "xy".
     */
    public String getNodeRawText(Object n) throws WMDocumentException {
        if (n instanceof IData) {
            StringBuffer sb = new StringBuffer();
            recurseAppendRawText(sb, ((IData) n));
            return (sb.toString());
        } else if (n instanceof IData[]) {
            StringBuffer sb = new StringBuffer();
            IData[] aDiD = (IData[]) n;
            int cd = aDiD.length;
            for (int i = 0; i < cd; i++) {
                IData d = aDiD[i];
                if (d != null) recurseAppendRawText(sb, d);
            }
            return (sb.toString());
        } else if (n instanceof String[]) {
            StringBuffer sb = new StringBuffer();
            String[] aS = (String[]) n;
            int cs = aS.length;
            for (int i = 0; i < cs; i++) {
                sb.append(aS[i]);
            }
            return (sb.toString());
        }
        return (n.toString());
    }

    public String getCommentText(Object n) throws WMDocumentException {
        return null;
    }

    public String getNodeSource(Object n) throws WMDocumentException {
        throw (new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_SOURCE_UNAVAILABLE, ""));
    }

    /**
     * Same dispatch as getNodeRawText but built from trimmed, space-joined text; for IData[] the
     * space flag carries across elements. Example: {a:" x ", b:{c:"y "}} yields "x y".
     */
    public String getNodeText(Object n) throws WMDocumentException {
        if (n instanceof IData) {
            StringBuffer sb = new StringBuffer();
            recurseAppendTextAsData(sb, ((IData) n), false);
            return (sb.toString());
        } else if (n instanceof IData[]) {
            StringBuffer sb = new StringBuffer();
            IData[] aDiD = (IData[]) n;
            int cd = aDiD.length;
            boolean b = false;
            for (int i = 0; i < cd; i++) {
                IData d = aDiD[i];
                if (d != null) b = recurseAppendTextAsData(sb, d, b);
            }
            return (sb.toString());
        } else if (n instanceof String[]) {
            StringBuffer sb = new StringBuffer();
            String[] aS = (String[]) n;
            int cs = aS.length;
            for (int i = 0; i < cs; i++) {
                sb.append(aS[i]);
            }
            return (sb.toString());
        }
        return (n.toString());
    }

    /**
     * Only IData and IData[] get their own type codes; Strings and every other value report
     * unknown.
     */
    public Integer getNodeTypeInteger(Object n) {
        if (n instanceof IData) return (TYPE_INT_IDATA);
        else if (n instanceof IData[]) return (TYPE_INT_IDATA_ARRAY);
        return (TYPE_INT_UNKNOWN);
    }

    public String getNodeTypeString(Object n) {
        if (n instanceof IData) return ("IData");
        else if (n instanceof IData[]) return ("IData[]");
        return ("unknown");
    }

    /**
     * A node's value is its trimmed text, not the underlying object.
     */
    public Object getNodeValue(Object n) throws WMDocumentException {
        return getNodeText(n);
    }

    public boolean hasAttributes(Object n) {
        return false;
    }

    public boolean hasAttributes(Object n, int t, Name nPorU, int p, Name n2) throws WMDocumentException {
        return false;
    }

    public boolean hasCommentChildren(Object n) throws WMDocumentException {
        return false;
    }

    public boolean hasPIChildren(Object n) throws WMDocumentException {
        return false;
    }

    /**
     * Children here mean element children, and those include any non-null value, Strings among
     * them.
     */
    public boolean hasChildren(Object n) throws WMDocumentException {
        return (hasElementChildren(n));
    }

    /**
     * True as soon as an IData holds any non-null value, of whatever type, or an IData[] holds any
     * non-null element. The cursor is destroyed on both exits.
     */
    public boolean hasElementChildren(Object n) throws WMDocumentException {

        if (n instanceof IData) {
            IDataCursor c = ((IData) n).getCursor();
            while (c.next()) {
                if (c.getValue() != null) {
                    c.destroy();
                    return (true);
                }
            }
            c.destroy();
            return (false);
        }

        if (n instanceof IData[]) {
            IData[] aDiD = (IData[]) n;
            int cd = aDiD.length;
            for (int i = 0; i < cd; i++) {
                IData d = aDiD[i];
                if (d != null) return (true);
            }
            return (false);
        }

        return (false);
    }

    /**
     * Uses the same type filter and wildcard delegation as the filtered addElementChildren, but
     * only answers whether a non-null value exists under a key equal to n2's string form.
     */
    public boolean hasElementChildren(Object n, int t, Name nPorU, int p, Name n2) throws WMDocumentException {
        if (t != TYPE_ASTERISK && t != TYPE_NULL) {
            return false;
        }

        if (p == TYPE_NULL_OR_ASTERISK) {
            return hasElementChildren(n);
        }

        if (n instanceof IData) {
            IDataCursor c = ((IData) n).getCursor();
            while (c.next()) {
                if (c.getKey().equals(n2.toString()) && c.getValue() != null) {
                    c.destroy();
                    return true;
                }
            }
            c.destroy();
        }
        return false;
    }

    /**
     * True only when an IData holds at least one String value; an IData[] is never reported to
     * have text children.
     */
    public boolean hasTextChildren(Object n) throws WMDocumentException {

        if (n instanceof IData) {
            IDataCursor c = ((IData) n).getCursor();
            while (c.next()) {
                Object o = c.getValue();
                if (o != null) {
                    if (o instanceof String) {
                        c.destroy();
                        return true;
                    }
                }
            }
            c.destroy();
        }

        return false;
    }

    public boolean containsRegion(Object n, Object r1, boolean o1, Object r2, boolean o2) throws WMDocumentException {
        throw new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_REGION_UNSUPPORTED, "");
    }

    public boolean isHtml(Object n) throws WMDocumentException {
        return (false);
    }

    /**
     * IData carries no ids, so no lookup by id can succeed.
     */
    public CachedNodeImpl getNodeById(CachedQueryContext qC, String sID) throws WattEvaluationException, WMDocumentException {
        return (null);
    }

    /**
     * Numbers entries in depth-first pre-order: each entry takes the next position, and its IData
     * or IData[] value is numbered before the next sibling. Returns the next free position.
     * Example from 0 with root {a:"x", b:{c:"y"}, d:"z"}: a gets 0, b gets 1, c gets 2, d gets 3,
     * and 4 is returned; the map holds root as [0,1,3] and the inner IData as [2].
     */
    int assignChildPositions(List ipParentList, IData ipd, int position) throws WattEvaluationException {
        ipParentList.addElement(ipd);
        IDataCursor c = ipd.getCursor();
        int nc = IDataUtil.size(c);
        // Counting moves the cursor, so it is sent home before the entries are numbered.
        c.home();
        // An empty IData takes no positions and gets no map entry, so later lookups return null
        // and callers use their fallback.
        if (nc > 0) {
            int[] positions = new int[nc];
            int i = 0;
            while (c.next()) {
                positions[i++] = position++;
                Object o = c.getValue();
                if (o != null) {
                    // A value already on the ancestor chain would make the walk endless, so it
                    // stops with an error that names the path.
                    if (ipParentList.contains(o)) failDueToRecursion(ipParentList, o);
                    if (o instanceof IData) {
                        position = assignChildPositions(ipParentList, (IData) o, position);
                    } else if (o instanceof IData[]) {
                        position = assignChildPositions(ipParentList, (IData[]) o, position);
                    }
                }
            }
            childPositionsHash.put(ipd, positions);
        }
        c.destroy();
        // ipd is popped so that siblings walked later do not see it as an ancestor.
        ipParentList.removeLastElement();
        return (position);
    }

    /**
     * IData[] counterpart of the walk: each element, null included, takes a position, and each
     * non-null element is then numbered recursively. The do-while is entered only after nc > 0 is
     * checked.
     */
    int assignChildPositions(List ipParentList, IData[] ipaID, int position) throws WattEvaluationException {
        ipParentList.addElement(ipaID);
        int nc = ipaID.length;
        if (nc > 0) {
            int[] positions = new int[nc];
            int i = 0;
            do {
                // null elements still take up a position
                IData d = ipaID[i];
                positions[i++] = position++;
                if (d != null) {
                    if (ipParentList.contains(d)) failDueToRecursion(ipParentList, d);
                    position = assignChildPositions(ipParentList, d, position);
                }
            } while (i < nc);
            childPositionsHash.put(ipaID, positions);
        }
        ipParentList.removeLastElement();
        return (position);
    }

    void failDueToRecursion(List ipParentList, Object ipo) throws WattEvaluationException {
        // The repeated value is appended so that the reported path ends at the node that closes
        // the loop.
        ipParentList.addElement(ipo);
        throw (new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.IDATA_HAS_RECURSION, "", buildQueryFromList(ipParentList)));
    }

    public static String buildQueryFromList(List ipParentList) {
        return (buildQueryFromList(ipParentList, true));
    }

    public static String buildQueryFromList(List ipParentList, boolean parentFirst) {
        StringBuffer q = new StringBuffer();
        for (int i = 0; i < ipParentList.size() - 1; i++) {
            Object p;
            Object o;
            if (parentFirst) {
                p = ipParentList.elementAt(i);
                o = ipParentList.elementAt(i + 1);
            } else {
                p = ipParentList.elementAt(i + 1);
                o = ipParentList.elementAt(i);
            }

            if (p instanceof IData[]) {
                IData[] d = (IData[]) p;
                int j;

                for (j = 0; d[j] != o; j++) ;
                q.append("/*[" + j + "]");
            } else {
                IDataCursor cursor = ((IData) p).getCursor();
                while (cursor.next()) {
                    if (cursor.getValue() == o) break;
                }

                int index = -1;
                String c = cursor.getKey();
                cursor.first();
                while (true) {
                    String s = cursor.getKey();
                    if (c == s || c.equals(s)) {
                        index++;
                    }
                    if (!cursor.next()) break;
                    if (cursor.getValue() == o) {
                        break;
                    }
                }

                q.append("/" + c + "[" + index + "]");
                cursor.destroy();
            }
        }
        return (q.toString());
    }

}
