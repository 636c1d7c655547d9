// Stand-in for the IAIK SSL library's ordered cipher suite list (iaik.security.ssl.CipherSuiteList).
package iaik.security.ssl;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

public class CipherSuiteList {
    private final List<CipherSuite> suites = new ArrayList<CipherSuite>();

    public CipherSuiteList() {
    }

    /** An empty list; the argument only sizes it. */
    public CipherSuiteList(int capacity) {
    }

    public CipherSuiteList(CipherSuite[] suites) {
        add(suites);
    }

    public CipherSuiteList(CipherSuiteList list) {
        suites.addAll(list.suites);
    }

    public void add(CipherSuite suite) {
        if (!suites.contains(suite))
            suites.add(suite);
    }

    public void add(CipherSuite[] list) {
        for (int i = 0; i < list.length; i++)
            add(list[i]);
    }

    /** Adds the suites, keeping the list ordered by key length, longest first. */
    public void insertSorted(CipherSuite[] list) {
        for (int i = 0; i < list.length; i++) {
            if (suites.contains(list[i]))
                continue;
            int at = 0;
            while (at < suites.size() && suites.get(at).getKeyLength() >= list[i].getKeyLength())
                at++;
            suites.add(at, list[i]);
        }
    }

    public boolean remove(CipherSuite suite) {
        return suites.remove(suite);
    }

    public int size() {
        return suites.size();
    }

    public CipherSuite elementAt(int index) {
        return suites.get(index);
    }

    public CipherSuite[] toArray() {
        return suites.toArray(new CipherSuite[suites.size()]);
    }

    /** Removes the suites that the JDK's JSSE does not support. */
    public void ensureAvailable() {
        try {
            // Here a suite counts as available only if the JDK's default JSSE context lists its
            // name; IAIK's own engine decides availability itself, so results follow the JDK in
            // use.
            List<String> supported = Arrays.asList(SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites());
            for (int i = suites.size() - 1; i >= 0; i--)
                if (!supported.contains(suites.get(i).getName()))
                    suites.remove(i);
        } catch (NoSuchAlgorithmException e) {
            suites.clear();
        }
    }

    public String toString() {
        return suites.toString();
    }
}
