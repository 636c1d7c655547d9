package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the namespace URIs a compile meets, with the prefix each is
 * declared under (null if none), in the order first met.
 */
public class NSDeclCollecter
{
    private final LinkedHashMap<String, String> _pairs = new LinkedHashMap<String, String>();

    public NSDeclCollecter()
    {
    }

    public void put(String uriReference, String prefix)
    {
        // The first prefix seen for a URI is kept and later ones are ignored; a null URI is
        // dropped.
        if (uriReference != null && !_pairs.containsKey(uriReference)) {
            _pairs.put(uriReference, prefix);
        }
    }

    public boolean containsKey(String uriReference)
    {
        return _pairs.containsKey(uriReference);
    }

    /**
     * The pairs as an IData, keyed by URI reference with the prefix as value.
     */
    public IData getIData()
    {
        IData pairs = IDataFactory.create();
        IDataCursor c = pairs.getCursor();
        for (Map.Entry<String, String> e : _pairs.entrySet()) {
            // Each pair goes after the last, so the IData keeps the order in which URIs were first
            // met.
            c.insertAfter(e.getKey(), e.getValue());
        }
        // The cursor is released before the IData is handed back.
        c.destroy();
        return pairs;
    }
}
