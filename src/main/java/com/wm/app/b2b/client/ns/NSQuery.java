package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.concurrent.ConcurrentHashMap;

/**
 * NS Client side query
 *
 */
public class NSQuery extends Namespace {

    // cache for packages
    private ConcurrentHashMap packagesCache = new ConcurrentHashMap(11);

    private ContextWrapper context;

    // the root interface
    NSInterface root = ClientInterface.create(this, null);

    final NSName svcGetNode =
        NSName.create("wm.server.ns:getNode");
    final NSName svcGetNodes =
        NSName.create("wm.server.ns:getNodes");
    final NSName svcGetNodeList =
        NSName.create("wm.server.ns:getNodeList");
    final NSName svcGetRegistry =
        NSName.create("wm.server.schema:getRegistry");
    final String REGISTRY = "registry";
    final String DOMAIN = "domain";

    public NSQuery(WmConnection ctx) {
        context = new ContextWrapper(ctx);
    }

    public NSQuery(Context ctx) {
        context = new ContextWrapper(ctx);
    }

    /**
     * Invalidate the caches so that nodes and packages are fetched again
     * from the server, and reset the root.
     */
    public synchronized void clearCache() {
        getNodeCache().clearCache();
        packagesCache.clear();
        // A fresh root drops every child that had been inserted into the old root tree.
        root = ClientInterface.create(this, null);
    }

    /**
     * Set the context, so that service calls to the server
     * are made using the appropriate connection.
     * @param ctx The context to use for service call
     */
    public void setContext(WmConnection ctx) {
        context.setContext(ctx);
    }

    /**
     * Invoke a service with a single named input field.
     * @param svc A namespace service object
     * @param name The name of the field to be passed
     * @param val The value of the field passed
     */
    private Values invoke1(NSName svc, String name, Object val) {

        return context.invoke(svc, name, val);

    }

    /**
     * Invoke a service with a single named input field and return
     * the named output field.
     * @param svc A namespace service object
     * @param name The name of the field to be passed
     * @param val The value of the field passed
     * @param outName The name of the field to be retieved
     */
    Values[] invoke2(NSName svc, String name, Object val, String outName) {
        Values out = context.invoke(svc, name, val);
        // The cast fails if the field holds anything other than a Values array; an absent field
        // gives null.
        return (Values[])out.get(outName);
    }

    /**
     * Invoke a service given a input and an output name.
     * @param svc A namespace service object
     * @param in The input Values to be passed
     * @param outName The name of the logical record to retrieve from return
     */
    Values[] invoke3(NSName svc, Values in, String outName) {
        Values out = context.invoke(svc, in);
        return (Values[])out.get(outName);
    }

    /**
     * Get the Interface name from parent node
     * @param parent NS parent
     * @return interface name or null if parent is null
     */
    public String getIntName(NSName parent) {
        if (parent == null) {
            return null;
        } else {
            // For example, a parent name "a.b:svc" gives its interface name, here "a.b"; only the
            // interface part is sent to the server.
            return parent.getInterfaceName().toString();
        }       
    }

    /**
     * Get the Schema Registry and set it in SchemaRegistry
     */
    public synchronized void refreshSchemaRegistry() {
        IData result = context.invoke(svcGetRegistry.getFullName(),
                                      null, IDataFactory.create(0));
        IDataCursor cr = result.getCursor();
        // Registry and domain are each optional; a missing or null field leaves the current
        // SchemaRegistry value unchanged.
        if (cr.first(REGISTRY)) {
            IData data = (IData)cr.getValue();
            if (data != null) {
                SchemaRegistry.setIData(data);
            }
        }
        if (cr.first(DOMAIN)) {
            IData data = (IData)cr.getValue();
            if (data != null) {
                SchemaRegistry.setDomainIData(data);
            }
        }
    }

