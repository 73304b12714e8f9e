package de.lanritro.integration.adapter.windowseventlog;

/**
 * Every setter turns null or blank input into null. A null getter result therefore means the
 * filter is off; a non-blank value is kept untrimmed.
 */
public class ConfigurationBean
{
	/**
	 * Computer name, or null if the program is running on the computer you wan't to check messages
	 */
	private String computer;
	
	/**
	 * Event id to search for
	 */
	private String eventId;
	
	/**
	 * Start date
	 */
	private String from;
	
	/**
	 * Log name 
	 */
	private String log;
	
	/**
	 * Name of the source application
	 */
	private String source;
	
	/**
	 * End date
	 */
	private String to;
	
	/**
	 * Log type (as it returned by message.getEventType) 
	 */
	private String type;
	
	/**
	 * User  
	 */
	private String user;
	
	/**
	 * Category (as it returned by message.getCategory) 
	 */
	private String category;
	
	/**
	 * Message text  
	 */
	private String message;
	
	/**
	 * @return the computer
	 */
	public String getComputer() {
		return computer;
	}
	/**
	 * @param computer the computer to set
	 */
	public void setComputer(String computer) {
		// A null computer means the local machine is read.
		if (computer == null || computer.trim().length() <=0) {
			this.computer = null;
		} else {
			this.computer = computer;
		}
	}
	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}
	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(String eventId) {
		// The adapter compares this as a decimal string with exact equality, so a value with
		// spaces around it matches no event.
		if (eventId == null || eventId.trim().length() <=0) {
			this.eventId = null;
		} else {
			this.eventId = eventId;
		}
	}
	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}
	/**
	 * @param from the from to set
	 */
	public void setFrom(String from) {
		// Must match the adapter's yyyy-MM-dd'T'HH:mm:ss pattern to take effect.
		if (from == null || from.trim().length() <=0) {
			this.from = null;
		} else {
			this.from = from;
		}
	}
	/**
	 * @return the log
	 */
	public String getLog() {
		return log;
	}
	/**
	 * @param log the log to set
	 */
	public void setLog(String log) {
		if (log == null || log.trim().length() <=0) {
			this.log = null;
		} else {
			this.log = log;
		}
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		if (source == null || source.trim().length() <=0) {
			this.source = null;
		} else {
			this.source = source;
		}
	}
	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}
	/**
	 * @param to the to to set
	 */
	public void setTo(String to) {
		if (to == null || to.trim().length() <=0) {
			this.to = null;
		} else {
			this.to = to;
		}
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		if (type == null || type.trim().length() <=0) {
			this.type = null;
		} else {
			this.type = type;
		}
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		// The value "N/A" turns the user filter off, the same placeholder the adapter writes for
		// events without a user.
		if (user == null || user.trim().length() <=0) {
			this.user = null;
		} else {
			this.user = user;
		}
	}
	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		if (category == null || category.trim().length() <=0) {
			this.category = null;
		} else {
			this.category = category;
		}
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		if (message == null || message.trim().length() <=0) {
			this.message = null;
		} else {
			this.message = message;
		}
	}
}
