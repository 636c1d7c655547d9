package com.wm.security.keystore;

import com.webmethods.sc.security.keystoreaccessor.api.HelperFactory;
import com.webmethods.sc.security.keystoreaccessor.api.KeyStoreWrapper;
import com.webmethods.sc.security.keystoreaccessor.api.KeyStoresHelper;
import com.webmethods.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.webmethods.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.webmethods.sc.security.passman.PasswordManager;
import com.webmethods.sc.xml.DocHelper;
import com.wm.security.keystore.resources.ISKeyStoreBundle;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Node;

/**
 * Manages keystores and truststores. This class is thread-safe.
 *
 */
public final class ISKeyStoresHelper {
	
	Map<String, ISKeyStoreWrapper> keyStores = new HashMap<String, ISKeyStoreWrapper>();
	Map<String, ISKeyStoreWrapper> trustStores = new HashMap<String, ISKeyStoreWrapper>();
	private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();
	/**
	 * Read once when the singleton is created. When true, stores are not opened and error logging
	 * is suppressed.
	 */
	private boolean isMigrating = Boolean.getBoolean("watt.security.keystore.migrate");
	
	/**
	 * Holds instance of ISKeyStoresHelper that is used throughout.
	 */
	private static ISKeyStoresHelper instance = new ISKeyStoresHelper();
	
	private ISKeyStoresHelper() {
		
	}
	
	/**
	 * Returns instance of ISKeyStoresHelper
	 */
	public static ISKeyStoresHelper getInstance() {
		return instance;
	}
	
	/**
	 * Loads (if the specified keystore hasn't been loaded) and returns the ISKeyStoreWrapper.
	 * If it had already been loaded into cache, it is returned from the cache. 
	 */
	public ISKeyStoreWrapper load(File secConfigFile) {
		return load(secConfigFile, false);
	}

	/**
	 * Reloads (even if the specified keystore had already been loaded)
	 */
	public ISKeyStoreWrapper reload(File secConfigFile) {
		return load(secConfigFile, true);
	}
	
	/**
	 * If loadFromDisk is true, the keystore wrapper is reloaded from disk even if it is cached.
	 * If loadFromDisk is false, and a wrapper already exist in cache, the cached wrapper is returned.
	 * Otherwise, a new wrapper is created after parsing the config file and loading it from disk.
	 */
	private ISKeyStoreWrapper load(File secConfigFile, boolean loadFromDisk) {
		try {
			ISKeyStoreWrapper ksWrapper = null;
			// The canonical path is the cache key for both maps, so different spellings of one
			// file share a single cache entry.
			String secConfigFileName = secConfigFile.getCanonicalPath();
			
			if(!loadFromDisk) {
				// The keystore cache is checked before the truststore cache; a hit in either is
				// returned without reading the file.
				ksWrapper = getKeyStoreWrapper(secConfigFileName);
				if(ksWrapper == null) ksWrapper =  getTrustStoreWrapper(secConfigFileName);
				if(ksWrapper != null) {
					return ksWrapper;
				}
			}
			
			boolean isHsm = false;
			String acl = null;
			String ksProviderClass = null;
			SecurityConfigParams secConfig = null;
			
			try {
				// Parse the alias file
				XMLCoder coder = new XMLCoder(true);
				Values completeConfig = coder.readFromFile(secConfigFile);

				String secConfigStr = (String) completeConfig.get("securityConfigParams");
				String fileName = secConfigFile.getName();

				boolean isKeyStore = true;
				// The marker must start at index 2 or later. A name with no marker, or with the
				// marker at index 0 or 1, is treated as a keystore.
				if(fileName.indexOf("_ts_config") > 1) {
					isKeyStore = false;
				} else if(fileName.indexOf("_ks_config") > 1) {
					isKeyStore = true;
				}

				String[] stores = null;
				String providerName = null;
				Node secConfigNode = DocHelper.parse(secConfigStr.getBytes("UTF-8"));
				secConfig = XmlParamsConverter.configFromXml(secConfigNode);

				if(isKeyStore) {
					stores = secConfig.listKeyStoreConfigNames();
					// Only the first store in the config supplies the provider name. An empty list
					// throws here and is caught below, so the method returns null.
					providerName = secConfig.getKeyStoreConfig(stores[0]).getKeyStoreProviderName();
				} else {
					stores = secConfig.listTrustStoreConfigNames();
					providerName = secConfig.getTrustStoreConfig(stores[0]).getKeyStoreProviderName();
				}

				String strIsHsm = (String) completeConfig.get("isHsm");
				isHsm = Boolean.parseBoolean(strIsHsm);
				ksProviderClass = (String) completeConfig.get("keyStoreProviderClass");

				// The provider class is loaded and registered only when no provider with the
				// configured name is present yet. Security.addProvider appends it at the lowest
				// preference.
				if(ksProviderClass != null && ksProviderClass.trim().length() > 0) {
					Provider secProvider = Security.getProvider(providerName);

					if(secProvider == null) {
						Class c = Class.forName(ksProviderClass);
						Provider provider = (Provider) c.newInstance();
						Security.addProvider(provider);
					}
				}
			} catch (Throwable e) {
				// Log this error message and return
				if(!isMigrating) {
					JournalLogger.logError(51, JournalLogger.FAC_KEY_STORE, new Object[] {secConfigFile.getAbsolutePath(), e.getLocalizedMessage()});
				}
				// A file that cannot be parsed yields null rather than an exception. Logging is
				// suppressed while migrating.
				return null;
			}

			// Load the desired keystore
			ksWrapper = load(secConfig, secConfigFileName, isHsm, acl, true);
			return ksWrapper;
		} catch (Exception e) {
			// Log this error message and return
			if(!isMigrating) {
				JournalLogger.logError(51, JournalLogger.FAC_KEY_STORE, new Object[] {secConfigFile.getAbsolutePath(), e.getLocalizedMessage()});
			}
			return null;
		}
	}
	
