/*
 * Keeps a server's web service endpoint aliases in nine file-backed registries, one for each
 * endpoint type (consumer, message addressing, provider) and transport (HTTP, HTTPS, JMS). Beside
 * them sit nine concurrent maps holding the WSEndpoint objects built from those registries.
 * createWSEndpointManager must run first: it builds the single instance and loads each registry
 * into its map, and before that current() returns null. Lookups and listings read only the maps,
 * while addEndpoint and deleteEndpoint write to both the registry file and the map. When a message
 * addressing endpoint is saved again under the same alias, provider endpoints whose response maps
 * point at it are repointed to the new object.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.EncUtil;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.ValuesRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the WS endpoints.
 * 
 */
public class WSEndpointManager 
{
	
	///////////////////////////////////////////////////////////
    // fields
    // BEGIN-SERVER-PART
    private ValuesRegistry _consumerEndpointsHTTP;
    /**
     * Together with the field above, these nine registries are each backed by one aliases file
     * passed to initialize, and each pairs with the map of the same type and transport declared
     * below.
     */
    private ValuesRegistry _consumerEndpointsHTTPS;
    private ValuesRegistry _consumerEndpointsJMS;
    private ValuesRegistry _messageAddressingEndpointsHTTP;
    private ValuesRegistry _messageAddressingEndpointsHTTPS;
    private ValuesRegistry _messageAddressingEndpointsJMS;
    private ValuesRegistry _providerEndpointsHTTP;
    private ValuesRegistry _providerEndpointsHTTPS;
    private ValuesRegistry _providerEndpointsJMS;
    // END-SERVER-PART

    // BEGIN-SERVER-PART
    /**
     * caches of the loaded endpoints, per endpoint type and transport
     */
    private Map<String, WSEndpoint> _consumerEndpointsCacheHTTP = new ConcurrentHashMap<String, WSEndpoint>();
    private Map<String, WSEndpoint> _consumerEndpointsCacheHTTPS = new ConcurrentHashMap<String, WSEndpoint>();
    private Map<String, WSEndpoint> _consumerEndpointsCacheJMS = new ConcurrentHashMap<String, WSEndpoint>();

    private Map<String, WSEndpoint> _messageAddressingEndpointsCacheHTTP = new ConcurrentHashMap<String, WSEndpoint>();
    private Map<String, WSEndpoint> _messageAddressingEndpointsCacheHTTPS = new ConcurrentHashMap<String, WSEndpoint>();
    private Map<String, WSEndpoint> _messageAddressingEndpointsCacheJMS = new ConcurrentHashMap<String, WSEndpoint>();

    private Map<String, WSEndpoint> _providerEndpointsCacheHTTP = new ConcurrentHashMap<String, WSEndpoint>();
    private Map<String, WSEndpoint> _providerEndpointsCacheHTTPS = new ConcurrentHashMap<String, WSEndpoint>();
    private Map<String, WSEndpoint> _providerEndpointsCacheJMS = new ConcurrentHashMap<String, WSEndpoint>();
    
    // END-SERVER-PART

    /**
     * the one and only WSEndpointManager instance
     */
    private static WSEndpointManager _endpointManager= null;    

    
    ///////////////////////////////////////////////////////////
    // basics
    public static WSEndpointManager current() 
    {
        // BEGIN-SERVER-PART
        return _endpointManager;
        // END-SERVER-PART
    }

    
    // BEGIN-SERVER-PART
    public static WSEndpointManager createWSEndpointManager(File consumerHTTPAliasesFile, File consumerHTTPSAliasesFile, File consumerJMSAliasesFile, File messageAddressingHTTPAliasesFile, File messageAddressingHTTPSAliasesFile, File messageAddressingJMSAliasesFile, File providerHTTPAliasesFile, File providerHTTPSAliasesFile, File providerJMSAliasesFile) throws ServerException
    {
    	// The first check runs without the lock so later calls skip it; the second check inside
    	// the lock stops two threads that both saw null from each building and loading an
    	// instance.
    	if(_endpointManager == null)
    	{
    		synchronized(WSEndpointManager.class)
    		{
    			if(_endpointManager == null)
    			{
    				_endpointManager = new WSEndpointManager();
    				// Later calls return this instance and ignore their file arguments, so only
    				// the files given on the first successful creation are ever loaded.
    				_endpointManager.initialize(consumerHTTPAliasesFile, consumerHTTPSAliasesFile, consumerJMSAliasesFile, messageAddressingHTTPAliasesFile, messageAddressingHTTPSAliasesFile, messageAddressingJMSAliasesFile, providerHTTPAliasesFile, providerHTTPSAliasesFile, providerJMSAliasesFile);    				
    			}
    		}
    	}
        return _endpointManager;
    }

    
    /**
     * Private, so the only way to get an instance is through createWSEndpointManager, which also
     * loads it.
     */
    private WSEndpointManager()
    {
    }

