package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Singleton class representing programmatic registry of schema's. The registry 
 * maps target namespaces to the names of the schemas registered for them.
 */
public final class SchemaRegistry {

    static final SchemaRegistry _sr = new SchemaRegistry();


    /**
     * Static access to the SchemaRegistry singleton.
     */
    public final static SchemaRegistry current()
    {
        return _sr;
    }


    // Registrations of transient schemas, kept apart from the default and domain maps.
    HashMap<String,HashSet<NSName>> _transient = new HashMap<String,HashSet<NSName>>();


    /**
     * Maps a namespace to its set of names. Used when no domain is given, or when the namespace is
     * listed in XSDSourcePackagerHack.schemaMap.
     */
    HashMap<String,HashSet<NSName>> _default;
    
    
    /**
     * Maps a domain to its own namespace-to-names map.
     */
    HashMap<String,HashMap<String,HashSet<NSName>>> _domains;

    // ctor
    // --------------------------------------------------------------------------------
    private SchemaRegistry()
    {
        _default = new HashMap<String,HashSet<NSName>>();
        _domains = new HashMap<String,HashMap<String,HashSet<NSName>>>();
    }


    /**
     * Register a name in the transient space.
     * @param targetNS The target namespace.
     * @param b2bQName The name to register.
     */
    boolean registerInTransientSpace(String targetNS, NSName b2bQName) {
        if (targetNS == null || b2bQName == null)
            return false;
        // One namespace can hold several names, so names are collected in a set.
        if (_transient.containsKey(targetNS)) {
            _transient.get(targetNS).add(b2bQName);
        }
        else {
            HashSet<NSName> names = new HashSet<NSName>(1);
            names.add(b2bQName);
            _transient.put(targetNS, names);
        }
        return true;
    }


    /**
     * Unregister a name from the transient space.
     * @param targetNS The target namespace.
     * @param b2bQName The registered name.
     */
    boolean unregisterFromTransientSpace(String targetNS, NSName b2bQName) {
        if (targetNS == null || b2bQName == null)
            return false;
        if (!_transient.containsKey(targetNS))
            return false;
        HashSet<NSName> names = _transient.get(targetNS);
        // When the set holds a single entry, the whole namespace key is dropped whatever name was
        // passed. With more entries, only the given name is removed. Both cases return true.
        if (names.size() > 1)
            names.remove(b2bQName);
        else
            _transient.remove(targetNS);
        return true;
    }


    /**
     * Check if a transient entry is registered under this namespace.
     * @param targetNS The target namespace.
     */
    boolean containsInTransientSpace(String targetNS) {
        return _transient.containsKey(targetNS);
    }


    /**
     * Resolve and get an array of NSName objects as registered in the transient space. 
     * 
     * @param targetNS the target namespace.
     */
    NSName[] resolveFromTransientSpace(String targetNS) {
        if (!containsInTransientSpace(targetNS))
            return null;
        HashSet<NSName> names= _transient.get(targetNS);
        NSName[] nsNames = new NSName[names.size()];
        names.toArray(nsNames);
        return nsNames;
    }


    /**
     * Register a schema under its target namespace. Transient schemas go to the transient space.
     * 
     * If the registration is successful, the registration is set in the NSSchema object.
     * 
     * @param schema the NSSchema object representing the schema.
     */
    public final static synchronized boolean register(NSSchema schema) {
        // Takes the class lock first and then the schema lock. unregister uses the same order.
        synchronized (schema) {
            String targetNS = schema.getTargetNamespace();
            // A schema with no target namespace reports success without touching its registration
            // flag.
            if (targetNS == null) return true;
            boolean successful = (schema.isTransient()? 
                                  current().registerInTransientSpace(targetNS, schema.getNSName()) : 
                                      register(targetNS, schema.getNSName(), schema.getSchemaDomain()));
            // The registration flag is set only after the map update succeeds.
            if (successful) schema.setRegistration();
            return successful;
        }
    }


    /**
     * Unregister a schema from the registry. Transient schemas are removed from the transient space.
     * 
     * If the unregistration is successful, the registration is cleared in the NSSchema object.
     * 
     * @param schema the NSSchema object representing the schema.
     */
    public final static synchronized boolean unregister(NSSchema schema) {
        synchronized (schema) {
            String targetNS = schema.getTargetNamespace();
            if (targetNS == null) return true;
            boolean successful = (schema.isTransient() ?
                                  current().unregisterFromTransientSpace(targetNS, schema.getNSName()) :
                                      unregister(targetNS, schema.getNSName(), schema.getSchemaDomain()));
            if (successful) schema.clearRegistration();
            return successful;
        }
    }

    
// general methodology
// --------------------------------------------------------------------------------
// Targetnamespace is the key to all storage.

