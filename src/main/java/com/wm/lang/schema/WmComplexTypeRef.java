/*
 * Stands in for a named complex type that is defined elsewhere, keeping only the target's
 * qualified name and a cached reference to it. getComplexType resolves the name on demand, first
 * in the owner schema, then in sibling schemas or through the schema registry for a namespace, and
 * caches the result until the target is destroyed. Almost every read method resolves the target
 * with the current sibling schemas and delegates to it, returning null, false or a fixed code when
 * it cannot be found, while every mutator is ignored. validate also honours an xsi:type on the
 * element, checking that the named type exists and derives from this one before validating against
 * it.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;

import java.util.Enumeration;

public class WmComplexTypeRef extends WmComplexType
                              implements Showable {
    /** 
     * Debugging flag.
     */
    static final boolean debug = false;

    /**
     * _targetName is the qualified name of the referenced type; _target caches the resolved type
     * and is null until resolution succeeds.
     */
    QName _targetName;
    WmComplexType _target;

    public WmComplexTypeRef(String ncName, QName targetName) {
        super(ncName, CT_REFERENCE);
        _targetName = targetName;
        _target = null;
    }

    public WmComplexTypeRef(Schema owner, IData values) {
        super(owner, values);
    }

    public WmComplexType getComplexType() {
        // Resolves without sibling schemas, so a name with no namespace is looked up only in the
        // owner schema.
        return getComplexType(null);
    }

    public WmComplexType getComplexType(Schema[] schemas) {
        // destroyed?
        if (_target != null && _target.isDestroyed()) {
            _target = null;
        }

        if (_target == null) {
            // With no namespace the owner schema is searched first, then each sibling schema that
            // also has no target namespace, in array order, stopping at the first match.
            if (_targetName.getNamespace() == null) {
                ComplexType target =  _owner.getComplexType(_targetName.getNCName());

                // what about sibling schemas?
                if (target == null && schemas != null) {
	                for (int i = 0; i < schemas.length; i++) {
	                    if (schemas[i].getTargetNamespace() == null) {
	                        target = schemas[i].getComplexType(_targetName.getNCName());
	                        if (target != null)
	                            break;
	                    }
	                }
	            }

                // The instanceof test also rejects null, so a failed lookup leaves _target null
                // and the next call searches again.
                if (target instanceof WmComplexType) {
                    _target = (WmComplexType) target;
                }
            }
            else {
                // With a namespace the registry gives candidate schema names in the owner's
                // domain; each is looked up in the owner's namespace, only schema nodes are tried,
                // and the first one defining a WmComplexType with the local name wins. The schemas
                // argument is not used on this path.
                NSName[] qnames = SchemaRegistry.resolve(_targetName.getNamespace(), getOwner().getSchemaDomain());
                if (qnames != null) {
                    for (int index = 0; index < qnames.length; index++) {
                        NSNode node = _owner.getNamespace().getNode(qnames[index]);
                        if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                            Schema schema = (Schema) node;
                            ComplexType target = schema.getComplexType(_targetName.getNCName());
                            if (target instanceof WmComplexType) {
                                _target = (WmComplexType) target;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return _target;
    }

    public WmAttribute getAttribute(QName name) {
        // Each read method below resolves the target with the current sibling schemas and
        // delegates to it, falling back to null or false when the target cannot be found.
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.getAttribute(name) : null;
    }

    public WmElement getElement(QName name) {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.getElement(name) : null;
    }

    public Model getContentModel() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.getContentModel() : null;
    }

    public int getContentModelType() {
        WmComplexType type = getComplexType(getSchemas());
        // Returns the fixed code 20 when the target cannot be resolved.
        return (type != null) ? type.getContentModelType() : 20;
    }

    public SimpleType getSimpleType() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.getSimpleType() : null;
    }

    public HashSet getTypeHeirarchy() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.getTypeHeirarchy() : null;
    }

    public Enumeration elements() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.elements() : null;
    }

    public Enumeration attributes() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.attributes() : null;
    }

    public boolean isAbstract() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isAbstract() : false;
    }

    QName getTargetName() {
        return _targetName;
    }
    
    public boolean isPreserveText() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isPreserveText() : false;
    }
    
    public boolean isLeadingText() {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isLeadingText() : false;
    }
    
    public boolean isNamedText()
    {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isNamedText() : false;
    }
    
    public boolean isExplicitText()
    {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isExplicitText() : false;
    }

    public boolean isCompliant()
    {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isCompliant() : false;
    }
    
    public boolean isExplicitCompliant()
    {
        WmComplexType type = getComplexType(getSchemas());
        return (type != null) ? type.isExplicitCompliant() : false;
    }

    /**
     * A reference has no structure of its own, so this and the other mutators below do nothing and
     * the remove methods return null.
     */
    public void addAttribute(WmAttribute attr) {
        // ignore
    }

    public WmAttribute removeAttribute(QName name) {
        return null;
    }

    public void addElement(WmElement element) {
        // ignore
    }

    public WmElement removeElement(QName name) {
        return null;
    }

    public void removeAllElements() {
        // ignore
    }

    public void addTag(WmTag tag) {
        // ignore
    }

    public void setModel(Model model) {
        // ignore
    }

    public void setSimpleType(SimpleType simpleType) {
        // ignore
    }

    public void setAbstract(boolean isAbstract) {
        // ignore
    }

    public static final String KEY_TYPE_TARGETNAME = "targetName";
    
    public Values getValues() {
        Object[][] o = {
            { KEY_TYPE_TARGETNAME, _targetName != null ? _targetName.getValues() : null }};
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values values) {
        super.setValues(values);
        // Rebuilds the target name from the nested values; the cached target stays as it was and
        // is resolved again only if it is null or destroyed.
        _targetName = QName.create(values.getValues(KEY_TYPE_TARGETNAME));
    }

    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor ic = values.getCursor();
        // The key is left out entirely when there is no target name.
        if (_targetName != null) {
            ic.insertAfter(KEY_TYPE_TARGETNAME, _targetName.getAsData());
        }
        ic.destroy();
        return values;
    }

    public void setFromData(IData values) {
        super.setFromData(values);
        IDataCursor ic = values.getCursor();
        _targetName = QName.create((IData) IDataUtil.get(ic, KEY_TYPE_TARGETNAME));
        ic.destroy();
    }

    public boolean targetExists() {
        // Runs a full resolution, so a successful check also fills the cache.
        return getComplexType(getSchemas()) != null;
    }

    public void validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath) {
        // With no xsi:type on the element, the element is validated against the referenced type.
        String typeRef =Util.retrieveXSIType(node);
        if ( typeRef == null)  {
	    	_validate(node,workspace,baseLocationPath);
	    	return;
	    }
	    
	    QName  typeName = null;
        try  {
        	// Resolves the prefixed xsi:type text using the element's namespace declarations; on
        	// failure NV-013 is reported with the raw text and validation stops.
        	typeName = QName.computeQName(typeRef, node);
        }  
        catch (Exception ec)  {
        	workspace.addError(
        		baseLocationPath, 
        		"", 
        		"NV-013",
        		new LocalizedMessage(ValidationMessageBundle.class,
	        						ValidationMessageBundle.MESSAGE_UNABLE_TO_RESOLVE,
									null,
									typeRef)
        		);
        	
        	return;
	    }
	    
	    // the xsi:type names this type itself
	    QName thisName = getTargetName();
	    // An xsi:type naming this same type is treated like having no xsi:type.
	    if (thisName.equals(typeName))  {
	    	_validate(node,workspace,baseLocationPath);
	    	return;
	    }
	    
	    // Builds a reference to the xsi:type name, owned by this schema, so that its existence and
	    // derivation can be checked before use; it is cast to WmComplexTypeRef for the existence
	    // check.
	    TypeDef  typeDef = WmComplexType.create(typeName);
	    typeDef.setOwner(getOwner());
	    
	    //the type is still can't be found and if this is the any/anySimple, 
	    //then create type dynamicly;
	    if (!((WmComplexTypeRef)typeDef).targetExists())  {
	    	boolean error = false;
	    	
	    	// Only when this type is the any type does a missing xsi:type target get a second
	    	// lookup through DatatypeFactory, using the element's namespace URI or, if the element
	    	// has none, the xsi:type's namespace.
	    	if (Util.isAnyTypeName(thisName))  {
	    		Name nsuri = node.getNamespaceUri();
	    		if (nsuri == null)  {
	    			nsuri = typeName.getNamespaceName();
	    		}
	    		
	    		typeDef = DatatypeFactory.createReference(nsuri, typeName);
	    		typeDef.setOwner(_owner);
	    		
	    		if (!typeDef.targetExists())  {
	    			error = true;
	    		}
	    	}
	    	else  {
	    		error = true;
	    	}
	    	
	    	if (error) {
	    		String ns = typeName.getNamespace();
	    		if (ns == null)  {
	    		    ns = "";
	    		} 
	    		// Formats the type as local name plus namespace in braces, with an empty pair for
	    		// no namespace; for example "Order {urn:po}" or "Order {}".
	    		String sName = typeName.getNCName()+" {"+ns+"}";
	    		workspace.addError(
	    			baseLocationPath, 
	    			"", 
	    			"NV-011",
	    			new LocalizedMessage(ValidationMessageBundle.class,
	    							ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF2,
									null,
									sName)
	    			);
	    		
	    		return;
	    	}
	    }
	    
	    //check the cast
	    if (!typeDef.isValidlyDerivedFrom(thisName)) {
	    	String sub1 = typeName.getNCName()+" {"+typeName.getNamespace()+"}";
	    	String sub2 = thisName.getNCName()+" {"+thisName.getNamespace()+"}";
	    	Object [] subs = {sub1, sub2};
	    	workspace.addError(
	    		baseLocationPath, 
	    		"", 
	    		"NV-014",
	    		new LocalizedMessage(ValidationMessageBundle.class,
					ValidationMessageBundle.MESSAGE_TYPE_DERIVATION_NOK,
					null,
					subs)
				);
	    	
	    	return;
	    }
	    
	    // For a simple xsi:type the element's text nodes are joined and checked as one value,
	    // unless content is ignored; the relative path is emptied so errors point at the element
	    // itself.
	    if (typeDef.getType() == TypeDef.TYPE_SIMPLE)  {
	    	if (!workspace.ignoreContent)  {
	           	workspace.baseLocationPath = baseLocationPath;
	    			workspace.relativeLocationPath = new String();
	           	((SimpleType)typeDef).validate(Util.compose(workspace.tNodes), workspace);
	    	}
	    	return;
	    }

	    //which means for complexType only
	    ((ComplexType)typeDef).validate(node, workspace, baseLocationPath);
	    
	    return;
    }
    
    /**
     * Validates against the referenced type resolved with sibling schemas; if it cannot be
     * resolved, NV-011 is reported without naming the type, unlike the xsi:type case above.
     */
    void _validate(ElementNodeBase node, NodeWorkspace workspace, String baseLocationPath)  {
        WmComplexType type = getComplexType(getSchemas());
        if (type != null) {
            type.validate(node, workspace, baseLocationPath);
        }
        else {
        	workspace.addError(
        		baseLocationPath, 
        		"", 
        		"NV-011",
        		new LocalizedMessage(ValidationMessageBundle.class,
								ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF,
								null)
				);
        }
    }
    
    public String toString() {
        // Appends the target name to the parent's text.
        StringBuffer sb = new StringBuffer(super.toString() + ';');
        sb.append(" targetName = [").append(_targetName).append(']');
        return sb.toString();
     }

    public Values getView() {
        // Shows the target name's view, or null when there is none.
        Object[][] o = {
            { KEY_TYPE_TARGETNAME, _targetName != null ? _targetName.getView() : null }};
        return super.getView().copyFrom(new Values(o));
    }

    public Profiler createProfile()
    {
        WmComplexType type = getComplexType(getSchemas());
        // Gives null when the target cannot be resolved, so callers must handle a missing profile.
        return type != null ? type.createProfile() : null;
    }
    
    public boolean isValidlyDerivedFrom(QName name)  {
	    // An unresolved target is never treated as derived from any name.
	    WmComplexType target = getComplexType(getSchemas());
	    
	    return target != null ? target.isValidlyDerivedFrom(name) : false;
	}
    
	public boolean isProxy()
    {
        return true;
    }
	
	public void  rearrangeAttributes()  {
		//doing nothing.
	}

	/**
	 * Reports the referenced type's name rather than the reference's own local name, so name
	 * comparisons match the target.
	 */
	public QName getQName() {
		return getTargetName();
	}
}
