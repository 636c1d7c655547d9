package com.wm.app.repov4.server;

import com.wm.app.repov4.IRepoEventListener;
import com.wm.app.repov4.RepositoryDeadlockException;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoJNDINameParser;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.driver.queue.data.DataQueue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public abstract class RepoServerBase implements IRepoServerChangeEvents {

    /**
     * Holds RepoChangeEvent records between fireEvent and the dispatch thread.
     */
    private DataQueue _eventQueue = null;
    /**
     * Maps "path_ACTION" strings to RepoRegisteredEvent entries.
     */
    private Hashtable _registeredEvents = new Hashtable();
    protected RepoEventManager _eventManager = null;

    /**
     * Bit values that can be combined in the act argument of the register and unregister methods,
     * e.g. ADD | CHANGE = 5.
     */
    public static final int ADD = 1;
    public static final int DELETE = 2;
    public static final int CHANGE = 4;

    protected static String EXCP001 = "BAR.0017.0700";

    /**
     * The dispatch thread is a daemon, so it does not keep the JVM alive. An InterruptedException
     * during setup is reported as RepositoryDeadlockException, and anything else under EXCP001.
     */
    public RepoServerBase() throws RepositoryException {
        try {
            _eventQueue = new DataQueue(RepoBasicData.create());
            _eventManager = new RepoEventManager();
            _eventManager.setDaemon(true);
            _eventManager.start();
        } // try
        catch (Exception e) {
            if (e instanceof InterruptedException)
                throw new RepositoryDeadlockException(e);
            else
                throw new RepositoryException(EXCP001, e);
        }
    }

    public void registerEventListener(String key, int act, IRepoEventListener handler) throws RepositoryException {
        boolean add = false;
        boolean delete = false;
        boolean change = false;

        int action = act;

        // The mask is decoded by subtraction from the highest flag: 7 registers CHANGE, DELETE and
        // ADD, 5 registers CHANGE then ADD, and 6 stops after DELETE. Values above 7 are not
        // masked, so 8 registers all three, while zero or negative registers nothing.
        if (action >= CHANGE) {
            registerEvent(key, CHANGE, handler);
            action -= CHANGE;
        }
        if (action >= DELETE) {
            registerEvent(key, DELETE, handler);
            action -= DELETE;
        }
        if (action >= ADD) {
            registerEvent(key, ADD, handler);
        }
    }

    private void registerEvent(String key, int action, IRepoEventListener handler) throws RepositoryException {
        synchronized (_registeredEvents) {
            RepoRegisteredEvent event = null;

            // An existing entry for the same path and action gains the handler; otherwise a new
            // entry is created.
            event = (RepoRegisteredEvent) _registeredEvents.get(getEventKey(key, action));
            if (event != null) {
                event.addHandler(handler);
            } else {
                _registeredEvents.put(getEventKey(key, action), new RepoRegisteredEvent(key, action, handler));
            }
        }
    }

    public void unregisterEventListener(String key, int act, IRepoEventListener handler) throws RepositoryException {
        boolean add = false;
        boolean delete = false;
        boolean change = false;

        int action = act;

        // Uses the same decoding as registerEventListener, so passing the same mask removes what
        // it added.
        if (action >= CHANGE) {
            unregisterEvent(key, CHANGE, handler);
            action -= CHANGE;
        }
        if (action >= DELETE) {
            unregisterEvent(key, DELETE, handler);
            action -= DELETE;
        }
        if (action >= ADD) {
            unregisterEvent(key, ADD, handler);
        }
    }

    public void unregisterAllEvents(IRepoEventListener handler) throws RepositoryException {
        synchronized (_registeredEvents) {
            // unregisterEvent re-enters the lock already held here, dropping the handler from each
            // entry and removing any entry it empties.
            Enumeration enumeration = _registeredEvents.elements();
            while (enumeration.hasMoreElements()) {
                RepoRegisteredEvent evt = (RepoRegisteredEvent) enumeration.nextElement();
                unregisterEvent(evt.getKey(), evt.getAction(), handler);
            }
        }
    }

    private void unregisterEvent(String key, int action, IRepoEventListener handler) throws RepositoryException {
        synchronized (_registeredEvents) {
            RepoRegisteredEvent event = null;

            String eventKey = getEventKey(key, action);
            event = (RepoRegisteredEvent) _registeredEvents.get(eventKey);
            if (event != null) {
                event.removeHandler(handler);

                Vector handlers = event.getHandlers();
                // Emptied entries are removed because eventMatch stops at the first entry it
                // finds; an empty one would match and hide wildcard registrations higher up the
                // path.
                if (handlers.size() == 0)
                    _registeredEvents.remove(eventKey);
            }
        }
    }

    /**
     * Builds the registration key format from an event, e.g. path "a/b" with action "DELETE" gives
     * "a/b_DELETE". A missing field becomes the text "null", so an event matches only when its
     * action string equals one of the suffixes produced below.
     */
    private String getEventKey(IData event) {
        IDataCursor cursor = event.getCursor();
        String key = null;
        String action = null;

        if (cursor.first("path"))
            key = (String) cursor.getValue();
        if (cursor.first("action"))
            action = (String) cursor.getValue();
        cursor.destroy();
        return new String(key + "_" + action);
    }

    private String getEventKey(String key, int act) {
        String action = "ADD";

        // Any act other than exactly CHANGE or DELETE, including a combined mask, maps to ADD.
        if (act == CHANGE)
            action = "CHANGE";
        else if (act == DELETE)
            action = "DELETE";
        return new String(key + "_" + action);
    }

    public void fireEvent(IData event) {
        synchronized (_eventQueue) {
            try {
                // Null events are ignored and enqueue failures are swallowed, so a caller never
                // learns that an event was dropped.
                if (event != null)
                    _eventQueue.enqueue(new RepoChangeEvent(event));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike the public overload, this accepts a RepoChangeEvent with a null payload, which the
     * dispatch thread treats as its stop signal.
     */
    void fireEvent(RepoChangeEvent splEvent) {
        synchronized (_eventQueue) {
            try {
                _eventQueue.enqueue(splEvent);
            } catch (Exception e) {
            }
        }
    }

    public void shutdown() {
        if (_eventManager != null)
            _eventManager.shutdown();
        // Clearing the reference makes a second shutdown do nothing.
        _eventManager = null;
    }

    class RepoEventManager extends Thread {
        boolean _state = true;
        RepoChangeEvent event = null;

        public RepoEventManager() {
        }

        public void shutdown() {
            // An interrupt that surfaces as an exception in the loop ends it through the cleared
            // flag; otherwise the null-payload sentinel makes run break.
            _state = false;
            this.interrupt();
            RepoServerBase.this.fireEvent(new RepoChangeEvent(null));
        }

        public void run() {
            while (_state) {
                try {
                    // Exceptions from the dequeue or from a handler are swallowed and the loop
                    // goes on while the flag is set. A handler that throws skips the remaining
                    // handlers for that event.
                    event = (RepoChangeEvent) _eventQueue.dequeueCommit(0);
                    if (event.getEvent() != null) {
                        // Handlers run with the registration lock held, so registration calls from
                        // other threads wait until dispatch of this event ends.
                        synchronized (_registeredEvents) {
                            RepoRegisteredEvent regEvent = eventMatch(event);
                            if (regEvent != null) {
                                // The copy keeps iteration intact if a handler, running on this
                                // thread with the lock held, registers or unregisters listeners on
                                // the same entry.
                                Vector handlers = (Vector) regEvent.getHandlers().clone();
                                for (int i = 0, size = handlers.size(); i < size; i++) {
                                    IRepoEventListener listener = (IRepoEventListener) handlers.elementAt(i);
                                    listener.handleEvent(event.getEvent());
                                }
                            }
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Returns the exact path-and-action entry when present, else the nearest ancestor wildcard
         * entry, else the result of the last lookup, which may be null.
         */
        private RepoRegisteredEvent eventMatch(RepoChangeEvent event) {
            RepoRegisteredEvent regEvent = null;
            String key = null;
            String wildkey = null;
            NameParser jndiParser = new RepoJNDINameParser();
            Name parsedKey = null;

            try {
                key = getEventKey(event.getEvent());
                regEvent = (RepoRegisteredEvent) _registeredEvents.get(key);
                wildkey = event.getKey();
                // If parsing throws NamingException, the result of the exact-key lookup alone is
                // returned.
                parsedKey = jndiParser.parse(wildkey);
                // walk up the path looking for a "<parent>/*" wildcard registration
                do {
                    if (regEvent != null) {
                        return regEvent;
                    }
                    if (parsedKey.size() > 0) {
                        parsedKey.remove(parsedKey.size() - 1);
                        wildkey = parsedKey.toString();
                    }
                    if (wildkey.length() > 0) {
                        wildkey = wildkey + "/";
                    }
                    regEvent = (RepoRegisteredEvent) _registeredEvents.get(wildkey + "*_" + event.getAction());
                } while (parsedKey.size() != 0);
            } catch (NamingException e) {
            }
            return regEvent;
        }
    }

    class RepoRegisteredEvent {
        String _key;
        int _action;
        /**
         * Handlers in registration order; getHandlers exposes this live Vector, which is why
         * dispatch iterates a copy.
         */
        Vector _handlers = new Vector();

        public RepoRegisteredEvent(String key, int action, IRepoEventListener handler) {
            _key = key;
            _action = action;
            _handlers.addElement(handler);
        }

        String getKey() {
            return _key;
        }

        int getAction() {
            return _action;
        }

        Vector getHandlers() {
            return _handlers;
        }

        void addHandler(IRepoEventListener handler) {
            // Duplicates are detected by equals, so a listener registered twice for the same entry
            // is called once per event.
            if (!_handlers.contains(handler))
                _handlers.addElement(handler);
        }

        void removeHandler(IRepoEventListener handler) {
            _handlers.removeElement(handler);
        }
    }

    class RepoChangeEvent {
        /**
         * A null payload marks the stop sentinel; the dispatch loop calls getKey and getAction
         * only for events that carry one.
         */
        IData _event;

        public RepoChangeEvent(IData event) {
            _event = event;
        }

        IData getEvent() {
            return _event;
        }

        /**
         * Reads the "path" field, or returns null when it is absent.
         */
        String getKey() {
            IDataCursor cursor = _event.getCursor();
            String key = null;

            if (cursor.first("path"))
                key = (String) cursor.getValue();
            cursor.destroy();
            return key;
        }

        String getAction() {
            IDataCursor cursor = _event.getCursor();
            String action = null;

            if (cursor.first("action"))
                action = (String) cursor.getValue();
            cursor.destroy();
            return action;
        }
    }
}
