/*
 * Holds the settings of one web service endpoint alias and converts them between IData records and
 * typed fields. Each nested part (transport, message security, addressing) reads its own IData in
 * its constructor and writes a fresh IData back in getAsData. The alias type decides which keys
 * each part reads and writes, so a record built for one type and read as another loses the keys
 * that type does not use. getNullString turns blank values into null, so a missing key and a blank
 * one give the same state. The partner certificate is loaded on first request and cached until the
 * key file name changes.
 */
package com.wm.lang.websvc;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.security.Util;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class defines a WS-Endpoint alias.
 *
 */
public class WSEndpoint {
	
	// property names for the Endpoint aliases in the WSEndpointManager
	
	
	
	
	public static final String MESSAGE_ADDRESSING_PROPERTIES = "messageAddressingProperties";
	public static final String RELIABLE_MESSAGING_PROPERTIES = "reliableMessagingProperties";
	
	
	
	
	
	/**
	 * The keys below name entries in the IData records that the constructors read and getAsData
	 * writes, so changing a value changes the stored format and breaks records saved under the old
	 * key.
	 */
	public static final String MESSAGE_INFO = "messageInfo";
	public static final String TRANSPORT_INFO = "transportInfo";
	public static final String TRANSPORT_TYPE = "transportType";
 	public static final String ALIAS = "alias";
	public static final String DESCRIPTION = "description";
	public static final String OLD_ALIAS = "oldAlias";
	public static final String MESSAGE = "message";

	public static final String USER = "user";
	public static final String PORT = "port";
	public static final String HOST = "host";
	public static final String PASSWORD = "password";
	
	public static final String AUTH_TYPE = "authType";
	public static final String KEYSTORE_ALIAS = "keyStoreAlias";
	public static final String PRIVATE_KEY_ALIAS = "keyAlias";
	public static final String PARTNER_PUBLIC_KEY_FILE_NAME = "partnerPublicKeyFileName";
	public static final String TRUSTSTORE_ALIAS = "trustStoreAlias";
	public static final String PROXY_ALIAS = "proxyAlias";


	public static final String TIMESTAMP_PRECISION_IN_MS = "timestampPrecisionInMillis";
	public static final String TIMESTAMP_TTL = "timestampTimeToLive";
	public static final String TIMESTAMP_MAX_SKEW = "timestampMaximumSkew";
	public static final String KRB_INFO = "kerberosSettings";
	public static final String KRB_JAAS_CONTEXT = "jaasContext";
	public static final String KRB_CLIENTPRINCIPAL = "clientPrincipal";
	public static final String KRB_CLIENTPASSWORD = "clientPassword";
	public static final String KRB_SERVICEPRINCIPAL = "servicePrincipal";
	public static final String KRB_SERVICEPRINCIPALFORM = "servicePrincipalForm";
	
	public static final String MUST_UNDERSTAND_FOR_ADDRESSING_HEADERS = "mustUnderstand";
	public static final String SOAP_ROLE_FOR_ADDRESSING_HEADERS = "soapRole";

	public static final String TO = "to";
	public static final String FROM = "from";
	public static final String REPLY_TO = "replyTo";
	public static final String FAULT_TO = "faultTo";
	public static final String RESPONSE_TO_MAP = "responseToMap";

	public static final String MESSAGE_ADDRESSING_ENDPOINT_ALIAS = "messageAddressingEndpointAlias";

	public static final String EXECUTE_ACL = "executeACL";


	
	
	
	/**
	 * Picks which settings an alias carries. PROVIDER keeps only host and port on HTTP transports
	 * plus To and the response-to map. CONSUMER adds credentials, proxy, auth type, key aliases
	 * and Kerberos. MESSAGE_ADDRESSING is read like CONSUMER but without Kerberos and To.
	 */
	public static enum WSEndpointAliasType
	{
		PROVIDER,
		CONSUMER,
        
		MESSAGE_ADDRESSING,

	}

	/**
	 * These constants alias the enum values so the nested classes can compare with == against
	 * short names; enum identity makes == exact here.
	 */
	public static final WSEndpointAliasType PROVIDER = WSEndpointAliasType.PROVIDER;
	public static final WSEndpointAliasType CONSUMER = WSEndpointAliasType.CONSUMER;
	
	public static final WSEndpointAliasType MESSAGE_ADDRESSING = WSEndpointAliasType.MESSAGE_ADDRESSING;


	private String _aliasName;
	private String _description;
	/**
	 * The type is final and has no setter, so isProviderAlias, isConsumerAlias and
	 * isMessageAddressingAlias always give the same answer for an instance.
	 */
	private final WSEndpointAliasType _aliasType;

	private TransportInfo _transportInfo;
	private MessageInfo _messageInfo;
	


	private MessageAddressingProperties _messageAddressingProperties;
	private ReliableMessagingConfiguration _rmInfo;
	/**
	 * Kept when the constructor receives a blank ACL name. setExecuteACL skips that check, so
	 * setExecuteACL(null) stores null.
	 */
	private String _executeACL = "Internal";

