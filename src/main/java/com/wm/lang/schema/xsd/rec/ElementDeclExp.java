package com.wm.lang.schema.xsd.rec;

/**
 * Represents an XML Schema <code>element</code> declaration of the
 * 2001 recommendation.
 */
public class ElementDeclExp extends com.wm.lang.schema.xsd.cr.ElementDeclExp {

    /**
     * Only getNillableName differs from the cr declaration.
     */
    public ElementDeclExp() {
    }

    /**
     * The recommendation calls the attribute nillable.
     */
    @Override
    protected com.wm.util.Name getNillableName() {
        return NILLABLE;
    }
}
