package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.NSNode;
import com.wm.lang.schema.conv.Converter;
import com.wm.lang.websvc.WSBody;
import com.wm.lang.websvc.WSFault;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.WSReqMessage;
import com.wm.lang.websvc.WSRespMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;

/**
 * Helpers of the WSDL and web service descriptor code: WSDL text and bytes, the WS-Addressing
 * actions an operation gets by default, and (as an instance holding the schemas of a WSDL) the
 * generation of the document types of its messages.
 */
public class WSDUtil
{
	private NSSchema[] _schemas;
	private Vector<NSNode> _nodesPersisted;
	private String _schemaDomain;
	private String _docTypeDomain;
	private boolean _genAllTypes;
	private boolean _registerDoc;
	private IData _userDefinedURIReferencePrefixPairs;
	/** One Values[] of converter errors a failed part. */
	private Vector _errors = new Vector();

	public WSDUtil(NSSchema[] schemas, Vector<NSNode> nodesPersisted, String schemaDomain,
			String docTypeDomain, boolean genAllTypes, boolean registerDoc)
	{
		_schemas = schemas;
		_nodesPersisted = nodesPersisted;
		_schemaDomain = schemaDomain;
		_docTypeDomain = docTypeDomain;
		_genAllTypes = genAllTypes;
		_registerDoc = registerDoc;
	}

	public void setUserDefinedURIReferencePrefixPairs(IData pairs)
	{
		_userDefinedURIReferencePrefixPairs = pairs;
	}

	/** The errors of the generations that failed, each a Values[]. */
	public Vector getErrors()
	{
		return _errors;
	}

	/**
	 * Generates the document type ifcName:msgName of a message, a field for each part, from the
	 * element or the type the part is declared with in the WSDL's schemas. Returns true when every
	 * part was converted; the errors of the others are kept (getErrors). A part with neither an
	 * element nor a type is skipped.
	 */
	public boolean genRecords(String msgName, String[] partNames, QName[] partTypes, QName[] partElements,
			Namespace ns, NSPackage pkg, String ifcName, String attrPrefix, boolean verbose, Locale locale,
			boolean rpcEnc, String universalNs, boolean compliant, boolean lax, boolean preserve,
			boolean optimizeForBase64Binary, String originURI) throws Exception
	{
		// With no parts or no schemas nothing is generated, and the result is false.
		if (partNames == null || _schemas == null)
		{
			return false;
		}
		boolean added = true;
		for (int i = 0; i < partNames.length; i++)
		{
			// When given, partElements and partTypes are indexed like partNames, so each must be
			// at least as long.
			QName element = partElements == null ? null : partElements[i];
			QName type = partTypes == null ? null : partTypes[i];
			Values result;
			// When a part names both an element and a type, the element wins.
			if (element != null)
			{
				result = Converter.wsdlConvert(ns, pkg, ifcName, msgName, partNames[i], attrPrefix, _schemas,
						element, verbose, locale, rpcEnc, universalNs, _schemaDomain, _docTypeDomain, _registerDoc,
						compliant, lax, preserve, _genAllTypes, optimizeForBase64Binary, originURI,
						_userDefinedURIReferencePrefixPairs);
			}
			else if (type != null)
			{
				result = Converter.wsdlConvertFromType(ns, pkg, ifcName, msgName, partNames[i], attrPrefix, _schemas,
						type, verbose, locale, rpcEnc, universalNs, _schemaDomain, _docTypeDomain, _registerDoc,
						compliant, lax, preserve, _genAllTypes, optimizeForBase64Binary, originURI,
						_userDefinedURIReferencePrefixPairs);
			}
			else
			{
				// A skipped part leaves the result unchanged.
				continue;
			}
			if (!result.getBoolean("isSuccessful"))
			{
				// One failed part makes the result false, but the loop goes on, so every part is
				// tried and its errors are kept.
				added = false;
				Object errors = result.get("errors");
				// A failure whose errors are not an IData[] still makes the result false, but it
				// adds nothing to getErrors.
				if (errors instanceof IData[])
				{
					IData[] ea = (IData[]) errors;
					Values[] va = new Values[ea.length];
					for (int j = 0; j < ea.length; j++)
					{
						va[j] = Values.use(ea[j]);
					}
					_errors.addElement(va);
				}
			}
			else if (_nodesPersisted != null)
			{
				// Generated nodes are only collected for parts that succeeded, and only when a
				// vector was passed in.
				Object records = result.get(Converter.NS_RECORDS);
				if (records instanceof NSNode[])
				{
					NSNode[] nodes = (NSNode[]) records;
					for (int j = 0; j < nodes.length; j++)
					{
						_nodesPersisted.addElement(nodes[j]);
					}
				}
			}
		}
		return added;
	}

