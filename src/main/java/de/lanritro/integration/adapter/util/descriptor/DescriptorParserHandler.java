/*
 * Builds a descriptor tree from SAX events with a stack of open elements. The Descriptor goes to
 * the parser at its start tag. Each Record or Column is added to the item on top of the stack and
 * then pushed, and every end tag pops one entry.
 */
package de.lanritro.integration.adapter.util.descriptor;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the Descriptor tree from the elements Descriptor, Record and Column. Each item is added
 * to its parent at its start tag, when the parent's separators are already set.
 */
public class DescriptorParserHandler extends DefaultHandler {
	private DescriptorParser parser;
	private Stack items = new Stack();

	public DescriptorParserHandler(DescriptorParser parser) {
		this.parser = parser;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if ("Descriptor".equals(localName)) {
			Descriptor descr = Descriptor.build(atts);
			parser.setDescriptor(descr);
			items.push(descr);
		} else if ("Record".equals(localName)) {
			Record rec = Record.build(atts);
			((Item) items.peek()).addItem(rec);
			items.push(rec);
		} else if ("Column".equals(localName)) {
			Column col = Column.build(atts);
			((Item) items.peek()).addItem(col);
			items.push(col);
		} else {
			// Other elements push their name only so that each end tag still pops exactly one
			// entry.
			items.push(localName);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		items.pop();
	}
}
