/*
 * Interface for one node of the writer's handler tree: a parent receives each child through
 * addInner, passes it the output and data, and the child writes its element between start and end.
 * The descriptor object is set before start, and the factory is handed in so a handler can reach
 * it.
 */
package de.lanritro.integration.adapter.asciiwriter.api;

import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one element of the input as described by its descriptor entity. ASCIIWriter calls
 * setDescriptor, setHandlerFactory, setOutput (root only) and start at the start tag; a child is
 * passed to its parent's addInner, a Column with its text at its end tag, any other at its start
 * tag; end follows at the end tag.
 */
public interface Handler {

	public void start() throws IOException, ASCIIWriterException;

	public void end() throws IOException, ASCIIWriterException;

	/**
	 * Writes the data of the element, null for none.
	 */
	public void handleData(byte[] data) throws IOException, ASCIIWriterException;

	/**
	 * Adds a nested element; the handler gives it its output and passes it the data.
	 */
	public void addInner(Handler inner, byte[] data) throws IOException, ASCIIWriterException;

	public Entity getDescriptor();

	/**
	 * Accepts any Object while getDescriptor returns an Entity; which objects are accepted is left
	 * to the implementation.
	 */
	public void setDescriptor(Object descr);

	public void setHandlerFactory(HandlerFactory factory);

	public void setOutput(OutputStream out);
}
