/*
 * Serializator that writes nothing and ignores rules and ids; SerializatorBuilder returns it for
 * null objects, so a null value leaves its surrounding element empty.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class EmptySerializator implements Serializator
{
	public void setSerializationRules(SerializationRules rules)
	{

	}

	public void serialize(Object beanObject, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException
	{
		// do nothing

	}

	public void setObjectId(String id)
	{
		// nothing to do here...

	}
}
