package com.wm.soap.coder;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.PerlRegex;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.IntegerList;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;
import com.wm.util.XOPObject;

import java.util.StringTokenizer;

/**
 * This utility class is used to parse arrayType data into schemaType&arrayPoint (ArrayType object).
 */
public class ArrayTypeParser
{
	private static final boolean _debug = false;

	/** Used to separate arrayType tokens */
	private static final String TYPE_DELIMITERS = "[";
	/**
	 * This accepts bracket groups made only of commas, followed by one final group of
	 * comma-separated digits or nothing, e.g. "[,][3,4]" or "[]".
	 */
	private static String[] patterns = {"(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]"};
	/**
	 * For declarations, the two extra alternatives also accept groups made only of commas, such as
	 * "[,]", and groups made only of sizes, such as "[2][3]".
	 */
	private static String[] declPatterns = {"(\\[,*\\])*\\[((\\d+,)*\\d+)?\\]",
						 "(\\[,*\\])*", "(\\[((\\d+,)*\\d+)?\\])*"};

	private static final PerlRegex regexParser = PerlRegex.create(patterns);
	private static final PerlRegex declRegexParser = PerlRegex.create(declPatterns);

	/** Used to separate arrayPoint tokens */
	private static final String POINT_DELIMITERS = "[,]";

	/**
	 * Parse the arrayType into schemaType&arrayPoint.
	 *
	 * @param encodingStyle		This values is set to the 'encodingStyle' attribute of 'element'
	 * @param arrayType		Data/String to parse for ArrayType
	 * @param object		Node used to resolve a prefixed type name
	 * @return ArrayType 		An internal-data structure - representing ArrayType information
	 * @exception com.wm.soap.coder.SoapCoderRuntimeException
	 */
	public static final ArrayType parse(Name encodingStyle, String arrayType, ElementNode object)
		throws SoapCoderRuntimeException {

		int bracket = arrayType.indexOf("[");
		if(bracket < 0){
			JournalLogger.log(21, JournalLogger.FAC_CODER, JournalLogger.WARNING, arrayType);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "", arrayType);
		}

		String qname = arrayType.substring(0, bracket);