    /**
     * Load the currently known endpoints from the registry.
     * @throws ServerException 
     */
    private void initialize(File consumerHTTPAliasesFile, File consumerHTTPSAliasesFile, File consumerJMSAliasesFile, File messageAddressingHTTPAliasesFile, File messageAddressingHTTPSAliasesFile, File messageAddressingJMSAliasesFile, File providerHTTPAliasesFile, File providerHTTPSAliasesFile, File providerJMSAliasesFile) throws ServerException 
    {
    	// Each registry is created from its file and loaded at once; a ServerException from any
    	// load stops the sequence, and the registries after it are left unset.
    	_consumerEndpointsHTTP = new ValuesRegistry(consumerHTTPAliasesFile);
    	loadEndpoints(_consumerEndpointsHTTP, WSEndpoint.CONSUMER, WSEndpoint.TransportInfo.HTTP);
    	
    	_consumerEndpointsHTTPS = new ValuesRegistry(consumerHTTPSAliasesFile);
    	loadEndpoints(_consumerEndpointsHTTPS, WSEndpoint.CONSUMER, WSEndpoint.TransportInfo.HTTPS);
    	
    	_consumerEndpointsJMS = new ValuesRegistry(consumerJMSAliasesFile);
    	loadEndpoints(_consumerEndpointsJMS, WSEndpoint.CONSUMER, WSEndpoint.TransportInfo.JMS);
    	
    	_messageAddressingEndpointsHTTP = new ValuesRegistry(messageAddressingHTTPAliasesFile);
    	loadEndpoints(_messageAddressingEndpointsHTTP, WSEndpoint.MESSAGE_ADDRESSING, WSEndpoint.TransportInfo.HTTP);

    	_messageAddressingEndpointsHTTPS = new ValuesRegistry(messageAddressingHTTPSAliasesFile);
    	loadEndpoints(_messageAddressingEndpointsHTTPS, WSEndpoint.MESSAGE_ADDRESSING, WSEndpoint.TransportInfo.HTTPS);

    	_messageAddressingEndpointsJMS = new ValuesRegistry(messageAddressingJMSAliasesFile);
    	loadEndpoints(_messageAddressingEndpointsJMS, WSEndpoint.MESSAGE_ADDRESSING, WSEndpoint.TransportInfo.JMS);
    	
    	_providerEndpointsHTTP = new ValuesRegistry(providerHTTPAliasesFile);
    	loadEndpoints(_providerEndpointsHTTP, WSEndpoint.PROVIDER, WSEndpoint.TransportInfo.HTTP);

    	_providerEndpointsHTTPS = new ValuesRegistry(providerHTTPSAliasesFile);
    	loadEndpoints(_providerEndpointsHTTPS, WSEndpoint.PROVIDER, WSEndpoint.TransportInfo.HTTPS);
    	
    	_providerEndpointsJMS = new ValuesRegistry(providerJMSAliasesFile);
    	loadEndpoints(_providerEndpointsJMS, WSEndpoint.PROVIDER, WSEndpoint.TransportInfo.JMS);
    }
    
