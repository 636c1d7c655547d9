package com.wm.lang.ns;

import com.softwareag.net.IPAddressUtil;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.lang.websvc.WSContext;
import com.wm.lang.websvc.WSHandler;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.WSD;
import com.wm.util.Config;
import com.wm.util.NCName;
import com.wm.util.Name;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

public class NSWSDescriptor extends NSNode implements Modifiable,HasOriginURI
{

	private static boolean debug = Boolean.parseBoolean(System
			.getProperty("watt.server.WSDL.debug", "false"));

	private String _targetNamespace;

	//used to decide if handler is applicable for the service
	Boolean   _compatibilityModeEnabled;
	
	private Boolean _rawArray;

	private Vector<WSHandler> _handlers;

	//----------------- WSDL construction helpers

	private static final String[] fieldtypenames =
	{	"anyType", "string", "record", "object", "recref"};

	private static final String[] objecttypes =
	{	"anyType", "boolean", "byte", "string", "double", 
		"float", "int", "long", "short", "dateTime", 
		"byte", "decimal", "integer", "base64Binary"};

	public ArrayList<String> parseNSRecord(Definition definition, 
			                               Message message, 
			                               NSRecord oneSig,
			                               String type,WSContext wsdc)
	{
		return parseNSRecord(definition, message, oneSig, type, null,wsdc);
	}

	public ArrayList<String> parseNSRecord(Definition definition, 
			                               Message message, 
			                               NSRecord oneSig,
			                               String type, 
			                               com.wm.util.QName qName,WSContext wsdc)
	{
		return parseNSRecord(definition, message, oneSig, type, qName, null,wsdc);
	}

