package com.wm.app.repov4;

import com.wm.data.IData;

/**
 * Callback interface used to receive updates on repository changes.
 * @see IRepository#registerEventListener(String,int,IRepoEventListener)
 */
public interface IRepoEventListener
{
    /** The following constants are keys into the IData passed to the
     *  handleEvent method.
     */

    /** (String) Identifies action that triggered the event */
    public static String ACTION = "action";

    /** (String) Name of the repository entry identified by the event */
    public static String TARGET = "target";

    /** (String) Name of the source operation that triggered the event */
    public static String OPERATION = "operation";

    /** (String) Path that was registered for this event */
    public static String REGISTERED_PATH = "path";

    /**
     * The event map uses the ACTION, TARGET, OPERATION and REGISTERED_PATH keys above;
     * REGISTERED_PATH holds the path given at registration, which may be "*", while TARGET names
     * the actual entry.
     */
    public void handleEvent(IData event);
}
