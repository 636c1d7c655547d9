/*
 * A subtype of FSException that adds no state or behaviour: each constructor passes its arguments
 * unchanged to the FSException constructor with the same parameter list. A catch clause that names
 * this type selects only these exceptions, while they still carry the same id, codes, parameters,
 * message text and cause as any FSException.
 */
package com.wm.driver.data.fs;

public class FSExceptionWarning extends FSException
{
    public FSExceptionWarning()
    {
        super();
    }

    public FSExceptionWarning(String id)
    {
        super(id);
    }

    public FSExceptionWarning(String id, int errorCode, int reasonCode)
    {
        super(id, errorCode, reasonCode);
    }

    public FSExceptionWarning(String id, String[] parms)
    {
        super(id, parms);
    }

    public FSExceptionWarning(String id, int errorCode, int reasonCode, String[] parms)
    {
        super(id, errorCode, reasonCode, parms);
    }

    public FSExceptionWarning(String id, String dfltMsg)
    {
        super(id, dfltMsg);
    }

    public FSExceptionWarning(String id, String[] parms, String dfltMsg)
    {
        super(id, parms, dfltMsg);
    }

    public FSExceptionWarning(String id, int errorCode, int reasonCode, String[] parms, String dfltMsg)
    {
        super(id, errorCode, reasonCode, parms, dfltMsg);
    }

    public FSExceptionWarning(String id, Throwable excpt)
    {
        super(id, excpt);
    }

    public FSExceptionWarning(String id, String[] parms, Throwable excpt)
    {
        super(id, parms, excpt);
    }

    public FSExceptionWarning(String id, String dfltMsg, Throwable excpt)
    {
        super(id, dfltMsg, excpt);
    }

    public FSExceptionWarning(String id, String[] parms, String dfltMsg, Throwable excpt)
    {
        super(id, parms, dfltMsg, excpt);
    }

    /**
     * This is the widest form, taking the id, the error and reason codes, the message parameters,
     * the default message and the underlying cause together.
     */
    public FSExceptionWarning(String id, int errorCode, int reasonCode, String[] parms, String dfltMsg, Throwable excpt)
    {
        super(id, errorCode, reasonCode, parms, dfltMsg, excpt);
    }
}
