/*
 * Compiles XML Schema sources into namespace schema nodes by running a fixed chain of passes over
 * SchemaInfoset objects that all share one XSDWorkspace. The chain is a redefine pass, a rename
 * pass, optional schema-for-schemas validation, then three semantic passes driven by the shared
 * Expressions engine (symbolize, prepare, translate). The workspace then builds its schema array,
 * and on success the raw sources may be checked again by XSDXercesCompiler before non-transient
 * results are registered in the Namespace. Results travel as a Values map with keys such as
 * "isSuccessful", "schemaArray", "errors", "warnings" and "message", which format renders as text.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * XSDCompiler is the xml schema compiler. It compiles an array of 
 * XSDSources into schemas.
 */

public class XSDCompiler  {

    
    static final boolean debug = false;
    
    /**
     *  Default namespace if a targetnamespace is not specified
     */
    public final static String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/";
    public final static String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";
    /**
     * Read once, when the class loads, so a later change to the system property does not affect
     * the namespace treated as "no namespace".
     */
    public final static String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty(XSDCompiler.WATT_DEFAULT_NAMESPACE, WEBM_DEFAULT_NAMESPACE_DEFAULT);
    /**
     * Each pass compares a schema's targetNamespace against this name's string form and clears a
     * match to null, so a schema declaring it is handled like one with no targetNamespace.
     */
    public final static Name WEBM_DEFAULT_NAMESPACE = Name.create(WEBM_DEFAULT_NAMESPACE_STRING);

    /**
     *  The Schema Validation Engine (slave)
     */     
    static final NSName   SCHEMA_FOR_SCHEMAS    = NSName.create("pub.schema.w3c:structures");    
    /**
     * One engine instance serves every pass of every compilation; its symbolize, prepare,
     * translate, redefine and rename calls are all given the workspace of the compilation in
     * progress.
     */
    public    static final Expressions SLAVE                = Expressions.create();

    /**
     * watt property 
     */
    public static final String SYS_VALIDATE_INCOMING_XSD = "watt.core.schema.validateIncomingXSD";
    /**
     * Cached result of the SYS_VALIDATE_INCOMING_XSD property; it stays true unless the property
     * is present and parses as something other than true.
     */
    private static boolean _validateIncomingXSD = true;
    private boolean _validateIncomingXSDUsingXerces = true;    
    /**
     * Guards the one-time property read in validateIncomingXSD; once set, the cached value is
     * never refreshed.
     */
    private static boolean _readSystemProperties = false;

    /**
     * Stored under "message" in the validator's result when an incoming schema fails
     * schema-for-schemas validation.
     */
    static String INVALID_SCHEMA = "Schema definition is INVALID";


    /**
     * Main interface method. Compiles an XSDSource-based XSD into an array of
     * XSDSchemas.
     */
    public static final NSSchema[] compileIntoTransientSchemas(Namespace ns, String url, boolean verbose) throws WMDocumentException, IOException, Exception {

        // createTransientSchemas is true here, so formalize is skipped and nothing is registered
        // in the namespace; there is no package, schema domain or originURI, and Xerces validation
        // is on.
        Values results = compileXSD(ns, null, null, (XSDSource[])XSDSourceBuilder.build(url), true, verbose, true, Locale.getDefault(), null, false, null, true);

        // On failure the whole results map, errors and warnings included, is rendered by format
        // and becomes the exception message.
        boolean successful = results.getBoolean("isSuccessful");
        if (successful)
            return (NSSchema[])results.get("schemaArray");
        
        // Failed, throw an exception
        throw new Exception(format(results));
    }
    
    // Compiles from a url and returns the result values, with the schemas under "schemas" on success
    public static final Values compileIntoTransientSchemas2(Namespace ns, String url, String schemaDomain, boolean validateUsingXerces) throws WMDocumentException, IOException, Exception {

        // Unlike the method above, this one is never verbose and lets the caller choose the domain
        // and whether Xerces validation runs.
        Values results = compileXSD(ns, null, null, (XSDSource[])XSDSourceBuilder.build(url), true, false, true, Locale.getDefault(), schemaDomain, false, null, validateUsingXerces);

        boolean successful = results.getBoolean("isSuccessful");
        if (successful) {
            results.put("schemas", results.get("schemaArray"));            
        }
        // Removed in both outcomes, so callers see the schemas only under "schemas", and only
        // after a successful compile.
        results.remove("schemaArray");            
        return results;
    }