	/**
	 * Stores each part by reference with no copy and no null check, except for executeACL, so
	 * later changes to a passed-in part show through this endpoint.
	 */
	public WSEndpoint( String aliasName,
					   String description,
					   WSEndpointAliasType aliasType,
					   TransportInfo transportInfo,
					   MessageInfo messageInfo,
											   MessageAddressingProperties messageAddressingProperties,
											   ReliableMessagingConfiguration rmInfo,
					   String executeACL) {
		_aliasName = aliasName;
		_description = description;
		_aliasType = aliasType;
		_transportInfo = transportInfo;
		_messageInfo = messageInfo;
		

		_messageAddressingProperties = messageAddressingProperties;
		_rmInfo = rmInfo;
		// A blank argument keeps the "Internal" default instead of storing an empty ACL name.
		if (!Strings.isBlank(executeACL))
		{
		    _executeACL = executeACL;
		}
		
	}

	public String getAliasName() {
		return _aliasName;
	}

	public String getDescription() {
		return _description;
	}

	public WSEndpointAliasType getAliasType() {
		return _aliasType;
	}

	public boolean isProviderAlias() {
		return _aliasType == PROVIDER;
	}

	public boolean isConsumerAlias() {
		return _aliasType == CONSUMER;
	}

	
	public boolean isMessageAddressingAlias() {
		return _aliasType == MESSAGE_ADDRESSING;
	}

	public MessageInfo getMessageInfo() {
		return _messageInfo;
	}

	

	public MessageAddressingProperties getMessageAddressingProperties() {
		return _messageAddressingProperties;
	}

	public void setMessageAddressingProperties(MessageAddressingProperties messageAddressingPropertiesParm) {
		_messageAddressingProperties = messageAddressingPropertiesParm;
	}

	public ReliableMessagingConfiguration getReliableMessagingConfiguration() {
		return _rmInfo;
	}
	
	public void setReliableMessagingConfiguration(ReliableMessagingConfiguration rmInfoParm) {
	    _rmInfo = rmInfoParm;
	}

	public String getExecuteACL() {
		return _executeACL;
	}
	
	public void setExecuteACL(String executeAclParm) {
	    _executeACL = executeAclParm;
	}


	public TransportInfo getTransportInfo() {
		return _transportInfo;
	}

	/**
	 * Checks the exact transport tag rather than the class, so for an HTTPS alias this returns
	 * null even though HTTPSTransportInfo extends HTTPTransportInfo. Callers that need host and
	 * port for either kind should use getTransportInfo. A null transport part makes this throw
	 * NullPointerException.
	 */
	public HTTPTransportInfo getHTTPTransportInfo() {
		if (!(_transportInfo.isTransportTypeHTTP()))
			return null;
		return (HTTPTransportInfo)_transportInfo;
	}

	/**
	 * Returns null unless the tag is HTTPS, and throws NullPointerException when no transport part
	 * is set.
	 */
	public HTTPSTransportInfo getHTTPSTransportInfo() {
		if (!(_transportInfo.isTransportTypeHTTPS()))
			return null;
		return (HTTPSTransportInfo)_transportInfo;
	}
	
	/**
	 * Returns null for HTTP and HTTPS aliases. The cast is valid only because JMSEndpointInfo is
	 * the one shown subclass built with the JMS tag.
	 */
	public JMSEndpointInfo getJMSEndpointInfo() {
		if (!(_transportInfo.isTransportTypeJMS()))
			return null;
		return (JMSEndpointInfo)_transportInfo;
	}
	
	/**
	 * Base for the transport parts. It stores only the transport tag, which the subclass
	 * constructor fixes, and the endpoint's typed getters test that tag before casting.
	 */
	public abstract static class TransportInfo {
		
		public static enum TransportType {
			HTTP,
			HTTPS,
			JMS
		}
		
		public static final TransportType HTTP = TransportType.HTTP;
		public static final TransportType HTTPS = TransportType.HTTPS;
		public static final TransportType JMS = TransportType.JMS;
		
		/**
		 * Set once in the constructor and never changed, so the tag always matches the subclass
		 * that passed it.
		 */
		private TransportType _transportType;
		
		public TransportInfo(TransportType transportType) {
			_transportType = transportType;
		}
		
		public TransportType getTransportType() {
			return _transportType;
		}
		
		public boolean isTransportTypeHTTP() {
			return HTTP == _transportType;
		}
		
		public boolean isTransportTypeHTTPS() {
			return HTTPS == _transportType;
		}
		
		public boolean isTransportTypeJMS() {
			return JMS == _transportType;
		}
		
		/**
		 * Each implementation builds a new IData on every call, and the alias type decides which
		 * keys go in. Callers get a separate record, not a live view.
		 */
		public abstract IData getAsData(WSEndpointAliasType aliasType);
	}
	
	/**
	 * Parses host, port, credentials, proxy alias and auth type from an IData. The HTTPS subclass
	 * reuses this parsing through the private constructor.
	 */
	public static class HTTPTransportInfo extends TransportInfo {

		private String _host;
		private String _port;
		private String _authType;
		private String _user;
		private String _password;
		private String _proxyAlias;

		/**
		 * The public constructor fixes the tag to HTTP. The private one lets HTTPSTransportInfo
		 * reuse the same parsing under its own tag.
		 */
		public HTTPTransportInfo(IData transportInfo) {
			this(HTTP, transportInfo);
		}

