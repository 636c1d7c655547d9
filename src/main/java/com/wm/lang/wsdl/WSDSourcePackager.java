/*
 * Collects a WSDL document and the documents it reaches through wsdl:import, inline wsdl:types
 * schemas and XML Schema include, import and redefine into one nested IData tree. Each node stores
 * the document's url and regenerated source, plus child nodes keyed import-wsd, type-xsd,
 * include-xsd, import-xsd or redefine-xsd. The public build methods drive a recursive private
 * build that reads each document through an ISImportsResolver or the host's input stream. A
 * visited-URL set shared by that recursion stops repeated fetches, and schema imports left without
 * a location are gathered into one warning. getXSDArray later walks the finished tree, parses each
 * stored source into XSDSource objects with XSDSourceBuilder, drops duplicates by usage and swaps
 * SOAP-encoding and WSDL schemas for bundled copies. makeItSimple and writeToStream flatten or
 * print the tree.
 */
package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.schema.xsd.XSDSourceBuilder;
import com.wm.lang.schema.xsd.XSDSourcePackagerHack;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Streams;
import com.wm.util.StringMatcher;
import com.wm.util.URIParser;
import com.wm.util.Values;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;

/**
 * Holds no instance state: every method is static, and the working state travels through
 * parameters such as the urls set and the wsd tree.
 */
public class WSDSourcePackager implements WSDLKeys {
    /**
     * Read once at class load from watt.server.WSDL.debug; when true, progress and failures are
     * printed to standard out.
     */
    static final boolean debug;
    private static final Name SCHEMA;
    private static final Name IMPORT;
    private static final Name INCLUDE;
    private static final Name REDEFINE;
    private static final Name TYPE;
    private static final Name WSDL_NAMESPACE;
    private static final QName WSDL_DEFINITIONS;
    private static final QName WSDL_IMPORT;
    private static final QName WSDL_TYPE;
    private static final Name SCHEMA_10_NAMESPACE;
    private static final QName SCHEMA_10;
    private static final QName SCHEMA_10_IMPORT;
    private static final QName SCHEMA_10_INCLUDE;
    private static final QName SCHEMA_10_REDEFINE;
    private static final Name SCHEMA_CR_NAMESPACE;
    private static final QName SCHEMA_CR;
    private static final QName SCHEMA_CR_IMPORT;
    private static final QName SCHEMA_CR_INCLUDE;
    private static final QName SCHEMA_CR_REDEFINE;
    private static final Name SCHEMA_LOCATION;
    private static final Name LOCATION;
    /**
     * Indexes into COMPOSITION_TYPES; computeCompositionType returns these values, so each number
     * must equal its name's position in the array built in the static block.
     */
    private static final int iWSDL_IMPORT = 0;
    private static final int iWSDL_TYPE = 1;
    private static final int iSCHEMA_10_INCLUDE = 2;
    private static final int iSCHEMA_CR_INCLUDE = 3;
    private static final int iSCHEMA_10_IMPORT = 4;
    private static final int iSCHEMA_CR_IMPORT = 5;
    private static final int iSCHEMA_10_REDEFINE = 6;
    private static final int iSCHEMA_CR_REDEFINE = 7;
    /**
     * Element names that start a composition step, ordered so that position i corresponds to the
     * index constant with value i.
     */
    private static final QName[] COMPOSITION_TYPES;
    /**
     * URL patterns for SOAP-encoding and WSDL schemas; build and lookahead never fetch URLs they
     * match, and trax1Hyphen659L8 drops list entries whose URL matches them.
     */
    private static final StringMatcher SM_RELATIVE_ENCODING;
    private static final StringMatcher SM_SOAP_ENCODING;
    private static final StringMatcher SM_WSDL;

    public WSDSourcePackager() {
        super();
    }

    /**
     * Reads the WSDL at url with no resolver and no warning list, so imports without a location go
     * unreported.
     */
    public static final IData build(String url) throws IOException, WMDocumentException, WSDException {
        return build(url, (ISImportsResolver)null, (Vector)null);
    }

    /**
     * The three sets live only for this call: urls holds locations already built, inlineTypes the
     * namespaces defined by inline schemas, and noLocationImports imported namespaces still
     * unresolved. The top document must have a wsdl:definitions root.
     */
    public static final IData build(String url, ISImportsResolver importsResolver, Vector<Values> warnings) throws IOException, WMDocumentException, WSDException {
        HashSet inlineTypes = new HashSet();
        HashSet noLocationImports = new HashSet();
        HashSet urls = new HashSet();
        IData wsd = IDataFactory.create();

        try {
            // base and url are both the given location, so relative locations inside the document
            // resolve against it.
            build(url, url, urls, wsd, true, (Document)null, importsResolver, inlineTypes, noLocationImports);
        } catch (IOException ioe) {
            if (debug) {
                System.out.println("WSDSourcePackager.build IOException:" + ioe + " url:" + url + " wsdl:" + wsd);
            }

            throw ioe;
        } catch (WMDocumentException wmde) {
            if (debug) {
                System.out.println("WSDSourcePackager.build WMDException:" + wmde + " url:" + url + " wsdl:" + wsd);
            }

            throw wmde;
        } catch (WSDException wsde) {
            if (debug) {
                System.out.println("WSDSourcePackager.build WSDException:" + wsde + " url:" + url + " wsdl:" + wsd);
            }

            throw wsde;
        } catch (Throwable t) {
            if (debug) {
                System.out.println("WSDSourcePackager.build throwable:" + t + " url:" + url + " wsdl:" + wsd);
            }

            throw new WSDException(t.toString());
        }

        // Unresolved namespaces become one warning entry, not an error; e.g. namespaces urn:a and
        // urn:b give the argument "urn:a,urn:b", in the set's iteration order.
        if (noLocationImports.size() > 0 && warnings != null) {
            Object[] nsErrors = noLocationImports.toArray();
            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < nsErrors.length; ++i) {
                if (i != 0) {
                    sb.append(",");
                }

                sb.append(nsErrors[i]);
            }

            // This exception is never thrown; it only supplies the message id and localized text
            // of MISSING_LOCATION.
            WSDException wsde = new WSDException(WSDMessageBundle.class, WSDMessageBundle.MISSING_LOCATION, (String)null, sb.toString());
            Values bWarning = new Values();
            bWarning.put("warningCode", wsde.getMsgId());
            bWarning.put("warningMessage", wsde.getLocalizedMessage());
            warnings.addElement(bWarning);
        }

