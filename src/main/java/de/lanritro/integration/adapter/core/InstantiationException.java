/*
 * Signals failure to create an adapter: AdapterFactory wraps any reflection error in it, and
 * AdapterFramework then sets ERROR status and rethrows with reason 100.
 */
package de.lanritro.integration.adapter.core;

/**
 * exception for intstantiation / contructing calls
 * 
 * 
 */
public class InstantiationException extends AdapterFrameworkException {

	private static final long serialVersionUID = -2709755695041034103L;

	public InstantiationException(int reasonCode, String msg) {
		super(reasonCode, msg);
	}

	public InstantiationException(int reasonCode, String msg, Exception ex) {
		super(reasonCode, msg, ex);
	}

	public InstantiationException(String msg, Exception ex) {
		super(msg, ex);
	}

}
