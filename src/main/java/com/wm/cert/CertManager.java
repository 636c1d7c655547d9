package com.wm.cert;

import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager for X509 Certificates
 */
public final class CertManager
{
    private static Class providerCertClass;

    static Map<String,X509CertIf> trustedCAs;

    // Default implementation of X509 Certificate
    static final String DEF_PROVIDER = "com.wm.ext.iaik.IAIKCert";

    /**
     * Initialize the Certificate Manager.
     *
     * Provider is specified by property <code>watt.security.certProvider</code>.
     * If the property is not found or the provider is not available the default provider is used.
     * <p>
     * The default value is <code>com.wm.ext.iaik.IAIKCert</code>.
     */
    static {
        // Runs once when the class is first loaded, so the provider and the trusted CA map exist
        // before any static method is used.
        init();
    }

    public static void init()
    {
        String providerName = Config.getProperty("watt.security.certProvider");

        // A missing property becomes an empty name, which setProvider rejects, so the default
        // provider is chosen.
        providerName = providerName == null ? "" : providerName.trim();

        // If the configured class cannot be loaded, fall back to the default; if that also fails,
        // providerCertClass keeps its previous value.
        if(!setProvider(providerName)) {
            setProvider(DEF_PROVIDER);
        }

        // Reloads the CA map on every init, replacing any earlier contents.
        loadTrustedCAs();
    }


    /**
     * Set the X509Cert implementation provider
     */
    static boolean setProvider(String className)
    {
        // Empty or null names are refused without trying to load a class.
        if (className == null || className.length() == 0) {
            return false;
        }

        try
        {
            providerCertClass = Class.forName(className);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * AP Specific request for a new X509Cert
     */
    public static X509CertIf newInstance()
    {
        try {
            // Returns null when the provider class cannot be instantiated or does not implement
            // X509CertIf, so callers must check for null.
            return (X509CertIf)providerCertClass.newInstance();
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * AP Specific request for a new X509Cert array
     */
    public static X509CertIf[] newInstanceArray(int len)
    {
        try {
            // The array's runtime component type is the provider class, so storing any other
            // X509CertIf implementation in it throws ArrayStoreException.
            X509CertIf[] arr = (X509CertIf[])Array.newInstance(providerCertClass, len);

            for(int i=0; i < arr.length; i++)
                arr[i] = newInstance();

            return arr;

        }
        catch(Exception e) {}

        // Reached only when the array could not be built, for example with a negative length.
        return null;
    }


    /**
     * Create array of AP Specific X509Cert out of a generic certificate array.
     */
    public static X509CertIf[] newInstanceArray(Object[] arr)
    {
        // An empty input yields null, not an empty array.
        if(arr == null || arr.length == 0) {
            return null;
        }

        X509CertIf[] chain = new X509CertIf[arr.length];

        for(int i=0; i < chain.length; i++) {
            // newInstance may return null, in which case the next line throws
            // NullPointerException.
            chain[i] = newInstance();
            chain[i].setCertificate(arr[i]);
        }

        return chain;
    }

    static void loadTrustedCAs()
    {
        // The map is replaced before the directory checks, so an unset or missing CADir leaves it
        // empty rather than stale.
        trustedCAs = new HashMap();

        String certDir = Config.getProperty("watt.security.CADir");
        certDir = certDir == null ? "" : certDir.trim();

        if(certDir.length() == 0)
            return;

        File dir = new File(certDir);

        if(!dir.exists() || !dir.isDirectory()) {
            return;
        }

        // Every entry is tried as a certificate; unreadable entries and subdirectories are logged
        // and skipped.
        String[] fileList = dir.list();

        if(fileList == null || fileList.length == 0)
            return;

        String path = certDir + File.separator;

        for(int i=0; i < fileList.length; i++) {
            try {
                FileInputStream fis = new FileInputStream(path + fileList[i]);
                X509CertIf cert = newInstance();

                cert.initialize(fis);
                Name caName = (Name)cert.getSubjectDN();

                // Keyed by the trimmed subject DN string; two files with the same subject keep
                // only the last one listed.
                trustedCAs.put(caName.toString().trim(), cert);
            }
            catch(Exception e) {
                JournalLogger.logDebugPlus(2, 
                                           3,
                                           JournalLogger.FAC_CERTIFICATE,
                                           fileList[i],
                                           e.getMessage());
            }
        }
    }

    /**
     * The chain is checked against the Certification Authorities contained in CADir
     * defined by watt.security.CADir
     * @param chain the chain of X509CertIf objects
     */
    public static boolean isTrustedChain(X509CertIf[] chain)
    {
        // Walks the chain from the first certificate. Each one must be within its validity dates;
        // the chain is trusted once a certificate is issued by a trusted CA and verifies with that
        // CA's key. Until then each certificate must be issued and signed by the next one.
        if(chain != null) {
            for(int i=0; i < chain.length; i++) {
                if(!chain[i].checkValidity())
                    return false;
                // Holds the issuer name, looked up against the CA map, which is keyed by subject
                // name.
                Name subject = (Name)chain[i].getIssuerDN();
                if(subject != null) {
                    String subjectName = subject.toString().trim();
                    if(subjectName != null && trustedCAs.containsKey(subjectName)) {
                        X509CertIf caCert = trustedCAs.get(subjectName);
                        if(chain[i].verify(caCert.getPublicKey())) {
                            return true;
                        }
                    }
                }
                if(subject == null || i + 1 == chain.length
                   || !subject.toString().trim().equals(chain[i+1].getSubjectDN().toString().trim())
                   || !chain[i].verify(chain[i+1].getPublicKey()))
                    return false;
            }
        }
        return false;
    }

}