    ///////////////////////////////////////////////////////////
    // getting endpoints
    /**
     * Get the named WS consumer endpoint.
     */
    public WSEndpoint getConsumerEndpoint(String alias, WSEndpoint.TransportInfo.TransportType transportType)
    {
    	return getEndpoint(alias, WSEndpoint.CONSUMER, transportType);
    }
    
    /**
     * Get the named WS message addressing endpoint.
     */
    public WSEndpoint getMessageAddressingEndpoint(String alias, WSEndpoint.TransportInfo.TransportType transportType)
    {
    	return getEndpoint(alias, WSEndpoint.MESSAGE_ADDRESSING, transportType);
    }
    
    /**
     * Get the named WS provider endpoint.
     */
    public WSEndpoint getProviderEndpoint(String alias, WSEndpoint.TransportInfo.TransportType transportType)
    {
    	return getEndpoint(alias, WSEndpoint.PROVIDER, transportType);
    }
    
    /**
     * Get the named WS endpoint.
     */
    public WSEndpoint getEndpoint(String alias, WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType)
    {
        // Reads only the in-memory map filled by loadEndpoints and addEndpoint; an unknown alias
        // yields null and the registry file is not consulted.
        Map<String, WSEndpoint> endpointsCache = getEndpointsCache(endpointType, transportType);
        // see if we have a cached value
        return endpointsCache.get(alias);
    }
    
    /**
     * Loads all endpoints in the registry.
     * @throws ServerException 
     */    
    private void loadEndpoints(ValuesRegistry endpointsRegistry, WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType) throws ServerException {    	
    	// Every registry key is an alias whose value is read as a Values holding that endpoint's
    	// settings; a null or empty key list loads nothing.
    	String aliases[] = endpointsRegistry.getValueKeys();
        if (aliases != null && aliases.length > 0)
        {
            for (String alias : aliases)
            {
            	// Aliases are built and cached one at a time; an exception from one ends the loop,
            	// so the aliases after it stay unloaded.
            	loadEndpoint(alias, (Values)endpointsRegistry.get(alias), endpointType, transportType);
            }
        }
    }

    /**
     * Builds an endpoint from its registry properties and puts it into the cache.
     * @throws ServerException 
     */    
    private void loadEndpoint(String alias, Values aliasProps, WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType) throws ServerException {
    	
    	// parse values in aliasProps
    	
    	Values transportProps = aliasProps.getValues("transportInfo");
    	WSEndpoint.TransportInfo transportInfo = null;

    	// The requested transport, not anything stored in the properties, decides which
    	// TransportInfo class parses transportProps.
    	switch(transportType)
    	{
	    	case HTTP:
	    		transportInfo = new WSEndpoint.HTTPTransportInfo(transportProps);
	    		break;	    		
	    	case HTTPS:
	    		transportInfo = new WSEndpoint.HTTPSTransportInfo(transportProps);
	    		break;
	    	case JMS:
	    		transportInfo = new WSEndpoint.JMSEndpointInfo(transportProps);
	    		break;	    		
    	}
    	
    	    	
    	Values messageProps = aliasProps.getValues("messageInfo");
    	WSEndpoint.MessageInfo messageInfo = null;
    	// A missing messageInfo is replaced by an empty IData so the endpoint always gets a
    	// MessageInfo object; the addressing properties below are handled the same way.
    	if(messageProps != null)
    	{
    		messageInfo = new WSEndpoint.MessageInfo(messageProps, endpointType);
    	}else{
    		messageInfo = new WSEndpoint.MessageInfo(IDataFactory.create(), endpointType);
    	}

    	Values messageAddressingProps = aliasProps.getValues("messageAddressingProperties");
    	WSEndpoint.MessageAddressingProperties messageAddressingProperties = null;
    	if(messageAddressingProps != null)
    	{
    		messageAddressingProperties = new WSEndpoint.MessageAddressingProperties(messageAddressingProps, endpointType);	
    	}else{
    		messageAddressingProperties = new WSEndpoint.MessageAddressingProperties(IDataFactory.create(), endpointType);
    	}

    	Values rmProps = aliasProps.getValues("reliableMessagingProperties");
    	// A default configuration is kept when no reliableMessagingProperties are stored, so the
    	// endpoint never receives a null reliable messaging configuration.
    	ReliableMessagingConfiguration rmInfo = new ReliableMessagingConfiguration();
    	
    	if(rmProps != null)
    	{
    		rmInfo.setIData(rmProps);
    	}
    	
    	String executeACL = aliasProps.getString("executeACL");
    	// When Strings.isBlank reports the stored ACL as blank, the endpoint falls back to the ACL
    	// named Internal.
    	if(Strings.isBlank(executeACL))
    	{
    		executeACL = "Internal";
    	}    	
    	String description = aliasProps.getString("description");
    	
    	WSEndpoint ept = new WSEndpoint( alias, description, endpointType, transportInfo, messageInfo, messageAddressingProperties, rmInfo, executeACL);
    	// The map key is the registry key exactly as read, so lookups must use that same spelling.
    	getEndpointsCache(endpointType, transportType).put(alias, ept);      	
    }