    /**
     * Get nodes from a Interface node.
     * @param parent A interface type node
     * @param pkg the Package type
     * @param filter the filter used
     * @throws ClassCastException if parent is not a interface
     */
    public NSNode [] serverGetNodes(NSName parent, NSPackage pkg,
                                          NSType [] filter) {
        Values in = new Values();
        in.put("interface", getIntName(parent));
        if (pkg != null) {
            String pkgName = pkg.getName();
            if (pkgName != null && pkgName.length() > 0) {
                in.put("package", pkgName);
            }
        }
        if (filter != null) {
            in.put("filter", filter);
        }
       
        Values [] node = invoke3(svcGetNodes, in, "nodes");
        // A missing "nodes" field gives null, not an empty array, and no parent lookup or tree
        // insertion takes place.
        if (node == null) return null;
        // Resolving the parent after the fetch goes through the node cache or the server; the cast
        // fails with ClassCastException when the parent is not a ClientInterface, and a null
        // parent yields the root.
        ClientInterface parentInterface = (ClientInterface) getNode(parent);
        NSNode[] ret = new NSNode[node.length];
        for (int i=0; i< node.length; i++) {
            Values nodeValues = node[i];

            NSName nodeName = NSName.create(nodeValues.getString("node_nsName"));
            // Cached instances are reused, so every caller holding a node under the same
            // server-and-name key sees one object rather than a fresh copy per listing.
            ret[i] = getNodeCache().get(createKey(nodeName));
            if (ret[i] == null) {
                // No lock status is applied here, because no full getNode output is passed; only
                // nodes fetched singly carry LOCK_STATUS.
                ret[i] = createNSNode(nodeValues,pkg,null);
                if (ret[i] != null) {
                    getNodeCache().cacheNode(createKey(nodeName), ret[i]);
                }
            }
            // Every returned node, cached or new, is inserted into the parent interface so the
            // local tree mirrors the server listing.
            parentInterface.insertNode(ret[i]);

        }
        return ret;
    }

    private NodeCache.ServerAndNameKey createKey(NSName aName) {
        return new NodeCache.ServerAndNameKey(this, aName);
    }

    /**
     * Get node stubs from a Interface node.
     * @param parent A interface type node
     * @param pkg the Package type
     * @param filter the filter used
     */
    public NSNode [] serverGetNodeStubs(NSName parent, NSPackage pkg,
                                          NSType [] filter) {
        Values in = new Values();
        in.put("interface", getIntName(parent));
        if (pkg != null) {
            String pkgName = pkg.getName();
            if (pkgName != null && pkgName.length() > 0) {
                in.put("package", pkgName);
            }
        }
        if (filter != null) {
            in.put("filter", filter);
        }
       
        Values [] node = invoke3(svcGetNodeList, in, "nodeList");
        // A missing "nodeList" field gives null; callers such as getNodeStubs pass that on to the
        // sort.
        if (node == null) return null;
        // The parent is resolved only for its side effect of loading it into the node cache; stubs
        // are not inserted into it, unlike in serverGetNodes.
        getNode(parent);

        NSNode[] ret = new NSNode[node.length];
        for (int i=0; i<node.length; i++) {
            Values nodeValues = node[i];
            NSName name = NSName.create(nodeValues.getString("node_nsName"));
            NSType type = NSType.create(nodeValues.getString("node_type"));

            NSNodeStub stub;

            // Services, records, triggers and web service descriptors get stub classes that keep
            // the extra type data the listing carries; any other type gets a plain stub.
            if (type.equals(NSService.TYPE)) {
                NSServiceType svcType = NSServiceType.create(nodeValues);
                stub = new NSNodeStub(pkg, name, type, svcType);
            } else if (type.equals(NSRecord.TYPE)) {
                stub = new NSRecordStub(pkg, name, type);
                // the rstub is used to store property values
                NSRecordStub rstub = (NSRecordStub) stub;
                Object eventDescriptionObj = nodeValues.get("eventDescription");
                EventDescription eventDescription = eventDescriptionObj == null ? null : EventDescription.create((Values) eventDescriptionObj);
                rstub.setEventDescription(eventDescription);
                // A missing NotificationDocument field gives a null flag, which is passed on as it
                // stands.
                Boolean notificationFlag = (Boolean) nodeValues.get("NotificationDocument");
                rstub.setNotificationRecordFlag(notificationFlag);
            } else if (type.equals(NSTrigger.TYPE)) {
                NSTriggerType triggerType = NSTriggerType.create(nodeValues);
                stub = new NSTriggerStub(pkg, name, type, triggerType, nodeValues);
            } else if (type.equals(NSWSDescriptor.TYPE)) {
                stub = new NSWSDescriptorStub(pkg, name, type, nodeValues);
            } else {
                stub = new NSNodeStub(pkg, name, type);
            }

            // LOCK_STATUS is optional per entry; without it the stub keeps its default lock state.
            Integer lockStatusInteger = (Integer) nodeValues.get("LOCK_STATUS");
            if (lockStatusInteger != null) {
                int lockType = lockStatusInteger.intValue();
                stub.gLockState = lockType;
            }
            ret[i] = stub;
        }
        return  ret;
    }

