/*
 * Turns Integration Server document types (records) into XML Schema text. Each path builds an
 * IXSDMapper, sets its style flags, and maps the records to XSSchema objects. When mapping
 * succeeds, a pretty-printing IXSDCoder encodes the schemata into byte streams, which are then
 * read as UTF-8 strings. The public NSNode entry chooses the record or service path and writes
 * isSuccessful, xsd (reshaped by format), errors and warnings back into the caller's pipeline. The
 * Message[] entry groups message records by namespace before mapping and afterwards attaches part
 * QNames to each message through getPartsInfo.
 */
package com.wm.xsd.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.TypeName;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderException;
import com.wm.xsd.coder.XSDCoderFactory;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;
import com.wm.xsd.component.XSModelGroup;
import com.wm.xsd.component.XSParticle;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.mapper.IResult;
import com.wm.xsd.mapper.IXSDMapper;
import com.wm.xsd.mapper.IXSDMapperFactory;
import com.wm.xsd.mapper.XSDMapperException;
import com.wm.xsd.mapper.resources.MapperExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains methods used to generate XSD schemas
 * from Integration Server Documents.
 *
 */
public class CreateXSD implements CreateXSDConstants
{
	/**
	 * Gets whether a generated target namespace URI is used for the schemas
	 * created from an IS node (system property, default false).
	 */
	public static boolean getUseGeneratedURIForCreateXSD()
	{
		// Boolean's String constructor yields true only for "true", ignoring case. Any other value
		// of the property therefore counts as false.
		return new Boolean(System.getProperty("watt.core.xsd.useGeneratedURIForCreateXSD", String.valueOf(false))).booleanValue();
	} // getUseGeneratedURIForCreateXSD()


	/**
	 * Gets whether the generated target namespace URI is kept for schemas
	 * of non-RPC style messages (system property, default true).
	 */
	public static boolean getUseGeneratedURIForNonRPC()
	{
		// Defaults to true. Setting the property to anything other than "true" (ignoring case)
		// turns it off.
		return new Boolean(System.getProperty("watt.core.xsd.useGeneratedURIForNonRPC", String.valueOf(true))).booleanValue();
	} // getUseGeneratedURIForNonRPC()


	///////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Internal methods
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////

