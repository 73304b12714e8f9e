/* Stand-in for TeamDev JNIWrapper for Windows (com.jniwrapper.win32, commercial and Windows-only, not served by any registry): the members the Windows service and event log adapters call. */
package com.jniwrapper.win32.system.eventlog;

import java.util.Date;

/**
 * A message of an event log.
 */
public class EventLogMessage {

	private final long eventID;

	private final String eventType, source, user, computer, message;

	private final Date date;

	private final int category;

	EventLogMessage(long eventID, String eventType, Date date, String source, int category, String user, String computer,
			String message) {
		this.eventID = eventID;
		this.eventType = eventType;
		this.date = date;
		this.source = source;
		this.category = category;
		this.user = user;
		this.computer = computer;
		this.message = message;
	}

	public long getEventID() {
		return eventID;
	}

	public String getEventType() {
		return eventType;
	}

	public Date getDate() {
		return date;
	}

	public String getSource() {
		return source;
	}

	public int getCategory() {
		return category;
	}

	public String getUser() {
		return user;
	}

	public String getComputer() {
		return computer;
	}

	public String getMessage() {
		return message;
	}
}
