/*
 * Checked exception for adapter failures that can carry a reason code and a separate root
 * exception; the code is prefixed to the message, so reason 42 with text "bad" gives "(42) bad".
 * All printStackTrace overloads funnel into the PrintWriter version, which prints this trace and
 * then the root trace under a "Root Exception:" header.
 */
package de.lanritro.integration.adapter.util.helpers;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Adapter exception.
 *
 */
public class AdapterException extends Exception {

	private static final long	serialVersionUID	= 7799306657265722381L;
	
	private Exception rootException = null;
	
	public AdapterException(String msg, Exception rootException) {
		super(msg);
		this.rootException = rootException;
	}
	
	
	public AdapterException(int reasonCode, String msg) {
		super("(" + reasonCode + ") " + msg);
	}
	
	
	public AdapterException(int reasonCode, String msg, Exception rootException) {
		super("(" + reasonCode + ") " + msg);
		this.rootException = rootException;
	}
	
	
	/**
	 * Prints to System.out rather than System.err as Throwable does by default; the flush is
	 * needed because the writer buffers.
	 */
	public void printStackTrace() {
		PrintWriter p = new PrintWriter(System.out);
		printStackTrace(p);
		p.flush();
	}
	
	
	public void printStackTrace(PrintStream ps) {
		PrintWriter p = new PrintWriter(ps);
		printStackTrace(p);
		p.flush();
	}

	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);
		if (rootException != null) {
			pw.println("Root Exception:");
			rootException.printStackTrace(pw);
		}
	}
	
}
