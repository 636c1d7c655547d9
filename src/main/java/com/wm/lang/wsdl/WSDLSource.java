/*
 * Stores a WSDL document's bytes with its context URI, location URI and type code (TYPE_GIVEN or
 * TYPE_IMPORT) as the four named slots of a FixedData record, read and written through slot IDs
 * taken from nextID(). Equality and hashing ignore the bytes and the type: both resolve the
 * context and location URIs through URIParser.getURL and compare the resulting absolute URL
 * string.
 */
package com.wm.lang.wsdl;

import com.wm.data.FixedData;
import com.wm.util.URIParser;

import java.net.MalformedURLException;

/**
 * Holds a WSDL document (or one of its imports) together with its context
 * URI, location URI and source type.
 */
public class WSDLSource extends FixedData {
    /**
     * The four slot IDs are taken in the same order as the rows of getSchema, so adding or moving
     * a slot means changing both in step.
     */
    private int CONTEXTURI = nextID();

    private int LOCATIONURI = nextID();

    private int SOURCE = nextID();

    private int TYPE = nextID();

    public static WSDLSource create() {
        return new WSDLSource();
    }

    private static Object[][] getSchema() {
        return new Object[][] { { "contextURI", null },
                { "locationURI", null }, { "source", null }, { "type", null } };
    }

    public WSDLSource() {
        super(getSchema());
    }

    // Types of WSDL sources.
    public static final int TYPE_GIVEN = 1;

    public static final int TYPE_IMPORT = 2;

    public static WSDLSource create(String contextURI, String locationURI,
            int type, byte[] sourceBytes) {
        return new WSDLSource(contextURI, locationURI, type, sourceBytes);
    }

    private WSDLSource(String contextURI, String locationURI, int type,
            byte[] sourceBytes) {
        // this() must run first so that the schema slots exist before the setters write into them.
        this();
        setContextURI(contextURI);
        setLocationURI(locationURI);
        setType(type);
        setSource(sourceBytes);
    }

    public String getContextURI() {
        return (String) get(CONTEXTURI);
    }

    public String getLocationURI() {
        return (String) get(LOCATIONURI);
    }

    public byte[] getSource() {
        return (byte[]) get(SOURCE);
    }

    /**
     * setType must have stored a value first, since the cast and intValue need an Integer to
     * unbox.
     */
    public int getType() {
        return ((Integer) get(TYPE)).intValue();
    }

    public void setContextURI(String contextURI) {
        set(CONTEXTURI, contextURI);
    }

    public void setLocationURI(String locationURI) {
        set(LOCATIONURI, locationURI);
    }

    public void setSource(byte[] sourceBytes) {
        set(SOURCE, sourceBytes);
    }

    public void setType(int type) {
        set(TYPE, Integer.valueOf(type));
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getHeader() + "\n\n");
        sb.append(getSource());
        sb.append("\n\n");
        return sb.toString();

    }

    /**
     * Gets the "header"; this is the type of import + contextURI +
     * locationURI.
     * 
     * @return Header String.
     */
    private String getHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(" ----- ");
        int type = getType();
        // Any code other than the two constants adds no label, so type 3 gives " -----
        // -----contextURI = ...".
        if (type == TYPE_GIVEN) {
            sb.append("GIVEN");
        } else if (type == TYPE_IMPORT) {
            sb.append("IMPORT");
        }
        sb.append(" -----");
        sb.append("contextURI = " + getContextURI());
        sb.append("   locationURI = " + getLocationURI());
        return sb.toString();
    }

    /**
     * Two sources are equal when their context and location URIs resolve to
     * the same absolute URL.
     */
    public boolean equals(Object obj) {
        // The identity check comes before URL resolution, so an instance always equals itself even
        // when its URIs cannot be resolved.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        try {
            WSDLSource other = (WSDLSource) obj;
            String otherAbsURL = URIParser.getURL(other.getContextURI(),
                    other.getLocationURI()).toString();
            String thisAbsURL = URIParser.getURL(this.getContextURI(),
                    this.getLocationURI()).toString();
            return thisAbsURL.equals(otherAbsURL);
        } catch (MalformedURLException e) {
            // A URI pair that cannot be resolved on either side makes the two sources unequal.
            return false;
        }
    }

    /**
     * Hashes the absolute URL resolved from the context and location URIs, in step with equals.
     */
    public int hashCode() {
        try {
            return URIParser.getURL(getContextURI(), getLocationURI())
                    .toString().hashCode();
        } catch (MalformedURLException e) {
            // Falling back to the identity hash agrees with equals, because an unresolvable source
            // is equal only to itself.
            return super.hashCode();
        }
    }
}
