/* Stand-in for the IBM Toolbox for Java (jt400) and the IBM i host it calls, which can not run here: the members the PCML adapters call. */
package com.ibm.as400.data;

public class PcmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public PcmlException(String message) {
		super(message);
	}
}
