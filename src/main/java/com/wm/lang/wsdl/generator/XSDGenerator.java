/*
 * Builds XML Schema output for document types, service signatures and WSDL messages by sending
 * their records through a shared XSDContext, which collects declared types and is turned into an
 * IData by packageXSD. The public generateXSD overloads name the context, gather the input and
 * output records and hand them to generate or generateXSDFromRecord. generateXSDFromRecord writes
 * the top-level fields through outputChildren, which queues record fields in a Hashtable. It then
 * drains that table through genComplexType, which is handed the same table, until it is empty. The
 * pipeline overload copies the packaged keys into the caller's pipeline, nesting the schema parts
 * under "xsd".
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSType;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.Enumeration;
import java.util.Hashtable;

public class XSDGenerator extends SourceBuilders {
	public static IData generateXSD(String name, Message[] msgs) {
		XSDContext context = new XSDContext();
		context.setIsWSDL(true);
		NSRecord[] records = new NSRecord[msgs.length];
		for (int i = 0; i < msgs.length; ++i) {
			// With exactly two messages they are named as input and output; any other count gets
			// an index suffix, so name "Op" with three messages gives Op0, Op1 and Op2.
			if (msgs.length == 2) {
				if (i == 0)
					context.setName(name + "Input");
				else
					context.setName(name + "Output");
			} else {
				context.setName(name + i);
			}
			records[i] = msgs[i].getNSRecord();
			boolean useSoapArray = msgs[i].isUseSoapArray();
			// The flag is reset for each message because one context is shared by all of them.
			context.setUseSoapArray(useSoapArray);
			// A message without a record is skipped but still uses up its index in the naming
			// above.
			if (records[i] != null) {
				generateXSDFromRecord(records[i], context);
			}
		}
		return context.packageXSD();
	}

	public static IData generateXSD(NSNode nsNode, IData pipeline)
			throws WSDException {
		return generateXSD(nsNode, false, pipeline);
	}

	/**
	 * Only record and service nodes produce schema; any other node type leaves result null and the
	 * pipeline is returned untouched.
	 */
	public static IData generateXSD(NSNode nsNode, boolean useSoapArray,
			IData pipeline) throws WSDException {

		if (nsNode == null)
			throw new WSDException(WSDMessageBundle.class,
					WSDMessageBundle.NODE_IS_NULL, "");

		IData result = null;
		NSType type = nsNode.getNodeTypeObj();

		if (type.equals(NSRecord.TYPE))
			result = generateXSD((NSRecord) nsNode, useSoapArray);
		else if (type.equals(NSService.TYPE))
			result = generateXSD((NSService) nsNode, useSoapArray);

		// Check if result is empty and return pipeline as is
		if (result == null)
			return pipeline;

		// Put result into pipeline
		IDataCursor idc = pipeline.getCursor();
		IDataCursor rc = result.getCursor();

		// Copy over default keys
		IDataUtil
				.put(idc, "isSuccessful", IDataUtil.getString(rc, "isSuccessful"));
		// The status keys go to the top level of the pipeline, not into the nested "xsd" record.
		IDataUtil.put(idc, "warnings", IDataUtil.get(rc, "warnings"));
		IDataUtil.put(idc, "errors", IDataUtil.get(rc, "errors"));

		IData xsd = IDataFactory.create();
		IDataCursor xsdc = xsd.getCursor();

		String url = IDataUtil.getString(rc, "url");
		String source = IDataUtil.getString(rc, "source");

		// Loop through and pull out import-xsd and put into a IDATA
		IData temp = null;
		// Each import-xsd entry is inserted after the last key, so repeated entries stay as
		// separate keys instead of one replacing the next.
		while (rc.next("import-xsd")) {
			temp = (IData) rc.getValue();
			if (temp != null) {
				xsdc.last();
				xsdc.insertAfter("import-xsd", temp);
			}
		}

		// Pull in the other schema elements

		temp = IDataUtil.getIData(rc, "include-xsd");
		if (temp != null)
			IDataUtil.put(xsdc, "include-xsd", temp);

		temp = IDataUtil.getIData(rc, "redefine-xsd");
		if (temp != null)
			IDataUtil.put(xsdc, "redefine-xsd", temp);

		temp = IDataUtil.getIData(rc, "import-dtd");
		if (temp != null)
			IDataUtil.put(xsdc, "import-dtd", temp);

		// Add back in the URL string and Source
		IDataUtil.put(xsdc, "url", url);
		// url and source are read before the import loop moves the cursor, then written back after
		// the schema parts.
		IDataUtil.put(xsdc, "source", source);

		// Insert the xsd into pipeline
		IDataUtil.put(idc, "xsd", xsd);

		// Clean everything up
		idc.destroy();
		rc.destroy();
		xsdc.destroy();

		return pipeline;
	}

	/** Generate XSD for a service's signature. * */
	public static IData generateXSD(NSService svc, boolean useSoapArray) {
		// A null service or signature returns null, which the pipeline overload treats as nothing
		// to add.
		if (svc == null)
			return null;

		NSSignature sig = svc.getSignature();

		if (sig == null)
			return null;

		XSDContext context = new XSDContext(useSoapArray);
		String name = svc.getNSName().getNodeName().toString();
		context.setName(name);
		context.setIsWSDL(true);
		int level = 0;

		String temp = null;
		NSRecord[] records = new NSRecord[2];
		records[0] = sig.getInput();

		// Name the input after the service if it has no name
		if ((records[0].getName() == null) && (records[0].getNSName() == null)) {

			temp = Strings.cat(name, "Input");
			records[0].setName(temp);
		}

		records[1] = sig.getOutput();

		// Name the output after the service if it has no name
		if ((records[1].getName() == null) && (records[1].getNSName() == null)) {
			// For a service named getQuote an unnamed output record is named getQuoteOutput,
			// matching the getQuoteInput name given to the input above.
			records[1].setName(name + "Output");
		}

		// call generate
		return generate(records, context, useSoapArray, level);
	}

	/** Generate XSD for a service signature. * */
	public static IData generateXSD(NSSignature sig, boolean useSoapArray) {
		// No name is set on this context, unlike the service and record overloads.
		XSDContext context = new XSDContext(useSoapArray);
		int level = 0;
		NSRecord[] records = new NSRecord[2];
		records[0] = sig.getInput();
		records[1] = sig.getOutput();

		// call generate
		return generate(records, context, useSoapArray, level);
	}

	/** Generate XSD for an NSRecord (docType) * */
	public static IData generateXSD(NSRecord record, boolean useSoapArray) {

		XSDContext context = new XSDContext(useSoapArray);
		// The record must have an NSName; its node name becomes the context name.
		String name = record.getNSName().getNodeName().toString();
		context.setName(name);
		int level = 0;
		NSRecord[] records = new NSRecord[1];
		records[0] = record;

		// call generate
		return generate(records, context, useSoapArray, level);
	}

	static IData generate(NSRecord[] records, XSDContext context,
			boolean useSoapArray, int level) {
		try {
			for (int i = 0; i < records.length; i++) {
				if (records[i] != null) {
					generateXSDFromRecord(records[i], context);
				}
			}
		} catch (Exception e) {

			// Any exception is printed and the context, holding whatever was generated before the
			// failure, is still packaged and returned.
			e.printStackTrace();
		}
		return context.packageXSD();
	}

	/**
	 * Takes the type name and namespace from the record's schema type name when one is set,
	 * otherwise derives them. It writes the complexType only once per namespace and name, but
	 * writes the element reference on every call.
	 */
	private static void genComplexType(NSRecord record, XSDContext context,
			Hashtable complexTypeRefs) {
		int recordDim = record.getDimensions();

		QName schemaTypeName = record.getSchemaTypeName();

		String typeName;

		Name recordUri;

		if (schemaTypeName != null) {
			typeName = schemaTypeName.getLocalName().toString();
			recordUri = schemaTypeName.getNamespaceName();
			if (recordUri == null) {
				// A schema type name without a namespace falls back to the default namespace.
				recordUri = SoapConstants.WEBM_DEFAULT_NAMESPACE;
			}
		} else {
			typeName = fieldToTypeName(record);
			recordUri = getXmlNamespace(record);
		}

		initialize(recordUri, context);

		HashSet childUris = context.getTNSPrefixes(recordUri);

		childUris.add(recordUri);

		if (!context.isDeclaredType(recordUri, typeName)) {
			// write ComplexType open tag
			boolean isClosed = record.isClosed();

			// Check if this complexType contains a name-less wildcard
			int starBodyType = checkStarBody(record, context);

			NSField[] children = record.getFieldNodes();

			writeComplexTypeOpenTag(typeName, starBodyType, context,
					recordUri, null, children, complexTypeRefs);

			// The sequence is closed before the attributes are written, because XSD places
			// attribute declarations after the content model and before the complexType close.
			writeSequenceCloseTag(recordUri, context, isClosed);

			genAttributes(record, context);

			writeComplexTypeCloseTag(typeName, starBodyType, context,
					recordUri, isClosed);

			// Attribute fields (leading "@") were already written and record fields are queued
			// separately, so only the remaining fields with a content type go to StringSrcBuilder
			// here.
			for (int i = 0; i < children.length; i++) {
				if (children[i].getName().startsWith("@"))
					continue;
				if (children[i] instanceof NSRecord)
					continue;

				if (children[i].getContentType() != null) {
					StringSrcBuilder.generate(children[i], context, recordUri);
				}
			}
			// Marking the type as declared stops a later record with the same namespace and name
			// from writing it a second time.
			context.addDeclaredType(recordUri, typeName);

			if (recordDim > 0) {
				writeArray(context, record, false);
			}
		}

		String itemName = fieldToName(context, record, getXmlNamespace(record));

		writeElementTypeRef(context, recordUri, itemName, typeName, recordDim,
				record.isOptional(), true, record.isNillable());
	}

	/**
	 * Strips everything up to the first colon, so "ns:Order" gives "Order". An array record gets
	 * "OrderArrayItem", and that name is also stored as the record's schema type name, so a later
	 * genComplexType call takes its schemaTypeName branch.
	 */
	public static String fieldToTypeName(NSRecord record) {
		String recordName = record.getName();
		int recordType = record.getType();
		int recordDim = record.getDimensions();

		String typeName;

		if (recordType == NSField.FIELD_RECORDREF) {
			typeName = getRecordRefName((NSRecordRef) record);
		} else {
			int idx = recordName.indexOf(':');

			if (idx != -1)
				typeName = recordName.substring(idx + 1);
			else
				typeName = recordName;
		}

		if (recordDim > 0) {
			typeName += "ArrayItem";
			QName schemaType = QName.create(getXmlNamespace(record), Name
					.create(typeName));
			record.setSchemaTypeName(schemaType);
		}

		return typeName;
	}

	/**
	 * In SOAP-array mode the record's fields are the top-level items; otherwise the record itself
	 * is, named after the context or "top" when it has no name.
	 */
	private static void generateXSDFromRecord(NSRecord record,
			XSDContext context) {
		Hashtable complexTypeRefs = new Hashtable();
		if (context.isUseSoapArray()) {
			outputChildren(context, record.getFieldNodes(), complexTypeRefs);
		} else {
			NSField[] fields = new NSField[1];
			fields[0] = record;
			String name = record.getName();
			if (name == null) {
				if (context.getName() != null) {
					record.setName(context.getName());
				} else {
					record.setName("top");
				}
			}
			outputChildren(context, fields, complexTypeRefs);
		}
		// A single key is taken and removed on each pass because genComplexType may add entries
		// while the table is drained. Entries are keyed by field name, so two queued fields with
		// the same name collapse into one.
		while (!complexTypeRefs.isEmpty()) {
			Enumeration enumvar = complexTypeRefs.keys();
			String refRecordName = (String) enumvar.nextElement();
			NSField refField = (NSField) complexTypeRefs.get(refRecordName);
			complexTypeRefs.remove(refRecordName);
			if (refField instanceof NSRecord) {
				genComplexType((NSRecord) refField, context, complexTypeRefs);
			} else {
				// A queued field that is not a record gets only its array definition.
				writeArray(context, refField, false);
			}
		}
	}

	/**
	 * Sets the root namespace per child, writes arrays first, and queues record and
	 * record-reference children for later complexType generation.
	 */
	static void outputChildren(XSDContext context, NSField[] children,
			Hashtable complexTypeRefs) {
		for (int index = 0; index < children.length; index++) {
			NSField child = children[index];
			int childDim = child.getDimensions();
			int fieldType = child.getType();

			context.setRootUri(getXmlNamespace(child));
			Name childUri = getXmlNamespace(child);

			if (childDim > 0) {
				writeArray(context, child, true);
				if (context.isUseSoapArray()) {
				}

				switch (fieldType) {
				case NSField.FIELD_STRING:
					StringSrcBuilder.generate(child, context, childUri);
					break;
				case NSField.FIELD_OBJECT:
					ObjectSrcBuilder.generate(child, context);
					break;
				}
			}
			switch (fieldType) {
			case NSField.FIELD_STRING:
				// String arrays were already handled above, so this case covers only scalar
				// strings, and only in SOAP-array mode.
				if (context.isUseSoapArray() && childDim == NSField.DIM_SCALAR) {
					StringSrcBuilder.generate(child, context, childUri);
					break;
				}
				break;
			case NSField.FIELD_RECORD:
				complexTypeRefs.put(child.getName(), (NSRecord) child);
				break;
			case NSField.FIELD_RECORDREF:
				complexTypeRefs.put(child.getName(), (NSRecord) child);
				break;
			}
		}
	}

	/**
	 * Writes only the "@"-prefixed fields of the record, in the namespace that getXmlNamespace
	 * gives for the record.
	 */
	private static void genAttributes(NSRecord record, XSDContext context) {
		NSField[] children = record.getFieldNodes();
		Name recordUri = getXmlNamespace(record);
		for (int index = 0; index < children.length; index++) {
			NSField child = children[index];

			child.getType();

			String childName = child.getName();

			// Generate attributes only
			if (childName.startsWith("@")) {
				StringSrcBuilder.generate(child, context, recordUri);
			}
		}
	}
}
