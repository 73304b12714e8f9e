/* Stand-in for the IBM Toolbox for Java (jt400) and the IBM i host it calls, which can not run here: the members the PCML adapters call. */
package com.ibm.as400.access;

/**
 * A message of the IBM i system: its id (e.g. CPF9811) and text.
 */
public class AS400Message {

	private final String id, text;

	public AS400Message(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getID() {
		return id;
	}

	public String getText() {
		return text;
	}
}
