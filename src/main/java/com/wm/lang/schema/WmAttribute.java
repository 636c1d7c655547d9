/*
 * Models one attribute declaration in a schema: whether it is required, its internal kind
 * (instance, reference or wildcard) and a WSDL array-type flag, on top of the tag data kept by
 * WmTag. It writes itself to and reads itself from Values and IData by extending the parent's form
 * with the "required" and "internalType" keys. validate checks an XML attribute's value against a
 * fixed value or, failing that, against its simple type, and records errors in the workspace under
 * the path "@name". The static create factory reads the stored kind and builds the matching class,
 * so loading code gets the right subtype from one call.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

public class WmAttribute extends WmTag
                         implements ValuesCodable, Showable {
    /** 
     * Debugging flag.
     */
    private static final boolean debug = false;
    
    /**
     * This flag should be set to TRUE whenever attribute's usage is explicitly
     * specified.
     */
    boolean _usageSpecified;

    /**
     * The first namespace declaration that is explicitly set on this tag.
     */
    private NamespaceDecl firstNamespaceDecl;

    /**
     * _internalType holds one of the ATTRIBUTE_* codes; _wsdlArrayType is only stored and returned
     * through its setter and getter.
     */
    boolean _required;
    int     _internalType;
    boolean _wsdlArrayType;

    static final int ATTRIBUTE_INSTANCE  = 1;
    static final int ATTRIBUTE_REFERENCE = 2;
    static final int ATTRIBUTE_ANY       = 3;
    static final int ATTRIBUTE_UNKNOWN   = 10;

    /**
     * Maps the ATTRIBUTE_* codes to the names used in the serialized "internalType" key.
     */
    static final IntEnum _internalTypeEnum = new IntEnum(0);
    static {
        _internalTypeEnum.addInt("instance", ATTRIBUTE_INSTANCE);
        _internalTypeEnum.addInt("reference", ATTRIBUTE_REFERENCE);
        _internalTypeEnum.addInt("any", ATTRIBUTE_ANY);
        _internalTypeEnum.addInt("unknown", ATTRIBUTE_UNKNOWN);
    }

    public WmAttribute(Schema owner, IData values) {
        super(owner, values);
    }

    /**
     * Fixes the tag type as attribute and the kind as a plain instance declaration.
     */
    public WmAttribute() {
        setTagType(TAGTYPE_ATTRIBUTE);
        _internalType = ATTRIBUTE_INSTANCE;
    }

    public WmAttribute(String ncName) {
        super(ncName);
        setTagType(TAGTYPE_ATTRIBUTE);
        _internalType = ATTRIBUTE_INSTANCE;
    }
    
    public WmAttribute(String ncName,
                       boolean required,
                       String defaultValue,
                       String fixedValue,
                       ContentType type) {
        // Passes the attribute tag type to the parent constructor directly instead of calling
        // setTagType afterwards.
        super(ncName, TAGTYPE_ATTRIBUTE, defaultValue, fixedValue, type);
        _required = required;
        _internalType = ATTRIBUTE_INSTANCE;
    }

    protected WmAttribute(String ncName, int internalType) {
        this(ncName);
        // Runs after this(ncName) sets the instance kind, so the kind given by a subclass replaces
        // it.
        _internalType = internalType;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        _required = required;
    }

    public static final String KEY_ATTR_REQUIRED = "required";
    public static final String KEY_ATTR_INTERNALTYPE = "internalType";
    
    public Values getValues() {
        Object[][] o = {
            { KEY_ATTR_REQUIRED, _required ? "true" : "false" },
            { KEY_ATTR_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "unknown") }};
        // The parent's values come first and these two keys are then merged in; a code with no
        // name is written as "unknown".
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values values) {
        super.setValues(values);
        String req = values.getString(KEY_ATTR_REQUIRED);
        // A missing value or anything other than "true" in any case gives false; for example
        // "TRUE" gives true and "yes" gives false.
        _required = req == null ? false : req.equalsIgnoreCase("true");
        // A missing or unrecognised kind name gives ATTRIBUTE_UNKNOWN.
        _internalType = _internalTypeEnum.getInt(values.getString(KEY_ATTR_INTERNALTYPE), ATTRIBUTE_UNKNOWN);
    }

    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor ic = values.getCursor();
        // Adds the attribute's two keys to the IData built by the parent, so the result carries
        // both the parent's fields and these.
        ic.insertAfter(KEY_ATTR_REQUIRED, _required ? "true" : "false");
        ic.insertAfter(KEY_ATTR_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "unknown"));
        ic.destroy();
        return values;
    }

    public void setFromData(IData values) {
        super.setFromData(values);
        IDataCursor ic = values.getCursor();
        String req = IDataUtil.getString(ic, KEY_ATTR_REQUIRED);
        _required = req == null ? false : req.equalsIgnoreCase("true");
        _internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ATTR_INTERNALTYPE), ATTRIBUTE_UNKNOWN);
        ic.destroy();
    }

    /**
     * Element nodes are not checked here; attribute values are checked by the Attribute overload.
     */
    public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
        // do nothing
    }

    public void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath) {
        // Skips all work once the workspace is marked completed.
        if (workspace.completed) {
            return;
        }

        String fixed = getFixedValue();
        SimpleType type = (SimpleType) getType();

        // A fixed value replaces the type check and is compared as exact text, so with fixed "1.0"
        // the value "1" fails with NV-008 even if both are valid for the type.
        if (fixed != null) {
            if (!attr.getValue().equals(fixed)) {
            	workspace.addError(
            		baseLocationPath, 
            		"@" + getName(), 
            		"NV-008",
            		new LocalizedMessage(ValidationMessageBundle.class,
							   		ValidationMessageBundle.MESSAGE_INVALID_CII,
									null)
            		);
            }
        }
        else if (!workspace.ignoreContent && type != null) {
            // Sets the location before delegating so that errors raised by the simple type are
            // reported at baseLocationPath with "@name" as the relative path.
            workspace.baseLocationPath = baseLocationPath;
			workspace.relativeLocationPath = "@"+getName();
            type.validate(attr.getValue(), workspace);
        }
    }

    public void augment(ElementNodeBase node, NodeWorkspace workspace) {
        QName name = getQName();
        try {
            // Writes the attribute's CII value onto the node under its namespace and local name;
            // any exception is swallowed, so augmenting never fails the caller.
            node.assignAttribute(Name.create(name.getNamespace()), Name.create(name.getNCName()), getCII());
        }
        catch (Exception ex) {
        }
    }

    public int getInternalType() {
        return _internalType;
    }
    
    public void setUseWsdlArrayType(boolean at) {
        _wsdlArrayType = at;
    }
    
    public boolean useWsdlArrayType() {
        return _wsdlArrayType;
    }
    
    /**
     * A complex type is dropped without notice and the attribute keeps whatever type it had
     * before.
     */
    public void setType(ContentType type)
    {
        // complex types are not allowed for attributes
        if (type.getType() == ContentType.TYPE_COMPLEX)
            return;
        super.setType(type);
    }

    /**
     * Reads only "internalType" to choose the class, then hands the full data to that class's
     * constructor; a missing or unknown kind returns null, so callers must check for null.
     */
    public final static WmAttribute create(Schema owner, IData values) {
        // instance, reference or any
        IDataCursor ic = values.getCursor();
        int internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, "internalType"), ATTRIBUTE_UNKNOWN);
        ic.destroy();
        switch (internalType) {
            case ATTRIBUTE_INSTANCE :
                return new WmAttribute(owner, values);

            case ATTRIBUTE_REFERENCE :
                return new WmAttributeRef(owner, values);

            case ATTRIBUTE_ANY :
                return new AnyAttribute(owner, values);

            default :
                return null;
        }
    }

    public static final WmAttribute create(String ncName) {
        return new WmAttribute(ncName);
    }

    public String toString() {
        // Adds the required flag and kind name to the parent's text, ending with ';'.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" required = ").append(_required);
        sb.append(" internalType = ").append(_internalTypeEnum.getString(_internalType, "unknown")).append(';');
        return sb.toString();
    }

    public Values getView() {
        // The view adds only the required flag; the internal kind is not shown.
        Object[][] o = { { KEY_ATTR_REQUIRED, _required ? "true" : "false" }};
        return super.getView().copyFrom(new Values(o));
    }

	public void setUsageSpecified() {
	    _usageSpecified = true;
	}
	
	public boolean isUsageSpecified() {
	    return _usageSpecified;
	}

    public NSField createRecord(Builder builder, Context context)
    {
        // Gives the attribute the context's schemas before building, so the builder works with the
        // same set of schemas as the context.
        setSchemas(context.getSchemas());
        return builder.build(this, context);
    }
    
    /**
     * The profile always carries the attribute flag, and the simple-type flag only when a type is
     * set.
     */
    public Integer createID()
    {
        Profiler profiler = Profiler.create();
        profiler.setAttributeFlag();
        if (getType() != null)
            profiler.setHasSimpleType();
        return profiler.createID();
    }

    boolean isWildCard()
    {
        return false;
    }

    /**
     * The wildcard-matching switch is ignored; comparison is the parent's plain equals.
     */
    boolean equals(Object lhs, boolean turnOnWildCardMatching)
    {
        return super.equals(lhs);
    }

    /**
     * @return the first namespace declaration, or null if no namespace
     * declaration is set on this tag.
     */
    public NamespaceDecl getFirstNamespaceDecl() {
        return firstNamespaceDecl;
    }

    /**
     * Set the first namespace declaration that is explicitly set on this tag.
     */    
    public void setFirstNamespaceDecl(NamespaceDecl firstNamespaceDecl) {
        this.firstNamespaceDecl = firstNamespaceDecl;
    }    

}
