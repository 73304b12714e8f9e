/*
 * Writes a back-reference instead of an object: serialize ignores the object and emits
 * <elname><reference id="ref"/></elname> with the id given to setObjectId. SerializatorBuilder
 * uses it when it meets an object already on its stack, so a child whose getParent returns the
 * ancestor with id 0 gives <parent><reference id="0"/></parent>.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ReferenceSerializator implements Serializator
{
	private String ref;

	public ReferenceSerializator()
	{
		super();
	}

	public void serialize(Object beanObject, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException
	{
		chandler.startElement("", elname, elname, new AttributesImpl());
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "id", "id", "", ref);
		chandler.startElement("", "reference", "reference", atts);
		chandler.endElement("", "reference", "reference");
		chandler.endElement("", elname, elname);
	}

	public void setSerializationRules(SerializationRules rules)
	{

	}

	public void setObjectId(String id)
	{
		ref = id;
	}
}