		if ( ! XMLUtils.validateQName(qname)) {
			JournalLogger.log(21, JournalLogger.FAC_CODER, JournalLogger.WARNING, arrayType);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "", arrayType);
		}

		String ranksize = arrayType.substring(bracket);

		if ( ! regexParser.match(ranksize)) {
			JournalLogger.log(21, JournalLogger.FAC_CODER, JournalLogger.WARNING, arrayType);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.INVALID_ARRAY_TYPE, "", arrayType);
		}


		QName schemaType = null;

		// split on '['
		StringTokenizer tokenizer = new StringTokenizer(arrayType, TYPE_DELIMITERS);

		// get token count and see if it is more than two
		int count = tokenizer.countTokens();
		// Splitting "xsd:int[2,3]" on '[' gives two tokens, the type and "2,3]". A third token, as
		// in "xsd:int[][2]", marks a nested array.
		if (count > 2) {

			// arrays of arrays are typed as anyType
			schemaType = SoapConstants.ANY_TYPE;

		} else {
			try{
			schemaType = QName.computeQName(tokenizer.nextToken(), object);
			}catch(WMDocumentException wmd){
				throw new SoapCoderRuntimeException(wmd);
			} catch (RuntimeException re) {
				throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION, "", qname);
			}
		}


		String lastToken = null;
		while (tokenizer.hasMoreTokens()) {
			// Only the last bracket group gives the dimensions; the rank groups before it are
			// skipped.
			lastToken = tokenizer.nextToken();
		}

		// split on '[' ',' ']'
		tokenizer = new StringTokenizer(lastToken, POINT_DELIMITERS);

		// get token count. if no tokens, we are writing a dynamically sized array.
		count = tokenizer.countTokens();
		int[] dimensions = null;
		if (count == 0) {
			// For "xsd:int[]", the last token "]" has no numbers, so the dimensions become {-1}.
			dimensions = new int[1];
			// dynamically sized (variable first dimension)
			dimensions[0] = -1;
		} else {

			dimensions = new int[count];

			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				String next = tokenizer.nextToken();
				try {
					// For "[3,4]", the dimensions become {3, 4}.
					dimensions[i++] = Integer.parseInt(next);
				} catch (NumberFormatException ex) {
					throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION, "", next);
				}
			}
		}

		return new ArrayType(schemaType, dimensions);
	}

	public static final ArrayType parseDeclaration(Name encodingStyle, String arrayType,
                               ElementNode contextNode)
                                   throws WSDException {
		return parseDeclaration(encodingStyle, arrayType, null, contextNode);
	}

	/**
	 * Parse the arrayType into schemaType&arrayPoint.
	 *
	 * @param encodingStyle		This values is set to the 'encodingStyle' attribute of 'element'
	 * @param arrayType		Data/String to parse for ArrayType
	 * @param attrNode		wmAttribute node representing the arrayType containing attribute. may be null
	 * @param contextNode		wmDocument/Node used to resolve element with a prefix
	 * @return ArrayType 		An internal-data structure - representing ArrayType information
	 * @exception com.wm.lang.wsdl.WSDException
	 */
	public static final ArrayType parseDeclaration(Name encodingStyle, String arrayType,
			                       WmAttribute attrNode, ElementNode contextNode)
                                   throws WSDException {

		int bracket = arrayType.indexOf("[");
		if (bracket < 0) {
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.ARRAY_TYPE_NO_BRACKET, "", arrayType);
		}

		String qname = arrayType.substring(0, bracket);

		if ( ! XMLUtils.validateQName(qname)) {
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.ARRAY_TYPE_INVALID_QNAME, "", new Object[] {arrayType, qname});
		}

		String ranksize = arrayType.substring(bracket);

		if ( ! declRegexParser.match(ranksize)) {
			throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.ARRAY_TYPE_INVALID_RANK_SIZE, "", new Object[] {arrayType,ranksize});
		}


		QName schemaType = null;
		int  count = 0;

		int len = ranksize.length();
		// Each '[' or ',' adds one dimension, so "[,]" counts 2 and "[][]" counts 2, while
		// "[][][]" counts 3.
		for (int i = 0; i < len; i++) {
			char ch = ranksize.charAt(i);
			if (ch == '[' || ch == ',')
				count++;
		}

		// This count includes the commas, so a plain two-dimensional "[,,]" with a count of 3 is
		// also typed as anyType.
		if (count > 2) {
			// arrays of arrays are typed as anyType
			schemaType = SoapConstants.ANY_TYPE;
		} else {
			try {
				if (attrNode != null) {
					try {
						// If the name cannot be resolved against the attribute's namespace scope,
						// the context node is tried instead.
						schemaType = QName.computeQName(qname, attrNode);
					} catch (Exception ex) {
						schemaType = QName.computeQName(qname, contextNode);
					}
				} else {
					schemaType = QName.computeQName(qname, contextNode);
				}
			} catch (WMDocumentException wmd) {
					throw new WSDException(wmd);
			} catch (RuntimeException re) {
				throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.ARRAY_TYPE_INVALID_QNAME, "", new Object[] {arrayType,qname});
			}
		}

		int[] dimensions = null;
		// The rank-size pattern always requires at least one '[', so the count is at least 1 and
		// this branch is not reached with valid input.
		if (count == 0) {
			dimensions = new int[1];
			// dynamically sized (variable first dimension)
			dimensions[0] = -1;
		} else {
			dimensions = new int[count];
			for (int i = 0; i < count; i++)
				dimensions[i] = -1; // unknown size regarded as var. size
		}
		return new ArrayType(schemaType, dimensions);
	}


	/**
	 * Update dimensions and schemaType with the array information
	 *
	 * @param array		An array of Object containing the data
	 * @param registry	The Encoding Registry
	 * @param ns		The QName of the enclosing arrayType
	 * @param localName	The String name of the enclosing arrayType
	 *
	 * @return ArrayType 	An internal-data structure - representing ArrayType information
	 */
	public static final ArrayType parse(Object[] array, EncodingRegistry registry, QName ns, String localName) {

		IntegerList iList = new IntegerList();
		Class clazz = array.getClass();
		QName schemaType = null;
		Object[] outer = array;

		// Find out if there are any XopObjects in the Array - if so use the
		// XOPObject schema type
	        for (Object o : outer)
		{
			if (o instanceof XOPObject)
			{
				schemaType = registry.getSchemaType(XOPObject.class);
				break;
			}
		}

		// Each level records only the length of its first element, so ragged arrays are sized from
		// index 0. An empty array records zero for each deeper level.
		while (true) {
			iList.addInteger(outer.length);
			clazz = clazz.getComponentType();
			if (!clazz.isArray())
				break;
			// A null first element at an inner level makes the next outer.length throw
			// NullPointerException.
			if (outer.length > 0)
				outer = (Object[]) outer[0];
		}

		int[] dimensions = new int[iList.size()];
		iList.copyInto(dimensions);


		if (schemaType == null)
			schemaType = registry.getSchemaType(clazz);

		// The enclosing arrayType name is used only when ns is non-null; otherwise the type falls
		// through to the String type.
		if (schemaType == null && clazz.equals(Character.class)) {
			if (ns != null) {
				// Name the unregistered Character type after the enclosing arrayType
				schemaType = QName.create(ns.getNamespace(), localName);
			}
		}

		if(schemaType == null) {
			JournalLogger.log(22, JournalLogger.FAC_CODER, JournalLogger.WARNING, new Object[] {clazz});
			// An unregistered element class is logged and encoded as String.
			schemaType = registry.getSchemaType(String.class);
		}

		return new ArrayType(schemaType, dimensions);
	}


	/**
	 * Update arrayType and dimensions with the array information
	 *
	 * @param obj		An array of Object containing the data
	 * @param ti		Type information supplying the schema type
	 * @param registry	The Encoding Registry
	 * @param ns		The QName of the enclosing arrayType
	 * @param localName	The String name of the enclosing arrayType
	 */
	public static final ArrayType parse(Object[] obj, TypeInformation ti, EncodingRegistry registry, QName ns, String localName) {

		IntegerList iList = new IntegerList();
		Class clazz = obj.getClass();
		QName schemaType = null;
		Object[] outer = obj;

		// Find out if there are any XopObjects in the Array - if so use the
		// XOPObject schema type
		for (Object o : outer) {
			if (o instanceof XOPObject) {
				schemaType = registry.getSchemaType(XOPObject.class);
				break;
			}
		}


		while (true) {
			iList.addInteger(outer.length);
			clazz = clazz.getComponentType();
			if (!clazz.isArray())
				break;
			if (outer.length > 0)
				outer = (Object[]) outer[0];
		}


		int[] dimensions = new int[iList.size()];
		iList.copyInto(dimensions);

		// The XOP type found above takes priority over the type from ti. Unlike the other
		// overload, this one has no String fallback, so it can return a null schema type.
		if (schemaType == null)
			schemaType = ti.getSchemaType();

		if (schemaType == null)
			schemaType = registry.getSchemaType(clazz);

		if (schemaType == null && clazz.equals(Character.class)) {
			if (ns != null) {
				// Name the unregistered Character type after the enclosing arrayType
				schemaType = QName.create(ns.getNamespace(), localName);
			}
		}


		return new ArrayType(schemaType, dimensions);
	}


	/**
	 * Parse a string array point into integer array.
	 *
	 * @param arrayPoint		The array point to parse, e.g. "[1,2]"
	 * @return int[] 		The indices of the array point
	 * @exception com.wm.soap.coder.SoapCoderRuntimeException
	 */
	static final int[] parseArrayPoint(String arrayPoint) throws SoapCoderRuntimeException {

		// split on '[' ',' ']'
		StringTokenizer tokenizer = new StringTokenizer(arrayPoint, POINT_DELIMITERS);

		// With "[1,2]" the tokens are "1" and "2", giving {1, 2}; a string made only of delimiters
		// gives an empty array.
		int count = tokenizer.countTokens();

		int[] point = new int[count];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			String next = tokenizer.nextToken();
			try {
				point[i++] = Integer.parseInt(next);
			} catch (NumberFormatException ex) {
				throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NUMBER_FORMAT_EXCEPTION, "", next);
			}
		}

		return point;
	}


}