		private HTTPTransportInfo(TransportType transportType, IData transportInfo) {
			super(transportType);
			// With null input every field stays null, including _authType, because the "basic"
			// default is applied only inside this branch.
			if (transportInfo != null) {
				IDataCursor c = transportInfo.getCursor();
				_host = getNullString(IDataUtil.getString(c, HOST));
				_port = getNullString(IDataUtil.getString(c, PORT));
				_user = getNullString(IDataUtil.getString(c, USER));
				_password = getNullString(IDataUtil.getString(c, PASSWORD));
				_proxyAlias = getNullString(IDataUtil.getString(c, PROXY_ALIAS));
				// The raw value is not passed through getNullString. Any value other than digest
				// or NTLM becomes "basic", compared case-insensitively, and that includes null and
				// blank. For example "Digest" becomes "digest", "ntlm" becomes "NTLM", and
				// "kerberos" becomes "basic".
				_authType = IDataUtil.getString(c, AUTH_TYPE);
				if ("digest".equalsIgnoreCase(_authType)) {
					_authType = "digest";
				}
				else if ("NTLM".equalsIgnoreCase(_authType)) {
					_authType = "NTLM";
				}
				else {
					_authType = "basic";
				}
				c.destroy();
			}
		}

		/**
		 * A provider alias gets only the tag, host and port. Credentials, proxy alias and auth
		 * type are written only for consumer and message addressing aliases, which matches what
		 * the alias type needs.
		 */
		public IData getAsData(WSEndpointAliasType aliasType) {
			IData transportInfoData = IDataFactory.create();
			IDataCursor cursor = transportInfoData.getCursor();
			// Writes the enum name, "HTTP", which TransportType.valueOf can turn back into the
			// tag.
			IDataUtil.put(cursor, TRANSPORT_TYPE, HTTP.toString());
			IDataUtil.put(cursor, HOST, _host);
			IDataUtil.put(cursor, PORT, _port);
			if (aliasType == CONSUMER || aliasType == MESSAGE_ADDRESSING) {
                IDataUtil.put(cursor, USER, _user);
                IDataUtil.put(cursor, PASSWORD, _password);
				IDataUtil.put(cursor, PROXY_ALIAS, _proxyAlias);
				IDataUtil.put(cursor, AUTH_TYPE, _authType);
            }
			cursor.destroy();
			return transportInfoData;
		}

		public String getHost() {
			return _host;
		}

		public void setHost(String hostParm) {
			_host = hostParm;
		}

		public String getPort() {
			return _port;
		}

		public void setPort( String portParm) {
			_port = portParm;
		}
		
		public String getAuthType() {
			return _authType;
		}
		
		public void setAuthType(String authTypeParm) {
			_authType = authTypeParm;
		}

		public String getUser() {
			return _user;
		}

		public void setUser(String userParm) {
			_user = userParm;
		}

		public String getPassword() {
			return _password;
		}

		public void setPassword(String passwordParm) {
			_password = passwordParm;
		}

		public String getProxyAlias() {
			return _proxyAlias;
		}
	}

	/**
	 * Calls the shared parent constructor with the HTTPS tag so host, port, credentials and auth
	 * type are parsed as for HTTP, then opens a second cursor to read the two key aliases.
	 */
	public static class HTTPSTransportInfo extends HTTPTransportInfo {
		
		private String _keyStoreAlias;
		private String _privateKeyAlias;

		public HTTPSTransportInfo(IData transportInfo) {
			super(HTTPS, transportInfo);
			if (transportInfo != null) {
				IDataCursor c = transportInfo.getCursor();
			
				_keyStoreAlias = getNullString(IDataUtil.getString(c,KEYSTORE_ALIAS));
				_privateKeyAlias = getNullString(IDataUtil.getString(c,PRIVATE_KEY_ALIAS));
				c.destroy();
			}
		}
		
		public IData getAsData(WSEndpointAliasType aliasType) {
			// Starts from the parent's record, which carries "HTTP", so the tag must be put again
			// below to mark the record as HTTPS.
			IData transportInfoData = super.getAsData(aliasType);
            IDataCursor cursor = transportInfoData.getCursor();

            IDataUtil.put(cursor, TRANSPORT_TYPE, HTTPS.toString());
            // Key aliases follow the same gating as credentials: they are left out for provider
            // aliases.
            if (aliasType == CONSUMER || aliasType == MESSAGE_ADDRESSING) {
                IDataUtil.put(cursor, KEYSTORE_ALIAS, _keyStoreAlias);
                IDataUtil.put(cursor, PRIVATE_KEY_ALIAS, _privateKeyAlias);
            }
            cursor.destroy();

            return transportInfoData;
		}


		public String getKeyStoreAlias() {
			return _keyStoreAlias;
		}

		public String getPrivateKeyAlias() {
			return _privateKeyAlias;
		}
	}
	
	/**
	 * Holds JMS settings as plain strings and flags. Delivery mode, time to live and priority are
	 * kept as text and not parsed or range-checked here.
	 */
	public static class JMSEndpointInfo extends TransportInfo {
		
