package com.wm.lang.ns;

import com.wm.util.Name;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class can be used to get a list of
 * broker event type names for registered publishable documents.
 */
public final class EventTypeRegistry {

	/**
	 * A single instance per JVM, created eagerly and returned by current().
	 */
	private static final EventTypeRegistry _etr = new EventTypeRegistry();

	private Map<Name, NSName> _registry;
	/**
	 * Maps connection alias to the full names of its registered documents; records with no alias
	 * are filed under "snull".
	 */
	private Map<String, Set<String>> _aliasRegistry;
	
	/**
	 * Get the singleton EventTypeRegistry.
	 * 
	 * @return the singleton EventTypeRegistry instance.
	 */
	public static EventTypeRegistry current() {
		return _etr;
	} // current()
	
	private EventTypeRegistry(){
		_registry = new HashMap<Name, NSName>();
		_aliasRegistry = new HashMap<String, Set<String>>();
	} // EventTypeRegistry()

	/**
	 * Register a publishable document.
	 * 
	 * @param publishableRecord
	 *            <code>NSRecord</code> for the document to register.
	 */
	public void register(NSRecord publishableRecord){
		String aliasName = publishableRecord.getEventDescription().getConnectionAliasName();
		if( aliasName == null || aliasName.length() < 1){
			// A null or empty alias shares the "snull" bucket with an alias literally named
			// "snull".
			aliasName = "snull";
		}
		
		// This lock also guards _registry.
		synchronized(_aliasRegistry) {
			if(_aliasRegistry.containsKey(aliasName)) {
				_aliasRegistry.get(aliasName).add(publishableRecord.getNSName().getFullName());
			}
			else {
				Set<String> set = new HashSet<String>();
				set.add(publishableRecord.getNSName().getFullName());
				_aliasRegistry.put(aliasName, set);
			}
			// A second record with the same event type name replaces the earlier mapping, while
			// the earlier record stays in its alias set.
			_registry.put(publishableRecord.getEventDescription().getBrokerEventTypeName(), publishableRecord.getNSName());
		}
	} // register()

	/**
	 * Unregister the record.
	 * 
	 * @param publishableRecord
	 *            <code>NSRecord</code> to unregister
	 */
	public void unregister(NSRecord publishableRecord){
		String aliasName = publishableRecord.getEventDescription().getConnectionAliasName();
		if( aliasName == null || aliasName.length() < 1){
			aliasName = "snull";
		}
		synchronized (_aliasRegistry) {
			Set<String> set = _aliasRegistry.get(aliasName);
			// An alias set may stay in the map even after it becomes empty.
			if(set != null) {
				set.remove(publishableRecord.getNSName().getFullName());
			}
			// Removes the mapping by event type name even when it currently points to a different
			// record.
			_registry.remove(publishableRecord.getEventDescription()
					.getBrokerEventTypeName());
		}
	} // unregister()

	/**
	 * Resolve the broker event type name to an <code>NSName</code>.
	 * 
	 * @param brokerEventTypeName
	 *            broker event type name of the record
	 * @return The NSName reference associated with this fully qualified event
	 *         type name. Null value is returned if there is no
	 *         NSName associated with this fully qualified event type
	 *         name.
	 */
	public NSName resolve(Name brokerEventTypeName){
		synchronized (_aliasRegistry) {
			return _registry.get(brokerEventTypeName);
		}
	} // resolve()

	/**
	 * Returns a string representation of the EventTypeRegistry.
	 * 
	 * @return a string representation of the EventTypeRegistry
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();

		sb.append("List of registered Publishable Records\n\n");

		int index = 1;
		// Iterates the singleton's map, not this instance's, under its lock.
		synchronized (current()._aliasRegistry) {
		for (Map.Entry<Name, NSName> entry : current()._registry.entrySet()) {
			Name key = entry.getKey();
			NSName nsName = entry.getValue();
			sb.append("(" + index + ") brokerEventTypeName=" + key + " resolves to {");
			sb.append(nsName);
			sb.append('}');
			sb.append('\n');
			index++;
		}
		}
		return sb.toString();
	} // toString()

	/**
	 * Returns a enumeration of all registered broker event type names.
	 * 
	 * @return  Enumeration of broker event type names.
	 */
	public Enumeration<Name> getEventTypeNames(){
		// This enumerates a snapshot of the key set taken under the lock.
		synchronized (_aliasRegistry) {
			return Collections.enumeration(new HashSet<Name>(_registry.keySet()));
		}
	} // getEventTypeNames()
	
	
	/**
	 * Return a list of all Publishable Records registered 
	 * for a given connection alias name.
	 * 
	 * @param aliasName connection alias name
	 * @return List of fully qualified names of all Publishable Records
	 */
	public String[] getPublishableRecords(String aliasName) {
		String[] list = null;
		if(aliasName == null || aliasName.length()<1 ) {
			aliasName = "snull";
		}
		
		synchronized (_aliasRegistry) {
			Set<String> set = _aliasRegistry.get(aliasName);
			if(set != null) {
				// The array is a snapshot copy; null means the alias was never registered, and an
				// empty array means every record was unregistered.
				list = set.toArray(new String[set.size()]);
			}
		}
		return list;
	} // getPublishableRecords()
	
	/** 
	 * Searches for the named publishable document for the given connection alias
	 * name.
	 * 
	 * @param aliasName Connection alias name 
	 * @param docName Full qualified document name 
	 * @return True if the document is registered for the alias.
	 */
	public boolean hasDocument(String aliasName, String docName) {
        
		if(aliasName == null || aliasName.length()<1 ) {
			aliasName = "snull";
		}
		
		synchronized (_aliasRegistry) {
			Set<String> set = _aliasRegistry.get(aliasName);
			if(set !=  null && set.contains(docName)) {
				return true;
			}
		
		}
		return false;
	}

}
