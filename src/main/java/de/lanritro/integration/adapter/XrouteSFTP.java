package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.sftp.commands.Command;
import de.lanritro.integration.adapter.sftp.commands.CommandRepository;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Dispatches on the "action" parameter to a command from CommandRepository and takes over that
 * command's status.
 */
public class XrouteSFTP implements XrouteInterface, Serializable {
	private static final long serialVersionUID = -8205035235951199380L;

	private static final Logger logger = Logger.getLogger(XrouteSFTP.class);

	private static final ResourceBundle bundle = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");

	// -----static members

	public static final int STATUS_OK = 1;

	public static final int STATUS_ERROR = -1;

	public static final int STATUS_BEFORE_STARTING = 9;

	public static final int STATUS_AFTER_CONNECT = 8;

	public static final int STATUS_AFTER_LOGIN = 7;

	public static final int STATUS_AFTER_SETTINGS = 6;

	public static final int STATUS_AFTER_TRANSFER = 5;

	public static final int STATUS_AFTER_RENAME = 4;

	public static final int STATUS_AFTER_QUIT = 3;

	public static final int STATUS_NO_FILE = 2;

	public static final int STATUS_DIR_NOT_EMPTY = 10;

	// -----members

	private int status = STATUS_OK;

	// -----methods

	public X4Document execute(Hashtable params) {

		Object actionParam = params.get("action");
		String action = actionParam != null ? actionParam.toString() : null;
		if (action != null) {
			Command cmd = CommandRepository.getInstance().getCommand(action);
			if (cmd != null) {
				X4Document doc = cmd.execute(params);
				status = cmd.getStatus();
				// On STATUS_ERROR the command's document is replaced by a fixed text. Every other
				// status returns it unchanged.
				if (status == STATUS_ERROR) {
					return X4DocumentFactory.createX4Document(
							"General SFTP Error (see log for details).",
							"UTF-8", null);
				}
				return doc;
			} else {
				logger.error(MessageFormat.format(bundle
						.getString("general_unsupported_operation"), new Object[] {
						MDC.getActionLabel(), action }));
				status = STATUS_ERROR;
				return X4DocumentFactory.createX4Document(
						"Unsupported operation.",
						"UTF-8", null);
			}
		} else {
			logger.error(MessageFormat.format(bundle
					.getString("general_action_missing_parameter"),
					new Object[] { MDC.getActionLabel(), "action" }));
			status = STATUS_ERROR;
			return X4DocumentFactory.createX4Document("General error.",
					"UTF-8", null);
		}
	}

	public int getStatus() {
		return status;
	}

	public boolean Activate() {
		return true;
	}

	public boolean Passivate() {
		return true;
	}

	/**
	 * Hilfsmethode; Ersetzt alle .... durch XXXX
	 * 
	 * @param what
	 *            String, in dem es was zu ersetzen gibt
	 * @param old
	 *            String; Alter String
	 * @param neu
	 *            String; Der String, durch den ersetzt werden soll !
	 * 
	 * @return der resultierende String
	 */

	public static synchronized String replaceWith(String what, String old,
			String neu) {
		// Rescans from the start after each replacement, so text formed by the replacement is
		// replaced again: ("aab", "ab", "b") gives "b". old must be non-empty and neu must not
		// contain old, or the loop never ends.
		while (what.indexOf(old) != -1) {
			String part1 = what.substring(0, what.indexOf(old));
			String part2 = what.substring(what.indexOf(old) + old.length());
			what = part1 + neu + part2;
		}
		return what;
	}

	/**
	 * Hilfsmethode; erzeugt eine temporäre ID
	 * 
	 * @return String; eine temporäre ID
	 */

	public static synchronized String getTmpID() {
		// The suffix ranges from 0 to 1000 inclusive. IDs from the same millisecond differ only by
		// that suffix.
		return "ixroute" + System.currentTimeMillis() + "_"
				+ Long.toString(Math.round(Math.random() * 1000));
	}

	/**
	 * Hilfsmethode; erzeugt aus dem übergebenen Inhalt und mit dem
	 * übergebenen Pfad ein File !
	 * 
	 * @param localFileName
	 *            String; der (lokale) Pfad
	 * @param doc
	 *            X4Document; der Inhalt
	 */

	public static synchronized boolean createTMP(String localFileName,
			X4Document doc) throws FileNotFoundException, IOException {
		// Returns true or throws. false is never returned.
		boolean ok = false;

		File outputFile = new File(localFileName);
		ByteArrayInputStream in = null;
		FileOutputStream out = null;

		try {
			/* in Blöcken von 64K kopieren */

			byte[] pikatchu = new byte[65536];

			in = new ByteArrayInputStream(doc.getAsByteArray());
			// Overwrites an existing file at that path.
			out = new FileOutputStream(outputFile);

			int c;
			// Copies in 64K blocks. Failures while closing are ignored in finally.
			while ((c = in.read(pikatchu, 0, pikatchu.length)) != -1)
				out.write(pikatchu, 0, c);

			ok = true;
		} catch (FileNotFoundException fnfe) {
			ok = false;
			throw fnfe;
		} catch (IOException ioe) {
			ok = false;
			throw ioe;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception ec) {
				}
			if (out != null)
				try {
					out.close();
				} catch (Exception ec) {
				}
		}
		return ok;
	}

	/**
	 * Hilfsmethode; löscht die Files, die den übergebenen (durch ';'
	 * getrennten) Pfad-Namen entsprechen
	 * 
	 * @param localFileName
	 *            String; der Pfad
	 */

	public static synchronized void deleteTMP(String localFileName) {
		StringTokenizer local_file_names = null;
		String localFile = null;

		// Empty segments between ';' are skipped. The results of delete() are ignored.
		local_file_names = new StringTokenizer(localFileName, ";");

		if (local_file_names != null) {
			while (local_file_names.hasMoreTokens()) {
				localFile = local_file_names.nextToken();
				File file = new File(localFile);
				file.delete();
			}
		} else {
			File file = new File(localFileName);
			file.delete();
		}
	}

	public void init() {
	}

	/**
	 * Returns the configured x4.temporaryDir plus "SFTP" and a trailing separator, creating it if
	 * missing; "/tmp/x4" gives "/tmp/x4/SFTP/". Returns null when unset and throws if the path is a
	 * file.
	 */
	public static synchronized String getTmpDir() {
		String tempDir = X4ConfigFactory.get().getValue("x4.temporaryDir");
		if (tempDir == null)
			return null;
		if (!tempDir.endsWith(System.getProperty("file.separator")))
			tempDir += System.getProperty("file.separator");

		/* Unterverzeichnis SFTP */
		tempDir = tempDir.concat("SFTP"
				+ System.getProperty("file.separator"));

		File file = new File(tempDir);
		if (!file.exists())
			file.mkdirs();
		else if (!file.isDirectory())
			throw new RuntimeException("Invalid temporary directory: "
					+ tempDir);
		return tempDir;
	}

}
