package de.lanritro.integration.adapter.imap;

import de.lanritro.integration.adapter.imap.util.MessageIdUtil;
import de.lanritro.integration.engine.context.api.EngineContext;

import java.io.Serializable;
import java.util.Map;

public class ConfigurationBean {
	/**
	 * host, login and password default to empty strings, and Connection rejects them as blank.
	 * folder, srcFolder and MessageID default to null.
	 */
	private String host = "", login = "", passwd = "", folder = null, srcFolder = null, MessageID = null;
	/**
	 * -1 is the default until a caller sets a limit.
	 */
	private int maxMessages = -1;
	private boolean base64 = false;
	
	private EngineContext engineCTX = null;
	
	private String flags = null;
	
	public String getFlags() {
		return flags;
	}
	
	public void setFlags(String flags) {
		this.flags = flags;
	}
	
	public ConfigurationBean() {
		super();
	}
	/**
	 * Constructor taking the parameters as a map
	 * @param params
	 *           java.util.Map
	 */
	public ConfigurationBean(Map params){
		// Each value is cast to String, so a non-String value for any key throws
		// ClassCastException.
		setHost((String)params.get("imapServer"));
		setLogin((String)params.get("login"));
		setPassword((String)params.get("password"));
		setFolder((String)params.get("folder"));
		
		setEngineCTX((EngineContext)params.get("engineCTX"));
		
		// Must come after setFolder only if the order matters to a caller: this call also
		// overwrites srcFolder.
		setMessageID((String)params.get("MessageID"));
		setFlags((String)params.get("Flags"));
	}
	/**
	 * @return Returns the folder.
	 */
	public String getFolder() {
		return folder;
	}
	/**
	 * Sets the folder only if none is set yet.
	 * @param folder
	 *           The folder to set.
	 */
	public void setFolder(final String folder) {
		String correctedFolder = folder;
		// The first non-blank folder wins. Once one is set, later calls are ignored, so a bean
		// cannot be switched to another destination folder.
		if(this.folder == null || this.folder.trim().length() == 0) this.folder = correctedFolder;
	}
	/**
	 * @return Returns the host.
	 */
	public String getHost() {
		return host;
	}
  
  	/**
	 * @param host
	 *           The host to set.
	 */
	public void setHost(final String host) {
		this.host = host;
	}                                
    public void setImapServer(final String imapServer)  { this.host = imapServer; }
    public String getImapServer ()  { return this.host; }
  
	/**
	 * @return Returns the login.
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @param login
	 *           The login to set.
	 */
	public void setLogin(final String login) {
		this.login = login;
	}
	
	public String getMessageID() {
		return MessageID;
	}
	
	public void setMessageID(final String MessageID) {
		// One id string yields both the IMAP message id and its source folder. Calling this
		// replaces any srcFolder set earlier through setSrcFolder.
		MessageIdUtil msgId = new MessageIdUtil(MessageID);
		this.MessageID = msgId.getImapMessageId();
        this.srcFolder = msgId.getFolder();
	}
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return passwd;
	}
	/**
	 * @param password
	 *           The password to set.
	 */
	public void setPassword(final String password) {
		this.passwd = password;
	}
	
	public EngineContext getEngineCTX() {
		return engineCTX;
	} 
	
	public void setEngineCTX(final EngineContext engineCTX) {
		this.engineCTX = engineCTX;
	}
	
	public static class RouteID implements Serializable {
		
		/**
		 * Comment for <code>serialVersionUID</code>
		 */
		private static final long serialVersionUID = 4929165475900408898L;
		
		// ------ instance variables | beans -------- //
		private String login, host;
		
		// ------ constructor -------------------------------------------- //
		/**
		 * @param login
		 * @param host
		 */
		public RouteID(final String login, final String host) {
			// Both fields are dereferenced in equals and hashCode, so nulls are rejected here.
			if(login == null || host == null) throw new NullPointerException("can't construct a new object");
			this.login = login;
			this.host = host;
		}
		
		// ------ overridden java.lang.Object members -------------------- //
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(final Object o) {
			// is instance of
			if(!(o instanceof RouteID)) return false;
			
			RouteID _routeId = (RouteID) o;
			if(!(login.equals(_routeId.login) && host.equals(_routeId.host))) return false;
			return true;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			// Hashing on login alone stays consistent with equals: equal ids always share a login.
			return login.hashCode();
		}
	}
	
	// ------ business method -------------------------------------------------- //
	/**
	 * returns a unique route-Id
	 * 
	 * @return String - unique routeId
	 */
	public String getRouteID() {
		// Used as the prefix of the session key in Connection. For example, login "user" and host
		// "imap.host" give "user imap.host".
		return login + " " + host;
	}
	public String getSrcFolder() {
		return srcFolder;
	}
	public void setSrcFolder(String srcFolder) {
		this.srcFolder = srcFolder;
	}
	public int getMaxMessages() {
		return maxMessages;
	}
	public void setMaxMessages(int maxMessages) {
		this.maxMessages = maxMessages;
	}
  public void setMaxMessages(String maxMessages) {
    // Throws NumberFormatException for null or non-numeric text.
    this.maxMessages = Integer.parseInt(maxMessages);
  }
	public boolean isBase64() {
		return base64;
	}	
	public void setBase64(boolean base64) {
		this.base64 = base64;
	}	
}
