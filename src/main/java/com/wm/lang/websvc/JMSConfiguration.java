package com.wm.lang.websvc;

import java.util.HashMap;

/**
 * The settings of a SOAP-over-JMS destination, as a jms: URI gives them: how the destination is
 * looked up, its name, the JNDI or connection alias settings and the message properties. Values
 * are kept as the text they were given in.
 */
public class JMSConfiguration
{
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
	public void setLookupVariant(String lookupVariant) { this.lookupVariant = lookupVariant; }

	public String getDestinationName() { return destinationName; }
	public void setDestinationName(String destinationName) { this.destinationName = destinationName; }

	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }

	public String getSoapAction() { return soapAction; }
	public void setSoapAction(String soapAction) { this.soapAction = soapAction; }

	public String getDeliveryMode() { return deliveryMode; }
	public void setDeliveryMode(String deliveryMode) { this.deliveryMode = deliveryMode; }

	public String getTimeToLive() { return timeToLive; }
	public void setTimeToLive(String timeToLive) { this.timeToLive = timeToLive; }

	public String getPriority() { return priority; }
	public void setPriority(String priority) { this.priority = priority; }

	public String getReplyToName() { return replyToName; }
	public void setReplyToName(String replyToName) { this.replyToName = replyToName; }

	public String getTopicReplyToName() { return topicReplyToName; }
	public void setTopicReplyToName(String topicReplyToName) { this.topicReplyToName = topicReplyToName; }

	public String getJndiConnectionFactoryName() { return jndiConnectionFactoryName; }
	public void setJndiConnectionFactoryName(String name) { this.jndiConnectionFactoryName = name; }

	public String getJndiInitialContextFactory() { return jndiInitialContextFactory; }
	public void setJndiInitialContextFactory(String factory) { this.jndiInitialContextFactory = factory; }

	public String getJndiURL() { return jndiURL; }
	public void setJndiURL(String jndiURL) { this.jndiURL = jndiURL; }

	public String getJmsConnectionAliasName() { return jmsConnectionAliasName; }
	public void setJmsConnectionAliasName(String name) { this.jmsConnectionAliasName = name; }

	public String getWsendpointName() { return wsendpointName; }
	public void setWsendpointName(String wsendpointName) { this.wsendpointName = wsendpointName; }

	public HashMap<String, String> getOtherJndiProperties() { return otherJndiProperties; }
	public void setOtherJndiProperties(HashMap<String, String> props) { this.otherJndiProperties = props; }

	public HashMap<String, String> getOtherProperties() { return otherProperties; }
	public void setOtherProperties(HashMap<String, String> props) { this.otherProperties = props; }
}
