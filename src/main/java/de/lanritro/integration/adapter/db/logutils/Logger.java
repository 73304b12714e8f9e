package de.lanritro.integration.adapter.db.logutils;

import de.lanritro.integration.adapter.db.Status;
import de.lanritro.integration.adapter.db.Xlink;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Handle logging for XQLAdapter. 
 * <p> 
 * Central logging helper
 * <p> 
 */
public class Logger implements Serializable {

	private static final long serialVersionUID = 3402784863903948189L;
	private Status status;

	// Attach to Log4j
	private final static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(Xlink.class);

	// i18n support
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * Constructor with reference to <code>Status</code>.
	 * <p>
	 * <code>setError()</code> flags this <code>Status</code> as error.
	 */
	public Logger(Status status) {
		this.status = status;
	}

	/**
	 * Grows for the Logger's lifetime; entries are never removed, and the flag below never resets
	 * to false.
	 */
	private List<String> statusMessages = new Vector<String>();

	private boolean setStatusMsg = false;

	/**
	 * Central List that controls if a message is to be handled as status for
	 * the action or not.<br>
	 * Messages with codes below 20000 are handled as status only if their code
	 * is in <code>statusMsgCodes</code>.
	 */
	private static List<Integer> statusMsgCodes;

	/**
	 * Preinitialize <code>statusMsgCodes</code>
	 */
	static {
		// Only these info codes become status messages; other codes below 20000, such as 10111 for
		// selects, are logged only.
		statusMsgCodes = new Vector<Integer>();
		statusMsgCodes.add(10102);
		statusMsgCodes.add(10104);
		statusMsgCodes.add(10103);
		statusMsgCodes.add(10112);
	}

	/**
	 * Central atomic function which registers logged messages for status
	 * reporting.
	 * <p>
	 * The message is added to status report when:
	 * <ul>
	 * <li>code is 20000 or above (warnings and errors) OR</li>
	 * <li>code is in <code>statusMsgCodes</code></li>
	 * </ul>
	 * 
	 * @param code
	 *            The message code. Each message is registrated with a message
	 *            code that belongs to it.
	 * @param msg
	 *            The human readable explanation.
	 */
	private void setStatusMessage(int code, String msg) {
		// Warnings and errors always count as status, regardless of statusMsgCodes.
		if (code >= 20000) {
			statusMessages.add(msg);
			setStatusMsg = true;
		}
		// messages with 1***
		else {
			// The int is boxed, so contains compares by Integer value.
			if (statusMsgCodes.contains(code)) {
				statusMessages.add(msg);
				setStatusMsg = true;
			}
		}
	}

	/**
	 * Return: <true> if there is a status msg that belongs to
	 * <code>Xlink</code> that is to be returned as status. <false> otherwise
	 */
	public boolean isStatusMsgSet() {
		return setStatusMsg;
	}

	/**
	 * Returns comma separated list of ALL registered status messages.
	 * <p>
	 * <code>isStatusMsgSet()</code> should be called before to check if status
	 * message for <code>XlinkAction</code> is to be set.
	 * 
	 * @return String with comma separated logged messages.
	 */
	public String getStatusMsg() {
		// Example: messages "a" and "b" give "a,b"; with none the result is an empty string.
		// Commas inside a message are not escaped.
		StringBuffer buff = new StringBuffer("");
		Iterator<String> it = statusMessages.iterator();
		boolean flag = false;
		while (it.hasNext()) {
			if (flag)
				buff.append(",");
			else
				flag = true;
			buff.append(it.next());
		}

		return buff.toString();
	}

