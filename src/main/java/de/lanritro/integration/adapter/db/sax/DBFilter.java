/*
 * Streams SQL work driven by incoming SAX events over one JDBC connection and writes the results
 * as SAX events to the next consumer, all inside a Data root element. Text inside an element is
 * gathered in a buffer and run when the element closes: "callablestatement" and "command" elements
 * produce rows, and "statement" elements run updates. A delete, insert or update element switches
 * to mapping mode, where events go to the Holder until it reports that the mapping element has
 * closed. With usecursor, open result sets are kept in the repository under their query text, so
 * the repository must be set before such a command arrives. At document end the work may be
 * committed, and the connection is closed unless a cursor still needs it.
 */
package de.lanritro.integration.adapter.db.sax;

import de.lanritro.integration.adapter.db.XlinkHelper;
import de.lanritro.integration.adapter.db.config.Configuration;
import de.lanritro.integration.adapter.db.cursor_utils.OpenResultSetRepository;
import de.lanritro.integration.adapter.db.errorhandler.ErrorHandler;
import de.lanritro.integration.adapter.db.errorhandler.XQLException;
import de.lanritro.integration.adapter.db.plugins.AdapterFactory;
import de.lanritro.integration.adapter.db.plugins.api.Adapter;
import de.lanritro.integration.adapter.db.plugins.api.ValueReader;
import de.lanritro.integration.adapter.db.util.sqlparser.QueryInterpreter;
import de.lanritro.integration.engine.context.api.ThreadLocalFacadeForContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.exceptions.ExceptionAdapter;

