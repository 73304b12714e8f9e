/*
 * Adapter entry points that each build a fresh operation from the shared configuration bean and
 * run it through one helper. That helper maps a returned document to status ok, and a null
 * document or any exception to a logged error and status error.
 */
package de.lanritro.integration.adapter.snmp;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.snmp.operation.GeneralOperation;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.dom4j.Document;

/**
 * SNMP adapter: the parameters fill the ConfigurationBean (host, port, version, community, the
 * SNMPv3 security settings, timeout in milliseconds, retries, walk), and each action hands the
 * input, &lt;root&gt;&lt;pdu oid="..."/&gt;...&lt;/root&gt;, to its operation: get, getNext,
 * getBulk or sendTrap. The result is the operation's document; when the operation gives none the
 * status is error.
 */
public class SNMPAdapter implements Adapter {

	private static final Logger logger = Logger.getLogger(SNMPAdapter.class);

	private final static ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/**
	 * The object getConfigurationBean hands out to be filled; each operation reads it in its
	 * constructor.
	 */
	private ConfigurationBean confBean = new ConfigurationBean();

	/**
	 * Set by init; the actions report through it.
	 */
	private Status status;

	/**
	 * actionId is not used.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	public Object getConfigurationBean() {
		return confBean;
	}

	public void cleanup() throws AdapterException {
	}

	/** one GET per pdu element */
	public X4Document doGet(X4Document input) {
		// A new operation per call, so it sees the bean values as they are now.
		return execute("GET", new GetOperation(confBean), input);
	}

	/** GETNEXT, or a walk of the subtree for the pdu elements whose walk is true */
	public X4Document doGetNext(X4Document input) {
		return execute("GETNEXT", new GetNextOperation(confBean), input);
	}

	/** GETBULK, or a walk of the subtree for the pdu elements whose walk is true */
	public X4Document doGetBulk(X4Document input) {
		return execute("GETBULK", new GetBulkOperation(confBean), input);
	}

	/** a trap (SNMPv1) or an inform per pdu element; the result is the input */
	public X4Document doSendTrap(X4Document input) {
		return execute("TRAP", new SendTrapOperation(confBean), input);
	}

	private X4Document execute(String operation, GeneralOperation op, X4Document input) {
		// Stays "no result" when the operation returns null without throwing, so the log shows
		// e.g. GET with no result.
		String reason = "no result";
		try {
			Document result = op.execute(input);
			if (result != null) {
				status.setOk();
				return X4DocumentFactory.createX4Document(result);
			}
		} catch (Exception e) {
			reason = e.toString();
		}
		logger.error(MessageFormat.format(bundle.getString("snmp_operation_failed"), new Object[] { operation, reason }));
		status.setError();
		return null;
	}
}
