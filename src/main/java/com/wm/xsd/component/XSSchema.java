package com.wm.xsd.component;

import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.List;

/**
 * <tt>XSSchema</tt> represents a
 * <a href="http://www.w3.org/TR/xmlschema-1/#Schemas"> schema</a> in xml
 * schema.
 */
public class XSSchema extends XSComponent implements XSNonTerminal
{
    private String _targetNamespace;

    private XSImports _imports;

    /**
     * Each collection replaces entries by qualified name, so a later declaration with the same
     * name takes the earlier one's slot.
     */
    private XSComponents _attributes;

    private XSComponents _elements;

    private XSComponents _types;

    XSSchema(String targetNamespace)
    {
        super();

        _targetNamespace = targetNamespace;
        _imports = new XSImports();
        _attributes = new XSComponents();
        _elements = new XSComponents();
        _types = new XSComponents();
    }

    /**
     * Returns the the targetNamespace attribute value of this schema.
     * @return the the targetNamespace attribute value of this schema
     */
    public String getTargetNamespace()
    {
        return _targetNamespace;
    }

    /**
     * Adds a schema import to this schema.
     * @param impor a schema import
     */
    public void addImport(XSImport impor)
    {
        // Imports are stored through XSImports, whose keying is defined there. containsImport
        // looks them up by namespace Name.
        _imports.add(impor);
    }

    /**
     * Returns the array of <tt>XSImport</tt>s corresponding to the
     * xs:import elements available in the zero or more schema documents that
     * make up this schema.
     * @return an array of <tt>XSImport</tt>s corresponding to the
     * xs:import elements available in the zero or more schema documents that
     * make up this schema.
     */
    public XSImport[] imports()
    {
        XSImport[] imports = new XSImport[_imports.size()];
        _imports.toArray(imports);

        return imports;
    }

    public boolean containsImport(Name namespace)
    {
        return _imports.contains(namespace);
    }

    public boolean containsAttributeDeclaration(QName name)
    {
        return _attributes.contains(name);
    }

    /**
     * Determines if this schema contains the specified element declaration.
     * @param name the  qualified name of an element declaration
     * @return true if this schema contains the specified element declaration,
     * false otherwise
     */
    public boolean containsElementDeclaration(QName name)
    {
        return _elements.contains(name);
    }

    /**
     * Determines if this schema contains the specified type definition.
     * @param name the  qualified name of a type definition
     * @return true if this schema contains the specified type definition,
     * false otherwise
     */
    public boolean containsTypeDefinition(QName name)
    {
        return _types.contains(name);
    }

    public void addAttributeDeclaration(XSAttribute attribute)
    {
        _attributes.add(attribute);
    }

    /**
     * Returns the declaration it replaced under the same name, or null when it is new or the
     * element has no name.
     */
    public Object addElementDeclaration(XSElement element)
    {
        return _elements.add(element);
    }

    public void addTypeDefinition(XSTypeDefinition type)
    {
        _types.add(type);
    }

    /**
     * Returns an array of attribute declarations in this schema.
     * @return an array of attribute declarations in this schema
     */
    public XSAttribute[] attributeDeclarations()
    {
        XSAttribute[] attributes = new XSAttribute[_attributes.size()];
        _attributes.toArray(attributes);

        return attributes;
    }

    /**
     * Returns an array of element declarations in this schema.
     * @return an array of element declarations in this schema
     */
    public XSElement[] elementDeclarations()
    {
        XSElement[] elements = new XSElement[_elements.size()];
        _elements.toArray(elements);

        return elements;
    }

    /**
     * Returns an array of type definitions in this schema.
     * @return an array of type definitions in this schema
     */
    public XSTypeDefinition[] typeDefinitions()
    {
        XSTypeDefinition[] types = new XSTypeDefinition[_types.size()];
        _types.toArray(types);

        return types;
    }

    /**
     * Returns the type definition from this schema with the specified qualified name.
     * @param name the qualified name of the type definition
     * @return the type definition with the specified qualified name
     *
     */
    public XSTypeDefinition getTypeDefinition(QName name)
    {
        return (XSTypeDefinition) _types.get(name);
    }

    /**
     * True only when imports, attributes, elements and types are all empty. The target namespace
     * is not considered.
     */
    public boolean isEmpty()
    {
        return _imports.size() == 0 &&
                _attributes.size() == 0 &&
                _elements.size() == 0 &&
                _types.size() == 0;
    }

    public void removeTypeDefinition(QName name)
    {
        _types.remove(name);
    }

    /**
     * Indicates wheter this schema component is terminal.
     * This class is a nonterminal.
     * @return false
     */
    public boolean isTerminal()
    {
        return false;
    }

    public XSNode[] edges()
    {
        // The edge order is imports, then attribute declarations, then element declarations, then
        // type definitions, each in insertion order.
        List nodes = new ArrayList();
        Object components[] = imports();
        int i = 0;
        for (i = 0; i < components.length; i++)
            nodes.add(components[i]);
        components = attributeDeclarations();
        for (i = 0; i < components.length; i++)
            nodes.add(components[i]);
        components = elementDeclarations();
        for (i = 0; i < components.length; i++)
            nodes.add(components[i]);
        components = typeDefinitions();
        for (i = 0; i < components.length; i++)
            nodes.add(components[i]);
        XSNode[] edges = new XSNode[nodes.size()];
        nodes.toArray(edges);
        return edges;
    }
}
