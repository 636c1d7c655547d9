package com.wm.xsd.mapper;

/**
 * Creates the mappers of document types to XSD components.
 */
public class IXSDMapperFactory
{
    /** The mapper of document types to XML Schema 1.0 components. */
    public static final int XSD_MAPPER = 1;

    private IXSDMapperFactory()
    {
    }

    /**
     * A new mapper of the given kind; null for an unknown kind.
     */
    public static IXSDMapper create(int kind)
    {
        if (kind == XSD_MAPPER) {
            // Each call returns a new mapper; mappers are not shared.
            return new XSDMapper();
        }
        return null;
    }
}
