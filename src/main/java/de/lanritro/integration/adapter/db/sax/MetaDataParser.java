/*
 * Implements XMLReader only so a SAX consumer can read column names from result set metadata. Both
 * parse methods ignore their input and emit the same events. Features, properties, the resolver,
 * the DTD handler and the error handler are accepted and discarded, and their getters return false
 * or null. The content handler given to the constructor can be replaced through setContentHandler
 * before parsing.
 */
package de.lanritro.integration.adapter.db.sax;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class generates metadata for a select statement as XML. It produces
 * an empty element for each column returned by the respective select
 * statement, nested in an element named after the table.
 *
 * The result set metadata is used to identify those columns.
 * 
 */
public class MetaDataParser implements XMLReader {

	private ContentHandler chandler = null;

	private ResultSetMetaData rsmeta = null;

	private String tableName;



	public MetaDataParser (ResultSetMetaData rsmeta,
			ContentHandler chandler, String tableName)  {
		this.chandler = chandler;
		this.rsmeta = rsmeta;
		this.tableName = tableName;
	}


	public boolean getFeature(String name)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		return false;
	}

	public void setFeature(String name, boolean value)
			throws SAXNotRecognizedException, SAXNotSupportedException {

	}

	public Object getProperty(String name)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		return null;
	}

	public void setProperty(String name, Object value)
			throws SAXNotRecognizedException, SAXNotSupportedException {
	}

	public void setEntityResolver(EntityResolver resolver) {
	}

	public EntityResolver getEntityResolver() {
		return null;
	}

	public void setDTDHandler(DTDHandler handler) {
	}

	public DTDHandler getDTDHandler() {
		return null;
	}

	public void setContentHandler(ContentHandler handler) {
		chandler = handler;
	}

	public ContentHandler getContentHandler() {
		return chandler;
	}

	public void setErrorHandler(org.xml.sax.ErrorHandler handler) {
	}


	public ErrorHandler getErrorHandler() {
		return null;
	}


	public void parse(InputSource source) throws IOException, SAXException {
		parse ();
	}


	public void parse(String systemId) throws IOException, SAXException {
		parse ();
	}


	/**
	 * JDBC columns are numbered from 1, hence i+1. Example: table T with columns ID and NAME gives
	 * Data, T, an empty ID, an empty NAME, then closes T and Data. A metadata failure is wrapped
	 * in SAXException, so the document can be left unclosed.
	 */
	private void parse() throws SAXException {

		try {

			chandler.startDocument();
			chandler.startElement("", "Data", "Data", new AttributesImpl());
			chandler.startElement("", tableName, tableName, new AttributesImpl());

			for (int i=0; i<rsmeta.getColumnCount(); i++) {
				chandler.startElement("", rsmeta.getColumnName(i+1),
						rsmeta.getColumnName(i+1), new AttributesImpl());
				chandler.endElement("", rsmeta.getColumnName(i+1),
						rsmeta.getColumnName(i+1));
			}

			chandler.endElement("", tableName, tableName);

			chandler.endElement("", "Data", "Data");
			chandler.endDocument();

		}
		catch (SQLException sqlex) {
			throw new SAXException(sqlex);
		}

	}
}
