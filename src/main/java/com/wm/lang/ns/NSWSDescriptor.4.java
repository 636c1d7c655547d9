package com.wm.lang.ns;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.schema.xsd.XSDXercesCompiler;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSContext;
import com.wm.lang.websvc.WSMessage;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.ISImportsResolver;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.WSDLSource;
import com.wm.lang.wsdl.WSDSourcePackager;
import com.wm.lang.wsdl.WSDUtil;
import com.wm.lang.wsdl.WsdlMerger;
import com.wm.lang.wsdl.WsdlMergerCompatibility;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.xml.sax.InputSource;

public class NSWSDescriptor extends NSNode implements Modifiable, HasOriginURI
{
	private static boolean debug = Boolean.parseBoolean(System.getProperty("watt.server.WSDL.debug","false"));
	private WSDLSource[] _externalWSDLSources;
	private NamespaceDecl[] _nsdecls;
	Boolean _compatibilityModeEnabled;
	private boolean _validateUsingXerces;

	public static enum Version { _7_1_X, _8_0, _8_2, _9_0,_9_5, _9_6, _9_7, _9_8 }


	// last generated definition, searched when a single imported WSDL is requested
	private Definition _wsdlDefinition = null;


	// cached namespace-to-prefix mappings
	private HashMap<String, String>  _namespaces;

	// bindings of this descriptor

	private Vector<WSBinder>        _binders;


	public Vector<QName> getHeaderQNames(String operationname, boolean inbound)
	{

		Vector<QName> headers = new Vector<QName>();

		WSOperation operation =  findOperation(operationname, null);

		if (operation!=null)
		{
			WSMessage message = null;

			if (inbound)
				message = operation.getWSRequest();
			else
				message = operation.getWSResponse();

			if (message!=null)
			{
				String[] headernames = message.getHeaderNames();
				for (int i=0; i<headernames.length; i++)
				{
					// headernames may be in the form {namespaceURI}LocalName
					String headerlocalpart = headernames[i];
					String headernamespace = "";

					// A header name like "{urn:a}Hdr" gives namespace "urn:a" and local part
					// "Hdr"; a name without '}' keeps an empty namespace.
					int indx = headernames[i].indexOf('}');
					if (indx>-1)
					{
						headerlocalpart = headernames[i].substring(indx+1);
						headernamespace = headernames[i].substring(1,indx);
					}

					headers.add(new QName(headernamespace,headerlocalpart));
				}
			}
		}
		return headers;
	}

	private static final String[] fieldtypenames =
		{
		"anyType",
		"string",
		"record",
		"object",
		"recref",
		};

	private static final String[] objecttypes =
		{
		"anyType",
		"boolean",
		"byte",
		"string",
		"double",
		"float",
		"int",
		"long",
		"short",
		"dateTime",
		"byte",
		"decimal",
		"integer",
		"base64Binary"
		};

	public String getDefaultPrefix()
	{
	    Map<String, String> nsMap = getNamespaceMap();
	    // The prefix mapped to the target namespace comes from the namespace map, with "tns" used
	    // when it is missing or empty.
	    String prefix = (String)nsMap.get(getTargetNamespace());
	    if(prefix != null && !prefix.equals("")) { return prefix; }
	    return "tns";
	}

	/**
	 * Compiles and returns the wsdl contained within this namespace node using the
	 * supplied import location String.
	 * @param importLocation String
	 * @return String
	 */
	public String writeWSDL(String importLocation) throws NSException
	{
	   return WSDUtil.convertWSDLBytesToString(writeWSDLAsBytes(importLocation));
	}

	/**
	 * Compiles and returns the wsdl contained within this namespace node using the
	 * supplied import location String.
	 * @param importLocation String
	 * @return byte[]
	 */
	public byte[] writeWSDLAsBytes(String importLocation) throws NSException
	{
	   if(importLocation != null)
	   {
	       // if importLocation has the fragment ?wsdl=filename then find the WSDLDef for that
           // filename, so that you can write only that WSDL as the result

           int indexOfWSDL = importLocation.toLowerCase().indexOf("?wsdl=");
           if ( indexOfWSDL != -1)
           {

               // A "?wsdl=" location (matched without regard to case) names one imported document,
               // which is looked up in the definition cached by the last writeWSDL call; if none
               // has been generated yet or nothing matches, printDefinitionObject throws.
               Definition def = searchWSDLDefinition( _wsdlDefinition, importLocation, null );
               return printDefinitionObject(def);
           }

           // otherwise return the external source with the matching location
		for (WSDLSource wsdlSource : _externalWSDLSources) {
			if(wsdlSource.getLocationURI() != null) {
				if(wsdlSource.getLocationURI().equals(importLocation)) {
					return wsdlSource.getSource();
				}
			}
		}
		// An unmatched location yields an empty array instead of an exception;
		// _externalWSDLSources must be non-null on this path.
		return new byte[0];
	   }
	   return WSDUtil.convertWSDLStringToBytes(writeWSDL());
	}

