/*
 * Holds the parts of a service method (name, source body, imports, signature, specification,
 * subtype, sigtype and stateless flag) and converts them to and from Values. getValues first
 * passes the body through a unicode escape or unescape step, then Base64-encodes it when the
 * encoded flag is set, using the UTF-8 variant when encodeUtf8 is set. setValues undoes the Base64
 * step using the encoded flag already on the object, so that flag has to be in place before
 * setValues runs. Instances sort by name through compare.
 */
package com.wm.app.b2b.util;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Vector;

public class MethodInfo implements ValuesCodable, Sortable
{

    String name;
    String body;
    String[] imports;
    NSSignature sig;
    String spec;
    /**
     * When true, getValues Base64-encodes the body and setValues Base64-decodes it; setValues
     * resets it to true after reading.
     */
    boolean encoded;
    /**
     * Picks in getValues between EncUtil.decodeUnicode (true) and EncUtil.encodeUnicode (false,
     * the default) for the body.
     */
    boolean decode = false;
    boolean encodeUtf8;
    String subtype;
    String sigtype;
    boolean stateless;

    public static final String KEY_NAME = "name";
    public static final String KEY_BODY = "body";
    public static final String KEY_IMPORTS = "imports";
    public static final String KEY_SIGNATURE = "sig";
    public static final String KEY_SPECIFICATION = "spec";
    public static final String KEY_SUBTYPE = "subtype";
    public static final String KEY_SIGTYPE = "sigtype";
    public static final String KEY_STATELESS = "stateless";
    public static final String KEY_ENCODEUTF8 = "encodeutf8";

    public MethodInfo(String body, String[] imports)
    {
       this(null,body,imports);
    }

    public MethodInfo(String name, String body, String[] imports)
    {
        this.name = name;
        this.body = body;
        this.imports = imports;
        this.encoded = true;
        this.encodeUtf8 = false;
    }

    public MethodInfo(Values val)
    {
        this(val, true);
    }

    /**
     * The flag is stored before setValues because setValues reads it to decide whether KEY_BODY
     * holds Base64 text; pass false when the Values carries the body as plain text.
     */
    public MethodInfo(Values val, boolean encoded)
    {
        this.encoded = encoded;
        setValues(val);
    }

    public String getName()
    {
        return name;
    }

    public String getSource()
    {
        return body;
    }

    public String[] getImports()
    {
        return imports;
    }

    public boolean isEncoded()
    {
        return encoded;
    }

    public boolean isEncodeUtf8()
    {
        return encodeUtf8;
    }

    public NSSignature getSignature()
    {
        return sig;
    }

    public String getSpecification()
    {
        return spec;
    }

    public String getServiceSubtype() {
        return subtype;
    }

    public String getServiceSigtype() {
        return sigtype;
    }