    // register
    // --------------------------------------------------------------------------------
    /**
     * Register the name under targetNS. Without a domain, or for a namespace in
     * XSDSourcePackagerHack.schemaMap, the default map is used; otherwise the map
     * of the domain.
     * 
     * @param targetNS The target namespace.
     * @param b2bQName The name to register.
     */
    final static boolean register(String targetNS, NSName b2bQName, String domain) {
        if (targetNS == null || b2bQName == null)
            return false;
        HashMap<String,HashSet<NSName>> map = null;
        // Namespaces listed in XSDSourcePackagerHack.schemaMap always go to the default map, even
        // when a domain is given. unregister and resolve apply the same rule, so they find these
        // entries.
        if (domain == null || XSDSourcePackagerHack.schemaMap.containsKey(targetNS)) {
            map = current()._default;
        }
        else {
            map = current()._domains.get(domain);
            if (map == null) {
                map = new HashMap<String,HashSet<NSName>>();
                current()._domains.put(domain, map);
            }
        }
        HashSet<NSName> names = map.get(targetNS);
        if (names == null) {
            names = new HashSet<NSName>(1);
            map.put(targetNS, names);
        }
        names.add(b2bQName);
        return true;
    }


    /**
     * Get the namespace map.
     */
    final static HashSet<NSName> getNamespaceMap(String namespace) {
        // Reads only the default map and returns the live set, or null when the namespace is
        // absent. This method takes no lock.
        HashMap<String,HashSet<NSName>> registry = SchemaRegistry.current()._default;
        return registry.get(namespace);
    }


    /**
     * Unregister the name under targetNS, using the same map selection as register.
     * 
     * @param targetNS The target namespace.
     */
    final static boolean unregister(String targetNS, NSName b2bQName, String domain) {
        if (targetNS == null || b2bQName == null)
            return false;
        HashMap<String,HashSet<NSName>> map = null;
        if (domain == null || XSDSourcePackagerHack.schemaMap.containsKey(targetNS)) {
            map = current()._default;
        }
        else {
            map = current()._domains.get(domain);
            // An unknown domain fails without creating a map.
            if (map == null)
                return false;
        }
        if (!map.containsKey(targetNS))
            return false;
        HashSet<NSName> names = map.get(targetNS);
        if (names.size() > 1)
            names.remove(b2bQName);
        else
            map.remove(targetNS);
        return true;
    }


    /**
     * Resolve and get an array of NSName objects as registered for the namespace
     * in the default registration.
     * 
     *<p>
     * @param targetNS the target namespace.
     */
    public final static synchronized NSName[] resolve(String targetNS) {
        return resolve(targetNS, null);
    }

    /**
     * Resolve and get an array of NSName objects as registered for the namespace.
     * This signature looks up the domain registration but reverts
     * to the default registration when no entry can be found under the domain.
     * 
     * @param targetNS the target namespace.
     * @param domain the domain for registration lookup.
     */
    public final static synchronized NSName[] resolve(String targetNS, String domain) {
        return resolve(targetNS, domain, true);
    }


    /**
     * Resolve and get an array of NSName objects as registered for the namespace.
     * This signature looks up the domain registration and does not revert
     * to the default registration when no entry can be found under the domain.
     * 
     * @param targetNS the target namespace.
     * @param domain the domain for registration lookup.
     */
    public final static synchronized NSName[] resolveDomain(String targetNS, String domain) {
        return resolve(targetNS, domain, false);
    }


    private final static NSName[] resolve(String targetNS, String domain, boolean useDefault) {
        // The transient space takes precedence over the default and domain maps, whatever the
        // domain or useDefault.
        if (current().containsInTransientSpace(targetNS)) {
            return current().resolveFromTransientSpace(targetNS);
        }
        HashMap<String,HashSet<NSName>> map = null;
        if (domain == null || XSDSourcePackagerHack.schemaMap.containsKey(targetNS)) {
            map = current()._default;
        }
        else {
            map = current()._domains.get(domain);
            // When the domain has no map at all, the result falls back to the default map only if
            // useDefault is set.
            if (map == null) {
                if (useDefault)
                    map = current()._default;
                else
                    return null;
            }
            // check default, if entry for namespace does not exist in the domain
            else if (!map.containsKey(targetNS)) {
                if (useDefault)
                    map = current()._default;
                else
                    return null;
            }
        }
        HashSet<NSName> names = map.get(targetNS);
        // Returns null when nothing is registered. Array order follows the set's iteration order.
        if (names == null)
            return null;
        NSName[] nsNames = new NSName[names.size()];
        Iterator it = names.iterator();
        int index = 0;
        while (it.hasNext()) {
            nsNames[index] = (NSName)it.next();
            index++;
        }
        return nsNames;
    }