    /*
     * Take the Values created by the XSD compiler and
     * transform it into something human readable
     */
    static final String format(Values results) {
        StringBuffer sb = new StringBuffer();
        String s = results.getString("message");
        if(s != null) {
            sb.append(results.getString("message"));
            sb.append('\n');        
        }

        // Validator results carry "isValid" while compiler results carry "isSuccessful"; when both
        // are present, as in a failed validation returned by compileXSD, "isValid" decides the
        // banner.
        boolean result;
        if (results.containsKey("isValid")) {
            result = results.getBoolean("isValid");
        } else {
            result = results.getBoolean("isSuccessful");
        }
        
        if (result)
            sb.append("SUCCESSFUL ------- \n");
        else
            sb.append("FAILED --------- \n");

        // Each error map is printed as an indexed block of tab-indented "key: value" lines; for
        // example two errors give blocks ERROR[0] and ERROR[1], each followed by two blank lines.
        Values[] errors = results.getValuesArray("errors");
        if (errors != null) {
            for (int i = 0; i < errors.length; i++) {
                sb.append("-----    ERROR[" + i + "]    -----\n");
                Values error = errors[i];
                for (Enumeration keys = error.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    sb.append("\t" + key + ": " + error.get(key) + '\n');
                }
                sb.append("\n\n");
            }
        }
        // Warnings are printed the same way as errors, after them, under WARNINGS headers.
        Values[] warnings = results.getValuesArray("warnings");
        if (warnings != null) {
            for (int i = 0; i < warnings.length; i++) {
                sb.append("-----    WARNINGS [" + i + "]    -----\n");
                Values warning = warnings[i];
                for (Enumeration keys = warning.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    sb.append("\t" + key + ": " + warning.get(key) + '\n');
                }
                sb.append("\n\n");
            }
        }
        
        return sb.toString();

    }
    

    /*
     * Main in-memory interface call.
     * originURI reflects the origin location of the XSDSources
     */
    public static final Values compile(Namespace ns, NSPackage pkg,
            NSName b2bQName, IData[] xmlSources, boolean createTransientSchemas,
            boolean verbose, boolean returnSchemas, Locale locale, String schemaDomain, String originURI, boolean validateUsingXerces)
        throws WMDocumentException, IOException {
        
        // Each IData input is copied into a fresh XSDSource at the same index; a null xmlSources
        // array throws NullPointerException here.
        XSDSource[] aXSDSources = new XSDSource[xmlSources.length];
                        
        for (int i=0; i < xmlSources.length; i++) {
            aXSDSources[i] = new XSDSource();
            IDataUtil.copy(xmlSources[i], aXSDSources[i]);
        }
        
        // This overload always passes false for addDefaultImportsForWSDL, which only affects the
        // Xerces step.
        return compileXSD(ns, pkg, b2bQName, aXSDSources, createTransientSchemas, verbose, returnSchemas, locale, schemaDomain, false, originURI, validateUsingXerces);
    }


    /*
     * Main in-memory interface call.
     * originURI reflects the origin location of the XSDSources
     */
    public static final Values compile(Namespace ns, NSPackage pkg,
                                       NSName b2bQName, IData[] xmlSources, boolean createTransientSchemas,
                                       boolean verbose, boolean returnSchemas, Locale locale, String schemaDomain,
                                       boolean addDefaultImportsForWSDL, String originURI, boolean validateUsingXerces)
        throws WMDocumentException, IOException {
        
        XSDSource[] aXSDSources = new XSDSource[xmlSources.length];
                        
        for (int i=0; i < xmlSources.length; i++) {
            aXSDSources[i] = new XSDSource();
            IDataUtil.copy(xmlSources[i], aXSDSources[i]);
        }
        
        // Same conversion as the overload above, but addDefaultImportsForWSDL is passed through to
        // the Xerces step.
        return compileXSD(ns, pkg, b2bQName, aXSDSources, createTransientSchemas, verbose, returnSchemas, locale, schemaDomain, addDefaultImportsForWSDL, originURI, validateUsingXerces);
    }


