/*
 * Converts webMethods document types (NSRecord trees) into XML Schema components held in a shared
 * MapperContext, which the returned MapResult wraps. map walks each input record and creates or
 * reuses a named global complex type for it. It then calls mapFields, which sorts the record's
 * fields into a content model and sends each field to mapField (simple and object fields) or
 * mapDocType (nested records and record references). These in turn use findSimpleType,
 * handleQNameTag, the SOAP array builders and the import helpers. The context's current-schema
 * stack must be pushed before and popped after each mapFields call, so that imports land in the
 * schema being built.
 */
package com.wm.xsd.mapper;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.QNameComposer;
import com.wm.util.Strings;
import com.wm.util.TypeName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSAttributeReference;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSConstants;
import com.wm.xsd.component.XSContentType;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSElementReference;
import com.wm.xsd.component.XSImport;
import com.wm.xsd.component.XSModelGroup;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSequence;
import com.wm.xsd.component.XSSimpleContent;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.component.XSTag;
import com.wm.xsd.component.XSTypeDefinition;
import com.wm.xsd.component.XSTypeReference;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.mapper.resources.MapperExceptionBundle;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.HashSet;

class XSDMapper implements IXSDMapper, MapperConstants {

	/**
	 * System property that decides whether open records get wildcards; mapFields reads it with a
	 * default of "true", so xsd:any and anyAttribute are added only when it is set to a value
	 * other than true.
	 */
	public static final String SYS_OMIT_XSDANY = "watt.core.schema.createSchema.omitXSDAny";

	private String _attrPrefix = "@";
	/**
	 * When true (and literal style is off), mapFields skips the body/attribute scan and treats
	 * every record as element content; arrays become SOAP-encoded array types and occurrence
	 * bounds collapse to at most one.
	 */
	private boolean _useSoapRPCStyle = false;
	private boolean _useGlobalDeclForToplevlField = false;
	private boolean _useSchemaLocation = false;
	private boolean _useWrapperComplexTypesForInputDocumentTypes = true;
	private boolean _reportRecursionWarning = true;
	/**
	 * Holds type-name caches, schemas, namespaces, warnings and errors for one run; map replaces
	 * it unless the caller asks to reuse it and one already exists.
	 */
	private MapperContext _context;
	/**
	 * Namespace given to generated type names when a field has no XML namespace of its own; null
	 * when map is called without a URI.
	 */
	private String _aURIString = null;
	/**
	 * Set to true as a side effect whenever an ordered record yields enhanced complex content; it
	 * is never reset, so it stays true for later map calls on this instance.
	 */
	private boolean _useSagAttribs = false;
	private boolean _useSoapLiteralStyle = false;
	private boolean _isGenerateTypeNameWithPrefix = true;
	private boolean _generateSchemaForJavaWrapperTypes;
	private  boolean _isWSDVersionabove821 = true;

	public void setAttributePrefix(String attrPrefix) {
		_attrPrefix = attrPrefix;
	}

	public void setUseSoapLiteralStyle(boolean lit) {
		_useSoapLiteralStyle = lit;
	}

	public void setUseSoapRPCStyle(boolean use) {
		_useSoapRPCStyle = use;
	}

	public void setUseSchemaLocation(boolean use) {
		_useSchemaLocation = use;
	}

	public void setUseGlobalDeclForTopLevelField(boolean use) {
		_useGlobalDeclForToplevlField = use;
	}

	public void setUseWrapperComplexTypesForInputDocumentTypes(boolean use) {
		_useWrapperComplexTypesForInputDocumentTypes = use;
	}

	public void setReportRecursionWarning(boolean use) {
		_reportRecursionWarning = use;
	}

	public void setGenerateTypeNameWithPrefix(boolean isGenerateTypeNameWithPrefix)
	{
	     _isGenerateTypeNameWithPrefix = isGenerateTypeNameWithPrefix;
	}

	/**
	 * Gates the NAMESPACE_WO_PREFIX check in mapFields; it matters only when prefixed type-name
	 * generation is turned off.
	 */
	public boolean isWSDVersionabove821() {
		return _isWSDVersionabove821;
	}

	public void setWSDVersionabove821(boolean _isWSDVersionabove821) {
		this._isWSDVersionabove821 = _isWSDVersionabove821;
	}

	
	public boolean useSagAttributes() {
		return _useSagAttribs;
	}

	public void setGenerateSchemaForJavaWrapperTypes(boolean generateSchemaForJavaWrapperTypes) {
		_generateSchemaForJavaWrapperTypes = generateSchemaForJavaWrapperTypes;
	}

	/**
	 * Maps without element generation and always starts from a fresh context, since reuseContext
	 * is false.
	 */
	public IResult map(NSRecord[] documentTypes, Name aURI)
			throws XSDMapperException {
		return map(documentTypes, null, aURI, false);
	}