		public static final String ALIAS_TYPE = "jmsAliasType";
		public static final String JMS_CONNECTION_ALIAS_NAME = "jmsConnAlias";
		public static final String JNDI_ALIAS_NAME = "jndiProvAlias";
		public static final String JMS_TRIGGER_NAME = "jmsTriggerName";
		public static final String REPLY_TO_NAME = "replyToDestName";
		public static final String REPLY_TO_TYPE = "replyToDestType"; 
		public static final String DELIVERY_MODE = "deliveryMode";
		public static final String TIME_TO_LIVE = "timeToLive";
		public static final String PRIORITY = "priority";
		public static final String CONN_FACTORY_NAME = "connFactoryName";
		public static final String INCLUDE_CF_IN_URI = "includeConnFactoryName";
		public static final String INCLUDE_JNDI_IN_URI = "includeJNDIParams";
		public static final String ENDPOINT_TRIGGER_DATA = "endpointTriggerData";
		
		private String _aliasType;
		private String _jmsConnectionAlias;
		private String _jndiProviderAlias;
		private String _connectionFactoryName;
		private String _jmsTriggerName;
		private String _deliveryMode;
		private String _timeToLive;
		private String _priority;
		private String _replyToName;
		private String _replyToType;
		private boolean _includeConnFactoryName;
		private boolean _includeJNDIParams;
		private IData _endpointTriggerData;
		
		
		
		
		/**
		 * Missing boolean flags default to false. The trigger data block is kept by reference, not
		 * copied, and is not normalized.
		 */
		public JMSEndpointInfo(IData transportInfo) {
			super(JMS);
			if (transportInfo != null) {
				IDataCursor c = transportInfo.getCursor();
				_aliasType = getNullString(IDataUtil.getString(c, ALIAS_TYPE));
				_jmsConnectionAlias = getNullString(IDataUtil.getString(c, JMS_CONNECTION_ALIAS_NAME));
				_jndiProviderAlias = getNullString(IDataUtil.getString(c, JNDI_ALIAS_NAME));
				_connectionFactoryName = getNullString(IDataUtil.getString(c, CONN_FACTORY_NAME));
				_jmsTriggerName = getNullString(IDataUtil.getString(c, JMS_TRIGGER_NAME));
				_deliveryMode = getNullString(IDataUtil.getString(c, DELIVERY_MODE));
				_timeToLive = getNullString(IDataUtil.getString(c, TIME_TO_LIVE));
				_priority = getNullString(IDataUtil.getString(c, PRIORITY));
				_replyToName = getNullString(IDataUtil.getString(c, REPLY_TO_NAME));
				_replyToType = getNullString(IDataUtil.getString(c, REPLY_TO_TYPE));
				_includeConnFactoryName = IDataUtil.getBoolean(c, INCLUDE_CF_IN_URI, false);
				_includeJNDIParams = IDataUtil.getBoolean(c, INCLUDE_JNDI_IN_URI, false);
				// The nested trigger block is taken as it is, so changes to the source IData show
				// through getEndpointTriggerData.
				_endpointTriggerData = IDataUtil.getIData(c, ENDPOINT_TRIGGER_DATA);
				
				c.destroy();
				
			}
			
			
		}
		
		/**
		 * Unlike the HTTP parts, this writes every field whatever the alias type, and null fields
		 * are put as well. The alias type stored under ALIAS_TYPE is this object's own string, not
		 * the WSEndpointAliasType argument.
		 */
		public IData getAsData(WSEndpointAliasType aliasType) {
			
			IData jmsDataPkt = IDataFactory.create();
			IDataCursor c = jmsDataPkt.getCursor();
			
			IDataUtil.put(c, ALIAS_TYPE, _aliasType);
			IDataUtil.put(c, TRANSPORT_TYPE, JMS.toString());
			IDataUtil.put(c, JMS_CONNECTION_ALIAS_NAME, _jmsConnectionAlias);
			IDataUtil.put(c, JNDI_ALIAS_NAME, _jndiProviderAlias);
			IDataUtil.put(c, REPLY_TO_NAME, _replyToName);
			IDataUtil.put(c, REPLY_TO_TYPE, _replyToType);
			IDataUtil.put(c, JMS_TRIGGER_NAME, _jmsTriggerName);
			IDataUtil.put(c, DELIVERY_MODE, _deliveryMode);
			IDataUtil.put(c, TIME_TO_LIVE, _timeToLive);
			IDataUtil.put(c, PRIORITY, _priority);
			IDataUtil.put(c, CONN_FACTORY_NAME, _connectionFactoryName);
			IDataUtil.put(c, INCLUDE_CF_IN_URI, _includeConnFactoryName);
			IDataUtil.put(c, INCLUDE_JNDI_IN_URI, _includeJNDIParams);
			IDataUtil.put(c, ENDPOINT_TRIGGER_DATA, _endpointTriggerData);
			
            c.destroy();
			
			return jmsDataPkt;
		}

		public String getAliasType() {
			return _aliasType;
		}
		
		public void setAliasType(String aliasTypeStr) {
			_aliasType = aliasTypeStr;
		}

		
		public String getJmsConnectionAlias() {
			return _jmsConnectionAlias;
		}
		
		
		public void setJmsConnectionAlias(String jmsConnectionAlias) {
			_jmsConnectionAlias = jmsConnectionAlias;
		}

		public String getJndiProviderAlias() {
			return _jndiProviderAlias;
		}
		
		public void setJndiProviderAlias(String jndiProviderAlias) {
			_jndiProviderAlias = jndiProviderAlias;
		}
		
		public String getReplyToName() {
			return _replyToName;
		}
		
		public void setReplyToName(String replyToName) {
			_replyToName = replyToName;
		}
		
