/*
 * Writes a java.util.List as a list element. The list element is wrapped in an elname element when
 * elname is not null, and it carries an id attribute when the id from setObjectId is not blank.
 * Each non-null item gets its serializator from the builder and is written as an element entry.
 * After each item, closeSerializationBranch pops what buildSerializator pushed, and null items are
 * skipped.
 */
package de.lanritro.integration.util.sax.serializationfw;

import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ListSerializator implements Serializator
{
	private SerializationRules rules;
	private String id;

	public ListSerializator()
	{
		super();
		id = "";
	}

	public void serialize(Object listObject, String elname, ContentHandler chandler, SerializatorBuilder serFac) throws SAXException
	{
		if (elname != null)
			chandler.startElement("", elname, elname, new AttributesImpl());

		AttributesImpl atts = new AttributesImpl();
		if (id != null && id.trim().length() > 0)
			atts.addAttribute("", "id", "id", "", id);
		chandler.startElement("", "list", "list", atts);
		Iterator it = ((List) listObject).iterator();
		while (it.hasNext())
		{
			Object obj = it.next();
			if (obj != null)
			{
				Serializator serializator = serFac.buildSerializator(obj, rules);
				// Simple values get "element" as their own name, so the default ObjectSerializator
				// writes the wrapper itself: ["a"] gives <list><element>a</element></list>. Other
				// items get an explicit wrapper and are passed the list's elname.
				if (TypeUtils.isSimpleDataType(obj.getClass()))
					serializator.serialize(obj, "element", chandler, serFac);
				else
				{
					chandler.startElement("", "element", "element", new AttributesImpl());
					serializator.serialize(obj, elname, chandler, serFac);
					chandler.endElement("", "element", "element");
				}
				serFac.closeSerializationBranch();
			}
		}
		chandler.endElement("", "list", "list");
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
