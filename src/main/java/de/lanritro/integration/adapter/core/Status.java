package de.lanritro.integration.adapter.core;

public class Status {

	// ----------------------------------------------------
	// static fields for status definition
	// ----------------------------------------------------
	/**
	 * status OK if the action was successful
	 */
	public static final int OK = 1;

	/**
	 * status ERROR if the action was not successful
	 */
	public static final int ERROR = -1;

	/**
	 * status TIMEOUT_EXCEED if the status timeout exceed
	 */
	public static final int TIMEOUT_EXCEED = 0;

	// ----------------------------------------------------
	// member fields
	// ----------------------------------------------------

	/**
	 * the status
	 */
	private int status;

	/**
	 * has been set or not !?
	 */
	private boolean hasBeenSet = false;

	// ----------------------------------------------------
	// c'tor and initialization
	// ----------------------------------------------------

	/**
	 * c'tor
	 */
	public Status() {
		// Starts as OK with hasBeenSet false, so the framework can tell this default apart from an
		// explicit OK.
		status = OK;
	}

	// ----------------------------------------------------
	// protected functions
	// ----------------------------------------------------

	/**
	 * is called by the AdapterFramework to identify, that the status hasn't
	 * been manually set.
	 * 
	 * @return true or false
	 */
	protected boolean hasBeenSet() {
		return hasBeenSet;
	}

	/**
	 * set the status to OK
	 */
	public void setOk() {
		this.status = OK;
		// hasBeenSet is never reset. A reused Status stays marked as set after its first setter
		// call.
		hasBeenSet = true;
	}

	/**
	 * set the status to ERROR
	 */
	public void setError() {
		this.status = ERROR;
		hasBeenSet = true;
	}

	/**
	 * set the status to TIMEOUT_EXCEED
	 */
	public void setTimeoutExceed() {
		this.status = TIMEOUT_EXCEED;
		hasBeenSet = true;
	}

	/**
	 * set the status to a custom value. It's the responsibility of the adapter
	 * writer, to define the behaviour of the custom staus, e.g. for the
	 * workflow definitions.
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		// Custom values may equal the built-in codes 1, -1 or 0. For example, setStatus(0) makes
		// isTimeoutExceed() return true.
		this.status = status;
		hasBeenSet = true;
	}

	/**
	 * returns true if the status is set to OK, otherwise false
	 * 
	 * @return true or false
	 */
	public boolean isOk() {
		if (status == OK) {
			return true;
		}
		return false;
	}

	/**
	 * returns true if the status is set to ERROR, otherwise false.
	 * 
	 * @return true or false
	 */
	public boolean isError() {
		if (status == ERROR) {
			return true;
		}
		return false;
	}

	/**
	 * returns true if the status is set to TIMEOUT_EXCEED, otherwise false.
	 * 
	 * @return true or false
	 */
	public boolean isTimeoutExceed() {
		if (status == TIMEOUT_EXCEED) {
			return true;
		}
		return false;
	}

	/**
	 * get the current status
	 * 
	 * @return
	 */
	public int getStatus() {
		return status;
	}
}
