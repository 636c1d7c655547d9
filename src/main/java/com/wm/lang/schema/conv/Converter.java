/*
 * Turns XML Schema or DTD sources, or schema nodes already compiled from a WSDL, into namespace
 * document types (NSRecord). Each public entry point either compiles its input with XSDCompiler or
 * DTDCompiler or takes ready NSSchema nodes, then hands the schemas to _internalConvert.
 * _internalConvert fills one Context, builds a top record from root elements or from a named type,
 * optionally adds records for further complex types, registers every record through formalize, and
 * deletes the compiled schema nodes on failure. The static merge flag is shared state: the DTD
 * overloads read it, and the mergeAtRuntime overload sets it for the length of one call.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Config;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class Converter {

  /**
   * Passed as the debug argument to both XSDCompiler.compile and DTDCompiler.compile.
   */
  static final boolean debug = false;
  static final boolean debug2 = false;
  static final boolean debug3 = false;

  /**
   * base64Binary names in the 2001 and 2000/10 XMLSchema namespaces; _internalConvertFromType
   * compares SOAP array item names against them with == to decide whether to build an object field
   * instead of a typed one.
   */
  static final QName BASE64BINARY_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "base64Binary");
  static final QName BASE64BINARY_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "base64Binary");
  /**
   * Prepended to the record name to name the compiled schema node, so record "order" in interface
   * "a.b" yields the schema node a.b:schema_order.
   */
  public static final String NODE_PREFIX = "schema_";
  /**
   * The single builder handed to every createRecord call in this class.
   */
  static final Builder CONTRACTOR = Contractor.create();
  /**
   * A typed null, passed where no part name or no DTD source location is given.
   */
  static final String nullString = null;
  /**
   * Result key under which the generated records array is stored.
   */
  public static final String NS_RECORDS = "NSRECORDS";
  /**
   * Read by the DTD overloads and passed on as _internalConvert's merge argument, which makes
   * formalize merge a clashing record into the existing one instead of failing; the XSD overloads
   * have their own merge parameter or pass false.
   */
  public static boolean merge = false;

  /**
   * Compiles xsdArray into schema nodes named ifcName:schema_recordName. On a compile failure it
   * returns the compiler result with schemaArray removed. Otherwise it converts using the merge
   * parameter, which shadows the static field, with typesAsRecs as createDocsForTypes. It then
   * adds the conversion keys to the compile result.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String attrPrefix, IData[] xsdArray, QName rootElement, boolean verbose, Locale locale, boolean typesAsRecs, IData userDefinedURIRefPrefixes, QName[] roots, boolean genAllElementRefs, String schemaDomain,
      String docTypeDomain, boolean merge, boolean register, boolean compliant, boolean lax, boolean preserve, boolean genAllTypes, boolean optimizeForBase64Binary, boolean namedTextFields, boolean leadingTextFields, String originURI, boolean validateUsingXerces)
      throws WMDocumentException, IOException, Exception {
    Values result = XSDCompiler.compile(ns, pkg, NSName.create(ifcName, NODE_PREFIX + recordName), xsdArray, debug, verbose, true, locale, schemaDomain, originURI, validateUsingXerces);
    boolean successful = result.getBoolean("isSuccessful");
    if (!successful) {
      // Removed in both branches so the compile result never exposes the schemas itself; a
      // successful conversion puts schemaArray back through copyFrom.
      result.remove("schemaArray");
      return result;
    } else {
      NSSchema[] schemas = (NSSchema[]) result.get("schemaArray");
      result.remove("schemaArray");
      Values convResult = _internalConvert(ns, pkg, ifcName, recordName, nullString, attrPrefix, schemas, rootElement, locale, false, false, merge, typesAsRecs, null, userDefinedURIRefPrefixes, roots, genAllElementRefs, schemaDomain, docTypeDomain, register, compliant,
          lax, preserve, genAllTypes, optimizeForBase64Binary, namedTextFields, leadingTextFields, originURI, false);
      result.copyFrom(convResult);
      return result;
    }
  }

  /**
   * Shorter XSD form with no origin URI and true as the last compile argument; merge, compliance,
   * lax, text preservation, all-types and base64 optimisation are all passed as false.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, IData[] xsdArray, QName rootElement, boolean verbose, Locale locale, boolean useNCName, boolean typesAsRecs, IData userDefinedURIRefPrefixes,
      QName[] roots, boolean genAllElementRefs, String schemaDomain, String docTypeDomain, boolean register) throws WMDocumentException, IOException, Exception {
    Values result = XSDCompiler.compile(ns, pkg, NSName.create(ifcName, NODE_PREFIX + recordName), xsdArray, debug, verbose, true, locale, schemaDomain, null, true);
    boolean successful = result.getBoolean("isSuccessful");
    if (!successful) {
      result.remove("schemaArray");
      return result;
    } else {
      NSSchema[] schemas = (NSSchema[]) result.get("schemaArray");
      result.remove("schemaArray");
      Values convResult = _internalConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, false, useNCName, false, typesAsRecs, null, userDefinedURIRefPrefixes, roots, genAllElementRefs, schemaDomain, docTypeDomain, register, false, false, false, false,
          false, false, false, null, false);
      result.copyFrom(convResult);
      return result;
    }
  }

  /**
   * Same as the previous form, but the origin URI, the validation choice and
   * optimizeForBase64Binary are forwarded.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, IData[] xsdArray, QName rootElement, boolean verbose, Locale locale, boolean useNCName, boolean typesAsRecs, IData userDefinedURIRefPrefixes,
      QName[] roots, boolean genAllElementRefs, String schemaDomain, String docTypeDomain, boolean register, boolean optimizeForBase64Binary, String originURI, boolean validateUsingXerces) throws WMDocumentException, IOException, Exception {
    Values result = XSDCompiler.compile(ns, pkg, NSName.create(ifcName, NODE_PREFIX + recordName), xsdArray, debug, verbose, true, locale, schemaDomain, originURI, validateUsingXerces);
    boolean successful = result.getBoolean("isSuccessful");
    if (!successful) {
      result.remove("schemaArray");
      return result;
    } else {
      NSSchema[] schemas = (NSSchema[]) result.get("schemaArray");
      result.remove("schemaArray");
      Values convResult = _internalConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, false, useNCName, false, typesAsRecs, null, userDefinedURIRefPrefixes, roots, genAllElementRefs, schemaDomain, docTypeDomain, register, false, false, false, false,
          optimizeForBase64Binary, false, false, originURI, false);
      result.copyFrom(convResult);
      return result;
    }
  }

  /**
   * Converts schemas that are already compiled, so no compile step and no schemaArray removal
   * happen here. Merging on name clashes and creating docs for types are forced on. roots is null,
   * so only rootElement is converted, and setRootsAsOptional is true.
   */
  public static final Values wsdlConvert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, boolean verbose, Locale locale, boolean useNCName, String universalNs, String schemaDomain,
      String docTypeDomain, boolean register, boolean compliant, boolean lax, boolean preserve, boolean getAllTypes, boolean optimizeForBase64Binary, String originURI, IData userDefinedURIReferencePrefixPairs) throws WMDocumentException, IOException, Exception {
    return _internalConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, false, useNCName, true, true, universalNs, userDefinedURIReferencePrefixPairs, null, false, schemaDomain, docTypeDomain, register, compliant, lax, preserve, getAllTypes,
        optimizeForBase64Binary, false, false, originURI, true);
  }

  /**
   * Like wsdlConvert, but genFromType is true, so rootElement is read as the name of a complex or
   * simple type rather than of an element.
   */
  public static final Values wsdlConvertFromType(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, boolean verbose, Locale locale, boolean useNCName, String universalNs, String schemaDomain,
      String docTypeDomain, boolean register, boolean compliant, boolean lax, boolean preserve, boolean genAllTypes, boolean optimizeForBase64Binary, String originURI, IData userDefinedURIReferencePrefixPairs) throws WMDocumentException, IOException, Exception {
    return _internalConvert(ns, pkg, ifcName, recordName, partName, attrPrefix, schemas, rootElement, locale, true, useNCName, true, true, universalNs, userDefinedURIReferencePrefixPairs, null, false, schemaDomain, docTypeDomain, register, compliant, lax, preserve, genAllTypes,
        optimizeForBase64Binary, false, false, originURI, true);
  }

  /**
   * Swaps the static merge flag for the length of the call; the finally block restores the
   * previous value even when conversion throws.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String attrPrefix, String dtdString, QName rootElement, boolean mergeAtRuntime) throws IOException, WMDocumentException, Exception {
    boolean prevMerge = merge;
    merge = mergeAtRuntime;
    try {
      return convert(ns, pkg, ifcName, recordName, attrPrefix, dtdString, rootElement, Locale.getDefault(), null);
    } finally {
      merge = prevMerge;
    }
  }

  /**
   * Uses the default locale, no origin URI, and whatever the static merge flag currently holds.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String attrPrefix, String dtdString, QName rootElement) throws IOException, WMDocumentException, Exception {
    return convert(ns, pkg, ifcName, recordName, attrPrefix, dtdString, rootElement, Locale.getDefault(), null);
  }

  /**
   * Compiles a DTD string, then converts with the static merge flag. NCName decoding, docs for
   * types, registration and every compliance or text flag are off.
   */
  static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String attrPrefix, String dtdString, QName rootElement, Locale locale, String originURI) throws IOException, WMDocumentException, Exception {
    Values result = DTDCompiler.compile(ns, pkg, NSName.create(ifcName, NODE_PREFIX + recordName), nullString, dtdString, debug, true, locale, originURI);
    boolean successful = result.getBoolean("isSuccessful");
    if (!successful) {
      result.remove("schemaArray");
      return result;
    } else {
      NSSchema[] schemas = (NSSchema[]) result.get("schemaArray");
      result.remove("schemaArray");
      // Root wildcards, URI prefix pairs and schema domains are all null here, so only the named
      // root element is converted.
      Values convResult = _internalConvert(ns, pkg, ifcName, recordName, nullString, attrPrefix, schemas, rootElement, locale, false, false, merge, false, null, null, null, false, null, null, false, false, false, false, false, false, false, false, originURI, false);
      result.copyFrom(convResult);
      return result;
    }
  }

  /**
   * Same DTD path as above, with optimizeForBase64Binary forwarded.
   */
  public static final Values convert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String attrPrefix, String dtdString, QName rootElement, Locale locale, boolean optimizeForBase64Binary, String originURI) throws IOException, WMDocumentException, Exception {
    Values result = DTDCompiler.compile(ns, pkg, NSName.create(ifcName, NODE_PREFIX + recordName), nullString, dtdString, debug, true, locale, originURI);
    boolean successful = result.getBoolean("isSuccessful");
    if (!successful) {
      result.remove("schemaArray");
      return result;
    } else {
      NSSchema[] schemas = (NSSchema[]) result.get("schemaArray");
      result.remove("schemaArray");
      Values convResult = _internalConvert(ns, pkg, ifcName, recordName, nullString, attrPrefix, schemas, rootElement, locale, false, false, merge, false, null, null, null, false, null, null, false, false, false, false, false, optimizeForBase64Binary, false, false, originURI, false);
      result.copyFrom(convResult);
      return result;
    }
  }

  /**
   * SOAP encoding Array type and its arrayType attribute, used by _internalConvertFromType to
   * detect SOAP-encoded arrays.
   */
  static final QName SOAP_ARRAY = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "Array");
  static final QName SOAP_ARRAY_TYPE = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");

  /**
   * Main pipeline. It fills the context, expands "*" root selectors and turns name markers into
   * flags. It builds the top record, fills it from elements or from a type, and generates extra
   * type records if asked. It then registers all records. The finally block always writes
   * isSuccessful, errors and converterWarnings into result, but when an exception is rethrown that
   * result is never returned.
   */
  private static final Values _internalConvert(Namespace ns, NSPackage pkg, String ifcName, String recordName, String partName, String attrPrefix, NSSchema[] schemas, QName rootElement, Locale locale, boolean genFromType, boolean useNCName, boolean merge, boolean createDocsForTypes,
      String universalNs, IData userDefinedURIReferencePrefixPairs, QName[] roots, boolean genAllEltRefs, String schemaDomain, String docTypeDomain, boolean register, boolean compliant, boolean lax, boolean preserve, boolean genAllTypes, boolean optimizeForBase64Binary,
      boolean namedTextFields, boolean leadingTextFields, String originURI, boolean setRootsAsOptional) throws Exception {
    Values result = new Values();
    Context context = new ContextImpl();
    try {
      context.setInterfaceName(ifcName);
      context.setRecordName(recordName);
      context.setNamespace(ns);
      context.setNSPackage(pkg);
      context.setAttributePrefix(attrPrefix);
      context.setLocale(locale);
      context.setSchemas(schemas);
      context.setUseNCNameDecoder(useNCName);
      context.setCreateDocsForTypes(createDocsForTypes);
      context.setUserDefinedURIReferencePrefixPairs(userDefinedURIReferencePrefixPairs);
      context.setCreateAllElementRefsAsDocs(genAllEltRefs);
      context.setSchemaDomain(schemaDomain);
      context.setGenAllTypes(genAllTypes);

      // a "*" local name selects all global elements of the matching schema as roots
      if (rootElement != null) {
        String nsuri = rootElement.getNamespace();
        String ncname = rootElement.getNCName();
        // With a single schema and no namespace on the root name, that schema's target namespace
        // is assumed, so "{}*" against one schema targeting "urn:a" selects urn:a's elements.
        if (schemas.length == 1 && nsuri == null) {
          nsuri = schemas[0].getTargetNamespace();
        }
        if (!"*".equals(nsuri)) {
          // Finds the first schema whose target namespace equals nsuri, with both null counting as
          // a match. If none matches, index ends at schemas.length and roots is left as passed.
          int index = 0;
          for (Schema s : schemas) {
            String tns = s.getTargetNamespace();
            if (nsuri == null && tns == null || nsuri != null && tns != null && tns.equals(nsuri)) {
              break;
            }
            index++;
          }
          // Only a "*" local name replaces roots. Example: targets [urn:a, urn:b] and root
          // {urn:b}* give index 1, so every global element of urn:b becomes a root.
          if (index < schemas.length && "*".equals(ncname)) {
            roots = schemas[index].getQNamesOfElements();
          }
        } else {
          // a "*" namespace makes every global element of every schema a root
          ArrayList<QName> e = new ArrayList<QName>();
          for (Schema s : schemas) {
            for (QName q : s.getQNamesOfElements()) {
              e.add(q);
            }
          }
          roots = e.toArray(new QName[e.size()]);
        }
      }

      // enable registering doc types if the doc type name contains _RDT_
      register |= recordName.contains("_RDT_");
      context.setRegisterDoctypes(register);

      if (register) {
        if (docTypeDomain == null) {
          // Registration needs a doc type domain, so a fresh UUID is generated when the caller
          // gave none.
          docTypeDomain = UUID.generate();
        }
        context.setDocTypeDomain(docTypeDomain);
      }

      // Schema compliant?
      if (recordName.contains("_SC_")) {
        compliant = true;
      }

      // Lax ?
      if (recordName.contains("_LX_")) {
        lax = true;
      }

      // Preserve text?
      if (recordName.contains("_PT_")) {
        preserve = true;
      }

      context.setSchemaCompliant(compliant);
      context.setTextPreserved(preserve);
      context.setLaxProcessing(lax);
      context.setLeadingText(leadingTextFields);
      context.setNamedText(namedTextFields);

      context.setGenerateXOPObjectForBase64Binary(optimizeForBase64Binary);
      context.setNamedText(namedTextFields);
      context.setLeadingText(leadingTextFields);

      // The top record is named ifcName:recordName. Root fields are added to it, and because it is
      // added to the context it is among the records that formalize registers.
      NSRecord top = new NSRecord(ns);
      top.setNSName(NSName.create(ifcName, recordName));
      top.setPackage(pkg);
      context.addNamespaceRecord(top);
      top.setSchemaDomain(context.getSchemaDomain());

      // The top record is left open and nillable, and in schema-compliant mode it uses a choice
      // model over its root fields.
      top.setClosed(false);

      top.setNillable(true);

      if (compliant) {
        top.setModelType(NSRecord.MODEL_CHOICE);
      }

      if (useNCName && partName != null) {
        // Part names arrive NCName-encoded when useNCName is set, so they are decoded before being
        // used as field names.
        partName = NCName.decode(partName);
      }
      WmElement element = null;
      // Shared across every root so that repeating names gathered for one root remain in effect
      // for later roots.
      HashSet repeatingQNames = new HashSet();
      // Built before any record creation, since getExtended and isDerivedType are consulted
      // afterwards by genExtended and createStarDocTypeFields.
      context.buildTypeDerivationMap();
      if (genFromType) {
        _internalConvertFromType(context, repeatingQNames, top, ns, partName, schemas, universalNs, rootElement);
      } else {
        _internalConvertFromElement(context, repeatingQNames, top, ns, partName, schemas, universalNs, rootElement, roots, setRootsAsOptional);
      } // genFromType

      // Extra type records and registration happen only if converting the roots recorded no error;
      // otherwise the compiled schemas are deleted.
      if (context.isSuccessful()) { // no errors yet
        if (context.createDocsForTypes()) {
          if (context.genAllTypes()) {
            //
            // Generate all types even if it's not a root
            //
            genAll(context, ns, schemas);
          } else {
            //
            // Generate records for complex types derived from already generated types. No type will
            // generate more than 1 doc type
            //
            genExtended(context, ns, schemas);
          }
          // The record list is read after genAll or genExtended, so "*doctype" fields are added to
          // the type records they generated too.
          NSRecord[] records = context.namespaceRecords();
          if (context.registerDoctypes()) {
            createStarDocTypeFields(records, context);
          }
        }
        result.put("prefixURIReferencePairs", context.getPrefixURIReferencePairs());
        result.put("usedPrefixURIPairs", context.getUsedPrefixURIPairs());
        // The records stored in the result are those present before registration; formalize may
        // still fail on some of them, which only shows in errors.
        NSRecord[] records = context.namespaceRecords();
        result.put(NS_RECORDS, records);
        formalize(ns, context.namespaceRecords(), context, merge, originURI);
        // Registration errors undo the compiled schemas, so schemaArray is returned only when
        // everything succeeded.
        if (!context.isSuccessful()) {
          delete(ns, schemas);
        } else {
          result.put("schemaArray", schemas);
        }
      } else {
        delete(ns, schemas);
      }
    } catch (LocalizedException ex) {
      // A localized exception is recorded as a content-type recursion error so that it appears in
      // the errors output, then rethrown after the schemas are deleted.
      context.addError(ConverterMessageBundle.CONTENT_TYPE_RECURSION, ex.getLocalizedMessage());
      delete(ns, schemas);
      throw ex;
    } catch (Exception ex) {
      delete(ns, schemas);
      throw ex;
    } finally {
      IData[] errors = context.getErrors();
      // Any recorded error marks the whole conversion unsuccessful, even if some records were
      // registered.
      if (errors != null) {
        result.put("isSuccessful", "false");
        result.put("errors", errors);
      } else {
        result.put("isSuccessful", "true");
      }
      IData[] warnings = context.getWarnings();
      if (warnings != null) {
        result.put("converterWarnings", warnings);
      }
    }
    return result;
  }

  private final static void _internalConvertFromElement(Context context, HashSet repeatingQNames, NSRecord top, Namespace ns, String partName, NSSchema[] schemas, String universalNs, QName rootElement, QName[] roots) throws Exception {
    // Forwards with setRootsAsOptional false.
    _internalConvertFromElement(context, repeatingQNames, top, ns, partName, schemas, universalNs, rootElement, roots, false);
  }

  /**
   * For each root it looks up the element, retrying with universalNs and the same local name, or
   * records CONV-004 when it is absent. It collects repeating names in full mode (genAllTypes or
   * the watt.core.schema.generateAllTypeDocuments property) or in normal mode. It then adds one
   * field per non-abstract root and one optional field per non-abstract member of the root's
   * substitution group.
   */
  private final static void _internalConvertFromElement(Context context, HashSet repeatingQNames, NSRecord top, Namespace ns, String partName, NSSchema[] schemas, String universalNs, QName rootElement, QName[] roots, boolean setRootsAsOptional) throws Exception {
    WmElement element = null;
    if (roots == null) {
      // turn single roots into array
      roots = new QName[] { rootElement };
    }
    for (int i = 0; i < roots.length; i++) {
      rootElement = roots[i];
      element = context.retrieveElement(rootElement);
      if (element == null && universalNs != null) {
        element = context.retrieveElement(QName.create(universalNs, rootElement.getNCName()));
      }
      if (element == null) {
        // no such element
        context.addError("CONV-004", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_MISSING_ROOT_ELEMENT, "", rootElement.toDisplayString()));
      } else {
        if (context.genAllTypes() || Config.getBooleanProperty(false, "watt.core.schema.generateAllTypeDocuments")) {
          element.collectAllRepeatingQNames(context, new HashSet(), repeatingQNames, schemas, new HashSet());
        } else {
          element.collectRepeatingQNames(context, new HashSet(), repeatingQNames, schemas, new HashSet());
        }
        // Context errors accumulate, so once any root has failed, later roots are still collected
        // but get no fields.
        if (context.isSuccessful()) {
          context.setRepeatingQNames(repeatingQNames);
          NSField nsf = null;
          if (!element.isAbstract()) {
            context.setCurrentFlatModel(null);
            nsf = element.createRecord(CONTRACTOR, context);
            // A root whose record comes back null is skipped entirely, including its substitution
            // group members.
            if (nsf == null) {
              continue;
            }

            Util.setXmlNamespace(nsf, element.getQName().getNamespaceName());

            // roots are optional when requested or when there is more than one root
            if (setRootsAsOptional || roots.length != 1) {
              // Example: with roots {a, b} both fields become optional; with a single root the
              // field stays required unless setRootsAsOptional is set.
              nsf.setOptional(true);
            }
            top.addField(nsf);
          }
          // process substitutions; the list may be null or empty.
          if (context.subsGroupsEnabled()) {
            Set<WmElement> substitutableElements = context.getElementsSubstitutableFor(element.getQName());
            if ((substitutableElements != null) && !substitutableElements.isEmpty()) {
              // An abstract head has no field (nsf stays null), but its concrete substitutes are
              // still added; a concrete head becomes optional and gets its group name, since a
              // substitute may appear in its place.
              if (nsf != null) {
                nsf.setOptional(true);
                nsf.setSubstitutionGroupName(context.computeSubstitutionGroupName(element));
              }
              for (WmElement substitutableElement : substitutableElements) {
                if (substitutableElement.isAbstract()) {
                  continue;
                }
                nsf = substitutableElement.createRecord(CONTRACTOR, context);
                if (nsf == null) {
                  continue;
                }
                nsf.setOptional(true);
                nsf.setSubstitutionGroupName(context.computeSubstitutionGroupName(substitutableElement));

                Util.setXmlNamespace(nsf, substitutableElement.getQName().getNamespaceName());

                top.addField(nsf);
              }
            }
          }
        }
      }
    } // loop
  }

  /**
   * Treats rootElement as a type name. A complex type is tried first and yields either a SOAP
   * array field built from its first element, a simple-content field, or a record. Otherwise a
   * simple type of that name yields a scalar typed field. If neither exists, nothing is added to
   * top and no error is recorded here.
   */
  private final static void _internalConvertFromType(Context context, HashSet repeatingQNames, NSRecord top, Namespace ns, String partName, NSSchema[] schemas, String universalNs, QName rootElement) throws Exception {
    WmElement element = context.retrieveElement(rootElement);
    if (element == null && universalNs != null) {
      element = context.retrieveElement(QName.create(universalNs, rootElement.getNCName()));
    }

    WmComplexType complexType = retrieveComplexType(ns, rootElement, schemas, context);
    if (complexType != null) {
      complexType.setSchemas(schemas);
      boolean useSoapArray = false;
      // Without a type hierarchy a SOAP array is recognised by an arrayType attribute; with one,
      // by any base type identical to SOAP_ARRAY. The reverse loop order does not affect the flag.
      HashSet typeHierarchy = complexType.getTypeHeirarchy();
      if (typeHierarchy == null) {
        useSoapArray = complexType.getAttribute(SOAP_ARRAY_TYPE) != null;
      }
      Object[] hierarchy = typeHierarchy == null ? new Object[0] : typeHierarchy.toArray();
      for (int i = hierarchy.length - 1; i > -1; i--) {
        QName baseType = (QName) hierarchy[i];
        if (baseType == SOAP_ARRAY) {
          useSoapArray = true;
        }
      }
      NSField nsf = null;
      WmElement wme = null;
      String fieldName = null;
      if (useSoapArray) { // handle arrays etc
        ContentType ct = null;
        Enumeration en = complexType.elements();
        // Only the first element of the array type is used to build the field, and partName, when
        // given, replaces its name.
        if (en.hasMoreElements()) {
          wme = (WmElement) en.nextElement();
          // check if we need to rename the field
          fieldName = wme.getName();
          if (partName != null) {
            fieldName = partName;
          }
          ct = wme.getType();
          if (ct.getType() == ContentType.TYPE_SIMPLE) {
            // safe to assign default value
            int dim = Util.getDimensions(wme.getDefaultValue());

            // base64binary
            if (context.isGenerateXOPObjectForBase64Binary() && (wme.getQName() == BASE64BINARY_2000 || wme.getQName() == BASE64BINARY_2001)) {
              // When XOP optimisation is on and the item is base64Binary, an object field with a
              // special wrapper type replaces the typed field.
              nsf = new NSField(ns, NSRecord.TYPE, fieldName, NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
              nsf.setJavaWrapperType(13);
              Util.setDimensions(nsf, wme.getDefaultValue());
            } else {
              nsf = new NSField(ns, NSRecord.TYPE, fieldName, BuilderImpl.xsdTypeToFieldType(wme.getQName()), dim);
              // The item's simple type is cloned into the schema domain before being attached as
              // the field's content type.
              ct = SimpleTypeUtil.cloneSmartly(ns, (SimpleType) ct, context.getSchemaDomain());
              nsf.setContentType(ct);
              Util.setDimensions(nsf, wme.getDefaultValue());
            }
          } else {
            // a complexType reference for sure, a complex type for extra sure
            WmComplexType cct = (WmComplexType) ct;
            cct.getInternalType();
            // The complex item type's internal type is forced to CT_UNKNOWN before its repeating names are
            // collected and its record is built.
            cct.setInternalType(WmComplexType.CT_UNKNOWN);
            // The item's repeating names are collected and stored in the context before
            // createRecord, which reads them.
            wme.collectRepeatingQNames(context, new HashSet(), repeatingQNames, schemas, new HashSet());
            context.setRepeatingQNames(repeatingQNames);
            nsf = wme.createRecord(CONTRACTOR, context);
            Util.setDimensions(nsf, wme.getDefaultValue());
            Util.setSchemaTypeName(nsf, cct.getQName());
          }
          Util.setXmlNamespace(nsf, rootElement.getNamespaceName());

          // only fields with dimensions use SOAP array encoding
          if (nsf.getDimensions() != NSField.DIM_SCALAR) {
            nsf.setSoapArrayEncodingUsed(true);
          }
        }
      } else { // handle other content types
        SimpleType simple = complexType.getSimpleType();
        Enumeration attributes = complexType.attributes();
        // Simple content without attributes becomes one scalar typed field named after the type or
        // the part; any attribute makes it a full record instead.
        if (simple != null && (attributes == null || !attributes.hasMoreElements())) {
          fieldName = complexType.getName();
          if (partName != null) {
            fieldName = partName;
          }
          nsf = new NSField(ns, NSRecord.TYPE, fieldName, BuilderImpl.xsdTypeToFieldType(complexType.getQName()), 0);
          nsf.setContentType(simple);
        } else {
          complexType.collectRepeatingQNames(context, repeatingQNames, schemas);
          context.setRepeatingQNames(repeatingQNames);
          nsf = complexType.createRecord(CONTRACTOR, context);
          Util.setSchemaTypeName(nsf, complexType.getQName());
        }
        // On the non-array path the field is never marked as SOAP-array encoded.
        nsf.setSoapArrayEncodingUsed(false);
      } // complex type
      if (partName != null) {
        nsf.setName(partName);
      }

      top.addField(nsf);
    } else {
      // maybe simpleType
      SimpleType simpleType = retrieveSimpleType(ns, rootElement, schemas, context);
      if (simpleType != null) {
        String fieldName;
        if (partName != null) {
          fieldName = partName;
        } else {
          fieldName = simpleType.getName();
        }
        NSField nsf = new NSField(ns, NSRecord.TYPE, fieldName, BuilderImpl.xsdTypeToFieldType(simpleType.getQName()), 0);
        nsf.setContentType(simpleType);
        top.addField(nsf);
      }
    }
  }

  /**
   * Repeats until a fixed point is reached. Each pass snapshots the generated types and, for every
   * extension of them not in the snapshot, not added and not failed this pass, creates a record
   * through a dummy element typed by a reference to that extension. Example: A generated, B
   * extends A, C extends B: pass 1 adds B; if B is then listed as generated, pass 2 adds C and
   * pass 3 adds nothing and ends.
   */
  private static void genExtended(Context context, Namespace ns, NSSchema[] schemas) {
    // Generate documents for all complex types that extend already generated types,
    // repeating until no new type is added. Every type will be generated only once.
    java.util.HashSet<QName> added = null;
    java.util.HashSet<QName> failed = null;
    do {
      java.util.HashSet<QName> alreadyGen = (java.util.HashSet) context.getGeneratedTypes().clone();
      Iterator<QName> agqn = alreadyGen.iterator();
      added = new java.util.HashSet<QName>();
      // failed is reset on each pass, so an extension that failed may be tried again in a later
      // pass.
      failed = new java.util.HashSet<QName>();
      while (agqn.hasNext()) {
        QName type = agqn.next();
        java.util.HashSet<QName> extended = context.getExtended(type);
        if (extended == null) {
          continue;
        }
        Iterator<QName> exi = extended.iterator();
        while (exi.hasNext()) {
          QName extype = exi.next();
          if (alreadyGen.contains(extype) || added.contains(extype) || failed.contains(extype)) {
            continue;
          }
          // Generate type for this extension.
          WmComplexType complexType = retrieveComplexType(ns, extype, schemas, context);
          WmComplexTypeRef tr = new WmComplexTypeRef(null, extype);
          // The dummy element carries the type reference and the owner of the real type so that
          // createRecord resolves the type in the right schema.
          WmElement dummy = new WmElement("dummy");
          tr.setSchemas(schemas);
          tr.setOwner(complexType.getOwner());
          dummy.setOwner(complexType.getOwner());
          dummy.setType(tr);
          NSField nsf = dummy.createRecord(CONTRACTOR, context);
          // Only a record or record-reference field counts as a generated document; any other
          // result, or null, marks the type as failed for this pass.
          if (nsf != null && (nsf.getType() == NSField.FIELD_RECORD || nsf.getType() == NSField.FIELD_RECORDREF)) {
            added.add(extype);
          } else {
            failed.add(extype);
          }
        }
      }
    } while (!added.isEmpty());
  }

  /**
   * Walks every complex type of every context schema and creates a record through a dummy element
   * for each type not yet in the generated set. The set is checked again for every type, so types
   * produced as a side effect of earlier ones are skipped when createRecord records them.
   */
  private static void genAll(Context context, Namespace ns, NSSchema[] schemas) {
    Name.create("anyType");
    for (int i = 0; i < context.getSchemas().length; i++) {
      Schema s = context.getSchemas()[i];
      Enumeration e = s.types();
      while (e.hasMoreElements()) {
        ContentType ct = (ContentType) e.nextElement();
        if (ct.getType() != ContentType.TYPE_COMPLEX) {
          continue;
        }
        WmComplexType wmct = (WmComplexType) ct;
        QName us = wmct.getQName();
        if (context.getGeneratedTypes().contains(us)) {
          continue;
        }
        WmComplexTypeRef tr = new WmComplexTypeRef(null, us);
        WmElement dummy = new WmElement("dummy");
        tr.setSchemas(schemas);
        tr.setOwner(wmct.getOwner());
        dummy.setOwner(wmct.getOwner());
        dummy.setType(tr);
        dummy.createRecord(CONTRACTOR, context);
      }
    }
  }

  // for root elements and extended complex types
  private static void createStarDocTypeFields(NSRecord[] records, Context context) {
    for (int i = 0; i < records.length; i++) {
      NSRecord rec = records[i];
      QName stn = rec.getSchemaTypeName();
      if (stn != null) {
        ArrayList<String> al = new ArrayList<String>();
        if (context.isDerivedType(stn)) {
          al.add(context.getDocTypeForSchemaType(stn).toString());
        }
        java.util.HashSet<QName> derivedList = context.getExtended(stn);
        if (derivedList != null) {
          Iterator<QName> iq = derivedList.iterator();
          while (iq.hasNext()) {
            QName qt = iq.next();
            NSName dtn = context.getDocTypeForSchemaType(qt);
            if (dtn == null) {
              // no doc type was generated for this type
              continue;
            }
            al.add(dtn.toString());
          }
        }

        // Records whose type is neither derived nor extended by a generated type get no "*doctype"
        // field.
        if (!al.isEmpty()) {
          String[] opts = new String[al.size()];
          NSField star = new NSField(rec.getNamespace(), NSRecord.TYPE, "*doctype", NSField.FIELD_STRING, NSField.DIM_SCALAR);
          star.setNillable(false);
          opts = al.toArray(opts);
          star.setStringOptions(opts);
          star.setOptional(true);
          rec.addField(star);
        }
      }
    }
  }

  /**
   * A namespaced name is resolved through SchemaRegistry in the context's schema domain, and the
   * first schema node holding a complex type with that local name wins. A name in no namespace, or
   * in XSDCompiler's default namespace, is searched only among the given schemas that have no
   * target namespace. On a hit, the context's URI prefix pairs are taken from the schema where the
   * type was found.
   */
  private final static WmComplexType retrieveComplexType(Namespace ns, QName rootElement, NSSchema[] schemaArray, Context context) {
    String xmlns = rootElement.getNamespace();
    WmComplexType conplexType = null;
    NSSchema schema = null;
    Name nsn = rootElement.getNamespaceName();
    // Identity comparison: names in the default namespace are treated as having no namespace.
    if (nsn == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
      xmlns = null;
    }
    if (xmlns != null) {
      NSName[] qnames = SchemaRegistry.resolve(xmlns, context.getSchemaDomain());
      if (qnames != null) {
        for (int index = 0; index < qnames.length; index++) {
          NSNode node = ns.getNode(qnames[index]);
          if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
            schema = (NSSchema) node;
            conplexType = (WmComplexType) schema.getComplexType(rootElement.getNCName());
            if (conplexType != null) {
              break;
            }
          }
        }
      }
    } else if (schemaArray != null) {
      for (int i = 0; i < schemaArray.length; i++) {
        if (schemaArray[i].getTargetNamespace() == null) {
          conplexType = (WmComplexType) schemaArray[i].getComplexType(rootElement.getNCName());
          if (conplexType != null) {
            schema = schemaArray[i];
            break;
          }
        }
      }
    }
    if (conplexType != null) {
      context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());
    }
    return conplexType;
  }

  /**
   * Same lookup as retrieveComplexType but for simple types. A type found through the registry is
   * returned as a reference to the registered schema node rather than as the type itself, while
   * one found in the given schemas is returned directly.
   */
  private final static SimpleType retrieveSimpleType(Namespace ns, QName typeName, NSSchema[] schemaArray, Context context) {
    String xmlns = typeName.getNamespace();
    SimpleType simpleType = null;
    NSSchema schema = null;
    Name nsn = typeName.getNamespaceName();
    if (nsn == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
      xmlns = null;
    }
    if (xmlns != null) {
      NSName[] qnames = SchemaRegistry.resolve(xmlns, context.getSchemaDomain());
      if (qnames != null) {
        for (int index = 0; index < qnames.length; index++) {
          NSNode node = ns.getNode(qnames[index]);
          if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
            schema = (NSSchema) node;
            simpleType = schema.getSimpleType(typeName.getNCName());
            if (simpleType != null) {
              simpleType = DatatypeFactory.createReference(ns, simpleType.getQName(), qnames[index], context.getSchemaDomain());
              break;
            }
          }
        }
      }
    } else if (schemaArray != null) {
      for (int i = 0; i < schemaArray.length; i++) {
        if (schemaArray[i].getTargetNamespace() == null) {
          simpleType = schemaArray[i].getSimpleType(typeName.getNCName());
          if (simpleType != null) {
            schema = schemaArray[i];
            break;
          }
        }
      }
    }
    if (simpleType != null) {
      context.setURIReferencePrefixPairs(schema.getURIReferencePrefixPairs());
    }
    return simpleType;
  }

  /**
   * Registers each record with the origin URI and makes it unmodifiable when a URI is given. A
   * name clash either merges into the existing record or, without merge, records CONV-002, stops
   * the loop and deletes the records this call had newly registered. Example: [A, B, C] with B
   * clashing and no merge registers A, fails on B, deletes A and never tries C.
   */
  private final static void formalize(Namespace ns, NSRecord[] recordArray, Context context, boolean merge, String originURI) {
    ArrayList<NSRecord> list = new ArrayList<NSRecord>();
    boolean cleanup = false;
    for (int i = 0; i < recordArray.length; i++) {
      try {
        recordArray[i].setOriginURI(originURI);
        if (originURI != null) {
          recordArray[i].setModifiable(false);
        }
        boolean successful = ns.registerRecord(recordArray[i]);
        if (successful) {
          list.add(recordArray[i]);
        } else if (merge) {
          // A failed merge records CONV-002 but, unlike the non-merge case, the loop goes on with
          // the next record.
          successful = mergeRecords(ns, recordArray[i], context);
        } else {
          cleanup = true;
        }
        if (!successful) {
          context.addError("CONV-002", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_DUPLICATE_RECORD, "", recordArray[i].getNSName().toString()));
        }
        if (cleanup) {
          break;
        }
      } catch (NSException nse) {
        context.addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", nse.getLocalizedMessage(context.getLocale())));
      } catch (Throwable t) {
        context.addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", t.getLocalizedMessage()));
      }
    }
    if (cleanup) {
      // list holds only newly registered records, so records merged into existing ones are not
      // deleted here.
      Iterator<NSRecord> iter = list.iterator();
      while (iter.hasNext()) {
        NSRecord rec = iter.next();
        try {
          ns.deleteNode(rec);
        } catch (NSException nse) {
          context.addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", nse.getLocalizedMessage(context.getLocale())));
        }
      }
    }
  }

  /**
   * Merging requires the existing node to be a record; otherwise it returns false, which formalize
   * reports as a duplicate. The merged existing record is written back with putNode.
   */
  private final static boolean mergeRecords(Namespace ns, NSRecord record, Context context) {
    NSNode node = ns.getNode(record.getNSName());
    if (!node.getNodeTypeObj().equals(NSRecord.TYPE)) {
      return false;
    }
    NSRecord existingRecord = (NSRecord) node;
    existingRecord.mergeRecord(record);
    ns.putNode(existingRecord, true);
    return true;
  }

  private final static void put(Namespace ns, NSSchema[] schemaArray) {
    for (int i = 0; i < schemaArray.length; i++) {
      try {
        ns.makeNode(schemaArray[i]);
      } catch (NSException nse) {
      }
    }
  }

  /**
   * A null array is ignored, and an NSException for one schema is swallowed so the remaining
   * schemas are still deleted.
   */
  private final static void delete(Namespace ns, NSSchema[] schemaArray) {
    if (schemaArray == null) {
      return;
    }
    for (int i = 0; i < schemaArray.length; i++) {
      try {
        ns.deleteNode(schemaArray[i]);
      } catch (NSException nse) {
      }
    }
  }
}
