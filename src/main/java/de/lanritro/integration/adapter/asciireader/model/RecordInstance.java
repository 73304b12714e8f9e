/*
 * Reads one record as a container, framing the output of all its nested entities between
 * startRecord and endRecord under the record entity's name.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

/**
 * Instance of a Record: an element holding its columns.
 */
public class RecordInstance extends ContainerInstance {

	public RecordInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}

	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		getOutput().startRecord(getEntity().getName());
		super.read(rctx, is);
		// Uses the same name as startRecord so the pair matches; not reached if the nested read
		// throws.
		getOutput().endRecord(getEntity().getName());
	}
}