		public String getReplyToType() {
			return _replyToType;
		}
		
		public void setReplyToType(String replyToType) {
			_replyToType = replyToType;
		}
		
		/**
		 * Get the name of the JMS trigger that is attached to this endpoint.
		 * 
		 * @return The name of the JMS trigger.
		 */
		public String getJmsTriggerName() {
			return _jmsTriggerName;
		}
		
		/**
		 * Set the name of the JMS trigger to associate with this endpoint.
		 * @param triggerName The name of the JMS trigger.
		 */
		public void setJmsTriggerName(String triggerName) {
			_jmsTriggerName = triggerName;
		}
		
		public String getDeliveryMode() {
			return _deliveryMode;
		}
		
		public void setDeliveryMode(String deliveryMode) {
			_deliveryMode = deliveryMode;
		}
		
		public String getTimeToLive() {
			return _timeToLive;
		}
		
		public void setTimeToLive(String timeToLive) {
			_timeToLive = timeToLive;
		}
		
		public String getPriority() {
			return _priority;
		}
		
		public void setPriority(String priority) {
			_priority = priority;
		}
		
		public String getConnectionFactoryName() {
			return _connectionFactoryName;
		}
		
		public void setConnectionFactoryName(String cxnFactName) {
			_connectionFactoryName = cxnFactName;
		}
		
		public boolean isIncludeConnFactoryName() {
			return _includeConnFactoryName;
		}
		
		public void setIncludeConnFactoryName(boolean includeCfName) {
			_includeConnFactoryName = includeCfName;
		}
		
		public boolean isIncludeJNDIParams() {
			return _includeJNDIParams;
		}

		
		public void setIncludeJNDIParams(boolean includeJNDIParams) {
			_includeJNDIParams = includeJNDIParams;
		}

		
		public IData getEndpointTriggerData() {
			return _endpointTriggerData;
		}
		
		public void setEndpointTriggerData(IData triggerSettings) {
			_endpointTriggerData = triggerSettings;
		}
	}

	/**
	 * Message-level security settings: credentials, key and trust store aliases, the partner
	 * certificate file, WS timestamp tuning and Kerberos settings. Which of these are read depends
	 * on the alias type.
	 */
	public static class MessageInfo {

		private String _user;

		private String _password;

		private String _keyStoreAlias;

		private String _privateKeyAlias;

		private String _partnerPublicKeyFileName;

		private String _trustStoreAlias;
		
		/**
		 * The three timestamp fields stay null when not configured, and getAsData then leaves
		 * their keys out, so "unset" survives a round trip.
		 */
		private Boolean _timestampPrecisionInMillis = null;

		private Integer _timestampTimeToLive = null;

		private Integer _timestampMaximumSkew = null;

		/**
		 * Cache for getPartnerCertificate. It is filled on first use and cleared when the partner
		 * file name changes.
		 */
		private X509Certificate _partnerCertificate = null;
		
		private IData kerberosSettings = null;

		/**
		 * Set true only when a consumer record has a Kerberos block. setIsKerberos can change it
		 * apart from kerberosSettings.
		 */
		private boolean _isKerberos = false;
		private String _clientPrincipalPwd = null;
		

		/**
		 * Reads user, password and partner file for consumer and message addressing aliases, and
		 * Kerberos for consumers only. Key aliases, trust store and timestamps are read for every
		 * alias type, provider included.
		 */
		public MessageInfo(IData messageInfo, WSEndpointAliasType aliasType) {

			if (messageInfo != null) {

				IDataCursor c = messageInfo.getCursor();
                String tempString = null;
                
                if (aliasType == CONSUMER || aliasType == MESSAGE_ADDRESSING) {
                    _user = getNullString(IDataUtil.getString(c, USER));
                    _password = getNullString(IDataUtil.getString(c, PASSWORD));
                    _partnerPublicKeyFileName = getNullString(IDataUtil.getString(c, PARTNER_PUBLIC_KEY_FILE_NAME));
                }

                if (aliasType == CONSUMER) {
                    // The Kerberos block is kept by reference. Its client password is copied out
                    // raw, without getNullString, so a blank password stays blank rather than
                    // becoming null.
                    kerberosSettings = IDataUtil.getIData(c, KRB_INFO);
                    if (kerberosSettings != null) {
                        IDataCursor kc = kerberosSettings.getCursor();
                        _isKerberos = true;
                        _clientPrincipalPwd = IDataUtil.getString(kc, KRB_CLIENTPASSWORD);
                    }
                }
                
                _keyStoreAlias = getNullString(IDataUtil.getString(c, KEYSTORE_ALIAS));
                _privateKeyAlias = getNullString(IDataUtil.getString(c, PRIVATE_KEY_ALIAS));
                _trustStoreAlias = getNullString(IDataUtil.getString(c, TRUSTSTORE_ALIAS));
                
                
                
                // Values are trimmed by getNullString before parsing. Boolean.valueOf gives true
                // only for "true" in any case, so "TRUE" gives true and "yes" gives false. For the
                // integers below, " 300 " parses to 300, while "5m" throws NumberFormatException
                // out of this constructor.
                tempString = getNullString(IDataUtil.getString(c, TIMESTAMP_PRECISION_IN_MS));
                if (tempString != null) {
                	_timestampPrecisionInMillis = Boolean.valueOf(tempString);
                }

                tempString = getNullString(IDataUtil.getString(c, TIMESTAMP_TTL));
                if (tempString != null) {
                	_timestampTimeToLive = Integer.valueOf(tempString);
                }

                tempString = getNullString(IDataUtil.getString(c, TIMESTAMP_MAX_SKEW));
                if (tempString != null) {
                	_timestampMaximumSkew = Integer.valueOf(tempString);
                }
                
				c.destroy();
			}
		}

