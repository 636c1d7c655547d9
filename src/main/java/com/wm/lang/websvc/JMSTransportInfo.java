/*
 * Holds the JMS transport settings of a web service binder or send node. It reads them from and
 * writes them to SOAP/JMS URIs of the form jms:variant:destination?name=value&... The URI
 * constructor splits out the lookup variant and destination, stores the known parameters in
 * fields, and files the rest as jndi-prefixed JNDI properties or as other properties. getURI
 * rebuilds a URI from those fields, with flags that choose which parameter groups to include. The
 * typed getters turn the stored strings into JMS delivery mode, priority and time-to-live values,
 * and the settings can also be exported as IData or as JNDI Properties.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.websvc.resources.WebsvcMessageBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.jms.Message;
import javax.naming.Context;

/**
 * InfoObject that represents transport information for JMS.
 * It contains all the settings that can be configured for JMS
 * as part of a WebService Binder (send side) or a WebService send node.
 */

public class JMSTransportInfo extends JMSConfiguration implements JMSConstants {
	/**
	 * Keys under which getSettingsAsData and getJNDIPropertiesAsData store the settings in IData.
	 */
	static final protected String VAR_LOOKUP_VARIANT	               = "lookupVariant";
	static final protected String VAR_DESTINATION_NAME	               = "destinationName";
   static final protected String VAR_JMS_CONNECTION_ALIAS_NAME       = "jmsConnectionAliasName";
	static final protected String VAR_OTHER_JNDI_PROPERTIES	      = "otherJndiProperties";
	static final protected String VAR_JMS_URI_PREFIX	                  = "jmsURIprefix";
	static final protected String VAR_JMS_URI				               = "jmsURI";
   
   static final protected String VAR_JNDI_CONNECTION_FACTORY_NAME    = "jndiConnectionFactoryName";
   static final protected String VAR_JNDI_INITIAL_CONTEXT            = "jndiInitialContextFactory";
   static final protected String VAR_JNDI_URL                        = "jndiURL";
	static final protected String VAR_REPLY_TO_NAME	               = "replyToName";
	static final protected String VAR_REPLY_TO_TYPE	               = "replyToType";

   /**
    * Supplies the localized message thrown for each malformed URI in the parsing constructor.
    */
   private final static ResourceBundle bundle = 
      ResourceBundle.getBundle( WebsvcMessageBundle.class.getName(), Locale.getDefault() );

	public JMSTransportInfo() {
   }

	public JMSTransportInfo(String lookupVariant, String destinationName) {
		this.lookupVariant = lookupVariant;
		this.destinationName = destinationName;
	}
	
	public JMSTransportInfo(String uri) throws Exception {
		if (uri == null || uri.length() < 1)
			throw new Exception(bundle.getString(WebsvcMessageBundle.INVALID_JMS_URI));
			
		HashMap<String, String> h = null;

      if (!uri.startsWith("jms:"))
         throw new Exception(bundle.getString(WebsvcMessageBundle.INVALID_JMS_URI));
         
      // The search starts at index 4, past "jms:", so pos1 is the colon that ends the lookup
      // variant. "jms:queue", with no second colon, fails here.
      int pos1 = uri.indexOf(":", 4);
      if (pos1 == -1)
         throw new Exception(bundle.getString(WebsvcMessageBundle.INVALID_JMS_URI));
         
      int pos2 = uri.indexOf("?");
      if (pos2 == -1) { // no parameters
         // Example: "jms:queue:orders" gives lookupVariant "queue" and destinationName "orders".
         lookupVariant = uri.substring(4, pos1);
         destinationName = uri.substring(pos1+1);
      }
      else { // with parameters
         lookupVariant = uri.substring(4, pos1);
         destinationName = uri.substring(pos1+1, pos2);
         h = new HashMap<String, String>();
         // Pairs are split on '&' and then on the first '='. A token without '=' is dropped, and a
         // repeated name keeps its last value. Example: "?priority=7&jndi-a=b&x=y" leaves priority
         // "7", otherJndiProperties {a=b} and otherProperties {x=y}.
         StringTokenizer st = new StringTokenizer(uri.substring(pos2+1), "&");
         while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int sep = token.indexOf("=");
            if (sep != -1) {
               h.put(token.substring(0, sep), token.substring(sep+1));
            }
         }
      }