    /**
     * Value visualization of the default registrations.
     * 
     * @return the registrations in string form.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("List of registered targetNS\n\n");
        Iterator<String> keys = current()._default.keySet().iterator();
        int index = 1;
        while (keys.hasNext()) {
            String key = keys.next();
            sb.append("(" + index + ") targetNS=" + key + " resolves to {");
            HashSet<NSName> names = current()._default.get(key);
            Iterator it = names.iterator();
            while (it.hasNext()) {
                sb.append(it.next() + " ");
            }
            // Replaces the space after the last name with the closing brace.
            sb.setCharAt(sb.length() - 1, '}');
            sb.append('\n');
            sb.append('\n');
            index++;
        }
        return sb.toString();
    }


    /**
     * Set the contents of the default map from the supplied IData instance.
     * 
     * @param idata the IData instance.
     */
    public static synchronized void setIData(IData idata) {
        // The default map is replaced wholesale by the IData contents.
        setMap(idata, current()._default);
    }


    /**
     * Set all the domains from IData instance.
     * 
     * @param idata
     */
    public static synchronized void setDomainIData(IData idata) {
        //each key represents a domain, and its value represents the map contents
        IDataCursor cursor = idata.getCursor();
        // Domains not named in idata are left untouched.
        if (cursor.first()) {
            String name = cursor.getKey();
            HashMap<String,HashSet<NSName>> map = current()._domains.get(name);
            if (map == null) {
                map = new HashMap<String,HashSet<NSName>>();
                current()._domains.put(name, map);
            }
            setMap((IData) cursor.getValue(), map);
            while (cursor.next()) {
                name = cursor.getKey();
                map = current()._domains.get(name);
                if (map == null) {
                    map = new HashMap<String,HashSet<NSName>>();
                    current()._domains.put(name, map);
                }
                setMap((IData) cursor.getValue(), map);
            }
        }
    }


    /**
     * Set the contents of the map.
     * 
     * @param data
     * @param map
     */
    static synchronized void setMap(IData data, HashMap<String,HashSet<NSName>> map) {
        map.clear();
        IDataCursor cursor = data.getCursor();
        if (cursor.first()) {
            // Each value must be an Object[] of name strings, the form that getMap writes.
            map.put(cursor.getKey(), StringArrayToNSNames((Object[]) cursor.getValue()));
            while (cursor.next()) {
                map.put(cursor.getKey(), StringArrayToNSNames((Object[]) cursor.getValue()));
            }
        }
    }

    
    /**
     * Return an IData instance representing the contents of the default map.
     * 
     * @return the IData representation of the map contents.
     */
    public static synchronized IData getIData() {
        return getMap(current()._default);
    }


    /**
     * Return an IData representing the domain map. Each key is a map name, and each value is an IData instance
     * representing the map contents.
     * 
     * @return the IData representation of the domain map.
     */
    public static synchronized IData getDomainIData() {
        IData data = IDataFactory.create();
        IDataCursor idc = data.getCursor();
        Iterator<String> keys = current()._domains.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            IData temp = getMap(current()._domains.get(key));
            idc.insertAfter(key, temp);
        }
        idc.destroy();
        return data;
    }


    /**
     * Return an IData representing the supplied map.
     * 
     * @param map the map in question.
     * @return the IData representation of the map.
     */
    static synchronized IData getMap(HashMap<String,HashSet<NSName>> map) {
        // This is the inverse of setMap: namespace keys with String[] values.
        Object[][] table = new Object[map.size()][2];
        Iterator<String> keys = map.keySet().iterator();
        for (int i = 0; keys.hasNext();) {
            Object key = keys.next();
            table[i][0] = key;
            table[i++][1] = NSNamesToStringArray(map.get(key));
        }
        return IDataFactory.create(table);
    }


    /**
     * Convert an array of name strings to a HashSet of NSName objects.
     *
     * @param objectArray
     */
    private final static HashSet<NSName> StringArrayToNSNames(Object[] objectArray) {
        // Duplicate strings collapse into a single entry.
        HashSet<NSName> set = new HashSet<NSName>(objectArray.length);
        for (int i = 0; i < objectArray.length; i++) {
            set.add(NSName.create((String) objectArray[i]));
        }
        return set;
    }


    /**
     * Convert a HashSet to a string array.
     *
     * @param set
     */
    private final static String[] NSNamesToStringArray(HashSet<NSName> set) {
        String[] strArray = new String[set.size()];
        Iterator it = set.iterator();
        int i = 0;
        while (it.hasNext()) {
            strArray[i++] = ((NSName)it.next()).toString();
        }
        return strArray;
    }

}
