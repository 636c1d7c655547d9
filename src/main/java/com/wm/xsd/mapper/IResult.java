package com.wm.xsd.mapper;

import com.wm.data.IData;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The result of mapping document types to XSD components.
 */
public interface IResult
{
    /**
     * Stands for "no target namespace" as a key of getSchemaURLs.
     */
    public static final Object NULL = new Object() {
        // This prints as "NULL" but equals only itself, so keys must be compared with this object,
        // not with the text.
        public String toString() {
            return "NULL";
        }
    };

    public boolean successful();

    public XSSchema[] getSchemata();

    public Namespaces getNamespaces();

    public QName[] getTypeNamesForInputDocumentTypes();

    public IData[] getErrors();

    public IData[] getWarnings();

    /**
     * Target namespace (or NULL) to the file name of its schema.
     */
    public Hashtable getSchemaURLs();

    public HashMap<QName, QName> getDuplicatesResolved();
}