	/**
	 * Builds one WSDL part per field of oneSig and adds it to message, returning the part names in
	 * order; null if no part was added, and an empty list if any exception was raised, since the
	 * catch clears parts.
	 */
	public ArrayList<String> parseNSRecord(Definition definition, 
			                               Message message, 
			                               NSRecord oneSig, 
			                               String type, 
			                               com.wm.util.QName qName,
			                               com.wm.util.QName elementQName,WSContext wsdc)
	{
		ArrayList<String> parts = new ArrayList<String>();
		String recordname = oneSig.getName();
		boolean parsedOnce = false;
		boolean createWrapper = false;
		// doclit wraps everything except DOCBODY, and rpclit/rpcenc wrap only FAULT and HEADER;
		// once wrapping is on, the loop adds a single "parameters" part and stops after the first
		// counted field.
		if (wsdc.getBinderStyleAndUse().equalsIgnoreCase("doclit") && !type.equals("DOCBODY"))
		{
			createWrapper = true;
		}
		else if ((wsdc.getBinderStyleAndUse().equalsIgnoreCase("rpclit") || wsdc.getBinderStyleAndUse().equalsIgnoreCase("rpcenc"))
				&& (type.equals("FAULT") || type.equals("HEADER")))
		{
			createWrapper = true;
		}
	
		String arrayTypePrefix = null;
		arrayTypePrefix = "ArrayOf";
		try
		{

			NSField[] fields = oneSig.getFields();
			if (fields != null)
			{

				// The previously generated WSD for this namespace, when present, supplies type
				// names so existing part types are kept instead of being recomputed.
				WSD oldWSD = wsdc.getOldWSD(message.getQName()
						.getNamespaceURI());

				com.wm.lang.wsdl.Message oldMsg = null;
				if (oldWSD != null)
				{
					oldMsg = oldWSD.getMessage(com.wm.util.QName.create(message
							.getQName().getNamespaceURI(), message.getQName()
							.getLocalPart()));
				}

				for (int i = 0; i < fields.length; i++)
				{

					String prefix = null;
					String uri = null;
					String fieldname = fields[i].getName();

					//ignore @xmlns:
					if (fieldname.startsWith("@xmlns:"))
					{
						continue;
					}
					// For type 3 descriptors these BODY fields are skipped and never become parts,
					// and they do not set parsedOnce.
					if(getWSDType()==3)
					{
						if(type.equals("BODY"))
						{
							if (fieldname.equals("auth")||fieldname.equals("timeout")||fieldname.equals("_port")|| fieldname.equals("_url")||fieldname.equals("SOAP-FAULT"))
							{
								continue;
							}
						}
					}

					// Set before any part work, so a field that later throws still keeps the
					// fallback wrapper from being added, although parts is cleared by the catch
					// anyway.
					parsedOnce = true;

					Part part = definition.createPart();

					int indx = fieldname.indexOf(":");
					if (indx > -1)
					{
						prefix = fieldname.substring(0, indx);
						fieldname = fieldname.substring(indx + 1);
					}

					// getType() is used directly as an index; a value outside 0..4 throws and
					// empties the result.
					String typename = fieldtypenames[fields[i].getType()];

					// Namespace precedence from low to high: parent record prefix, then message
					// namespace, then the field's own namespace, its record's, qName or the
					// universal name, and finally _targetNamespace.
					if (prefix == null) //look at the parent, parentUri == childUri
					{
						String temp = fields[i].getParentRecord().getName();
						if (temp != null)
						{
							indx = temp.indexOf(":");
							if (indx > -1)
							{
								prefix = temp.substring(0, indx);
								uri = definition.getNamespace(prefix);
							}
						}
						if (prefix == null) //otherwise use the message namespace
						{
							temp = message.getQName().toString();
							indx = temp.indexOf("}");
							if (indx > -1)
							{
								// Message QName strings have the form "{uri}local", so the URI is
								// the text between index 1 and the closing brace.
								uri = temp.substring(1, indx);
								prefix = wsdc.getPrefix(uri);
							}
						}
					}

					Name nsName = fields[i].getXmlNamespace();

					//field namespace
					if (nsName != null)
					{
						uri = nsName.toString();

						//parent namespace
						if (uri == null)
						{
							nsName = oneSig.getXmlNamespace();

							if (nsName != null)
								uri = nsName.toString();

							//useQName
							if (uri == null)
							{
								if (qName != null)
									uri = qName.getNamespace();
								else
								{
									com.wm.util.QName universal = oneSig
											.getUniversalName();
									if (universal != null)
										uri = universal.getNamespace();
								}
							}
						}
					}

					//if all else fails use targetNS
					if (uri == null)
						uri = _targetNamespace;

					//if no parameter wrapping...
					
					if (createWrapper == false)
					{

						// Part names must be valid NCNames; invalid names are encoded rather than
						// rejected.
						if (NCName.validate(fieldname) == false)
							fieldname = NCName.encode(fieldname);

						part.setName(fieldname);

						if (typename.equals("object"))
						{

							QName objQname = null;
							switch (fields[i].getDimensions())
							{

							case 0: // single object

								// The wrapper codes 3 and 10 are handled apart; every other code
								// indexes objecttypes and maps to an XML Schema built-in type.
								switch (fields[i].getJavaWrapperType())
								{

								case 3: // referenceType
									if (prefix == null)
										prefix = wsdc.getPrefix(uri);
									objQname = new QName(uri, fieldname, prefix);
									break;

								case 10: // byte []
									if (prefix == null)
										prefix = wsdc.getPrefix(uri);
									objQname = new QName(uri,
											"ArrayOfbyte",prefix);
									break;

								default:
									typename = objecttypes[fields[i].getJavaWrapperType()];
									objQname = new QName(
											"http://www.w3.org/2001/XMLSchema",typename);
									break;
								}
								break;

							case 1: // Object[]

								if (prefix == null)
									prefix = wsdc.getPrefix(uri);

								switch (fields[i].getJavaWrapperType())
								{

								case 3: // ReferenceType
									objQname = new QName(_targetNamespace,
											arrayTypePrefix + fieldname, prefix);
									break;

								case 10: // byte[][]
									objQname = new QName(_targetNamespace,
											arrayTypePrefix + "byte", prefix);
									break;

								default:
									typename = objecttypes[fields[i].getJavaWrapperType()];

									// _rawArray is a Boolean and is unboxed here, so a null value
									// throws and empties the result.
									if (_rawArray &&
										hasEncodedBinding() == false )
									{
										objQname = new QName(uri, recordname, 
												prefix);
									}
									else
									{
										objQname = new QName(_targetNamespace,
												arrayTypePrefix + typename,
												prefix);
									}
									break;
								}
								break;

							default:
								break;

							}

							// For document style the element QName replaces any type chosen above;
							// the object type is not used.
							if (getWSDType()==1
									&& type.equals("DOCBODY")) //document style
							{
								objQname = new QName(uri, fieldname, prefix);
								part.setElementName(objQname);
							}
							else
							part.setTypeName(objQname);

						}
						else if (typename.equals("recref"))
						{

							NSRecord recref = ((NSRecordRef) fields[i])
									.getNSRecord();
							NSName recRefName = recref.getNSName ();

							QName qn = null;
							String recName = fields[i].getName();

							String newPrefix = null; 
							// newPrefix is only taken from the record name when a prefix was
							// already known; otherwise the prefix bound to uri is used.
							if (prefix == null)
								prefix = wsdc.getPrefix(uri);
							else
							{
								// extract namespace name if it is specified
								int colonIdx = recName.indexOf(":");
								if (colonIdx > -1)
								{
									newPrefix = recName.substring(0, colonIdx);
									recName = recName.substring(colonIdx + 1);
								}
							}

							if (getWSDType()==1//document style
									&& type.equals("DOCBODY") )
							{
								//use prefix if it's specified, otherwise use prefix associated with NS Name
								if (newPrefix!=null)
								{
									qn = new QName(uri, recName, newPrefix);
								}
								else
								{
									newPrefix = wsdc.getPrefix(uri);
									if (newPrefix == null)
										newPrefix = "";
									qn = new QName(uri, recName, newPrefix);
								}
								part.setElementName(qn);
							}
							else
							{
								// resolve type qname from old wsd
								String typeLocalName = recRefName.getNodeName ().toString();
								String typeURI = uri;
								String typePrefix = prefix;
								// Type names from the old WSD take precedence over the record
								// reference's node name.
								QName resolvedQname = resolveType(oldMsg, part);
								if (resolvedQname != null)
								{
									typeLocalName = resolvedQname.getLocalPart();
									typeURI = resolvedQname.getNamespaceURI();
									if(typeURI != null)
									{
										// This uses the prefix for uri, not for typeURI, so the
										// prefix can belong to a different namespace than the
										// resolved type.
										typePrefix = wsdc.getPrefix(uri);
									}
								}
								
								qn = new QName(typeURI, typeLocalName, typePrefix);
								
								
								
								part.setTypeName(qn);
							}

							// update the NSContext
							if (prefix!=null && (definition
								.getNamespace(prefix) == null))
							{
								definition.addNamespace(prefix, uri);
								wsdc.putPrefix(uri, prefix);
							}

						}
						else if (typename.equals("record"))
						{
							NSRecord rec = (NSRecord)fields [i];
							String recName = rec.getName();
							
							QName qn = null;
							
							//look up the prefix for the namespace
							if (prefix==null)
								prefix = wsdc.getPrefix(uri);
							else
							{
								// extract namespace name if it is specified
								int colonIdx = recName.indexOf(":");
								if (colonIdx > -1)
								{
									prefix = recName.substring(0, colonIdx);
									recName = recName.substring(colonIdx + 1);
								}
							}
							
							// resolve type qname from old wsd
							String typeLocalName = part.getName();
							QName resolvedQname = resolveType(oldMsg, part);
							if (resolvedQname != null)
							{
								typeLocalName = resolvedQname.getLocalPart();
							}
							
							qn = new QName(uri, typeLocalName, prefix);

							if (getWSDType()==1 //document style
									&& type.equals("DOCBODY"))
								part.setElementName(qn);
							else
								part.setTypeName(qn);
							
							// update the NSContext
							if (prefix != null && definition.getNamespace(prefix) == null)
							{
								definition.addNamespace(prefix, uri);
								wsdc.putPrefix(uri, prefix);
							}

						}
						else if (getWSDType()==1 && typename.equals("string")&&
								type.equals("DOCBODY")&& prefix!=null) //use prefix qualified prefix to get actual namespace name, this is for document style. 
						{
							String strName = fields[i].getName(); 
							QName qn = null;
							// extract namespace name if it is specified
							int colonIdx = strName.indexOf(":");
							if (colonIdx > -1)
							{
								prefix = strName.substring(0, colonIdx);
								strName = strName.substring(colonIdx + 1);
							}
							if ( fields[i].getDimensions() == 0)
								qn = new QName(uri, strName, prefix);
							else
								qn = new QName(_targetNamespace, arrayTypePrefix + strName, prefix);
							part.setElementName(qn);

							//just double check.
							if (definition.getNamespace(prefix)==null)
							{
								definition.addNamespace(prefix, uri);
								wsdc.putPrefix(uri,prefix);
							}

						}
						else if (fields[i].getDimensions() == 0)
						{
							QName qn = null;

							// String content types declare a type named after the field in uri,
							// unless the old WSD resolves one.
							if (fields[i].getContentType() instanceof WmString)
							{

								qn = resolveType(oldMsg, part);

								if (qn == null)
									qn = new QName(uri, fieldname);

								part.setTypeName(qn);

							}
							else if (fields[i].getContentType() != null)
							{

								qn = resolveType(oldMsg, part);

								if (qn != null)
									part.setTypeName(qn);
								else
									part
											.setTypeName(new QName(
													"http://www.w3.org/2001/XMLSchema",
													typename));

							}
							else
								part.setTypeName(new QName(
										"http://www.w3.org/2001/XMLSchema",
										typename));
						}
						else
						{ // array or table type
							if (prefix == null)
								prefix = wsdc.getPrefix(uri);

							String tableTypePrefix = arrayTypePrefix;
							// Two-dimensional fields use "TableOf" and others "ArrayOf", e.g. a
							// 2-D string field becomes TableOfstring in _targetNamespace.
							if (fields[i].getDimensions() == 2)
								tableTypePrefix = "TableOf";

							QName qn = null;

							if (fields[i].getContentType() != null)
							{

								if (fields[i].getContentType() instanceof WmString)
								{
									qn = new QName(uri, fieldname);
									// This setting is replaced below by the same QName, as qn is
									// not null.
									part.setTypeName(qn);
								}
								else
								{
									qn = resolveType(oldMsg, part);
								}

								if (qn != null)
								{
									part.setTypeName(qn);
								}
								else
								{
									part.setTypeName(new QName(_targetNamespace,
											tableTypePrefix + typename, prefix));
								}
							}
							else
							{
								part.setTypeName(new QName(_targetNamespace,
										tableTypePrefix + typename, prefix));
							}

						}

					}

					else
					{ //wrap the message in a single "parameters" element part

						fieldname = "parameters";

						// If neither elementQName nor the message namespace is present, uri keeps
						// the value worked out from the field.
						if (elementQName != null)
							uri = elementQName.getNamespace();

						//look at message qname
						else if (message.getQName().getNamespaceURI() != null)
							uri = message.getQName().getNamespaceURI();

						QName qn = null;

						prefix = wsdc.getPrefix(uri);

						// if definition does not specify a prefix for the uri, use "tns"
						if (prefix == null)
						{
							// Picks the first unused prefix from tns, tns1, tns2, and so on, so an
							// existing binding is never replaced.
							prefix = "tns";
							if (definition.getNamespace(prefix)!=null)
							{
								int fp=1;
								while(definition.getNamespace("tns"+fp)!=null)
									fp++;
								prefix="tns"+fp;
							}
						}
						if (elementQName != null)
							qn = new QName(uri, elementQName.getNCName(), prefix);
						else
							qn = new QName(uri, message.getQName()
									.getLocalPart(), prefix);

						part.setName(fieldname);
						part.setElementName(qn);

						// update the NSContext
						if (prefix != null && definition.getNamespace(prefix) == null)
						{
							definition.addNamespace(prefix, uri);
							wsdc.putPrefix(uri, prefix);
						}

					}

					// update the NSContext
					if (wsdc.getPrefix(uri) == null)
					{
						int fp = 1;
						while (definition.getNamespace("BDY" + fp) != null)
							fp++;
						String pfix = "BDY" + fp;
						definition.addNamespace(pfix, uri);
						wsdc.putPrefix(uri, pfix);

					}

					// This result is not read after this point.
					if (typename.equals("object"))
						typename = objecttypes[fields[i].getJavaWrapperType()];

					message.addPart(part);
					parts.add(part.getName());

					// Wrapped messages get exactly one part no matter how many fields there are.
					if (createWrapper)
						break;

				}

			}

			// A wrapped message with no counted fields still gets one "parameters" element part,
			// so the message is never left empty.
			if (parsedOnce == false && createWrapper)
			{
				String fieldname = "parameters";
				String prefix = null;
				String uri = null;

				if (elementQName != null)
					uri = elementQName.getNamespace();

				//look at message qname
				else if (message.getQName().getNamespaceURI() != null)
					uri = message.getQName().getNamespaceURI();

				//ultimate fall back
				else
					uri = _targetNamespace;

				Part part = definition.createPart();

				QName qn = null;

				if (prefix == null)
					prefix = wsdc.getPrefix(uri);

				if (prefix == null)
				{
					prefix = "tns";
					if (definition.getNamespace(prefix)!=null)
					{
						int fp=1;
						while(definition.getNamespace("tns"+fp)!=null)
							fp++;
						prefix="tns"+fp;
					}
				}

				if (elementQName != null)
					qn = new QName(uri, elementQName.getNCName(), prefix);
				else
					qn = new QName(uri, message.getQName().getLocalPart(),
							prefix);

				part.setName(fieldname);
				part.setElementName(qn);

				// update the NSContext
				if (prefix != null && definition.getNamespace(prefix) == null)
				{
					definition.addNamespace(prefix, uri);
					wsdc.putPrefix(uri, prefix);
				}

				message.addPart(part);
				parts.add(part.getName());

			}

			if (parts.isEmpty())
				parts = null;

		}
		catch (Exception e)
		{

			if (debug)
				e.printStackTrace();
			parts.clear();

		}

		return (parts);

	}

