package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.sort.Sortable;

/**
 * A named type definition of a schema: a simple type or a complex type.
 */
public interface TypeDef extends ContentType, Sortable
{
    void setName(String ncName);

    QName getQName();

    Schema getOwner();

    /**
     * Called by SymbolSpace when the type is put into a schema's symbol space.
     */
    void setOwner(Schema owner);

    boolean isAbstract();

    void setAbstract(boolean isAbstract);

    boolean isExpanded();

    void setExpanded(boolean isExpanded);

    /**
     * True for a reference to a type defined elsewhere.
     */
    boolean isProxy();

    /**
     * For a reference, whether the referenced type can be found.
     */
    boolean targetExists();

    /**
     * type is the QName of the candidate base type.
     */
    boolean isValidlyDerivedFrom(QName type);

    HashSet getTypeHeirarchy();

    void setTypeHeirarchy(HashSet typeHeirarchy);
}
