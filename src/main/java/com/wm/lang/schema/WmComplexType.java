package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNode;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WmComplexType implements ComplexType, Entry,
		Destroyable, IDataPortable, Sortable, Showable, W3CKeys, WmFormattable {

	final private static boolean debug = false;
	String _ncName;
	Vector _attributes;
	Vector _elements;
	Model _model;
	SimpleType _simpleType;
	boolean _isAbstract;
	int _internalType;
	Schema _owner;
	Schema[] _schemas;
	HashSet _typeHeirarchy;
	boolean _isExpanded;
	boolean _hasSimpleType;
	boolean preserveText;
	boolean leadingText;
	boolean namedText;
	boolean explicitText;
	boolean explicitNamed;
	boolean explicitLeading;
	boolean compliant;
	boolean explicitCompliant;

	static final boolean DEBUG = false;

	// Constants to identify the basic ComplexType type. Type should match the 'internalType' value in the underlying IData
	public static final int CT_INSTANCE = 1;
	public static final int CT_REFERENCE = 2;
	public static final int CT_POLYMORPHIC = 3;
	public static final int CT_UNKNOWN = 10;

	static final IntEnum _internalTypeEnum = new IntEnum(0);

	/*****************************************************
	  Constants for ValueCodable Implementation
	 *****************************************************/
	public static final String KEY_CT_ELEMENTS = "elements";
	public static final String KEY_CT_ATTRIBUTES = "attributes";
	public static final String KEY_CT_CONTENTMODEL = "contentModel";
	public static final String KEY_CT_CONTENTTYPE = "contentType";
	public static final String KEY_CT_INTERNALTYPE = "internalType";
	public static final String KEY_CT_SIMPLETYPE = "simpleType";
	public static final String KEY_CT_PARENT_ANCESTOR_HEIRARCHY = "parent-ancestors";
	public static final String KEY_CT_IS_EXPANDED = "isExpanded";

	static {

		_internalTypeEnum.addInt("instance", CT_INSTANCE);
		_internalTypeEnum.addInt("reference", CT_REFERENCE);
		_internalTypeEnum.addInt("polymorphic", CT_POLYMORPHIC);
		_internalTypeEnum.addInt("unknown", CT_UNKNOWN);
	}

	public WmComplexType(Schema owner, IData values) {
		this();
		_owner = owner;
		setFromData(values);
	}

	public WmComplexType(String ncName) {
		_ncName = ncName;
		_attributes = new Vector();
		_elements = new Vector();
		_internalType = CT_INSTANCE;
	}

	public WmComplexType() {
		_attributes = new Vector();
		_elements = new Vector();
		_internalType = CT_INSTANCE;
	}

	/**
	 * Leaves both vectors null. Methods such as validate, attributes(), createProfile and
	 * rearrageAttributes assume they are non-null.
	 */
	protected WmComplexType(String ncName, int internalType) {
		_ncName = ncName;
		_internalType = internalType;
		_attributes = null;
		_elements = null;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getName() {
		return _ncName;
	}

	@Override
	public WmAttribute getAttribute(QName name) {
		if (name != null) {
			int index = lookup(_attributes, name);
			if (index > -1) {
				return (WmAttribute)_attributes.elementAt(index);
			}
		}
		return null;
	}

	@Override
	public WmElement getElement(QName name) {
		if (name != null) {
			int index = lookup(_elements, name);
			if (index > -1) {
				return (WmElement)_elements.elementAt(index);
			}
		}
		return null;
	}

	@Override
	public Schema getOwner() {
		return _owner;
	}

	public Schema[] getSchemas() {
		return _schemas;
	}

	/**
	 * Matches by calling equals(QName) on each stored tag, so a tag has to be comparable to a
	 * QName. The first match wins.
	 */
	private static final int lookup(Vector container, QName key) {
		int index = -1;
		if (container == null) {
			return index;
		}

		int size = container.size();
		for (int i=0; i<size; i++) {
			if (container.elementAt(i).equals(key)) {
				index = i;
				break;
			}
		}
		return index;
	}

	// Look up an attribute declaration using the extended match of WmAttribute.equals(QName, boolean).
	private int lookupAttributes(QName key) {
		int index = -1;
		if (_attributes == null) {
			return index;
		}

		int size = _attributes.size();
		for (int i=0; i<size; i++) {
			WmAttribute attr = (WmAttribute)_attributes.elementAt(i);
			if (attr.equals(key, true)) {
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	public Model getContentModel() {
		return _model;
	}

	@Override
	public int getContentModelType() {
		if (_model != null) {
			return _model.getType();
		}
		return 20;
	}

	/**
	 * Get an enumeration over the element declarations of this complex type.
	 * @return  An enumeration over the element declarations of this complex type.
	 */
	@Override
	public Enumeration elements() {
		return _elements.elements();
	}

	/**
	 * Get an iterator over the AII list of this complex type.
	 * @return  An enumerator over the AII defined for this COMPLEX type.
	 */
	@Override
	public Enumeration attributes() {
		return _attributes.elements();
	}

	@Override
	public SimpleType getSimpleType() {
		return _simpleType;
	}

	@Override
	public boolean isAbstract() {
		return _isAbstract;
	}

	@Override
	public HashSet getTypeHeirarchy() {
		return _typeHeirarchy;
	}

	@Override
	public boolean isPreserveText() {
		return preserveText;
	}

	@Override
	public boolean isLeadingText() {
		return leadingText;
	}

	public boolean isExplicitLeading() {
		return explicitLeading;
	}

	@Override
	public boolean isNamedText() {
		return namedText;
	}

	public boolean isExplicitNamed() {
		return explicitNamed;
	}

	@Override
	public boolean isExplicitText() {
		return explicitText;
	}


	@Override
	public boolean isCompliant() {
		return compliant;
	}

	@Override
	public boolean isExplicitCompliant() {
		return explicitCompliant;
	}
	/**
	 * Sets this complex type's name.
	 * @param   ncName Name of this complex type.
	 */
	@Override
	public void setName(String ncName) {
		_ncName = ncName;
	}

	/**
	 * Adds a child AII to this complex type. Assumes that this WmAttribute has not been already added to this complex type.
	 * @param   attr WmAttribute that needs to be added to complex type.
	 */
	@Override
	public void addAttribute(WmAttribute attr) {
		if (attr != null) {
			attr.setOwner(_owner);
			_attributes.addElement(attr);
		}
	}

	/**
	 * Removes a WmAttribute from this complex type and returns the attribute to the caller.
	 * @param   name Name of attribute to be removed.
	 */
	@Override
	public WmAttribute removeAttribute(QName name) {
		WmAttribute attr = null;
		if (name != null) {
			int index = lookup(_attributes, name);
			if (index > -1) {
				attr = (WmAttribute)_attributes.elementAt(index);
				_attributes.removeElement(attr);
			}
		}
		if (attr != null) {	// Remove the owner schema pointer
			attr.setOwner(null);
			attr.setDestroyed();
		}
		return attr;
	}

	/**
	 * Adds a child COMPLEX to this COMPLEX type. Assumes that this element has not been already added to this COMPLEX type.
	 * @param   element The WmElement that needs to be added to this complex type
	 */
	@Override
	public void addElement(WmElement element) {
		if (element != null) {
			element.setOwner(_owner);
			_elements.addElement(element);
		}
	}

	/**
	 * Removing a single element is not supported; always returns null.
	 * @param   name Name of element to be removed.
	 */
	@Override
	public WmElement removeElement(QName name) {
		return null;
	}

	/*
	 * Removes all the elements from this complextyp.
	 */
	@Override
	public void removeAllElements() {
		// Each element is detached and marked destroyed before the vector is cleared.
		int size = _elements.size();
		for (int i=0; i<size; i++) {
			WmElement element = (WmElement)_elements.elementAt(i);
			element.setOwner(null);
			element.setDestroyed();
		}

		// Remove all the elements.
		_elements.removeAllElements();
	}

	@Override
	public void addTag(WmTag tag) {
		if (tag != null) {
			// Tag type 1 is an element and 2 is an attribute. Any other tag type is ignored.
			if (tag.getTagType() == WmTag.TAGTYPE_ELEMENT) {
				addElement((WmElement)tag);
			} else if (tag.getTagType() == WmTag.TAGTYPE_ATTRIBUTE) {
				addAttribute((WmAttribute)tag);
			}
		}
	}

	@Override
	public void setModel(Model model) {
		// model must be non-null, because it is immediately given this type as its owner.
		_model = model;
		_model.setOwner(this);
	}

	@Override
	public void setSimpleType(SimpleType simpleType) {
		if (simpleType != null) {
			simpleType.setOwner(_owner);
		}
		_simpleType = simpleType;
		// _hasSimpleType is kept in step here. validate and createProfile read the flag rather
		// than the field.
		_hasSimpleType = (_simpleType != null);
	}

	public int getInternalType() {
		return _internalType;
	}

	public void setInternalType(int itype) {
		_internalType = itype;
	}

	@Override
	public void setOwner(Schema owner) {
		_owner = owner;

		// Walk all the tags in this complex type and set the owner to the new owner.
		if (_simpleType != null) {
			_simpleType.setOwner(_owner);
		}

		if (_elements != null) {
			for (Enumeration enumvar = _elements.elements() ;enumvar.hasMoreElements(); ) {
				WmTag tag = (WmTag)enumvar.nextElement();
				tag.setOwner(_owner);
			}
		}

		if (_attributes != null) {
			for (Enumeration enumvar = _attributes.elements() ;enumvar.hasMoreElements(); ) {
				WmTag tag = (WmTag)enumvar.nextElement();
				tag.setOwner(_owner);
			}
		}
	}

	public void setSchemas(Schema[] schemas) {
		_schemas = schemas;
	}

	@Override
	public void setAbstract(boolean isAbstract) {
		_isAbstract = isAbstract;
	}

	@Override
	public void setTypeHeirarchy(HashSet typeHeirarchy) {
		_typeHeirarchy = typeHeirarchy;
	}

	// Procompliance settings

	@Override
	public void setTextMode(boolean explicitPreserve, boolean preserve, boolean explicitNamedP, boolean named, boolean explicitLeadingP,
			boolean leading) {

		explicitText = explicitPreserve;
		preserveText = preserve;
		explicitNamed = explicitNamedP;
		namedText = named;
		explicitLeading = explicitLeadingP;
		leadingText = leading;
	}


	@Override
	public void setCompliantMode(boolean exp, boolean comp) {
		explicitCompliant = exp;
		compliant = comp;
	}

	/**
	 * Returns the Values representation of this complex type. It includes details of the child elements, AII
	 *  as well as the content model component.
	 * @return Values representation of the complex type.
	 */
	@Override
	public com.wm.util.Values getValues() {
		// Kept in step with getAsData and with the keys read by setValues and setFromData. Null
		// entries mark absent values, such as the abstract flag when it is false.
		Object[][] o = {{KEY_CT_CONTENTTYPE, Integer.toString(2)},
			{KEY_CT_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "unknown")},
			{"name", _ncName},
			{KEY_CT_ELEMENTS, _elements},
			{KEY_CT_ATTRIBUTES, _attributes},
			{KEY_CT_CONTENTMODEL, _model},
			{KEY_CT_SIMPLETYPE, _simpleType},
			{"abstract", (_isAbstract)?"true":null},
			{KEY_CT_PARENT_ANCESTOR_HEIRARCHY, toArray(_typeHeirarchy)}, // Convert hashset into Values[]
			{KEY_CT_IS_EXPANDED, (_isExpanded)?"true":null}
		};
		return new com.wm.util.Values(o);

	}

	/**
	 * Returns the IData representation of this complex type. It includes details of the child elements, AII
	 *  as well as the content model component.
	 * @return  An IData representation of this complex type.
	 */
	@Override
	public IData getAsData() {
		Object[][] o = {{KEY_CT_CONTENTTYPE, Integer.toString(2)},
			{KEY_CT_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "unknown")},
			{"name", _ncName},
			{KEY_CT_ELEMENTS, _elements},
			{KEY_CT_ATTRIBUTES, _attributes},
			{KEY_CT_CONTENTMODEL, _model},
			{KEY_CT_SIMPLETYPE, _simpleType},
			{"abstract", (_isAbstract)?"true":null},
			{KEY_CT_PARENT_ANCESTOR_HEIRARCHY, toArray(_typeHeirarchy)}, // Convert hashset into Values[]
			{KEY_CT_IS_EXPANDED, (_isExpanded)?"true":null}
		};
		return IDataFactory.create(o);
	}


	private final static Values[] toArray(HashSet set) {
		if (set == null) {
			return null;
		}

		// The array is sized from set.size(), so the iterator must return exactly that many
		// elements.
		Values[] valArray = new Values[set.size()];

		Iterator it = set.iterator();
		int i = 0;
		while (it.hasNext()) {
			valArray[i] = ((ValuesCodable)it.next()).getValues();
			i++;
		}
		return valArray;
	}

	@Override
	public void setValues(com.wm.util.Values values) {
		_ncName = values.getString("name");
		// An unrecognised internal type becomes CT_UNKNOWN here, whereas create would return null
		// for it.
		_internalType = _internalTypeEnum.getInt(values.getString(KEY_CT_INTERNALTYPE), CT_UNKNOWN);

		// Deal with elements to construct WmTag based representation
		com.wm.util.Values inVal;
		Object in = values.get(KEY_CT_ELEMENTS);
		// Elements are replaced only when a Vector is present. Otherwise the current elements are
		// left in place.
		if ((in != null) && (in instanceof Vector)) {
			if (_elements != null) {
				_elements.removeAllElements();
			} else {
				_elements = new Vector();
			}
			createElements((Vector)in);
		}

		// Deal with the AII - construct WmTag based representation
		in = values.get(KEY_CT_ATTRIBUTES);
		if ((in != null) && (in instanceof Vector)) {
			if (_attributes != null) {
				_attributes.removeAllElements();
			} else {
				_attributes = new Vector();
			}
			createAttributes((Vector)in);
		}

		// Create the content model
		inVal = values.getValues(KEY_CT_CONTENTMODEL);
		if (inVal != null) {
			_model = Model.create(inVal, this);
		} else {
			_model = null;
		}

		// Create the simple type - only restrictions allowed
		inVal = values.getValues(KEY_CT_SIMPLETYPE);
		if (inVal != null) {
			try {
				setSimpleType(DatatypeFactory.create(inVal));
			} catch (NSException ns) {
				// Ignore the failure and leave this type without a simple type.
				setSimpleType(null);
			}
		} else {
			setSimpleType(null);
		}

		_isAbstract = values.getBoolean("abstract");

		// Each hierarchy entry is added to the existing set, not a fresh one, so entries left from
		// before remain.
		Object[] inArray = (Object[])values.get(KEY_CT_PARENT_ANCESTOR_HEIRARCHY);
		if (inArray != null) {
			if (_typeHeirarchy == null) {
				_typeHeirarchy = new HashSet();
			}
			for (int i=0; i<inArray.length; i++) {
				_typeHeirarchy.add(QName.create((com.wm.util.Values)inArray[i]));
			}
		} else {
			_typeHeirarchy = null;
		}
		_isExpanded = values.getBoolean(KEY_CT_IS_EXPANDED);
	}

	/**
	 * Populates this complex type from its IData representation.
	 * @param values The IData representation of a complex type
	 */
	@Override
	public void setFromData(IData values) {
		// Mirrors setValues over IData. Here a missing "abstract" key explicitly means false, and
		// "isExpanded" counts only when it equals "true", ignoring case.
		IDataCursor ic = values.getCursor();

		_ncName = IDataUtil.getString(ic, "name");
		_internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_CT_INTERNALTYPE), CT_UNKNOWN);

		// Deal with elements to construct WmTag based representation
		Object in = IDataUtil.get(ic, KEY_CT_ELEMENTS);
		if ((in != null) && (in instanceof Vector)) {
			if (_elements != null) {
				_elements.removeAllElements();
			} else {
				_elements = new Vector();
			}
			createElements((Vector)in);
		}

		// Deal with the AII - construct WmTag based representation
		in = IDataUtil.get(ic, KEY_CT_ATTRIBUTES);
		if ((in != null) && (in instanceof Vector)) {
			if (_attributes != null) {
				_attributes.removeAllElements();
			} else {
				_attributes = new Vector();
			}
			createAttributes((Vector)in);
		}

		// Create the content model; getAsData and getValues hold the Model itself, read through
		// its own IData form
		in = IDataUtil.get(ic, KEY_CT_CONTENTMODEL);
		IData inVal = (in instanceof Model) ? ((Model)in).getAsData() : (IData)in;
		if (inVal != null) {
			_model = Model.create(inVal, this);
		} else {
			_model = null;
		}

		// Create the simple type - only restrictions allowed
		in = IDataUtil.get(ic, KEY_CT_SIMPLETYPE);
		inVal = (in instanceof SimpleType) ? ((SimpleType)in).getAsData() : (IData)in;
		if (inVal != null) {
			try {
				setSimpleType(DatatypeFactory.create(inVal));
			} catch (NSException ns) {
				// Ignore the failure and leave this type without a simple type.
				setSimpleType(null);
			}
		} else {
			setSimpleType(null);
		}

		if (ic.first("abstract")) {
			_isAbstract = IDataUtil.getBoolean(ic);
		} else {
			_isAbstract = false;
		}

		Object[] inArray = (Object[])IDataUtil.get(ic, KEY_CT_PARENT_ANCESTOR_HEIRARCHY);
		if (inArray != null) {
			if (_typeHeirarchy == null) {
				_typeHeirarchy = new HashSet();
			}
			for (int i=0; i<inArray.length; i++) {
				_typeHeirarchy.add(QName.create((IData)inArray[i]));
			}
		} else {
			_typeHeirarchy = null;
		}
		String isExpanded = IDataUtil.getString(ic, KEY_CT_IS_EXPANDED);
		_isExpanded = (isExpanded != null && isExpanded.equalsIgnoreCase("true"));
		ic.destroy();
	}

	private void createElements(Vector vec) {
		int size = vec.size();
		for (int i=0; i<size; i++) {
			Object vecItem = vec.elementAt(i);
			if (vecItem instanceof IData) {

				addElement(WmElement.create(_owner, (IData)vecItem));

			} else { // Get back the IData form to be able to hand it to the factory.

				IData val = ((WmTag)vecItem).getAsData();
				addElement(WmElement.create(_owner, val));
			}
		}
	}

	private void createAttributes(Vector vec) {
		int size = vec.size();
		for (int i=0; i<size; i++) {
			Object vecItem = vec.elementAt(i);
			if (vecItem instanceof IData) {

				addAttribute(WmAttribute.create(_owner, (IData)vecItem));

			} else { // Get back the IData form to be able to hand it to the factory.

				IData val = ((WmTag)vecItem).getAsData();
				addAttribute(WmAttribute.create(_owner, val));
			}
		}
	}

	/**
	 * Adds this complex type to the Hashtable of schema definitions, keyed by its name.
	 * @param ht A Hashtable containing schema definitions. The complex type adds itself only if it has a non-empty NCName.
	 */	@Override
	public void addTo(Hashtable ht) {
		// Types with a null or empty name are not registered.
		if ((_ncName != null) && (_ncName.length() > 0)) {
			ht.put(getName(), this);
		}
	}

	/**
	 * Checks if the given type name is part of this type's derivation hierarchy.
	 * @return True or false
	 */
	@Override
	public boolean isValidlyDerivedFrom(QName name) {
		if (_typeHeirarchy == null) {
			return false;
		}

		return (_typeHeirarchy.contains(name));
	}


	/*****************************************************
	  Validation methods
	 *****************************************************/
	@Override
	public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {

		// An abstract type cannot be instantiated. The error is reported and no content or
		// attributes are checked.
		if (isAbstract()) {
			// Error based on VC: Abstract Type Exists
			workspace.addError(baseLocationPath, "", "NV-015", new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_ABSTRACT_TYPE,null,getName()));
			return;
		}

		if (!workspace.ignoreNilValue) {
			validateContentModel(node, workspace, baseLocationPath);
		}

		/* Validate each AII of the node against the declared attributes. Undeclared AIIs that are
		   not reserved are reported. When verbose, the names of the AIIs visited are collected.
			*/

		WmAttribute currentAttributeDecl = null;
		Vector names = null;

		// Keep track of the AIIs that have been visited thus far.
		boolean[] flags = new boolean[_attributes.size()];

		for (Attribute attribute = node.getFirstAttribute(); (attribute != null) && !workspace.completed; attribute = attribute.getNext() ) {

			// Obtain the QName for the particular attribute
			QName name = QName.create(attribute.getNamespaceUri(), attribute.getLocalNameWm());

			if (workspace.verbose) {
				if (names == null) {
					names = new Vector();
				}
				names.addElement(name);
				System.out.println("WmComplexType.validate @@ Current AII is " + name);
			}

			int index = lookupAttributes(name);
			if (index > -1) {
				currentAttributeDecl = (WmAttribute)_attributes.elementAt(index);
				flags[index] = true; // This AII has been visited.
				currentAttributeDecl.validate(attribute, workspace, baseLocationPath);
			} else {

				// Check if this attr is reserved
				if (Reserve.current().contains(name)) {
					continue;
				}

				// Report an Orphan AII
				workspace.addError(baseLocationPath, "@" + name.getNCName(), "NV-006", new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_OPRHAN_AII,null));
			}
		}

		// Now walk the flags array and augment this node, if required
		for (int i=0; (i<flags.length) && !workspace.completed; i++) {

			// A missing required attribute is reported. A missing optional attribute is added to
			// the node only when its declaration is augmentable.
			if (flags[i] == false) { // This AII was not visited earlier.
				currentAttributeDecl = (WmAttribute)_attributes.elementAt(i);

				if (currentAttributeDecl.isRequired()) {
					// Report an Missing AII
					workspace.addError(baseLocationPath, "@" + currentAttributeDecl.getName(), "NV-007", new LocalizedMessage(ValidationMessageBundle.class,ValidationMessageBundle.MESSAGE_MISSING_AII,null));
				} else if (currentAttributeDecl.isAugmentable()) {
					currentAttributeDecl.augment(node, workspace);
					if (workspace.verbose) {
						QName name = currentAttributeDecl.getQName();
						workspace.sb.append("\t[Contribution]AII  " + name + '\n');
						if (names == null) {
							names = new Vector();
						}
						names.addElement(name);
					}
				}
			}
		}

		if (workspace.completed) {
			return;
		}

		// If this Type has a simple type associated with it, perform validations associated with this simple type.
		// But ignore if
		// * node is nil
		// * content is to be ignored

		if (_hasSimpleType && !workspace.ignoreNilValue && !workspace.ignoreContent) {
			workspace.baseLocationPath = baseLocationPath;
			workspace.relativeLocationPath = "";
			String data = "";

			if (workspace.tNodes != null) {
				TextNode[] tNodes = workspace.tNodes;
				data = Util.compose(tNodes);
			}

			_simpleType.validate(data, workspace);

			// A simple-content type may not have more than one child element name.
			if (workspace.childNames != null && workspace.childNames.length > 1) {
				workspace.addError(baseLocationPath, getName(), "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));
			}
		}

		if (workspace.verbose) {
			QName[] attrNames = null;
			if (names != null) {
				attrNames = new QName[names.size()];
				names.copyInto(attrNames);
			}
			workspace.attrNames = attrNames;
		}
	}

	private void validateContentModel(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
		// Verify all the child tag names with the model.
		if (_model != null && workspace.childNames != null) {
			try {
				_model.validate(workspace.childNames, workspace, baseLocationPath);
			} catch (RuntimeException rt) {
				// Report an ambiguous content model only if multiple child element nodes exist
				if (workspace.childNames.length > 1) {
					workspace.addError(baseLocationPath, "", "NV-009", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_AMBIGUOUS_CONTENT_MODEL, null));
				}
			}
		}

		// A non-mixed model without simple content must not contain non-whitespace text
		if (_model != null && _model.getType() != Model.MODEL_MIXED && _simpleType == null) {
			if (workspace.tNodes != null) {
				for (int i=0; i<workspace.tNodes.length; i++) {
					String text = workspace.tNodes[i].getText();
					if (text == null) {
						continue;
					}
					if (DTUtil.containsSpace(text) == false) { // If the #PCDATA is not just white space throw an error
						workspace.addError(baseLocationPath, "", "NV-009", new LocalizedMessage(ValidationMessageBundle.class, 
								ValidationMessageBundle.MESSAGE_CONTENT_TYPE_ELEMENT_ONLY, null, new Object[] {workspace.currentNode.getNodeName(), text}));
						break;
					}
				}
			}
		}
	}
	/**
	 * <p>
	 * Compares this WmComplexType with another Sortable by name, ignoring case.
	 * </p>
	 *
	 * @param compareTo The object that is to be compared with this WmComplexType instance.
	 * @param reverse Not used.
	 * @param column Not used.
	 * @return The case-insensitive comparison of the names if the other object is a TypeDef, otherwise 0.
	 * @see com.wm.util.sort.Sortable
	 */
	@Override
	public int compare(Sortable compareTo, boolean reverse, int column) {
		// Names are compared in lower case. Any non-TypeDef compares as equal, and a null name
		// throws.
		if (compareTo instanceof TypeDef) {
			return getName().toLowerCase().compareTo(((TypeDef)compareTo).getName().toLowerCase());
		}
		return 0;
	}
	boolean _isDestroyed = false;

	@Override
	public boolean isDestroyed() {
		return _isDestroyed;
	}

	@Override
	public void setDestroyed() {
		_isDestroyed = true;
	}
	static final String VALUE_CT_CONTENTTYPE = "complex";

	/**
	 * Dispatches on the "internalType" key, so subclasses are rebuilt from the same data. A
	 * missing or unrecognised value maps to CT_UNKNOWN and returns null.
	 */
	public static WmComplexType create(Schema owner, IData values) {
		IDataCursor ic = values.getCursor();
		int internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_CT_INTERNALTYPE), CT_UNKNOWN);
		ic.destroy();
		switch (internalType) {
		case CT_INSTANCE: return new WmComplexType(owner, values);
		case CT_REFERENCE: return new WmComplexTypeRef(owner, values);
		case CT_POLYMORPHIC: return new PolyComplexType(owner, values);
		default: return null;
		}
	}

	public static WmComplexType create(String ncName) {
		return new WmComplexType(ncName);
	}

	public static WmComplexType create(String ncName, String targetNS, String targetNCName) {
		return new WmComplexTypeRef(ncName, QName.create(targetNS, targetNCName));
	}

	public static WmComplexType create(QName targetName) {
		return new WmComplexTypeRef(null, targetName);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(":");
		sb.append(" ncName = " + _ncName + ';');
		sb.append(" contentType = COMPLEX;");
		sb.append(" internalType = " + _internalTypeEnum.getString(_internalType, "unknown") + ';');
		sb.append(" simpleType = [" + _simpleType + "];");
		sb.append(" attributes = " + _attributes + ';');
		sb.append(" model = [" + _model + "];");
		sb.append(" elements = " + _elements);
		return sb.toString();
	}

	@Override
	public String toFormattedString() {
		return toFormattedString(0);
	}

	@Override
	public String toFormattedString(int offset) {
		// offset*formatWidth must not exceed the pad length, otherwise substring throws.
		String pad = "                                                                                      ".substring(0, (offset*WmTag.formatWidth));
		StringBuffer sb = new StringBuffer(pad);
		sb.append("ncName = " + _ncName + ';');
		sb.append("contentType = COMPLEX;");
		sb.append("internalType = " + _internalTypeEnum.getString(_internalType, "unknown") + ';');
		sb.append("simpleType = [" + _simpleType + "];");
		sb.append("\n");

		if (_model != null) {
			sb.append(pad + "model = {" + _model.getClass().getName() + "}\n");
			sb.append(_model.toFormattedString(offset+1) + "\n");
		}

		if (_attributes != null) {
			sb.append(pad + "attributes = \n" +  NSSchema.formatVector(_attributes, offset+1));
		}

		if (_elements != null) {
			sb.append(pad + "elements = \n" +  NSSchema.formatVector(_elements, offset+1));
		}
		return sb.toString();
	}

	@Override
	public boolean validate(String data, Object context) {
		// Not applicable
		return false;
	}
	/**
	 * Returns a user-friendly version of the COMPLEX data type as Values.
	 */
	@Override
	public com.wm.util.Values getView() {
		Object[][] o = {{"contentType", VALUE_CT_CONTENTTYPE},
			{"name", _ncName},
			{KEY_CT_ELEMENTS, (_elements != null)?createView(_elements):null},
			{KEY_CT_ATTRIBUTES, (_attributes != null)?createView(_attributes):null},
			{KEY_CT_CONTENTMODEL, (_model != null)?_model.getView():null},
			{KEY_CT_SIMPLETYPE, (_simpleType != null)?((Showable)_simpleType).getView():null}
		};
		return new com.wm.util.Values(o);
	}

	/**
	 * Cloning goes through the IData form, so only what getAsData writes survives. For example,
	 * the text-mode and compliance flags are not carried over. The result is null if the internal
	 * type does not map to a known kind.
	 */
	public Object deepClone() {
		IData values = getAsData();
		return create(getOwner(), values);
	}
	

	private static Values[] createView(Vector vec) {
		int size = vec.size();
		// An empty vector gives null rather than an empty array.
		if (size < 1) {
			return null;
		}
		Values[] valuesArray = new Values[size];
		Enumeration enumvar = vec.elements();
		int i = 0;
		while (enumvar.hasMoreElements()) {
			valuesArray[i] = ((Showable)enumvar.nextElement()).getView();
			i++;
		}
		return valuesArray;
	}

	public Profiler createProfile() {

		Profiler profiler = Profiler.create();
		profiler.setHasComplexType();
		int noOfAttributes = _attributes.size();

		if (_hasSimpleType) {
			profiler.setHasSimpleType();
		}

		if (_model != null) {
			profiler.setHasModel();
			int modelType = _model.getType();
			switch (modelType) {
			case 4:
				profiler.setMixedModelFlag();
				break;
			case 6:
				profiler.setAnyModelFlag();
				break;
			case 7:
				profiler.setEmptyModelFlag();
				break;
			default:
				profiler.setOtherModelFlag();
				break;
			}

			// If the flattened model contains a wildcard, set the any flag
			Flat[] flatModel = _model.getFlattenedModel();
			if (flatModel != null) {
				for (int i=0; i<flatModel.length; i++) {
					if (flatModel[i].isAny()) {
						profiler.setAnyModelFlag();
						break; // Only one ANY sufficient.
					}
				}
			}
		}

		// Now walk the attributes to check if this has a *wildcard* attribute
		if (profiler.getAnyModelFlag() == false) {
			for (int i=0; i<noOfAttributes; i++) {
				WmAttribute attr = (WmAttribute)_attributes.elementAt(i);
				if (attr.isWildCard()) {
					profiler.setHasModel();
					profiler.setAnyModelFlag();
					break;
				}
			}
		}


		// If we find that the anyModelFlag has been set to true, ensure that
		// empty model is set to false.
		if (profiler.getAnyModelFlag()) {
			profiler.unsetEmptyModelFlag();
		}

		if (_attributes.size() > 0) {
			profiler.setHasAttributes();
		}

		if (_elements.size() > 0) {
			profiler.setHasChildElements();
		}

		return profiler;
	}

	@Override
	public boolean isProxy() {
		return false;
	}

	@Override
	public boolean targetExists() {
		return true;
	}

	// Moves the wildcard attributes to the end of the attribute list, keeping their relative order.
	@Override
	public void rearrageAttributes() {

		int size = _attributes.size();

		if (size > 0) {

			boolean[] wildcards = new boolean[size];
			Vector temp = new Vector();

			for (int i=0; i<size; i++) {
				WmAttribute attr = (WmAttribute)_attributes.elementAt(i);
				wildcards[i] = attr.isWildCard();
				if (wildcards[i]) {
					temp.addElement(attr);
				}
			}

			// Removes back to front so the indexes still to visit stay valid. The wildcards are
			// then added back at the end in their original order.
			for (int i=size-1; i>-1; i--) {
				if (wildcards[i]) {
					_attributes.removeElementAt(i);
				}
			}

			int wildcardSize = temp.size();
			for (int i=0; i<wildcardSize; i++) {
				_attributes.addElement(temp.elementAt(i));
			}
		}
	}

	@Override
	public com.wm.util.QName getQName() {

		if (getName() == null) {
			return null;
		}
		// Requires an owner. A named type with no owner throws here.
		return com.wm.util.QName.create(getOwner().getTargetNamespace(), getName());
	}

	public void collectRepeatingQNames(Context context, HashSet repeatingQNames, Schema[] schemas) throws LocalizedException {

		for (Enumeration elements = elements(); elements.hasMoreElements(); ) {
			((WmElement) elements.nextElement()).collectRepeatingQNames(context, new HashSet(), repeatingQNames, schemas, new HashSet());
			if (!context.isSuccessful()) {
				return;
			}
		}
	}


	/**
	 * Converts this complex type into an NSRecord. Errors and warnings of the conversion are recorded in the context.
	 * @param  builder Converter's Builder data structure.
	 * @param  context The structure that is used to hold values during the conversion process
	 * @return NSField Will return null if an error occured (Recorded in the context)
	 */
	public NSField createRecord(Builder builder, Context context) {

		// Records the context's schemas on this type before the record is built.
		setSchemas(context.getSchemas());
		
		Namespace ns = context.getNamespace();
		String name = getName();

		// Create an empty NSRecord object
		NSRecord nsr = new NSRecord(ns);
		nsr.setName(name);
		// The record starts closed. Only the non-compliant path reopens it, when it meets a
		// wildcard item.
		nsr.setClosed(true); // Tentatively closed. This will be changed to open if the content model contains <any/>
		
		nsr.setSchemaDomain(context.getSchemaDomain());

		// Obtain the kind of model that is used by this complex type.
		Model model = getContentModel();
		
		// Handle simpleTypes early on
		Enumeration attribs = attributes(); 
		// A "*body" field is added first, before any attribute or content fields, when the model
		// is type 4 or when a simple type comes with at least one attribute. The later case-7
		// branch relies on this field being field 0.
		if ((model != null && model.getType() == Model.MODEL_MIXED) || ((_simpleType != null) && attribs != null && attribs.hasMoreElements())) {
			// This deals with mixed mode with no child tags
			// OR
			// Complex type that has a simple type plus some attributes to go along with the value
			NSField nsf = new NSField(nsr.getNamespace(), "*body", NSField.FIELD_STRING, NSField.DIM_SCALAR);
			nsf.setOptional(true);
			if (_simpleType != null) {
				nsf.setContentType(_simpleType);
			}
			nsr.addField(nsf);
		}

		if (model != null) {
			Flat[] flatModel = null;
			boolean compliant = false;
			ContentType simpleContentType = null;  // determine if single field record is simpleType or pure single field (text)
			if (genCompliantModel(context)) {
				CompliantModel cm = model.getCompliantModel();
				if (cm != null) {
					compliant = true;
					flatModel = cm.getFlattenedModel();
					Model m = cm.getModel();
					int mod = m.getType();
					switch (mod) {
					case Model.MODEL_SEQUENCE:
						nsr.setModelType(NSRecord.MODEL_SEQUENCE);
						break;
					case Model.MODEL_CHOICE:
						nsr.setModelType(NSRecord.MODEL_CHOICE);
						break;
					case Model.MODEL_ALL:
						nsr.setModelType(NSRecord.MODEL_ALL);
						break;
					case Model.MODEL_EMPTY:
						// An empty compliant model with a "*body" field already present becomes
						// model type 5 and keeps that field's content type. A later "*body" made
						// for the same record then inherits it. Without that field the record gets
						// model type 4 and an empty flat model, so no content fields are made.
						if (nsr.getFieldCount() > 0) {
							NSField simp = nsr.getField(0);
							simpleContentType = simp.getContentType();
							nsr.setModelType(NSRecord.MODEL_SIMPLE);
						} else {
							nsr.setModelType(NSRecord.MODEL_EMPTY);
							flatModel = new Flat[0];
						}
						break;
					default:
						//Do nothing.
						break;
					}
				} else {
					// no compliant model
					if (!context.laxProcessing() || isExplicitCompliant()) {
						QName component = getQName();
						String cname = (component != null)? component.toDisplayString() : "annonymous";
						context.addError("CONV-008",
								new LocalizedMessage(ConverterMessageBundle.class,ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE,"",cname));
						return null;
					} else {
						QName component = getQName();
						String cname = (component != null)? component.toDisplayString() : "annonymous";
						context.addWarning("CONV-008",
								new LocalizedMessage(ConverterMessageBundle.class,ConverterMessageBundle.MESSAGE_UNSUPPORTED_SCHEMA_FEATURE,"",cname));

					}
				}
			}

			if (flatModel == null) {
				flatModel = model.getFlattenedModel();
			}

			// First handle all the AII definitions.
			for (Enumeration attributes = attributes(); attributes.hasMoreElements(); ) {

				WmAttribute oneAttr = (WmAttribute)attributes.nextElement();
				NSField f = oneAttr.createRecord(builder, context);
				if (f != null && compliant) {
					f.setAttribute(true);
				}
				nsr.addField(f);
			}

			// Convert each item of the flattened content model into a field of the NSRecord object
			if (flatModel != null) {

				for (int i=0; i<flatModel.length; i++) {

					/*
					 * Test for closed content.
					 * If there is any wildcard item then the record must be open.
					 */
					if ( !compliant && flatModel[i].isAny()) {
						nsr.setClosed(false);
					} else {
						String fn = null;

						// Get the element declaration for the symbol of this content model item
						WmElement element = getElement(flatModel[i].getSymbol());
						if (element != null) {

							context.setCurrentFlatModel(flatModel[i]);

							// Map SOAP encoding datatypes to their XSD equivalents
							ContentType ct = Util.mapSoapEncDataTypeToXsdDataType(context,element.getType());
							if (ct.getType() == ContentType.TYPE_SIMPLE) {

								fn = makeFieldName(element, context);										
								NSField fld = null;
								// Primitive type 15 with XOP generation enabled becomes a type-3
								// field with wrapper type 13, and gets no content type. Every
								// other simple element gets a smart clone of its simple type. If
								// cloning throws, the field is left with a null content type.
								if ((ct instanceof Datatype) && (((Datatype)ct).getPrimitiveType() == Datatype.TYPE_BASE64BINARY)
										&& context.isGenerateXOPObjectForBase64Binary()) {
									fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, NSField.FIELD_OBJECT, NSField.DIM_SCALAR);
									fld.setJavaWrapperType(13);
								} else {
									fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, NSField.FIELD_STRING, NSField.DIM_SCALAR);
									SimpleType st = null;
									try {
										st = SimpleTypeUtil.cloneSmartly(context.getNamespace(), (SimpleType)ct, context.getSchemaDomain());
									} catch (Exception ex) {
									}
									fld.setContentType(st);
								}
								if (flatModel[i].isRepeatable()) {
									fld.setDimensions(NSField.DIM_ARRAY);
								}
								if (!flatModel[i].isRequired()) {
									fld.setOptional(true);
								} else {
									fld.setOptional(false);
								}

								// Compliant records carry exact occurrence bounds, except for
								// fields that use SOAP array encoding.
								if (compliant && !fld.isSoapArrayEncodingUsed()) {
									fld.setMax(flatModel[i].getMax());
									fld.setMin(flatModel[i].getMin());
								}
								fld.setNillable(element.isNullable());
								QName qName = element.getQName();
								Name tns = qName.getNamespaceName(); 
								Util.setXmlNamespace(fld, tns);
								nsr.addField(fld);
							} else {
								// We are dealing with a XSD construct element that points to a COMPLEX and not a simple type
								// Hand over control to the element mapper
								nsr.addField(element.createRecord(builder, context));

							}
						} else {
							// An item with no element declaration becomes a "*body" text field in
							// two cases. It is either the first item and not a wildcard, or it is
							// mixed text in a compliant model with text preservation enabled.
							// Other unmatched items are dropped, except compliant wildcards.
							if ( (i == 0 && !flatModel[i].isAny())
									|| (compliant && flatModel[i].isMixedText() && genPreservedText(context))){
								makeStarBody(this, flatModel, i, context, nsr);
								if(simpleContentType != null)nsr.getField(nsr.getFieldCount()-1).setContentType(simpleContentType);
							} else if (compliant && flatModel[i].isAny()) {
								// Repeatable wildcards become one-dimensional "*any" fields. For
								// example, max 3 gives dimension 1, and the bounds are copied as
								// is.
								int d = (flatModel[i].isRepeatable()) ? 1 : 0;
								NSField f = new NSField(context.getNamespace(), "*any", 3, d);
								f.setAnyMode(flatModel[i].anyMode(), flatModel[i].anyURIs());
								f.setMax(flatModel[i].getMax());
								f.setMin(flatModel[i].getMin());
								nsr.addField(f);
							}

						}
					}
				}
			}
		}

		return nsr;

	}

	@Override
	public void setExpanded(boolean isExpanded) {
		_isExpanded = isExpanded;
	}

	@Override
	public boolean isExpanded() {
		return _isExpanded;
	}

	public String makeFieldName(WmElement element, Context context){
		String fn = (context.useNCNameDecoder()) ? NCName.decode(element.getName()) : element.getName();
		QName qName = element.getQName();
		Name tns = qName.getNamespaceName();
		// When the element's namespace resolves to a prefix, the name becomes "prefix:name", and
		// the prefix/URI pair is recorded as used.
		if (tns != null) {
			String prefix = context.resolveURIReferenceToPrefix(tns.toString());
			if (prefix != null) {
				context.addUsedPrefixURIPair(prefix, tns.toString());
				fn = prefix + ":" + fn;
			}
		}
		return fn;
	}
	
	/**
	 * Builds a "*body" text field for item i. The name gets the neighbour's field name as a suffix
	 * when named text is on. The neighbour is the next item in leading-text mode and the previous
	 * item otherwise. The field is an array when that neighbour may occur more than once. For
	 * example, the previous item with max 5 and i > 0 gives "*body_<name>" with dimension 1. The
	 * neighbour must have an element declaration, otherwise makeFieldName receives null.
	 */
	public static void makeStarBody(WmComplexType ct, Flat[] flatModel, int i, Context context, NSRecord nsr){

		int d = 0;
		String bname = "*body";
		if (ct.genNamedText(context)){
			if (ct.genLeadingText(context)) {
				if (i+1 < flatModel.length) {
					WmElement element = ct.getElement(flatModel[i+1].getSymbol());
					bname = bname + '_' + ct.makeFieldName(element, context);
				}
			} else if (i > 0) {
				WmElement element = ct.getElement(flatModel[i-1].getSymbol());
				bname = bname + '_' + ct.makeFieldName(element, context);
			}
		} 
		if (ct.genLeadingText(context)) {
			if (i+1 < flatModel.length) {
				d = (flatModel[i+1].getMax() > 1) ? 1 : 0;
			}
		} else if (i > 0) {
			d = (flatModel[i-1].getMax() > 1) ? 1 : 0;
		}

		NSField f = new NSField(context.getNamespace(), bname, 1, d);
		f.setText(true);
		nsr.addField(f);
		// Only a body that follows other items marks the record as preserving text. A leading body
		// at index 0 leaves the text flags unset.
		if (i > 0) {
			nsr.setPreserveText(true);
			nsr.setNamedText(ct.genNamedText(context));
			nsr.setLeadingText(ct.genLeadingText(context));
		}
	}

	/**
	 * The four gen* methods share one rule. A per-type setting applies only when its explicit flag
	 * is set; otherwise the context default is used.
	 */
	public boolean genCompliantModel(Context context) {
		if (!isExplicitCompliant()) {
			return context.schemaCompliant();
		} else {
			return this.isCompliant();
		}
	}

	public boolean genPreservedText(Context context) {
		if (!isExplicitText()) {
			return context.textPreserved();
		} else {
			return this.isPreserveText();
		}
	}

	public boolean genLeadingText(Context context) {
		if (!isExplicitLeading()) {
			return context.leadingText();
		} else {
			return this.isLeadingText();
		}
	}

	public boolean genNamedText(Context context) {
		if (!isExplicitNamed()) {
			return context.namedText();
		} else {
			return this.isNamedText();
		}
	}
}
