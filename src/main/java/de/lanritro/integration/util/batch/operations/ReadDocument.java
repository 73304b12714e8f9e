/*
 * Parses a file into a dom4j Document using one SAXReader shared by all instances. Any read or
 * parse failure is printed and leaves the document null, so callers must check getDocument before
 * use.
 */
package de.lanritro.integration.util.batch.operations;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class ReadDocument implements Operation {

	private final static SAXReader reader = X4XMLReaderFactory.createSAXReader();
	private Document document= null;
 
	public void apply(File file) {
		try {
			this.document = reader.read(file);
		} catch (Exception e) {
			this.document = null;
			e.printStackTrace();
		}
	}

	public Document getDocument() {
		return this.document;
	}

	public String summary() {
		return "";
	}
}
