/*
 * The single method writeIt puts the object's own bytes on the given stream and may fail with an
 * IOException.
 */
package de.lanritro.integration.adapter.gdvwriter.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An instance of the data read that writes itself into the GDV file.
 */
public interface Writeable {

	public void writeIt(OutputStream out) throws IOException;
}