	/**
	 * Returns the type of the same-named part from the old message, or null; when the old message
	 * has parts, getPart is assumed to find a match, since a missing part would throw and empty
	 * the caller's result.
	 */
	private QName resolveType(com.wm.lang.wsdl.Message oldMsg, Part part)
	{

		String typeLocalName = null;
		String typeNamespaceName = null;

		if (oldMsg != null)
		{

			if (oldMsg.getParts().length > 0)
			{

				com.wm.lang.wsdl.Part oldPart = oldMsg.getPart(part.getName());

				typeLocalName = oldPart.getType().getNCName();
				typeNamespaceName = oldPart.getType().getNamespace();

			}
			else if (oldMsg.getNSRecord() != null)
			{

				ArrayList<?> list = oldMsg.getPartInfoFromRecord();

				for (int j=0;j<list.size();j++)
				{
					com.wm.util.QName[] partQNames = (com.wm.util.QName[])list.get(j);

					com.wm.util.QName elementQName = partQNames[0];
					if (elementQName.getNCName().equals(part.getName()))
					{

						// Index 1 holds the type QName when there is one; otherwise the element
						// QName at index 0 is used as the type.
						if (partQNames[1] != null)
						{
							typeNamespaceName = partQNames[1].getNamespace();
							typeLocalName = partQNames[1].getNCName();
						}
						else
						{
							typeNamespaceName = partQNames[0].getNamespace();
							typeLocalName = partQNames[0].getNCName();
						}

						break;

					}

				}

			}

			if (typeLocalName != null)
				return new QName(typeNamespaceName, typeLocalName);

		}

		return null;

	}

