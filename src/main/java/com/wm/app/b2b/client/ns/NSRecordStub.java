package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Stub of a document type in a node listing; it keeps what the listing tells of publishing.
 */
public class NSRecordStub extends NSNodeStub {

	EventDescription eventDescription;
	Boolean notificationRecordFlag;

	public NSRecordStub(NSPackage nsPackage, NSName name, NSType type) {
		super(nsPackage, name, type);
	}

	public void setEventDescription(EventDescription eventDescription) {
		this.eventDescription = eventDescription;
	}

	public void setNotificationRecordFlag(Boolean flag) {
		notificationRecordFlag = flag;
	}

	/**
	 * A document type is publishable when it has an event description, as NSRecord has it.
	 */
	public boolean isPublishableRecord() {
		// The notification flag plays no part here. The event description is null until set, so a
		// fresh stub is never publishable.
		return eventDescription != null;
	}
}