    /**
     * Get all WS endpoints for a given type and transport
     */
    public WSEndpoint[] listEndpoints(WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType)
    {
    	// caller wants all transports for this type
    	WSEndpoint.TransportInfo.TransportType[] transportTypes = null;
    	// A null transport means all transports: every value of the enum is walked and each
    	// matching map's endpoints are appended.
    	if(transportType == null)    		
    	{
    		transportTypes = WSEndpoint.TransportInfo.TransportType.values();    		
    	}
    	else
    	{    	
			transportTypes = new WSEndpoint.TransportInfo.TransportType[]{transportType};
    	}    	
	    	
    	// The result joins the maps in the order of transportTypes; within one map, entries follow
    	// the map's iteration order and are not sorted.
    	List<WSEndpoint> epts = new ArrayList<WSEndpoint>();
    	for(WSEndpoint.TransportInfo.TransportType tranType :transportTypes)
    	{
    		epts.addAll(getEndpointsCache(endpointType, tranType).values());
    	}    	 
    	
    	// A new array is built on each call, so callers may change it without touching the maps,
    	// though the WSEndpoint objects in it are the cached ones.
    	return epts.toArray(new WSEndpoint[0]);
    }
    
    /**
     * Get the aliases of the JMS provider endpoints that use the trigger name provided
     * 
     * @param triggerName
     * @return the aliases, or null if there are none
     */
    public String[] getTriggerDependencies(String triggerName)
    {
    	if(triggerName == null) return null;
    	
    	// Only JMS provider endpoints are scanned; consumer or addressing endpoints carrying the
    	// same trigger name are never reported.
    	Collection<WSEndpoint> jmsEndpoints =  getEndpointsCache(WSEndpoint.WSEndpointAliasType.PROVIDER, WSEndpoint.TransportInfo.TransportType.JMS).values();
    	
    	if(jmsEndpoints != null && !jmsEndpoints.isEmpty())
    	{
    		ArrayList<String> wseList = new ArrayList<String>();
    		for(WSEndpoint jmsEndpoint : jmsEndpoints)
    		{
    			WSEndpoint.JMSEndpointInfo info = jmsEndpoint.getJMSEndpointInfo();
    			if(info != null)
    			{
    				// equals is called on triggerName, which is known to be non-null, so an
    				// endpoint whose trigger name is null simply does not match.
    				if(triggerName.equals(info.getJmsTriggerName()))
    				{
    					wseList.add(jmsEndpoint.getAliasName());
    				}
    			}
    		}
    		// No matches gives null rather than an empty array, the same result as having no JMS
    		// provider endpoints.
    		if(!wseList.isEmpty())
    		{
    			String[] returnNames = new String[wseList.size()];
    			return wseList.toArray(returnNames);
    		}
    	}    		    	
    	
    	return null;
    }
    
