package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * This class represents as subclasses all the Schema facet
 * elements.
 */
public abstract class Facet
    implements W3CKeys, IDataPortable, ValuesCodable, Datatype2Keys
{
    /**
     * Must stay index-aligned with _facetClassNames: create looks a name up here and loads the
     * class at the same index. Example: "minExclusive" is at index 6, which loads FMinExclusive.
     */
    private static String _facetNames[] = {
        "length"              , "minLength"         , "maxLength"        ,
        "pattern"             , "enumeration"       , "minInclusive"     ,
        "minExclusive"        , "maxInclusive"      , "maxExclusive"     ,
        "totalDigits"         , "fractionDigits"    , "whiteSpace"
    };

    /**
     * Each class needs a public no-argument constructor for newInstance to work.
     */
    private static final String[] _facetClassNames = {
        "com.wm.lang.schema.datatypev2.facet.FLength",
        "com.wm.lang.schema.datatypev2.facet.FMinLength",
        "com.wm.lang.schema.datatypev2.facet.FMaxLength",
        "com.wm.lang.schema.datatypev2.facet.FPattern",
        "com.wm.lang.schema.datatypev2.facet.FEnumeration",
        "com.wm.lang.schema.datatypev2.facet.FMinInclusive",
        "com.wm.lang.schema.datatypev2.facet.FMinExclusive",
        "com.wm.lang.schema.datatypev2.facet.FMaxInclusive",
        "com.wm.lang.schema.datatypev2.facet.FMaxExclusive",
        "com.wm.lang.schema.datatypev2.facet.FTotalDigits",
        "com.wm.lang.schema.datatypev2.facet.FFractionDigits",
        "com.wm.lang.schema.datatypev2.facet.FWhiteSpace"
    };

    /**
     * Creates a datatype facet based on facet Name passed.
     *
     * @param facetType a <code>String</code> The name of the facet
     * to be constrained.
     */
    public static Facet create(String facetType)
        throws NSException
    {
        // Creates the facet subclass for a schema facet name. A null name returns null; an unknown
        // name throws NSException.
        Facet tf = null;
        if (facetType == null) {
            return null;
        }

        int size = _facetNames.length;
        int index;

        // Match is exact and case-sensitive, so "MinLength" is not found.
        for (index = 0; index < size; index++) {
            if (facetType.equals(_facetNames[index]))
                break;
        }

        // The loop ran to the end without a match.
        if (index == size)
            throw(new NSException ("Unknown facet name " + facetType));

        try {
            Class clazz = Class.forName(_facetClassNames[index]);
            // Each reflection failure below is rewrapped as an NSException that keeps only the
            // message text.
            tf = (Facet) clazz.newInstance();

            return tf;

        } catch (ClassNotFoundException e) {
            throw(new NSException(e.toString()));
        } catch (SecurityException e) {
            throw(new NSException(e.toString()));
        } catch (IllegalAccessException e) {
            throw(new NSException(e.toString()));
        } catch (InstantiationException e) {
            throw(new NSException(e.toString()));
        }
    }

    /**
     * Sets the "fixed" attribute of the facet.
     *
     * @param fix a <code>boolean</code> value setting the "fixed" attribute.
     */
    public abstract void setFixed(boolean fix);

    /**
     * Returns the facet fixed attribute.
     *
     * @return <code>boolean</code>
     */
    public abstract boolean isFixed();


    /**
     * Validates a canonical value against the Facet.
     *
     * @param lexicalRep a lexical representation of the canonical
     * value to be validated.
     * @param cValue <code>CanonicalValue</code> the CanonicalValue of the lexical
     * representation passed.
     * @return <code>boolean</code> whether the value passed is valid
     * per this facet.
     */
    public boolean validate (String         lexicalRep,
                             CanonicalValue cValue)
    {
        // The base default rejects every value, so a subclass that does not override validate
        // fails all input.
        return false;
    }

    /**
     * Sets the value of the facet.
     *
     * @param facetRep <code>String</code> lexical representation of the facet value.
     * @param pType a <code>int</code> primitive type of the facet value.
     * @exception NSException
     */
    public abstract void setFacetValue (String facetRep, int pType)
        throws NSException;

    /**
     * Sets the value of the facet. Overloaded on the above method to account
     * for namespaces for QName and NOTATION. The ElementNode passed helps
     * in resolving the prefixes of the lexical representation.
     *
     * @param facetRep a <code>String</code> indicating the lexical representation
     * of the facet.
     * @param pType a <code>int</code> primitive type of the facet value.
     * @param eNode a <code>ElementNode</code> represening the schema element
     * from which this facet is parsed.
     * @exception NSException
     */
    public void setFacetValue (String      facetRep,
                               int         pType,
                               ElementNode eNode)
        throws NSException
    {
    }

    /**
     * Returns the CanonicalValue of the facet.
     *
     * @return <code>CanonicalValue</code> of the facet.
     */
    public CanonicalValue getValue() {
        // The base default has no canonical value; facets that hold a bound override this.
        return null;
    }

    @Override
    public void setValues (Values value) {
    }

    @Override
    public Values getValues() {
        return null;
    }

    @Override
    public void setFromData (IData value) {
    }

    @Override
    public IData getAsData() {
        return null;
    }
}