	static OutputStream[] createXSD(
		NSRecord[] docTypes,
		Name aURI,
		int initialPadding,
		boolean useRpcStyle,
		boolean useGlobalDeclForToplevlField,
		boolean useSchemaLocation,
		boolean separateXSD)
		throws IOException, XSDMapperException
	{
		// Stays null when the mapping is not successful.
		ByteArrayOutputStream[] streams = null;

		IXSDMapper mapper = IXSDMapperFactory.create(IXSDMapperFactory.XSD_MAPPER);
		mapper.setUseGlobalDeclForTopLevelField(useGlobalDeclForToplevlField);
		mapper.setUseSchemaLocation(useSchemaLocation);
		mapper.setUseSoapRPCStyle(useRpcStyle);

		// Warnings are printed whether or not the mapping succeeded. Errors are not read in this
		// method.
		IResult result = mapper.map(docTypes, aURI);

		IData[] warnings = result.getWarnings();
		if (warnings != null)
			for (int i = 0; i < warnings.length; ++i)
				System.out.println(warnings[i].toString());

		if (result.successful())
		{
			XSSchema[] schemata = result.getSchemata();
			Namespaces ns = result.getNamespaces();

			IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
			coder.setMakeItPretty(true);
			coder.setInitialPadding(initialPadding);

			try
			{
				// With separateXSD there is one stream per schema, in the mapper's order.
				// Otherwise every schema is encoded into the single stream of a one-element array.
				if (separateXSD)
				{
					streams = new ByteArrayOutputStream[schemata.length];
					for (int i = 0; i < streams.length; ++i)
					{
						streams[i] = new ByteArrayOutputStream();
						coder.encode(streams[i], schemata[i], ns);
					}
				}
				else
				{
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					streams = new ByteArrayOutputStream[1];
					streams[0] = stream;
					coder.encode(stream, schemata, ns);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return streams;
	}


	/**
	 * Maps the records non-RPC, with global declarations for top-level fields and with
	 * schemaLocation on. The returned IData holds warnings, errors, DUPLICATES_RESOLVED and
	 * isSuccessful as the string "true" or "false". On success it also holds xsd, an array with
	 * one {url, source} entry per schema.
	 */
	static IData generateXSD(NSRecord[] docTypes, Name aURI, boolean trace, boolean generateSchemaForJavaWrapperTypes)
		throws IOException, XSDMapperException, XSDCoderException
	{
		IData result = IDataFactory.create();
		IDataCursor idc = result.getCursor();

		ByteArrayOutputStream[] streams = null;

		IXSDMapper mapper = IXSDMapperFactory.create(IXSDMapperFactory.XSD_MAPPER);
		mapper.setUseGlobalDeclForTopLevelField(true);
		mapper.setUseSchemaLocation(true);
		mapper.setUseSoapRPCStyle(false);
		mapper.setGenerateSchemaForJavaWrapperTypes(generateSchemaForJavaWrapperTypes);
		IResult mapresult = mapper.map(docTypes, aURI);

		// These three are stored before the success check, so a failed mapping still reports its
		// errors and warnings.
		IDataUtil.put(idc, "warnings", mapresult.getWarnings());
		IDataUtil.put(idc, "errors", mapresult.getErrors());
		IDataUtil.put(idc, "DUPLICATES_RESOLVED", mapresult.getDuplicatesResolved());

		if (mapresult.successful())
		{
			XSSchema[] schemata = mapresult.getSchemata();
			Namespaces ns = mapresult.getNamespaces();
			Hashtable schemaURLs = mapresult.getSchemaURLs();

			IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
			coder.setMakeItPretty(true);
			coder.setInitialPadding(0);
			coder.setUseXMLDeclaration(true);

			IData[] xsds = new IData[schemata.length];
			for (int i = 0; i < schemata.length; ++i)
			{
				String tns = schemata[i].getTargetNamespace();
				// A schema with no target namespace is looked up under IResult.NULL. schemaURLs is
				// a Hashtable, and a Hashtable rejects null keys.
				Object targetNS = (tns == null) ? IResult.NULL : (Object) tns;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				coder.encode(stream, schemata[i], ns, mapper.useSagAttributes(), trace);

				IData tempData = IDataFactory.create();
				IDataCursor tempCursor = tempData.getCursor();
				IDataUtil.put(tempCursor, "url", schemaURLs.get(targetNS));
				// The encoded bytes are read back as UTF-8. This path also asks the coder for an
				// XML declaration.
				IDataUtil.put(tempCursor, "source", stream.toString("UTF8"));
				tempCursor.destroy();

				xsds[i] = tempData;
			}

		 	IDataUtil.put(idc, "xsd", xsds);
			IDataUtil.put(idc, "isSuccessful", "true");
		}
		else
		{
		 	IDataUtil.put(idc, "isSuccessful", "false");
		}

		idc.destroy();
		return result;
	}

	/**
	 * Generates a single XSD for the records of the given WSDL messages.
	 * @param msgs
	 * @param aURI
	 * @param initialPadding
	 * @param wsd
	 * @return
	 * @throws IOException
	 * @throws XSDMapperException
	 * @throws XSDCoderException
	 */
	public static IData generateXSD(Message[] msgs, Name aURI, int initialPadding, NSWSDescriptor wsd)
			throws IOException, XSDMapperException, XSDCoderException
	{
		boolean useSoapRPCStyle = false;
		boolean isProprietary = false;
		boolean useSoapLiteralStyle = false;
		// Records and their element QNames are kept in parallel lists per namespace. Index k in
		// both lists belongs to the same message, so the two lists must always be appended
		// together.
		HashMap<String, ArrayList<NSRecord>> recordsMap = new HashMap<>();
		HashMap<String, ArrayList<QName>> elementQNamesMap = new HashMap<>();

		for (int i = 0; i < msgs.length; i++)
		{
			NSRecord	oneRecord = msgs[i].getNSRecord();

			QName elementQName = null;

			// Element names for raw arrays
			if (	wsd != null
				&& 	wsd.isVersionSameOrAbove(NSWSDescriptor.Version._8_2)
				&&	wsd.isRawArray()
				&&	(msgs[i].useSoapLiteral() || (msgs[i].useSoapRpc() && !msgs[i].isBodyMessage())))
			{
				// A raw-array element name is only set for descriptors at version 8.2 or above
				// with raw arrays, and only for literal messages or RPC messages that are not body
				// messages. The local part is the NCName of the record's universal name if it has
				// one, otherwise the record's name. For example, a record named foo with universal
				// name x:bar gives bar in the message's type-name URI.
				String localname = msgs[i].getNSRecord().getName();
				QName qn = oneRecord.getUniversalName();
				if (qn != null)
					localname = qn.getNCName();
				elementQName = QName.create(msgs[i].getTypeNameURI(), localname);
			}

			// Messages without a type-name URI are grouped under aURI, so aURI must be non-null
			// whenever such a message occurs.
			String tns = msgs[i].getTypeNameURI();
			if (tns == null)
				tns = aURI.toString();

			ArrayList<NSRecord> records = recordsMap.get(tns);
			if (records == null)
			{
				records = new ArrayList<>(msgs.length);
				recordsMap.put(tns, records);
			}
			records.add(oneRecord);

			ArrayList<QName> elementQNames = elementQNamesMap.get(tns);
			if (elementQNames == null)
			{
				elementQNames = new ArrayList<>(msgs.length);
				elementQNamesMap.put(tns, elementQNames);
			}
			// A null QName is added as well, which keeps this list the same length as the record
			// list.
			elementQNames.add(elementQName);

			// A style flag is set as soon as any message uses that style. Each message counts
			// toward only one flag, checked in the order RPC, HTTP GET/POST, literal.
			if (msgs[i].useSoapRpc())
			{
				useSoapRPCStyle = true;
			}
			else if (msgs[i].useHttpGetPost())
			{
				isProprietary = true;
			}
			else if (msgs[i].useSoapLiteral())
			{
				useSoapLiteralStyle = true;
			}
		}

		// When no message is RPC and the property is off, the generated URI is dropped. aURI is
		// not read again after this point.
		if (!useSoapRPCStyle && !getUseGeneratedURIForNonRPC())
			aURI = null;

		IXSDMapper mapper = IXSDMapperFactory.create(IXSDMapperFactory.XSD_MAPPER);

		// Global declarations for top-level fields are used only when some message uses HTTP
		// GET/POST, and schemaLocation is always off on this path.
		mapper.setUseGlobalDeclForTopLevelField(isProprietary);
		mapper.setUseSchemaLocation(false);
		mapper.setUseSoapRPCStyle(useSoapRPCStyle);
		mapper.setUseSoapLiteralStyle(useSoapLiteralStyle);

		mapper.setReportRecursionWarning(false);

		// Without a descriptor, type names get prefixes and the 8.2 version flag is left at the
		// mapper's default.
		boolean isGenerateTypeNameWithPrefix = false;
		if (wsd == null)
			isGenerateTypeNameWithPrefix = true;
		else
		{
			mapper.setWSDVersionabove821(wsd.isVersionSameOrAbove(NSWSDescriptor.Version._8_2));
		}
		mapper.setGenerateTypeNameWithPrefix(isGenerateTypeNameWithPrefix);

		IResult mapresult = null;

		// HashMap key order is unspecified. Each namespace group is mapped with its own name as
		// target namespace, or with null when any message uses HTTP GET/POST.
		Iterator<String> keysIterator = recordsMap.keySet().iterator();
		while (keysIterator.hasNext())
		{
			String namespace = keysIterator.next();
			ArrayList<NSRecord> records = recordsMap.get(namespace);
			ArrayList<QName> elementQNames = elementQNamesMap.get(namespace);

			if (records.size() > 0)
			{
				mapresult = mapper.map(records.toArray(new NSRecord[records.size()]),
					elementQNames.toArray(new QName[elementQNames.size()]),
					(!isProprietary ? Name.create(namespace) : null),
					true);
			}
		}

		IData result = IDataFactory.create();
		IDataCursor idc = result.getCursor();

		IDataUtil.put(idc, "warnings", mapresult.getWarnings());
		IDataUtil.put(idc, "errors", mapresult.getErrors());
		IDataUtil.put(idc, "DUPLICATES_RESOLVED", mapresult.getDuplicatesResolved());

		if (mapresult.successful())
		{
			XSSchema[] schemata = mapresult.getSchemata();
			Namespaces ns = mapresult.getNamespaces();

			// Part info is stored under msgs in result before encoding starts.
			getPartsInfo(msgs,mapresult.getTypeNamesForInputDocumentTypes(),schemata,result);

			IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
			coder.setMakeItPretty(true);
			coder.setInitialPadding(initialPadding);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// All schemata are encoded into one string here, and tracing is always off.
			coder.encode(stream, schemata, ns, mapper.useSagAttributes(), false);

		 	IDataUtil.put(idc, "xsd", stream.toString("UTF8"));

			IDataUtil.put(idc, "isSuccessful", "true");
		}
		else
		{
		 	IDataUtil.put(idc, "isSuccessful", "false");
		}

		idc.destroy();
		return result;
	}

	/**
	 * Generates XSD from an IS node.
	 *
	 * @param nsNode	node to generate XSD from
	 * @param pipeline	the pipeline
	 */
	public static IData generateXSD(NSNode nsNode, IData pipeline)
		throws IOException, XSDMapperException, XSDCoderException, WSDException
	{
		// A null node is rejected before any system property or pipeline value is read.
		if (nsNode == null)
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.NODE_IS_NULL, "");

     	IData result = null;
        Name aURI = null;

        // With the property on, the URI is built by TypeName.createURI from the node's interface
        // name and node name. Otherwise aURI stays null, and the record and service paths pass
        // null to the mapper.
        if (getUseGeneratedURIForCreateXSD())
        {
	        String path = nsNode.getNSName().getInterfaceName().toString();
			String nodename = nsNode.getNSName().getNodeName().toString();
			String aURIstr = TypeName.createURI(path, nodename);
			aURI = Name.create(aURIstr);
		}

		IDataCursor idc = pipeline.getCursor();
		// traceCoder is read through ValuesEmulator, while the wrapper-type flag is read through
		// the cursor. Both come from the same pipeline.
		boolean trace = ValuesEmulator.getBoolean(pipeline, "traceCoder");

		// Generate schema types for Java wrapper types
		boolean generateSchemaForJavaWrapperTypes = IDataUtil.getBoolean(idc,"generateSchemaTypeForJavaWrapperType");

		// Only record and service nodes are handled. Any other node type leaves result null, which
		// raises INVALID_GENERATEXSD_PARAM below.
		int type = nsNode.getNodeType();
		if (type == NSNode.NODE_RECORD)
		{	// create XSD from RECORD
			result = generateXSD((NSRecord)nsNode, aURI, trace, generateSchemaForJavaWrapperTypes);
		}
		else if (type == NSNode.NODE_SERVICE)
		{	// create XSD from INPUT/OUTPUT records
			result = generateXSD((NSService)nsNode, aURI, trace, generateSchemaForJavaWrapperTypes);
		}

		if (result == null)
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.INVALID_GENERATEXSD_PARAM, "");

		IDataCursor rc = result.getCursor();

		// isSuccessful is read as a boolean and written back as "true" or "false". format returns
		// null when there is no xsd entry, as after a failed mapping.
		IDataUtil.put(idc, "isSuccessful", String.valueOf(IDataUtil.getBoolean(rc, "isSuccessful")));

	   	IDataUtil.put(idc, "xsd", format((IData[]) IDataUtil.get(rc, "xsd")));

		// errors and warnings are copied only when present, so when they are absent any values the
		// pipeline already held under those keys stay in place.
		Object o = IDataUtil.get(rc, "errors");
		if (o != null)
	   	   IDataUtil.put(idc, "errors", o);

		if ((o = IDataUtil.get(rc, "warnings")) != null)
	   	   IDataUtil.put(idc, "warnings", o);

		idc.destroy();
		rc.destroy();

		// Returns the caller's pipeline, now holding the outputs, rather than the internal result.
		return pipeline;
 	} // generateXSD()


	/**
	 * Returns null for a null service. The NSNode entry turns that null into
	 * INVALID_GENERATEXSD_PARAM.
	 */
	static IData generateXSD(NSService svc, Name aURI, boolean trace, boolean generateSchemaForJavaWrapperTypes)
		throws IOException, XSDMapperException, XSDCoderException, WSDException
	{
		if (svc != null)
		{
			NSSignature sig = svc.getSignature();

			if (sig == null)
				throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.INVALID_SERVICE_SIGNATURE, "");

			String temp = null;
			NSRecord[] records = new NSRecord[2];
			records[0] = sig.getInput();
			// An input or output record with neither a name nor an NSName is named after the
			// service node plus Input or Output. For example, a node named getOrder gives
			// getOrderInput and getOrderOutput.
			if (records[0] != null && records[0].getName() == null && records[0].getNSName() == null)
			{
				temp = Strings.cat(svc.getNSName().getNodeName().toString(), "Input");
				records[0].setName(temp);
			}

			records[1] = sig.getOutput();
			if (records[1] != null && records[1].getName() == null && records[1].getNSName() == null)
				records[1].setName(svc.getNSName().getNodeName().toString() + "Output");

			// An entry is null when the signature has no input or no output record, and it is
			// passed on to the array path as it is.
			return generateXSD(records, aURI, trace, generateSchemaForJavaWrapperTypes);
		}

		return null;
	}


