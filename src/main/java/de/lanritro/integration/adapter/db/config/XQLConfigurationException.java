/*
 * Error type for the configuration stage, built either from a message or by wrapping the exception
 * raised while reading or parsing configuration XML.
 */
package de.lanritro.integration.adapter.db.config;

import de.lanritro.integration.adapter.db.errorhandler.XQLException;

public class XQLConfigurationException extends XQLException {
	
	private static final long serialVersionUID = 3765183274827345564L;

	public XQLConfigurationException(String msg) {
		super(msg );	
	}
	
	public XQLConfigurationException(Exception ex) {
		super(ex);	
	}

	
}
