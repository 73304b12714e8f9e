/*
 * Scans each process for iXadMan actions whose adapter configuration exists and identifies as
 * FA_000014, and flags those whose descriptor files, merged together, have no identifier position.
 * apply resolves each configuration through fileCheck, reads it through config, and passes its
 * DescFile parameter to checkDescriptors. Hits go into the per-file problems map and into the
 * ccbreaders set, which spans the whole run. printResult prints and counts the file, and summary
 * reports that count and every distinct flagged configuration.
 */
package de.lanritro.integration.util.batch.operations;

import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.DescriptorParser;
import de.lanritro.integration.adapter.util.descriptor.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CCBReaderWithoutIdentifiers implements Operation {

	private ReadDocument reader;
	private PrintName print;
	private ReadFAConfiguration config;
	private ConfigurationFileExists fileCheck;
	/**
	 * Holds the current file's problems, keyed by action label; apply replaces it for each file,
	 * so a repeated label keeps only its last message.
	 */
	private Map problems;
	/**
	 * Distinct flagged adapter configuration values from every file processed; never cleared.
	 */
	private Set ccbreaders;
	private int counter;

	public CCBReaderWithoutIdentifiers() {
		reader = new ReadDocument();
		print = new PrintName();
		config = new ReadFAConfiguration();
		
		fileCheck = new ConfigurationFileExists();
		
		problems = new HashMap();
		ccbreaders = new HashSet();
		counter = 0;
	}

	public void apply(File file) {
		// Any exception while reading, parsing or loading descriptors ends this file's scan: the
		// file name is printed with the stack trace, and problems found before it are not
		// reported.
		try {
			problems = new HashMap();
			reader.apply(file);
			Document process = reader.getDocument();
			
			List actionsEl = process.getRootElement()
					.selectNodes("Actions/Action[Module = 'iXadMan']");
			Iterator iterator = actionsEl.iterator();
			while (iterator.hasNext()) {
				Element admanAction = (Element) iterator
						.next();
				String faConfig = admanAction
						.selectSingleNode(
								"Parameters/Parameter[name='adapter']/value")
						.getText();
				String faLabel = admanAction
						.selectSingleNode(
								"Label")
						.getText();
				
				// fileCheck is shared, so the path must be set before apply and the result read
				// right after.
				fileCheck.setConfFile(faConfig);
				fileCheck.apply(file);
				if (fileCheck.fileExists()) {
					File configFile = fileCheck.getFileSystemFile();
					config.apply(configFile);
					if (config.isSpecifiedFA("FA_000014")) {
						String descriptors = config.getParameter("DescFile");
						if (checkDescriptors(descriptors, file)) {
							problems.put(faLabel,"Descriptor with no identifier");
							ccbreaders.add(faConfig);
						}
						
					}
				}
				
			}
			
			printResult(file);
		} catch (Exception e) {
			print.apply(file);
			e.printStackTrace();
		}
	}

	private void printResult(File file) {
		if (!problems.isEmpty()) {
			print.apply(file);
			Iterator iterator = problems.keySet().iterator();
			while (iterator.hasNext()) {
				String adapterName = (String) iterator.next();
				System.out.println("\tCopyBook Reader '" + adapterName
						+ "' " + problems.get(adapterName));
			}
			counter++;
		}
	}

	/**
	 * DescFile is a semicolon-separated list; with fewer than three entries the result is false
	 * and no descriptor is read. Otherwise the first descriptor is the base, and each later one
	 * lends its identifier position and length where the base has -1 and adds its records and
	 * columns. Example: for "a;b;c" where only c has position 4, the base ends with 4 and the
	 * result is false.
	 */
	private boolean checkDescriptors(String descriptors, File file) throws FileNotFoundException, IOException, SAXException {
		String[] descriptorsParts = descriptors.split(";");
		Descriptor xmlDescriptor;
		if (descriptorsParts.length > 2) {
			String descriptor = descriptorsParts[0];
			xmlDescriptor = getDescriptor(file, descriptor);
			for (int i = 1; i < descriptorsParts.length;i++) {
				descriptor = descriptorsParts[i];
				Descriptor xmlTmpDesc = getDescriptor(file, descriptor);
				if (xmlTmpDesc.getIdentifierPos() > -1 && xmlDescriptor.getIdentifierPos() == -1) {
					xmlDescriptor.setIdentifierPos(String.valueOf(xmlTmpDesc.getIdentifierPos()));
				}
				if (xmlTmpDesc.getIdentifierLength() > -1 && xmlDescriptor.getIdentifierLength() == -1) {
					xmlDescriptor.setIdentifierLength(String.valueOf(xmlTmpDesc.getIdentifierLength()));
				}
				Iterator myIterator = xmlTmpDesc.iterator();
				while (myIterator.hasNext()) {
					Object myObject = myIterator.next();
					if (Descriptor.isRecord(myObject)) {
						xmlDescriptor.addItem((Record)myObject);
					} else if (Descriptor.isColumn(myObject)) {
						xmlDescriptor.addItem((Column)myObject);
					}
				}
			}
			if (xmlDescriptor.getIdentifierPos()==-1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Resolves the descriptor name through fileCheck before parsing; yields null when fileCheck
	 * reports the file missing.
	 */
	private Descriptor getDescriptor(File file, String descriptor)
			throws IOException, SAXException, FileNotFoundException {
		fileCheck.setConfFile(descriptor);
		fileCheck.apply(file);
		if (fileCheck.fileExists()) {
			return new DescriptorParser().parse(new InputSource(new FileInputStream(fileCheck.getFileSystemFile())));
		}
		return null;
	}
	public String summary() {
		// Appends one tab-indented line per distinct configuration, in the set's iteration order.
		String lineSep = System.getProperty("line.separator");
		String result = "There were " + counter
		+ " processes with a problem in CCB Reader." + lineSep
		+ "There are " + ccbreaders.size() + " unique CCBReader configurations to change."
		+ lineSep + "List of CCBReader configs:";
		Iterator iterator = ccbreaders.iterator();
		while (iterator.hasNext()) {
			String ccbReaderConf = (String) iterator.next();
			result = result.concat(lineSep + "\t" + ccbReaderConf);
		}
		return result;
	}
	
}
