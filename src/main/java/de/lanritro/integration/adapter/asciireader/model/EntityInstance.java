package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.output.Output;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;

/**
 * Instance of a descriptor entity read from the input.
 */
public abstract class EntityInstance {

	private Entity entity;
	private Output output;
	private char escChar;

	/**
	 * Creates an instance of EntityInstance.
	 * 
	 * @param entity
	 *            instance of Entity, which is NOT null.
	 * @param escChar
	 *            escape character
	 * @see {@link EntityInstance#entity}
	 */
	public EntityInstance(Entity entity, char escChar) {
		// The entity is expected to be non-null. The factory derives the instance type from it.
		this.entity = entity;
		this.escChar = escChar;
	}

	/**
	 * returns the entity.
	 * 
	 * @return entity
	 */
	public Entity getEntity() {
		return entity;
	}

	/**
	 * reads the entity from input-stream.
	 * 
	 * @param rctx
	 *            ReaderContext which include information from descriptor
	 * @param is
	 *            input-stream
	 * @throws IOException
	 * @throws ASCIIReaderException
	 */
	public abstract void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException;

	/**
	 * get reference of output class 
	 * @return reference of output class
	 */
	public Output getOutput() {
		return output;
	}

	/**
	 * Sets reference of output class
	 * @param output an instance of Output
	 */
	public void setOutput(Output output) {
		// Usually the parent's output, so the whole tree writes to one handler.
		this.output = output;
	}

	/**
	 * Returns escape character
	 * @return escape character
	 */
	public char getEscapeCharacter() {
		return this.escChar;
	}
	
}