		/**
		 * Applies the same alias-type gating as the constructor, so a record read and written back
		 * under the same type keeps the same keys. The timestamp values go back as strings to
		 * match how they were read.
		 */
		public IData getAsData(WSEndpointAliasType aliasType) {
			
			IData messageInfoData = IDataFactory.create();
            IDataCursor messageInfoCursor = messageInfoData.getCursor();
			if (aliasType == CONSUMER || aliasType == MESSAGE_ADDRESSING) {
                IDataUtil.put(messageInfoCursor, USER, _user);
                IDataUtil.put(messageInfoCursor, PASSWORD, _password);
                IDataUtil.put(messageInfoCursor, PARTNER_PUBLIC_KEY_FILE_NAME, _partnerPublicKeyFileName);
            }
            if (aliasType == CONSUMER) {
                // Only consumer aliases carry Kerberos, matching the constructor, so the block is
                // dropped when written as any other type.
                IDataUtil.put(messageInfoCursor, KRB_INFO, kerberosSettings);
            }
		    IDataUtil.put(messageInfoCursor, KEYSTORE_ALIAS, _keyStoreAlias);
            IDataUtil.put(messageInfoCursor, PRIVATE_KEY_ALIAS, _privateKeyAlias);
            IDataUtil.put(messageInfoCursor, TRUSTSTORE_ALIAS, _trustStoreAlias);
            
            if (_timestampPrecisionInMillis != null) {
            	IDataUtil.put(messageInfoCursor, TIMESTAMP_PRECISION_IN_MS, _timestampPrecisionInMillis.toString());	
            }

            if (_timestampTimeToLive != null) {
            	IDataUtil.put(messageInfoCursor, TIMESTAMP_TTL, _timestampTimeToLive.toString());	
            }            

            if (_timestampMaximumSkew != null) {
            	IDataUtil.put(messageInfoCursor, TIMESTAMP_MAX_SKEW, _timestampMaximumSkew.toString());	
            }            
		    
            messageInfoCursor.destroy();

			return messageInfoData;

		}

		public String getUser() {
			return _user;
		}

		public void setUser(String userParm) {
			_user = userParm;
		}

		public String getPassword() {
			return _password;
		}

		public void setPassword(String passwordParm) {
			_password = passwordParm;
		}

		public String getKeyStoreAlias() {
			return _keyStoreAlias;
		}


		public String getPrivateKeyAlias() {
			return _privateKeyAlias;
		}


		public String getPartnerPublicKeyFileName() {
			return _partnerPublicKeyFileName;
		}


		public void setPartnerPublicKeyFileName(String partnerPublicKeyFileNameParm) {
			_partnerPublicKeyFileName = partnerPublicKeyFileNameParm;
			_partnerCertificate = null; // reset the certificate since the filename has been modified
		}

		public String getTrustStoreAlias() {
			return _trustStoreAlias;
		}


		/**
		 * Loads the certificate lazily from the trimmed file name and caches it. A null or blank
		 * name returns null without touching the file. If loading throws, the cache stays null, so
		 * the next call tries again. If the file holds no certificate, null is cached as well, so
		 * the load is repeated on each call.
		 */
		public X509Certificate getPartnerCertificate() throws ServerException {
			
			if(_partnerPublicKeyFileName != null
				&& _partnerPublicKeyFileName.trim().length() > 0
				&& _partnerCertificate == null) {
					
					_partnerCertificate = getPartnerCertificateChain(_partnerPublicKeyFileName.trim());
			}
			
			return _partnerCertificate;
		}

		public Boolean getTimestampPrecisionInMillis() {
			return _timestampPrecisionInMillis;
		}
		
		public Integer getTimestampTimeToLive() {
			return _timestampTimeToLive;
		}
		
		public Integer getTimestampMaximumSkew() {
			return _timestampMaximumSkew;
		}
		
		public boolean isKerberos() {
			return _isKerberos;
		}
		
		public void setIsKerberos(boolean _isKerberosParm) {
			_isKerberos = _isKerberosParm;
		}

		public IData getKerberosSettings() {
			return kerberosSettings;
		}

		public void setKerberosSettings(IData kerberosSettingsParm) {
			kerberosSettings = kerberosSettingsParm;
		}

		public String getClientPrincipalPwd() {
			return _clientPrincipalPwd;
		}

		public void setClientPrincipalPwd(String clientPrincipalPwdParm) {
			_clientPrincipalPwd = clientPrincipalPwdParm;
		}
		
		/**
		 * These Kerberos getters read from the stored block on each call, so a block replaced
		 * through setKerberosSettings takes effect at once. Each returns null when no block is
		 * set.
		 */
		public String getJaasContext() {

			if(kerberosSettings != null) {
				IDataMap krbData = new IDataMap(kerberosSettings);
				return krbData.getAsString(KRB_JAAS_CONTEXT);
			}
			return null;
		}

