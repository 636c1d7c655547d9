package com.wm.util.event;

import java.util.EventObject;

/**
 * Superclass of all Events.
 */

public class Event extends EventObject {
  private String className;

  /**
   * Constructor to create the event.
   * @param source the object where the event originated
   */
  public Event(Object source) {
    super(source);	
  }

  /**
   * Name of class of event
   * @return  name of class of event.
   */
  public String getClassName() {
	// The name is cached on first call; subclasses report their own runtime class name.
	if (className == null) {
		className = getClass().getName();
	}
	return className;
  }
}
