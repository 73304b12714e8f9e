/*
 * Reads one column: the shared reader chain fills the context's read array, the column's type
 * handler turns those bytes into characters, and the result goes to the output under the entity's
 * name.
 */
package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.model.types.TypeHandlerFactory;
import de.lanritro.integration.adapter.asciireader.reader.ReaderChain;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

/**
 * Instance of a Column: reads its bytes, formats them by type and writes them to the output.
 */
public class ColumnInstance extends EntityInstance {

	public ColumnInstance(Entity entity, char escChar) {
		super(entity, escChar);
	}

	/**
	 * The readers work on the context's result entity, which is this column.
	 */
	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		// Must run before the next line, which takes the bytes from the context's read array
		// rather than from a return value.
		ReaderChain.getChain().read(rctx, is);
		// The cast needs this instance's entity to be a Column; any other entity fails here with
		// ClassCastException.
		char[] value = TypeHandlerFactory.createTypeHandler((Column) getEntity()).toOutputFormat(rctx.getReadArray());
		getOutput().flushColumn(getEntity().getName(), value);
	}
}