	public IResult map(NSRecord[] documentTypes, QName[] generateElements,
			Name aURI, boolean reuseContext) throws XSDMapperException {

		// A fresh context discards every type name and schema built by earlier calls; reusing it
		// lets several calls share names and avoid duplicate types.
		if (!reuseContext || _context == null)
			_context = MapperContext.create();
		_aURIString = aURI != null ? aURI.toString() : null;
		XSComplexType cType = null;
		XSContentType contType = null;
		QName typeName = null;
		NSName nsName = null;
		String nodeName = null;
		boolean isClosed = false;
		String tns = null;
		int type = 0;

		// generateElements, when non-null, is indexed by the same position as documentTypes, so it
		// must be at least as long.
		for (int i = 0; i < documentTypes.length; i++) {

			NSRecord docType = documentTypes[i];

			if (docType != null) {
				// Recursion only adds a warning; the self-reference itself is cut off by the early
				// type-name registration further down.
				if (_reportRecursionWarning && docType.isRecursive()) {
					_context.addWarning(new LocalizedMessage(
							MapperExceptionBundle.class,
							MapperExceptionBundle.WARNING_RECURSIVE_DOC, null));
				}
				isClosed = docType.isClosed();
				type = docType.getType();

				// For a record reference the type is named after the referenced record, so a
				// reference and its target share one cached complex type.
				switch (type) {
				case NSField.FIELD_RECORDREF:
					nsName = ((NSRecordRef) docType).getTargetName();
					break;
				default:
					nsName = docType.getNSName();
				}

				// A record already mapped in this context (for example, through an earlier
				// reference) is not rebuilt; its existing type name is recorded again as an input
				// type and the loop moves on.
				if (nsName != null) {
					typeName = _context.getComplexTypeQName(nsName, NSField.DIM_SCALAR);
					if (typeName != null) {
						_context.addTypeNameForInputDocumentType(typeName);
						if (generateElements != null) 
							generateElement(generateElements[i], typeName);
						continue;
					}
					nodeName = nsName.getNodeName().toString();
				} else {
					nodeName = docType.getName();
				}

				// A schema type name that has a namespace is reserved for one NSName; a second,
				// different NSName object claiming it fails the whole mapping with
				// SCHEMA_TYPE_CONFLICT.
				QName tmpQName = docType.getSchemaTypeName();
				if (tmpQName != null && tmpQName.getNamespace() != null) {
					if (_context._xsdTypeNames.containsKey(tmpQName)) {
						NSName tmpRecName = _context._xsdTypeNames
								.get(tmpQName);
						if (tmpRecName != nsName) {
							throw new XSDMapperException(
									MapperExceptionBundle.class,
									MapperExceptionBundle.SCHEMA_TYPE_CONFLICT,
									null, new String[] {
											nsName != null ? nsName.toString()
													: "null",
											tmpRecName != null ? tmpRecName
													.toString() : "null",
											tmpQName.toString() });
						}
					} else {
						_context._xsdTypeNames.put(tmpQName, nsName);
					}
				}

				// TypeName.create is used only for SOAP RPC with prefixed names; every other case
				// goes through create2, which also receives the context's duplicate-resolution
				// table.
				if(_useSoapRPCStyle)
				{
					if(_isGenerateTypeNameWithPrefix)
					{
						 typeName = TypeName.create(_aURIString, nodeName,
								   _context._typeNames);						
					}
					else
					{
					  typeName = TypeName.create2(_aURIString, nodeName,
							   _context._typeNames, _context._duplicatesResolved);
					}
				}
				else
				{
			    typeName = TypeName.create2(_aURIString, nodeName,
				   _context._typeNames, _context._duplicatesResolved);
				}
				
				// The new type is registered in the schema and in the NSName cache before its
				// fields are mapped, so a field that refers back to this record finds the name at
				// lookup and gets a type reference instead of a second definition.
				_context.addTypeNameForInputDocumentType(typeName);
				cType = XSComponentFactory.createComplexType(typeName);
				_context.addNamespace(typeName.getNamespaceName(), "tns", null);
				_context.addGlobleTypesToSchema(typeName, cType);

				if (generateElements != null) 
					generateElement(generateElements[i], typeName);

				if (nsName != null)
					_context.addComplexTypeQName(nsName, typeName, NSField.DIM_SCALAR);
				tns = typeName.getNamespace();
				// Pushing the type's target schema makes it the current schema for imports and
				// nested definitions made while its fields are mapped; the matching pop follows
				// the field mapping.
				_context._currentSchema.push(_context.getSchema(tns));
				contType = mapFields(docType, nodeName, typeName, isClosed,
						true, NSField.DIM_SCALAR);
				// Only ordered records (any model other than unordered) mark the type as enhanced;
				// leading, named and preserve text flags are copied only when the content is
				// complex rather than simple.
				if (docType.modelType() != NSRecord.MODEL_UNORDERED) {
					cType.setEnhanced(true);
					// Mark the top-level complexType as enhanced.

					if (contType instanceof XSComplexContent) {
						_useSagAttribs = true;
						XSComplexContent cc = (XSComplexContent) contType;
						if (docType.isLeadingText()) {
							cc.setLeading(true);
						}
						if (docType.isNamedText()) {
							cc.setNamed(true);
						}
						if (docType.isPreserveText()) {
							cc.setPreserve(true);
						}
					}
				}
				_context._currentSchema.pop();
				// The content type is attached after the schema stack is popped; the type object
				// itself was already placed in the schema earlier.
				cType.setContentType(contType);
			} else {
				// An empty slot still records an input type name (null), so there is one record
				// per array entry.
				_context.addTypeNameForInputDocumentType(null);
			}
		}
		// Cleanup and optional removal of input wrapper types run once, after every record has
		// been mapped.
		_context.removeBogusSchemata();
		if (!_useWrapperComplexTypesForInputDocumentTypes) {
			_context.removeWrapperComplexTypesForInputDocumentTypes();
		}
		return new MapResult(_context);
	}

	/**
	 * Adds a global element of the given name typed by a reference to typeName, at most once per
	 * context; a null name or one already created is skipped.
	 */
	private void generateElement(QName elementName, QName typeName) {
		if (elementName != null
				&& _context.getCreatedElementQName(elementName) == null) {
			XSElement elem = XSComponentFactory.createElementDECl(
					0, elementName);
			elem.setTypeDefinition(XSComponentFactory.createTypeREF(typeName));
			_context.addGlobleElementToSchema(elementName, elem);
			_context.addCreatedElementQName(elementName);
			// The element may live in a different namespace from its type, so the type's namespace
			// is imported into the element's schema.
			addImportToTargetSchema(elementName, typeName);
		}

	}