	/**
	 * Returns null for a null signature. Unnamed records are named from aURI plus Input or Output,
	 * so both records and aURI must be present in that case. Tracing and wrapper-type schemas are
	 * off on this path.
	 */
	static IData generateXSD(NSSignature sig, Name aURI)
		throws IOException, XSDMapperException, XSDCoderException
	{
		if (sig == null)
			return null;

        // Prepare the NSRecord[] parameter for the document types.

		NSRecord[] records = new NSRecord[2];
	   	records[0] = sig.getInput();
	   	records[1] = sig.getOutput();
		if (records[0].getName() == null && records[0].getNSName() == null)
			records[0].setName(aURI.toString() + "Input");
		if (records[1].getName() == null && records[1].getNSName() == null)
        	records[1].setName(aURI.toString() + "Output");
        return generateXSD(records, aURI, false, false);
 	} // generateXSD()


	/**
	 * Wraps the single record in a one-element array for the array path.
	 */
	static IData generateXSD(NSRecord record, Name aURI, boolean trace, boolean generateSchemaForJavaWrapperTypes)
		throws IOException, XSDMapperException, XSDCoderException
	{
		NSRecord[] records = new NSRecord[1];
	   	records[0] = record;
		return generateXSD(records, aURI, trace, generateSchemaForJavaWrapperTypes);
	}

