package com.wm.lang.schema.xsd;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Helpers shared by the expressions of the XSD compiler (the handler
 * classes of the lc, cr and rec packages).
 */
public final class XSDExpressionUtil
{
    static final Name SCHEMA = Name.create("schema");

    static final Name REDEFINE = Name.create("redefine");

    private XSDExpressionUtil()
    {
    }

    /**
     * True for a component that is a child of the schema element (or of a
     * redefine): a global declaration or definition.
     */
    public static boolean isGlobal(ElementNode node)
    {
        Node parent = node.getParent();
        // A node with no parent counts as local.
        if (parent == null) {
            return false;
        }
        Name name = parent.getLocalNameWm();
        // Only the parent's local name is compared, not its namespace.
        return SCHEMA.equals(name) || REDEFINE.equals(name);
    }

    /**
     * The simple type a declaration names: a built-in primitive type is
     * created directly (version 2), any other name becomes a reference the
     * type resolves when used.
     */
    public static SimpleType createSimpleTypeReference(QName typeName, XSDWorkspace workspace)
    {
        if (typeName == null) {
            return null;
        }
        Type def = (Type)workspace.types.get(typeName);
        // A type defined in the compile takes precedence over a built-in of the same name.
        if (def == null && BuiltIns.current().containsKey(typeName)) {
            try {
                // Created from the local name alone; a null result or an exception falls through
                // to a reference.
                Datatype dt = Datatype.create(typeName.getNCName());
                if (dt != null) {
                    return dt;
                }
            } catch (Exception e) {
                // not a primitive type: refer to it
            }
        }
        Name ns = typeName.getNamespaceName();
        // A name with no namespace is filed under the compiler's no-namespace string.
        return DatatypeFactory.createReference(ns != null ? ns : Name.create(XSDCompilerDefaults.NO_NAMESPACE), typeName);
    }

    /**
     * The type a declaration names: a complex type reference for a complex
     * type of the compile, else a simple type.
     */
    public static ContentType createTypeReference(QName typeName, XSDWorkspace workspace)
    {
        if (typeName == null) {
            return null;
        }
        Type def = (Type)workspace.types.get(typeName);
        // Only complex types from the first pass and the anyType names become complex references;
        // any other name is treated as simple.
        if (def != null && def.getAbstractionType() == Type.ABSTRACTION_COMPLEX) {
            return WmComplexType.create(typeName);
        }
        if (Expression.ANY_TYPE_NAMES.contains(typeName)) {
            return WmComplexType.create(typeName);
        }
        return createSimpleTypeReference(typeName, workspace);
    }

    /** Constants of the compile. */
    static final class XSDCompilerDefaults
    {
        static final String NO_NAMESPACE = XSDCompiler.WEBM_DEFAULT_NAMESPACE_STRING;
    }
}