	/**
	 * Builds the content type for one record in two passes: the first classifies fields and checks
	 * the content model, the second maps each field to a particle or attribute. Returns simple
	 * content when the record has a typed body and no element fields, otherwise complex content
	 * whose model group collects the particles.
	 */
	private XSContentType mapFields(NSRecord docType, String recName,
			QName parentTypeName, boolean isClosed, boolean isTopLevel,
			int parentDim) throws XSDMapperException {

		NSField[] fields = docType.getFields();
		byte modelType = docType.modelType();
		boolean preserved = docType.isPreserveText();
		boolean named = docType.isNamedText();
		boolean enhanced = docType.isEnhanced();
		XSContentType cType = null;
		QName tagQName = null;
		QName typeQName = null;
		XSElementParticle ep = null;
		ContentType fType = null;
		XSModelGroup mod = null;
		Name uri    = null;
		String fieldName = null;
		String prefix = null;
		NSName nsName = null;
		NSRecord tempRec = null;
		NSRecordRef tempRecRef = null;
		XSSimpleType st = null;
		int colonIndex = -1;
		boolean recIsClosed = false;
		boolean isFormQualified = false;
		boolean isGlobal = false;
		// Tracks attribute field names, prefix included, to detect duplicates within this record
		// only.
		HashSet attrNames = new HashSet(2);

		boolean hasStarBody = false;
		boolean hasSimpleBody = false;
		boolean hasComplexField = false;
		boolean hasAttributes = false;

		// Non-literal RPC skips the classification pass entirely, so no body, attribute or
		// duplicate checks run and the result is always complex content.
		if (_useSoapRPCStyle && !_useSoapLiteralStyle) {
			hasComplexField = true;
		} else {

			for (int i = 0; i < fields.length; ++i) {
				fieldName = fields[i].getName();

				// With named text enabled, any field whose name starts with "*body" (such as
				// "*body1") counts as a body; several bodies are allowed only when the record
				// preserves text.
				if ((fieldName.equals("*body") || (named && fieldName
						.startsWith("*body")))) {
					if (hasStarBody && !preserved) {
						throw new XSDMapperException(
								MapperExceptionBundle.class,
								MapperExceptionBundle.DUP_STAR_BODY, null,
								recName);
					}
					hasStarBody = true;

					if (fields[i].getContentType() != null) {
						SimpleType contType = (SimpleType) fields[i]
								.getContentType();
						QName contTypeQName = contType.getQName();
						// A body whose content type has no QName, or a QName other than
						// URSIMPLETYPE, is a typed simple body; an untyped body only makes the
						// content mixed later.
						if (contTypeQName == null
								|| (contTypeQName != null && contTypeQName != URSIMPLETYPE)) {
							hasSimpleBody = true;
							// Non-reference types are deep-cloned so that renaming and constraint
							// stripping in findSimpleType change the copy inside the simple
							// content, not the field's own content type.
							if (!(contType instanceof DatatypeRef) && !(contType instanceof com.wm.lang.schema.datatype.DatatypeRef)) {
								contType = (SimpleType) contType.deepClone();
							}

							st = XSComponentFactory.createSimpleType(contType);
						}
					}
				} else if (fieldName.startsWith(_attrPrefix)) {
					// Attributes must be scalar; any array dimension raises TWO_DIM_ATTR.
					if (fields[i].getDimensions() > 0) {
						throw new XSDMapperException(
								MapperExceptionBundle.class,
								MapperExceptionBundle.TWO_DIM_ATTR, null,
								fieldName);
					}
					if (attrNames.contains(fieldName)) {
						throw new XSDMapperException(
								MapperExceptionBundle.class,
								MapperExceptionBundle.DUP_ATTR, null, recName);
					}
					attrNames.add(fieldName);
					hasAttributes = true;
				} else {

					// "*doctype" is ignored here, so it never forces element content.
					if (!fieldName.equals("*doctype")) {
						hasComplexField = true;
					}
				}
			}
		}

		// A record cannot have both a typed body and element fields, since XML Schema simple
		// content cannot hold child elements.
		if (hasSimpleBody && hasComplexField) {
			throw new XSDMapperException(MapperExceptionBundle.class,
					MapperExceptionBundle.INVALID_CONTENT_MODEL, null, recName);
		}

		// st is non-null here because hasSimpleBody is set only after st is created.
		if (hasSimpleBody && !hasComplexField) {
			st.setFromSimpleContent(true);
			cType = XSComponentFactory.createSimpleContent(st);
			((XSSimpleContent) cType).setWillHaveAttributes(hasAttributes);
		}
		// Since hasSimpleBody implies hasStarBody, this branch runs exactly when there is no typed
		// body; an unordered record is mapped as a sequence, and a model type outside these cases
		// leaves mod null, so no particles are added.
		if (!hasStarBody || (hasStarBody && !hasSimpleBody)) {
			switch (modelType) {
			case NSRecord.MODEL_UNORDERED:
			case NSRecord.MODEL_SEQUENCE:
				mod = XSComponentFactory.createSequence();
				break;
			case NSRecord.MODEL_CHOICE:
				mod = XSComponentFactory.createChoice();
				break;
			case NSRecord.MODEL_ALL:
				mod = XSComponentFactory.createAll();
				break;
			}

			cType = XSComponentFactory.createComplexContent(mod);
		}
		// The second pass maps each field in declaration order, which becomes the particle order
		// in the model group.
		for (int j = 0; j < fields.length; ++j) {

			fieldName = fields[j].getName();
			uri = fields[j].getXmlNamespace();
			
			// A colon at position 0 is not treated as a prefix separator, so ":x" yields no
			// prefix.
			colonIndex = fieldName.indexOf(':');
			if (colonIndex != -1 && colonIndex != 0)
				prefix = fieldName.substring(0, colonIndex);

			// A prefixed field needs an XML namespace, except in RPC style.
			if (uri == null && prefix != null && !_useSoapRPCStyle) {
				throw new XSDMapperException(MapperExceptionBundle.class,
						MapperExceptionBundle.PREFIX_WO_NAMESPACE, null,
						fieldName);
			}
			
			// When prefixed type-name generation is off and the version flag is set, a namespaced
			// field other than "*body" must carry a prefix.
			if(!_isGenerateTypeNameWithPrefix)
			{
				if (uri != null && prefix == null && !_useSoapRPCStyle
						 && !"*body".equals(fieldName) && _isWSDVersionabove821) {
						throw new XSDMapperException(MapperExceptionBundle.class,
								MapperExceptionBundle.NAMESPACE_WO_PREFIX, null,
								fieldName);
					}
			}

			// The prefix is registered for the namespace and then cleared so it does not carry
			// over to the next field.
			if (uri != null && prefix != null) {
				_context.addNamespace(uri, prefix, fieldName);
				prefix = null;
			}

			boolean isNillable = fields[j].isNillable();
			boolean isOptional = fields[j].isOptional();
			int dim = fields[j].getDimensions();
			int min = fields[j].getMin();
			int max = fields[j].getMax();
			int nodeType = fields[j].getType();
			isFormQualified = fields[j].isFormQualified();
			isGlobal = fields[j].isGlobal();
			// The tag QName is computed only in SOAP styles, where the type-name branches below
			// derive names from its local part.
			if (_useSoapRPCStyle || _useSoapLiteralStyle) {
				try {
					tagQName = QNameComposer.compose(fields[j].getName(),uri != null ? uri.toString() : null, _useSoapRPCStyle || _useSoapLiteralStyle);
				} catch (LocalizedException e) {
					throw new XSDMapperException(e);
				}
			}

			QName  encodingTypeName = null;
			switch (nodeType) {

			case NSField.FIELD_STRING:
				fType = fields[j].getContentType();
				encodingTypeName = fields[j].getSchemaTypeName();
				typeQName = null;
				// Under SOAP or a default URI, a string field's type is named: a schema type name
				// with a namespace is used as is; one without a namespace reuses a cached
				// simple-type name or gets a unique one in the field's (or default) namespace;
				// with no schema type name, SOAP styles name the type after the tag, e.g. field
				// "amount" with no namespace becomes a type "amount" in the default URI.
				if (_useSoapRPCStyle || _useSoapLiteralStyle
						|| _aURIString != null) {
					if (encodingTypeName != null) {
						if (encodingTypeName.getNamespace() != null) {
							typeQName = encodingTypeName;
						} else if (encodingTypeName.getNamespace() == null) {
							typeQName = _context
									.getSimpleTypeQName(encodingTypeName);
							if (typeQName == null) {
								typeQName = TypeName.create2(
										uri != null ? uri.toString()
												: _aURIString, encodingTypeName
												.getNCName(),
										_context._typeNames,
										_context._duplicatesResolved);
							}
						}
					} else if (_useSoapRPCStyle || _useSoapLiteralStyle) {
						if(_isGenerateTypeNameWithPrefix)
						{
						   typeQName = TypeName.create(uri != null ? uri
								  .toString() : _aURIString, tagQName.getNCName(),
								    _context._typeNames);
						}
						else
						{
						   typeQName = TypeName.create2(uri != null ? uri
								  .toString() : _aURIString, tagQName.getNCName(),
								   _context._typeNames,_context._duplicatesResolved);
						}
					}
				}
				// Passes isObject false, so a string field without a content type maps to
				// REC_STRING in findSimpleType.
				ep = mapField(cType, fieldName, typeQName, fType, uri, parentTypeName,
						false, isTopLevel, dim, min, max, isFormQualified,
						isGlobal, isOptional, isNillable);
				break;

			case NSField.FIELD_RECORD:
				tempRec = (NSRecord) fields[j];
				nsName = tempRec.getNSName();
				recIsClosed = tempRec.isClosed();
				// In SOAP styles a nested record's type comes from its schema type name (with the
				// same conflict check as top-level records) or else is generated from the tag's
				// local name.
				if (_useSoapRPCStyle || _useSoapLiteralStyle) {
					encodingTypeName = fields[j].getSchemaTypeName();
					if (encodingTypeName != null
							&& encodingTypeName.getNamespace() != null) {
						typeQName = encodingTypeName;
						if (_context._xsdTypeNames.containsKey(typeQName)) {
							NSName tmpRecName = _context._xsdTypeNames
									.get(typeQName);
							if (tmpRecName != nsName) {
								throw new XSDMapperException(
										MapperExceptionBundle.class,
										MapperExceptionBundle.SCHEMA_TYPE_CONFLICT,
										null,
										new String[] {
												nsName != null ? nsName
														.toString() : "null",
												tmpRecName != null ? tmpRecName
														.toString() : "null",
												typeQName.toString() });
							}
						} else {
							_context._xsdTypeNames.put(typeQName, nsName);
						}
					} else if(_isGenerateTypeNameWithPrefix)
					{
					  typeQName = TypeName.create(uri != null ? uri.toString()
							       : _aURIString, tagQName.getNCName(), _context._typeNames);
					}
					else
					{
					 typeQName = TypeName.create2(uri != null ? uri.toString()
							                  : _aURIString, tagQName.getNCName(),
					 _context._typeNames, _context._duplicatesResolved);
					}

				}
				ep = mapDocType(tempRec, fieldName, typeQName, nsName, uri, dim,
						min, max, parentTypeName, recIsClosed, false,
						isTopLevel, isFormQualified, isGlobal, isNillable);
				break;

			case NSField.FIELD_OBJECT:
				// Objects with a wildcard mode go straight to mapField, which decides the result
				// from the field name and type.
				if (fields[j].anyMode() != NSField.ANYMODE_NONE) {
					ep = mapField(cType, fieldName, typeQName, fType, uri, parentTypeName, false,
							isTopLevel, dim, min, max, isFormQualified,
							isGlobal, isOptional, isNillable);
				} else {
					fType = fields[j].getContentType();
					if (_useSoapRPCStyle || _useSoapLiteralStyle
							|| _aURIString != null) {
						if (encodingTypeName != null) {
							if (encodingTypeName.getNamespace() == null) {
								typeQName = _context
										.getSimpleTypeQName(encodingTypeName);
								if (typeQName == null) {
									typeQName = TypeName.create2(
											uri != null ? uri.toString()
													: _aURIString,
											encodingTypeName.getNCName(),
											_context._typeNames,
											_context._duplicatesResolved);
								}
							}
						} else if (_useSoapRPCStyle || _useSoapLiteralStyle) {
							if(_isGenerateTypeNameWithPrefix)
							{
							 typeQName = TypeName.create(uri != null ? uri
									      .toString() : _aURIString, tagQName.getNCName(),
									 _context._typeNames);
							}
							else
							{
							   typeQName = TypeName.create2(uri != null ? uri
									      .toString() : _aURIString, tagQName.getNCName(),
									      _context._typeNames, _context._duplicatesResolved);	
							}
						}
					}

					// With no content type, the XML Schema type is taken from the wrapper table:
					// wrapper 3 becomes "string" restricted to length 1..1, wrapper 10 becomes
					// "byte" with one extra dimension and unbounded maximum, and other entries
					// except "anyType" become references to the XML Schema built-in of that name.
					if (fType == null
							&& (_useSoapRPCStyle || _useSoapLiteralStyle || _generateSchemaForJavaWrapperTypes)) {
						String wrappertype = objecttypes[fields[j]
								.getJavaWrapperType()];
						if (fields[j].getJavaWrapperType() == 10) {
							dim += 1;
							max = NSField.OCCURS_UNBOUNDED;
						}
						if (fields[j].getJavaWrapperType() == 3) {
							try {
								fType = Datatype.create(wrappertype);
								Constraint[] constraints = new Constraint[2];
								constraints[0] = Constraint.create(
										Constraint.MIN_LENGTH,
										new String[] { "1" }, true);
								constraints[1] = Constraint.create(
										Constraint.MAX_LENGTH,
										new String[] { "1" }, true);
								((WmString) fType).setConstraints(constraints);

							} catch (NSException nse) {
								nse.printStackTrace();
							}

						} else if (!wrappertype.equals("anyType")) {
							// "anyType" leaves fType null, so findSimpleType maps an element of
							// this field to REC_ANY_TYPE.
							fType = DatatypeFactory.createReference(
									fields[j].getNamespace(),
									QName.create("http://www.w3.org/2001/XMLSchema", wrappertype),
									fields[j].getNSName());
						}
					}

					ep = mapField(cType, fieldName, typeQName, fType, uri, parentTypeName, true,
							isTopLevel, dim, min, max, isFormQualified,
							isGlobal, isOptional, isNillable);

				}
				break;

			case NSField.FIELD_RECORDREF:
				tempRecRef = (NSRecordRef) fields[j];
				recIsClosed = tempRecRef.isClosed();
				NSRecord target = ((NSRecordRef) fields[j]).getNSRecord();
				// A reference whose target record cannot be found stops the mapping with
				// CANNOT_GET_RECORD, naming the target.
				if (!tempRecRef.targetExists()) {
					String targetname = ((NSRecordRef) fields[j])
							.getTargetName().toString();
					throw new XSDMapperException(MapperExceptionBundle.class,
							MapperExceptionBundle.CANNOT_GET_RECORD, null,
							targetname);
				}
				nsName = target.getNSName();
				// The target's cached type is reused when present; otherwise a name is chosen from
				// the target's node name, or in SOAP styles from the schema type name with the
				// conflict check.
				typeQName = _context.getComplexTypeQName(nsName, NSField.DIM_SCALAR);
				if (typeQName == null) {
					String targetName = nsName.getNodeName().toString();
					if (!_useSoapRPCStyle && !_useSoapLiteralStyle) {
						typeQName = TypeName.create2(
								uri != null ? uri.toString() : _aURIString,
								targetName, _context._typeNames,
								_context._duplicatesResolved);
					} else {
						encodingTypeName = fields[j].getSchemaTypeName();
						if (encodingTypeName != null
								&& encodingTypeName.getNamespace() != null) {
							typeQName = encodingTypeName;
							if (_context._xsdTypeNames.containsKey(typeQName)) {
								NSName tmpRecName = _context._xsdTypeNames
										.get(typeQName);
								if (tmpRecName != nsName) {
									throw new XSDMapperException(
											MapperExceptionBundle.class,
											MapperExceptionBundle.SCHEMA_TYPE_CONFLICT,
											null,
											new String[] {
													nsName != null ? nsName
															.toString()
															: "null",
													tmpRecName != null ? tmpRecName
															.toString()
															: "null",
													typeQName.toString() });
								}
							} else {
								_context._xsdTypeNames.put(typeQName, nsName);
							}
						} else if(_isGenerateTypeNameWithPrefix)
						{
						  typeQName = TypeName.create(uri != null ? uri
								  .toString() : _aURIString, targetName,
							_context._typeNames);
						}
						else
						{
						  typeQName = TypeName.create2(uri != null ? uri
								     .toString() : _aURIString, targetName,
								     _context._typeNames, _context._duplicatesResolved);
								   
						}

					}
				}
				ep = mapDocType(tempRecRef, fieldName, typeQName, nsName, uri, dim,
						min, max, parentTypeName, recIsClosed, true, isTopLevel,
						isFormQualified, isGlobal, isNillable);
				break;
			}

			// Particles get the field's nillable flag, and optional fields always get minOccurs 0,
			// overriding the field's own minimum; attribute fields and special bodies produce no
			// particle.
			if (ep != null) {
				XSElement e = ep.getElementDeclaration();
				e.setNillable(isNillable);
				if (isOptional) {
					ep.setMinOccurs(0);
				}
				if (mod != null) {
					mod.addParticle(ep);
				}
			}
		}
		// Open records: RPC style cannot express them and only warns for nested records; other
		// styles add an xsd:any particle and anyAttribute unless the property says to omit them or
		// the record is enhanced.
		if (!isClosed) {

			if (_useSoapRPCStyle) {
				if (!isTopLevel) {
					_context.addWarning(new LocalizedMessage(
							MapperExceptionBundle.class,
							MapperExceptionBundle.RPC_RECORD_NO_OPEN, null,
							recName));
				}
			} else {
				boolean omitXSDANY = new Boolean(System.getProperty(
						SYS_OMIT_XSDANY, "true")).booleanValue();
				if (!omitXSDANY && !enhanced) {

					if (mod != null) {
						XSElement anyelement = XSComponentFactory
								.createAny(XSComponentFactory.createWildcard());

						XSElementParticle anyEp = XSComponentFactory
								.createElementParticle(anyelement);
						mod.addParticle(anyEp);
					}

					XSAttribute anyAttr = XSComponentFactory
							.createAnyAttribute(XSComponentFactory
									.createWildcard());
					cType.addAttributeDeclaration(anyAttr);
				}
			}
		}
		return cType;
	}

