/*
 * Restores a backup whose name ends in .bak by deleting the file with the same name minus the
 * suffix and renaming the backup to it; other files are ignored.
 */
package de.lanritro.integration.util.batch.operations;

import java.io.File;

public class RestoreBackup implements Operation {

	public void apply(File file) {
		if(file.getName().endsWith(".bak") && file.exists()) {
			String fileName = file.getAbsolutePath();
			// Cutting four characters removes ".bak", e.g. proc.xml.bak becomes proc.xml.
			String origName = fileName.substring(0, fileName.length()-4);
			File origFile = new File(origName);
			if(origFile.exists())
				if(!origFile.delete())
					System.err.println("Could not remove original file: "+origFile);
			// The rename is tried even when the delete failed; both failures are only reported on
			// standard error.
			if(!file.renameTo(origFile))
				System.err.println("Could not rename file to: "+origFile);
		}
	}

	public static void main(String[] args) {
		File testFile = new File("c:////test.txt.bak");
		new RestoreBackup().apply(testFile);
	}

	public String summary() {
		return "";
	}
}