	/**
	 * Adds one element part referring to a schema element given as "{namespace}local"; a name
	 * without a brace after index 0 leaves namespace, local name and prefix null.
	 */
	public void parseExternalSchema(Definition definition, Message message,
			String elementName,WSContext wsdc)
	{

		String elementNamespace = null;
		String elementLocalName = null;
		String prefix = null;

		if (elementName != null)
		{

			int index = elementName.indexOf('}');

			if (index > 0)
			{

				elementLocalName = elementName.substring(index + 1);
				elementNamespace = elementName.substring(1, index);

			}

		}

		if (elementNamespace != null)
		{

			prefix = (String) wsdc.getPrefix(elementNamespace);

			if (prefix == null)
			{

				// The new prefix is put in both the context and the definition so that later
				// lookups reuse it.
				prefix = generatePrefix("ns", wsdc);

				wsdc.putPrefix(elementNamespace, prefix);

				definition.addNamespace(prefix, elementNamespace);

			}

		}

		QName qn = new QName(elementNamespace, elementLocalName, prefix);

		Part part = definition.createPart();

		part.setElementName(qn);
		part.setName(elementLocalName);

		message.addPart(part);

	}

	public ExtensibilityElement createExtension(Class<?> clazz, QName qname,WSContext wsdc)
	{

		ExtensibilityElement element = null;
		String soapns = "http://schemas.xmlsoap.org/wsdl/soap/";
		if (wsdc.getSOAPProtocol().equals("SOAP 1.2 Protocol"))
		{
			soapns = "http://schemas.xmlsoap.org/wsdl/soap12/";
		}

		qname = new QName(soapns, qname.getLocalPart());

		try
		{
			element = JavaxWSDLUtils.getExtensionRegistry().createExtension(clazz, qname);
		}
		catch (WSDLException we)
		{

			if (debug)
				we.printStackTrace();
			element = null;

		}

		return (element);

	}

