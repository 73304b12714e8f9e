/*
 * Checked exception for template failures, carrying either a message or a wrapped cause.
 */
package de.lanritro.integration.util.velocity;

public class TemplateException extends Exception {

	private static final long serialVersionUID = 6864006591111417318L;

	public TemplateException(String msg) {
		super(msg);
	}

	public TemplateException(Exception ex) {
		super(ex);
	}
}
