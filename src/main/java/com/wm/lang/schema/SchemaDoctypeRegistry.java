package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton registry mapping schema type names to document type names, kept per domain.
 */
public class SchemaDoctypeRegistry {
    static final SchemaDoctypeRegistry _sdr = new SchemaDoctypeRegistry();

    /**
     * Singleton access.
     */
    public final static SchemaDoctypeRegistry current()
    {
        return _sdr;
    }
    
    /**
     * Maps each domain name to a map from schema type QName to the registered document type name.
     * A null domain is kept as an ordinary key.
     */
    HashMap<String,HashMap<QName,NSName>> _domains = new HashMap<String,HashMap<QName,NSName>>();

// ctor
// --------------------------------------------------------------------------------
    private SchemaDoctypeRegistry()
    {
        // default ctor
    }


    /**
     * Register a record under its schema type name and doctype domain.
     * A record without a schema type name is not registered.
     * 
     * @param rec the NSRecord to register.
     */
    public final static synchronized boolean register(NSRecord rec) {
        // Takes the class lock first and then the record lock. unregister uses the same order.
        synchronized (rec) {
            QName qn = rec.getSchemaTypeName();
            // A record with nothing to register still reports success.
            if (qn == null) return true;
            return register(qn, rec.getNSName(), rec.getDocTypeDomain());
        }
    }


    /**
     * Unregister a record registered under its schema type name and doctype domain.
     */
    public final static synchronized boolean unregister(NSRecord rec) {
        synchronized (rec) {
            QName qn = rec.getSchemaTypeName();
            if (qn == null) return true;
            return unregister(qn, rec.getNSName(), rec.getDocTypeDomain());
        }
    }


    // register
    // --------------------------------------------------------------------------------
    /**
     * Register the name under the QName in the map of the domain.
     * QNames without a namespace are not registered.
     * 
     * @param qn The qualified name holding the namespace and the schema type name.
     * @param nsn The name to register.
     * @param domain The domain.
     */
    static final boolean register(QName qn, NSName nsn, String domain) {
        // Names without a namespace are skipped but still reported as success.
        if (qn.getNamespace() == null) return true;
        HashMap<QName,NSName> map = null;
        map = current()._domains.get(domain);
        if (map == null) {
            map = new HashMap<QName,NSName>();
            current()._domains.put(domain, map);
        }
        // The last registration wins for a QName within a domain.
        map.put(qn, nsn);
        return true;
    }


    /**
     * Remove the QName from the map of the domain if it is registered to the given name.
     * 
     * @param qn The qualified name holding the namespace and the schema type name.
     * @param nsn The registered name.
     * @param domain The domain.
     */
    static final boolean unregister(QName qn, NSName nsn, String domain) {
        if (qn.getNamespace() == null) return true;
        HashMap<QName,NSName> map = null;
        map = current()._domains.get(domain);
        // An unknown domain is the only case reported as failure.
        if (map == null)
            return false;
        NSName old = map.get(qn);
        if (old != null) {
            // Removes the entry only while it still points at this name. A later registration of
            // the same QName by another record survives this record's unregistration.
            if (old.equals(nsn))
                map.remove(qn);
        }
        return true;
    }


    /**
     * Resolve using the QName.
     */
    public static synchronized NSName resolve(QName qn, NSRecord rec) {
        // Looks only in the record's own domain, with no fallback to any other domain.
        String domain = rec.getDocTypeDomain();
        HashMap<QName,NSName> map = null;
        map = current()._domains.get(domain);
        if (map == null)
            return null;
        return map.get(qn);
    }


    /**
     * Set all the domains from IData instance.
     * 
     * @param idata
     */
    public static synchronized void setDomainIData(IData idata) {
        IDataCursor cursor = idata.getCursor();
        // Domains present in idata are replaced. Domains absent from it keep their current
        // contents.
        if (cursor.first()) {
            String name = cursor.getKey();
            HashMap<QName,NSName> map = current()._domains.get(name);
            if (map == null) {
                map = new HashMap<QName,NSName>();
                current()._domains.put(name, map);
            }
            setMap((IData) cursor.getValue(), map);
            while (cursor.next()) {
                name = cursor.getKey();
                map = current()._domains.get(name);
                if (map == null) {
                    map = new HashMap<QName,NSName>();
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
    static synchronized void setMap(IData data, HashMap<QName,NSName> map) {
        // Clears first, so the map ends up holding exactly the entries in data. Each key is split
        // at its first '#': the text after it is the first argument to QName.create and the text
        // before it the second. Each value is a name string.
        map.clear();
        IDataCursor cursor = data.getCursor();
        if (cursor.first()) {
            String qn = cursor.getKey();
            int i = qn.indexOf('#');
            map.put(QName.create(qn.substring(i + 1), qn.substring(0, i)), NSName.create((String) cursor.getValue()));
            while (cursor.next()) {
                qn = cursor.getKey();
                i = qn.indexOf('#');
                map.put(QName.create(qn.substring(i + 1), qn.substring(0, i)), NSName.create((String) cursor.getValue()));
            }
        }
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
        // Writes one entry per domain, each holding the IData produced by getMap.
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
    static synchronized IData getMap(HashMap<QName,NSName> map) {
        // Keys are written with QName.toString and values with NSName.toString. setMap parses
        // these forms back, so the two methods must agree.
        Object[][] table = new Object[map.size()][2];
        Iterator<QName> keys = map.keySet().iterator();
        for (int i = 0; keys.hasNext();) {
            Object key = keys.next();
            table[i][0] = key.toString();
            table[i++][1] = map.get(key).toString();
        }
        return IDataFactory.create(table);
    }

}