	public static String resolveNSRecordname(com.wm.util.QName qname)
	{

		NSName name = UIDRegistry.resolve(qname);

		if (name != null)
			return (name.toString());

		return (null);

	}

	public String generatePortTypeName()
	{
		return (getNSName().getNodeName().toString() + "_PortType");
	}

	/**
	 * Returns the first unused name starting at 1, e.g. ns1, or ns3 when ns1 and ns2 are taken; it
	 * checks only the context, not the definition.
	 */
	private String generatePrefix(String base,WSContext wsdc)
	{
		int i = 0;
		while (wsdc.getPrefix((base + ++i)) != null) {}
		return (base + i);
	}

	private String buildWSDLURL(NSName nsName)
	{

		String host = "localhost";
		String port = "5555";

		try
		{
			// Defaults are localhost:5555; a blank binding address falls back to the local host
			// name and then to "localhost".
			port = Config.getProperty("5555", "watt.server.port");
			host = Config.getProperty("watt.server.bindingAddress");
			
			if(host==null || host.trim().length() == 0)
				host = Config.getLocalHost().getHostName();
		}
		catch (UnknownHostException ex)
		{
			host = "localhost";
		}

		
		if(host==null || host.trim().length() == 0)
			host = "localhost";
		
		return ("http://" + IPAddressUtil.concatHostAndPortString(host,port) + "/ws/" + nsName + "?WSDL");

	}

	
	/**
	 * Returns only the handlers applicable for the current compatibility mode; never null, and
	 * empty when none apply.
	 */
	public WSHandler[] getHandlers()
	{
		WSHandler[] wsHandlerArr = null;
		if (_handlers != null)
		{
			List<WSHandler> compatibleHandlers = new ArrayList<WSHandler>();
			for (Iterator<?> _handlersIter = _handlers.iterator(); _handlersIter.hasNext();)
			{
				WSHandler handler = (WSHandler) _handlersIter.next();
				if (handler.applicableForPre82Compatbility(_compatibilityModeEnabled))
				{
					compatibleHandlers.add(handler);
				}
			}
			wsHandlerArr = compatibleHandlers.isEmpty() ? null
					: compatibleHandlers.toArray(new WSHandler[compatibleHandlers.size()]);
		}
		wsHandlerArr = (wsHandlerArr == null) ?  new WSHandler[0] : wsHandlerArr;
		return wsHandlerArr;
	}

