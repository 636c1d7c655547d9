/*
 * Lets code outside com.wm.xsd.component build schema components, many of whose constructors are
 * package-private. Each static method hands its arguments straight to one constructor. Every call
 * returns a new object, and nothing is cached or registered, so two calls with the same name give
 * two distinct components.
 */
package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.util.Name;
import com.wm.util.QName;

public class XSComponentFactory
{
    public final static XSAll createAll()
    {
        return new XSAll();
    }

    public final static XSAny createAny(XSWildcard wildcard)
    {
        return new XSAny(wildcard);
    }

    public final static XSAnyAttribute createAnyAttribute(XSWildcard wildcard)
    {
        return new XSAnyAttribute(wildcard);
    }

    public final static XSAttribute createAttributeDECL(int scope, QName name)
    {
        return new XSAttribute(scope, name);
    }

    public final static XSAttributeReference createAttributeREF(QName name)
    {
        return new XSAttributeReference(name);
    }

    public final static XSChoice createChoice()
    {
        return new XSChoice();
    }

    /**
     * The given model group becomes the first edge of the complex content, ahead of its
     * attributes, whose list starts empty.
     */
    public final static XSComplexContent createComplexContent(XSModelGroup contentModel)
    {
        return new XSComplexContent(contentModel);
    }

    public final static XSComplexType createComplexType(QName name)
    {
        return new XSComplexType(name);
    }

    public final static XSElement createElementDECl(int scope, QName name)
    {
        return new XSElement(scope, name);
    }

    /**
     * The particle keeps the given declaration as its single graph edge, so a null argument gives
     * a particle whose edges array holds null.
     */
    public final static XSElementParticle createElementParticle(XSElement element)
    {
        return new XSElementParticle(element);
    }

    public final static XSElementReference createElementREF(QName name)
    {
        return new XSElementReference(name);
    }

    public final static XSImport createImport(Name namespace)
    {
        return new XSImport(namespace);
    }

    public final static Namespaces createNamespaces()
    {
        return new Namespaces();
    }

    /**
     * The new schema has no imports, attributes, elements or types, so isEmpty stays true until
     * something is added.
     */
    public final static XSSchema createSchema(String targetNamespace)
    {
        return new XSSchema(targetNamespace);
    }

    public final static XSSequence createSequence()
    {
        return new XSSequence();
    }

    public final static XSSimpleContent createSimpleContent(XSSimpleType simpleType)
    {
        return new XSSimpleContent(simpleType);
    }

    /**
     * Takes the name from simpleType.getQName(), so simpleType must not be null.
     */
    public final static XSSimpleType createSimpleType(SimpleType simpleType)
    {
        return new XSSimpleType(simpleType);
    }

    /**
     * The given name is used as is, even when it differs from simpleType's own QName.
     */
    public final static XSSimpleType createSimpleType(QName name, SimpleType simpleType)
    {
        return new XSSimpleType(name, simpleType);
    }

    public final static XSTypeReference createTypeREF(QName name)
    {
        return new XSTypeReference(name);
    }

    public final static XSWildcard createWildcard()
    {
        return new XSWildcard();
    }
}
