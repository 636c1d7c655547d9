/*
 * Builds a reference query string for a cached node once, at construction, and getQuery returns
 * that same string, which may be null.
 */
package com.wm.lang.widl;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

public class GenerateCachedORNQueryString {

    String query;

    public GenerateCachedORNQueryString(CachedNodeImpl node, int docid, String interfaceName, boolean object) throws WMDocumentException {
        List queryList = new List();
        // The same queryList goes to getNodePath and then to getAbsoluteObjectRef; if getNodePath
        // returns null, no reference is built and query is null.
        if (CachedORNReference.getNodePath(node, docid, queryList) != null) {
            query = CachedORNReference.getAbsoluteObjectRef(node, queryList, interfaceName, object);
        }
        else {
            query = null;
        }
    }

    public String getQuery() {
        return query;
    }
}