	/**
	 * Depth-first search of the import tree for an import whose location ends with name; visited
	 * base URIs stop cycles, and a null name returns the root itself.
	 */
	private Definition searchWSDLDefinition(Definition wsdlDefinition,
                    String name, List<String> visitedDefinitions)
	{
        if( wsdlDefinition == null ) return null;
        if( name == null ) return wsdlDefinition;

        if( visitedDefinitions == null ) visitedDefinitions = new ArrayList<String>();
        if( visitedDefinitions.contains( wsdlDefinition.getDocumentBaseURI() ) ) return null;
        visitedDefinitions.add( wsdlDefinition.getDocumentBaseURI() );

        Definition importedDefinition = null;

        // get imports
        Iterator<?> iter = wsdlDefinition.getImports().values().iterator();
        List<?> importsList = null;
        Import wsdlImport = null;

        while ( iter.hasNext() )
        {
            importsList = (List)iter.next();

            Iterator<?> valuesIter = importsList.iterator();

            while ( valuesIter.hasNext() )
            {
                wsdlImport = (Import)valuesIter.next();

                // Matching is by suffix, so a short name can match the first of several imports
                // sharing that ending.
                if (wsdlImport.getLocationURI().endsWith( name ))
                {
                    importedDefinition = wsdlImport.getDefinition();
                    break;
                }
                else
                {
                    importedDefinition =
                        searchWSDLDefinition(
                                       wsdlImport.getDefinition(),
                                       name, visitedDefinitions);

                    if (importedDefinition != null)
                        break;
                }
            } // end while (valuesIter wsImport)

            if( importedDefinition != null )
                return importedDefinition;

        } // end while (iter importlists)

        return importedDefinition;
    }

   private byte[] printDefinitionObject(Definition definition) throws NSException
   {
	String wsdName = getNSName().getNodeName().toString();
	if(definition == null) {
		throw new NSException(NSWebsvcExceptionBundle.class,
                NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                new Object[] { wsdName, ""});
	}
	try
	{
		return WSDUtil.printDefinitionObject(definition);
	}
	catch(Exception e)
	{
                throw new NSException(NSWebsvcExceptionBundle.class,
                        NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                        new Object[] { wsdName, e.getLocalizedMessage()});
	}
   }

