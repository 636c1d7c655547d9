package com.wm.app.b2b.util.tx;

import iaik.security.ssl.KeyAndCert;

/**
 * The trust decider of the guaranteed-delivery job threads: a job's TLS connection presents the
 * key and chain that its job manager thread holds, and otherwise those the security settings
 * name.
 */
public class TxJobMgrTrustDecider extends com.wm.security.wmTrustDecider
{
	protected void getKeyAndChain() {
		Thread t = Thread.currentThread();
		// Only a job manager thread can supply its own key and chain. Any other thread uses those
		// the security settings name.
		if (t instanceof JobMgrThread) {
			Object kac = ((JobMgrThread) t).getKeyAndChain();
			// A value that is not a KeyAndCert, null included, falls through to the settings' key
			// and chain.
			if (kac instanceof KeyAndCert) {
				setKeyAndCert((KeyAndCert) kac);
				return;
			}
		}
		super.getKeyAndChain();
	}
}
