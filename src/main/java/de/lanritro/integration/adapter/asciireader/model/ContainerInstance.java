package de.lanritro.integration.adapter.asciireader.model;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;
import de.lanritro.integration.adapter.asciireader.context.ReaderContext;
import de.lanritro.integration.adapter.asciireader.context.ReaderContextFactory;
import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.reader.ReaderHelper;
import de.lanritro.integration.adapter.asciireader.recognizer.Recognizer;
import de.lanritro.integration.adapter.asciireader.recognizer.RecognizerChain;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instance of an entity which contains nested entities.
 */
public abstract class ContainerInstance extends EntityInstance {
	
	/** nested entities*/
	private List content;
	
	/**
	 * Creates an instance of ContainerInstance
	 * @param entity instance of type {@link de.lanritro.integration.adapter.util.meta.api.Entity}
	 * @param escChar escape character, which can load by Descriptor
	 * @see de.lanritro.integration.adapter.util.meta.api.Entity
	 */
	public ContainerInstance(Entity entity, char escChar) {
		super(entity, escChar);
		content = new ArrayList();
	}
	
	/**
	 * Adds an instance of EntityInstance to nested entities.
	 * @param instance instance of EntityInstance.
	 * @see de.lanritro.integration.adapter.asciireader.model.EntityInstance#EntityInstance(de.lanritro.integration.adapter.util.meta.api.Entity, char) 
	 */
	public void addEntityInstance(EntityInstance instance) {
		content.add(instance);
	}
	
	/**
	 * Returns nested entities.
	 * @return nested entities.
	 */
	public Iterator elements() {
		return content.iterator();
	}

	/**
	 * This method returns string representation of nested Entities.
	 */
	public String toString() {
		return content.toString();
	}

	/**
	 * This method overwrites the method read() of EntityInstance.
	 * It reads field by field of the InputStream and identifies its type according to recognizer.
	 * @param rctx Reader Context
	 * @param is InputStream to read
	 * @throws IOException
	 * @throws ASCIIReaderException
	 * @see de.lanritro.integration.adapter.asciireader.model.EntityInstance#read(de.lanritro.integration.adapter.asciireader.context.ReaderContext, de.lanritro.integration.adapter.asciireader.io.MarkableInputStream)
	 * @see de.lanritro.integration.adapter.asciireader.io.MarkableInputStream
	 */
	public void read(ReaderContext rctx, MarkableInputStream is) throws IOException, ASCIIReaderException {
		// The container's prefix is consumed before any nested entity and the suffix only after
		// the loop ends.
		ReaderHelper.readPrefix(getEntity(), is);
		// Each container gets its own context, so iteration and mandatory tracking are per nesting
		// level. The caller's rctx is not used here.
		ReaderContext ctx = ReaderContextFactory.createContext((Container)getEntity(), getEscapeCharacter());
		Recognizer finder = RecognizerChain.getChain();
		while (!ctx.isFullyRecognized()) {
			finder.find(ctx, is);
			
			// Finishing without a result ends the loop at once. Finishing with a result still
			// reads that last entity before the loop condition stops it.
			if(ctx.isFullyRecognized() && ctx.getResultEntity()==null) {
				break;
			}
			
			// Nested instances inherit this container's escape character and output, so all events
			// reach the same handler.
			EntityInstance instance = EntityInstanceFactory.createEntityInstance(ctx.getResultEntity(), this.getEscapeCharacter());
			instance.setOutput(getOutput());
			// The nested instance receives this container's context, not the caller's.
			instance.read(ctx, is);
		}
		ReaderHelper.readSuffix(getEntity(), is);
	}
}
