package de.lanritro.integration.adapter;

import de.lanritro.integration.server.Keywords;
import de.lanritro.integration.server.api.Result;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.util.ThreadLocalBackup;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;

@SuppressWarnings({"UnusedDeclaration"})
public class ProcessStarter implements XadManInterface {

	private static final Logger logger = Logger.getLogger(ProcessStarter.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("de/lanritro/integration/general_bundle");

	private static final int OK = 1;

	// This is kept across calls and never reset: 1 after construction, -1 after a failed call,
	// otherwise the last workflow status.
	private int status = OK;

	private i_iXjava myXserv ;

	/**
	 * Creates a new instance of ProcessStarter
	 *
	 */
	public ProcessStarter() {
	}

	/**
	 * Überschriebene Methode für Methodenausführung
	 *
	 * @param params		 Parameterkatalog
	 * @return X4Document	 Ergebnisdokument
	 */
	public X4Document execute(Hashtable params) {
		X4Document outputDocument = null;
		X4Document result;

		String userId = "";
		String wrfName = "";
		String synchron = "true";

		try {

			X4Document inputDocument = (X4Document) params.get("input");

			userId = (String) params.get("User");

			wrfName = (String) params.get("Process");

			// Without a synchron parameter the default "true" stays.
			if (params.get("synchron") != null)
				synchron = (String) params.get("synchron");

			// The returned flag is not checked. If the lookup fails, myXserv keeps its previous
			// value (null on first use), and the call below fails into the catch.
			createXserv();
			if (synchron.equalsIgnoreCase("FALSE")) {
				// An asynchronous start returns <PID> holding the process id at once and leaves
				// status as it was.
				long pid = myXserv.startWorkflow(userId, wrfName, params, inputDocument);
				outputDocument = X4DocumentFactory.createX4Document(DocumentHelper.parseText("<PID/>"), "UTF-8", "text/xml");
				outputDocument.getAsDocument().getRootElement().setText(String.valueOf(pid));
				return outputDocument;
			} else {
				Result objResult = null;

				/*
				* Sichert die ThreadLocal-Werte des aktuellen Threads
				* und stellt sie nach dem Prozessaufruf wieder her
				* */
				ThreadLocalBackup threadLocalBackup = new ThreadLocalBackup();
				try {
					objResult = myXserv.executeWorkflow(userId, wrfName, params, inputDocument);
				} finally {
					// This is in finally, so the values are restored even when executeWorkflow
					// throws.
					threadLocalBackup.restoreBackup();
				}
				result = null;
				if (objResult.getResult() != null) {
					result = objResult.getResultAsX4Document();
				}

				status = objResult.getNumStatus();

				return result;
			}
		} catch (Exception ex) {
			logger.error(MessageFormat.format(bundle.getString("process_starter_unable_start_process"), ex.getMessage()), ex);
			status = -1;
			return X4DocumentFactory.createX4Document(ex.toString(), "UTF-8", null);
		}
	}


	/**
	 * Überschriebene Methode für Status der Methodenausführung
	 *
	 * @return int	 Statuscode
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Überschriebene Methode für Passivierung des Adapters
	 *
	 * @return boolean	immer wahr
	 */
	public boolean Passivate() {
		return true;
	}

	/**
	 * Überschriebene Methode für Aktivierung des Adapters
	 *
	 * @return boolean	immer wahr
	 */
	public boolean Activate() {
		return true;
	}

	public void init() {

	}

	/**
	 * Setzt Verbindung zum iXMan Workflow Management System
	 *
	 *
	 * @return boolean true wenn kein Fehler auftritt
	 */
	public boolean createXserv() {
		boolean state = false;
		try {
			//Erzeuge einen Kontext zu dem RemoteServer
			Context ctx = new InitialContext();
			myXserv = (i_iXjava) ctx.lookup(Keywords.IXSERV);
			// True only when the lookup returns a non-null object. A failed cast is also caught
			// and gives false.
			if (myXserv != null) {
				state = true;
			}
		} catch (Throwable t) {
			logger.error(MessageFormat.format(bundle.getString("process_starter_unable_connect_xserv"), t.getMessage()), t);
			state = false;
		}
		return state;
	}

}
