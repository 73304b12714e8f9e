/*
 * Outermost step of reading: the output is started, the document's nested entities are read as a
 * container, and the output is closed, so start and close each run once around everything written.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

/**
 * Instance of the Descriptor: the whole document.
 */
public class DocumentInstance extends ContainerInstance {

	public DocumentInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}

	/**
	 * Opens the output, reads the nested entities and closes the output.
	 */
	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		getOutput().start();
		super.read(rctx, is);
		// Reached only when the nested read returns normally; if it throws, close is not called.
		getOutput().close();
	}
}
