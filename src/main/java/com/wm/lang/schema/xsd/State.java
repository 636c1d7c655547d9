package com.wm.lang.schema.xsd;

/**
 * What the XSD compiler is creating at the moment; XSDWorkspace keeps a
 * stack of these. The constants are compared by identity.
 */
public final class State
{
    /**
     * Each constant is a distinct object, so == tells the states apart even from other Integers
     * holding the same value.
     */
    public static final Integer UNKNOWN                 = new Integer(0);
    public static final Integer CREATING_ATTRIBUTEGROUP = new Integer(1);
    public static final Integer CREATING_MODELGROUP     = new Integer(2);
    public static final Integer CREATING_COMPLEXTYPE    = new Integer(3);
    public static final Integer CREATING_SIMPLETYPE     = new Integer(4);

    private State()
    {
    }
}
