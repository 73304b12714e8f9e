/*
 * Holds one shared chain of readers and asks each in turn to read the current result entity's
 * value, stopping at the first that accepts it.
 */
package de.lanritro.integration.adapter.asciireader.reader;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ReaderChain implements Reader {
	
	private static ReaderChain instance = new ReaderChain();
	
	private List readerStore = new Vector();
	
	private ReaderChain () {
		this.readerStore.add(new FixedLengthReader());
		this.readerStore.add(new SeparatorReader());
	}
	
	public static ReaderChain getChain () {
		return instance;
	}

	public boolean read(ReaderContext ctx, MarkableInputStream mis)
			throws ASCIIReaderException {
		if (this.readerStore.size() == 0) {
			throw new IllegalStateException("empty repository");
		}
		Iterator it = this.readerStore.iterator();
		
		while (it.hasNext()) {
			Reader reader = (Reader)it.next();
			// Order matters: the fixed-length reader runs first, so an entity with a usable length
			// is read by width even when its parent also defines a separator.
			if (reader.read(ctx, mis)) {
				return true;
			}
		}
		// Reaching here means every reader returned false.
		throw new IllegalStateException("no reader is able to handle the input.");
	}
	

}
