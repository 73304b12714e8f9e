/*
 * Parses the input as XML and lets DecodeHandler decode the text of its content element into a
 * byte buffer, which becomes a new document whose MIME type follows the output parameters. The
 * reader is configured first, then parsed; the handler writes into out during parse, so out is
 * complete only once parse returns.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This command handles XML input.
 */
public class XMLEncodeCommand implements EncodeCommand {

	public X4Document execute(X4Document input, Hashtable params)
			throws EncodeAdapterException, SAXException, IOException {
	
		XMLReader parser = XMLReaderFactory.createXMLReader();
		// Must run before parse so the settings apply to this document.
		disableExternalEntities(parser);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DecodeHandler handler = new DecodeHandler(out, params);
		parser.setContentHandler(handler);
		// Parse errors and handler failures propagate as SAXException; input without a content
		// element yields an empty result.
		parser.parse(new InputSource(input.getAsInputStream()));
		
		// The result is labelled ASCII whatever its content.
		return X4DocumentFactory.createX4Document(out.toByteArray(),
				"ASCII", getMimeType(params));
	}

	// external entities are not resolved, features unknown to the parser are skipped
	private void disableExternalEntities(XMLReader parser) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities"};
		for (int i = 0; i < features.length; i++) {
			try {
				parser.setFeature(features[i], false);
			} catch (SAXException saxex) {
				// feature not supported by this parser
			}
		}
	}

	/**
	 * OutCompress=true gives application/octet-stream even when OutEncoding is set; OutEncoding
	 * hex or base64 gives text/plain; anything else gives application/octet-stream.
	 */
	private String getMimeType(Map params) {
		if (isParameterSet(params.get("OutCompress"), "true")) {
			return "application/octet-stream";
		}
		if (isParameterSet(params.get("OutEncoding"), "hex")) {
			return "text/plain";
		}
		if (isParameterSet(params.get("OutEncoding"), "base64")) {
			return "text/plain";
		}
		return "application/octet-stream";
	}

	/**
	 * Case-insensitive match on toString; null means not set.
	 */
	private boolean isParameterSet(Object value, String expValue) {
		if (value == null) {
			return false;
		}
		if (value.toString().equalsIgnoreCase(expValue)) {
			return true;
		}
		return false;
	}
}
