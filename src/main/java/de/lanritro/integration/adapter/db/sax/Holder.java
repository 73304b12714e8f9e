/*
 * Turns the nested elements of one insert, delete or update mapping into batched database calls,
 * using a depth counter to tell the parts apart. At depth 1 the element names the table and fresh
 * metadata starts; at depth 2 Columns and KeyColumns collect column names, and Rowset loads the
 * metadata and builds a Query from the adapter. Each depth-3 element is a row whose child elements
 * are fields. When a row closes it is added to the batch, and when the Rowset closes the batch is
 * run, counted, logged and closed. createDelete, createInsert or createUpdate must run before the
 * Rowset starts, because the query is built from queryType.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.logutils.Logger;
import de.lanritro.integration.adapter.db.metadata.Column;
import de.lanritro.integration.adapter.db.metadata.MetaData;
import de.lanritro.integration.adapter.db.metadata.MetaDataLoader;
import de.lanritro.integration.adapter.db.plugins.api.Adapter;
import de.lanritro.integration.adapter.db.plugins.api.Query;
import de.lanritro.integration.adapter.db.plugins.api.UnrecognizedOperationException;
import de.lanritro.integration.adapter.db.plugins.defaultadapter.FieldFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Holder {
	private Adapter adapter = null;

	private Configuration conf = null;

	private String tableName;
	private MetaData metadata;
	private int queryType;
	private Query query;

	private transient Connection conn;

	private StringBuffer buffer = new StringBuffer();

	/**
	 * Depth inside the mapping, counting the table element as 1.
	 */
	private int level = 0;

	private boolean inRow = false;

	private boolean inColumns = false;

	private boolean inKeyColumns = false;

	private boolean inRowset = false;

	private String encoding;

	private Logger log;

	/**
	 * Rows affected under the current table element; complete_rowcount keeps adding up for the
	 * Holder's whole life and is not reset by prepareforNextRun.
	 */
	private int affected_rowcount = 0;

	private int complete_rowcount = 0;

	private Stack<Attributes> attrStack = new Stack<Attributes>();

	/**
	 * Taken from the keycolumnfield attribute of the most recent start element, which for a leaf
	 * field is the field itself.
	 */
	private boolean keyColumnSection;

	/**
	 * Ensures a Rowset with no rows never calls execute.
	 */
	private boolean batchFilled = false;

	public Holder(Connection conn, Adapter adapter, Configuration conf,
			Logger log) {
		this.adapter = adapter;
		this.conf = conf;
		this.conn = conn;
		this.log = log;
	}

	public void createDelete() throws SAXException {
		queryType = 200;
	}

	public void createInsert() throws SAXException {
		queryType = 100;
	}

	public void createUpdate() throws SAXException {
		queryType = 300;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		attrStack.push(atts);
		setPlacefortheField(atts);
		encoding = SAXHelper.getAttributeValue(atts, "encoding");
		level++;
		// Cleared at each start, so a field's value is only the text that follows its own start
		// tag.
		this.buffer.delete(0, this.buffer.length());

		if (level == 1) {
			tableName = SAXHelper.getDBObjectName(localName, atts);
			affected_rowcount = 0;
			metadata = new MetaData();
			metadata.setTableName(tableName);
		}

		if (localName.equals("Columns") && level == 2)
			inColumns = true;

		if (localName.equals("KeyColumns") && level == 2)
			inKeyColumns = true;

		if (localName.equals("Rowset") && level == 2) {
			batchFilled = false;
			if (!metadata.isLoaded()) {
				try {
					MetaDataLoader.getInstance().load(conn, metadata);
				} catch (SQLException sqlex) {
					throw new SAXException(sqlex);
				}
			}
			try {
				query = new AdapterWrapper(adapter, queryType).getQuery(conf,
						conn, metadata);
			} catch (SQLException sqlex) {
				throw new SAXException(sqlex);
			} catch (UnrecognizedOperationException unrecex) {
				throw new SAXException(unrecex);
			}

			inRowset = true;

		}

		if (inRowset && level == 3)
			inRow = true;
	}

	public boolean endElement(String namespaceURI, String localName,
			String qName) throws SAXException {

		// Reports whether the depth was nonzero before this end; it is false only for the element
		// that opened mapping, which tells DBFilter that mapping is over.
		boolean flag = level != 0;

		if (!flag)
			attrStack.pop();

		// Closing a row adds its gathered fields as one batch entry. This check comes before the
		// inRow check, so the row element itself is not treated as a field.
		if (inRowset && level == 3) {
			inRow = false;
			try {
				query.add();
				batchFilled = true;
			} catch (XQLException xqlex) {
				throw new SAXException(xqlex);
			} catch (Exception ex) {
				XQLException xqlex = new XQLException(ex);
				xqlex.setdbobjectName(query.toString());
				throw new SAXException(xqlex);
			}
		}

		if (inRow) {

			try {
				// The column is looked up by element or attribute name; a name the query does not
				// know returns null and is skipped.
				Column col = query.getColumnMetaData(SAXHelper.getDBObjectName(
						localName, getAttributtes()));

				if (col != null) {
					query.addField(FieldFactory.getInstance().createField(col,
							buffer.toString(), encoding, keyColumnSection));
				}
			} catch (XQLException xqlex) {
				xqlex.setdbobjectName(query.toString());
				throw new SAXException(xqlex);
			}
		}

		// Cleared before the inColumns check so that the Columns element itself is not added as a
		// column; KeyColumns below works the same way.
		if (localName.equals("Columns") && level == 2)
			inColumns = false;

		if (inColumns) {
			metadata.addUpdateColumn(new Column(SAXHelper.getDBObjectName(
					localName, getAttributtes())));
		}

		if (localName.equals("KeyColumns") && level == 2)
			inKeyColumns = false;

		if (inKeyColumns) {
			metadata.addKeyColumn(new Column(SAXHelper.getDBObjectName(
					localName, getAttributtes())));
		}

		if (localName.equals("Rowset") && level == 2) {

			try {
				if (batchFilled) {
					// Example: a Rowset with 3 rows under a fresh table element that all succeed
					// raises affected_rowcount from 0 to 3 and complete_rowcount by 3.
					affected_rowcount += query.execute();
					complete_rowcount += affected_rowcount;
					batchFilled = false;
				}
			} catch (XQLException xqlex) {
				throw new SAXException(xqlex);
			} catch (Exception ex) {
				XQLException xqlex = new XQLException(ex);
				xqlex.setdbobjectName(query.toString());
				throw new SAXException(xqlex);
			}

			logAffectedRow();

			if (query != null) {
				try {
					query.close();
				} catch (Exception ex) {
					throw new SAXException(ex);
				}
			}

			inRowset = false;
		}

		// Decremented last, so every check above sees the depth of the element being closed.
		level--;

		return flag;
	}

	public void characters(char ch[], int start, int length)
			throws SAXException {

		this.buffer.append(ch, start, length);

	}

	// 100 = insert, 200 = delete, 300 = update
	private void logAffectedRow() {
		if (queryType == 100)
			log.logSuccessfullInsert(metadata.getTableName(), affected_rowcount);
		if (queryType == 200)
			log.logSuccessfullDelete(metadata.getTableName(), affected_rowcount);
		if (queryType == 300)
			log.logSuccessfullUpdate(metadata.getTableName(), affected_rowcount);
	}

	/**
	 * Returns the top attributes without removing them, or null when the stack is empty.
	 */
	private Attributes getAttributtes() {
		if (!attrStack.isEmpty()) {
			return attrStack.peek();
		}
		return null;
	}

	private void setPlacefortheField(Attributes atts) {
		String keyFieldFlagStr = atts.getValue("keycolumnfield");
		keyColumnSection = keyFieldFlagStr != null
				&& keyFieldFlagStr.trim().equalsIgnoreCase("true");
	}

	/**
	 * Resets level and affected_rowcount. This method must be called before
	 * processing next block.
	 *
	 */
	public void prepareforNextRun() {
		this.level = 0;
		this.affected_rowcount = 0;
	}

	public int getComplete_rowcount() {
		return complete_rowcount;
	}
}
