/*
 * Exposes namespace operations (reading, creating, saving, copying, moving, deleting and exporting
 * nodes and packages, node listeners, and cache upkeep) by passing each call to one NSQuery held
 * in nsQuery. Most wrappers catch NSRuntimeException and rethrow the ServiceException it carries,
 * so callers see a checked exception. The WmConnection and Context constructors also refresh the
 * schema registry when the server version is at least 3.5. Any failure in that version check or
 * refresh is swallowed, so construction itself never fails on it.
 */
package com.wm.app.b2b.client;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.app.b2b.client.ns.NSRuntimeException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

public class Query
{
    /**
     * Shared delegate for every method below; the constructors that take a connection or context
     * create it once, and setContext retargets it rather than replacing it.
     */
    NSQuery nsQuery;
    /**
     * Filled only by the WmConnection constructor; the other constructors leave it at the default
     * 0.0.
     */
    double serverVersion;
    
    /**
     * Builds the delegate first, then decides from the connection's "$version" argument whether to
     * refresh the schema registry.
     */
    public Query(final WmConnection ctx) {
        this.nsQuery = new NSQuery(ctx);
        try {
            final WmConnectionParms parms = ctx.getConnectionParms();
            // When "$version" is absent the default "3.6" is used, which parses to 3.6 and passes
            // the 3.5 check, so the refresh runs; a server reporting "3.0" gives 3.0 and no
            // refresh.
            final String sVersion = parms.getArg("$version", "3.6");
            if (sVersion != null) {
                // A value that is not numeric throws NumberFormatException, which the catch below
                // absorbs, so serverVersion stays 0.0 and no refresh happens.
                this.serverVersion = Double.valueOf(sVersion);
            }
            if (this.serverVersion >= 3.5) {
                this.refreshSchemaRegistry();
            }
        }
        catch (final Exception ex) {}
    }
    
    /**
     * Leaves nsQuery null and serverVersion 0.0; the field is package-visible, and every method
     * dereferences it, so it has to be assigned before any of them is called.
     */
    public Query() {
    }
    
    /**
     * Reads the version from the Context instead of the connection parameters and does not store
     * it in serverVersion; exceptions from the check or the refresh are swallowed.
     */
    public Query(final Context ctx) {
        this.nsQuery = new NSQuery(ctx);
        try {
            if (ctx.getServerVersion() >= 3.5) {
                this.refreshSchemaRegistry();
            }
        }
        catch (final Exception ex) {}
    }
    
    /**
     * Points the existing delegate at another connection, so cached state inside NSQuery is kept
     * rather than rebuilt.
     */
    public void setContext(final WmConnection ctx) {
        this.nsQuery.setContext(ctx);
    }
    
    public Namespace getNamespace() {
        return this.nsQuery;
    }
    
