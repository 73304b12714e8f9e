package de.lanritro.integration.util.sax.serializationfw.rules;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A rule item that writes output for the object being serialized.
 */
public interface Method extends RuleItem
{
	public void execute(ContentHandler chandler, Object obj, SerializationRules rules, SerializatorBuilder serFac) throws SAXException;
}
