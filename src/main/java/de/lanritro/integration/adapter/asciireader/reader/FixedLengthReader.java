/*
 * Reads a fixed-width field: it skips the entity's prefix, reads as many bytes as the total
 * length, skips the suffix and the parent's separator, then stores the bytes in the context.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

public class FixedLengthReader implements Reader {

	public boolean read(ReaderContext ctx, MarkableInputStream is)
			throws ASCIIReaderException {
		//only container has a length, and it must be >= 0
		Entity en = ctx.getResultEntity();
		// A missing length or a negative total length returns false so the chain can fall through
		// to separator-based reading.
		if (en.getLength() == null || en.getLength().getTotalLength() < 0) {
			return false;
		}

		try {
			//read somethings away
			ReaderHelper.readPrefix(en, is);
			
			//read data
			byte [] buff = new byte[en.getLength().getTotalLength()];
			is.read(buff);
			
			//read something away
			ReaderHelper.readSuffix(en, is);
			ReaderHelper.readSeparator(en, is);
			ctx.setReadArray(buff);
		} catch (IOException ioex) {
			throw new ASCIIReaderException(ioex);
		}
		
		
		
		return true;
	}

}
