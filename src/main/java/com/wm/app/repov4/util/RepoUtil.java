/*
 * Static helpers used around repository calls: wrapping server-side objects in client or remote
 * wrappers, unwrapping them again, and validating keys, version numbers, event action values and
 * host:port URLs. Each wrap or unwrap step tests the object's type with instanceof and returns the
 * argument unchanged when nothing matches. Every failed validation throws RepositoryException with
 * a message code from the fields below, an optional argument array and a default message.
 */
package com.wm.app.repov4.util;

import com.softwareag.net.IPAddressUtil;
import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.client.IRepoSession;
import com.wm.app.repov4.client.LocalRepoData;
import com.wm.app.repov4.client.LocalRepoDirectory;
import com.wm.app.repov4.client.LocalRepoQueue;
import com.wm.app.repov4.client.LocalRepoSession;
import com.wm.app.repov4.client.RemoteRepoData;
import com.wm.app.repov4.client.RemoteRepoDirectory;
import com.wm.app.repov4.client.RemoteRepoQueue;
import com.wm.app.repov4.client.RemoteRepoServer;
import com.wm.app.repov4.client.RemoteRepoSession;
import com.wm.app.repov4.client.RemoteRepoValueReference;
import com.wm.app.repov4.server.IRemoteRepoServerData;
import com.wm.app.repov4.server.IRemoteRepoServerDirectory;
import com.wm.app.repov4.server.IRemoteRepoServerQueue;
import com.wm.app.repov4.server.IRemoteRepoServerValueReference;
import com.wm.app.repov4.server.IRepoServerData;
import com.wm.app.repov4.server.IRepoServerDirectory;
import com.wm.app.repov4.server.IRepoServerQueue;
import com.wm.app.repov4.server.RemoteRepoServerDataImpl;
import com.wm.app.repov4.server.RemoteRepoServerDirectoryImpl;
import com.wm.app.repov4.server.RemoteRepoServerQueueImpl;
import com.wm.app.repov4.server.RemoteRepoServerValueReferenceImpl;
import com.wm.app.repov4.server.RepoServerData;
import com.wm.app.repov4.server.RepoServerDirectory;
import com.wm.app.repov4.server.RepoServerQueue;

import java.util.StringTokenizer;

public abstract class RepoUtil {

    /**
     * Message codes passed to RepositoryException together with a default text.
     */
    private static String EXCP001 = "BAR.0014.0400";
    private static String EXCP004 = "BAR.0014.0403";
    private static String EXCP005 = "BAR.0014.0404";
    private static String EXCP028 = "BAR.0010.0028";
    private static String EXCP029 = "BAR.0010.0029";
    private static String EXCP510 = "BAR.0015.0510";

    /**
     * The first matching type decides the wrapper. Remote wrappers need a RemoteRepoSession and
     * local ones a LocalRepoSession, otherwise the session cast throws ClassCastException; ref is
     * used only for remote wrappers.
     */
    public static Object checkReturnObject(Object object, RemoteRepoServer ref, IRepoSession ses)
        throws RepositoryException {
        Object value = object;

        if (object instanceof IRemoteRepoServerData) {
            value = new RemoteRepoData((IRemoteRepoServerData) object, ref, (RemoteRepoSession) ses);
        } else if (object instanceof IRemoteRepoServerDirectory) {
            value = new RemoteRepoDirectory((IRemoteRepoServerDirectory) object, ref, (RemoteRepoSession) ses);
        } else if (object instanceof IRemoteRepoServerQueue) {
            value = new RemoteRepoQueue((IRemoteRepoServerQueue) object, ref, (RemoteRepoSession) ses);
        } else if (object instanceof IRepoServerData) {
            value = new LocalRepoData((IRepoServerData) object, (LocalRepoSession) ses);
        } else if (object instanceof IRepoServerQueue) {
            // The queue and directory cases cast to the concrete server classes, so another
            // implementation of those interfaces throws ClassCastException.
            value = new LocalRepoQueue((RepoServerQueue) object, (LocalRepoSession) ses);
        } else if (object instanceof IRepoServerDirectory) {
            value = new LocalRepoDirectory((RepoServerDirectory) object, (LocalRepoSession) ses);
        }

        return value;
    }

    /**
     * Directories are refused outright; the local wrapper checks test the argument, while the
     * remote checks test the value produced so far.
     */
    public static Object validateObject(Object object) throws RepositoryException {
        Object value = object;

        if (object instanceof IRepoDirectory) {
            throw new RepositoryException(EXCP001, null, "Illegal argument, Repository Directory object can not be stored");
        }

        if (object instanceof LocalRepoQueue) {
            value = ((LocalRepoQueue) value).getObject();
        }

        if (object instanceof LocalRepoData) {
            value = ((LocalRepoData) value).getObject();
        }

        if (value instanceof RemoteRepoData) {
            value = ((RemoteRepoData) value).getObject();
        }

        if (value instanceof RemoteRepoQueue) {
            value = ((RemoteRepoQueue) value).getObject();
        }

        if (value instanceof RemoteRepoValueReference) {
            value = ((RemoteRepoValueReference) value).getObject();
        }

        return value;
    }

