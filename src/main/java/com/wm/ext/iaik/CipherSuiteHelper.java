package com.wm.ext.iaik;

import com.wm.util.JournalLogger;

import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;

/**
 * Builds the cipher suite list handed to the IAIK SSL layer, filtered by FIPS mode, strength and
 * whether unlimited JCE policy files are present.
 */
public class CipherSuiteHelper {


    /**
     * Returns the default CipherSuiteList of IAIK.<BR>
     * Please note that this list does not contain the IDEA cipher.
     *
     * @param isClient <CODE>true</CODE> for the client side, <CODE>false</CODE> else.
     * @return the default <CODE>CipherSuiteList</CODE> of IAIK
     */
    public static CipherSuiteList getDefaultCipherSuiteList(boolean isClient,boolean strongCipherSuitesOnly, boolean JCEPolicyFilesFound, boolean fipsMode) {
        CipherSuiteList selectedCipherSuites= new CipherSuiteList();
        CipherSuiteList all;
        if (isClient) {
          all= new CipherSuiteList(2);
          all.insertSorted(CipherSuite.CS_RSA);
        } else {
          all= new CipherSuiteList(CipherSuite.CS_RSA);
        }
        // In FIPS mode only suites whose name contains AES or 3DES are kept, and the strength and
        // policy flags are ignored.
        if (fipsMode) {
            for(int i=0;i<all.size();i++){
                if (all.elementAt(i).getName().contains("AES") || all.elementAt(i).getName().contains("3DES") ) {
                    selectedCipherSuites.add(all.elementAt(i));
                }
            }
            selectedCipherSuites.ensureAvailable();
            return selectedCipherSuites;
        }
        
        // Key lengths are in bytes, so 16 is 128 bits and 32 is 256 bits; without unlimited policy
        // files 256-bit suites are left out.
        if(strongCipherSuitesOnly ){
            //handle case where Unlimited JCE Policy file are found
            if(JCEPolicyFilesFound){         
                for(int i=0;i<all.size();i++){                    
                    if (all.elementAt(i).getKeyLength() >= 16) {                                                
                        selectedCipherSuites.add(all.elementAt(i));
                    }
                }
                
            }else{//handle case where Unlimited JCE Policy file are not found
                for(int i=0;i<all.size();i++){
                    if (all.elementAt(i).getKeyLength() >= 16 && all.elementAt(i).getKeyLength()<32) {
                        selectedCipherSuites.add(all.elementAt(i)); 
                    }
                }             
            }
            
            
            JournalLogger.logCritical(6, JournalLogger.FAC_SSL);
            for(int i=0;i<selectedCipherSuites.size();i++){                
                // Log entries show the index, the suite and its key length in bits (bytes times 8,
                // e.g. 16 gives 128).
                Object[] o= {String.valueOf(i),selectedCipherSuites.elementAt(i).toString(),String.valueOf(selectedCipherSuites.elementAt(i).getKeyLength()*8)};                
                JournalLogger.logInfo(7, JournalLogger.FAC_SSL, o);
            }                
            
        }else{
            //add all supported ciphers
            for(int i=0;i<all.size();i++){
                if(JCEPolicyFilesFound){            
                    selectedCipherSuites.add(all.elementAt(i));                
                }else{
                    if (all.elementAt(i).getKeyLength() >= 32) { 
                        //do not add those ciphers                        
                    }else{
                        selectedCipherSuites.add(all.elementAt(i)); 
                    }
                }
            }
        }
        
        // IDEA is removed on the non-FIPS paths only; the FIPS path has already returned.
        selectedCipherSuites.remove(CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA);
        // Called on every path before returning, so the list the caller gets has passed the same
        // availability step.
        selectedCipherSuites.ensureAvailable();
        return selectedCipherSuites;
    }

}