	/**
	 * Builds the element particle for a nested record or record reference, creating, reusing or
	 * referencing its complex type and mapping its fields recursively when a new type is created.
	 * Returns null only for the envelope reference skipped below.
	 */
	private XSElementParticle mapDocType(NSRecord docType, String fieldName,
			QName typeName, NSName nsName, Name uri, int dim, int min, int max,
			QName parentTypeName, boolean isClosed, boolean isRef,
			boolean isTopLevel , boolean isFormQualified,
			boolean isGlobal, boolean isNillable) throws XSDMapperException {

		QName tagQName = null;
		QName arrayQName = null;
		XSTypeDefinition typeDef = null;
		XSComplexType complexType = null;
		XSContentType contType = null;
		XSTag element = null;
		XSElementParticle ep = null;

		try {

			String uriStr = uri != null ? uri.toString() : null;
			tagQName = QNameComposer.compose(fieldName,uriStr, _useSoapRPCStyle || _useSoapLiteralStyle);
		} catch (LocalizedException e) {
			throw new XSDMapperException(e.getLocalizedMessage());
		}


		if (isRef) {
			// A "_env" reference to pub.publish:envelope inside a publishable record yields no
			// particle at all.
			if ("_env".equals(docType.getName())
					&& NSName.create("pub.publish", "envelope").equals(((NSRecordRef) docType)
							.getTargetName())) {
				NSField parent = docType.getParentRecord();
				if (parent != null && parent instanceof NSRecord
						&& ((NSRecord) parent).isPublishable()) {
					return null;
				}
			}
			// For references, an already-mapped target is only referenced; otherwise an empty
			// global type is registered and cached before its fields are mapped, so recursive
			// references end at this lookup.
			QName gTypeQName = _context.getComplexTypeQName(nsName, NSField.DIM_SCALAR);
			if (gTypeQName == null) {
				complexType = XSComponentFactory.createComplexType(typeName);
				_context.addGlobleTypesToSchema(typeName, complexType);
				_context.addComplexTypeQName(nsName, typeName, NSField.DIM_SCALAR);
				typeDef = XSComponentFactory.createTypeREF(typeName);
				addImportToTargetSchema(parentTypeName, typeName);
			} else {
				typeDef = XSComponentFactory.createTypeREF(gTypeQName);
				addImportToTargetSchema(parentTypeName, gTypeQName);
				typeName = gTypeQName;
			}
		} else if (!_useSoapRPCStyle && !_useSoapLiteralStyle) {
			// Outside SOAP styles a nested (non-reference) record becomes an anonymous complex
			// type inline in its element.
			complexType = XSComponentFactory.createComplexType(null);
			typeDef = complexType;
		} else {
			// In SOAP styles nested records get named global types cached under their own type
			// name.
			QName gTypeName = _context.getComplexTypeQName(typeName, NSField.DIM_SCALAR);
			if (gTypeName == null) {
				complexType = XSComponentFactory.createComplexType(typeName);
				_context.addGlobleTypesToSchema(typeName, complexType);
				_context.addComplexTypeQName(typeName, typeName, NSField.DIM_SCALAR);
			}
			typeDef = XSComponentFactory
					.createTypeREF(typeName);
			addImportToTargetSchema(parentTypeName, typeName);
		}
		if (complexType != null) {
			// The fields are mapped while the schema of the type's namespace (references) or the
			// tag's namespace (inline records) is current.
			String tns = isRef ? typeName.getNamespace() : tagQName
					.getNamespace();
			_context._currentSchema.push(_context.getSchema(tns));
			// Nested fields use the record's type name as their parent, else the tag name when it
			// is namespaced, else the caller's parent.
			QName computedParent = parentTypeName;
			if (typeName != null)
				computedParent = typeName;
			else if (tagQName.getNamespaceName() != null)
				computedParent = tagQName;
			contType = mapFields(docType, fieldName, computedParent, isClosed,
					false, dim);
			complexType.setContentType(contType);
			if (docType.modelType() != NSRecord.MODEL_UNORDERED
					&& contType instanceof XSComplexContent) {
				_useSagAttribs = true;

				complexType.setEnhanced(true);
				XSComplexContent cc = (XSComplexContent) contType;
				if (docType.isLeadingText()) {
					cc.setLeading(true);
				}
				if (docType.isNamedText()) {
					cc.setNamed(true);
				}
				if (docType.isPreserveText()) {
					cc.setPreserve(true);
				}
			}
			_context._currentSchema.pop();
		}
		// In RPC the array is expressed by a SOAP array type, so the element itself occurs at most
		// once; e.g. min 2, max 5 becomes min 1, max 1.
		if (dim >= 1 && _useSoapRPCStyle) {
			max = 1;
			if (min > 1)
				min = 1;
		}

		// Outside RPC only one dimension is allowed; a table (dim 2 or more) cannot be expressed
		// and fails.
		if (dim > 1 && !_useSoapRPCStyle) {
			throw new XSDMapperException(MapperExceptionBundle.class,
					MapperExceptionBundle.CANNOT_CONVERT_TABLE_TO_XSD, null,
					fieldName);
		}
		// An RPC array type is looked up by record name first, then by type name, and built and
		// cached only when neither is found.
		if (dim >= 1 && _useSoapRPCStyle) {
			QName soapTypeQName = null;
			if (nsName != null)
				soapTypeQName = _context.getComplexTypeQName(nsName, dim);
			if (soapTypeQName == null)
				soapTypeQName = _context.getComplexTypeQName(typeName, dim);

			if (soapTypeQName != null) {
				typeDef = XSComponentFactory.createTypeREF(soapTypeQName);
				addImportToTargetSchema(parentTypeName, soapTypeQName);
			} else {
				typeDef = getSoapArrayComplexType(dim, typeName, false);
				arrayQName = typeDef.getQName();
				_context.addComplexTypeQName(typeName, arrayQName, dim);
				addImportToTargetSchema(parentTypeName, arrayQName);
			}
		}
		// Top-level fields can also get a global element declaration, for SOAP styles or when the
		// tag has no namespace.
		if (_useGlobalDeclForToplevlField
				&& isTopLevel
				&& (_useSoapRPCStyle || _useSoapLiteralStyle || tagQName
						.getNamespaceName() == null)) {
			XSElement elem = XSComponentFactory.createElementDECl(
					XSConstants.SCOPE_LOCAL, tagQName);
			elem.setTypeDefinition(typeDef);
		       _context.addGlobleElementToSchema(tagQName, elem);

		}
		element = handleQNameTag(typeDef, tagQName, parentTypeName, false,
			   isFormQualified, isGlobal, isNillable);
		// Occurrence bounds come from the field, already clamped for RPC arrays.
		ep = XSComponentFactory.createElementParticle((XSElement) element);
		ep.setMaxOccurs(max);
		ep.setMinOccurs(min);
		return ep;

	}

