package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Holds a reference to a Datatype. If the namespace associated with the QName
 * is resident on the Integration Server then the DatatypeRef will 'look-up' the
 * Datatype from that schema. If the reference cannot be resolved, the
 * delegating methods return null (or false).
 * 
 * Usually, the parser will make the distinction between an anonymous simple
 * type and a reference to global simple type. Anonymous simple types get real
 * DataTypes and reference to global simple type get DatatypeRef.
 */
public class DatatypeRef extends InterDatatype {

    /**
     * DATATYPE_REFERENCE is passed on as the internal type code. The reference is unresolved until getDatatype
     * is called.
     */
    public DatatypeRef(QName targetName) {
        super(targetName, DATATYPE_REFERENCE);
    }

    public DatatypeRef(String targetNS, String ncName) {
        this(QName.create(targetNS, ncName));
    }

    DatatypeRef(IData data) {
        setFromData(data);
    }

    DatatypeRef(Values values) {
        setFromData(values);
    }

    /**
     * Not supported for this type
     */
    public Constraint[] getConstraints() {
        return null;
    }

    /**
     * Not supported for this type
     */
    public void setConstraints(Constraint[] constraints) {
    }

    /**
     * Not supported for this type
     */
    public void setConstraints(Constraint[] constraints, Locale locale) {
    }

    /**
     * Value spaces does not include fixed, default and assigned value. Use
     * Constraints for those.
     * 
     * @see Constraint
     */
    public IData getFacets() {
        // delegate to the referenced datatype.
        Datatype dt = getDatatype();
        return (dt != null ? dt.getFacets() : null);
    }

    /**
     * Value spaces does not include fixed, default and assigned value. Use
     * Constraints for those.
     * 
     * @param IData
     *            facets
     * @see Constraint
     */
    public void setFacets(IData facets) throws NSException {
        // This Datatype is a proxy for a Datatype. It is impossible to reset
        // the facets.
    }

    /**
     * Value spaces does not include fixed, default and assigned value. Use
     * Constraints for those.
     * 
     * @param IData
     *            facets
     * @param Locale
     *            locale
     * 
     * @see Constraint
     */
    public void setFacets(IData facets, Locale locale) throws NSException {
        // This Datatype is a proxy for a Datatype. It is impossible to reset
        // the facets.
    }

    /**
     * An NSRecord describing the value space allowed by this type. The
     * description will be segragated by type. This enables other components
     * that use types to make decisions
     * 
     * @return NSRecord
     */
    public NSRecord getFacetsMetadata() {
        Datatype dt = getDatatype();
        // The first call to getDatatype caches the resolved target, so this second call returns
        // the same object.
        return (dt != null ? getDatatype().getFacetsMetadata() : null);
    }

    /**
     * Primitive type names of a simple type. <br>Note: List and Union may
     * have 2 or more primitive type names.
     */
    public QName[] getPrimitiveQNames() {
        // Always null for a reference; the target is not resolved here.
        return null;
    }

    /**
     * Validate the string value passed in the parameter.
     * 
     * @param value
     * @return
     */
    public boolean validate(String value, Object workspace) {
        Datatype dt = getDatatype();
        if (dt != null) {
            // Delegates to the resolved target. An unresolved reference records DT-100 on the
            // workspace, which must therefore be a ValidationWorkspace.
            return dt.validate(value, workspace);
        } else {
            ((ValidationWorkspace) workspace).addError("DT-100",
                    "Unable to locate type definition");
            return false;
        }
    }

    /**
     * Type name to be displayed.
     * 
     * @return String
     */
    public String getTypeName() {
        Datatype dt = getDatatype();
        return (dt != null ? getDatatype().getTypeName() : null);
    }

    /**
     * Name of the referenced type, or the local name of the target QName if
     * the reference cannot be resolved.
     * 
     * @return String
     */
    public String getName() {
        Datatype dt = getDatatype();
        // When the reference is unresolved, this falls back to the local part of the first target
        // name, so a name is always available even with no schema.
        return (dt != null ? getDatatype().getName() : _targetNames[0]
                .getNCName());
    }

    /**
     * Name of Source String - Free form text string.
     * 
     * @return String
     */
    public String getSourceName() {
        Datatype dt = getDatatype();
        return (dt != null ? getDatatype().getSourceName() : null);
    }

    public QName getTargetName() {
        return _targetNames[0];
    }

    /* package */void setTargetOwnerNSName(NSName ownerNS) {
        _targetOwnerNSName = ownerNS;
    }

    /**
     * Does this type reference another type?
     * 
     * @return
     */
    public boolean isProxy() {
        return true;
    }

    /**
     * Name of the namespace node holding the target type: the explicit target
     * owner if set, otherwise the owner schema's name, otherwise null.
     * 
     * @return
     */
    public NSName getTargetOwnerNSName() {
        // The explicit owner takes precedence. Otherwise the owner node's name is used, which
        // assumes the owner is an NSNode.
        if (_targetOwnerNSName != null) {
            return _targetOwnerNSName;
        } else if (_owner != null) {
            return ((NSNode) _owner).getNSName();
        } else {
            return null;
        }
    }

