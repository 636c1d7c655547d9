/*
 * Timer task that raises a timeout event on a given LifecycleHandler when it fires. The listener
 * count, node name and exit flag are captured at construction and copied into the event, whose
 * message text comes from a resource bundle.
 */
package com.wm.util.lifecycle;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimerTask;

/**
 * A <code>TimerTask</code> extension that initiates the timeout on 
 * a <code>LifecycleHandler</code> object.
 */
public class LifecycleTimerTask extends TimerTask {
	// fields
	private LifecycleHandler lifecycleHandler;
	private int listenerCount;
	private String nodeVerboseName;
	private boolean isTriggered;
	private boolean isGenerateExit;
	
	private ResourceBundle bundle = null;
	
	private static final String BUNDLE_NAME = "com.wm.resources.CoreExcpMsgs";

	// constructors
	public LifecycleTimerTask(LifecycleHandler handler, String nodeVerboseName, boolean isGenerateExit) {
		this.lifecycleHandler = handler;
		// The listener count is a snapshot taken now; a null listener list leaves it at 0.
		if(lifecycleHandler.getListeners() != null)
			this.listenerCount = lifecycleHandler.getListeners().size();
		this.nodeVerboseName = nodeVerboseName;
		this.isGenerateExit = isGenerateExit;
	}

	// methods
	public void run() {
		isTriggered = true;
		// The event is handled on a new thread so processEvent does not hold up the Timer's single
		// thread, which runs every other scheduled task.
		Thread t = new Thread() {
			public void run() {
				LifecycleTimeoutEvent timeoutEvent = new LifecycleTimeoutEvent(formatMessage("BAC.0001.0061", new Object[]{nodeVerboseName}), listenerCount, nodeVerboseName, isGenerateExit);
				lifecycleHandler.processEvent(timeoutEvent);
			}
		};
		t.start();
	}
	
	public boolean isTriggered() {
		return(isTriggered);
	}
	
	public boolean isGenerateExit() {
		return(isGenerateExit);
	}
	
	// used to get the resource message and insert the parameters
	private String formatMessage(String key, Object[] args) {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("com.wm.resources.CoreExcpMsgs", Locale.getDefault());
		}
		String msg = null;
		try {
			msg = bundle.getString(key);
			if (msg == null) {
				return key;
			}
		} catch (MissingResourceException mre) {
			// A missing key falls back to the key itself as the message.
			msg = key;
		}
		if (args == null) {
			return msg;
		}
		// MessageFormat fills the {0}-style placeholders from args, which here is the node verbose
		// name.
		MessageFormat format = new MessageFormat(msg);
		StringBuffer formattedMsg = new StringBuffer();
		format.format(args, formattedMsg, null);
		return formattedMsg.toString();
	}
}
