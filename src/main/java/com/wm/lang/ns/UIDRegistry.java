package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * UIdentifier Registry.
 * Maintains a list of unique Identifiers and their corresponding
 * services within the current WM Namespace.
 */
public final 
class UIDRegistry
{
	/**
	 * Std singleton-approach to singleton instance of the {@link UIDRegistry} class
	 */
	final static UIDRegistry _UIDRegistry = new UIDRegistry();
	
	/**
	 * Returns the current instance of the {@link UIDRegistry} class
	 */
	public static UIDRegistry current () {
		return _UIDRegistry;
	}
	
	/** The actual registry - being maintained */
	private Hashtable<QName, NSName> registry = new Hashtable<QName, NSName>();
    
	/**
	 * The message code for single registration in fact.
	 */
    public static final int FAC_NS_MSG_ALREADY_REGISTERED = 2;
    
    /**
     * The message code for single registration defered.
     */
    public static final int FAC_NS_MSG_REGISTERED =  3;
    
	/**
	 * Singleton: non public to enforce constructor.
	 */
	private 
	UIDRegistry(){ 
		/* empty */ 
	}
	
	/**
	 * Register a unique identifier and its corresponding NSService uri. 
	 * 
	 * @param uid   	The unique identifer.
	 * @param b2bQName	The qualified WM Namespace Name of the service to which
	 * 					the UID maps.
	 *
	 * @return		<code>true</code> if registered or already registered with the
	 * 				same name, <code>false</code> if either argument is <code>null</code>
	 *
	 * @exception NSException if the UID is registered with a different name
	 */
	public static  
	boolean register ( QName uid, NSName b2bQName ) 
		throws NSException
	{
		// A null in either argument returns false without touching the registry.
		UIDRegistry uidreg = UIDRegistry.current();
				
		if ( uid != null && b2bQName != null) {
			// The check and the insert share one lock on the table. Because Hashtable methods
			// synchronize on the table itself, its own get in find is excluded during this block.
			synchronized ( uidreg.registry ) {
				// if uid is not registered yet register
				if ( !uidreg.registry.containsKey(uid) ) {
					uidreg.registry.put( uid, b2bQName );
					JournalLogger.logDebugPlus( 3, 3, 
							JournalLogger.FAC_NS, 
							uid.toString(), b2bQName.toString()
						);
					return true;
				}
			}
			// else evaluate what todo
	        // If this is an insert or update,
	        // we ask the registry if the entry is equivalent,
	        // i.e. the same node name for the same UID.
	        // If is equivalent, it is fine to continue
	        // as if the update was successful.
	        // In particular, importing non-updated documents
	        // results in separate insert messages of semantically
	        // equivalent nodes.
			NSName registeredNode = find(uid);
			// Compared by toString(), not equals(), so distinct NSName objects with the same text
			// count as equivalent.
			if (registeredNode != null && registeredNode.toString().equals(b2bQName.toString())){
	            // nothing to do, equivalent content
	            return true;
	        }			
			// reject registration
			// the entry is in conflict, i.e. the UID is registered with a different value
			JournalLogger.logError(
				2,
				JournalLogger.FAC_NS,
				uid.toString(), b2bQName.toString());
				throw new NSException(NSExceptionBundle.class, NSExceptionBundle.UID_ALREADY_REGISTERED, "", uid.toString());	
		}
		
		return false;
	}
	
	/**
	 * Unregister an identifier.
	 * 
	 * @param uid remove UID.
	 *
	 * @return <code>true</code> if the UID was removed successfully.
	 */
	public static  
	boolean unregister ( QName uid ) 
	{
		// A null or unknown uid returns false. The containsKey check and the remove run under the
		// same lock.
		UIDRegistry uidreg = UIDRegistry.current();
		boolean result = false;
		
		synchronized ( uidreg.registry ) {
			if (
				uid != null &&
				uidreg.registry.containsKey( uid )
			)
			{
				if ( uidreg.registry.remove( uid ) != null )
					result = true;
			}
		}
		
		return result;
	}	
	
