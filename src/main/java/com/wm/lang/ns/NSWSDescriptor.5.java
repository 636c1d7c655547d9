package com.wm.lang.ns;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSContext;
import com.wm.lang.websvc.WSElement;
import com.wm.lang.websvc.WSFault;
import com.wm.lang.websvc.WSHeader;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.generator.WSDGenerator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

public class NSWSDescriptor extends NSNode
implements Modifiable, HasOriginURI
{
	private String _targetNamespace;

	// version enum
	public static enum Version {

		_7_1_X,
		_8_0,
		_8_2,
		_9_0,
		_9_5,
		_9_6,
		_9_7,
		_9_8
	}

	private Definition _wsdlDefinition = null;
	private Definition _cachedWSDLDefinition = null;
	
	private HashMap<String, String> _namespaces;
	
	//encapsulates the warnings generated while
	//WSDL is generation.
	private Values[] warnings;
	
	/**
	 * Returns the prefix unchanged if it is free, otherwise the prefix with the first free
	 * counter, for example tns taken and tns1 taken gives tns2.
	 */
	private String computePrefix(Definition definition, String prefix)
	{
		// append the first free counter if the prefix is already taken in the definition
		if(definition.getNamespace(prefix)!=null)
		{
			int count = 1;
			while(definition.getNamespace(prefix+count)!=null)
				count++;
			prefix = prefix + count;
		}	
		return prefix;
	}
/**
 * Gets the WSDL definition.
 * @param createNew	regenerate the definition even if one is cached
 * @return the cached definition
 * @throws NSException
 */
	public Definition getCachedDefinition(boolean createNew) throws NSException
	{
		// A failed regeneration throws and leaves the previous cached definition in place.
		if(createNew == true || _cachedWSDLDefinition == null)
		{
			try
			{
				_cachedWSDLDefinition = generateWSDLDefinition();
			}
			catch(Exception e)
			{
				throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "", 
						new Object[]{getNSName().getNodeName().toString(), e.getLocalizedMessage()});
			}
		}
		return _cachedWSDLDefinition;
	}
	
	/**
	 * This method generates the WSDL definition for the web service descriptor.
	 * @return Definition
	 * @throws NSException
	 */
	public Definition generateWSDLDefinition() throws NSException
	{
		writeWSDL();
		return _wsdlDefinition;
	}
	
	/**
	 * Converts the web service descriptor to a javax Definition object
	 * @return Definition
	 * @throws Exception
	 */
	public Definition toDefinition() throws Exception
	{
		return toDefinition(new WSContext(this));
	}
	
	/**
	 * The NSWSDescriptor is converted to the javax Definition model.
	 * 
	 * @param wsdc
	 * @return Definition
	 * @throws Exception
	 */
	public Definition toDefinition(WSContext wsdc) throws Exception
	{
		//create a new definition to attach all definition parts to
		Definition _definition = JavaxWSDLUtils.getWSDLFactory().newDefinition();
		// The definition gets no QName when the descriptor has no definition name.
		_definition.setQName((getDefinitionName()!=null)?new QName(getTargetNamespace(), getDefinitionName().getLocalPart()):null);
		
		//set the definition's target namespace
		_definition.setTargetNamespace(_targetNamespace);
		
		//transfer the existing namespaces
		String[] namespacenames = getNamespaces();
		for(int n = 0; n < namespacenames.length; n++)
		{
			String prefix = "";
			String url = namespacenames[n];
			// Each entry is either "prefix:uri" or a bare uri, which then gets the empty prefix;
			// the split is at the first colon.
			int indx = namespacenames[n].indexOf(':');
			if(indx > -1)
			{
				prefix = namespacenames[n].substring(0, indx);
				url = namespacenames[n].substring(indx + 1);
			}
			_definition.addNamespace(prefix, url);
			wsdc.putPrefix(url, prefix);
		}
		
		String prefix = wsdc.getPrefix(_targetNamespace);
		
		/**
		 * Check if there already is a namespace with prefix tns.
		 * If there is, put the target namespace with prefix tns + Counter where 
		 * Counter (initialized to 1) is incremented until a free prefix is found.
		 */
		if(prefix == null)
		{
			prefix = "tns";
			prefix = computePrefix(_definition, prefix);
			
			// computePrefix always returns a free prefix, so this guard holds on every call.
			if(prefix != null && _definition.getNamespace(prefix) == null)
			{
				_definition.addNamespace(prefix, _targetNamespace);
				wsdc.putPrefix(_targetNamespace, prefix);
			}
		}
		
		//If xsd prefix not available put it
		if(wsdc.getPrefix("http://www.w3.org/2001/XMLSchema") == null)
		{
			// xsd is the default prefix for XML Schema when none was declared.
			wsdc.putPrefix("http://www.w3.org/2001/XMLSchema", "xsd");
		}
		
		//To detect duplicate messages across service operations - see below
		Map<String, List<com.wm.lang.wsdl.Message>> allMessages = new HashMap<String, List<com.wm.lang.wsdl.Message>>();
		
		//convert the web service operations to messages/fault messages
		//and attach them to the definition
		ArrayList<Vector<com.wm.lang.wsdl.Message>> allrecords = new ArrayList<Vector<com.wm.lang.wsdl.Message>>();
		ArrayList<String> allrecordnames = new ArrayList<String>();
		WSOperation[] operations = getOperations();
		
		for(int op = 0; op < operations.length; op++)
		{
			// rpc flags and record types of the operation's records, in the same order as the records
			Vector<Boolean> isRpcList = new Vector<Boolean>();
			
			Vector<Integer> recordTypeList = new Vector<Integer>();
			
			Vector<NSRecord> records 
			= operations[op].getAllRecordsForOperation(this, isRpcList, recordTypeList);
			
			while(!records.isEmpty())		
			{
				NSRecord nsRec = records.remove(0);
				
				// Record types are taken from the front in the same order as the records; type 2
				// marks a body message, every other type a non-body message.
				int recordType = recordTypeList.remove(0).intValue() ;
					
				String tns = getTargetNamespace();
				
				String localname = nsRec.getName();
				Name name = nsRec.getXmlNamespace();
				if(name != null)
					tns = name.toString();
				
				/**
				 * get the actual target namespace of the record
				 */
				com.wm.util.QName qn =  nsRec.getUniversalName();
				if(qn != null){					
					tns = qn.getNamespace();
					localname = qn.getNCName();
				}
				com.wm.lang.wsdl.Message msg = com.wm.lang.wsdl.Message.create(com.wm.util.QName.create(getTargetNamespace(), localname), null);				
				msg.setNSRecord(nsRec);
				msg.setTypeNameURI(tns);
				
				if(recordType != 2){
					msg.setBodyMessage(false);
				}
				
				// The rpc flag list runs in step with the records, so an entry is removed on every
				// pass even when the record is not rpc.
				boolean isRpc = Boolean.valueOf(isRpcList.remove(0));
				if (isRpc)
				{
					if (this.isRawArray())
					{
						if (this.hasEncodedBinding())
						{
							msg.setUseSoapRpc(true);
						}
						else
						{
							msg.setUseSoapLiteral(true);
						}
					}
					else
					{
						msg.setUseSoapRpc(true);
						if (!this.hasEncodedBinding())
							msg.setUseSoapLiteral(true);
					}
				}
				else
				{
					//If operation is non rpc this should be set to false as by default it is true
					msg.setUseSoapRpc(false);
					msg.setUseSoapLiteral(false);
				}
				
				//append to the message group of its namespace
				Vector<com.wm.lang.wsdl.Message> msgvector = null;
				
				// raw array descriptors group all messages under the descriptor's target namespace
				if(this.isVersionSameOrAbove(Version._8_2) && this.isRawArray()){
					tns = this.getTargetNamespace();
				}
				
				// Messages are grouped by namespace, and allrecordnames holds the namespace at the
				// same index as its group in allrecords.
				if(allrecordnames.indexOf(tns) > -1)
				{
					msgvector = allrecords.get(allrecordnames.indexOf(tns));
				}
				else
				{
					msgvector = new Vector<com.wm.lang.wsdl.Message>();
					allrecords.add(msgvector);
					allrecordnames.add(tns);
				}
				
				msgvector.add(msg);
				
				//Possible duplicate message names across operations
				//No need to perform these steps for non-body messages
				if (msg.isBodyMessage()) {
					List<com.wm.lang.wsdl.Message> messagesWithSameRecordName = allMessages.get(nsRec.getName());
					if (messagesWithSameRecordName == null) {
						messagesWithSameRecordName = new ArrayList<com.wm.lang.wsdl.Message>();
						allMessages.put(nsRec.getName(), messagesWithSameRecordName);
					}
					
					messagesWithSameRecordName.add(msg);
				}
			}
		}


		//Possible duplicate message names across operations - rename them if the records differ
		for (List<com.wm.lang.wsdl.Message> messagesWithSameRecordName : allMessages.values()) {
			if (messagesWithSameRecordName.size() > 1) {				
				NSName previousRecordNSName = null;
				boolean changeRecordNames = false;
				for (com.wm.lang.wsdl.Message oneMessage : messagesWithSameRecordName) {
					// if records are not same - nsName is not same
					
					if (previousRecordNSName != null && previousRecordNSName != oneMessage.getNSRecord().getNSName()) {
						changeRecordNames = true;
						break;
					}
					previousRecordNSName = oneMessage.getNSRecord().getNSName();
				}
				
				if (changeRecordNames) {
					for (com.wm.lang.wsdl.Message oneMessage : messagesWithSameRecordName) {
						NSRecord nsRecord = oneMessage.getNSRecord();
						if (nsRecord.getNSName() != null) {
							//Set a new name which should be unique - use record nsName
							String recordName = nsRecord.getNSName().getFullName().replace('.', '_').replace(':', '_');
							
							//Reset record name and message names
							nsRecord.setName(recordName);
							// The message keeps its namespace; only the local part follows the new
							// record name.
							oneMessage.setQName(com.wm.util.QName.create(oneMessage.getQName().getNamespace(), recordName));
						}
					}					
				}
			}
		}
		
		//process each of the generated records into separate files 
		//for inclusion in the generated definition
		for(int n = 0; n < allrecords.size(); n++)
		{
			Vector<com.wm.lang.wsdl.Message> msgvector = allrecords.get(n);
			com.wm.lang.wsdl.Message msgs[] = new com.wm.lang.wsdl.Message[msgvector.size()];
			msgs = msgvector.toArray(msgs);
			WSD oldwsd = WSD.create(new com.wm.lang.wsdl.Service[0], new com.wm.lang.wsdl.Binding[0], 
					msgs, new com.wm.lang.wsdl.Folder[0], new com.wm.lang.wsdl.ExtendedElement[0], getDefinitionName().getLocalPart(), getTargetNamespace());
			wsdc.putOldWSD(allrecordnames.get(n), oldwsd);
            	    				
			IData resWSDL = new WSDGenerator().generate(oldwsd, this, true);
			
			String generatedwsdl = processWSDLGenerationResult(wsdc, resWSDL);
			
			//extract the types
			int start = generatedwsdl.indexOf("<wsdl:types>");
			int end = generatedwsdl.indexOf("</wsdl:types>");
			if(start > -1 &&  end > -1)
			{
				String xsdprefix = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
				String defaultTag = "xsd:schema";
				String usedTag = xsdprefix + ":schema";
				
				// The offset 12 is the length of "<wsdl:types>", so the substring starts right
				// after the opening tag.
				String schemas = generatedwsdl.substring(start + 12, end).trim();
				while(schemas.length() > 0)
				{
					//extract the first record and look for it's targetnamespace attribute
					String endtag = "</" + defaultTag + ">";
					// The generator output is searched for the default xsd:schema closing tag,
					// because the prefix swap below happens only after the fragment is cut.
					end = schemas.indexOf(endtag);
					if(end > -1)
					{
						// Each schema is cut just before its closing tag; the closing tag is
						// appended again later by createSchemaElement, so it must not be kept
						// here.
						String schemastring = schemas.substring(0, end);
						
						if (defaultTag.equals(usedTag) == false) {
							//need to replace it
							schemastring = schemastring.replace(defaultTag, usedTag);
						}
						int tnsindx = schemastring.indexOf("targetNamespace=\"");
						if(tnsindx > -1)
						{
							// The offset 17 is the length of targetNamespace=" so the extracted
							// value runs from after the opening quote to the next quote.
							String tnsstring = schemastring.substring(tnsindx + 17, schemastring.indexOf("\"", tnsindx + 17));
							StringBuffer sb = new StringBuffer(schemastring);
							wsdc.getSchemastringBuffers().put(tnsstring, sb);
							if(!tnsstring.equals(_targetNamespace))
							{
								int curindx = 0;
								int nsindx = 0;
								int iii = schemastring.indexOf(">");
								while(curindx < iii && nsindx != -1)
								{
									// Scans only the opening schema tag (up to the first '>') for
									// further occurrences of the namespace, which mark xmlns
									// declarations needing a prefix in the definition.
									nsindx = schemastring.substring(curindx, iii).indexOf(tnsstring);
									if(nsindx == -1)
										break;
									// An occurrence at tnsindx + 17 is the targetNamespace
									// attribute value itself and needs no prefix.
									if(curindx + nsindx == (tnsindx + 17))
									{
									}
									else
									{
										if(wsdc.getPrefix(tnsstring)!=null)
										{
											String prfx = wsdc.getPrefix(tnsstring);
											if(_definition.getNamespace(prfx) == null)
												_definition.addNamespace(prfx, tnsstring);
										}
										
										else if("http://www.w3.org/XML/1998/namespace".equals(tnsstring)){
											String newprefix = "xml";
											//only add the namespace if the prefix is not mapped yet
											String existingNS = _definition.getNamespace(newprefix);
											if(existingNS == null)
												_definition.addNamespace(newprefix, tnsstring);
											wsdc.putPrefix(tnsstring, newprefix);
										}
										else
										{
											String newprefix = "HDR";
											int sufx = 1;
											String existingNS = _definition.getNamespace(newprefix+sufx);
											// Tries HDR1, HDR2 and so on until the prefix is
											// unused or already bound to this same namespace, so
											// an existing binding is reused and never overwritten.
											while(existingNS!=null && !tnsstring.equals(existingNS))
											{
												existingNS = _definition.getNamespace(newprefix+(++sufx));
											}
											if(existingNS==null)
											{
												newprefix = newprefix + sufx;
												_definition.addNamespace(newprefix, tnsstring);
											}
											wsdc.putPrefix(tnsstring, newprefix);
										}
									}
									// Advances one past the match so the same occurrence is not
									// found again.
									curindx += nsindx + 1;
								}
							}
						} else { // no targetNamespace attribute
							// Schemas without a targetNamespace are stored under a null key, so a
							// later schema without one replaces the earlier one.
							wsdc.getSchemastringBuffers().put(null, new StringBuffer(schemastring));
						}
						schemas = schemas.substring(end + endtag.length());
					} // if end > -1
					else
					{
						break;
					}
				} // while schemas.length ...
			}	
		}
		
		String xsdprefix = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
		
		//if the target namespace schema is not there then create and put a new entry
		final StringBuffer buffer = (StringBuffer) wsdc.getSchemastringBuffers().get(_targetNamespace);
		// Makes sure a schema for the target namespace exists even when no generated record was
		// placed in it.
		if (buffer == null) {
			// The opening tag is left unclosed in content; createSchemaElement appends the closing
			// tag later.
			StringBuffer schemastring = new StringBuffer("<" + xsdprefix + ":schema xmlns:" + xsdprefix + "=\"" + "http://www.w3.org/2001/XMLSchema" + "\" targetNamespace=\"" + _targetNamespace + "\">\n");
			wsdc.getSchemastringBuffers().put(_targetNamespace, schemastring);
		}
		
		//create the service
		javax.wsdl.Service service = _definition.createService();
		service.setQName(getServiceName());
		
		//convert each of the web service binders to service, port, binding
		WSBinder[] binders = getBinders();
		for(int b = 0; b < binders.length; b++)
		{
			//set the appropriate soap protocol versions
			wsdc.setSOAPProtocol(binders[b].getSOAPProtocol());
			// Style and use are shortened to their first three characters each, for example rpc
			// and encoded give "rpcenc"; both strings must be at least three characters long.
			wsdc.setBinderStyleAndUse(binders[b].getBindingStyle().substring(0, 3) + binders[b].getBindingUse().substring(0, 3));
			binders[b].toDefinition(_definition, service, null, this, wsdc);
		}
		
		//attach the generated service to the definition
		_definition.addService(service);
		
		//create types element for addition to the definition
		Types types = _definition.createTypes();
		
		Iterator<String> iter = wsdc.getSchemastringBuffers().keySet().iterator();
		while(iter.hasNext())
		{
			//create the schema element
			createSchemaElement(types, (StringBuffer) wsdc.getSchemastringBuffers().get(iter.next()), wsdc);
		}
		
		//add the constructed type definition to the definition
		List<?> schemaslist = types.getExtensibilityElements();
		if(schemaslist!=null && !schemaslist.isEmpty())
			_definition.setTypes(types);
		
		return _definition;
	}
	
	/**
	 * Reads the generated WSDL source from the generation result and
	 * stores the resolved duplicates and any warnings.
	 * 
	 * @param wsdc
	 * @param resWSDL
	 * @return the generated WSDL source
	 */
	private String processWSDLGenerationResult(WSContext wsdc, IData resWSDL) {
		IDataCursor cursor = resWSDL.getCursor();
		wsdc.setDuplicatesResolved((HashMap)IDataUtil.get(cursor, "DUPLICATES_RESOLVED"));
		
		String generatedwsdl = IDataUtil.getString(cursor,"source");
		
		Values[] warnings = (Values[]) ((Values[]) IDataUtil.get(cursor, "warnings"));
		if(null != warnings){
			setWarnings(warnings);
		}
		
		cursor.destroy();
		return generatedwsdl;
	}
	
	/**
	 * Creates the schema element for the definition. The extensibility
	 * element of javax wsdl model is wrapped around the generated schema.
	 * 
	 * 
	 * @param types
	 * @param sb
	 * @param wsdc
	 * @throws WSDLException
	 * @throws WMDocumentException
	 * @throws IOException
	 */
	private void createSchemaElement(Types types, StringBuffer sb, WSContext wsdc) throws WSDLException, WMDocumentException, IOException
	{
		//close the schema element
		sb.append("\t</" + wsdc.getPrefix("http://www.w3.org/2001/XMLSchema") + ":schema>");
		
		//generate a schema element
		Schema schema = null;
		schema = (Schema)JavaxWSDLUtils.getExtensionRegistry().createExtension(Types.class, new QName("http://www.w3.org/2001/XMLSchema", "schema"));
		Document doc = new Document(sb.toString(), null, "UTF-8", false, true);
		doc.assignNamespaceDecl(new NamespaceDecl(Name.create(wsdc.getPrefix("http://www.w3.org/2001/XMLSchema")), Name.create("http://www.w3.org/2001/XMLSchema")));
		doc.completeLoad();
		ElementNode schemanode = (ElementNode)doc.getFirstElement();
		// A schema with no element children is left out; a text-only body does not count.
		if(schemanode != null)
		{
			boolean atleastone = false;
			Node child = schemanode.getFirstChildWm();
			while(child != null)
			{
				if(child instanceof ElementNode)
				{
					atleastone = true;
					break;
				}
				child = child.getNextSiblingWm();
			}
			if(atleastone == false)
				return;
		}
		schema.setElement(schemanode);
		types.addExtensibilityElement(schema);
	}
	
	/**
	 * Returns the namespace map that the WSDL will have while it is
	 * being built.
	 * 
	 * @return  The HashMap is keyed by the namespaceURI and the values are the
	 *          corresponding prefixes.
	 */
	public HashMap<String, String> getNamespaceMap()
	{
		// When writeWSDL fails, the persisted namespace declarations give a map that is built
		// fresh on each call and not cached.
		if(_namespaces != null)
			return _namespaces;
		if(_namespaces == null)
		{
			try
			{
				writeWSDL();
			}
			catch(Throwable ex)
			{				
				HashMap<String, String> namespaces = new HashMap<String, String>();
				NamespaceDecl[] nsdecls = getPersistedNSDecls();
				
				for (int i=0; i<nsdecls.length; i++) { 
					namespaces.put(nsdecls[i].getUri().toString(), nsdecls[i].getPrefixWm().toString());
				} 
				
				return namespaces;
			}
		}
		return _namespaces;
	}
	
	/**
	 * Formats the schema fragment as one top level element inside the schema
	 * element.
	 * 
	 * @param element		The WSElement instance from which the information is harvested to
	 *                   	correctly deduce the corresponding stringized XML schema element.
	 * @param msgname		Name of the input or output message.
	 * @param wsdc			The current web descriptor context in which the operation is taking place.
	 */
	public void formatMessageFragment(WSElement element, String msgname, WSContext wsdc)
	{
		StringBuffer sb = null;
		String targetns = null;
		String xsdNS = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
		int xmlnsindex = -1, attributeindx = -1;
		if (element != null) {
			targetns = resolveTargetNamespace(element); 
			
			// The key joins element type, namespace, element name and message name, so the same
			// element is formatted only once per context.
			String elementname = element.getElementType() + "_" + targetns + "_" + element.getName() + "_" + msgname;
			
			if(wsdc.getSchemasFormatted().contains(elementname)) 
				return;
			wsdc.getSchemasFormatted().add(elementname);
			sb = (StringBuffer) wsdc.getSchemastringBuffers().get(targetns);
			if(sb == null)
			{
				// The opening tag is left unclosed; the xmlns declaration and closing '>' are
				// inserted at xmlnsindex at the end.
				sb = new StringBuffer("<"+ xsdNS + ":schema  targetNamespace=\""+targetns+"\"");
				xmlnsindex  = sb.length();
				attributeindx = sb.length();
				wsdc.getSchemastringBuffers().put(targetns, sb);
			}
			else
			{
				//Get the end of the tag to insert attributes
				attributeindx = sb.toString().indexOf(">")+1;
			}

			// an element belongs to an external xml-schema document.
			if (element.get_nsOwnerType() == 0) {
				String xsdURL = element.getSchemaURL();
				String xsdElement = element.getSchemaElement();
				String elementNamespace = null;
				if (xsdElement != null) {
					int index = xsdElement.indexOf('}');
					if (index > 0) {
						elementNamespace = xsdElement.substring(1, index);
					}
				}
				
				//Add the import/include element once only per namespace
				if (elementNamespace != null) {
					if (wsdc.getExternalNSFormatted().contains(elementNamespace) == false) {
						wsdc.getExternalNSFormatted().add(elementNamespace);
						if (elementNamespace.equals(targetns)) {
							sb.insert(attributeindx, "\n\t<" + xsdNS + ":include  schemaLocation=\"" + xsdURL + "\"/>");
						} else {
							sb.insert(attributeindx, "\n\t<" + xsdNS + ":import namespace=\"" + elementNamespace + "\" schemaLocation=\"" + xsdURL + "\"/>");
						}
					}
				}
				if(xmlnsindex > -1)
					sb.insert(xmlnsindex, " xmlns:"+wsdc.getPrefix(targetns)+"=\""+targetns+"\">\n");
				return;
			}
			if (!isVersionSameOrAbove(Version._8_2) || !this.isRawArray()) {
				// Skipped for owner type 3, descriptor type 1 and element type 2 together.
				if(element.get_nsOwnerType() == 3 && getWSDType() == 1 && element.getElementType() == 2){
					return;
				}
				NSRecord inputSig = null;
				inputSig = element.getNSRecord();
				if( inputSig == null)
				{
					NSNode innode = ns.getNode(NSName.create(element.getDocType()));
					if (innode instanceof NSRecord)
					{
						inputSig = (NSRecord)innode;
					}
					
				}
				if(inputSig != null)
					formatNSRecord(sb, inputSig, msgname, targetns, 2, element, wsdc);
				
			}
		}
		if(xmlnsindex > -1)
			sb.insert(xmlnsindex, " xmlns:"+wsdc.getPrefix(targetns)+"=\""+targetns+"\">\n");
	}
	
	public String resolveTargetNamespace(WSElement element) {
		String targetns = null;
		//first try to get the targetNamespace from the name
		String elementname = element.getName();
		// Names in "{ns}local" form give the namespace; a namespace written as "null" means the
		// descriptor's own target namespace.
		int indx = elementname.lastIndexOf('}');
		if(indx > -1)		
		{
			targetns = elementname.substring(1, indx);
			if(targetns.trim().equalsIgnoreCase("null"))
				return _targetNamespace;
		}
		else
		{
			// Otherwise a "prefix:local" name uses everything before the last colon as the
			// namespace.
			indx = elementname.lastIndexOf(':');
			if(indx > -1)
				targetns = elementname.substring(0, indx);
		}
		
		if(targetns != null)
			return targetns; 
		
		NSRecord record = element.getNSRecord();
		
		if(record!=null)
		{
			com.wm.util.QName qname = record.getUniversalName();
			if(qname != null)
				targetns = qname.getNamespace();
		}
		
		//fall back to the descriptor's target namespace
		if(targetns == null)
			targetns = _targetNamespace;
		
		return targetns;
	}
	
	/**
	 * Formats the Name Server record fragment as a top level element.
	 * 
	 * @param sb            	The StringBuffer into which this operation pours its XML stringization.
	 * @param nsrecord          Instance of the NSRecord from which the field information is gathered.
	 * @param msgname		Name of the input or output message.
	 * @param targetns          Target namespace to use in the generated element.
	 * @param tabs          	The number of tabs in which to indent the generated element.
	 * @param element			The WSElement instance from which information is collected.
	 * @param wsdc			The current web descriptor context in which the operation is taking place.
	 * @return false if no record was given, true otherwise
	 */
	private boolean formatNSRecord(StringBuffer sb, NSRecord nsrecord, String msgname, String targetns, int tabs, WSElement element, WSContext wsdc)
	{
		// Only descriptors of type 1, or elements the client added, produce an element here; all
		// others report success without writing.
		if ((getWSDType() != 1) && (!element.isAddedByClient()))
			return true;
		String xsdprefix =  wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
		if(nsrecord != null)
		{
			String recordname = nsrecord.getName();
			if(recordname == null)
				recordname = msgname; 
			
			String elementname = recordname;
			com.wm.util.QName qn =  nsrecord.getUniversalName();
			// Headers and faults use the universal name's local part as the element name and the
			// node name as the type.
			if(qn != null && qn.getNCName() != null && (element instanceof WSHeader || element instanceof WSFault))
			{
				elementname = qn.getNCName();
				if(nsrecord.getNSName() != null)
				recordname = nsrecord.getNSName().getNodeName().toString();
			}
			
			if(recordname.indexOf(":") > -1)
				recordname = recordname.substring(recordname.indexOf(":") + 1);
			
			String tnsprefix = null;
			if(targetns!=null)
				tnsprefix = wsdc.getPrefix(targetns);
			
			Vector<String> elementsInSchema = (Vector) wsdc.getSchemaElements().get(sb);
			if (null == wsdc.getSchemaElements().get(sb)) {
				elementsInSchema = new Vector<String>();
				wsdc.getSchemaElements().put(sb, elementsInSchema);
			}
			
			// Each schema buffer lists its element names, so a name already written is not written
			// again.
			if(elementsInSchema.contains(elementname))
					return true;
			
			elementsInSchema.add(elementname);
			
			//resolve the type name
			if(element.getElementType()==3){
				recordname = NSName.create(element.get_nsOwnerName()).getNodeName().toString();
			}
			
			// Indentation is cut from twenty tabs after adding one, so tabs must stay below 20;
			// with no prefix for the namespace the type falls back to tns.
			if(tnsprefix != null && !tnsprefix.trim().equals(""))
				sb.append(("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t").substring(0, ++tabs) + "<" + xsdprefix +":element name=\"" + elementname + "\" type=\"" + tnsprefix + ":" + recordname + "\"/>\n");
			else
				sb.append(("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t").substring(0, ++tabs) + "<" + xsdprefix +":element name=\"" + elementname + "\" type=\"tns:" + recordname + "\"/>\n");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Looks up the record for the given document type and parses it.
	 * 
	 * @param definition	The instance of the WSDL definition.
	 * @param message		The instance of the WSDL message.
	 * @param doctype		Name of the document type to look up.
	 * @param type			Current path so far.
	 * @param wsdc			The current context in which the operation is being executed.
	 * @return the parsed fields, or null if the document type is not a record
	 */
	public ArrayList<String> parseNSRecord(Definition definition, Message message, String doctype, String type, WSContext wsdc)
	{
		NSRecord oneSig = null;
		NSNode onenode = ns.getNode(NSName.create(doctype));
		if(onenode instanceof NSRecord)
		{
			oneSig = (NSRecord)onenode;
			return parseNSRecord(definition, message, oneSig, type, wsdc);
		}
		return null;
	}
}
