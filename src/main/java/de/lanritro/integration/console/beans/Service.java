package de.lanritro.integration.console.beans;

import java.io.PrintWriter;

/**
*  The class is the JavaBean.
*/

public class Service {
    private String userID = "";
    private int event_type;
    /**
     * Null until set through the constructor or setWriter; the print, check and close methods call
     * it directly, so one must be set first.
     */
    private PrintWriter writer = null;
    private boolean admin_rights = false;

    /**
     *  Constructor for initializing application bean
     *
     * @param  userID  user id
     * @param  event_type is used for logout, startup supporting
     * @param  admin_rights true - if record creator has administrator rights
     * @param  writer for print output
     */
    public Service(String userID, int event_type, boolean admin_rights, PrintWriter writer) {
	this.userID = userID;
	this.event_type = event_type;
	this.admin_rights = admin_rights;
	this.writer = writer;
    }


    /**
     *  Sets the user id
     *
     * @param  userID  value
     */
    public void setUserID(String userID) {
	this.userID = userID;
    }


    /**
     *  Gets the value
     *
     * @return    The value
     */
    public String getUserID() {
	return userID;
    }
    
    /**
     * Sets the writer
     *
     * @param  writer for print output
     */
    public void setWriter(PrintWriter writer) {
	this.writer = writer;
    }

    /**
     *  Sets the admin_rights
     *
     * @param  admin_rights true - if record creator has administrator rights
     */
    public void setAdmin_rights(boolean admin_rights) {
	this.admin_rights = admin_rights;
    }


    /**
     *  Gets the admin_rights
     *
     * @return    true - if record creator has administrator rights
     */
    public boolean isAdmin_rights() {
	return admin_rights;
    }
 
    /**
     *  Sets the event type
     *
     * @param  event_type values:
     * 1 - logout from server 
     * 2 - server startup - used on server startup
     * 3 or another - ordinary browser connect
     */
    public void setEvent_type(int event_type) {
	this.event_type = event_type;
    }

    /**
     *  Gets the event_type
     *
     * @return    event type
     */
    public int getEvent_type() {
	return event_type;
    }
    
    /**
     *  Synchronized writing to writer
     *
     * @param  text printing text
     */
    public synchronized void synchronizedPrintln(String text){
	// Synchronized on this bean so lines pushed by concurrent threads never interleave. The flush
	// after each line sends the script to the client at once instead of leaving it buffered.
	writer.println(text);
	writer.flush();
    }

    /**
     *  Writer error checking
     *
     * @return   true if the writer has encountered an error
     */
    public boolean synchronizedCheckError(){
	// PrintWriter never throws on a failed write, so this is how callers learn that output failed.
	// checkError also flushes pending output.
	return writer.checkError();
    }

    /**
     *  Closes the writer
     */
    public void close(){
	writer.close();	
    }
}
