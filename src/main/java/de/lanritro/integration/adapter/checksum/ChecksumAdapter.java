/*
 * Walks a configured path and builds a flat XML list with one element per directory and file,
 * holding the modification time, size, hidden flag and, for files, a checksum. doCountCRC and
 * doCountAdler set the checksum kind and then call count. count starts a new document in the
 * shared doc and root fields, and visitAllFiles appends to root as it recurses.
 * getConfigurationBean must be called before count, since it creates the bean that count reads,
 * and init must be called first to supply the status that count sets.
 */
package de.lanritro.integration.adapter.checksum;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ChecksumAdapter implements Adapter {

    /**
     * Supplied by init; count marks it ok or error.
     */
    private Status status;

    private ConfigurationBean confBean;

	/**
	 * Day.month.year, 24-hour time and zone, used for the lastModifiedAsString attribute.
	 */
	private String DATE_PATTERN = "dd.MM.yyyy HH:mm:ss z";

	/**
	 * Replaced on each count call, so results of earlier runs do not pile up.
	 */
	private Document doc;

	/**
	 * Every entry is added directly under this list root, so the tree is flattened and a
	 * directory's entry comes before its contents.
	 */
	private Element root;

	private boolean isCRC = false;

	private static final Logger logger =
		Logger.getLogger(ChecksumAdapter.class);

	private static final ResourceBundle bundle =
		ResourceBundle.getInstance(
			"de/lanritro/integration/general_bundle");

    // Adapter implementation
    public void cleanup()
        throws AdapterException {
    }

    @Override
	public Object getConfigurationBean() {
        // Each call replaces the bean, and count reads whichever instance was returned last.
        confBean = new ConfigurationBean();
        return confBean;
    }

    public void init(Status status, long actionId)
        throws AdapterException {
        this.status = status;
    }

	/**
	 * shift is how many leading characters are cut from a file's absolute path, which makes file
	 * paths relative to the start directory.
	 */
	public void visitAllFiles(File dir, int shift) throws Exception {
		if (dir.isDirectory()) {

			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
			// A directory entry carries only its own name and a fixed size of 0.
			root
				.addElement("directory")
				.addAttribute(
					"lastModifiedAsString",
					format.format(new Date(dir.lastModified())))
				.addAttribute(
					"lastModifiedAsLong",
					String.valueOf(dir.lastModified()))
				.addAttribute("size", "0")
				.addAttribute("hidden", String.valueOf(dir.isHidden()))
				.setText(dir.getName());
			// Without recursion a directory's own entry is still written but its contents are
			// skipped. count always lists the first level of the start directory, so this only
			// affects deeper levels.
			if (confBean.isUseRecursion()) {
				// Children keep the same shift, so deeper files are also made relative to the
				// start directory.
				File[] children = dir.listFiles();
				for (int i = 0; i < children.length; i++) {
					visitAllFiles(children[i], shift);
				}
			} else
				return;

		} else {

			long checksum = 0;

			if (isCRC)
				checksum = ChecksumCounter.doChecksumCRC(dir);
			else
				checksum = ChecksumCounter.doChecksumAdler(dir);

			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
			// With shift 6 for start directory /data, the file /data/a/b.txt is written as
			// a/b.txt.
			root
				.addElement("file")
				.addAttribute(
					"lastModifiedAsString",
					format.format(new Date(dir.lastModified())))
				.addAttribute(
					"lastModifiedAsLong",
					String.valueOf(dir.lastModified()))
				.addAttribute("size", String.valueOf(dir.length()))
				.addAttribute("hidden", String.valueOf(dir.isHidden()))
				.addAttribute("checksum", String.valueOf(checksum))
				.setText(dir.getAbsolutePath().substring(shift));
		}
	}

	/**
	 * input is not read; the result depends only on the configured path.
	 */
	private X4Document count(X4Document input) {

		String path = confBean.getPath();

		X4Document output = null;

		if (path != null)
			try {

				doc = DocumentHelper.parseText("<list/>");

				root = doc.getRootElement();

				File pathFile = new File(path);

				if (pathFile.isDirectory()) {
					// The shift adds 1 for the separator after the start path.
					File children[] = pathFile.listFiles();
					for (int i = 0; i < children.length; i++)
						visitAllFiles(
							children[i],
							pathFile.getAbsolutePath().length() + 1);
				} else
					visitAllFiles(pathFile, 0);

				output = X4DocumentFactory.createX4Document(doc);
			} catch (FileNotFoundException e) {
				logger.error(
					MessageFormat.format(
						bundle.getString("general_file_not_found"),
						MDC.getActionLabel(),
					path));
				status.setError();
				// The error document holds the exception text instead of the list.
				return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
			} catch (Exception e) {
				LogHelper.generalError(e);
				status.setError();
				return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
			}

		// This is also reached when path is null, so the caller gets an ok status with a null
		// result.
		status.setOk();
		return output;
	}

	public X4Document doCountCRC(X4Document input) {
		// The flag must be set before count, because visitAllFiles reads it for every file.
		isCRC = true;
		return count(input);
	}

	public X4Document doCountAdler(X4Document input) {
		// Resets the flag, so an earlier CRC call does not carry over.
		isCRC = false;
		return count(input);
	}
}
