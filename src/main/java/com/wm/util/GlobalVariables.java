package com.wm.util;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide registry of global variables. Secure values are kept in the outbound password
 * store, and only their handle is kept in the map.
 */
public class GlobalVariables {
	/** instance of this class */
	private static GlobalVariables instance;

	private Map<String, GlobalVariableValue> globalVariables;
	/**
	 * Constructor
	 */
	private GlobalVariables() {
		// The synchronized wrapper keeps single calls thread-safe, and LinkedHashMap keeps
		// insertion order, so listKeys returns keys in the order they were added.
		globalVariables = Collections.synchronizedMap(new LinkedHashMap<String, GlobalVariableValue>());
	}

	/**
	 * Method to get the instance of this class
	 * @return
	 */
	public synchronized static GlobalVariables getInstance() {
		if (null == instance) {
			instance = new GlobalVariables();
		}
		return instance;
	}

	/*
	 * Private method to create a handle
	 * */
	private String createHandle(String key) {
		return GlobalVariablesConstants.HANDLE_PREFIX + key;
	}

	/**
	 * Method to add new key/value pair to the store
	 * @param key
	 * @param value
	 * @param isSecure
	 * @throws PasswordManagerException
	 */
	public void put(String key, String value, boolean isSecure) throws PasswordManagerException {
		String handle;
		if (isSecure) {
			// The handle depends only on the key, e.g. key "db" gives "gvhandle.db", so putting a
			// secure key again overwrites the same password-store entry.
			handle = createHandle(key);
			PasswordManager passman = OutboundPasswordStore.getStore();
			WmSecureString pass = new WmSecureString(value);
			passman.storePassword(handle, pass);
			// From here on the map holds the handle, not the secret, and getDecryptedValue
			// resolves it.
			value = handle;
		}

		globalVariables.put(key, new GlobalVariableValue(value, isSecure));
	}

	/**
	 * Method to load key/value pair from file to the store
	 * @param key
	 * @param value
	 * @param isSecure
	 * @throws PasswordManagerException
	 */
	public void putFromFile(String key, String value, boolean isSecure) throws PasswordManagerException {
		// Nothing is written to the password store here, so for a secure entry the value must
		// already be a handle stored earlier.
		globalVariables.put(key, new GlobalVariableValue(value, isSecure));
	}

	/**
	 * Method to remove key/value pair from the store based on an input key
	 * @param key
	 */
	public GlobalVariableValue remove(String key) throws PasswordManagerException {
		GlobalVariableValue gvValue = globalVariables.remove(key);
		// The entry leaves the map before the password store is touched, so if removePassword
		// throws, the key is already gone and the stored password stays behind.
		if(gvValue != null && gvValue.isSecure()) {
			String handle = gvValue.getValue();
			PasswordManager passman = OutboundPasswordStore.getStore();
			passman.removePassword(handle);
		}
		return gvValue;
	}

	/**
	 * Method to get key/value pair from the store based on the input key
	 * @param key
	 * @return
	 */
	public GlobalVariableValue getValue(String key) {
		return globalVariables.get(key);
	}

	/**
	 * Method to check whether a passed key exists or not in the store
	 * @param key
	 * @return
	 */
	public boolean keyExists(String key) {
		return globalVariables.containsKey(key);
	}

	/**
	 * Method returns the value decrypted if isSecure for that key/value pairs
	 * @param key
	 * @return
	 */
	public String getDecryptedValue(String key) {
		GlobalVariableValue valObj = globalVariables.get(key);
		String value = null;
		if (null != valObj) {
			value = valObj.getValue();
			if (valObj.isSecure()) {
				String handle = valObj.getValue();
				PasswordManager passman = OutboundPasswordStore.getStore();
				try{
					// Any password-store failure makes this return null, so a missing key and a
					// failed lookup look the same to the caller.
					value = passman.retrievePassword(handle).toString();
				} catch(PasswordManagerException e) {
					value = null;
				}
			}
		}
		return value;
	}

	/**
	 * Method to explicitly trigger the shutdown of the GlobalVariables
	 */
	public static void shutdown() {
		// After this, getInstance builds a new, empty instance, and calling shutdown twice in a
		// row throws NullPointerException.
		instance.globalVariables = null;
		instance = null;
	}

	public int size() {
		return globalVariables.size();
	}

	public GlobalVariableValue get(String key) {
		return globalVariables.get(key);
	}

	public String[] listKeys() {
		// The key set is not locked while it is copied, so a put or remove on another thread
		// during the copy can break it.
		return globalVariables.keySet().toArray(new String[size()]);
	}

	/**
	 * Inner class for holding the global variable value and a boolean
	 * value which tells whether the value of the global variable is
	 * kept in the password store.
	 */
	public class GlobalVariableValue {
		private String value;
		private boolean isSecure;

		public GlobalVariableValue(String value, boolean isSecure) {
			this.value = value;
			this.isSecure = isSecure;
		}

		/**
		 * This constructor leaves isSecure false.
		 */
		public GlobalVariableValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isSecure() {
			return isSecure;
		}

		public void setSecure(boolean isSecure) {
			this.isSecure = isSecure;
		}
	}
}
