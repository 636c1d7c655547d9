package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.client.TContext;
import com.wm.data.IData;
import com.wm.util.tx.TXJob;

/**
 * A guaranteed-delivery job that runs a service on a remote server: the service (ifc, svc) and
 * its input, the job's id on the server (rmtTid), its retries, and the job it waits for. The
 * TContext that submits it is kept in memory only; the rest is saved with the job.
 */
public class TXRmtJob extends TXJob
{
	/**
	 * Not saved: a job read back through the no-arg constructor has a null context, and no setter
	 * gives it one.
	 */
	private transient TContext context;
	private String ifc;
	private String svc;
	private String rmtTid;
	private String followTid;
	/** retry attempts allowed; 0 lets the job retry until it expires */
	private int retryLimit;
	private int retries;
	private boolean oneWay;
	/**
	 * Neither flag is saved, so a reloaded job is neither invoked nor active.
	 */
	private transient boolean invoked;
	private transient boolean active;
	/**
	 * Each job object makes its own lock, so waiters and the running thread must hold the same
	 * instance.
	 */
	private final transient Object objectToSync = new Object();

	/**
	 * For reading a saved job back.
	 */
	public TXRmtJob() {
		super();
	}

	/**
	 * @param ttl time to live in milliseconds
	 */
	public TXRmtJob(String tid, TContext context, long ttl) {
		super(tid, ttl);
		this.context = context;
	}

	public TContext getContext() {
		return context;
	}

	public String getIfc() {
		return ifc;
	}

	public String getSvc() {
		return svc;
	}

	/**
	 * Starts the job on a service with its input; it is pending until it has run.
	 */
	public void start(String ifc, String svc, IData data) {
		this.ifc = ifc;
		this.svc = svc;
		this.data = data;
		start();
	}

	/**
	 * A failed job starts over: pending again, with a fresh time to live, no retries used, and a
	 * new job to be started on the server.
	 */
	public void restart() {
		start();
		// This runs after start(), so timeCreated takes the update time start() just set, and the
		// time to live begins again.
		this.timeCreated = this.timeUpdated;
		this.retries = 0;
		// Cleared so needsRmtTid is true and the server gives the job a new id.
		this.rmtTid = null;
		this.invoked = false;
	}

	public String getRmtTid() {
		return rmtTid;
	}

	public void setRmtTid(String rmtTid) {
		this.rmtTid = rmtTid;
	}

	/** @return true until the server has given the job its id */
	public boolean needsRmtTid() {
		// An empty id counts as missing too, so a saved empty string asks the server again.
		return rmtTid == null || rmtTid.length() == 0;
	}

	public String getFollowTid() {
		return followTid;
	}

	public void setFollowTid(String followTid) {
		this.followTid = followTid;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	/**
	 * An attempt failed in a way that may pass: the job stays pending and counts a retry.
	 */
	public void retryFailed() {
		// The retry is counted before start(), so exceedsRetries already sees this attempt.
		retries++;
		start();
	}

	public boolean isRetry() {
		return retries > 0;
	}

	public boolean exceedsRetries() {
		// With a limit of 3, retries 1 to 3 pass and the fourth failure (retries 4) exceeds. A
		// limit of 0 or less never exceeds.
		return retryLimit > 0 && retries > retryLimit;
	}

	/** @return true if the job failed neither by running out of retries nor by expiring */
	public boolean isHeuristicFailure() {
		return isFailed() && !exceedsRetries() && !isExpired();
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public void setOneWay(boolean oneWay) {
		this.oneWay = oneWay;
	}

	public boolean isInvoked() {
		return invoked;
	}

	public void setInvoked(boolean invoked) {
		this.invoked = invoked;
	}

	/** @return true while a job manager thread runs the job */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The lock that callers waiting for the job's result and the thread that runs it share.
	 */
	public Object getObjectToSync() {
		return objectToSync;
	}

	public String[] getValueKeys() {
		String[] base = super.getValueKeys();
		// These names must match the keys that getValue and setValue test; a new key needs adding
		// in all three places.
		String[] own = {"ifc", "svc", "rmtTid", "followTid", "retryLimit", "retries", "oneWay"};
		String[] keys = new String[base.length + own.length];
		System.arraycopy(base, 0, keys, 0, base.length);
		System.arraycopy(own, 0, keys, base.length, own.length);
		return keys;
	}

	public Object getValue(String key) {
		if (key.equals("ifc")) return ifc;
		if (key.equals("svc")) return svc;
		if (key.equals("rmtTid")) return rmtTid;
		if (key.equals("followTid")) return followTid;
		// Numbers and flags are saved as strings; setValue parses them back.
		if (key.equals("retryLimit")) return String.valueOf(retryLimit);
		if (key.equals("retries")) return String.valueOf(retries);
		if (key.equals("oneWay")) return String.valueOf(oneWay);
		return super.getValue(key);
	}

	public void setValue(String key, Object value) {
		// String keys are cast, so a non-String value throws ClassCastException. For the numbers,
		// a null value reads as 0 and a non-numeric string throws NumberFormatException. For
		// oneWay, anything but "true" in any case, including null, reads as false.
		if (key.equals("ifc")) ifc = (String) value;
		else if (key.equals("svc")) svc = (String) value;
		else if (key.equals("rmtTid")) rmtTid = (String) value;
		else if (key.equals("followTid")) followTid = (String) value;
		else if (key.equals("retryLimit")) retryLimit = (value == null) ? 0 : Integer.parseInt(value.toString());
		else if (key.equals("retries")) retries = (value == null) ? 0 : Integer.parseInt(value.toString());
		else if (key.equals("oneWay")) oneWay = Boolean.valueOf(String.valueOf(value)).booleanValue();
		else super.setValue(key, value);
	}

	public String toString() {
		return "{ TXRmtJob " + getStatusMsg() + " " + ifc + ":" + svc + " remote=" + rmtTid + " }";
	}
}