    /**
     * Fill in messages declarations with the part info
     * @param msgs
     * @param typeNames
     * @param schemata
     * @param result
     * @throws XSDMapperException
     */
	private static void getPartsInfo(Message[] msgs, QName[] typeNames, XSSchema[] schemata, IData result)
					throws XSDMapperException
	{
		// For each non-null type name, finds the schema whose target namespace equals the type's
		// namespace. A null namespace matches a schema without a target namespace. The type is
		// then looked up in that schema, and its part QNames go to the message at the same index,
		// so typeNames and msgs must line up.
		XSSchema					rootSchema= null;
		IDataCursor					idc = result.getCursor();
		XSComplexType				complexType = null;
		
		for (int i=0; i < typeNames.length; i++)
		{
			QName		typeName = typeNames[i];
			
			if (typeNames[i] == null)
				continue;

			String namespaceName = typeName.getNamespace();			
	
			for (int j=0; j < schemata.length; j++)
			{
				String tns = schemata[j].getTargetNamespace();
				if (tns != null)
				{
					if (tns.equals(namespaceName))
					{
						rootSchema = schemata[j];
						break;
					}
				}
				else if (namespaceName == null)
				{
					rootSchema = schemata[j];
					break;
				}
			}
			if (rootSchema == null)
				continue;
			else
				complexType = (XSComplexType)rootSchema.getTypeDefinition(typeName);

			if (complexType == null)
				continue;
				
			ArrayList 	list = getPartQNames(complexType,msgs[i].getQName());
			msgs[i].setPartInfoFromRecord(list);
		}
		
		// msgs is stored in result even when no type name matched a schema.
		IDataUtil.put(idc, "msgs", msgs);
		idc.destroy();
	}

