package com.wm.app.log.impl.sc;

import com.webmethods.sc.logging.log4j.GlobalizedEvent;

import org.apache.log4j.Level;

/**
 * The target of an SCLogConsumer: gets each globalized event with its log4j level and the name of
 * the logger it is meant for.
 */
public interface SCLogListener {

	/**
	 * inTarget names the logger the event is meant for.
	 */
	public void processEntry(GlobalizedEvent inEvent, Level inLevel, String inTarget);

} // SCLogListener
