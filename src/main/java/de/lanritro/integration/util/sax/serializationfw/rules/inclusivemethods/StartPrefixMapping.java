/*
 * Declares one namespace prefix binding on the ContentHandler whenever it executes, using the
 * prefix and uri stored before.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Emits startPrefixMapping for a fixed prefix and uri. Attributes left out are sent as empty
 * strings.
 */
public class StartPrefixMapping implements Method
{
	/**
	 * Both default to the empty string, so with nothing set, execute binds the empty (default)
	 * prefix to the empty URI.
	 */
	private String prefix = "";
	private String uri = "";

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public void execute(ContentHandler chandler, Object obj, SerializationRules rules, SerializatorBuilder serFac) throws SAXException
	{
		// Only the stored pair is sent; obj, rules and serFac play no part.
		chandler.startPrefixMapping(prefix, uri);
	}
}