	/**
	 * Maps a simple or object field to an element particle, an attribute added directly to cType,
	 * or nothing. Returns null for attributes and for body and doc markers; a wildcard field
	 * returns an xsd:any particle.
	 */
	private XSElementParticle mapField(XSContentType cType, String fieldName,
			QName typeName, ContentType fType, Name uri,
			QName parentTypeName, boolean isObject, boolean isTopLevel,
			int dim, int min, int max, boolean isFormQualified, boolean isGlobal, 
			boolean isOptional, boolean isNillable) throws XSDMapperException {

		XSTypeDefinition type = null;
		XSElementParticle ep = null;
		QName arrayQName = null;
		XSTag component = null;

		try {
			String uriStr = uri != null ? uri.toString() : null;
			boolean webSvcUsage = false;
			if (_useSoapRPCStyle || _useSoapLiteralStyle) {
				webSvcUsage = true;
			}
			Field_QName_Tag fqt = new Field_QName_Tag(webSvcUsage, fieldName,
					uriStr);

			if (dim >= 1 && _useSoapRPCStyle) {
				max = 1;
				if (min > 1)
					min = 1;
			}

			// The type is resolved before the marker checks, so a "*body" field still registers
			// its global simple type even though no particle is returned.
			type = findSimpleType(fType, fqt, typeName, parentTypeName, isObject, cType);

			if (fqt.isStarBody()) {
				// A body field turns complex content into mixed content; for simple content the
				// body is already the content type.
				if (cType.isComplexContent())
					((XSComplexContent) cType).setMixed(true);
				return null;
			} else if (fqt.isStarAny()) {

				XSElement anyelement = XSComponentFactory
						.createAny(XSComponentFactory.createWildcard());

				return XSComponentFactory
						.createElementParticle(anyelement);
			} else if (fqt.isStarDoc())
				return null;

			// RPC arrays of simple types wrap the type in a cached or newly built SOAP array type;
			// e.g. dim 1 over xsd:int builds "ArrayOfint".
			if (dim >= 1 && _useSoapRPCStyle) {
				QName stQName = type.getQName();
				arrayQName = _context.getSimpleTypeArrayQName(stQName, dim);
				if (arrayQName == null) {
					type = getSoapArrayComplexType(dim, stQName, true);
					arrayQName = type.getQName();
				} else {
					type = XSComponentFactory.createTypeREF(arrayQName);
				}
				addImportToTargetSchema(parentTypeName, arrayQName);
			}

			if (dim > 1 && !_useSoapRPCStyle) {
				throw new XSDMapperException(MapperExceptionBundle.class,
						MapperExceptionBundle.CANNOT_CONVERT_TABLE_TO_XSD,
						null, fieldName);
			}

			// Global declarations for top-level fields are made here only for unqualified element
			// names.
			if (_useGlobalDeclForToplevlField && isTopLevel) {
				QName qNameTag = fqt.getQNameTag();
				if (qNameTag.getNamespaceName() == null && fqt.isElement()) {

					XSElement elem = XSComponentFactory.createElementDECl(
							XSConstants.SCOPE_LOCAL, qNameTag);
					elem.setTypeDefinition(type);

					_context.addGlobleElementToSchema(qNameTag, elem);

				}
			}

			component = handleQNameTag(type, fqt.getQNameTag(), parentTypeName,
					fqt.isAttrubute(), isFormQualified, isGlobal, isNillable);

			if (fqt.isElement()) {

				ep = XSComponentFactory
						.createElementParticle((XSElement) component);
				ep.setMaxOccurs(max);
				ep.setMinOccurs(min);

			}
			// Attributes are required unless the field is optional, and go onto the record's
			// content type instead of into the model group.
			if (fqt.isAttrubute()) {

				if (!isOptional) {
					((XSAttribute) component).setRequired(true);
				}
				cType.addAttributeDeclaration((XSAttribute) component);
			}

		} catch (XSDMapperException ex) {
			throw ex;
		}

		return ep;

	}

