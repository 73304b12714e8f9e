/*
 * Creates the directory path/documentname, including any missing parent directories, through
 * File.mkdirs. The outcome is recorded in status: 1 when the directory is created, 0 when it
 * already exists, and -1 when a parameter is missing or mkdirs fails. execute always returns null,
 * so the caller reads getStatus afterwards.
 */
package de.lanritro.integration.adapter.filesystem;

import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class DirectoryMakeCommand implements Command {
	private static final Logger logger = Logger.getLogger(DirectoryMakeCommand.class);
	private static final ResourceBundle bundle = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	private int status = 1;

	private void mkdir(Map parameters) {
		String path = (String) parameters.get("path");
		if (path == null) {
			logger.error(MessageFormat.format(bundle.getString("general_action_missing_parameter"), MDC.getActionLabel(), "path"));
			status = -1;
			return;
		}
		String documentname = (String) parameters.get("documentname");
		// documentname isn't trimmed here, so a value of "  " passes this check.
		if ((documentname == null) || (documentname.length() == 0)) {
			logger.error(MessageFormat.format(bundle.getString("general_missing_parameter"), "mkdir", "documentname"));
			status = -1;
			return;
		}

		if (!path.endsWith( Utils.getFileSeparator() )) {
			path += Utils.getFileSeparator();
		}
		path += documentname;
		File file = new File(path);
		// An existing directory is only a warning. A plain file of the same name falls through to
		// mkdirs, which returns false for it and gives status -1.
		if (file.isDirectory()) {
			logger.warn(MessageFormat.format(bundle.getString("xroute_cannot_create_dir"), MDC.getActionLabel(), path));
			status = 0;
			return;
		} else {
			if (file.mkdirs()) {
				logger.debug("Directory " + path + " successfully created.");
				status = 1;
				return;
			} else {
				logger.error(MessageFormat.format(bundle.getString("xroute_xroutefilesystem_failed"), "mkdir",
						"Directory: " + path + "not created."));
				status = -1;
				return;
			}
		}
	}

	@Override
	public X4Document execute(Map parameters) {
		this.mkdir(parameters);
		return null;
	}

	@Override
	public int getStatus() {
		return status;
	}
}
