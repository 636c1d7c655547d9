/*
 * Holds the user, password, domain and workstation as four independent values that are null until
 * set; each setter stores the given reference as it is, with no checks, and each getter returns it
 * unchanged.
 */
package com.wm.net;

/**
 * The user, password, domain and workstation that an NTLMAuthHandler answers a challenge with.
 */
public class NTLMCredentials {
	/**
	 * Every field may be read or written in any order, and a value left unset stays null.
	 */
	private String username;
	private String password;
	private String domain;
	private String workstation;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getWorkstation() {
		return workstation;
	}

	public void setWorkstation(String workstation) {
		this.workstation = workstation;
	}
}