    /**
     * Stubify a node through the node cache.
     * @param node The node to stub out.
     * @return the result reported by the node cache.
     */
    public boolean stubNode(NSNode node) {
        return getNodeCache().stubNode(node);
    }

    /**
     * Create a client namespace node from data retrieved from server
     * @param nodeValues The node wrapped in a Values
     * @param nsPackage Associated package
     * @param out full IData of getNode or included in other Service
     * @return the NS Node created from data
     */
    public NSNode createNSNode(Values nodeValues, NSPackage nsPackage, Values out) {
        // The node type decides which type object is built, and so which node class the factory
        // returns.
        String nodeType = nodeValues.getString("node_type");

        // hack to get the node class
        NSType type = null;
        // Services and triggers are typed more finely, by service type and subtype or by trigger
        // type, so the factory can pick the matching subclass.
        if (nodeType.equals("service"))
        {
            String serviceType = nodeValues.getString("svc_type");
            String serviceSubType = nodeValues.getString("svc_subtype");
            type = NSServiceType.create(serviceType, serviceSubType);
        }
        else if (nodeType.equals("webMethods/trigger"))
        {
            String triggerType = nodeValues.getString("trigger_type");
            type = NSTriggerType.create(triggerType);
        }
        else
        {
            type = NSType.create(nodeType);
        }
        Integer lockStatusInteger = null;
        // Lock status lives in the outer getNode output, not in the node record, so it is read
        // only when that output is given.
        if (out != null) {
            lockStatusInteger = (Integer) out.get("LOCK_STATUS");
        }
        // Get the correct mapping
        NSNode node = NSNodeFactory
            .getInstance().create(type, this, nodeValues, context);

        // only interface nodes get the given package assigned
        if (node instanceof NSInterface && nsPackage != null) {
            node.setPackage(nsPackage);
        }
        if (lockStatusInteger != null) {
            int lockType = lockStatusInteger.intValue();
            node.gLockState = lockType;
        }
        return node;
    }

    /**
     * Get node from server
     * @param nsName The node name
     * @return The NS node which may be an instance of known namespace object.
     */
    public NSNode serverGetNode(NSName nsName) {
        // A cache hit skips the server call entirely, so a stale node is returned until it is
        // uncached or refreshed.
        NSNode existingNode = getNodeCache().get(createKey(nsName));
        if(existingNode != null) {
            return existingNode;
        }

        NSNode node = null;
        try {
            Values out = invoke1(svcGetNode, "name", nsName.toString());
            Values nodeValues = (Values) out.get("node");
            // An absent or empty node record means the server has no such node; null is returned
            // and nothing is cached.
            if (nodeValues == null || nodeValues.isEmpty()) {
                return null;
            }
            node = createNSNode(nodeValues, null, out);
            getNodeCache().cacheNode(createKey(nsName), node);
        } catch (NSRuntimeException nsr) {
            return null;
        }
        return node;
    }

