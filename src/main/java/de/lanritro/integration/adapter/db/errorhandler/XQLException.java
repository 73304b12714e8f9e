/*
 * An exception that either carries its own message or wraps another exception, optionally tagged
 * with a database object name that getMessage appends as "[dbobject: name]".
 */
package de.lanritro.integration.adapter.db.errorhandler;

/**
 * SQL specific wrapping Exception
 */
public class XQLException extends Exception {

	private static final long serialVersionUID = 1434474901901535627L;
	private Exception ex;
	private String dbobjectName;

	public XQLException(String msg) {
		super(msg);
	}

	public XQLException(Exception ex) {
		this.ex = ex;
	}

	/**
	 * Returns the wrapped exception, or this instance when it was built from a message.
	 */
	public Exception getException() {
		if (ex != null)
			return ex;

		return this;
	}

	public void setdbobjectName(String s) {
		dbobjectName = s;
	}

	public String getMessage() {
		return (ex != null ? ex.getMessage() : super.getMessage()) + (dbobjectName != null ? ("[dbobject: " + dbobjectName + "]") : "");
	}
}
