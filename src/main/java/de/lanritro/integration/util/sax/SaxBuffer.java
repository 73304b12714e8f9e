/*
 * Records each ContentHandler callback it receives as an Event object in a list, in arrival order,
 * and toSAX replays that list onto another handler. Recording copies the data a parser may reuse,
 * the character ranges and the attribute set, so a replay works after the parse has ended. The
 * buffer only grows: recording a second document appends it to the first, and a replay removes
 * nothing.
 */
package de.lanritro.integration.util.sax;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Records SAX events so they can be replayed later, as often as needed, with toSAX. Character
 * arrays and attributes are copied when recorded. The document locator is not recorded, since it
 * is stale once the parse is over.
 */
public class SaxBuffer implements ContentHandler
{
	/**
	 * Event objects in recording order; toSAX iterates over it without changing it.
	 */
	private List events = new ArrayList();

	public SaxBuffer()
	{
		super();
	}

	/**
	 * Sends the recorded events to chandler in their original order. Exceptions thrown by
	 * chandler, runtime exceptions included, stop the replay and reach the caller unchanged.
	 */
	public void toSAX(ContentHandler chandler) throws SAXException
	{
		// Every replay passes the same stored char arrays and attribute objects, so a handler that
		// changes them changes later replays too.
		Iterator it = events.iterator();
		while (it.hasNext())
			((Event) it.next()).send(chandler);
	}

	public void setDocumentLocator(Locator locator)
	{
		// not recorded
	}

	public void startDocument() throws SAXException
	{
		events.add(new Event(Event.START_DOCUMENT));
	}

	public void endDocument() throws SAXException
	{
		events.add(new Event(Event.END_DOCUMENT));
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		Event e = new Event(Event.START_PREFIX_MAPPING);
		e.s1 = prefix;
		e.s2 = uri;
		events.add(e);
	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
		Event e = new Event(Event.END_PREFIX_MAPPING);
		e.s1 = prefix;
		events.add(e);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		Event e = new Event(Event.START_ELEMENT);
		e.s1 = uri;
		e.s2 = localName;
		e.s3 = qName;
		// Copied because a parser may reuse its Attributes object for the next element.
		e.atts = new AttributesImpl(atts);
		events.add(e);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		Event e = new Event(Event.END_ELEMENT);
		e.s1 = uri;
		e.s2 = localName;
		e.s3 = qName;
		events.add(e);
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		Event e = new Event(Event.CHARACTERS);
		// Only the given range is kept, so a replay sends offset 0 and the length of the copy.
		e.ch = copy(ch, start, length);
		events.add(e);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		Event e = new Event(Event.IGNORABLE_WHITESPACE);
		e.ch = copy(ch, start, length);
		events.add(e);
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		Event e = new Event(Event.PROCESSING_INSTRUCTION);
		e.s1 = target;
		e.s2 = data;
		events.add(e);
	}

	public void skippedEntity(String name) throws SAXException
	{
		Event e = new Event(Event.SKIPPED_ENTITY);
		e.s1 = name;
		events.add(e);
	}

	/**
	 * E.g. a ch of length 100 with start 10 and length 5 gives a new 5-char array holding ch[10]
	 * to ch[14].
	 */
	private static char[] copy(char[] ch, int start, int length)
	{
		char[] c = new char[length];
		System.arraycopy(ch, start, c, 0, length);
		return c;
	}

	/**
	 * One recorded event. The fields used depend on the type.
	 */
	private static class Event
	{
		/**
		 * Type codes that send switches on; each recording method sets only the fields its type
		 * needs.
		 */
		static final int START_DOCUMENT = 0;
		static final int END_DOCUMENT = 1;
		static final int START_PREFIX_MAPPING = 2;
		static final int END_PREFIX_MAPPING = 3;
		static final int START_ELEMENT = 4;
		static final int END_ELEMENT = 5;
		static final int CHARACTERS = 6;
		static final int IGNORABLE_WHITESPACE = 7;
		static final int PROCESSING_INSTRUCTION = 8;
		static final int SKIPPED_ENTITY = 9;

		final int type;
		/**
		 * By type: prefix mappings use prefix and uri, elements use uri, localName and qName, a
		 * processing instruction uses target and data, and a skipped entity uses its name.
		 */
		String s1;
		String s2;
		String s3;
		Attributes atts;
		char[] ch;

		Event(int type)
		{
			this.type = type;
		}

		void send(ContentHandler chandler) throws SAXException
		{
			// A type without a case sends nothing.
			switch (type)
			{
				case START_DOCUMENT:
					chandler.startDocument();
					break;
				case END_DOCUMENT:
					chandler.endDocument();
					break;
				case START_PREFIX_MAPPING:
					chandler.startPrefixMapping(s1, s2);
					break;
				case END_PREFIX_MAPPING:
					chandler.endPrefixMapping(s1);
					break;
				case START_ELEMENT:
					chandler.startElement(s1, s2, s3, atts);
					break;
				case END_ELEMENT:
					chandler.endElement(s1, s2, s3);
					break;
				case CHARACTERS:
					chandler.characters(ch, 0, ch.length);
					break;
				case IGNORABLE_WHITESPACE:
					chandler.ignorableWhitespace(ch, 0, ch.length);
					break;
				case PROCESSING_INSTRUCTION:
					chandler.processingInstruction(s1, s2);
					break;
				case SKIPPED_ENTITY:
					chandler.skippedEntity(s1);
					break;
			}
		}
	}
}
