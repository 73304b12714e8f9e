package de.lanritro.integration.adapter.csv;

import com.Ostermiller.util.CSVParse;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Helperclass to transform an csv file to xml depending on a configuration.
 * 
 */
public class CSVReader {

	// ----------------------------------------------------------
	// member fields
	// ----------------------------------------------------------

	/**
	 * the parser object
	 */
	private CSVParse parser;

	/**
	 * the configuration bean
	 */
	private ConfigurationBean config;

	// ----------------------------------------------------------
	// c'tor and initialization
	// ----------------------------------------------------------

	/**
	 * c'tor
	 */
	protected CSVReader() {
		// Leaves parser and config null; parse needs the two-argument constructor.
		super();
	}

	/**
	 * initialises the class
	 * 
	 * @param parser
	 *            object to parse the csv file
	 * @param config
	 *            configuration for the parser
	 */
	public CSVReader(CSVParse parser, ConfigurationBean config) {
		if (parser == null) {
			throw new NullPointerException("parser is null");
		}
		if (config == null) {
			throw new NullPointerException("config is null");
		}
		this.parser = parser;
		this.config = config;
	}

	// ----------------------------------------------------------
	// public functions
	// ----------------------------------------------------------

	/**
	 * parse the csv file and fire the sax events.
	 * 
	 * @param chandler
	 *            sax handler to fire the events.
	 * @throws IOException
	 *             if an io exception is thrown by the parser engine
	 * @throws SAXException
	 *             if a sax exception is thrown by the handler.
	 */
	public void parse(ContentHandler chandler) throws IOException, SAXException {
		String[] columns, fields;
		boolean columnsSet;
		char[] ch;

		if (chandler == null) {
			throw new NullPointerException("chandler is null");
		}

		// The first line decides the column names. In header mode, fields of a later row beyond the
		// header's get the generic name "col".
		columnsSet = false;

		chandler.startDocument();
		// The root element is always written, so input without lines still yields an empty root,
		// "csv" by default.
		chandler.startElement("", this.config.getRootName(), this.config.getRootName(), new AttributesImpl());

		columns = null;
		while ((fields = this.parser.getLine()) != null) {

			// get the column names
			if (!columnsSet) {
				columns = new String[fields.length];

				// The header row only supplies element names and produces no row element.
				if (this.config.isColumnNamesinFirstRow()) {
					// get the names for the columns
					for (int i = 0; i < fields.length; i++) {
						columns[i] = fields[i];
					}
					columnsSet = true;
					continue;
				} else {
					// no names in the first row, so generic column names
					// are created
					for (int i = 0; i < fields.length; i++) {
						// Without a header, columnsSet stays false, so the names are rebuilt for
						// every row and rows of any length work. For example, "a;b" gives
						// <row><col>a</col><col>b</col></row>.
						columns[i] = "col";
					}
				}
			} else {
				columnsSet = true;
			}

			chandler.startElement("", this.config.getRowName(), this.config.getRowName(), new AttributesImpl());
			for (int i = 0; i < fields.length; i++) {
				// Header values are passed to the handler as element names unchanged.
				String name = i < columns.length ? columns[i] : "col";
				chandler.startElement("", name, name, new AttributesImpl());
				ch = fields[i].toCharArray();
				chandler.characters(ch, 0, ch.length);
				chandler.endElement("", name, name);
			}
			chandler.endElement("", this.config.getRowName(), this.config.getRowName());
		}

		chandler.endElement("", this.config.getRootName(), this.config.getRootName());
		chandler.endDocument();

	}

}
