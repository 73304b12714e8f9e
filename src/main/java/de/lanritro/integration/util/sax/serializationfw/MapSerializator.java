/*
 * Writes a java.util.Map as a map element, wrapped in an elname element when elname is not null
 * and tagged with the id from setObjectId when that id is not blank. Each key becomes an element
 * holding a key child and a value child. Keys and values each get their own builder serializator
 * and a matching closeSerializationBranch, and a null value gives an empty value element.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MapSerializator implements Serializator
{
	private SerializationRules rules;
	private String id;

	public MapSerializator()
	{
		super();
		id = "";
	}

	public void serialize(Object object, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException
	{
		if (elname != null)
			chandler.startElement("", elname, elname, new AttributesImpl());
		Map map = (Map) object;
		AttributesImpl atts = new AttributesImpl();
		if (id != null && id.trim().length() > 0)
			atts.addAttribute("", "id", "id", "", id);
		chandler.startElement("", "map", "map", atts);
		Iterator it = map.keySet().iterator();
		while (it.hasNext())
		{
			chandler.startElement("", "element", "element", new AttributesImpl());
			chandler.startElement("", "key", "key", new AttributesImpl());
			Object key = it.next();
			Serializator serializator = serFac.buildSerializator(key, rules);
			// Keys and values reuse the map's elname. Under the default ObjectSerializator, elname
			// "props" turns key "k" into <key><props>k</props></key>, while a null elname leaves
			// bare text.
			serializator.serialize(key, elname, chandler, serFac);
			serFac.closeSerializationBranch();
			chandler.endElement("", "key", "key");
			chandler.startElement("", "value", "value", new AttributesImpl());
			Object value = map.get(key);
			serializator = serFac.buildSerializator(value, rules);
			serializator.serialize(value, elname, chandler, serFac);
			serFac.closeSerializationBranch();
			chandler.endElement("", "value", "value");
			chandler.endElement("", "element", "element");
		}
		chandler.endElement("", "map", "map");
		if (elname != null)
			chandler.endElement("", elname, elname);
	}

	public void setSerializationRules(SerializationRules rules)
	{
		this.rules = rules;
	}

	public void setObjectId(String id)
	{
		this.id = id;
	}
}
