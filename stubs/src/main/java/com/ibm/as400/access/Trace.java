/* Stand-in for the IBM Toolbox for Java (jt400) and the IBM i host it calls, which can not run here: the members the PCML adapters call. */
package com.ibm.as400.access;

/**
 * The toolbox trace switch; the stand-in has nothing to trace.
 */
public class Trace {

	private static boolean traceAllOn;

	public static void setTraceAllOn(boolean traceAllOn) {
		Trace.traceAllOn = traceAllOn;
	}
}