	public  void setHandlers(WSHandler[] handlers)
	{
        // A null array clears the current handlers but keeps the list object; any other array
        // replaces the list, in order, with duplicates kept.
        if(handlers==null)
          { 
            if(_handlers!=null) 
               _handlers.clear();
            return;
          }
		
		_handlers = new Vector<WSHandler>(handlers.length);
		for (int i = 0; i < handlers.length; i++)
		{
			_handlers.add(handlers[i]);
		}
	}

    public void addHandler(WSHandler handler)
    {
        if(handler!=null) {
             if((_handlers == null)) {
        	  _handlers =  new Vector<WSHandler>(1);
              }
             _handlers.add(handler);
          }
    }
    
    public void removeHandler(WSHandler handler)
    {
        if(handler!=null) {
             WSHandler handlerToBeRemoved=null;
        	 if(_handlers!= null)
             {
        		  for (Iterator<?> _handlersIter = _handlers.iterator(); _handlersIter.hasNext();)
        		  	{
        			  	WSHandler configuredHandler = (WSHandler) _handlersIter.next();
        			  	// Handlers are matched by name, and only the first match is removed.
        			  	if(handler.getName().equals(configuredHandler.getName()))
        			  	{
        			  		handlerToBeRemoved = configuredHandler;
        			  		break;
        			  	}
        		  	}
        		  if (handlerToBeRemoved!=null)
        			  _handlers.remove(handlerToBeRemoved);
        	
             }else
        	 {
            	 return ;
        	 }
          }
    }

	
	
