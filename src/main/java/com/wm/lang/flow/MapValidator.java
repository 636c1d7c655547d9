/*
 * Checks and prunes the copy, set, delete and invoke nodes of a FlowMap. Two tests decide most
 * validity: whether a target path overlaps a path that another node already assigns, and whether
 * the array dimensions of a copy agree with those of existing copies that share its target
 * parents. isValid and isValidCopy answer true or false and log failures at debug level, while
 * getValidation and validateCopy return a localized message, or null when the node is valid.
 * validate() edits the FlowMap in place, removing overlapping assignments, copies that fail checks
 * and sets that fail checks. Assigned targets are cached per node in assignedFields the first time
 * getAllAssignedFields runs; after that the cache changes only through addAssignedField and
 * deleteAssignedField.
 */
package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class MapValidator {
    /**
     * The map whose nodes are read by every check and which validate() edits in place.
     */
    FlowMap flowMap;
    /**
     * Maps each node to the parsed path it writes: the target of a copy, or the path of a delete
     * or set. It stays null until first filled, and once non-null getAllAssignedFields never
     * rebuilds it, so nodes added to flowMap later are seen only if passed to addAssignedField.
     */
    Hashtable assignedFields;

    /**
     * Holds the exception behind the latest message from getValidation or validateCopy; a later
     * successful check leaves it unchanged.
     */
    LocalizedException error;

    public MapValidator(FlowMap flowMap) {
        this.flowMap = flowMap;
    }

    /**
     * Returns null, not an empty array, when the map has no nodes or no copies, so callers must
     * check for null; getSetMaps and getInvokeMaps follow the same rule.
     */
    public FlowMapCopy[] getCopyMaps() {
        if (flowMap.getNodeCount() < 1)
            return null;
        Vector copys = new Vector();
        FlowElement[] nodes = flowMap.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapCopy)
                copys.addElement(nodes[i]);
        }
        if (copys.isEmpty())
            return null;
        FlowMapCopy[] copyMaps = new FlowMapCopy[copys.size()];
        copys.copyInto(copyMaps);
        return copyMaps;
    }

    public FlowMapSet[] getSetMaps() {
        if (flowMap.getNodeCount() < 1)
            return null;
        Vector sets = new Vector();
        FlowElement[] nodes = flowMap.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapSet)
                sets.addElement(nodes[i]);
        }
        if (sets.isEmpty())
            return null;
        FlowMapSet[] setMaps = new FlowMapSet[sets.size()];
        sets.copyInto(setMaps);
        return setMaps;
    }

    /**
     * Unlike the other getters, returns a zero-length array when nothing matches, so callers can
     * loop over the result without a null check.
     */
    public FlowMapDelete[] getDeleteMaps() {
        if (flowMap.getNodeCount() < 1)
            return new FlowMapDelete[0];
        Vector deletes = new Vector();
        FlowElement[] nodes = flowMap.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapDelete)
                deletes.addElement(nodes[i]);
        }
        FlowMapDelete[] deleteMaps = new FlowMapDelete[deletes.size()];
        if (deletes.isEmpty())
            return deleteMaps;
        deletes.copyInto(deleteMaps);
        return deleteMaps;
    }

    public FlowMapInvoke[] getInvokeMaps() {
        if (flowMap.getNodeCount() < 1)
            return null;
        Vector invokes = new Vector();
        FlowElement[] nodes = flowMap.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapInvoke)
                invokes.addElement(nodes[i]);
        }
        if (invokes.isEmpty())
            return null;
        FlowMapInvoke[] invokeMaps = new FlowMapInvoke[invokes.size()];
        invokes.copyInto(invokeMaps);
        return invokeMaps;
    }

    /**
     * Dispatches on node type. A copy that has a condition skips the assigned-field check. A set
     * must first pass its own isValid before its path is checked for overlap. Invokes are accepted
     * by isValidInvoke, and null or any other type is rejected.
     */
    public boolean isValid(FlowElement map) {
        if (map == null)
            return false;
        if (map instanceof FlowMapCopy) {
            FlowMapCopy copy = (FlowMapCopy) map;
            boolean hasCond = copy.getCondition() != null;
            return isValidCopy(copy.getMapFrom(), copy.getMapTo(), hasCond);
        }
        if (map instanceof FlowMapDelete) {
            return isValidAssignedField(((FlowMapDelete) map).getField());
        }
        if (map instanceof FlowMapSet) {
            if (!((FlowMapSet) map).isValid())
                return false;
            return isValidAssignedField(((FlowMapSet) map).getField());
        }
        if (map instanceof FlowMapInvoke) {
            return isValidInvoke((FlowMapInvoke) map);
        }
        return false;
    }

    /**
     * Follows the same dispatch as isValid but returns a localized message on failure and null on
     * success. Invokes and unknown types return null here, whereas isValid returns false for
     * unknown types.
     */
    public String getValidation(FlowElement map) {
        if (map == null) {
            error =
                new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NULL_FLOWMAP, "");
            return error.getLocalizedMessage(Locale.getDefault());
        }
        if (map instanceof FlowMapCopy) {
            FlowMapCopy copy = (FlowMapCopy) map;
            boolean hasCond = copy.getCondition() != null;
            return validateCopy(copy.getMapFrom(), copy.getMapTo(), hasCond);
        }
        if (map instanceof FlowMapDelete) {
            String path = ((FlowMapDelete) map).getField();
            if (!isValidAssignedField(path)) {
                error =
                    new FlowException(
                        FlowExceptionBundle.class,
                        FlowExceptionBundle.PATH_USED,
                        "");
                return error.getLocalizedMessage(Locale.getDefault());
            }
            return null;
        }
        if (map instanceof FlowMapSet) {
            if (!((FlowMapSet) map).isValid()) {
                error =
                    new FlowException(
                        FlowExceptionBundle.class,
                        FlowExceptionBundle.DATA_TYPE_NOT_MATCH,
                        "");
                return error.getLocalizedMessage(Locale.getDefault());
            }
            if (!isValidAssignedField(((FlowMapSet) map).getField())) {
                error =
                    new FlowException(
                        FlowExceptionBundle.class,
                        FlowExceptionBundle.PATH_USED,
                        "");
                return error.getLocalizedMessage(Locale.getDefault());
            }
            return null;
        }
        return null;
    }

    /**
     * Parses the path and tests it against the cached targets, which include the targets of nodes
     * already in the map, leaving out conditional copies.
     */
    public boolean isValidAssignedField(String path) {
        MapWmPathInfo toPath =
            MapWmPathInfo.create(path);
        return isValidAssignedField(getAllAssignedFields(), toPath);
    }

    /**
     * Runs three checks in order and stops at the first failure: the static path check of
     * FlowMapCopy, an overlap check against assigned targets, and the dimension check against
     * other copies. Each failure is logged at debug level with its own second argument.
     */
    public boolean isValidCopy(String from, String to, boolean condition) {
        MapWmPathInfo fromPath =
            MapWmPathInfo.create(from);
        MapWmPathInfo toPath =
            MapWmPathInfo.create(to);
        String validCopy = FlowMapCopy.getValidation(fromPath, toPath);
        if (validCopy != null) {
            JournalLogger.logDebugPlus(
                5,
                1,
                JournalLogger.FAC_FLOWMAP,
                validCopy);
            return false;
        }
        // A conditional copy skips the overlap test, so it may target a field that another node
        // already assigns.
        if (!condition) {
            boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath);
            if (!isValidAssignedField) {
                JournalLogger.logDebugPlus(
                    5,
                    2,
                    JournalLogger.FAC_FLOWMAP,
                    String.valueOf(isValidAssignedField));
                return false;
            }
        }
        boolean hasValidCommonParents = hasValidCommonParents(fromPath, toPath);
        if (!hasValidCommonParents) {
            JournalLogger.logDebugPlus(
                5,
                3,
                JournalLogger.FAC_FLOWMAP,
                String.valueOf(hasValidCommonParents));
        }
        return hasValidCommonParents;
    }

    /**
     * Performs no check on an invoke node; it always returns true.
     */
    boolean isValidInvoke(FlowMapInvoke mapInvoke) {
        return true;
    }

    /**
     * Runs the same three checks as isValidCopy. It returns the first failure as a localized
     * message carrying the target path ID, or null when all checks pass.
     */
    public String validateCopy(String from, String to, boolean condition) {
        MapWmPathInfo fromPath =
            MapWmPathInfo.create(from);
        MapWmPathInfo toPath =
            MapWmPathInfo.create(to);
        String validCopy = FlowMapCopy.getValidation(fromPath, toPath);
        if (validCopy != null)
            return validCopy;
        if (!condition) {
            boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath);
            if (!isValidAssignedField) {
                error =
                    new FlowException(
                        FlowExceptionBundle.class,
                        FlowExceptionBundle.CANT_COPY_PATH,
                        "",
                        toPath.getPathID());
                return error.getLocalizedMessage(Locale.getDefault());
            }
        }
        boolean hasValidCommonParents = hasValidCommonParents(fromPath, toPath);
        if (!hasValidCommonParents) {
            error =
                new FlowException(
                    FlowExceptionBundle.class,
                    FlowExceptionBundle.BAD_COPY,
                    "",
                    toPath.getPathID());
            return error.getLocalizedMessage(Locale.getDefault());
        }
        return null;
    }

    public void validate() {
        // 1. no conflicting assigned fields (no copy/sets modify the same field)
        MapWmPathInfo[] fields = getAllAssignedFields();
        if (fields == null)
            return;
        int nFields = fields.length;
        if (nFields == 0)
            return;
        boolean found = false;
        // Walks the fields from last to first and compares each with every earlier field. When
        // fields[i] overlaps an earlier field, each cached node whose target equals fields[i] is
        // deleted. For example, with fields [x, x.y], at i=1 the field overlaps j=0 through the
        // shared item x, so the node writing x.y is removed. Order is that of this array, which
        // follows Hashtable enumeration.
        for (int i = nFields - 1; i > 0; i--) {
            if (fields[i] == null)
                continue;
            // found ends this inner scan at the first overlap. It is reset after the loop so each
            // i gets its own scan.
            for (int j = 0;
                (j < i) && !found;
                j++) {
                if (fields[j] == null || !isOverlap(fields[i], fields[j]))
                    continue;
                // found overlap: delete the nodes assigning fields[i]
                if (flowMap.getNodeCount() > i) {
                    // Deleting nodes from flowMap leaves their entries in assignedFields.
                    for (Enumeration e = assignedFields.keys();
                        e.hasMoreElements();
                        ) {
                        FlowElement key = (FlowElement) e.nextElement();
                        MapWmPathInfo value = (MapWmPathInfo) assignedFields.get(key);
                        if (fields[i].equals(value)) {
                            flowMap.deleteNode(key);
                        }
                    }
                }
                // stop the inner loop
                found = true;
            }
            found = false;
        }

        // 2. copies must have valid common parents, sets must be valid
        FlowElement[] nodes = flowMap.getNodes();
        // Iterates backwards so that deleting index i does not shift nodes not yet visited. Each
        // copy is removed before hasValidCommonParents runs, so it is not compared with itself. It
        // is reinserted at the same index only if it passes, and a rejected copy is reported on
        // standard error.
        for (int i = nodes.length - 1; i >= 0; i--) {
            if (nodes[i] instanceof FlowMapCopy) {
                FlowMapCopy copy = (FlowMapCopy) nodes[i];
                flowMap.deleteNodeAt(i);
                if (copy.isValid() && hasValidCommonParents(copy.getParsedFrom(), copy.getParsedTo())) {
                    flowMap.insertNodeAt(copy, i);
                } else {
                    System.err.println(
                        "Rejecting: "
                            + nodes[i]
                            + "  from="
                            + copy.getMapFrom()
                            + "  to="
                            + copy.getMapTo());
                }
            } else if (nodes[i] instanceof FlowMapSet) {
                if (!((FlowMapSet) nodes[i]).isValid())
                    flowMap.deleteNodeAt(i);
            }
        }
    }

    /**
     * Considers only existing copies whose first target item has the same name and position as the
     * new target's first item. For each one, it compares the common dims level by level while
     * names and positions keep matching. Any mismatch makes the result false. The loop stops
     * before the last entry of commonDims, so that level is never compared. With no nodes at all,
     * the copy is valid.
     */
    boolean hasValidCommonParents(MapWmPathInfo newFrom, MapWmPathInfo newTo) {
        FlowElement[] nodes = flowMap.getNodes();
        if (nodes == null || nodes.length == 0)
            return true;
        int[] toDims = newTo.getNodeDimInfo();
        int fromPathDim = newFrom.getNodePathDimension();
        int[] commonDims = getCommonDims(toDims, fromPathDim);
        boolean valid = true;
        WmPathItem[] newToInfo = newTo.getPathItems();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof FlowMapCopy) {
                FlowMapCopy mc = (FlowMapCopy) nodes[i];
                MapWmPathInfo oldTo = mc.getParsedTo();
                MapWmPathInfo oldFrom = mc.getParsedFrom();
                WmPathItem[] oldToInfo = oldTo.getPathItems();
                // A null root name on the new target skips every copy, which leaves the result
                // true.
                if (newToInfo[0].getName() == null
                    || !newToInfo[0].getName().equals(oldToInfo[0].getName())
                    || newToInfo[0].getPosition() != oldToInfo[0].getPosition()) {
                    continue; // root pathItems differ
                }
                int[] oldToDims =
                    getCommonDims(oldTo.getNodeDimInfo(), oldFrom.getNodePathDimension());
                // The loop also stops at the shorter of the old target's items and dims, which
                // keeps every array index in range.
                for (int j = 0;
                    j < commonDims.length - 1
                        && j < oldToInfo.length && j < oldToDims.length
                        && newToInfo[j].getName() != null
                        && newToInfo[j].getName().equals(oldToInfo[j].getName())
                        && newToInfo[j].getPosition() == oldToInfo[j].getPosition();
                    j++) {
                    if (commonDims[j] != oldToDims[j]) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    // Spreads the source path dimension over the target dims, starting from the last one.
    private int[] getCommonDims(int[] dims, int pathDim) {
        // Gives the innermost levels as much of the source dimension as they can hold. With dims
        // {2,2} and pathDim 3: i=1 takes 2, leaving 1; i=0 cannot take 2, so it takes the
        // remaining 1, giving {1,2}. With dims {1,0,2} and pathDim 2, the result is {0,0,2}.
        int[] commonDims = new int[dims.length];
        for (int i = 0; i < dims.length; i++)
            commonDims[i] = 0;
        for (int i = dims.length - 1; i >= 0; i--) {
            if (pathDim >= dims[i]) {
                commonDims[i] = dims[i];
                pathDim -= dims[i];
            } else {
                if (pathDim > 0) {
                    commonDims[i] = pathDim;
                    pathDim = 0;
                }
            }
        }
        return commonDims;
    }

    /**
     * A null or empty list means nothing is assigned, so any target passes; otherwise the method
     * returns false at the first overlap.
     */
    final boolean isValidAssignedField(MapWmPathInfo[] assignedFields, MapWmPathInfo toPath) {
        if (assignedFields == null || assignedFields.length == 0)
            return true;
        for (int i = 0; i < assignedFields.length; i++) {
            if (isOverlap(toPath, assignedFields[i]))
                return false;
        }
        return true;
    }

    /**
     * Null or empty strings never overlap anything.
     */
    final boolean isOverlap(String pathA, String pathB) {
        if (pathA == null
            || pathA.length() == 0
            || pathB == null
            || pathB.length() == 0)
            return false;
        MapWmPathInfo mapA = MapWmPathInfo.create(pathA);
        MapWmPathInfo mapB = MapWmPathInfo.create(pathB);
        return isOverlap(mapA, mapB);
    }

    /**
     * Two paths overlap when they agree item by item up to the shorter length, so [x,y] overlaps
     * [x,y,z] but not [x,w]. At each shared level the name, position and array index must match;
     * when an array index is present the table index must match too, and variable indices are
     * compared by their variable. A null name at any shared level means no overlap.
     */
    final boolean isOverlap(MapWmPathInfo mapA, MapWmPathInfo mapB) {
        if (mapA == null || mapB == null)
            return false;
        WmPathItem[] mapPathA = mapA.getPathItems();
        WmPathItem[] mapPathB = mapB.getPathItems();
        if (mapPathA == null || mapPathB == null)
            return false;
        int len = Math.min(mapPathA.length, mapPathB.length);
        for (int i = 0; i < len; i++) {
            String nameA = mapPathA[i].getName();
            String nameB = mapPathB[i].getName();
            if (nameA == null || nameB == null)
                return false;
            if (!nameA.equals(nameB))
                return false;
            if (mapPathA[i].getPosition() != mapPathB[i].getPosition())
                return false;
            if (mapPathA[i].getArrayIndex() != mapPathB[i].getArrayIndex())
                return false;
            // The variable array index is compared only when both items use INDEX_VAR; the equal
            // index values were already checked above.
            if ((mapPathA[i].getArrayIndex() == WmPathItem.INDEX_VAR)
                && !mapPathA[i].getVarArrayIndex().equals(mapPathB[i].getVarArrayIndex()))
                return false;
            // The table index matters only on array items, so it is compared only when an array
            // index is present.
            if (mapPathA[i].getArrayIndex() != WmPathItem.INDEX_NONE) {
                if (mapPathA[i].getTableIndex() != mapPathB[i].getTableIndex())
                    return false;
                if ((mapPathA[i].getTableIndex() == WmPathItem.INDEX_VAR)
                    && !mapPathA[i].getVarTableIndex().equals(mapPathB[i].getVarTableIndex()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Fills the cache on the first call only. It then returns the targets of all cached nodes
     * except conditional copies, or null if there are none. The order follows Hashtable
     * enumeration, not node order in the map.
     */
    MapWmPathInfo[] getAllAssignedFields() {
        if (flowMap.getNodeCount() < 1)
            return null;
        if (assignedFields == null) {
            FlowElement[] nodes = flowMap.getNodes();
            for (int i = 0; i < nodes.length; i++) {
                addAssignedField(nodes[i]);
            }
        }
        if (!assignedFields.isEmpty()) {
            Vector v = new Vector();
            for (Enumeration keys = assignedFields.keys(); keys.hasMoreElements();) {
                Object node = keys.nextElement();
                if ((node instanceof FlowMapCopy)
                    && ((FlowMapCopy) node).getCondition() != null)
                    continue;
                v.addElement(
                    assignedFields.get(
                        node));
            }
            if (v.isEmpty())
                return null;
            MapWmPathInfo[] fields = new MapWmPathInfo[v.size()];
            v.copyInto(fields);
            return fields;
        }
        return null;
    }

    /**
     * Creates the cache on first use even for node types it does not record, such as invokes. A
     * second put for the same node replaces that node's entry.
     */
    void addAssignedField(FlowElement node) {
        if (node == null)
            return;
        if (assignedFields == null)
            assignedFields = new Hashtable();
        if (node instanceof FlowMapCopy) {
            assignedFields.put(node, ((FlowMapCopy) node).getParsedTo());
        } else if (node instanceof FlowMapDelete) {
            assignedFields.put(node, ((FlowMapDelete) node).getParsedPath());
        } else if (node instanceof FlowMapSet) {
            assignedFields.put(node, ((FlowMapSet) node).getParsedPath());
        }
    }

    /**
     * Does nothing if the cache has not been built yet.
     */
    void deleteAssignedField(FlowElement node) {
        if (assignedFields == null || node == null)
            return;
        assignedFields.remove(node);
    }

    /**
     * Returns the invokes whose hasValidInputMap is false, or null when there are no invokes or
     * none are invalid.
     */
    FlowMapInvoke[] getInvalidTransformers() {
        FlowMapInvoke[] invokes = getInvokeMaps();
        if (invokes == null || invokes.length == 0)
            return null;
        Vector invalids = new Vector();
        for (int i = 0; i < invokes.length; i++) {
            if (!invokes[i].hasValidInputMap())
                invalids.addElement(invokes[i]);
        }
        if (invalids.isEmpty())
            return null;
        invokes = new FlowMapInvoke[invalids.size()];
        invalids.copyInto(invokes);
        return invokes;
    }
}
