package de.lanritro.integration.util.sax.deserializationfw;

import org.xml.sax.ContentHandler;

/**
 * A ContentHandler that builds an object from the events it receives.
 */
public interface Deserializator extends ContentHandler
{
	/**
	 * Returns the object built so far; call it after the last event.
	 */
	public Object getObject();
}