    /**
     * Each cast names the implementation class, so any other implementation of these remote
     * interfaces throws ClassCastException.
     */
    public static Object checkRemoteObj(Object obj) throws RepositoryException {
        Object object = obj;

        if (object instanceof IRemoteRepoServerData) {
            object = ((RemoteRepoServerDataImpl) object).getObject();
        }

        if (object instanceof IRemoteRepoServerQueue) {
            object = ((RemoteRepoServerQueueImpl) object).getObject();
        }

        if (object instanceof IRemoteRepoServerDirectory) {
            object = ((RemoteRepoServerDirectoryImpl) object).getObject();
        }

        if (object instanceof IRemoteRepoServerValueReference) {
            object = ((RemoteRepoServerValueReferenceImpl) object).getObject();
        }

        return object;
    }

    /**
     * Reverse of checkRemoteObj: concrete server objects are wrapped in remote implementations,
     * and anything else is returned as given.
     */
    public static Object checkRemoteReturnObject(Object object) throws RepositoryException {
        Object value = object;

        if (object instanceof RepoServerData) {
            value = new RemoteRepoServerDataImpl((IRepoServerData) object);
        }

        if (object instanceof RepoServerQueue) {
            value = new RemoteRepoServerQueueImpl((IRepoServerQueue) object);
        }

        if (object instanceof RepoServerDirectory) {
            value = new RemoteRepoServerDirectoryImpl((IRepoServerDirectory) object);
        }

        return value;
    }

    public static void validateRepoKey(String key) throws RepositoryException {
        // A whitespace-only key passes, since only null and length zero are rejected.
        if ((key == null) || ((key != null) && (key.length() == 0))) {
            throw new RepositoryException(EXCP004, null, "Illegal argument, key must be specified");
        }
    }

    public static void validateVersion(int number) throws RepositoryException {
        // Version numbers must be positive: 0 and -2 are rejected, 1 is accepted.
        if (number <= 0) {
            String[] objArray1 = {Integer.toString(number)};
            throw new RepositoryException(EXCP028, objArray1, "Directory: invalid version number {2}");
        }
    }

    public static void validateRelativeVersion(int number) throws RepositoryException {
        // Relative version numbers must be zero or negative: 0 and -3 pass, 1 is rejected.
        if (number > 0) {
            String[] objArray1 = {Integer.toString(number)};
            throw new RepositoryException(EXCP029, objArray1, "Directory: invalid Relative version number {2}");
        }
    }

    /**
     * Accepts any key, including null, without throwing.
     */
    public static void validateCursorKey(String key) throws RepositoryException {
    }

    public static void validateAction(int action) throws RepositoryException {
        int actArg = action;
        boolean add = false;
        boolean delete = false;
        boolean change = false;

        // Each test compares the original argument, not the remainder, and subtracts the constant
        // from the remainder when the argument reaches it.
        if (actArg >= IRepository.CHANGE_EVENT) {
            change = true;
            action -= IRepository.CHANGE_EVENT;
        }

        if (actArg >= IRepository.DELETE_EVENT) {
            delete = true;
            action -= IRepository.DELETE_EVENT;
        }

        if (actArg >= IRepository.ADD_EVENT) {
            add = true;
            action -= IRepository.ADD_EVENT;
        }

        // A positive remainder left over, or no flag set at all, rejects the value; for example,
        // any value below all three constants sets no flag and throws.
        if ((action > 0) || ((!add) && (!delete) && (!change))) {
            throw new RepositoryException(EXCP005, null, "Illegal argument, action must be ADD, DELETE, or CHANGE");
        }
    }

    public static void validateUrl(String url) throws RepositoryException {
        // A null or empty URL is accepted without further checks.
        if ((url == null) || ((url != null) && (url.length() == 0))) {
            return;
        }

        StringTokenizer st = new StringTokenizer(url.trim(), ":");

        // Tokens come from the trimmed text split on colons, so a URL made only of colons and
        // spaces has none and is rejected.
        if (!st.hasMoreElements()) {
            String[] objArray1 = {url};
            throw new RepositoryException(EXCP510, objArray1, "Invalid URL \"{2}\" specified");
        }

        // The host and port are split from the untrimmed URL; element 0 is the host and element 1
        // the port.
        String[] hostPortArray = IPAddressUtil.splitHostAndPortString(url);

        if ((hostPortArray[0] == null) || (hostPortArray[0].isEmpty())) {
            String[] objArray1 = {url};
            throw new RepositoryException(EXCP510, objArray1, "Invalid URL \"{2}\" specified");
        } else {
            // The host local needs no port and ends validation here.
            if (hostPortArray[0].equals("local") == true) {
                return;
            }
        }

        if ((hostPortArray[1] == null) || (hostPortArray[1].isEmpty())) {
            String[] objArray1 = {url};
            throw new RepositoryException(EXCP510, objArray1, "Invalid URL \"{2}\" specified");
        } else {
            try {
                // Only parseability is checked: any text the Integer constructor accepts, such as
                // a negative number, passes, while text like abc is rejected.
                new Integer(hostPortArray[1]);
            } catch (Exception Ex) {
                String[] objArray1 = {url};
                throw new RepositoryException(EXCP510, objArray1, "Invalid URL \"{2}\" specified");
            }
        }
    }
}