	/**
	 * Chooses the type definition for a simple field: built-ins become references, anonymous types
	 * are inlined, named or SOAP types become global types referenced by name, and references are
	 * resolved to their targets. List and union types also pull in the types they depend on.
	 */
	private XSTypeDefinition findSimpleType(ContentType fType,
			Field_QName_Tag fqt, QName nominatedTypeName, 
			QName parentTypeName, boolean isObject, XSContentType pType)
			throws XSDMapperException {

		XSTypeDefinition typeDef = null;
		QName stQName = null;
		SimpleType st = null;
		XSSimpleType globalType = null;
		// With no content type, objects map to any-simple-type for attributes and any-type for
		// elements, and other fields to string; an object that is neither attribute nor element
		// returns null.
		if (fType == null) {
			if (isObject) {
				if (fqt.isAttrubute()) {
					typeDef = XSComponentFactory
							.createTypeREF(REC_ANY_SIMPLETYPE);
				} else if (fqt.isElement()) {
					typeDef = XSComponentFactory.createTypeREF(REC_ANY_TYPE);
				}
			} else {
				typeDef = XSComponentFactory.createTypeREF(REC_STRING);
			}
		} else {
			st = (SimpleType) fType;
			stQName = st.getQName();
			if (stQName != null && BuiltInSimpleTypes.isBuiltIn(stQName)) {
				stQName = BuiltInSimpleTypes.map(stQName);
				typeDef = XSComponentFactory.createTypeREF(stQName);
			} else {
				if (!st.isProxy()) {

					if (!_useSoapRPCStyle && !_useSoapLiteralStyle) {
						// For a body in simple content that also has attributes, the constrained
						// type is made global under a name made unique in the context, and the
						// inline copy's constraints are cleared so its facets appear only once, on
						// the global type.
						if (fqt.isStarBody() && pType instanceof XSSimpleContent && ((XSSimpleContent) pType).willHaveAttributes()) {
							st = ((XSSimpleContent) pType).getSimpleType().getSimpleType();
							String baseName = st.getName();
							String newBaseName = _context.getUniqueName(baseName);
							if (!baseName.equals(newBaseName)) {
								st.setName(newBaseName);
								if (fqt.isStarBody()) {
									((XSSimpleContent) pType).getSimpleType().setName(QName.create(null, newBaseName));
								}
							}
							nominatedTypeName = QName.create(null, newBaseName);
							SimpleType stc = (SimpleType) st.deepClone();
							try {
								st.setConstraints(new Constraint[0]);
							} catch (Exception e) {
							}
							globalType = XSComponentFactory.createSimpleType(nominatedTypeName, stc);
							_context.addGlobleTypesToSchema(nominatedTypeName, globalType);
	       				    typeDef = XSComponentFactory.createTypeREF(nominatedTypeName);
	       				    addImportToTargetSchema(parentTypeName, nominatedTypeName);
	       				} else {
						    // Any other non-SOAP field gets its type inline and unnamed.
						    typeDef = XSComponentFactory.createSimpleType(null, st);
						}
					} else {
						// SOAP styles always name the type with the nominated name, which must be
						// non-null here, and reference it globally.
						if (fqt.isStarBody() && pType instanceof XSSimpleContent && ((XSSimpleContent) pType).willHaveAttributes()) {
							st = ((XSSimpleContent) pType).getSimpleType().getSimpleType();
							st.getName();
							SimpleType stc = (SimpleType) st.deepClone();
							st.setName(nominatedTypeName.getNCName());
							((XSSimpleContent) pType).getSimpleType().setName(nominatedTypeName);
							try {
								st.setConstraints(new Constraint[0]);
							} catch (Exception e) {
							}
							globalType = XSComponentFactory.createSimpleType(nominatedTypeName, stc);
						} else {
							globalType = XSComponentFactory.createSimpleType(
									nominatedTypeName, st);
						}
						_context.addGlobleTypesToSchema(nominatedTypeName,
								globalType);
						typeDef = XSComponentFactory
								.createTypeREF(nominatedTypeName);
						addImportToTargetSchema(parentTypeName, nominatedTypeName);
					}

				} else {

					// A proxy is resolved through the DatatypeRef class of its datatype version,
					// and a missing target raises TARGET_TYPE_NOT_FOUND.
					String version = st.getVersion();

					if (version.equals("dtVersion2"))
						st = ((DatatypeRef) st).getTargetType();
					else
						st = ((com.wm.lang.schema.datatype.DatatypeRef) st)
								.getTargetType();

					if (st == null)
						throw new XSDMapperException(
								MapperExceptionBundle.class,
								MapperExceptionBundle.TARGET_TYPE_NOT_FOUND,
								null, stQName.toDisplayString());

					// An unnamespaced referenced type is renamed to the nominated name, and the
					// mapping is cached so later fields reuse it.
					if (stQName.getNamespaceName() == null
							&& nominatedTypeName != null) {	
						_context.putSimpleTypeQName(stQName, nominatedTypeName);
						stQName = nominatedTypeName;
					}
					globalType = XSComponentFactory.createSimpleType(stQName,
							st);
					_context.addGlobleTypesToSchema(stQName, globalType);
					typeDef = XSComponentFactory.createTypeREF(stQName);
					addImportToTargetSchema(parentTypeName, stQName);
				}
				// List and union types need their item or member types defined as global types
				// too.
				if (st.isUnionType() || st.isListType()) {
					mapDependencies(st, parentTypeName);
				}
			}
		}
		return typeDef;
	}