    /*
     * Main in-memory interface call.
     * originURI reflects the origin location of the XSDSources
     */
    public static final Values compileXSD(Namespace ns, NSPackage pkg,
                                          NSName b2bQName, XSDSource[] aXSDSources, boolean createTransientSchemas,
                                          boolean verbose, boolean returnSchemas, Locale locale, String schemaDomain,
                                          boolean addDefaultImportsForWSDL, String originURI, boolean validateUsingXerces)
        throws WMDocumentException, IOException {
            
        // The workspace carries the caller's settings and collects symbols, errors and schemas
        // across every pass, so one workspace must serve the whole compilation.
        XSDWorkspace     workspace   = new XSDWorkspace();
        workspace.ns                     = ns;
        workspace.pkg                    = pkg;
        workspace.b2bQName               = b2bQName;
        workspace.createTransientSchemas = createTransientSchemas;
        workspace.verbose                = verbose;
        workspace.returnSchemas          = returnSchemas;
        workspace.locale                 = locale;
        workspace.schemaDomain           = schemaDomain;
        
        // Infosets keep the order of the sources, so index i names the same source in every pass
        // and in the rename pass's file index.
        SchemaInfoset[] siss = generateSISs(aXSDSources);
        workspace.siss = siss;

        boolean successful = runRedefinePass(siss, workspace);
        successful = runRenamePass(siss, workspace);
        
        // When validation is on and the schema-for-schemas node exists, the first invalid source
        // ends the compile; its validator result, with isSuccessful forced to false, is returned
        // instead of workspace results.
        if (validateIncomingXSD()) {
            Values results = validate(siss, ns, verbose, locale);
            if (results != null) {
                results.put("isSuccessful", new Boolean(false));
                return results;
            }
        }
                            
        // The three semantic passes must run in this order: symbols are collected first, then
        // prepared (including attribute group resolution), then translated.
        successful = runFirstPass(siss, workspace);        
        successful = runSecondPass(siss, workspace);
        successful = runThirdPass(siss, workspace);

        /*
         * Create the transient schemas. This has to be done before primary
         * is populated, or else we'll get duplicates (i.e. transient schemas
         * ending up as child schemas)
         */
        workspace.createSchemaArray();
        // A failure here returns the workspace's packaged results without running Xerces or
        // formalize.
        if(!successful) {
            return workspace.packageResults();
        }
                

        // Validate with Xerces before we actually formalize the schemas
        if (validateUsingXerces) {
            // Xerces checks the original XSDSource objects rather than the infosets; on failure
            // its own result map is returned and the workspace results are dropped.
            Values results = XSDXercesCompiler.compile(aXSDSources, addDefaultImportsForWSDL);
            successful = results.getBoolean("isSuccessful");
            if(!successful) {
                return results;
            }
        }

        
        // Only non-transient compilations register their schemas in the namespace; transient ones
        // leave them in the returned results.
        if (!workspace.createTransientSchemas && successful) {
            formalize(workspace, originURI);
        }

        return workspace.packageResults();
    }


    static final SchemaInfoset[] generateSISs(XSDSource[] aXSDSources)
        throws WMDocumentException, IOException {
            
        SchemaInfoset[] siss = new SchemaInfoset[aXSDSources.length];
        for (int i = 0; i < siss.length; i++) {
            siss[i] = new SchemaInfoset(aXSDSources[i]);
        }
        
        return siss;
    }