    /**
     * Get List of the endpointtrigger IData for JMS trigger types
     * for each endpoint that has JMS endpointtriggerinfo
     * 
     * @return the trigger data, or null if there are no JMS provider endpoints
     */
    public List<IData> getEndpointTriggersAsData()
    {
    	Collection<WSEndpoint> jmsEndpoints =  getEndpointsCache(WSEndpoint.WSEndpointAliasType.PROVIDER, WSEndpoint.TransportInfo.TransportType.JMS).values();
    	
    	if(jmsEndpoints != null && !jmsEndpoints.isEmpty())
    	{
    		List<IData> triggerArray = new ArrayList<IData>();        				
    		for(WSEndpoint jmsEndpoint : jmsEndpoints)
    		{
    			WSEndpoint.JMSEndpointInfo info = jmsEndpoint.getJMSEndpointInfo();
    			if(info != null)
    			{
    				IData triggerData = info.getEndpointTriggerData();
    				String triggerName = info.getJmsTriggerName();
    				// Trigger data is included only when the endpoint also has a trigger name.
    				if(triggerData != null && triggerName != null)
    				{
    					triggerArray.add(triggerData);
    				}
    			}
    		}
    		// The two empty results differ: no JMS provider endpoints gives null, while endpoints
    		// without trigger data give an empty list.
    		return triggerArray;
    	}    		    	
    	
    	return null;
    	
    }
    
