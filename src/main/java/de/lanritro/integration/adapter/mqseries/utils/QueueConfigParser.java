/*
 * Parses a queue configuration XML stream into a Hashtable from alias to that alias's settings.
 * QueueConfigParserHandler fills in the result through setQueueConfig while SAX reads the stream.
 * If x4.queueConfigStreamHandlerClass is configured, that class wraps the stream first.
 */
package de.lanritro.integration.adapter.mqseries.utils;

import de.lanritro.integration.util.config.X4ConfigFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class QueueConfigParser {
	private Hashtable queueConfig;
	
	public Hashtable parse(InputStream stream) throws IOException, SAXException {
		String configURLStreamHandler = X4ConfigFactory.get().getValue("x4.queueConfigStreamHandlerClass");
		if( configURLStreamHandler!=null ){
			stream = X4ConfigFactory.wrapStreamRequired(stream, configURLStreamHandler);
		}
		
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// Turning off external entities keeps the reader from loading content from outside the
		// given stream.
		disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
		reader.setContentHandler(new QueueConfigParserHandler(this));
		reader.parse(new InputSource(stream));
		// Stays null when the document has no QueueConfigs element.
		return queueConfig;
	}

	// parsers that do not know the feature are used unchanged
	private static void disableFeature(XMLReader reader, String feature) {
		try {
			reader.setFeature(feature, false);
		}catch( SAXException e ){
		}
	}
	
	public void setQueueConfig(Hashtable queueConfig) {
		this.queueConfig = queueConfig;
	}
	
}
