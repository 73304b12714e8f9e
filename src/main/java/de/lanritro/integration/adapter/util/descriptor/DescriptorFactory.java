/*
 * Loads a layout document as text from the repository client for the user given at construction
 * and parses it into a Descriptor. Each call makes a new parser.
 */
package de.lanritro.integration.adapter.util.descriptor;

import de.lanritro.integration.repository.client.XstoreClient;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DescriptorFactory {
	private String userId;
	private XstoreClient xstore = new XstoreClient();

	/**
	 * constructs a DescriptorFactory
	 */
	public DescriptorFactory(final String userId) {
		this.userId = userId;
	}

	/**
	 * @param documentId
	 * @return Descriptor
	 * @throws IOException
	 * @throws SAXException
	 */
	public Descriptor createDescriptor(String documentId) throws IOException,
			SAXException {
		DescriptorParser parser = new DescriptorParser();
		// IOException and SAXException from parsing pass to the caller.
		Descriptor descr = parser.parse(new InputSource(new StringReader(xstore
				.selectDocument(userId, documentId))));
		return descr;
	}
}