import gnu.xml.pipeline.EventConsumer;
import gnu.xml.pipeline.EventFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DBFilter extends EventFilter {
	private static final Logger logger = Logger.getLogger(DBFilter.class);

	/**
	 * Put in the repository in place of a ResultSet once a cursor query has run out of rows; a
	 * later request for the same text then gives 0 rows, and endDocument treats only this value as
	 * finished.
	 */
	private static final String DONE = "DONE";

	/**
	 * Collects the text of the current element; startElement clears it, so only text after the
	 * last start tag is run.
	 */
	private StringBuffer buffer = new StringBuffer();

	/**
	 * resultTag, fetchsize, beginwith and dateformat come from the attributes of the most recent
	 * start element seen outside mapping mode.
	 */
	private String resultTag;

	private int fetchsize;

	private int beginwith;

	private transient Connection conn;

	// Indicates whether a Mapping is used.
	private boolean inMapping = false;

	// This report the mapping details.
	private Holder holder = null;

	private de.lanritro.integration.adapter.db.logutils.Logger log;

	private Adapter adapter;

	private Configuration conf;

	/**
	 * Pushed on every start and popped on every end, so endElement reads the attributes of the
	 * element it closes.
	 */
	private Stack<Attributes> attributeStack = new Stack<Attributes>();

	private transient OpenResultSetRepository openResultSetRepository = null;

	/**
	 * Set when a cursor page came back full, meaning more rows may remain; endDocument then leaves
	 * the connection open.
	 */
	private boolean isCursorUsed = false;

	/**
	 * 1 or 0; it is 0 when the running row count is zero.
	 */
	private int result = 1;

	/**
	 * Running total of select row counts and update counts across the document.
	 */
	int complete_count = 0;
	private String dateformat = "";

	/**
	 * The adapter is created before connecting, and the Holder is built with the resulting
	 * connection; an adapter failure is logged and then rethrown unchecked.
	 */
	public DBFilter (Configuration conf, EventConsumer cons, de.lanritro.integration.adapter.db.logutils.Logger log) {
		super (cons);
		this.log = log;
		this.conf = conf;
		try {
			this.adapter = AdapterFactory.getInstance().createAdapter(conf);
		}
		catch (XQLException xqlex) {
			ErrorHandler.handle(xqlex, log, "DBFilter.constructor");
			throw new ExceptionAdapter(xqlex);
		}
		connect();

		holder = new Holder(conn, adapter, conf, log);
	}

	/**
	 * The flag is not used; this behaves like the three-argument constructor.
	 */
	public DBFilter(Configuration conf, EventConsumer cons, de.lanritro.integration.adapter.db.logutils.Logger log, boolean generateStatusMsg) {
		this (conf, cons, log);

	}

	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		Attributes atts = attributeStack.pop();

		try {

			// holder.endElement returns false when the element that opened mapping closes, which
			// ends mapping mode; here the status follows the Holder's own running count, not
			// complete_count.
			if (inMapping) {
				inMapping = holder.endElement(namespaceURI, localName, qName);
				if (holder.getComplete_rowcount() == 0)
					result = 0;
				else
					result = 1;
				return;
			}

			try {
				if (localName.equals("callablestatement")) {
					String cmds = buffer.toString();

					CallableStatementExecutor csExecutor = new CallableStatementExecutor(
							resultTag, cmds, adapter.getValueReader(conf), adapter
									.getParameterSetter(conf), conf);
					// The callable statement's status is only logged; it does not change
					// complete_count or result.
					int status = csExecutor.execute(conn, super.getNext()
							.getContentHandler(), adapter.getValueReader(conf),
							fetchsize, beginwith, dateformat, atts);
					log.logSuccessfullSelect(status);
				}

				if (localName.equals("command")) {
					logger.debug("usecursor: " + ConfigHelper.parseBoolean(atts.getValue("usecursor")))	;

					int count = -1;
					// The cursor path runs only when usecursor is true and fetchsize is above 0;
					// any other case runs a plain select.
					if (ConfigHelper.parseBoolean(atts.getValue("usecursor")) && fetchsize>0) {
						String queryString = buffer.toString();

						// The query text itself is the key, so the same text in a later run
						// continues the stored ResultSet where it stopped.
						if (openResultSetRepository.containsKey(queryString)) {
							Object repObj = openResultSetRepository.get(queryString);

							if (repObj instanceof String)
								//processing is already done for this statement
								count = 0;
							else {

								count = continueWithResultSet(
										resultTag, queryString, super.getNext()
												.getContentHandler(),
										adapter.getValueReader(conf),
										fetchsize,
										beginwith, dateformat, atts);
								}
							}
							else
								count = createNewResultSet(
									resultTag, queryString, super.getNext()
											.getContentHandler(),
									adapter.getValueReader(conf),
									fetchsize,
									beginwith, dateformat, atts);

						// A short page means the rows are used up. For example, with fetchsize
						// 100, a page of 37 rows closes the set and marks it DONE, while a page of
						// 100 rows keeps it open.
						if (count < fetchsize) {
							Object repObj = openResultSetRepository.get(queryString);
							if (repObj instanceof ResultSet) {
								ResultSet rs = (ResultSet) openResultSetRepository.get(queryString);

								rs.close();
								openResultSetRepository.put(queryString, DONE);
							}
						}
						else
							isCursorUsed = true;

					}
					else {
							count = new SelectStatementExecutor(resultTag,
								buffer.toString()).execute(conn, super
								.getNext().getContentHandler(),
							adapter.getValueReader(conf), fetchsize, beginwith,
							dateformat, atts);
						}

					// Example: a select that returns 0 rows followed by a statement that updates 3
					// rows gives complete_count 3 and result 1.
					complete_count += count;
					if (complete_count == 0)
						result = 0;
					else
						result = 1;

					log.logSuccessfullSelect(count);
				}

			} catch (SQLException e) {
				LogHelper.generalError (e);
				ErrorHandler.handle(e, log, "DBFilter.endElement");
				throw new SAXException(e);
			}
			// Checked after the inner try, so a failing update is logged and wrapped by the outer
			// catch.
			if (localName.equals("statement")) {
				int count = new DMLStatementExecutor(buffer.toString())
						.execute(conn);
				log.logModifiedRowCount(count);
				complete_count += count;
				if (complete_count == 0)
					result = 0;
				else
					result = 1;
			}

		}
		catch (Exception e) {
			LogHelper.generalError (e);
			ErrorHandler.handle(e, log, "DBFilter.endElement");
			throw new SAXException(e);
		}

	}

	public void characters (char ch[], int start, int length)
			throws SAXException {

		// In mapping mode the text goes to the Holder's own buffer, and this buffer stays
		// untouched.
		if (inMapping)
			holder.characters(ch, start, length);
		else
			this.buffer.append(ch, start, length);
	}

	public void startElement (String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		attributeStack.push(atts);

		// Cleared on every start, including in mapping mode, so text from an earlier sibling is
		// not run.
		this.buffer.delete(0, this.buffer.length());

		try {

			if (inMapping)
				holder.startElement(namespaceURI, localName, qName, atts);
			else {
				// Resets the Holder's depth before deciding whether this element begins a new
				// mapping.
				holder.prepareforNextRun();
				inMapping = isMapping(localName);
				resultTag = atts.getValue("resulttag");
				beginwith = ConfigHelper.parseInt((atts.getValue("beginwith")));
				fetchsize = ConfigHelper.parseInt(atts.getValue("fetchsize"));
				dateformat = atts.getValue("dateformat");
			}
		}
		catch (Exception e) {
			LogHelper.generalError (e);
			ErrorHandler.handle(e, log, "DBFilter.startElement");
			throw new SAXException(e);
		}
	}

	public void endDocument() throws SAXException {

		if (log.isStatusMsgSet()) {
			// The status element is emitted before Data closes, because startDocument opened Data
			// and it must wrap everything.
			super.startElement("", "status", "status", new AttributesImpl());
			char[] ch = (log.getStatusMsg() != null) ? log.getStatusMsg()
					.toCharArray() : "".toCharArray();
			super.characters(ch, 0, ch.length);
			super.endElement("", "status", "status");
		}
		super.endElement("", "Data", "Data");

		super.endDocument();

		try {
			boolean callCommit = callCommit();
			// Commits only when callCommit agrees, a context object exists, and that context is
			// not in a transaction.
			if (callCommit && ThreadLocalFacadeForContext.getContextObject()!= null && !ThreadLocalFacadeForContext.getContextObject().isInTx()) {
				conn.commit();
			}

			boolean canClose = true;

			// Any value other than DONE means a cursor still has rows to read.
			Iterator<Object> values = openResultSetRepository.values().iterator();
			while (values.hasNext()) {
				Object o = values.next();
				logger.debug(o);
				if (!DONE.equals(o)) {
					canClose = false;
					break;
				}
			}
			logger.debug("can close: " + canClose);
			logger.debug("Connection: " + conn);
			// The connection stays open only when a full page was seen and some entry is not DONE;
			// in every other case it is closed.
			if (isCursorUsed && canClose == false) {
				// open cursors still need the connection
			}
			else {
				cleanup(false);
			}
		}
		catch (Exception ex) {
			logger.debug("DBFilter.endDocument: " + ex.getMessage(), ex);
			ErrorHandler.handle(ex, log, "DBFilter.endDocument");
			throw new SAXException(ex);
		}

	}

	/**
	 * Rolls back only when asked to and when a context exists that is not in a transaction; close
	 * is attempted either way and its errors are ignored, and conn keeps its reference afterwards.
	 */
	public void cleanup(boolean callrollback) {
		logger.debug("starting method DBFilter.cleanup");
		try {
			if (conn != null) {
				boolean callCommit = callrollback;
				if (callCommit && ThreadLocalFacadeForContext.getContextObject()!= null && !ThreadLocalFacadeForContext.getContextObject().isInTx()) {
					conn.rollback();
				}
			}
		}
		catch (SQLException e) {
			LogHelper.generalError (e);
		}

		try {
			if (conn != null) {
				conn.close();
				logger.debug("Connection closed!");
			}
		}
		catch (Exception e) {
			//ignore
		}
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		super.startElement("", "Data", "Data", new AttributesImpl());

	}

	/**
	 * Runs a cursor query for the first time. A scroll-insensitive statement is used only when
	 * fetchsize and beginwith are both above 0 and the driver supports it, and ConfigHelper then
	 * positions the set. The ResultSet is not closed; it is stored under its query text so later
	 * runs can continue it. A null resulttag falls back to the table name that QueryInterpreter
	 * reads from the query.
	 */
	private int createNewResultSet(String resulttag, String cmds,
			ContentHandler chandler, ValueReader vreader, int fetchsize, int beginwith,
			String dateformat, Attributes atts) throws SAXException {

		logger.debug("Starting method createNewResultSet");

		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try {
			if (resulttag == null)
				resulttag = new QueryInterpreter(cmds).getTableName(null);

			boolean supportsScrollable = (fetchsize>0 && beginwith>0 && conn.getMetaData().supportsResultSetConcurrency(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY));

			if (supportsScrollable) {
				pstmt = conn.prepareStatement(cmds,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			} else {
				pstmt = conn.prepareStatement(cmds);
			}

			rs = pstmt.executeQuery();

			if (supportsScrollable)
				ConfigHelper.setResultSetParameters(rs, fetchsize, beginwith);

			int count = new ResultSet2XML().toXML(chandler, rs, vreader, resulttag, fetchsize, dateformat);

			openResultSetRepository.put(cmds, rs);

			return count;
		}
		catch (Exception e) {
			LogHelper.generalError (e);
			throw new SAXException(e);
		}
	}

	/**
	 * Writes the next page of up to fetchsize rows from the stored ResultSet; beginwith is not
	 * applied again here.
	 */
	private int continueWithResultSet(String resulttag, String cmds,
			ContentHandler chandler, ValueReader vreader, int fetchsize, int beginwith,
			String dateformat, Attributes atts) throws SAXException {

		logger.debug("Starting method continueWithResultSet");

		try {
			if (resulttag == null)
				resulttag = new QueryInterpreter(cmds).getTableName(null);

			ResultSet rs = (ResultSet) openResultSetRepository.get(cmds);

			int count = new ResultSet2XML().toXML(chandler, rs, vreader, resulttag, fetchsize, dateformat);


			return count;
		}
		catch (Exception e) {
			LogHelper.generalError (e);
			throw new SAXException(e);
		}

	}

	/**
	 * Matches delete, insert and update in any letter case, and sets the Holder's query type
	 * before mapping begins.
	 */
	private boolean isMapping(String name) throws SAXException {
		if (!inMapping) {
			if (name.equalsIgnoreCase("delete")) {
				holder.createDelete();
				return true;
			}
			if (name.equalsIgnoreCase("insert")) {
				holder.createInsert();
				return true;
			}
			if (name.equalsIgnoreCase("update")) {
				holder.createUpdate();
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when autocommit is off and the "intransaction" setting is not "true";
	 * Boolean.valueOf treats null or any other text as false.
	 */
	private boolean callCommit() throws SQLException {
		boolean autocommit = this.conn.getAutoCommit();
		boolean intransaction = Boolean.valueOf(conf
				.getValue("intransaction")).booleanValue();

		if (!autocommit && !intransaction) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Does nothing if a connection already exists.
	 */
	private void connect() {
		if (conn != null)
			return;

		try {
			XlinkHelper helper = new XlinkHelper(conf);
			conn = helper.getConnection(log);
		}
		catch (XQLException xqlex) {
			ErrorHandler.handle(xqlex, log, "DBFilter.constructor");
			throw new ExceptionAdapter(xqlex);
		}
	}

	public OpenResultSetRepository getOpenResultSetRepository() {
		return openResultSetRepository;
	}

	public void setOpenResultSetRepository(OpenResultSetRepository openResultSetRepository) {
		this.openResultSetRepository = openResultSetRepository;
	}

	public Connection getConnection() {
		return conn;
	}

	/**
	 * Closes the current connection before replacing it, ignoring close errors. The Holder gets
	 * the new connection too.
	 */
	public void setConnection (Connection conn) {
		logger.debug("DBFilter.setConnection: " + conn);
		if (this.conn != null) {
			try {
				this.conn.close();
			}
			catch (Exception e) {
				//ignore
			}
		}
		this.conn = conn;
		// A new Holder starts with zero counts, so any mapping progress in the old one is lost.
		holder = new Holder(conn, adapter, conf, log);
	}

	/**
	 * Returns 0 when the last relevant running count was zero, and 1 otherwise.
	 */
	public int getStatus() {
		return result;
	}
}
