package com.wm.lang.schema.xsd;

import com.wm.data.FixedData;

import java.net.URI;

/**
 * One XSD document handed to the XSD compiler: its text (or original
 * bytes), the URL it was read from, its usage (the absolute location that
 * identifies it among the sources), its target namespace and the redefine
 * relations between the sources. The keys are those of getSchema(), so an
 * IData with the same keys can be copied into an XSDSource.
 */
public class XSDSource extends FixedData
{
    /** A source given to the compiler. */
    public static final int TYPE_GIVEN = 1;

    /** A source reached through an import, include or redefine. */
    public static final int TYPE_IMPORT = 2;

    /**
     * Each field takes the next id in declaration order, and the rows of getSchema list the keys
     * in that same order.
     */
    private int SOURCE = nextID();             // String
    private int ORIGINAL_SOURCE = nextID();    // byte[]
    private int URL = nextID();                // String
    private int USAGE = nextID();              // String
    private int TYPE = nextID();               // Integer
    private int NAMESPACE = nextID();          // String
    private int SCHEMA_VERSION = nextID();     // String
    private int CHAMELEON_NS = nextID();       // String
    private int REDEF_PATH = nextID();         // String
    private int REDEFINE_TARGET = nextID();    // Boolean
    private int CONTAINS_REDEFINE = nextID();  // Boolean
    private int SCHEMA_LOCATION = nextID();    // String

    private static Object[][] getSchema()
    {
        return new Object[][] {
            {"source", null}, {"originalSource", null}, {"url", null}, {"usage", null},
            {"type", null}, {"namespace", null}, {"schemaVersion", null}, {"chameleonNS", null},
            {"redefPath", null}, {"redefineTarget", null}, {"containsRedefine", null},
            {"schemaLocation", null}
        };
    }

    public XSDSource()
    {
        super(getSchema());
    }

    /**
     * A source from its text; the URL is also its usage.
     */
    public static XSDSource create(String source, int type, String url)
    {
        XSDSource xs = new XSDSource();
        xs.setSource(source);
        xs.setType(type);
        xs.setURL(url);
        // The usage starts equal to the URL, so it identifies the source until it is set
        // otherwise.
        xs.setUsage(url);
        return xs;
    }

    public String getSource()
    {
        Object o = get(SOURCE);
        // A byte array in the slot is decoded as UTF-8 rather than cast to String.
        if (o instanceof byte[]) {
            return new String((byte[])o, java.nio.charset.StandardCharsets.UTF_8);
        }
        return (String)o;
    }

    public void setSource(String source)
    {
        set(SOURCE, source);
    }

    public byte[] getOriginalSource()
    {
        return (byte[])get(ORIGINAL_SOURCE);
    }

    public void setOriginalSource(byte[] source)
    {
        set(ORIGINAL_SOURCE, source);
    }

    public String getURL()
    {
        return (String)get(URL);
    }

    public void setURL(String url)
    {
        set(URL, url);
    }

    /**
     * The usage identifies the source; it defaults to the URL.
     */
    public String getUsage()
    {
        String usage = (String)get(USAGE);
        // Falls back to the URL when no usage is set.
        return usage != null ? usage : getURL();
    }

    public void setUsage(String usage)
    {
        set(USAGE, usage);
    }

    /**
     * TYPE_GIVEN or TYPE_IMPORT; TYPE_GIVEN when unset.
     */
    public int getType()
    {
        Object t = get(TYPE);
        if (t instanceof Integer) {
            return ((Integer)t).intValue();
        }
        // A string value, as copied in from an IData, is parsed; a non-numeric one throws
        // NumberFormatException.
        if (t instanceof String) {
            return Integer.parseInt((String)t);
        }
        // Unset, or a value of any other type, counts as given.
        return TYPE_GIVEN;
    }

    public void setType(int type)
    {
        set(TYPE, Integer.valueOf(type));
    }

    public String getTargetNamespace()
    {
        return (String)get(NAMESPACE);
    }

    public void setNamespace(String namespace)
    {
        set(NAMESPACE, namespace);
    }

    /**
     * The namespace of the schema element (the XML Schema version).
     */
    public String getSchemaVersion()
    {
        return (String)get(SCHEMA_VERSION);
    }

    public void setSchemaVersion(String version)
    {
        set(SCHEMA_VERSION, version);
    }

    /**
     * For a schema without a target namespace that is included, the target
     * namespace of the including schema.
     */
    public String getChameleonNS()
    {
        return (String)get(CHAMELEON_NS);
    }

    public void setChameleonNS(String namespace)
    {
        set(CHAMELEON_NS, namespace);
    }

    /**
     * For a source that is redefined: the redefine path (see
     * redefSubpathName) of the redefine that names it.
     */
    public String getRedefPath()
    {
        return (String)get(REDEF_PATH);
    }

    public void setRedefPath(String path)
    {
        set(REDEF_PATH, path);
    }

    public boolean isRedefineTarget()
    {
        // Accepts a Boolean or the string "true"; anything else, null included, reads as false.
        return Boolean.TRUE.equals(get(REDEFINE_TARGET)) || "true".equals(get(REDEFINE_TARGET));
    }

    public void setRedefineTarget(boolean flag)
    {
        set(REDEFINE_TARGET, Boolean.valueOf(flag));
    }

    public boolean containsRedefine()
    {
        // Read the same way as isRedefineTarget.
        return Boolean.TRUE.equals(get(CONTAINS_REDEFINE)) || "true".equals(get(CONTAINS_REDEFINE));
    }

    public void setContainsRedefine(boolean flag)
    {
        set(CONTAINS_REDEFINE, Boolean.valueOf(flag));
    }

    /**
     * The schemaLocation by which another source named this one, if any.
     */
    public String getSchemaLocation()
    {
        return (String)get(SCHEMA_LOCATION);
    }

    public void setSchemaLocation(String schemaLocation)
    {
        set(SCHEMA_LOCATION, schemaLocation);
    }

    /**
     * The path of a redefine: the location it names, resolved against the
     * usage of the redefining source.
     */
    public static String redefSubpathName(String usage, String schemaLocation)
    {
        // Same as resolve, so a null location gives back the usage.
        return resolve(usage, schemaLocation);
    }

    /**
     * The name a redefined component gets in the redefined source, so that
     * the redefinition can keep the original name.
     */
    public static String redefTypeName(String redefPath, String target)
    {
        // The hex hash of the path keeps names from different redefines apart, and a null path
        // hashes as 0. A path hashing to 255 turns target "T" into "T_redefined_ff", and a hash of
        // -1 gives "ffffffff".
        return target + "_redefined_" + Integer.toHexString(redefPath == null ? 0 : redefPath.hashCode());
    }

    /**
     * The location resolved against a base URI (the location alone when it
     * cannot be resolved).
     */
    public static String resolve(String base, String location)
    {
        // A null location gives back the base unchanged.
        if (location == null) {
            return base;
        }
        try {
            // Without a base, the location is only parsed, not resolved.
            if (base == null) {
                return new URI(location).toString();
            }
            // For example, base a/b/main.xsd with location inc.xsd gives a/b/inc.xsd.
            return new URI(base).resolve(new URI(location)).toString();
        } catch (Exception e) {
            // A malformed base or location gives back the location as it was given.
            return location;
        }
    }
}