       static boolean check=Boolean.parseBoolean((Config.getProperty("watt.server.checkAclsInternally")));
       boolean gCheckAclsInternallyRequired = false;

        /**
         * The system property, read once at class load, overrides the per-instance flag when it is
         * true.
         */
        public boolean checkAclsInternally()
        {
           if(check)
               return true;
           else
               return gCheckAclsInternallyRequired ;
        }
        
        public void setCheckAclsInternally(boolean flag)
        {
           gCheckAclsInternallyRequired=flag;
        }

        /**
         * Maps a WSDL label to a usable name by replacing illegal or non-identifier characters
         * with "_"; null gives "".
         */
        public static String wsdl2isname(String labelName) {
            

			//first we need to scan the string for illegal characters  
            //and replace it with "_"  
            if (labelName==null)
                return(""); 
                                    
            
            String illegalChars = new String (NSName.ILLEGAL_CHARS);
            int q=0;
            for(int i = 0; i< illegalChars.length() ; i++ )
            {
                            labelName = labelName.replace(illegalChars.charAt(i),'_');
                            
            }
            
            // characters must be parsed from first to last 
            for(q=0;q<labelName.length();q++)
            {
                    int test = Character.getNumericValue(labelName.charAt(q));

                    // replace() changes every occurrence of the character, not just this one; the
                    // length stays the same, so the index stays valid.
                    if( test> 35 || test <0 && labelName.charAt(q)!='_')
                            labelName=labelName.replace(labelName.charAt(q),'_');
                    
                    if(!Character.isJavaIdentifierPart(labelName.charAt(q)))
                            labelName=labelName.replace(labelName.charAt(q),'_');
                    
            }

            // A leading character that cannot start an identifier is replaced everywhere it
            // appears, e.g. "1a1" becomes "_a_".
            if(labelName.length() > 0 && !Character.isJavaIdentifierStart(labelName.charAt(0)))
                            labelName=labelName.replace(labelName.charAt(0),'_');
            
            
            return(labelName);

        }
        
    private int _wsdType = 0;


} //NSWSDescriptor class
