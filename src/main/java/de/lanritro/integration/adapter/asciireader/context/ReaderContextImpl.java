/*
 * Holds the recognition state for one container while its child entities are matched against the
 * input. The constructor splits the container's children into mandatory and optional sets, and
 * `setResultEntity` removes each matched mandatory child, so `hasAllMandatoryFields` turns true
 * once every mandatory child has matched at least once. `recognitionFinish` sets the finished flag
 * and clears the result; `ContainerInstance.read` uses exactly that pair to leave its loop without
 * building another instance. The context also carries the raw bytes last read and the escape
 * character.
 */
package de.lanritro.integration.adapter.asciireader.context;

import de.lanritro.integration.adapter.asciireader.utils.DescriptorHelper;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Reader context implementation.
 * 
 */
public class ReaderContextImpl implements ReaderContext {
	
	private Container container;
	/**
	 * A single cursor over the children, advanced only by `nextEntity` and never rewound.
	 */
	private Iterator it;
	private boolean finished = false;
	private Entity resEntity;
	private Descriptor descr;
	private Set mandatoryEntities = new HashSet();
	/**
	 * Never shrinks, so `hasOptionalField` only tells whether the container declares any optional
	 * child.
	 */
	private Set optionalEntities = new HashSet();
	
	/** escape character, '\uffff' means none */
	private char escapeChar = '\uffff';

	 /**
	  * Creates an instance of ReaderContextImpl
	  * @param container an instance of Container
	  */
	public ReaderContextImpl(Container container) {
		this.container = container;
		it = container.elements();
		descr = DescriptorHelper.getDescriptorRoot(container);

		// Uses a separate iterator so that `it` still starts at the first child.
		for (Iterator descriptors = container.elements(); descriptors
				.hasNext();) {
			Entity d = (Entity) descriptors.next();
			if (d.isMandatory()) {
				mandatoryEntities.add(d);
			} else {
				optionalEntities.add(d);
			}
		}
	}

	/**
	 * Creates an instance of ReaderContextImpl
	 * 
	 * @param tagContainer
	 *            instance of internal representative of Descriptor
	 * @param escapeChar
	 *            escape character
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContextImpl#ReaderContextImpl(Container)
	 */
	public ReaderContextImpl(Container tagContainer, char escapeChar) {
		this(tagContainer);
		this.escapeChar = escapeChar;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#hasNextElement()
	 */
	public boolean hasNextElement() {
		return it.hasNext();
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#nextEntity()
	 */
	public Entity nextEntity() {
		// Follows the `Iterator` contract and throws `NoSuchElementException` once exhausted, so
		// call `hasNextElement` first.
		return (Entity)it.next();
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#isFullyRecognized()
	 */
	public boolean isFullyRecognized() {
		return finished;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#recognitionFinish()
	 */
	public void recognitionFinish() {
		finished = true;
		// A null result together with `finished` tells the caller that nothing further was
		// matched.
		resEntity = null;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#getContextEntity()
	 */
	public Container getContextEntity() {
		return container;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#setResultEntity(de.lanritro.integration.adapter.util.meta.api.Entity)
	 */
	public void setResultEntity(Entity d) {
		resEntity = d;
		if (resEntity!=null) {
			if(resEntity.isMandatory()) {
				// Because this is a set, a second match of the same mandatory entity removes
				// nothing.
				mandatoryEntities.remove(d);
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#getResultEntity()
	 */
	public Entity getResultEntity() {
		return resEntity;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#getDescriptorRoot()
	 */
	public Descriptor getDescriptorRoot() {
		return descr;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#hasAllMandatoryFields()
	 */
	public boolean hasAllMandatoryFields() {
		return (mandatoryEntities.isEmpty() ? true : false);
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#hasOptionalField()
	 */
	public boolean hasOptionalField() {
		return (optionalEntities.isEmpty() ? false : true);
	}

	/**
	 * Starts empty rather than null, so `getReadArray` returns a usable array before any
	 * `setReadArray` call.
	 */
	private byte[] array = new byte[0];

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#setReadArray(byte[])
	 */
	public void setReadArray(byte[] array) {
		this.array = array;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#getReadArray()
	 */
	public byte[] getReadArray() {
		return this.array;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#hasEscapeChar()
	 */
	public boolean hasEscapeChar() {
		if(this.escapeChar != (char) -1) {
			return true;
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.asciireader.context.ReaderContext#getEscapeChar()
	 */
	public char getEscapeChar() {
		return this.escapeChar;
	}

}
