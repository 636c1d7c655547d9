/*
 * The services of the stand-in service server (see StandInServer): what the client calls itself
 * (wm.server:connect, ping, disconnect, getServerNodes, wm.server.query:getLicenseInfo), the
 * namespace calls (wm.server.ns:*) on the nodes that clients put, the schema registry of the
 * schema nodes among them (wm.server.schema:getRegistry), the flow-stepping calls
 * (wm.server.flow:*) on flows kept in that namespace, and arithmetic services computed from
 * their input through com.wm.util.xform.MathDT. Its licence answer grants nothing.
 */
package standin.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.xform.MathDT;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Services
{
    static final String VERSION = "10.0";
    static final String SERVICE_EXCEPTION = "com.wm.app.b2b.server.ServiceException";

    /** node name -> node values, in the order they were put */
    final Map<String, Values> nodes = new LinkedHashMap<String, Values>();
    /** package names: the server's own, and those that nodes were put into */
    final Set<String> packages = new LinkedHashSet<String>();
    /** flow sessions by $oid */
    final Map<String, Object> flows = new java.util.concurrent.ConcurrentHashMap<String, Object>();

    Services()
    {
        // Default is the only package at start, and nothing here adds another: putNode, makeNode,
        // copyNode and moveNode refuse any other package. So getEnabledPackages never lists more
        // than this one, while a real server lists each package it has installed and enabled.
        packages.add("Default");
    }

    /**
     * Runs a service.
     * @return its output, or error values ($errorInfo, $error, $errorType) if it failed
     */
    IData call(StandInServer server, String sid, String ifc, String svc, IData in)
    {
        Values vin = Values.use(in);
        try {
            Values out = run(server, sid, ifc, svc, vin);
            return (out == null) ? IDataFactory.create() : out.getIData();
        } catch (Exception e) {
            String type = (e instanceof Failure) ? ((Failure) e).type : e.getClass().getName();
            Values err = error(e.getMessage(), type);
            ((Values) err.get("$errorInfo")).put("$service", ifc + ":" + svc);
            ((Values) err.get("$errorInfo")).put("$user", server.sessions.get(sid));
            return err.getIData();
        }
    }

    /** An error the service reports, with the exception type the client is told. */
    static class Failure extends Exception
    {
        final String type;

        Failure(String msg)
        {
            this(msg, SERVICE_EXCEPTION);
        }

        Failure(String msg, String type)
        {
            super(msg);
            this.type = type;
        }
    }

    static Values error(String msg, String type)
    {
        if (type == null)
            type = SERVICE_EXCEPTION;
        Values info = new Values();
        info.put("$error", msg);
        info.put("$localizedError", msg);
        info.put("$errorType", type);
        info.put("$time", new Date().toString());
        Values out = new Values();
        out.put("$errorInfo", info);
        out.put("$error", msg);
        out.put("$errorType", type);
        return out;
    }

    /**
     * Runs a service for the flow engine, which calls without a session.
     */
    Values invokeForFlow(String ifc, String svc, Values in) throws Exception
    {
        // From a flow, only the eight pub.math services can run. wm.server interfaces are refused
        // here, and every other name ends in "not found" in run, whereas a real server lets a flow
        // invoke any service it has.
        if (ifc.startsWith("wm.server"))
            throw new Failure("Service " + ifc + ":" + svc + " cannot be invoked from a flow");
        Values out = run(null, null, ifc, svc, in);
        return (out == null) ? new Values() : out;
    }

    /** @return true for the services the stand-in runs itself */
    boolean isOwnService(String name)
    {
        return name.startsWith("pub.math:");
    }

    private Values run(StandInServer server, String sid, String ifc, String svc, Values in) throws Exception
    {
        String name = ifc + ":" + svc;
        switch (name) {
        // ---- what the client calls itself
        case "wm.server:connect": {
            Values out = new Values();
            out.put("$result", "ok");
            // The version is the fixed "10.0" here and in getServerNodes, not the version of a
            // running server.
            out.put("$version", VERSION);
            out.put("$timeout", "1800000");
            return out;
        }
        case "wm.server:ping":
            return new Values();
        case "wm.server:disconnect":
            server.sessions.remove(sid);
            return new Values();
        case "wm.server:getServerNodes": {
            Values out = new Values();
            out.put("$version", VERSION);
            return out;
        }
        case "wm.server.query:getLicenseInfo": {
            // nothing is licensed here; in particular not guaranteed delivery
            Values lic = new Values();
            lic.put("Guaranteed Delivery", "false");
            Values out = new Values();
            out.put("LicenseInfo", lic);
            return out;
        }
        case "wm.server.schema:getRegistry":
            return registry();
        // ---- arithmetic
        case "pub.math:addInts":
            return value(MathDT.addInts(str(in, "num1"), str(in, "num2")));
        case "pub.math:subtractInts":
            return value(MathDT.subtractInts(str(in, "num1"), str(in, "num2")));
        case "pub.math:multiplyInts":
            return value(MathDT.multiplyInts(str(in, "num1"), str(in, "num2")));
        case "pub.math:divideInts":
            return value(MathDT.divideInts(str(in, "num1"), str(in, "num2")));
        case "pub.math:addFloats":
            return value(MathDT.addFloats(str(in, "num1"), str(in, "num2")));
        case "pub.math:subtractFloats":
            return value(MathDT.subtractFloats(str(in, "num1"), str(in, "num2")));
        case "pub.math:multiplyFloats":
            return value(MathDT.multiplyFloats(str(in, "num1"), str(in, "num2")));
        case "pub.math:divideFloats":
            return value(MathDT.divideFloats(str(in, "num1"), str(in, "num2")));
        default:
            break;
        }
        if (ifc.equals("wm.server.ns"))
            return namespace(svc, in);
        if (ifc.equals("wm.server.flow"))
            return flows(svc, in);
        throw new Failure("Service " + name + " not found");
    }

    /**
     * Flow stepping lives in Flows, which needs the flow engine; it is looked up by name so that
     * the rest of the stand-in runs without it.
     */
    private Values flows(String svc, Values in) throws Exception
    {
        java.lang.reflect.Method call;
        try {
            call = Class.forName("standin.server.Flows")
                .getDeclaredMethod("call", Services.class, String.class, Values.class);
        } catch (ReflectiveOperationException e) {
            throw new Failure("Flow stepping is not available");
        }
        try {
            return (Values) call.invoke(null, this, svc, in);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
        }
    }

    private static Values value(String v)
    {
        Values out = new Values();
        out.put("value", v);
        return out;
    }

    private static String str(Values in, String key) throws Failure
    {
        Object o = in.get(key);
        if (o == null)
            throw new Failure("Missing input: " + key);
        return o.toString();
    }

    // ------------------------------------------------------------------ namespace

    /** The package a node value names: a package name, or package values with pkg_name. */
    static String packageName(Object pkg)
    {
        if (pkg == null)
            return null;
        if (pkg instanceof IData)
            return Values.use((IData) pkg).getString("pkg_name");
        return pkg.toString();
    }

    private static String interfaceOf(String nodeName)
    {
        int i = nodeName.lastIndexOf(':');
        if (i >= 0)
            return nodeName.substring(0, i);
        i = nodeName.lastIndexOf('.');
        return (i >= 0) ? nodeName.substring(0, i) : "";
    }

    private synchronized Values namespace(String svc, Values in) throws Exception
    {
        Values out = new Values();
        switch (svc) {
        case "getEnabledPackages": {
            List<Values> list = new ArrayList<Values>();
            for (String p : packages) {
                Values pv = new Values();
                pv.put("pkg_name", p);
                pv.put("pkg_type", "java");
                list.add(pv);
            }
            out.put("packages", list.toArray(new Values[0]));
            return out;
        }
        case "putNode":
        case "makeNode": {
            Object n = in.get("node_nsName");
            if (n == null)
                throw new Failure("Missing input: node_nsName");
            String name = n.toString();
            if (svc.equals("makeNode") && nodes.containsKey(name))
                throw new Failure("Node " + name + " already exists");
            String pkg = packageName(in.get("node_pkg"));
            if (pkg != null && !packages.contains(pkg))
                throw new Failure("Package " + pkg + " does not exist");
            Values node = Values.use(IDataUtil.deepClone(in.getIData()));
            node.remove("UNLOCK_REQUIRED");
            node.remove("LOCK_REQUIRED");
            node.remove("secureCSRFToken");
            // Nodes live only in this map and are gone when the process ends, while a real server
            // keeps the nodes it is given in its packages on disk.
            nodes.put(name, node);
            return out;
        }
        case "getNode": {
            Object n = in.get("name");
            Values node = (n == null) ? null : nodes.get(n.toString());
            if (node == null && n != null)
                node = folder(n.toString());
            if (node != null)
                out.put("node", node);
            return out;
        }
        case "nodeExists": {
            Object n = in.get("service");
            out.put("status", String.valueOf(n != null && nodes.containsKey(n.toString())));
            return out;
        }
        case "deleteNode": {
            Object n = in.get("node_nsName");
            if (n == null || nodes.remove(n.toString()) == null)
                throw new Failure("Node " + n + " does not exist");
            return out;
        }
        case "copyNode":
        case "moveNode": {
            String source = String.valueOf(in.get("source"));
            String target = String.valueOf(in.get("target"));
            String pkg = packageName(in.get("targetpkg"));
            Values node = nodes.get(source);
            if (node == null)
                throw new Failure("Node " + source + " does not exist");
            if (nodes.containsKey(target))
                throw new Failure("Node " + target + " already exists");
            if (pkg != null && !packages.contains(pkg))
                throw new Failure("Package " + pkg + " does not exist");
            Values copy = Values.use(IDataUtil.deepClone(node.getIData()));
            copy.put("node_nsName", target);
            if (pkg != null)
                copy.put("node_pkg", pkg);
            if (svc.equals("moveNode"))
                nodes.remove(source);
            nodes.put(target, copy);
            return out;
        }
        case "getNodes":
        case "getNodeList": {
            Object ifc = in.get("interface");
            String want = (ifc == null) ? "" : ifc.toString();
            String pkg = packageName(in.get("package"));
            List<Values> list = new ArrayList<Values>();
            Map<String, Values> listed = new LinkedHashMap<String, Values>();
            for (String folder : folders())
                listed.put(folder, folder(folder));
            listed.putAll(nodes);
            for (Map.Entry<String, Values> e : listed.entrySet()) {
                Values node = e.getValue();
                if (!interfaceOf(e.getKey()).equals(want))
                    continue;
                if (pkg != null && !pkg.equals(packageName(node.get("node_pkg"))))
                    continue;
                if (svc.equals("getNodes")) {
                    list.add(node);
                } else {
                    Values stub = new Values();
                    stub.put("node_nsName", e.getKey());
                    stub.put("node_type", String.valueOf(node.get("node_type")));
                    for (String k : new String[] {"svc_type", "svc_subtype"})
                        if (node.get(k) != null)
                            stub.put(k, node.get(k));
                    list.add(stub);
                }
            }
            out.put(svc.equals("getNodes") ? "nodes" : "nodeList", list.toArray(new Values[0]));
            return out;
        }
        default:
            throw new Failure("Service wm.server.ns:" + svc + " not found");
        }
    }

    /**
     * The folders (interfaces) that hold the nodes: every leading part of a node's name.
     */
    private Set<String> folders()
    {
        Set<String> folders = new LinkedHashSet<String>();
        for (String name : nodes.keySet()) {
            for (String f = interfaceOf(name); f.length() > 0; f = interfaceOf(f))
                folders.add(f);
        }
        folders.removeAll(nodes.keySet());
        return folders;
    }

    /**
     * A folder exists while it holds a node; its package is that of its first node.
     */
    private Values folder(String name)
    {
        for (Map.Entry<String, Values> e : nodes.entrySet()) {
            if (e.getKey().startsWith(name + ".") || e.getKey().startsWith(name + ":")) {
                Values f = new Values();
                f.put("node_nsName", name);
                f.put("node_type", "interface");
                f.put("node_pkg", packageName(e.getValue().get("node_pkg")));
                return f;
            }
        }
        return null;
    }

    /**
     * The schema registry, made from the schema nodes that clients put: each target namespace
     * with the names of its schemas, under "registry", or under its domain in "domain".
     */
    synchronized Values registry()
    {
        Values registry = new Values();
        Values domains = new Values();
        for (Map.Entry<String, Values> e : nodes.entrySet()) {
            Values node = e.getValue();
            String tns = node.getString("targetNamespace");
            if (!"schema".equals(node.getString("node_type")) || tns == null)
                continue;
            String domain = node.getString("schemaDomain");
            Values map = registry;
            if (domain != null) {
                map = (Values) domains.get(domain);
                if (map == null)
                    domains.put(domain, map = new Values());
            }
            String[] names = (String[]) map.get(tns);
            List<String> list = new ArrayList<String>();
            if (names != null)
                list.addAll(java.util.Arrays.asList(names));
            list.add(e.getKey());
            map.put(tns, list.toArray(new String[0]));
        }
        Values out = new Values();
        out.put("registry", registry);
        out.put("domain", domains);
        return out;
    }

    synchronized Values getNode(String name)
    {
        return nodes.get(name);
    }
}
