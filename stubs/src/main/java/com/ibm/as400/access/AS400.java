/* Stand-in for the IBM Toolbox for Java (jt400) and the IBM i host it calls, which can not run here: the members the PCML adapters call. */
package com.ibm.as400.access;

/**
 * A connection to an IBM i system. The stand-in signs on with any password but needs a user.
 */
public class AS400 {

	private final String systemName, userId;

	private boolean connected;

	/**
	 * The password is dropped here; the toolbox sends it to the system when signing on.
	 */
	public AS400(String systemName, String userId, String password) {
		this.systemName = systemName;
		this.userId = userId;
	}

	/** signs on when not connected yet; @return false when no user is given */
	public boolean signOn() {
		if (userId == null || userId.length() == 0)
			return false;
		connected = true;
		return true;
	}

	public void disconnectAllServices() {
		connected = false;
	}
}
