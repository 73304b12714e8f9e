package de.lanritro.integration.util.sax.serializationfw;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an object as a complete document that DeserializatorFacade can read back:
 * <object class="...">properties</object>.
 */
public class SerializatorFacade
{
	public static final String ROOT_ELEMENT = "object";

	private SerializatorFacade()
	{
	}

	/**
	 * Uses no serialization rules and no reference checking. A null obj gives an empty root
	 * element without a class attribute.
	 */
	public static void serialize(Object obj, ContentHandler chandler) throws SAXException
	{
		SerializatorBuilder serFac = new SerializatorBuilder();
		Serializator serializator = serFac.buildSerializator(obj, null);

		AttributesImpl atts = new AttributesImpl();
		if (obj != null)
			atts.addAttribute("", "class", "class", "CDATA", obj.getClass().getName());

		chandler.startDocument();
		chandler.startElement("", ROOT_ELEMENT, ROOT_ELEMENT, atts);
		serializator.serialize(obj, null, chandler, serFac);
		serFac.closeSerializationBranch();
		chandler.endElement("", ROOT_ELEMENT, ROOT_ELEMENT);
		chandler.endDocument();
	}
}
