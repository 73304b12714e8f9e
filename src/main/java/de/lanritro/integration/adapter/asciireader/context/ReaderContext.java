/*
 * Interface for the per-container state that recognizers and readers share: nextEntity steps
 * through the container's entities while hasNextElement says more remain, the recognized entity is
 * stored with setResultEntity, and the bytes a reader takes land in the read array, which
 * ColumnInstance fetches once the reader chain has run.
 */
package de.lanritro.integration.adapter.asciireader.context;

import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;

/**
 * State of reading one container: which of its entities comes next, which one was recognized,
 * and the bytes read for it.
 */
public interface ReaderContext {

	public boolean hasNextElement();

	public Entity nextEntity();

	public boolean isFullyRecognized();

	public void recognitionFinish();

	public Container getContextEntity();

	public void setResultEntity(Entity d);

	public Entity getResultEntity();

	public Descriptor getDescriptorRoot();

	public boolean hasAllMandatoryFields();

	public boolean hasOptionalField();

	public void setReadArray(byte[] array);

	public byte[] getReadArray();

	public boolean hasEscapeChar();

	public char getEscapeChar();
}
