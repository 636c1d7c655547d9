/*
 * Defines the contract through which XQL evaluation walks and reads a tree without depending on
 * how the tree is stored. An implementation resolves name tests to child and attribute nodes, adds
 * them to a ResultSet, and reports their names, text, values and types. Node-type codes come as
 * paired Integer and String constants, and name-test codes describe the form of the left and right
 * name parts passed to the filtered overloads. In IDataModel, positions are supplied only after
 * needNodePositions has run.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

public interface ObjectModel {

    /**
     * Interface fields are implicitly public static final, so these are shared constants; IData
     * and IData[] extend the XML node kinds as 10 and 11, and -1 marks anything else.
     */
    public final Integer TYPE_INT_ELEMENT =      1;
    public final Integer TYPE_INT_ATTRIBUTE =    2;
    public final Integer TYPE_INT_TEXT =         3;
    public final Integer TYPE_INT_PI =           7;
    public final Integer TYPE_INT_COMMENT =      8;
    public final Integer TYPE_INT_DOCUMENT =     9;
    public final Integer TYPE_INT_IDATA =        10;
    public final Integer TYPE_INT_IDATA_ARRAY =  11;
    public final Integer TYPE_INT_UNKNOWN =      -1;

    /**
     * String names for the same node kinds, in the same order as the Integer codes.
     */
    public final String TYPE_STR_ELEMENT =       "element";
    public final String TYPE_STR_ATTRIBUTE =     "attribute";
    public final String TYPE_STR_TEXT =          "text";
    public final String TYPE_STR_PI =            "processing_instruction";
    public final String TYPE_STR_COMMENT =       "comment";
    public final String TYPE_STR_DOCUMENT =      "document";
    public final String TYPE_STR_IDATA =         "IData";
    public final String TYPE_STR_IDATA_ARRAY =   "IData[]";
    public final String TYPE_STR_UNKNOWN =       "unknown";

    /**
     * Codes for the form of each part of a name test. In IDataModel, an asterisk or null left side
     * with a null-or-asterisk right side matches every child, and an HTML side gets a
     * string-casting caster.
     */
    public static final int TYPE_NAME            = 0;
    public static final int TYPE_ASTERISK        = 1;
    public static final int TYPE_NULL            = 2;
    public static final int TYPE_COLON           = 3;
    public static final int TYPE_PREFIX          = 4;
    public static final int TYPE_HTML            = 5;
    public static final int TYPE_NULL_OR_ASTERISK= 6;
    public static final int TYPE_REGEX           = 7;

    /**
     * Returns a relation for the given spec, with casters suited to this model.
     */
    public Relation getRelation (RelationSpec spec);

    // navigation
    public void needNodePositions() throws WattEvaluationException;

    /**
     * The add methods append matching nodes to results; overloads taking left and right types and
     * names apply a name test, and the others take every node of that kind.
     */
    public void addAttributes   (Object left, ResultSet results);
    public void addAttributes   (Object left, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName, ResultSet results);
    public void addChildren     (Object parent, ResultSet results) throws WMDocumentException;
    public void addElementChildren (Object parent, ResultSet results) throws WMDocumentException;
    public void addElementChildren (Object parent, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName, ResultSet results) throws WMDocumentException;
    public void addTextChildren(Object parent, ResultSet results) throws WMDocumentException;
    public void addCommentChildren (Object parent, ResultSet results) throws WMDocumentException;
    public void addPIChildren   (Object parent, ResultSet results) throws WMDocumentException;
    /**
     * Adds the region from startNode to endNode within container; IDataModel rejects regions by
     * throwing.
     */
    public void addRegionNode   (Object container, Object startNode, boolean isAttributeMatch, Object endNode, boolean isInclusiveEnd, ResultSet results) throws WMDocumentException;

    // seeing
    public String getAttributeName      (Object obj);
    public String getAttributeNamePrefix(Object obj);
    public String getAttributeNamespaceUri (Object obj);
    public String getAttributeNameBase  (Object obj);
    public String getAttributeRawText   (Object obj);
    public String getAttributeText      (Object obj);
    public Object getAttributeValue     (Object obj);

    public String getNodeName       (Object node);
    public String getNodeNamePrefix (Object node);
    public String getNodeNameBase   (Object node);
    public String getNodeNamespaceUri   (Object node);
    /**
     * In IDataModel, raw text is left untrimmed, while getNodeText trims leaves and joins them
     * with spaces.
     */
    public String getNodeRawText    (Object node) throws WMDocumentException;
    public String getNodeSource     (Object node) throws WMDocumentException;
    public String getNodeText       (Object node) throws WMDocumentException;
    public String getCommentText    (Object node) throws WMDocumentException;
    public Integer getNodeTypeInteger (Object node);
    public String getNodeTypeString (Object node);
    public Object getNodeValue      (Object node) throws WMDocumentException;

    /**
     * Boolean counterparts of the add methods, taking the same name-test parameters.
     */
    public boolean hasAttributes    (Object node) throws WMDocumentException;
    public boolean hasAttributes    (Object node, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName) throws WMDocumentException;
    public boolean hasCommentChildren(Object parent) throws WMDocumentException;
    public boolean hasPIChildren    (Object parent) throws WMDocumentException;
    public boolean hasChildren      (Object node) throws WMDocumentException;
    public boolean hasElementChildren (Object parent) throws WMDocumentException;
    public boolean hasElementChildren (Object parent, int leftType, com.wm.util.Name leftName, int rightType, com.wm.util.Name rightName) throws WMDocumentException;
    public boolean hasTextChildren  (Object parent) throws WMDocumentException;

    /**
     * Tests whether container holds the region between startObj and endObj; the flags say whether
     * each end is excluded or included.
     */
    public boolean containsRegion(Object containerObj, Object startObj, boolean isExclusiveStart, Object endObj, boolean isExclusiveEnd) throws WMDocumentException;

    public boolean isHtml           (Object node) throws WMDocumentException;

    /**
     * Looks up a node by its ID string within the query context; IDataModel returns null because
     * it has no IDs.
     */
    public Node getNodeById (QueryContext cx, String id)
        throws WattEvaluationException, WMDocumentException;

}
