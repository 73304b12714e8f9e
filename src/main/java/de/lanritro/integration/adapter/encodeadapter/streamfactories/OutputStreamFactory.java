/*
 * Single-method factory: create returns a stream wrapped around the given one and may fail with an
 * IOException.
 */
package de.lanritro.integration.adapter.encodeadapter.streamfactories;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a stream into an encoding or decoding one; kept in the FactoryRegistry.
 */
public interface OutputStreamFactory {

	public OutputStream create(OutputStream os) throws IOException;
}
