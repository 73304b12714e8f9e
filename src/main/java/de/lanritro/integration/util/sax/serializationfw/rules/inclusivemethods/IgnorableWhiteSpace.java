/*
 * Replays a configured slice of characters to the ContentHandler as ignorable whitespace each time
 * it executes.
 */
package de.lanritro.integration.util.sax.serializationfw.rules.inclusivemethods;

import de.lanritro.integration.util.sax.serializationfw.SerializatorBuilder;
import de.lanritro.integration.util.sax.serializationfw.rules.Method;
import de.lanritro.integration.util.sax.serializationfw.rules.descriptor.SerializationRules;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Emits length characters from chars, beginning at start, as ignorable whitespace.
 */
public class IgnorableWhiteSpace implements Method
{
	/**
	 * Empty by default. With start and length both left at 0, execute passes an empty range.
	 */
	private char[] chars = new char[0];
	private int start;
	private int length;

	public void setChars(String chars)
	{
		this.chars = chars.toCharArray();
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void execute(ContentHandler chandler, Object obj, SerializationRules rules, SerializatorBuilder serFac) throws SAXException
	{
		// The handler gets the whole array plus start and length, so start + length must not
		// exceed chars.length. For example, chars "\n\t ", start 1 and length 2 send the tab and
		// the space.
		chandler.ignorableWhitespace(chars, start, length);
	}
}
