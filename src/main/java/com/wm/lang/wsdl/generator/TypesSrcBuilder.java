package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderException;
import com.wm.xsd.coder.XSDCoderFactory;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.util.CreateXSD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * <code>TypesSrcBuilder</code> is responsible for writing the type element
 * of the WSDL document.  The &lt;types&gt; element declares schema
 * components and user-defined data types to facilitate 
 * transmission of web service parameters and data structures.
 */
public class TypesSrcBuilder extends SourceBuilders
{

    /**
     * The XSD declaration string for an XSDSchema element.
     */
    final static String SCHEMA_OPEN =
        "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";

    /**
     * The XSD element tag for a wsdl:types element.
     */
    final static String TYPE_OPEN = "<wsdl:types>";
    
    /**
     * The XSD wsdl:types closing tag.
     */
    final static String TYPE_CLOSE = "</wsdl:types>";
    
    /**
     * The XSD xsd:schema closing tag.
     */
    final static String SCHEMA_CLOSE = "</xsd:schema>";

    /**
     * The XSD include statement if a schema file is needed.
     */
    final static String INCLUDE_DEFAULT =
        "<xsd:include schemaLocation=\"{0}.xsd\"/>";

    /**
     * Generates the types element of the WSDL source code.<p>
     *
     * The types declares schema components and user-defined data types to
     * facilitate transmission of web service parameters and data structures.
     *
     * @param   context the WSDL Workspace in which to generate wsdl source.
     * @throws  WSDException if any error occured generating the types source.
     */
    static void generate(WSDContext context) throws WSDException
    {
        // Indentation level 1 for wsdl:types inside wsdl:definitions.
        int padding = 1;
        StringBuffer sb = context._wsdSrc;
        String src = Strings.cat(composePadding(padding),TYPE_OPEN);
        
        sb.append(src);

        try
        {
            //Call the XSDCoder to generate XSD
            padding++;
            // CreateXSD may rename duplicate types, so the messages it returns replace the ones in
            // the context.
            IData coderResult = CreateXSD.generateXSD(
                context._msgs,
                context.getTypeNameUri(),
                8,
                context.getWSDescriptor());
            IDataCursor idc = coderResult.getCursor();
            
            //Update context member variables to reflect changes to messages.
            context._duplicatesResolved =
                (HashMap) IDataUtil.get(idc, "DUPLICATES_RESOLVED");
            context._msgs = (Message[])IDataUtil.get(idc, "msgs");

            String xsd = IDataUtil.getString(idc, "xsd");
            IData[] mapWarnings = (IData[]) IDataUtil.get(idc, "warnings");

            //Publish warnings from CreateXSD to context.
            if(mapWarnings != null)
            {
                for(int i = 0; i < mapWarnings.length; i++)
                {
                    IDataCursor wdc = mapWarnings[i].getCursor();
                    context.addWarning(IDataUtil.getString(wdc, "warningMessage"));
                }
            }

            sb.append(xsd);
            // The imports are built from the rebuilt messages, so this call must come after _msgs
            // is updated above.
            String import_schema = generateSchemaImports(context, 8);
            sb.append(import_schema);
        }
        catch(Exception e)
        {
            // Only the localized message is kept; the original exception type and stack trace are
            // lost.
            throw new WSDException(e.getLocalizedMessage());
        }
        
        padding--;

        sb.append(composePadding(padding));
        sb.append(TYPE_CLOSE);
        context.setWSDSrc(sb);

    }  
    
    /**
     * Generate import statements corresponding to any referenced xsd's
     * for the Schema Document.
     *         
     */
    static String generateSchemaImports(WSDContext context, int initialpadding)
        throws IOException, XSDCoderException
    {
        String schema_imports = "";
        Message[] msgs = context._msgs;
        // With no messages, nothing is imported and an empty string is returned.
        if(msgs == null)
            return schema_imports;
        
        HashMap import_schemas = new HashMap(4);
        Namespaces namespaces = XSComponentFactory.createNamespaces();
        for(int i = 0; i < msgs.length; i++)
        {
            Vector xsd_url_array = msgs[i].getXSDUrlPairs();
            if(xsd_url_array != null)
            {
                for(int index = 0; index < xsd_url_array.size(); index++)
                {
                    String[] xsd_url = (String[]) xsd_url_array.get(index);
    
                    //Check to see if we have a matching schema present.  If not, then create one.
                    Object schema_object = import_schemas.get(msgs[i].getTypeNameURI());
                    XSSchema schema = null;
                    if(schema_object == null)
                    {
                        // Create a new XSSchema for this message.
                        String nameURI = msgs[i].getTypeNameURI();
                        if (nameURI != null)
                        {
                            Name schema_name = Name.create(nameURI);
    
                            if(schema_name != null)
                            {
                                schema = XSComponentFactory.createSchema(schema_name.toString());
                                //Add schema to list.
                                import_schemas.put(nameURI, schema);
                                namespaces.put(schema_name, null);
                            }
                        }
                    } 
                    else // only add imports if schema exist
                    {
                        schema = (XSSchema) schema_object;
                    }
                     
                    if (schema != null)
                    {
                        //Create the import.
                        XSImport imprt = XSComponentFactory.createImport(Name.create(xsd_url[0]));
                        imprt.setSchemaLocation(xsd_url[1]); 
                        
                        // An import counts as a duplicate only when both its namespace and its
                        // schema location match an existing import.
                        boolean duplicate_import = false;
                        // Check to see if the same import has already been added
                        XSImport[] imports = schema.imports();
                        for(int x = 0; x < imports.length; x++)
                        {                     
                            if (imports[x].getNamespace().equals(imprt.getNamespace()))
                            {
                                if (imports[x].getSchemaLocation().equals(imprt.getSchemaLocation()))
                                    duplicate_import = true;
                            }                          
                        }
                        
                        //Add the import.
                        if(!duplicate_import)
                        {
                            schema.addImport(imprt);    
                            namespaces.put(imprt.getNamespace(), null);
                        }
                    }
                }
            }
        }
    
        // The map gives no iteration order, so the order of the emitted schemas is unspecified.
        XSSchema[] schemata = new XSSchema[import_schemas.size()];
        Iterator schemaIterator = import_schemas.values().iterator();
        int index = 0;
        while(schemaIterator.hasNext())
        {
            schemata[index] = (XSSchema) schemaIterator.next();
            index++;
        }
        IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
        coder.setInitialPadding(initialpadding);
        coder.setMakeItPretty( true);
       
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
    
        coder.encode(stream, schemata, namespaces);
        // The coder writes bytes; they are decoded back as UTF-8.
        schema_imports = stream.toString("UTF8");

        return schema_imports;
    }

}