    static final Values validate(SchemaInfoset[] siss, Namespace ns,
                                 boolean verbose, Locale locale)
        throws WMDocumentException {
            
        // Looks up the schema-for-schemas node; if it is missing or is not a schema, null is
        // returned, which compileXSD treats the same as valid.
        NSNode xsdSchema = ns.getNode(SCHEMA_FOR_SCHEMAS);
   
        // If the W3CXSD Schema isn't generated, skip the validation
        if (xsdSchema == null || !xsdSchema.getNodeTypeObj().equals(NSSchema.TYPE)) {
            return null;
        }
        
            
        boolean valid = true;
        for (int i = 0; i < siss.length; i++)  {
           // Each source's parsed schema document is validated as an instance against the
           // namespace's schemas, using the caller's locale and verbosity.
           NodeValidator nv = new NodeValidator(siss[i].getSchema());
           nv.setLocale(locale);
           nv.setVerbose(verbose);
           nv.setMaximumErrors(-1);
           nv.setNamespace(ns);
           Values result = (Values) nv.validate();
           
           // Stops at the first invalid source, so later sources are never checked and only one
           // source's errors are reported; null is returned only when every source passes.
           valid = result.getBoolean("isValid");
           if (!valid) {
               // Add the url of invalid schema
               result.put("url", siss[i].getSource().getURL());
               result.put("message", INVALID_SCHEMA);

               // Stop Processing
               return result;
           }
        }
        
        // Its valid
        return null;
    }

        
    /*
     * The First Semantic Pass
     */
    static final boolean runFirstPass(SchemaInfoset[] siss,
                                      XSDWorkspace workspace)
        throws WMDocumentException {
            
        for (int i = 0; i < siss.length; i++) {

            // Schemas with no targetNamespace is the same as the default targetnamespace
            String tns = siss[i].getTargetNamespace();
            // The default-namespace check is repeated in every pass, so a source declaring the
            // default namespace is handled as having no targetNamespace in each one.
            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString())) {
                siss[i].setTargetNamespace(null);
            }