	/**
	 * Registers the global types a list or union depends on. List item types are added directly;
	 * union members go through mapDependency with the union's own name as the import anchor; for
	 * other types the graph edges are walked, recursing into non-terminal ones.
	 */
	private void mapDependencies(SimpleType st, QName parentTypeName)
			throws XSDMapperException {

		XSNonTerminal node = (XSNonTerminal) st;
		QName qname = null;
		if (node instanceof WmList) {
			Datatype itemType = ((WmList) node).getItemType();
			if (itemType != null && !itemType.isProxy()) {
				qname = itemType.getQName();
				if (!BuiltInSimpleTypes.isBuiltIn(qname)
						&& ((WmList) node).haveItemType()) {
					XSSimpleType globalType = XSComponentFactory
							.createSimpleType(qname, itemType);
					_context.addGlobleTypesToSchema(qname, globalType);
					addImportToTargetSchema(parentTypeName, qname);
				}

			}
		} else if (node instanceof WmUnion) {
			Datatype[] memberTypes = ((WmUnion) node).getMemberTypes();
			for (int nom = 0; nom < memberTypes.length; nom++) {
				mapDependency((SimpleType) memberTypes[nom], st.getQName());
			}
		} else {

			XSNode[] edges = node.edges();
			for (int i = 0; i < edges.length; i++) {
				if (edges[i] instanceof SimpleType) {
					if (edges[i].isTerminal()) {
						mapDependency((SimpleType) edges[i], parentTypeName);
					} else {
						mapDependencies((SimpleType) edges[i], parentTypeName);
					}

				}
			}
		}

	}

	/**
	 * Registers one referenced simple type as a global type and imports it. Built-ins and types
	 * that are not DatatypeRef instances of their version are skipped; union targets have their
	 * own members registered first.
	 */
	private void mapDependency(SimpleType st, QName parentTypeName)
			throws XSDMapperException {

		String version = st.getVersion();

		QName targetQName = st.getQName();
		if (BuiltInSimpleTypes.isBuiltIn(targetQName))
			return;

		SimpleType target;
		if (version.equals("dtVersion2")) {
			if (!(st instanceof DatatypeRef)) {
				return;
			}
			target = ((DatatypeRef) st).getTargetType();
		} else if (st instanceof com.wm.lang.schema.datatype.DatatypeRef) {
			target = ((com.wm.lang.schema.datatype.DatatypeRef) st)
					.getTargetType();
		} else {
			return;
		}

		if (target != null && target.isUnionType()) {
			mapDependencies(target, parentTypeName);
		}

		if (target == null)
			throw new XSDMapperException(MapperExceptionBundle.class,
					MapperExceptionBundle.TARGET_TYPE_NOT_FOUND, null,
					targetQName.toDisplayString());

		XSSimpleType globalSimpleType = XSComponentFactory.createSimpleType(
				targetQName, target);
		_context.addGlobleTypesToSchema(targetQName, globalSimpleType);
		addImportToTargetSchema(parentTypeName, targetQName);

	}

	/**
	 * Returns a reference to the SOAP-encoded array type for typeName and dimension, building it
	 * once per schema. The name is "ArrayOf" for one dimension or "TableOf" for more; e.g.
	 * tns:Item at dim 2 gives TableOfItem with arrayType Item[,].
	 */
	private XSTypeReference getSoapArrayComplexType(int dim, QName typeName,
			boolean isSimple) {

		String localName = Strings.cat(dim > 1 ? "TableOf" : "ArrayOf",
				typeName.getNCName());

		Name nsName = typeName.getNamespaceName();
		String ns = _aURIString;
		// Arrays of XML Schema built-ins go into the default URI namespace, others into the item
		// type's own namespace.
		if (!_context.isFromW3CSchemaNS(nsName))
			ns = typeName.getNamespace();

		QName soapTypeName = TypeName.create2(ns, localName, _context._typeNames,  _context._duplicatesResolved);
		// The cache entry is written before the existence check, so repeated calls map to the same
		// name.
		if (isSimple)
			_context.setSimpleTypeArrayQName(typeName, soapTypeName, dim);
		else
			_context.addComplexTypeQName(typeName, soapTypeName, dim);

		XSSchema schema = _context.getSchema(ns);
		XSTypeReference typeRef = null;
		typeRef = XSComponentFactory.createTypeREF(soapTypeName);
		if (schema.containsTypeDefinition(soapTypeName))
			return typeRef;

		XSComplexType cType = XSComponentFactory
				.createComplexType(soapTypeName);
		_context.addGlobleTypesToSchema(soapTypeName, cType);

		// The type restricts the SOAP encoding array, with an empty sequence and an arrayType
		// attribute giving the item type, and the encoding namespace is imported.
		cType.setBaseTypeName(SOAP_ARRAY);
		cType.setIsSoapArrayType(true);

		XSSequence xsq = XSComponentFactory.createSequence();
		XSContentType contentType = XSComponentFactory
				.createComplexContent(xsq);
		cType.setContentType(contentType);

		XSAttributeReference attr = XSComponentFactory
				.createAttributeREF(SOAP_ARRAY_TYPE);
		QName arryTypeValue = getSoapAttrDefaultValue(dim, typeName);
		attr.setArrayTypeValue(arryTypeValue);
		XSImport importc = XSComponentFactory
				.createImport(Name.create("http://schemas.xmlsoap.org/soap/encoding/"));
		schema.addImport(importc);

		contentType.addAttributeDeclaration(attr);

		return typeRef;

	}

