package com.wm.lang.ns;

import com.wm.data.IData;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a namespace that keeps its nodes in memory and registers
 * schemas in the SchemaRegistry, as a server's namespace would.
 */
public class MemoryNamespace extends Namespace {

    /**
     * A namespace holding the built-in datatypes schema (pub.schema.w3c:datatypes), compiled from
     * the datatypes.xsd that ships with the XSD compiler.
     */
    public static MemoryNamespace withBuiltIns() throws Exception {
        MemoryNamespace ns = new MemoryNamespace();
        java.io.InputStream in = com.wm.lang.schema.xsd.XSDCompiler.class.getResourceAsStream("datatypes.xsd");
        byte[] bytes = in.readAllBytes();
        in.close();
        com.wm.lang.schema.xsd.XSDSource source = com.wm.lang.schema.xsd.XSDSource.create(
            new String(bytes, "UTF-8"), com.wm.lang.schema.xsd.XSDSource.TYPE_GIVEN, "datatypes.xsd");
        com.wm.util.Values result = com.wm.lang.schema.xsd.XSDCompiler.compileXSD(ns, null,
            NSName.create("pub.schema.w3c:datatypes"), new com.wm.lang.schema.xsd.XSDSource[] {source},
            false, false, false, java.util.Locale.getDefault(), null, false, null, false);
        if (!result.getBoolean("isSuccessful")) {
            throw new IllegalStateException(result.toString());
        }
        return ns;
    }

    private final Map<NSName, NSNode> nodes = new HashMap<NSName, NSNode>();

    public NSInterface getRootNode() { return null; }

    public IData makeNode(NSNode node) { return node.getAsData(); }

    public boolean nodeExists(NSName name) { return nodes.containsKey(name); }

    public NSNode getNode(NSName name) { return nodes.get(name); }

    public void putNode(NSNode node) { nodes.put(node.getNSName(), node); }

    public void putNode(NSNode node, boolean rename) { putNode(node); }

    public void deleteNode(NSNode node) { nodes.remove(node.getNSName()); }

    public NSService createService(NSPackage parentPackage, NSName name, NSServiceType type) { return null; }

    public NSPackage createPackage(String name) { return null; }

    public NSPackage getPackage(String name) { return null; }

    public NSPackage[] getAllPackages() { return new NSPackage[0]; }

    public boolean registerSchema(NSSchema schema) {
        putNode(schema);
        return com.wm.lang.schema.SchemaRegistry.register(schema);
    }

    public boolean registerRecord(NSRecord record) {
        putNode(record);
        return true;
    }
}
