/*
 * Serializes any object to SAX events through SerializatorFacade, printing a SAXException and
 * rethrowing it wrapped in X4DocumentException.
 */
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.sax.serializationfw.SerializatorFacade;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Dies ist die Default-Implementierung eines SerializationCommand.
 **/
public class DefaultSerializationCommand implements SerializationCommand {

	public void serialize(Object obj, ContentHandler chandler)
			throws X4DocumentException {
		try {
			SerializatorFacade.serialize(obj, chandler);
		} catch (SAXException sxex) {
			sxex.printStackTrace();
			throw new X4DocumentException(sxex);
		}
	}
}
