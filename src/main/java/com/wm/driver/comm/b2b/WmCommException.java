package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.io.comm.CommException;

/**
 * A failure reported by the remote node in a reply message. The remote error values
 * ($error, $errorType, ...) travel encoded in the reply and are kept here.
 */
public class WmCommException extends CommException
    {
    protected IData encodedError;

    public WmCommException(String s)
        {
        super(s);
        }

    public WmCommException(IData encodedError)
        {
        super(errorText(encodedError));
        this.encodedError = encodedError;
        }

    /**
     * @return the error values sent by the remote node, or null
     */
    public IData getEncodedError()
        {
        return encodedError;
        }

    private static String errorText(IData err)
        {
        Object o = null;
        // A null err, a missing $error and a null $error all fall back to the text "remote error".
        if (err != null)
            {
            com.wm.data.IDataCursor c = err.getCursor();
            if (c.first("$error"))
                o = c.getValue();
            // Released before returning, whether or not $error was found.
            c.destroy();
            }
        return (o == null) ? "remote error" : o.toString();
        }
    }