		public String getClientPrincipal() {

			if(kerberosSettings != null) {
				IDataMap krbData = new IDataMap(kerberosSettings);
				return krbData.getAsString(KRB_CLIENTPRINCIPAL);
			}
			return null;
		}

		public String getServicePrincipalName() {

			if(kerberosSettings != null) {
				IDataMap krbData = new IDataMap(kerberosSettings);
				return krbData.getAsString(KRB_SERVICEPRINCIPAL);
			}
			return null;
		}

		public String getServicePrincipalNameForm() {

			if(kerberosSettings != null) {
				IDataMap krbData = new IDataMap(kerberosSettings);
				return krbData.getAsString(KRB_SERVICEPRINCIPALFORM);
			}
			return null;
		}

		/*
		 * Check whether a MessageInfo object is empty or not
		 */
		public boolean isEmpty() {
			// Only the nine fields below are checked. Kerberos settings, the client principal
			// password and the cached certificate are ignored, so an instance holding only
			// Kerberos settings counts as empty.
			return  
			null == _user &&
			null == _password &&
			null == _keyStoreAlias &&
			null == _privateKeyAlias &&
			null == _partnerPublicKeyFileName &&
			null == _trustStoreAlias &&
			null == _timestampMaximumSkew &&
			null == _timestampPrecisionInMillis &&
			null == _timestampTimeToLive;
		}
	}
	
	/**
	 * WS-Addressing settings: the mustUnderstand flag, the SOAP role, To/From/ReplyTo/FaultTo
	 * endpoint references, and, for providers, a map from reply addresses to message addressing
	 * aliases.
	 */
	public static class MessageAddressingProperties {
	
		private String mustUnderstand;
		private String soapRole;

		private EndpointReference _to;
		private EndpointReference _from;
		private EndpointReference _replyTo;
		private EndpointReference _faultTo;

		/**
		 * Keyed by reply address URI. Values are endpoints looked up from the manager while this
		 * object is built, so later changes in the manager do not update the map.
		 */
		private Map<String, WSEndpoint> _responseToMap;
		
		
		
		
		/**
		 * Null input leaves every field null. To is read for consumer and provider aliases.
		 * mustUnderstand, role, From, ReplyTo and FaultTo are read for consumer and message
		 * addressing aliases. The response-to map is read only for providers.
		 */
		public MessageAddressingProperties(IData addressingPropertiesData, WSEndpointAliasType aliasType) throws ServerException {
			
			if (addressingPropertiesData == null) {
				return;
			}
			
			IDataCursor c = addressingPropertiesData.getCursor();

			
			
			if (aliasType == CONSUMER || aliasType == PROVIDER) {
				IData toData = IDataUtil.getIData(c, TO);
				// first() is false on an empty record, so an empty To block gives no
				// EndpointReference rather than an empty one. The same test guards From, ReplyTo
				// and FaultTo below.
				if (toData != null && toData.getCursor().first()) {
					_to = new EndpointReference(TO, aliasType);
					_to.setIData(toData);
				}
			}

			

			if (aliasType == CONSUMER || aliasType == MESSAGE_ADDRESSING) {
				mustUnderstand = getNullString(IDataUtil.getString(c, MUST_UNDERSTAND_FOR_ADDRESSING_HEADERS));
				// Normalizes the flag to "true" or "false": "TRUE" becomes "true", while "1" or
				// "yes" becomes "false". A blank value stays null and is left out on write.
				if (mustUnderstand != null)
					mustUnderstand = Boolean.valueOf(mustUnderstand).toString();

				soapRole = getNullString(IDataUtil.getString(c, SOAP_ROLE_FOR_ADDRESSING_HEADERS));
				
				IData fromData = IDataUtil.getIData(c, FROM);
				if (fromData != null && fromData.getCursor().first()) {
					_from = new EndpointReference(FROM, aliasType);
					_from.setIData(fromData);
				}
					
				
				IData replyToData = IDataUtil.getIData(c, REPLY_TO);
				if (replyToData != null && replyToData.getCursor().first()) {
					_replyTo = new EndpointReference(REPLY_TO, aliasType);
					_replyTo.setIData(replyToData);
				}
				
				IData faultToData = IDataUtil.getIData(c, FAULT_TO);
				if (faultToData != null && faultToData.getCursor().first()) {
					_faultTo = new EndpointReference(FAULT_TO, aliasType);
					_faultTo.setIData(faultToData);
				}
			}
			
			
			if (aliasType == PROVIDER) {
				IData[] responseToMapData = IDataUtil.getIDataArray(c, RESPONSE_TO_MAP);
				// An entry missing the address, alias or transport type is skipped. With duplicate
				// addresses, the later entry replaces the earlier one.
				if (responseToMapData != null && responseToMapData.length > 0) {
					_responseToMap = new HashMap<String, WSEndpoint>(responseToMapData.length);
					for (IData responseToMapDataEntry : responseToMapData) {
						IDataCursor responseToMapDataEntryCursor = responseToMapDataEntry.getCursor();
						String addressURI = getNullString(IDataUtil.getString(responseToMapDataEntryCursor, "address"));
						String messageAddressingEndpointAlias = getNullString(IDataUtil.getString(responseToMapDataEntryCursor, MESSAGE_ADDRESSING_ENDPOINT_ALIAS));
						String messageAddressingEndpointAliasTransportType = getNullString(IDataUtil.getString(responseToMapDataEntryCursor, TRANSPORT_TYPE));
						if (addressURI != null && messageAddressingEndpointAliasTransportType != null && messageAddressingEndpointAlias != null) {

							// The transport type must be an exact enum name such as "HTTPS". A
							// lowercase "https" makes TransportType.valueOf throw
							// IllegalArgumentException out of this constructor. The alias is
							// resolved through WSEndpointManager.current() at this point, so the
							// result depends on what the manager holds during construction.
							_responseToMap.put(addressURI, WSEndpointManager.current().getMessageAddressingEndpoint(messageAddressingEndpointAlias, TransportInfo.TransportType.valueOf(messageAddressingEndpointAliasTransportType)));
 						}
						responseToMapDataEntryCursor.destroy();
					}
				}
			}
			
			c.destroy();
		}


