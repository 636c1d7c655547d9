/*
 * Picks the SecureRandom algorithm once, at class load, from the system property
 * watt.net.ssl.randomAlgorithm. If the property is empty on HP-UX ia64w, it picks
 * FIPS186_2usingSHA1 and writes that back to the property. getSecureRandom then asks the Entrust
 * provider for that algorithm, or for its default generator when no algorithm is set, and uses a
 * plain SecureRandom if either call throws.
 */
package com.wm.ext.iaik;

import com.entrust.toolkit.security.provider.Entrust;
import com.entrust.toolkit.security.provider.Initializer;
import com.wm.util.text.Strings;

import java.security.SecureRandom;

public class SecureRandomProvider{
   
    private final static String algorithmKey          = "watt.net.ssl.randomAlgorithm";
    private static String algorithm = null;
    static {
    	init();
    }
      
    /**
     * Can be called again to reread the property; the static field it sets is used by every later
     * getSecureRandom call.
     */
    public static void init(){
        algorithm = System.getProperty(algorithmKey);
        if (Strings.isEmpty(algorithm)){
     	   String os = System.getProperty("os.name");
     	   String arch = System.getProperty("os.arch");
        	if ("hp-ux".equalsIgnoreCase(os) && "ia64w".equalsIgnoreCase(arch)){
        		algorithm = "FIPS186_2usingSHA1";
            	// Publish the chosen algorithm as the system property
            	System.setProperty(algorithmKey, algorithm);
        	}
       }
    }

    /**
     * Static access method to retrieve a SecureRandom object
     *
     * @return SecureRandom with the specified algorithm
     */
    public static SecureRandom getSecureRandom() {
        SecureRandom random = null;
        try {
	    if (Strings.isEmpty(algorithm)) {
		random = Entrust.getDefaultSecureRandomInstance();
	    } else {
		// Throws if the Entrust provider is not registered or does not offer the algorithm, and
		// the catch below falls back to new SecureRandom().
		random = SecureRandom.getInstance(algorithm, "Entrust");
	    }
        } catch (Exception e) {
            // Fall back to the platform default
            random = new SecureRandom();
        }
        return random;
    }

    public void addNormalModeToProviders() {
        Initializer.getInstance().setProviders(1);
    }

}
