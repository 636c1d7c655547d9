package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * <p>
 * The <code>NSSignature</code> class represents the fully resolved signature
 * of a service. A signature contains two of the following:
 * <ul>
 * <li><code>input</code> - the input signature for the service</li>
 * <li><code>output</code> - the output signature for the service</li>
 * </ul>
 * A null value for one of the signatures indicates that the signature
 * is not available. Both signatures may be null but <b>should not</b> be.
 * </p>
 *
 */
public class NSSignature
    implements ValuesCodable, IDataPortable
{
    Namespace ns;

    NSRecord input;
    NSRecord output;

    /**
     * The name of the resource bundle used to localized the exceptions
     * thrown by the NS* classes.
     */
    public static final String NS_EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.ns.resources.NSExceptionBundle";

    private NSSignature(Namespace ns, IData val)
    {
        this.ns = ns;
        setFromData(val);
    }

    private NSSignature(Namespace ns, Values val)
    {
        this.ns = ns;
        setValues(val);
    }

    public NSSignature(NSRecord in, NSRecord out)
    {
        this.input = in;
        this.output = out;
    }

    public static NSSignature create(Namespace ns, IData values)
    {
        // Returns null rather than an empty signature when there are no values, so callers must
        // null-check the result.
        return values == null ? null : new NSSignature(ns, values);
    }

    public static NSSignature create(Namespace ns, Values values)
    {
        return values == null ? null : new NSSignature(ns, values);
    }

    public NSRecord getInput()
    {
        return input;
    }

    public NSRecord getOutput()
    {
        return output;
    }

    public void setInput(NSRecord rec)
    {
        this.input = rec;
    }

    public void setOutput(NSRecord rec)
    {
        this.output = rec;
    }


    public static final String KEY_NSSi_IN = "sig_in";
    public static final String KEY_NSSi_OUT = "sig_out";


    /**
     * Convert this object to a new vals.
     *
     * @return The vals representing this object.
     * @see com.wm.util.coder.ValuesCodable;
     */
    public Values getValues()
    {
        Object[][] entries = {
                                 {KEY_NSSi_IN, getInput()},
                                 {KEY_NSSi_OUT, getOutput()}
                             };
        return new Values(entries);
    }

    /**
     * Fill the input and output signatures from the given vals.
     *
     * @param vals The vals holding the input and output signatures.
     */
    public void setValues(Values vals)
    {
        // A missing key yields null, so an absent signature half stays null instead of raising an
        // error.
        input = getAsRecord(vals.get(KEY_NSSi_IN));
        output = getAsRecord(vals.get(KEY_NSSi_OUT));
    }


    /**
     * Convert this object to a new IData.
     *
     * @return The IData representing this object.
     * @see com.wm.data.IDataPortable;
     */
    public IData getAsData()
    {
        Object in = getInput();
        Object out = getOutput();

        IData val = IDataFactory.create();
        IDataCursor ic = val.getCursor();
        // Null halves are left out instead of stored as null, so setFromData reads them back as
        // null through the missing key.
        if( in != null ) {
            ic.insertAfter( KEY_NSSi_IN, in );
        }
        if( out != null ) {
            ic.insertAfter( KEY_NSSi_OUT, out );
        }
        ic.destroy();
        return val;
    }

    public void setFromData( IData val )
    {

        IDataCursor ic = val.getCursor();
        try
        {
            input = getAsRecord( IDataUtil.get( ic, KEY_NSSi_IN ));
            output = getAsRecord( IDataUtil.get( ic, KEY_NSSi_OUT ));
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        ic.destroy();
    }


    private NSRecord getAsRecord( Object o )
    {
        // IData is rebuilt into a record through the namespace, an NSRecord passes as is, and any
        // other type is rejected with a localized message.
        if( o != null && !(o instanceof IData) ) {
            if( o instanceof NSRecord ) {
                return (NSRecord)o;
            }
            LocalizedExceptionInfo l
                = new LocalizedExceptionInfo(
                             NSExceptionBundle.class,
                             NSExceptionBundle.UNKNOWN_SIGNATURE,
                             null );
            throw new RuntimeException(l.formatMsgOnly());
        }
        // Also reached for null, so the result for an absent key depends on how NSField.create
        // handles a null IData.
        return (NSRecord)NSField.create(ns, (IData)o);
    }

    /**
     * Print out a String representation of an NSSignature.
     *
     * @return a string representation
     */
    public String toString()
    {
        return "in:" + getInput() + "/out:" + getOutput();
    }


    /**
     * Creates and returns a copy of this object.
     *
     * @see java.lang.Object#clone;
     */
    public Object clone()
    {
        try {
            // Shallow copy: the clone shares the same input and output records and namespace with
            // this signature.
            return super.clone();
        }
        catch(CloneNotSupportedException cnse) {
            return null;
        }
    }

    /**
     * Creates and returns a copy of this object. The input and output signatures
     * are also copied (deep copy).
     *
     * @see java.lang.Object#clone;
     */
    public Object deepClone()
    {
        try {
            // Shallow copy first, then each non-null record is replaced by its own deep copy so
            // edits to the clone do not reach this signature.
            NSSignature clone = (NSSignature)super.clone();
            if (clone.input != null) {
                clone.input = (NSRecord)clone.input.deepClone(true);
            }
            if (clone.output != null) {
                clone.output = (NSRecord)clone.output.deepClone(true);
            }
            return clone;
        }
        catch(CloneNotSupportedException cnse) {
            return null;
        }
    }

}