    public boolean isStateless() {
        return stateless;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSource(String body)
    {
        this.body = body;
    }

    public void setImports(String[] imports)
    {
        this.imports = imports;
    }

    public void setEncoded(boolean encoded)
    {
        this.encoded = encoded;
    }

    public void setDecodeUnicode(boolean decode)
    {
        this.decode = decode;
    }

    public void setEncodeUtf8(boolean encodeUtf8)
    {
       this.encodeUtf8 = encodeUtf8;
    }

    public void setSignature(NSSignature sig)
    {
        this.sig = sig;
    }

    public void setSpecification(String spec)
    {
        this.spec = spec;
    }

    public void setServiceSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setServiceSigtype(String sigtype) {
        this.sigtype = sigtype;
    }

    public void setStateless(boolean stateless) {
        this.stateless = stateless;
    }

    /**
     * Orders by name only; a non-MethodInfo argument or a null name on either side counts as equal
     * (0). With reverse set the sign flips, so names "a" and "b" give a negative result normally
     * and a positive one reversed. The which argument is not used.
     */
    public int compare(Sortable compare, boolean reverse, int which)
    {
        if (compare == null || !(compare instanceof MethodInfo))
            return 0;

        if (name == null)
        {
           return 0;
        }

        if (((MethodInfo)compare).name == null)
        {
           return 0;
        }

        int ret = name.compareTo(((MethodInfo)compare).name);

        if (reverse)
            ret = 0 - ret;

        return ret;
    }

    /**
     * Writes name, the flattened signature, spec, subtype, sigtype, the encodeutf8 flag as the
     * string "true" or "false", and the body.
     */
    public Values getValues()
    {
        Object[][] pairs =
        {
            {KEY_NAME, name},
            {KEY_SIGNATURE, encodeSig(sig)},
            {KEY_SPECIFICATION, spec},
            {KEY_SUBTYPE, subtype},
            {KEY_SIGTYPE, sigtype},
            {KEY_ENCODEUTF8, encodeUtf8 ? "true" : "false"}
        };

        Values v = new Values(pairs);

        // BODY is different
        String body = this.body;
        // A null body skips the unicode step; the Base64 choice below follows the encoded and
        // encodeUtf8 flags.
        if (body != null)
        {
           if (!decode)
              body = EncUtil.encodeUnicode(body);
           else
              body = EncUtil.decodeUnicode(body);
        }

        if (encoded)
        {
           if (encodeUtf8)
           {
              v.put(KEY_BODY, Base64.encodeUTF8(body));
           }
           else
           {
              v.put(KEY_BODY, Base64.encode(body));
           }
        }
        else
            v.put(KEY_BODY, body);

        return v;
    }

    /**
     * Flattens input then output into one array of signature strings; returns null when the
     * signature is null or yields no lines.
     */
    String[] encodeSig(NSSignature sig)
    {
        if (sig == null) {
            return null;
        }

        Vector v = new Vector();
        // Starting at depth -1 keeps the top-level input or output record itself out of the list,
        // so its direct fields appear at depth 0.
        encodeField(v, sig.getInput(), -1, true);
        encodeField(v, sig.getOutput(), -1, false);
        if (v.size() == 0) {
            return null;
        }
        String[] s = new String[v.size()];
        v.copyInto(s);
        return s;
    }

    /**
     * Adds a field's line before walking its children depth-first. A record with fields a and b,
     * where b holds c, gives lines for a at depth 0, b at depth 0, then c at depth 1. Record
     * references are listed but not descended into.
     */
    void encodeField(Vector v, NSField field, int depth, boolean in)
    {
        if (field == null) {
            return;
        }
        if (field.getName() != null && depth >= 0) {
            v.addElement(field.getSigString(in, depth));
        }
        if (field instanceof NSRecord && !(field instanceof NSRecordRef)) {
            NSField[] f = ((NSRecord)field).getFieldNodes();
            if (f != null) {
                for (int i = 0; i < f.length; i++) {
                    encodeField(v, f[i], depth+1, in);
                }
            }
        }
    }

    public void setValues(Values val)
    {
        // A null Values changes only the encoded flag.
        if (val == null)
        {
            encoded = true;
            return;
        }

        name = val.getString(KEY_NAME);
        encodeUtf8 = val.getBoolean(KEY_ENCODEUTF8);

        // body can be encoded differently
        if (encoded)
        {
            if (encodeUtf8)
            {
               body = Base64.decodeUTF8(val.getString(KEY_BODY));
            }
            else
            {
               body = Base64.decode(val.getString(KEY_BODY));
            }
        }
        else
            body = val.getString(KEY_BODY);

        imports = (String[])val.get(KEY_IMPORTS);
        subtype = val.getString(KEY_SUBTYPE);
        sigtype = val.getString(KEY_SIGTYPE);
        String stStr = val.getString(KEY_STATELESS);
        // Only the text "yes", in any case, makes the method stateless; a missing key or other
        // text gives false.
        stateless = (stStr != null && stStr.equalsIgnoreCase("yes"));
        // Resetting to true means a later getValues Base64-encodes the body even if this object
        // was read from plain text.
        encoded = true; // internal values are always encoded
    }

    public void padBody()
    {
        body = Text.indent(body);
    }
}
