/*
 * Parses one XSDSource into a document when constructed and keeps its top element together with
 * the settings the compiler's passes read from it. The original bytes are parsed when present, and
 * the source text otherwise. A missing target namespace falls back to the chameleon namespace. The
 * source's schema version is filled from the element's namespace when unset, and a redefine flag
 * is derived from the source and the element's children. The processed flag, set by markProcessed,
 * lets callers mark a schema as handled, and the target namespace can be reset after construction.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

/**
 * The parsed form of one XSDSource: its schema element and the settings
 * of that element (target namespace, form defaults) that the compiler's
 * passes read.
 */
public class SchemaInfoset
{
    static final Name TARGET_NAMESPACE = Name.create("targetNamespace");
    static final Name ELEMENT_FORM_DEFAULT = Name.create("elementFormDefault");
    static final Name ATTRIBUTE_FORM_DEFAULT = Name.create("attributeFormDefault");
    static final Name REDEFINE = Name.create("redefine");

    private final XSDSource _source;

    private final ElementNode _schema;

    private String _targetNamespace;

    private boolean _elementFormDefaultQualified;

    private boolean _attributeFormDefaultQualified;

    private boolean _containsRedefine;

    private boolean _processed;

    public SchemaInfoset(XSDSource source) throws WMDocumentException, IOException
    {
        _source = source;
        Document doc;
        byte[] original = source.getOriginalSource();
        // The text is used only when no original bytes are set, and a null text is parsed as an
        // empty string.
        if (original != null) {
            doc = new Document(new ByteArrayInputStream(original), source.getURL(), null, true, true);
        } else {
            String text = source.getSource();
            doc = new Document(new StringReader(text == null ? "" : text), source.getURL(), null, true, true);
        }
        _schema = doc.getFirstElement();
        // An empty source or one without an element stops here with an exception, so every
        // instance holds a non-null schema element.
        if (_schema == null) {
            throw new WMDocumentException("no schema element in " + source.getURL());
        }
        _targetNamespace = _schema.getAttributeValue(null, TARGET_NAMESPACE);
        if (_targetNamespace == null) {
            // an included schema without target namespace takes the includer's
            _targetNamespace = source.getChameleonNS();
        }
        // Any value other than exactly "qualified", including a missing attribute, means
        // unqualified.
        _elementFormDefaultQualified = "qualified".equals(_schema.getAttributeValue(null, ELEMENT_FORM_DEFAULT));
        _attributeFormDefaultQualified = "qualified".equals(_schema.getAttributeValue(null, ATTRIBUTE_FORM_DEFAULT));
        // The version is filled in only when the source has none, so one already set is kept; this
        // writes to the XSDSource itself.
        if (source.getSchemaVersion() == null && _schema.getNamespaceUri() != null) {
            source.setSchemaVersion(_schema.getNamespaceUri().toString());
        }
        // Starts from the source's own flag; a flag already true skips the scan, which stops at
        // the first top-level redefine element.
        _containsRedefine = source.containsRedefine();
        for (Node n = _schema.getFirstChildWm(); n != null && !_containsRedefine; n = n.getNextSiblingWm()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && REDEFINE.equals(n.getLocalNameWm())) {
                _containsRedefine = true;
            }
        }
    }

    public XSDSource getSource()
    {
        return _source;
    }

    /**
     * The schema element of the source.
     */
    public ElementNode getSchema()
    {
        return _schema;
    }

    public String getTargetNamespace()
    {
        return _targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace)
    {
        _targetNamespace = targetNamespace;
    }

    public String getChameleonNS()
    {
        return _source.getChameleonNS();
    }

    public boolean getElementFormDefaultQualified()
    {
        return _elementFormDefaultQualified;
    }

    public boolean getAttributeFormDefaultQualified()
    {
        return _attributeFormDefaultQualified;
    }

    public boolean containsRedefine()
    {
        return _containsRedefine;
    }

    public boolean isRedefineTarget()
    {
        return _source.isRedefineTarget();
    }

    public boolean isProcessed()
    {
        return _processed;
    }

    public void markProcessed()
    {
        _processed = true;
    }
}