        return wsd;
    }

    public static final IData build(Document doc) throws IOException, WMDocumentException, WSDException {
        return build(doc, (String)null, (ISImportsResolver)null);
    }

    public static final IData build(Document doc, String base) throws IOException, WMDocumentException, WSDException {
        return build(doc, base, (ISImportsResolver)null);
    }

    public static IData build(Document doc, String baseURL, ISImportsResolver importsResolver) throws IOException, WMDocumentException, WSDException {
        return build(doc, baseURL, importsResolver, (Vector)null);
    }

    /**
     * Works like the url form, but doc replaces the fetch of the top document; baseURL, which may
     * be null, is both the base for relative locations and the url stored for the root.
     */
    public static IData build(Document doc, String baseURL, ISImportsResolver importsResolver, Vector<Values> warnings) throws IOException, WMDocumentException, WSDException {
        HashSet inlineTypes = new HashSet();
        HashSet noLocationImports = new HashSet();
        HashSet urls = new HashSet();
        IData wsd = IDataFactory.create();

        try {
            // The top document is still checked for a wsdl:definitions root because isTop is true.
            build(baseURL, baseURL, urls, wsd, true, doc, importsResolver, inlineTypes, noLocationImports);
        } catch (IOException ioe) {
            if (debug) {
                System.out.println("WSDSourcePackager.build IOException:" + ioe + " url:null wsdl:" + wsd);
            }

            throw ioe;
        } catch (WMDocumentException wmde) {
            if (debug) {
                System.out.println("WSDSourcePackager.build WMDException:" + wmde + " url:null wsdl:" + wsd);
            }

            throw wmde;
        } catch (WSDException wsde) {
            if (debug) {
                System.out.println("WSDSourcePackager.build WSDException:" + wsde + " url:null wsdl:" + wsd);
            }

            throw wsde;
        } catch (Throwable t) {
            if (debug) {
                System.out.println("WSDSourcePackager.build throwable:" + t + " url:null wsdl:" + wsd);
            }

            throw new WSDException(t.toString());
        }

        // Warning handling is the same as in the url form.
        if (noLocationImports.size() > 0 && warnings != null) {
            Object[] nsErrors = noLocationImports.toArray();
            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < nsErrors.length; ++i) {
                if (i != 0) {
                    sb.append(",");
                }

                sb.append(nsErrors[i]);
            }

            WSDException wsde = new WSDException(WSDMessageBundle.class, WSDMessageBundle.MISSING_LOCATION, (String)null, sb.toString());
            Values bWarning = new Values();
            bWarning.put("warningCode", wsde.getMsgId());
            bWarning.put("warningMessage", wsde.getLocalizedMessage());
            warnings.addElement(bWarning);
        }

        return wsd;
    }

    public static final IData[] getXSDArray(IData wsd) throws WSDException {
        return getXSDArray(wsd, (ISImportsResolver)null);
    }

    /**
     * Makes two passes over the top level of wsd: the first collects inline schema namespaces for
     * XSDSourceBuilder, the second turns each stored source into XSDSource objects. Duplicates are
     * removed by usage, and the result passes through trax1Hyphen659L8 before it is returned.
     */
    public static final IData[] getXSDArray(IData wsd, ISImportsResolver importsResolver) throws WSDException {
        Vector list = new Vector();
        HashSet urls = new HashSet();
        HashSet xsdurls = new HashSet();
        IDataCursor idc = wsd.getCursor();
        String key = null;
        IData value = null;
        boolean allowDup = false;
        List<String> targetNamespaceList = new ArrayList();

        String targetNamespace;
        // next with a key visits only type-xsd entries, so this pass sees just the inline schemas
        // of this WSDL.
        while(idc.next("type-xsd")) {
            value = (IData)idc.getValue();
            IDataCursor valueCursor = value.getCursor();
            targetNamespace = IDataUtil.getString(valueCursor, "targetNamespace");
            if (targetNamespace != null) {
                targetNamespaceList.add(targetNamespace);
            }
        }

        idc = wsd.getCursor();

        // The url and source of the WSDL itself are skipped; child nodes nested inside an entry
        // are not visited by this loop.
        while(idc.next()) {
            key = idc.getKey();
            if (key.equals("import-wsd")) {
                value = (IData)idc.getValue();
                // An imported WSDL gets a full recursive call, which runs trax1Hyphen659L8 on its
                // own list; its results are kept only when their usage is new to urls, so a schema
                // reached from two imports is listed once.
                IData[] xsdArrayFromImport = getXSDArray(value, importsResolver);

                for(IData xsdSource : xsdArrayFromImport) {
                    if (!urls.contains(((XSDSource) xsdSource).getUsage())) {
                        list.add(xsdSource);
                        urls.add(((XSDSource) xsdSource).getUsage());
                    }
                }
            } else if (!key.equals("url") && !key.equals("source")) {
                value = (IData)idc.getValue();
                if (key.equals("type-xsd")) {
                    // allowDup stays false on every path, so recursiveGetXSD filters by usage
                    // through the same urls set as the import branch.
                    allowDup = false;
                }

                list = recursiveGetXSD(value, list, urls, allowDup, xsdurls, importsResolver, targetNamespaceList);
            }
        }

        // Runs after every source is gathered, so SOAP-encoding copies that came back from
        // imported WSDLs are removed here too.
        trax1Hyphen659L8(list);
        // The array's runtime type is XSDSource[]; recursiveGetXSD adds only XSDSource instances,
        // and the import branch casts each element before adding it.
        IData[] xsdArray = new XSDSource[list.size()];
        list.copyInto(xsdArray);
        return xsdArray;
    }

    // Drops empty and external soap-encoding/wsdl schemas and appends the bundled copies instead.
    private static void trax1Hyphen659L8(Vector list) {
        boolean wsdFound = false;

        // Walks from the end so removeElementAt(i) only shifts entries already checked.
        for(int i = list.size() - 1; i >= 0; --i) {
            XSDSource xsdS = (XSDSource)list.elementAt(i);
            String namespace = xsdS.getTargetNamespace();
            String url = xsdS.getURL();
            if (debug) {
                System.out.println("WSDSourcePackager.trax1_659L8 " + namespace + " got:" + xsdS);
            }

            // An entry with no namespace, URL or source carries nothing to parse.
            if (namespace == null && url == null && xsdS.getSource() == null) {
                if (debug) {
                    System.out.println("WSDSourcePackager.trax1_659L8 removing empty xsdSource:" + i);
                }

                list.removeElementAt(i);
            } else if ((namespace == null || !"http://schemas.xmlsoap.org/soap/encoding/".equals(namespace)) && (url == null || !"http://schemas.xmlsoap.org/soap/encoding/".equals(url))) {
                // An exact WSDL-namespace match also sets wsdFound, the only trigger for appending
                // the bundled WSDL schema.
                if ((namespace == null || !"http://schemas.xmlsoap.org/wsdl/".equals(namespace)) && (url == null || !"http://schemas.xmlsoap.org/wsdl/".equals(url))) {
                    if (url != null) {
                        // Pattern matches drop the entry without setting wsdFound, so an entry
                        // caught only by SM_WSDL brings in no bundled WSDL copy.
                        if (!SM_RELATIVE_ENCODING.match(url) && !SM_SOAP_ENCODING.match(url) && !SM_WSDL.match(url)) {
                            if (debug) {
                                System.out.println("WSDSourcePackager.trax1_659L8 URL doesn't match:'" + url + "'");
                            }
                        } else {
                            if (debug) {
                                System.out.println("WSDSourcePackager.trax1_659L8 found soap-encoding.xsd:" + i);
                            }

                            list.removeElementAt(i);
                        }
                    } else if (debug) {
                        System.out.println("WSDSourcePackager.trax1_659L8 no URL and no match:" + i + " url:" + url);
                    }
                } else {
                    if (debug) {
                        System.out.println("WSDSourcePackager.trax1_659L8 removed external wsdl schema:" + i + " size:" + list.size());
                    }

                    list.removeElementAt(i);
                    wsdFound = true;
                }
            } else {
                if (debug) {
                    System.out.println("WSDSourcePackager.trax1_659L8 removed external soap-encoding:" + i + " size:" + list.size());
                }

                list.removeElementAt(i);
            }
        }

        if (debug) {
            System.out.println("WSDSourcePackager.trax1_659L8 adding soap-encoding.xsd");
        }

        // Appended on every call; an earlier bundled copy from an imported WSDL fails the
        // namespace test above and is removed, so the final list holds exactly one entry with this
        // namespace.
        XSDSource xsdEncoding = XSDSource.create(XSDSourcePackagerHack.SOAP_ENCODING_SOURCE, XSDSource.TYPE_GIVEN, "http://schemas.xmlsoap.org/soap/encoding/");
        xsdEncoding.setNamespace("http://schemas.xmlsoap.org/soap/encoding/");
        xsdEncoding.setUsage("http://schemas.xmlsoap.org/soap/encoding/");
        list.addElement(xsdEncoding);
        if (wsdFound) {
            if (debug) {
                System.out.println("WSDSourcePackager.trax1_659L8 adding wsdl.xsd");
            }

            XSDSource wsdEncoding = XSDSource.create(XSDSourcePackagerHack.WSDL_SOURCE, XSDSource.TYPE_GIVEN, "http://schemas.xmlsoap.org/wsdl/");
            wsdEncoding.setNamespace("http://schemas.xmlsoap.org/wsdl/");
            wsdEncoding.setUsage("http://schemas.xmlsoap.org/wsdl/");
            list.addElement(wsdEncoding);
        }

    }

    /**
     * Parses the source string stored in one node into XSDSource objects, appends those whose
     * usage is new (or all when allowDup is true) and records each usage in urls. A node without
     * source, such as one stored for a SOAP-encoding URL, adds nothing. xsdUrls is one set that
     * getXSDArray shares across its calls.
     */
    static final Vector recursiveGetXSD(IData child, Vector list, HashSet urls, boolean allowDup, HashSet xsdUrls, ISImportsResolver importsResolver, List<String> targetNamespaceList) throws WSDException {
        String source = null;
        String url = null;
        IDataCursor idc = child.getCursor();
        url = IDataUtil.getString(idc, "url");
        if (debug) {
            System.out.println("WSDSourcePackager.recursiveGetXSD url:" + url);
        }

        source = IDataUtil.getString(idc, "source");
        if (source != null) {
            try {
                // The source is the regenerated markup that build stored, turned back into bytes
                // by WSDUtil.convertWSDLStringToBytes and handed to XSDSourceBuilder with the
                // node's url.
                IData[] xsdArray = XSDSourceBuilder.build(url, new ByteArrayInputStream(WSDUtil.convertWSDLStringToBytes(source)), xsdUrls, importsResolver, targetNamespaceList);

                for(int i = 0; i < xsdArray.length; ++i) {
                    // Results that are not XSDSource objects are skipped.
                    if (xsdArray[i] instanceof XSDSource) {
                        if (allowDup || !urls.contains(((XSDSource)xsdArray[i]).getUsage())) {
                            urls.add(((XSDSource)xsdArray[i]).getUsage());
                            list.addElement(xsdArray[i]);
                        }
                    }
                }
            } catch (Exception e) {
                throw new WSDException(e);
            }
        } else if (debug) {
            System.out.println("recursiveGetXSD with no source. URL:" + url);
        }

        if (debug) {
            System.out.println("WSDSourcePackager.recursiveGetXSD url:" + url);
        }

        // Returns the same Vector it was given, now extended.
        return list;
    }

    /**
     * Flattens the tree into one IData per node in pre-order, each holding only that node's String
     * values; e.g. {url, source, type-xsd:{url, source}} gives two entries, the WSDL's url and
     * source first, then the schema's.
     */
    public static final IData[] makeItSimple(IData wsd) {
        Vector vec = new Vector();
        makeItSimple(wsd, vec);
        IData[] wsdArray = new IData[vec.size()];
        vec.copyInto(wsdArray);
        return wsdArray;
    }

    private static final void makeItSimple(IData wsd, Vector bag) {
        IDataCursor cursor = wsd.getCursor();
        IData description = IDataFactory.create();
        // The node's entry joins bag before its children are visited, so a parent always precedes
        // its descendants.
        bag.addElement(description);
        IDataCursor descriptionCursor = description.getCursor();

        while(cursor.next()) {
            String key = cursor.getKey();
            Object value = cursor.getValue();
            // Values that are neither String nor IData are dropped.
            if (value instanceof String) {
                descriptionCursor.insertAfter(key, value);
            } else if (value instanceof IData) {
                makeItSimple((IData)value, bag);
            }
        }

    }

    /**
     * Writes a readable dump in UTF-8; closing the BufferedWriter also closes os.
     */
    public static final void writeToStream(OutputStream os, IData wsd) throws IOException {
        Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));
        write(writer, wsd, new DeweyNumber());
        writer.close();
    }

    /**
     * Each entry gets a rule line carrying the Dewey id, then key=value; an IData value is written
     * recursively between paired section changes.
     */
    private static final void write(Writer writer, IData wsd, DeweyNumber deweyNumber) throws IOException {
        IDataCursor cursor = wsd.getCursor();

        while(cursor.next()) {
            String key = cursor.getKey();
            Object value = cursor.getValue();
            writer.write("-----");
            String id = deweyNumber.toString();
            writer.write(id);

            int i;
            // 45 is '-': the loop adds 71 - n dashes for an id of length n, so every rule is 76
            // characters; e.g. n = 3 gives 5 + 3 + 68.
            for(i = 5 + id.length() - 1; i < 75; ++i) {
                writer.write(45);
            }

            // 10 is a newline and 61 an '=', so the entry reads key=value; a value of another type
            // leaves just "key=".
            writer.write(10);
            writer.write(key);
            writer.write(61);
            if (value instanceof String) {
                writer.write(value.toString());
                writer.write("\n\n");
            } else if (value instanceof IData) {
                writer.write("\n\n");
                deweyNumber.incrementSection();
                write(writer, (IData)value, deweyNumber);
                deweyNumber.decrementSection();
            }

            deweyNumber.increment();
        }

        // Flushes once per nesting level, after all of its entries are written.
        writer.flush();
    }

    /**
     * Form with no preloaded document, used for every nested fetch.
     */
    private static final void build(String base, String url, HashSet urls, IData wsd, boolean isTop, ISImportsResolver importsResolver, HashSet inlineTypes, HashSet noLocationImports) throws IOException, WMDocumentException, WSDException {
        build(base, url, urls, wsd, isTop, (Document)null, importsResolver, inlineTypes, noLocationImports);
    }

    /**
     * Fills wsd for one document: stores its url and regenerated source, then for each composition
     * element among the root's children adds a child node and recurses into it, while a wsdl:types
     * element goes to buildTypes. base resolves relative locations and is recorded in urls; isTop
     * requires a wsdl:definitions root and collects the root's namespace declarations.
     */
    private static final void build(String base, String url, HashSet urls, IData wsd, boolean isTop, Document doc, ISImportsResolver importsResolver, HashSet inlineTypes, HashSet noLocationImports) throws IOException, WMDocumentException, WSDException {
        if (debug) {
            System.out.println("WSDSourcePackager.build base:" + base + " url:" + url + " isTop:" + isTop + " wsdl:" + wsd);
        }

        // With neither url nor doc there is nothing to read, and wsd stays empty.
        if (url != null || doc != null) {
            // SOAP-encoding and WSDL schema URLs are stored by url only and not fetched; with no
            // source, getXSDArray takes nothing from them and relies on the bundled copies.
            if (url != null && (SM_RELATIVE_ENCODING.match(url) || SM_SOAP_ENCODING.match(url) || SM_WSDL.match(url))) {
                if (debug) {
                    System.out.println("WSDSourcePackager.build found schema encoding xsd");
                }

                IDataCursor cursor = wsd.getCursor();
                cursor.insertAfter("url", url);
                cursor.destroy();
            } else {
                Document tempDoc = doc;

                ElementNode rootNode;
                try {
                    if (tempDoc == null) {
                        String tempurl = url;
                        if (debug) {
                            System.out.println("WSDSourcePackager.build:" + tempurl);
                        }

                        // getInputBytes lets a resolver, when given, supply the bytes in place of
                        // the host.
                        byte[] inputBytes = getInputBytes(tempurl, importsResolver);
                        tempDoc = new Document(new ByteArrayInputStream(inputBytes), tempurl, "UTF-8", true, true);
                    }

                    if (debug) {
                        StringBuffer sb = new StringBuffer();
                        tempDoc.appendGeneratedMarkup(sb);
                        System.out.println("WSDSourcePackager.build original wsdl:" + sb.toString());
                    }

                    // completeLoad runs before the root is read, for fetched and caller-supplied
                    // documents alike.
                    tempDoc.completeLoad();
                    rootNode = tempDoc.getFirstElement();
                } catch (FileNotFoundException e) {
                    if (debug) {
                        System.out.println("WSDSourcePackager.build exception:" + e + " url:" + url);
                    }

                    throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.FILE_NOT_FOUND, "", url);
                } catch (WMDocumentException wmde) {
                    if (debug) {
                        System.out.println("WSDSourcePackager.build exception:" + wmde);
                    }

                    throw wmde;
                } catch (NSException nse) {
                    if (debug) {
                        System.out.println("WSDSourcePackager.build exception:" + nse + " url:" + url);
                    }

                    throw new WSDException(nse);
                }

                if (rootNode == null) {
                    if (debug) {
                        System.out.println("WSDSourcePackager.build no root node found url:" + url);
                    }

                    throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.UNABLE_TO_PARSE, "", url);
                } else {
                    QName rootName = QName.create(rootNode.getNamespaceUri(), rootNode.getLocalNameWm());
                    // Documents reached through wsdl:import are built with isTop true, so they too
                    // need a definitions root, while included, imported or redefined schemas may
                    // have any root. QNames are compared by reference here, as everywhere in this
                    // class.
                    if (isTop && rootName != WSDL_DEFINITIONS) {
                        if (debug) {
                            System.out.println("WSDSourcePackager.build no <definitions> node found url:" + url + " rootName:" + rootName);
                        }

                        throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NOT_A_VALID_WSD, "", url);
                    } else {
                        HashMap<Name, NamespaceDecl> nsdeclHT = new HashMap();
                        // Only top documents seed the prefix map; buildTypes copies these
                        // declarations into each inline schema, so prefixes declared on
                        // definitions still resolve once the schema is cut out as its own source.
                        if (isTop) {
                            for(NamespaceDecl decl = rootNode.getNextNamespaceDecl((NamespaceDecl)null); decl != null; decl = rootNode.getNextNamespaceDecl(decl)) {
                                nsdeclHT.put(decl.getPrefixWm(), decl);
                            }
                        }

                        Node node = rootNode;
                        boolean duplicatesAllowed = true;
                        Name location = null;

                        try {
                            StringBuffer sb = new StringBuffer();
                            // The stored source is markup regenerated from the parsed document,
                            // not the fetched bytes.
                            tempDoc.appendGeneratedMarkup(sb);
                            IDataCursor cursor = wsd.getCursor();
                            cursor.insertAfter("url", url);
                            String wsdlString = sb.toString();
                            cursor.insertAfter("source", wsdlString);
                            // Recording base marks this document as built, so later imports of the
                            // same location are skipped; a null base is not recorded.
                            if (base != null) {
                                urls.add(base);
                            }

                            if (debug) {
                                System.out.println("WSDSourcePackager.build put wsdl:" + wsdlString);
                            }

                            // Only direct children of the root are scanned; composition elements
                            // inside schemas are reached through buildTypes or through the
                            // recursive build of a schema document.
                            for(node = node.getFirstChildWm(); node != null; node = node.getNextSiblingWm()) {
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    ElementNode elementNode = (ElementNode)node;
                                    QName anotherName = QName.create(elementNode.getNamespaceUri(), elementNode.getLocalNameWm());
                                    String nextKey = null;
                                    int compositionType = computeCompositionType(anotherName);
                                    boolean wsdButXsd = false;
                                    String tempLocation;
                                    String tempNextURL;
                                    // A wsdl:import is resolved now so lookahead can read its
                                    // target and choose between WSDL and schema import by the root
                                    // namespace; with no location attribute lookahead returns -1
                                    // and the element is skipped.
                                    if (compositionType == iWSDL_IMPORT) {
                                        tempLocation = elementNode.getAttributeValue((Name)null, LOCATION);
                                        tempNextURL = null;
                                        if (tempLocation != null) {
                                            tempNextURL = URIParser.getURL(base, tempLocation).toString();
                                        }

                                        // a wsdl:import may actually point at a schema document
                                        compositionType = lookahead(tempNextURL, importsResolver);
                                        // Any result other than iWSDL_IMPORT sets wsdButXsd,
                                        // including -1, for which the switch sets no key.
                                        if (compositionType != iWSDL_IMPORT) {
                                            wsdButXsd = true;
                                        }
                                    }

                                    // Each case picks the child key, the attribute holding the
                                    // location, and whether an already-seen URL may be built
                                    // again; redefine keeps duplicatesAllowed true, so a redefined
                                    // location is built each time and never added to urls.
                                    switch (compositionType) {
                                        case iWSDL_IMPORT:
                                            nextKey = "import-wsd";
                                            location = LOCATION;
                                            duplicatesAllowed = false;
                                            break;
                                        case iWSDL_TYPE:
                                            buildTypes(base, elementNode, urls, wsd, nsdeclHT, importsResolver, inlineTypes, noLocationImports);
                                            break;
                                        case iSCHEMA_10_INCLUDE:
                                        case iSCHEMA_CR_INCLUDE:
                                            nextKey = "include-xsd";
                                            location = SCHEMA_LOCATION;
                                            duplicatesAllowed = false;
                                            break;
                                        case iSCHEMA_10_IMPORT:
                                        case iSCHEMA_CR_IMPORT:
                                            nextKey = "import-xsd";
                                            duplicatesAllowed = false;
                                            // A wsdl:import that lookahead recast as a schema
                                            // import still keeps its URL in the location
                                            // attribute, not schemaLocation.
                                            if (wsdButXsd) {
                                                location = LOCATION;
                                            } else {
                                                location = SCHEMA_LOCATION;
                                            }
                                            break;
                                        case iSCHEMA_10_REDEFINE:
                                        case iSCHEMA_CR_REDEFINE:
                                            nextKey = "redefine-xsd";
                                            location = SCHEMA_LOCATION;
                                            break;
                                        default:
                                            break;
                                    }

                                    if (debug) {
                                        System.out.println("WSDSourcePackager.build nextKey:" + nextKey + " location:" + location + " base:" + base);
                                    }

                                    if (nextKey != null) {
                                        // The location resolves against base, the current
                                        // document's own location.
                                        tempLocation = elementNode.getAttributeValue((Name)null, location);
                                        if (tempLocation != null) {
                                            tempLocation = URIParser.getURL(base, tempLocation).toString();
                                        }

                                        if (debug) {
                                            System.out.println("WSDSourcePackager.build nextKey:" + nextKey + " nextURL:" + tempLocation + " url:" + url);
                                        }

                                        // Example: two includes of the same resolved URL; the
                                        // first is added to urls and built, and the second is
                                        // found by isURLExists and adds no node.
                                        if (tempLocation != null && (duplicatesAllowed || !isURLExists(urls, tempLocation))) {
                                            IData nextModule = IDataFactory.create();
                                            // The empty child node is placed in wsd first and then
                                            // filled by the recursive call.
                                            cursor.insertAfter(nextKey, nextModule);
                                            boolean isNextTop = false;
                                            // Only WSDL imports are built as top documents, with
                                            // the root check and namespace collection that brings.
                                            if ("import-wsd".equals(nextKey)) {
                                                isNextTop = true;
                                            }

                                            if (!duplicatesAllowed) {
                                                if (debug) {
                                                    System.out.println("WSDSourcePackager.build nextURL:" + tempLocation + " urls:" + urls);
                                                }

                                                // Added before recursing, so a chain of imports
                                                // leading back to this URL stops inside the
                                                // recursion.
                                                urls.add(tempLocation);
                                            }

                                            build(tempLocation, tempLocation, urls, nextModule, isNextTop, importsResolver, inlineTypes, noLocationImports);
                                        }
                                    }

                                    // Reset for the next element, since only the switch lowers it.
                                    duplicatesAllowed = true;
                                }
                            }

                        } catch (WMDocumentException wde) {
                            if (debug) {
                                System.out.println("WSDSourcePackager.build exception:" + wde + " url:" + url);
                            }

                            throw wde;
                        }
                    }
                }
            }
        }
    }

    /**
     * Normalizes the string with URIParser.getURL against no base, then takes the bytes from the
     * resolver when one is given, or reads the host's input stream with Streams.readFullyAndClose.
     */
    public static byte[] getInputBytes(String givenURLString, ISImportsResolver importsResolver) throws IOException, NSException {
        String tempGivenURLString = URIParser.getURL((String)null, givenURLString).toString();
        if (importsResolver != null) {
            return importsResolver.resolveImport(tempGivenURLString);
        } else {
            return Streams.readFullyAndClose(Document.getHostServices().getInputStream(tempGivenURLString));
        }
    }

    /**
     * Checks the set first by exact string, then by java.net.URL equality, which may resolve host
     * names and treats a host differing only in case as equal. An exception on any entry, such as
     * a malformed stored string, ends the search with false.
     */
    private static boolean isURLExists(HashSet strURLs, String strNextURL) {
        if (strURLs.contains(strNextURL)) {
            return true;
        } else {
            try {
                URL nextURL = new URL(strNextURL);
                Object[] objURLs = strURLs.toArray();

                for(int i = 0; i < objURLs.length; ++i) {
                    URL url = new URL((String)objURLs[i]);
                    if (url.equals(nextURL)) {
                        return true;
                    }
                }

                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private static String formatImportURI(String url) {
        if (url != null && !url.startsWith("#") && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("mailto:") && !url.startsWith("javascript:") && !url.startsWith("telnet:") && !url.startsWith("nntp:") && !url.startsWith("news:") && !url.startsWith("file:") && !url.startsWith("gopher:") && !url.startsWith("ftp:")) {
            String temp = url;
            if (temp.charAt(0) != '/' && temp.charAt(0) != '\\') {
                String newTemp = URIParser.normalize(temp);
                if (newTemp.indexOf(":" + File.separator) != -1) {
                    temp = "file:/" + temp;
                }

                return temp;
            } else {
                return "file:/" + temp;
            }
        } else {
            return url;
        }
    }

    /**
     * Linear search by reference; the index found is one of the index constants, e.g.
     * SCHEMA_CR_IMPORT gives 5, and names outside the table give -1.
     */
    private static int computeCompositionType(QName compositionType) {
        for(int i = 0; i < COMPOSITION_TYPES.length; ++i) {
            if (COMPOSITION_TYPES[i] == compositionType) {
                return i;
            }
        }

        return -1;
    }

    // Loads the imported document and classifies it as an import of its root element's namespace.
    private static int lookahead(String url, ISImportsResolver importsResolver) throws IOException, WMDocumentException, WSDException {
        // A missing location gives -1, so build adds no node for that wsdl:import.
        if (url == null) {
            return -1;
        } else if (!SM_RELATIVE_ENCODING.match(url) && !SM_SOAP_ENCODING.match(url) && !SM_WSDL.match(url)) {
            if (debug) {
                System.out.println("WSDSourcePackager.lookahead:" + url);
            }

            byte[] inputBytes;
            try {
                inputBytes = getInputBytes(url, importsResolver);
            } catch (NSException nse) {
                throw new WSDException(nse);
            }

            try {
                Document doc = new Document(new ByteArrayInputStream(inputBytes), url, "UTF-8", true, true);
                doc.completeLoad();
                ElementNode rootNode = doc.getFirstElement();
                if (rootNode == null) {
                    if (debug) {
                        System.out.println("WSDSourcePackager.lookahead root=null url:" + url);
                    }

                    throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.UNABLE_TO_PARSE, "", url);
                } else {
                    // The root's local name is ignored: pairing its namespace with import maps a
                    // WSDL root to iWSDL_IMPORT, a 2001 or 2000/10 schema root to the matching
                    // schema import, and any other namespace to -1.
                    QName rootName = QName.create(rootNode.getNamespaceUri(), IMPORT);
                    return computeCompositionType(rootName);
                }
            } catch (WMDocumentException de) {
                if (debug) {
                    System.out.println("WSDSourcePackager.lookahead exception:" + de + " url:" + url);
                }

                throw de;
            } catch (WSDException wsde) {
                if (debug) {
                    System.out.println("WSDSourcePackager.lookahead exception:" + wsde + " url:" + url);
                }

                throw wsde;
            } catch (IOException ioe) {
                if (debug) {
                    System.out.println("WSDSourcePackager.lookahead exception:" + ioe + " url:" + url);
                }

                throw ioe;
            }
        } else {
            return -1;
        }
    }

    /**
     * Adds one type-xsd node to wsd for each XML Schema element under a wsdl:types element,
     * holding its targetNamespace, a derived url and its markup with inherited namespace
     * declarations. It then recurses into the schema's include, import and redefine locations and
     * updates inlineTypes and noLocationImports.
     */
    private static final void buildTypes(String base, ElementNode typesNode, HashSet urls, IData wsd, HashMap<Name, NamespaceDecl> nsdecls, ISImportsResolver importsResolver, HashSet inlineTypes, HashSet noLocationImports) throws IOException, WMDocumentException, WSDException {
        IDataCursor wsdCursor = wsd.getCursor();
        // New type-xsd entries go after the entries already in wsd.
        wsdCursor.last();
        Name location = null;

        NamespaceDecl decl;
        // The types element's declarations go into the caller's map itself, so they stay for any
        // later types element in the same document; a repeated prefix replaces the
        // definitions-level entry.
        for(decl = typesNode.getNextNamespaceDecl((NamespaceDecl)null); decl != null; decl = typesNode.getNextNamespaceDecl(decl)) {
            nsdecls.put(decl.getPrefixWm(), decl);
        }

        int i = 0;

        for(Node tNode = typesNode.getFirstChildWm(); tNode != null; tNode = tNode.getNextSiblingWm()) {
            // i counts every child node, text included, and grows before it is used, so it is at
            // least 1 below.
            ++i;
            if (tNode.getNodeType() == Node.ELEMENT_NODE) {
                ElementNode childNode = (ElementNode)tNode;
                QName childName = QName.create(childNode.getNamespaceUri(), childNode.getLocalNameWm());
                // Schemas in both the 2001 and 2000/10 namespaces are accepted; other children are
                // ignored.
                if (childName == SCHEMA_CR || childName == SCHEMA_10) {
                    IData typeXSD = IDataFactory.create();
                    wsdCursor.insertAfter("type-xsd", typeXSD);
                    IDataCursor tempCursor = typeXSD.getCursor();
                    String targetNamespace = getTargetNamespace(childNode);
                    if (targetNamespace != null) {
                        tempCursor.insertAfter("targetNamespace", targetNamespace);
                    }

                    StringBuffer sb = new StringBuffer();
                    childNode.appendGeneratedMarkup(sb);
                    if (nsdecls != null && nsdecls.size() > 0) {
                        // copy the inherited namespace declarations the schema does not declare itself
                        HashMap<Name, NamespaceDecl> declClone = (HashMap)nsdecls.clone();

                        // Prefixes the schema declares itself take precedence, so they are removed
                        // from the clone.
                        for(decl = childNode.getNextNamespaceDecl((NamespaceDecl)null); decl != null; decl = childNode.getNextNamespaceDecl(decl)) {
                            declClone.remove(decl.getPrefixWm());
                        }

                        Iterator<Name> nsPrfxs = declClone.keySet().iterator();
                        StringBuffer nsDeclSB = new StringBuffer();
                        nsDeclSB.append(" ");

                        while(nsPrfxs.hasNext()) {
                            Name key = nsPrfxs.next();
                            decl = declClone.get(key);
                            decl.appendNSDecls(nsDeclSB);
                            nsDeclSB.append(" ");
                        }

                        String os = sb.toString();
                        // The text goes in just past the first "schema" in the markup, the element
                        // name: for "<xsd:schema targetNamespace=…" indexOf gives 5, and the
                        // offset becomes 11, right after "<xsd:schema". The leading and trailing
                        // spaces keep attributes separated.
                        int offset = os.indexOf("schema");
                        if (offset > -1) {
                            offset += 6;
                        }

                        sb.insert(offset, nsDeclSB.toString());
                    }

                    // Since i is never 0 here, the url is base followed by the child's position;
                    // e.g. a schema that is the second child node of types under base B is stored
                    // as B2, so each inline schema gets a different url.
                    tempCursor.insertAfter("url", i == 0 ? base : base + i);
                    tempCursor.insertAfter("source", sb.toString());

                    for(Node node = childNode.getFirstChildWm(); node != null; node = node.getNextSiblingWm()) {
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            ElementNode elementNode = (ElementNode)node;
                            QName anotherName = QName.create(elementNode.getNamespaceUri(), elementNode.getLocalNameWm());
                            String nextKey = null;
                            int compositionType = computeCompositionType(anotherName);
                            // All three kinds read schemaLocation here, and unlike in build a
                            // redefine is also skipped when its URL was seen.
                            switch (compositionType) {
                                case iSCHEMA_10_INCLUDE:
                                case iSCHEMA_CR_INCLUDE:
                                    nextKey = "include-xsd";
                                    location = SCHEMA_LOCATION;
                                    break;
                                case iSCHEMA_10_IMPORT:
                                case iSCHEMA_CR_IMPORT:
                                    nextKey = "import-xsd";
                                    location = SCHEMA_LOCATION;
                                    break;
                                case iSCHEMA_10_REDEFINE:
                                case iSCHEMA_CR_REDEFINE:
                                    nextKey = "redefine-xsd";
                                    location = SCHEMA_LOCATION;
                            }

                            if (nextKey != null) {
                                String nextURL = elementNode.getAttributeValue((Name)null, location);
                                if (nextURL != null) {
                                    nextURL = URIParser.getURL(base, nextURL).toString();
                                }

                                if (debug) {
                                    System.out.println("WSDSourcePackager.buildTypes base:" + base + " nextKey:" + nextKey + " nextURL:" + nextURL);
                                }

                                // Example: a schema importing a URL already built elsewhere gets
                                // no child node and no fetch.
                                if (nextURL != null && !isURLExists(urls, nextURL)) {
                                    urls.add(nextURL);
                                    IData nextModule = IDataFactory.create();
                                    tempCursor.insertAfter(nextKey, nextModule);
                                    build(nextURL, nextURL, urls, nextModule, false, importsResolver, inlineTypes, noLocationImports);
                                } else if (nextURL == null) {
                                    // An import without schemaLocation is kept for the warning
                                    // unless its namespace was already defined inline, is known to
                                    // SchemaRegistry, or is already recorded.
                                    switch (compositionType) {
                                        case iSCHEMA_10_IMPORT:
                                        case iSCHEMA_CR_IMPORT:
                                            String inlineNamespace = elementNode.getAttribute("namespace");
                                            if (!inlineTypes.contains(inlineNamespace) && SchemaRegistry.resolve(inlineNamespace) == null && !noLocationImports.contains(inlineNamespace)) {
                                                noLocationImports.add(inlineNamespace);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                // Any other child element, such as an element or type definition,
                                // marks the schema's own targetNamespace as defined inline and
                                // clears it from the pending warnings, so a no-location import of
                                // a namespace defined by a schema processed later is dropped
                                // again.
                                String inlineNamespace = childNode.getAttribute("targetNamespace");
                                if (noLocationImports.contains(inlineNamespace)) {
                                    noLocationImports.remove(inlineNamespace);
                                }

                                inlineTypes.add(inlineNamespace);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads the attribute through the DOM NamedNodeMap and gives null when the schema has none.
     */
    private static String getTargetNamespace(ElementNode childNode) {
        NamedNodeMap attributes = childNode.getAttributes();
        org.w3c.dom.Node namedItem = attributes.getNamedItem("targetNamespace");
        return namedItem != null ? namedItem.getNodeValue() : null;
    }

    /**
     * Command-line check: builds from the location in args[0], dumps the tree to standard out,
     * then runs makeItSimple and getXSDArray on it, discarding their results so only exceptions
     * show.
     */
    public static void main(String[] args) throws Exception {
        IData wsd = build(args[0]);
        writeToStream(System.out, wsd);
        makeItSimple(wsd);
        getXSDArray(wsd, (ISImportsResolver)null);
    }

    static {
        // Boolean.valueOf treats only "true", in any case, as enabled.
        debug = Boolean.valueOf(System.getProperty("watt.server.WSDL.debug", "false"));
        SCHEMA = Name.create("schema");
        IMPORT = Name.create("import");
        INCLUDE = Name.create("include");
        REDEFINE = Name.create("redefine");
        TYPE = Name.create("types");
        WSDL_NAMESPACE = Name.create("http://schemas.xmlsoap.org/wsdl/");
        WSDL_DEFINITIONS = QName.create(WSDL_NAMESPACE, Name.create("definitions"));
        WSDL_IMPORT = QName.create(WSDL_NAMESPACE, IMPORT);
        WSDL_TYPE = QName.create(WSDL_NAMESPACE, TYPE);
        SCHEMA_10_NAMESPACE = Name.create("http://www.w3.org/2001/XMLSchema");
        SCHEMA_10 = QName.create(SCHEMA_10_NAMESPACE, SCHEMA);
        SCHEMA_10_IMPORT = QName.create(SCHEMA_10_NAMESPACE, IMPORT);
        SCHEMA_10_INCLUDE = QName.create(SCHEMA_10_NAMESPACE, INCLUDE);
        SCHEMA_10_REDEFINE = QName.create(SCHEMA_10_NAMESPACE, REDEFINE);
        SCHEMA_CR_NAMESPACE = Name.create("http://www.w3.org/2000/10/XMLSchema");
        SCHEMA_CR = QName.create(SCHEMA_CR_NAMESPACE, SCHEMA);
        SCHEMA_CR_IMPORT = QName.create(SCHEMA_CR_NAMESPACE, IMPORT);
        SCHEMA_CR_INCLUDE = QName.create(SCHEMA_CR_NAMESPACE, INCLUDE);
        SCHEMA_CR_REDEFINE = QName.create(SCHEMA_CR_NAMESPACE, REDEFINE);
        SCHEMA_LOCATION = Name.create("schemaLocation");
        LOCATION = Name.create("location");
        // This order defines the index constants; reordering it changes what
        // computeCompositionType returns.
        COMPOSITION_TYPES = new QName[]{WSDL_IMPORT, WSDL_TYPE, SCHEMA_10_INCLUDE, SCHEMA_CR_INCLUDE, SCHEMA_10_IMPORT, SCHEMA_CR_IMPORT, SCHEMA_10_REDEFINE, SCHEMA_CR_REDEFINE};
        // The three URL patterns checked in build, lookahead and trax1Hyphen659L8.
        SM_RELATIVE_ENCODING = new StringMatcher("*/soap-encoding.xsd", true);
        SM_SOAP_ENCODING = new StringMatcher("http://schemas.xmlsoap.org/soap/encoding/", true);
        SM_WSDL = new StringMatcher("http://schemas.xmlsoap.org/wsdl/", true);
    }
}
