/*
 * Gives each schema three symbol spaces, for attributes, elements and types, all looked up by
 * NCName. It also offers enumeration, put and remove for them, plus the schema's identity: name,
 * node name, namespace, target namespace and domain. Declarations are always found by local name
 * alone, so callers such as NodeValidator and WmAttributeRef compare the namespace with
 * getTargetNamespace before they call a getter.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Enumeration;

/**
 * A schema: the global attribute, element and type declarations of one
 * target namespace (NSSchema).
 */
public interface Schema
{
    String getName();

    NSName getNSName();

    Namespace getNamespace();

    String getTargetNamespace();

    /**
     * Declared to throw TNSException, the exception used for names that clash with another schema
     * of the same target namespace.
     */
    void setTargetNamespace(String targetNamespace) throws TNSException;

    /**
     * WmAttributeRef passes this domain, with a namespace, to SchemaRegistry.resolve to find other
     * schemas.
     */
    String getSchemaDomain();

    void setSchemaDomain(String domain);

    boolean containsAttribute(String ncName);

    boolean containsElement(String ncName);

    boolean containsType(String ncName);

    boolean containsSimpleType(String ncName);

    boolean containsComplexType(String ncName);

    Enumeration attributes();

    Enumeration elements();

    Enumeration types();

    Object get(String ncName);

    WmAttribute getAttribute(String ncName);

    WmElement getElement(String ncName);

    ContentType getType(String ncName);

    SimpleType getSimpleType(String ncName);

    ComplexType getComplexType(String ncName);

    WmAttribute[] getAttributes();

    WmElement[] getElements();

    TypeDef[] getTypes();

    WmAttribute put(WmAttribute attribute) throws TNSException;

    WmElement put(WmElement element) throws TNSException;

    ContentType put(ContentType ct) throws TNSException;

    WmAttribute removeAttribute(String ncName);

    WmElement removeElement(String ncName);

    ContentType removeType(String ncName);

    boolean validate(ElementNode node, Object workspace);

    boolean isTransient();

    boolean isEmpty();

    IData getURIReferencePrefixPairs();

    String[] getNamesOfElements();

    QName[] getQNamesOfElements();

    String[] getNamesOfSimpleTypes();
}
