package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

/**
 * Collects the XSD documents of a compile: the document at a URL and,
 * recursively, the documents its import, include and redefine elements name
 * (by schemaLocation, resolved against the naming document). Each document
 * is read once; the result is an XSDSource per document, the given one
 * first.
 */
public class XSDSourceBuilder
{
    public static final Name SCHEMA_1999 = Name.create("http://www.w3.org/1999/XMLSchema");
    public static final Name SCHEMA_2001 = Name.create("http://www.w3.org/2001/XMLSchema");

    static final Name SCHEMA = Name.create("schema");
    static final Name IMPORT = Name.create("import");
    static final Name INCLUDE = Name.create("include");
    static final Name REDEFINE = Name.create("redefine");
    static final Name SCHEMA_LOCATION = Name.create("schemaLocation");
    static final Name TARGET_NAMESPACE = Name.create("targetNamespace");

    /**
     * URLs already read, or being read. The set passed to the second build is used as is, so the
     * caller's set gains every URL read here.
     */
    private final HashSet _visited;

    private final WSDLLocator _resolver;

    /**
     * May be null; then the target namespaces are not collected.
     */
    private final List<String> _targetNamespaces;

    /**
     * In depth-first order of discovery: each document comes before the documents it names.
     */
    private final List<XSDSource> _sources = new ArrayList<XSDSource>();

    private XSDSourceBuilder(HashSet visited, WSDLLocator resolver, List<String> targetNamespaces)
    {
        _visited = visited != null ? visited : new HashSet();
        _resolver = resolver;
        _targetNamespaces = targetNamespaces;
    }

    /**
     * The sources of the XSD at the URL and of the documents it names.
     */
    public static IData[] build(String url) throws IOException, WMDocumentException
    {
        // No locator, so every named document is read from its URL.
        XSDSourceBuilder builder = new XSDSourceBuilder(null, null, null);
        builder.add(url, builder.read(url), XSDSource.TYPE_GIVEN, null, null);
        return builder.result();
    }

    /**
     * The sources of the XSD read from the stream (located at url) and of
     * the documents it names. URLs in xsdUrls are not read again; the
     * locator (such as the ISImportsResolver of a web service descriptor),
     * if any, supplies the named documents; the target namespaces
     * met are added to targetNamespaceList.
     */
    public static IData[] build(String url, InputStream in, HashSet xsdUrls, WSDLLocator importsResolver,
                                List<String> targetNamespaceList) throws IOException, WMDocumentException
    {
        XSDSourceBuilder builder = new XSDSourceBuilder(xsdUrls, importsResolver, targetNamespaceList);
        builder.add(url, readAll(in), XSDSource.TYPE_GIVEN, null, null);
        return builder.result();
    }

    private IData[] result()
    {
        XSDSource[] result = new XSDSource[_sources.size()];
        return _sources.toArray(result);
    }

    /**
     * A document reached from the start has no chameleon namespace and no redefine path.
     */
    private void add(String url, byte[] bytes, int type, String chameleonNS, String redefPath)
        throws IOException, WMDocumentException
    {
        add(url, bytes, type, chameleonNS, redefPath, null);
    }

    /**
     * The URL is marked visited before parsing, so a cycle (A includes B, B includes A) ends when
     * B names A. A document whose root is not schema yields no source and is not searched further,
     * but stays visited.
     */
    private void add(String url, byte[] bytes, int type, String chameleonNS, String redefPath, String schemaLocation)
        throws IOException, WMDocumentException
    {
        if (url != null) {
            _visited.add(url);
        }
        Document doc = new Document(new ByteArrayInputStream(bytes), url, null, true, true);
        ElementNode schema = doc.getFirstElement();
        if (schema == null || !SCHEMA.equals(schema.getLocalNameWm())) {
            return;
        }
        XSDSource source = new XSDSource();
        // The text is decoded as UTF-8 whatever encoding the document declares; the bytes as read
        // are kept beside it.
        source.setSource(new String(bytes, "UTF-8"));
        source.setOriginalSource(bytes);
        source.setURL(url);
        source.setUsage(url);
        source.setType(type);
        source.setSchemaLocation(schemaLocation);
        String tns = schema.getAttributeValue(null, TARGET_NAMESPACE);
        source.setNamespace(tns);
        // The namespace of the schema element, for example SCHEMA_2001, is recorded as the schema
        // version.
        if (schema.getNamespaceUri() != null) {
            source.setSchemaVersion(schema.getNamespaceUri().toString());
        }
        // A chameleon namespace is kept only when the document has no targetNamespace of its own.
        if (tns == null && chameleonNS != null) {
            source.setChameleonNS(chameleonNS);
        }
        if (redefPath != null) {
            source.setRedefineTarget(true);
            source.setRedefPath(redefPath);
        }
        // Each namespace is added once, in the order first met.
        if (tns != null && _targetNamespaces != null && !_targetNamespaces.contains(tns)) {
            _targetNamespaces.add(tns);
        }
        // The source is added before the documents it names are read, which keeps the given
        // document first.
        _sources.add(source);

        // Passed down to included and redefined documents. For example, A with targetNamespace
        // urn:a includes B, which has none, and B includes C: both B and C get urn:a.
        String effectiveNS = tns != null ? tns : chameleonNS;
        for (Node n = schema.getFirstChildWm(); n != null; n = n.getNextSiblingWm()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Name local = n.getLocalNameWm();
            boolean isImport = IMPORT.equals(local);
            boolean isInclude = INCLUDE.equals(local);
            boolean isRedefine = REDEFINE.equals(local);
            if (!isImport && !isInclude && !isRedefine) {
                continue;
            }
            String location = n.getAttributeValue(null, SCHEMA_LOCATION);
            // An import that gives only a namespace names no document to read.
            if (location == null) {
                continue;
            }
            String target = XSDSource.resolve(url, location);
            // Set even when the target was already read or cannot be read.
            if (isRedefine) {
                source.setContainsRedefine(true);
            }
            // A document named twice is read once; its source keeps the type, chameleon namespace
            // and redefine path from the first time it was reached.
            if (_visited.contains(target)) {
                continue;
            }
            byte[] targetBytes;
            try {
                targetBytes = read(target);
            } catch (IOException e) {
                // a document that cannot be read is left to the compiler to report
                continue;
            }
            // An imported document keeps its own namespace, so it gets no chameleon namespace.
            // Only a redefine gets a redefine path. The location is passed as written, not
            // resolved.
            add(target, targetBytes, XSDSource.TYPE_IMPORT,
                isImport ? null : effectiveNS,
                isRedefine ? XSDSource.redefSubpathName(url, location) : null, location);
        }
    }

    /**
     * The locator is asked first. On any exception, or when it gives no byte stream, the URL
     * itself is opened.
     */
    private byte[] read(String url) throws IOException
    {
        if (_resolver != null) {
            try {
                InputSource source = _resolver.getImportInputSource(null, url);
                if (source != null && source.getByteStream() != null) {
                    return readAll(source.getByteStream());
                }
            } catch (Exception e) {
                // fall back to reading the URL
            }
        }
        InputStream in = new URL(url).openStream();
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /**
     * Reads to the end of the stream and does not close it; read closes the streams it opens.
     */
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
