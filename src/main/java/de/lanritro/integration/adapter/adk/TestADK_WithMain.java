/*
 * Asks on the console for the adapter type, author, package and class name. It puts them, with a
 * fixed destination folder, into a parameter table that has no "input" entry, and runs
 * ADKAdapter.execute on it. getDataFromUser must run before fillParams, because fillParams copies
 * the static fields as they stand at that moment.
 */
package de.lanritro.integration.adapter.adk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class TestADK_WithMain {
	private static final Logger logger = Logger.getLogger(TestADK_WithMain.class);

	private static final String KEY_IXROUTE = "IXROUTE";
	private static final String KEY_IXADMAN = "IXADMAN";
	/**
	 * A relative path, so the generated file goes under a result folder of the working directory.
	 */
	private static final String KEY_DESTINATION_FOLDER = "result";
	private static final String strIXadManTemplate = "templates/iXadManAdapterTemplate.java.vm";
	private static final String strIXrouteTemplate = "templates/iXrouteAdapterTemplate.java.vm";
	
	private static String strAdapterType = "";
	private static String strPackage = "";
	private static String strClassname = "";
	private static String strAuthor = "";
	
	private static Hashtable params = new Hashtable();
	private static BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
	
	
	public static void main(String[] args) {
		getDataFromUser();
		fillParams();
		ADKAdapter adapter = new ADKAdapter();
		// execute always returns null, so this logs null; the outcome is the written file or the
		// logged error.
		logger.debug(adapter.execute(params));
	}
	
	private static void fillParams() {
		// ADKAdapter.execute reads the adk.* entries (there is no "input"); the KEY_* entries go
		// unread.
		params.put("KEY_IXROUTE", KEY_IXROUTE);
		params.put("KEY_IXADMAN", KEY_IXADMAN);
		params.put(PropertyReader.DESTFOLDER, KEY_DESTINATION_FOLDER);
		params.put("KEY_IXROUTE_TEMPLATE", strIXrouteTemplate);
		params.put("KEY_IXADMAN_TEMPLATE", strIXadManTemplate);
		params.put(PropertyReader.ADAPTERTYPE, strAdapterType);
		params.put(PropertyReader.AUTHOR, strAuthor);
		params.put(PropertyReader.PACKAGE, strPackage);
		params.put(PropertyReader.CLASSNAME, strClassname);
	}
	
	private static void getDataFromUser() {
		int adaptertype=0;
		final int adaptertypeFunction = 1;
		final int adaptertypeTransfer = 2;
		
		boolean inputOK = false;
		while (!inputOK) {
			logger.debug("");
			logger.debug("Which type of adapter do you want to create?");
			logger.debug("   Function adapter (iXadMan)     ["+adaptertypeFunction+"]");
			logger.debug("   Transfer adapter (iXroute)     ["+adaptertypeTransfer+"]");
			logger.debug("");
			System.out.print("Please select.... ");

			try {
				// A non-numeric entry or a read error shows the menu again through continue.
				adaptertype = Integer.parseInt(console.readLine());
			} catch (IOException | NumberFormatException e) {
				logger.debug("Please enter only a numeric value!\n\n");
				continue;
			}
				
			switch (adaptertype) {
			case adaptertypeFunction:
				strAdapterType = KEY_IXADMAN;
				inputOK=true;
				break;
			case adaptertypeTransfer:
				strAdapterType = KEY_IXROUTE;
				inputOK=true;
				break;
			default:
				logger.debug("Please enter only one of the given values!\n\n");
				// This continue applies to the while loop, so any number other than 1 or 2 asks
				// again.
				continue;
			}
		}
			
		try {
			System.out.print("Enter your name: ");
			strAuthor = console.readLine();
			System.out.print("Enter package (like \"de.lanritro.integration.adapter.adk\"): ");
			strPackage = console.readLine();
			System.out.print("Enter Classname (without extension): ");
			strClassname = console.readLine();
		} catch (IOException e) {
			logger.debug("Error occured - Exiting....");
			System.out.println("====================================================");
			e.printStackTrace();
			// Any failed read ends the program with exit status -1 before anything is generated.
			System.exit(-1);
		}

	}
}
