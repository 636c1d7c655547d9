/*
 * Holds a snapshot of one pooled socket's endpoints and connection state, which
 * SocketPool.getAllSockets fills from the socket's local and remote port and address. Ports and
 * addresses are kept as strings, and getDetails flattens them into an array for display.
 */
package com.wm.net.socket.pool;

public class SocketPoolInfo {
	
	private String srcPort;
	private String srcIP;
	private String destPort;
	private String destIP;
	private boolean connected;
	
	public SocketPoolInfo()	{
	}
	
	public String getSrcPort() {
		return srcPort;
	}
	
	public void setSrcPort(String i) {
		this.srcPort = i;
	}
	
	public String getSrcIP() {
		return srcIP;
	}
	
	public void setSrcIP(String srcIP) {
		this.srcIP = srcIP;
	}
	
	public String getDestPort() {
		return destPort;
	}
	
	public void setDestPort(String i) {
		this.destPort = i;
	}
	
	public String getDestIP() {
		return destIP;
	}
	
	public void setDestIP(String destIP) {
		this.destIP = destIP;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public void setConnected(boolean b) {
		this.connected = b;
	}
	
	/**
	 * Fixed order: source port, source IP, destination port, destination IP, then "true" or
	 * "false" for connected.
	 */
	public String[] getDetails() {
		String[] details = new String[5];
		details[0] = getSrcPort();
		details[1] = getSrcIP();
		details[2] = getDestPort();
		details[3] = getDestIP();
		details[4] = String.valueOf(isConnected());
		return details;	
	}
}
