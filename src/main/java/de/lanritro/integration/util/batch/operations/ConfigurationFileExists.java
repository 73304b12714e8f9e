/*
 * Checks whether the path given through setConfFile exists on disk, resolving it against the part
 * of the processed file's path that comes before the path's first segment. setConfFile has to come
 * before apply. The result is read back through fileExists, getResultMessage and
 * getFileSystemFile.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;

public class ConfigurationFileExists implements Operation {
	
	private String confFile = null;
	private String resultMessage = null;
	private boolean configFileExists = false;
	private File configFile = null;
	
	public void setConfFile(String confFile) {
		this.confFile = confFile;
	}

	public void apply(File file) {
		if(confFile == null) {
			configFileExists = false;
			resultMessage = "No config file was set.";
		}
		else if(confFile.trim().length() == 0) {
			configFileExists = false;
			resultMessage = "Config file parameter is empty.";
		}
		else {
			String fullPath = file.getPath();
			String project = confFile.split("/")[0];
			// Example: file C:\work\projA\p.xml with confFile projA/conf/a.xml gives project
			// projA, location C:\work\, and then C:/work/projA/conf/a.xml; if the project is not
			// in the path, indexOf is -1 and substring throws.
			String projectLocation = fullPath.substring(0, fullPath.indexOf(project));
			String configFilePath = projectLocation.concat(confFile).trim().replaceAll("\\\\", "/");
			configFile = new File(configFilePath);
			if(configFile.exists())
				configFileExists = true;
			else {
				configFileExists = false;
				resultMessage = "FileNotFound "+confFile;
			}
		}
	}

	public String summary() {
		return null;
	}
	
	public boolean fileExists() {
		return configFileExists;
	}
	
	public String getResultMessage() {
		return resultMessage;
	}
	
	public File getFileSystemFile() {
		return configFile;
	}

}
