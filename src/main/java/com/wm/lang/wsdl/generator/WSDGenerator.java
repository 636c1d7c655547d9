package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.util.Name;

/**
 * <code>WSDGenerator</code> Generates WSDL source code from a WSD
 * Object.<br>
 * Uses CreateXSD to generate the XSD portion of the WSDL.
 */
public class WSDGenerator implements WSDLKeys {

    /**
     * Generate WSDL from the WSD object.
     *
     * @param wsd The Webservice Descriptor used to generate the WSDL
     * @return the WSDL document
     * @exception WSDException if an error occurs while generating
     * the WSDL document
     */
    public IData generate(WSD wsd) throws WSDException
    {
        return generate(wsd, null, false);
    }

  /**
   * Generate WSDL from the WSD object.
   *
   * @param wsd The Webservice Descriptor used to generate the WSDL
   * @param duplicatesInPipeline if true the resolved duplicates are added to the result
   * @return the WSDL document
   * @exception WSDException if an error occurs while generating
   * the WSDL document
   */
   public IData generate(WSD wsd, boolean duplicatesInPipeline)
        throws WSDException
    {
        return generate(wsd, null, duplicatesInPipeline);
    }

    public IData generate(WSD wsd, NSWSDescriptor newWSD, boolean duplicatesInPipeline)
        throws WSDException
    {
        WSDContext context = new WSDContext();      
        // The descriptor may be null; it is passed on to CreateXSD when types are generated.
        context.setWSDescriptor( newWSD );
    
        generate(wsd, context);
        return context.packageWSD(duplicatesInPipeline);
    }
  
 
    /**
     * Generates the WSDL source code into the WSDContext.wsdSrc object.
     *
     * @param wsd the source WSD Object
     * @param context the WSDContext
     * @exception WSDException if an error occurs while generating
     * the WSDL
     */
    static void generate(WSD wsd, WSDContext context) throws WSDException
    {

        // Get the elements of the the WSD
        Binding[]   bindings   = wsd.getBindings();
        Service[] svcs  = wsd.getServices();
        Folder[] folders = wsd.getFolders();
        Message[] msgs  = wsd.getMessages();
        String targetNS = wsd.getTargetNamespace();
        // A WSD with no target namespace falls back to the null-namespace marker and is then
        // mapped to the default namespace.
        if ( targetNS == null)
            targetNS = SourceBuilders.NULLNS;
        
        Name uri = Name.create(targetNS);
        Name prefix = Name.create("tns");
        
        if (!targetNS.equals(SourceBuilders.NULLNS))
        {
            context.addNamespaceDeclaration(uri, prefix);
        } 
        else 
        {
            // The "tns" prefix is bound either to the WSD's namespace or to the default namespace,
            // never to the null marker.
            uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
            context.addNamespaceDeclaration(uri, prefix);
        }   
        context.setTargetNS(uri);
        // set up standard prefixes
        context.addNamespaceDeclaration(WSDL_NSURI, WSDL_PREFIX);
        context.addNamespaceDeclaration(SOAP_NSURI, SOAP_PREFIX);
        context.addNamespaceDeclaration(HTTP_NSURI, HTTP_PREFIX);
        context.addNamespaceDeclaration(MIME_NSURI, MIME_PREFIX);
    
        context.addNamespaceDeclaration( WSDL_NSURI, WSDL_PREFIX  );    
        context.addNamespaceDeclaration( SCHEMA_REC_NS, Name.create( "xsd" ) );
        
        // Assign names to the folders
        for(int i = 0; i < folders.length; i++)
        {
            // Folder names are assigned before any messages are generated, so later builders can
            // rely on them.
            PortTypeSrcBuilder.setName(folders[i], context);
        }
        
        // Add types and <WSDL:message> elements
        if (msgs != null)
        {
            context._msgs = msgs;
            TypesSrcBuilder.generate(context);
            // Type generation can rename message types, so the updated messages from the context
            // are used from here on.
            msgs = context._msgs;
            for(int i = 0; i < msgs.length; i++)
                MessageSrcBuilder.generate(msgs[i], context);
        }

        // Add PortType elements
        for(int i = 0; i < folders.length; i++)
            PortTypeSrcBuilder.generate(folders[i], context);
 
        // Add binding elements
        for(int i = 0; i < bindings.length; i++)
            BindingSrcBuilder.generate(bindings[i], context);
 
        // Add service elements
        for(int i = 0; i < svcs.length; i++)
            ServiceSrcBuilder.generate(svcs[i], context);

        /*
         * Add WSDL element, plus namespace declarations. This is written
         * last, once all used namespaces are known.
         */
        DefinitionSrcBuilder.generate(wsd, context);
    }
}
