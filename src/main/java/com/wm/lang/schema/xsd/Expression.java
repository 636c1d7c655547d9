/*
 * Provides the shared base for handlers of XSD schema constructs. The default prepare and
 * translate passes walk an element's child elements and hand each one to XSDCompiler.SLAVE,
 * passing the caller's identifier down or, when it is null, one built for that child. Subclasses
 * reuse the protected helpers to resolve prefixed references into QNames, read occurrence, mixed
 * and extension attributes, check that referenced types exist, and turn wildcard namespace lists
 * into a qualifier and a URI set. Problems found in attribute values are recorded on the
 * XSDWorkspace as coded errors carrying the element's markup, and processing continues with a
 * fallback value.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Expression
	{

	private static final boolean debug = false;

	protected static final Name SCHEMA = Name.create("schema");

	protected static final Name TARGET_NAMESPACE = Name.create("targetNamespace");

	protected static final Name ATTRIBUTE_FORM_DEFAULT = Name.create("attributeFormDefault");

	protected static final Name ELEMENT_FORM_DEFAUL = Name.create("elementFormDefault");

	protected static final Name SCHEMA_LOCATION = Name.create("schemaLocation");

	protected static final Name REDEFINE = Name.create("redefine");

	protected static final Name NAME = Name.create("name");

	protected static final Name REF = Name.create("ref");

	protected static final Name BASE = Name.create("base");

	protected static final Name FORM = Name.create("form");

	protected static final Name TYPE = Name.create("type");

	protected static final Name USE = Name.create("use");

	protected static final Name VALUE = Name.create("value");

	protected static final Name ABSTRACT = Name.create("abstract");

	protected static final Name EQUIVCLASS = Name.create("equivClass");

	protected static final Name NULLABLE = Name.create("nullable");

	protected static final Name MAXOCCURS = Name.create("maxOccurs");

	protected static final Name MINOCCURS = Name.create("minOccurs");

	protected static final Name DEFAULT = Name.create("default");

	protected static final Name FIXED = Name.create("fixed");

	protected static final Name CONTENT = Name.create("content");

	protected static final Name DERIVED_BY = Name.create("derivedBy");

	protected static final Name UR_SIMPLE_TYPE = Name.create("urSimpleType");

	protected static final Name NAMESPACE = Name.create("namespace");

	protected static final Name PROCESS_CONTENTS = Name.create("processContents");

	protected static final QName UR_COMPLEX_TYPE = QName.create("http://www.w3.org/1999/XMLSchema", "ur-complex-type");

	protected static final Name STRING = Name.create("string");

	protected static final Name SUBSTITUTION_GROUP = Name.create("substitutionGroup");

	protected static final Name MIXED = Name.create("mixed");

	protected static final Name ITEM_TYPE = Name.create("itemType");

	protected static final Name MEMBER_TYPES = Name.create("memberTypes");

	protected static final Name ANY_TYPE = Name.create("anyType");

	/**
	 * Holds the anySimpleType QName under each of the three listed XSD namespace revisions, so a
	 * lookup matches whichever revision a schema uses.
	 */
	protected static final HashSet ANY_SIMPLE_TYPE_NAMES = createAnySimpleTypeNames();

	public static final HashSet ANY_TYPE_NAMES = createAnyTypeNames();

	/**
	 * Holds the four XSD namespace URIs as plain strings rather than Names or QNames, so
	 * membership tests must use the string form of a URI.
	 */
	protected static final HashSet XSD_NS = createXSDNamespaces();

	protected static final Name NILLABLE = Name.create("nillable");

	protected static final Name NIL = Name.create("nil");

	// namespace and names of the SAG-specific user attributes
	public static final Name SAG_URI = Name.create("http://www.softwareag.com/2010/XMLschema-extension");

	/**
	 * These local names are read only in the SAG_URI namespace by retrieveSAGTypeAttribs; an
	 * unqualified attribute with the same name is ignored.
	 */
	public static final Name PRESERVE_TEXT = Name.create("preserveText");

	public static final Name NAMED_TEXT = Name.create("namedText");

	public static final Name LEADING_TEXT = Name.create("leadingText");
  
        public static final Name COMPLIANT = Name.create("compliant"); 

	private static final HashSet createAnySimpleTypeNames()
		{

		HashSet result = new HashSet(3);

		QName qName = QName.create("http://www.w3.org/2000/08/XMLSchema", "anySimpleType");

		result.add(qName);

		qName = QName.create("http://www.w3.org/2000/10/XMLSchema", "anySimpleType");

		result.add(qName);

		qName = QName.create("http://www.w3.org/2001/XMLSchema", "anySimpleType");

		result.add(qName);

		return result;

		}// end createAnySimpleTypeNames()

	private static final HashSet createAnyTypeNames()
		{

		HashSet result = new HashSet(3);

		QName qName = QName.create("http://www.w3.org/2000/08/XMLSchema", "anyType");

		result.add(qName);

		qName = QName.create("http://www.w3.org/2000/10/XMLSchema", "anyType");

		result.add(qName);

		qName = QName.create("http://www.w3.org/2001/XMLSchema", "anyType");

		result.add(qName);

		return result;

		}// end createAnyTypeNames()

	private static final HashSet createXSDNamespaces()
		{

		HashSet result = new HashSet(4);

		result.add("http://www.w3.org/1999/XMLSchema");

		result.add("http://www.w3.org/2000/08/XMLSchema");

		result.add("http://www.w3.org/2000/10/XMLSchema");

		result.add("http://www.w3.org/2001/XMLSchema");

		return result;

		}// end createXSDNamespaces()

	/**
	 * Holds the prefix built by setBaseIdentifier; createIdentifier reads it, so it must be set
	 * first or the identifier starts with the text "null".
	 */
	private String _baseIdentifier;

	protected static final String SEPARATOR = "/";

	protected static final String OPEN = "[";

	protected static final String CLOSE = "]";

	protected static final String ATTR_PREFIX = "@";

	protected static final String LIST_SEPARATOR = " ";

	/**
	 * Positions of min and max in the two-element array built by retrieveOccurrence.
	 */
	private static final int MIN_INDEX = 0;

	private static final int MAX_INDEX = 1;

	/**
	 * Intentionally empty default, like rename and symbolize below; a subclass that needs one of
	 * these passes must override it.
	 */
	public void redefine(ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		}// end redefine(ElementNode, ...)

	public void rename(ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		}// end rename(ElementNode, XSDWorkspace, String)

	public void symbolize(ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		}// end symbolize(ElementNode, XSDWorkspace, String)

	public void prepare(ElementNode node, XSDWorkspace workspace, Space currentSpace, String identifier)
		throws WMDocumentException
		{

		for (Node work=node.getFirstChildWm(); work != null; work = work.getNextSiblingWm())
			{

			// element nodes only
			if (work.getNodeType() == Node.ELEMENT_NODE)
				{

				// A non-null identifier from the caller is reused for every child, so errors deep
				// in a subtree are reported against the outermost element that had an identifier.
				XSDCompiler.SLAVE.prepare((ElementNode)work, workspace, currentSpace, identifier != null ? identifier : XSDCompiler.SLAVE.createIdentifier((ElementNode)work));

				}// end if

			}// end for

		}// end prepare(ElementNode, ...)

	public void translate(ElementNode node, XSDWorkspace workspace, Space currentSpace, String identifier)
		throws WMDocumentException
		{

		for (Node work=node.getFirstChildWm(); work != null; work = work.getNextSiblingWm())
			{

			// element nodes only
			if (work.getNodeType() == Node.ELEMENT_NODE)
				{

				XSDCompiler.SLAVE.translate((ElementNode)work, workspace, currentSpace, identifier != null ? identifier : XSDCompiler.SLAVE.createIdentifier((ElementNode)work));

				}// end if

			}// end for

		}// end translate(ElementNode, ...)

	/**
	 * Splits the referent at the first colon and resolves the prefix against the namespace
	 * declarations in scope at node. For example, "xsd:string" gives prefix "xsd" and local part
	 * "string", while "string" gives idx -1, so substring(0) keeps the whole text and the default
	 * namespace is used. When collect is true, each resolved namespace is registered on the
	 * workspace.
	 */
	protected QName computeQName(String referent, ElementNode node, XSDWorkspace workspace, String identifier, boolean collect)
		throws WMDocumentException
		{

		if (referent == null)
			{

			return null;

			}// end if

		int idx = referent.indexOf(':');

		String prefix = null;

		String localPart = null;

		Name namespace = null;

		if (idx > -1)
			{

			prefix = referent.substring(0, idx);

			}// end if

		// With no colon idx is -1, so this starts at 0 and keeps the whole referent.
		localPart = referent.substring(idx + 1, referent.length());

		if (prefix != null)
			{

			Name namespacePrefix = Name.create(prefix);

			NamespaceDecl nsDecl = node.lookUpInScopeNSDeclByPrefix(namespacePrefix);

			if (nsDecl != null)
				{

				namespace = nsDecl.getUri();

				}// end if

			// An undeclared prefix adds error XSDC-009 but does not stop the method; it still
			// returns a QName whose namespace is null.
			if (namespace == null)
				{

				// log localized error message
				workspace.addError(identifier, getSource(node), "XSDC-009", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_RESOLVE_QNAME, null));

				}// end if
			else if (collect)
				{

				workspace.registerNSDecl(namespace.toString(), prefix);

				}// end else if

			}// end if
		else
			{

			NamespaceDecl nsDecl = node.lookUpInScopeNSDeclByPrefix(null);

			namespace = nsDecl.getUri();

			if (namespace != null)
				{

				if ((namespace != null) && collect)
					{

					workspace.registerNSDecl(namespace.toString(), node);

					}// end if

				}// end if
			else
				{

				// With no default namespace in scope, an unprefixed reference takes the
				// workspace's current chameleon namespace, if any; otherwise the namespace stays
				// null.
				String chameleonNS = workspace.getCurrentChameleonNS();

				if (chameleonNS != null)
					{

					if (collect)
						{

						workspace.registerNSDecl(chameleonNS, node);

						}// end if

					namespace = Name.create(chameleonNS);

					}// end if

				}// end else

			}// end else

		// An identity test against the QName.NO_NAMESPACE instance: that value is passed on as
		// null so both forms of "no namespace" build the same QName.
		if (namespace == QName.NO_NAMESPACE)
			{

			namespace = null;

			}// end if

		// TODO:  find out what happens when namespace is null
		return QName.create(namespace, Name.create(localPart));

		}// end computeQName(String, ElementNode, XSDWorkspace)

	/**
	 * Convenience overload that always registers resolved namespace declarations on the workspace.
	 */
	protected QName computeQName(String referent, ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		return computeQName(referent, node, workspace, identifier, true);

		}// end computeQName(String, ElementNode, XSDWorkspace)

	protected TypeDef createURTypeDefinition(ElementNode node)
		{

		Name namespace = node.getNamespaceUri();

		return DatatypeFactory.createReference(namespace, QName.create(namespace, STRING));

		}// end createURTypeDefinition(ElementNode)

	/**
	 * Diagnostic echo, active only when workspace.verbose is set; it writes the element's markup
	 * to standard output between marker lines.
	 */
	protected void spitOut(ElementNode node, XSDWorkspace workspace)
		throws WMDocumentException
		{

		if (!workspace.verbose)
			{

			return;

			}// end if

		StringBuffer output = new StringBuffer();

		output.append("-----   Processing   -----\n");

		node.appendGeneratedMarkup(output);

		output.append("\n-----   $$$$$$$$$$   -----\n");

		System.out.println(output.toString());

		}// end spitOut(ElementNode)

	/**
	 * For a base of "po.xsd" this stores "/schema/po.xsd[", which createIdentifier closes with the
	 * relative part and "]".
	 */
	protected void setBaseIdentifier(String baseIdentifier)
		{

		_baseIdentifier = SEPARATOR+"schema"+SEPARATOR+baseIdentifier+OPEN;

		}// end setBaseIdentifier(String)

	protected String createIdentifier(ElementNode node)
		{

		// With the default composeRelativeIdentifier the null is concatenated as text, giving for
		// example "/schema/po.xsd[null]"; subclasses override it to name the element.
		return _baseIdentifier + composeRelativeIdentifier(node) + CLOSE;

		}// end createIdentifer(ElementNode)

	protected String composeRelativeIdentifier(ElementNode node)
		{

		return null;

		}// end composeRelativeIdentifier(ElementNode)

	protected String composeRelativeIdentifierUsingName(ElementNode node)
		{

		// For name="Order" this yields @name="Order"; a missing attribute yields @name="null".
		return ATTR_PREFIX+"name=\""+node.getAttributeValue(null, NAME)+'"';

		}// end composeRelativeIdentifierUsingName(ElementNode)

	protected String composeRelativeIdentifierUsingRef(ElementNode node)
		{

		return ATTR_PREFIX+"ref=\""+node.getAttributeValue(null, REF)+'"';

		}// end composeRelativeIdentifierUsingRef(ElementNode)

	/**
	 * Returns a header line plus the element's generated markup; it is passed as the source of
	 * every error this class records, and null gives null.
	 */
	protected String getSource(ElementNode node)
		throws WMDocumentException
		{

		if (node == null)
			{

			return null;

			}// end if

		StringBuffer output = new StringBuffer();

		output.append("-----   Source   -----\n");

		node.appendGeneratedMarkup(output);

		output.append("\n");

		return output.toString();

		}// end getSource(ElementNode)

	/**
	 * Reads an any or anyAttribute wildcard. processContents "skip" maps to 1 and "lax" to 2; any
	 * other value, such as "strict", keeps 0, and without the attribute setProcessContents is not
	 * called at all. The namespace list sets qualifier 0 for ##any, 1 for ##other and 2 otherwise,
	 * plus the URI set the wildcard allows.
	 */
	protected void captureAny(Any particle, ElementNode node, XSDWorkspace workspace)
		throws WMDocumentException
		{

		String namespace = node.getAttributeValue(null, NAMESPACE);

		String processContents = node.getAttributeValue(null, PROCESS_CONTENTS);

		String targetNamespace = workspace.getCurrentTargetNamespace();

		if (targetNamespace == null)
			{

			// "$$unqualified" marks the absence of a namespace inside the URI set, both for a
			// missing target namespace and for ##local.
			targetNamespace = "$$unqualified";

			}// end if

		Name uri = node.getNamespaceUri();

		String strUri = null;

		if (uri != null) {
			strUri = uri.toString();
		}

		int processContentsCode = 0;

		if (processContents != null)
			{

			if (processContents.equals("skip"))
				{

				processContentsCode = 1;

				}// end if
			else if (processContents.equals("lax"))
				{

				processContentsCode = 2;

				}// end else if

			particle.setProcessContents(processContentsCode);

			}// end if

		if (namespace != null)
			{

			int qualifier = 0;

			HashSet uris = new HashSet();

			StringTokenizer tokenizer = new StringTokenizer(namespace, LIST_SEPARATOR);

			String[] tokens = new String[tokenizer.countTokens()];

			int i = 0;

			while (tokenizer.hasMoreTokens())
				{

				tokens[i] = tokenizer.nextToken();

				i++;

				}// end while

			// An empty namespace attribute yields zero tokens and falls through to the list
			// branch, giving qualifier 2 with an empty URI set.
			if (tokens.length == 1)
				{

				if (tokens[0].equals("##any"))
					{

					// ##any leaves the URI set empty; qualifier 0 alone means every namespace is
					// allowed.
					qualifier = 0;

					}// end if
				else if (tokens[0].equals("##other"))
					{

					// For ##other the set lists the target namespace, the one to exclude, so
					// qualifier 1 reads the set as forbidden URIs.
					qualifier = 1;

					uris.add(targetNamespace);

					// If an 'any' element appears in the schema for schema
					// document then unqualified attributes are always allowed
					if ((strUri != null)
          && strUri.equals("http://www.w3.org/2001/XMLSchema"))
						{

						uris.add("$$unqualified");

						}// end if

					}// end else if
				else if (tokens[0].equals("##targetNamespace"))
					{

					qualifier = 2;

					uris.add(targetNamespace);

					}// end else if
				else if (tokens[0].equals("##local"))
					{

					qualifier = 2;

					uris.add("$$unqualified");

					}// end else if
				else
					{


					qualifier = 2;

					uris.add(tokens[0]);

					}// end else if

				}// end if
			else
				{

				// In a list, ##any and ##other are not special and are added as literal strings.
				// For example, "##targetNamespace ##local" with no target namespace maps both
				// tokens to "$$unqualified", leaving a one-entry set.
				qualifier = 2;

				for (i = 0; i < tokens.length; i++)
					{

					if (tokens[i].equals("##targetNamespace"))
						{

						uris.add(targetNamespace);

						}// end if
					else if (tokens[i].equals("##local"))
						{

						uris.add("$$unqualified");

						}// end else if
					else
						{

						uris.add(tokens[i]);

						}// end else if

					}// end for

				}// end else

			particle.setQualifier(qualifier);

			particle.setURIs(uris);

			}// end if

		}// end captureAny(Any, ElementNode)

	protected void applyOccurrence(Model particle, ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		int occurs[] = retrieveOccurrence(node, workspace, identifier);

		particle.setOccurrence(occurs[MIN_INDEX], occurs[MAX_INDEX]);

		}// end applyOccurrence(Model, ElementNode, XSDWorkspace)

	/**
	 * Defaults are min 1 and max 1. An unparsable minOccurs keeps 1, "unbounded" maps max to
	 * Model.ASTERISK, and an unparsable maxOccurs falls back to min: minOccurs="2" maxOccurs="x"
	 * gives {2, 2}.
	 */
	private int[] retrieveOccurrence(ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		int[] occurs = new int[2];

		String minOccurs = node.getAttributeValue(null, MINOCCURS);

		String maxOccurs = node.getAttributeValue(null, MAXOCCURS);

		int min = 1;

		int max = 1;

		if (minOccurs != null)
			{

			try
				{

				min = Integer.parseInt(minOccurs);

				}// end try
			catch (NumberFormatException exception)
				{

				// ignore, value remains as default
				}// end catch

			}// end if

		if (maxOccurs != null)
			{

			if (maxOccurs.equals("unbounded"))
				{

				max = Model.ASTERISK;

				}// end if
			else
				{

				try
					{

					max = Integer.parseInt(maxOccurs);

					}// end try
				catch (NumberFormatException exception)
					{

					max = min;

					}// end catch

				}// end else

			}// end if

		occurs[0] = min;

		occurs[1] = max;

		// minOccurs="3" maxOccurs="2" adds XSDC-012, yet the array {3, 2} is still returned and
		// applied.
		if ((max != Model.ASTERISK) && (max < min))
			{

			workspace.addError(identifier, getSource(node), "XSDC-012", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INCORRECT_OCCURRENCE, null));

			}// end if

		return occurs;

		}// end retrieveOccurrence(ElementNode, XSDWorkspace)

	protected boolean retrieveMixed(ElementNode node)
		{

		String mixed = node.getAttributeValue(null, MIXED);

		// Only the exact text "true" counts; "1" or "TRUE" mean not mixed.
		if ((mixed != null) && mixed.equals("true"))
			{

			return true;

			}// end if

		return false;

		}// end retrieveMixed(ElementNode)

	/**
	 * Returns eight flags in pairs of (present, true) for compliant, preserveText, namedText and
	 * leadingText, in that order, after applying the dependency rules below.
	 */
	protected boolean[] retrieveSAGTypeAttribs(ElementNode node)
		{

		//check for SAG specific user attributes
		String compliant = node.getAttributeValue(SAG_URI, COMPLIANT);

		String preserveText = node.getAttributeValue(SAG_URI, PRESERVE_TEXT);

		String leadingText = node.getAttributeValue(SAG_URI, LEADING_TEXT);

		String namedText = node.getAttributeValue(SAG_URI, NAMED_TEXT);

		boolean isCompliant = false;

		if (compliant != null)
			{

			isCompliant = compliant.equals("true");

			}// end if

		boolean isPreserveText = false;

		if (preserveText != null)
			{

			isPreserveText = preserveText.equals("true");

			}// end if

		boolean isNamedText = false;

		if (namedText != null)
			{

			isNamedText = namedText.equals("true");

			}// end if

		boolean isLeadingText = false;

		if (leadingText != null)
			{

			isLeadingText = leadingText.equals("true");

			}// end if

		// The rules run in this order, so a false outer attribute silences the inner ones before
		// the inner ones can force the outer ones on.
		if ((compliant != null) && !isCompliant)
			{// if compliant is set to other than "true", disregard all

			preserveText = null;

			namedText = null;

			leadingText = null;

			}// end if

		if ((preserveText != null) && !isPreserveText)
			{// if preserveText is set to other than "true", disregard namedText and leadingText

			namedText = null;

			leadingText = null;

			}// end if

		// if namedText or leadingText present, regardless, they must have preserveText
		if ((namedText != null) || (leadingText != null))
			{

			preserveText = "true";

			isPreserveText = true;

			}// end if

		// if preserveText present, regardless, it must have compliant
		if (preserveText != null)
			{

			compliant = "true";

			isCompliant = true;

			}// end if

		return new boolean[]{ (compliant != null), isCompliant, (preserveText != null), isPreserveText, (namedText != null), isNamedText, (leadingText != null), isLeadingText };

		}// end retrieveSAGTypeAttribs(ElementNode)

	/**
	 * type 1 asks for a simple type and is satisfied by any built-in; otherwise the QName must be
	 * defined in workspace.types with the same abstraction type, or any type when type is -1. An
	 * undefined name or a mismatch adds error XSDC-003 and returns normally.
	 */
	protected void check(QName qName, int type, ElementNode node, XSDWorkspace workspace, String identifier)
		throws WMDocumentException
		{

		// type 1: simple type, may be a built-in
		if ((type == 1) &&
			BuiltIns.current().containsKey(qName))
			{

			return;

			}// end if

		Type def = (Type)workspace.types.get(qName);

		// type -1 accepts any abstraction type
		if ((def != null) && ((def.getAbstractionType() == type) || (type == -1)))
			{

			return;

			}// end if

		workspace.addError(identifier, getSource(node), "XSDC-003", new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, null));

		}// end check(QName, int, ElementNode, XSDWorkspace)

	/**
	 * Appends every source entry to target without removing duplicates; a null on either side
	 * makes this a no-op.
	 */
	protected static final void copy(Vector source, Vector target)
		{

		if ((source == null) || (target == null))
			{

			return;

			}// end if

		int length = source.size();

		for (int i = 0; i < length; i++)
			{

			target.addElement(source.elementAt(i));

			}// end for

		}// end copy(Vector, Vector)

	protected static final void copy(HashSet source, HashSet target)
		{

		if ((source == null) || (target == null))
			{

			return;

			}// end if

		Object[] array = source.toArray();

		for (int i = 0; i < array.length; i++)
			{

			target.add(array[i]);

			}// end for

		}// end copy(HashSet, HashSet)

	/**
	 * A particle is prohibited only when both min and max occurrence are 0; null counts as not
	 * prohibited.
	 */
	protected static final boolean isProhibited(Model particle)
		{

		if (particle == null)
			{

			return false;

			}// end if

		int min = particle.getMinOccurs();

		int max = particle.getMaxOccurs();

		if ((min == max) && (min == 0))
			{

			return true;

			}// end if

		return false;

		}// end isProhibited(Model)

	/**
	 * Sentinel name under which lookup finds the AnyAttribute wildcard entry, since that entry has
	 * no QName of its own.
	 */
	public static final QName ANY_ATTRIBUTE = QName.create(null, "$$ANY_ATTRIBUTE");

	/**
	 * Returns the index of the first entry equal to name, or -1 for a null vector or no match.
	 * AnyAttribute entries are never compared with equals; they match only when name is
	 * ANY_ATTRIBUTE.
	 */
	protected int lookup(Vector vector, QName name)
		{

		int result = -1;

		if (vector == null)
			{

			return result;

			}// end if

		int size = vector.size();

		for (int i = 0; i < size; i++)
			{

			Object candidate = vector.elementAt(i);

			if (candidate instanceof AnyAttribute)
				{

				if (name.equals(ANY_ATTRIBUTE))
					{

					result = i;

					break;

					}// end if

				}// end if
			else if (candidate.equals(name))
				{

				result = i;

				break;

				}// end else if

			}// end for

		return result;

		}// end lookup(Vector, QName)

	}// end Expression