	/**
	 * Loads the keystore/truststore (if it is new), and persists the alias.
	 * 
	 * @param secConfig The object that models the security configuration parameters. For specifics, please see the
	 * <code>public static SecurityConfigParams configFromXml(Node configNode)</code>
	 * method of <code>XmlParamsConverter</code>. This object is restricted to only one of the
	 * keystores/truststores objects.
	 * @param secConfigFileName Path to the alias file on the disk to store securityConfigParams as string, the isHsm and keyStoreProviderClass.
	 * @param isHsm Indicates whether the keystore is on an HSM.
	 * @param acl The ACL set on the keystore wrapper.
	 * @param ksProviderClass Fully qualified class name to add dynamically if the keystore provider used is not a default provider. 
	 * This is read in and registered as a JVM security provider.
	 */
	public ISKeyStoreWrapper loadAndSave(SecurityConfigParams secConfig, String secConfigFileName,
			boolean isHsm, String acl, String ksProviderClass) throws ServerException {
		try {
			ISKeyStoreWrapper ks = load(secConfig, secConfigFileName, isHsm, acl, true);
			// Load failures are recorded on the wrapper rather than thrown, so the alias file is
			// still written when the store itself could not be opened.
			saveKeystoreAlias(secConfig, secConfigFileName, isHsm, ksProviderClass);
			return ks;
		} catch(Throwable th) {
			throw new ServerException(th);
		}
	}
	
	public void saveKeystoreAlias(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm, String ksProviderClass)
				throws UnsupportedEncodingException, IOException {
		XMLCoder coder = new XMLCoder(true);
		Values completeConfig = new Values();
		
		completeConfig.put("securityConfigParams", 
				new String(new DocHelper().docToBytes(XmlParamsConverter.configToXmlNode(secConfig)), "UTF-8"));
		completeConfig.put("isHsm", String.valueOf(isHsm));
		// A null provider class is stored as given.
		completeConfig.put("keyStoreProviderClass", ksProviderClass);
		
		File secConfigFile = new File(secConfigFileName);
		coder.writeToFile(secConfigFile, completeConfig);
	}
	
