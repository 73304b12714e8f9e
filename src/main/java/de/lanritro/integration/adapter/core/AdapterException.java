/*
 * Adapter-level exception, thrown for example when several "do" methods make an empty action
 * ambiguous (reason 501); constructors pass code, message and cause to the parent.
 */
package de.lanritro.integration.adapter.core;

/**
 * exception interface class for this framework
 * 
 * 
 */
public class AdapterException extends AdapterFrameworkException {

	private static final long serialVersionUID = 1178833751743235989L;

	public AdapterException(int reasonCode, String msg) {
		super(reasonCode, msg);
	}

	public AdapterException(String msg, Exception ex) {
		super(msg, ex);
	}
	
	public AdapterException(int reasonCode, String msg, Exception ex) {
		super(reasonCode, msg, ex);
	}

}