	/**
	 * Returns DOM structured document with message as text node of the root.
	 * <p>
	 * <code>isStatusMsgSet()</code> should be called before to check if status
	 * message for <code>XlinkAction</code> is to be set.
	 * 
	 * @return DOM document with message as single text node of the root.
	 */
	public Document getStatusMsgAsXML() {
		// Builds <status>text</status> through SAX events; the events must stay balanced in this
		// order.
		try {
			SAXContentHandler docBuilder = new SAXContentHandler();
			docBuilder.startDocument();
			docBuilder.startElement("", "status", "status", new AttributesImpl());
			char[] ch = getStatusMsg().toCharArray();
			docBuilder.characters(ch, 0, ch.length);
			docBuilder.endElement("", "status", "status");
			docBuilder.endDocument();

			return docBuilder.getDocument();
		} catch (SAXException e) {
			LogHelper.generalError(e);
		}

		// Reached only when a SAX event fails; callers receive null.
		return null;
	}

	/**
	 * Same as getStatusMsgAsXML but nested as <Data><status>text</status></Data>; returns null on
	 * SAX failure.
	 */
	public Document getDataWrappedStatusMsgXML() {
		try {
			SAXContentHandler docBuilder = new SAXContentHandler();
			docBuilder.startDocument();
			docBuilder.startElement("", "Data", "Data", new AttributesImpl());
			docBuilder.startElement("", "status", "status", new AttributesImpl());
			char[] ch = getStatusMsg().toCharArray();
			docBuilder.characters(ch, 0, ch.length);
			docBuilder.endElement("", "status", "status");
			docBuilder.endElement("", "Data", "Data");
			docBuilder.endDocument();

			return docBuilder.getDocument();
		} catch (SAXException e) {
			LogHelper.generalError(e);
		}

		return null;
	}

	/**
	 * Error.
	 * <p>
	 * Logs a configuration error.
	 * 
	 * @param msg
	 *            Message for configuration error.
	 */
	public void logConfigurationError(String msg) {
		// msg is passed as the pattern's first argument; code 30107 always records msg as status.
		logger.error(MessageFormat.format(bundle.getString("general_configuration_error"), msg));
		setStatusMessage(30107, msg);
	}

	/**
	 * Error.
	 * <p>
	 * Logs a connection error i.e. no connection could be established
	 * 
	 * @param msg
	 *            Message for connection error.
	 */
	public void logConnectionError(String msg) {
		logger.error(MessageFormat.format(bundle.getString("general_connection_error"), msg));
		setStatusMessage(30108, msg);
	}

	/**
	 * Error
	 * <p>
	 * Logs errors raised while executing SQL commands.
	 * 
	 * @param msg
	 *            Message for sql error
	 */
	public void logSQLCommandError(String msg) {
		logger.error(MessageFormat.format(bundle.getString("xlink_sqlcommand_error"), msg));
		setStatusMessage(30109, msg);
	}

	/**
	 * Error
	 * <p>
	 * Could not initialize adequate <code>XQLAdapter</code> object.
	 * 
	 * @param msg
	 *            init. error desc.
	 */
	public void logProcessorInitError(String msg) {
		logger.error(MessageFormat.format(bundle.getString("xlink_processor_init_error"), msg));
		setStatusMessage(30110, msg);
	}

	/**
	 * Error
	 * <p>
	 * The query could not be interpreted.
	 * 
	 * @param msg
	 *            Desc for query problems
	 */
	public void logQueryParsingException(String msg) {
		logger.error(MessageFormat.format(bundle.getString("xlink_query_parsing_error"), msg));
		setStatusMessage(30113, msg);
	}

	/**
	 * Error
	 * <p>
	 * The common error handler for <code>Xlink</code>
	 * 
	 * @param msg
	 *            Desc for error
	 */
	public void logiXlinkException(String msg) {
		logger.error(MessageFormat.format(bundle.getString("xlink_error"), msg));
		setStatusMessage(30115, msg);
	}

	/**
	 * Error
	 * <p>
	 * Exception not covered by the other error types.
	 * 
	 * @param msg
	 *            Desc for error
	 */
	public void logException(String msg) {
		logger.error(MessageFormat.format(bundle.getString("general_unexpected_error2"), msg));
		// Catch-all error code; reported as status like every code from 20000.
		setStatusMessage(30116, msg);
	}

