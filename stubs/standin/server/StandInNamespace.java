/*
 * The namespace that the stand-in service server (see StandInServer) hands to the project's flow
 * engine while it steps a flow: it finds the nodes that clients put and the stand-in's own
 * services, as NSService nodes whose invoke runs them. It serves lookups only.
 */
package standin.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class StandInNamespace extends Namespace
{
    private final Services services;

    StandInNamespace(Services services)
    {
        this.services = services;
    }

    /** A service node whose invoke runs the service in the stand-in. */
    static class Service extends NSService
    {
        private final Services services;

        Service(Namespace ns, Values values, Services services)
        {
            super(ns, values);
            this.services = services;
        }

        public Values invoke(Values pipeline) throws Exception
        {
            NSName name = getNSName();
            Values out = services.invokeForFlow(name.getInterfaceName().toString(), name.getNodeName().toString(), pipeline);
            Values merged = (Values) pipeline.clone();
            merged.copyFrom(out);
            return merged;
        }

        public IData invoke(IData pipeline) throws Exception
        {
            return invoke(Values.use(pipeline)).getIData();
        }
    }

    public NSNode getNode(NSName name)
    {
        if (name == null)
            return null;
        Values node = services.getNode(name.getFullName());
        if (node == null && services.isOwnService(name.getFullName())) {
            node = new Values();
            node.put("node_nsName", name.getFullName());
            node.put("node_type", NSService.TYPE_KEY);
            node.put("svc_type", "java");
            node.put("svc_subtype", "default");
        }
        if (node == null || !NSService.TYPE_KEY.equals(String.valueOf(node.get("node_type"))))
            return null;
        return new Service(this, node, services);
    }

    public boolean nodeExists(NSName name)
    {
        return getNode(name) != null;
    }

    /**
     * The root node is null here, and node and package creation, storing and removal are left
     * undone, unlike an Integration Server namespace, which keeps its nodes in a tree under a root
     * interface and can add and remove them.
     */
    public NSInterface getRootNode() { return null; }
    public IData makeNode(NSNode node) { throw new UnsupportedOperationException(); }
    public void putNode(NSNode node) { throw new UnsupportedOperationException(); }
    public void putNode(NSNode node, boolean rename) { throw new UnsupportedOperationException(); }
    public void deleteNode(NSNode node) { throw new UnsupportedOperationException(); }
    public NSService createService(NSPackage parentPackage, NSName name, NSServiceType type) { return null; }
    public NSPackage createPackage(String name) { return null; }
    public NSPackage getPackage(String name) { return null; }
    public NSPackage[] getAllPackages() { return new NSPackage[0]; }
    public boolean registerSchema(NSSchema schema) { return false; }
    public boolean registerRecord(NSRecord record) { return false; }
}