	/**
	 * Use to view the wsdl contained within this namespace node.
	 * @return String
	 */
	public String writeWSDL() throws NSException
	{
	    WSContext wsdc = new WSContext(this);

        validateInternal();

		String wsdl = "";
		try
		{
			wsdl = WSDUtil.convertWSDLBytesToString(printDefinitionObject(toDefinition(wsdc)));
		}
		catch (NSException nse)
		{
			throw nse;
		}
		catch(Exception e)
		{
			throw new NSException(NSWebsvcExceptionBundle.class,
		                      NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
		                      new Object[] {getNSName().getNodeName().toString(), e.getLocalizedMessage()});
		}

		// rewrite SOAP-encoded array types generated as <complexContent>;
	    // use the wsdc to resolve the prefixes
		WSBinder[] binders = getBinders();
		if (binders != null && binders.length > 0)
		{
			boolean hasEncodedBinding = hasEncodedBinding();

			String xsdprefix = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
			String wsdlPrefix = wsdc.getPrefix("http://schemas.xmlsoap.org/wsdl/");

			if (isRawArray() == false)
			{
				int indx = 0;
				String soapEncPrefix = "SOAP_ENC";

				// Each pass finds the next "SOAP_ENC:Array" at or after indx and rewrites the
				// complexType around it; the loop stops when no further occurrence exists or when
				// the enclosing complexType or its complexContent end cannot be found.
				while(indx < wsdl.length())
				{
					indx = wsdl.indexOf(soapEncPrefix+":Array",indx);
					if (indx>-1)
					{
						// The enclosing complexType is the last "<xsd:complexType" opening before
						// the array reference, with the prefix taken from the WSContext rather
						// than hard-coded.
						int start =  wsdl.substring(0,indx).lastIndexOf("<"+xsdprefix+":complexType");
						if (start > -1)
						{
							String orgDef = "";

							// check the current position and go to the beginning of the complexType,
							// if the type is already processed, skip this array type.
							if(hasEncodedBinding)
							{
								// get the original definition which is going to be repalced for encoded bindings
								int complexTypeEnd = wsdl.substring(indx).indexOf("</"+xsdprefix+":complexType");
								orgDef = wsdl.substring(start, indx + complexTypeEnd);
								orgDef = orgDef + "</"+xsdprefix+":complexType>";

								// On an encoded binding a type already renamed to ArrayOfENC or
								// TableOfENC was appended by an earlier pass, so it is skipped by
								// moving indx past its end; without this the loop would keep
								// finding its own output.
								if(orgDef.startsWith("<"+xsdprefix+":complexType name=\"ArrayOfENC") || orgDef.startsWith("<"+xsdprefix+":complexType name=\"TableOfENC"))
								{
									indx = start+orgDef.length();
									continue;
								}
							}

							String newdef = null;
							// The first quoted value after the complexType opening is taken as the
							// type name, so the name attribute must come first in the generated
							// tag.
							int namestart = wsdl.indexOf("\"",start);
							int nameend = wsdl.indexOf("\"", namestart+1);

							int end = wsdl.indexOf(">",start);

							// skip a newline after the opening tag
							if (wsdl.charAt(end+1) == '\n')
								end++;

							String realtype = "";

							String ccend = "</"+xsdprefix+":complexContent";

							int complexcontent = wsdl.indexOf(ccend,end);
							int complexcontentEnd = wsdl.indexOf(">",complexcontent);

							if ((complexcontent > -1) && (complexcontentEnd > -1))
							{
								String cc = wsdl.substring(end+1,complexcontentEnd+1);

								int typeindx = cc.indexOf(wsdlPrefix + ":arrayType");

								// The search moves from the arrayType attribute to its opening
								// quote; if arrayType is absent, indexOf(-1) starts at 0 and finds
								// the first quote in the content instead.
								typeindx = cc.indexOf("\"", typeindx);

								if (typeindx>-1)
								{
									int closequote = cc.indexOf("\"",typeindx+1);
									if (closequote>-1)
										realtype = cc.substring(typeindx+1,closequote);

									// Trailing "[]" pairs are stripped, so "xsd:string[][]"
									// becomes "xsd:string" and the item element carries the plain
									// item type.
									while(realtype.endsWith("[]")) {
										realtype = realtype.substring(0,realtype.length()-2);
									}
								}
							}
							else
							{
								break; // stop processing ad-hoc type generation
							}

							// A "[,]" suffix marks a two-dimensional array, which is written as a
							// nested sequence of rows holding items.
							if (realtype.endsWith("[,]"))
							{
								realtype = realtype.substring(0,realtype.length()-3);

								// namestart+6 skips the opening quote and five more characters of
								// the type name; for name="TableOfString" this gives
								// "ArrayString".
								String arrayname = "Array"+wsdl.substring(namestart+6,nameend);

								newdef = "<"+xsdprefix+":sequence>\n" +
								       "\t\t\t<"+xsdprefix+":element name=\""+arrayname+"\" maxOccurs=\"unbounded\">\n" +
								       "<"+xsdprefix+":complexType>\n" +
								       "<"+xsdprefix+":sequence>\n" +
								       "<"+xsdprefix+":element name=\""+arrayname+"Item\""+" type=\""+realtype+"\""+" maxOccurs=\"unbounded\""+"/>"+
								       "</"+xsdprefix+":sequence>\n"+
								       "</"+xsdprefix+":complexType>\n" +
								       "</"+xsdprefix+":element>\n" +
								       "\t\t</"+xsdprefix+":sequence>";
							}
							else
							{
							    String arrayTypeName = wsdl.substring(namestart + 1, nameend);
								
                                                                String realTypePrefix="", realTypeLocalName="";
                                                                // Only a prefix in front of the first colon is split
                                                                // off; an unprefixed item type leaves both parts
                                                                // empty, and the empty prefix is then treated as
                                                                // differing from the xsd prefix.
                                                                int realTypePrefixIndex = realtype.indexOf(':');
                                                                if (realTypePrefixIndex>0) {
                                                                	realTypePrefix = realtype.substring(0, realTypePrefixIndex);
                                                                	realTypeLocalName = realtype.substring(realTypePrefixIndex+1);
                                                                }
                                                                // check if array item type is in a different namespace than xsd
								if (realTypePrefix != null && !realTypePrefix.equals(xsdprefix)) 
								{
									String realTypeNamespace = null;
									// find the namespace of the realTypePrefix
								    for(int i = 0; i < _nsdecls.length; i++)
									{
										// The item type's prefix is resolved through the namespace
										// declarations of this descriptor; if none matches,
										// realTypeNamespace stays null when building the QName.
										if (realTypePrefix.equals(_nsdecls[i].getPrefixWm().toString())) 
										{
											realTypeNamespace = _nsdecls[i].getUri().toString();
											break;
										}
									}
									
									com.wm.util.QName realTypeQName = com.wm.util.QName.create(realTypeNamespace,realTypeLocalName);
								    HashMap<com.wm.util.QName, com.wm.util.QName>  duplicatesResolved = wsdc.getDuplicatesResolved();
									// check if this QName had duplicates
									if (duplicatesResolved!=null && duplicatesResolved.containsKey(realTypeQName)) 
									{
											//  get the original name of the array item type
											String originalTypeName = ((com.wm.util.QName)(duplicatesResolved.get(realTypeQName))).getNCName();
											// write the original name to the arrayTypeName
											arrayTypeName = arrayTypeName.replace(realTypeLocalName, originalTypeName);
									}
									
								}
								
								newdef = "<"+xsdprefix+":sequence>\n\t\t\t<"+xsdprefix+":element name=\""+arrayTypeName+"Item\" type=\""+realtype+"\" maxOccurs=\"unbounded\"/>\n\t\t</"+xsdprefix+":sequence>\n";
							}

							if(hasEncodedBinding)
							{
								String cTEnd = "</"+xsdprefix+":complexType>";

								// rename complex type to ENC type (e.g. ArrayOfString with name=ArrayOfENCString)
								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"ArrayOf", "<"+xsdprefix+":complexType name=\"ArrayOfENC");
								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"TableOf", "<"+xsdprefix+":complexType name=\"TableOfENC");

								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"ArrayOfENCENC", "<"+xsdprefix+":complexType name=\"ArrayOfENC");
								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"TableOfENCENC", "<"+xsdprefix+":complexType name=\"TableOfENC");

								String wsdlStartPart = wsdl.substring(0,end+1);
								String wsdlEndPart = wsdl.substring(complexcontentEnd+1);

								// The first closing complexType after the complexContent belongs
								// to the rewritten type and is removed here, because cTEnd is
								// emitted again before orgDef.
								wsdlEndPart = wsdlEndPart.replaceFirst(cTEnd, "");

								// add proper original definition for encoded, and skip a new type
								wsdl = wsdlStartPart + newdef + cTEnd + "\n" +  orgDef + wsdlEndPart;

								// set the indx to the new position, so continue from there
								indx = wsdl.indexOf(orgDef) + orgDef.length();
							}
							else
							{
								// For literal-only bindings the complexContent block is replaced
								// in place by the sequence, and indx stays where it was, so the
								// search resumes from the same point in the shortened string.
								wsdl = wsdl.substring(0,end+1) +
							   	   	   newdef +	wsdl.substring(complexcontentEnd+1);
							}
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}
				}

