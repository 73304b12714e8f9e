package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes one object as SAX events. Instances are chosen by the SerializatorBuilder.
 */
public interface Serializator
{
	/**
	 * Writes obj to chandler. elname names the wrapping element; null means no wrapper.
	 */
	public void serialize(Object obj, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException;

	public void setSerializationRules(SerializationRules rules);

	public void setObjectId(String id);
}