    /**
     * Unwraps failures: NSRuntimeException carries a ServiceException in its se field, and
     * rethrowing that turns an unchecked namespace failure into the checked type this method
     * declares. The same catch-and-unwrap is used by the wrappers below.
     */
    public NSInterface getRootNode() throws ServiceException {
        try {
            return this.nsQuery.getRootNode();
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSNode createNSNode(final Values node, final NSPackage pkg, final Values session) throws ServiceException {
        try {
            return this.nsQuery.createNSNode(node, pkg, session);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData makeNode(final NSNode node) throws ServiceException {
        try {
            return this.nsQuery.makeNode(node);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData makeNodes(final IData nodes) throws ServiceException {
        try {
            return this.nsQuery.makeNodes(nodes);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public boolean nodeExists(final NSName fullName) throws ServiceException {
        try {
            return this.nsQuery.nodeExists(fullName);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData nodeExists(final NSName[] fullNames) throws ServiceException {
        try {
            return this.nsQuery.nodeExists(fullNames);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSNode getNode(final NSName fullName) throws ServiceException {
        try {
            return this.nsQuery.getNode(fullName);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * The mustExist flag is passed through unchanged; this overload returns nothing, while the
     * three-argument one returns the delegate's result.
     */
    public void putNode(final NSNode node, final boolean mustExist) throws ServiceException {
        try {
            this.nsQuery.putNode(node, mustExist);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * Returns whatever the delegate's multi-aware putNode gives back; the local is assigned only
     * inside the try, so an exception never reaches the return.
     */
    public IData putNode(final NSNode node, final boolean mustExist, final boolean multi) throws ServiceException {
        IData result = null;
        try {
            result = this.nsQuery.putNode(node, mustExist, multi);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
        return result;
    }
    
    public void deleteNode(final NSNode node) throws ServiceException {
        try {
            this.nsQuery.deleteNode(node);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public void deleteNode(final NSNode node, final boolean cascade) throws ServiceException {
        try {
            this.nsQuery.deleteNode(node, cascade);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData deleteNodes(final IData nodes) throws ServiceException {
        try {
            return this.nsQuery.deleteNodes(nodes);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * The void overload has no overwrite flag; the four-argument overload returns an IData result
     * instead.
     */
    public void copyNode(final NSNode node, final NSPackage pkg, final NSName fullName) throws ServiceException {
        try {
            this.nsQuery.copyNode(node, pkg, fullName);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData copyNode(final NSNode oldNSNode, final NSPackage newNSPackage, final NSName newNSName, final boolean overwrite) throws ServiceException {
        try {
            return this.nsQuery.copyNode(oldNSNode, newNSPackage, newNSName, overwrite);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData copyNodes(final IData copySpecs) throws ServiceException {
        try {
            return this.nsQuery.copyNodes(copySpecs);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public void moveNode(final NSNode node, final NSPackage pkg, final NSName fullName, final boolean overwrite) throws ServiceException {
        try {
            this.nsQuery.moveNode(node, pkg, fullName, overwrite);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public IData moveNodes(final IData copySpecs) throws ServiceException {
        try {
            return this.nsQuery.moveNodes(copySpecs);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public byte[] exportNode(final NSNode node) throws ServiceException {
        try {
            return this.nsQuery.exportNode(node);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public byte[] exportPackage(final NSPackage pkg) throws ServiceException {
        try {
            return this.nsQuery.exportPackage(pkg);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSService createService(final NSPackage pkg, final NSName fullName, final NSServiceType type) throws ServiceException {
        try {
            return this.nsQuery.createService(pkg, fullName, type);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSTrigger createTrigger(final NSPackage pkg, final NSName fullName) throws ServiceException {
        // Defaults the trigger type to one created from "broker-trigger" and then goes through the
        // three-argument overload, so both share the same unwrapping.
        return this.createTrigger(pkg, fullName, NSTriggerType.create("broker-trigger"));
    }
    
    public NSTrigger createTrigger(final NSPackage pkg, final NSName fullName, final NSTriggerType type) throws ServiceException {
        try {
            return this.nsQuery.createTrigger(pkg, fullName, type);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSWSDescriptor createWSD(final NSPackage pkg, final NSName fullName) throws ServiceException {
        try {
            return this.nsQuery.createWSD(pkg, fullName);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * Has no catch, so an NSRuntimeException from the delegate reaches the caller unchecked
     * instead of as a ServiceException.
     */
    public NSInterface createInterface(final NSPackage pkg, final NSName fullName) {
        return this.nsQuery.createInterface(pkg, fullName);
    }
    
    public NSPackage createPackage(final String packageName) throws ServiceException {
        try {
            return this.nsQuery.createPackage(packageName);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSPackage getPackage(final String fullName) throws ServiceException {
        try {
            return this.nsQuery.getPackage(fullName);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSPackage[] getAllPackages() throws ServiceException {
        try {
            return this.nsQuery.getAllPackages();
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * Goes through getRootNode, which already unwraps its own failures; this catch covers
     * NSRuntimeException thrown by getNodes on the returned interface, called with a null
     * signature.
     */
    public NSNode[] getNodes(final NSPackage pkg) throws ServiceException {
        try {
            return this.getRootNode().getNodes(pkg, null);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public NSNode[] getNodes(final NSInterface ifc, final NSPackage pkg, final NSType[] signature) throws ServiceException {
        try {
            return this.nsQuery.getNodes(ifc, pkg, signature);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * Same arguments as getNodes, but asks the delegate for stubs instead of full nodes.
     */
    public NSNode[] getNodeStubs(final NSInterface ifc, final NSPackage pkg, final NSType[] signature) throws ServiceException {
        try {
            return this.nsQuery.getNodeStubs(ifc, pkg, signature);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public void registerNSNodeListener(final Object listener, final NSNode node) throws ServiceException {
        try {
            this.nsQuery.registerNSNodeListener(listener, node);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * The listener and node arrays are passed through as given; any pairing or matching length is
     * left to the delegate.
     */
    public void unregisterNSNodesListeners(final Object[] listener, final NSNode[] node) throws ServiceException {
        try {
            this.nsQuery.unregisterNSNodesListeners(listener, node);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    public void unregisterNSNodeListener(final Object listener, final NSNode node) throws ServiceException {
        try {
            this.nsQuery.unregisterNSNodeListener(listener, node);
        }
        catch (final NSRuntimeException nse) {
            throw nse.se;
        }
    }
    
    /**
     * This and the cache methods below call the delegate directly without a catch, so any runtime
     * exception passes through untranslated.
     */
    public void setCacheSize(final int size) {
        this.nsQuery.setCacheSize(size);
    }
    
    public int getCacheSize() {
        return this.nsQuery.getCacheSize();
    }
    
    public void sweepCache(final String packageName) {
        this.nsQuery.sweepCache(packageName);
    }
    
    public void sweepCache() {
        this.nsQuery.sweepCache();
    }
    
    public void clearCache() {
        this.nsQuery.clearCache();
    }
    
    public void clearPackageCache() {
        this.nsQuery.clearPackageCache();
    }
    
    /**
     * Also called by the two connecting constructors when the server version is 3.5 or higher.
     */
    public void refreshSchemaRegistry() {
        this.nsQuery.refreshSchemaRegistry();
    }
    
    public void touchNode(final NSNode node) {
        this.nsQuery.touchNode(node);
    }
    
    /**
     * Returns the node the delegate gives back, so callers should use the returned reference
     * rather than the argument.
     */
    public NSNode refreshNode(final NSNode node) {
        return this.nsQuery.refreshNode(node);
    }
    
    public void uncacheNode(final NSName fullName) {
        this.nsQuery.uncacheNode(fullName);
    }
}