    /**
     * Builds the endpoint object and, when a transport is given, stores its settings under the
     * alias in the matching registry file and map, replacing any entry with that alias. An
     * oldAlias different from alias renames the entry; an equal oldAlias marks an in-place update.
     * Returns the new WSEndpoint, or null when alias is null.
     */
    public WSEndpoint addEndpoint(String alias, 
    							String oldAlias, 
    							String description, 
    							WSEndpoint.WSEndpointAliasType endpointType, 
    							WSEndpoint.TransportInfo tInfo,
    							WSEndpoint.MessageInfo mInfo, 
    							WSEndpoint.MessageAddressingProperties messageAddressingProperties, 
    							ReliableMessagingConfiguration rmInfo, 
    							String executeACL )
    {
        // sanity check
        if(alias == null) return null;

        // v collects only what is written to the registry file, using the same keys loadEndpoint
        // reads back, so the two methods must stay in step.
        Values v = new Values();
        if(description != null)
        {
        	v.put("description", description);
        }
        
        if(tInfo != null)
        {
        	IData tData = tInfo.getAsData(endpointType);
        	// Only HTTP and HTTPS transport data lose their password entry; JMS transport data are
        	// stored as getAsData returned them.
        	if(tInfo.isTransportTypeHTTP() || tInfo.isTransportTypeHTTPS())
        	{
        		// passwords should not be saved to disk; http and https password info is kept in memory only
        		IDataCursor tDataCursor = tData.getCursor();
        		if(tDataCursor.first("password"))
        		{
        			tDataCursor.delete();
        		}
        		// The cursor is released once the password entry has been handled.
        		tDataCursor.destroy();
        	}        	
        	v.put("transportInfo", tData);
        }

        if(mInfo != null)
        {
        	IData messageInfo = mInfo.getAsData(endpointType);
        	IDataCursor messageInfoC = messageInfo.getCursor();
        	// The message info password is removed for every transport, unlike the transport
        	// password above.
        	if(messageInfoC.first("password"))
        	{
        		messageInfoC.delete();        		
        	}
        	
        	// the kerberos client password is not saved to disk either
            if (messageInfoC.first("kerberosSettings"))
            {
    			// kerberosSettings is cast to IData; a null value is skipped, so clientPassword is
    			// removed only when the settings exist.
    			IData kerbInfo = (IData) messageInfoC.getValue();
    			if (kerbInfo != null) 
    			{
    				final IDataCursor krbInfoCur = kerbInfo.getCursor();
    				if (krbInfoCur.first("clientPassword"))
    					krbInfoCur.delete();
    			}
            }
            
        	messageInfoC.destroy();
        	
        	v.put("messageInfo", messageInfo);
        }

        if(messageAddressingProperties != null)
        {
        	v.put("messageAddressingProperties", messageAddressingProperties.getAsData(endpointType));
        }

        if(rmInfo != null)
        {
        	v.put("reliableMessagingProperties", rmInfo.getIData());
        }

        if(executeACL != null)
        {
        	v.put("executeACL", executeACL);
        }

        // The endpoint object is built from the objects passed in, not from v, while the removals
        // above act on the data gathered into v.
        WSEndpoint wse = new WSEndpoint(alias, 
				description, 
				endpointType, 
				tInfo,
				mInfo,
				messageAddressingProperties,
				rmInfo,
				executeACL);

        // Without transport info the target registry and map cannot be chosen, so the endpoint is
        // returned but neither stored nor cached.
        if(tInfo!=null)
        {
        	Map<String, WSEndpoint> endpointsCache = getEndpointsCache(endpointType, tInfo.getTransportType());
        	ValuesRegistry endpointsRegistry = getEndpointsRegistry(endpointType, tInfo.getTransportType());
        	
        	// Both lookups return null for a transport outside HTTP, HTTPS and JMS, and then
        	// nothing is stored.
        	if(endpointsRegistry != null && endpointsCache != null)
            {
	        	// remove old from registry if the name is different and both registries to be updated
	        	if(oldAlias != null && !oldAlias.equals(alias))
	        	{    	
	        		// A rename deletes the old alias from the registry and the map before the new
	        		// entry is written; for example, oldAlias a with alias b leaves only b.
	        		endpointsRegistry.remove(oldAlias);
	        		endpointsCache.remove(oldAlias);
	        	}
	
	            // add and save registry	            
	        	endpointsRegistry.putWithWrite(EncUtil.normalize(alias), v);
	        	// The registry key goes through EncUtil.normalize while the map key is the alias
	        	// as given; the map entry must be in place before the dependent update below reads
	        	// it back.
	        	endpointsCache.put(alias, wse);
            }
	        
	        // if we already have the endpoint in memory, then update the dependent provider endpoints
	        if(endpointType == WSEndpoint.WSEndpointAliasType.MESSAGE_ADDRESSING && 
	        		oldAlias != null &&
	        			oldAlias.equals(alias))
	        {	 
	        	//see if there's any provider endpoints dependent on the updated addressing endpoint
	        	//If so, we need to update the references to these new addressing endpoints within the provider endpoints.
	        	updateDependentProviderEndpointAliasesFromCache(alias, endpointType, tInfo.getTransportType());
	        }
        }
        
        return wse;
    }

    
    /**
     * Update JMS Trigger Data on the endpoints
     * @param alias
     * @param endpointTriggerData
     */
    public synchronized void updateJMSEndpointTrigger(String alias, IData endpointTriggerData)
    {
    	// load 
    	WSEndpoint endpoint = getEndpoint(alias, WSEndpoint.WSEndpointAliasType.PROVIDER, WSEndpoint.TransportInfo.TransportType.JMS);
    	// An alias with no JMS provider endpoint is ignored without error.
    	if(endpoint == null) return;
    	
    	WSEndpoint.JMSEndpointInfo transportInfo = endpoint.getJMSEndpointInfo();
    	
    	// update the trigger info
    	transportInfo.setEndpointTriggerData(endpointTriggerData);    	
    	
    	// Passing alias as both the new and the old name makes addEndpoint overwrite in place and
    	// skip the rename branch; because the method is synchronized, two calls to it save one
    	// after another.
    	addEndpoint(alias, 
    			alias, 
    			endpoint.getDescription(), 
    			endpoint.getAliasType(), 
    			endpoint.getJMSEndpointInfo(), 
    			endpoint.getMessageInfo(), 
    			endpoint.getMessageAddressingProperties(), 
    			endpoint.getReliableMessagingConfiguration(), 
    			endpoint.getExecuteACL());
    }
    
