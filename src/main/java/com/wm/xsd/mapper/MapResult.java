/*
 * Presents the outcome of a mapping run as an IResult by reading from one MapperContext. Schemata,
 * namespaces, input type names, schema URLs and resolved duplicates are fetched from the context
 * on each call, so they show its state at the time they are asked for.
 */
package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MapResult implements IResult {

    MapperContext _context;

    MapResult(MapperContext context) {
        _context = context;
    }

    @Override
    public boolean successful() {
        return true;
    }

    @Override
    public XSSchema[] getSchemata() {
        return _context.getSchemata();
    }

    @Override
    public Namespaces getNamespaces() {
        return _context.getNamespaces();
    }

    @Override
    public QName[] getTypeNamesForInputDocumentTypes() {
        return _context.getTypeNamesForInputDocumentTypes();
    }

    @Override
    public IData[] getErrors() {
        return null;
    }

    @Override
    public IData[] getWarnings() {
        // MapperContext.addWarning creates the vector on first use, so null means no warning was
        // recorded and null is returned instead of an empty array; otherwise the IData entries are
        // copied into a new array.
        Vector warnings = _context._warnings;
        if (warnings == null) {
            return null;
        }
        IData[] wa = new IData[warnings.size()];
        warnings.copyInto(wa);
        return wa;
    }

    @Override
    public Hashtable getSchemaURLs() {
        return _context.getSchemaURLs();
    }
    
    @Override
    public HashMap<QName, QName> getDuplicatesResolved() {
    	// The context's own map is returned, so changes made through it reach the context.
    	return _context._duplicatesResolved;
    }
}
