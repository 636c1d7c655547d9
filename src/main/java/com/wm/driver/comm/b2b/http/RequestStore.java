package com.wm.driver.comm.b2b.http;

import java.util.List;
import java.util.Vector;

/**
 * Class used to store the Http Incoming Requests.
 *
 */
public class RequestStore
    {
    private List requestStore;

    /**
     * Create the list structure with an initial capacity of 11
     */
    public RequestStore()
        {
        this(11);
        }

    /**
     * Create the list structure with the provided initial capacity
     * @param size the number of entries to allocate initially the list
     */
    public RequestStore(int size)
        {
        requestStore = new Vector(size);
        }

    /**
     * Put a message on the tail of the list
     * @param message message to insert
     */
    public void putMessage(Object message)
        {
        // Holding the list's lock for notify wakes one thread blocked in getMessage.
        synchronized (requestStore)
            {
            requestStore.add(message);
            requestStore.notify();
            }
        }

    /**
     * Gets the first message on the list, waiting once if none is available.
     * @return message the message we found on the list, or null if none arrived
     * @param waitTime the number of milliseconds to wait for a message (0=infinite wait)
     */
    public Object getMessage(long waitTime)
        {
        // Waits at most once: a timeout, a spurious wakeup or an interrupt with the list still
        // empty returns null instead of waiting again. A wait of 0 blocks until notified.
        synchronized (requestStore)
            {
            while (requestStore.isEmpty())
                {
                try
                    {
                    requestStore.wait(waitTime);
                    }
                catch (InterruptedException ie)
                    {
                    // Ignored
                    }
                if (requestStore.isEmpty() == false)
                    {
                    // got a message
                    break;
                    }
                else
                    {
                    // wait ended without a message
                    return null;
                    }
                }
            // Messages are removed from the head, so the order is first in, first out.
            return requestStore.remove(0);
            }
        }

    /**
     * Indicates if there is a message in the list
     * @return true message available; false no messages present
     */
    public boolean isMessageAvailable()
        {
        boolean retVal = false;
        synchronized (requestStore)
            {
            // The result can be stale as soon as the lock is released; getMessage may still return
            // null, or block when given 0.
            retVal = !requestStore.isEmpty();
            }
        return retVal;
        }

    /**
     * Returns String Description for this List
     */
    public String toString()
        {
        return requestStore.toString();
        }
    }