	/**
	 * Find a registered identifier.
	 * 
	 * @param uid the UID to look up.
	 *
	 * @return The resulting {@link NSName}.
	 */
	public static  
	NSName find ( QName uid ) 
	{
		// Hashtable throws NullPointerException on a null key, so null is answered here directly.
		if ( uid == null) {
			return null;
		}
		
		UIDRegistry uidreg = UIDRegistry.current();
		
		return uidreg.registry.get( uid );
	}
	
	/**
	 * Resolves a UID by converting it to a NSName, if no 
	 * registered value already exists. This is used in runtime 
	 * resolution cases where we get messages on the UID
	 * and need to cast the UID to a qualified name of an 
	 * locatable NSService.  
	 * 
	 * @param uid  The UID to resolve.
	 *
	 * @return returns a NSName item.
	 */
	public static  
	NSName resolve ( QName uid )
	{
		UIDRegistry uidreg = UIDRegistry.current();
		
		// Precondition: uid must not be null, because Hashtable.get throws on a null key.
		NSName value = uidreg.registry.get(uid);
		// An unregistered uid is converted but not stored, so find still returns null for it
		// afterwards.
		if (value == null) {
			String local = uid.getNCName();
			// cannot resolve empty UID
			if (local == null) {
				return null;
			}
			String ns = uid.getNamespace();
			if (ns == null) {
				ns = "";
			}
			
			String base = "http://localhost/";
			// cut leading "http://localhost/" in ns to be flat
			if (ns.startsWith( base )) {
				ns = ns.substring( base.length() );
			}
			
			value = NSName.create( ns, local );
		}
		
		return value;
	}
	
	/**
	 * Returns an {@link IData} array of registered identifiers.
	 * <p>
	 * The pipeline includes the following:
	 * <pre>
	 * IData universalName
	 * 		String namespaceName
	 * 		String localName
	 * String svcName 
	 * </pre>
	 *  
	 * @return returns the {@link IData} array of registered identifiers. 
	 */
	public static  
	IData[] list()
	{
		UIDRegistry uidreg = UIDRegistry.current();
		List<IData> lst = new ArrayList<IData>();
		
		// The order of entries follows Hashtable iteration, which is unspecified.
		synchronized ( uidreg.registry ) {
		for ( Map.Entry<QName, NSName> entry : uidreg.registry.entrySet() ) {
			QName uid = entry.getKey();
			NSName nsName = entry.getValue();
			
			IData qname = IDataFactory.create();
			IDataCursor qnamecr = qname.getCursor();
		
			qnamecr.insertAfter("namespaceName", uid.getNamespace());
			qnamecr.insertAfter("localName", uid.getNCName());
			
			IData pair = IDataFactory.create();
			IDataCursor paircr = pair.getCursor();
			
			paircr.insertAfter("universalName", qname);
			// svcName holds the string form of the NSName, not the object.
			paircr.insertAfter("svcName", nsName.toString());

			lst.add(pair);
		}
		}
		
		return lst.toArray( new IData[lst.size()] );
	}
	
	/**
	 * Returns the string representation of this UIDRegistry
	 * 
	 * @return The string representation of this UIDRegistry
	 */
	@Override
	public
	String toString() {
		return toString("List of registered targets:");
	}	
	/**
	 * Returns the string representation of this UIDRegistry,
	 * with an additional title.
	 * 
	 * @param title a title string, can be <code>null</code>.
	 * @return The string including a title
	 */
	public
	String toString(String title) {
		StringBuffer sb = new StringBuffer();
		// A null title is appended as the text "null". Entries are numbered from 1, as "  (1)
		// UID=... = ...".
		sb.append(title).append("\n");
		synchronized ( registry ) {
		Iterator<Entry<QName, NSName>> it = registry.entrySet().iterator();
		int index = 1;
		while (it.hasNext()){
			Map.Entry<QName, NSName> entry = it.next();
			QName uid = entry.getKey();
			NSName nsName = entry.getValue();
			sb
			.append("  (")
			.append(index)
			.append(") UID=").append( uid)
			.append(" = ").append(nsName)
			.append("\n");
			index++;
		}
		}
		return sb.toString();
	}
	
}