		// An empty variant or destination, as in "jms::orders" or "jms:queue:", is rejected only
		// after splitting.
		if (lookupVariant == null || lookupVariant.length() < 1)
			throw new Exception(bundle.getString(WebsvcMessageBundle.INVALID_JMS_URI));

		if (destinationName == null || destinationName.length() < 1)
			throw new Exception(bundle.getString(WebsvcMessageBundle.INVALID_JMS_URI));
			
      if (h != null) {
         // remove both reads each known parameter and takes it out of the map, so the loop below
         // sees only unrecognized names. A parameter that is absent sets its field to null.
         target = h.remove(TARGET_SERVICE);
         soapAction = h.remove(SOAP_ACTION);
         deliveryMode = h.remove(DELIVERY_MODE);
         timeToLive = h.remove(TIME_TO_LIVE);
         priority = h.remove(PRIORITY);
         replyToName = h.remove(REPLY_TO_NAME);
         topicReplyToName = h.remove(TOPIC_REPLY_TO_NAME);
         jndiConnectionFactoryName = h.remove(JNDI_CONNECTION_FACTORY_NAME);
         jndiInitialContextFactory = h.remove(JNDI_INITIAL_CONTEXT);
         jndiURL = h.remove(JNDI_URL);
         jmsConnectionAliasName = h.remove(WM_JMS_ALIAS);
         wsendpointName = h.remove(WM_WSE_ALIAS);
         
         // If anything left in hashmap, look for remaining jndi-* prop
         if(!h.isEmpty()){
            for (Iterator<Map.Entry<String,String>> i = h.entrySet().iterator(); i.hasNext();) {
               Map.Entry<String,String> e = i.next();
               if(e.getKey().startsWith(JNDI_PREFIX)){
                  if(otherJndiProperties == null)
                     otherJndiProperties = new HashMap<String, String>();
                  // The "jndi-" prefix is cut off, so "jndi-a" is stored under "a".
                  otherJndiProperties.put(e.getKey().substring(JNDI_PREFIX_LENGTH),e.getValue());
               }
               else{
                  if(otherProperties == null)
                     otherProperties = new HashMap<String,String>();
                  otherProperties.put(e.getKey(), e.getValue());
               }
            }
         }
      }
	}
	
	public String getURIPrefix() throws Exception {
		if (lookupVariant == null || lookupVariant.length() < 1)
			throw new Exception("Cannot create JMS URI. Lookup Variant not specified.");
			
		if (destinationName == null || destinationName.length() < 1)
			throw new Exception("Cannot create JMS URI. Destination Name not specified.");

      String uri;
		// The variant is matched ignoring case but written in lower case, so "QUEUE" with
		// destination "orders" gives "jms:queue:orders".
		if (lookupVariant.equalsIgnoreCase("jndi"))
			uri = "jms:jndi:"+destinationName;
		else if (lookupVariant.equalsIgnoreCase("queue"))
			uri = "jms:queue:"+destinationName;
		else if (lookupVariant.equalsIgnoreCase("topic"))
			uri = "jms:topic:"+destinationName;
      else 
         throw new Exception("Unsupported lookup variant: "+lookupVariant); 
      return uri;
	}

	public String getURI(boolean includeConnFactoryName, boolean includeJNDIParams, boolean includeMessageProperties) throws Exception {
		// Always includes the connection alias and the target service, and always leaves out other
		// properties.
		return getURI(includeConnFactoryName, includeJNDIParams, true, includeMessageProperties, true, false);
	}

	public String getURI(boolean includeConnFactoryName, boolean includeJNDIParams, boolean includeMessageProperties, boolean includeTargetService, boolean includeOtherProperties) throws Exception {
		// Always includes the connection alias; the caller chooses everything else.
		return getURI(includeConnFactoryName, includeJNDIParams, true, includeMessageProperties, includeTargetService, includeOtherProperties);
	}
	
	public String getURI(boolean includeConnFactoryName, boolean includeJNDIParams, boolean includeJMSConAliasName, boolean includeMessageProperties) throws Exception {
		// Always includes the target service and leaves out other properties.
		return getURI(includeConnFactoryName, includeJNDIParams, includeJMSConAliasName, includeMessageProperties, true, false);
	}
	
	public String getURI(boolean includeConnFactoryName, boolean includeJNDIParams, boolean includeJMSConAliasName, boolean includeMessageProperties, boolean includeTargetService, boolean includeOtherProperties) throws Exception {
      // getURIPrefix throws for a missing variant, a missing destination or an unsupported
      // variant, so this method throws in those cases as well.
      String jmsURI = getURIPrefix();		
      // Parameters are appended in a fixed order: target service, then the alias or JNDI settings,
      // then message properties, then other properties.
      ArrayList<String> extraPropList = new ArrayList<String>();	// this is the list of properties
      
      // target service
      if (includeTargetService && target != null && target.length() > 0) {
         extraPropList.add(TARGET_SERVICE + "=" + target);
      }

      // JMS Connection Alias or JNDI Parms
      if (!lookupVariant.equalsIgnoreCase(JNDI)) {
			if(includeJMSConAliasName){
				 if(jmsConnectionAliasName != null && jmsConnectionAliasName.trim().length() > 0){
				 	extraPropList.add(WM_JMS_ALIAS + "=" + jmsConnectionAliasName);
				 }	       
			}
       }
       else {
         if (includeConnFactoryName && jndiConnectionFactoryName != null && jndiConnectionFactoryName.length() > 0) 
            extraPropList.add(JNDI_CONNECTION_FACTORY_NAME + "=" + jndiConnectionFactoryName);
            
         if (includeJNDIParams) {
            if (jndiInitialContextFactory != null && jndiInitialContextFactory.length() > 0) 
               extraPropList.add(JNDI_INITIAL_CONTEXT + "=" + jndiInitialContextFactory);
            if (jndiURL != null && jndiURL.length() > 0) 
               extraPropList.add(JNDI_URL + "=" + jndiURL);
			if (otherJndiProperties != null && !otherJndiProperties.isEmpty()) {
				
				for (Iterator<Map.Entry<String,String>> i = otherJndiProperties.entrySet().iterator(); i.hasNext();) {
					Map.Entry<String,String> otherJndiProperty = i.next();
					// Keys and values are trimmed and the "jndi-" prefix is put back, so the
					// parsing constructor files them again as JNDI properties.
					extraPropList.add(JNDI_PREFIX + otherJndiProperty.getKey().trim() + "=" + otherJndiProperty.getValue().trim());
				}
			}
         }
       }

      // properties
      if (includeMessageProperties) {
         // A non-persistent mode is written only when it matches ignoring case. Persistent is the
         // default and is omitted.
         if (DELIVERY_MODE_NON_PERSISTENT.equalsIgnoreCase(deliveryMode)) {
            extraPropList.add(DELIVERY_MODE + "=" + DELIVERY_MODE_NON_PERSISTENT);
         }
   
         // Default values are omitted: a time to live of 0 and the JMS default priority are not
         // written. Invalid stored strings fall back to those defaults in the getters, so they are
         // omitted too.
         long timeToLive = getTimeToLiveAsLong();
         if (timeToLive != 0) {
            extraPropList.add(TIME_TO_LIVE + "=" + timeToLive);
         }
   
         int priority = getPriorityAsInt();
         if (priority != Message.DEFAULT_PRIORITY) {
            extraPropList.add(PRIORITY + "=" + priority);
         }
   
         // A queue reply name wins over a topic one, and the parameter name records which of the
         // two it is.
         String name = getReplyToDestinationName();
         if (name != null && name.length() > 0) {
            if (TOPIC.equalsIgnoreCase(getReplyToDestinationType())) {
               extraPropList.add(TOPIC_REPLY_TO_NAME + "=" + name);
            }
            else {
               extraPropList.add(REPLY_TO_NAME + "=" + name);
            }
         }
      }
      
      // Append the list of other properties
		if (includeOtherProperties && otherProperties != null && !otherProperties.isEmpty()) {
			
			// These pairs come out in the iteration order of the HashMap.
			for (Iterator<Map.Entry<String,String>> i = otherProperties.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String,String> otherProperty = i.next();
				extraPropList.add(otherProperty.getKey().trim() + "=" + otherProperty.getValue().trim());
			}
		}
		
      // compile the JMS URI
      if (!extraPropList.isEmpty()) {
         StringBuffer extraPropBuffer = new StringBuffer();
         // Example: prefix "jms:jndi:Q" with factory name "CF" and priority "7" gives
         // "jms:jndi:Q?jndiConnectionFactoryName=CF&priority=7". With no parameters the prefix is
         // returned without '?'.
         for (int i=0; i < extraPropList.size(); i++) {
            extraPropBuffer.append(extraPropList.get(i));
            if (i+1 < extraPropList.size())
               extraPropBuffer.append('&');
         }
         jmsURI = jmsURI + '?' + extraPropBuffer.toString();
      }
      return jmsURI;
	}
   	
	public IData getSettingsAsData() {
		// Starts from the JNDI settings map, so all keys end up in the same IData.
		IData data = getJNDIPropertiesAsData();
		IDataCursor ic = data.getCursor();
		IDataUtil.put(ic, VAR_LOOKUP_VARIANT, lookupVariant);
		IDataUtil.put( ic, "connectUsing", lookupVariant ); // connectUsing is a parameter in the send node
		IDataUtil.put(ic, VAR_DESTINATION_NAME, destinationName);	
		IDataUtil.put(ic, VAR_JMS_CONNECTION_ALIAS_NAME, jmsConnectionAliasName);
		
		// If the URI cannot be built, the exception is swallowed and both URI keys are left out.
		// The full URI here includes the connection factory, JNDI parameters and alias but no
		// message properties.
		try {
			IDataUtil.put(ic, VAR_JMS_URI_PREFIX, getURIPrefix());
			IDataUtil.put(ic, VAR_JMS_URI, getURI(true, true, true, false));
		} 
		catch (Exception ex) {
		}
		ic.destroy();
		return data;
	}

	public int getDeliveryModeAsInt()
	{
		// This comparison is case-sensitive, unlike the one in getURI: only the exact string
		// NON_PERSISTENT gives non-persistent delivery. Null or any other value gives persistent
		// delivery.
		return (deliveryMode != null && deliveryMode.equals(DELIVERY_MODE_NON_PERSISTENT)) ?
			javax.jms.DeliveryMode.NON_PERSISTENT :
			javax.jms.DeliveryMode.PERSISTENT;
	}
	
	public String getReplyToDestinationName()
	{
      // A non-empty queue reply name takes precedence over a topic one; null is returned when
      // neither is set.
      if (replyToName != null && replyToName.length() > 0)
         return replyToName;
      if (topicReplyToName != null && topicReplyToName.length() > 0)
         return topicReplyToName;
		return null;
	}
	
	public String getReplyToDestinationType()
	{
      if (replyToName != null && replyToName.length() > 0)
         return QUEUE;
      if (topicReplyToName != null && topicReplyToName.length() > 0)
			return TOPIC;
		return null;
	}

	public int getReplyToDestinationTypeAsInt()
	{
		String replyToDestinationType = getReplyToDestinationType();
		// 1 for a topic, 0 for a queue or when unset
		return 	TOPIC.equalsIgnoreCase(replyToDestinationType) ? 1 : 0;
	}
	
	public int getPriorityAsInt()
	{
		// Example: "7" gives 7, while "12", "-1", "abc" or null give Message.DEFAULT_PRIORITY.
		// Values outside the JMS range 0 to 9 and strings that do not parse are replaced by that
		// default.
		int priorityInt = Message.DEFAULT_PRIORITY;
		if (priority != null) {
			try {
				priorityInt = Integer.parseInt(priority);
				if (priorityInt < 0 || priorityInt > 9)
					priorityInt = Message.DEFAULT_PRIORITY;
			} 
			catch (Exception ignored) {
			}
		}
		return priorityInt;
	}
	
	public long getTimeToLiveAsLong()
	{
		// A null, unparsable or negative value gives 0, which getURI treats as unset.
		long timeToLiveLong = 0L;
		if (timeToLive != null) {
			try {
				timeToLiveLong = Long.parseLong(timeToLive);
				if (timeToLiveLong < 0)
					timeToLiveLong = 0L;
			} 
			catch (Exception ignored) {
			}
		}
		return timeToLiveLong;
	}
	
	public IData getOtherJNDIPropertiesAsData(){
		// Returns null rather than an empty IData when there are no extra JNDI properties. Entries
		// with a null or empty name or value are skipped.
		IData data = null;
		if (otherJndiProperties != null && !otherJndiProperties.isEmpty()) {
			data = IDataFactory.create();
			IDataCursor ic = data.getCursor();
			for (Iterator<Map.Entry<String,String>> i = otherJndiProperties.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String,String> entry = i.next();
				String name = entry.getKey();
				String value = entry.getValue();
				if (name != null && name.length() > 0 && 
					 value != null && value.length() > 0) {
					IDataUtil.put(ic, name, value);
				}
			}
			ic.destroy();
		}
		return data;
	}

	public Properties getJndiProperties() {
		Properties jndiProp = new Properties();
		if (jndiInitialContextFactory != null && jndiInitialContextFactory.length() > 0) {
			jndiProp.setProperty(Context.INITIAL_CONTEXT_FACTORY, jndiInitialContextFactory);
		}
		if (jndiURL != null && jndiURL.length() > 0) {
			jndiProp.setProperty(Context.PROVIDER_URL, jndiURL);
		}		
		// The extra properties are set last, so one whose key equals
		// Context.INITIAL_CONTEXT_FACTORY or Context.PROVIDER_URL replaces the value set above.
		if (otherJndiProperties != null && !otherJndiProperties.isEmpty()) {
			// Add the additional properties
			for (Iterator<Map.Entry<String,String>> i = otherJndiProperties.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String,String> e = i.next();
				jndiProp.setProperty(e.getKey(), e.getValue());
			}
		}
		return jndiProp;
	}

	protected IData getJNDIPropertiesAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		if (jndiConnectionFactoryName != null && jndiConnectionFactoryName.length() > 0)
			IDataUtil.put(ic, VAR_JNDI_CONNECTION_FACTORY_NAME, jndiConnectionFactoryName);
		if (jndiURL != null && jndiURL.length() > 0)
			IDataUtil.put(ic, VAR_JNDI_URL, jndiURL);
		if (jndiInitialContextFactory != null && jndiInitialContextFactory.length() > 0)
			IDataUtil.put(ic, VAR_JNDI_INITIAL_CONTEXT, jndiInitialContextFactory);
				
		// The extra JNDI properties are copied without filtering and nested as one IData under
		// otherJndiProperties. That key is absent when there are none.
		IData otherData = null;
		if(otherJndiProperties != null && !otherJndiProperties.isEmpty()){
			otherData = IDataFactory.create();
			IDataCursor otherDataCr = otherData.getCursor();
    		for (Iterator<Map.Entry<String,String>> i = otherJndiProperties.entrySet().iterator(); i.hasNext();) {
    			Map.Entry<String,String> e = i.next();
    			IDataUtil.put(otherDataCr, e.getKey(), e.getValue());
    		}      	
			otherDataCr.destroy();
			IDataUtil.put(ic, VAR_OTHER_JNDI_PROPERTIES, otherData);				
		} 
		ic.destroy();
		return data;
	}
}
