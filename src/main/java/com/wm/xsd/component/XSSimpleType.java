package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * <tt>XSSimpleType</tt> is a schema component that corresponds to a
 * simple type in an xml schema.
 */
public class XSSimpleType extends XSTypeDefinition
{

    private SimpleType _simpleType;
    private boolean _fromSimpleContent;

    /**
     * The name is taken from the wrapped type, so a null simpleType throws a NullPointerException
     * here.
     */
    XSSimpleType(SimpleType simpleType)
    {
        super(simpleType.getQName());
        _simpleType = simpleType;
    }

    XSSimpleType(QName name, SimpleType simpleType)
    {
        super(name);
        _simpleType = simpleType;
    }

    /**
     * Indicates that this simple type is not a reference to a global simple type.
     * @return false
     * @see XSTypeDefinition#isReference
     */
    public boolean isReference()
    {
        return false;
    }

    /**
     * Sets a flag indicating that the current object represented by this schema component is coming from a simple content.
     * The assumption is made that there will be no attributes allowed during a parse, as is true for XSD simple content.
     * @param fromSimpleContent the current object is an simple content's simple type, false otherwise
     */
    public void setFromSimpleContent(boolean fromSimpleContent)
    {
        _fromSimpleContent = fromSimpleContent;
    }

    /**
     * Indicates whether this schema component represents a simple type from within a simple content.
     * @return true if this schema component represents a simple type from within a simple content,
     *         false otherwise
     */
    public boolean isFromSimpleContent()
    {
        return _fromSimpleContent;
    }


    /**
     * Returns the simple type that contains the structure of this simple type.
     * @return the simple type that contains the structure of this simple type
     */
    public SimpleType getSimpleType()
    {
        return _simpleType;
    }

    /**
     * Renaming does not update any XSList that already holds this component, because those lists
     * key on the name it had when added.
     */
    public void setName(QName name)
    {
        _name = name;
    }

    public XSNode[] edges()
    {
        XSNode[] edges = new XSNode[1];
        // Anything other than "dtVersion2" is cast to the legacy Datatype. A null version throws a
        // NullPointerException, and a mismatched class throws a ClassCastException.
        String version = _simpleType.getVersion();
        if (version.equals("dtVersion2"))
        {
            edges[0] = (Datatype) _simpleType;
        }
        else
        {
            edges[0] = (com.wm.lang.schema.datatype.Datatype) _simpleType;
        }
        return edges;
    }
}