    /**
     * Get the list of all packages
     * @return packages the list of packages
     */
    public synchronized NSPackage[] serverGetPackages() {

        // Only enabled packages are listed, so disabled ones never enter the package cache through
        // this method.
        Values out = Values.use(context.invoke("wm.server.ns:getEnabledPackages", null, null));
        Values[] pkgsDataFromServer = (Values[]) out.get("packages");

        // A missing "packages" field would make this throw NullPointerException; there is no null
        // check.
        NSPackage[] allNSPackages = new NSPackage[pkgsDataFromServer.length];
        for (int i = 0; i < allNSPackages.length; i++) {
            String pkgNameFromServer = pkgsDataFromServer[i].getString("pkg_name");
            // Known packages keep their cached instance, so newer server data for an already
            // cached package is not picked up until the cache is cleared.
            Object cachedPackage = packagesCache.get(pkgNameFromServer);
            if (cachedPackage == null) {
                allNSPackages[i] = new Package(pkgsDataFromServer[i]);
                // The key is the built package's own name, which matches the lookup key only if
                // the package reports the same pkg_name it was built from.
                packagesCache.put(allNSPackages[i].getName(), allNSPackages[i]);
            } else {
                allNSPackages[i] = (NSPackage) cachedPackage;
            }
        }
        return allNSPackages;
    }

    /**
     * Get the children of a interface node and sort them.
     * @param ifc the interface node
     * @param pkg if not null, filter using it
     * @param filter node types used as a filter to retrieve Nodes
     * @return children list
     * @throws ClassCastException if ifc is not a interface
     */
    public NSNode [] getNodes(NSInterface ifc, NSPackage pkg, NSType [] filter) {

        NSNode[] node = serverGetNodes(ifc.getNSName(), pkg, filter);
        // The array is sorted in place by the shared sort; a null result from the server is passed
        // straight through.
        return (NSNode [])QuickSort.sort(node);
    }

