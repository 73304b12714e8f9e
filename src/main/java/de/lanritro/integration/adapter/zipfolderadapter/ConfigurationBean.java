/*
 * Mutable settings bean; the setter stores the path as given, without checking that it exists.
 */
package de.lanritro.integration.adapter.zipfolderadapter;

/**
 * Settings of ZipFolderAdapter: the folder (or file) to zip. Without it the adapter reads the path
 * from the input /X4/ZipFolderAdapter/zipfolderpath.
 */
public class ConfigurationBean {
	private String zipFolderPath;

	public String getZipFolderPath() {
		return zipFolderPath;
	}

	public void setZipFolderPath(String zipFolderPath) {
		this.zipFolderPath = zipFolderPath;
	}
}