				if (hasEncodedBinding)
				{
					// rename array type references (e.g.tns:ArrayOfString will be tns:ArrayOfENCString)
					String tnsPrefix = wsdc.getTNSPrefix();

					// References to array types throughout the document are pointed at the ENC
					// copies; the ENCENC pass undoes double renaming of names that already held
					// ENC.
					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":ArrayOf", "type=\""+tnsPrefix+":ArrayOfENC");
					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":TableOf", "type=\""+tnsPrefix+":TableOfENC");

					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":ArrayOfENCENC", "type=\""+tnsPrefix+":ArrayOfENC");
					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":TableOfENCENC", "type=\""+tnsPrefix+":TableOfENC");

				}
			}

			if (!hasEncodedBinding) {
				// remove soap encoding schema import:
				// <xsd:import namespace="http://schemas.xmlsoap.org/soap/encoding/"/>
				int importIndex = wsdl.indexOf("<" + xsdprefix + ":import");
				// Every xsd:import is scanned, but only self-closing ones naming the SOAP encoding
				// namespace are removed, because that schema is only needed by encoded bindings.
				while(importIndex > -1 ) {
					int endTagIndex = wsdl.indexOf("/>", importIndex);

					if (endTagIndex <= -1 ) {
						break;
					}

					if (wsdl.substring(importIndex, endTagIndex).indexOf("\"http://schemas.xmlsoap.org/soap/encoding/\"") > -1) {
						// Searching resumes at endTagIndex in the shortened string; that offset
						// can lie past the next import after a removal, so adjacent imports may be
						// missed.
						wsdl = wsdl.substring(0, importIndex) + wsdl.substring(endTagIndex + 2);
					}

					importIndex = wsdl.indexOf("<" + xsdprefix + ":import", endTagIndex);
				}
			}
		}

		WSDLReader wsdlreader = null;
		Definition internalWSDLDefinition;
		try
		{
			wsdlreader = JavaxWSDLUtils.getWSDLReader(debug);
			internalWSDLDefinition = null;
		}
		catch(Exception e)
		{
                throw new NSException(NSWebsvcExceptionBundle.class,
                        NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                        new Object[] { getNSName().getNodeName().toString(), e.getLocalizedMessage()});
		}

		try {
			// The rewritten text is parsed again so the merge and the imported-definition search
			// work on a javax.wsdl Definition rather than on the string.
			internalWSDLDefinition = wsdlreader.readWSDL(buildWSDLURL(getNSName()), new InputSource(new StringReader(wsdl)));
		}
		catch(WSDLException e) {
                throw new NSException(NSWebsvcExceptionBundle.class,
                        NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                        new Object[] { getNSName().getNodeName().toString(), e.getLocalizedMessage()});
		}

		boolean compatiblity = false;
		// WSD types 2 and 3 carry an external WSDL that the internal definition is merged into;
		// the merged external definition becomes the printed result and the cached
		// _wsdlDefinition.
		if(getWSDType() == 2 || getWSDType() == 3)
		{
			try
			{
				Definition externalWSDLDefinition = null;

				if(getExternalWSDLSources() != null) {
					externalWSDLDefinition = wsdlreader.readWSDL(new ISImportsResolver(getExternalWSDLSources()));
				}
				else {
					externalWSDLDefinition = wsdlreader.readWSDL(getExternalWSDLURL(), new InputSource(new StringReader(getExternalWSDL())));
				}
				WsdlMerger wsdlMerger = new WsdlMerger();
				wsdlMerger.mergeWSDL(internalWSDLDefinition, externalWSDLDefinition, this);

				wsdl = WSDUtil.convertWSDLBytesToString(printDefinitionObject(externalWSDLDefinition));

				// keep the merged definition
				_wsdlDefinition = externalWSDLDefinition;
			}
			catch(NSException nse) { throw nse; }
			catch(Exception e) {
				// merge failed, fall back to compatibility mode where allowed
				Map internalMessages = internalWSDLDefinition.getMessages();

				// always fail from 8.2 and above, without compatibility mode, or when the internal WSDL has messages
				if(isVersionSameOrAbove(Version._8_2) || (!_compatibilityModeEnabled) || (internalMessages != null && !(internalMessages.isEmpty())))
				{
					throw new NSException(NSWebsvcExceptionBundle.class,
							              NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
							              new Object[] { getNSName().getNodeName().toString(), e.getLocalizedMessage()});
				}

				compatiblity = true;
			}
		}
		else
		{
			_wsdlDefinition = internalWSDLDefinition;
		}

		if(compatiblity)
		{
			wsdl = new WsdlMergerCompatibility().mergeWSDL(wsdl,
				getExternalWSDL(),
				getWSDLURL(),
				getExternalWSDLURL() ,
				getWSDType());
		}
		else
		{
                        byte[] wsdlBytes = WSDUtil.convertWSDLStringToBytes(wsdl);
			// Schema validation runs only on the normal path; compatibility output is never
			// validated.
			validateWSDLSchemas(wsdlBytes);
		}

		// cache namespace-to-prefix mappings
		_namespaces = wsdc.getNamespaces();

		return wsdl;
	}

	public void validateOperationLookup(Definition definition) throws NSException
	{
		if(_binders != null)
		{
			for(WSBinder binder : _binders)
				binder.validateOperationLookup(definition);
		}
	}

	private void validateWSDLSchemas(byte[] wsdlBytes) throws NSException
	{
		boolean validateWSDLSchemas = _validateUsingXerces;

		if(!validateWSDLSchemas)
		{
			return;
		}

		try
		{
			Document wsdlDoc = new Document(new ByteArrayInputStream(wsdlBytes), null, null, false, true);

			String contextURI = getExternalWSDLURL();
			ISImportsResolver importsResolver = null;

			if(_externalWSDLSources != null)
			{
				for(WSDLSource wsdlSource : _externalWSDLSources)
				{
					// A type 1 source supplies the context URI used to resolve relative imports
					// during validation, taking precedence over the external WSDL URL.
					if(wsdlSource.getType() == 1)
					{
						contextURI = wsdlSource.getContextURI();
						break;
					}
				}

				importsResolver = new ISImportsResolver(this, wsdlBytes, contextURI);
			}

			IData oldWSD = WSDSourcePackager.build(wsdlDoc, contextURI, importsResolver);

			IData[] xsdArray = WSDSourcePackager.getXSDArray(oldWSD, importsResolver);

			XSDSource[] xsd = new XSDSource[xsdArray.length];

			for (int i = 0; i < xsdArray.length; i++)
			{
				xsd[i] = new XSDSource();
				IDataUtil.copy(xsdArray[i], xsd[i]);
			}

			// The returned Values has "isSuccessful" and, on failure, an "errors" array; failure
			// with a null errors array returns without throwing.
			Values schemaResult = XSDXercesCompiler.compile(xsd, true);

			boolean successful = schemaResult.getBoolean("isSuccessful");

			if(successful)
			{
				return;
			}

			Values[] schemaErrors = (Values[])schemaResult.get("errors");

			if(schemaErrors != null)
			{
				String temp = "";

				for(int index = 0; index < schemaErrors.length; index++)
				{
                                        IDataCursor erroridc = schemaErrors[index].getCursor();
					Object path = IDataUtil.get(erroridc, "pathName");

					if(path == null)
						path = IDataUtil.get(erroridc, "identifier");

					temp += IDataUtil.get(erroridc, "errorMessage") + " [" + path + "]" + "\n";
					erroridc.destroy();
				}
				JournalLogger.logDebugPlus(5, 9999, 81, "Generated WSDL:" + WSDUtil.convertWSDLBytesToString(wsdlBytes));

                throw new NSException(NSWebsvcExceptionBundle.class,
                         NSWebsvcExceptionBundle.WSDL_SCHEMA_VALIDATION_EXCEPTION,"",
                         new Object[] {getNSName().getNodeName().toString(), temp} );
			}
		}
		catch(Exception e)
		{
			// Every failure, including the validation NSException built above, is wrapped in a new
			// NSException.
			throw new NSException(e);
		}
	}

	private boolean hasEncodedBinding()
	{
        boolean hasEncodedBinding = false;

		WSBinder[] binders = getBinders();
		if (binders != null && binders.length > 0)
		{
			for (int i = 0; i < binders.length; i++)
			{
				// Any binding whose use is not exactly "literal", including a null use, counts as
				// encoded.
				if (!"literal".equals(binders[i].getBindingUse()))
				{
					hasEncodedBinding = true;
					break;
				}
			}
		}

		return hasEncodedBinding;
	}

	public boolean hasJMSBinding()
	{
		boolean hasJMSBinding = false;

		WSBinder[] binders = getBinders();
		if (binders != null && binders.length > 0)
		{
			for (int i = 0; i < binders.length; i++)
			{
				if ("jms".equalsIgnoreCase(binders[i].getTransportType()))
				{
					hasJMSBinding = true;
					break;
				}
			}
		}

		return hasJMSBinding;
	}

	static private Values nsDecls = null;
	private static final String tabstring = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

	/**
	 * The shared declarations are built lazily once under the class lock; callers receive the same
	 * mutable instance.
	 */
	static synchronized public Values getNSDecls()
	{
		if(nsDecls == null)
		{
			nsDecls = new Values();
			nsDecls.put("wsdl", Name.create("http://schemas.xmlsoap.org/wsdl/"));
			nsDecls.put("xsd",Name.create("http://www.w3.org/2001/XMLSchema"));
			nsDecls.put("xml",Name.create("http://www.w3.org/XML/1998/namespace"));
			nsDecls.put("xsi",Name.create("http://www.w3.org/2001/XMLSchema-instance"));
		}
		return nsDecls;
	}

        static final String WATT_CHECK_ACLS_INTERNALLY = "watt.server.checkAclsInternally";
}