		/**
		 * Mirrors the constructor's alias-type gating and writes only the references and values
		 * that are set, so a round trip under the same type keeps the same keys.
		 */
		public IData getAsData(WSEndpointAliasType aliasType) {
			
			IData addressingPropertiesData = IDataFactory.create();
			IDataCursor c = addressingPropertiesData.getCursor();
			
			if ((aliasType == CONSUMER || aliasType == PROVIDER)) {
				if (_to != null) {
					IDataUtil.put(c, TO, _to.getIData());
				}
			}

			if (aliasType == CONSUMER || aliasType == MESSAGE_ADDRESSING) {
				if (mustUnderstand != null) {
					IDataUtil.put(c, MUST_UNDERSTAND_FOR_ADDRESSING_HEADERS, mustUnderstand);
				}
				if (soapRole != null) {
					IDataUtil.put(c, SOAP_ROLE_FOR_ADDRESSING_HEADERS, soapRole);
				}
				
				if (_from != null) {
					IDataUtil.put(c, FROM, _from.getIData());
				}

				if(_replyTo != null) {
					IDataUtil.put(c, REPLY_TO, _replyTo.getIData());
				}

				if(_faultTo != null) {
					IDataUtil.put(c, FAULT_TO, _faultTo.getIData());
				}
			}

			

			if (aliasType == PROVIDER) {
				if (_responseToMap != null && !_responseToMap.isEmpty()) {
					List<IData> replyToDataList = new ArrayList<IData>(_responseToMap.size());
					// Rebuilds the entries from the map, writing each alias name and transport tag
					// in the form the constructor reads. Their order follows HashMap iteration, so
					// it may differ from the order they were read in.
					for (Map.Entry<String, WSEndpoint> responseToMapEntry : _responseToMap.entrySet()) {
						WSEndpoint messageAddressingEndpoint = responseToMapEntry.getValue();
						replyToDataList.add(
								IDataFactory.create(
										new String[][] {
												{"address", responseToMapEntry.getKey()},
												{MESSAGE_ADDRESSING_ENDPOINT_ALIAS, messageAddressingEndpoint.getAliasName()},
												{TRANSPORT_TYPE, messageAddressingEndpoint.getTransportInfo().getTransportType().toString()}
										}
								)
						);
					}
					IDataUtil.put(c, RESPONSE_TO_MAP, replyToDataList.toArray(new IData[replyToDataList.size()]));
				}
			}

			c.destroy();
			
			
			return addressingPropertiesData;
		}

		public String getMustUnderstand() {
			return mustUnderstand;
		}
		
		public String getSOAPRole() {
			return soapRole;
		}
		
		public EndpointReference getTo() {
			return _to;
		}
		
		public EndpointReference getFrom() {
			return _from;
		}
		
		public EndpointReference getReplyTo() {
			return _replyTo;
		}
		
		public Map<String, WSEndpoint> getResponseToMap() {
			return _responseToMap;
		}
		
		public EndpointReference getFaultTo() {
			return _faultTo;
		}

	}

	/**
	 * Loads the certificates stored in the file and returns the first one, or null if the file
	 * yields none. Certificate and I/O failures are wrapped in ServerException with the file name
	 * as the message argument.
	 */
	private static X509Certificate getPartnerCertificateChain(String partnerCertificateFileName) throws ServerException {

		try {
			
			X509Certificate[] certChain = Util.loadCertificateFromFile(partnerCertificateFileName);
			
			if(certChain != null && certChain.length > 0) {
				return certChain[0];
			}

			
			return null;
			
		} catch (CertificateException e) {

			throw new ServerException(UtilExceptionBundle.class, UtilExceptionBundle.INVALID_CERTIFICATE, null, e, new String[] { partnerCertificateFileName });

		} catch (IOException e) {

			throw new ServerException(UtilExceptionBundle.class, UtilExceptionBundle.IO_EXCEPTION_WHILE_READING_KEY_FILE, null, e, new String[] { partnerCertificateFileName });
		} 
	}

	/**
	 * Return a null string if the given string is a blank (i.e. null or whitespace) string.
	 */
	protected static String getNullString(String someString) {
		// Trims the input and returns it, or returns null for null or whitespace-only input. For
		// example "  abc " becomes "abc" and "   " becomes null.
		return (someString == null || someString.trim().length() == 0) ? null : someString.trim();
	}
}
