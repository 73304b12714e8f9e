/*
 * Operation that writes one dom4j document, with default XMLWriter settings, over each file it is
 * applied to.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;

/**
 * Writes the document over the file it is applied to.
 */
public class WriteDocument implements Operation {

	private Document document;

	public WriteDocument(Document document) {
		this.document = document;
	}

	public void apply(File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			XMLWriter writer = new XMLWriter(fos);
			writer.write(document);
			// Pushes the writer's buffered output out before the stream is closed in the finally
			// block.
			writer.flush();
		} catch (IOException e) {
			// Unlike Backup, a write failure stops the caller, and the message names the file.
			throw new RuntimeException("Could not write document to " + file, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String summary() {
		return "";
	}
}
