package com.wm.app.b2b.util.tx;

/**
 * A thread of the guaranteed-delivery job manager's pool. Each holds the key and certificate
 * chain that the job it runs presents to the server (see TxJobMgrTrustDeciderManager).
 */
public class JobMgrThread extends Thread
{
	/**
	 * This is held per thread, so each job's key and chain stay apart from those of other pool
	 * threads.
	 */
	private Object keyAndChain;

	public JobMgrThread(Runnable target) {
		super(target);
	}

	public Object getKeyAndChain() {
		return keyAndChain;
	}

	public void setKeyAndChain(Object kac) {
		keyAndChain = kac;
	}
}
