/*
 * Holds names and values shared by the SOAP over JMS code: query parameter names of jms: URIs,
 * lookup variants, delivery mode values, SOAP fault strings, trigger naming, and map keys for JMS
 * headers and properties. JMSTransportInfo implements this interface and uses these names when it
 * parses and builds URIs.
 */
package com.wm.lang.websvc;

public interface JMSConstants {

   public static final String TRANSPORT_JMS = "jms";
   public static final String BINDING_TRANSPORT = "http://www.w3.org/2010/soapjms/";

   // SOAP/JMS binding constants
	public static final String SOAPJMS_PREFIX = "soapjms";

	public static final String SOAPJMS_BINDING_VERSION_1_0 = "1.0";
   
   /**
    * These are parameter names as they appear after '?' in a jms: URI. The parsing constructor of
    * JMSTransportInfo removes each one from the query into its own field.
    */
   public static final String TARGET_SERVICE = "targetService";
   public static final String SOAP_ACTION = "soapAction";
   public static final String DELIVERY_MODE = "deliveryMode";
   public static final String TIME_TO_LIVE = "timeToLive";
   public static final String PRIORITY = "priority";
   public static final String REPLY_TO_NAME = "replyToName";
   public static final String TOPIC_REPLY_TO_NAME = "topicReplyToName";
   public static final String JNDI_CONNECTION_FACTORY_NAME = "jndiConnectionFactoryName";
   public static final String JNDI_INITIAL_CONTEXT = "jndiInitialContextFactory";
   public static final String JNDI_URL = "jndiURL";
   public static final String JNDI_PREFIX = "jndi-";
   
   /**
    * Used to strip the prefix from a parameter name: "jndi-" is five characters, so "jndi-foo=bar"
    * becomes JNDI property foo with value bar.
    */
   public static final int    JNDI_PREFIX_LENGTH = JNDI_PREFIX.length();
   
	/**
	 * Only NON_PERSISTENT is ever written to a built URI; persistent delivery is the default and
	 * is left out.
	 */
	public static final String DELIVERY_MODE_NON_PERSISTENT = "NON_PERSISTENT";
	public static final String DELIVERY_MODE_PERSISTENT = "PERSISTENT";

   // constants
   public static final String JNDI = "jndi";
   /**
    * These values, together with JNDI, are the lookup variants matched ignoring case when a URI
    * prefix is built. QUEUE and TOPIC also name the reply-to destination type.
    */
   public static final String QUEUE = "queue";
   public static final String TOPIC = "topic";
   public static final String JMS = "jms";

   public final static String PROPERTY_TARGET_SERVICE = "SOAPJMS_targetService";
   public final static String PROPERTY_SOAP_ACTION = "SOAPJMS_soapAction";
   /**
    * Parameter names for the connection alias and the endpoint alias. A built URI carries the
    * connection alias only for queue and topic lookups.
    */
   public final static String WM_JMS_ALIAS = "wm-jmsconnectionalias";
   public final static String WM_WSE_ALIAS = "wm-wsendpointalias";
   public static final String WM_REPLY_TIMEOUT = "wm-timeout";
   
   // SOAP fault constants for JMS transport faults.
   public final static String CLIENT_FAULT_MSG = "Client Error";
   public final static String SERVER_FAULT_MSG = "Server Error";
   public final static String SOAPJMS_FAULT_MISSING_REQUEST_URI = "missingRequestURI";
   public final static String SOAPJMS_FAULT_UNRECOGNIZED_BINDING_VERSION = "unrecognizedBindingVersion";
   public final static String SOAPJMS_FAULT_CONTENT_TYPE_MISMATCH = "contentTypeMismatch";
	
	public final static String LOCAL_PART_CLIENT = "Client";
	public final static String LOCAL_PART_SERVER = "Server";
	public final static String NS_PREFIX_SOAPENV = "soapenv"; 
   
   public static final String WSE_TRIGGER_DISPLAY_NAME = "ws endpoint trigger";
   public static final String WSE_TRIGGER_INTERFACE_NAME = "wm.namespace.ws:";
   public static final String WSE_TRIGGER_PREFIX = "wseTrigger_";
   public static final String WSE_TRIGGER_QUEUE_NAME = "wseQueue_";
   
   // Key for JMS Headers Map
   public static final String JMS_HEADER_MAP = "jms.header";
   
   // Key for JMS Extended Properties Map
   public static final String JMS_PROPERTIES_MAP = "jms.properties";
   
   // Map key to denote JMS Type Header field
   public static final String JMS_HEADER_JMS_TYPE = "JMSType";
   
   // Map key to denote JMS CorrelationID
   public static final String JMS_HEADER_JMS_CORRELATIONID = "JMSCorrelationID";
}
