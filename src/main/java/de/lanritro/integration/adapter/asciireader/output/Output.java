/*
 * Sink interface the reading model drives: DocumentInstance calls start before and close after
 * everything, RecordInstance frames each record with startRecord and endRecord, and ColumnInstance
 * sends each value with flushColumn.
 */
package de.lanritro.integration.adapter.asciireader.output;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;

import org.xml.sax.ContentHandler;

/**
 * Receives the records and columns read and passes them on to a SAX content handler.
 */
public interface Output {

	public void setContentHandler(ContentHandler chandler);

	public void start() throws ASCIIReaderException;

	public void close() throws ASCIIReaderException;

	public void startRecord(String recordName) throws ASCIIReaderException;

	public void endRecord(String recordName) throws ASCIIReaderException;

	public void flushColumn(String columnName, char[] ch) throws ASCIIReaderException;
}