    /**
     * Delete a WS endpoint.
     */
    public WSEndpoint deleteEndpoint(String alias, WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType) throws ServerException
    {
        if(alias == null) return null;

        // The registry file entry is removed first, so if removeWithWrite throws, the map still
        // holds the endpoint; the return value is the removed endpoint, or null when the alias was
        // not cached.
        getEndpointsRegistry(endpointType, transportType).removeWithWrite(alias);

        return getEndpointsCache(endpointType, transportType).remove(alias);
    }
    
    /**
     * Find the set of provider endpoints that refer to the given message addressing endpoint.
     * @param alias
     * @param endpointType
     * @param transportType
     * @return Set<String> represents all provider endpoints that depended on the addressing endpoint
     */
    public Set<String> findDependentProviderEndpointAliases(String alias, WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType)
    {   
    	Set<String> referringEndpointAliases = null;
    	
    	// Only message addressing endpoints can be referred to; for any other type an empty set is
    	// returned, never null.
    	if(endpointType == WSEndpoint.WSEndpointAliasType.MESSAGE_ADDRESSING)
    	{
    		// Provider endpoints on every transport are scanned, not only those on the addressing
    		// endpoint's transport.
    		WSEndpoint[] providerEndpoints = listEndpoints(WSEndpoint.WSEndpointAliasType.PROVIDER, null);
    		referringEndpointAliases = new HashSet<String>(); 
    		for (WSEndpoint oneProviderEndpoint : providerEndpoints) 
    		{    		
    			WSEndpoint.MessageAddressingProperties messageAddressingProperties = oneProviderEndpoint.getMessageAddressingProperties();
    			if (messageAddressingProperties != null)
    			{    				
    				Map<String, WSEndpoint> responseToMap = messageAddressingProperties.getResponseToMap(); 
    				if(responseToMap != null)
    				{
    					for (WSEndpoint addressingEndpoint : responseToMap.values())
    					{
    						// A reference counts only when both the transport and the alias match,
    						// because each transport has its own map and the same alias may exist
    						// on several of them.
    						if (addressingEndpoint.getTransportInfo().getTransportType() == transportType)
    						{
    							// Each match is reported as the provider alias, an @ sign and the
    							// string form of its transport type, so one alias on two
    							// transports gives two entries, while repeated references from one
    							// provider collapse into a single set entry.
    							if (addressingEndpoint.getAliasName().equals(alias))    							
    							{    								
    								//Provide provider endpoint alias to caller
    								referringEndpointAliases.add(oneProviderEndpoint.getAliasName() + "@" + oneProviderEndpoint.getTransportInfo().getTransportType());
    							}
    						}
    					}
    				}
    			}
    		}    		
    	}
    	else
    	{
    		referringEndpointAliases = new HashSet<String>();
    	}
    	
    	return referringEndpointAliases;
    }
    

    /**
     * Points the provider endpoints that refer to the given message addressing endpoint
     * at its current cached instance.
     */
    private void updateDependentProviderEndpointAliasesFromCache(String addressingEndpointAlias, WSEndpoint.WSEndpointAliasType endpointType, WSEndpoint.TransportInfo.TransportType transportType) 
    {
    	// Only message addressing endpoints appear in response maps, so any other type returns at
    	// once.
    	if(endpointType != WSEndpoint.WSEndpointAliasType.MESSAGE_ADDRESSING) return;
    	
    	WSEndpoint[] providerEndpoints = listEndpoints(WSEndpoint.WSEndpointAliasType.PROVIDER, null);
    	
    	for (WSEndpoint oneProviderEndpoint : providerEndpoints) 
    	{    		
			WSEndpoint.MessageAddressingProperties messageAddressingProperties = oneProviderEndpoint.getMessageAddressingProperties();
			if (messageAddressingProperties != null)
			{
				Map<String, WSEndpoint> responseToMap = messageAddressingProperties.getResponseToMap(); 
				if(responseToMap != null)
				{
					// Each response URL pointing at an endpoint with this alias and transport is
					// repointed to the map's current object, so providers stop holding the
					// replaced instance.
					for (String responseURL : responseToMap.keySet()) 
					{					
						WSEndpoint addressingEndpoint = responseToMap.get(responseURL);
						 if (addressingEndpoint.getTransportInfo().getTransportType() == transportType)
						 {
		    				 if (addressingEndpoint.getAliasName().equals(addressingEndpointAlias))
		    				 {
		    					 // This reads the entry addEndpoint has just written; if the alias
		    					 // is absent from the map, the response entry becomes null.
		    					 WSEndpoint updatedAddressingEndpoint = getEndpointsCache(endpointType, transportType).get(addressingEndpointAlias);
		    					 responseToMap.put(responseURL, updatedAddressingEndpoint);
		    				}
		    			}
					}
				}				
			}    		
    	}
    }
    // END-SERVER-PART
    
