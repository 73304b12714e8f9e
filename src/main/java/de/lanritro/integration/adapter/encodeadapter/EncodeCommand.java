/*
 * Declares one conversion step that takes an input document and a parameter table and returns the
 * resulting document.
 */
package de.lanritro.integration.adapter.encodeadapter;

import de.lanritro.integration.adapter.encodeadapter.streamfactories.EncodeAdapterException;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.IOException;
import java.util.Hashtable;

import org.xml.sax.SAXException;

/**
 * A conversion of the EncodeAdapter (bin2bin, xml2bin, bin2xml).
 */
public interface EncodeCommand {

	/**
	 * The raw Hashtable carries the step's parameters by name; failures surface as I/O, setup or
	 * XML parse exceptions.
	 */
	public X4Document execute(X4Document input, Hashtable params) throws IOException, EncodeAdapterException, SAXException;
}
