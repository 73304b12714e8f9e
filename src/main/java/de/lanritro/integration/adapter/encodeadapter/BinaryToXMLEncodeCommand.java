/*
 * Encodes the input bytes through the parameter-driven stream chain and emits the result as the
 * text of one content element, sent as SAX events to a TextConsumer that writes XML into a buffer.
 * The events must follow document order: startDocument, startElement, characters, endElement,
 * endDocument.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.adapter.encodeadapter.streamfactories.OutputStreamBuilder;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import gnu.xml.pipeline.TextConsumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Command to embed binary data in an xml document.
 */
public class BinaryToXMLEncodeCommand implements EncodeCommand {

	public X4Document execute(X4Document input, Hashtable params)
			throws IOException, EncodeAdapterException, SAXException {
			
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// SAX events handed to the consumer are written as XML text into out.
		TextConsumer txtConsumer = new TextConsumer(out);
		txtConsumer.startDocument();
		txtConsumer.startElement("", "content",
								"content",
								new AttributesImpl());
		
		// A separate buffer holds the encoded bytes, because they must be complete before they can
		// be sent as one block of character data.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream os = OutputStreamBuilder.build(params, baos);
		
		InputStream is = new ByteArrayInputStream(input.getAsByteArray());
		int l = 0;
		byte[] buff = new byte[4096];
		while((l = is.read(buff)) != -1) {
			os.write(buff, 0, l);				
		}
		is.close();
		// Closing first makes any wrapping stream write its remaining output into baos before it
		// is read.
		os.close();
		
		// The bytes become chars through the platform default charset.
		char[] ch = new String(baos.toByteArray()).toCharArray();
		txtConsumer.characters(ch, 0, ch.length);
		
		txtConsumer.endElement("", "content",
				"content");
		txtConsumer.endDocument();
		
		// The result is always labelled UTF-8 and text/xml, whatever the parameters say.
		return X4DocumentFactory.createX4Document(
								out.toByteArray(),
								"UTF-8",
								"text/xml");
	}
}
