package com.wm.driver.queue.data.resources;

import java.util.ListResourceBundle;

/**
 * Exception message bundle for the keyed data queue. Keys have the form BAQ.group.number, as the
 * FSData bundle's; placeholders start at {2}.
 */
public class QueueDataExcpMsgs extends ListResourceBundle
{
    public Object [][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a message key, then its text.
     */
    static final Object [][] contents =
    {
        { "BAQ.0002.0000", "Wrapped Exception:" },
        { "BAQ.0003.0001", "A transaction is already joined to the queue" },
    };
}
