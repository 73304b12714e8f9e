/*
 * Plain mutable settings bean with no checks; path starts null and useRecursion false, the Java
 * field defaults, until set.
 */
package de.lanritro.integration.adapter.checksum;

/**
 * Settings for ChecksumAdapter: the file or directory to walk, and whether
 * subdirectories are walked too.
 */
public class ConfigurationBean {
	private String path;
	private boolean useRecursion;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isUseRecursion() {
		return useRecursion;
	}

	public void setUseRecursion(boolean useRecursion) {
		this.useRecursion = useRecursion;
	}
}