	/**
	 * Info.
	 * <p>
	 * 
	 * @param table
	 *            Name of the table.
	 * @param count
	 *            Number of insertions.
	 */
	public void logSuccessfullInsert(String table, int count) {
		String msg = "inserted " + String.valueOf(count) + " line(s) [" + "Table:" + table + "]";
		logger.debug(msg);
		// 10102 is listed in statusMsgCodes, so this message is reported as status.
		setStatusMessage(10102, msg);
	}

	/**
	 * Info.
	 * <p>
	 * 
	 * @param table
	 *            Name of the table.
	 * @param count
	 *            Number of deletions.
	 */
	public void logSuccessfullDelete(String table, int count) {
		String msg = "deleted " + String.valueOf(count) + " line(s) [" + "Table:" + table + "]";
		logger.debug(msg);
		setStatusMessage(10104, msg);
	}

	/**
	 * Info.
	 * <p>
	 * 
	 * @param table
	 *            Name of the table.
	 * @param count
	 *            Number of updates.
	 */
	public void logSuccessfullUpdate(String table, int count) {
		String msg = "updated " + String.valueOf(count) + " line(s) [" + "Table:" + table + "]";
		logger.debug(msg);
		// 10103 is listed, so update counts are reported as status.
		setStatusMessage(10103, msg);
	}

	/**
	 * Info.
	 * <p>
	 * 
	 * @param count
	 *            Number of selects.
	 */
	public void logSuccessfullSelect(int count) {
		String msg = "selected " + String.valueOf(count) + " line(s)";
		logger.debug(msg);
		// 10111 is not in statusMsgCodes, so select counts go to the debug log only.
		setStatusMessage(10111, msg);
	}

	/**
	 * Info.
	 * <p>
	 * 
	 * @param count
	 *            Number of modifications.
	 */
	public void logModifiedRowCount(int count) {
		String msg = "modified " + String.valueOf(count) + " line(s)";
		logger.debug(msg);
		// Reported as status because 10112 is in statusMsgCodes.
		setStatusMessage(10112, msg);
	}

	/**
	 * Warning
	 * <p>
	 * Indicates an accessing to data by empty filter. (Without specific filter)
	 * <p>
	 */
	public void logEmptyFilterWarning() {
		logger.warn(bundle.getString("xlink_empty_filter_warn"));
		// Codes from 20000 count as warnings, so this is always reported as status.
		setStatusMessage(20100, "Empty filter.");
	}

	/**
	 * Info.
	 * <p>
	 * Indicates the successfull execution of the action.
	 * <p>
	 */
	public void logSuccessfullExecution() {
		logger.debug("Execution successfull.");
		// 10199 is not listed, so this never appears in the status message.
		setStatusMessage(10199, "Execution successfull.");
	}

	/**
	 * Info.
	 * <p>
	 * Indicates an initialising of the execution of the action.
	 * <p>
	 */
	public void logExecutionStarted() {
		logger.debug("Action execution started.");
		// 10107 is not listed, so this is logged but not reported.
		setStatusMessage(10107, "Execution started.");
	}

	/**
	 * Info.
	 * <p>
	 * Indicates an finished execution of the action with a status
	 * <p>
	 * 
	 */
	public void logStatus(int status) {
		logger.debug("Returned status " + status);
		// Not in statusMsgCodes; the status value reaches the debug log only.
		setStatusMessage(10195, "Status: " + status + ".");
	}

	/**
	 * Info.
	 * <p>
	 * Indicates an establishing of the database connection.
	 * <p>
	 * 
	 * @param msg
	 *            (Description of connection)
	 */
	public void logConnectionType(String msg) {
		logger.debug("Database connection " + msg + " created.");
		// 10106 is not listed, so the connection description stays out of the status text.
		setStatusMessage(10106, "Database connection " + msg + " created.");
	}

	/**
	 * If status exist it would be flagged as error.
	 */
	public void setError() {
		// No-op when constructed with a null Status.
		if (status != null)
			status.setError();
	}

}
