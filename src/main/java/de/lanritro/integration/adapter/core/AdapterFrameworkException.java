/*
 * Base checked framework exception that keeps its cause in its own field and prints that cause's
 * trace after its own.
 */
package de.lanritro.integration.adapter.core;

import java.io.PrintStream;
import java.io.PrintWriter;

public class AdapterFrameworkException extends Exception {

	private static final long serialVersionUID = -1426003795655583706L;

	// --------------------------------------------------
	// member fields
	// --------------------------------------------------
	private Exception rootException;

	public AdapterFrameworkException(String msg, Exception ex) {
		super(msg);
		this.rootException = ex;
	}

	public AdapterFrameworkException(int reasonCode, String msg) {
		// Reason code 200 with message "unable to execute action x." yields "(200) unable to
		// execute action x.".
		super("(" + reasonCode + ") " + msg);
	}

	public AdapterFrameworkException(int reasonCode, String msg, Exception ex) {
		super("(" + reasonCode + ") " + msg);
		this.rootException = ex;
	}

	@Override
	public void printStackTrace() {
		// Writes to System.out through an autoflushing writer, so output ends up in the
		// PrintWriter overload below.
		this.printStackTrace(new PrintWriter(System.out, true));
	}

	@Override
	public void printStackTrace(PrintStream ps) {
		this.printStackTrace(new PrintWriter(ps, true));
	}

	@Override
	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);
		// The heading is printed even when no cause was given.
		pw.println("Root Exception:");
		if (this.rootException != null) {
			this.rootException.printStackTrace(pw);
		}
	}

}