	/**
	 * Runs entirely under the write lock. The cache lookups below take the read lock while the
	 * write lock is held, which ReentrantReadWriteLock allows for the same thread.
	 */
	public ISKeyStoreWrapper load(SecurityConfigParams secConfig, String secConfigFileName, boolean isHsm,
			String acl, boolean putInCache) {
		ISKeyStoreWrapper ksWrapper = null; 
		
		try {
			writeLock.lock();
			
			boolean isKeyStore = false;
			// Check if secConfig is a keyStore or a trustStore
			String[] storeNames = secConfig.listKeyStoreConfigNames();
			if(storeNames.length < 1) {
				// This is trustStore
				storeNames = secConfig.listTrustStoreConfigNames();
				if(storeNames.length <= 0) {
					if(!isMigrating) {
						JournalLogger.logError(52, JournalLogger.FAC_KEY_STORE, secConfigFileName);
					}
				} else {
					isKeyStore = false;
				}
			} else {
				isKeyStore = true;
			}
			
			ISKeyStoreWrapper oldKsWrapper = null;
			if(isKeyStore) {
				oldKsWrapper = getKeyStoreWrapper(secConfigFileName);
			} else {
				oldKsWrapper = getTrustStoreWrapper(secConfigFileName);
			}
	
			String storeName = null;
			
			
			try {
				// While migrating, no store is opened and no password is looked up. The wrapper
				// holds only the config of the first listed store.
				if(isMigrating) {
					// If the keystore/truststore is being migrated, then do not load the keystore/truststore.
					ksWrapper = new ISKeyStoreWrapper(null);
					storeName = storeNames[0];
					if(isKeyStore) {
						ksWrapper.setConfig(secConfig.getKeyStoreConfig(storeName));
					} else {
						ksWrapper.setConfig(secConfig.getTrustStoreConfig(storeName));
					}
				} else {
					// Load the keystore
					PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager();
					KeyStoresHelper scgKsHelper = HelperFactory.getKeyStoresHelper(secConfig, pm);
					String[] allStores = scgKsHelper.listAllStoreNames();
					
					// Each iteration replaces the wrapper, so the result reflects the last store
					// returned by listAllStoreNames.
					for(String store : allStores) {
						KeyStoreWrapper scgKsWrapper = scgKsHelper.getKeyStoreWrapper(store);
						if(scgKsWrapper == null) {
							scgKsWrapper = scgKsHelper.getTrustStoreWrapper(store);
							if(scgKsWrapper == null) {
								throw new ServerException(ISKeyStoreBundle.class,
										ISKeyStoreBundle.KEYSTORE_INVALID_CONFIG_FILE,
										null, new String[] {secConfigFileName});
							}
						}
						ksWrapper = new ISKeyStoreWrapper(scgKsWrapper);
						
						// Validate the key password for all the key aliases
						validateKeyPassword(ksWrapper);
						
						storeName = scgKsWrapper.getConfig().getName();
					}
				}
			} catch (Throwable th) {
				// If a store cannot be loaded, the wrapper is still created
				// from the config and carries the error message.
				ksWrapper = new ISKeyStoreWrapper(null);
				ksWrapper.setErrorMessage(th.getLocalizedMessage());
				storeName = storeNames[0];
				if(isKeyStore) {
					ksWrapper.setConfig(secConfig.getKeyStoreConfig(storeName));
				} else {
					ksWrapper.setConfig(secConfig.getTrustStoreConfig(storeName));
				}
			}
			
			ksWrapper.setAcl(acl);
			if(isKeyStore) {
				ksWrapper.setHsm(isHsm);
			}
			ksWrapper.setSecurityConfigParams(secConfig);
			if(secConfigFileName != null && secConfigFileName.trim().length() > 0) {
				ksWrapper.setConfigFileName(secConfigFileName);
			}
			
			try {
				// A store already cached for this config file must keep its alias name
				if(oldKsWrapper != null && !oldKsWrapper.getConfig().getName().equalsIgnoreCase(ksWrapper.getConfig().getName())) {
					if(!isMigrating) {
						JournalLogger.logError(54, JournalLogger.FAC_KEY_STORE, 
								new Object[] {oldKsWrapper.getConfig().getName(), ksWrapper.getConfig().getName()});
					}
					throw new ServerException(ISKeyStoreBundle.class,
												ISKeyStoreBundle.STORE_ALIAS_MODIFIED_ERROR, null,
												new String[] {oldKsWrapper.getConfig().getName(), ksWrapper.getConfig().getName()});
				}

				// The config file name must contain the keyStore wrapper alias
				if(secConfigFileName.indexOf(ksWrapper.getConfig().getName().toLowerCase()) == -1) {
					if(!isMigrating) {
						JournalLogger.logError(55, JournalLogger.FAC_KEY_STORE,
								new Object[] {ksWrapper.getConfig().getName(), secConfigFileName});
					}
					throw new ServerException(ISKeyStoreBundle.class,
												ISKeyStoreBundle.STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR, null,
												new String[] {ksWrapper.getConfig().getName(), secConfigFileName});
				}
			} catch (ServerException se) {
				ksWrapper.setErrorMessage(se.getLocalizedMessage());
				return ksWrapper;
			}
			
			// Caching replaces any earlier wrapper for the same file name.
			if(putInCache) {
				if(isKeyStore) {
					keyStores.put(secConfigFileName, ksWrapper);
				} else {
					trustStores.put(secConfigFileName, ksWrapper);
				}
			}
		} finally {
			writeLock.unlock();
		}
		
		return ksWrapper;
	}
	
