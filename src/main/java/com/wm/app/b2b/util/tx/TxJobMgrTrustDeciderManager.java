package com.wm.app.b2b.util.tx;

import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;

import iaik.security.ssl.KeyAndCert;

/** Returns the TrustDecider appropriate for job manager threads. */
public class TxJobMgrTrustDeciderManager
	implements TrustDeciderManager
{
	/**
	 * Installs this manager only when the "watt.server" system property is not true, so inside the
	 * server the existing trust manager stays in place.
	 */
	public static void init() {		
		if(!Boolean.getBoolean("watt.server")) {
			TrustManager.setManager(new TxJobMgrTrustDeciderManager());
		}
	}
	
	public Object createTrustDecider() {
		return new TxJobMgrTrustDecider();
	}
	
	// must override this method if want certs other
	// than the joblet's cert
	public void setKeyAndCert(Object kac) {
		Thread t = Thread.currentThread();
		if(t instanceof JobMgrThread) {
			JobMgrThread jmt = (JobMgrThread)t;
			// Values of any other type are ignored; null is passed through to clear the thread's
			// key and chain.
			if(kac == null || kac instanceof KeyAndCert) {
				jmt.setKeyAndChain(kac);
			}
		}
	}
	
	public Object getKeyAndCert() {
		Thread t = Thread.currentThread();
		if(t instanceof JobMgrThread) {
			JobMgrThread jmt = (JobMgrThread)t;
			return jmt.getKeyAndChain();
		}
		// Threads that are not job manager threads have no key and chain.
		return null;
	}
}
