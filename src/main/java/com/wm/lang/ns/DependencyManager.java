/*
 * Keeps a map from each registered node to the references it makes, and answers queries over that
 * graph. The queries are what a node references (resolved or not), which registered nodes
 * reference it, which paths are invalid, name searches, and bulk reference changes. A read-write
 * lock guards the map: setEnabled, register and unregister take it for writing, and the query
 * methods take it for reading. Subclasses supply the mapping between nodes, references, names,
 * types and flags through the abstract methods. Results are built as trees of ReferenceData or
 * DependentData and turned into nested IData.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.List;
import com.wm.util.synch.ReadWriteLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class DependencyManager {

    /**
     * Key is a registered node and value is the NSReference[] that getReferenceInfo returned for
     * it. Only register puts into the map, so every reader can cast values to NSReference[].
     */
    private Map<Object, Object> nodes = new HashMap<>();
    /**
     * Guards every access to nodes. Each acquire is paired with release in a finally block, so an
     * exception inside a query still frees the lock.
     */
    private ReadWriteLock lock = new ReadWriteLock();
    /**
     * Only setEnabled, register and unregister test this flag; the query methods read the map
     * regardless.
     */
    private boolean enabled = true;
    /**
     * Returned by current(); nothing in this class assigns it, so it stays null until something
     * else does.
     */
    protected static DependencyManager _instance;

    /**
     * Dependency Manager is a singleton class.
     * Protected constructor used to prevent default constructor from being generated.
     */
    protected DependencyManager() {
    }

    public static DependencyManager current() {
        return _instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling clears the whole map. Calls made afterwards that read nodes without checking
     * enabled, such as hasNode and search, will then find no nodes. Re-enabling starts from the
     * empty map.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled) {
            try {
                lock.getForWrite();
                nodes.clear();
            } finally {
                lock.release();
            }
        }
    }

    /**
     * A node is not registered when the manager is disabled, the node is null, getReferenceInfo
     * returns null, or the node is an NSInterface. getReferenceInfo runs before the NSInterface
     * test. Registering the same key again replaces its reference array. An empty array still
     * registers, and resolve then treats the node as a leaf that resolves.
     */
    public final boolean register(Object node)
    {
        if (!enabled)
            return false;
        if (null == node)
            return false;
        NSReference[] refs = getReferenceInfo(node);
        if ( null == refs )
            return false;
        if ( node instanceof NSInterface )
            return false;
        try {
            lock.getForWrite();
            nodes.put(node, refs);
            return true;
        } finally {
            lock.release();
        }
    }

    /**
     * Returns true whenever enabled and the node is non-null, whether or not the node was in the
     * map.
     */
    public final boolean unregister(Object node)
    {
        if (!enabled)
            return false;
        if (null == node)
            return false;

        try {
            lock.getForWrite();
            nodes.remove(node);
            return true;
        } finally {
            lock.release();
        }
    }

    /**
     * Does not test enabled; after setEnabled(false) the map is empty, so this returns false for
     * every node.
     */
    public final boolean hasNode(Object node)
    {
        try {
            lock.getForRead();
            return nodes.containsKey(node);
        } finally {
            lock.release();
        }
    }

    /**
     * A null result means the node is not registered. An empty array registers the node as having
     * no references.
     */
    protected abstract NSReference[] getReferenceInfo(Object node);

    /**
     * Maps a reference back to its node. A null result makes resolve report the reference as
     * unresolved and makes getInvalidPaths treat its path as invalid.
     */
    protected abstract Object getNode(Object ref);

    /**
     * getUnResolved and getReferenced cast the result to NSName, and the other callers use its
     * toString() as the node's name string.
     */
    protected abstract Object getReference(Object node);

    protected abstract String getName(Object ref);

    protected abstract NSType getType(Object ref);

    /**
     * The result is copied into the isPub flag of each reported item.
     */
    protected abstract boolean isPublishable(String name, NSType type);

    protected abstract boolean isNotification(String name, NSType type);

    public abstract Object[] getPathNodes(Object node, String path);

    /**
     * Calls resolve with reportAll false, so only branches that lead to an unresolved reference
     * are kept. Example: root A references B (registered with no references) and C (not
     * registered). C adds an unresolved item, B adds nothing and returns true, and A's item ends
     * up with reference [C].
     */
    public final IData getUnResolved(Object node, Filter filter)
    {
            try {
                lock.getForRead();
                // The root reference has a null path because it is not reached from any other
                // node.
                NSReference refInfo = new NSReference((NSName)getReference(node), null);
                List parent = new List();
                List stack = new List();
                resolve(refInfo, parent, false, filter, stack);
                // resolve adds no item for the root reference when its whole subtree resolves.
                // A null result means nothing below the root was reported.
                if ( parent.isEmpty() ) {
                    return null;
                }
                // resolve adds at most one item to the list it is given, so index 0 is the root's
                // item.
                ReferenceData result = (ReferenceData)parent.elementAt(0);
                // A childless root item also covers the case where the root itself is unresolved
                // (not registered or dropped by the filter), because that item never gets
                // children.
                if ( !result.hasReferences() ) {
                    return null;
                }
                return result.getIData();
            } finally {
                lock.release();
            }
    }

    /**
     * Calls resolve with reportAll true, so every reachable reference appears, resolved leaves
     * included. Example: A references B, which has no references. B is added with status resolved,
     * and A's item gets reference [B] and status reference.
     */
    public final IData getReferenced(Object node, Filter filter)
    {
        try {
            lock.getForRead();
            NSReference refInfo = new NSReference((NSName)getReference(node), null);
            List parent = new List();
            List stack = new List();
            resolve(refInfo, parent, true, filter, stack);
            ReferenceData result = (ReferenceData)parent.elementAt(0);
            if ( !result.hasReferences() ) {
                return null;
            }
            return result.getIData();
        } finally {
            lock.release();
        }
    }

    /**
     * Same query with no excluded nodes.
     */
    public final IData getDependent(Object node, Filter filter) {
        return getDependent(node, filter, null);
    }

    /**
     * Looks for registered nodes whose references point at node, then for nodes that point at
     * those, and so on, and returns them as a referencedBy tree. The stack is seeded with node, so
     * a cycle back to the queried node is listed but not expanded again. Returns null when no
     * registered node references it.
     */
    public final IData getDependent(Object node, Filter filter, Object[] excluded)
    {
        if (null == node)
            return null;

        try {
            lock.getForRead();

            List parent = new List();
            List stack = new List();
            stack.addElement(node);
            if ( !dependent(node, parent, filter, stack, excluded) )
                return null;

            Object ref = getReference(node);
            String name = getName(ref);
            NSType type = getType(ref);
            // The root has no paths because it is the target, not a referrer.
            DependentData result = new DependentData(ref.toString(), name, type, null, isPublishable(name, type), isNotification(name, type));
            result.setReferencedBy(parent);
            return result.getIData();

        } finally {
            lock.release();
        }
    }

    /**
     * Runs the dependent query, then keeps only direct dependents that hold at least one invalid
     * path to node. Each kept dependent's paths are cut down to the invalid ones. Dependents
     * further up the referencedBy tree are not checked.
     */
    public final IData getDependentWithInvalidPaths(Object node, Filter filter) {
        try {
            lock.getForRead();
            List parent = new List();
            List stack = new List();
            stack.addElement(node);
            if ( !dependent(node, parent, filter, stack, null) )
                return null;

            Object ref = getReference(node);
            String name = getName(ref);
            NSType type = getType(ref);
            DependentData result = new DependentData(ref.toString(), name, type, null, isPublishable(name, type), isNotification(name, type));
            result.setReferencedBy(parent);

            // Iterates the array that setReferencedBy copied. Removing entries from parent does
            // not change this array, so each direct dependent is visited once.
            for (int i=0; i<result.refs.length; i++) {
                DependentData data = result.refs[i];
                // The referrer's name and paths are checked against the referenced target, the
                // same argument roles that getInvalidPaths(Object) uses. The returned array lines
                // up with data.paths, and a null entry means that path is valid.
                data.invalid = getInvalidPaths(data.ref.toString(), data.paths, node);
                if (data.invalid == null) {
                    parent.removeElement(data);
                } else {
                    // Compacts the two parallel arrays to the non-null entries. Example: paths
                    // [p1,p2,p3] and invalid [null,"x",null] become paths [p2] and invalid ["x"].
                    int num=0;
                    for (int j=0; j<data.invalid.length; j++) {
                        if (data.invalid[j] != null) num++;
                    }
                    String[] paths = new String[num];
                    String[] invalid = new String[num];
                    num=0;
                    for (int j=0; j<data.invalid.length; j++) {
                        if (data.invalid[j] != null) {
                            paths[num] = data.paths[j];
                            invalid[num] = data.invalid[j];
                            num++;
                        }
                    }
                    data.paths = paths;
                    data.invalid = invalid;
                }
            }
            // Every dependent was pruned, so nothing is reported.
            if (parent.isEmpty()) return null;
            // Rebuilds result.refs from the pruned list. setReferencedBy only replaces refs when
            // the list is non-empty, and the check above guarantees that.
            result.setReferencedBy(parent);
            return result.getIData();
        } finally {
            lock.release();
        }
    }

    /**
     * Checks each of node's own outgoing references one at a time. If the target node cannot be
     * found, its path is invalid as it stands. Otherwise the subclass judges that single path
     * against the target. Returns null when node is not registered or every path is valid.
     */
    public IData getInvalidPaths(Object node) {
        try {
            lock.getForRead();
            NSReference[] refs =(NSReference[]) nodes.get(node);
            if (null==refs) return null;

            List invalids = new List();

            Object ref = getReference(node);
            String nsname = ref.toString();
            for (int i=0; i<refs.length; i++) {
                Object record = null;
                record = getNode(refs[i].getReference());
                String[] paths = new String[1];
                paths[0] = refs[i].getPath();
                String[] invalid = null;
                if (record==null) {
                    invalid = new String[1];
                    invalid[0] = refs[i].getPath();
                } else {
                    // The node's own name and one path are passed with the target node; only
                    // invalid[0] is read below, so the result must line up with the one-element
                    // paths array.
                    invalid = getInvalidPaths(nsname, paths, record);
                }
                if (invalid != null) {
                    String name = getName(refs[i].getReference());
                    NSType type = getType(refs[i].getReference());
                    Object aNode = getNode(refs[i].getReference());
                    boolean isPublishable = isPublishable(name, type);
                    boolean isNotification = isNotification(name, type);
                    String resolved = ReferenceData.STATUS_UNRESOLVED;
                    // The target counts as resolved only when it exists and is registered in the
                    // map.
                    if (null != aNode && nodes.get(aNode) != null ) {
                        resolved = ReferenceData.STATUS_RESOLVED;
                    }
                    ReferenceData refData = new ReferenceData(
                            name, type, paths[0],
                            resolved, isPublishable, isNotification, false /*isFlowServiceDisabled not needed*/);
                    refData.invalid = invalid[0];
                    invalids.addElement(refData);
                }
            }

            // Wraps the invalid references under a root item for node; setReference switches that
            // item's status to reference.
            if (invalids.isEmpty()) return null;
            String name = getName(ref);
            NSType type = getType(ref);
            ReferenceData result = new ReferenceData(name, type, null, ReferenceData.STATUS_RESOLVED, isPublishable(name, type), isNotification(name, type), false /*isFlowServiceDisabled not needed*/);
            result.setReference(invalids);
            return result.getIData();
        } finally {
            lock.release();
        }
    }

    protected abstract String[]  getInvalidPaths (String nsName, String[] paths, Object node);


    /**
     * Copies keys and values under the read lock, then releases it before calling the subclass.
     * Changes to the map made during those calls therefore do not affect this loop. The filter may
     * drop a node by returning null, or substitute another object. The reference array always
     * comes from the original key. Nodes with no references are skipped.
     */
    public final void changeReference(Object oldRef, Object newRef, Filter filter, boolean excludeDSP) throws Exception {
        Object[] keys=null;
        Object[] values=null;
        try {
            lock.getForRead();
            keys = new Object[nodes.size()];
            values = new Object[nodes.size()];
            int i=0;
            for (Map.Entry<Object, Object> entry : nodes.entrySet()) {
                keys[i] = entry.getKey();
                values[i++] = entry.getValue();
            }
        } finally {
            lock.release();
        }
        Object node;
        for (int i=0; i<keys.length; i++) {
            node = keys[i];
            if (filter != null) {
                node = filter.filter(node);
            }
            if (null == node)
                continue;
            NSReference[] refs = (NSReference[])values[i];
            if ( null == refs || refs.length<=0 )
                continue;
            changeReference(node, refs, oldRef, newRef, excludeDSP);
        }
    }

    /**
     * Same as the four-argument form with excludeDSP false.
     */
    public final void changeReference(Object oldRef, Object newRef, Filter filter) throws Exception {
        this.changeReference(oldRef, newRef, filter, false);
    }

    protected abstract void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef) throws Exception;

    protected abstract void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef, boolean excludeDSP) throws Exception;


    /**
     * The security filter runs first, and filter only runs on what it lets through; a null from
     * either drops the node. Returns the reference names, or null rather than an empty array when
     * nothing matches.
     */
    public final String[] search(Filter filter)
    {
        try {
            lock.getForRead();
            java.util.List<String> list = new ArrayList<String>();
            for (Object node : nodes.keySet()) {
                if (filter != null) {
                    node = filter.securityFilter(node);
                if (node != null)
                    node = filter.filter(node);
                }
                if (null  != node)
                    list.add(getName(getReference(node)));
            }
            if ( list.isEmpty() )
                return null;
            return list.toArray(new String[list.size()]);
        } finally {
            lock.release();
        }
    }

    /**
     * Returns true when everything reachable from refInfo resolves, and adds at most one item to
     * parent. A missing, filtered-out or unregistered node becomes an unresolved item and returns
     * false. A node with no references is a resolved leaf, reported only when reportAll is set. A
     * node already on the stack is a recursive item that counts as resolved. Any other node is
     * expanded.
     */
    private final boolean resolve(NSReference refInfo, List parent, boolean reportAll, Filter filter, List stack) {
        NSReference[] refs = null;

        Object node = getNode(refInfo.getReference());
        if ( filter != null && node != null) {
            node = filter.filter(node);
        }
        if ( node != null ) {
            refs = (NSReference[]) nodes.get(node);
        }

        if ( null == refs ) {

            String name = getName(refInfo.getReference());
            NSType type = getType(refInfo.getReference());
            boolean isPublishable = isPublishable(name, type);
            boolean isNotification = isNotification(name, type);
            boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
            String path = refInfo.getPath();
            String status = ReferenceData.STATUS_UNRESOLVED;

            parent.addElement(new ReferenceData(name, type, path, status, isPublishable, isNotification, isFlowServiceDisabled));
            return false;
        }

        if ( refs.length == 0 ) {
            if ( reportAll ) {
                String name = getName(refInfo.getReference());
                NSType type = getType(refInfo.getReference());
                boolean isPublishable = isPublishable(name, type);
                boolean isNotification = isNotification(name, type);
                boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
                String path = refInfo.getPath();
                String status = ReferenceData.STATUS_RESOLVED;

                parent.addElement(new ReferenceData(name, type, path, status, isPublishable, isNotification, isFlowServiceDisabled));
            }
            return true;
        }

        // A recursive item is not expanded, which stops cycles. Example: A references B and B
        // references A, so the inner A is reported recursive.
        boolean isRecursive = stack.contains(node);
        String name = getName(refInfo.getReference());
        NSType type = getType(refInfo.getReference());
        boolean isPublishable = isPublishable(name, type);
        boolean isNotification = isNotification(name, type);
        boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
        String path = refInfo.getPath();
        String status;
        status= isRecursive ? ReferenceData.STATUS_RECURSIVE : ReferenceData.STATUS_REFERENCE;

        ReferenceData item = new ReferenceData(name, type, path, status, isPublishable, isNotification, isFlowServiceDisabled);

        boolean resolved = true;
        if ( isRecursive )
            parent.addElement(item);
        else {
            // Nodes are pushed and never popped, so the stack holds every node expanded so far in
            // this query, not just the current chain. A node reached again from another branch is
            // therefore marked recursive instead of being expanded twice.
            stack.addElement(node);
            List newParent = new List();
            for (int i=0; i<refs.length; i++) {
                // The loop keeps going after a failure so every unresolved reference in the
                // subtree is collected.
                if ( !resolve(refs[i], newParent, reportAll, filter, stack) )
                    resolved = false;
            }
            // Without reportAll, a fully resolved subtree is left out of parent entirely.
            if ( !resolved || reportAll ) {
                item.setReference(newParent);
                parent.addElement(item);
            }
        }
        return resolved;
    }

    protected abstract boolean isFlowServiceDisabled(NSReference refInfo, List stack);

    /**
     * Scans every registered node for references whose target, found through getNode, is the same
     * object as dependent. All matching paths are gathered into one item, and each new referrer is
     * expanded in turn. The filtered node is the one compared with the excluded entries (by
     * identity) and used as the map key for its references. Returns true when at least one
     * referrer was found.
     */
    private final boolean dependent(Object dependent, List parent, Filter filter, List stack, Object[] excluded)
    {
        boolean find = false;
        for (Object node : nodes.keySet()) {
            if (filter != null)
                node = filter.filter(node);
            if( null != excluded){
                for (int i=0; i<excluded.length; i++) {
                    if ( node == excluded[i]) {
                        node = null;
                        break;
                    }
                }
            }
            if (node == null)
                continue;
            NSReference[] refs = (NSReference[]) nodes.get(node);
            List paths = new List();
            for (int i=0; i<refs.length; i++) {
                if ( dependent == getNode(refs[i].getReference()) )
                    paths.addElement(refs[i].getPath());
            }
            if ( paths.isEmpty() )
                continue;
            String[] o = new String[paths.size()];
            paths.copyInto(o);
            Object ref = getReference(node);
            String name = getName(ref);
            NSType type = getType(ref);
            DependentData item = new DependentData(ref.toString(), name, type, o, isPublishable(name, type), isNotification(name, type));
            parent.addElement(item);

            // The stack is never popped, so each node is expanded at most once per query. A node
            // met again is listed without its own referencedBy children.
            if ( !stack.contains(node) ) {
                stack.addElement(node);
                List newParent = new List();
                // Children are attached only when this referrer has referrers of its own.
                if ( dependent(node, newParent, filter, stack, excluded) )
                    item.setReferencedBy(newParent);
            }
            if ( !find )
                find = true;
        }
        return find;
    }

    /**
     * filter returns the node to use, possibly a different object, or null to leave it out.
     * securityFilter is applied only by search, before filter.
     */
    public interface Filter {

        Object filter(Object node);

        Object securityFilter(Object node);

    }

    /**
     * One node of a reference-query result tree. Status is unresolved, resolved, reference (has
     * children) or recursive. getIData turns the tree into nested IData under the REF_ keys.
     */
    private static class ReferenceData {

        public static final String REF_NAME = "name";
        public static final String REF_TYPE = "type";
        public static final String REF_PATH = "path";
        public static final String REF_STATUS = "status";
        public static final String REF_REFERENCE = "reference";
        public static final String REF_INVALID = "invalidPath";
        public static final String REF_ISPUBLISHABLE = "isPub";
        public static final String REF_ISNOTIFICATION = "isNotification";
        public static final String REF_ISFLOWSERVICEDISABLED = "isFlowServiceDisabled";
        public static final String STATUS_UNRESOLVED = "unresolved";
        public static final String STATUS_RESOLVED = "resolved";
        public static final String STATUS_REFERENCE = "reference";
        public static final String STATUS_RECURSIVE = "recursive";

        String name;
        NSType type;
        String path, invalid;

        boolean isPublishable;
        boolean isNotification;
        boolean isFlowServiceDisabled;
        String status;
        /**
         * Children that this item references, set by setReference and merged by sortPaths.
         */
        ReferenceData[] refs;

        /**
         * Filled in by the parent's sortPaths when siblings with the same name are merged; paths
         * then lists every path the parent uses to reach this target.
         */
        String[] paths, invalids;

        public ReferenceData(String name, NSType type, String path, String status, boolean isPublishable, boolean isNotification, boolean isFlowServiceDisabled) {
            this.name = name;
            this.type = type;
            this.path = path;
            this.status = status;
            this.isPublishable = isPublishable;
            this.isNotification = isNotification;
            this.isFlowServiceDisabled = isFlowServiceDisabled;
        }

        /**
         * An empty list leaves refs null and the status unchanged.
         */
        public void setReference(List list) {
            if ( !list.isEmpty() ) {
                refs = new ReferenceData[list.size()];
                list.copyInto(refs);
                status = STATUS_REFERENCE;
            }
        }

        /**
         * sortPaths must run first: it fills paths for this item and merges duplicate children
         * before they are grouped by status. The path key is written as the paths array, not the
         * single path.
         */
        public IData getIData() {
            ReferenceData[] sortedRefs = sortPaths();
            IData data = IDataFactory.create();
            IDataCursor c = data.getCursor();
            c.first();
            c.insertAfter(REF_NAME, name);
            c.insertAfter(REF_TYPE, type);
            c.insertAfter(REF_PATH, paths);
            c.insertAfter(REF_ISPUBLISHABLE, String.valueOf(isPublishable));
            c.insertAfter(REF_ISNOTIFICATION, String.valueOf(isNotification));
            c.insertAfter(REF_ISFLOWSERVICEDISABLED, String.valueOf(isFlowServiceDisabled));
            if (invalids != null) c.insertAfter(REF_INVALID, invalids);
            c.insertAfter(REF_STATUS, status);
            if ( sortedRefs != null)
                c.insertAfter(REF_REFERENCE, sortStatus(sortedRefs));
            c.destroy();
            return data;
        }

        /**
         * Merges children that isSameAs reports equal into the first occurrence and collects their
         * paths in order. Example: refs [X@p1, Y@p2, X@p3] give X with paths [p1,p3], Y with paths
         * [p2], and the result [X, Y]. Merged duplicates are set to null inside refs itself.
         */
        private ReferenceData[] sortPaths () {
            if (paths==null) {
                paths = new String[1];
                paths[0] = path;
            }
            if (invalids==null && invalid != null) {
                invalids = new String[1];
                invalids[0] = invalid;
            }
            if ( refs == null )
                return null;
            int num = 0;
            for (int i=0; i<refs.length; i++) {
                ReferenceData refi = refs[i];
                if ( refi != null ) {
                    List pathList = new List();
                    // Invalid paths are collected only when the first occurrence has one. A later
                    // duplicate then adds its own value, null included, so invalids stays aligned
                    // with paths.
                    List invalidList = (refi.invalid==null) ? null : new List();
                    pathList.addElement(refi.path);
                    if (invalidList != null) invalidList.addElement(refi.invalid);
                    num++;
                    for (int j=i+1; j<refs.length; j++) {
                        ReferenceData refj = refs[j];
                        if ( refj != null && refi.isSameAs(refj) ) {
                            pathList.addElement(refj.path);
                            if (invalidList != null) invalidList.addElement(refj.invalid);
                            refs[j] = null;
                        }
                    }
                    refi.paths = new String[pathList.size()];
                    pathList.copyInto(refi.paths);
                    if (invalidList != null) {
                        refi.invalids = new String[invalidList.size()];
                        invalidList.copyInto(refi.invalids);
                    }
                }
            }

            //reset to remove the null element
            ReferenceData[] sortedRefs = new ReferenceData[num];
            num=0;
            for (int i=0; i<refs.length; i++) {
                if ( refs[i] != null )
                    sortedRefs[num++] = refs[i];
            }
            return sortedRefs;
        }

        /**
         * Orders children as unresolved first, then resolved, then all others (reference and
         * recursive), keeping the original order within each group. Each child's getIData call
         * recurses into its own subtree.
         */
        private IData[] sortStatus(ReferenceData[] sortedRefs) {
            if ( sortedRefs == null ) {
                return null;
            }
            int num_unres=0, num_res=0, num_ref=0;
            for (int i=0; i<sortedRefs.length; i++) {
                ReferenceData ref = sortedRefs[i];
                if ( STATUS_RESOLVED.equals(ref.status) )
                    num_res++;
                else if ( STATUS_UNRESOLVED.equals(ref.status))
                    num_unres++;
                else {
                    num_ref++;
                }
            }

            ReferenceData[] unres = new ReferenceData[num_unres];
            ReferenceData[] res = new ReferenceData[num_res];
            ReferenceData[] reference = new ReferenceData[num_ref];

            num_res=0; num_unres=0; num_ref=0;
            for (int i=0; i<sortedRefs.length; i++) {
                ReferenceData ref = sortedRefs[i];
                if ( STATUS_RESOLVED.equals(ref.status) )
                    res[num_res++] = ref;
                else if ( STATUS_UNRESOLVED.equals(ref.status))
                    unres[num_unres++] = ref;
                else {
                    reference[num_ref++] = ref;
                }
            }

            IData[] o = new IData[num_res+num_unres+num_ref];
            int kk=0;
            if (num_unres > 0) {
                for (int i=0; i<unres.length; i++) {
                    o[kk++] = unres[i].getIData();
                }
            }
            if (num_res > 0) {
                for (int i=0; i<res.length; i++) {
                    o[kk++] = res[i].getIData();
                }
            }
            if (num_ref > 0) {
                for (int i=0; i<reference.length; i++) {
                    o[kk++] = reference[i].getIData();
                }
            }
            return o;
        }

        boolean hasReferences() {
            return refs!=null;
        }

        /**
         * Two items count as the same target when their names match and their disabled flags
         * match; type, path and status are ignored.
         */
        boolean isSameAs(ReferenceData refData) {
            boolean retval = false;
            if ( refData == null )
                return retval;
            if ( name.equals(refData.name)  && isFlowServiceDisabled == refData.isFlowServiceDisabled)
                return true;
            return retval;
        }
    }

    /**
     * One node of a dependents result tree. ref is the string form of the node's reference, and
     * paths are this referrer's paths that point at the parent item's node.
     */
    private static class DependentData {

        public static final String REF_NAME = "name";
        public static final String REF_TYPE = "type";
        public static final String REF_PATHS = "paths";
        public static final String REF_INVALID = "invalidPaths";
        public static final String REF_REFERENCEDBY = "referencedBy";
        public static final String REF_ISPUBLISHABLE = "isPub";
        public static final String REF_ISNOTIFICATION = "isNotification";
        public static final String STATUS_DEPENDENT = "referencedBy";
        String ref;
        String name;
        NSType type;
        boolean isPublishable;
        boolean isNotification;
        String[] paths, invalid;
        DependentData[] refs;


        public DependentData(String ref, String name, NSType type, String[] paths, boolean isPublishable, boolean isNotification) {
            this.ref = ref;
            this.name = name;
            this.type = type;
            this.paths = paths;
            this.isPublishable = isPublishable;
            this.isNotification = isNotification;
        }

        /**
         * An empty list leaves any earlier refs in place.
         */
        public void setReferencedBy(List list) {
            if ( !list.isEmpty() ) {
                refs = new DependentData[list.size()];
                list.copyInto(refs);
            }
        }

        /**
         * Lists referrers with no referencedBy children of their own first, then those with
         * children, keeping the original order within each group. invalidPaths is written only
         * when getDependentWithInvalidPaths has set it.
         */
        public IData getIData() {
            IData data = IDataFactory.create();
            IDataCursor c = data.getCursor();
            c.first();
            c.insertAfter(REF_NAME, name);
            c.insertAfter(REF_TYPE, type);
            c.insertAfter(REF_PATHS, paths);
            c.insertAfter(REF_ISPUBLISHABLE, String.valueOf(isPublishable));
            c.insertAfter(REF_ISNOTIFICATION, String.valueOf(isNotification));
            if (invalid != null) c.insertAfter(REF_INVALID, invalid);
            if ( refs != null ) {
                int num_res=0, num_ref=0;
                for (int i=0; i<refs.length; i++) {
                    DependentData ref = refs[i];
                    if ( ref.refs == null )
                        num_res++;
                    else
                        num_ref++;
                }

                DependentData[] res = new DependentData[num_res];
                DependentData[] reference = new DependentData[num_ref];

                num_res=0; num_ref=0;
                for (int i=0; i<refs.length; i++) {
                    DependentData ref = refs[i];
                    if ( ref.refs == null)
                        res[num_res++] = ref;
                    else {
                        reference[num_ref++] = ref;
                    }
                }

                IData[] o = new IData[num_res+num_ref];
                int kk=0;
                if (num_res > 0) {
                    for (int i=0; i<res.length; i++) {
                        o[kk++] = res[i].getIData();
                    }
                }

                if (num_ref > 0) {
                    for (int i=0; i<reference.length; i++) {
                        o[kk++] = reference[i].getIData();
                    }
                }
                c.insertAfter(REF_REFERENCEDBY, o);
            }
            c.destroy();
            return data;
        }
    }
}