	/**
	 * Validate the key password used by the keystore wrapper for all the key aliases managed by a keystore wrapper
	 * 
	 * @param ks - the keystore wrapper for which the key password of all the key aliases will be validated
	 * @throws ServerException that contains information of all key aliases with incorrect passwords.
	 * Incorrect passwords are passwords used by keystore wrapper which are not same as those required by key aliases 
	 */
	private void validateKeyPassword(ISKeyStoreWrapper ks) throws ServerException {
		// Every alias is tried so that one error can report all failing aliases together, sorted
		// by name. Truststore configs are not checked.
		List<String> invalidKeyAliases = new LinkedList<String>();
		
		TrustStoreConfig config = ks.getConfig();
		if(config instanceof KeyStoreConfig) {
			KeyStoreConfig ksConfig = (KeyStoreConfig) config;
			
			String[] keyAliases = ksConfig.getKeyAliasNames();
			if(keyAliases.length > 0) {
				KeyStore jks = ks.getKeyStore();
				PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager();
				
				String keyAlias = null;
				for(int i = 0; i < keyAliases.length; i++) {
					try {
						keyAlias = keyAliases[i];
						
						// Retrieve the private key using the specified key password for the specified key alias
						jks.getKey(keyAlias, pm.retrievePassword(ksConfig.lookupAliasHandle(keyAlias)).getChars());
					} catch (Exception e) {
						invalidKeyAliases.add(keyAlias);
					} finally {
						keyAlias = null;
					}
				}
			}
		}
		
		if(!invalidKeyAliases.isEmpty()) {
			String[] invalidKeyAliasesAsArray = invalidKeyAliases.toArray(new String[invalidKeyAliases.size()]);
			Arrays.sort(invalidKeyAliasesAsArray, 0, invalidKeyAliasesAsArray.length);
			
			throw new ServerException(ISKeyStoreBundle.class, 
					ISKeyStoreBundle.KEY_STORE_INVALID_KEY_ALIAS_PASSWORD, 
					null, null, 
					new String[] {ks.getConfig().getName(), Arrays.toString(invalidKeyAliasesAsArray)});
		}
	}
	
	public ISKeyStoreWrapper getKeyStoreWrapper(String configFileName) {
		// A null or blank name returns null without taking the lock.
		if(configFileName == null || configFileName.trim().length() <= 0) {
			return null;
		}
		
		try {
			readLock.lock();
			return keyStores.get(configFileName);
		} finally {
			readLock.unlock();
		}
	}
	
	public ISKeyStoreWrapper getTrustStoreWrapper(String configFileName) {
		if(configFileName == null || configFileName.trim().length() <= 0) {
			return null;
		}
		
		try {
			readLock.lock();
			return trustStores.get(configFileName);
		} finally {
			readLock.unlock();
		}
	}
	
	public String[] listAllStoreNames() {
		try {
			readLock.lock();
			String[] keyStoreNames = getStoreNames(keyStores.values());
			String[] trustStoreNames = getStoreNames(trustStores.values());
			
			// Keystore names come first, followed by truststore names. Each part follows HashMap
			// iteration order.
			String[] allStoreNames = new String[keyStoreNames.length + trustStoreNames.length];
			System.arraycopy(keyStoreNames, 0, allStoreNames, 0, keyStoreNames.length);
			System.arraycopy(trustStoreNames, 0, allStoreNames, keyStoreNames.length, trustStoreNames.length);
			
			return allStoreNames;
		} finally {
			readLock.unlock();
		}
	}
	
	public String[] listKeyStoreNames() {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> stores = keyStores.values();
			return getStoreNames(stores);
		} finally {
			readLock.unlock();
		}
	}
	
	public Collection<ISKeyStoreWrapper> listKeyStores() {
		try {
			readLock.lock();
			// The returned collection is a copy of the map values taken under the lock.
			return new LinkedList<ISKeyStoreWrapper>(keyStores.values());
		} finally {
			readLock.unlock();
		}
	}
	
	public String[] listTrustStoreNames() {
		try {
			readLock.lock();
			Collection<ISKeyStoreWrapper> stores = trustStores.values();
			return getStoreNames(stores);
		} finally {
			readLock.unlock();
		}
	}
	
	public Collection<ISKeyStoreWrapper> listTrustStores() {
		try {
			readLock.lock();
			return new LinkedList<ISKeyStoreWrapper>(trustStores.values());
		} finally {
			readLock.unlock();
		}
	}
	
	private String[] getStoreNames(Collection<ISKeyStoreWrapper> stores) {
		String[] storeNames = new String[stores.size()];
		
		int count = 0;
		Iterator iter = stores.iterator();
		while(iter.hasNext()) {
			ISKeyStoreWrapper element = (ISKeyStoreWrapper) iter.next();
			storeNames[count++] = element.getConfig().getName();
		}
		
		return storeNames;
	}
	
	public void deleteKeyStore(String configFileName) {
		try {
			writeLock.lock();
			keyStores.remove(configFileName);
		} finally {
			writeLock.unlock();
		}
	}
	
	public void deleteTrustStore(String configFileName) {
		try {
			writeLock.lock();
			trustStores.remove(configFileName);
		} finally {
			writeLock.unlock();
		}
	}
}
