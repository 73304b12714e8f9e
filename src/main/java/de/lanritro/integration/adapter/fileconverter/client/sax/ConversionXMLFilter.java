/*
 * SAX filter that turns elements in the namespace reported by its SAXObjectBuilder into objects
 * and passes all other events unchanged to the downstream handler. A stack of ElementPointers
 * tracks how deep the parse is inside such elements. startElement pushes the pointer the builder
 * creates, endElement pops it and calls done, and text inside is buffered against the top pointer.
 * When the outermost intercepted element closes, the builder converts and replays its result as
 * SAX events into the downstream content handler.
 */
package de.lanritro.integration.adapter.fileconverter.client.sax;

import de.lanritro.integration.adapter.fileconverter.client.builder.ElementPointer;
import de.lanritro.integration.adapter.fileconverter.client.builder.SAXObjectBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class ConversionXMLFilter extends XMLFilterImpl
{
	private static Logger logger = Logger.getLogger(ConversionXMLFilter.class);
	private SAXObjectBuilder mySAXObjectBuilder;
	/**
	 * An empty stack means the parser is outside every intercepted element, which decides both
	 * pass-through and when conversion starts.
	 */
	private Stack myPointerStack;
	private Map parameterMap;

	public ConversionXMLFilter(XMLReader xmlReader, Map parameterMap)
	{
		this.mySAXObjectBuilder = new SAXObjectBuilder();
		this.myPointerStack = new Stack();
		this.parameterMap = parameterMap;

		// Makes the given reader the parent, so parsing through this filter reads from that
		// reader.
		super.setParent(xmlReader);

	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (!myPointerStack.empty())
		{
			mySAXObjectBuilder.buffer(ch, start, length, (ElementPointer) myPointerStack.peek());
		}
		else
		{
			super.characters(ch, start, length);
		}
	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#endDocument()
	 */
	public void endDocument() throws SAXException
	{
		super.endDocument();

	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String local, String qName) throws SAXException
	{
		if (mySAXObjectBuilder.getUri().equals(uri))
		{
			ElementPointer pointer = (ElementPointer) myPointerStack.pop();
			mySAXObjectBuilder.done(pointer);

			// Only the close of the outermost intercepted element triggers conversion; for
			// <a><b/></a> in the namespace it runs at </a>, not at </b>.
			if (myPointerStack.isEmpty())
			{
				try
				{
					logger.debug("Starting with converting");
					mySAXObjectBuilder.convert();
					logger.debug("Done with converting");
					mySAXObjectBuilder.parse(super.getContentHandler());
				}
				catch (IOException ioe)
				{
					// IOException from convert or parse is wrapped because endElement may only
					// throw SAXException.
					throw new SAXException("Could not convert the files", ioe);
				}
			}
		}
		else
		{
			super.endElement(uri, local, qName);
		}
	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#startDocument()
	 */
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// The builder is initialised with the parameter map before any element arrives.
		mySAXObjectBuilder.init(parameterMap);

	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#startElement(java.lang.String, java.lang.String, java.lang.String,
	 *      org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String local, String qName, Attributes attr) throws SAXException
	{
		if (mySAXObjectBuilder.getUri().equals(uri))
		{
			// Each new outermost element re-initialises the builder, so every top-level block
			// starts with a fresh data model; the first block is thus initialised twice, once here
			// and once in startDocument.
			if (myPointerStack.empty())
			{
				logger.debug("Resetting the Data Model");
				mySAXObjectBuilder.init(parameterMap);
			}

			ElementPointer pointer = mySAXObjectBuilder.createObject(local, attr);
			myPointerStack.push(pointer);
		}
		else
		{
			super.startElement(uri, local, qName, attr);
		}
	}


}
