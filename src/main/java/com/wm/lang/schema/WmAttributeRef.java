/*
 * A reference finds its target on first use in getWmAttribute and caches it in _target. The name,
 * QName, type and validation all go through that lookup; when the target is missing, each falls
 * back to the reference's own inherited data or reports an error. Only the target name is encoded
 * on top of the base attribute's data, so a decoded reference has to resolve again.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.Attribute;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * A reference to a global attribute declaration (xsd:attribute ref="...").
 * The target is looked up lazily, like WmElementRef does for elements.
 */
public class WmAttributeRef extends WmAttribute
{
    public static final String KEY_ATTRIBUTE_TARGETNAME = "targetName";

    /**
     * Qualified name of the referenced global attribute; a null namespace means the name is
     * unqualified.
     */
    QName _targetName;

    /**
     * The resolved target; while lookup fails it stays null, and every call searches again.
     */
    WmAttribute _target;

    public WmAttributeRef(Schema owner, IData values)
    {
        super(owner, values);
    }

    public WmAttributeRef()
    {
        // Built without data, the reference has no owner and so cannot resolve until SymbolSpace
        // or a caller sets one.
        super(null, ATTRIBUTE_REFERENCE);
    }

    public WmAttributeRef(QName targetName)
    {
        super(null, ATTRIBUTE_REFERENCE);
        _targetName = targetName;
    }

    /**
     * Resolves the referenced attribute: in the owning schema (or given
     * schemas without a target namespace) for an unqualified name, else in
     * the schemas registered for the name's namespace. Null if not found.
     */
    WmAttribute getWmAttribute(Schema[] schemas)
    {
        // Resolving needs both a target name and an owner. Once a target is found it is kept, and
        // later calls ignore the schemas argument.
        if (_target == null && _targetName != null && _owner != null) {
            String ncName = _targetName.getNCName();
            if (_targetName.getNamespace() == null) {
                _target = _owner.getAttribute(ncName);
                if (_target == null && schemas != null) {
                    for (int i = 0; i < schemas.length && _target == null; i++) {
                        // An unqualified name matches only schemas with no target namespace; the
                        // loop stops at the first hit.
                        if (schemas[i].getTargetNamespace() == null) {
                            _target = schemas[i].getAttribute(ncName);
                        }
                    }
                }
            } else {
                // The owner is tried first when it shares the namespace, e.g. {urn:x}id in an
                // owner whose target namespace is urn:x is found there, and nothing further is
                // searched.
                if (_targetName.getNamespace().equals(_owner.getTargetNamespace())) {
                    _target = _owner.getAttribute(ncName);
                }
                Namespace ns = _owner.getNamespace();
                // Candidates come from the owner's namespace and schema domain. The loop is
                // skipped once a target is found, when the owner has no namespace, or when resolve
                // returns null.
                NSName[] names = SchemaRegistry.resolve(_targetName.getNamespace(), _owner.getSchemaDomain());
                for (int i = 0; _target == null && ns != null && names != null && i < names.length; i++) {
                    NSNode node = ns.getNode(names[i]);
                    if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
                        _target = ((Schema)node).getAttribute(ncName);
                    }
                }
                // The given schemas come last, and only those with a matching target namespace are
                // searched.
                for (int i = 0; _target == null && schemas != null && i < schemas.length; i++) {
                    if (_targetName.getNamespace().equals(schemas[i].getTargetNamespace())) {
                        _target = schemas[i].getAttribute(ncName);
                    }
                }
            }
        }
        return _target;
    }

    public WmAttribute getTargetAttribute()
    {
        // Resolves against the schemas returned by the inherited getSchemas().
        return getWmAttribute(getSchemas());
    }

    public String getName()
    {
        // The reference takes its target's NCName, without a namespace.
        return _targetName == null ? super.getName() : _targetName.getNCName();
    }

    public QName getQName()
    {
        return _targetName == null ? super.getQName() : _targetName;
    }

    public ContentType getType()
    {
        WmAttribute target = getTargetAttribute();
        // When the target cannot be resolved, the reference's own inherited type is used.
        return target != null ? target.getType() : super.getType();
    }

    public void validate(Attribute attr, NodeWorkspace workspace, String baseLocationPath)
    {
        // Checking is handed wholly to the target. When there is none, NV-010 is reported at base
        // + "/@" + name, e.g. "/order/@id".
        WmAttribute target = getTargetAttribute();
        if (target != null) {
            target.validate(attr, workspace, baseLocationPath);
        } else {
            workspace.addError(baseLocationPath, "@" + getName(), "NV-010",
                new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_ATTRIBUTE_DECL, null));
        }
    }

    public Values getValues()
    {
        Values values = super.getValues();
        // The key is always written, with a null value when there is no target name.
        values.put(KEY_ATTRIBUTE_TARGETNAME, _targetName != null ? _targetName.getValues() : null);
        return values;
    }

    public void setValues(Values values)
    {
        super.setValues(values);
        Values target = values.getValues(KEY_ATTRIBUTE_TARGETNAME);
        // A missing key sets _targetName to null, so decoding replaces any earlier target name.
        _targetName = target == null ? null : QName.create(target);
    }

    public IData getAsData()
    {
        IData values = super.getAsData();
        // Unlike getValues, the data form leaves out the key when there is no target name; on
        // reading, setFromData treats both cases alike.
        if (_targetName != null) {
            IDataCursor ic = values.getCursor();
            IDataUtil.put(ic, KEY_ATTRIBUTE_TARGETNAME, _targetName.getAsData());
            ic.destroy();
        }
        return values;
    }

    public void setFromData(IData values)
    {
        super.setFromData(values);
        IDataCursor ic = values.getCursor();
        IData target = IDataUtil.getIData(ic, KEY_ATTRIBUTE_TARGETNAME);
        ic.destroy();
        _targetName = target == null ? null : QName.create(target);
    }

    public String toString()
    {
        return super.toString() + " targetName = [" + _targetName + "];";
    }
}
