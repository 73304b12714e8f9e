/*
 * Zips a file or a whole folder tree in memory and returns the archive as an application/zip
 * document. The path comes from the configuration bean if it is set and not blank; otherwise it
 * comes from /X4/ZipFolderAdapter/zipfolderpath in the input XML. Entry names are made relative to
 * the path's parent folder, so the zipped folder's own name becomes the top level of the archive.
 * getConfigurationBean creates the bean, so it must be called before doExecute. The status is set
 * only on failure.
 */
package de.lanritro.integration.adapter.zipfolderadapter;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.Node;

public class ZipFolderAdapter implements Adapter {
	private Status status;
	private ConfigurationBean confBean;

	@Override
	public void cleanup() throws AdapterException {

	}

	@Override
	public Object getConfigurationBean() {
		// Each call replaces the bean with a new, empty one, so settings on an earlier bean are
		// lost.
		this.confBean = new ConfigurationBean();
		return this.confBean;
	}

	@Override
	public void init(final Status status, final long moduleID) throws AdapterException {
		this.status = status;

	}

	public X4Document doExecute(final X4Document input) {
		String strZIPFolderPath = "";
		String strPureFolder = "";
		ZipOutputStream zipOut = null;

		try {
			if ((this.confBean.getZipFolderPath() != null) && (this.confBean.getZipFolderPath().trim().length() > 0)) {
				strZIPFolderPath = this.confBean.getZipFolderPath();
			} else {
				final Document dom4jdoc = input.getAsDocument();
				final Node node = dom4jdoc.selectSingleNode("/X4/ZipFolderAdapter/zipfolderpath");
				strZIPFolderPath = node.getText();
			}
			// The separator that occurs last decides where the parent folder ends.
			// "/data/export/reports" gives "/data/export" and entries such as "reports/a.txt".
			// With a trailing separator, "/data/export/" gives "/data/export", so the entries are
			// named relative to the folder itself.
			if (strZIPFolderPath.lastIndexOf("/") >= strZIPFolderPath.lastIndexOf(File.separator)) {
				strPureFolder = strZIPFolderPath.substring(0, strZIPFolderPath.lastIndexOf("/"));
			} else {
				strPureFolder = strZIPFolderPath.substring(0, strZIPFolderPath.lastIndexOf(File.separator));
			}

			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			zipOut = new ZipOutputStream(out);
			// Both paths are made absolute so that the prefix removed in copyInputStream matches
			// the file paths produced by the recursion.
			this.recurseAdd(zipOut, new File(strZIPFolderPath).getAbsolutePath(), new File(strPureFolder).getAbsolutePath());

			// Closing the zip stream writes the central directory, which must happen before the
			// bytes are taken from the buffer.
			zipOut.close();
			out.close();

			final ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());

			return X4DocumentFactory.createX4Document(is, null, "application/zip");

		} catch (final Exception e) {
			LogHelper.generalError(e);
			this.status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	/**
	 * list() returns null when the path is not a directory, so a plain file becomes a single
	 * entry. An empty directory yields no entries at all.
	 */
	private void recurseAdd(final ZipOutputStream out, final String zipFolderPath, final String pureFolderPath) throws Exception {
		File fl = new File(zipFolderPath);

		String[] files = fl.list();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				fl = new File(zipFolderPath + "/" + files[i]);
				if (fl.isDirectory() == true) {
					this.recurseAdd(out, fl.getPath(), pureFolderPath);
				} else {
					this.copyInputStream(out, fl.getPath(), pureFolderPath);
				}
			}
		} else {
			this.copyInputStream(out, fl.getPath(), pureFolderPath);
		}

	}

	private void copyInputStream(final ZipOutputStream out, final String filepath, final String pureFolderPath) throws IOException {
		final FileInputStream in = new FileInputStream(filepath);
		// Removes the parent folder and one separator character: "/data/export/reports/a.txt" with
		// parent "/data/export" gives "reports/a.txt".
		final String zipEntryName = filepath.substring(pureFolderPath.length() + 1);
		final ZipEntry entry = new ZipEntry(zipEntryName);
		entry.setMethod(ZipEntry.DEFLATED);
		out.putNextEntry(entry);
		final byte[] buffer = new byte[8192];
		int len;

		// read returns -1 only at end of file, which ends the loop.
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}

		out.closeEntry();
		in.close();
	}
}