    /**
     * Returns the endpoint cache for the given endpoint type and transport.
     */
    private Map<String, WSEndpoint> getEndpointsCache(WSEndpoint.WSEndpointAliasType endpointType,
    													WSEndpoint.TransportInfo.TransportType transportType)
    {
    	// Types are compared by identity with WSEndpoint.CONSUMER and MESSAGE_ADDRESSING, and any
    	// other type, null included, falls through to the provider maps; a null transportType
    	// throws NullPointerException at the switch.
    	if(endpointType == WSEndpoint.CONSUMER)
    	{
    		switch(transportType)
    		{
    			case HTTP:
    				return _consumerEndpointsCacheHTTP;
    			case HTTPS:
    				return _consumerEndpointsCacheHTTPS;
    			case JMS:
    				return _consumerEndpointsCacheJMS;
    			default:
    				return null;
    		}
    	}
    	else if(endpointType == WSEndpoint.MESSAGE_ADDRESSING)
    	{
    		switch(transportType)
    		{
    			case HTTP:
    				return _messageAddressingEndpointsCacheHTTP;
    			case HTTPS:
    				return _messageAddressingEndpointsCacheHTTPS;
    			case JMS:
    				return _messageAddressingEndpointsCacheJMS;
    			default:
    				return null;
    		}
    	}
    	else    			
    	{
    		switch(transportType)
    		{
    			case HTTP:
    				return _providerEndpointsCacheHTTP;
    			case HTTPS:
    				return _providerEndpointsCacheHTTPS;
    			case JMS:
    				return _providerEndpointsCacheJMS;
    			default:
    				return null;
    		}
    	}
    	
    }
    
    /**
     * Returns the endpoint registry for the given endpoint type and transport.
     */
    private ValuesRegistry getEndpointsRegistry(WSEndpoint.WSEndpointAliasType endpointType, 
    											WSEndpoint.TransportInfo.TransportType transportType)
    {
    	// Mirrors getEndpointsCache branch for branch, so each registry pairs with the map of the
    	// same type and transport; a change to one method must be made to the other.
    	if(endpointType == WSEndpoint.CONSUMER)
    	{
    		switch(transportType)
    		{
    			case HTTP:
    				return _consumerEndpointsHTTP;
    			case HTTPS:
    				return _consumerEndpointsHTTPS;
    			case JMS:
    				return _consumerEndpointsJMS;
    			default:
    				return null;
    		}
    		
    	}
    	else if(endpointType == WSEndpoint.MESSAGE_ADDRESSING)
    	{
    		switch(transportType)
    		{
    			case HTTP:
    				return _messageAddressingEndpointsHTTP;
    			case HTTPS:
    				return _messageAddressingEndpointsHTTPS;
    			case JMS:
    				return _messageAddressingEndpointsJMS;
    			default:
    				return null;
    		}
    	}
    	else
    	{
    		switch(transportType)
    		{
    			case HTTP:
    				return _providerEndpointsHTTP;
    			case HTTPS:
    				return _providerEndpointsHTTPS;
    			case JMS:
    				return _providerEndpointsJMS;
    			default:
    				return null;
    		}
    	}
    }        
}