    public QName getQName() {
        return getTargetName();
    }

    /**
     * Does this Datatype Ref resolve to an existing Datatype?
     * 
     * @return
     */
    public boolean targetExists() {
        Datatype dt = getDatatype();
        return dt != null;
    }

    /**
     * Is this type validly derived from the type in the parameter?
     * 
     * @param typeName
     * @return
     */
    public boolean isValidlyDerivedFrom(QName typeName) {
        Datatype dt = getDatatype();
        return (dt != null ? dt.isValidlyDerivedFrom(typeName) : false);
    }

    /**
     * Validate the string value passed in the parameter, honouring an
     * xsi:type attribute on the element.
     * 
     * @param value
     * @param xmlWorkspace
     * @param valWorkspace
     * @param baseLocationPath
     * @return
     */
    public boolean validate(String value, Object xmlWorkspace,
            Object valWorkspace, String baseLocationPath) {

        // Both workspace arguments are cast without checks. Callers must pass an ElementNode and a
        // ValidationWorkspace.
        ElementNode eNode = (ElementNode) xmlWorkspace;
        ValidationWorkspace workspace = (ValidationWorkspace) valWorkspace;
        String xsiTypeAttributeValue = Util.retrieveXSIType(eNode);

        // With no xsi:type attribute, validation is the plain check against this reference's own
        // target.
        if (xsiTypeAttributeValue == null) {
            return this.validate(value, valWorkspace);
        }

        QName xsiTypeQName = null;

        try {
            xsiTypeQName = QName.computeQName(xsiTypeAttributeValue, eNode);
        } catch (Exception ex) {
            workspace.addError("NV-013", // Could not resolve QName of xsi:type
                    // value, prefix not mapped = ''"
                    "Unable to resolve QName: " + xsiTypeAttributeValue);
            return false;
        }
        
        // if the current type and the the base type that 
        // we are trying to overwrite is same no need of overwriting it.
        QName cureentQName=getTargetName();
        // An xsi:type naming the declared type needs no substitution, so validation goes straight
        // to the plain path.
        if(cureentQName.equals(xsiTypeQName))
        	return this.validate(value, valWorkspace);
        
        // A temporary reference with the same owner is built to test whether the xsi:type names a
        // simple type. Only if that fails is a complex type tried.
        TypeDef xsiTypeDefinition = new DatatypeRef(xsiTypeQName);

        xsiTypeDefinition.setOwner(this._owner);

        if (!((DatatypeRef) xsiTypeDefinition).targetExists()) {
            // first try datatype
            // then try Complex type
            xsiTypeDefinition = WmComplexType.create(xsiTypeQName);
            xsiTypeDefinition.setOwner(this.getOwner());
            // If the reference did not resolve, create is expected to yield a WmComplexTypeRef,
            // and the cast relies on that.
            if (!((WmComplexTypeRef) xsiTypeDefinition).targetExists()) {
                workspace.addError("DT-100", "Unable to locate type definition");
                return false;
            }
        }

        // The substituted type must derive from the declared type. Type code 1 means simple, so
        // only a string value is checked; any other type validates the whole element.
        if (xsiTypeDefinition.isValidlyDerivedFrom(getTargetName())) {
            if (xsiTypeDefinition.getType() == TypeDef.TYPE_SIMPLE) {
                return ((SimpleType) xsiTypeDefinition).validate(value,
                        workspace);
            } else {
                ((ComplexType) xsiTypeDefinition).validate(eNode,
                        (NodeWorkspace) workspace, baseLocationPath);
                // Complex-type validation reports its errors into the workspace, so this returns
                // true whatever the outcome.
                return true;
            }
        } else {
            // The error message takes the form "local {namespace} is not validly derived from
            // local {namespace}".
            workspace.addError(
                    baseLocationPath,
                    "",
                    "NV-014",
                    xsiTypeQName.getNCName() + " {"
                            + xsiTypeQName.getNamespace() + "}"
                            + " is not validly derived from "
                            + this.getTargetName().getNCName() + " {"
                            + this.getTargetName().getNamespace() + "}");

            return false;
        }
    }

    /**
     * Type hierarchy of the referenced datatype, or null if the reference
     * cannot be resolved.
     */
    public HashSet getTypeHeirarchy() {
        Datatype dt = getDatatype();
        return (dt != null ? dt.getTypeHeirarchy() : null);
    }

    public SimpleType getTargetType() {
        return getDatatype();
    }

    /**
     * Returns facets applicable to this data type. Only facet allowed to be
     * visible are returned. Returns null if no facets are applicable for this
     * data type.
     * 
     * @return array of facets allowed
     */
    public Constraint[] getDisplayableConstraints() {
        // Resolve datatype ref only when vailidating
        return null;
    }

}