	/**
	 * Each list entry is a two-element QName array. [0] is the part's element name. [1] is the
	 * element's type name, or the element name again when the element is a reference.
	 */
	private static ArrayList getPartQNames(XSComplexType type, QName messageQName)
					throws XSDMapperException
	{
		ArrayList		list = new ArrayList(5);
		QName[]			partQNames;
		XSElement		element;
		
		XSContentType	ctype = type.getContentType();
		// For complex content there is one entry per particle. Every particle must be an element
		// particle, and particles whose element QName is null are skipped.
		if (ctype.isComplexContent())
		{	XSModelGroup 	xSModelGroup = ((XSComplexContent)ctype).getContentModel();
			XSParticle[]	parts = xSModelGroup.getParticles();
			for (int i=0; i < parts.length; i++)
			{
				element = ((XSElementParticle)parts[i]).getElementDeclaration();
				partQNames = new QName[2];
				partQNames[0] = element.getQName();
				partQNames[1] = (element instanceof XSElementReference) ? element.getQName() : element.getTypeDefinition().getQName();
				if ( partQNames[0] != null )
					list.add(partQNames);
			}				
		}
		else
		{	if (messageQName == null)
				throw new XSDMapperException(MapperExceptionBundle.class, MapperExceptionBundle.MUST_BE_COMPLEXCONTENT,null);
			// For other content a single entry pairs the message QName with the type's own QName.
			// Without a message QName, MUST_BE_COMPLEXCONTENT is thrown instead.
			partQNames = new QName[2];
			partQNames[0] = messageQName;
			partQNames[1] = type.getQName();
			list.add(partQNames);
		}
		return list;		
	}
	
