package com.wm.lang.websvc;

import java.util.HashMap;

/**
 * The settings of a SOAP-over-JMS destination, as a jms: URI gives them: how the destination is
 * looked up, its name, the JNDI or connection alias settings and the message properties. Values
 * are kept as the text they were given in.
 */
public class JMSConfiguration
{
	/**
	 * Every field starts null. Nothing in this class parses or checks a value, so timeToLive,
	 * priority and deliveryMode stay text.
	 */
	protected String lookupVariant;
	protected String destinationName;
	protected String target;
	protected String soapAction;
	protected String deliveryMode;
	protected String timeToLive;
	protected String priority;
	protected String replyToName;
	protected String topicReplyToName;
	protected String jndiConnectionFactoryName;
	protected String jndiInitialContextFactory;
	protected String jndiURL;
	protected String jmsConnectionAliasName;
	protected String wsendpointName;
	/** JNDI properties given as jndi-NAME=VALUE, without the prefix. */
	protected HashMap<String, String> otherJndiProperties;
	/** Parameters the URI carries beyond the known ones. */
	protected HashMap<String, String> otherProperties;

	public String getLookupVariant() { return lookupVariant; }
	public String getDestinationName() { return destinationName; }
	public String getTarget() { return target; }
	public String getDeliveryMode() { return deliveryMode; }
	public String getTimeToLive() { return timeToLive; }
	public String getPriority() { return priority; }
	public String getReplyToName() { return replyToName; }
	public String getTopicReplyToName() { return topicReplyToName; }
	public String getJndiConnectionFactoryName() { return jndiConnectionFactoryName; }
	public String getJndiInitialContextFactory() { return jndiInitialContextFactory; }
	public String getJndiURL() { return jndiURL; }
	public String getJmsConnectionAliasName() { return jmsConnectionAliasName; }
	/**
	 * Both maps are returned as the fields themselves, not copies. Changes made through them
	 * change this configuration, and they are null until set.
	 */
	public HashMap<String, String> getOtherJndiProperties() { return otherJndiProperties; }
	public HashMap<String, String> getOtherProperties() { return otherProperties; }
}
