/*
 * Accepts a value only when a file or directory exists at that path; exceptions, such as a null
 * path, yield false, and no base type is reported.
 */
package de.lanritro.integration.util.validator.types;

import de.lanritro.integration.util.validator.Type;

import java.io.File;

public class FileType implements Type {

	public boolean evaluate(String value) {
		try {
			File file = new File(value);
			if( file == null)
				return false;
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}

	public String getExtend() {
		return null;
	}

	public boolean isExtending() {
		return false;
	}

}
