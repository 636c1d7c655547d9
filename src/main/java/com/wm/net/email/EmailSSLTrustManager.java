package com.wm.net.email;

import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.ServerException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 
 * Trust Manager for SSL over client socket implementation for email with TlS.
 *
 */
public class EmailSSLTrustManager implements X509TrustManager, ISTruststoreListenerIf
{
	private wmChainVerifier verifier = null;
	private String trustStoreAlias = null;
    private X509Certificate[] authorities = null;
    
    private static final int  LOAD_CERT_FROM         = 8;
    private static final int  LOAD_NOCERT_FROM         = 9;
    private static final int  PORT_REQ_CERT         = 10;


    /**
	 * Constructor.
	 * 
	 * @param trustStoreAlias Trust store alias.
	 */
	public EmailSSLTrustManager(String trustStoreAlias)
	{
		this.trustStoreAlias = trustStoreAlias;
	}
	
	/**
	 * Client certificates are not checked.
	 * 
	 * @param cert Client certificate chain.
	 * @param authType
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) 
	{

	}
	
	/**
	 * Validates Server certificate.
	 * 
	 * @param cert Server certificate chain.
	 * @param authType
	 * 
	 * @throws java.security.cert.CertificateException
	 */
	@Override
	public synchronized void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException
	{     
	    // The verifier is set only by createVerifier or trustStoreRefreshed; this method assumes
	    // one of them has already run.
	    verifier.verifyChain(cert, false);
	    boolean isChainTrusted = verifier.isTrustedChain(cert);
	    
	    // An untrusted chain unregisters the truststore listener, logs a warning and fails the
	    // handshake with a certificate exception.
	    if(!isChainTrusted)
	    {
	    	try{
	    		// A failure to unregister is ignored so that the certificate exception below is
	    		// still thrown.
	    		cleanup();
	    	}catch (ServerException ex) {
				//ignore
	    	}
	    	setEnabled(false);
	    	setRunning(false);
	    	JournalLogger.logWarning(17, LOAD_NOCERT_FROM, null);
	    	throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_ERROR_IN_CHAIN, "");
	    }
	}
	
	public void setEnabled(boolean enable) 
	{
	}
	
	public void setRunning(boolean running)
	{
	}
	
	/**
	 * Returns collection of Trusted certificate issuers.
	 * 
	 * @return
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() 
	{      
		// Stays null when the default truststore is used, since only a named alias loads
		// certificates.
		return authorities;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.wm.security.keystore.ISTruststoreListenerIf#trustStoreRefreshed(java.lang.String)
	 */
	@Override
	public synchronized void trustStoreRefreshed(String trustStoreAlias) throws ServerException
	{
		// Unregisters under the old alias before it is replaced, so the listener is not left
		// registered twice.
		cleanup();
		this.trustStoreAlias = trustStoreAlias;
		verifier = null;
		verifier = createVerifier();
	}
 
	/**
	 * Returns the verifier built by setupClientCert and also stores it in the field.
	 */
	public wmChainVerifier createVerifier() throws ServerException
    {
        setupClientCert();
        return verifier;
    }
    
    /*
     * Set up the client certificate authorities, if set.
     */
    private void setupClientCert() throws ServerException
    {
        boolean useDefTS = false;
        try
        {
            // Normalize the truststore alias.
            trustStoreAlias = (null == trustStoreAlias ? "" : trustStoreAlias.trim() );
            if ( trustStoreAlias.length() == 0 )
            {
                //null is fine here
             useDefTS = true;  
            }
            
            if(useDefTS)
            {
             verifier =  wmChainVerifier.getDefault(); 
            }
            else
            {         
             verifier =  new wmChainVerifier();              
             
             // Register ourselves as a truststore listener.
             ISKeyStoreManager.getInstance().registerTruststoreListener( this, trustStoreAlias );
             authorities =  ISKeyStoreAccessorUtil.getTrustedCertifcates(trustStoreAlias);
             if(authorities != null)
                 JournalLogger.logDebug(LOAD_CERT_FROM,  JournalLogger.FAC_SSL,trustStoreAlias,"");               
             else
                 JournalLogger.logDebug(LOAD_NOCERT_FROM, JournalLogger.FAC_SSL, trustStoreAlias,"");
            
             if(authorities != null)
               JournalLogger.logDebugPlus(5,  PORT_REQ_CERT,JournalLogger.FAC_SSL,"");               
             if (null != authorities && authorities.length > 0)
             {
                 // Certificates are added one by one to a new verifier, so the default verifier is
                 // never changed.
                 for (int i=0;i< authorities.length;i++)
                     verifier.addTrustedCertificate(authorities[i]);                  
             }
            }  
        }
         catch (ServerException se)
         {
             JournalLogger.logCritical( 9998, JournalLogger.FAC_SSL, se);
             // ServerException is rethrown unchanged; any other Throwable is wrapped with its
             // message only.
             throw se;
         }           
        catch (Throwable t)
        {
            JournalLogger.logCritical( 9998, JournalLogger.FAC_SSL, t);
            throw new ServerException(t.getMessage());
        }
        finally
        {
            // A null alias makes cleanup skip unregistering, because nothing was registered for
            // the default truststore.
            if ( useDefTS)
            {
                //If we are using def. truststore, then no alias was given and no listener was registered.
                //So set truststore name to null and move on.
                trustStoreAlias = null;
            }
        }           
    }

	public void cleanup() throws ServerException
	{
	     if (trustStoreAlias != null)
	         ISKeyStoreManager.getInstance().unregisterTruststoreListener( this, trustStoreAlias );
	}
}