	// ---- WSDL text

	public static String convertWSDLBytesToString(byte[] wsdl)
	{
		// Both conversions use UTF-8, so a string survives a round trip. Bytes in another encoding
		// are misread.
		return wsdl == null ? null : new String(wsdl, StandardCharsets.UTF_8);
	}

	public static byte[] convertWSDLStringToBytes(String wsdl)
	{
		return wsdl == null ? null : wsdl.getBytes(StandardCharsets.UTF_8);
	}

	/** The WSDL text of a wsdl4j definition, in UTF-8. */
	public static byte[] printDefinitionObject(Definition definition) throws WSDLException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each call makes a new factory and a new writer.
		WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, out);
		return out.toByteArray();
	}

	/**
	 * The first source given to the build, not imported; null when there is none.
	 */
	public static WSDLSource getBaseWSDLSource(WSDLSource[] wsdlSources)
	{
		if (wsdlSources == null)
		{
			return null;
		}
		for (int i = 0; i < wsdlSources.length; i++)
		{
			// Sources are scanned in order, and the first TYPE_GIVEN one wins.
			if (wsdlSources[i].getType() == WSDLSource.TYPE_GIVEN)
			{
				return wsdlSources[i];
			}
		}
		return null;
	}

	/**
	 * The digest of the text in hex, for a file name; the algorithm defaults to MD5. Null text
	 * gives null.
	 */
	public static String getMessageDigest(String algorithm, String text)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			// An unknown algorithm name makes this throw, and the method then returns null.
			MessageDigest md = MessageDigest.getInstance(algorithm == null ? "MD5" : algorithm);
			byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++)
			{
				// Each byte gives two lowercase hex digits, high nibble first: 0x3C gives "3c",
				// and an MD5 digest gives 32 characters. The mask undoes sign extension, so
				// (byte)0xF0 >> 4 is -1 and & 0xF turns it into 15.
				sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
				sb.append(Character.forDigit(digest[i] & 0xF, 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return null;
		}
	}

	/**
	 * Whether the descriptor comes from a WSDL generated from a service of this server: its body
	 * then names the original document type.
	 */
	public static boolean isWSDCreatedFromISGeneratedWSDL(NSWSDescriptor wsd, WSBody body)
	{
		// Only the body decides. An empty original document name counts as absent.
		return body != null && body.getOriginalDocName() != null && body.getOriginalDocName().length() > 0;
	}

	// ---- default WS-Addressing actions (WS-Addressing 1.0 WSDL binding, section 4.4.4)

	/** [target namespace]/[port type]/[operation]Request */
	public static String generateInputWSAAction(NSWSDescriptor wsd, WSOperation operation,
			WSReqMessage request, String portTypeName)
	{
		// operation must not be null. With target namespace "urn:a", port type P and operation op,
		// this gives "urn:a:P:opRequest".
		return defaultAction(wsd, portTypeName, operation.getOperationName() + "Request");
	}

	/** [target namespace]/[port type]/[operation]Response */
	public static String generateOutputWSAAction(NSWSDescriptor wsd, WSOperation operation,
			WSRespMessage response, String portTypeName)
	{
		return defaultAction(wsd, portTypeName, operation.getOperationName() + "Response");
	}

	/** [target namespace]/[port type]/[operation]/Fault/[fault name] */
	public static String generateFaultWSAAction(NSWSDescriptor wsd, WSOperation operation,
			WSFault fault, String portTypeName)
	{
		String tns = wsd == null ? null : wsd.getTargetNamespace();
		// Same delimiter rule as defaultAction: "urn:a", port type P, operation op and fault F
		// give "urn:a:P:op:Fault:F".
		String delimiter = tns != null && tns.startsWith("urn:") ? ":" : "/";
		return defaultAction(wsd, portTypeName, operation.getOperationName()) + delimiter + "Fault" + delimiter
				+ fault.getName();
	}

	private static String defaultAction(NSWSDescriptor wsd, String portTypeName, String name)
	{
		String tns = wsd == null ? null : wsd.getTargetNamespace();
		if (tns == null)
		{
			// With no target namespace the action starts with the delimiter, e.g. "/P/opRequest".
			tns = "";
		}
		// a urn: namespace uses ':' as delimiter, any other '/'
		String delimiter = tns.startsWith("urn:") ? ":" : "/";
		// One trailing delimiter is dropped, so it is not doubled: "urn:a:" gives the same action
		// as "urn:a".
		if (tns.endsWith(delimiter))
		{
			tns = tns.substring(0, tns.length() - 1);
		}
		return tns + delimiter + portTypeName + delimiter + name;
	}
}
