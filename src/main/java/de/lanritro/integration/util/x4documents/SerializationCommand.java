package de.lanritro.integration.util.x4documents;

import org.xml.sax.ContentHandler;

/**
 * Turns the object of an ObjectBasedImpl into SAX events.
 */
public interface SerializationCommand {

	public void serialize(Object obj, ContentHandler chandler) throws X4DocumentException;
}