	/**
	 * The schema with url "no-tns.xsd" becomes the result; all other
	 * schemas are added to it as "import-xsd" entries.
	 * 
	 * @param xsds
	 */
	private static IData format(IData[] xsds)
	{
		// A null input, as after a failed mapping, is returned as null.
		if(xsds == null)
			return null;
		
		List importedSchemaURLsIncludingHTTP = new ArrayList(xsds.length);
		
		IData schema = null;
		IDataCursor schemaCursor = null;
		String url = null;
		
		IData top = null;
		
		for(int i = 0; i < xsds.length; i++)
		{
			 schema = xsds[i];
			 schemaCursor = schema.getCursor();
			 url = IDataUtil.getString(schemaCursor, "url");
			 // Every entry must carry a url. The entry whose url is no-tns.xsd becomes the top,
			 // and if several entries match, the last one wins.
			 if(url.equals("no-tns.xsd"))	 
				 top = schema;
			 else
			 	importedSchemaURLsIncludingHTTP.add(schema);
			 
		}
		IData result = IDataFactory.create();
		IDataCursor resultCursor = result.getCursor();
	
		// Without a no-tns.xsd entry, the result holds only import-xsd entries.
		if(top != null)
			IDataUtil.copy(top, result);
		
		for(int i = 0, size = importedSchemaURLsIncludingHTTP.size(); i < size; i++)
			resultCursor.insertAfter("import-xsd", importedSchemaURLsIncludingHTTP.get(i));
		
		return result;
		
	}
}