            // Each engine call is bracketed by pushCurrent and popCurrent so the workspace knows
            // which infoset it is processing; a push without its pop would leave the wrong infoset
            // current.
            workspace.pushCurrent(siss[i]);
            SLAVE.symbolize(siss[i].getSchema(), workspace, null);
            workspace.popCurrent();
        }
            
        return (workspace.getErrors() == null);
    }


    /*
     * The Second Semantic Pass
     */
    static final boolean runSecondPass(SchemaInfoset[] siss,
                                       XSDWorkspace workspace)
        throws WMDocumentException {
            
        for (int i = 0; i < siss.length; i++) {
            workspace.pushCurrent(siss[i]);
            
            String tns = siss[i].getTargetNamespace();
            
            // Schemas with no targetNamespace is the same as the default targetnamespace
            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString())) {
                siss[i].setTargetNamespace(null);
                tns = null;
            }

            // The workspace is pointed at this source's namespace and domain before prepare runs
            // on it.
            workspace.setupSchema(tns, workspace.schemaDomain);

            SLAVE.prepare(siss[i].getSchema(), workspace, null, null);

            workspace.popCurrent();
        }

        // Have all attribute groups resolve their references
        Hashtable attrGroups = workspace.attrGroups;
        // Resolution runs once, after every source has been prepared, rather than inside the loop,
        // so a reference can reach a group registered while preparing any source.
        for (Enumeration groups = attrGroups.elements(); groups.hasMoreElements(); ) {
            AttributeGroup grp = (AttributeGroup) groups.nextElement();
            grp.resolveReferences();
        }

        return workspace.getErrors() == null;
    }
        
        
    /*
     * The Third Semantic Pass
     */
    static final boolean runThirdPass(SchemaInfoset[] siss,
                                      XSDWorkspace workspace)
        throws WMDocumentException {
      
      for (int i = 0; i < siss.length; i++) {
         workspace.pushCurrent(siss[i]);    

         String tns = siss[i].getTargetNamespace();
         
         // Schemas with no targetNamespace is the same as the default targetnamespace
         if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString())) {
            siss[i].setTargetNamespace(null);
            tns = null;
         }
         
         // The namespace and domain are set up again because the second pass moved on to other
         // sources since this one was prepared.
         workspace.setupSchema(tns, workspace.schemaDomain);
         SLAVE.translate(siss[i].getSchema(), workspace, null, null);
         // Registered after translate, pairing this source's namespace with its schema document.
         workspace.registerNSDecl(tns, siss[i].getSchema());

         workspace.popCurrent();
      }
    
      return workspace.getErrors() == null;
   }


    /*
     * Redefine Pass:
     * Get imported components for redefine
     */
    static final boolean runRedefinePass(SchemaInfoset[] siss, XSDWorkspace workspace) throws WMDocumentException {
        //Schemas with no targetNamespace is the same as the default targetnamespace
        for (int i=0; i < siss.length; i++) {

            //Switch context
            workspace.pushCurrent(siss[i]);

            // Only sources that contain a redefine are handed to the engine in this pass; the
            // others are left for the rename pass and the semantic passes.
            if (siss[i].containsRedefine()) {
                String tns = siss[i].getTargetNamespace();
                if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString())) {
                    siss[i].setTargetNamespace(null);
                    tns = null;
                }

                SLAVE.redefine(siss[i].getSchema(), workspace, null);
                workspace.popCurrent(); //do only if containsredefine
            }
        }
        return (workspace.getErrors() == null);
    }


    /*
     * Rename Pass:
     * Rename components in all @redefineTargets
     */
    static final boolean runRenamePass(SchemaInfoset[] siss, XSDWorkspace workspace) throws WMDocumentException {
        // The list and index are given to the workspace before they are filled; the workspace
        // holds these same objects, so entries added below are visible to it during renaming.
        ArrayList<SchemaInfoset> list = new ArrayList<SchemaInfoset>();
        workspace.setRenameFileList(list);
        HashMap<String, Integer> fileIndex = new HashMap<String, Integer>();
        workspace.setFileIndex(fileIndex);

        //organize rename order for files
        for (int i=0; i < siss.length; i++) {
            SchemaInfoset sis = siss[i];
            //any file with a redefine needs to go thru rename; similarly 'redefineTargets' must be parsed as well
            fileIndex.put(sis.getSource().getUsage(), new Integer(i));
            // Only redefine targets that contain no redefine themselves are queued at first, and
            // each is marked processed as it is queued.
            if (siss[i].isRedefineTarget() && !sis.containsRedefine()) {
                //rename redefineTargets that havent been processed
                sis.markProcessed();
                list.add(sis);
            }
        }

        //rename redefine targets; caveat that a file can be redefined more than once
        while(list.size() > 0) {
            // Entries are taken from the front, so sources are renamed in the order they were
            // queued.
            SchemaInfoset cur = list.remove(0); //get a redefineTarget

            if (!cur.isRedefineTarget()) continue; //filenames in list could have already been processed
            //Switch context
            workspace.pushCurrent(cur);
            String tns = cur.getTargetNamespace();
            if (tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString())) {
                cur.setTargetNamespace(null);
                tns = null;
            }
            // Renaming runs with this target as the current infoset, in the same push-and-pop
            // bracket as the other passes.
            SLAVE.rename(cur.getSchema(), workspace, null);
            workspace.popCurrent();
        }

        return (workspace.getErrors() == null);
    }
 

    /*
     * Formalize the transients into an NS tree.
     */
    static final void formalize(XSDWorkspace workspace, String originURI) {
        // URI and schema pairs are cleaned up before they are enumerated, so only the pairs that
        // remain are registered.
        workspace.cleanupURISchemaPairs();
        Enumeration schemas = workspace.uriSchemaPairs.elements();

        Namespace ns = workspace.ns;
        while(schemas.hasMoreElements()) {
            NSSchema aSchema = (NSSchema)schemas.nextElement();
            try {
                // Every registered schema gets the origin URI; when one is given, the schema is
                // also made unmodifiable.
                aSchema.setOriginURI(originURI);
                if (originURI != null) aSchema.setModifiable(false);
                // An NSException from one schema is swallowed, so the remaining schemas are still
                // registered and the failure is not reported.
                ns.registerSchema(aSchema);
            } catch(NSException nse) {}
        }
    }
    
    
    private final static boolean validateIncomingXSD() {     
        // The property is read only on the first call; an absent property keeps the default true.
        if (!_readSystemProperties) {        
            if (System.getProperties().containsKey(XSDCompiler.SYS_VALIDATE_INCOMING_XSD)) {
                // Parsed with Boolean(String), so only "true" in any letter case enables
                // validation; "TRUE" gives true, while "yes" or "1" gives false.
                _validateIncomingXSD = new Boolean(System.getProperty(XSDCompiler.SYS_VALIDATE_INCOMING_XSD)).booleanValue();
            }
            _readSystemProperties = true;
        }
        return _validateIncomingXSD;    
    }
}