	/**
	 * Builds the arrayType value as the item's local name plus a bracket of dim-1 commas: dim 1
	 * gives "Item[]", dim 3 gives "Item[,,]".
	 */
	private QName getSoapAttrDefaultValue(int dim, QName typeName) {

		String ns = typeName.getNamespace();
		String localName = typeName.getNCName();
		int len = dim + 1;
		char[] src = new char[len];
		src[0] = '[';
		for (int i = 1; i < src.length - 1; i++) {
			src[i] = ',';
		}
		src[src.length - 1] = ']';

		String bracket = new String(src);
		localName = Strings.cat(localName, bracket);
		return QName.create(ns, localName);
	}

	/**
	 * Turns a name and type into a local declaration, or a global declaration plus a reference.
	 * Unqualified names stay local unless the field is global and unqualified. Namespaced
	 * attributes are always global; namespaced elements stay local only when form-qualified, not
	 * global, and in the parent type's namespace.
	 */
	private XSTag handleQNameTag(XSTypeDefinition type, QName qNameTag, QName parentTypeName, 
		   boolean isAttr, boolean isFormQualified, boolean isGlobal, boolean isNillable) {

		XSTag result;

		if (qNameTag.getNamespaceName() == null) {
			if (isAttr) {
				XSAttribute attr = XSComponentFactory.createAttributeDECL(
						XSConstants.SCOPE_LOCAL, qNameTag);
				attr.setTypeDefinition(type);
				result = attr;
			} else {
				// A form-qualified local element keeps its nillable and form flags; the plain
				// local case leaves nillable to the caller, which sets it on the particle's
				// declaration.
				if (isFormQualified && !isGlobal) {
					XSElement elem = XSComponentFactory.createElementDECl(
							XSConstants.SCOPE_LOCAL, qNameTag);
					elem.setTypeDefinition(type);
					elem.setNillable(isNillable);
					elem.setFormQualified(isFormQualified);
					result = elem;
				} else if (!isFormQualified && isGlobal) {
					XSElement globalElem = XSComponentFactory
							.createElementDECl(0, qNameTag);
					globalElem.setTypeDefinition(type);
					globalElem.setNillable(isNillable);
					_context.addGlobleElementToSchema(qNameTag, globalElem);
					addImportToTargetSchema(qNameTag, type.getQName());
					XSElementReference globalElemRef = XSComponentFactory
							.createElementREF(qNameTag);
					addImportToTargetSchema(parentTypeName, qNameTag);
					result = globalElemRef;
				} else {
					XSElement elem = XSComponentFactory.createElementDECl(
							XSConstants.SCOPE_LOCAL, qNameTag);
					elem.setTypeDefinition(type);
					result = elem;
				}

			}
		} else {
			Name namespace = qNameTag.getNamespaceName();
			// A namespaced name needs its namespace imported into the schema currently being
			// built.
			addImport(namespace);
			if (isAttr) {
				XSAttribute globalAttr = XSComponentFactory
						.createAttributeDECL(0, qNameTag);
				globalAttr.setTypeDefinition(type);
				_context.addGlobleAttrToSchema(qNameTag, globalAttr);
				addImportToTargetSchema(qNameTag, type.getQName());
				XSAttributeReference attrRef = XSComponentFactory
						.createAttributeREF(qNameTag);
				addImportToTargetSchema(parentTypeName, qNameTag);
				result = attrRef;
			} else {
				if (isFormQualified && !isGlobal && parentTypeName != null
						&& qNameTag.getNamespace().equals(
								parentTypeName.getNamespace())) {
					XSElement elem = XSComponentFactory.createElementDECl(
							XSConstants.SCOPE_LOCAL, qNameTag);
					elem.setTypeDefinition(type);
					elem.setNillable(isNillable);
					elem.setFormQualified(isFormQualified);
					result = elem;
				} else {
					XSElement globalElem = XSComponentFactory
							.createElementDECl(0, qNameTag);
					globalElem.setTypeDefinition(type);
					globalElem.setNillable(isNillable);
					QName existingElement = _context
							.addGlobleElementToSchema(qNameTag, globalElem);
					// When the context reports an existing global element under this name, a
					// warning records the override.
					if (existingElement != null) {
						_context
								.addWarning(new LocalizedMessage(
										MapperExceptionBundle.class,
										MapperExceptionBundle.ELEMENT_OVER_RIDE,
										null,
										new Object[] { existingElement }));
					}
					// The type's namespace is imported into the element's schema, and the
					// element's namespace into the parent type's schema, so both references
					// resolve.
					addImportToTargetSchema(qNameTag, type.getQName());
					XSElementReference globalElemRef = XSComponentFactory
							.createElementREF(qNameTag);
					addImportToTargetSchema(parentTypeName, qNameTag);
					result = globalElemRef;
				}

			}
		}
		return result;
	}

	private IResult addError(XSDMapperException e) {
		_context.addError(e);
		return new MapResult(_context);
	}

	/**
	 * Imports the namespace into the current schema unless it is that schema's own namespace. With
	 * schema locations enabled the file is named after the namespace prefix, e.g. prefix "ns1"
	 * gives "ns1.xsd", and a null namespace gives "no-tns.xsd".
	 */
	private void addImport(Name namespace) {

		if (_context.getCurrentSchemaNS() != namespace) {
			XSImport impor = XSComponentFactory.createImport(namespace);
			if (_useSchemaLocation) {
				String fileName = "no-tns.xsd";
				if (namespace != null) {
					// An unknown namespace is first registered with the default prefix so that a
					// prefix always exists for the file name.
					if (!_context._namespaces.contains(namespace)) {
						_context._namespaces.put(namespace,
								MapperContext.DEFAULT_PREFIX);
					}
					Name prefix = _context._namespaces.getPrefix(namespace);
					fileName = Strings.cat(prefix.toString(), ".xsd");
				}
				impor.setSchemaLocation(fileName);
			}

			_context.addImportToCurrentSchema(impor);
		}

	}

	/**
	 * Makes the schema for qNameTag's namespace import typeQName's namespace when the two differ;
	 * qNameTag may be an element or a type name, since only its namespace matters.
	 */
	private void addImportToTargetSchema(QName qNameTag, QName typeQName) {

		if (typeQName == null || qNameTag == null) {
			return;
		}

		Name namespace = typeQName.getNamespaceName();
		// XML Schema's own namespace is never imported.
		if (_context.isFromW3CSchemaNS(namespace))
			return;

		if (namespace != qNameTag.getNamespaceName()) {
			XSSchema schema = _context.getSchema(qNameTag.getNamespace());
			XSImport impor = XSComponentFactory.createImport(namespace);
			if (_useSchemaLocation) {
				String fileName = "no-tns.xsd";
				if (namespace != null) {
					if (!_context._namespaces.contains(namespace)) {
						_context._namespaces.put(namespace,
								MapperContext.DEFAULT_PREFIX);
					}
					Name prefix = _context._namespaces.getPrefix(namespace);
					fileName = Strings.cat(prefix.toString(), ".xsd");
				}
				impor.setSchemaLocation(fileName);
			}
			schema.addImport(impor);

		}
	}

	// XML Schema type names indexed by Java wrapper type
	private static final String[] objecttypes = {
	"anyType", // 0
			"boolean", // 1
			"byte", // 2
			"string", // 3
			"double", // 4
			"float", // 5
			"int", // 6
			"long", // 7
			"short", // 8
			"dateTime", // 9
			"byte", // 10
			"decimal", // 11
			"integer", // 12
			"base64Binary", // 13
	};

}