    /**
     * Get the child stubs of a interface node and sort them.
     * @param ifc the interface node
     * @param pkg if not null, filter using it
     * @param filter node types used as a filter to retrieve Nodes
     * @return children list
     */
    public NSNode [] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType [] filter) {

        NSNode[] node = serverGetNodeStubs(ifc.getNSName(), pkg, filter);
        return (NSNode [])QuickSort.sort(node);
    }

    /**
     * Returns the root node of the client's cache.
     */
    public NSInterface getRootNode() {
        return root;
    }

    /**
     * Get the NSNode for a give name, Uses CACHE.
     * @param name The name of the node
     * @return The NS node which may be an instance of known namespace object.
     */
    public NSNode getNode(NSName name) {

        // A null name stands for the root interface, which is kept locally and never fetched.
        if (name ==  null) {
            return root;
        }
        NSNode cachedNode = getCachedNode(name);
        if (cachedNode != null) {
            return cachedNode;
        }
        return serverGetNode(name);
    }

    private NSNode getCachedNode(NSName name) {
        return getNodeCache().get(createKey(name));
    }

    /**
     * Get the NSNodes for a Name[]. Not supported.
     * @param nsname The name[] of the nodes
     * @return null if nsname is null
     * @throws UnsupportedOperationException otherwise
     */
    public IData getNodes(NSName[] nsname) {

        // Null input gives null; anything else is refused.
        if (nsname == null ) {return null;}
        
        throw new UnsupportedOperationException();
    }

    /**
     * Put the NSObject in the namespace.
     * @param node The node to be put.
     */
    public void putNode(NSNode node) {
        putNode(node, false);
    }

    /**
     * Put the NSObject in the namespace.
     * @param node The node to be put.
     * @param unlockRequired boolean flag for unlocking.
     */
    public void putNode(NSNode node, boolean unlockRequired) {
        putNode(node, unlockRequired, false);
    }
    

    /**
     * Put the NSObject in the namespace.
     * @param node The node to be put.
     * @param unlockRequired boolean flag for unlocking.
     * @param bSaveAsModTime not used
     */
    public IData putNode(NSNode node, boolean unlockRequired, boolean bSaveAsModTime) {
        // The node is uncached and its listeners unregistered before the save, then cached again
        // afterwards, so listeners must be registered again by callers who need them.
        getNodeCache().uncacheAndUnregisterNode(createKey(node.getNSName()), node);
        Values in = node.getValues();
        if (unlockRequired) {
            // The server expects the string "true", not a Boolean.
            in.put("UNLOCK_REQUIRED", "true");
        }
        // If the server call throws, the node stays out of the cache because the re-cache step
        // below is never reached.
        Values result = context.invoke("wm.server.ns:putNode", null, in.getIData());
        getNodeCache().cacheNode(createKey(node.getNSName()), node);
        
        return  result;
    }
    
    /**
     * Make and save a new node in this namespace, requesting a lock on it.
     * @param node The node to be saved.
     * @return IData object containg the important data.
     */
    public IData makeNode(NSNode node) {
        Values in = node.getValues();
        // Every new node is saved with a lock request on it.
        in.put("LOCK_REQUIRED", "true");
        Values out = Values.use(context.invoke("wm.server.ns:makeNode", null, in.getIData()));
        // The local node is cached as it stands; server changes in the output are not merged into
        // it.
        getNodeCache().cacheNode(createKey(node.getNSName()), node);
        return out;
    }
    
    /**
     * Make and save new nodes in this namespace.
     * @param nodesData IData to be saved.
     * @return IData object containg the important data.
     */
    public IData makeNodes(IData nodesData) {
        return Values.use(context.invoke("wm.server.nsimpl:makeNodes", null, nodesData));
    }

    /**
     * Check if a node with this name exists in this namespace.
     * @param nsname The name of the node to check whether exists or not.
     * @return boolean value indicating if the node exists.
     */
    public boolean nodeExists(NSName nsname) {

        Object [][] pairs =
        new Object [][] {
            {"service", nsname}
        };
        String serviceName = "wm.server.ns:nodeExists";
        Values out = Values.use(context.invoke(serviceName, null,
                new Values(pairs).getIData()));
        String status = out.getString("status");
        // Anything but the exact string "true", including a missing status, counts as not
        // existing.
        return (status != null && status.equals("true"));
    }

    /**
     * Check existence of a list of nodes. Not supported.
     * @param nsname The list of nodes to check existence.
     * @throws UnsupportedOperationException always
     */
    public IData nodeExists(NSName[] nsname) {

        throw new UnsupportedOperationException();
    }

    /**
     * Delete an existing node from this namespace.
     * @param node The node to be deleted.
     */
    public void deleteNode(NSNode node) {
        deleteNode(node, false);
    }

    /**
     * Delete an existing node from this namespace.
     * @param node The node to be deleted.
     * @param shouldCascade will delete dependents in same package
     */
    public void deleteNode(NSNode node, boolean shouldCascade) {
        NSName name = node.getNSName();
        Object [][] pairs =
        new Object [][] {
            {"node_nsName", name},
            {"node_pkg", node.getPackage().getName()}
        };
        IData input = IDataFactory.create(pairs);
        // The cascade flag is sent only for publishable records; for other nodes shouldCascade has
        // no effect.
        if (ClientRecord.isPublishableRecord(node)) {
            IDataCursor cursor = input.getCursor();
            // Moving to the end appends the flag after the name and package pairs.
            cursor.last();
            cursor.insertAfter("isCascaded", shouldCascade);
            cursor.destroy();
        }
        String serviceName = "wm.server.ns:deleteNode";
        context.invoke(serviceName, null, input);
        // The cache is changed only after the server delete returns, so a failed delete leaves the
        // cached node in place.
        getNodeCache().uncacheAndUnregisterNode(createKey(name), node);
    }
    
    public IData deleteNodes(IData input) {
        return context.invoke("wm.server.nsimpl:deleteNodes", null, input);
    }

    /**
     * Copy a node.
     * @param oldNSNode the the node to be copied.
     * @param newNSPackage the target package
     * @param newNSName new name copy is to be given.
     */
    public void copyNode(NSNode oldNSNode,
                         NSPackage newNSPackage,
                         NSName newNSName) {
        copyNode(oldNSNode, newNSPackage ,newNSName, false);
    }


    /**
     * Copy a node.
     * @param oldNSNode the the node to be copied.
     * @param newNSPackage the target package
     * @param newNSName new name copy is to be given.
     * @param shouldCascade will copy dependents
     */
    public IData copyNode(NSNode oldNSNode,
                         NSPackage newNSPackage,
                         NSName newNSName,
                         boolean shouldCascade) {
        Object [][] pairs =
        new Object [][] {
            {"source", oldNSNode.getNSName()},
            {"targetpkg", newNSPackage.getName()},
            {"target", newNSName}
        };
        IData input = IDataFactory.create(pairs);
        if (ClientRecord.isPublishableRecord(oldNSNode)) {
            IDataCursor cursor = input.getCursor();
            cursor.last();
            cursor.insertAfter("isCascaded", shouldCascade);
            cursor.destroy();
        }
        // Copying leaves the node cache untouched; the copy is loaded only when it is looked up.
        return context.invoke("wm.server.ns:copyNode", null, input);
    }


    public IData copyNodes(IData input) {
        return context.invoke("wm.server.nsimpl:copyNodes", null, input);
    }

    /**
     * Move a node to another package.
     * @param oldNSNode the the node to be moved.
     * @param newNSPackage the target package
     * @param newNSName new name the node is to be given.
     * @param preserveLockState boolean to specify whether to preserve lock state during move or not
     */
    public void moveNode(NSNode oldNSNode,
                         NSPackage newNSPackage,
                         NSName newNSName, boolean preserveLockState) {

        NSName oldNSName = oldNSNode.getNSName();

        Object [][] pairs =
        new Object [][] {
            {"source", oldNSName},
            {"targetpkg", newNSPackage.getName()},
            {"target", newNSName},
            {"preserveLockState", String.valueOf(preserveLockState)}
        };

        String serviceName = "wm.server.ns:moveNode";
        context.invoke(serviceName, null, new Values(pairs).getIData());
        // Only the old name is uncached; the moved node is loaded under its new name on its next
        // lookup.
        getNodeCache().uncacheAndUnregisterNode(createKey(oldNSName), oldNSNode);
    }

    /**
     * Move multiple node to a target package.
     * @param input IData to be passed.
     * @return IData to be returned.
     */
    public IData moveNodes(IData input) {
        return Values.use(context.invoke("wm.server.ns.dependency:moveNodes", null, input));
    }

    /**
     * Export the specified node as a zip file.
     *
     * @param node The node to be exported.
     * @return The zip file as a byte array.
     */
    public byte[] exportNode(NSNode node) {

        NSName name = node.getNSName();
        Object [][] pairs =
        new Object [][] {
            {"nodename", name},
            {"pkgname", node.getPackage().getName()}
        };
        String serviceName = "wm.server.ns:exportNode";
        Values out = Values.use(context.invoke(serviceName, null,
                new Values(pairs).getIData()));
        // Only the zip bytes are returned; null if the server output has no zipdata.
        return (byte[])out.get("zipdata");
    }


    /**
     * Export the specified package as a zip file.
     *
     * @param pkg The package to be exported.
     * @return The zip file as a byte array.
     */
    public byte[] exportPackage(NSPackage pkg) {

        String name = pkg.getName();

        Object [][] pairs =
        new Object [][] {
            {"pkgname", name}
        };
        String serviceName = "wm.server.ns:exportPackage";
        Values out = Values.use(context.invoke(serviceName, null,
                new Values(pairs).getIData()));
        return (byte[])out.get("zipdata");
    }

    /**
     * Register a record instance.
     * @param record The NS record instance to be registered.
     * @exception NSException Operation fails.
     */
    public boolean registerRecord(NSRecord record) throws NSException {
        // no op
        return false;
    }

    /**
     * Register a schema instance.
     * @param schema The NS schema instance to be registered.
     * @exception NSException Operation fails.
     */
    public boolean registerSchema(NSSchema schema) throws NSException {
        // no op
        return false;
    }

    /**
     * Create a service.
     * @param nsPackage the package
     * @param name The NS service name.
     * @param st The service type.
     * @return The new NS service.
     */
    public NSService createService(NSPackage nsPackage,
                                   NSName name,
                                   NSServiceType st) {

        // Flow services get a flow-specific client class, while Java and spec services share
        // ClientService; any other service type gives null.
        if (st.isFlowService()) {
            return ClientFlowService.create(this, nsPackage, name, context);
        } else if (st.isJavaService() || st.isSpecService()) {
            return ClientService.create(this, nsPackage, name, st, context);
        } else {
            return null;
        }
    }

   /**
     * Create a web services descritor.
     * @param name The NS name.
     * @return The new NS web services descritpor.
     */
    public NSWSDescriptor createWSD(NSPackage nsPackage, NSName name) {

        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter("node_nsName", name);
        // The package object itself is stored, not its name as in the delete and copy inputs.
        cursor.insertAfter("node_pkg", nsPackage);
        cursor.insertAfter("node_type", NSWSDescriptor.TYPE);
        cursor.insertAfter("version", NSWSDescriptor.CURRENT_VERSION);
        cursor.destroy();
        return NSWSDescriptor.create(this, data);
    }
    
    /**
     * Create a broker-trigger.
     * @param nsPackage the package
     * @param name The NS service name.
     * @return The new broker trigger.
     * @throws ServiceException if the trigger cannot be created
     */
    public NSTrigger createTrigger(NSPackage nsPackage,
                                   NSName name) throws ServiceException {

        return createTrigger(nsPackage, name, NSTriggerType.create("broker-trigger"));
    }
    
    /**
     * Create a trigger of any trigger type
     * @param nsPackage the package
     * @param name The NS service name.
     * @param triggerType broker-trigger or jms trigger factory will decide based on this
     * @return The new trigger.
     * @throws ServiceException if the trigger cannot be created
     */    
    public NSTrigger createTrigger(NSPackage nsPackage, NSName name, NSTriggerType triggerType)
        throws ServiceException {
            
        IData data = IDataFactory.create();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter("node_nsName", name);
        cursor.insertAfter("node_pkg", nsPackage);
        cursor.insertAfter("node_type", NSTrigger.TYPE);
        cursor.insertAfter("trigger_type", triggerType);
        cursor.insertAfter("trigger", IDataFactory.create());    
        cursor.destroy();
        
        // Only JMS trigger types get the JMS class; every other type, including the default broker
        // type, gets a broker trigger.
        if(triggerType.isJMSTrigger()) {
            return ClientJMSTrigger.create(this, data);
        } else {
            return ClientBrokerTrigger.create(this, data);
        }            
    }


    /**
     * Create a interface.
     * @param nsPackage the associated Package
     * @param name The NS name.
     * @return The new NS interface.
     */
    public NSInterface createInterface(NSPackage nsPackage,
                                       NSName name) {
        return ClientInterface.create(this, nsPackage, name);
    }


    /**
     * Get all packages.
     * @return The array of NS packages.
     */
    public NSPackage[] getAllPackages() {

        NSPackage[] pkgs = serverGetPackages();
        return (NSPackage [])QuickSort.sort(pkgs);
    }


    /**
     * Get package that matches name.
     * @param name The package name to match.
     * @return The NS package.
     */
    public NSPackage getPackage(String name) {
        if (name == null) {
            return null;
        }
        // Locking this instance keeps two callers from both filling an empty cache; the read below
        // runs outside the lock, which the concurrent map permits.
        synchronized (this) {
            // When the server reports no enabled packages the cache stays empty, so every lookup
            // asks the server again.
            if (packagesCache.size() == 0) {
                // Filling the cache is the only purpose of this call; its sorted result is
                // discarded.
                getAllPackages(); // cheat to update the cache
            }
        }
        return (NSPackage) packagesCache.get(name);
    }


    /**
     * Clear the package cache
     */
    public synchronized void clearPackageCache() {
        packagesCache.clear();
    }

    /**
     * Create a namespace package. Not supported on the client.
     * @param name The name of the package.
     * @return always null.
     */
    public NSPackage createPackage(String name) {
        // NO OP
        return null;
    }

    /**
     * Remove a package from the package cache.
     * @param nsPackage The package to be deleted.
     */
    public void deletePackage(NSPackage nsPackage) {

        // Only the local cache entry is removed; the server package is untouched.
        packagesCache.remove(nsPackage.getName());
    }

    /**
     * Register a Node Listener to this node, so that when this
     * node changes, the listener will be notified.
     *
     * @param listener INSNodeChangeListener
     * @param node The node to register it with
     */

    public void registerNSNodeListener(Object listener, NSNode node) {
        getNodeCache().registerNSNodeListener(listener, node);
    }

    /**
     * Unregister a node change listener
     *
     * @param listener The listener to be removed
     * @param node The node unregister it from
     */

    public void unregisterNSNodeListener(Object listener, NSNode node) {
        getNodeCache().unregisterNSNodeListener(listener, node);
    }

    /**
     * Unregister a set of node change listeners. Does nothing if either
     * array is null or their lengths differ.
     *
     * @param listeners An array of listeners to be removed
     * @param nodes An array of nodes to unregister from
     */

    public void unregisterNSNodesListeners(Object [] listeners, NSNode [] nodes)
            throws ServiceException {

        // Mismatched arrays are ignored as a whole rather than processed up to the shorter length.
        if (listeners == null || nodes == null || listeners.length != nodes.length) {
            return;
        }
        for (int i=0; i<listeners.length; i++) {
            Object aListener = listeners[i];
            getNodeCache().unregisterNSNodeListener(aListener, nodes[i]);
        }
    }

    /**
     * Set the limit upto which nodes can be cached
     *
     * @param newSize The new size of the cache
     */

    public void setCacheSize(int newSize) {
        getNodeCache().setCacheSize(newSize);
    }

    /**
     * Get the current configured value for cache limit.
     *
     * @return The current limit for cache size
     */

    public int getCacheSize() {
        return getNodeCache().getCacheSize();
    }

    /**
     * Sweep nodes belonging to a particular package from cache.
     * @param pkgName The package to remove from cache
     */

    public void sweepCache(String pkgName) {
        getNodeCache().sweepCache(pkgName);
    }

    /**
     * Sweep nodes from cache.
     */

    public void sweepCache() {
        getNodeCache().sweepCache();
    }

    /**
     * Touch a node to signal that it has been accessed.
     */

    public void touchNode(NSNode node) {
        getNodeCache().touchNode(node);
    }

    /**
     * Refresh a node from the server. The node is removed from the cache
     * and looked up again, so the returned node may be a different instance.
     * @param node The node to be refreshed
     * @return The refreshed node.
     */

    public NSNode refreshNode(NSNode node) {
        NSName nsName = node.getNSName();
        getNodeCache().uncacheAndUnregisterNode(createKey(nsName), node);
        // The lookup sees no cached entry, so it goes to the server, and returns null if the node
        // is gone.
        return getNode(nsName);
    }

    /**
     * Uncache a node from memory.
     * @param nsName The nsName of the node to be uncached.
     */

    public void uncacheNode(NSName nsName) {
        getNodeCache().uncacheNode(createKey(nsName));
    }

    /**
     * Returns the shared NodeCache instance.
     */

    private NodeCache getNodeCache() {
        // The cache is shared by every instance; keys include this query object, so entries from
        // different queries stay apart, while clearCache and sweepCache act on the shared cache.
        return NodeCache.getInstance();
    }

    /**
     * Flush the NSNodes that belong to the package from the node cache
     */
    public void flushCachedNodesAssociatedWithPackage(String pkgName){
    	getNodeCache().flushNodesAssociatedWithPackage(pkgName);
    }
    /**
     * Flush the NSNodes that belong to the package from the node cache
     */
    public void flushCachedNodesAssociatedWithPackage(NSPackage pkg){
    	getNodeCache().flushNodesAssociatedWithPackage(pkg.getName());
    }

    class Package extends NSPackage {
        Package(Values values) {
            super(values);
        }
    }
}
